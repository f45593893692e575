package webtool.ecmascript.interpret;

import FESI.Data.ArrayPrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNumber;
import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ConstructedFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.ScopeChain;

import com.ellelia.html.BeginAnchor;
import com.ellelia.scripting.DefaultHook;
import com.ellelia.util.AppLogger;

/**
 * Helpers of the browser emulation for script objects and arrays.
 */
public final class ECMAUtil
{
    private static final String NL_LENGTH = "length";
    private static final String NL_CREATION = "ScriptObjectCreation";
    private static final String NL_OBJECT = "Object";
    private static final String NL_ONLOAD = "onload";
    private static final String NL_ONUNLOAD = "onunload";
    private static final String NL_DOCUMENT = "document";
    private static final String NL_WINDOW = "window";

    /**
     * Called with each object that the constructors of createConstructor make (new Image(), ...),
     * so user methods can add to it.
     */
    public static final DefaultHook creationHook = new DefaultHook(NL_CREATION);

    private ECMAUtil()
    {
    }

    /**
     * The object an event handler of a recorded script runs on. A body's onload and onunload
     * handlers belong to the window of its document (ECMATag stores them there too); any other
     * handler runs on the element it was recorded on.
     *
     * @param context the element the script was recorded on
     * @param cause the cause of the script, "tag:event"
     * @return the object to run the handler on
     */
    public static ESObject getContext(ESObject context, String cause)
    {
        if (!(context instanceof ECMATag) || cause == null) {
            return context;
        }
        ECMATag eTag = (ECMATag) context;
        String event = cause.substring(cause.lastIndexOf(':') + 1);
        if (eTag.tag == null || eTag.tag.getID() != 27
                || !(event.equals(NL_ONLOAD) || event.equals(NL_ONUNLOAD))) {
            return context;
        }
        try {
            ESValue doc = eTag.getProperty(NL_DOCUMENT, NL_DOCUMENT.hashCode());
            if (doc instanceof ECMADocument) {
                ESValue win = ((ECMADocument) doc).getProperty(NL_WINDOW, NL_WINDOW.hashCode());
                if (win instanceof ECMAWindow) {
                    return (ECMAWindow) win;
                }
            }
        } catch (EcmaScriptException e) {
            logException(e);
        }
        return context;
    }

    /**
     * Logs an exception of the emulation; a page script error is no failure of the program.
     */
    public static void logException(Throwable e)
    {
        AppLogger.logException(e);
    }

    /**
     * @return the length of an array (its length property), 0 when it has none
     */
    public static int getArrayLength(ESObject array) throws EcmaScriptException
    {
        if (array == null)
            return 0;
        if (array instanceof ArrayPrototype)
            return ((ArrayPrototype) array).size();
        ESValue length = array.getProperty(NL_LENGTH, NL_LENGTH.hashCode());
        if (length instanceof ESUndefined)
            return 0;
        return length.toInt32();
    }

    /**
     * @return the index that an element added at the end gets
     */
    public static int getNextArrayIndex(ESObject array) throws EcmaScriptException
    {
        return getArrayLength(array);
    }

    /**
     * Takes an element out of an array; the elements after it move down one place.
     */
    public static void removeElement(ESObject array, ESValue element) throws EcmaScriptException
    {
        if (array == null)
            return;
        int length = getArrayLength(array);
        int to = 0;
        for (int from = 0; from < length; from++)
        {
            ESValue value = array.getProperty(from);
            if (value == element)
                continue;
            if (to != from)
                array.putProperty(to, value);
            to++;
        }
        if (to == length)
            return;
        if (array instanceof ArrayPrototype)
        {
            ((ArrayPrototype) array).setSize(to);
        }
        else
        {
            for (int i = to; i < length; i++)
            {
                String name = Integer.toString(i);
                array.deleteProperty(name, name.hashCode());
            }
        }
    }

    /**
     * Publishes a value under a name. A second value under the same name turns the property into
     * a collection of the values (as several form fields with one name do), which takes any
     * further ones too.
     */
    public static void storeMagic(ESObject target, String name, ESValue value) throws EcmaScriptException
    {
        if (target == null || name == null || name.length() == 0)
            return;
        int hash = name.hashCode();
        if (!target.hasOwnProperty(name, hash))
        {
            target.putProperty(name, value, hash);
            return;
        }
        ESValue old = target.getProperty(name, hash);
        if (old == value)
            return;
        if (old instanceof MagicArray)
        {
            MagicArray collection = (MagicArray) old;
            for (int i = 0; i < collection.size(); i++)
                if (collection.getProperty(i) == value)
                    return;
            collection.addElement(value);
            return;
        }
        MagicArray collection = new MagicArray((ECMAInterpreter) target.getEvaluator());
        collection.addElement(old);
        collection.addElement(value);
        target.putProperty(name, collection, hash);
    }

