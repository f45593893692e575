package webtool.errview;

import com.ellelia.util.Sorter;

/**
 * Orders errors by the test that reported them (errors without a test first), then as
 * ErrorSorter does.
 */
public class TestSorter implements Sorter<ErrorContext>
{
    private final ErrorSorter next = new ErrorSorter();

    public int compare(ErrorContext one, ErrorContext two)
    {
        int diff = compareStrings(one.getTestName(), two.getTestName());
        if (diff != 0)
            return diff;
        return next.compare(one, two);
    }

    static int compareStrings(String a, String b)
    {
        if (a == null)
            return b == null ? 0 : -1;
        if (b == null)
            return 1;
        return a.compareTo(b);
    }
}
