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

/**
 * This class handles the rendering of the specific cells
 * selected in the associated table.<p>
 *
 */
public class DetailsTableCellRenderer
        extends JTextField
        implements TableCellRenderer, CellRendererConstants {

    DirectScenarioTableView parentView;
    Color highLightColor = ScenarioTablesSettings.getHighLightColor();
    Color editableColor = ScenarioTablesSettings.getEditableColor();

    DetailsTableCellRenderer(DirectScenarioTableView parentView) {
        super();
        setOpaque(true); // MUST do this for background to show up
        this.parentView = parentView;
    }

    public Component getTableCellRendererComponent(JTable table,
            Object color, boolean isSelected, boolean hasFocus,
            int row, int column) {
        Scenario scenario = parentView.getScenario();
        // One machine block for the scenario, plus one per instance. An instance-invariant
        // scenario has only the one block.
        int machineCount = 1;
        if (!scenario.instanceInvariant()) {
            Enumeration e = scenario.getInstances();
            while (e.hasMoreElements()) {
                ++machineCount;
                e.nextElement();
            }
        }
        // Each machine spans two rows; e.g. 3 instances give 4 machines and 8 rows.
        int machineRowSpan = machineCount * 2;
        Color bgColor = table.getBackground();

        // colour cells that can be edited through a dialog
        if  (((DialogEditableTableModel)table.getModel()).isCellDialogEditable(row, column)) {
            bgColor = editableColor;
        }

        // determine block that cell lies in
        int topRow = row;
        int botRow = row;
        // With a negative selectedCol the block is only this row.
        if (parentView.selectedCol == 0) {
            // all col 0 cells
            int rem = row - (row / machineRowSpan) * machineRowSpan;
            topRow = row - rem;
            botRow = topRow + machineRowSpan - 1;
        } else if (parentView.selectedCol >= 1) {
            // spotlighting a two-row block
            int rem = row - (row / 2) * 2;
            topRow = row - rem;
            botRow = topRow + 1;
        }
        // if this cell is part of the currently selected block...
        if (parentView.selectedRow >= topRow
                && parentView.selectedRow <= botRow) {
            if (parentView.selectedCol == 0) {
                // spotlight all cells of the block
                setBackground(highLightColor);
            } else if (parentView.selectedCol >= 1) {
                // With a later column selected, the machine column keeps its normal background.
                if (column >= 1) {
                    // spotlight cells right of the first column
                    setBackground(highLightColor);
                } else {
                    setBackground(bgColor);
                }
            } else {
                setBackground(bgColor);
            }
        } else {
            setBackground(bgColor);
        }

        // choose border
        if (column == 0) {
            // machine cell
            int rem = row - (row / machineRowSpan) * machineRowSpan;
            // The top line is drawn only on the first row of a machine block.
            switch (rem) {
                case 0:
                    setBorder(topCellBorder);
                    break;
                default:
                    setBorder(middleCellBorder);
                    break;
            }
            // The bottom row also closes the table with a bottom line.
            if (row == table.getRowCount() - 1) {
                setBorder(lastCellBorder);
            }
            // draw machine cell text bold
            setFont(getFont().deriveFont(Font.BOLD));
        } else if (column == 1) {
            // two-row cell
            int rem = row - (row / 2) * 2;
            switch (rem) {
                case 0:
                    setBorder(topCellBorder);
                    break;
                default:
                    setBorder(middleCellBorder);
                    break;
            }
            if (row == table.getRowCount() - 1) {
                setBorder(lastCellBorder);
            }
            // draw this cell text bold
            setFont(getFont().deriveFont(Font.BOLD));
        } else if (column == 2) {
            setBorder(singleCellBorder);
            if (row == table.getRowCount() - 1) {
                setBorder(lastSingleCellBorder);
            }
            // draw cell text plain
            setFont(getFont().deriveFont(Font.PLAIN));
        } else if (column == parentView.selectedCol) {
            // selected cell
            int rem = row - (row / 2) * 2;
            // draw selection border...
            if (row == parentView.selectedRow) {
                // explicitly selected row
                switch (rem) {
                    case 0:
                        setBorder(selectTopBorder);
                        break;
                    default:
                        setBorder(selectBottomBorder);
                        break;
                }
            } else if (row == parentView.selectedRow - 1 && rem == 0) {
                // connected row, top of row
                setBorder(selectTopBorder);
            } else if (row == parentView.selectedRow + 1 && rem == 1) {
                // connected row, bottom of row
                setBorder(selectBottomBorder);
            } else {
                // all remaining rows are uniformly styled
                if (row == table.getRowCount() - 1) {
                    if (column == table.getColumnCount() - 1) {
                        setBorder(lastSingleRightmostCellBorder);
                    } else {
                        setBorder(lastSingleCellBorder);
                    }
                } else if (column == table.getColumnCount() - 1) {
                    setBorder(singleRightmostCellBorder);
                } else {
                    setBorder(singleCellBorder);
                }
            }
            // draw selected cell text plain
            setFont(getFont().deriveFont(Font.PLAIN));
        } else {
            // standard cell
            if (column == table.getColumnCount() - 1) {
                // rightmost cell
                setBorder(singleRightmostCellBorder);
            } else {
                // other cells
                setBorder(singleCellBorder);
            }
            if (row == table.getRowCount() - 1) {
                if (column == table.getColumnCount() - 1) {
                    setBorder(lastSingleRightmostCellBorder);
                } else {
                    setBorder(lastSingleCellBorder);
                }
            }
            // draw standard cell text plain
            setFont(getFont().deriveFont(Font.PLAIN));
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
