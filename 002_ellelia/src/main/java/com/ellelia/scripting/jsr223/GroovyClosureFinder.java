/*
 * Lists the top-level methods a Groovy script defines by evaluating the script and then reading
 * the engine's private closure table through reflection. getMethods drives the work:
 * getGlobalClosuresMap finds the name-to-closure map, getClosureValue unwraps each entry to a
 * closure, the closure's parameter types are read reflectively, and shouldSkip drops members of
 * the generated script class such as getBinding or toString. The collected identifiers are sorted
 * before they are returned. Any failure on that path abandons the partial results and delegates to
 * the generic ScriptMethodResolver.
 */
package com.ellelia.scripting.jsr223;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.ScriptingInput;
import com.ellelia.util.ReflectionUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VariableResolver;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;

public class GroovyClosureFinder implements IScriptMethodResolver {
	private static final String NL_GROOVY = "groovy";
	private static final String NL_GLOBAL_CLOSURES = "globalClosures";
	private static final String NL_INTERNAL_MAP = "internalMap";
	private static final String NL_CLOSURE_CLASS = "groovy.lang.Closure";
	private static final String NL_GET_PARAMETER_TYPES = "getParameterTypes";
	private static final String NL_GET = "get";
	
	/**
	 * Lazily created shared instance; getInstance builds it on the first call.
	 */
	private static GroovyClosureFinder instance;
	private GroovyClosureFinder() {
		
	}
	
	public static GroovyClosureFinder getInstance() {
		if ( instance == null ) {
			instance = new GroovyClosureFinder();
		}
		return instance;
	}
	
	/**
	 * Matches by a case-insensitive substring of the factory's engine name, so any engine name
	 * containing groovy qualifies.
	 */
	public static boolean isGroovy ( ScriptEngine engine ) {
		return engine.getFactory().getEngineName().toLowerCase().contains( NL_GROOVY );
	}
	
	@Override
	public List<ScriptMethodIdentifier> getMethods(Object engine,
			ScriptingInput input, VariableResolver resolver)
			throws UserMethodException {
		// Casts and delegates; an engine object that is not a ScriptEngine raises
		// ClassCastException.
		return getMethods( (ScriptEngine)engine, input, resolver );
	}

	@Override
	public List<ScriptMethodIdentifier> getMethods(ScriptEngine engine, ScriptingInput input, VariableResolver resolver) throws UserMethodException {
		ArrayList<ScriptMethodIdentifier> ret = new ArrayList<ScriptMethodIdentifier>();
		// Evaluates the script first so the engine's closure table reflects the current input
		// before it is read.
		UScript.eval(engine, null, input, resolver);
		try {
			Map<String, Object> globalClosures = getGlobalClosuresMap( engine );

			if ( globalClosures != null ) {
				for ( Map.Entry<String, Object> entry : globalClosures.entrySet() ) {
					String name = entry.getKey();
					Object closure = getClosureValue( engine, entry );					
					// The closure's class is only known at run time, so getParameterTypes is found
					// and invoked reflectively; def parameters come back as java.lang.Object and
					// typed ones as their declared class.
					Method m = ReflectionUtil.getDeclaredMethod(closure.getClass(), NL_GET_PARAMETER_TYPES );
					m.setAccessible(true);
					Class<?>[] parameterTypes = (Class<?>[]) m.invoke( closure );
					if ( parameterTypes == null ) {
						parameterTypes = new Class[0]; //normalize no args to length 0
					}
					// Parameter types become identifier arguments by class name, e.g. hi(String
					// name) yields hi with [java.lang.String].
					if ( !shouldSkip( name, parameterTypes ) ) {
						ret.add( new ScriptMethodIdentifier( name, toStringArray( parameterTypes ) ) );
					}
				}
			}
		} catch ( Throwable t ) {
			// Throwable also covers a ClassCastException from the unchecked casts and a null
			// closure value; results gathered so far are discarded.
			Logger.getLogger().warn( t ); //something wrong with reflection?
			//fall back to the generic method finder
			return ScriptMethodResolver.getInstance().getMethods( engine, input, resolver );
		}
		
		// Sorting uses ScriptMethodIdentifier's natural order, so the result does not follow the
		// map's iteration order.
		Collections.sort( ret );
		return ret;
	}
	
	/**
	 * Reads the engine's private globalClosures field, accepting either a plain Map or a wrapper
	 * whose internalMap field holds it; a null internalMap yields null, which getMethods treats as
	 * no methods.
	 */
	private Map<String, Object> getGlobalClosuresMap( ScriptEngine engine ) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		Map<String, Object> ret = null;
		// getDeclaredField searches only the engine's exact class, not its superclasses, so an
		// engine subclass raises NoSuchFieldException and triggers the fallback in getMethods.
		Field globalClosuresField = engine.getClass().getDeclaredField( NL_GLOBAL_CLOSURES );
		globalClosuresField.setAccessible( true );
		Object globalClosures = globalClosuresField.get( engine );
		if ( globalClosures instanceof Map<?, ?> ) {
			ret = (Map<String, Object>) globalClosures;
		} else {
			//the map is wrapped; read it from the wrapper's internal field
			Field internalMapField = globalClosures.getClass().getDeclaredField( NL_INTERNAL_MAP );
			internalMapField.setAccessible( true );
			ret = (Map<String, Object>) internalMapField.get( globalClosures );			
		}
		
