package webtool.ecmascript.interpret;

import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * Base of the script objects of the browser emulation (document, tags, rules, ...). A property
 * that the object does not hold itself is looked for in three places, in this order: getDerived
 * (values computed from the page, such as document.body), getBuiltin (the object's functions and
 * fixed fields), and the prototype chain. Subclasses override getDerived and getBuiltin and end
 * with the super call.
 */
public class ECMAObject extends ObjectPrototype implements ECMAConstants
{
    public ECMAObject(Evaluator evaluator)
    {
        super(evaluator.getObjectPrototype(), evaluator);
    }

    public ESValue getProperty(String name, int hash) throws EcmaScriptException
    {
        if (hasOwnProperty(name, hash))
            return super.getProperty(name, hash);
        ESValue value = getDerived(name);
        if (value != null)
            return value;
        value = getBuiltin(name);
        if (value != null)
            return value;
        return super.getProperty(name, hash);
    }

    public ESValue getProperty(String name) throws EcmaScriptException
    {
        return getProperty(name, name.hashCode());
    }

    public boolean hasProperty(String name, int hash) throws EcmaScriptException
    {
        if (hasOwnProperty(name, hash))
            return true;
        if (getDerived(name) != null || getBuiltin(name) != null)
            return true;
        return super.hasProperty(name, hash);
    }

    /**
     * @return a value computed from the page for the property, or null when there is none
     */
    protected ESValue getDerived(String name) throws EcmaScriptException
    {
        return null;
    }

    /**
     * @return a built-in function or fixed field of the object, or null when there is none
     */
    protected ESValue getBuiltin(String name) throws EcmaScriptException
    {
        return null;
    }
}
