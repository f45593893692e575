package webtool.wizard.rules;

import com.ellelia.api.Context;
import com.ellelia.html.BeginAnchor;

import webtool.wizard.RuleContext;

/**
 * Helpers of the accessibility (Section 508) rules: the text of an element, and per-file state
 * kept in the rule enforcer's context across the nodes of one file.
 */
public final class Section508Util {

    private Section508Util() {
    }

    /** The visible text of the element, with the ALT text of nested images. */
    public static String getBodyText(BeginAnchor anchor) {
        return getBodyText(anchor, true);
    }

    public static String getBodyText(BeginAnchor anchor, boolean includeImageAlt) {
        return RuleUtil.getBodyText(anchor, includeImageAlt);
    }

    /**
     * Whether the file being tested is the one recorded under key by setPreviouslyTestedData.
     * Without a parent context nothing is recorded, and this gives false.
     */
    public static boolean isTestingSameFile(String key, RuleContext context) {
        Context parent = context.getParentContext();
        if (parent == null) {
            return false;
        }
        Object previous = parent.get(key);
        String current = context.getCurrentFile();
        return previous != null && previous.equals(current);
    }

    /** Records the file being tested under key. */
    public static void setPreviouslyTestedData(String key, RuleContext context) {
        Context parent = context.getParentContext();
        String current = context.getCurrentFile();
        if (parent != null && current != null) {
            parent.put(key, current);
        }
    }
}
