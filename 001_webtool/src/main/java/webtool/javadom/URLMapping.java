package webtool.javadom;

import org.xml.sax.Attributes;

/**
 * This class defines how the URLS of elements are remapped.
 */
public abstract class URLMapping extends URLEdit {
	public URLMapping(Attributes attrs) {
		super(attrs);
	}

	/**
	 * Returns the replacement URL. The subclasses shown return the input unchanged when they do
	 * not apply.
	 */
	abstract String getMapping(String url);
}
