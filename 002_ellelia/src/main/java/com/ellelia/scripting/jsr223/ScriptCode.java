/*
 * User code backed by a JSR-223 engine, which is chosen through a ScriptEngineIdentifier. The code
 * evaluates its script input and lists callable functions through the resolver that UScript
 * selects for the engine. It either invokes a named function or runs the whole script with the
 * arguments bound as arg0, arg1 and so on. Engines are cached together with their compiled script:
 * the latest one in _engine, and one per thread in _engineLocal for engines that are not
 * thread-safe. A cached engine is stale once the input's last-modified time reaches the engine's
 * creation time. Serialization writes a version byte, then the superclass state, then the engine
 * identifier.
 */
package com.ellelia.scripting.jsr223;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.ScriptedUserCode;
import com.ellelia.scripting.ScriptingConstants;
import com.ellelia.scripting.ScriptingInput;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserCodeArguments;
import com.ellelia.scripting.UserLanguage;
import com.ellelia.scripting.UserMethodIdentifier;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.NotYetImplementedException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class ScriptCode extends ScriptedUserCode {
	/**
	 * The only format version that readExternal accepts and writeExternal writes.
	 */
	private static final int VERSION = 1;
	/**
	 * Same prefix as RhinoMethodResolver's placeholders, so listed argument names match the bound
	 * variables.
	 */
	private static final String NL_ARG = "arg";
	private ScriptEngineIdentifier _engineIdentifier;
	/**
	 * Most recently created engine; volatile so that reads outside the lock in getEngine see the
	 * latest assignment from getEngineHelper.
	 */
	private volatile EngineCompiledCombo _engine;
	/**
	 * Per-thread engine used when UScript reports the engine as not thread-safe; only
	 * getEngineHelper sets it.
	 */
	private ThreadLocal<EngineCompiledCombo>	 _engineLocal;
	/**
	 * Result of the last successful method listing; null until one succeeds.
	 */
	private List<ScriptMethodIdentifier> _identifiers;
	
	public ScriptCode() {
		// Uses a default identifier and empty input; readExternal replaces the identifier.
		this( new ScriptEngineIdentifier(), new ScriptingInput() );
	}
	
	public ScriptCode( ScriptEngineIdentifier engineIdentifier, ScriptingInput input ) {
		super( input );
		_engineIdentifier = engineIdentifier;
		_engineLocal = new ThreadLocal<EngineCompiledCombo>();
	}
	
	@Override
	public void eval(ScriptingInput input, VariableResolver resolver) throws UserMethodException {
		// Uses an engine obtained from UScript rather than the cached combos, so _engine and
		// _engineLocal are left untouched.
		Object engine = UScript.getScriptEngineSafe( _engineIdentifier );
		UScript.eval( engine, null, input, resolver );
	}

	@Override
	public Iterator<ScriptMethodIdentifier> getMethods( ScriptingInput input, VariableResolver resolver ) {
		// Reuse the cached identifiers while the engine is still current
		if ( !initializeEngine( resolver ) && _identifiers != null ) {
			// While the engine is current, the cached list is returned without re-evaluating; if
			// none was ever computed, it is computed below.
			return _identifiers.iterator();
		}
		
		try {
			Object engine = UScript.getScriptEngineSafe( _engineIdentifier );
			IScriptMethodResolver methodResolver = UScript.getScriptMethodResolver( engine );
			// initializeEngine only tests for staleness and nothing here sets _engine, so until
			// invoke creates an engine, every call resolves the methods again.
			_identifiers = methodResolver.getMethods( engine, input, resolver );
		} catch (UserMethodException ume) {
			// Log and keep whatever identifiers were found before
			Logger.getLogger().warn( ume );
		}
		
		// Returns an empty iterator when no listing has ever succeeded.
		return _identifiers != null ? _identifiers.iterator() : new EmptyIterator<ScriptMethodIdentifier>();
	}

	@Override
	protected UserMethodIdentifier createDefaultIdentifier() {
		return new ScriptMethodIdentifier();
	}

	@Override
	public UserLanguage getLanguage() {
		return new ScriptLanguage( _engineIdentifier );
	}

	@Override
	public Class<? extends UserLanguage> getLanguageClass() {
		return ScriptLanguage.class;
	}

	@Override
	protected Object invoke( UserMethodIdentifier id, UserCodeArguments arguments, VariableResolver resolver ) throws UserMethodException {
		Object ret = null;
		// Only a ScriptMethodIdentifier carries the method name that selects the function.
		if (!( id instanceof ScriptMethodIdentifier )) {
			throw new UserMethodException( ScriptingConstants.get( "unexpected.method" ) + id );
		}
		
		ScriptMethodIdentifier scriptMethodId = (ScriptMethodIdentifier) id;
		Object[] args = arguments != null ? arguments.getArgs() : null;
		// Null arguments and a null array both become zero arguments, so no placeholders are
		// bound.
		if ( args == null ) args = new Object[0];
		EngineCompiledCombo combo = getEngine( resolver, args, scriptMethodId.getMethodName() );
		
		// Without an invocable engine or a method name, the script body itself is the call, with
		// args placed in context on every invoke.
		boolean canInvoke = UScript.isInvocable( combo.getEngine() ) && StringUtil.hasContent( scriptMethodId.getMethodName() );
		// With two arguments, this binds arg0 and arg1 before the script runs.
		if ( !canInvoke ) {
			for ( int i = 0; i < args.length; i++ ) {
				UScript.put( combo.getEngine(), NL_ARG + i, args[i] );
			}
		}
		
		// Each invoke runs the script on the combo's engine, passing back the compiled form from
		// the previous invoke, so top-level definitions exist before the function call. The result
		// is stored for reuse with this combo.
		Object compiled = UScript.eval( combo.getEngine(), combo.getCompiledScript(), input, resolver );
		combo.setCompiledScript( compiled );
		
		if ( canInvoke ) 
		{
			ret = UScript.invokeFunction( combo.getEngine(), scriptMethodId.getMethodName(), args );
		}
		
		// On the path without invocation, ret stays null, so the script's own result is not
		// returned.
		return ret;
	}

	/**
	 * True when no engine exists yet or the input changed at or after the engine was created;
	 * input modified at 1000 with an engine created at 1000 counts as stale because the test is
	 * >=.
	 */
	private boolean initializeEngine( VariableResolver resolver ) {
		if ( _engine == null ) {
			return true;
		} else if ( input.getLastModified( resolver ) >= _engine.getCreationTime() ) {
			return true;
		}
		return false;
	}
	
	/** Returns an engine for this code's contents.  The engine is cached. */
	private EngineCompiledCombo getEngine( VariableResolver resolver, Object[] args, String methodName ) throws ScriptEngineNotFoundException {
		// get cached engine if included text still is the same as the cached engine.
		boolean needInit = initializeEngine( resolver );
		
		if ( !needInit ) {
			// A thread-safe engine that is still current is shared by all threads.
			if ( null != _engine && UScript.isThreadSafe( _engine.getEngine() ) ) {
				return _engine;
			}
			EngineCompiledCombo ret = _engineLocal.get();
			// The thread's own engine is reused only if it was created after the input's last
			// modification.
			if ( ret != null && input.getLastModified( resolver ) < ret.getCreationTime() ) {
				return ret;
			}
			
			// Otherwise a new engine replaces both the thread's entry and _engine.
			return getEngineHelper( args, methodName );
			
		} else {
			// When the cache is stale, the new engine is created under the instance lock, so
			// concurrent callers do not interleave while replacing _engine.
			synchronized ( this ) {
				if ( null == _engine || !UScript.isThreadSafe( _engine ) ) {
					return getEngineHelper( args, methodName );
				} else {
					return _engine;
				}
			}
		}
	}

	private EngineCompiledCombo getEngineHelper( Object[] args, String methodName ) throws ScriptEngineNotFoundException {
		Object engine = UScript.getScriptEngineSafe( _engineIdentifier );
		EngineCompiledCombo ret = new EngineCompiledCombo(engine );
		
		// Engines that are not thread-safe are also kept per thread. _engine is set on every call,
		// so its creation time drives the staleness check for all threads.
		if ( !UScript.isThreadSafe( engine ) ) {
			_engineLocal.set(ret);
		}
		_engine = ret;
		
		return ret;
	}

	@Override
	public boolean isTrue( Object obj ) throws UserMethodException {
		// Truth rules come from a new ScriptLanguage built for this engine identifier.
		return getLanguage().isTrue( obj );
	}

	@Override
	public Object newInstance( VariableResolver resolver ) throws UserMethodException {
		throw new UserMethodException( new NotYetImplementedException() );
	}

	@Override
	protected void readExternal( SerializationInput in ) throws IOException, ClassNotFoundException {
		// Reads the version before the superclass state, mirroring the order in writeExternal; any
		// version other than 1 raises UnsupportedVersion.
		int version = in.readByteVersion();
		if ( version > VERSION || version < VERSION ) {
			throw new UnsupportedVersion( version );
		}
		super.readExternal( in );
		switch ( version ) {
			case 1:
				_engineIdentifier = ScriptEngineIdentifier.readFrom( in );
				break;
			default:
				throw new UnsupportedVersion( version );
		}
	}
	
	@Override
	protected void writeExternal( SerializationOutput out ) throws IOException {
		// The order here must match readExternal: version, superclass state, identifier.
		out.writeByteVersion( VERSION );
		super.writeExternal( out );
		_engineIdentifier.writeOn( out );
	}
	
	/**
	 * Pairs an engine with the compiled form that UScript.eval returns for the script;
	 * getCreationTime, used in the staleness checks, comes from the superclass.
	 */
	private class EngineCompiledCombo extends UserCode.LastCreatedEngine<Object> {
		/**
		 * Null until the first invoke on this combo, so the first UScript.eval receives null.
		 */
		private Object compiledScript;

		public EngineCompiledCombo( Object engine ) {
			super( engine );
		}
		
		public Object getCompiledScript() {
			return compiledScript;
		}

		public void setCompiledScript( Object compiledScript ) {
			this.compiledScript = compiledScript;
		}
	}
}
