package webtool.assertion.data;

/**
 * Maps a name from DataDifferenceTypes to a new instance. An unknown or null name returns null,
 * since equals is called on the constant.
 */
public class DataDifferenceFactory implements DataDifferenceTypes
{
    /**
     * Creates a new data difference.
     * 
     * @param type
     *            type name
     * @return data difference of the specified type
     */
    public static DataDifference getDataDifference(String type)
    {
        DataDifference dataDifference = null;
        if (NL_NUMERIC_DIFFERENCE.equals(type))
        {
            dataDifference = new NumericDifference();
        }
        else
            if (NL_DATE_DIFFERENCE.equals(type))
            {
                dataDifference = new DateDifference();
            }
            else
                if (NL_DATETIME_DIFFERENCE.equals(type))
                {
                    dataDifference = new DateTimeDifference();
                }
        return dataDifference;
    }
}
