package com.ellelia.simulator.view;

import com.ellelia.gui.PopupUtil;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JPopupMenu;

/**
 * Implements <code>PopupMenuChainLink</code> while providing the
 * <code>ApplyableView</code> interface. Derived classes call <code>
 * addPopupListenerToComponent()</code> to register a popup listener on their
 * subcomponents.
 */
public abstract class ApplyablePopupMenuChainLinkView
    extends ApplyableView
    implements PopupMenuChainLink {

    /**
     * Reference to the parent popup menu chain link.
     */
    private PopupMenuChainLink parentPopupMenuLink;


    /**
     * Construct an <code>ApplyablePopupMenuChainLinkView</code>.
     */
    public ApplyablePopupMenuChainLinkView() {
        super();
    }

    /**
     * Construct an <code>ApplyablePopupMenuChainLinkView</code>.
     * @param layout The <code>LayoutManager</code> to use.
     */
    public ApplyablePopupMenuChainLinkView(LayoutManager layout) {
        super(layout);
    }

    /**
     * Construct an <code>ApplyablePopupMenuChainLinkView</code>.
     * @param layout The <code>LayoutManager</code> to use.
     * @param isDoubleBuffered The double buffer flag.
     */
    public ApplyablePopupMenuChainLinkView(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    /**
     * <code>getPopupMenu()</code> from <code>PopupMenuChainLink</code>
     * interface.
     */
    public JPopupMenu getPopupMenu(Hashtable args) {
        // With a parent link the menu comes from the parent, so each link up the chain can add its
        // own items. Without one, a new empty menu is built on every call.
        JPopupMenu popup = null;

        if (parentPopupMenuLink != null) {
            popup = parentPopupMenuLink.getPopupMenu(args);
        } else {
            popup = new JPopupMenu();
        }

        return popup;
    }

    /**
     * Sets the parent <code>PopupMenuChainLink</code> of this object.
     * <code>getPopupMenu()</code> will return
     * <code>parent.getPopupMenu()</code> so that extra popup menu options can
     * be added to your <code>JPopupMenu</code>.
     * @param parentLink The <code>PopupMenuChainLink</code> to be the parent
     * of this object.
     */
    public void setParentPopupMenuLink(PopupMenuChainLink parentLink) {
        this.parentPopupMenuLink = parentLink;
    }

    /**
     * Automatically adds a popup listener to the given component.
     * @param component The subcomponent of this view.
     */
    protected void addPopupListenerToComponent(final Component component) {
        component.addMouseListener(new MouseAdapter() {
            // Both press and release are checked because, in Swing, platforms differ on which of
            // them is the popup trigger.
            public void mousePressed(MouseEvent e) {
                processPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                processPopup(e);
            }

            protected void processPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    // args is always null here, so getPopupMenu overrides in the chain must accept
                    // null.
                    JPopupMenu menu = getPopupMenu(null);
                    // A link may return null to suppress the popup for this component.
                    if (menu != null) {
                        PopupUtil.show
                            (menu, component, e.getX(), e.getY());
                    }
                }
            }
        });
    }
}
