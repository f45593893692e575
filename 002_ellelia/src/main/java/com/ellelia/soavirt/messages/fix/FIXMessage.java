package com.ellelia.soavirt.messages.fix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A FIX (Financial Information eXchange) message: fields <code>tag=value</code> in order,
 * each ended by the SOH character (0x01). Reading also accepts '|' as the separator.
 */
public class FIXMessage
{
	/** The field separator. */
	public static final char SOH = '\u0001';

	private final List<String[]> fields = new ArrayList<String[]>();

	public FIXMessage()
	{
	}

	/**
	 * Parses the text of a message.
	 * @throws IllegalArgumentException when a field has no numeric tag
	 */
	public static FIXMessage parse(String text)
	{
		FIXMessage message = new FIXMessage();
		if (text == null)
		{
			return message;
		}
		char sep = text.indexOf(SOH) >= 0 ? SOH : '|';
		int start = 0;
		while (start < text.length())
		{
			int end = text.indexOf(sep, start);
			if (end < 0)
			{
				end = text.length();
			}
			String field = text.substring(start, end);
			start = end + 1;
			if (field.trim().length() == 0)
			{
				continue;
			}
			int eq = field.indexOf('=');
			String tag = eq < 0 ? field : field.substring(0, eq);
			if (!tag.trim().matches("\\d+")) //$NON-NLS-1$
			{
				throw new IllegalArgumentException(field);
			}
			message.addField(tag.trim(), eq < 0 ? "" : field.substring(eq + 1)); //$NON-NLS-1$
		}
		return message;
	}

	public void addField(String tag, String value)
	{
		fields.add(new String[] {tag, value});
	}

	/**
	 * The fields as {tag, value} pairs, in order.
	 */
	public List<String[]> getFields()
	{
		return Collections.unmodifiableList(fields);
	}

	/**
	 * @return the value of the first field with <code>tag</code>, or null
	 */
	public String getField(String tag)
	{
		for (String[] f : fields)
		{
			if (f[0].equals(tag))
			{
				return f[1];
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (String[] f : fields)
		{
			sb.append(f[0]).append('=').append(f[1]).append(SOH);
		}
		return sb.toString();
	}
}
