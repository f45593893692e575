/*
 * Names the three data difference types, which DataDifferenceFactory matches to pick a class, and
 * TYPES lists them in that order.
 */
package webtool.assertion.data;

public interface DataDifferenceTypes
{
    /* NL objects */
    public static final String NL_NUMERIC_DIFFERENCE = "NumericDifference";
    public static final String NL_DATE_DIFFERENCE = "DateDifference";
    public static final String NL_DATETIME_DIFFERENCE = "DateTimeDifference";
    
    public static final String[] TYPES = {NL_NUMERIC_DIFFERENCE, NL_DATE_DIFFERENCE, NL_DATETIME_DIFFERENCE};
    
}
