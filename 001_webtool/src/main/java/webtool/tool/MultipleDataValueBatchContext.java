package webtool.tool;

import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataValue;
import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.util.List;

/**
 * Serves a list of values for one column, one at a time, and passes every other lookup to the
 * decorated context.
 */
public class MultipleDataValueBatchContext
	extends ErrorOutputBatchContextDecorator
{
	private final List<DataValue> _dataValues;
	private final String _columnName;
	private int _index = 0;



	public MultipleDataValueBatchContext(
		IErrorOutputBatchContext decorated,
		List<DataValue> dataValues,
		String columnName)
	{
		super(decorated);
		_dataValues = dataValues;
		_columnName = columnName;
	}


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
	 * Fetch data source value. For this context's column the current value of
	 * the value list is returned; otherwise the decorated context is asked.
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
		// The current list entry is used only for the given column and only while the index is in
		// range. Example: with 3 values, after 3 increments the decorated context answers again.
		return StringUtil.equals(id, _columnName)
			&& _index < _dataValues.size() ? (DataValue) _dataValues.get(_index)
			: _batchContext.getDataSourceValue(id);
	}
	

	/**
	 * Get a value from the data source column. If that fails, the scripting
	 * context's getValue method is used.
	 * 
	 * @param _name
	 *            The data source name.
	 * @param _expr
	 *            The column name.
	 * @return The value.
	 * @exception IOException
	 *                on unexpected errors resulting from I/O operations.
	 */
	public String getValue(
		String _name,
		String _expr)
		throws IOException
	{
		String ret = null;

		try
		{
			ret = getDataSourceValueAsString(_expr);
		}
		catch (DataSourceException e)
		{
			// Only data source failures fall back to the scripting context; other exceptions
			// propagate.
			ret = _scriptingContext.getValue(_name, _expr);
		}

		return ret;
	}
	
	public void increment()
	{
		// There is no upper bound; moving past the end of the list is how this context falls back.
		_index++;
	}
}
