/*
 * A Swing panel that shows requirement properties in a two-column ID/URL table, built from two
 * lists: inherited entries passed in at construction and the panel's own local entries. The table
 * model stores no rows of its own and reads both lists on every call, so each add, change or
 * removal edits a list and then fires a table-changed event to redraw. The Add, Modify and Remove
 * buttons open a RequirementsDialog or delete the selected rows, and report additions and changes
 * to the parent GRTPanel. apply() writes only the local list back to the settings object, and lock
 * and unlock switch the table and buttons through setEnabled.
 */
package webtool.test.grs;

import com.ellelia.app.Lockable;
import com.ellelia.grs.RequirementProperty;
import com.ellelia.gui.Applyable;
import com.ellelia.swing.ClipboardUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import webtool.app.WebtoolConstants;

public class TestRequirementSettingsControl extends JPanel implements Applyable, Lockable {
	private final static String STR_ADD = WebtoolConstants.get("add2");
	private final static String STR_MODIFY = WebtoolConstants.get("modify2");
	private final static String STR_REMOVE = WebtoolConstants.get("remove");
	private final static String STR_WARNING = WebtoolConstants.get("warning");
	private final static String NL_ID = "ID";
	private final static String NL_URL = "URL";

	private JTable table;
	private DefaultTableModel model;
	private JButton add;
	private JButton modify;
	private JButton remove;
	/**
	 * Local entries, which follow the inherited ones in the table; this same vector is what
	 * apply() hands back to the settings.
	 */
	private Vector attrs;
	/**
	 * Entries shown first in the table; updateInheritedPRs can replace this with another vector.
	 */
	private Vector inheritedPRs;
	private TestRequirementSettings requirementsSettings;
	private GRTPanel parent;

