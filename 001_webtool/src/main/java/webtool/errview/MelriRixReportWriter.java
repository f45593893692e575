package webtool.errview;

import com.ellelia.file.WriteContext;
import com.ellelia.tool.BatchContext;

import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

/**
 * The report writer of site testing: besides the summary it knows, per domain, the pages on
 * which errors were found, for the category report.
 */
public class MelriRixReportWriter extends ReportWriter
{
    private static final String NL_ERRORS_SUCCESS = "<Errors status=\"success\">";
    private static final String NL_ERRORS_FAILURE = "<Errors status=\"failure\">";
    private static final String NL_ERRORS_END = "</Errors>\n";
    private static final String NL_TEST_START = "<Test name=\"";
    private static final String NL_TEST_NAME_END = "\">";
    private static final String NL_TEST_END = "</Test>\n";

    private HashMap<String, Vector<String>> pagesWithErrors = null;

    public MelriRixReportWriter(ErrorSummary summary)
    {
        super(summary);
    }

    /**
     * A test's summary in a site testing report carries the test's errors, which the report
     * summarizer reads for the development report.
     */
    public void writeSpecificXML(Writer out, WriteContext writeContext) throws IOException
    {
        writeSummaryElement(out, writeContext);
        out.write(summary.getErrorContexts().isEmpty() ? NL_ERRORS_SUCCESS : NL_ERRORS_FAILURE);
        summary.writeOnlyErrorContexts(out, writeContext);
        out.write(NL_ERRORS_END);
    }

    /**
     * In a development report a summary's errors form a test of its suite, as the report
     * summarizer reads them.
     */
    protected void writeSummaryAndErrors(Writer out, WriteContext writeContext) throws IOException
    {
        if (!writeContext.getMelriRixDevelopmentReport() || !writeContext.getOutputErrors()) {
            super.writeSummaryAndErrors(out, writeContext);
            return;
        }
        out.write(NL_TEST_START + ReportUtil.createXML(summary.getName(), false, false, false) + NL_TEST_NAME_END);
        writeSpecificXML(out, writeContext);
        out.write(NL_TEST_END);
    }

    /**
     * Gathers the pages with errors when the tool ends its batch.
     */
    public void finish(BatchContext bc)
    {
        pagesWithErrors = collectPages();
    }

    /**
     * @return the pages with errors, by domain (scheme://host/); pages that are not URLs go
     * under their own directory
     */
    public HashMap<String, Vector<String>> getPagesWithErrorsPerDomain()
    {
        if (pagesWithErrors == null)
            pagesWithErrors = collectPages();
        return pagesWithErrors;
    }

    private HashMap<String, Vector<String>> collectPages()
    {
        HashMap<String, Vector<String>> map = new HashMap<String, Vector<String>>();
        for (ErrorContext error : summary.getErrorContexts()) {
            String page = error.getSourceURL();
            if (page == null)
                page = error.getPathname();
            if (page == null)
                continue;
            String domain = getDomain(page);
            Vector<String> pages = map.get(domain);
            if (pages == null) {
                pages = new Vector<String>();
                map.put(domain, pages);
            }
            if (!pages.contains(page))
                pages.add(page);
        }
        return map;
    }

    /**
     * @return scheme://host[:port]/ of a URL, or the directory of a file path
     */
    static String getDomain(String page)
    {
        try {
            URL url = new URL(page);
            String port = url.getPort() >= 0 ? ":" + url.getPort() : "";
            return url.getProtocol() + "://" + url.getHost() + port + "/";
        } catch (MalformedURLException e) {
            int i = Math.max(page.lastIndexOf('/'), page.lastIndexOf('\\'));
            return i >= 0 ? page.substring(0, i + 1) : page;
        }
    }
}
