package com.ellelia.scripting;

import com.ellelia.util.Branch;
import com.ellelia.util.AppFeatureProvider;

import java.awt.Component;

/**
 * The text of a script, as part of a ScriptingInput. Its control comes from the application's
 * ScriptingControlFactory when there is one.
 */
public class ScriptingTextInput
	extends TextInput
{
	public ScriptingTextInput()
	{
		super();
	}


	public ScriptingTextInput(Branch parent)
	{
		super(parent);
	}


	public ScriptingTextInput(Branch parent, String text)
	{
		super(parent, text);
	}


	/**
	 * @return a new ScriptingInput that holds the given script text
	 */
	public static ScriptingInput createScriptingInput(String text)
	{
		return new ScriptingInput(new ScriptingTextInput(null, text));
	}


	public Component createControl()
	{
		return createScriptingTextInputControl();
	}


	public ScriptingTextInputControl createScriptingTextInputControl()
	{
		ScriptingControlFactory factory = AppFeatureProvider.getAppFeature(ScriptingControlFactory.class);
		if (factory != null)
			return factory.createScriptingControl(this);
		return new ScriptingTextInputControl(this);
	}
}
