package com.ellelia.html;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Links the flat node list of a document: each node's parent, each begin tag's end tag and
 * overlap, the tag index by name with its nextSimilar chains, and the chains of text, comment and
 * special nodes. The reader uses it after parsing, and HTMLData.rebuild after the list changed.
 */
public class HTMLDataRebuilder {

	/**
	 * Tags that never have an end tag.
	 */
	private static final int[] EMPTY_IDS = {
		13, 19, 20, 30, 39, 49, 59, 69, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 89, 92,
		100, 108, 125, 144, 167, 173
	};

	/**
	 * Tags whose end tag may be left out; an end tag of an enclosing element closes them
	 * quietly.
	 */
	private static final int[] OPTIONAL_END_IDS = {
		27, 40, 43, 50, 67, 70, 98, 121, 122, 124, 154, 155, 158, 159, 160, 162
	};

	/**
	 * Tags that a new tag of the same kind closes, as a new <p> closes an open <p>.
	 */
	private static final int[] SELF_ENDING_IDS = { 43, 50, 98, 122, 124, 155, 159, 162 };

	HTMLNode top;
	HTMLText firstText;
	HTMLSpecial firstSpecial;
	HTMLComment firstComment;
	Map<String, BeginAnchor> hash;
	boolean hasOverlaps;

	public HTMLDataRebuilder() {
	}

	static boolean contains(int[] ids, int id) {
		for (int i = 0; i < ids.length; i++)
			if (ids[i] == id)
				return true;
		return false;
	}

	/**
	 * @return true when the tag takes no end tag: an empty element, a declaration or a
	 *         self-closing tag
	 */
	static boolean isEmpty(BeginAnchor b) {
		String body = b.getBody();
		if (body.startsWith("<!") || body.startsWith("<?"))
			return true;
		return contains(EMPTY_IDS, b.getID()) || b.isSelfClosing();
	}

	/**
	 * Links the nodes of a document in place and stores the results in it.
	 */
	public void rebuild(HTMLData data) throws InterruptedException {
		link(data.top());
		data.text = firstText;
		data.special = firstSpecial;
		data.comment = firstComment;
		data.hash = hash;
		data.setHasOverlaps(hasOverlaps);
	}

	/**
	 * Links the node list that starts at first.
	 */
	void link(HTMLNode first) throws InterruptedException {
		top = first;
		hash = new HashMap<String, BeginAnchor>();
		Map<String, BeginAnchor> lastByName = new HashMap<String, BeginAnchor>();
		HTMLText lastText = null;
		HTMLSpecial lastSpecial = null;
		HTMLComment lastComment = null;
		firstText = null;
		firstSpecial = null;
		firstComment = null;
		hasOverlaps = false;
		List<BeginAnchor> open = new ArrayList<BeginAnchor>();
		int count = 0;

		for (HTMLNode n = first; n != null; n = n.getNext()) {
			if ((++count & 0xfff) == 0 && Thread.interrupted())
				throw new InterruptedException();
			BeginAnchor current = open.isEmpty() ? null : open.get(open.size() - 1);
			if (n instanceof BeginAnchor) {
				BeginAnchor b = (BeginAnchor) n;
				b.id = 0;
				b.setEnd(null);
				b.nextSimilar(null);
				if (b instanceof BeginAnchorOL)
					((BeginAnchorOL) b).setOverlap(null);
				int id = b.getID();
				if (current != null && contains(SELF_ENDING_IDS, id) && current.getID() == id) {
					open.remove(open.size() - 1);
					current = open.isEmpty() ? null : open.get(open.size() - 1);
				}
				b.setParent(current);
				String name = b.getTag().toLowerCase();
				BeginAnchor last = lastByName.get(name);
				if (last == null)
					hash.put(name, b);
				else
					last.nextSimilar(b);
				lastByName.put(name, b);
				if (!isEmpty(b))
					open.add(b);
			} else if (n instanceof EndAnchor) {
				EndAnchor e = (EndAnchor) n;
				int match = -1;
				for (int i = open.size() - 1; i >= 0; i--) {
					if (open.get(i).matches(e)) {
						match = i;
						break;
					}
				}
				if (match < 0) {
					// an end tag that closes nothing stays inside the current element
					e.setParent(current);
					continue;
				}
				BeginAnchor b = open.get(match);
				b.setEnd(e);
				e.setParent(b);
				open.remove(match);
				// tags left open above the closed one: those with an optional end tag end here,
				// the others overlap it and stay open
				for (int i = open.size() - 1; i >= match; i--) {
					BeginAnchor inner = open.get(i);
					if (contains(OPTIONAL_END_IDS, inner.getID())) {
						open.remove(i);
					} else {
						hasOverlaps = true;
						if (b instanceof BeginAnchorOL && ((BeginAnchorOL) b).getOverlap() == null)
							((BeginAnchorOL) b).setOverlap(inner);
					}
				}
			} else {
				n.setParent(current);
				if (n instanceof HTMLText) {
					HTMLText t = (HTMLText) n;
					t.nextSimilar(null);
					if (lastText == null)
						firstText = t;
					else
						lastText.nextSimilar(t);
					lastText = t;
				} else if (n instanceof HTMLComment) {
					HTMLComment c = (HTMLComment) n;
					c.nextSimilar(null);
					if (lastComment == null)
						firstComment = c;
					else
						lastComment.nextSimilar(c);
					lastComment = c;
				} else if (n instanceof HTMLSpecial) {
					HTMLSpecial s = (HTMLSpecial) n;
					s.nextSimilar(null);
					if (lastSpecial == null)
						firstSpecial = s;
					else
						lastSpecial.nextSimilar(s);
					lastSpecial = s;
				}
			}
		}
	}
}
