package wizard.node;

import java.io.Serializable;

/**
 * A set of languages, kept as a bit mask: bit n stands for the dictionary's language n. The mask
 * 65535 selects every language.
 */
public class Selection implements Serializable {

    /** The mask that selects every language. */
    public static final int ALL = 65535;

    private int mask;

    public Selection(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    /**
     * Whether language number index is selected.
     */
    public boolean contains(int index) {
        return index >= 0 && index < Integer.SIZE && (mask & (1 << index)) != 0;
    }

    /**
     * Whether this and other share at least one language.
     */
    public boolean intersects(Selection other) {
        return other != null && (mask & other.mask) != 0;
    }

    public boolean equals(Object obj) {
        return obj instanceof Selection && ((Selection)obj).mask == mask;
    }

    public int hashCode() {
        return mask;
    }

    public String toString() {
        return Integer.toString(mask);
    }
}
