/*
 * Edits a WritableColumn in a panel of three radio buttons, one per destination, each beside its
 * own field: a custom name, a combo box of the column's writable column names, and a variable
 * name. The constructor loads every field and picks the button from the column's current mode.
 * Nothing reaches the column until apply copies all three fields back and sets the mode from the
 * selected button. setEnabled turns the panel and all its children on or off together.
 */
package webtool.data;

import com.ellelia.gui.Applyable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Chooses where a value is written: a column of a given name, a writable column of a data
 * source, or a test variable.
 */
public class WritableColumnControl extends JPanel implements Applyable
{
    private static final long serialVersionUID = 1L;
    private static final String STR_CUSTOM = DataConstants.get("custom.column.name");
    private static final String STR_WRITABLE = DataConstants.get("writable.data.source.column");
    private static final String STR_VARIABLE = DataConstants.get("test.variable");

    private final WritableColumn column;
    private final JRadioButton custom;
    private final JRadioButton writable;
    private final JRadioButton variable;
    private final JTextField customName;
    private final JComboBox columns;
    private final JTextField variableName;

    public WritableColumnControl(WritableColumn column)
    {
        super(new GridBagLayout());
        this.column = column;
        custom = new JRadioButton(STR_CUSTOM);
        writable = new JRadioButton(STR_WRITABLE);
        variable = new JRadioButton(STR_VARIABLE);
        // The group keeps at most one button selected; the switch below selects one.
        ButtonGroup group = new ButtonGroup();
        group.add(custom);
        group.add(writable);
        group.add(variable);
        customName = new JTextField(column.getCustomName());
        Vector<String> names = column.getWritableColumnNames();
        columns = names != null ? new JComboBox(names) : new JComboBox();
        // The stored data source name is preselected only when the column has one.
        if (column.getDataSourceName() != null)
            columns.setSelectedItem(column.getDataSourceName());
        variableName = new JTextField(column.getTestVariableName());
        switch (column.getMode()) {
            case WritableColumn.useWritableColumn:
                writable.setSelected(true);
                break;
            case WritableColumn.useTestVariable:
                variable.setSelected(true);
                break;
            // Any other mode, the custom one included, selects the custom-name button.
            default:
                custom.setSelected(true);
                break;
        }
        // One constraints object serves every row; addRow resets column and weight each time and
        // advances gridy.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 0;
        addRow(custom, customName, c);
        addRow(writable, columns, c);
        addRow(variable, variableName, c);
    }

    /**
     * Puts the button in column 0 with no spare width and the field in column 1 taking all of it,
     * then moves c down a row, so rows appear in call order.
     */
    private void addRow(JRadioButton button, java.awt.Component field, GridBagConstraints c)
    {
        c.gridx = 0;
        c.weightx = 0;
        add(button, c);
        c.gridx = 1;
        c.weightx = 1;
        add(field, c);
        c.gridy++;
    }

    public void apply()
    {
        // All fields are written back whatever the mode, so entries for the unselected
        // destinations are kept too.
        column.setCustomName(customName.getText());
        column.setTestVariableName(variableName.getText());
        Object selected = columns.getSelectedItem();
        // The data source list is replaced by a one-element list only when the combo box has a
        // selection; with none, the column keeps its previous list.
        if (selected != null) {
            Vector<String> ds = new Vector<String>();
            ds.add(selected.toString());
            column.setDataSourceNames(ds);
        }
        // The mode follows the selected button, falling back to the custom name when neither of
        // the other two is selected.
        if (writable.isSelected())
            column.setMode(WritableColumn.useWritableColumn);
        else if (variable.isSelected())
            column.setMode(WritableColumn.useTestVariable);
        else
            column.setMode(WritableColumn.useCustomName);
    }

    /**
     * Disabling a container does not disable its children in Swing, so each control is set here.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        custom.setEnabled(enabled);
        writable.setEnabled(enabled);
        variable.setEnabled(enabled);
        customName.setEnabled(enabled);
        columns.setEnabled(enabled);
        variableName.setEnabled(enabled);
    }
}
