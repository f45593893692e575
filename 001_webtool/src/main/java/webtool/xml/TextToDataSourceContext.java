package webtool.xml;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;

import webtool.app.SOAPConstantsInterface;
import webtool.app.WebtoolConstants;
import webtool.errview.MiscError;
import webtool.site.WebItemReference;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.WebtoolUtil;
import webtool.util.LoadTestStatusIndicator;

/**
 * <p>
 * Batch context used to store values extracted from XML into data source columns.
 * </p>
 */
public class TextToDataSourceContext extends ErrorOutputBatchContext implements SOAPConstantsInterface {

    private static final String STR_XML_INPUT_DID = WebtoolConstants.get("xml.input.did.not");

    /**
     * Read once, when the class is loaded.
     */
    private static final boolean debugThroughput = LoadTestStatusIndicator.debugXMLDataBankThroughput();

    /**
     * Flag to keep track of whether or not the current selected XPath has already been applied.
     */
    protected boolean applied = false;

    /**
     * Current selected XPath to apply.
     */
    protected SelectedXPath currentSelectedXPath;

    public TextToDataSourceContext(boolean isRecursive, Context parentContext, Test test, BatchContext parent, Tool tool)
            throws InterruptedException {
        super(isRecursive, parentContext, test, parent, null, tool);
        // Assigned after the superclass constructor, so the flag is not yet set while that
        // constructor runs.
        debugPerformance = debugThroughput;
    }

    /**
     * Cache the value into the context's state.
     */
    public void addVirtualPosition(String columnName, String value) {
        // The value always goes to the top batch context. It is added to this context as well only
        // when high performance is not required.
        this.getTopBatchContext().addVirtualValue(columnName, value);

        if (!WebtoolUtil.requireHighPerformance(tool, true)) {
            addVirtualPositionToContext(columnName, value);
        }
    }

    /**
     * Returns true if the current selected XPath has been applied to this context.
     */
    public boolean getApplied() {
        return applied;
    }

    /**
     * Set the flag to track whether or not the current selected XPath has already been applied to this context.
     */
    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    /**
     * Records the current selected XPath that is to be run in this context.
     */
    public void setCurrentSelectedXPath(SelectedXPath selectedXPath) {
        this.currentSelectedXPath = selectedXPath;
    }

    /**
     * Generate a error message because of a failed xpath
     */
    protected void reportMissingXPath(String xPath) {
        WebItemReference ref = null;
        // A reference is available only from an XMLOutputTool. Otherwise the error is reported
        // without one.
        if (getTool() instanceof XMLOutputTool) {
            ref = ((XMLOutputTool) getTool()).getReference(this);
        }
        report(new MiscError(ref, -1, STR_XML_INPUT_DID + " " + xPath, null, null), false);
    }
}
