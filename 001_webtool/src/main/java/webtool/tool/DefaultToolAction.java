package webtool.tool;

import com.ellelia.api.Action;
import com.ellelia.tool.Tool;

/**
 * The action that stands for a tool of the application, found by the tool's name.
 */
public class DefaultToolAction implements Action {
    private final Tool tool;

    public DefaultToolAction(Tool tool) {
        this.tool = tool;
    }

    public Tool getTool() {
        return tool;
    }

    public String toString() {
        return tool.getName();
    }
}
