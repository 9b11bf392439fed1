/*
 * Holds the program header fields ElfProgramSegment reads; the remaining header fields are not
 * kept.
 */
package unnamed;

/**
 * One program header entry: what the segment is and where it lies in the file and in memory.
 */
public abstract class ElfSegment {
    public long type;
    public long offset;
    public long virtualAddress;
    public long memorySize;
}
