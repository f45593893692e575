package com.ellelia.scripting;

/**
 * An application feature that makes the controls for editing script text, so an application
 * can give them its own editor.
 */
public interface ScriptingControlFactory
{
	public ScriptingTextInputControl createScriptingControl(ScriptingTextInput input);
}
