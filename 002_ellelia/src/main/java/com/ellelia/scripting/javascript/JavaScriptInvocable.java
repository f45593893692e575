/*
 * Adapts a FESI function object to the Invocable interface so it can be called with user arguments
 * and can report JavaScriptLanguage as its language. invoke reshapes the arguments with
 * ScriptingUtil.constructArguments, using the function's text and declared length property, and
 * then delegates to JavaScriptLanguage.invoke. Equality and hashing follow the wrapped function
 * object.
 */
package com.ellelia.scripting.javascript;

import FESI.Data.ConstructedFunctionObject;

import com.ellelia.api.ScriptingContext;
import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.ExpectedArgs;
import com.ellelia.scripting.Invocable;
import com.ellelia.scripting.LanguageProvider;
import com.ellelia.scripting.ScriptingLanguageManager;
import com.ellelia.scripting.ScriptingUtil;
import com.ellelia.scripting.UserCodeArguments;
import com.ellelia.scripting.UserLanguage;
import com.ellelia.util.AppFeatureProvider;

public class JavaScriptInvocable implements Invocable, LanguageProvider
{
	ConstructedFunctionObject function;

	public JavaScriptInvocable(ConstructedFunctionObject func){
		function = func;
	}

	public Object invoke(UserCodeArguments args, ScriptingContext context) throws UserMethodException{
		// The function's declared parameter count is passed so the helper can fit the supplied
		// arguments to it, with ExpectedArgs.UNSPECIFIED as the expectation.
		UserCodeArguments newArgs = ScriptingUtil.constructArguments(function.toString(), function.getLengthProperty(), args, ExpectedArgs.UNSPECIFIED, context);
		return JavaScriptLanguage.invoke(function, newArgs);
	}

	public String toString(){
		return function.getFunctionName();
	}

	public boolean equals(Object o){
		if (!(o instanceof JavaScriptInvocable)){
			return false;
		}
		return this.function.equals(((JavaScriptInvocable) o).function);
	}

	public int hashCode(){
		return this.function.hashCode();
	}

	public Class getLanguageClass(){
		return JavaScriptLanguage.class;
	}

	public UserLanguage getLanguage(){
		// Returns null when no ScriptingLanguageManager feature is registered.
		ScriptingLanguageManager slm = (ScriptingLanguageManager) AppFeatureProvider.getAppFeature(ScriptingLanguageManager.class);
		if (slm != null){
			return slm.getLanguage(getLanguageClass());
		}
		return null;
	}

}
