package com.ellelia.tool;

import com.ellelia.app.App;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.Console;
import com.ellelia.gui.DropSite;
import com.ellelia.gui.IconNameProvider;
import com.ellelia.gui.IconUtil;
import com.ellelia.gui.PopupUtil;
import com.ellelia.gui.ResultWindow;

import java.awt.Component;
import java.awt.Point;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Action for several tools of one descriptor.
 * With a single tool, performing the action runs that tool; with more tools,
 * a popup menu lets the user pick the tool to run. The icon is taken from the first tool.
 */
public class MultiToolAction extends javax.swing.AbstractAction implements DropSite, IconNameProvider {
    ToolDescriptor descriptor;
    JButton button = null;
    protected java.util.Vector tools = new java.util.Vector();
    Icon icon;
    Icon iconSource;

public MultiToolAction(ToolDescriptor d) {
	super(d.toString());
	this.descriptor = d;
}
	public void add(Tool tool) {
		// Before this add there are zero or one tools, so the icon switches between plain and
		// badged and the cached one must be rebuilt. From two tools up the badged icon stays
		// valid.
		if (tools.size() < 2) {
			icon = null;
			iconSource = null;
		}
		tools.add(tool);
	}
	public void remove(Tool tool) {
		int index = tools.indexOf(tool);
		tools.remove(tool);
		// With one tool left, the badged icon is replaced by that tool's plain icon. When the
		// first tool is removed, the icon is rebuilt from the new first tool.
		if (tools.size() == 1 || index == 0) {
			icon = null;
			iconSource = null;
		}
	}
    public int size() {
        return tools.size();
    }

	public void actionPerformed(java.awt.event.ActionEvent e) {
		// Any count other than one uses the popup, so with no tools an empty menu is shown.
		if (tools.size() != 1) {
			JPopupMenu menu = new JPopupMenu();
			java.util.Iterator iter = tools.iterator();
			while (iter.hasNext()) {
				final Tool tool = (Tool) iter.next();
				JMenuItem menuitem = new JMenuItem(tool.getName());
				menuitem.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						BatchExecutor.doActionPerformed(tool, e);
					}
				});
				menu.add(menuitem);
			}
			// The event source must be a Component, because the popup is anchored to it.
			PopupUtil.show(menu, (Component) e.getSource(), 5, 5);
		} else {
			Tool tool = (Tool) tools.elementAt(0);
			// Only the single-tool path clears the result window before running the tool.
			Console console = App.getAppConsole();
			if (console != null) {
				ResultWindow resultWindow = console.getResultWindow();
				if (resultWindow != null) {
					resultWindow.clear();
				}
			}
			BatchExecutor.doActionPerformed(tool, e);
		}
	}
	/**
 * Gets the value for the specified key in the action's internal hash table.
 * @param key java.lang.String 
 * @return java.lang.Object - the binding value stored in the internal hash table
 */
public Object getValue(String key) {
	// With exactly one tool, the action shows that tool's name instead of the descriptor's name.
	if (AbstractAction.NAME.equals(key) && tools.size() == 1) {
		return ((Tool) tools.firstElement()).getName();
	} 
	Object value = super.getValue(key);
	// The small icon is built lazily and only when no explicit value was stored with putValue.
	if (value == null && !AbstractAction.NAME.equals(key)&& AbstractAction.SMALL_ICON.equals(key)) {
		if (icon == null && tools.size() > 0) {
				Tool tool = (Tool) tools.elementAt(0);
				iconSource = tool.getIcon();
				if (tools.size() == 1) {
					icon = iconSource;
				} else {
					// With several tools, the first tool's icon gets a menu badge. That icon must
					// be an ImageIcon or the cast fails.
					icon = IconUtil.addMenuBadge((ImageIcon) iconSource);
				}
		}
		value = icon;
	}
	return value;
}
	public String getIconName() {
		if (tools.size() > 0) {
			final Tool tool = (Tool) tools.elementAt(0);
			return tool.getIconName();
		}
		return null;
	}
	/**
	 * The drop is accepted if any tool accepts it.
	 */
	public boolean acceptsDrop(Point p, Object obj) {
		java.util.Iterator iter = tools.iterator();
		while (iter.hasNext()) {
			Tool tool = (Tool) iter.next();
			if (tool.acceptsDrop(p, obj)) {
				return true;
			}
		}
		return false;
	}
	public void acceptDrop(final Point p, final Object obj) {
		Vector matches = new Vector();
		java.util.Iterator iter = tools.iterator();
		while (iter.hasNext()) {
			Tool tool = (Tool) iter.next();
			if (tool.acceptsDrop(p, obj)) {
				matches.add(tool);
			}
		}
		// One match takes the drop directly, and no match ignores it. Several matches open a
		// chooser popup anchored at the button, so setButton must have been called first.
		if (matches.size() == 1) {
			Tool tool = (Tool) matches.elementAt(0);
			tool.acceptDrop(p, obj);
		} else if (matches.size() > 1) {
			JPopupMenu menu = new JPopupMenu();
			iter = matches.iterator();
			while (iter.hasNext()) {
				final Tool tool = (Tool) iter.next();
				JMenuItem menuitem = new JMenuItem(tool.getName());
				menuitem.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						tool.acceptDrop(p, obj);
					}
				});
				menu.add(menuitem);
			}
			PopupUtil.show(menu, button, 5, 5);
		}
	}
public Tool elementAt(int i) {
	return (Tool) tools.elementAt(i);
}
public ToolDescriptor getDescriptor() {
	return this.descriptor;
}
public java.util.Iterator iterator() {
	return tools.iterator();
}

public JButton getButton()
{
	return button;
}

public void setButton(JButton button)
{
	this.button = button;
}

}
