package webtool.errview;

import com.ellelia.util.Sorter;

/**
 * Orders errors by the text they show in one column of the error table, ascending or
 * reversed; errors equal in that column keep the ErrorSorter order.
 */
public class ErrorTableColumnSorter implements Sorter<ErrorContext>
{
    private final boolean reversed;
    private final String columnName;
    private final String errorTitle;
    private final ErrorSorter next = new ErrorSorter();

    public ErrorTableColumnSorter(boolean reversed, String columnName, String errorTitle)
    {
        this.reversed = reversed;
        this.columnName = columnName;
        this.errorTitle = errorTitle;
    }

    public int compare(ErrorContext one, ErrorContext two)
    {
        int diff;
        if (ErrorViewTable.STR_LINE.equals(columnName))
            diff = one.getLine() - two.getLine();
        else
            diff = TestSorter.compareStrings(
                ErrorViewTable.getColumnValue(one, columnName, errorTitle),
                ErrorViewTable.getColumnValue(two, columnName, errorTitle));
        if (diff == 0)
            diff = next.compare(one, two);
        return reversed ? -diff : diff;
    }
}
