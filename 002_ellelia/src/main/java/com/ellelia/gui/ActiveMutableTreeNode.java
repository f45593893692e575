/*
 * A Swing tree node that passes drag-and-drop checks to its user object when that object is a
 * DropSite and refuses drops otherwise. doPopup shows whatever getPopupMenu returns. The base
 * class returns null, so there is no menu unless a subclass overrides it. sort reorders the direct
 * children by their text.
 */
package com.ellelia.gui;

import com.ellelia.util.Sorter;
import com.ellelia.util.VectorUtil;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * A DefaultMutableTreeNode which implements DropSite and delegates to the
 * user-object if it is a DropSite.
 */
public class ActiveMutableTreeNode
    extends DefaultMutableTreeNode
    implements DropSite, ActiveNode
{
    public ActiveMutableTreeNode() {
    }

    public ActiveMutableTreeNode(Object data) {
        super(data);
    }

    public ActiveMutableTreeNode(Object data, boolean allowsChildren) {
        super(data, allowsChildren);
    }

	public void doPopup(Component invoker, MouseEvent event) {
		JPopupMenu menu = getPopupMenu();
		if (menu != null) {
			// The menu opens at the mouse position within the invoking component.
			PopupUtil.show(menu, invoker, event.getX(), event.getY(), true, false);
		}
	}
	
	/**
	 * Empty hooks for subclasses; the base node does nothing when activated or selected.
	 */
	public void doActivate() {
	}

	public void doSelect(TreeSelectionEvent e) {
	}
	
	protected JPopupMenu getPopupMenu() {
		return null;
	}

	public boolean acceptsDrop(Point p, Object object) {
		if (userObject instanceof DropSite) {
			return ((DropSite) userObject).acceptsDrop(p, object);
		}
		return false;
	}

	public void acceptDrop(Point p, Object object) {
		if (userObject instanceof DropSite) {
			((DropSite) userObject).acceptDrop(p, object);
		}
	}

	public void sort() {
		Vector v = new Vector();
		// The children are copied out first, because removeAllChildren below would otherwise lose
		// them.
		for (int i = 0; i < getChildCount(); i++) {
			v.add(getChildAt(i));
		}
		VectorUtil.sort(v, new Sorter() {
			public int compare(Object a, Object b) {
				// The comparison ignores case, so children "beta" and "Alpha" end up as "Alpha",
				// "beta".
				return a.toString().compareToIgnoreCase(b.toString());
			}
		});
		removeAllChildren();
		for (int i = 0; i < v.size(); i++) {
			// The children are added back in the order of the sorted vector, and add makes this
			// node their parent again.
			add((MutableTreeNode) v.elementAt(i));
		}
	}
	
}
