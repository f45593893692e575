package webtool.ecmascript.interpret;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

/**
 * An event handler that a behavior (an HTML component, .htc) attaches to an element: the event,
 * the code to run on it, the script of the component that the code may call, and where the
 * component came from.
 */
public class EventHandler
{
    private final ECMAInterpreter interpreter;
    private final String event;
    private final String code;
    private final String componentScript;
    private final String source;

    /**
     * @param event - the event name, such as "onclick"
     * @param code - the handler code
     * @param componentScript - the script of the component, run before the code; may be null
     * @param source - the address of the component
     */
    public EventHandler(ECMAInterpreter interpreter, String event, String code, String componentScript, String source)
    {
        this.interpreter = interpreter;
        this.event = event;
        this.code = code;
        this.componentScript = componentScript;
        this.source = source;
    }

    public String getEvent()
    {
        return event;
    }

    /**
     * @return the code that runs on the event, after the component's script
     */
    public String getScript()
    {
        if (componentScript == null || componentScript.trim().length() == 0)
            return code;
        return componentScript + "\n" + code;
    }

    public String getSource()
    {
        return source;
    }

    /**
     * Runs the handler with the element as this.
     */
    public ESValue execute(ESObject element) throws EcmaScriptException
    {
        return interpreter.evaluate(getScript(), element, false);
    }

    public String toString()
    {
        return event + ": " + code;
    }
}
