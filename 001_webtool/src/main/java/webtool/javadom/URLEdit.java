package webtool.javadom;

import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * This class matches which element URLs in a page will be edited.
 */
public class URLEdit extends ElementEdit {
	private static final String NL_EDIT_ATTRS = "editAttrs";

	// These are the ones that will be edited.
	Vector attrs;

	public URLEdit(Attributes atts) {
		super(atts);
		attrs = getVector(atts, NL_EDIT_ATTRS);
	}

	/**
	 * With no editAttrs configured, every attribute is edited. Otherwise names compare ignoring
	 * case.
	 */
	boolean matchAttribute(String attr) {
		if (attrs == null)
			return true;
		return containsIgnoreCase(attrs, attr);
	}
}
