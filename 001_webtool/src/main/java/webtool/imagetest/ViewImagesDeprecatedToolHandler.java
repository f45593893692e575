package webtool.imagetest;

import com.ellelia.tool.DeprecatedToolHandler;
import com.ellelia.tool.Tool;
import com.ellelia.util.SerializationInput;

import java.io.IOException;

/**
 * Reads a View Images tool saved under its former class name: a new
 * ViewImages tool takes its place; the old settings are skipped.
 */
public class ViewImagesDeprecatedToolHandler extends DeprecatedToolHandler
{
    /** The class the tool was saved under before it moved to this package. */
    private static final String NL_TOOL_CLASS_NAME = "webtool.tool.ViewImages";

    public ViewImagesDeprecatedToolHandler()
    {
    }

    protected String getToolClassName()
    {
        return NL_TOOL_CLASS_NAME;
    }

    protected Tool createTool()
    {
        return new ViewImages();
    }

    public void readExternal(SerializationInput input) throws IOException, ClassNotFoundException
    {
    }
}
