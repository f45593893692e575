// Stand-in: replaces FESI.Interpreter.Evaluator of the customised FESI EcmaScript interpreter
// (no registry serves it). Written from the callers; the scripts are parsed and run by Rhino
// (rhino:js), in its interpreted mode so that long scripts can be stopped.
package FESI.Interpreter;

import FESI.AST.SimpleNode;
import FESI.Data.ConstructedFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionCallBackObject;
import FESI.Data.GlobalObject;
import FESI.Data.GlobalObjectFactory;
import FESI.Data.JSWrapper;
import FESI.Data.RhinoValues;
import FESI.Data.ScopeLink;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.EcmaScriptInterruptedException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * Evaluates scripts against a global object. Subclasses may supply their own global object
 * (through a GlobalObjectFactory), their own prototypes, and a checkTermination that stops
 * scripts running too long.
 */
public class Evaluator
{
    /** The extensions addMExtension knows; both are part of the engine here. */
    private static final String EXT_REGEXP = "FESI.Extensions.OptionalRegExp";

    private static final String EXT_JAVA_ACCESS = "FESI.Extensions.JavaAccess";

    /** How many script instructions run between calls of checkTermination. */
    private static final int CHECK_INTERVAL = 100;

    private static final ThreadLocal<List<Evaluator>> RUNNING = new ThreadLocal<List<Evaluator>>() {
        protected List<Evaluator> initialValue()
        {
            return new ArrayList<Evaluator>();
        }
    };

    private GlobalObject globalObject;

    private final Set<String> extensions = new HashSet<String>();

    private FunctionCallBackObject callBack;

    /** An evaluator with a plain global object. */
    public Evaluator()
    {
        try {
            globalObject = GlobalObject.makeGlobalObject(this, null);
        } catch (EcmaScriptException e) {
            throw new FESI.Exceptions.ProgrammingError("Cannot make the global object: " + e.getMessage());
        }
    }

    /** An evaluator whose global object the factory makes (a plain one when null). */
    public Evaluator(GlobalObjectFactory factory) throws EcmaScriptException
    {
        globalObject = GlobalObject.makeGlobalObject(this, factory);
    }

    // ------------------------------------------------------------------ Rhino context

    /** A Rhino context that lets the running evaluator check for termination. */
    private static final class CheckingContext extends Context
    {
        CheckingContext()
        {
            setOptimizationLevel(-1);
            setInstructionObserverThreshold(CHECK_INTERVAL);
            setErrorReporter(new Reporter());
            setWrapFactory(new ValueWrapFactory());
        }

        protected void observeInstructionCount(int instructionCount)
        {
            List<Evaluator> running = RUNNING.get();
            if (!running.isEmpty()) {
                running.get(running.size() - 1).checkTermination(null);
            }
        }
    }

    /**
     * Hands script values that Java code returns (ESValue, JSWrapper) to scripts as themselves
     * rather than as Java objects.
     */
    private static final class ValueWrapFactory extends WrapFactory
    {
        public Object wrap(Context cx, Scriptable scope, Object obj, Class staticType)
        {
            if (obj instanceof ESValue) {
                return RhinoValues.toRhino((ESValue) obj, null);
            }
            if (obj instanceof JSWrapper) {
                return RhinoValues.toScriptable(((JSWrapper) obj).getESObject());
            }
            return super.wrap(cx, scope, obj, staticType);
        }

        public Scriptable wrapNewObject(Context cx, Scriptable scope, Object obj)
        {
            if (obj instanceof ESObject) {
                return RhinoValues.toScriptable((ESObject) obj);
            }
            if (obj instanceof JSWrapper) {
                return RhinoValues.toScriptable(((JSWrapper) obj).getESObject());
            }
            return super.wrapNewObject(cx, scope, obj);
        }
    }

    /** A syntax or runtime error with the place in the script where it happened. */
    public static final class LocatedError extends EvaluatorException
    {
        private final String sourceName;

        private final int line;

        LocatedError(String message, String sourceName, int line)
        {
            super(message);
            this.sourceName = sourceName;
            this.line = line;
        }

        public String getSourceName()
        {
            return sourceName;
        }

        public int getLineNumber()
        {
            return line;
        }
    }

