/*
 * Defines JavaScript as a scripted user language backed by FESI, creating interpreters,
 * JavaScriptCode instances, invocables for function objects, and stubs for new functions. The
 * static invoke converts Java arguments into FESI values, calls the function with no this object,
 * and converts the result back to a Java object. Because it is synchronized on the class, only one
 * such call runs at a time across all instances. Truthiness follows string form, so only values
 * that print as "false" or "0" count as false.
 */
package com.ellelia.scripting.javascript;

import FESI.Data.ConstructedFunctionObject;
import FESI.Data.ESArrayWrapper;
import FESI.Data.ESNull;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ESWrapper;
import FESI.Data.JSWrapper;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.Invocable;
import com.ellelia.scripting.ScriptedUserLanguage;
import com.ellelia.scripting.ScriptingConstants;
import com.ellelia.scripting.ScriptingInput;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserCodeArguments;
import com.ellelia.scripting.UserInterpreter;
import com.ellelia.scripting.UserLanguage;

/**
 * Language definition/engine for JavaScript scripts.  This implementation uses FESI
 * as its JavaScript engine.
 */
public class JavaScriptLanguage extends ScriptedUserLanguage
{
	private static final String NL_ZERO = "0";

	private static final String NL_FALSE = "false";

	private static final String NL_JS = "js";

	/**
	 * Default template handed to the superclass by the no-argument constructor.
	 */
	private static final String NL_DEFAULT_TEMPLATE = 
		"var app = Packages.com.parasoft.api.Application\n\n";

	private static final String NL_FUNCTION = "function ";

	private static final String NL_RETURN_HELLO = "    return 'Hello from ";


	public JavaScriptLanguage()
	{
		super(NL_DEFAULT_TEMPLATE);
	}


	public JavaScriptLanguage(String aTemplate) {
		super(aTemplate);
	}

	public String getName() {
		return ScriptingConstants.get("javascript");
	}


	public String[] getExtensions()
	{
		return new String[]{NL_JS};
	}
	
	@Override
	public boolean supportsMultipleInterpreters(){
		return true;
	}


	public UserInterpreter createInterpreter()
	{
		// A fresh interpreter is returned each time, consistent with supportsMultipleInterpreters
		// returning true.
		return new JavaScriptInterpreter();
	}


	public UserCode createUserCode(ScriptingInput input)
	{
		UserCode ret = new JavaScriptCode(input);
		// Links the input back to its owning code before returning it.
		input.setParentBranch(ret);
		return ret;
	}

	/**
	 * Accepts either a JSWrapper holding a ConstructedFunctionObject or the function object
	 * itself; any other value, including null, yields null.
	 */
	static Invocable _createInvocable(Object o){
		if (o instanceof JSWrapper){
			Object esObject = ((JSWrapper) o).getESObject();
			if (esObject instanceof ConstructedFunctionObject){
				return new JavaScriptInvocable((ConstructedFunctionObject) esObject);
			}
		} else if (o instanceof ConstructedFunctionObject){
			return new JavaScriptInvocable((ConstructedFunctionObject) o);
		}
		return null;
	}

	public Invocable createInvocable(Object o){
		return _createInvocable(o);
	}

	public synchronized static Object invoke(ConstructedFunctionObject func, UserCodeArguments arguments) throws UserMethodException
	{
		try {
			ESValue result = null;
			// Null arguments, or a null array from them, become an empty array, so the function is
			// then called with no arguments.
			Object[] args = (arguments != null) ? arguments.getArgs() : null;
			if (args == null) {
				args = new Object[0];
			}
			if (args != null) {
				ESValue[] esArgs = new ESValue[args.length];
				for (int i = 0; i < args.length; i++) {
					// Null maps to the script null and strings map to script strings; arrays get
					// an array wrapper and other objects a generic wrapper, both bound to the
					// function's own evaluator.
					if (args[i] == null)
						esArgs[i] = ESNull.theNull;
					else if (args[i] instanceof String)
						esArgs[i] = new ESString((String)args[i]);
					else {
						if (args[i].getClass().isArray()) 
							esArgs[i] = new ESArrayWrapper(args[i], func.getEvaluator());
						else
							esArgs[i] = new ESWrapper(args[i], func.getEvaluator());
					}
				}
				// Called with a null this object.
				result = func.callFunction(null, esArgs);
			}
			// Class-cast failures and script errors are both rethrown as UserMethodException.
			return result == null ? null : result.toJavaObject();

		} catch (ClassCastException e) {
			throw new UserMethodException(e);
		} catch (EcmaScriptException e) {
			throw new UserMethodException(e);
		}
	}

	/**
	 *  Returns true for any object whose string form is not "0" or "false".
	 *
	 */
	public static boolean _isTrue(Object obj) throws UserMethodException{
		if (obj == null){
			throw new UserMethodException(ScriptingConstants.get("bad.boolean"));
		}

		// The comparison is exact and case-sensitive, so Boolean.FALSE and Integer 0 are false,
		// while "FALSE" or the double 0.0 (printing "0.0") are true.
		return !(((obj.toString()).equals(NL_FALSE)) || ((obj.toString().equals(NL_ZERO))));
	}

	/**
	 *  Returns true for any object whose string form is not "0" or "false".
	 *
	 */
	public boolean isTrue(Object obj) throws UserMethodException{
		return _isTrue(obj);
	}

	
	@Override
	public boolean supportsNewInstance() {
		return false;
	}


	@Override
	public String createStub(String name, String[] paramNames)
	{
		StringBuilder result = new StringBuilder();
		// For name "f" and parameters {"a", "b"} this builds three lines: function f(a, b) {, then
		// return 'Hello from f()!';, then the closing brace.
		result.append(NL_FUNCTION + name + "(");
		if (paramNames.length > 0)
			result.append(paramNames[0]);
		for (int i = 1; i < paramNames.length; i++)
			result.append(", " + paramNames[i]);
		result.append(") {\n");
		result.append(NL_RETURN_HELLO + name + "()!';\n");
		result.append("}\n");
		return result.toString();
	}
	
	
	protected UserLanguage.UserLanguageType getType() {
		return UserLanguageType.JAVASCRIPT;
	}
}
