/*
 * Answers the navigator properties that scripts read, deriving each one on demand from the
 * interpreter's configuration. The user agent string is returned as is, the application name
 * depends on whether the configuration imitates Internet Explorer, and the version is cut from the
 * agent. Platform, language, cookie and on-line values are fixed, and names it does not know fall
 * through to ECMAObject.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESBoolean;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

/**
 * The navigator object: the imitated browser as the configuration's user agent names it.
 */
public class Navigator extends ECMAObject
{
    private static final String NL_MOZILLA = "Mozilla/";
    private static final String NL_IE_NAME = "Microsoft Internet Explorer";
    private static final String NL_NETSCAPE_NAME = "Netscape";
    private static final String NL_PLATFORM = "Win32";

    public Navigator(ECMAInterpreter interpreter) throws EcmaScriptException
    {
        super(interpreter);
    }

    /**
     * Returns an empty string when there is no configuration or no agent name, so callers such as
     * startsWith never see null.
     */
    private String getAgent()
    {
        ECMAConfiguration config = ((ECMAInterpreter) evaluator).getConfiguration();
        String agent = (config != null) ? config.getAgentName() : null;
        return (agent != null) ? agent : "";
    }

    protected ESValue getDerived(String name) throws EcmaScriptException
    {
        String agent = getAgent();
        ECMAConfiguration config = ((ECMAInterpreter) evaluator).getConfiguration();
        if (name.equals("userAgent"))
            return new ESString(agent);
        if (name.equals("appName"))
            return new ESString((config != null && config.isIE()) ? NL_IE_NAME : NL_NETSCAPE_NAME);
        if (name.equals("appCodeName"))
            return new ESString("Mozilla");
        // An agent of Mozilla/4.0 (compatible) gives the version 4.0 (compatible). An agent
        // without the Mozilla/ prefix is returned whole.
        if (name.equals("appVersion"))
            return new ESString(agent.startsWith(NL_MOZILLA) ? agent.substring(NL_MOZILLA.length()) : agent);
        if (name.equals("platform"))
            return new ESString(NL_PLATFORM);
        if (name.equals("language") || name.equals("userLanguage") || name.equals("browserLanguage"))
            return new ESString("en-US");
        if (name.equals("cookieEnabled"))
            return ESBoolean.makeBoolean(true);
        if (name.equals("onLine"))
            return ESBoolean.makeBoolean(true);
        return super.getDerived(name);
    }

    protected ESValue getBuiltin(String name) throws EcmaScriptException
    {
        final ECMAInterpreter interpreter = (ECMAInterpreter) evaluator;
        if (name.equals("javaEnabled"))
        {
            // The function is created once per interpreter and kept on it, so every Navigator of
            // that interpreter hands out the same object. It always answers false.
            if (interpreter.javaEnabled == null)
                interpreter.javaEnabled = new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, name, 0)
                {
                    public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
                    {
                        return ESBoolean.makeBoolean(false);
                    }
                };
            return interpreter.javaEnabled;
        }
        return super.getBuiltin(name);
    }
}
