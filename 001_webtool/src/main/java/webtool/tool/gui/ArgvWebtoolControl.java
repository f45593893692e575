/*
 * Shows a tool's arguments as a read-only, two-column table of name/value pairs, with Add, Modify
 * and Remove buttons placed in the inherited grid-bag layout. The table model reads the args
 * Vector live, so each button handler edits that Vector and then fires a whole-table change so the
 * table redraws from it. Modify opens the selected pair's own editor control in a modal dialog and
 * stores the value it creates. addArgumentsControl must run before updateButtons or setEnabled,
 * because it creates the table and buttons they use.
 */
package webtool.tool.gui;

import com.ellelia.gui.ArgvControl;
import com.ellelia.util.Argv;
import com.ellelia.util.Branch;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import webtool.app.WebtoolConstants;
import webtool.data.NameValuePair;
import webtool.data.NameValuePairControl;

/**
 *	Controls the display and interaction of
 *	an Argv (a list of arguments for a Tool).
**/
public class ArgvWebtoolControl extends ArgvControl
{
	private static final String STR_ADD =					WebtoolConstants.get("add2");
	private static final String STR_REMOVE =				WebtoolConstants.get("remove");
	private static final String STR_MODIFY =				WebtoolConstants.get("modify");
	private static final String STR_MODIFY2 =				WebtoolConstants.get("modify2");
	private static final String STR_ARGUMENT =				WebtoolConstants.get("argument");
	private static final String STR_FLAG =					WebtoolConstants.get("flag");
	protected JTable			argsTable;
	protected TableModel		tableModel;
	protected JButton			addButton;
	protected JButton			modifyButton;
	protected JButton			removeButton;
	protected JComboBox			dataSourceBox;
	protected JLabel			dataSourceLabel;
	/**
	 * Vector of NameValuePair kept by reference; the table model reads it and the row handlers
	 * change it in place, so a Vector passed in by the caller sees every edit.
	 */
	protected Vector			args;
	protected Branch			parentBranch;

/**
 *	Construct a ArgvWebtoolControl.
**/
	public ArgvWebtoolControl(Argv anArgv, String title, Branch parent, Vector args)
	{
		super(anArgv, title);
		this.args = args;
		parentBranch = parent;
	}

/**
 *	Add an arguments control.
**/
	public void addArgumentsControl(char argumentMnemonic)
	{
		// A null list becomes an empty one so the model and handlers never meet null; that new
		// Vector is not shared with the caller.
		if (args == null) {
			args = new Vector();
		}
		tableModel = getTableModel();
		argsTable = new JTable(tableModel);
		argsTable.getTableHeader().setReorderingAllowed(false);
		argsTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				int clicks = me.getClickCount();
				// A double-click goes through the Modify button's handler, so it follows the same
				// rules as pressing Modify.
				if (clicks == 2) {
					modifyButton.doClick();
				}
			}
			}
		);
		argsTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent event) {
					// Waits for the last event of a selection change so the button states are
					// worked out once.
					if (event.getValueIsAdjusting() == false) {
						updateButtons(true);
					}
				}
			}
		);
		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 3;
		JScrollPane tablePane = new JScrollPane(argsTable);
		Dimension preferred = new Dimension(400, 125);
		tablePane.setMaximumSize(preferred);
		tablePane.setPreferredSize(preferred);
		bag.setConstraints(tablePane, c);
		add(tablePane);
		addButton = new JButton(STR_ADD);
		addButton.setMnemonic('A');
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addRow();
		    }
		});
		modifyButton = new JButton(STR_MODIFY2);
		modifyButton.setMnemonic('M');
		modifyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modifyRow();
		    }
		});
		removeButton = new JButton(STR_REMOVE);
		removeButton.setMnemonic('R');
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int sel = argsTable.getSelectedRow();
				if (sel != -1) {
					deleteRow(sel);
				}
		    }
		});
		// The button row goes at fixed grid row 2 rather than below the last used row, still
		// spanning the three columns set for the table.
		c.gridy = 2;
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(addButton);
		buttonPanel.add(modifyButton);
		buttonPanel.add(removeButton);
		bag.setConstraints(buttonPanel, c);
		add(buttonPanel);
	}

/**
 *	Update the buttons' enabled status.
**/
	public void updateButtons(boolean enable)
	{
		// Remove and Modify need a selected row, so with no selection they stay disabled even when
		// enable is true; Add depends only on enable.
		if (argsTable.getSelectedRow() == -1) {
			removeButton.setEnabled(false);
			modifyButton.setEnabled(false);
		}
		else {
			removeButton.setEnabled(enable);
			modifyButton.setEnabled(enable);
		}
		addButton.setEnabled(enable);
	}

