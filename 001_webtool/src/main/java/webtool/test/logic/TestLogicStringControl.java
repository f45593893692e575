/*
 * Lays out the editor row for a string variable: the inherited name panel in column 0 and a value
 * label above a text field in column 1. apply writes the trimmed name and text back.
 */
package webtool.test.logic;

import com.ellelia.swing.SwingUtil;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class TestLogicStringControl
    extends TestLogicVariableControl
{
    private JTextField strField;

    public TestLogicStringControl(TestLogicString var) {
        super(var);
       
	// The label gets no extra width; the text field's weight of 1.0 takes the slack.
	c.weightx = 0.0;
	JPanel valuePanel = new JPanel(bag);
	SwingUtil.addComponent(valuePanel, valueLabel, bag, c, 0, 0, 1, 1);
	c.weightx = 1.0;
        strField = new JTextField(((TestLogicVariableString) var.
            getVariableValue()).getValue());
	SwingUtil.addComponent(valuePanel, strField, bag, c, 0, 1, 1, 1);

	SwingUtil.addComponent(this, namePanel, bag, c, 0, 0, 1, 1);
	SwingUtil.addComponent(this, valuePanel, bag, c, 1, 0, 1, 1);	
    }
    
    public void apply() {
	variable.setName(nameField.getText().trim());
        // The text is trimmed, so surrounding spaces are dropped, for example "  ab " is stored as
        // "ab"; no parsing is involved, so this never fails.
        variable.setVariableValue(
            new TestLogicVariableString(strField.getText().trim()));
    }
}
