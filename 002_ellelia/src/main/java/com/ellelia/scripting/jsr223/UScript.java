/*
 * Static helpers that find, create and drive JSR 223 script engines. An engine is located by
 * matching a ScriptEngineIdentifier against the factories that a fresh ScriptEngineManager
 * discovers through the application class loader, using looser matching rules when stricter ones
 * fail. Evaluation compiles when the engine supports it and returns the compiled script so callers
 * can keep it; other engines evaluate text or a UTF-8 file directly. The Object-typed overloads
 * cast to the javax.script types and delegate, so passing anything else fails with
 * ClassCastException. Failures in compile, eval and function invocation surface as
 * UserMethodException.
 */
package com.ellelia.scripting.jsr223;

import com.ellelia.api.UserMethodException;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.scripting.ScriptingInput;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VariableResolver;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

public class UScript {

    /**
     * Key and accepted values of the JSR 223 THREADING factory parameter read by isThreadSafe.
     */
    private static final String NL_STATELESS = "STATELESS";
    private static final String NL_THREAD_ISOLATED = "THREAD-ISOLATED";
    private static final String NL_THREADING = "THREADING";

    public static IScriptMethodResolver getScriptMethodResolver(Object engine) {
        return getScriptMethodResolver((ScriptEngine) engine);
    }

    public static IScriptMethodResolver getScriptMethodResolver(ScriptEngine engine) {
        IScriptMethodResolver ret = null;
        // Groovy is checked before Rhino, and any other engine gets the generic resolver.
        if(GroovyClosureFinder.isGroovy(engine)) {
            ret = GroovyClosureFinder.getInstance();
        } else if(RhinoMethodResolver.isRhino(engine)) {
            ret = RhinoMethodResolver.getInstance();
        } else {
            ret = ScriptMethodResolver.getInstance();
        }
        return ret;
    }

    public static Object eval(Object engineCache, Object compiledCache, ScriptingInput input, VariableResolver resolver) throws UserMethodException {
        return eval((ScriptEngine) engineCache, (CompiledScript) compiledCache, input, resolver);
    }

    public static Object eval(ScriptEngine engine, CompiledScript compiled, ScriptingInput input, VariableResolver resolver) throws UserMethodException {
        // For a Compilable engine, a null compiled argument triggers compilation, and the compiled
        // script is returned so the caller can pass it back next time and skip recompiling;
        // compile already throws UserMethodException, so it sits outside the try.
        if(engine instanceof Compilable) {
            if(compiled == null) {
                compiled = compile((Compilable) engine, input, resolver);
            }
            try {
                compiled.eval();
            } catch(Throwable t) {
                throw new UserMethodException(t);
            }
            return compiled;
        } else {
            // Nothing is cached on this path, so null is returned; if the file input resolves to
            // no location, nothing is evaluated and no error is raised.
            try {
                if(input.getUseText()) {
                    engine.eval(input.getText());
                } else {
                    BaseLocation loc = input.getFile(resolver);
                    if(loc != null) {
                        Reader reader = loc.openReader("UTF-8");
                        try {
                            engine.eval(reader);
                        } finally {
                            reader.close();
                        }
                    }
                }
           } catch (Throwable t) {
               throw new UserMethodException(t);
           }
           return null;
        }
    }

    /**
     * Compiles either the inline text or the resolved file read as UTF-8; the reader is closed in
     * finally even when compilation fails.
     */
    public static CompiledScript compile(Compilable engine, ScriptingInput input, VariableResolver resolver) throws UserMethodException {
        CompiledScript ret = null;
        try {
            if(input.getUseText()) {
                ret = engine.compile(input.getText());
            } else {
                BaseLocation loc = input.getFile(resolver);
                if(loc != null) {
                    Reader reader = loc.openReader("UTF-8");
                    try {
                        ret = engine.compile(reader);
                    } finally {
                        reader.close();
                    }
                }
            }
        } catch (Throwable t) {
            throw new UserMethodException(t);
        }
        // A null result, for example when the file input resolves to no location, becomes a
        // wrapped FileNotFoundException, so callers never receive null.
        if(ret == null) {
            throw new UserMethodException(new FileNotFoundException());
        }
        return ret;
    }

    public static Object invokeFunction(Object engine, String name, Object... args) throws UserMethodException {
        return invokeFunction((ScriptEngine) engine, name, args);
    }

    /**
     * Engines that do not implement javax.script.Invocable return null instead of failing, so null
     * can mean a non-invocable engine or a function that returned null.
     */
    public static Object invokeFunction(ScriptEngine engine, String name, Object... args) throws UserMethodException {
        Object ret = null;
        if(engine instanceof Invocable) {
            Invocable invocable = (Invocable) engine;
            try {
                ret = invocable.invokeFunction(name, args);
            } catch (Throwable t) {
                throw new UserMethodException(t);
            }
        }
        return ret;
    }

    public static boolean isInvocable(Object engine) {
        return isInvocable((ScriptEngine) engine);
    }

    public static boolean isInvocable(ScriptEngine engine) {
        return engine instanceof Invocable;
    }

    public static void put(Object engine, String key, Object value) {
        ((ScriptEngine) engine).put(key, value);
    }

