/*
 * Shows the passwords of a PasswordProvider in a read-only four-column table with Add, Edit and
 * Delete buttons. Table rows are built from provider.getPasswords() in list order. Edit and Delete
 * map a selected row index straight to the same index in the provider's list, so rows and list
 * must keep the same order. Editing goes through RealmPasswordDialog, and the selection listener
 * and setEnabled share one rule for which buttons are usable.
 */
package webtool.project.gui;

import com.ellelia.app.Lockable;
import com.ellelia.swing.UneditableTableModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolConstants;
import webtool.site.PasswordProvider;
import webtool.site.RealmPassword;

/**
 * A panel for editing passwords.
 */
public class RealmPasswordPanel extends JPanel implements Lockable {

	private static final String STR_PATH = WebtoolConstants.get("path3");
	private static final String STR_REALM = WebtoolConstants.get("realm");
	private static final String STR_USER = WebtoolConstants.get("user");
	private static final String STR_PASSWORD = WebtoolConstants.get("password");
	private static final String STR_ADD = WebtoolConstants.get("add2");
	private static final String STR_EDIT = WebtoolConstants.get("edit");
	private static final String STR_DELETE = WebtoolConstants.get("delete");
	/**
	 * Appended to the masked password of entries whose skip flag is set; NL_SKIP2 adds a
	 * separating space when masked characters come before it.
	 */
	private static final String NL_SKIP = "<skip>";
	private static final String NL_SKIP2 = " " + NL_SKIP;
	
	UneditableTableModel model;
	JTable table;
	JScrollPane scroll;
	JButton add;
	JButton edit;
	JButton delete;
	
