/*
 * Puts two actions behind one tool bar button: the button shows the test action's name, icon and
 * tooltip, and when it is pressed from a component it pops up a menu offering both actions just
 * below that component.
 */
package webtool.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * One tool bar button for two kinds of load test (of a site and of tests): pressing it offers
 * both.
 */
public class MultiLoadTest extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    private final Action site;
    private final Action test;

    public MultiLoadTest(Action site, Action test)
    {
        this.site = site;
        this.test = test;
        // The values are copied once, here, so later changes to the test action's name, icon or
        // tooltip do not reach this button.
        putValue(Action.NAME, test.getValue(Action.NAME));
        putValue(Action.SMALL_ICON, test.getValue(Action.SMALL_ICON));
        putValue(Action.SHORT_DESCRIPTION, test.getValue(Action.SHORT_DESCRIPTION));
    }

    public void actionPerformed(ActionEvent e)
    {
        JPopupMenu menu = new JPopupMenu();
        menu.add(new JMenuItem(site));
        menu.add(new JMenuItem(test));
        Object source = e.getSource();
        if (source instanceof Component) {
            Component c = (Component) source;
            menu.show(c, 0, c.getHeight());
        } else {
            // With no component to anchor the menu to, the test action runs directly and the site
            // action is not offered.
            test.actionPerformed(e);
        }
    }
}
