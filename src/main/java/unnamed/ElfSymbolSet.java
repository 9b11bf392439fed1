/*
 * Holds the symbol fields ElfSymbolSetImpl reads; the info and other bytes are not kept.
 */
package unnamed;

/**
 * One symbol table entry: its name offset in the string table, value, size and section.
 */
public abstract class ElfSymbolSet {
    public long nameOffset;
    public long value;
    public long size;
    public int sectionIndex;
}