	public TestRequirementSettingsControl(final TestRequirementSettings requirementsSettings, final GRTPanel parent, final Vector prs,
			final Vector server_prs) {
		super(new GridBagLayout());

		this.requirementsSettings = requirementsSettings;
		this.parent = parent;
		// The Vector clone is shallow, so adding and removing rows leaves the settings list alone
		// until apply(). The RequirementProperty objects are still shared, so an ID or URL edited
		// in place reaches them at once.
		attrs = (Vector) requirementsSettings.getPRNumbers().clone();

		this.inheritedPRs = new Vector();
		if (prs != null) {
			inheritedPRs.addAll(prs);
			// removeAll matches by equals, so an entry that is both saved locally and inherited is
			// shown once, as an inherited row. For example, settings [A, B] with prs [B] give
			// inheritedPRs [B], attrs [A] and table rows B, A.
			attrs.removeAll(prs);
		}
		if (server_prs != null) {
			inheritedPRs.addAll(server_prs);
			attrs.removeAll(server_prs);
		}

		// The row count and cell values come from the two vectors. The addColumn calls below only
		// supply the header names.
		model = new DefaultTableModel() {
			// No cell is edited in place; every change goes through the dialog.
			public boolean isCellEditable(final int row, final int col) {
				return false;
			}

			public int getColumnCount() {
				return 2;
			}

			public int getRowCount() {
				return attrs.size() + inheritedPRs.size();
			}

			public Object getValueAt(final int row, final int col) {
				final RequirementProperty p = getPRProperty(row);
				if (col == 0) {
					return p.getId();
				}
				return p.getURL();
			}

			public void setValueAt(final Object o, final int row, final int col) {
				final RequirementProperty p = getPRProperty(row);

				if (col == 0) {
					p.setId((String) o);
				} else {
					p.setURL((String) o);
				}
			}
		};

		model.addColumn(NL_ID);
		model.addColumn(NL_URL);

		table = new JTable(model) {
			// Each default editor fetched from the table starts editing on a single click, and a
			// text component editor also gets the clipboard menu.
			public TableCellEditor getDefaultEditor(final Class aClass) {
				final DefaultCellEditor editor = (DefaultCellEditor) super.getDefaultEditor(aClass);

				editor.setClickCountToStart(1);

				final Component c = editor.getComponent();
				if (c instanceof JTextComponent) {
					ClipboardUtil.addMenu((JTextComponent) c);
				}

				return editor;
			}
		};
		table.getTableHeader().setReorderingAllowed(false);

		final JScrollPane scroll = new JScrollPane(table);
		final GridBagLayout bag = (GridBagLayout) getLayout();

		final GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.weighty = 1.0;
		bag.setConstraints(scroll, c);
		add(scroll);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent event) {
				// Only the last event of an adjusting selection, such as a drag, updates the
				// buttons.
				if (!event.getValueIsAdjusting()) {
					final int[] sel = table.getSelectedRows();
					if (sel == null || sel.length == 0) {
						remove.setEnabled(false);
						modify.setEnabled(false);
					} else {
						// Remove is enabled only when at least one selected row is local, because
						// inherited rows cannot be deleted here. Modify accepts any row.
						remove.setEnabled(hasLocalRow(sel));
						modify.setEnabled(true);
					}
				}
			}
		});

		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent me) {
				final int clicks = me.getClickCount();
				// A double click takes the same path as pressing Modify.
				if (clicks == 2) {
					modify.doClick();
				}
			}
		});

		// The second grid row holds the button panel, which stretches across and keeps its height.
		c.weighty = 0.0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.weightx = 0.5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;

		add = new JButton(STR_ADD);
		add.setMnemonic('A');
		add.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final RequirementsDialog dialog = new RequirementsDialog();
				final String idNumber = dialog.getRequirementID();

				// A cancelled dialog, a blank ID or an ID already in either list ends the action
				// without a message. IDs are trimmed first, so " R1 " matches an existing "R1".
				if (!dialog.isOk() || idNumber.trim().length() == 0 || isDuplicate(idNumber.trim()) != -1) {
					return;
				}

				final RequirementProperty prop = new RequirementProperty(idNumber.trim(), dialog.getRequirementURL());
				addElement(prop);
				parent.updateAddition(prop);

				table.tableChanged(new TableModelEvent(model));
			}
		});

		modify = new JButton(STR_MODIFY);
		modify.setMnemonic('M');
		modify.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				doModify();
			}
		});
		modify.setEnabled(false);

		remove = new JButton(STR_REMOVE);
		remove.setMnemonic('R');
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Any edit in progress is stopped before the selection is read.
				final TableCellEditor editor = table.getCellEditor();
				if (editor != null) {
					editor.stopCellEditing();
				}

				final int[] sel = table.getSelectedRows();

				if (sel == null || sel.length == 0) {
					return;
				}

				final Vector deleteSelections = new Vector();
				for (int y = 0; y < sel.length; y++) {
					if (!isInheritedPR(sel[y])) {
						// The table row becomes an attrs index by subtracting the inherited count.
						// With 2 inherited rows, row 3 maps to attrs[1].
						final RequirementProperty prop = (RequirementProperty) attrs.elementAt(sel[y] - inheritedPRs.size());
						deleteSelections.add(prop);
					}
				}
				// Rows are deleted by equals, so every entry equal to a selected one is removed.
				removeAll(deleteSelections);
				remove.setEnabled(false);
				table.tableChanged(new TableModelEvent(model));
			}
		});
		remove.setEnabled(false);

		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(add);
		buttonPanel.add(modify);
		buttonPanel.add(remove);
		bag.setConstraints(buttonPanel, c);
		add(buttonPanel);

		setComponentSize();
	}

	private void doModify() {
		// getSelectedRow gives the lowest selected index, so when several rows are selected only
		// that row is changed.
		int row = table.getSelectedRow();

		final RequirementProperty prop = getPRProperty(row);
		final String oldID = prop.getId().trim();

		final RequirementsDialog dialog = new RequirementsDialog(oldID, prop.getURL(), true);
		if (dialog.isOk()) {
			final String newID = dialog.getRequirementID().trim();

			if (newID.length() == 0) {
				return;
			}

			// If the ID is unchanged, only the URL is updated; an inherited row is edited in place
			// too.
			if (newID.equals(oldID)) {
				prop.setURL(dialog.getRequirementURL());
			} else {
				final int duplicateIndex = isDuplicate(newID);
				// If the new ID is already in the table, the user can merge: the matching entry
				// takes the new URL and the edited row is removed. Choosing No leaves both entries
				// as they were.
				if (duplicateIndex > -1) {
					final String warningString = WebtoolConstants.get("duplicate.id.found", newID);
					final int choice = JOptionPane.showConfirmDialog(this, warningString, STR_WARNING, JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE);
					if (choice == JOptionPane.YES_OPTION) {
						final RequirementProperty otherObject = getPRProperty(duplicateIndex);
						otherObject.setURL(dialog.getRequirementURL());
						// row still points at the edited entry, because nothing has been removed
						// yet.
						removeElementAt(row);
						parent.updateAddition(otherObject);
					}
				} else {
					prop.setId(newID);
					prop.setURL(dialog.getRequirementURL());
					parent.updateAddition(prop);
				}
			}
			table.tableChanged(new TableModelEvent(model));
		}

	}

	private void removeElementAt(int row) {
		// The same row split as getPRProperty, so inherited entries can be removed here as well.
		if (row < inheritedPRs.size()) {
			inheritedPRs.remove(row);
		} else {
			attrs.remove(row - inheritedPRs.size());
		}

	}

	// Inherited PRs occupy the first rows, followed by the local attributes.
	private RequirementProperty getPRProperty(final int row) {
		if (row < inheritedPRs.size()) {
			return (RequirementProperty) inheritedPRs.elementAt(row);
		} else {
			return (RequirementProperty) attrs.elementAt(row - inheritedPRs.size());
		}
	}

	/**
	 * Returns the combined table row of the first entry with the ID, or -1 if there is none. Once
	 * the first loop finishes, inheritedIndex equals the inherited count. With 2 inherited
	 * entries, a match at attrs[1] returns 3.
	 */
	private int isDuplicate(final String id) {
		Iterator it = inheritedPRs.iterator();
		RequirementProperty prop;
		int inheritedIndex = 0;
		while (it.hasNext()) {
			prop = (RequirementProperty) it.next();
			if (id.equals(prop.getId())) {
				return inheritedIndex;
			}
			inheritedIndex++;
		}

		it = attrs.iterator();
		int attrsIndex = 0;
		while (it.hasNext()) {
			prop = (RequirementProperty) it.next();
			if (id.equals(prop.getId())) {
				return attrsIndex + inheritedIndex;
			}
			attrsIndex++;
		}

		return -1;
	}

	private void setComponentSize() {
		// The current widths are kept and the heights are set to 100 minimum and 150 preferred.
		setMinimumSize(new Dimension((int) getMinimumSize().getWidth(), 100));
		setPreferredSize(new Dimension((int) getPreferredSize().getWidth(), 150));
	}

	public void lock() {
		setEnabled(false);
	}

	public void unlock() {
		setEnabled(true);
	}

	/** Whether the selected rows hold at least one local, not inherited, row. */
	private boolean hasLocalRow(final int[] sel) {
		for (int index = 0; index < sel.length; index++) {
			if (!isInheritedPR(sel[index])) {
				return true;
			}
		}
		return false;
	}

	public void setEnabled(final boolean b) {
		super.setEnabled(b);

		table.setEnabled(b);
		add.setEnabled(b);

		// On enable, Remove and Modify follow the same selection rules as the selection listener.
		if (b) {
			final int[] sel = table.getSelectedRows();
			final boolean adjustEnable = sel != null && sel.length > 0;
			remove.setEnabled(adjustEnable && hasLocalRow(sel));
			modify.setEnabled(adjustEnable);
		} else {
			remove.setEnabled(false);
			modify.setEnabled(false);
		}
	}

	private boolean isInheritedPR(int row) {
		if (row < inheritedPRs.size()) {
			return true;
		}
		return false;
	}

	/**
	 * Both lists are emptied, including a vector passed in through updateInheritedPRs.
	 */
	protected void resetTable() {
		attrs.clear();
		inheritedPRs.clear();
		tableChanged();
	}

	protected void tableChanged() {
		table.tableChanged(new TableModelEvent(model));
	}

	public void apply() {
		// The live attrs vector is passed, not a copy.
		requirementsSettings.setPRNumbers(attrs);
	}

	protected void addElement(RequirementProperty pr) {
		attrs.addElement(pr);
	}

	protected void removeElement(RequirementProperty pr) {
		attrs.removeElement(pr);
	}

	protected void removeAll(Vector selections) {
		attrs.removeAll(selections);
	}

	protected Vector getAttrs() {
		return attrs;
	}

	protected void updateInheritedPRs(Vector prs) {
		// Entries that are now inherited leave the local list, and the caller's vector itself
		// becomes the inherited list.
		attrs.removeAll(prs);
		inheritedPRs = prs;
		tableChanged();
	}

	protected Vector getInheritedPRs() {
		return inheritedPRs;
	}

	protected void addInheritedPR(RequirementProperty pr) {
		// Removing before adding moves an equal entry to the end rather than listing it twice. The
		// table is not refreshed here.
		inheritedPRs.remove(pr);
		inheritedPRs.addElement(pr);
	}

}
