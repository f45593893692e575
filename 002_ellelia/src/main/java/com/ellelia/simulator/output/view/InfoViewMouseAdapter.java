/*
 * Shows a context menu over a Swing component whenever a mouse press or release is the platform's
 * popup trigger. The menu is fetched fresh from the chain link each time, so the link alone
 * decides its contents.
 */
package com.ellelia.simulator.output.view;

import com.ellelia.gui.PopupUtil;
import com.ellelia.simulator.view.PopupMenuChainLink;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

class InfoViewMouseAdapter extends MouseAdapter
{
	PopupMenuChainLink link;
    JComponent component;

    InfoViewMouseAdapter(PopupMenuChainLink link, JComponent component)
    {
        this.link = link;
        this.component = component;
    }
    
    public void mousePressed(MouseEvent e)
    {
        processPopup(e);
    }
    
    public void mouseReleased(MouseEvent e)
    {
        processPopup(e);
    }
    
    protected void processPopup(MouseEvent e)
    {
        // Press and release both arrive here because platforms differ on which of the two is the
        // popup trigger; a null menu from the link shows nothing.
        if (e.isPopupTrigger())
        {
            JPopupMenu menu = link.getPopupMenu(null);
            if (menu != null)
            {
                PopupUtil.show(menu, component, e.getX(), e.getY());
            }
        }
    }
}
