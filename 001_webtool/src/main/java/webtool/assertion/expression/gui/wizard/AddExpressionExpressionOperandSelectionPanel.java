/*
 * Lists the expressions that may be picked as operands for the expression being built in the
 * wizard, and adds the selected one to the wizard's property each time Add is pressed. The table
 * content is copied once from the wizard model's list when the table is built, so later changes to
 * that list do not show here. Each successful add refreshes the wizard summary through the state
 * and reports the added operand's name in a status label.
 */
package webtool.assertion.expression.gui.wizard;

import com.ellelia.gui.WizardPanel;
import com.ellelia.swing.DisableableTitledBorder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import webtool.assertion.AssertionConstants;
import webtool.assertion.expression.ExpressionWrapper;

public class AddExpressionExpressionOperandSelectionPanel extends WizardPanel {

	private static final String STR_ADD_EXPRESSION_OPERANDS = AssertionConstants.get("add.expression.operands");

	private static final String STR_ADD = AssertionConstants.get("add");

	private static final String STR_CONTENT = AssertionConstants.get("content");

	private static final String STR_EXPRESSION = AssertionConstants.get("expression");

	private static final String NL_WHITE_SPACES = "    ";

	private static final String NL_EMPTY = "";

	private static final String[] COLUMN_NAMES = { STR_EXPRESSION, STR_CONTENT };

	private static final int VISIBLE_ROW_COUNT = 5;

	private AddExpressionExpressionOperandSelectionState state;

	private Vector<ExpressionWrapper> expressions = new Vector<ExpressionWrapper>();

	private JTable table;

	private TableModel model;

	private JButton add;

	private JLabel addStatusLabel;

	public AddExpressionExpressionOperandSelectionPanel(AddExpressionExpressionOperandSelectionState state) {
		super(new GridBagLayout());
		this.state = state;
		init();
	}

	private void init() {
		GridBagLayout bag = (GridBagLayout) getLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		JPanel panel = new JPanel(bag);
		panel.setBorder(new DisableableTitledBorder(STR_ADD_EXPRESSION_OPERANDS));

		// The wizard model must be an AddExpressionWizardModel, otherwise this cast fails.
		table = createTable(((AddExpressionWizardModel) state.getWizardModel()).getExpressions());
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		JScrollPane jsp = new JScrollPane(table);
		bag.setConstraints(jsp, c);
		panel.add(jsp);

		add = new JButton(STR_ADD);
		add.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				addAction();
			}
		});
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 1;
		bag.setConstraints(add, c);
		panel.add(add);

		// Fixed-width spacer that keeps the status label apart from the Add button on the same
		// row.
		JLabel spacer = new JLabel(NL_WHITE_SPACES);
		bag.setConstraints(spacer, c);
		panel.add(spacer);

		addStatusLabel = new JLabel(NL_EMPTY);
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(addStatusLabel, c);
		panel.add(addStatusLabel);
		// The constraints still carry the status label's settings, so the titled panel spans the
		// full width, stretches horizontally and gets no extra height.
		bag.setConstraints(panel, c);
		add(panel);

		// Glue takes all spare vertical space below the titled panel, keeping that panel at the
		// top.
		Component glue = Box.createGlue();
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		bag.setConstraints(glue, c);
		add(glue);

		updateButtons();
	}

	/**
	 * With the list [a, b, c] and b being edited, the loop stops at b and only a is offered; in
	 * add mode all three are offered. If the old name never matches, every expression is offered.
	 */
	private void initExpressionsVector(List<?> expressions) {
		this.expressions.clear();
		for (Iterator<?> it = expressions.iterator(); it.hasNext();) {
			ExpressionWrapper ew = (ExpressionWrapper) it.next();
			// when modifying, only expressions defined before the edited one are offered
			if (state.isModifyMode() && state.getOldName().equals(ew.getName())) {
				break;
			}
			this.expressions.add(ew);
		}

	}

	private JTable createTable(List<?> expressions) {
		initExpressionsVector(expressions);
		this.model = getTableModel();
		JTable table = new JTable(model) {

			@Override
			public Dimension getPreferredScrollableViewportSize() {
				Dimension dim = super.getPreferredScrollableViewportSize();
				dim.height = Math.min(dim.height, VISIBLE_ROW_COUNT * getRowHeight());
				return dim;
			}
		};
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Reacts only to the final selection event, not to those fired while the selection
				// is still moving.
				if (!e.getValueIsAdjusting()) {
					updateButtons();
				}
			}
		});
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return table;
	}

	private TableModel getTableModel() {
		return new AbstractTableModel() {

			public int getRowCount() {
				return expressions.size();
			}

			public int getColumnCount() {
				return COLUMN_NAMES.length;
			}

			public String getColumnName(int col) {
				return COLUMN_NAMES[col];
			}

			public Object getValueAt(int row, int col) {
				Object ret = null;
				if (row < expressions.size() && col < COLUMN_NAMES.length) {
					ExpressionWrapper ew = (ExpressionWrapper) expressions.get(row);
					if (col == 0) {
						ret = ew.getName();
					} else {
						ret = ew;
					}
				}
				return ret;
			}
		};
	}

	private void addAction() {
		int index = table.getSelectedRow();
		// The Add button is enabled only while a row is selected, so index is a valid row here.
		ExpressionWrapper ew = (ExpressionWrapper) expressions.get(index);
		if (ew != null) {
			// The operand goes straight into the property, then the button state and summary are
			// refreshed; the row stays selected and Add stays enabled afterwards.
			state.addOperand(ew);
			updateButtons();
			state.updateSummary();
			addStatusLabel.setText(AssertionConstants.get("successfully.added.expression.operand.compound",
					new Object[] { ew.getExpressionName() }));
		}
	}

	private void updateButtons() {
		add.setEnabled(table.getSelectedRowCount() != 0);
	}

	/**
	 * Nothing is left to commit here, because each operand is written to the property as soon as
	 * Add is pressed.
	 */
	public void apply() {
	}
}
