/*
 * Renders cells of the two-rows-per-entry weighted tables as text fields. It highlights the row
 * pair that holds the parent view's selected cell and draws borders that group each pair into one
 * block. The background starts as the table colour, becomes the editable colour for cells the
 * model marks as dialog-editable, and the selection colour overrides it for the selected pair.
 * Borders depend on the column: column 0 joins a pair, column 1 boxes each cell, and key columns
 * outline the selected pair and mark the table's right and bottom edges.
 */
package com.ellelia.simulator.view.table;

import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.view.ScenarioTablesSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

public class WeightedTableCellRenderer extends JTextField implements TableCellRenderer, CellRendererConstants {

    WeightedTableView parentView;
    Color highLightColor = ScenarioTablesSettings.getHighLightColor();
    Color editableColor = ScenarioTablesSettings.getEditableColor();

    public WeightedTableCellRenderer(WeightedTableView parentView) {
        setOpaque(true);
        this.parentView = parentView;
    }

    /** @see javax.swing.table.TableCellRenderer.getTableCellRendererComponent */
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {

        int machineCount = 0;
        Scenario scenario = parentView.getScenario();
        for (Enumeration instances = scenario.getInstances(); instances.hasMoreElements(); machineCount++) {
            instances.nextElement();
        }
        if (scenario.instanceInvariant()) {
            machineCount = 1;
        }

        Color highlightColor = table.getBackground();
        // The table model must be a DialogEditableTableModel; any other model makes this cast
        // throw.
        if ((((DialogEditableTableModel)table.getModel()).isCellDialogEditable(row, column))) {
            highlightColor = editableColor;
        }


        int topRow = row;
        int botRow = row;
        // topRow is the even row that starts the pair; row 5 gives 5 - 1 = 4 and botRow 5, while
        // row 4 gives itself.
        topRow = row-(row-(row/2)*2);
        botRow = topRow+1;
        if (parentView.selectedRow >= topRow && parentView.selectedRow <= botRow) {
            // Selecting the name column highlights the whole pair; selecting any other column
            // highlights columns 1 and up but leaves the name cell in its base colour, and a
            // negative selectedCol highlights nothing.
            if (parentView.selectedCol == 0) {
                setBackground(highLightColor);
            } else if (parentView.selectedCol >= 1) {
                if (column >= 1) {
                    setBackground(highLightColor);
                } else {
                    setBackground(highlightColor);
                }
            } else {
                setBackground(highlightColor);
            }
        } else {
            setBackground(highlightColor);
        }

        if (column == 0) {
            int rem = row - (row/2)*2;
            switch (rem) {
            // Even rows get the top border and odd rows the middle one, and the last row of the
            // table overrides either with the closing border.
            case 0 : setBorder(topCellBorder);
            break;
            default : setBorder(middleCellBorder);
            break;
            }
            if (row == table.getRowCount() - 1) {
                setBorder(lastCellBorder);
            }
            setFont(getFont().deriveFont(Font.BOLD));
        } else if (column == 1) {
            setBorder(singleCellBorder);
            if (row == table.getRowCount() - 1) {
                setBorder(lastSingleCellBorder);
            }
            setFont(getFont().deriveFont(Font.PLAIN));
        } else {
            if (column == parentView.selectedCol) {
                int rem = row - (row/2)*2;
                // Within the selected column the pair is outlined: with selectedRow 3, row 3 gets
                // the bottom border and row 2 the top border; with selectedRow 2, row 3 gets the
                // bottom border.
                if (row == parentView.selectedRow) {
                    switch (rem) {
                        case 0 : setBorder(selectTopBorder);
                        break;
                        default: setBorder(selectBottomBorder);
                        break;
                    }
                } else if (row == parentView.selectedRow-1 && rem == 0) {
                    setBorder(selectTopBorder);
                } else if (row == parentView.selectedRow+1 && rem == 1) {
                    setBorder(selectBottomBorder);
                } else if (row == table.getRowCount() - 1) {
                    if (column == table.getColumnCount() -1) {
                        setBorder(lastSingleRightmostCellBorder);
                    } else {
                        setBorder(lastSingleCellBorder);
                    }
                } else if (column == table.getColumnCount() -1) {
                    setBorder(singleRightmostCellBorder);
                } else {
                    setBorder(singleCellBorder);
                }
            } else {
                if (column == table.getColumnCount() -1) {
                    setBorder(singleRightmostCellBorder);
                } else {
                    setBorder(singleCellBorder);
                }
                if (row == table.getRowCount() - 1) {
                    if (column == table.getColumnCount() -1) {
                        setBorder(lastSingleRightmostCellBorder);
                    } else {
                        setBorder(lastSingleCellBorder);
                    }
                }
            }
            setFont(getFont().deriveFont(Font.PLAIN));
        }

        // The text is read from the model at this row and column rather than from the value
        // argument, and a null becomes an empty string.
        Object cellValue = table.getModel().getValueAt(row, column);
        if (cellValue != null) {
            setText(cellValue.toString());
        } else {
            setText("");
        }
        return this;
    }
}
