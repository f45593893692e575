// Stand-in part: the bridge between the FESI value classes (FESI.Data) and the Rhino engine
// (rhino:js) that runs the scripts. Not a class of the original FESI; the stand-in's own helper.
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;

/**
 * Converts values between the FESI classes and Rhino, and carries errors across.
 */
public final class RhinoValues
{
    /** One wrapper per Rhino object, so that wrappers keep identity and equality. */
    private static final Map<Scriptable, WeakReference<ESObject>> WRAPPERS =
        Collections.synchronizedMap(new WeakHashMap<Scriptable, WeakReference<ESObject>>());

    private static final Map<Class<?>, Boolean> INDIRECT = Collections.synchronizedMap(new WeakHashMap<Class<?>, Boolean>());

    private RhinoValues()
    {
    }

    // ------------------------------------------------------------------ values

    /** The Rhino value for v. */
    public static Object toRhino(ESValue v, Evaluator ev)
    {
        if (v == null || v == ESUndefined.theUndefined) {
            return Undefined.instance;
        }
        if (v == ESNull.theNull) {
            return null;
        }
        if (v instanceof ESString) {
            return v.toString();
        }
        if (v instanceof ESNumber) {
            return Double.valueOf(((ESNumber) v).doubleValue());
        }
        if (v instanceof ESBoolean) {
            return Boolean.valueOf(((ESBoolean) v).booleanValue());
        }
        return toScriptable((ESObject) v);
    }

    /** The Rhino object for an object: its peer, or the adapter of an object made in Java. */
    public static Scriptable toScriptable(ESObject o)
    {
        if (o.peer != null) {
            return o.peer;
        }
        synchronized (o) {
            if (o.adapter == null) {
                o.adapter = o instanceof FunctionPrototype ? new ESFunctionScriptable(o) : new ESScriptable(o);
            }
            return o.adapter;
        }
    }

    public static Object[] toRhino(ESValue[] values, Evaluator ev)
    {
        Object[] r = new Object[values == null ? 0 : values.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = toRhino(values[i], ev);
        }
        return r;
    }

    /** The FESI value for a Rhino value. */
    public static ESValue toES(Object o, Evaluator ev)
    {
        if (o == null) {
            return ESNull.theNull;
        }
        if (o == Undefined.instance || o instanceof Undefined || o == Scriptable.NOT_FOUND) {
            return ESUndefined.theUndefined;
        }
        if (o instanceof ESValue) {
            return (ESValue) o;
        }
        if (o instanceof String || o instanceof Character) {
            return new ESString(o.toString());
        }
        if (o instanceof Number) {
            return new ESNumber(((Number) o).doubleValue());
        }
        if (o instanceof Boolean) {
            return ESBoolean.makeBoolean(((Boolean) o).booleanValue());
        }
        if (o instanceof ESScriptable) {
            return ((ESScriptable) o).object;
        }
        if (o instanceof ScopeLink) {
            return toES(((ScopeLink) o).target, ev);
        }
        if (o instanceof Wrapper && !(o instanceof Function)) {
            // script values and script objects that Java code handed back stay themselves
            Object java = ((Wrapper) o).unwrap();
            if (java instanceof ESValue) {
                return (ESValue) java;
            }
            if (java instanceof JSWrapper) {
                return ((JSWrapper) java).getESObject();
            }
        }
        if (o instanceof Scriptable) {
            Scriptable s = (Scriptable) o;
            WeakReference<ESObject> ref = WRAPPERS.get(s);
            ESObject w = ref == null ? null : ref.get();
            if (w == null) {
                w = makeWrapper(s, ev);
                WRAPPERS.put(s, new WeakReference<ESObject>(w));
            }
            return w;
        }
        return new ESWrapper(o, ev);
    }

    private static ESObject makeWrapper(Scriptable s, Evaluator ev)
    {
        ESObject w;
        if (s instanceof Wrapper && !(s instanceof Function)) {
            Object java = ((Wrapper) s).unwrap();
            return java != null && java.getClass().isArray()
                ? new ESArrayWrapper(java, ev, s) : new ESWrapper(java, ev, s);
        }
        if (s instanceof Function) {
            w = new ConstructedFunctionObject((Function) s, ev);
        } else if (ESObject.isPeerArray(s)) {
            w = new ArrayPrototype(null, ev);
        } else {
            w = new ObjectPrototype(null, ev);
        }
        w.peer = s;
        return w;
    }

    /** Wraps a Java object for scripts (public fields, methods and bean properties). */
    static Scriptable wrapJava(Object java, Evaluator ev)
    {
        Context cx = Evaluator.enterContext(ev);
        try {
            Scriptable scope = ev.getTopScope();
            Object w = cx.getWrapFactory().wrap(cx, scope, java, null);
            if (w instanceof Scriptable) {
                return (Scriptable) w;
            }
            return Context.toObject(w, scope);
        } finally {
            Evaluator.exitContext();
        }
    }