		return ret;
	}

	/**
	 * Returns the entry's value when it is already a groovy.lang.Closure; otherwise calls the
	 * holder's no-argument get() to obtain it.
	 */
	private Object getClosureValue( ScriptEngine engine, Map.Entry<String, Object> mapEntry ) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, ClassNotFoundException {
		Object ret = mapEntry.getValue();
		// Loads Closure through the engine's class loader so isInstance compares against the
		// Closure class the engine itself uses.
		Class<?> closureClass = engine.getClass().getClassLoader().loadClass(NL_CLOSURE_CLASS);
		if ( !closureClass.isInstance( ret ) ) {
			//the value is a holder; unwrap the closure through its get()
			Method getMethod = ReflectionUtil.getDeclaredMethod(ret.getClass(), NL_GET );
			ret = getMethod.invoke( ret );
		}
		return ret;
	}
	
	/**
	 * True for names that belong to the generated script class rather than the user's code. Most
	 * entries match on both name and exact parameter type names, so a user method sharing a name
	 * with a different signature, e.g. equals(String), is kept. Array parameters are compared by
	 * JVM names such as [Ljava.lang.String;.
	 */
	private boolean shouldSkip( String name, Class<?>[] paramTypes ) {
		// Prefix checks ignore case and parameter count, so any name starting with this$ or super$
		// is hidden.
		if ( StringUtil.startsWithIgnoreCase( name, "this$" ) || StringUtil.startsWithIgnoreCase( name, "super$" ) ) {
			return true; //skip trap doors
		} else if ( StringUtil.equals( name, "__$swapInit" ) && paramTypes.length == 0 ) {
			return true; //internal groovy method on the base class 
		} else if ( StringUtil.equals( name, "equals" ) && paramTypes.length == 1 && StringUtil.equals( paramTypes[0].getName(), "java.lang.Object" ) ) {
			return true;
		} else if ( StringUtil.equals( name, "evaluate" ) && paramTypes.length == 1 && StringUtil.equals( paramTypes[0].getName(), "java.io.File" ) ) {
			return true;
		} else if ( StringUtil.equals( name, "getBinding" ) && paramTypes.length == 0 ) {
			return true;
		} else if ( StringUtil.equals( name, "getClass" ) && paramTypes.length == 0 ) {
			return true;
		} else if ( StringUtil.equals( name, "getMetaClass" ) && paramTypes.length == 0 ) {
			return true;
		} else if ( StringUtil.equals( name, "getProperty" ) && paramTypes.length == 1 && StringUtil.equals( paramTypes[0].getName(), "java.lang.String" ) ) {
			return true;
		} else if ( StringUtil.equals( name, "hashCode" ) && paramTypes.length == 0 ) {
			return true;
		} else if ( StringUtil.equals( name, "invokeMethod" ) && paramTypes.length == 2 && StringUtil.equals( paramTypes[0].getName(), "java.lang.String" ) && StringUtil.equals( paramTypes[1].getName(), "java.lang.Object" ) ) {
			return true;
		} else if ( StringUtil.equals( name, "main" ) && paramTypes.length == 1 && StringUtil.equals( paramTypes[0].getName(), "[Ljava.lang.String;" ) ) {
			return true;
		} else if ( StringUtil.equals( name, "notify" ) && paramTypes.length == 0 ) {
			return true;
		} else if ( StringUtil.equals( name, "notifyAll" ) && paramTypes.length == 0 ) {
			return true;
		} else if ( StringUtil.equals( name, "print" ) && paramTypes.length == 1 && StringUtil.equals( paramTypes[0].getName(), "java.io.PrintWriter" ) ) {
			return true;
		} else if ( StringUtil.equals( name, "printf" ) && paramTypes.length == 2 && StringUtil.equals( paramTypes[0].getName(), "java.lang.String" ) && StringUtil.equals( paramTypes[1].getName(), "[Ljava.lang.Object;" ) ) {
			return true;
		} else if ( StringUtil.equals( name, "println" ) && paramTypes.length == 1 && StringUtil.equals( paramTypes[0].getName(), "java.io.PrintWriter" ) ) {
			return true;
		} else if ( StringUtil.equals( name, "run" ) && paramTypes.length == 2 && StringUtil.equals( paramTypes[0].getName(), "java.io.File" ) && StringUtil.equals( paramTypes[1].getName(), "[Ljava.lang.String;" ) ) {
			return true;
		} else if ( StringUtil.equals( name, "setMetaClass" ) && paramTypes.length == 1 && StringUtil.equals( paramTypes[0].getName(), "groovy.lang.MetaClass" ) ) {
			return true;
		} else if ( StringUtil.equals( name, "setBinding" ) && paramTypes.length == 1 && StringUtil.equals( paramTypes[0].getName(), "groovy.lang.Binding" ) ) {
			return true;
		} else if ( StringUtil.equals( name, "setProperty" ) && paramTypes.length == 2 ) {
			if ( StringUtil.equals( paramTypes[0].getName(), "java.lang.String" ) && StringUtil.equals( paramTypes[1].getName(), "java.lang.Object" ) ) {
				return true;
			}
		} else if ( StringUtil.equals( name, "toString" ) && paramTypes.length == 0 ) {
			return true;
		} else if ( StringUtil.equals( name, "wait" ) && paramTypes.length == 2 && StringUtil.equals( paramTypes[0].getName(), "long" ) && StringUtil.equals( paramTypes[1].getName(), "int" ) ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Maps each class to getName() in the same order; an empty array gives an empty result.
	 */
	private static String[] toStringArray( Class<?>[] classes ) {
		String[] ret = new String[classes.length];
		for ( int i = 0; i < classes.length; i++ ) {
			ret[i] = classes[i].getName();
		}
		return ret;
	}
	
}
