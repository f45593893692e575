/*
 * Lays out the editor row for an integer variable: the inherited name panel in column 0 and, in
 * column 1, a value panel with the value label above a bounded whole-number field. apply trims
 * both inputs and writes them back to the variable, reporting a value that does not parse.
 */
package webtool.test.logic;

import com.ellelia.gui.WholeNumberField;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;

import javax.swing.JPanel;

public class TestLogicIntegerControl
    extends TestLogicVariableControl
{
    private WholeNumberField intField;
    
    public TestLogicIntegerControl(TestLogicInteger var) {
	super(var);
	
	// The label column gets no extra width; the field's weight of 1.0 takes all horizontal slack.
	c.weightx = 0.0;
	JPanel valuePanel = new JPanel(bag);
	SwingUtil.addComponent(valuePanel, valueLabel, bag, c, 0, 0, 1, 1);
	c.weightx = 1.0;
        // The field starts at the variable's current integer and is bounded to plus or minus
        // 999,999,999, which stays within int range for parseInt.
        intField = new WholeNumberField(
            ((TestLogicVariableInteger) var.getVariableValue()).
                getValue(), -999999999, 999999999, null);
	SwingUtil.addComponent(valuePanel, intField, bag, c, 0, 1, 1, 1);

	SwingUtil.addComponent(this, namePanel, bag, c, 0, 0, 1, 1);
	SwingUtil.addComponent(this, valuePanel, bag, c, 1, 0, 1, 1);
    }
    
    public void apply() {
        String value = intField.getText().trim();
	// The name is set before the value is parsed, so an unparsable value still leaves the new name
	// in place while the old value is kept and a message is shown.
	variable.setName(nameField.getText().trim());
        try {
            variable.setVariableValue(
                new TestLogicVariableInteger(Integer.parseInt(value)));
        } catch (NumberFormatException e) {
            String NL_MSG = "Value, " + value +  // NOTRANS
                ", is not a well-formed integer."; // NOTRANS
            AppLogger.showMessage(NL_MSG);
        }
    }
}
