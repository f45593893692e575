// Stand-in part: a Rhino object that lists its properties in the order they were added, as the
// original engine did (Rhino 1.5 lists them in hash order). Not a class of the original FESI;
// the stand-in's own helper, used for "{...}" literals and new Object().
package FESI.Data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A plain object that enumerates its properties in insertion order.
 */
final class OrderedObject extends NativeObject
{
    private final Set<Object> order = new LinkedHashSet<Object>();

    OrderedObject(Scriptable scope)
    {
        setPrototype(ScriptableObject.getObjectPrototype(scope));
        setParentScope(ScriptableObject.getTopLevelScope(scope));
    }

    public void put(String name, Scriptable start, Object value)
    {
        // A put whose start is another object stores the value on that object, so only puts made
        // on this object itself are recorded in the order.
        if (start == this) {
            order.add(name);
        }
        super.put(name, start, value);
    }

    public void put(int index, Scriptable start, Object value)
    {
        if (start == this) {
            order.add(Integer.valueOf(index));
        }
        super.put(index, start, value);
    }

    public void delete(String name)
    {
        super.delete(name);
        order.remove(name);
    }

    public void delete(int index)
    {
        super.delete(index);
        order.remove(Integer.valueOf(index));
    }

    public Object[] getIds()
    {
        // Reorders the ids NativeObject gives: recorded ids first, in the order they were first
        // added, then any others in NativeObject's order; a name that is deleted and added again
        // moves to the end.
        return ordered(super.getIds());
    }

    public Object[] getAllIds()
    {
        return ordered(super.getAllIds());
    }

    private Object[] ordered(Object[] ids)
    {
        Set<Object> present = new HashSet<Object>();
        for (int i = 0; i < ids.length; i++) {
            present.add(ids[i]);
        }
        List<Object> result = new ArrayList<Object>(ids.length);
        for (Object k : order) {
            if (present.remove(k)) {
                result.add(k);
            }
        }
        for (int i = 0; i < ids.length; i++) {
            if (present.contains(ids[i])) {
                result.add(ids[i]);
            }
        }
        return result.toArray();
    }

    /**
     * Stands for the standard constructor Object: without an argument (as for a "{...}"
     * literal) it makes an OrderedObject; everything else goes to the standard constructor.
     */
    static final class Constructor implements Function
    {
        private final Function standard;

        Constructor(Function standard)
        {
            this.standard = standard;
        }

        private static boolean empty(Object[] args)
        {
            return args.length == 0 || args[0] == null || args[0] == org.mozilla.javascript.Undefined.instance;
        }

        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) throws JavaScriptException
        {
            // A missing, null or undefined first argument gives an OrderedObject; any other
            // argument goes to the standard constructor.
            return empty(args) ? new OrderedObject(scope) : standard.call(cx, scope, thisObj, args);
        }

        public Scriptable construct(Context cx, Scriptable scope, Object[] args) throws JavaScriptException
        {
            return empty(args) ? new OrderedObject(scope) : standard.construct(cx, scope, args);
        }

        public String getClassName()
        {
            return standard.getClassName();
        }

        public Object get(String name, Scriptable start)
        {
            return standard.get(name, standard);
        }

        public Object get(int index, Scriptable start)
        {
            return standard.get(index, standard);
        }

        public boolean has(String name, Scriptable start)
        {
            return standard.has(name, standard);
        }

        public boolean has(int index, Scriptable start)
        {
            return standard.has(index, standard);
        }

        public void put(String name, Scriptable start, Object value)
        {
            standard.put(name, standard, value);
        }

        public void put(int index, Scriptable start, Object value)
        {
            standard.put(index, standard, value);
        }

        public void delete(String name)
        {
            standard.delete(name);
        }

        public void delete(int index)
        {
            standard.delete(index);
        }

        public Scriptable getPrototype()
        {
            return standard.getPrototype();
        }

        public void setPrototype(Scriptable prototype)
        {
            standard.setPrototype(prototype);
        }

        public Scriptable getParentScope()
        {
            return standard.getParentScope();
        }

        public void setParentScope(Scriptable parent)
        {
            standard.setParentScope(parent);
        }

        public Object[] getIds()
        {
            return standard.getIds();
        }

        public Object getDefaultValue(Class hint)
        {
            return standard.getDefaultValue(hint);
        }

        public boolean hasInstance(Scriptable instance)
        {
            return standard.hasInstance(instance);
        }
    }
}
