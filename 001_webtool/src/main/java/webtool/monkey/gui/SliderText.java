/*
 * Groups a text field, a slider and a label so that one call enables or disables all three.
 */
package webtool.monkey.gui;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;

class SliderText {
	JTextField	field;
	JSlider	slider;
	JLabel	label;

	SliderText(JTextField field, JSlider slider) {
		this.field = field;
		this.slider = slider;
	}

	void setEnabled(boolean b) {
		label.setEnabled(b);
		field.setEnabled(b);
		slider.setEnabled(b);
	}
}
