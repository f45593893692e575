/*
 * Tree node that pairs a ProfileRunnable with a check box and keeps that box and the view's
 * ProfileRunnableMap in step. A click on the box calls select, which adds or removes the
 * runnable's path in the map. When the view's propagate setting is on, select does the same for
 * every node below. getCheckBox works the other way, reading membership from the map each time it
 * is called, so the box shows the map's state.
 */
package com.ellelia.simulator.api.view;

import com.ellelia.simulator.api.ProfileRunnable;
import com.ellelia.simulator.api.ProfileRunnableMap;
import com.ellelia.simulator.view.BasicCheckTreeNode;
import com.ellelia.swing.SwingUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;

import javax.swing.JCheckBox;
import javax.swing.JTree;

public class ProfileRunnablesTreeNode extends BasicCheckTreeNode
{
    protected ProfileRunnableTreeView view;

    public ProfileRunnablesTreeNode(ProfileRunnable pr, ProfileRunnableTreeView view, final JTree tree)
    {
        super(pr);
        this.view = view;
        
        check.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The view's propagate flag is read at click time, so changing it takes effect on
                // the next click.
                select(check.isSelected(), ProfileRunnablesTreeNode.this.view.getPropagateSelection());
                tree.revalidate();
                tree.repaint();
                paintCheck();
            }
        });
    }
    
    protected void selectCheckBox(final boolean state)
    {
        try
        {
            // The change runs through SwingUtil.invokeAndWait; any exception or interruption from
            // it is ignored.
            SwingUtil.invokeAndWait(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        check.setSelected(state);
                        paintCheck();
                    }
                });
        } catch (InvocationTargetException e)
        {
            // Ignore
        } catch (InterruptedException e)
        {
            // Ignore
        }
    }

    public boolean isSelected()
    {
        return check.isSelected();
    }
    
    public void select(boolean state, boolean propagate)
    {
        selectCheckBox(state);
        ProfileRunnable pr = (ProfileRunnable)userObject;
        ProfileRunnableMap prMap = view.getMapProvider().getProfileRunnableMap();
        
        if (state == true)
        {
            prMap.addProfileRunnablePath(pr);            
        }
        else
        {
            prMap.removeProfileRunnablePath(pr);
        }            

        if (propagate == true)
        {
            // depthFirstEnumeration covers the whole subtree including this node, which is skipped
            // because it was handled above.
            Enumeration enumr = depthFirstEnumeration();
            while (enumr.hasMoreElements())
            {
                Object o = enumr.nextElement();
                if (o instanceof ProfileRunnablesTreeNode)
                {
                    ProfileRunnablesTreeNode node = (ProfileRunnablesTreeNode)o;
                    if (node != this)
                    {
                        node.select(state, propagate);
                    }
                }
            }
        }            
    }
    
    public JCheckBox getCheckBox()
    {
        ProfileRunnable pr = (ProfileRunnable)userObject;
        this.check.setText(pr.getName());
        ProfileRunnableMap prMap = view.getMapProvider().getProfileRunnableMap();
                      
        // The map, not the box, decides the state: each call resets the box from map membership.
        if (prMap.belongsToProfile(pr))
        {
            selectCheckBox(true);
        }
        else
        {
            selectCheckBox(false);
        }
        
        return check;
    }
}
