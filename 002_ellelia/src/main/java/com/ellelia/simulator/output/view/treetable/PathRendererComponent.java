/*
 * Renders a Path table cell as a left-aligned row of labels, one per path element, with a small
 * drawn triangle icon between neighbouring elements. The same panel is returned for every cell and
 * rebuilt by init each time a Path is rendered.
 */
package com.ellelia.simulator.output.view.treetable;

import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathElement;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * <code>PathRendererComponent</code> is a table 
 * cell renderer for rendering path objects in the
 * tree table gui representation.
 **/
public class PathRendererComponent extends JPanel implements TableCellRenderer
{
    public PathRendererComponent() {
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        setBackground(Color.white);
        getInsets().set(0, 0, 0, 0);
        // For any non-Path value the panel keeps the labels of the previously rendered path.
        if (value instanceof Path) {
            init((Path) value);
        }
        return this;
    }
    
    public void init(Path path) {
        // Drops the labels of the previous cell; for elements [A, B, C] five labels result: A,
        // icon, B, icon, C.
        removeAll();
        Vector<PathElement> elems = path.getPathElementsCopy();
        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0)); 
        for (int i = 0; i < elems.size(); i++) {
            add(new JLabel(elems.elementAt(i).toString().trim()));
            if (i < elems.size() - 1) {
                add(new JLabel(getPathIcon()));
            }
        }
    }
    
    /**
     * Draws a new 10 by 10 transparent image on each call; after width and height shrink to 8, the
     * triangle has corners (0,9), (8,5) and (0,1), pointing right.
     */
    public ImageIcon getPathIcon() {
        int width = 10;
        int height = 10;
        BufferedImage image = new BufferedImage(width, height,
                      BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.darkGray);
        Map hints = new Hashtable();
        hints.put(RenderingHints.KEY_ANTIALIASING, 
               RenderingHints.VALUE_ANTIALIAS_ON);
        g.addRenderingHints(hints);
        width -= 2;
        height -= 2;
        int[] xPoints = {0, width , 0};
        int[] yPoints = {height + 1, height / 2 + 1, 1};
        g.fillPolygon(xPoints, yPoints, xPoints.length);
        return new ImageIcon(image);
    }
}
