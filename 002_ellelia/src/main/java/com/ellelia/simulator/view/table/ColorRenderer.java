package com.ellelia.simulator.view.table;

import com.ellelia.simulator.view.ScenarioTablesSettings;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Simple text renderer that colours editable cells and
 * outlines the focused cell.
 */
class ColorRenderer extends JTextField implements TableCellRenderer {

    Border margins = new EmptyBorder(0, 3, 0, 3);
    Border outerFocusBorder =
            BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLUE);
    /**
     * The focus outline is drawn outside the same 3-pixel margins used for unfocused cells.
     */
    Border focusBorder = new CompoundBorder(outerFocusBorder, margins);


    ColorRenderer() {
        super();
        setOpaque(true); // MUST do this for background to show up
    }

    public Component getTableCellRendererComponent(JTable table,
            Object color, boolean isSelected, boolean hasFocus,
            int row, int column) {

        // One component paints every cell, so the background is reset on each call. Otherwise the
        // editable colour would carry over to the next cell.
        setBackground(table.getBackground());

        // highlight editable cells
        if (table.getModel().isCellEditable(row, column)) {
            setBackground(ScenarioTablesSettings.getEditableColor());
        }

        // if currently selected cell
        if (hasFocus) {
            // outline the cell
            setBorder(focusBorder);
        } else {
            // clear the borders as necessary
            setBorder(margins);
        }

        // A null value shows as empty text.
        Object cellValue = table.getModel().getValueAt(row, column);
        if (cellValue != null) {
            setText(cellValue.toString());
        } else {
            setText("");
        }

        return this;
    }
}