    /**
     * Matches name case-insensitively as a substring of each factory's engine name or language
     * name and returns the first hit in factory order, or null when none match; name must not be
     * null. For example, "script" matches any engine whose language name contains "Script".
     */
    public static ScriptEngineIdentifier getScriptEngineIdentifier(String name) {
        List<ScriptEngineIdentifier> idents = getScriptEngineIdentifiers();
         for(ScriptEngineIdentifier ident : idents) {
            if(ident.getEngineName().toLowerCase().contains(name.toLowerCase())
             || ident.getLanguageName().toLowerCase().contains(name.toLowerCase())
              ) {
                return ident;
            }
        }
        return null;
    }

    public static List<ScriptEngineIdentifier> getScriptEngineIdentifiers() {
        // A new manager is built on each call with the class loader from the system-properties
        // preference provider, and one identifier is made per discovered factory.
        ScriptEngineManager manager = new ScriptEngineManager(AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader());
        List<ScriptEngineFactory> factories = manager.getEngineFactories();
        List<ScriptEngineIdentifier> ret = new ArrayList<ScriptEngineIdentifier>(factories.size());
         for(ScriptEngineFactory factory : factories) {
            ret.add(new ScriptEngineIdentifier(factory.getClass().getName(), factory.getEngineName(), factory.getLanguageName()));
        }
        return ret;
    }

    public static Object getScriptEngineSafe(ScriptEngineIdentifier engineIdentifier) throws ScriptEngineNotFoundException {
        return getScriptEngine(engineIdentifier);
    }

    public static ScriptEngine getScriptEngine(ScriptEngineIdentifier engineIdentifier) throws ScriptEngineNotFoundException {
        return getScriptEngineFactory(engineIdentifier).getScriptEngine();
    }

    /**
     * Tries four passes, each run only when the earlier ones found nothing: factory class name and
     * engine name both equal, class name alone, engine name alone, then language name alone. An
     * identifier whose factory class is absent can therefore still find an engine with the same
     * engine or language name.
     */
    public static ScriptEngineFactory getScriptEngineFactory(ScriptEngineIdentifier engineIdentifier) throws ScriptEngineNotFoundException {
        // A null identifier is reported as not found rather than matched.
        if(engineIdentifier == null) {
            throw new ScriptEngineNotFoundException(engineIdentifier);
        }

        ScriptEngineFactory ret = null;
        ScriptEngineManager manager = new ScriptEngineManager(AppPreferenceProvider.getSystemPropertiesPreferenceProvider().getClassLoader());
        List<ScriptEngineFactory> factories = manager.getEngineFactories();
        List<ScriptEngineFactory> candidates = new ArrayList<ScriptEngineFactory>(factories.size());
        for(ScriptEngineFactory factory : factories) {
            if(StringUtil.equals(factory.getClass().getName(), engineIdentifier.getFactoryClassName())) {
                if(StringUtil.equals(factory.getEngineName(), engineIdentifier.getEngineName())) {
                    candidates.add(factory);
                }
            }
        }

        if(candidates.size() == 0) {
            for(ScriptEngineFactory factory : factories) {
                if(StringUtil.equals(factory.getClass().getName(), engineIdentifier.getFactoryClassName())) {
                    candidates.add(factory);
                }
            }
        }

        if(candidates.size() == 0) {
            for(ScriptEngineFactory factory : factories) {
                if(StringUtil.equals(factory.getEngineName(), engineIdentifier.getEngineName())) {
                    candidates.add(factory);
                }
            }
        }

        if(candidates.size() == 0) {
            for(ScriptEngineFactory factory : factories) {
                if(StringUtil.equals(factory.getLanguageName(), engineIdentifier.getLanguageName())) {
                    candidates.add(factory);
                }
            }
        }

        // With no candidate after all passes the lookup fails; otherwise the first candidate is
        // the default.
        if(candidates.size() == 0) {
            throw new ScriptEngineNotFoundException(engineIdentifier);
        } else {
            ret = candidates.get(0);
        }

        // When several candidates remain, the first one whose factory class name matches replaces
        // the default.
        if(candidates.size() > 1) {
            for(ScriptEngineFactory candidate : candidates) {
                if(StringUtil.equals(candidate.getClass().getName(), engineIdentifier.getFactoryClassName())) {
                    ret = candidate;
                    break;
                }
            }
            if(ret == null) {
                for(ScriptEngineFactory candidate : candidates) {
                    if(StringUtil.equals(candidate.getEngineName(), engineIdentifier.getEngineName())) {
                        ret = candidate;
                        break;
                    }
                }
            }
            if(ret == null) {
                for(ScriptEngineFactory candidate : candidates) {
                    if(StringUtil.equals(candidate.getLanguageName(), engineIdentifier.getLanguageName())) {
                        ret = candidate;
                        break;
                    }
                }
            }
        }

        if(ret == null) {
            ret = candidates.get(0);
        }

        return ret;
    }

    /**
     * True only when the factory declares THREAD-ISOLATED or STATELESS; a MULTITHREADED or null
     * THREADING value, or an object that is not a ScriptEngine, gives false.
     */
    public static boolean isThreadSafe(Object engine) {
        if(engine instanceof ScriptEngine) {
            ScriptEngine scriptEngine = (ScriptEngine) engine;
            ScriptEngineFactory factory = scriptEngine.getFactory();
            Object threading = factory.getParameter(NL_THREADING);
            if(NL_THREAD_ISOLATED.equals(threading) || NL_STATELESS.equals(threading)) {
                return true;
            }
        }
        return false;
    }

}