    public static ESValue[] toES(Object[] values, Evaluator ev)
    {
        ESValue[] r = new ESValue[values == null ? 0 : values.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = toES(values[i], ev);
        }
        return r;
    }

    /** The array index a property name stands for, or -1. */
    static int arrayIndex(String name)
    {
        int n = name.length();
        if (n == 0 || n > 9 || (n > 1 && name.charAt(0) == '0')) {
            return -1;
        }
        for (int i = 0; i < n; i++) {
            char c = name.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
        }
        return Integer.parseInt(name);
    }

    // ------------------------------------------------------------------ peer properties

    static ESValue getPeerProperty(ESObject o, String name) throws EcmaScriptException
    {
        Context cx = Evaluator.enterContext(o.evaluator);
        try {
            int idx = arrayIndex(name);
            Object v = idx >= 0 ? ScriptableObject.getProperty(o.peer, idx) : ScriptableObject.getProperty(o.peer, name);
            return toES(v, o.evaluator);
        } catch (RuntimeException | ScriptAbort e) {
            throw toEcmaScriptException(e);
        } finally {
            Evaluator.exitContext();
        }
    }

    static void putPeerProperty(ESObject o, String name, ESValue value) throws EcmaScriptException
    {
        Context cx = Evaluator.enterContext(o.evaluator);
        try {
            int idx = arrayIndex(name);
            Object v = toRhino(value, o.evaluator);
            if (idx >= 0) {
                ScriptableObject.putProperty(o.peer, idx, v);
            } else {
                ScriptableObject.putProperty(o.peer, name, v);
            }
        } catch (RuntimeException | ScriptAbort e) {
            throw toEcmaScriptException(e);
        } finally {
            Evaluator.exitContext();
        }
    }

    static void putHiddenPeerProperty(ESObject o, String name, ESValue value) throws EcmaScriptException
    {
        if (o.peer instanceof ScriptableObject && arrayIndex(name) < 0) {
            Context cx = Evaluator.enterContext(o.evaluator);
            try {
                o.peer.delete(name);
                ScriptableObject.defineProperty(o.peer, name, toRhino(value, o.evaluator), ScriptableObject.DONTENUM);
            } catch (RuntimeException | ScriptAbort e) {
                throw toEcmaScriptException(e);
            } finally {
                Evaluator.exitContext();
            }
        } else {
            putPeerProperty(o, name, value);
        }
    }

    static boolean hasPeerProperty(ESObject o, String name)
    {
        int idx = arrayIndex(name);
        return idx >= 0 ? ScriptableObject.hasProperty(o.peer, idx) : ScriptableObject.hasProperty(o.peer, name);
    }

    static boolean hasOwnPeerProperty(ESObject o, String name)
    {
        int idx = arrayIndex(name);
        return idx >= 0 ? o.peer.has(idx, o.peer) : o.peer.has(name, o.peer);
    }

    static boolean deletePeerProperty(ESObject o, String name)
    {
        int idx = arrayIndex(name);
        if (idx >= 0) {
            o.peer.delete(idx);
            return !o.peer.has(idx, o.peer);
        }
        o.peer.delete(name);
        return !o.peer.has(name, o.peer);
    }

    static Vector<String> getPeerPropertyNames(ESObject o, boolean includeHidden)
    {
        Object[] ids = includeHidden && o.peer instanceof ScriptableObject
            ? ((ScriptableObject) o.peer).getAllIds() : o.peer.getIds();
        Vector<String> names = new Vector<String>();
        for (int i = 0; i < ids.length; i++) {
            names.addElement(String.valueOf(ids[i]));
        }
        return names;
    }

    static ESValue getPeerDefaultValue(ESObject o, int hint) throws EcmaScriptException
    {
        Context cx = Evaluator.enterContext(o.evaluator);
        try {
            Class<?> cls = hint == ESValue.EStypeHintString ? String.class
                : hint == ESValue.EStypeHintNumber ? Number.class : null;
            return toES(o.peer.getDefaultValue(cls), o.evaluator);
        } catch (RuntimeException | ScriptAbort e) {
            throw toEcmaScriptException(e);
        } finally {
            Evaluator.exitContext();
        }
    }

    /** Calls a Rhino function with thisObject (the global object when null). */
    static ESValue callPeer(ESObject function, ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        Evaluator ev = function.evaluator;
        Context cx = Evaluator.enterContext(ev);
        try {
            Scriptable scope = ev.getTopScope();
            Scriptable thisObj = thisObject == null ? scope : toScriptable(thisObject);
            Object r = ((Function) function.peer).call(cx, scope, thisObj, toRhino(arguments, ev));
            return toES(r, ev);
        } catch (JavaScriptException e) {
            throw toEcmaScriptException(e);
        } catch (RuntimeException | ScriptAbort e) {
            throw toEcmaScriptException(e);
        } finally {
            Evaluator.exitContext();
        }
    }

