/*
 * Builds an event object whose fields start at neutral values: an empty type, a null srcElement,
 * zero key code, button and coordinates, and no modifier key pressed. These are ordinary
 * properties, so the code that fires an event, and the handlers themselves, can overwrite them.
 */
package webtool.ecmascript.interpret;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Exceptions.EcmaScriptException;

/**
 * The event object that an event handler sees (window.event in Internet Explorer): the element
 * the event happened on (srcElement) and the usual fields, which scripts may change.
 */
public class ECMAEvent extends ECMAObject
{
    public ECMAEvent(ECMAInterpreter interpreter) throws EcmaScriptException
    {
        super(interpreter);
        putProperty("type", new ESString(""), "type".hashCode());
        putProperty("srcElement", ESNull.theNull, "srcElement".hashCode());
        // These follow the Internet Explorer convention: a handler sets returnValue to false to
        // cancel the default action, and sets cancelBubble to true to stop bubbling.
        putProperty("returnValue", ESBoolean.makeBoolean(true), "returnValue".hashCode());
        putProperty("cancelBubble", ESBoolean.makeBoolean(false), "cancelBubble".hashCode());
        putProperty("keyCode", new ESNumber(0), "keyCode".hashCode());
        putProperty("button", new ESNumber(0), "button".hashCode());
        putProperty("altKey", ESBoolean.makeBoolean(false), "altKey".hashCode());
        putProperty("ctrlKey", ESBoolean.makeBoolean(false), "ctrlKey".hashCode());
        putProperty("shiftKey", ESBoolean.makeBoolean(false), "shiftKey".hashCode());
        putProperty("clientX", new ESNumber(0), "clientX".hashCode());
        putProperty("clientY", new ESNumber(0), "clientY".hashCode());
        putProperty("screenX", new ESNumber(0), "screenX".hashCode());
        putProperty("screenY", new ESNumber(0), "screenY".hashCode());
    }
}
