package webtool.errview;

import com.ellelia.file.WriteContext;
import com.ellelia.tool.BatchContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * Writes the XML of an error summary in a report: the summary element, the errors, and the
 * nested summaries as nested test suites.
 */
public class ReportWriter
{
    protected final ErrorSummary summary;
    /** What closes an empty summary element in the report being written. */
    protected String summaryEndTag;

    public ReportWriter(ErrorSummary summary)
    {
        this.summary = summary;
    }

    /**
     * Takes from the write context how summary elements are closed.
     */
    public void setSummaryEndTag(WriteContext writeContext)
    {
        summaryEndTag = writeContext.getSummaryTagEnd();
    }

    public String getSummaryEndTag()
    {
        return summaryEndTag;
    }

    /**
     * Writes the summary element of the summary (for its asset, in a security report).
     */
    public void writeSpecificXML(Writer out, WriteContext writeContext) throws IOException
    {
        writeSummaryElement(out, writeContext);
    }

    protected final void writeSummaryElement(Writer out, WriteContext writeContext) throws IOException
    {
        summary.writeSpecificXML(out, writeContext, summary.isSecurity() ? summary.getSecurityAsset() : null);
    }

    /**
     * Writes the summary element, the errors (unless the report leaves them out) and the nested
     * summaries.
     */
    public void writeErrorSummary(Writer out, WriteContext writeContext) throws IOException
    {
        writeSummaryAndErrors(out, writeContext);
        Vector<ErrorSummary> nested = summary.getSummaries();
        if (nested != null) {
            for (ErrorSummary s : nested) {
                s.tallyStats();
                s.writeXML(out, writeContext);
            }
        }
    }

    /**
     * Writes the summary element and the errors, unless the report leaves them out.
     */
    protected void writeSummaryAndErrors(Writer out, WriteContext writeContext) throws IOException
    {
        writeSummaryElement(out, writeContext);
        if (writeContext.getOutputErrors())
            summary.writeOnlyErrorContexts(out, writeContext);
    }

    /**
     * Called when the tool that fills the summary ends its batch, before the summary's own
     * data is updated. This writer gathers nothing.
     */
    public void finish(BatchContext bc)
    {
    }
}
