package webtool.ecmascript.interpret;

import com.ellelia.api.ScriptingContext;
import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.DefaultHook;

/**
 * The hook behind window.alert: user methods added to alertHook get the message of each alert
 * that a page script shows.
 */
public final class Alert
{
    private static final String NL_ALERT = "Alert";

    /** Called with the alert message as its one argument. */
    public static final DefaultHook alertHook = new DefaultHook(NL_ALERT);

    private Alert()
    {
    }

    /**
     * Passes an alert message to the hook.
     */
    public static void alert(String message, ScriptingContext context)
        throws UserMethodException
    {
        if (!alertHook.isEmpty())
            alertHook.invoke(new Object[] { message }, context);
    }
}
