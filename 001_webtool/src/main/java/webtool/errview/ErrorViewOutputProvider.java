package webtool.errview;

import com.ellelia.api.Context;
import com.ellelia.tool.NamedToolOutputProvider;
import com.ellelia.util.Branch;

import webtool.tool.ErrorOutputBatchContext;

/**
 * The named output provider of a tool whose outputs receive the tool's messages (errors) as
 * they are shown in its ErrorView.
 */
public class ErrorViewOutputProvider extends NamedToolOutputProvider
{
    /**
     * Constructor for deserialization.
     */
    public ErrorViewOutputProvider()
    {
    }

    public ErrorViewOutputProvider(String name, Branch parent)
    {
        super(name, parent);
    }

    /**
     * Passes the messages collected by the batch on to this provider's outputs.
     * @return the result of the batch, as decided by the outputs that indicate success
     */
    public boolean writeToOutputs(ErrorOutputBatchContext bc, Context context, boolean success)
        throws InterruptedException
    {
        return bc.writeToOutputs(outputTools, context, success);
    }
}