	/**
	 * Construct the panel with the given password provider.
	 * @param provider the password provider.
	 */
	public RealmPasswordPanel(final PasswordProvider provider) {
		super(new GridBagLayout());
		setBorder(new EmptyBorder(5, 5, 5, 5));
		model = new UneditableTableModel();
		model.addColumn(STR_PATH);
		model.addColumn(STR_REALM);
		model.addColumn(STR_USER);
		model.addColumn(STR_PASSWORD);
		List<RealmPassword> passwords = provider.getPasswords();
		// A null list just yields an empty table.
		if(passwords != null){
			for (RealmPassword p : passwords) {
				addPasswordRow(p);
			}
		}
		table = new JTable(model);
		scroll = new JScrollPane(table);
		GridBagLayout bag = (GridBagLayout) getLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		c.weightx = 1;
		c.weighty = 1;
		bag.setConstraints(scroll, c);
		add(scroll);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				// Acts once per finished selection change. One selected row enables Edit and
				// Delete, several rows enable only Delete, and none disables both.
				public void valueChanged(ListSelectionEvent event) {
					if (!event.getValueIsAdjusting()) {					
						int[] sel = table.getSelectedRows();
						if (sel != null && sel.length != 0) {
							if(sel.length == 1){
								edit.setEnabled(true);
								delete.setEnabled(true);
							}else{
								edit.setEnabled(false);
								delete.setEnabled(true);
							}
						} else {
							edit.setEnabled(false);
							delete.setEnabled(false);
						}					
					}
				}
			}
			);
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
					// The dialog gets no provider, so path and realm stay editable and, on OK, the
					// dialog stores the new entry through the project password list. The row is
					// added only when OK was pressed.
					RealmPassword p = new RealmPassword("", null, false);
					RealmPasswordDialog rpd = new RealmPasswordDialog(p, null);
					if (rpd.getOk()) {
						addPasswordRow(p);
					}
				}
			}
			);
		bag.setConstraints(add, c);
		add(add);
		c.gridx = 1;
		edit = new JButton(STR_EDIT);
		edit.setMnemonic('E');
		edit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int[] sel = table.getSelectedRows();
					if (sel != null && sel.length == 1) {
						List<RealmPassword> passwords = provider.getPasswords();
						if (passwords != null) {
							// The table row index is used as the list index, which relies on rows
							// and list staying in the same order.
							RealmPassword p = passwords.get(sel[0]);
							new RealmPasswordDialog(p, null);
							// The row is rewritten from p after the dialog closes, whether or not
							// OK was pressed. After a cancel p is unchanged, so the row keeps
							// showing the same values.
							model.setValueAt(p.getPath(), sel[0], 0);
							model.setValueAt(p.getRealm(), sel[0], 1);
							model.setValueAt(p.getUser(), sel[0], 2);
							model.setValueAt(getPassword(p), sel[0], 3);
						}						
					}
				}
			}
			);
		edit.setEnabled(false);
		bag.setConstraints(edit, c);
		add(edit);
		c.gridx = 2;
		delete = new JButton(STR_DELETE);
		delete.setMnemonic('D');
		delete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int[] sel = table.getSelectedRows();
					if (sel != null && sel.length != 0) {
						List<RealmPassword> passwords = provider.getPasswords();
						if (passwords != null) {
							// getSelectedRows is ascending, so removing from the highest index
							// down keeps the lower indices valid. For rows 1 and 3, row 3 goes
							// first and row 1 still points at the same entry.
							for (int i = sel.length - 1; i >= 0; i--) {
								passwords.remove(sel[i]);
								model.removeRow(sel[i]);
							}
						}
						// Nothing stays selected after the removal, so both buttons are turned
						// off.
						edit.setEnabled(false);
						delete.setEnabled(false);
					}
				}
			}
			);
		delete.setEnabled(false);
		bag.setConstraints(delete, c);
		add(delete);
	}
	
	/**
	 * Adds the given password to the table.
	 * @param p the password to add.
	 */
	private void addPasswordRow(RealmPassword p) {
		Object[] row = new Object[4];
		row[0] = p.getPath();
		row[1] = p.getRealm();
		row[2] = p.getUser();
		row[3] = getPassword(p);
		model.addRow(row);
	}
	
	/** 
	 * Does nothing.
	 */
	public void setValues() {
	}
	
	/**
	 * Returns the password suitable for display: every character
	 * replaced by '*', followed by '<skip>' if the password is skipped.
	 * @param p the password to display.
	 * @return the masked password.
	 */
	String getPassword(RealmPassword p) {
		// Masks by overwriting each character, so the result keeps the password's length. "abc"
		// with skip set becomes "*** <skip>", and an empty password with skip set becomes just
		// "<skip>".
		StringBuffer b = new StringBuffer(p.getPassword());
		for (int i = 0; i < b.length(); i++) {
			b.setCharAt(i, '*');
		}
		if (p.getSkip()) {
			if (b.length() == 0) {
				b.append(NL_SKIP);
			} else {
				b.append(NL_SKIP2);
			}
		}
		return b.toString();
	}
	
	/**
	 * @see com.ellelia.app.Lockable#lock()
	 */
	public void lock() {
		setEnabled(false);
	}
	
	/**
	 * @see com.ellelia.app.Lockable#unlock()
	 */
	public void unlock() {
		setEnabled(true);
	}
	
	/**
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	public void setEnabled(boolean b) {
		// Re-applies the selection rule when enabling, so unlocking restores the buttons that
		// match the current selection. Disabling turns all three buttons off regardless of
		// selection.
		super.setEnabled(b);
		table.setEnabled(b);
		if (b) {
			int[] sel = table.getSelectedRows();
			if (sel != null && sel.length != 0) {
				if(sel.length == 1){
					edit.setEnabled(true);
					delete.setEnabled(true);
				}else{
					edit.setEnabled(false);
					delete.setEnabled(true);
				}
			} else {
				edit.setEnabled(false);
				delete.setEnabled(false);
			}					
			add.setEnabled(true);
		} else {
			add.setEnabled(false);
			delete.setEnabled(false);
			edit.setEnabled(false);
		}		
	}
}
