package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

/**
 * An object that new ActiveXObject(progID) makes when ECMAWindow.emulateActiveX is on. Only the
 * XML DOM object ("Microsoft.XMLDOM", "MSXML2.DOMDocument", ...) is emulated; the object hands
 * the property reads and writes of scripts on to it.
 */
public class ActiveXObjectPrototype extends ECMAObject
{
    /** Kind of the emulated object: none. */
    public static final int KIND_NONE = 1;
    /** Kind of the emulated object: an XML DOM document. */
    public static final int KIND_XML_DOM = 2;

    private static final String NL_NAME = "ActiveXObject";
    private static final String NL_XMLDOM = "xmldom";
    private static final String NL_DOMDOCUMENT = "domdocument";

    private final int kind;
    private final ESObject specific;

    public ActiveXObjectPrototype(ECMAInterpreter interpreter, String progID) throws EcmaScriptException
    {
        super(interpreter);
        String id = (progID != null) ? progID.toLowerCase() : "";
        if (id.indexOf(NL_XMLDOM) >= 0 || id.indexOf(NL_DOMDOCUMENT) >= 0)
        {
            kind = KIND_XML_DOM;
            specific = XMLDOMObject.makeXMLDOMObject(interpreter);
        }
        else
        {
            kind = KIND_NONE;
            specific = null;
        }
    }

    /**
     * @return the emulated object if it is of the kind asked for, otherwise null
     */
    public ESObject getSpecificObject(int wantedKind)
    {
        return (kind == wantedKind) ? specific : null;
    }

    public ESValue getProperty(String name, int hash) throws EcmaScriptException
    {
        if (specific != null)
            return specific.getProperty(name, hash);
        return super.getProperty(name, hash);
    }

    public void putProperty(String name, ESValue value, int hash) throws EcmaScriptException
    {
        if (specific != null)
            specific.putProperty(name, value, hash);
        else
            super.putProperty(name, value, hash);
    }

    /**
     * @return a constructor of ActiveXObjects
     */
    static BuiltinFunctionObject getConstructor(final ECMAInterpreter interpreter)
    {
        return new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, NL_NAME, 1)
        {
            public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
            {
                return doConstruct(thisObject, arguments);
            }

            public ESValue doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
            {
                String progID = (arguments.length > 0) ? arguments[0].toString() : "";
                return new ActiveXObjectPrototype(interpreter, progID);
            }
        };
    }
}
