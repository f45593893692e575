package webtool.errview;

import com.ellelia.tool.NamedToolOutputProvider;
import com.ellelia.util.Branch;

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
}
