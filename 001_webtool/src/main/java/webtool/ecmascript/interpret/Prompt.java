package webtool.ecmascript.interpret;

import com.ellelia.api.ScriptingContext;
import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.DefaultHook;

/**
 * The hook behind window.prompt: the first user method added to promptHook gives the text that
 * the user would type.
 */
public final class Prompt
{
    private static final String NL_PROMPT = "Prompt";

    /** Called with the message and the default text; its result is the text typed. */
    public static final DefaultHook promptHook = new DefaultHook(NL_PROMPT);

    private Prompt()
    {
    }

    /**
     * @return the text typed: the first user method's result, or the default text when no user
     *         method is added
     */
    public static String prompt(String message, String defaultText, ScriptingContext context)
        throws UserMethodException
    {
        if (promptHook.isEmpty())
            return defaultText;
        Object[] results = promptHook.collect(new Object[] { message, defaultText }, context);
        if (results.length == 0 || results[0] == null)
            return null;
        return results[0].toString();
    }
}
