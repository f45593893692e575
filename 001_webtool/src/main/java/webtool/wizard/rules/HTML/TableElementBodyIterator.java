package webtool.wizard.rules.HTML;

import java.util.Iterator;
import java.util.NoSuchElementException;

import com.ellelia.html.BeginAnchor;
import com.ellelia.html.EndAnchor;
import com.ellelia.html.HTMLNode;

/**
 * Iterates the direct body of a table element: for a table its rows, for a row its cells, and
 * the text between them. Nested elements are returned whole and not entered, except THEAD, TBODY
 * and TFOOT, whose rows count as the table's own.
 */
public class TableElementBodyIterator implements Iterator<HTMLNode> {

    private static final String[] NL_SECTIONS = {"THEAD", "TBODY", "TFOOT"};

    private final EndAnchor end;
    private HTMLNode next;

    public TableElementBodyIterator(BeginAnchor element) {
        this.end = element.getEnd();
        this.next = step(element.getNext());
    }

    private static boolean isSection(HTMLNode node) {
        if (!(node instanceof BeginAnchor)) {
            return false;
        }
        String tag = ((BeginAnchor)node).getTag();
        for (String s : NL_SECTIONS) {
            if (s.equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    /** The first node from candidate on that belongs to the body, or null at its end. */
    private HTMLNode step(HTMLNode candidate) {
        while (candidate != null && candidate != end) {
            if (isSection(candidate)) {
                candidate = candidate.getNext();
            } else if (candidate instanceof EndAnchor) {
                candidate = candidate.getNext();
            } else {
                return candidate;
            }
        }
        return null;
    }

    public boolean hasNext() {
        return next != null;
    }

    public HTMLNode next() {
        if (next == null) {
            throw new NoSuchElementException();
        }
        HTMLNode current = next;
        HTMLNode after = current.getNext();
        if (current instanceof BeginAnchor && ((BeginAnchor)current).getEnd() != null) {
            after = ((BeginAnchor)current).getEnd().getNext();
        }
        next = step(after);
        return current;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
