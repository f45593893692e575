package webtool.site;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.reporting.TestGroup;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolReference;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.io.IOException;

import webtool.gui.WebtoolLockWatcher;
import webtool.tool.ErrorOutputBatchContext;

/**
 * A tool that a WebSiteLoader applies to each item it loads, with the batch
 * the tool runs in: the batch given by the caller, or one the loader begins
 * and ends around the scan.
 */
public class WSLToolInfo
{
    private final Tool tool;
    private final BatchContext givenContext;
    private final Context context;
    private BatchContext batchContext;
    private TopBatchContext top;
    private boolean ownBatch;
    private TestGroup group;

    /**
     * @param tool the tool
     * @param batchContext the batch it runs in, or null to begin one per scan
     * @param context the context of the run, may be null
     */
    public WSLToolInfo(Tool tool, BatchContext batchContext, Context context)
    {
        this.tool = tool;
        this.givenContext = batchContext;
        this.batchContext = batchContext;
        this.context = context;
    }

    /** @return the tool, or the tool a monitor or other reference stands for */
    public Tool getTool()
    {
        return (tool instanceof ToolReference) ? ((ToolReference) tool).getTool() : tool;
    }

    /** @return true if the tool wants its results in one test for the batch */
    public boolean wrapTest()
    {
        return tool.wrapTest();
    }

    /** Sets the test group the tool reports into. */
    public void setGroup(TestGroup group)
    {
        this.group = group;
    }

    /** Copies the tool's attributes into a test group. */
    public void setAttributes(TestGroup group)
    {
        tool.setAttributes(group);
    }

    public String getAnalysisType()
    {
        return tool.getAnalysisType();
    }

    /**
     * Begins the batch of the tool for a scan, unless the caller gave one.
     * @return the batch the tool runs in
     */
    public BatchContext beginBatch(BatchUsable batch, Test test) throws InterruptedException
    {
        if (givenContext == null) {
            // the batch runs below a top context of its own and makes its output, as a tool run
            // from a button does
            try {
                top = TopBatchContext.create(tool, batch, false, test);
                top.setToNewPosition();
            } catch (IOException e) {
                AppLogger.showMessage(Util.getMessage(e));
                throw new InterruptedException();
            }
            batchContext = tool.beginBatch(batch, true, Tool.CREATE_OUTPUT, context, test, top);
            ownBatch = true;
        }
        return batchContext;
    }

    /**
     * Ends the batch begun by beginBatch.
     * @return false if the tool asks to stop
     */
    public boolean endBatch(WebtoolLockWatcher watcher) throws InterruptedException
    {
        if (!ownBatch || batchContext == null) {
            return true;
        }
        ownBatch = false;
        BatchContext bc = batchContext;
        batchContext = givenContext;
        try {
            return tool.endBatch(bc, context, true);
        } finally {
            top.unlock();
            top = null;
        }
    }

    /**
     * Applies the tool to an item.
     * @return true if the tool succeeded
     */
    public boolean apply(WebItem item) throws InterruptedException
    {
        return ToolUtil.isSuccess(tool, item, batchContext, context);
    }

    /**
     * Applies the tool to an item and counts the errors it reported.
     * @return the number of errors reported for the item
     */
    public int ctApply(WebItem item) throws InterruptedException
    {
        int before = errorCount();
        apply(item);
        return errorCount() - before;
    }

    private int errorCount()
    {
        if (batchContext instanceof ErrorOutputBatchContext) {
            return ((ErrorOutputBatchContext) batchContext).getErrors();
        }
        return 0;
    }
}
