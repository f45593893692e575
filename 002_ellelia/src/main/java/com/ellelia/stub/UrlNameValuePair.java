package com.ellelia.stub;

/**
 * A name and value taken from a URL's parameters (or a header), ordered by name and then by
 * value.
 */
public class UrlNameValuePair implements Comparable<UrlNameValuePair>
{
	private String name;
	private String value;

	public UrlNameValuePair(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the value, or null when the parameter has none
	 */
	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	private static int compare(String a, String b)
	{
		if (a == null)
		{
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

	@Override
	public int compareTo(UrlNameValuePair other)
	{
		int cmp = compare(name, other.name);
		return cmp != 0 ? cmp : compare(value, other.value);
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof UrlNameValuePair && compareTo((UrlNameValuePair)obj) == 0;
	}

	@Override
	public int hashCode()
	{
		return (name == null ? 0 : name.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
	}

	@Override
	public String toString()
	{
		return value == null ? String.valueOf(name) : name + "=" + value; //$NON-NLS-1$
	}
}
