package webtool.javadom;

import org.xml.sax.Attributes;

/**
 * This class replaces an element URL that equals the configured url with
 * the configured newURL.
 */
public class URLSimpleMapping extends URLMapping {
	private static final String NL_URL = "url";
	private static final String NL_NEW_URL = "newURL";

	String oldurl, newurl;

	public URLSimpleMapping(Attributes attrs) {
		super(attrs);
		oldurl = attrs.getValue(NL_URL);
		newurl = attrs.getValue(NL_NEW_URL);
	}

	/**
	 * The comparison is exact and case-sensitive. Without a url attribute, no URL is remapped.
	 */
	String getMapping(String url) {
		if (oldurl != null && oldurl.equals(url)) {
			return newurl;
		}
		return url;
	}
}
