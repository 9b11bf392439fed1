/*
 * Reads one 32-bit symbol entry starting at an absolute file offset, with the byte order taken
 * from the header.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The symbol table entry at the given offset of a 32-bit ELF file.
 */
public class ElfSymbolSetImpl extends ElfSymbolSet {
    public ElfSymbolSetImpl(ByteReader reader, ElfContainer header, long offset) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        this.nameOffset = reader.readWord(buffer, offset);
        this.value = reader.readWord(buffer, offset + 4);
        this.size = reader.readWord(buffer, offset + 8);
        // The section index is a half-word at 14, after the info and other bytes at 12 and 13.
        this.sectionIndex = reader.readHalf(buffer, offset + 14);
    }
}