    private static final class Reporter implements ErrorReporter
    {
        public void warning(String message, String sourceName, int line, String lineSource, int lineOffset)
        {
        }

        public void error(String message, String sourceName, int line, String lineSource, int lineOffset)
        {
            throw new LocatedError(message, sourceName, line);
        }

        public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource,
            int lineOffset)
        {
            return new LocatedError(message, sourceName, line);
        }
    }

    /**
     * Enters the Rhino context of this thread for work of evaluator ev; every call must be
     * matched by exitContext().
     */
    public static Context enterContext(Evaluator ev)
    {
        Context cx = Context.getCurrentContext();
        if (cx == null) {
            cx = Context.enter(new CheckingContext());
        } else {
            cx = Context.enter();
        }
        RUNNING.get().add(ev);
        return cx;
    }

    /** Leaves the context entered by enterContext. */
    public static void exitContext()
    {
        List<Evaluator> running = RUNNING.get();
        if (!running.isEmpty()) {
            running.remove(running.size() - 1);
        }
        Context.exit();
    }

    // ------------------------------------------------------------------ global object

    public GlobalObject getGlobalObject()
    {
        return globalObject;
    }

    /** Makes another global object the one scripts run against. */
    public void setGlobalObject(GlobalObject global)
    {
        globalObject = global;
    }

    /** The Rhino scope of the global object. */
    public Scriptable getTopScope()
    {
        GlobalObject g = currentGlobal();
        return g == null ? null : RhinoValues.toScriptable(g);
    }

    private GlobalObject currentGlobal()
    {
        if (globalObject != null) {
            return globalObject;
        }
        return GlobalObject.getGlobalObjectBeingMade();
    }

    public ESObject getObjectPrototype()
    {
        GlobalObject g = currentGlobal();
        return g == null ? null : g.getObjectPrototype();
    }

    public ESObject getFunctionPrototype()
    {
        GlobalObject g = currentGlobal();
        return g == null ? null : g.getFunctionPrototype();
    }

    public ESObject getArrayPrototype()
    {
        GlobalObject g = currentGlobal();
        return g == null ? null : g.getArrayPrototype();
    }

    public ESObject getStringPrototype()
    {
        GlobalObject g = currentGlobal();
        return g == null ? null : g.getStringPrototype();
    }

    public ESObject getNumberPrototype()
    {
        GlobalObject g = currentGlobal();
        return g == null ? null : g.getNumberPrototype();
    }

    public ESObject getBooleanPrototype()
    {
        GlobalObject g = currentGlobal();
        return g == null ? null : g.getBooleanPrototype();
    }

    public ESObject getDatePrototype()
    {
        GlobalObject g = currentGlobal();
        return g == null ? null : g.getDatePrototype();
    }

    /** A primitive boxed as an object (String, Number or Boolean object); objects stay. */
    public ESObject toESObject(ESValue value) throws EcmaScriptException
    {
        if (value instanceof ESObject) {
            return (ESObject) value;
        }
        if (value == null || value == ESUndefined.theUndefined || value == FESI.Data.ESNull.theNull) {
            throw new EcmaScriptException("Cannot convert " + value + " to an object");
        }
        Context cx = enterContext(this);
        try {
            return (ESObject) RhinoValues.toES(Context.toObject(RhinoValues.toRhino(value, this), getTopScope()), this);
        } catch (RuntimeException | RhinoValues.ScriptAbort e) {
            throw RhinoValues.toEcmaScriptException(e);
        } finally {
            exitContext();
        }
    }

    /**
     * Adds a mandatory extension by class name.
     */
    protected void addMExtension(String extensionName) throws EcmaScriptException
    {
        addMandatoryExtension(extensionName, true);
    }

    /**
     * Adds an extension by class name. "FESI.Extensions.OptionalRegExp" (regular expressions)
     * and "FESI.Extensions.JavaAccess" (Packages, java) are built into the engine; another
     * is refused with an exception when it is mandatory, and skipped otherwise.
     */
    public void addMandatoryExtension(String extensionName, boolean mandatory) throws EcmaScriptException
    {
        if (!EXT_REGEXP.equals(extensionName) && !EXT_JAVA_ACCESS.equals(extensionName)) {
            if (mandatory) {
                throw new EcmaScriptException("Unknown extension: " + extensionName);
            }
            return;
        }
        extensions.add(extensionName);
    }

    /** True if addMExtension added the extension. */
    public boolean hasExtension(String extensionName)
    {
        return extensions.contains(extensionName);
    }

    /** Tells callBack of each function the following evaluations declare; null stops it. */
    public void setCallBack(FunctionCallBackObject callBack)
    {
        this.callBack = callBack;
    }

    // ------------------------------------------------------------------ termination

    /**
     * Called while a script runs. Stops it when the thread is interrupted; subclasses add their
     * own limits and call terminate.
     */
    protected void checkTermination(SimpleNode node)
    {
        if (Thread.currentThread().isInterrupted()) {
            Thread.interrupted();
            throw RhinoValues.toRhinoError(new EcmaScriptInterruptedException(new InterruptedException()));
        }
    }

    /** Stops the running script; the evaluation throws an EcmaScriptException. */
    protected void terminate(SimpleNode node, boolean timedOut)
    {
        EcmaScriptException e = new EcmaScriptException(timedOut
            ? "Script evaluation stopped: time limit exceeded" : "Script evaluation stopped");
        if (node != null) {
            e.setLocation(node.getSourceName(), node.getLineNumber());
        }
        throw new TerminatedError(e);
    }

    /** Stops a script; scripts cannot catch it. */
    private static final class TerminatedError extends Error
    {
        final EcmaScriptException error;

        TerminatedError(EcmaScriptException error)
        {
            super(error.getMessage());
            this.error = error;
        }
    }

    // ------------------------------------------------------------------ evaluation

    public ESValue evaluate(String source) throws EcmaScriptException
    {
        return run(source, null, null, null, false);
    }

    /**
     * Evaluates source with thisObject as this (the global object when null). With
     * acceptReturn a return statement at the top ends the script with its value.
     */
    public ESValue evaluate(String source, ESObject thisObject, boolean acceptReturn) throws EcmaScriptException
    {
        return run(source, thisObject, null, null, acceptReturn);
    }

    /** As evaluate(String, ESObject, boolean), looking names up in scope first. */
    public ESValue evaluate(String source, ESObject thisObject, ScopeChain scope, boolean acceptReturn)
        throws EcmaScriptException
    {
        return run(source, thisObject, scope, null, acceptReturn);
    }

    /** Evaluates the script read from reader; es names it in error messages. */
    public ESValue evaluate(Reader reader, ESObject thisObject, EvaluationSource es, boolean acceptReturn)
        throws EcmaScriptException
    {
        return run(read(reader), thisObject, null, es, acceptReturn);
    }

    public ESValue evaluate(Reader reader, ESObject thisObject, ScopeChain scope, EvaluationSource es,
        boolean acceptReturn) throws EcmaScriptException
    {
        return run(read(reader), thisObject, scope, es, acceptReturn);
    }

    private static String read(Reader reader) throws EcmaScriptException
    {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        try {
            for (int n; (n = reader.read(buf)) > 0;) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            throw new EcmaScriptException("Cannot read script: " + e.getMessage(), e);
        }
        return sb.toString();
    }

    /**
     * Makes a function from its body, with the parameter names given, whose free names are
     * looked up in scope (the global object when null).
     */
    public ConstructedFunctionObject createFunction(String name, String[] parameters, String body, ScopeChain scope)
        throws EcmaScriptException
    {
        StringBuilder src = new StringBuilder("function ");
        src.append(name == null ? "anonymous" : name).append('(');
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            src.append(i > 0 ? ", " : "").append(parameters[i]);
        }
        src.append(") {\n").append(body).append("\n}");
        Context cx = enterContext(this);
        try {
            Scriptable scopeObj = scope == null ? getTopScope() : toRhinoScope(scope);
            Function f = cx.compileFunction(scopeObj, src.toString(), name == null ? "<function>" : name, 0, null);
            return (ConstructedFunctionObject) RhinoValues.toES(f, this);
        } catch (RuntimeException | Error e) {
            throw toException(e);
        } finally {
            exitContext();
        }
    }

    private Scriptable toRhinoScope(ScopeChain scope)
    {
        if (scope == null) {
            return null;
        }
        Scriptable parent = toRhinoScope(scope.previousScope());
        Scriptable target = RhinoValues.toScriptable(scope.getElement());
        if (parent == null && target == getTopScope()) {
            return target;
        }
        return new ScopeLink(target, parent == null ? getTopScope() : parent);
    }

    private ESValue run(String source, ESObject thisObject, ScopeChain scope, EvaluationSource es,
        boolean acceptReturn) throws EcmaScriptException
    {
        String name = es == null ? "<script>" : es.toString();
        int line = es == null ? 1 : es.getLineNumber();
        Map<String, Object> before = callBack == null ? null : functions();
        Context cx = enterContext(this);
        try {
            Scriptable top = getTopScope();
            Scriptable scopeObj = scope == null ? top : toRhinoScope(scope);
            Scriptable thisObj = thisObject == null ? top : RhinoValues.toScriptable(thisObject);
            Object result;
            try {
                result = exec(cx, scopeObj, thisObj, source, name, line);
            } catch (EvaluatorException | EcmaError e) {
                if (!acceptReturn || source.indexOf("return") < 0 || e.getMessage() == null
                    || e.getMessage().indexOf("return") < 0) {
                    throw e;
                }
                // A return at the top: run the script as the body of a function.
                Function f = cx.compileFunction(scopeObj, "function(){\n" + source + "\n}", name, line - 1, null);
                result = f.call(cx, scopeObj, thisObj, new Object[0]);
            }
            return RhinoValues.toES(result, this);
        } catch (RuntimeException | Error | JavaScriptException e) {
            throw toException(e);
        } finally {
            exitContext();
            if (before != null) {
                reportFunctions(before);
            }
        }
    }

    private static Object exec(Context cx, Scriptable scope, Scriptable thisObj, String source, String name, int line)
        throws JavaScriptException
    {
        if (thisObj == scope) {
            return cx.evaluateString(scope, source, name, line, null);
        }
        Script script;
        try {
            script = cx.compileReader(scope, new java.io.StringReader(source), name, line, null);
        } catch (IOException e) {
            throw new EvaluatorException(e.getMessage());
        }
        if (script instanceof Function) {
            return ((Function) script).call(cx, scope, thisObj, new Object[0]);
        }
        return script.exec(cx, scope);
    }

    private static EcmaScriptException toException(Throwable t)
    {
        if (t instanceof TerminatedError) {
            return ((TerminatedError) t).error;
        }
        for (Throwable c = t.getCause(); c != null && c != c.getCause(); c = c.getCause()) {
            if (c instanceof TerminatedError) {
                return ((TerminatedError) c).error;
            }
        }
        if (t instanceof Error && !(t instanceof RhinoValues.ScriptAbort)) {
            throw (Error) t;
        }
        return RhinoValues.toEcmaScriptException(t);
    }

    /** The script functions held by the global object, by name. */
    private Map<String, Object> functions()
    {
        Map<String, Object> m = new HashMap<String, Object>();
        GlobalObject g = globalObject;
        if (g == null) {
            return m;
        }
        for (Enumeration<String> e = g.getProperties(true); e.hasMoreElements();) {
            String n = e.nextElement();
            try {
                ESValue v = g.getProperty(n, n.hashCode());
                if (v instanceof ConstructedFunctionObject && ((ESObject) v).getPeer() instanceof NativeFunction) {
                    m.put(n, ((ESObject) v).getPeer());
                }
            } catch (EcmaScriptException ex) {
                // a property that cannot be read is not a declared function
            }
        }
        return m;
    }

    /** Tells the callback of the functions declared since before was taken. */
    private void reportFunctions(Map<String, Object> before)
    {
        FunctionCallBackObject cb = callBack;
        if (cb == null) {
            return;
        }
        Map<String, Object> after = functions();
        GlobalObject g = globalObject;
        for (Enumeration<String> e = g.getProperties(true); e.hasMoreElements();) {
            String n = e.nextElement();
            Object f = after.get(n);
            if (f != null && before.get(n) != f) {
                ConstructedFunctionObject cfo = (ConstructedFunctionObject) RhinoValues.toES(f, this);
                cb.setFunction(cfo, cfo.getArguments());
            }
        }
    }
}
