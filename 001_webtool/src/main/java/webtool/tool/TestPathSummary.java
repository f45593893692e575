package webtool.tool;

import webtool.errview.ErrorOutput;
import webtool.errview.ErrorSummary;

/**
 * The error summary of a test path run: besides the errors, it reports the path's items as its
 * tests, counting the items checked against their regression controls, the ones that failed,
 * and the ones that could not be checked (as skipped).
 */
public class TestPathSummary extends ErrorSummary
{
    private final transient TestPathContext pathContext;

    public TestPathSummary(TestPathContext context, ErrorOutput parentErrorOutput)
    {
        super(context, parentErrorOutput);
        this.pathContext = context;
    }

    public int getTestRan()
    {
        return (pathContext == null) ? super.getTestRan() : pathContext.numTests;
    }

    public int getTestFailed()
    {
        return (pathContext == null) ? super.getTestFailed() : pathContext.numFailed;
    }

    public int getTestSkipped()
    {
        return (pathContext == null) ? super.getTestSkipped() : pathContext.numAborted;
    }
}
