/*
 * Base Swing panel for editing a TextInput: subclasses supply getText, apply copies it into the
 * edited input, and createTextInput copies it into a new input under the same parent.
 */
package com.ellelia.scripting;

import com.ellelia.gui.Applyable;

import javax.swing.JPanel;

public abstract class TextInputControl extends JPanel implements Applyable {
	protected TextInput textInput;
	protected ScriptedCodeControl control;

	public TextInputControl(TextInput textInput) {
		this.textInput = textInput;
	}

	protected TextInput createTextInput() {
		return new TextInput(textInput.getParentBranch(), getText());
	}

	public void apply() {
		textInput.setText(getText());
	}

	public abstract String getText();

	public void connect(ScriptedCodeControl control) {
		this.control = control;
	}
}
