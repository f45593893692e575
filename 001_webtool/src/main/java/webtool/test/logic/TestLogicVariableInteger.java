/*
 * Holds an integer test variable with a current value and a saved original that resetValue
 * restores. setValue and the parsing paths replace both values, while apply changes only the
 * current value, so a reset undoes increments and decrements. Serialized data holds a version
 * byte, then superclass data, then the original value and the current value; readExternal also
 * accepts two older layouts.
 */
package webtool.test.logic;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class TestLogicVariableInteger extends TestLogicVariableValue
implements VariableActionMode
{
	private static final int VERSION = 3;
	private int value;
	private int originalValue;
	
	public TestLogicVariableInteger()
	{
		this(0);
	}
	
	/**
	 * Create a new integer with the specified default 
	 * @param anInt the default value
	 */
	public TestLogicVariableInteger(int anInt)
	{
		super();
		value = anInt;
		originalValue = value;
	}

	public TestLogicVariableInteger(TestLogicVariableInteger base)
	{
		super();
		value = base.value;
		originalValue = base.originalValue;
		setUseLocalValue(base.useLocalValue());
	}

	public TestLogicVariableValue copy()
	{
		return(new TestLogicVariableInteger(this));
	}

	void attemptSetValue(String value)
	{
		if (value != null)
		{
			try
			{
				int temp = Integer.parseInt(value);
				setValue(temp);
			}
			catch (NumberFormatException nfe)
			{
				// If the text is not a plain integer but has a dot, the digits before the first
				// dot are parsed again, so "12.7" becomes 12 and "-3.9" becomes -3. Text with no
				// dot, or text that still fails after truncation, leaves the value unchanged.
				int index = value.indexOf(".");
				if (index != -1)
				{
					value = value.substring(0, index);
					try
					{
						int temp = Integer.parseInt(value);
						setValue(temp);
					}
					catch (NumberFormatException nfe2) {}
				}
			}
		}
	}
	
	void delegateAttemptSetValue(TestLogicVariableValue value)
	{
		// Integer sources are copied directly. Other types go through their string form and the
		// parse rules above, and null is ignored.
		if (value instanceof TestLogicVariableInteger)
			setValue(((TestLogicVariableInteger)value).getValue());
		else if (value != null)
			attemptSetValue(value.getValue(null));
	}

	/**
	 * Sets the value for this Integer.
	 */
	public void setValue(int value)
	{
		this.value = value;
		// This also moves the reset point, so resetValue returns here and not to the constructor's
		// value.
		originalValue = value;
	}

	/**
	 * Returns the value of this Integer
	 */
	public int getValue()
	{
		return(value);
	}

	protected String getValue(BatchContext batchContext)
	{ return(Integer.toString(value)); }

	public String toString()
	{ return(getValue(null)); }

	public boolean equals(Object obj)
	{
		boolean ret = super.equals(obj);
		if (ret && obj instanceof TestLogicVariableInteger)
		{
			TestLogicVariableInteger temp = (TestLogicVariableInteger)obj;
			ret = value == temp.value &&
				originalValue == temp.originalValue;
		}
		return(ret);
	}

	public int hashCode()
	{ return(value); }

	/**
	 * Other modes are ignored. Incrementing Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
	 */
	void apply(int mode)
	{
		if (mode == INCREMENT)
			value++;
		else if (mode == DECREMENT)
			value--;
	}

	public void resetValue()
	{
		value = originalValue;
	}

	protected void readExternal(SerializationInput in)
	throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		if (version > VERSION || version < 1)
			throw new UnsupportedVersion(version);
		// Layouts before version 3 carry no superclass data, so the local-value flag is set on
		// instead.
		if (version > 2)
			super.readExternal(in);
		else
			setUseLocalValue(true);
		switch (version)
		{
			case 1:
				break;
			case 2:
			case VERSION:
				originalValue = in.readInt("originalValue");
				break;
			default:
				throw new UnsupportedVersion(version);
		}
		value = in.readInt("value");
		// Version 1 stores no original, so the value read here also becomes the reset point.
		if (version < 2)
			originalValue = value;
	}

	protected void writeExternal(SerializationOutput out)
	throws IOException
	{
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		// The original is written before the value, which is the order readExternal reads them in.
		out.writeInt(originalValue, "originalValue");
		out.writeInt(value, "value");
	}
}