/**
 *	Add a row.
**/
	protected void addRow()
	{
		int sel = argsTable.getSelectedRow();
		// With nothing selected, sel becomes the row count, which is the index of the row about to
		// be appended: with 3 pairs, sel is 3 and the new pair is labelled number 4. With a row
		// selected, the selection stays on that row, because the pair is always appended at the
		// end.
		if (sel == -1) {
			sel = tableModel.getRowCount();
		}
		Object[] params = {new Integer(args.size() + 1)};
		String flagNumber = WebtoolConstants.get("flag.number", params);
		String argNumber = WebtoolConstants.get("argument.number", params);
		args.add(new NameValuePair(flagNumber, argNumber, false, null));
		// A whole-table change event makes the table reload from args and drops its selection,
		// which is why the selection is set again afterwards.
		argsTable.tableChanged(new TableModelEvent(tableModel));
		argsTable.changeSelection(sel, 0, false, false);
	}

/**
 *	Modify a row.
**/
	protected void modifyRow()
	{
		int row = argsTable.getSelectedRow();
		if (row != -1 && row < args.size()) {
			NameValuePair value = (NameValuePair)(args.elementAt(row));
			NameValuePairControl control =
				(NameValuePairControl)value.createControl(parentBranch);
			JOptionPane pane = new JOptionPane(control, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			JDialog dialog = pane.createDialog(this, STR_MODIFY);
			dialog.setResizable(true);
			dialog.show();
			// getValue is Integer 0 (OK_OPTION) only when OK was pressed; Cancel gives 2 and
			// closing the window gives a non-Integer, so chosenValue is not 0 and the pair is left
			// as it was.
			Object obj = pane.getValue();
			int chosenValue = -1;
			if (obj instanceof Integer) {
				chosenValue = ((Integer)obj).intValue();
			}
			if (chosenValue == 0) {
				NameValuePair newValue = control.createValue();
				args.setElementAt(newValue, row);
				argsTable.tableChanged(new TableModelEvent(tableModel));
			}
			// Runs whether or not the value changed, restoring the selection the refresh cleared.
			argsTable.changeSelection(row, 0, false, false);
		}
	}

/**
 *	Remove a row.
**/
	protected void deleteRow(int row)
	{
		args.remove(row);
		argsTable.tableChanged(new TableModelEvent(tableModel));
		// update the selection
		if (row >= args.size()) {
			argsTable.changeSelection(args.size()-1, 0, false, false);
		}
		else {
			argsTable.changeSelection(row, 0, false, false);
		}
	}

/**
 *	Get this argv's table model.
**/
	private TableModel getTableModel()
	{
		return new AbstractTableModel() {
			public int getColumnCount() {
				return 2;
			}
			public int getRowCount() {
				return args.size();
			}
			public Object getValueAt(int row, int col) {
				// Rows past the end of args, and columns other than 0 and 1, give null instead of
				// an exception.
				if (row < args.size()) {
					NameValuePair arg = (NameValuePair)(args.elementAt(row));
					if (col == 0) {
						return arg.getName();
					}
					else if (col == 1) {
						return arg.getDisplayValue();
					}
					else {
						return null;
					}
				}
				else {
					return null;
				}
			}
			public String getColumnName(int columnIndex) {
				if (columnIndex == 0) {
					return STR_FLAG;
				}
				else {
					return STR_ARGUMENT;
				}
			}
			// Cells are never edited in place; every change goes through the Modify dialog, so
			// setValueAt does nothing.
			public boolean isCellEditable(int row, int col) {
				return false;
			}
			public void setValueAt(Object obj, int row, int col) {
			}
		};
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		argsTable.setEnabled(enabled);
		// Unlike updateButtons, Modify and Remove follow enabled here without checking the
		// selection.
		addButton.setEnabled(enabled);
		modifyButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
		// The disabled state is also shown by greying the grid lines, cell text and header text.
		Color gridColor = null;
		if (enabled) {
			gridColor = Color.black;
		}
		else {
			gridColor = Color.gray;
		}
		argsTable.setGridColor(gridColor);
		Color textColor = null;
		if (enabled) {
			textColor = Color.black;
		}
		else {
			textColor = Color.gray;
		}
		argsTable.setForeground(textColor);
		JTableHeader header = argsTable.getTableHeader();
		header.setForeground(textColor);
	}
}
