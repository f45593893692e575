// Stand-in: replaces FESI.Data.GlobalObject of the customised FESI EcmaScript interpreter (no
// registry serves it). Written from the callers; the standard objects come from Rhino.
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import java.util.Enumeration;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The global object of scripts: it holds the global variables and functions, and each global
 * object has its own standard objects (Object, Array, String, Math, ...) and prototypes.
 */
public class GlobalObject extends ObjectPrototype
{
    /** The global object being made on this thread, for prototypes asked for meanwhile. */
    private static final ThreadLocal<GlobalObject> BUILDING = new ThreadLocal<GlobalObject>();

    private ScriptableObject standard;

    private ESObject objectPrototype;
    private ESObject functionPrototype;
    private ESObject arrayPrototype;
    private ESObject stringPrototype;
    private ESObject numberPrototype;
    private ESObject booleanPrototype;
    private ESObject datePrototype;

    public GlobalObject(ESObject prototype, Evaluator evaluator)
    {
        super(prototype, evaluator);
    }

    /**
     * Makes a global object with its own standard objects; factory makes the object itself
     * (a plain GlobalObject when factory is null).
     */
    public static GlobalObject makeGlobalObject(Evaluator evaluator, GlobalObjectFactory factory)
        throws EcmaScriptException
    {
        Context cx = Evaluator.enterContext(evaluator);
        GlobalObject previous = BUILDING.get();
        try {
            GlobalObject holder = new GlobalObject(null, evaluator);
            holder.setStandard(cx.initStandardObjects(null, false));
            holder.setPrototype(holder.objectPrototype);
            BUILDING.set(holder);
            GlobalObject global = factory == null
                ? new GlobalObject(holder.objectPrototype, evaluator)
                : factory.newGlobalObject(holder.objectPrototype, evaluator);
            global.copyStandard(holder);
            return global;
        } catch (RuntimeException | RhinoValues.ScriptAbort e) {
            throw RhinoValues.toEcmaScriptException(e);
        } finally {
            BUILDING.set(previous);
            Evaluator.exitContext();
        }
    }

    /** The global object that makeGlobalObject is making on this thread, or null. */
    public static GlobalObject getGlobalObjectBeingMade()
    {
        return BUILDING.get();
    }

    private void setStandard(ScriptableObject std)
    {
        standard = std;
        Object objectConstructor = std.get("Object", std);
        if (objectConstructor instanceof org.mozilla.javascript.Function) {
            // "{...}" literals and new Object() list their properties in insertion order
            ScriptableObject.defineProperty(std, "Object",
                new OrderedObject.Constructor((org.mozilla.javascript.Function) objectConstructor),
                ScriptableObject.DONTENUM);
        }
        objectPrototype = proto(ScriptableObject.getObjectPrototype(std));
        functionPrototype = proto(ScriptableObject.getFunctionPrototype(std));
        arrayPrototype = proto(ScriptableObject.getClassPrototype(std, "Array"));
        stringPrototype = proto(ScriptableObject.getClassPrototype(std, "String"));
        numberPrototype = proto(ScriptableObject.getClassPrototype(std, "Number"));
        booleanPrototype = proto(ScriptableObject.getClassPrototype(std, "Boolean"));
        datePrototype = proto(ScriptableObject.getClassPrototype(std, "Date"));
    }

    private void copyStandard(GlobalObject from)
    {
        standard = from.standard;
        objectPrototype = from.objectPrototype;
        functionPrototype = from.functionPrototype;
        arrayPrototype = from.arrayPrototype;
        stringPrototype = from.stringPrototype;
        numberPrototype = from.numberPrototype;
        booleanPrototype = from.booleanPrototype;
        datePrototype = from.datePrototype;
        if (getPrototype() == null) {
            setPrototype(objectPrototype);
        }
    }

    private ESObject proto(Scriptable s)
    {
        return s == null ? null : (ESObject) RhinoValues.toES(s, evaluator);
    }

    /** The Rhino scope holding the standard objects of this global object. */
    public Scriptable getStandardObjects()
    {
        return standard;
    }

    public ESObject getObjectPrototype()
    {
        return objectPrototype;
    }

    public ESObject getFunctionPrototype()
    {
        return functionPrototype;
    }

    public ESObject getArrayPrototype()
    {
        return arrayPrototype;
    }

    public ESObject getStringPrototype()
    {
        return stringPrototype;
    }

    public ESObject getNumberPrototype()
    {
        return numberPrototype;
    }

    public ESObject getBooleanPrototype()
    {
        return booleanPrototype;
    }

    public ESObject getDatePrototype()
    {
        return datePrototype;
    }

    public String getESClassName()
    {
        return "global";
    }

    /** Own variables first, then the standard objects, then the prototype chain. */
    public ESValue getProperty(String name, int hash) throws EcmaScriptException
    {
        ESValue v = getOwnProperty(name);
        if (v != null) {
            return v;
        }
        if (standard != null && standard.has(name, standard)) {
            return RhinoValues.toES(standard.get(name, standard), evaluator);
        }
        return super.getProperty(name, hash);
    }

    public boolean hasProperty(String name, int hash) throws EcmaScriptException
    {
        if (getOwnProperty(name) != null) {
            return true;
        }
        if (standard != null && standard.has(name, standard)) {
            return true;
        }
        return super.hasProperty(name, hash);
    }

    public Enumeration<String> getAllProperties()
    {
        return super.getAllProperties();
    }
}
