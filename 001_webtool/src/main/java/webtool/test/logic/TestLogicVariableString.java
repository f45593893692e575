/*
 * Holds a string test variable with a current value and a saved original that resetValue copies
 * back. setValue and attemptSetValue replace both values, while a CLEAR in apply empties only the
 * current value, so a reset restores it. Serialization uses a version byte, then superclass data,
 * then the original value and the current value, and it reads the two older layouts the same way
 * as the integer variable.
 */
package webtool.test.logic;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class TestLogicVariableString extends TestLogicVariableValue
implements VariableActionMode
{
	private static final int VERSION = 3;
	private String value;
	private String originalValue;
	
	public TestLogicVariableString()
	{
		this("");
	}
	
	/**
	 * The value must not be null, because new String(value) throws a NullPointerException on null.
	 */
	public TestLogicVariableString(String value)
	{
		super();
		this.value = value;
		originalValue = new String(value);
	}

	public TestLogicVariableString(TestLogicVariableString base)
	{
		super();
		value = base.value;
		originalValue = base.originalValue;
		setUseLocalValue(base.useLocalValue());
	}

	public TestLogicVariableValue copy()
	{
		return(new TestLogicVariableString(this));
	}

	void attemptSetValue(String value)
	{
		// Null input becomes the empty string, so the copy in setValue does not fail.
		setValue((value == null) ? "" : value);
	}
	
	void delegateAttemptSetValue(TestLogicVariableValue value)
	{
		// Any variable type is accepted through its string form, so an integer holding 5 becomes
		// "5". Null is ignored.
		if (value != null)
			attemptSetValue(value.getValue(null));
	}

	public void setValue(String value)
	{
		this.value = value;
		originalValue = new String(value);
	}

	public String getValue()
	{ return(getValue(null)); }

	protected String getValue(BatchContext batchContext)
	{ return(value); }

	public String toString()
	{ return(getValue(null)); }

	public boolean equals(Object obj)
	{
		boolean ret = super.equals(obj);
		if (ret && obj instanceof TestLogicVariableString)
		{
			TestLogicVariableString temp = (TestLogicVariableString)obj;
			ret = StringUtil.equals(value, temp.value) &&
				StringUtil.equals(originalValue, temp.originalValue);
		}
		return(ret);
	}

	public int hashCode()
	{ return(value.hashCode()); }

	/**
	 * The original is kept, so resetValue can restore the text that was cleared.
	 */
	void apply(int mode)
	{
		if (mode == CLEAR)
			value = "";
	}

	public void resetValue()
	{
		value = new String(originalValue);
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
				originalValue = in.readUTF("originalValue");
				break;
			default:
				throw new UnsupportedVersion(version);
		}
		value = in.readUTF("value");
		// Version 1 has no stored original, so the value read here is copied to become the reset
		// point.
		if (version < 2)
			originalValue = new String(value);
	}

	protected void writeExternal(SerializationOutput out)
	throws IOException
	{
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		out.writeUTF(originalValue, "originalValue");
		out.writeUTF(value, "value");
	}
}
