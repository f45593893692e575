package webtool.test.logic;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * An abstract class defining the model that a test logic variable
 * must conform.
 */
public abstract class TestLogicVariableValue
{
	private static final int VERSION = 1;
	private boolean _useLocalValue = false;
	
	/**
	 * Reads a <code>TestLogicVariableValue</code> from the 
	 * <code>SerializationInput</code> <CODE>in</CODE>.
	 * @param in the input from which to read
	 * @return the <CODE>TestLogicVariableValue</CODE>
	 */
	public static TestLogicVariableValue readFrom(SerializationInput in)
	throws IOException, ClassNotFoundException
	{
		// Layout: class header, int version, class name, then the subclass data. The class is
		// built through its no-arg constructor, so every subclass needs an accessible one. An
		// unknown name throws ClassNotFoundException.
		in.startClass();
		int tver = in.readIntVersion();
		if (tver != VERSION)
			throw new UnsupportedVersion(tver);
		String name = in.readClassName();
		Class tlvvClass = null;
		TestLogicVariableValue var;
		try
		{
			tlvvClass = Class.forName(name);
			var = (TestLogicVariableValue)tlvvClass.newInstance();
		}
		catch (InstantiationException e)
		{
			throw new IOException(e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			throw new IOException(e.getMessage());
		}
		var.readExternal(in);
		in.endClass();
		return(var);
	}

	/**
	 * Serializes this variable value.
	 * @param out the SerializationOutput to write on
	 * @throws IOException if problems writing occur
	 */
	public void writeOn(SerializationOutput out)
	throws IOException
	{
		out.startClass(this);
		out.writeIntVersion(VERSION);
		// readFrom instantiates the class whose name is written here.
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	/*
	 * Resets this variables value to be the original default value.
	 */
	public abstract void resetValue();

	/*
	 * The value of the variable in string format. BatchContext is required
	 * to resolve variable references. A null BatchContext is allowed, but
	 * does not guarantee that the returned value will match the expected
	 * value (if any reference is made).
	 * 
	 * @param batchContext - context for resolving referenced variables
	 * @return value of the variable or referenced variable
	 */
	protected abstract String getValue(BatchContext batchContext);
	
	/**
	 * Compares only the local-value flag. Subclasses call this first and then compare their own
	 * fields. hashCode is left to them.
	 */
	public boolean equals(Object obj)
	{ 
		boolean ret = false;
		
		if(this == obj)
		{
			ret = true;
		}
		else
		{
			if(obj instanceof TestLogicVariableValue)
			{
				TestLogicVariableValue temp = (TestLogicVariableValue)obj;
				ret = temp._useLocalValue == _useLocalValue;
			}
		}
		
		return ret; 
	}
	
	public abstract int hashCode();

	/**
	 * Reads this object from <CODE>in</CODE>.
	 */
	protected void readExternal(SerializationInput in)
	throws IOException, ClassNotFoundException
	{
		// Subclasses call this before reading their own fields, starting from their version 3.
		int version = in.readByteVersion();
		if (version > VERSION || version < 1)
			throw new UnsupportedVersion(version);
		switch (version)
		{
			case 1:
				_useLocalValue = in.readBoolean("useLocalValue");
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}

	protected void writeExternal(SerializationOutput out)
	throws IOException
	{
		out.writeByteVersion(VERSION);
		out.writeBoolean(_useLocalValue, "useLocalValue");
	}

	/**
	 * Attempts to apply this variable based on the passed mode
	 */
	abstract void apply(int mode);

	abstract void attemptSetValue(String value);

	/**
	 * The flag is copied before delegating, so it follows the source even when the value cannot be
	 * converted. A null source changes nothing.
	 */
	final void attemptSetValue(TestLogicVariableValue value)
	{
		if (value != null)
		{
			_useLocalValue = value._useLocalValue;
			delegateAttemptSetValue(value);
		}
	}
	
	abstract void delegateAttemptSetValue(TestLogicVariableValue value);

	/**
	 * This method is used to determine if the variable PROPERTY should
	 * be propagated to the test or not.
	 */
	public boolean useLocalValue()
	{
		return(_useLocalValue);
	}

	/**
	 * This sets the local field boolean value and should not have
	 * anything to do with the actual value itself so it will still
	 * be called even if the underlying value is changed/swapped out. 
	 * @param value whether the local value is used
	 */
	public void setUseLocalValue(boolean value)
	{
		_useLocalValue = value;
	}

	/**
	 * False at this level. A subclass overrides it if it reads from a data source.
	 */
	public boolean usesDataSource(String dataSourceName)
	{ return(false); }
	
	/**
	 * Returns a copy of this TestLogicVariableValue
	 */
	public abstract TestLogicVariableValue copy();
}
