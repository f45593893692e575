// Stand-in: replaces FESI.Data.ESObject of the FESI EcmaScript interpreter (no registry serves
// it). Written from the callers; scripts run on Rhino (rhino:js), which sees an ESObject through
// an adapter that calls the (overridable) property methods below.
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A script object. Objects made in Java keep their properties here; objects made by a script
 * are Rhino objects seen through this class (the peer). Subclasses override getProperty,
 * putProperty and deleteProperty to compute or watch properties; scripts see the overrides.
 */
public class ESObject extends ESValue
{
    /** The evaluator this object belongs to. */
    protected Evaluator evaluator;

    private ESObject prototype;

    private final LinkedHashMap<String, ESValue> properties = new LinkedHashMap<String, ESValue>();

    private final Set<String> hiddenNames = new HashSet<String>();

    /** The Rhino object this object stands for, or null for an object made in Java. */
    Scriptable peer;

    /** The Rhino view of an object made in Java, made on first use. */
    Scriptable adapter;

    public ESObject(ESObject prototype, Evaluator evaluator)
    {
        this.prototype = prototype;
        this.evaluator = evaluator;
    }

    /** The evaluator this object belongs to. */
    public Evaluator getEvaluator()
    {
        return evaluator;
    }

    public ESObject getPrototype()
    {
        if (peer != null) {
            Scriptable p = peer.getPrototype();
            return p == null ? null : (ESObject) RhinoValues.toES(p, evaluator);
        }
        return prototype;
    }

    public void setPrototype(ESObject prototype)
    {
        this.prototype = prototype;
    }

    /** The class name shown by the default string form "[object Name]". */
    public String getESClassName()
    {
        return peer != null ? peer.getClassName() : "Object";
    }

    public int getTypeOf()
    {
        return EStypeObject;
    }

    public String getTypeofString()
    {
        return "object";
    }

    public boolean isPrimitive()
    {
        return false;
    }

    public boolean booleanValue()
    {
        return true;
    }

    public double doubleValue() throws EcmaScriptException
    {
        return getDefaultValue(EStypeHintNumber).doubleValue();
    }

    /** An object stays itself when passed to Java. */
    public Object toJavaObject()
    {
        return this;
    }

    public ESObject toESObject(Evaluator evaluator)
    {
        return this;
    }

    // ------------------------------------------------------------------ properties

    /**
     * The value of a property, looked up along the prototype chain; undefined when absent.
     * hash is name.hashCode().
     */
    public ESValue getProperty(String name, int hash) throws EcmaScriptException
    {
        if (peer != null) {
            return RhinoValues.getPeerProperty(this, name);
        }
        ESValue v = properties.get(name);
        if (v != null) {
            return v;
        }
        if (prototype != null) {
            return prototype.getProperty(name, hash);
        }
        return ESUndefined.theUndefined;
    }

    public ESValue getProperty(String name) throws EcmaScriptException
    {
        return getProperty(name, name.hashCode());
    }

    /** The element at an index, for arrays and array-like objects. */
    public ESValue getProperty(int index) throws EcmaScriptException
    {
        String name = Integer.toString(index);
        return getProperty(name, name.hashCode());
    }

    /** The value this object itself holds (not its prototypes), or null; objects made in Java only. */
    protected ESValue getOwnProperty(String name)
    {
        return properties.get(name);
    }

    /** Sets a property of this object. hash is name.hashCode(). */
    public void putProperty(String name, ESValue value, int hash) throws EcmaScriptException
    {
        if (value == null) {
            value = ESUndefined.theUndefined;
        }
        if (peer != null) {
            RhinoValues.putPeerProperty(this, name, value);
            return;
        }
        properties.put(name, value);
    }

    public void putProperty(String name, ESValue value) throws EcmaScriptException
    {
        putProperty(name, value, name.hashCode());
    }

    public void putProperty(int index, ESValue value) throws EcmaScriptException
    {
        String name = Integer.toString(index);
        putProperty(name, value, name.hashCode());
    }

    /** Sets a property that for-in loops and getProperties(false) do not list. */
    public void putHiddenProperty(String name, ESValue value) throws EcmaScriptException
    {
        if (peer != null) {
            RhinoValues.putHiddenPeerProperty(this, name, value);
            return;
        }
        putProperty(name, value, name.hashCode());
        hiddenNames.add(name);
    }

    /** True if the property exists here or along the prototype chain. */
    public boolean hasProperty(String name, int hash) throws EcmaScriptException
    {
        if (peer != null) {
            return RhinoValues.hasPeerProperty(this, name);
        }
        if (properties.containsKey(name)) {
            return true;
        }
        return prototype != null && prototype.hasProperty(name, hash);
    }

    /** True if this object itself (not its prototypes) holds the property. */
    public boolean hasOwnProperty(String name, int hash) throws EcmaScriptException
    {
        if (peer != null) {
            return RhinoValues.hasOwnPeerProperty(this, name);
        }
        return properties.containsKey(name);
    }

