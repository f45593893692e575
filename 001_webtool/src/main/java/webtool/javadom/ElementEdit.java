/*
 * Selects page elements by up to three criteria read from configuration attributes: lists of ids,
 * class values and tag names. Each list is parsed once in the constructor, and a null list means
 * that criterion is skipped, so an edit with no lists matches every element.
 */
package webtool.javadom;

import com.ellelia.html.BeginAnchor;
import com.ellelia.util.StringUtil;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;
import org.xml.sax.Attributes;

/**
 * This class matches elements in a page by id, class or tag name.
 */
public class ElementEdit {
	private static final String NL_ELEMENT_IDS = "elementIds";
	private static final String NL_ELEMENT_CLASSES = "elementClasses";
	private static final String NL_ELEMENT_TAGS = "elementTags";
	private static final String NL_ID = "id";
	private static final String NL_CLASS = "class";

	Vector ids, classes, tags;

	public ElementEdit(Attributes attrs) {
		ids = getVector(attrs, NL_ELEMENT_IDS);
		classes = getVector(attrs, NL_ELEMENT_CLASSES);
		tags = getVector(attrs, NL_ELEMENT_TAGS);
	}

	/**
	 * Returns null rather than an empty Vector when the attribute is missing, blank or yields no
	 * tokens, which is how the matches methods recognise an unused criterion.
	 */
	Vector getVector(Attributes attrs, String attr) {
		String value = attrs.getValue(attr);

		if (value == null || value.trim().length() == 0)
			return null;
		String[] data = StringUtil.strtok(value);

		if (data.length == 0)
			return null;
		Vector v = new Vector();

		for (int i = 0; i < data.length; i++)
			v.add(data[i]);
		return v;
	}

	boolean containsIgnoreCase(Vector v, String t) {
		for (Iterator it = v.iterator(); it.hasNext();) {
			if (t.equalsIgnoreCase((String) it.next()))
				return true;
		}
		return false;
	}

	/**
	 * Every configured criterion must hold; ids and the whole class attribute value are compared
	 * case-sensitively, tag names ignoring case.
	 */
	boolean matches(BeginAnchor tag) {
		if (ids != null) {
			String id = tag.tokenValue(NL_ID);

			if (id == null) {
				return false;
			}
			if (!ids.contains(id))
				return false;
		}
		if (classes != null) {
			String className = tag.tokenValue(NL_CLASS);

			if (className == null) {
				return false;
			}
			if (!classes.contains(className))
				return false;
		}
		if (tags != null) {
			String text = tag.getTag();

			if (!containsIgnoreCase(tags, text)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only the tag list is checked here, case-sensitively, so id and class lists have no effect on
	 * DOM elements.
	 */
	boolean matches(Element tag) {
		if (tags != null) {
			String text = tag.getTagName();

			if (!tags.contains(text))
				return false;
		}
		return true;
	}
}
