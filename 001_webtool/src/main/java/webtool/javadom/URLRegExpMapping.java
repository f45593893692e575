/*
 * Rewrites a URL by matching it against a regular expression taken from SAX attributes and filling
 * a substitution template; unmatched URLs, or a pattern that fails to compile, come back
 * unchanged.
 */
package webtool.javadom;

import com.ellelia.util.AppLogger;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import org.xml.sax.Attributes;

/**
 * This class remaps element URLs that match a regular expression.
 */
public class URLRegExpMapping extends URLMapping {
	private static final String NL_REGEXP = "regexp";
	private static final String NL_SUBST = "subst";

	RE re;
	String regexp, subst;

	public URLRegExpMapping(Attributes attrs) {
		super(attrs);
		regexp = attrs.getValue(NL_REGEXP);
		subst = attrs.getValue(NL_SUBST);
		try {
			// A bad pattern is only logged, leaving re null so getMapping passes every URL
			// through.
			re = new RE(regexp);
		} catch (REException e) {
			AppLogger.logException(e);
		}
	}

	String getMapping(String url) {
		if (re == null) {
			return url;
		}
		REMatch match = re.getMatch(url);

		if (match != null) {
			// The result is built from subst with the match's group references filled in.
			return match.substituteInto(subst);
		}
		return url;
	}
}