    /** Removes a property of this object; true if it is gone. */
    public boolean deleteProperty(String name, int hash) throws EcmaScriptException
    {
        if (peer != null) {
            return RhinoValues.deletePeerProperty(this, name);
        }
        properties.remove(name);
        hiddenNames.remove(name);
        return true;
    }

    public boolean deleteProperty(String name) throws EcmaScriptException
    {
        return deleteProperty(name, name.hashCode());
    }

    /**
     * The names of the properties a for-in loop lists (array elements included); with
     * includeHidden, the hidden ones too. Only this object's own properties.
     */
    public Enumeration<String> getProperties(boolean includeHidden)
    {
        if (peer != null) {
            return RhinoValues.getPeerPropertyNames(this, includeHidden).elements();
        }
        Vector<String> names = new Vector<String>();
        for (String name : properties.keySet()) {
            if (includeHidden || !hiddenNames.contains(name)) {
                names.addElement(name);
            }
        }
        return names.elements();
    }

    /** The names of the enumerable properties of this object. */
    public Enumeration<String> getProperties()
    {
        return getProperties(false);
    }

    /** All property names, hidden ones too, of this object and its prototypes. */
    public Enumeration<String> getAllProperties()
    {
        Set<String> all = new LinkedHashSet<String>();
        for (ESObject o = this; o != null; o = o.getPrototype()) {
            for (Enumeration<String> e = o.getProperties(true); e.hasMoreElements();) {
                all.add(e.nextElement());
            }
        }
        return new Vector<String>(all).elements();
    }

    /** True for a property set with putHiddenProperty. */
    public boolean isHiddenProperty(String name)
    {
        return hiddenNames.contains(name);
    }

    // ------------------------------------------------------------------ conversion and calls

    /**
     * The primitive value of the object: with the string hint toString() is tried before
     * valueOf(), otherwise valueOf() first; "[object Name]" when neither gives a primitive.
     */
    public ESValue getDefaultValue(int hint) throws EcmaScriptException
    {
        if (peer != null) {
            return RhinoValues.getPeerDefaultValue(this, hint);
        }
        String[] order = hint == EStypeHintString
            ? new String[] { "toString", "valueOf" }
            : new String[] { "valueOf", "toString" };
        for (int i = 0; i < order.length; i++) {
            ESValue f = getProperty(order[i], order[i].hashCode());
            if (f instanceof FunctionPrototype) {
                ESValue v = ((FunctionPrototype) f).callFunction(this, new ESValue[0]);
                if (v != null && v.isPrimitive()) {
                    return v;
                }
            }
        }
        return new ESString("[object " + getESClassName() + "]");
    }

    public ESValue getDefaultValue() throws EcmaScriptException
    {
        return getDefaultValue(EStypeHintNone);
    }

    /**
     * Calls the method functionName of this object with target as this. Subclasses may answer
     * calls of methods that are not properties.
     */
    public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName,
        ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException
    {
        ESValue f = getProperty(functionName, functionName.hashCode());
        if (f instanceof FunctionPrototype) {
            return ((FunctionPrototype) f).callFunction(target, arguments);
        }
        throw new EcmaScriptException("'" + functionName + "' is not a function of " + getESClassName());
    }

    /**
     * Calls a function named in a scope chain: this object is one element of the chain, and
     * previousScope the rest of it, searched when this object has no such property.
     */
    public ESValue doIndirectCallInScope(Evaluator evaluator, ScopeChain previousScope,
        ESObject thisObject, String functionName, int hash, ESValue[] arguments)
        throws EcmaScriptException
    {
        if (hasProperty(functionName, hash)) {
            ESValue f = getProperty(functionName, hash);
            if (f instanceof FunctionPrototype) {
                return ((FunctionPrototype) f).callFunction(this, arguments);
            }
            throw new EcmaScriptException("'" + functionName + "' is not a function");
        }
        if (previousScope == null) {
            throw new EcmaScriptException("Function '" + functionName + "' not found");
        }
        return previousScope.doIndirectCall(evaluator, thisObject, functionName, hash, arguments);
    }

    /** The string form, from getDefaultValue with the string hint. */
    public String toString()
    {
        try {
            return getDefaultValue(EStypeHintString).toString();
        } catch (EcmaScriptException e) {
            return "[object " + getESClassName() + "]";
        } catch (RuntimeException e) {
            return "[object " + getESClassName() + "]";
        }
    }

    /** Wrappers of the same Rhino object are equal. */
    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        }
        return peer != null && o instanceof ESObject && ((ESObject) o).peer == peer;
    }

    public int hashCode()
    {
        return peer != null ? System.identityHashCode(peer) : System.identityHashCode(this);
    }

    /** The Rhino object behind this one, or null for an object made in Java. */
    public Scriptable getPeer()
    {
        return peer;
    }

    static boolean isPeerArray(Scriptable s)
    {
        return s instanceof ScriptableObject && "Array".equals(s.getClassName());
    }
}
