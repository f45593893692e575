package webtool.ecmascript.interpret;

import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.EcmaScriptInterruptedException;

import java.io.IOException;

import webtool.errview.ErrorOutput;
import webtool.errview.MiscError;
import webtool.project.WebProject;
import webtool.site.WebItemReference;

/**
 * An interpreter that reports the errors of page scripts to an error output (while reporting is
 * on), against the item being scanned (getCurrentItem, which users override).
 */
public class ReportingECMAInterpreter extends ECMAInterpreter
{
    protected final WebProject project;
    protected final ErrorOutput output;
    private boolean reportScriptErrors;

    /**
     * @param output - where the errors go; null reports nothing
     * @param reportScriptErrors - whether errors are reported from the start
     */
    public ReportingECMAInterpreter(DOMContent content, ECMAHandler handler, WebProject project, ErrorOutput output,
        boolean reportScriptErrors) throws EcmaScriptException
    {
        super(content, handler);
        this.project = project;
        this.output = output;
        this.reportScriptErrors = reportScriptErrors;
    }

    /**
     * @return the item whose scripts run, that errors are reported against; null here
     */
    public WebItemReference getCurrentItem()
    {
        return null;
    }

    public ErrorOutput getOutput()
    {
        return output;
    }

    public boolean getReportScriptErrors()
    {
        return reportScriptErrors;
    }

    public void setReportScriptErrors(boolean report)
    {
        reportScriptErrors = report;
    }

    /**
     * @return true when errors go to the output now
     */
    public boolean isReporting()
    {
        return reportScriptErrors && output != null;
    }

    public void report(EcmaScriptException e) throws InterruptedException
    {
        if (e instanceof EcmaScriptInterruptedException)
        {
            super.report(e);
            return;
        }
        if (!isReporting())
        {
            super.report(e);
            return;
        }
        int line = e.getLineNumber();
        output.report(MiscError.create(getCurrentItem(), (line > 0) ? line : 0, e.getMessage(), null, null));
    }

    public void report(IOException e, int line, int start, int end, String url)
    {
        if (!isReporting())
            return;
        WebItemReference reference = (url != null) ? createReference(url) : getCurrentItem();
        output.report(MiscError.create(reference, line, e.getMessage(), null, null));
    }

    public void report(String msg)
    {
        if (isReporting())
            output.report(MiscError.create(getCurrentItem(), 0, msg, null, null));
    }

    public void warn(String message) throws EcmaScriptException
    {
        report(message);
    }
}
