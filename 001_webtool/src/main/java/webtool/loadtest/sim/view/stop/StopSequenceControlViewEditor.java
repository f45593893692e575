/*
 * Edits a table cell by returning the cell's own StopSequenceControlView as the editor, so its
 * Launch button receives clicks, and hands back that same view as the edited value.
 */
package webtool.loadtest.sim.view.stop;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

class StopSequenceControlViewEditor extends AbstractCellEditor implements
    TableCellEditor
{
    StopSequenceControlView stateView = new StopSequenceControlView(null, null,
        null);

    public Component getTableCellEditorComponent(JTable table, Object value,
        boolean isSelected, int row, int column)
    {
        stateView = (StopSequenceControlView)value;
        return stateView;
    }

    public Object getCellEditorValue()
    {
        return stateView;
    }
}
