package com.ellelia.scripting;

import com.ellelia.api.UserMethodException;

/**
 * A scripting language whose user code is script text. New code starts from the language's code
 * template, which the preferences can change.
 */
public abstract class ScriptedUserLanguage
	extends UserLanguage
{
	protected String codeTemplate;

	protected ScriptedUserLanguage(String template)
	{
		super();
		codeTemplate = (template != null) ? template : "";
	}


	/**
	 * @return the text that new code of this language starts with
	 */
	public String getCodeTemplate()
	{
		return codeTemplate;
	}


	public void setCodeTemplate(String template)
	{
		codeTemplate = (template != null) ? template : "";
	}


	/**
	 * @return new code of this language, holding the code template
	 */
	public UserCode createUserCode()
	{
		return createUserCode(ScriptingTextInput.createScriptingInput(getCodeTemplate()));
	}


	/**
	 * @return new code of this language that runs the given input
	 */
	public abstract UserCode createUserCode(ScriptingInput input);


	/**
	 * @return the text of a function with the given name and parameters, as a starting point for
	 *         the user
	 */
	public abstract String createStub(String methodName, String[] argNames) throws UserMethodException;
}
