package webtool.tool;

import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataValue;
import com.ellelia.data.EmptyArrayDataValue;
import com.ellelia.data.MultipleRowDataValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Adds repeated (multi-row) and referenced values on top of the decorated context. Values met
 * during a lookup are remembered and serve later lookups of the same columns.
 */
public class MultipleRowDataBatchContext
	extends ErrorOutputBatchContextDecorator
{
	private Map<String, List<DataValue>> _arrayDataSourceValues = new HashMap<>();
	private Map<String, DataValue> _referencedDataValues = new HashMap<>();
	/**
	 * The top of the stack is the row index in use; -1 means repeated values are not used at this
	 * nesting level.
	 */
	private Stack<Integer> _useArrayDataSourceIndex = new Stack<>();
	private boolean _handleDataValue = true;


	// Construction.
	/**
	 * Construct context decorating the given one.
	 * 
	 * @param decorated
	 *            The decorated batch context.
	 */
	public MultipleRowDataBatchContext(IErrorOutputBatchContext decorated)
	{
		super(decorated);
	}


	// //////////////////////////////////////////////////////////
	// -Client interface.
	// //////////////////////////////////////////////////////////

	/**
	 * Fetch data source value from a data source as a string.
	 * 
	 * @param column
	 *            The name of the column that points to a cell in a data source.
	 * @return The string value found at the cell position.
	 * @exception DataSourceException
	 *                if something is wrong with the data source.
	 */
	public String getDataSourceValueAsString(String column)
		throws DataSourceException
	{
		return getDataSourceValue(column).getValueAsString();
	}


	/**
	 * Fetch data source value, preferring repeated or referenced values over
	 * those of the decorated context.
	 * 
	 * @param id
	 *            The name of the cell that points to a value in a data source.
	 * @return The value found at the cell position.
	 * @exception DataSourceException
	 *                if something is wrong with the data source.
	 */
	public DataValue getDataSourceValue(String id)
		throws DataSourceException
	{
		// Lookup order: the repeated value at the current index, then the referenced value, then
		// the decorated context.
		DataValue ret = getIndexedDataValue(id);
		if (ret == null)
		{
			ret = _batchContext.getDataSourceValue(id);
		}

		// Recording happens after the lookup, so a value found here affects only later lookups.
		if (_handleDataValue)
			handleDataValue(ret, id);

		return ret;
	}


	/**
	 * Get a value from the data source column. If that fails, the scripting
	 * context's getValue method is used.
	 * 
	 * @param name
	 *            The data source name.
	 * @param expr
	 *            The column name.
	 * @return The value.
	 */
	public String getValue(String name, String expr) throws IOException
	{
		String ret = null;
		try
		{
			ret = getDataSourceValueAsString(expr);
		}
		catch (DataSourceException e)
		{
			ret = _scriptingContext.getValue(name, expr);
		}

		return ret;
	}


	private DataValue getIndexedDataValue(String columnName)
	{
		DataValue ret = null;

		if (_handleDataValue)
		{
			int index = -1;
			if (!_useArrayDataSourceIndex.isEmpty())
			{
				index = ((Integer) _useArrayDataSourceIndex.peek()).intValue();
			}

			// Example: top index 2 with 5 stored values for the column returns the third one. With
			// only 2 values the referenced map is tried instead.
			if (index > -1)
			{
				List<DataValue> values = _arrayDataSourceValues.get(columnName);

				if (values != null && values.size() > index)
				{
					ret = (DataValue) values.get(index);
				}
			}
		}

		if (ret == null)
		{
			ret = (DataValue) _referencedDataValues.get(columnName);
		}

		return ret;
	}


	private void handleDataValue(
		DataValue dataValue,
		String columnName)
	{
		if ((Object) dataValue instanceof MultipleRowDataValue)
		{
			List<DataValue> dataValues = ((MultipleRowDataValue) (Object) dataValue).getOtherDataValues();
			// A null or empty list leaves any earlier list for the column in place; a non-empty
			// list replaces it.
			if (dataValues != null && !dataValues.isEmpty())
				_arrayDataSourceValues.put(columnName, dataValues);
		}

		// any value could carry referenced data values
		if (dataValue != null)
		{
			Map<String, DataValue> references = dataValue.getAllReferences();
			// Later references overwrite earlier ones that have the same key.
			if (references != null)
				_referencedDataValues.putAll(references);
		}

	}

	/**
	 * Get the <code>DataValue</code> instances obtained from repeated data
	 * sources.
	 * 
	 * @return Returns the repeated data source values.
	 */
	public Map<String, List<DataValue>> getRepeatedDataSourceValues()
	{
		return _arrayDataSourceValues;
	}


	/**
	 * Push the use of repeated data source values to stack.
	 */
	public void pushUseRepeatedDataSourceValues()
	{
		// A new level starts disabled until setUseRepeatedDataSourceValues picks an index.
		_useArrayDataSourceIndex.push(new Integer(-1));
	}


	/**
	 * Pop the use of repeated data source values from the stack.
	 */
	public void popUseRepeatedDataSourceValues()
	{
		if (!_useArrayDataSourceIndex.isEmpty())
			_useArrayDataSourceIndex.pop();
	}


	/**
	 * Set indicator of useRepeatedDataSourceValues.
	 * 
	 * @param arg
	 *            Indicator of useRepeatedDataSourceValues.
	 */
	public void setUseRepeatedDataSourceValues(int arg)
	{
		// Only the top entry is replaced; with no level pushed, the call does nothing.
		if (!_useArrayDataSourceIndex.isEmpty())
		{
			_useArrayDataSourceIndex.pop();
			_useArrayDataSourceIndex.push(new Integer(arg));
		}
	}


	/**
	 * Remove the repeated and referenced values of the given columns.
	 * @param names The column names.
	 */
	public void clearRepeatedDataSourceValues(List<String> names)
	{
		if (names != null)
		{
			for (String name : names)
			{
				if (name != null)
				{
					_arrayDataSourceValues.remove(name);
					_referencedDataValues.remove(name);
				}
			}
		}
	}


	/**
	 * Whether the value of the given column is an empty array value.
	 * @param propertyName The column name.
	 */
	public boolean shouldSkip(String propertyName)
	{
		boolean ret = false;
		boolean previousHandleDataValue = _handleDataValue;

		try
		{
			// Turned off so this probe neither records values nor applies the repeated index; the
			// index is applied by hand below. The finally block restores the flag to its earlier
			// value.
			_handleDataValue = false;
			DataValue dv = getDataSourceValue(propertyName);
			if ((Object) dv instanceof EmptyArrayDataValue)
			{
				ret = true;
			}
			else if ((Object) dv instanceof MultipleRowDataValue)
			{
				int index = -1;
				if (!_useArrayDataSourceIndex.isEmpty())
				{
					index = ((Integer) _useArrayDataSourceIndex.peek()).intValue();
				}

				if (index > -1)
				{
					MultipleRowDataValue mrdv = (MultipleRowDataValue) (Object) dv;
					List<DataValue> otherValues = mrdv.getOtherDataValues();

					if (otherValues != null && otherValues.size() > index)
					{
						DataValue otherValue = (DataValue) otherValues.get(index);

						ret = ((Object) otherValue instanceof EmptyArrayDataValue);
					}
				}
			}

		}
		catch (DataSourceException e)
		{
			Logger.getLogger().warn(e.getMessage());
		}
		finally
		{
			_handleDataValue = previousHandleDataValue;
		}

		return ret;
	}


	public void setHandleDataValue(boolean arg)
	{
		_handleDataValue = arg;
	}
}
