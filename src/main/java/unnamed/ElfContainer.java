/*
 * Holds the values read from an ELF file's header and declares the factories that build segment,
 * symbol and section entries from those values.
 */
package unnamed;

import java.io.IOException;

/**
 * Fields of an ELF header, and factories for the parts found through it.
 */
public abstract class ElfContainer {
    /**
     * Sets the byte order that every entry reader applies to its buffer.
     */
    public boolean bigEndian;
    public int type;
    public long programHeaderOffset;
    public long sectionHeaderOffset;
    public int programHeaderEntrySize;
    public int programHeaderCount;
    public int sectionHeaderEntrySize;
    public int sectionHeaderCount;
    public int sectionNameIndex;

    public abstract ElfSegment newSegment(long offset, int index) throws IOException;

    public abstract ElfSymbolSet newSymbolTable(long offset) throws IOException;

    public abstract ElfSection newSection(int index) throws IOException;
}
