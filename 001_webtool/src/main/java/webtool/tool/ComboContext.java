package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;

/**
 * The batch context of a {@link ComboTool} run. Besides the contexts of the combined tools (one
 * for each, through {@link #get}), it counts the pages the combination was applied to, and
 * remembers whether it runs inlined in a test path, where the tools report into the path's own
 * messages view.
 */
public class ComboContext extends ErrorOutputBatchContext {
    private final boolean isInlined;
    private int numPages = 0;

    public ComboContext(boolean isRecursive, Context context, Test test, BatchContext parent, ComboTool tool,
            boolean inlined) throws InterruptedException {
        super(isRecursive, context, test, parent, tool, tool);
        this.isInlined = inlined;
    }

    /**
     * @return true when the combination runs inlined in a test path
     */
    public boolean getIsInlined() {
        return isInlined;
    }

    /**
     * Counts one more page the combination was applied to.
     */
    public void increaseNumPages() {
        numPages++;
    }

    public int getNumPages() {
        return numPages;
    }
}
