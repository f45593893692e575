package webtool.tool;

import webtool.errview.ErrorContext;
import webtool.errview.ErrorOutput;

/**
 * Sends the errors of one tool of a combination both to the tool's own output and to the
 * combination's messages view.
 */
public class ComboErrorOutput implements ErrorOutput
{
    private final ErrorOutput toolOutput;
    private final ErrorOutput comboOutput;

    public ComboErrorOutput(ErrorOutput toolOutput, ErrorOutput comboOutput)
    {
        this.toolOutput = toolOutput;
        this.comboOutput = comboOutput;
    }

    /**
     * @return true when either output took the error
     */
    public boolean report(ErrorContext error)
    {
        boolean tool = toolOutput.report(error);
        boolean combo = comboOutput.report(error);
        return tool || combo;
    }

    public boolean remove(ErrorContext error)
    {
        boolean tool = toolOutput.remove(error);
        boolean combo = comboOutput.remove(error);
        return tool || combo;
    }
}
