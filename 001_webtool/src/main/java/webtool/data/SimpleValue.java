package webtool.data;

import com.ellelia.data.DataSourceException;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.file.FileUtil;
import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.UtilConstants;
import com.ellelia.util.VariableResolverUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.text.JTextComponent;

import webtool.util.WebtoolCommonUtil;

/**
 * This class represents a 'simple value', a String that is either fixed statically or dynamically, using the associated
 * DataSource as necessary.
 *
 */
public class SimpleValue
{
	private static final String SIMPLE_VALUE_CLASS_NAME = "webtool.data.SimpleValue";

	private static final String PARAMETERIZED_PREFIX = "Parameterized: ";

	private static final String VALUE_EXTERNAL_NAME = "value";

	private static final byte VERSION = 3;

	private String value;

	private boolean parameterized;

	private String columnName;

	private boolean shouldAttack = true;

	/**
	 * Default constructor. Creates a 'simple value' that is not parameterized and is empty.
	 */
	public SimpleValue()
	{
	}

	/**
	 * Constructor, allows initialization of all fields.
	 * 
	 * @param fixedValue
	 *            The static value for this simple value.
	 * @param columnName
	 *            The name of the DataSource column to use for parameterized values. May make no sense if
	 *            <code>parameterized</code> is <code>false</code>.
	 * @param parameterized
	 *            <code>true</code> if this value is parameterized; otherwise <code>false</code>.
	 */
	public SimpleValue(String fixedValue, String columnName, boolean parameterized)
	{
		setFixedValue(fixedValue);
		setColumnName(columnName);
		setParameterized(parameterized);
	}

	/**
	 * @param bc -
	 *            the BatchContext associated with this SimpleValue.
	 * @return the String represented by this SimpleValue, possibly throwing an exception if an appropriate DataTable for
	 *         parameterization cannot be found (only if <code>parameterized</code> is <code>true</code>).
	 * @throws DataSourceException -
	 *             if any exception occurs.
	 * 
	 */
	public String getValue(IBatchContext bc) throws DataSourceException
	{
		return getValue(bc, false);

	}


	public String getValue(IBatchContext bc, boolean useStubs) throws DataSourceException
	{
		// Note: handles logic where it either returns the fixedString, or, the datasource value.
		String ret = getUnresolvedValue(bc, useStubs);
		if (bc != null)
		{
			try
			{
				ret = VariableResolverUtil.resolve(ret, new BatchVariableResolver(bc), bc.getTool());
			}
			catch (ParseException e)
			{
				AppLogger.showMessage(e.getMessage());
			}
		}
		return ret;
	}

	private String getUnresolvedValue(IBatchContext bc, boolean useStubs) throws DataSourceException
	{
		// With stubs, a parameterized value with a column gives a marker such as one built from
		// "Parameterized: user" for column "user", and never reads the data source.
		if (useStubs)
		{
			if (parameterized && columnName != null)
			{
				return WebtoolCommonUtil.makeStubMarker(PARAMETERIZED_PREFIX + columnName);
			}
			else
			{
				return value;
			}
		}
		else
		{
			// The data source is read only when both a batch context exists and the value is
			// parameterized; otherwise the fixed value is used.
			if (bc != null && parameterized)
			{
				if (columnName == null) // not mapped to anything, return
				// fixedValue, may be null
				{
					AppLogger.firewall("");
					return getFixedValue();
				}
				else
				{
					return bc.getDataSourceValueAsString(getColumnName());
				}
			}
			else
			{
				return getFixedValue();
			}
		}
	}

	/**
	 * @return the fixedValue
	 */
	public String getFixedValue()
	{
		return value;
	}

	/**
	 * @param fixedValue
	 *            the fixedValue to set
	 */
	public void setFixedValue(String fixedValue)
	{
		// Null is stored as "", so only an instance made with the default constructor can hold a
		// null value.
		value = fixedValue;
		if (value == null)
		{
			value = "";
		}
	}

	/**
	 * @return the columnName
	 */
	public String getColumnName()
	{
		return columnName;
	}

	/**
	 * @param name
	 *            the columnName to set
	 */
	public void setColumnName(String name)
	{
		columnName = name;
	}

	/**
	 * @return the parameterized
	 */
	public boolean isParameterized()
	{
		return parameterized;
	}

	/**
	 * Returns true if the value is parameterized and columns contains the
	 * column the value is parameterized to.
	 * 
	 * @param columns
	 * @return
	 */
	public boolean isUsingDataSource(Set<String> columns)
	{
		// A null set means "any column", so only the parameterized flag decides.
		if (columns == null)
		{
			return isParameterized();
		}
		if (isParameterized() && columns.contains(columnName))
		{
			return true;
		}
		return false;
	}

	/**
	 * @param parameterize
	 *            the parameterized to set
	 */
	public void setParameterized(boolean parameterize)
	{
		this.parameterized = parameterize;
	}

	/**
	 * @return <code>true</code> if this object is in a usable state; otherwise <code>false</code>.
	 */
	public boolean isReady()
	{
		// A whitespace-only fixed value such as "  " is not ready unless the value is
		// parameterized.
		if ((value != null && value.trim().length() > 0) || this.parameterized)
		{
			return true;
		}
		return false;
	}

	/**
	 * Gets a String suitable as a label when used in a user interface.
	 *
	 * @return the static representation of this object.
	 */
	public String getDisplayString()
	{
		String ret = getFixedValue();
		// A parameterized value is labelled by its column name, but a blank column name falls back
		// to the fixed value.
		if (parameterized && StringUtil.hasContent(columnName))
		{
			ret = columnName;
		}
		return ret;
	}

