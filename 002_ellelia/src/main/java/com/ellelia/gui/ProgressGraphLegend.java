/*
 * Shows a three-column table of colour, title and selected, with one row per graph name. Colour
 * and selected state are read from the ProgressGraph each time the table asks, not stored here.
 * Setting the selected cell, whether by editing it or through selectGraph or selectAll, calls
 * drawLine on the graph and then notifies the LegendListener when one was given. BarColorRenderer
 * draws the colour column as a small raised bar.
 */
package com.ellelia.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class ProgressGraphLegend extends JPanel {
    /**
     * The labels are resolved once, when the class loads.
     */
    private static final String STR_COLOR = GuiConstants.get("color"); //$NON-NLS-1$
    private static final String STR_TITLE = GuiConstants.get("title"); //$NON-NLS-1$
    private static final String STR_SELECTED = GuiConstants.get("selected"); //$NON-NLS-1$

    private ProgressGraph theGraph;
    private LegendListener legendListener;
    private String[]	graphNames;
    private JTable table;

    public ProgressGraphLegend(ProgressGraph theGraph, LegendListener legendListener, String[] graphNames) {
        this.theGraph = theGraph;
        this.legendListener = legendListener;
        this.graphNames = graphNames;
        init();
    }

    private void init() {
        this.setLayout(new GridLayout(1,0));
        this.table = new JTable(new GraphLegendTableModel());
        this.table.getTableHeader().setReorderingAllowed(false);
        JScrollPane scrollPane = new JScrollPane(this.table);
        // This renderer is chosen for column 0 because getColumnClass reports that column as
        // Color.
        this.table.setDefaultRenderer(Color.class, new BarColorRenderer());
        this.add(scrollPane);
    }

    public String[] getGraphNames() {
    	return this.graphNames;
    }

    /**
     * @param row Row to select
     * @param select <code>True</code> to select row
     *               <code>false</code> to deselect row
     */
    @SuppressWarnings({ "boxing", "unused" })
	public boolean selectGraph (int row, boolean select) {
    	boolean success = false;
    	// An out-of-range row returns false without touching the model. selectAll only passes rows
    	// within range.
    	if (row >= 0 && row < this.graphNames.length) {
    		GraphLegendTableModel model = (GraphLegendTableModel) table.getModel();
    		// Going through the model applies the change to the graph and fires the listener, the
    		// same path as a user edit.
    		model.setValueAt(select, row, 2);
    		this.table.revalidate();
    		this.table.repaint();
    		success = true;
    	}
    	return success;
    }

    public void selectAll (boolean select) {
    	for (int i = 0; i < this.graphNames.length; i++) {
    		selectGraph(i, select);
    	}
    }

    private class GraphLegendTableModel extends AbstractTableModel {
        public int getColumnCount() {return 3;}
        public int getRowCount() {return ProgressGraphLegend.this.graphNames.length;}
        public String getColumnName(int col) {
                switch (col) {
                    case 0: return STR_COLOR;
                    case 1: return STR_TITLE;
                    case 2: return STR_SELECTED;
                    default: return null;
                }
        }
        public Object getValueAt(int row, int col) {
            switch (col) {
                case 0: return ProgressGraphLegend.this.theGraph.getColor(row);
                case 1: return ProgressGraphLegend.this.graphNames[row];
                // The checkbox shows whatever the graph's getDrawPoints reports, so its state
                // follows the graph rather than a value kept in this table.
                case 2: return new Boolean(ProgressGraphLegend.this.theGraph.getDrawPoints(row));
            }
            return null;
        }
        /**
         * Each column's class is taken from its row-0 value: Color, String and Boolean. Boolean
         * gives column 2 the table's checkbox renderer and editor. A null value leaves the class
         * null.
         */
        public Class getColumnClass(int c) {
            Class clazz = null;
            Object o = getValueAt(0, c);
            if (o != null) {clazz = o.getClass();}
            return clazz;
        }
        /**
         * Every cell reports itself editable, but setValueAt acts only on column 2, so edits to
         * the other columns are dropped.
         */
        public boolean isCellEditable(int row, int col) { return true; }
        public void setValueAt (Object value, int row, int col) {
         if (col == 2) {
             ProgressGraphLegend.this.theGraph.drawLine(row, ((Boolean)value).booleanValue());
             if (ProgressGraphLegend.this.legendListener != null) {ProgressGraphLegend.this.legendListener.legendStateChanged();}
         }
       }
    }

    private class BarColorRenderer extends JLabel implements TableCellRenderer {
        private Color color;
        public Component getTableCellRendererComponent (JTable table, Object color,
                                                    boolean isSelected, boolean hasFocus, int row, int column) {
            // A single renderer instance serves every cell, so paint draws the colour of the cell
            // that was configured last.
            this.color = (Color) color;
            return this;
        }
        public void paint(Graphics g) {
            int w = getWidth();
            int h = getHeight();
            // This colour has an alpha of 0, so the fill leaves the cell's existing background
            // visible.
            g.setColor(new Color(0,0,0,0));
            g.fillRect(0, 0, w, h);
            g.setColor(this.color);
            // The bar keeps a 2 px margin above and below and is 1.5 times as wide as it is tall.
            // A 16 px row gives a 12 px high, 18 px wide bar starting at the cell's horizontal
            // centre.
            int barWidth = (int) (1.5 * (h-4));
            int barHeight = h-4;
            g.fill3DRect(w/2, 2, barWidth, barHeight, true);
        }
        public Dimension getPreferredSize() {return new Dimension(15, 7);}
    }
}
