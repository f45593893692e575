/*
 * Holds shared Border constants that renderers implementing this interface use to draw a table
 * grid with gray matte lines and blue selection frames. Most cell borders draw only their top and
 * left lines so neighbouring cells share one line; rightmost and last-row variants add the right
 * or bottom edge to close the grid.
 */
package com.ellelia.simulator.view.table;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * CellRendererConstants
 * This interface provides border constants used by the cell renderers.
 */
public interface CellRendererConstants {
    /** empty border for interior space between the border and the cell **/
    Border insets = new EmptyBorder(0, 3, 0, 3);

    /** matte borders without any empty space for interior cell spacing **/
    Border singleCellOuterBorder = BorderFactory.createMatteBorder(1,1,0,0,
            Color.GRAY);
    /**
     * Matte widths run top, left, bottom, right, so this variant adds a right line for the last
     * column.
     */
    Border singleRightmostCellOuterBorder =
            BorderFactory.createMatteBorder(1,1,0,1, Color.GRAY);
    Border topCellOuterBorder =
            BorderFactory.createMatteBorder(1, 1, 0, 0, Color.GRAY);
    /**
     * Inner rows of a multi-row block drop the top line so the rows look merged; topCell opens the
     * block and lastCell closes it with a bottom line.
     */
    Border middleCellOuterBorder =
            BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY);
    Border lastCellOuterBorder =
            BorderFactory.createMatteBorder(0, 1, 1, 0, Color.GRAY);
    Border lastSingleCellOuterBorder =
            BorderFactory.createMatteBorder(1,1,1,0,Color.GRAY);
    Border lastSingleRightmostCellOuterBorder =
            BorderFactory.createMatteBorder(1,1,1,1,Color.GRAY);

    /** compound borders with handy default settings **/
    Border singleCellBorder =
            new CompoundBorder(singleCellOuterBorder, insets);
    Border singleRightmostCellBorder =
            new CompoundBorder(singleRightmostCellOuterBorder, insets);
    Border topCellBorder =
            new CompoundBorder(topCellOuterBorder, insets);
    Border middleCellBorder =
            new CompoundBorder(middleCellOuterBorder, insets);
    Border lastCellBorder =
            new CompoundBorder(lastCellOuterBorder, insets);
    Border lastSingleCellBorder =
            new CompoundBorder(lastSingleCellOuterBorder, insets);
    Border lastSingleRightmostCellBorder =
            new CompoundBorder(lastSingleRightmostCellOuterBorder, insets);

    /** empty border **/
    Border selInsets = new EmptyBorder(0, 1, 0, 1);
    /** selection cell borders **/
    Border selectTopOuterBorder =
            BorderFactory.createMatteBorder(1, 1, 0, 1, Color.BLUE);
    Border selectBottomOuterBorder =
            BorderFactory.createMatteBorder(0, 1, 1, 1, Color.BLUE);
    /**
     * The select pair draw blue without a bottom or a top edge respectively, so a two-row pair
     * forms one frame; inside it sits the gray single-cell border plus one pixel of padding.
     */
    Border selectTopInnerBorder =
            new CompoundBorder(singleCellBorder, selInsets);
    Border selectBottomInnerBorder =
            new CompoundBorder(singleCellBorder, selInsets);
    Border selectTopBorder = new CompoundBorder(selectTopOuterBorder,
            selectTopInnerBorder);
    Border selectBottomBorder= new CompoundBorder(selectBottomOuterBorder,
            selectBottomInnerBorder);
}
