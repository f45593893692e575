/*
 * A titled panel wraps a text field that refuses any typed text that would not parse as an int, a
 * lone minus excepted. apply writes the parsed value back to the configuration. The field starts
 * from the configuration's current int and enabled flag.
 */
package com.ellelia.gui;

import com.ellelia.util.Branch;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class ApplyableIntConfigurationControl extends JPanel 
												implements Applyable {
	private IntTextField intField;
	private ApplyableIntConfiguration config;
	
	public ApplyableIntConfigurationControl(ApplyableIntConfiguration config, Branch parentBranch) {
		super(new BorderLayout());
		setBorder(new TitledBorder(config.getName()));
		this.config = config;
		intField = new IntTextField(config.getInt(), 7);
		intField.setEnabled(config.getEnabled());
		add(intField);
	}

	/** @see Applyable#apply() */
	public void apply() {
		// Text that does not parse, such as "-" or an empty field after deleting, leaves the
		// configuration's current value unchanged.
		config.setInt(intField.getValue());
	}
	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		intField.setEnabled(enabled);
	}
	
	private class IntTextField extends JTextField {
		private IntTextField(int defval, int size) {
			// The initial value is shown as text in a field seven columns wide.
			super(defval + "", size);
		}
		
		protected Document createDefaultModel() {
			return new IntTextDocument();
		} 
		
		private int getValue(){
			try{  
				return  Integer.parseInt(getText());
			}catch(NumberFormatException e){
				return config.getInt();
			}
		}

		private class IntTextDocument extends PlainDocument {
			public void insertString(int offs, String str, AttributeSet attr) throws BadLocationException {
				if(str == null) return;

				String oldString = getText(0, getLength());
				// Checks the text as it would be after the insert. For example, "12" with "5" at
				// offset 1 gives "152", which is accepted, while "1a" is dropped silently.
				// Removals are not checked.
				String newString = oldString.substring(0, offs) + str + oldString.substring(offs);
				try {
					// Note a lone minus sign (-) is accepted so users can begin with it.
					// Note the super.insertString() here because there is not need
					// to re-validate the object.
					if(!newString.equals("-")) Integer.parseInt(newString);
					super.insertString(offs, str, attr);
				}
				catch(NumberFormatException ex) {
				}
			}
		};
	}
}
