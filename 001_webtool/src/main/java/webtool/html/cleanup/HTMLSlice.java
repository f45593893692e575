package webtool.html.cleanup;

import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLNode;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * A run of nodes, first to last inclusive, in the singly linked list starting at data.top(). prev
 * is the node just before first, or null when the run starts at the top. An empty slice has first
 * and last null, and prev then marks its position, so inserts and line lookups still work.
 */
public class HTMLSlice
{

    /**
	 * Copy constructor for the HTMLSlice object.
	 */
	public HTMLSlice(HTMLSlice slice) {
		data = slice.data;
		prev = slice.prev;
		first = slice.first;
		last = slice.last;
	}

	/**
	 * Creates a slice covering the whole data.
	 */
	public HTMLSlice(HTMLData data) {
		this.data = data;
		prev = null;
		first = data.top();
		if (first == null) {
			last = null;
		} else {
			last = first.getLast();
		}
	}

    /**
	 * Gets the first attribute of the HTMLSlice object.
	 * 
	 * @return The first value.
	 */
	public HTMLNode first() {
		return first;
	}

    /**
	 * Gets the last attribute of the HTMLSlice object.
	 * 
	 * @return The last value.
	 */
	public HTMLNode last() {
		return last;
	}

    /**
	 * Gets the line attribute of the HTMLSlice object.
	 * 
	 * @return The line value.
	 */
	public int getLine() {
		// An empty slice reports the line of the node before it, or 0 at the top.
		if (first != null) {
			return first.getLine();
		}
		if (prev != null) {
			return prev.getLine();
		}
		return 0;
	}

    /**
	 * Inserts a node as the new first node of the slice.
	 */
	public void insertAtTop(HTMLNode n) {
		if (prev == null) {
			n.setNext(data.top());
			data.setTop(n);
		} else {
			n.setNext(prev.getNext());
			prev.setNext(n);
		}
		// prev stays put, so the new node becomes first. In an empty slice it is also last.
		first = n;
		if (last == null) {
			last = n;
		}
	}

    /**
	 * Inserts a node just before the slice, outside of it.
	 */
	public void insertBeforeTop(HTMLNode n) {
		if (prev == null) {
			n.setNext(data.top());
			data.setTop(n);
		} else {
			n.setNext(prev.getNext());
			prev.setNext(n);
		}
		// Moving prev onto the new node keeps the node outside the slice.
		prev = n;
	}

    /**
	 * Appends a node as the new last node of the slice.
	 */
	public void insertAtEnd(HTMLNode n) {
		if (last == null) {
			// An empty slice has no last to link after, so insert at its position instead.
			insertAtTop(n);
		} else {
			n.setNext(last.getNext());
			last.setNext(n);
			last = n;
		}
	}

	public void insertAfter(HTMLNode node, HTMLNode newNode) {
		newNode.setNext(node.getNext());
		node.setNext(newNode);
		if (last == node) {
			last = newNode;
		}
	}

    /**
	 * Inserts a node just after the slice, outside of it.
	 */
	public void insertAfterEnd(HTMLNode n) {
		// An empty slice inserts at its position. first and last are unchanged either way, so the
		// node stays outside.
		if (last == null) {
			if (prev == null) {
				n.setNext(data.top());
				data.setTop(n);
			} else {
				n.setNext(prev.getNext());
				prev.setNext(n);
			}
		} else {
			n.setNext(last.getNext());
			last.setNext(n);
		}
	}

    /**
	 * Advances the start of the slice past the given node.
	 */
	public void increment(HTMLNode endOfSlice) {
		// endOfSlice must be in the slice. Otherwise the loop runs the slice empty and increment
		// throws NoSuchElementException. Afterwards prev is endOfSlice.
		while (first != endOfSlice) {
			increment();
		}
		increment();
	}

