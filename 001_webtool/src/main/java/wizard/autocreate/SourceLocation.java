package wizard.autocreate;

/**
 * A stretch of an auto-creation sample: start offset and length.
 */
public class SourceLocation {

    private final int offset;
    private final int length;

    public SourceLocation(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    /** Whether the two stretches share a character, or a caret at one's start touches the other. */
    public boolean overlaps(SourceLocation other) {
        int end = offset + Math.max(length, 1);
        int otherEnd = other.offset + Math.max(other.length, 1);
        return offset < otherEnd && other.offset < end;
    }
}
