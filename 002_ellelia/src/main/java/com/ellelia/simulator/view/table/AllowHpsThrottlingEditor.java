/*
 * Supplies a check box as the editor for a Boolean table cell and writes each click straight to
 * the ScenarioSummaryView, keyed by the instance id found in the same row, then refreshes that
 * view. Because the change is pushed from the check box's action listener, the remaining
 * TableCellEditor methods return fixed values: no listeners are kept, the editor value is null and
 * stopCellEditing returns false.
 */
package com.ellelia.simulator.view.table;

import com.ellelia.util.AppLogger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor for the allow HPS throttling check box.
 */
public class AllowHpsThrottlingEditor implements TableCellEditor {
    private ScenarioSummaryView summaryView;

    public AllowHpsThrottlingEditor(ScenarioSummaryView summaryView) {
        this.summaryView = summaryView;
    }

    @Override
    public Component getTableCellEditorComponent(
            final JTable table, Object value,boolean isSelected,
            final int row, int col) {

        Component c = new JLabel();

        // A non-Boolean value gets an empty label, so the cell shows nothing to edit.
        if(!(value instanceof Boolean)) {
            return c;
        }

        final JCheckBox b = new JCheckBox();
        b.setSelected((Boolean)value);
        b.setHorizontalAlignment(JCheckBox.CENTER);
        b.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The row is captured when the editor is built, and the id is read from the
                // INSTANCE_ID column of the model at click time.
                Object instanceId = table.getModel().getValueAt(row, ScenarioSummaryView.HpsLimitTableColumns.INSTANCE_ID.ordinal());

                if (instanceId != null) {
                    summaryView.setAllowHpsThrottling(instanceId.toString(), new Boolean( b.isSelected()));
                    summaryView.refresh();
                }
                else {
                    // With no id the click is only logged, and the summary view is left unchanged.
                    AppLogger.firewall("Unexpected null instanceId");
                }
            }
        });

        c = b;
        return c;
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        // Nothing to do here.
    }

    @Override
    public void cancelCellEditing() {
        // Nothing to do here.
    }

    @Override
    public Object getCellEditorValue() {
        return null;
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        return true;
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        // Nothing to do here.
    }

    @Override
    public boolean shouldSelectCell(EventObject e) {
        return false;
    }

    @Override
    public boolean stopCellEditing() {
        return false;
    }
}
