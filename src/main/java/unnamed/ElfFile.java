/*
 * Reads the fixed header fields of an ELF file through a ByteReader in the chosen byte order, then
 * acts as the factory for program segments, symbol tables and sections that read from the same
 * reader. The offsets used, with 4-byte words at 28 and 32 and 2-byte halves from 42 to 50, follow
 * the 32-bit ELF header layout.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ElfFile extends ElfContainer {
    public final ByteReader reader;

    public ElfFile(boolean bigEndian, ByteReader reader) throws IOException {
        super();
        this.bigEndian = bigEndian;
        this.reader = reader;
        // One 4-byte buffer is reused for every read; its byte order decides how each half or word
        // is decoded.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // header fields read at their fixed offsets
        this.type = reader.readHalf(byteBuffer, 16);
        this.programHeaderOffset = reader.readWord(byteBuffer, 28);
        this.sectionHeaderOffset = reader.readWord(byteBuffer, 32);
        this.programHeaderEntrySize = reader.readHalf(byteBuffer, 42);
        this.programHeaderCount = reader.readHalf(byteBuffer, 44);
        this.sectionHeaderEntrySize = reader.readHalf(byteBuffer, 46);
        this.sectionHeaderCount = reader.readHalf(byteBuffer, 48);
        this.sectionNameIndex = reader.readHalf(byteBuffer, 50);
    }

    @Override // unnamed.ElfContainer
    public ElfSegment newSegment(long offset, int index) throws IOException {
        // Each factory hands the created object the shared reader and this file along with its
        // offset or index.
        return new ElfProgramSegment(this.reader, this, offset, index);
    }

    @Override // unnamed.ElfContainer
    public ElfSymbolSet newSymbolTable(long offset) throws IOException {
        return new ElfSymbolSetImpl(this.reader, this, offset);
    }

    @Override // unnamed.ElfContainer
    public ElfSection newSection(int index) throws IOException {
        return new ElfSectionImpl(this.reader, this, index);
    }
}
