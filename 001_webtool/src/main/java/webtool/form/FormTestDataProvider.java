package webtool.form;

import com.ellelia.data.DataSourceException;

import webtool.data.ParameterizedTestValue;

/**
 * Gives a form test the values it takes from a data source (the current row), and the page
 * the form comes from, for values extracted from it.
 */
public interface FormTestDataProvider
{
    /**
     * @return the value of the column named by the test value, in the current row
     */
    String getValue(ParameterizedTestValue value) throws DataSourceException;

    /**
     * @return the values of the column named by the test value, in the current row
     */
    String[] getValues(ParameterizedTestValue value) throws DataSourceException;

    /**
     * @return the value of the column named by the test value, as a number
     * @throws NumberFormatException if the value is not a number
     */
    int intValue(ParameterizedTestValue value) throws DataSourceException;

    /**
     * @return the HTML of the page the form was found in, or null
     */
    String getOriginHTML();
}
