package webtool.form;

import com.ellelia.data.DataRow;
import com.ellelia.data.DataSourceException;
import com.ellelia.tool.BatchContext;

import webtool.data.ParameterizedTestValue;

/**
 * Gives a form test the values it takes from a data source (the current row), and the page
 * the form comes from, for values extracted from it.
 */
public class FormTestDataProvider
{
    private final DataRow row;
    private final String originHTML;
    private final Object owner;
    private final BatchContext batchContext;

    /**
     * @param row the current data source row, or null
     * @param originHTML the HTML of the page the form comes from, or null
     */
    public FormTestDataProvider(DataRow row, String originHTML)
    {
        this(row, originHTML, null, null);
    }

    /**
     * @param owner the session or walker submitting the form
     * @param batchContext the context scripted values run in
     */
    public FormTestDataProvider(DataRow row, String originHTML, Object owner, BatchContext batchContext)
    {
        this.row = row;
        this.originHTML = originHTML;
        this.owner = owner;
        this.batchContext = batchContext;
    }

    /**
     * @return the value of the column named by the test value, in the current row
     */
    public String getValue(ParameterizedTestValue value) throws DataSourceException
    {
        return value.getValue(row);
    }

    /**
     * @return the values of the column named by the test value, in the current row
     */
    public String[] getValues(ParameterizedTestValue value) throws DataSourceException
    {
        return value.getValues(row);
    }

    /**
     * @return the value of the column named by the test value, as a number
     * @throws NumberFormatException if the value is not a number
     */
    public int intValue(ParameterizedTestValue value) throws DataSourceException
    {
        String s = getValue(value);
        return Integer.parseInt(s == null ? "" : s.trim());
    }

    /**
     * @return the HTML of the page the form was found in, or null
     */
    public String getOriginHTML()
    {
        return originHTML;
    }

    public DataRow getDataRow()
    {
        return row;
    }

    public Object getOwner()
    {
        return owner;
    }

    public BatchContext getBatchContext()
    {
        return batchContext;
    }
}