    /**
     * Undoes storeMagic for one value: a collection left with one value gives way to that value,
     * and the name goes when no value is left.
     */
    public static void clearMagic(ESObject target, String name, ESValue value) throws EcmaScriptException
    {
        if (target == null || name == null)
            return;
        int hash = name.hashCode();
        if (!target.hasOwnProperty(name, hash))
            return;
        ESValue old = target.getProperty(name, hash);
        if (old == value)
        {
            target.deleteProperty(name, hash);
            return;
        }
        if (old instanceof MagicArray)
        {
            MagicArray collection = (MagicArray) old;
            removeElement(collection, value);
            int size = collection.size();
            if (size == 1)
                target.putProperty(name, collection.getProperty(0), hash);
            else if (size == 0)
                target.deleteProperty(name, hash);
        }
    }

    /**
     * Sets a string property from an attribute of a tag.
     *
     * @param defaultValue - the value when the tag lacks the attribute; null to set nothing then
     */
    public static void putStringProperty(ESObject target, BeginAnchor tag, String attribute, String property,
        String defaultValue) throws EcmaScriptException
    {
        String value = (tag != null) ? tag.tokenValue(attribute) : null;
        if (value == null)
            value = defaultValue;
        if (value != null)
            target.putProperty(property, new ESString(value), property.hashCode());
    }

    /**
     * Sets a boolean property: true when the tag has the attribute (as checked="checked" or a
     * bare checked).
     */
    public static void putBooleanProperty(ESObject target, BeginAnchor tag, String attribute, String property)
        throws EcmaScriptException
    {
        boolean value = tag != null && tag.booleanTokenValue(attribute);
        target.putProperty(property, ESBoolean.makeBoolean(value), property.hashCode());
    }

    /**
     * Sets a number property from an attribute of a tag; an attribute that is missing or no
     * number gives 0.
     */
    public static void putNumberProperty(ESObject target, BeginAnchor tag, String attribute, String property)
        throws EcmaScriptException
    {
        String text = (tag != null) ? tag.tokenValue(attribute) : null;
        double value = 0;
        if (text != null)
        {
            try
            {
                value = Integer.parseInt(text.trim());
            }
            catch (NumberFormatException e)
            {
                value = 0;
            }
        }
        target.putProperty(property, new ESNumber(value), property.hashCode());
    }

    /**
     * Sets a string property from an attribute of the tag of a script object.
     */
    public static void putStringProperty(ESObject target, ECMATag tag, String attribute, String property,
        String defaultValue) throws EcmaScriptException
    {
        putStringProperty(target, (tag != null) ? tag.tag : null, attribute, property, defaultValue);
    }

    /**
     * @return a function without parameters whose body is the given script
     */
    public static ConstructedFunctionObject createFunction(ECMAInterpreter interpreter, String body)
        throws EcmaScriptException
    {
        return createFunction(interpreter, body, null, new String[0]);
    }

    /**
     * @param scope - the scope the body sees names in, null for the global scope
     * @return a function with the given parameters whose body is the given script, as an event
     *         handler attribute makes
     */
    public static ConstructedFunctionObject createFunction(ECMAInterpreter interpreter, String body, ScopeChain scope,
        String[] parameters) throws EcmaScriptException
    {
        return interpreter.createFunction(null, parameters, body, scope);
    }

    /**
     * @return a constructor that makes plain script objects (for new Image(), new object(), ...)
     *         and passes each one to creationHook
     */
    public static BuiltinFunctionObject createConstructor(final ECMAInterpreter interpreter)
    {
        return new BuiltinFunctionObject(interpreter.getFunctionPrototype(), interpreter, NL_OBJECT, 0)
        {
            public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
            {
                return doConstruct(thisObject, arguments);
            }

            public ESValue doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
            {
                ECMAObject created = new ECMAObject(interpreter);
                if (!creationHook.isEmpty())
                {
                    try
                    {
                        creationHook.invoke(new Object[] { created }, null);
                    }
                    catch (com.ellelia.api.UserMethodException e)
                    {
                        throw new EcmaScriptException(e.getMessage(), e);
                    }
                }
                return created;
            }
        };
    }

    /**
     * The collection that storeMagic makes when several values share one name.
     */
    static final class MagicArray extends ECMAArray
    {
        MagicArray(ECMAInterpreter evaluator)
        {
            super(evaluator);
        }
    }
}
