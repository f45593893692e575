/*
 * Edits one Environment in a Swing panel: a name field at the top, an editable two-column table of
 * its variables in the middle, and Add/Remove buttons at the bottom. The panel keeps its own
 * Vector of the environment's variable objects. Table edits, adds and removes all change that
 * Vector and then call apply(), which hands the Vector back to the environment and alerts
 * EnvironmentConfiguration observers. A rename goes through nameChanged, which updates the
 * environment and refreshes the parent's tree when the parent is an ApplyableConfigurationPanel.
 * setEnabled keeps every control disabled while the environment is referenced.
 */
package webtool.environment.gui;

import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.NameChangeListener;
import com.ellelia.gui.NamedObjectControl;
import com.ellelia.gui.TextFieldPanel;
import com.ellelia.util.Branch;
import com.ellelia.util.NamedObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import webtool.app.WebtoolConstants;
import webtool.environment.Environment;
import webtool.environment.EnvironmentConfiguration;
import webtool.environment.EnvironmentVariable;

public class EnvironmentEditorPanel extends NamedObjectControl implements Branch, NameChangeListener {
    
    private static final String ENVIRONMENT_NAME_LABEL = WebtoolConstants.get("environment.name");
    private static final String ADD_LABEL = WebtoolConstants.get("add4");
    private static final String REMOVE_LABEL = WebtoolConstants.get("remove");
    private static final String NAME_LABEL = WebtoolConstants.get("name5");
    private static final String VALUE_LABEL = WebtoolConstants.get("value");

    private JTable table;
    private TableModel tableModel;
    private JButton addButton;
    private JButton removeButton;
    private TextFieldPanel nameField;
    private Environment environment;
    /**
     * Raw Vector of EnvironmentVariable objects, as the casts in the table model show. The table
     * model reads this Vector, not the environment, so edits show up here first and reach the
     * environment only through apply().
     */
    private Vector variables;
    /** The parent branch of the namedobject */
    protected Branch parent;

    /**
     * The variables must be filled before addContentPanel runs, because building the JTable
     * queries the model, and the model reads this Vector.
     */
    public EnvironmentEditorPanel(Environment environment, Branch parent) {
        super(new BorderLayout());
        this.environment = environment;
        this.parent = parent;
        variables = new Vector();
        variables.addAll(environment.getVariables());
        addNamePanel();
        addContentPanel(environment);
    }

    private void addNamePanel() {
        nameField = new TextFieldPanel(ENVIRONMENT_NAME_LABEL, environment.getName());
        nameField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        nameField.addTextFieldListener(this);
        // The panel registers itself as its own name-change listener, so renames reach
        // nameChanged.
        addNameChangeListener(this);
        add(nameField, BorderLayout.NORTH);
    }

    protected void addContentPanel(Environment environment) {
        addTable();
        addButtons();
    }

    private void addTable() {
        tableModel = getVariableTableModel();
        // Each model change runs apply(), so every committed cell edit is written straight to the
        // environment. This includes the fireTableCellUpdated call in setValueAt.
        tableModel.addTableModelListener(new TableModelListener(){
            public void tableChanged(TableModelEvent e) {
                apply();
            }
            });
        // Stop editing the current cell when its editor or the table loses focus.
        table = new JTable(tableModel) {
                @Override
                public Component prepareEditor(TableCellEditor editor, int row,
                                               int column) {
                    Component comp = super.prepareEditor(editor, row, column);
                    // Selecting the whole text means typing replaces the old value instead of
                    // appending to it.
                    if (comp instanceof JTextField) {
                        ((JTextField) comp).selectAll();
                    }
                    // The listener removes itself after its first focus loss. Without that, each
                    // new edit would add another listener to the editor component.
                    comp.addFocusListener(new FocusAdapter() {
                                                                       
                            public void focusLost(FocusEvent e) {
                                // Editing may already have stopped by the time focus is lost, in
                                // which case there is no editor to stop.
                                if (table.getCellEditor() != null) {
                                    table.getCellEditor().stopCellEditing();
                                }
                                comp.removeFocusListener(this);
                            }
                        });
                    return comp;
                }
            };
        
        table.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    // Focus moving into the cell editor must not end the edit that is just
                    // starting.
                    if (!isCellEvent(e) && table.getCellEditor() != null) {
                        table.getCellEditor().stopCellEditing();
                    }
                }

