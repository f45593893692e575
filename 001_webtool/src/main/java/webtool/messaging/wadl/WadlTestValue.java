/*
 * Holds a single string test value for WADL-described requests and stores it through the versioned
 * serialization streams. Reads must follow the same order as writes: the version byte, then the
 * superclass fields, then the value string. matches compares the strings but treats any two values
 * without content as equal. isUsingDataSource scans the string for accessor references to the
 * named data source columns.
 */
package webtool.messaging.wadl;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;

import java.io.IOException;
import java.util.Set;

import webtool.data.TestValue;

public class WadlTestValue extends TestValue 
{
	/**
	 * Written as the first byte; raise it and add a case in readExternal when the stored layout
	 * changes.
	 */
	private static final int VERSION = 1;

	protected String value;

	public WadlTestValue()
	{
	}

	public WadlTestValue(String value)
	{
		this.value = value;
	}

	public String toString()
	{
		return value;
	}

	/**
	 * Returns a string representation of the test value in a UI-friendly format.
	 * 
	 * @param bc an IBatchContext containing registered data sources.
	 * @return a string representation of the test value in a UI-friendly format.
	 */
	public String getDisplayString(IBatchContext bc)
	{
		return value;
	}

	protected void readExternal(SerializationInput in, String externalName)
		throws IOException, ClassNotFoundException
	{
		int v = in.readByteVersion();
		// Only versions 1 through VERSION are accepted; a stream from a newer writer fails here,
		// before the superclass reads anything.
		if (v < 1 || v > VERSION)
		{
			throw new UnsupportedVersion(v);
		}
		super.readExternal(in, externalName);
		switch (v)
		{
		default:
		// The default label shares the case 1 branch, so every accepted version reads the value
		// the same way.
		case 1:
			// A missing value reads back as an empty string, not null.
			value = in.readLongString("value", "");
			break;
		}
	}

	protected void writeExternal(SerializationOutput out, String externalName)
		throws IOException
	{
		out.writeByteVersion(VERSION);
		super.writeExternal(out, externalName);
		out.writeLongString(value, "value", "");
	}

	public boolean matches(TestValue other)
	{
		if (other == null)
		{
			return false;
		}
		if (!this.getClass().equals(other.getClass()))
		{
			return false;
		}
		if (!StringUtil.hasContent(value))
		{
			// Null and empty count as the same value, so a null value matches an other value of ""
			// and the reverse.
			return !StringUtil.hasContent(((WadlTestValue)other).value);
		}
		return value.equals(((WadlTestValue)other).value);
	}

	public String getValue(IBatchContext bc)
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public boolean isReady()
	{
		// Only null is not ready; an empty string counts as ready.
		if (null != value)
		{
			return true;
		}
		return false;
	}

	public boolean isUsingDataSource(Set<String> dataSourceNames)
	{
		return VariableResolverUtil.isUsingAccessorForColumns(dataSourceNames, value);
	}
}
