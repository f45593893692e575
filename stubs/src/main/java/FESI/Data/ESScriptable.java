// Stand-in part: the Rhino view of a FESI object made in Java (see RhinoValues). Not a class of
// the original FESI; the stand-in's own helper.
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;

import java.util.Enumeration;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Lets Rhino read, write, list and delete the properties of an ESObject through the object's
 * own (overridable) methods.
 */
class ESScriptable implements Scriptable
{
    final ESObject object;

    private Scriptable parentScope;

    ESScriptable(ESObject object)
    {
        this.object = object;
    }

    public String getClassName()
    {
        return object.getESClassName();
    }

    public Object get(String name, Scriptable start)
    {
        try {
            int hash = name.hashCode();
            ESValue v = object.getProperty(name, hash);
            if (v == ESUndefined.theUndefined && !object.hasProperty(name, hash)) {
                if (RhinoValues.answersIndirectCalls(object) && !(object instanceof GlobalObject)) {
                    return new IndirectCall(object, name);
                }
                return NOT_FOUND;
            }
            return RhinoValues.toRhino(v, object.evaluator);
        } catch (EcmaScriptException e) {
            throw RhinoValues.toRhinoError(e);
        }
    }

    public Object get(int index, Scriptable start)
    {
        return get(Integer.toString(index), start);
    }

    public boolean has(String name, Scriptable start)
    {
        try {
            int hash = name.hashCode();
            return object.hasProperty(name, hash) || object.getProperty(name, hash) != ESUndefined.theUndefined;
        } catch (EcmaScriptException e) {
            throw RhinoValues.toRhinoError(e);
        }
    }

    public boolean has(int index, Scriptable start)
    {
        return has(Integer.toString(index), start);
    }

    public void put(String name, Scriptable start, Object value)
    {
        if (start != this && start != null && !(start instanceof ScopeLink && ((ScopeLink) start).target == this)) {
            start.put(name, start, value);
            return;
        }
        try {
            object.putProperty(name, RhinoValues.toES(value, object.evaluator), name.hashCode());
        } catch (EcmaScriptException e) {
            throw RhinoValues.toRhinoError(e);
        }
    }

    public void put(int index, Scriptable start, Object value)
    {
        put(Integer.toString(index), start, value);
    }

    public void delete(String name)
    {
        try {
            object.deleteProperty(name, name.hashCode());
        } catch (EcmaScriptException e) {
            throw RhinoValues.toRhinoError(e);
        }
    }

    public void delete(int index)
    {
        delete(Integer.toString(index));
    }

    public Scriptable getPrototype()
    {
        ESObject p = object.getPrototype();
        return p == null ? null : RhinoValues.toScriptable(p);
    }

    public void setPrototype(Scriptable prototype)
    {
        ESValue p = RhinoValues.toES(prototype, object.evaluator);
        object.setPrototype(p instanceof ESObject ? (ESObject) p : null);
    }

    public Scriptable getParentScope()
    {
        if (parentScope != null) {
            return parentScope;
        }
        if (object instanceof GlobalObject || object.evaluator == null) {
            return null;
        }
        Scriptable top = object.evaluator.getTopScope();
        return top == this ? null : top;
    }

    public void setParentScope(Scriptable parent)
    {
        parentScope = parent;
    }

    public Object[] getIds()
    {
        Vector<Object> ids = new Vector<Object>();
        for (Enumeration<String> e = object.getProperties(false); e.hasMoreElements();) {
            String name = e.nextElement();
            int idx = RhinoValues.arrayIndex(name);
            ids.addElement(idx >= 0 ? Integer.valueOf(idx) : name);
        }
        return ids.toArray();
    }

    public Object getDefaultValue(Class hint)
    {
        int h = hint == String.class ? ESValue.EStypeHintString
            : hint == null || hint == Scriptable.class || hint == Function.class || hint == Boolean.class
                ? ESValue.EStypeHintNone : ESValue.EStypeHintNumber;
        try {
            return RhinoValues.toRhino(object.getDefaultValue(h), object.evaluator);
        } catch (EcmaScriptException e) {
            throw RhinoValues.toRhinoError(e);
        }
    }

    public boolean hasInstance(Scriptable instance)
    {
        Object proto = get("prototype", this);
        if (!(proto instanceof Scriptable)) {
            return false;
        }
        for (Scriptable p = instance.getPrototype(); p != null; p = p.getPrototype()) {
            if (p == proto) {
                return true;
            }
        }
        return false;
    }

    public String toString()
    {
        return object.toString();
    }

    /**
     * A method that is not a property, answered by the object's doIndirectCall.
     */
    static final class IndirectCall extends ScriptableObject implements Function
    {
        private final ESObject target;

        private final String name;

        IndirectCall(ESObject target, String name)
        {
            this.target = target;
            this.name = name;
        }

        public String getClassName()
        {
            return "Function";
        }

        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) throws JavaScriptException
        {
            ESValue t = RhinoValues.toES(thisObj, target.evaluator);
            ESObject self = t instanceof ESObject ? (ESObject) t : target;
            try {
                return RhinoValues.toRhino(target.doIndirectCall(target.evaluator, self, name,
                    RhinoValues.toES(args, target.evaluator)), target.evaluator);
            } catch (EcmaScriptException e) {
                throw RhinoValues.toCatchableError(e);
            } catch (NoSuchMethodException e) {
                throw RhinoValues.toCatchableError(new EcmaScriptException("'" + name + "' is not a function"));
            }
        }

        public Scriptable construct(Context cx, Scriptable scope, Object[] args) throws JavaScriptException
        {
            throw RhinoValues.toCatchableError(new EcmaScriptException("'" + name + "' is not a constructor"));
        }
    }
}
