package com.ellelia.html;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for HTML text: whitespace, attribute tokens, character entities, escaping and the
 * server side (JSP taglib) tag names.
 */
public final class HTMLUtil
{
	private static final String NL_JSP = "jsp";

	/**
	 * The HTML 4 character entities, name and code point.
	 */
	private static final Object[] ENTITIES =
	{
		"quot", 34, "amp", 38, "apos", 39, "lt", 60, "gt", 62,
		"nbsp", 160, "iexcl", 161, "cent", 162, "pound", 163, "curren", 164, "yen", 165,
		"brvbar", 166, "sect", 167, "uml", 168, "copy", 169, "ordf", 170, "laquo", 171, "not", 172,
		"shy", 173, "reg", 174, "macr", 175, "deg", 176, "plusmn", 177, "sup2", 178, "sup3", 179,
		"acute", 180, "micro", 181, "para", 182, "middot", 183, "cedil", 184, "sup1", 185,
		"ordm", 186, "raquo", 187, "frac14", 188, "frac12", 189, "frac34", 190, "iquest", 191,
		"Agrave", 192, "Aacute", 193, "Acirc", 194, "Atilde", 195, "Auml", 196, "Aring", 197,
		"AElig", 198, "Ccedil", 199, "Egrave", 200, "Eacute", 201, "Ecirc", 202, "Euml", 203,
		"Igrave", 204, "Iacute", 205, "Icirc", 206, "Iuml", 207, "ETH", 208, "Ntilde", 209,
		"Ograve", 210, "Oacute", 211, "Ocirc", 212, "Otilde", 213, "Ouml", 214, "times", 215,
		"Oslash", 216, "Ugrave", 217, "Uacute", 218, "Ucirc", 219, "Uuml", 220, "Yacute", 221,
		"THORN", 222, "szlig", 223, "agrave", 224, "aacute", 225, "acirc", 226, "atilde", 227,
		"auml", 228, "aring", 229, "aelig", 230, "ccedil", 231, "egrave", 232, "eacute", 233,
		"ecirc", 234, "euml", 235, "igrave", 236, "iacute", 237, "icirc", 238, "iuml", 239,
		"eth", 240, "ntilde", 241, "ograve", 242, "oacute", 243, "ocirc", 244, "otilde", 245,
		"ouml", 246, "divide", 247, "oslash", 248, "ugrave", 249, "uacute", 250, "ucirc", 251,
		"uuml", 252, "yacute", 253, "thorn", 254, "yuml", 255,
		"OElig", 338, "oelig", 339, "Scaron", 352, "scaron", 353, "Yuml", 376, "fnof", 402,
		"circ", 710, "tilde", 732,
		"Alpha", 913, "Beta", 914, "Gamma", 915, "Delta", 916, "Epsilon", 917, "Zeta", 918,
		"Eta", 919, "Theta", 920, "Iota", 921, "Kappa", 922, "Lambda", 923, "Mu", 924, "Nu", 925,
		"Xi", 926, "Omicron", 927, "Pi", 928, "Rho", 929, "Sigma", 931, "Tau", 932,
		"Upsilon", 933, "Phi", 934, "Chi", 935, "Psi", 936, "Omega", 937,
		"alpha", 945, "beta", 946, "gamma", 947, "delta", 948, "epsilon", 949, "zeta", 950,
		"eta", 951, "theta", 952, "iota", 953, "kappa", 954, "lambda", 955, "mu", 956, "nu", 957,
		"xi", 958, "omicron", 959, "pi", 960, "rho", 961, "sigmaf", 962, "sigma", 963, "tau", 964,
		"upsilon", 965, "phi", 966, "chi", 967, "psi", 968, "omega", 969, "thetasym", 977,
		"upsih", 978, "piv", 982,
		"ensp", 8194, "emsp", 8195, "thinsp", 8201, "zwnj", 8204, "zwj", 8205, "lrm", 8206,
		"rlm", 8207, "ndash", 8211, "mdash", 8212, "lsquo", 8216, "rsquo", 8217, "sbquo", 8218,
		"ldquo", 8220, "rdquo", 8221, "bdquo", 8222, "dagger", 8224, "Dagger", 8225,
		"bull", 8226, "hellip", 8230, "permil", 8240, "prime", 8242, "Prime", 8243,
		"lsaquo", 8249, "rsaquo", 8250, "oline", 8254, "frasl", 8260, "euro", 8364,
		"image", 8465, "weierp", 8472, "real", 8476, "trade", 8482, "alefsym", 8501,
		"larr", 8592, "uarr", 8593, "rarr", 8594, "darr", 8595, "harr", 8596, "crarr", 8629,
		"lArr", 8656, "uArr", 8657, "rArr", 8658, "dArr", 8659, "hArr", 8660,
		"forall", 8704, "part", 8706, "exist", 8707, "empty", 8709, "nabla", 8711, "isin", 8712,
		"notin", 8713, "ni", 8715, "prod", 8719, "sum", 8721, "minus", 8722, "lowast", 8727,
		"radic", 8730, "prop", 8733, "infin", 8734, "ang", 8736, "and", 8743, "or", 8744,
		"cap", 8745, "cup", 8746, "int", 8747, "there4", 8756, "sim", 8764, "cong", 8773,
		"asymp", 8776, "ne", 8800, "equiv", 8801, "le", 8804, "ge", 8805, "sub", 8834,
		"sup", 8835, "nsub", 8836, "sube", 8838, "supe", 8839, "oplus", 8853, "otimes", 8855,
		"perp", 8869, "sdot", 8901, "lceil", 8968, "rceil", 8969, "lfloor", 8970, "rfloor", 8971,
		"lang", 9001, "rang", 9002, "loz", 9674, "spades", 9824, "clubs", 9827, "hearts", 9829,
		"diams", 9830
	};

