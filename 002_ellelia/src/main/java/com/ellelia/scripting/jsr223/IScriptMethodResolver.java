/*
 * Contract for listing the functions a script defines as ScriptMethodIdentifier values; the Object
 * overload lets callers pass an engine without typing it as ScriptEngine.
 */
package com.ellelia.scripting.jsr223;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.ScriptingInput;
import com.ellelia.util.VariableResolver;

import java.util.List;

import javax.script.ScriptEngine;

public interface IScriptMethodResolver {

	public List<ScriptMethodIdentifier> getMethods( Object engineObj, ScriptingInput input, VariableResolver resolver ) throws UserMethodException;
	
	public List<ScriptMethodIdentifier> getMethods( ScriptEngine engine, ScriptingInput input, VariableResolver resolver) throws UserMethodException;
	
}
