package webtool.wizard;

import com.ellelia.tool.ToolUsable;

/**
 * An enforcer that checks code embedded in another source (a script in a page), given its text
 * and where it starts.
 */
public interface DispatchEnforcer {

    void dispatchApply(ToolUsable usable, int line, int col, String text) throws InterruptedException;
}
