package webtool.app;

import com.ellelia.tool.DeprecatedToolHandler;
import com.ellelia.tool.Tool;
import com.ellelia.util.SerializationInput;

import java.io.IOException;

/**
 * Reads the applet tester tool of old preferences and projects. The tool no longer exists and has
 * no replacement: its saved data is skipped and the tool is dropped.
 */
public class AppletTesterDeprecatedToolHandler extends DeprecatedToolHandler
{
    private static final String NL_TOOL_CLASS_NAME = "webtool.applet.AppletTester"; //$NON-NLS-1$

    protected String getToolClassName()
    {
        return NL_TOOL_CLASS_NAME;
    }

    /**
     * @return null: the tool is dropped
     */
    protected Tool createTool()
    {
        return null;
    }

    /**
     * The saved data of the tool is buffered, so what is not read here is skipped.
     */
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
    }
}
