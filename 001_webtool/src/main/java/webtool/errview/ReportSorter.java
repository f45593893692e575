package webtool.errview;

import com.ellelia.util.Sorter;

/**
 * The order of errors in reports: by category (label), then by page and line, then by
 * message.
 */
public class ReportSorter implements Sorter<ErrorContext>
{
    private final LocationSorter next = new LocationSorter();

    public int compare(ErrorContext one, ErrorContext two)
    {
        int diff = TestSorter.compareStrings(one.getLabel(), two.getLabel());
        if (diff != 0)
            return diff;
        return next.compare(one, two);
    }
}
