/*
 * Swing form of the repeated-element handler, served as one lazily created shared instance, that
 * answers each query through a RepeatedIgnoredXPathDialog.
 */
package webtool.diff;

public class SwingRepeatedIgnoredXPathHandler implements RepeatedIgnoredXPathHandler
{
    private static SwingRepeatedIgnoredXPathHandler _handler;

    public static SwingRepeatedIgnoredXPathHandler getInstance()
    {
        if (_handler == null)
        {
            _handler = new SwingRepeatedIgnoredXPathHandler();
        }
        return _handler;
    }

    private SwingRepeatedIgnoredXPathHandler()
    {
    }

    @Override
    public int handleRepeatedElements(String selectedXPath, String[] elementNameAndIndex, String[] elementAllIndices, String elementXPath) {
        // The constructor shows the dialog, and the choice is read straight afterward; if neither
        // OK nor Cancel ran, it is ACTION_CANCEL.
        RepeatedIgnoredXPathDialog dialog = new RepeatedIgnoredXPathDialog(selectedXPath, elementNameAndIndex, elementAllIndices, elementXPath);
        return dialog.getUserAction();
    }
}
