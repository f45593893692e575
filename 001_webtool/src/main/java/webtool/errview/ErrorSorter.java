package webtool.errview;

import com.ellelia.util.Sorter;

/**
 * Orders errors by kind and message (ErrorContext.compareTo), then by page and line. Two errors
 * compare equal only when both orders say so, so the sorter also finds an error's duplicates.
 */
public class ErrorSorter implements Sorter<ErrorContext>
{
    public int compare(ErrorContext one, ErrorContext two)
    {
        int diff = one.compareTo(two);
        if (diff != 0)
            return diff;
        diff = one.compareLocation(two, false);
        if (diff != 0)
            return diff;
        return one.getLine() - two.getLine();
    }
}
