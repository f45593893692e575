/*
 * Shows a list of expressions in a two-column table with New, Modify and Remove buttons, and edits
 * that list in place, because the panel keeps the list reference it was given. New and Modify open
 * a wizard dialog built on that same list, the selected expression or a fresh one, and a property
 * object. Remove deletes the selected row and then passes its name through the remaining
 * expressions. After each action the panel refreshes its buttons and table and then notifies its
 * change listeners. Modify and Remove are usable only while a row is selected.
 */
package webtool.assertion.expression.gui;

import com.ellelia.app.App;
import com.ellelia.gui.WizardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import webtool.assertion.AssertionConstants;
import webtool.assertion.expression.ExpressionWrapper;
import webtool.assertion.expression.Term;
import webtool.assertion.expression.gui.wizard.AddExpressionProperty;
import webtool.assertion.expression.gui.wizard.AddExpressionWizardModel;
import webtool.assertion.xml.gui.XPathSelectionProvider;

public class ExpressionTablePanel extends JPanel {

	private static final String STR_CONTENT = AssertionConstants.get("content");

	private static final String STR_EXPRESSION = AssertionConstants.get("expression");

	private static final String STR_NEW = AssertionConstants.get("new");

	private static final String STR_MODIFY = AssertionConstants.get("modify");

	private static final String STR_REMOVE = AssertionConstants.get("remove");

	private static final String STR_ADD_EXPRESSION_WIZARD = AssertionConstants.get("add.expression.wizard");

	private static final int DEFAULT_ROW_COUNT = 5;

	private JTable table;

	private TableModel model;

	private JButton add;

	private JButton modify;

	private JButton remove;

	private XPathSelectionProvider xpathSelections;

	private List<ExpressionWrapper> expressionVector = new ArrayList<ExpressionWrapper>();

	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	private int visibleRowCount;

	private static final String[] COLUMN_NAMES = new String[] { STR_EXPRESSION, STR_CONTENT };

	public ExpressionTablePanel(List<ExpressionWrapper> expressions, XPathSelectionProvider xpathSelections) {
		this(expressions, xpathSelections, DEFAULT_ROW_COUNT);
	}

	public ExpressionTablePanel(List<ExpressionWrapper> expressions, XPathSelectionProvider xpathSelections, int visibleRowCount) {
		super(new BorderLayout());
		this.expressionVector = expressions;
		this.xpathSelections = xpathSelections;
		this.visibleRowCount = visibleRowCount;
		// init must run before updateButtons, because updateButtons reads the table selection and
		// sets the modify and remove buttons that init creates.
		init();
		updateButtons();
	}

