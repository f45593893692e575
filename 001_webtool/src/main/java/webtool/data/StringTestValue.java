/*
 * Holds a literal string as a test value, returned unchanged without resolving variables.
 * Serialization writes a version byte, the TestValue data, the multi-line flag, then the string.
 * Reading accepts versions 1 to 4, older versions lacking the flag, so the flag keeps its default
 * of false. The string and the flag together decide matching.
 */
package webtool.data;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;

import java.io.IOException;
import java.util.Set;

public class StringTestValue extends TestValue
{
	private static final int VERSION = 4;
	
	/**
	 * May be null; isReady treats null as not ready, while "" counts as ready.
	 */
	protected String value;
	
	protected boolean useMultipleLines=false;
	
	public StringTestValue() {}
	
	public StringTestValue(String v)
	{
		value = v;
	}
	
	@Override
	public String toString()
	{
		return value;
	}
	
	@Override
	protected void readExternal(SerializationInput in, String externalName) throws IOException, ClassNotFoundException
	{
		int v = in.readByteVersion();
		// Versions 1 and 2 read the string under the fixed name "value"; only version 3 onward
		// honour externalName.
		if (v < 1 || v > 4) throw new UnsupportedVersion(v);
		super.readExternal(in, externalName);
		switch (v)
		{
			case 1:
				value = in.readString("value");
				break;
			case 2:
				value = in.readLongString("value");
				break;
			// Case 4 falls through into case 3 on purpose: version 4 is version 3 with the flag
			// read first, matching the order writeExternal uses.
			case 4:
				useMultipleLines = in.readBoolean("useMultipleLines");
			case 3:
				value = in.readLongString(externalName != null ? externalName : "value", "");
				break;
			default:
				throw new UnsupportedVersion(v);
		}
	}
	
	@Override
	protected void writeExternal(SerializationOutput out, String externalName) throws IOException
	{
		out.writeByteVersion(VERSION);
		super.writeExternal(out, externalName);
		out.writeBoolean(useMultipleLines,"useMultipleLines");
		out.writeLongString(value, externalName != null ? externalName : "value", "");
	}
	
	public String getValue()
	{
		return value;
	}

	@Override
	public String getValue(IBatchContext context)
	{
		return value;
	}

	@Override
	public void setValue(String newValue)
	{
		value = newValue;
	}
	
	/**
	 * Use in situations where you want to check if ToolControl will be enough to show values
	 * between StringTestValue objects.
	 * Example:
	 * StringTestValue test1 = new StringTestValue();
	 * if a StringTestValue.value is null and test1.matches(someObj) is true then
	 * ToolControl with test1 will be enough to show someObj without any special WebTool control.
	 */
	@Override
	public boolean matches(TestValue other)
	{
		// Requires the exact same class, so a subclass never matches a plain StringTestValue.
		// Values without content per StringUtil.hasContent match each other, so null and "" match
		// when their multi-line flags are equal.
		if(other == null)
			return false;
		if(!getClass().equals(other.getClass()))
			return false;
		if(!StringUtil.hasContent(value))
		{
			if(!StringUtil.hasContent(((StringTestValue)other).value)
					&& useMultipleLines == ((StringTestValue)other).useMultipleLines)
				return true;
			else
				return false;
		}
		else
		{
			if(value.equals(((StringTestValue)other).value)
					&& useMultipleLines == ((StringTestValue)other).useMultipleLines)
				return true;
			else
				return false;
		}
	}
	
	public void setUseMultipleLines(boolean useMultipleLines)
	{
		this.useMultipleLines=useMultipleLines;
	}
	
	public boolean getUseMultipleLines()
	{
		return useMultipleLines;
	}
	
	@Override
	public boolean isReady()
	{
		if(value!=null)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean isUsingDataSource(Set<String> columns)
	{
		// Asks VariableResolverUtil whether the string's text refers to any of the given columns.
		return VariableResolverUtil.isUsingAccessorForColumns(columns,value);
	}
}
