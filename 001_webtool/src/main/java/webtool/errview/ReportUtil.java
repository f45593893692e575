package webtool.errview;

import com.ellelia.file.WriteContext;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for writing XML reports: the report and summary start tags, text made safe for XML,
 * and the pass percentages.
 */
public final class ReportUtil
{
    private static final String NL_XML_PROLOG   = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private static final String NL_REPORT_START = "<Report";
    private static final String NL_REPORT_END   = "</Report>\n";
    private static final String NL_RESULTS_START = "<Results";
    private static final String NL_TIME         = " time=\"";
    private static final String NL_APP          = " app=\"";
    private static final String NL_VERSION      = " version=\"";
    private static final String NL_PROJECT      = " project=\"";
    private static final String NL_QUOTE        = "\"";
    private static final String NL_TESTS_RAN    = " testsRan=\"";
    private static final String NL_TESTS_FAILED = " testsFailed=\"";
    private static final String NL_TESTS_SKIPPED = " testsSkipped=\"";
    private static final String NL_PERCENTAGE   = " percentagePassed=\"";
    private static final String NL_ERRORS       = " errors=\"";
    private static final String NL_DURATION     = " duration=\"";
    private static final String NL_STOPPED      = " stoppedByUser=\"";
    private static final String NL_CDATA_START  = "<![CDATA[";
    private static final String NL_CDATA_END    = "]]>";
    private static final String NL_CDATA_SPLIT  = "]]]]><![CDATA[>";
    private static final String NL_PERCENT_FORMAT = "0.#";

    private ReportUtil()
    {
    }

    /**
     * Writes the XML prolog and the opening Report tag; endXML closes it.
     */
    public static void startXML(Writer out, String title, String version, BaseLocation project)
        throws IOException
    {
        out.write(NL_XML_PROLOG);
        out.write(NL_REPORT_START
            + NL_TIME + createXML(new Date().toString(), false, false, false) + NL_QUOTE
            + NL_APP + createXML(title, false, false, false) + NL_QUOTE
            + NL_VERSION + createXML(version, false, false, false) + NL_QUOTE);
        if (project != null)
            out.write(NL_PROJECT + createXML(project.getIdentifier(), false, false, false) + NL_QUOTE);
        out.write(">\n");
    }

    /**
     * Closes the Report tag opened by startXML.
     */
    public static void endXML(Writer out) throws IOException
    {
        out.write(NL_REPORT_END);
    }

    /**
     * Writes the opening Results tag with the totals of a run.
     */
    public static void startXMLTestSummary(Writer out, int testsRan, int testsFailed,
                                           int testsSkipped, double percentage, int errors,
                                           long duration, boolean stoppedByUser)
        throws IOException
    {
        out.write(NL_RESULTS_START
            + NL_TESTS_RAN + testsRan + NL_QUOTE
            + NL_TESTS_FAILED + testsFailed + NL_QUOTE
            + NL_TESTS_SKIPPED + testsSkipped + NL_QUOTE
            + NL_PERCENTAGE + formatPercentage(percentage) + NL_QUOTE
            + NL_ERRORS + errors + NL_QUOTE
            + NL_DURATION + duration + NL_QUOTE
            + NL_STOPPED + stoppedByUser + NL_QUOTE
            + ">\n");
    }

    /**
     * @return the percentage of tests that passed; 100 when none ran
     */
    public static double percentagePassed(int failed, int ran)
    {
        if (ran <= 0)
            return 100.0;
        return 100.0 * (ran - failed) / ran;
    }

    /**
     * @return the percentage with at most one decimal, e.g. "66.7"
     */
    public static String formatPercentage(double percentage)
    {
        return new DecimalFormat(NL_PERCENT_FORMAT, DecimalFormatSymbols.getInstance(Locale.US))
            .format(percentage);
    }

    /**
     * Makes text safe for an XML report.
     * @param removeIllegal drop the characters that XML 1.0 does not allow
     * @param elementText the text is element content, so that it may be written as CDATA
     * @param wc the context of the report being written (may be null): element text of a site
     * testing development report is always CDATA, which its summarizer reads
     */
    public static String createXML(String in, boolean removeIllegal, boolean elementText,
                                   WriteContext wc)
    {
        return createXML(in, removeIllegal, elementText,
            wc != null && wc.getMelriRixDevelopmentReport());
    }

    /**
     * Makes text safe for an XML report.
     * @param removeIllegal drop the characters that XML 1.0 does not allow
     * @param elementText the text is element content, so that it may be written as CDATA
     * @param forceEncodingAndWrap element text is always written as CDATA
     */
    public static String createXML(String in, boolean removeIllegal, boolean elementText,
                                   boolean forceEncodingAndWrap)
    {
        if (in == null)
            return "";
        String s = in;
        if (removeIllegal && StringUtil.hasIllegalXMLChars(s)) {
            StringBuilder sb = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (!(c < 0x20 && c != '\t' && c != '\n' && c != '\r' || c == 0xFFFE || c == 0xFFFF))
                    sb.append(c);
            }
            s = sb.toString();
        }
        if (elementText && (forceEncodingAndWrap || s.indexOf('<') >= 0 && s.indexOf('&') >= 0))
            return NL_CDATA_START + s.replace(NL_CDATA_END, NL_CDATA_SPLIT) + NL_CDATA_END;
        return StringUtil.toXML(s, !elementText, false);
    }
}