                private boolean isCellEvent(FocusEvent e) {
                    // The editor component sits inside the JTable while editing, so an opposite
                    // component whose parent is the table counts as a cell of this table.
                    if (e.getOppositeComponent() != null && 
                        table == e.getOppositeComponent().getParent()) {
                        return true;
                    }
                    return false;
                }
            });

        JScrollPane scrollPane = new JScrollPane(table, 
                                                 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Adds 5 pixels of empty space outside the scroll pane's own border.
        scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,
                                                                                                5,
                                                                                                5,
                                                                                                5),
                                                                scrollPane.getBorder()));
        add(scrollPane, BorderLayout.CENTER);
    }

    private void addButtons() {
        JPanel buttonPanel = new JPanel();
        addButton = new JButton(ADD_LABEL);
        addButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    variables.add(new EnvironmentVariable(environment.getUniqueName(NAME_LABEL.toUpperCase(),
                                                                                    null), 
                                                          ""));
                    // A TableModelEvent built with only a source means "all data changed". It goes
                    // to the JTable directly instead of through the model, so the model's listener
                    // does not run, and apply() is called explicitly below.
                    TableModelEvent tableEvent = new TableModelEvent(tableModel);
                    table.tableChanged(tableEvent);
                    // Selects the first column of the new row, which is the last row in the
                    // Vector.
                    table.changeSelection(variables.size() - 1, 0, false, false);
                    apply();
                }
            });
        removeButton = new JButton(REMOVE_LABEL);
        removeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    int selected = table.getSelectedRow();
                    // A row index of -1 means nothing is selected.
                    if ((selected != -1) && (variables.size() > selected)) {
                        variables.remove(selected);
                        TableModelEvent tableEvent =
                            new TableModelEvent(tableModel);
                        table.tableChanged(tableEvent);
                        int size = variables.size();
                        // The selection moves to the row that took the removed row's place, or to
                        // the new last row. Example: with 3 rows, removing row 2 leaves size 2 and
                        // selects row 1, while removing row 0 selects the new row 0.
                        if (selected >= size) {
                            table.changeSelection(size - 1, 0, false, false);
                        } else {
                            table.changeSelection(selected, 0, false, false);
                        }
                    }
                    // This runs even when nothing was removed.
                    apply();
                }
            });

        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public void nameChanged(String newName) {
        checkUniqueName();
        // The name comes from the text field, not from newName, and is set only after
        // checkUniqueName has run.
        environment.setName(nameField.getText());
        if (parent instanceof ApplyableConfigurationPanel) {
            ((ApplyableConfigurationPanel) parent).refreshTree();
        }
    }

    private void apply() {
        environment.setVariables(variables);
        EnvironmentConfiguration.alertObservers(environment);
    }

    private TableModel getVariableTableModel() {

        return new AbstractTableModel() {

                public int getColumnCount() {
                    return 2; // Name, Value
                }

                public int getRowCount() {
                    return variables.size();
                }

                // Column 0 gives the name; any other column gives the value.
                public Object getValueAt(int row, int col) {
                    EnvironmentVariable variable = (EnvironmentVariable)variables.elementAt(row);
                    if (col == 0) {
                        return variable.getName();
                    } else {
                        return variable.getValue();
                    }
                }

                public String getColumnName(int columnIndex) {
                    // Column indices other than 0 and 1 get an empty header.
                    String returnVal = "";
                    switch (columnIndex) {
                    case 0:
                        returnVal = NAME_LABEL;
                        break;
                    case 1:
                        returnVal = VALUE_LABEL;
                        break;
                    }
                    return returnVal;
                }

                public boolean isCellEditable(int row, int col) {
                    return true;
                }

                public void setValueAt(Object value, int row, int col) {
                    if (row >= variables.size()) {
                        // Ignore edits for rows that no longer exist
                        return;
                    }
                    EnvironmentVariable variable = 
                        (EnvironmentVariable)variables.elementAt(row);
                    // Input is trimmed, and blank input is dropped, so a cell cannot be emptied
                    // and keeps its old content. Example: "  PATH " is stored as "PATH".
                    String trimmed = value.toString().trim();
                    if (trimmed.length() > 0) {
                        if (col == 0) {
                            // Names go through environment.getUniqueName, with the variable itself
                            // passed in. Values are stored as typed, after trimming.
                            variable.setName(environment.getUniqueName(trimmed, 
                                                                       variable));
                        } else if (col == 1) {
                            variable.setValue(trimmed);
                        }
                    }
                    // This fires even when blank input was ignored, so the cell redraws with its
                    // old content and apply() still runs.
                    fireTableCellUpdated(row, col);
                }
            };
    }

    public void setEnabled(boolean enable) {
        // An environment can't be edited while it is referenced.
        enable &= !environment.isReferenced();
        // The null checks let this run before the controls have been built.
        if (nameField != null) {
            nameField.setEnabled(enable);
        }
        if (table != null) {
            table.setEnabled(enable);
        }
        if (addButton != null) {
            addButton.setEnabled(enable);
        }
        if (removeButton != null) {
            removeButton.setEnabled(enable);
        }
    }

    public String getName() {
        // Returns null until the name field exists.
        return nameField == null ? null : nameField.getText();
    }

    public void setName(String name) {
        // The name field must already exist when this is called.
        nameField.setText(name);
    }
    
    /**
     * @see com.ellelia.util.Branch#getNamedObject()
     */
    public NamedObject getNamedObject() {
        return this.environment;
    }
    
    /**
     * @see com.ellelia.util.Branch#getParentBranch()
     */
    public Branch getParentBranch() {
        return this.parent;
    }

}
