/*
 * Reads one 32-bit program header entry by locating it from the table offset, the index and the
 * entry size in the header.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The program header entry at the given index of a 32-bit ELF file.
 */
public class ElfProgramSegment extends ElfSegment {
    public ElfProgramSegment(ByteReader reader, ElfContainer header, long offset, int index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // The long cast keeps the product from overflowing int. With offset 52, index 2 and entry
        // size 32, base is 116.
        long base = offset + (long) index * header.programHeaderEntrySize;
        this.type = reader.readWord(buffer, base);
        this.offset = reader.readWord(buffer, base + 4);
        this.virtualAddress = reader.readWord(buffer, base + 8);
        // Offset 20 is the memory size; the physical address at 12 and the file size at 16 are
        // skipped.
        this.memorySize = reader.readWord(buffer, base + 20);
    }
}