    /**
	 * Advances the start of the slice by one node.
	 * 
	 * @exception NoSuchElementException if the slice is empty.
	 */
	public void increment() {
		if (first == null) {
			throw new NoSuchElementException();
		}

		// prev follows the removed node, so when the slice empties it still marks the position.
		prev = first;
		if (first == last) {
			last = first = null;
		} else {
			first = first.getNext();
		}
	}

    /**
	 * Removes the last node from the slice.
	 * 
	 * @exception NoSuchElementException if the slice is empty.
	 */
	public void drop() {
		if (first == null) {
			throw new NoSuchElementException();
		}
		if (first != last) {
			HTMLNode n;

			// Linear scan, since the list has no back links. prev is untouched.
			for (n = first; n.getNext() != last; n = n.getNext()) {
				;
			}
			last = n;
		} else {
			last = first = null;
		}
	}

    /**
	 * Shrinks the slice so that it ends just before the given node.
	 * 
	 * @exception NoSuchElementException if the slice is empty.
	 */
	public void drop(HTMLNode end) {
		if (first == null) {
			throw new NoSuchElementException();
		}

		if (first != end) {
			HTMLNode n;

			// end must follow first in the list, since the scan stops at the node before it.
			// Passing first itself empties the slice.
			for (n = first; n.getNext() != end; n = n.getNext()) {
				;
			}
			last = n;
		} else {
			last = first = null;
		}
	}

    /**
	 * Skips empty nodes at the start of the slice.
	 */
	public void skipEmpty() {
		while (first != null && HTMLCleanup.isEmpty(first)) {
			increment();
		}
	}

	public Enumeration<HTMLNode> elements() {
		return new SliceEnumeration(first, last);
	}

    /**
	 * Collects the begin anchors in the slice with the given tag id.
	 */
	public Vector<BeginAnchor> collect(int id) {
		Vector<BeginAnchor> collect;

		collect = new Vector<>();

		for (Enumeration<HTMLNode> enumeration = elements(); enumeration.hasMoreElements();) {
			HTMLNode node;

			node = enumeration.nextElement();
			if (node instanceof BeginAnchor) {
				if (((BeginAnchor) node).getID() == id) {
					collect.add((BeginAnchor) node);
				}
			}
		}
		return collect;
	}

    /**
	 * Returns an empty slice positioned at the start of this slice.
	 */
	public HTMLSlice headSlice() {
		HTMLSlice slice;

		slice = new HTMLSlice(this);
		slice.first = null;
		slice.last = null;
		return slice;
	}

    /**
	 * Returns a slice from the start of this slice up to the given node.
	 */
	public HTMLSlice headSlice(HTMLNode newLast) {
		HTMLSlice slice;

		// newLast is not checked and must lie within this slice.
		if (first == null) {
			throw new IllegalArgumentException();
		}

		slice = new HTMLSlice(this);
		slice.last = newLast;
		return slice;
	}

    /**
	 * Returns an empty slice positioned at the end of this slice.
	 */
	public HTMLSlice tailSlice() {
		HTMLSlice slice;

		slice = new HTMLSlice(this);
		// For an empty slice prev already marks the position, so it is kept.
		if (last != null) {
			slice.prev = last;
		}
		slice.first = null;
		slice.last = null;
		return slice;
	}

    /**
	 * Returns a slice from the given node to the end of this slice.
	 */
	public HTMLSlice tailSlice(HTMLNode newFirst) {
		HTMLSlice slice;

		if (first == null) {
			throw new IllegalArgumentException();
		}

		slice = new HTMLSlice(this);
		if (slice.first != newFirst) {
			// With no prev, first is a usable start for the walk because newFirst differs from it.
			// newFirst must lie after first in the list, or the walk runs off the list end.
			if (slice.prev == null) {
				slice.prev = first;
			}
			slice.first = newFirst;
			while (slice.prev.getNext() != slice.first) {
				slice.prev = slice.prev.getNext();
			}
		}
		return slice;
	}