    /** Calls a Rhino function as a constructor. */
    static ESValue constructPeer(ESObject function, ESValue[] arguments) throws EcmaScriptException
    {
        Evaluator ev = function.evaluator;
        Context cx = Evaluator.enterContext(ev);
        try {
            Scriptable r = ((Function) function.peer).construct(cx, ev.getTopScope(), toRhino(arguments, ev));
            return toES(r, ev);
        } catch (JavaScriptException e) {
            throw toEcmaScriptException(e);
        } catch (RuntimeException | ScriptAbort e) {
            throw toEcmaScriptException(e);
        } finally {
            Evaluator.exitContext();
        }
    }

    /** True if the class of o answers method calls itself (overrides doIndirectCall). */
    static boolean answersIndirectCalls(ESObject o)
    {
        Class<?> c = o.getClass();
        Boolean b = INDIRECT.get(c);
        if (b == null) {
            try {
                Method m = c.getMethod("doIndirectCall", new Class[] { Evaluator.class, ESObject.class, String.class, ESValue[].class });
                b = Boolean.valueOf(m.getDeclaringClass() != ESObject.class);
            } catch (NoSuchMethodException e) {
                b = Boolean.FALSE;
            }
            INDIRECT.put(c, b);
        }
        return b.booleanValue();
    }

    // ------------------------------------------------------------------ errors

    /**
     * Carries an EcmaScriptException through Rhino where no checked exception may be thrown; the
     * evaluator turns it back into the original.
     */
    public static final class ScriptAbort extends Error
    {
        final EcmaScriptException error;

        ScriptAbort(EcmaScriptException error)
        {
            super(error.getMessage(), error);
            this.error = error;
        }

        public EcmaScriptException getError()
        {
            return error;
        }
    }

    /** A Java error thrown into a script, where try/catch sees its message. */
    static final class JavaError extends JavaScriptException
    {
        final EcmaScriptException error;

        JavaError(EcmaScriptException error)
        {
            super(error.getRawMessage());
            this.error = error;
        }
    }

    /** The unchecked form of e, to throw through Rhino code. */
    public static Error toRhinoError(EcmaScriptException e)
    {
        return new ScriptAbort(e);
    }

    /** The form of e to throw from a function call, catchable by the script where allowed. */
    static JavaScriptException toCatchableError(EcmaScriptException e)
    {
        if (!e.isCatchable()) {
            throw new ScriptAbort(e);
        }
        return new JavaError(e);
    }

    /** The EcmaScriptException for any error that came out of Rhino. */
    public static EcmaScriptException toEcmaScriptException(Throwable t)
    {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c instanceof ScriptAbort) {
                return ((ScriptAbort) c).error;
            }
            if (c instanceof JavaError) {
                return ((JavaError) c).error;
            }
            if (c instanceof EcmaScriptException) {
                return (EcmaScriptException) c;
            }
            if (c instanceof WrappedException) {
                Throwable w = ((WrappedException) c).getWrappedException();
                if (w != null && w != c) {
                    EcmaScriptException e = toEcmaScriptException(w);
                    if (!(w instanceof EcmaScriptException || w instanceof ScriptAbort || w instanceof JavaError)
                        && e.getCause() == null) {
                        return new EcmaScriptException(w.toString(), w);
                    }
                    return e;
                }
            }
            if (c.getCause() == c) {
                break;
            }
        }
        if (t instanceof JavaScriptException) {
            Object v = ((JavaScriptException) t).getValue();
            String msg;
            try {
                msg = Context.toString(v);
            } catch (RuntimeException e) {
                msg = String.valueOf(v);
            }
            return new EcmaScriptException(msg);
        }
        if (t instanceof EcmaError) {
            EcmaError e = (EcmaError) t;
            return new EcmaScriptException(e.getName() + ": " + e.getMessage(), e.getSourceName(), e.getLineNumber());
        }
        if (t instanceof Evaluator.LocatedError) {
            Evaluator.LocatedError e = (Evaluator.LocatedError) t;
            return new EcmaScriptException(e.getMessage(), e.getSourceName(), e.getLineNumber());
        }
        if (t instanceof EvaluatorException) {
            return new EcmaScriptException(t.getMessage());
        }
        if (t instanceof InterruptedException) {
            return new FESI.Exceptions.EcmaScriptInterruptedException((InterruptedException) t);
        }
        return new EcmaScriptException(t.toString(), t);
    }
}
