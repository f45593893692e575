/*
 * Swing table model that shows and edits an ElementSelectionData as rows with an XPath column and,
 * for most actions, a target column. Reads and writes go straight to the data object, and each
 * stored cell change fires a cell update. The action number given at construction decides the
 * columns and, in createTable, whether the target column gets a combo box editor. addNewEntry and
 * removeRow fire no table events, so callers must refresh the table themselves.
 */
package webtool.xml.encryption;

import com.ellelia.util.AppLogger;

import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import webtool.app.WebtoolConstants;

public class ElementSelectionModel extends AbstractTableModel {

    private static final String STR_XPATH_EXPRESSION = WebtoolConstants
            .get("xpath.expression");

    private static final String STR_ENCRYPTION_TARGET = WebtoolConstants
            .get("encryption.target");

    protected static final int XPATH_COLUMN = 0;

    protected static final int TARGET_COLUMN = 1;

    protected String[] columnNames;

    private ElementSelectionData data;

    private int action;

    public ElementSelectionModel(ElementSelectionData data, int action) {
        this.data = data;
        this.action = action;
        // Actions 3 and 4 get both columns and action 1 gets only the XPath column. Any other
        // value is logged and still gets both columns.
        if (action == 3 || action == 4) {
            columnNames = new String[] { STR_XPATH_EXPRESSION,
                    STR_ENCRYPTION_TARGET };
        } else if (action == 1) {
            // no target column for this action
            columnNames = new String[] { STR_XPATH_EXPRESSION };
        } else {
            AppLogger
                    .firewall("Element selection model is only applicable to signing and encrypting");
            columnNames = new String[] { STR_XPATH_EXPRESSION,
                    STR_ENCRYPTION_TARGET };
        }
        // A null argument is replaced by a new empty instance, so the rows edited here are then
        // not shared with the caller.
        if (this.data == null) {
            this.data = new ElementSelectionData();
        }
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Object getValueAt(int row, int column) {
        switch (column) {
        case XPATH_COLUMN:
            return data.getXPath(row);
        case TARGET_COLUMN:
            // JTable only asks for columns below getColumnCount, so with action 1 this branch is
            // not reached.
            return data.getTarget(row);
        default:
            return null;
        }
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every cell is editable. Without the combo box, the target cell is typed as free text,
        // and setValueAt checks it against the known labels.
        return true;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        switch (column) {
        case XPATH_COLUMN:
            // A row at or past the end appends a new selection rather than replacing one.
            data.setXPath(aValue.toString(), row);
            break;
        case TARGET_COLUMN:
            // A label not in targets is ignored and the cell keeps its value.
            int specifier = ElementSelection.getTargetSpecifier(aValue
                    .toString());
            if (specifier == -1) {
                return;
            }
            data.setTargetSpecifier(specifier, row);
            break;
        default:
            return;
        }
        // The event is fired only after a value is stored; an unknown label or column returns
        // before this.
        fireTableCellUpdated(row, column);
    }

    @Override
    public Class getColumnClass(int index) {
        return String.class;
    }

    // Table whose visible height is limited to four rows
    public static JTable createTable(ElementSelectionModel model) {
        JTable table = new JTable(model) {
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                Dimension dim = super.getPreferredScrollableViewportSize();
                // For example, with a row height of 16 the viewport is capped at 64 pixels, and
                // tables with fewer rows keep their smaller natural height.
                dim.height = Math.min(dim.height, 4 * this.getRowHeight());
                return dim;
            }
        };

        // Only action 3 lets the target be chosen from a combo box
        if (model.action == 3) {
            TableColumn targetColumn = table.getColumnModel().getColumn(TARGET_COLUMN);

            JComboBox comboBox = new JComboBox();
            // The items are the same labels that getTarget returns, so a chosen item always maps
            // back to a valid specifier in setValueAt.
            for (int i = 0; i < ElementSelection.getTargets().length; i++) {
                comboBox.addItem(ElementSelection.getTargets()[i]);
            }
            targetColumn.setCellEditor(new DefaultCellEditor(comboBox));
            return table;
        } else {
            return table;
        }
    }

    public void removeRow(int row) {
        data.removeRow(row);
    }

    public void addNewEntry() {
        data.addNewEntry();
    }

    protected int getAction() {
        return action;
    }
}
