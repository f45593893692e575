package webtool.form.gui;

import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import webtool.data.MultiValue;
import webtool.data.TestValue;
import webtool.form.DefaultTestValue;
import webtool.form.FixedActionTestValue;
import webtool.form.Form;
import webtool.form.FormRunner;
import webtool.form.FormTest;
import webtool.form.FormTester;
import webtool.site.ScannerThread;
import webtool.site.WebItem;

/**
 * Helpers of the form panels.
 */
public final class FormTestUtil
{
    private static final String NL_JAVASCRIPT = "javascript:";
    private static final int DEFAULT_INDEX = 0;

    private FormTestUtil()
    {
    }

    /**
     * @return the script as shown in one line: without "javascript:", with its white space
     * (line breaks included) collapsed to single spaces
     */
    public static String cleanScriptString(String script)
    {
        if (script == null)
            return "";
        String s = script.trim();
        if (s.regionMatches(true, 0, NL_JAVASCRIPT, 0, NL_JAVASCRIPT.length()))
            s = s.substring(NL_JAVASCRIPT.length()).trim();
        return s.replaceAll("\\s+", " ");
    }

    /**
     * @return the action value the test uses; without one, a value that takes the form's own
     * action by default and offers the given action as the fixed one
     */
    public static MultiValue getActionValue(WebItem origin, FormTester tester, String action)
    {
        if (tester != null && tester.getActionValue() != null)
            return tester.getActionValue();
        List<TestValue> additional = new ArrayList<TestValue>();
        additional.add(new DefaultTestValue());
        return new MultiValue(new FixedActionTestValue(action), null, additional, DEFAULT_INDEX);
    }

    /**
     * Asks the user (during a scan) for a new test of the form of the page, and submits it.
     * @return the pages the submission leads to, or null when the user cancelled or skipped
     */
    public static WebItem[] addNewTest(ScannerThread scanner, WebItem page, Form form)
    {
        FormTest test = FormDialog.addNewTest(scanner, page, form);
        if (test == null)
            return null;
        try {
            WebItem[] pages = new FormRunner().submit(page, form, test);
            return pages != null ? pages : new WebItem[0];
        } catch (IOException e) {
            AppLogger.logException(e);
            return new WebItem[0];
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
