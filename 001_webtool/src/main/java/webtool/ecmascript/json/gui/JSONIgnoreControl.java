/*
 * Edits the list of JSON properties whose differences are ignored during comparison. Each table
 * row pairs a property with Allowed or Not allowed for modification, insertion and removal. The
 * table is loaded from the differ's ignored list when the control is built. apply rebuilds the
 * whole list from the table and hands it to setIgnoredDiffs. Add appends a blank row and Remove
 * deletes the selected rows. Remove is enabled only while the control is enabled and a row is
 * selected.
 */
package webtool.ecmascript.json.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import webtool.app.WebtoolConstants;
import webtool.diff.AbstractIgnoreControl;
import webtool.ecmascript.json.IgnoredJSONDiff;
import webtool.ecmascript.json.JSONDiffer;

/**
 * IgnoreControl is a panel used to create or change the differences ignored
 * during comparison for JSON.
 */
public class JSONIgnoreControl extends AbstractIgnoreControl {
	
	private static final String STR_PROPERTY = WebtoolConstants.get("property");
	private static final String STR_MODIFIED = WebtoolConstants.get("modify");
	private static final String STR_INSERTED = WebtoolConstants.get("insert");
	private static final String STR_REMOVED = WebtoolConstants.get("remove3");
	private static final String STR_ALLOWED = WebtoolConstants.get("allowed");
	private static final String STR_NOT_ALLOWED = WebtoolConstants.get("not.allowed");
	
	// instance variables
	private JSONDiffer differ;
	private JTable table;
	private DefaultTableModel tableModel;
	private JButton addButton;
	
	public JSONIgnoreControl(JSONDiffer differ) {
		super("Ignored Differences");
		this.differ = differ;

		contruct();
	}
	
	private void contruct() {
		Vector ignores = differ.getIgnoredProperties();
		// These are the choices offered by the property column's combo box editor.
		Vector allProps = differ.getPropertiesFromControl();
		
		tableModel = new DefaultTableModel();
		tableModel.addColumn(STR_PROPERTY);
		tableModel.addColumn(STR_MODIFIED);
		tableModel.addColumn(STR_INSERTED);
		tableModel.addColumn(STR_REMOVED);
		
		Iterator it = ignores.iterator();
		while(it.hasNext()) {
			IgnoredJSONDiff ignoredDiff = (IgnoredJSONDiff)it.next();
			
			// Cell order follows the columns added above: identifier, then modification, insertion
			// and removal, each shown as one of the two choice strings.
			Object[] row = { ignoredDiff.getIdentifer(),
						ignoredDiff.allowsModification() ? STR_ALLOWED: STR_NOT_ALLOWED,
						ignoredDiff.allowsInsertion() ? STR_ALLOWED: STR_NOT_ALLOWED, 
						ignoredDiff.allowsRemoval() ? STR_ALLOWED: STR_NOT_ALLOWED,};
			tableModel.addRow(row);
		}
		
		table = new JTable(tableModel);
		// Each column is edited through a combo box: the property column offers the properties
		// from the control, and the other three offer only Allowed and Not allowed.
		table.getColumn(STR_PROPERTY).setCellEditor(new DefaultCellEditor(new JComboBox(allProps)));
		table.getColumn(STR_MODIFIED).setCellEditor(new DefaultCellEditor(new JComboBox(new Object[]{STR_ALLOWED, STR_NOT_ALLOWED})));
		table.getColumn(STR_INSERTED).setCellEditor(new DefaultCellEditor(new JComboBox(new Object[]{STR_ALLOWED, STR_NOT_ALLOWED})));
		table.getColumn(STR_REMOVED).setCellEditor(new DefaultCellEditor(new JComboBox(new Object[]{STR_ALLOWED, STR_NOT_ALLOWED})));
		
		table.setColumnSelectionAllowed(false);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if(!e.getValueIsAdjusting()) {
					updateButtons(true);
				}
			}
		});
		
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(500, 200));
		add(scroll, BorderLayout.CENTER);
		
		addButton = new JButton("Add");
		addButton.setMnemonic('A');
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Committing the open edit first keeps a pending value in its own row before the
				// table grows.
				if(table.getCellEditor() != null) {
					table.getCellEditor().stopCellEditing();
				}
				// The new row holds nulls. apply turns each null choice into false, because
				// STR_ALLOWED.equals(null) is false.
				tableModel.addRow(new Object[table.getColumnCount()]);
			}});
		inputPanel.add(addButton);
		
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(table.getCellEditor() != null) {
					table.getCellEditor().stopCellEditing();
				}
				
				int[] selectedRows = table.getSelectedRows();
				// Rows are removed from the highest index down so earlier removals do not shift
				// the rows still to be removed. For example, with rows 1 and 3 selected, row 3
				// goes first and row 1 is still correct.
				for(int i = selectedRows.length-1; i >= 0; i--) {
					tableModel.removeRow(selectedRows[i]);
				}
			}});
		
		inputPanel.add(removeButton);
	}
	
	public boolean apply() {		
		// While disabled the differ is left untouched, but true is still returned.
		if(!isEnabled()) {
			return true;
		}

		if(table.getCellEditor() != null) {
			table.getCellEditor().stopCellEditing();
		}
		
		int rowCount = tableModel.getRowCount();
		Vector ignoredProps = new Vector(rowCount);
		if(rowCount > 0) {
			for(int i = 0; i < rowCount; i++) {
				String id = ((String)tableModel.getValueAt(i, 0));
				int colCount = tableModel.getColumnCount();
				// With four columns this gives three flags, in column order: modification,
				// insertion, removal.
				boolean[] ops = new boolean[colCount - 1];
				for(int j = 1; j < colCount; j++) {
					String choice = (String)tableModel.getValueAt(i, j);
					ops[j-1] = STR_ALLOWED.equals(choice);					
				} 
				ignoredProps.addElement(new IgnoredJSONDiff(id, ops));
			}
		}
		
		differ.setIgnoredDiffs(ignoredProps);
	
		return true;
	}
	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		table.setEnabled(enabled);
		addButton.setEnabled(enabled);
		updateButtons(enabled);
	}
	
	public void updateButtons(boolean canEnable) {
		// getSelectedRow returns -1 with no selection, which keeps Remove off even when canEnable
		// is true.
		boolean enabled = canEnable && table.getSelectedRow() > -1;
		removeButton.setEnabled(enabled);
	}

}
