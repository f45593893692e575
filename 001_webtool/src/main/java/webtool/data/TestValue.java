package webtool.data;

import com.ellelia.scripting.UserMethod;
import com.ellelia.scripting.UserMethodProvider;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Set;

/**
 * Abstract base class for all test values; each test value has a default {@link DualControlOption}.
 */
public abstract class TestValue implements ReadyProvider, UserMethodProvider
{
	private static final int VERSION = 1;

	protected DualControlOption defaultOption;

	public TestValue()
	{
	}

	protected TestValue(TestValue tv)
	{
		defaultOption = tv.defaultOption;
	}

	/**
	 * Reads the state of this object from a {@link SerializationInput} object. The implementation provided prepares for
	 * any potential future changes to versioning so that they can be handled properly.
	 *
	 * @param in
	 *            The {@link SerializationInput} object to be read.
	 * @throws IOException
	 *             Thrown when reading from the input object fails.
	 * @throws ClassNotFoundException
	 *             Thrown when an object is read from the input object and the type (java class) of the object cannot
	 *             be found.
	 */
	protected void readExternal(SerializationInput in, String externalName) throws IOException, ClassNotFoundException
	{
		// Only version 1 is known; this byte follows each subclass's own version byte in the
		// stream.
		int v = in.readByteVersion();
		switch (v)
		{
		case 1:
			return;
		default:
			throw new UnsupportedVersion(v);
		}
	}

	public static TestValue readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException
	{
		return readFrom(in, parent, null);
	}

	@SuppressWarnings("unchecked")
	public static TestValue readFrom(SerializationInput in, Branch parent, String externalName)
			throws IOException, ClassNotFoundException
	{
		try
		{
			TestValue value;
			in.startClass();
			// Class names saved under older packages are mapped to their current names before
			// loading.
			String className = updateClassName(in.readClassName());
			Class<TestValue> toolClass = (Class<TestValue>) Class.forName(className);
			value = toolClass.newInstance();
			// The parent is set before readExternal so that reading, such as ScriptedValue
			// building its method, already sees its branch.
			if (value instanceof RelocatableBranch)
			{
				((RelocatableBranch) value).setParentBranch(parent);
			}
			value.readExternal(in, externalName);
			in.endClass();
			return value;
		}
		catch (IllegalAccessException e)
		{
			throw new IOException(e);
		}
		catch (InstantiationException e1)
		{
			throw new IOException(e1);
		}
	}

	/**
	 * Writes the fields of this object to a given {@link SerializationOutput} object.
	 *
	 * @param out
	 *            The {@link SerializationOutput} object that is to receive the persistent state of this object.
	 * @throws IOException
	 *             If writing fails.
	 */
	protected void writeExternal(SerializationOutput out, String externalName) throws IOException
	{
		out.writeByteVersion(VERSION);
	}

	public void writeOn(SerializationOutput out) throws IOException
	{
		writeOn(out, null);
	}

	/**
	 * Writes the fields of this object to a given {@link SerializationOutput} object.
	 *
	 * @param out
	 *            The {@link SerializationOutput} object that is to receive the persistent state of this object.
	 * @throws IOException
	 *             If writing fails.
	 */
	public void writeOn(SerializationOutput out, String externalName) throws IOException
	{
		// The class name is written first so readFrom can instantiate the right subclass before
		// reading its fields.
		out.startClass(this);
		out.writeClassName();
		writeExternal(out, externalName);
		out.endClass();
	}

	/**
	 * Compares two test-value tools for similarity of content.
	 *
	 * @param value
	 *            The test-value tool to be compared with this tool.
	 * @return <code>true</code> if the test value tools are similar; otherwise <code>false</code>.
	 */
	public abstract boolean matches(TestValue value);

	public DualControlOption getDefaultOption()
	{
		return defaultOption;
	}

	public String getDescription()
	{
		return defaultOption.getDescription();
	}

	public Component createControl()
	{
		return defaultOption.createControl();
	}

	public String address()
	{
		// Keeps the part of Object.toString from '@', so "webtool.data.UniqueValue@1a2b" becomes
		// "@1a2b".
		String txt = super.toString();
		int index = txt.indexOf('@');
		if (index > -1)
		{
			return txt.substring(index);
		}
		else
		{
			return txt;
		}
	}
	
	public String getValue(IBatchContext context)
	{
		// Subclasses that carry a value are expected to override this; the base reports a firewall
		// message and returns "".
		final String UNDEFINED_ERROR = "Attempting to use undefined method!"; //$NON-NLS-1$
		AppLogger.firewall(UNDEFINED_ERROR);
		return "";
	}

	public void setValue(String value)
	{
		
	}
	
	public String getLiteralRepresentation()
	{
		return displayString();
	}
	
	/**
	 * Gets a String suitable for displaying to a user. Used typically when a
	 * tool control is used to edit this TestValue.
	 *
	 * @return a String representing this TestValue.
	 */
	public String displayString()
	{
		// The base getDisplayString returns null, so subclasses that do not override it are shown
		// by getValue(null).
		String displayString = getDisplayString(null);
		if (displayString == null)
		{
			displayString = getValue(null);
		}
		return displayString;
	}
	
	public String getDisplayString(IBatchContext bc)
	{
		return null;
	}

	private static String updateClassName(String className)
	{
		final String FORM_STRING_TEST_VALUE = "webtool.form.StringTestValue";

		final String DATA_STRING_TEST_VALUE = "webtool.data.StringTestValue";

		final String FORM_PARAMETERIZED_TEST_VALUE = "webtool.form.ParameterizedTestValue";

		final String DATA_PARAMETERIZED_TEST_VALUE = "webtool.data.ParameterizedTestValue";

		final String FORM_UNIQUE_VALUE = "webtool.soap.header.UniqueValue";

		final String DATA_UNIQUE_VALUE = "webtool.data.UniqueValue";

		if (className.equals(FORM_STRING_TEST_VALUE))
		{
			className = DATA_STRING_TEST_VALUE;
		}
		else if (className.equals(FORM_PARAMETERIZED_TEST_VALUE))
		{
			className = DATA_PARAMETERIZED_TEST_VALUE;
		}
		else if (className.equals(FORM_UNIQUE_VALUE))
		{
			className = DATA_UNIQUE_VALUE;
		}
		return className;
	}

	@Override
	public final boolean equals(Object obj)
	{
		// Equality is whatever the subclass's matches decides, and subclasses cannot change this.
		if (obj instanceof TestValue)
		{
			return matches((TestValue) obj);
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean isReady()
	{
		return true;
	}

	public UserMethod getUserMethod()
	{
		// Note: Derived classes with methods: {@link ScriptedValue}
		return null;
	}

	/**
	 * By default the stubbed forms are just the value resolved with no batch context.
	 */
	public String getStubbedValueWithMarker()
	{
		return getValue(null);
	}
	
	public String getStubbedValue()
	{
		return getValue(null);
	}
	
	public String getStubbedValueAsURI()
	{
		return getValue(null);
	}
	
	/**
	 * Method used to see if this TestValue is a scripted implementation.
	 * @return - {@code true}-> {@link ScriptedValue} or if the underlying implementation is a scripted function. 
	 */
	public boolean isScripted()
	{
		return false;
	}

	/**
	 * Returns true if this TestValue is dependent on the columns provided
	 * @param columns
	 * @return
	 */
	public boolean isUsingDataSource(Set<String> columns)
	{
		return false;
	}
}