	/** The entities that XML knows without a DTD. */
	private static final String[] RESERVED = { "quot", "amp", "apos", "lt", "gt" };

	private static final Map<String, Integer> entityMap = new HashMap<String, Integer>();
	static
	{
		for (int i = 0; i < ENTITIES.length; i += 2)
			entityMap.put((String) ENTITIES[i], (Integer) ENTITIES[i + 1]);
	}


	private HTMLUtil()
	{
	}


	/**
	 * Whitespace as HTML counts it: space, tab, line feed, form feed and carriage return.
	 */
	public static boolean isValidWhitespace(char c)
	{
		return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
	}


	/**
	 * @return true when the text holds nothing but whitespace and non-breaking spaces
	 */
	public static boolean isHTMLWhitespace(String text)
	{
		if (text == null)
			return true;
		String s = processCharacterEntities(text);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (!isValidWhitespace(c) && c != '\u00a0')
				return false;
		}
		return true;
	}


	/**
	 * Finds an attribute name in a tag body, ignoring case, from index start on. Quoted values
	 * are skipped, and the name must stand alone: preceded by whitespace (or by
	 * StringUtil.additionalHTMLTokenSeparator, or by the end of a quoted value) and followed by
	 * whitespace, '=', '/' or '>'.
	 *
	 * @return the index just past the name, or -1 when it is not there
	 */
	public static int indexOfHTMLTokenIgnoreCase(String body, int start, String token)
	{
		return indexOfHTMLTokenIgnoreCase(body, start, token, null, false);
	}


	/**
	 * As indexOfHTMLTokenIgnoreCase(String, int, String). With skipServerCode set, server side
	 * code in the tag is skipped as a whole, in values too: scriptlets "<% ... %>" and the tags
	 * whose prefix is "jsp" or one of the taglib prefixes, such as <c:out value="x"/>; a name
	 * right after such code also stands alone.
	 */
	public static int indexOfHTMLTokenIgnoreCase(String body, int start, String token,
		List<String> taglibPrefixes, boolean skipServerCode)
	{
		if (body == null || token == null || token.length() == 0)
			return -1;
		char separator = com.ellelia.util.StringUtil.additionalHTMLTokenSeparator;
		int len = body.length();
		int tlen = token.length();
		char quote = 0;
		boolean boundary = false;
		int i = Math.max(start, 0);
		while (i < len)
		{
			char c = body.charAt(i);
			if (skipServerCode && c == '<')
			{
				int end = serverCodeEnd(body, i, taglibPrefixes);
				if (end > i)
				{
					i = end;
					boundary = quote == 0;
					continue;
				}
			}
			if (quote != 0)
			{
				if (c == quote)
				{
					quote = 0;
					boundary = true;
				}
				i++;
				continue;
			}
			if (c == '"' || c == '\'')
			{
				int p = i - 1;
				while (p >= 0 && isValidWhitespace(body.charAt(p)))
					p--;
				if (p >= 0 && body.charAt(p) == '=')
					quote = c;
				boundary = false;
				i++;
				continue;
			}
			boolean standsAlone = boundary || (i > 0 && (isValidWhitespace(body.charAt(i - 1))
				|| (separator != '\0' && body.charAt(i - 1) == separator)));
			boundary = false;
			if (standsAlone && i + tlen <= len && body.regionMatches(true, i, token, 0, tlen))
			{
				int e = i + tlen;
				if (e == len)
					return e;
				char after = body.charAt(e);
				if (isValidWhitespace(after) || after == '=' || after == '>' || after == '/')
					return e;
			}
			i++;
		}
		return -1;
	}


	public static int indexOfHTMLTokenIgnoreCase(StringBuffer body, int start, String token)
	{
		return (body == null) ? -1 : indexOfHTMLTokenIgnoreCase(body.toString(), start, token);
	}


	/**
	 * @return the index after the server side code that starts with the '<' at index start, or
	 *         start when no such code starts there
	 */
	private static int serverCodeEnd(String body, int start, List<String> taglibPrefixes)
	{
		int len = body.length();
		if (start + 1 >= len)
			return start;
		if (body.charAt(start + 1) == '%')
		{
			int end = body.indexOf("%>", start + 2);
			return (end < 0) ? len : end + 2;
		}
		if (!hasJSPTag(body, taglibPrefixes, start + 1))
			return start;
		char quote = 0;
		for (int i = start + 1; i < len; i++)
		{
			char c = body.charAt(i);
			if (quote != 0)
			{
				if (c == quote)
					quote = 0;
			}
			else if (c == '"' || c == '\'')
				quote = c;
			else if (c == '>')
				return i + 1;
		}
		return len;
	}


	/**
	 * The value of one attribute of the first tag with the given name in a text.
	 */
	public static String getAttribute(String text, String tagName, String attribute)
	{
		if (text == null)
			return null;
		int i = 0;
		while ((i = text.indexOf('<', i)) >= 0)
		{
			int j = i + 1;
			while (j < text.length() && (text.charAt(j) == '%' || text.charAt(j) == '@' || isValidWhitespace(text.charAt(j))))
				j++;
			if (text.regionMatches(true, j, tagName, 0, tagName.length()))
			{
				int end = text.indexOf('>', j);
				String tag = "<" + text.substring(j, (end < 0) ? text.length() : end + 1);
				if (end < 0)
					tag = tag + ">";
				String value = BeginAnchor.getTokenValue(tag, attribute);
				if (value != null)
					return value;
			}
			i = j;
		}
		return null;
	}


	/**
	 * Every run of whitespace becomes one space.
	 */
	public static String replaceHTMLWhitespace(String text)
	{
		return replaceHTMLWhitespace(text, " ");
	}


	/**
	 * Every run of whitespace becomes the given replacement.
	 */
	public static String replaceHTMLWhitespace(String text, String replacement)
	{
		if (text == null)
			return null;
		StringBuffer buf = new StringBuffer(text.length());
		boolean inWhite = false;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (isValidWhitespace(c))
			{
				if (!inWhite)
					buf.append(replacement);
				inWhite = true;
			}
			else
			{
				buf.append(c);
				inWhite = false;
			}
		}
		return buf.toString();
	}


	/**
	 * Drops the whitespace that stands alone between markup, and at both ends, so
	 * "<a>\n  <b>x y</b>\n</a>" becomes "<a><b>x y</b></a>".
	 */
	public static String removeHTMLWhitespace(String text)
	{
		if (text == null)
			return null;
		StringBuffer buf = new StringBuffer(text.length());
		int len = text.length();
		int i = 0;
		while (i < len)
		{
			char c = text.charAt(i);
			if (isValidWhitespace(c))
			{
				int j = i;
				while (j < len && isValidWhitespace(text.charAt(j)))
					j++;
				boolean before = (i == 0) || text.charAt(i - 1) == '>';
				boolean after = (j == len) || text.charAt(j) == '<';
				if (!(before && after))
					buf.append(text, i, j);
				i = j;
			}
			else
			{
				buf.append(c);
				i++;
			}
		}
		return buf.toString();
	}


	/**
	 * Escapes '&', '<', '>' and '"' so the text shows as is in HTML.
	 */
	public static String toHTML(String text)
	{
		if (text == null)
			return "";
		StringBuffer buf = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '"':
				buf.append("&quot;");
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}


	/**
	 * Replaces the character entities (named, "&#123;" and "&#x7b;") by their characters. An
	 * unknown or unterminated entity is kept as written.
	 */
	public static String processCharacterEntities(String text)
	{
		if (text == null || text.indexOf('&') < 0)
			return text;
		StringBuffer buf = new StringBuffer(text.length());
		int len = text.length();
		for (int i = 0; i < len; i++)
		{
			char c = text.charAt(i);
			if (c == '&')
			{
				String entity = stripEntityValue(text, i + 1);
				if (entity != null)
				{
					int code = getCodePoint(entity);
					if (code >= 0)
					{
						buf.appendCodePoint(code);
						i += entity.length();
						if (i + 1 < len && text.charAt(i + 1) == ';')
							i++;
						continue;
					}
				}
			}
			buf.append(c);
		}
		return buf.toString();
	}


	/**
	 * @return true when an entity name (or number) followed by ';' starts at index start
	 */
	public static boolean isEntity(String text, int start)
	{
		String entity = stripEntityValue(text, start);
		if (entity == null)
			return false;
		int end = start + entity.length();
		if (end >= text.length() || text.charAt(end) != ';')
			return false;
		return getCodePoint(entity) >= 0;
	}


	/**
	 * @return the entity text from index start (just after '&') up to, not including, the ';'
	 *         or the first character that cannot be part of it; null when there is none
	 */
	public static String stripEntityValue(String text, int start)
	{
		if (text == null || start >= text.length())
			return null;
		int i = start;
		int len = text.length();
		if (text.charAt(i) == '#')
		{
			i++;
			if (i < len && (text.charAt(i) == 'x' || text.charAt(i) == 'X'))
				i++;
		}
		while (i < len && Character.isLetterOrDigit(text.charAt(i)))
			i++;
		if (i == start || (i == start + 1 && text.charAt(start) == '#'))
			return null;
		return text.substring(start, i);
	}


	/**
	 * @return true for a numeric entity such as "#160" or "#xA0"
	 */
	public static boolean isEntityNumber(String entity)
	{
		return entity != null && entity.length() > 1 && entity.charAt(0) == '#' && getCodePoint(entity) >= 0;
	}


	/**
	 * @return true for the entities that XML knows without a DTD
	 */
	public static boolean isReservedEntity(String entity)
	{
		for (int i = 0; i < RESERVED.length; i++)
			if (RESERVED[i].equals(entity))
				return true;
		return false;
	}


	/**
	 * @return the numeric form of an entity, e.g. "&#160;" for "nbsp", or null for an unknown name
	 */
	public static String getRepresentation(String entity)
	{
		int code = getCodePoint(entity);
		if (code < 0)
			return null;
		return "&#" + code + ";";
	}


	/**
	 * @return the code point of an entity name or number, or -1
	 */
	static int getCodePoint(String entity)
	{
		if (entity == null || entity.length() == 0)
			return -1;
		if (entity.charAt(0) == '#')
		{
			try
			{
				if (entity.length() > 1 && (entity.charAt(1) == 'x' || entity.charAt(1) == 'X'))
					return Integer.parseInt(entity.substring(2), 16);
				return Integer.parseInt(entity.substring(1));
			}
			catch (NumberFormatException e)
			{
				return -1;
			}
		}
		Integer code = entityMap.get(entity);
		return (code != null) ? code.intValue() : -1;
	}


	/**
	 * @param tag - a tag text without the leading '<', e.g. "c:out value=x" or "/jsp:include"
	 * @param prefixes - the taglib prefixes of the page, may be null
	 * @return true when the tag name has the "jsp" prefix or one of the taglib prefixes
	 */
	public static boolean hasJSPTag(String tag, List<String> prefixes)
	{
		return hasJSPTag(tag, prefixes, 0);
	}


	/**
	 * As hasJSPTag(String, List), with the tag text starting at index start.
	 */
	public static boolean hasJSPTag(String tag, List<String> prefixes, int start)
	{
		if (tag == null)
			return false;
		int i = start;
		if (i < tag.length() && tag.charAt(i) == '<')
			i++;
		if (i < tag.length() && tag.charAt(i) == '/')
			i++;
		int colon = i;
		while (colon < tag.length() && Character.isLetterOrDigit(tag.charAt(colon)))
			colon++;
		if (colon == i || colon >= tag.length() || tag.charAt(colon) != ':')
			return false;
		String prefix = tag.substring(i, colon);
		if (prefix.equalsIgnoreCase(NL_JSP))
			return true;
		if (prefixes != null)
			for (String p : prefixes)
				if (prefix.equalsIgnoreCase(p))
					return true;
		return false;
	}


	/**
	 * @return true when the text ends with a JSP tag: its last tag is a taglib tag (or a "jsp:"
	 *         tag) that is closed with '>'
	 */
	public static boolean endsWithClosingJSPTag(CharSequence text, List<String> prefixes)
	{
		String s = text.toString();
		int end = s.length() - 1;
		while (end >= 0 && isValidWhitespace(s.charAt(end)))
			end--;
		if (end < 0 || s.charAt(end) != '>')
			return false;
		int begin = s.lastIndexOf('<', end);
		if (begin < 0)
			return false;
		return hasJSPTag(s.substring(begin + 1, end + 1), prefixes, 0);
	}


	public static void writeHTMLHeader(PrintWriter out, String title)
	{
		writeHTMLHeader(out, title, true);
	}


	/**
	 * Writes the start of an HTML page up to and including "<body>".
	 *
	 * @param heading - true to repeat the title as a heading at the top of the body
	 */
	public static void writeHTMLHeader(PrintWriter out, String title, boolean heading)
	{
		out.println("<html>");
		out.println("<head>");
		out.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
		out.println("<title>" + toHTML(title) + "</title>");
		out.println("</head>");
		out.println("<body>");
		if (heading)
			out.println("<h1>" + toHTML(title) + "</h1>");
	}


	public static void writeHTMLFooter(PrintWriter out)
	{
		out.println("</body>");
		out.println("</html>");
		out.flush();
	}
}
