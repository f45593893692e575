package webtool.errview;

import com.ellelia.util.Sorter;

/**
 * Orders errors by severity (errors without one first), then as ErrorSorter does.
 */
public class SeveritySorter<T extends ErrorContext> implements Sorter<T>
{
    private final ErrorSorter next = new ErrorSorter();

    public int compare(T one, T two)
    {
        int diff = TestSorter.compareStrings(ErrorView.getSeverity(one), ErrorView.getSeverity(two));
        if (diff != 0)
            return diff;
        return next.compare(one, two);
    }
}
