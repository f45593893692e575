/*
 * Abstract base editor panel for a TestLogicVariable that titles itself with the variable's type
 * plus " Variable" and builds a name panel with a label and a text field prefilled with the
 * current name; subclasses implement apply.
 */
package webtool.test.logic;

import com.ellelia.swing.SwingUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;

public abstract class TestLogicVariableControl extends JPanel {
	public TestLogicVariableControl(TestLogicVariable var) {
		super(new GridBagLayout());

		variable = var;

		this.c.insets = new Insets(2, 2, 2, 2);
		this.c.fill = GridBagConstraints.BOTH;

		setBorder(new TitledBorder(var.getType() + NL_VARIABLE));

		GridBagLayout bag = (GridBagLayout)getLayout();
		// These local constraints shadow the field c, so the settings below do not reach the
		// inherited field, which keeps only the insets and BOTH fill set above.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.BOTH;

		c.weightx = 0.0;

		namePanel = new JPanel(bag);
		nameLabel = new JLabel(STR_NAME);
		SwingUtil.addComponent(namePanel, nameLabel, bag, c, 0, 0, 1, 1);
		c.weightx = 1.0;
		nameField = new JTextField(variable.getName());
		valueLabel = new JLabel(STR_VALUE);
		SwingUtil.addComponent(namePanel, nameField, bag, c, 0, 1, 1, 1);

	}

	protected TestLogicVariable getVariable() {
		return variable;
	}

	public abstract void apply();

	private static final String NL_VARIABLE = " Variable";
	private static final String STR_NAME = WebtoolConstants.get("name5");
	private static final String STR_VALUE = WebtoolConstants.get("value");

	protected TestLogicVariable variable;

	protected JTextField nameField;
	protected JPanel namePanel;
	protected JLabel nameLabel;
	protected JLabel valueLabel;

	/**
	 * Field initializers run after the JPanel super constructor and before the constructor body,
	 * so getLayout already returns the GridBagLayout and c exists when the body configures it.
	 */
	protected GridBagLayout bag = (GridBagLayout)getLayout();
	protected GridBagConstraints c = new GridBagConstraints();
}
