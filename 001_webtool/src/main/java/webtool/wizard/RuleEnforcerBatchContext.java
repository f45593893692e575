package webtool.wizard;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;

import webtool.errview.ErrorOutput;
import webtool.errview.ErrorProducer;
import webtool.errview.ErrorSummary;
import webtool.site.WebItemReference;
import webtool.tool.ErrorOutputBatchContext;

/**
 * Batch context of one RuleEnforcer run. Besides the error output it keeps the input being
 * checked, the page that errors are reported against, the number of pages checked and the
 * context that rules run in.
 */
public class RuleEnforcerBatchContext extends ErrorOutputBatchContext {

    /** Number of pages checked in this batch; RuleSummary reads it. */
    int numPages = 0;

    private final RuleEnforcer enforcer;
    private final RuleEnforcerContext context;
    private ToolUsable usable;
    private WebItemReference currentPage;

    public RuleEnforcerBatchContext(RuleEnforcer enforcer, boolean isRecursive, Context parentContext,
            Test test, BatchContext parent, ErrorOutput output, ErrorProducer producer)
            throws InterruptedException {
        super(isRecursive, parentContext, test, parent, producer, output, enforcer);
        this.enforcer = enforcer;
        this.context = new RuleEnforcerContext(enforcer);
        this.context.setParent(parentContext);
    }

    protected ErrorSummary createErrorSummary(ErrorOutput parentErrorOutput) {
        return new RuleSummary(this, parentErrorOutput);
    }

    public RuleEnforcer getEnforcer() {
        return enforcer;
    }

    /**
     * The context rules run in; its parent is the context the current input is applied in.
     */
    public RuleEnforcerContext getContext() {
        return context;
    }

    public void setParentContext(Context parentContext) {
        context.setParent(parentContext);
    }

    /**
     * Forgets the current input and page; the page count and errors stay.
     */
    public void reset() {
        usable = null;
        currentPage = null;
    }

    public ToolUsable getUsable() {
        return usable;
    }

    public void setUsable(ToolUsable usable) {
        this.usable = usable;
    }

    public void setWebItemReference(WebItemReference ref) {
        currentPage = ref;
    }

    /** The page errors are reported against, or null. */
    public WebItemReference currPage() {
        return currentPage;
    }

    public synchronized void incrementPages() {
        numPages++;
    }

    public int getNumPages() {
        return numPages;
    }
}
