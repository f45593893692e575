// Stand-in part: one link of a scope chain as Rhino sees it (see FESI.Interpreter.ScopeChain).
// Not a class of the original FESI; the stand-in's own helper.
package FESI.Data;

import org.mozilla.javascript.Scriptable;

/**
 * Looks names up in one object, then in the enclosing link; the object itself is not changed.
 */
public final class ScopeLink implements Scriptable
{
    final Scriptable target;

    private Scriptable parent;

    public ScopeLink(Scriptable target, Scriptable parent)
    {
        this.target = target;
        this.parent = parent;
    }

    public String getClassName()
    {
        return target.getClassName();
    }

    public Object get(String name, Scriptable start)
    {
        return target.get(name, target);
    }

    public Object get(int index, Scriptable start)
    {
        return target.get(index, target);
    }

    public boolean has(String name, Scriptable start)
    {
        return target.has(name, target);
    }

    public boolean has(int index, Scriptable start)
    {
        return target.has(index, target);
    }

    public void put(String name, Scriptable start, Object value)
    {
        target.put(name, target, value);
    }

    public void put(int index, Scriptable start, Object value)
    {
        target.put(index, target, value);
    }

    public void delete(String name)
    {
        target.delete(name);
    }

    public void delete(int index)
    {
        target.delete(index);
    }

    public Scriptable getPrototype()
    {
        return target.getPrototype();
    }

    public void setPrototype(Scriptable prototype)
    {
        target.setPrototype(prototype);
    }

    public Scriptable getParentScope()
    {
        return parent;
    }

    public void setParentScope(Scriptable parent)
    {
        this.parent = parent;
    }

    public Object[] getIds()
    {
        return target.getIds();
    }

    public Object getDefaultValue(Class hint)
    {
        return target.getDefaultValue(hint);
    }

    public boolean hasInstance(Scriptable instance)
    {
        return target.hasInstance(instance);
    }
}
