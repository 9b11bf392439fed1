/*
 * Holds the section header fields that ElfSectionImpl reads from a file.
 */
package unnamed;

/**
 * One section header entry: its name offset, type and where its contents lie in the file.
 */
public abstract class ElfSection {
    public long nameOffset;
    public long type;
    public long offset;
    public long size;
}
