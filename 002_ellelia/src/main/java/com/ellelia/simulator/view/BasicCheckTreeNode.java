package com.ellelia.simulator.view;

import com.ellelia.simulator.logger.Log;
import com.ellelia.swing.SwingUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * A basic checkbox tree node. This creates an instance of a JCheckBox using
 * the data from the object owned by this node.
 *
 * @see com.ellelia.simulator.view.SelectableTreeNode
 * @see com.ellelia.simulator.view.CheckTreeCellRenderer 
 */
public class BasicCheckTreeNode extends SelectableTreeNode {

    /**
     * The CheckBox owned by this TreeNode. 
     */
    protected JCheckBox check;

    /**
     * Creates a new <code>BasicCheckTreeNode</code> with the specified 
     * object. A TreeNode with a JCheckBox containing the string from
     * the specified object's toString() method is created.
     * @param object The object owned by this node.  
     */
    public BasicCheckTreeNode(Object object) {
        super(object);
        // object must not be null because its toString() supplies the label. The reported
        // preferred width is twice the default, e.g. 80 becomes 160.
        check = new JCheckBox(object.toString()) {
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                d.width *= 2;
                return d;
            }
        };
        // Only user clicks restyle the box. setSelected does not fire action events, so a
        // programmatic change is restyled only when the renderer paints.
        check.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                paintCheck();
            }
        });
    }
    
    /**
     * Gets the checkbox that represents this treenode.
     * @return The checkbox that represents this treenode.
     */
    public JCheckBox getCheckBox() {
        return check;    
    }
    
    /**
     * Checks or unchecks the checkbox associated with this tree node.
     * @param state True to check the checkbox.
     */
    protected void selectCheckBox(final boolean state) {
        try {
            // The caller blocks until the Swing thread has set the state. Any failure is logged,
            // not thrown.
            SwingUtil.invokeAndWait(new Runnable() {
                public void run() {
                    check.setSelected(state);
                }
            });
        } catch (Exception e) {
            Log.general().error(e.getMessage(), e);
        }
    }    

    /**
     * Gets the boolean representing whether the checkbox for this tree node
     * is checked or unchecked.
     * @return True if the checkbox is checked.
     */
    public boolean isSelected() {
        return check.isSelected();
    }
    
    /**
     * Make checkbox black bold text when it is selected, make grey bold italic
     * text when unselected. 
     */
    protected void paintCheck() {
        // Same styling the renderer applies to BasicCheckTreeNode. Keep the two in step.
        if (check.isSelected()) {
            check.setForeground(Color.BLACK);
            check.setFont(check.getFont().deriveFont(Font.BOLD));     
        } else {
            check.setForeground(Color.GRAY);
            check.setFont(check.getFont().deriveFont(Font.BOLD | Font.ITALIC));  
        }
    }
}
