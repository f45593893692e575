package webtool.errview;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * The part of an ErrorView that shows its errors, as a table or as a tree. The view tells it
 * of every error added or removed, with the error's index in the view's list.
 */
public interface ErrorViewSlave
{
    /**
     * An error was added at the index.
     */
    void report(ErrorContext error, int index);

    /**
     * The error at the index was removed.
     */
    void remove(ErrorContext error, int index);

    /**
     * All errors were removed.
     */
    void clear();

    /**
     * Shows the view's errors again, e.g. after they were sorted.
     * @return false if the errors must be reported to this slave again
     */
    boolean refresh();

    /**
     * Writes the errors as shown, as text.
     */
    void write(Writer out) throws IOException;

    /**
     * @return the errors as shown, as text
     */
    String getText();

    /**
     * @return the errors the user selected
     */
    Vector<ErrorContext> getSelectedErrors();

    /**
     * Opens up the errors for the user to see (e.g. expands all tree groups).
     */
    void expand();
}
