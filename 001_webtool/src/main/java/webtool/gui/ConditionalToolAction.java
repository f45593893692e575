package webtool.gui;

import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolAction;

/**
 * Stands for the action of a tool on a tool bar button, as ConditionalAction does for other
 * actions.
 */
public class ConditionalToolAction extends ConditionalAction
{
    private static final long serialVersionUID = 1L;

    public ConditionalToolAction(ToolAction action)
    {
        super(action);
    }

    public Tool getTool()
    {
        return ((ToolAction) getAction()).getTool();
    }
}
