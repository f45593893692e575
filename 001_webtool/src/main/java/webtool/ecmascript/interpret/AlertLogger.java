package webtool.ecmascript.interpret;

import com.ellelia.api.ScriptingContext;
import com.ellelia.scripting.Invocable;
import com.ellelia.scripting.UserCodeArguments;

import java.util.Vector;

/**
 * Records the message of every alert, in order, for tests: add it to Alert.alertHook.
 */
public class AlertLogger
    implements Invocable
{
    /** The messages, as text; a null message is recorded as "null". */
    public final Vector<String> results = new Vector<String>();

    public AlertLogger()
    {
    }

    public Object invoke(UserCodeArguments args, ScriptingContext context)
    {
        Object[] values = (args != null) ? args.getArgs() : null;
        Object message = (values != null && values.length > 0) ? values[0] : null;
        results.add(String.valueOf(message));
        return null;
    }
}
