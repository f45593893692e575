/*
 * Reads at most about LIMIT characters from the reader and scans the tags of that text in order,
 * skipping comments. It returns the first encoding found in an XML declaration or a meta tag, and
 * null once the body tag is reached. BeginAnchor.getTokenValue supplies the attribute values.
 */
package com.ellelia.html;

import java.io.IOException;
import java.io.Reader;
import java.util.Locale;

/**
 * Finds the encoding that a page declares in its head: the encoding of an XML declaration,
 * <meta charset="..."> or the charset of <meta http-equiv="Content-Type" content="...">. Only
 * the part before the body is read.
 */
public class MetaCharsetReader
{
	private static final String NL_META = "meta";
	private static final String NL_CHARSET = "charset";
	private static final String NL_CONTENT = "content";
	private static final String NL_HTTP_EQUIV = "http-equiv";
	private static final String NL_CONTENT_TYPE = "content-type";
	private static final String NL_ENCODING = "encoding";
	private static final String NL_BODY = "body";
	private static final int LIMIT = 64 * 1024;

	public MetaCharsetReader()
	{
	}


	/**
	 * @return the declared encoding name, or null when there is none
	 */
	public String parseCharset(Reader reader)
		throws IOException, InterruptedException
	{
		StringBuilder buf = new StringBuilder();
		char[] chars = new char[4096];
		int n;
		// The limit is checked before each read, so the text can run past LIMIT by up to one
		// chunk; an interrupt is checked after each chunk.
		while (buf.length() < LIMIT && (n = reader.read(chars)) > 0)
		{
			buf.append(chars, 0, n);
			if (Thread.interrupted())
				throw new InterruptedException();
		}
		String text = buf.toString();
		int i = 0;
		while ((i = text.indexOf('<', i)) >= 0)
		{
			if (text.startsWith("<!--", i))
			{
				int end = text.indexOf("-->", i + 4);
				// An unterminated comment hides the rest of the head, so the search ends there.
				if (end < 0)
					return null;
				i = end + 3;
				continue;
			}
			int end = text.indexOf('>', i);
			if (end < 0)
				return null;
			String tag = text.substring(i, end + 1);
			// An XML declaration without an encoding attribute goes on to the checks below.
			if (tag.startsWith("<?xml"))
			{
				String enc = BeginAnchor.getTokenValue(tag, NL_ENCODING);
				if (enc != null)
					return enc.trim();
			}
			String name = HTMLNode.findTag(tag, 1).toLowerCase(Locale.ENGLISH);
			if (name.equals(NL_BODY))
				return null;
			if (name.equals(NL_META))
			{
				String charset = BeginAnchor.getTokenValue(tag, NL_CHARSET);
				if (charset != null)
					return charset.trim();
				String equiv = BeginAnchor.getTokenValue(tag, NL_HTTP_EQUIV);
				String content = BeginAnchor.getTokenValue(tag, NL_CONTENT);
				if (equiv != null && content != null && equiv.trim().equalsIgnoreCase(NL_CONTENT_TYPE))
				{
					// For content "text/html; charset=UTF-8", rest becomes "=UTF-8" and then
					// "UTF-8". The value stops at ';' or whitespace and loses any quotes, giving
					// "UTF-8".
					int c = content.toLowerCase(Locale.ENGLISH).indexOf(NL_CHARSET);
					if (c >= 0)
					{
						String rest = content.substring(c + NL_CHARSET.length()).trim();
						if (rest.startsWith("="))
						{
							rest = rest.substring(1).trim();
							int stop = 0;
							while (stop < rest.length() && rest.charAt(stop) != ';' && !HTMLUtil.isValidWhitespace(rest.charAt(stop)))
								stop++;
							// A "charset=" with nothing after it is skipped, and the scan goes on
							// to later tags.
							if (stop > 0)
								return rest.substring(0, stop).replace("\"", "").replace("'", "");
						}
					}
				}
			}
			i = end + 1;
		}
		return null;
	}
}
