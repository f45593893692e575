/*
 * Lists the top-level functions that a Rhino-based JSR-223 engine defines after it evaluates the
 * script, by reflecting into the engine's internal runtime scope. getMethods first evaluates the
 * input. It then obtains the scope through getRuntimeScope and enumerates the scope's property
 * ids. Each property is read through a two-argument get whose first parameter is a String. Values
 * that expose getFunctionName and getArity become identifiers with placeholder argument names. If
 * anything else goes wrong while reflecting, the partial list is discarded and the generic
 * ScriptMethodResolver is used instead.
 */
package com.ellelia.scripting.jsr223;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.ScriptingInput;
import com.ellelia.util.ReflectionUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VariableResolver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;

public class RhinoMethodResolver implements IScriptMethodResolver {
	/**
	 * Substring that isRhino looks for in the lowercased engine name; the other NL_ constants name
	 * members reached by reflection.
	 */
	private static final String NL_RHINO = "rhino";
	private static final String NL_GET_RUNTIME_SCOPE = "getRuntimeScope";
	private static final String NL_GET_IDS = "getIds";
	private static final String NL_GET_FUNCTION_NAME = "getFunctionName";
	private static final String NL_ARITY = "getArity";
	private static final String NL_GET = "get";
	private static final String NL_ARG = "arg";
	private static final String NL_PRINT = "print";
	private static final String NL_PRINTLN = "println";
	private static RhinoMethodResolver instance;
	private RhinoMethodResolver() {
		
	}
	
	/**
	 * Creates the shared instance lazily on the first call.
	 */
	public static RhinoMethodResolver getInstance() {
		if ( instance == null ) {
			instance = new RhinoMethodResolver();
		}
		return instance;
	}
	
	/**
	 * Matches any engine whose factory name contains "rhino" in any letter case, e.g. "Mozilla
	 * Rhino".
	 */
	public static boolean isRhino ( ScriptEngine engine ) {
		return engine.getFactory().getEngineName().toLowerCase().contains( NL_RHINO );
	}
	
	@Override
	public List<ScriptMethodIdentifier> getMethods(Object engine,
			ScriptingInput input, VariableResolver resolver)
			throws UserMethodException {
		// Casts so that the ScriptEngine overload does the work; an argument that is not a
		// ScriptEngine raises ClassCastException.
		return getMethods( (ScriptEngine)engine, input, resolver );
	}

	@Override
	public List<ScriptMethodIdentifier> getMethods(ScriptEngine engine, ScriptingInput input, VariableResolver resolver) throws UserMethodException {
		ArrayList<ScriptMethodIdentifier> ret = new ArrayList<ScriptMethodIdentifier>();

		// The script must be evaluated first so that its function definitions exist in the engine
		// scope before the scope is inspected.
		UScript.eval(engine, null, input, resolver);
		try {
			//getRuntimeScope
			Method getRuntimeScope = engine.getClass().getDeclaredMethod( NL_GET_RUNTIME_SCOPE, ScriptContext.class );
			// getDeclaredMethod searches only the engine's own class, and setAccessible is needed
			// because the method need not be public.
			getRuntimeScope.setAccessible( true );
			Object scriptable = getRuntimeScope.invoke( engine, engine.getContext() );
			//collect the ids of the scope's properties
			Method getIds = ReflectionUtil.getDeclaredMethod(scriptable.getClass(), NL_GET_IDS );
			// The property reader is found by name and parameter shape rather than by an exact
			// signature.
			Method getProperty = getGetPropertyMethod( scriptable );
			getIds.setAccessible( true );
			getProperty.setAccessible( true );
			Object[] ids = (Object[]) getIds.invoke( scriptable );
			for ( Object id : ids ) {
				try {
					// Each id is passed in string form, and the scope itself is passed as the
					// start object.
					Object function = getProperty.invoke( scriptable, String.valueOf( id ), scriptable );
					if ( function == null ) {
						continue; //null value; not a function
					}
					// The catch below treats NoSuchMethodException as a property that is not a
					// function, and moves on to the next id.
					Method getFunctionName = ReflectionUtil.getDeclaredMethod(function.getClass(), NL_GET_FUNCTION_NAME );
					Method getArity = ReflectionUtil.getDeclaredMethod(function.getClass(), NL_ARITY );
					getFunctionName.setAccessible( true );
					getArity.setAccessible( true );
					String functionName = (String) getFunctionName.invoke( function );
					Integer arity = (Integer) getArity.invoke( function );
					// Placeholder names follow the arity: arity 3 gives arg0, arg1, arg2, the same
					// names ScriptCode binds in the engine context.
					String[] args = new String[arity.intValue()];
					for ( int argIndex = 0; argIndex < args.length; argIndex++ ) {
						args[argIndex] = NL_ARG + argIndex;
					}
					if ( !shouldSkip( functionName, arity ) ) {
						ret.add( new ScriptMethodIdentifier( functionName, args ) );
					}
				} catch ( NoSuchMethodException nsme ) {
					//not a function; skip this id
				} catch ( InvocationTargetException ite ) {
					//cannot grab this function; skip this id
				}
			}
		} catch ( Throwable t ) {
			// Failures here, including those in getRuntimeScope or getIds, drop the partial list
			// and delegate to the generic resolver.
			Logger.getLogger().warn( t ); //something wrong with reflection?
			//fall back to the generic method finder
			return ScriptMethodResolver.getInstance().getMethods( engine, input, resolver );
		}
		
		return ret;
	}
	
	/**
	 * True only for println with arity 1 and print with arity 2; a user-defined print(x) with
	 * arity 1 is kept.
	 */
	private boolean shouldSkip( String name, int arity ) {
		if (( StringUtil.equals( name, NL_PRINTLN ) && arity == 1 ) || ( StringUtil.equals( name, NL_PRINT ) && arity == 2 )) {
			//hide the built-in print helpers
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the first declared method named get that takes two parameters, the first of them a
	 * String. Inherited methods are not searched. If no method matches, the NoSuchMethodException
	 * reaches the outer catch and triggers the fallback.
	 */
	private Method getGetPropertyMethod( Object scriptable ) throws NoSuchMethodException {
		Method[] methods = scriptable.getClass().getDeclaredMethods();
		for ( Method m : methods ) {
			if ( NL_GET.equals( m.getName() ) ) { //then check signature matches
				Class[] params = m.getParameterTypes();
				if ( params != null && params.length == 2 ) {
					if ( String.class.equals( params[0] ) ) {
						return m;
					}
				}
			}
		}
		throw new NoSuchMethodException();
	}
	
}
