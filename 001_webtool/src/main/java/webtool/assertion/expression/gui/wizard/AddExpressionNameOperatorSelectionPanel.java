/*
 * Wizard panel where the user types the expression's name and picks one of four arithmetic
 * operators, writing each change straight into the state. The name field and the radio buttons
 * start from the values the state already holds, so a modify run shows the existing name and
 * operator. Every operator click also refreshes the wizard summary, while name edits do not.
 * initComponents must run before init, because init lays out the buttons that initComponents
 * creates.
 */
package webtool.assertion.expression.gui.wizard;

import com.ellelia.gui.WizardPanel;
import com.ellelia.swing.DisableableTitledBorder;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import webtool.assertion.AssertionConstants;
import webtool.assertion.expression.OperatorConstants;

public class AddExpressionNameOperatorSelectionPanel extends WizardPanel implements OperatorConstants {

	private static final String STR_EXPRESSION_NAME_PREFERENCE = AssertionConstants.get("expression.name.preference");

	private static final String STR_EXPRESSION_NAME = AssertionConstants.get("expression.name");

	private static final String STR_OPERATOR_SELECTION_PREFERENCE = AssertionConstants.get("operator.selection.preference");

	private static final String STR_ADD = AssertionConstants.get("add");

	private static final String STR_SUBTRACT = AssertionConstants.get("subtract");

	private static final String STR_MULTIPLY = AssertionConstants.get("multiply");

	private static final String STR_DIVIDE = AssertionConstants.get("divide");

	/**
	 * A button's position in this array is the operator code passed to the state, so reordering it
	 * changes which code each label writes.
	 */
	private static final String[] OPERATORS = { STR_ADD, STR_SUBTRACT, STR_MULTIPLY, STR_DIVIDE };

	private AddExpressionNameOperatorSelectionState state;

	private JLabel label;

	private JTextField field;

	private JRadioButton[] buttons;

	public AddExpressionNameOperatorSelectionPanel(AddExpressionNameOperatorSelectionState state) {
		super(new GridBagLayout());
		this.state = state;
		addChangeListener(state);
		initComponents();
		init();
	}

	private void initComponents() {
		ButtonGroup bg = new ButtonGroup();
		buttons = new JRadioButton[OPERATORS.length];
		for (int i = 0; i < buttons.length; i++) {
			// Copied into a final local so the anonymous listener can capture the loop index.
			final int index = i;
			buttons[i] = new JRadioButton(OPERATORS[i]);
			buttons[i].addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					state.setOperator(index);
					state.updateSummary();
				}
			});
			bg.add(buttons[i]);
		}
		// Preselects the button for the stored operator; a stored value outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException here.
		buttons[state.getOperator()].setSelected(true);
	}

	private void init() {
		GridBagLayout bag = (GridBagLayout) getLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		JPanel panel = new JPanel(bag);
		panel.setBorder(new DisableableTitledBorder(STR_EXPRESSION_NAME_PREFERENCE));

		label = new JLabel(STR_EXPRESSION_NAME);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.0;
		c.gridwidth = 1;
		bag.setConstraints(label, c);
		panel.add(label);

		field = new JTextField(15);
		field.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				// The name is copied to the state after each key release, not only when the step
				// is left.
				state.setVarName(field.getText());
			}
		});
		// setText fires no key event, so setting the initial text does not write the name back to
		// the property.
		field.setText(state.getShortVarName());
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(field, c);
		panel.add(field);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		bag.setConstraints(panel, c);
		add(panel);

		panel = new JPanel(bag);
		panel.setBorder(new DisableableTitledBorder(STR_OPERATOR_SELECTION_PREFERENCE));
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		// Each button is followed by an empty label that takes the rest of the row and all extra
		// width, so the buttons stack one per row and stay left-aligned.
		for (int i = 0; i < buttons.length; i++) {
			c.weightx = 0.0;
			c.gridwidth = 1;
			bag.setConstraints(buttons[i], c);
			panel.add(buttons[i]);
			JLabel spacer = new JLabel("");
			c.weightx = 1.0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			bag.setConstraints(spacer, c);
			panel.add(spacer);
		}
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(panel, c);
		add(panel);

		Component glue = Box.createGlue();
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(glue, c);
		add(glue);
	}

	public void apply() {
	}
}
