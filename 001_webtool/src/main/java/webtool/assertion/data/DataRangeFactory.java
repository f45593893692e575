package webtool.assertion.data;

/**
 * Maps a name from DataRangeTypes to a new instance. An unknown or null name returns null, since
 * equals is called on the constant.
 */
public class DataRangeFactory implements DataRangeTypes
{
    /**
     * Creates a new data range.
     * 
     * @param type
     *            type name
     * @return data range of the specified type
     */
    public static DataRange getDataRange(String type)
    {
        DataRange dataRange = null;
        if (NL_NUMERIC_RANGE.equals(type))
        {
            dataRange = new NumericRange();
        }
        else
            if (NL_DATE_RANGE.equals(type))
            {
                dataRange = new DateRange();
            }
            else
                if (NL_DATETIME_RANGE.equals(type))
                {
                    dataRange = new DateTimeRange();
                }
        return dataRange;
    }
}
