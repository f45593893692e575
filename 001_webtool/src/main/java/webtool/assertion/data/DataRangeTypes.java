package webtool.assertion.data;

/**
 * Interface for data range types.
 */
public interface DataRangeTypes
{
	/** numeric range type */
    public static final String NL_NUMERIC_RANGE = "NumericRange";
	/** date range type */
    public static final String NL_DATE_RANGE = "DateRange";
	/** date time range type */
    public static final String NL_DATETIME_RANGE = "DateTimeRange";
    
	/** range type array */
	public static final String[] TYPES = { NL_NUMERIC_RANGE, NL_DATE_RANGE, NL_DATETIME_RANGE };
}
