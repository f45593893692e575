/*
 * Shows the entries of a Hashtable as a two-column table of names and values, and lets the user
 * add rows, remove selected rows and edit values in place. The constructor copies the Hashtable's
 * entries into a table model once. After that, only the model holds edits until apply() writes
 * them back into the same Hashtable, which getAttrs() also returns. The Remove button is enabled
 * only while rows are selected, and lock() and unlock() switch the whole panel through setEnabled.
 */
package webtool.gui;

import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.GradientPanel;
import com.ellelia.swing.ClipboardUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import webtool.app.WebtoolConstants;

/**
 * A component responsible for displaying and
 * editing GRT's attribute pairs, names and values
 */
public class GRTAttributePanel extends GradientPanel implements Applyable, Lockable {
	private static final String STR_NAME = WebtoolConstants.get("name2");
	private static final String STR_VALUE = WebtoolConstants.get("value");
	private static final String STR_ADD = WebtoolConstants.get("add2");
	private static final String STR_PLEASE_ENTER_NEW = WebtoolConstants.get("please.enter.a.new");
	private static final String STR_REMOVE = WebtoolConstants.get("remove");
	private static final String STR_GRS_ATTRIBUTES = WebtoolConstants.get("attributes");
		
	JTable table;
	DefaultTableModel model;

	JButton add;
	JButton remove;
	/**
	 * The caller's Hashtable, refilled from the model by apply(); it is held, not copied, so the
	 * caller sees the changes.
	 */
	Hashtable attrs;
	
	public GRTAttributePanel(Hashtable attrs) {
		super(new BorderLayout());
		setBorder(new TitledBorder(STR_GRS_ATTRIBUTES));
		this.attrs = attrs;
		addAttributeTable();
	}
	
	protected void addAttributeTable() {
		JPanel attributePanel = new JPanel(new GridBagLayout());
		// Only column 1, the value, is editable; a name is fixed once its row exists, so renaming
		// means removing and adding a row.
		model = new DefaultTableModel() {
			public boolean isCellEditable(int row, int col){
				if (col == 1) {
					return true;
				} else {
					return false;
				}
			}
		};
		model.addColumn(STR_NAME);
		model.addColumn(STR_VALUE);
		// Rows follow the Hashtable's iteration order, not a sorted one.
		for (Iterator it = attrs.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Object[] row = new Object[2];
			row[0] = entry.getKey();
			row[1] = entry.getValue();
			model.addRow(row);
		}
		
		// Each lookup of a default editor makes a single click start editing and gives the
		// editor's text component the clipboard menu.
		table = new JTable(model) {
			public TableCellEditor getDefaultEditor(Class aClass) {
				DefaultCellEditor editor = (DefaultCellEditor) super.getDefaultEditor(aClass);
				editor.setClickCountToStart(1);
				Component c = editor.getComponent();
				if (c instanceof JTextComponent) {
					ClipboardUtil.addMenu((JTextComponent) c);
				}
				return editor;
			}
		};
		table.getTableHeader().setReorderingAllowed(false);
		JScrollPane scroll = new JScrollPane(table);
		GridBagLayout bag = (GridBagLayout) attributePanel.getLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.weightx = 1;
		c.weighty = 1;
		bag.setConstraints(scroll, c);
		attributePanel.add(scroll);
		
		// Reacting only once the selection stops adjusting avoids toggling the button repeatedly
		// during a drag.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				if (!event.getValueIsAdjusting()) {
					int[] sel = table.getSelectedRows();
					if (sel != null && sel.length != 0) {
						remove.setEnabled(true);
					} else {
						remove.setEnabled(false);
					}
				}
			}
		});
		
		// Reuses the same constraints for the button row, which sits below the table, fills
		// horizontally and takes no extra height.
		c.weighty = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.weightx = 0.5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		add = new JButton(STR_ADD);
		add.setMnemonic('A');
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String name = JOptionPane.showInputDialog(GRTAttributePanel.this, STR_PLEASE_ENTER_NEW);
				if (name == null) {
					return;
				}
				name = name.trim();
				if (name.length() == 0) {
					return;
				}
				// A name that already exists is not added twice; its row is selected and its value
				// opened for editing instead.
				for (int i = 0; i < model.getRowCount(); i++) {
					if (name.equals(model.getValueAt(i, 0))) {
						table.grabFocus();
						table.addRowSelectionInterval(i, i);
						table.editCellAt(i, 1);
						return;
					}
				}
				
				// A new row starts with an empty value; if the value is still empty when apply()
				// runs, the name is not stored.
				Object[] row = new Object[2];
				row[0] = name;
				row[1] = "";
				model.addRow(row);
				table.grabFocus();
				int r = model.getRowCount() - 1;
				table.addRowSelectionInterval(r, r);
				table.editCellAt(r, 1);
			}
		});
		remove = new JButton(STR_REMOVE);
		remove.setMnemonic('R');
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ends any edit in progress, committing the typed value, before rows are removed.
				TableCellEditor editor = table.getCellEditor();
				if (editor != null) {
					editor.stopCellEditing();
				}
				int[] sel = table.getSelectedRows();
				if (sel == null || sel.length == 0) {
					return;
				}
				// Removes rows from the highest selected index down so the lower indices stay
				// valid. With rows 1 and 3 selected, row 3 goes first; removing row 1 first would
				// shift the old row 3 to index 2.
				for (int i = sel.length - 1; i >= 0; i--) {
					model.removeRow(sel[i]);
				}
				remove.setEnabled(false);
			}
		});
		// Starts disabled because nothing is selected yet.
		remove.setEnabled(false);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(add);
		buttonPanel.add(remove);
		bag.setConstraints(buttonPanel, c);
		attributePanel.add(buttonPanel);
		
		setComponentSize();
		add(attributePanel, BorderLayout.CENTER);
	}	
	
	/**
	 * Keeps the current widths but sets the minimum height to 100 and the preferred height to 150
	 * pixels.
	 */
	public void setComponentSize() {
		setMinimumSize(new Dimension((int)getMinimumSize().getWidth(), 100));
		setPreferredSize(new Dimension((int)getPreferredSize().getWidth(), 150));
	}
	
	/**
	 * Stopping the edit first commits a value still being typed, which would otherwise be missing
	 * from the rebuilt Hashtable.
	 */
	public void apply() {
		TableCellEditor editor = table.getCellEditor();
		if (editor != null) {
			editor.stopCellEditing();
		}
		// The Hashtable is cleared and rebuilt, so removed rows disappear from it and rows with an
		// empty value are left out. For example, a row named "x" with value "" is not stored.
		attrs.clear();
		for (int i = 0; i < model.getRowCount(); i++) {
			String name = (String) model.getValueAt(i, 0);
			String value = (String) model.getValueAt(i, 1);
			if (value.length() > 0) {
				attrs.put(name, value);
			}
		}
	}
	
	public void lock() {
		setEnabled(false);
	}
	
	public void unlock() {
		setEnabled(true);
	}
	
	/**
	 * When enabling, Remove is turned back on only if rows are still selected; when disabling, the
	 * table and both buttons are turned off.
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		table.setEnabled(b);
		add.setEnabled(b);
		if (b) {
			int[] sel = table.getSelectedRows();
			remove.setEnabled(sel != null && sel.length > 0);
		} else {
			remove.setEnabled(false);
		}
	}
	
	/**
	 * Returns the same Hashtable given to the constructor, as of the last apply().
	 */
	public Hashtable getAttrs() {
		return attrs;
	}

}
