package webtool.tool;

import com.ellelia.tool.DeprecatedToolHandler;
import com.ellelia.tool.Tool;
import com.ellelia.util.SerializationInput;

import java.io.IOException;

/**
 * Reads a browse tool saved under its former class name, from before it moved to this package:
 * a BrowserTool takes its place and reads the saved settings.
 */
public class BrowserToolDeprecatedToolHandler extends DeprecatedToolHandler
{
    /** The class the tool was saved under before it moved to this package. */
    private static final String NL_TOOL_CLASS_NAME = "webtool.browser.BrowserTool"; //$NON-NLS-1$

    public BrowserToolDeprecatedToolHandler()
    {
    }

    protected String getToolClassName()
    {
        return NL_TOOL_CLASS_NAME;
    }

    protected Tool createTool()
    {
        return new BrowserTool();
    }

    public void readExternal(SerializationInput input) throws IOException, ClassNotFoundException
    {
        ((BrowserTool)tool).readExternal(input);
    }
}
