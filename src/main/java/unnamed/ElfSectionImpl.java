/*
 * Reads one 32-bit section header entry at sectionHeaderOffset plus index times
 * sectionHeaderEntrySize.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The section header entry at the given index of a 32-bit ELF file.
 */
public class ElfSectionImpl extends ElfSection {
    public ElfSectionImpl(ByteReader reader, ElfContainer header, int index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        long base = header.sectionHeaderOffset + (long) index * header.sectionHeaderEntrySize;
        this.nameOffset = reader.readWord(buffer, base);
        this.type = reader.readWord(buffer, base + 4);
        // The flags at 8 and the address at 12 are skipped, so the file offset comes from 16 and
        // the size from 20.
        this.offset = reader.readWord(buffer, base + 16);
        this.size = reader.readWord(buffer, base + 20);
    }
}
