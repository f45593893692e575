package webtool.errview;

import com.ellelia.util.Sorter;

/**
 * Orders errors by page and line first, then by kind and message.
 */
public class LocationSorter implements Sorter<ErrorContext>
{
    public int compare(ErrorContext one, ErrorContext two)
    {
        int diff = one.compareLocation(two, false);
        if (diff != 0)
            return diff;
        diff = one.getLine() - two.getLine();
        if (diff != 0)
            return diff;
        return one.compareTo(two);
    }
}
