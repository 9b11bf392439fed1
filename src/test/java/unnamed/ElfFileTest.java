/*
 * Builds a minimal 32-bit ELF image in both byte orders and checks that ElfFile reads the header
 * type and then decodes one program header, one section header and one symbol entry from the
 * offsets the header gives. The constructor's flag selects big-endian reads, so a wrong flag would
 * misread every field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

import org.junit.Test;

public class ElfFileTest {
    @Test
    public void readsHeaderSegmentSectionAndSymbolInEitherByteOrder() throws Exception {
        for (ByteOrder order : new ByteOrder[]{ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN}) {
            // 32-bit header, one program header at 52, one section header at 84, one symbol at 124
            ByteBuffer elf = ByteBuffer.allocate(140).order(order);
            // ELF32 header fields: type 3 at 16, program headers at 52 (offset 28), section
            // headers at 84 (offset 32), then entry size 32 and count 1 for program headers and
            // entry size 40 and count 1 for section headers.
            elf.putShort(16, (short) 3).putInt(28, 52).putInt(32, 84).putShort(42, (short) 32)
                    .putShort(44, (short) 1).putShort(46, (short) 40).putShort(48, (short) 1).putShort(50, (short) 0);
            // Program header at 52: type at 52, file offset at 56, virtual address at 60 and
            // memory size at 72.
            elf.putInt(52, 1).putInt(56, 0x100).putInt(60, 0x2000).putInt(72, 0x300);
            // Section header at 84: name index at 84, type at 88, file offset at 100 and size at
            // 104.
            elf.putInt(84, 7).putInt(88, 3).putInt(100, 0x400).putInt(104, 0x50);
            // Symbol entry at 124: name index at 124, value at 128, size at 132 and section index
            // at 138; the buffer's 140 bytes end where this 16-byte entry ends.
            elf.putInt(124, 9).putInt(128, 0x1234).putInt(132, 8).putShort(138, (short) 5);
            File file = File.createTempFile("lib", ".so");
            Files.write(file.toPath(), elf.array());
            try (FileChannel channel = FileChannel.open(file.toPath())) {
                ElfFile header = new ElfFile(order == ByteOrder.BIG_ENDIAN, new ByteReader(channel));
                assertEquals(3, header.type);
                // The segment is read at the offset taken from the header, so the test also checks
                // that the header field at 28 was decoded.
                ElfSegment segment = header.newSegment(header.programHeaderOffset, 0);
                assertEquals(0x2000, segment.virtualAddress);
                assertEquals(0x300, segment.memorySize);
                ElfSection section = header.newSection(0);
                assertEquals(0x50, section.size);
                ElfSymbolSet symbol = header.newSymbolTable(124);
                assertEquals(0x1234, symbol.value);
                assertEquals(5, symbol.sectionIndex);
            }
        }
    }
}