    /**
	 * Returns a slice starting at the given node, or an empty one if the node lies past the end.
	 */
	public HTMLSlice cutBefore(HTMLNode n) {
		HTMLSlice slice;

		slice = new HTMLSlice(this);
		if (slice.prev == null) {
			// With no prev, first is the top node, so cutting before it keeps the whole slice.
			if (n == slice.first) {
				return slice;
			}
			slice.prev = data.top();
			if (slice.prev == slice.last) {
				slice.last = null;
			}
		}

		while (slice.prev.getNext() != n) {
			if (slice.prev.getNext() == null) {
				break;
			}
			slice.prev = slice.prev.getNext();
			// Passing last means n lies beyond the slice, so the result becomes empty.
			if (slice.prev == slice.last) {
				slice.last = null;
			}
		}

		if (slice.last != null) {
			slice.first = n;
		} else {
			slice.first = null;
		}
		return slice;
	}

    /**
	 * Moves prev so that it points at the node before first.
	 */
	void adjust() {
		if (first == null) {
			return;
		}
		// When first is the top node, prev stays null.
		if (prev == null) {
			HTMLNode n;

			n = data.top();
			if (first == n) {
				return;
			}
			prev = n;
		}

		do {
			if (prev.getNext() == first) {
				return;
			}
			prev = prev.getNext();
		} while (prev != null);

		// first is not reachable from prev.
		throw new IllegalArgumentException();
	}

    /**
	 * Prints all nodes of the data, marking the slice bounds.
	 */
	void debug() {
		HTMLNode n;

		n = data.top();
		while (n != null) {
			System.out.print(n);
			if (n == first) {
				System.out.print(NL_FIRST);
			}
			if (n == last) {
				System.out.print(NL_LAST);
			}
			if (n == prev) {
				System.out.print(NL_PREV);
			}
			System.out.println(""); //$NON-NLS-1$
			n = n.getNext();
		}
	}

    /**
	 * Unlinks the node if it belongs to the slice.
	 * 
	 * @return whether the node was removed.
	 */
	public boolean remove(HTMLNode node) {
		if (first == null) {
			return false;
		}

		if (node == first) {
			if (prev == null) {
				data.setTop(node.getNext());
			} else {
				prev.setNext(node.getNext());
			}
			if (first == last) {
				first = last = null;
			} else {
				first = first.getNext();
			}
		} else {
			HTMLNode n;
			HTMLNode p;

			n = first;
			p = null;
			while (true) {
				if (n == node) {
					break;
				}
				if (n == last) {
					return false;
				}
				if (n == null) {
					return false;
				}
				p = n;
				n = n.getNext();
			}
			// p is set here, because node is not first and the loop advanced at least once.
			p.setNext(n.getNext());
			if (n == last) {
				last = p;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		if (first == null) {
			return NL_SLICE_EMPTY_PREV + prev + "]"; //$NON-NLS-1$
        }
		return NL_SLICE + first + " - " + last + " [prev=" + prev + "]"; //$NON-NLS-1$
	}

    /**
	 * Gets the data attribute of the HTMLSlice object.
	 * 
	 * @return The data value.
	 */
	public HTMLData getData() {
		return data;
	}

    /**
	 * Gets the next node in the HTML data after this slice.
	 */
	public HTMLNode post() {
        // For an empty slice this is the node at its position.
        if (last != null) {
            return last.getNext();
        }
        else if (prev != null) {
            return prev.getNext();
        }
        else {
            return data.top();
        }
    }

    private static final String NL_FIRST = " [FIRST]";

    private static final String NL_LAST = " [LAST]";

    private static final String NL_PREV = " [PREV]";

    private static final String NL_SLICE_EMPTY_PREV = "SLICE: <empty> [prev=";

    private static final String NL_SLICE = "SLICE: ";

    private static final String NL_PREV2 = " [prev=";

    private HTMLData data;

    private HTMLNode prev;

    private HTMLNode first;

    private HTMLNode last;
}
