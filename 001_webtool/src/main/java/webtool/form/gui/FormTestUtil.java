package webtool.form.gui;

import java.util.ArrayList;
import java.util.List;

import webtool.data.MultiValue;
import webtool.data.TestValue;
import webtool.form.DefaultTestValue;
import webtool.form.FixedActionTestValue;
import webtool.form.FormTester;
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
}
