/*
 * Walks linked nodes from first through last inclusive via getNext; a null first gives an empty
 * enumeration.
 */
package webtool.html.cleanup;

import com.ellelia.html.HTMLNode;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class SliceEnumeration implements Enumeration<HTMLNode>
{
    SliceEnumeration(HTMLNode first, HTMLNode last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public boolean hasMoreElements() {
        if (first != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public HTMLNode nextElement() {
        HTMLNode ret;

        if (first == null) {
            throw new NoSuchElementException();
        }
        ret = first;
        // Reaching last ends the walk even if later nodes exist. If last is never reached, the
        // walk stops where getNext returns null.
        if (first == last) {
            first = null;
        } else {
            first = first.getNext();
        }
        return ret;
    }

    private HTMLNode first;

    private HTMLNode last;
}
