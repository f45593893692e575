package webtool.ecmascript.interpret;

import com.ellelia.api.ScriptingContext;
import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.DefaultHook;

/**
 * The hook behind window.confirm: the first user method added to confirmHook answers each
 * confirmation that a page script asks for.
 */
public final class Confirm
{
    private static final String NL_CONFIRM = "Confirm";

    /** Called with the question as its one argument; its result is the answer. */
    public static final DefaultHook confirmHook = new DefaultHook(NL_CONFIRM);

    private Confirm()
    {
    }

    /**
     * @param defaultAnswer - the answer when no user method is added
     * @return the answer to the question
     */
    public static boolean confirm(String message, boolean defaultAnswer, ScriptingContext context)
        throws UserMethodException
    {
        if (confirmHook.isEmpty())
            return defaultAnswer;
        return confirmHook.isTrue(confirmHook.collect(new Object[] { message }, context));
    }
}
