/*
 * Builds the editor for a form's action as a choice between two options: a text field holding a
 * fixed action, seeded from the stored value, and a default option that only shows the action read
 * from the page. Both options and the stored selected index are handed to construct.
 */
package webtool.form.gui;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;

import webtool.data.DualControl;
import webtool.data.DualControlOption;
import webtool.data.MultiValue;
import webtool.data.TestValue;
import webtool.data.TextFieldOption;
import webtool.form.FixedActionTestValue;

/**
 * This class is used to edit a Form's action, which it can either get from a page or set by hand.
 * 
 */
public class ActionControl extends DualControl {

	public ActionControl(final MultiValue value, final String formAction) {
    TextFieldOption fixedOption = new TextFieldOption(DualControlOption.STR_FIXED) {
		public TestValue getValue() {
			return new FixedActionTestValue(getText());
		}
	};
	fixedOption.setText(value.getFixedValue());
	
	DefaultOption defaultOption = new DefaultOption() {
	  public Component createControl() {
		JLabel l = new JLabel(formAction);
		// The label takes the preferred size of a text field holding one character, so the default
		// choice lines up in height with the fixed text field.
		l.setPreferredSize(new JTextField(NL_L).getPreferredSize());
		return l;
	  }
	};
	Vector v = new Vector();
	v.add(defaultOption);
	
	construct(fixedOption, v, value.getSelectedIndex());
  }

  private static final String NL_L = "L";

}
