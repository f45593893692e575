/*
 * Draws a tree-column cell from two labels. A label of spaces sets the depth indentation, and a
 * second label shows the node name; nodes with children also get a tree expand or collapse icon
 * and a bold font. The panel is cleared and rebuilt on every call. OutputTreeTable reads the kept
 * indentation label through getIndent to locate the icon's click area, so that label must stay in
 * the WEST slot ahead of the name.
 */
package com.ellelia.simulator.output.view.treetable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class OutputTreeTableCellRenderer extends JPanel implements TableCellRenderer
{
    public static final String NL_LEAF_INDENTATION = "  ";
    public static final String NL_LEVEL_INDENTATION = "   ";
	private JLabel indent;

	public void mouseClicked(OutputTreeTable table, MouseEvent e)
	{
		revalidate();
		repaint();
	}
	
	public int getIndent() 
	{
		// Before the first render there is no indentation label, so the indent is 0.
		return indent != null ? indent.getSize().width : 0;
	}
	
	public Rectangle getIconRectangle()
	{
		Point loc = getLocation();
		Dimension dim = getSize();
		return new Rectangle(loc.x, loc.y, dim.width, dim.height);
	}
		
    public Component getTableCellRendererComponent(JTable table, Object value, 
							 boolean isSelected,
							 boolean hasFocus,
							 int row, int column)
	{
		// The same panel is returned for every call, so clearing it first stops labels from
		// earlier calls from piling up.
		removeAll();
		setBackground(Color.white);
		getInsets().set(0, 0, 0, 0);
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(0, 0, 0, 0));

        JPanel inner = new JPanel(new BorderLayout());
		inner.setBackground(table.getBackground());
		inner.getInsets().set(0, 0, 0, 0);
        inner.setLayout(new BorderLayout());
        inner.setBorder(new EmptyBorder(0, 0, 0, 0));

        if (value instanceof OutputTreeTableNode) {
    	    OutputTreeTableNode node = (OutputTreeTableNode)value;
            
	        JLabel icon = null;
	        JLabel aggregate = null;
            if (!node.isLeaf()) {					
				Object expandIcon = null;
				if (node.isExpanded()) {
					// The icons come from the current look and feel's tree icons, so they match
					// those of a JTree.
					expandIcon = UIManager.get("Tree.expandedIcon");
				} else {
					expandIcon = UIManager.get("Tree.collapsedIcon");
				}
				icon = new JLabel(node.getName(), (Icon)expandIcon, SwingConstants.LEFT);
				icon.setFont(icon.getFont().deriveFont(Font.BOLD));
            } else {
				icon = new JLabel(node.getName(), SwingConstants.LEFT);
			}
	        icon.setBorder(new EmptyBorder(0, 0, 0, 0));
			icon.getInsets().set(0, 0, 0, 0);
			icon.setVerticalAlignment(SwingConstants.TOP);

			indent = new JLabel(getIndentation(node));
			inner.add(indent, BorderLayout.WEST);

            inner.add(icon, BorderLayout.CENTER);
    
	        if (aggregate != null) {
		        aggregate.setBorder(new EmptyBorder(0, 0, 0, 0));
		        aggregate.getInsets().set(0, 0, 0, 0);
			    aggregate.setVerticalAlignment(SwingConstants.TOP);
				inner.add(aggregate, BorderLayout.EAST);
	        }
        }    
        else {
            inner.add(new JLabel("WrongType"), BorderLayout.CENTER);
        }

		// Placing the content at NORTH keeps it at the top of a row that is taller than the
		// labels.
		add(inner, BorderLayout.NORTH);

		return this;
    }

    /**
     * Each level adds three spaces and a leaf adds two more. A leaf at level 2 gets 3+3+2 = 8
     * spaces, while a node with children at level 2 gets 6 and shows its icon after them.
     */
    private String getIndentation(OutputTreeTableNode node) {
    	StringBuffer indent = new StringBuffer();
		int level = node.getLevel();
		for (int i = 0; i < level; ++i) indent.append(NL_LEVEL_INDENTATION);
		if (node.isLeaf()) indent.append(NL_LEAF_INDENTATION);
		return indent.toString();
	}
}