	private void init() {
		this.model = getTableModel();
		table = new JTable(model) {

			@Override
			public Dimension getPreferredScrollableViewportSize() {
				Dimension dim = super.getPreferredScrollableViewportSize();
				// Caps the requested viewport height at visibleRowCount rows: with 5 rows of 16
				// pixels the table asks for at most 80 pixels and scrolls beyond that, while a
				// shorter list keeps its smaller natural height.
				dim.height = Math.min(dim.height, visibleRowCount * getRowHeight());
				return dim;
			}
		};
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Skips the events fired while a selection is still being dragged and updates the
				// buttons once it settles.
				if (!e.getValueIsAdjusting()) {
					updateButtons();
				}
			}
		});

		JScrollPane jsp = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add(jsp, BorderLayout.CENTER);
		add(createButtonsPanel(), BorderLayout.SOUTH);
	}

	private JPanel createButtonsPanel() {
		JPanel panel = new JPanel();

		add = new JButton(STR_NEW);
		add.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				addAction();
			}
		});
		panel.add(add);

		modify = new JButton(STR_MODIFY);
		modify.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				modifyAction();
			}
		});
		panel.add(modify);

		remove = new JButton(STR_REMOVE);
		remove.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				removeAction();
			}
		});
		panel.add(remove);

		return panel;
	}

	private void addAction() {
		// mode 0: add a new expression
		newAddExpressionWizard(new AddExpressionProperty(), 0);
		update();
		alertListeners();
	}

	private void modifyAction() {
		AddExpressionProperty property = createProperty();
		// mode 1: modify the selected expression
		newAddExpressionWizard(property, 1);
		update();
		alertListeners();
	}

	private void newAddExpressionWizard(AddExpressionProperty property, int mode) {
		// Both modes pass the selected expression when a row is selected, so New also receives it
		// in that case; with no selection a fresh empty wrapper is used.
		ExpressionWrapper ew = getSelectedExpression();
		if (ew == null) {
			ew = new ExpressionWrapper();
		}
		new WizardDialog(App.getAppConsole(), STR_ADD_EXPRESSION_WIZARD, new AddExpressionWizardModel(expressionVector, ew,
				xpathSelections, property, mode));
	}

	private void removeAction() {
		removeSelection();
		update();
		alertListeners();
	}

	private void updateButtons() {
		boolean enabled = getSelectedExpression() != null;
		modify.setEnabled(enabled);
		remove.setEnabled(enabled);
	}

	private void updateTable() {
		// A TableModelEvent built from the model alone means every row may have changed, so the
		// table rereads the row count and all cells from the list.
		table.tableChanged(new TableModelEvent(model));
	}

	private ExpressionWrapper getSelectedExpression() {
		ExpressionWrapper ret = null;
		int[] selections = table.getSelectedRows();
		if (selections.length > 0) {
			// Column 1 of the model holds the wrapper object itself, while column 0 holds only its
			// name, so the object is read from column 1.
			ret = (ExpressionWrapper) table.getValueAt(selections[0], 1);
		}
		return ret;
	}

	private void removeSelection() {
		Object removedObj = null;
		int selection = table.getSelectedRow();
		// The table model maps row i straight to list element i, so the row index is used as the
		// list index.
		if (selection < expressionVector.size()) {
			removedObj = expressionVector.remove(selection);
		}
		if (removedObj != null) {
			ExpressionWrapper ew = (ExpressionWrapper) removedObj;
			expressionVector.remove(ew);
			removeNames(ew.getName());
		}
	}

	/**
	 * Passes the name to each remaining expression's removeNames and then drops every expression
	 * left with no operands. The drops happen in a second loop over the collected wrappers,
	 * because removing from expressionVector while its iterator runs would throw
	 * ConcurrentModificationException. Names of expressions dropped here are not passed on again,
	 * so the cascade stops after one level.
	 */
	private void removeNames(String name) {
		List<ExpressionWrapper> cacheRemovableIndices = new ArrayList<ExpressionWrapper>();
		for (Iterator<ExpressionWrapper> it = expressionVector.iterator(); it.hasNext();) {
			ExpressionWrapper ew = (ExpressionWrapper) it.next();
			ew.removeNames(name);
			if (!ew.hasOperands()) {
				cacheRemovableIndices.add(ew);
			}
		}
		for (Iterator<ExpressionWrapper> it = cacheRemovableIndices.iterator(); it.hasNext();) {
			expressionVector.remove(it.next());
		}
	}

	private TableModel getTableModel() {
		return new AbstractTableModel() {

			public int getRowCount() {
				return expressionVector.size();
			}

			public int getColumnCount() {
				return COLUMN_NAMES.length;
			}

			public String getColumnName(int col) {
				return COLUMN_NAMES[col];
			}

			public boolean isCellEditable(int row, int col) {
				return false;
			}

			public Object getValueAt(int row, int col) {
				Object ret = null;
				if (row < expressionVector.size() && col < COLUMN_NAMES.length) {
					ExpressionWrapper ew = (ExpressionWrapper) expressionVector.get(row);
					ret = ew;
					// Column 0 shows the name; column 1 returns the wrapper, which the default
					// renderer displays through its toString.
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

	/**
	 * Name and old name both start as the selected expression's name; the operand selection step
	 * uses the old name to find where the edited expression sits in the list. With no selection
	 * the property stays empty.
	 */
	private AddExpressionProperty createProperty() {
		AddExpressionProperty property = new AddExpressionProperty();
		ExpressionWrapper ew = getSelectedExpression();
		if (ew != null) {
			property.setName(ew.getName());
			property.setOldName(ew.getName());
			property.setOperator(ew.getOperator());
			for (Iterator<Term> it = ew.getOperands(); it.hasNext();) {
				property.addOperand((Term) it.next());
			}
			return property;
		}
		return property;
	}

	protected void alertListeners() {
		alertListeners(new ChangeEvent(this));
	}

	protected void alertListeners(ChangeEvent e) {
		for (Iterator<ChangeListener> it = listeners.iterator(); it.hasNext();) {
			ChangeListener listener = (ChangeListener) it.next();
			listener.stateChanged(e);
		}
	}

	public void addChangeListener(ChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Modify and remove stay disabled without a selection even while the panel is enabled,
		// matching updateButtons.
		boolean adjustedEnabled = getSelectedExpression() != null;
		table.setEnabled(enabled);
		add.setEnabled(enabled);
		modify.setEnabled(enabled && adjustedEnabled);
		remove.setEnabled(enabled && adjustedEnabled);
	}

	/**
	 * Refreshes buttons first and then the table; callers that change the shared list elsewhere
	 * can use it to bring the view back in line.
	 */
	public void update() {
		updateButtons();
		updateTable();
	}
}
