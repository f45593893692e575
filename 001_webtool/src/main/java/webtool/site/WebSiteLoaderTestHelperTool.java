/*
 * A placeholder Tool whose applyTool always throws an Error and which reports no error or
 * non-error output. Two instances are equal when both are this class and toolEquals agrees. Every
 * instance hashes to 0, and batch completion is handed to ToolUtil.defaultEndBatch.
 */
package webtool.site;

import com.ellelia.api.Context;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;

class WebSiteLoaderTestHelperTool extends Tool {

    public static final String DEFAULT_ICON = "DefaultTool";

    protected Object applyTool(ToolUsable input, BatchContext batchContext, Context context) throws InterruptedException {
        throw new Error();
    }

    public boolean equals(Object obj) {
        if ( (obj instanceof WebSiteLoaderTestHelperTool) && toolEquals(obj) ) {
            return true;
        }
        return false;
    }

    public int hasErrorOutput() {
        return 0;
    }

    public boolean hasNonErrorOutput() {
        return false;
    }

    public int hashCode() {
        return 0;  // always results a collision when placed in collections
    }

    public boolean endBatch(BatchContext b, Context context, boolean toolResult) throws InterruptedException {
        return ToolUtil.defaultEndBatch(b, context, toolResult);
    }

}
