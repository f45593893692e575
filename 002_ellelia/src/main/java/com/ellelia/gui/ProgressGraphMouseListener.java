/*
 * Handles mouse input for a ProgressGraph. A press records the press point and the graph's current
 * axis limits, and a drag then acts according to the modifier keys. Ctrl zooms and Shift pans,
 * both only when the graph is not on a log scale. Alt selects a full-height x range, and no
 * modifier selects a rectangle. The mouse wheel also zooms. A release resets the press point to
 * -1, which the drag handlers treat as no press. setListeners creates one instance and registers
 * it for click, motion and wheel events.
 */
package com.ellelia.gui;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class ProgressGraphMouseListener implements MouseListener, MouseMotionListener, MouseWheelListener {
    /**
     * X and Y hold the press point in pixels, or -1 when there is none. X0..Y1 hold the axis
     * limits as they were at that press.
     */
    int X, Y;
    double X0, X1, Y0, Y1;
    ProgressGraph graph;
    boolean ctrlDown = false, shiftDown = false;

    public static void setListeners (ProgressGraph graph) {
        ProgressGraphMouseListener ml = new ProgressGraphMouseListener(graph);
        graph.addMouseListener(ml);
        graph.addMouseMotionListener(ml);
        graph.addMouseWheelListener(ml);
    }

    public ProgressGraphMouseListener (ProgressGraph graph) {
        this.graph = graph;
        X = -1;
        Y = -1;
    }

    public void mousePressed(MouseEvent e) {
        // A popup-trigger press records nothing, so a drag that follows it does not act on stale
        // state.
        if (e.isPopupTrigger())
            return;
        ctrlDown = e.isControlDown();
        shiftDown = e.isShiftDown();
        X = e.getX();
        Y = e.getY();
        X0 = graph.getMinX();
        Y0 = graph.getMinY();
        X1 = graph.getMaxX();
        Y1 = graph.getMaxY();
        if (e.isAltDown()) {
            graph.setSelection(null);
            graph.repaint();
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger())
            return;
        X = -1;
        Y = -1;
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
        if (e.isControlDown()) {
            if (!graph.getLogScale())
                zoom(e);
        }
        else if (e.isShiftDown()) {
            if (!graph.getLogScale())
                move(e);
        }
        else if (!shiftDown && !ctrlDown && e.isAltDown())
            setXSelection(e);
        else if (!shiftDown && !ctrlDown)
            setSelection(e);
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        if (!graph.getLogScale())
            zoom(e.getUnitsToScroll());
    }

    void move (MouseEvent e) {
        if (X < 0 || Y < 0)
            return;
        int x = e.getX();
        int y = e.getY();
        // The data-value distance between the press point and the cursor is added to the limits
        // taken at the press, so the plot follows the cursor. If getXValue at the cursor is 5 more
        // than at the press, dx is -5 and both x limits drop by 5.
        double dx = graph.getXValue(X) - graph.getXValue(x);
        double dy = graph.getYValue(Y) - graph.getYValue(y);
        graph.setSelection(null);
        graph.setLimits(X0+dx, Y0+dy, X1+dx, Y1+dy);
        graph.repaint();
    }

    void zoom (int units) {                   //Event is mouse wheel click
        // No press snapshot applies to wheel events, so the current limits are taken instead. Each
        // unit is 1 percent, so 3 units give d = 0.03.
        X0 = graph.getMinX();
        Y0 = graph.getMinY();
        X1 = graph.getMaxX();
        Y1 = graph.getMaxY();
        double dx = 0.01 * units;
        double dy = 0.01 * units;
        zoom(dx, dy);
    }

    void zoom (MouseEvent e) {
        int y = e.getY(), x = e.getX();
        if (Y < 0 || X < 0 || Y == y && X == x)
            return;
        // The zoom is measured from the limits taken at the press, so the total drag distance sets
        // it. Dragging left or down gives a positive d (zoom out), and dragging right or up gives
        // a negative d (zoom in).
        double dx = (double) (X - x) / graph.getGraphWidth();
        double dy = (double) (y - Y) / graph.getGraphHeight();
        zoom(dx, dy);
    }

    void zoom (double dx, double dy) {
        // A positive d widens the range by the fraction d, split evenly over both ends: 0..100
        // with d = 0.2 becomes -10..110. A negative d divides the width by 1-d around the centre:
        // d = -1 turns 0..100 into 25..75. 1-d is above 1 there, so it never divides by zero.
        double x0 = dx > 0 ? X0 - (X1 - X0) * dx / 2 : ((X1 + X0) - (X1 - X0) / (1 - dx)) / 2;
        double x1 = dx > 0 ? X1 + (X1 - X0) * dx / 2 : ((X1 + X0) + (X1 - X0) / (1 - dx)) / 2;
        double y0 = dy > 0 ? Y0 - (Y1 - Y0) * dy / 2 : ((Y1 + Y0) - (Y1 - Y0) / (1 - dy)) / 2;
        double y1 = dy > 0 ? Y1 + (Y1 - Y0) * dy / 2 : ((Y1 + Y0) + (Y1 - Y0) / (1 - dy)) / 2;
        // If the new range is empty or inverted, that axis keeps its old limits.
        if (x1 <= x0) {
            x0 = X0;
            x1 = X1;
        }
        if (y1 <= y0) {
            y0 = Y0;
            y1 = Y1;
        }
        // Any zoom that would make either span larger than 1e9 is ignored.
        if (x1 - x0 > 1e9 || y1 - y0 > 1e9)
            return;
        graph.setSelection(null);
        graph.setLimits(x0, y0, x1, y1);
        graph.repaint();
    }

    void setSelection (MouseEvent e) {
        int x = e.getX(), y = e.getY();
        // A rectangle needs a recorded press and a change in both x and y, otherwise the selection
        // is cleared. min and abs normalise it so that dragging up or left works too.
        if (X >= 0 && Y >= 0 && X != x && Y != y) {
            graph.setSelection(new Rectangle(Math.min(x, X), Math.min(y, Y), Math.abs(x - X), Math.abs(y - Y)));
            graph.setSelectionType(2);
        }
        else
            graph.setSelection(null);
        graph.repaint();
    }

    void setXSelection (MouseEvent e) {
        int x = e.getX();
        if (X >= 0 && X != x) {
            // The range spans the component's full height, whatever the vertical drag was.
            graph.setSelection(new Rectangle(Math.min(x, X), 0, Math.abs(x - X), graph.getHeight()));
            graph.setSelectionType(0);
        }
        else
            graph.setSelection(null);
        graph.repaint();
    }
}
