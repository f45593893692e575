/*
 * Orders error contexts: two WizardErrors compare by header and, on a tie, by message, ignoring
 * case; a WizardError sorts before any other error, and two non-wizard errors compare equal.
 */
package webtool.wizard;

import com.ellelia.util.Sorter;

import webtool.errview.ErrorContext;

/**
 * Orders wizard errors by header, then message, ignoring case; other errors come last.
 */
public class WizardErrorSorter implements Sorter<ErrorContext> {

    public int compare(ErrorContext a, ErrorContext b) {
        boolean wa = a instanceof WizardError;
        boolean wb = b instanceof WizardError;
        if (!wa || !wb) {
            return wa == wb ? 0 : (wa ? -1 : 1);
        }
        WizardError x = (WizardError)a;
        WizardError y = (WizardError)b;
        int c = compare(x.getHeader(), y.getHeader());
        if (c == 0) {
            c = compare(x.getMessage(), y.getMessage());
        }
        return c;
    }

    /**
     * Null sorts before any string, and two nulls compare equal.
     */
    private static int compare(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareToIgnoreCase(b);
    }
}