	public SimpleValueControl createControl(ToolControlDataSourceUser tc)
	{
		return new SimpleValueControl(this, tc);
	}

	public SimpleValueControl createControl(ToolControlDataSourceUser tc, JTextComponent fixedControl)
	{
		return new SimpleValueControl(this, tc, fixedControl);
	}

	/* non-javadoc, see Object.equals(..) */
	@Override
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		if (o instanceof SimpleValue)
		{
			SimpleValue other = (SimpleValue) o;
			if (StringUtil.equals(value, other.value) && StringUtil.equals(columnName, other.columnName)
					&& parameterized == other.parameterized)
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * non-javadoc, see Object.hashCode();
	 */
	@Override
	public int hashCode()
	{
		// Uses only the fixed value, which equal instances share, so it stays consistent with
		// equals.
		if (value != null)
		{
			return value.hashCode();
		}
		else
		{
			return getClass().hashCode();
		}
	}

	// static reading, kind of like the Variable class.

	public static SimpleValue readFrom(SerializationInput in) throws IOException, ClassNotFoundException
	{
		return readFrom(in, null);
	}

	public static SimpleValue readFrom(SerializationInput in, String externalName) throws IOException,
			ClassNotFoundException
	{
		// The int version read here is the one written by writeOn; the byte version inside
		// readExternal is separate.
		in.startClass();
		final int tver = in.readIntVersion();
		SimpleValue ret = readFromHack(in, tver, externalName);
		in.endClass();
		return ret;
	}

	/**
	 * Hack to facilitate reading of an old ("type-ver": 1) SimpleValue as well as a "new" SimpleValue.
	 * 
	 * @param in
	 * @param tver
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static SimpleValue readFromHack(SerializationInput in, int tver, String externalName) throws IOException,
			ClassNotFoundException
	{
		// Only outer versions 1 and 2 exist; version 1 data still holds a class name, which is
		// read to advance the stream but then replaced by SimpleValue itself.
		if(tver != 1 && tver != 2)
			throw new UnsupportedVersion(tver);
		SimpleValue value;
		String name = in.readClassName();
		if(tver == 1)
			name = SimpleValue.SIMPLE_VALUE_CLASS_NAME;
		try
		{
			// Any subclass named in the data is instantiated reflectively, so it needs a public
			// no-argument constructor; reflection failures surface as IOException.
			Class<?> valueClass = Class.forName(name);
			value = (SimpleValue) valueClass.newInstance();
		}
		catch (InstantiationException e)
		{
			throw new IOException(e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			throw new IOException(e.getMessage());
		}
		value.readExternal(in, externalName);
		return value;
	}

	public void readExternal(SerializationInput in, String externalName) throws IOException, ClassNotFoundException
	{
		final int version = in.readByteVersion();
		if (version > 3 || version < 1)
		{
			throw new UnsupportedVersion(version);
		}
		// Only version 3 stores the flag read here; older data keeps the field default of true.
		switch (version)
		{
			case 1:
			case 2:
				break;
			case 3:
				shouldAttack = in.readBoolean("shouldAttack", true);
				break;
			default:
				throw new UnsupportedVersion(version);
		}

		// Before version 2 the value was always stored under "value", so a caller's externalName
		// is ignored for such data.
		if (externalName == null || version < 2)
		{
			externalName = VALUE_EXTERNAL_NAME;
		}
		setFixedValue(FileUtil.readUTF(in, externalName));
		columnName = FileUtil.readUTF(in, "columnName");

		parameterized = in.readBoolean("parameterized");
	}

	public void writeOn(SerializationOutput out) throws IOException
	{
		writeOn(out, null);
	}

	public void writeOn(SerializationOutput out, String externalName) throws IOException
	{
		out.startClass(this);
		// note: was version 1.
		out.writeIntVersion(2);
		out.writeClassName();
		writeExternal(out, externalName);
		out.endClass();
	}

	public void writeExternal(SerializationOutput out, String externalName) throws IOException
	{

		// Field order must match readExternal: version, flag, value, column name, parameterized.
		out.writeByteVersion(VERSION);
		out.writeBoolean(shouldAttack, "shouldAttack", true);
		FileUtil.writeUTF(out, value, externalName != null ? externalName : VALUE_EXTERNAL_NAME);
		FileUtil.writeUTF(out, columnName, "columnName");
		out.writeBoolean(parameterized, "parameterized");
	}

	public boolean getShouldAttack()
	{

		return shouldAttack;
	}

	public void setShouldAttack(boolean attack)
	{

		shouldAttack = attack;
	}
	
	public List<SearchField> getSearchFields(String fieldName, String displayName)
	{
		List<SearchField> fields = new ArrayList<SearchField>();
		// Search edits the fixed value when not parameterized and the column name when
		// parameterized, so it changes whichever one actually supplies the value.
		if (!parameterized)
		{
			fields.add(new SearchField(fieldName, displayName)
			{
				@Override
				public String getValue()
				{
					return SimpleValue.this.getFixedValue();
				}

				@Override
				public void setValue(String s)
				{
					SimpleValue.this.setFixedValue(s);
				}
			});
		}
		else
		{
			fields.add(new SearchField(fieldName,
					UtilConstants.get("simplevalue.column.name", new Object[] { displayName }))
			{
				@Override
				public String getValue()
				{
					return SimpleValue.this.getColumnName();
				}

				@Override
				public void setValue(String s)
				{
					SimpleValue.this.setColumnName(s);
				}
			});
		}
		return fields;
	}
}
