package webtool.loadtest.wizard.view;

import com.ellelia.gui.MultiItemTableView;
import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.AgentGroupFactory;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.NamedObject;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VectorUtil;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/** A view for editing AgentGroup objects. */
public abstract class ProfileItemTableView extends MultiItemTableView {

    /** String - 'Profile'.*/
    private static final String STR_PROFILE = ResourceBundleManager.getString("profile");

    private static final String STR_PROFILE_NAME_CANNOT_BE_EMPTY = ResourceBundleManager
            .getString("profile.name.cannot.be.empty");

    /** String - 'Invalid Entry'. */
    private static final String STR_INVALID_ENTRY = ResourceBundleManager.getString("invalid.entry");
    
    /** Construct the view. */
    public ProfileItemTableView() {
        // Starts with an empty profile list.
        this(new Vector());
    }

    /** Construct the view for the given profiles. */
    public ProfileItemTableView(Vector profiles) {
        super(profiles);
        setTableBorder(new EmptyBorder(0, 0, 0, 0));
        // Typing into a cell moves the focus into its editor.
        table.setSurrendersFocusOnKeystroke(true);
    }

    /** Apply the data entered to the table items. */
    abstract public void apply();

    /** Get a new AgentGroup object. */
    protected NamedObject getNewItem() {
        // Every new profile gets the same default name. Duplicates are checked only when a name is
        // edited.
        return AgentGroupFactory.createNamedProfile(STR_PROFILE, null);
    }

    /** Get a text field for the name of the profile. */
    protected TableCellEditor getTableCellEditor(Object identifier) {
        TableCellEditor cellEditor = null;
        // Only the Profile column gets a text field editor. Any other identifier gets null.
        if (STR_PROFILE.equals(identifier)) {
            cellEditor = new DefaultCellEditor(new JTextField());
        }
        return cellEditor;
    }

    /** Get the table model for the profile name column. */
    protected TableModel getTableModel() {
        TableModel model = new AbstractTableModel() {
            public int getColumnCount() {
                return 1;
            }

            public int getRowCount() {
                return items.size();
            }

            public Class getColumnClass(int columnIndex) {
                return getValueAt(0, columnIndex).getClass();
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                AgentGroup profile = (AgentGroup) items.elementAt(rowIndex);
                return profile.getName();
            }

            public void setValueAt(Object value, int row, int col) {
                // ignore rows that don't exist yet
                if (row >= items.size())
                    return;

                AgentGroup profile = (AgentGroup) items.elementAt(row);
                // The value must be non-null. Surrounding whitespace is dropped before validation,
                // so " a " is stored as "a".
                String newName = value.toString().trim();

                // verify profile name
                if (StringUtil.hasContent(newName)) {
                    if (isDuplicateName(profile, newName)) {
                        // The current name is kept and the cell refreshed, and the user is warned.
                        fireTableCellUpdated(row, col);
                        warning(ResourceBundleManager.getString("duplicate.name", new Object[] { newName }));
                    } else {
                        profile.setName(newName);
                    }
                } else {
                    setValueAt(profile.getName(), row, col);
                    warning(STR_PROFILE_NAME_CANNOT_BE_EMPTY);
                }

                fireTableCellUpdated(row, col);
            }

            public boolean isCellEditable(int row, int col) {
                return true;
            }

            public String getColumnName(int columnIndex) {
                String ret = ""; //$NON-NLS-1$
                switch (columnIndex) {
                case 0:
                    ret = STR_PROFILE;
                    break;
                }
                return ret;
            }
        };
        return model;
    }

    /** Show a warning dialog. */
    protected void warning(final String message) {
        SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(ProfileItemTableView.this, message, STR_INVALID_ENTRY,
                        JOptionPane.WARNING_MESSAGE);
            }
        }); //-- invokeSoonest(runnable)
    } //-- warning(message)

    /** Check the items for a duplicated profile name. */
    protected boolean isDuplicateName(AgentGroup profile, String newName) {
        // check to see if this name is used by any other profile in the table
        boolean duplicate = false;
        for (int i = 0; i < items.size(); i++) {
            AgentGroup curProfile = (AgentGroup) items.elementAt(i);
            // The edited profile itself is skipped. The comparison is exact and case-sensitive on
            // the trimmed name.
            if (!curProfile.equals(profile) && curProfile.getName().equals(newName)) {
                duplicate = true;
                break;
            }
        } // foreach profile
        return duplicate;
    } //-- isDuplicateName(profile, newName)

    /** Return the list of table identifiers. */
    protected Vector identifiers() {
        return VectorUtil.toVector(new Object[] { STR_PROFILE });
    } //--identifiers

    /** The first profile can't be removed. */
    protected boolean canRemove(int row) {
        boolean ret = super.canRemove(row);
        // Row 0 is never removable, in addition to the superclass conditions.
        ret &= (row != 0);
        return ret;
    }

} //-- ProfileItemTableView
