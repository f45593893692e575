package com.ellelia.scripting;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Edits the text of a TextInput in a plain text area.
 */
public class DefaultTextInputControl
	extends TextInputControl
{
	protected JTextArea textArea;

	public DefaultTextInputControl(TextInput input)
	{
		super(input);
		setLayout(new BorderLayout());
		textArea = new JTextArea(input.getText(), 12, 40);
		textArea.setTabSize(4);
		add(new JScrollPane(textArea), BorderLayout.CENTER);
		addTextMenu(textArea);
	}


	/**
	 * Hook for subclasses to give the text component a context menu. The plain control keeps
	 * the component's own behaviour.
	 */
	protected void addTextMenu(JTextComponent text)
	{
	}


	public String getText()
	{
		return textArea.getText();
	}


	public void setText(String text)
	{
		textArea.setText(text);
	}


	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		textArea.setEnabled(enabled);
	}
}
