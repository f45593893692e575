package webtool.tool;

import com.ellelia.tool.Tool;

import webtool.errview.ErrorResultWindowUser;

/**
 * Lets a tool that does not make its own error view report into a plain one, titled with the
 * tool's name. The tool identifies the view, so each tool gets a view of its own.
 */
public class ErrorViewUserAdaptor extends ErrorResultWindowUser
{
    private final Tool tool;

    public ErrorViewUserAdaptor(Tool tool)
    {
        super(tool.getName());
        this.tool = tool;
    }

    public Object getResultWindowID()
    {
        return tool;
    }
}
