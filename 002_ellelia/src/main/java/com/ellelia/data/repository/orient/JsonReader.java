/*
 * Parses one JSON text into plain Java values by recursive descent over a shared cursor. parse
 * skips whitespace, reads a single value, then requires that only whitespace follows, so a text
 * such as {} x fails. value looks at the first character and hands off to object, array, string or
 * literal, and each of these leaves pos just past what it read. A syntax error of any kind comes
 * out as an IllegalArgumentException naming the cursor position.
 */
package com.ellelia.data.repository.orient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the JSON answers of the repository server: objects become maps (in order), arrays
 * lists, numbers and strings Strings, true and false Booleans, null null.
 */
final class JsonReader
{
	private final String text;
	/**
	 * Index of the next unread character; every reading method moves it forward and none moves it
	 * back.
	 */
	private int pos;

	private JsonReader(String text)
	{
		this.text = text;
	}

	static Object parse(String text)
	{
		JsonReader r = new JsonReader(text);
		r.skip();
		Object value = r.value();
		r.skip();
		if (r.pos != text.length())
		{
			throw r.error();
		}
		return value;
	}

	private IllegalArgumentException error()
	{
		return new IllegalArgumentException("JSON syntax error at " + pos); //$NON-NLS-1$
	}

	private void skip()
	{
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
		{
			pos++;
		}
	}

	private Object value()
	{
		if (pos >= text.length())
		{
			throw error();
		}
		char c = text.charAt(pos);
		switch (c)
		{
			case '{':
				return object();
			case '[':
				return array();
			case '"':
				return string();
			default:
				return literal();
		}
	}

	private Map<String, Object> object()
	{
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		pos++;
		skip();
		if (pos < text.length() && text.charAt(pos) == '}')
		{
			pos++;
			return map;
		}
		while (true)
		{
			skip();
			// Keys must be quoted strings; a repeated key overwrites the earlier value but keeps
			// its first position in the map.
			String key = string();
			skip();
			expect(':');
			skip();
			map.put(key, value());
			skip();
			if (pos < text.length() && text.charAt(pos) == ',')
			{
				pos++;
				continue;
			}
			expect('}');
			return map;
		}
	}

	private List<Object> array()
	{
		List<Object> list = new ArrayList<Object>();
		pos++;
		skip();
		if (pos < text.length() && text.charAt(pos) == ']')
		{
			pos++;
			return list;
		}
		while (true)
		{
			skip();
			list.add(value());
			skip();
			if (pos < text.length() && text.charAt(pos) == ',')
			{
				pos++;
				continue;
			}
			expect(']');
			return list;
		}
	}

	private void expect(char c)
	{
		if (pos >= text.length() || text.charAt(pos) != c)
		{
			throw error();
		}
		pos++;
	}

	private String string()
	{
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (pos < text.length())
		{
			char c = text.charAt(pos++);
			if (c == '"')
			{
				return sb.toString();
			}
			if (c != '\\')
			{
				sb.append(c);
				continue;
			}
			if (pos >= text.length())
			{
				break;
			}
			// After a backslash, n, t, r, b and f become control characters and u takes four hex
			// digits; any other character is kept as it is, so an escaped quote gives a quote and
			// an escaped slash a slash.
			char e = text.charAt(pos++);
			switch (e)
			{
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					if (pos + 4 > text.length())
					{
						throw error();
					}
					// A non-hex digit makes parseInt throw NumberFormatException, which is itself
					// an IllegalArgumentException.
					sb.append((char)Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default: sb.append(e);
			}
		}
		throw error();
	}

	private Object literal()
	{
		int start = pos;
		// Reads up to a delimiter or whitespace. The word is not checked as a number, so 12, -3.5
		// and even abc all come back as Strings.
		while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) //$NON-NLS-1$
		{
			pos++;
		}
		String word = text.substring(start, pos);
		if ("true".equals(word)) //$NON-NLS-1$
		{
			return Boolean.TRUE;
		}
		if ("false".equals(word)) //$NON-NLS-1$
		{
			return Boolean.FALSE;
		}
		if ("null".equals(word)) //$NON-NLS-1$
		{
			return null;
		}
		// An empty word means the cursor sat on a delimiter where a value belonged, as in [1,,2].
		if (word.length() == 0)
		{
			throw error();
		}
		return word;
	}
}
