package com.ellelia.gui;

import com.ellelia.tool.ActionSet;
import com.ellelia.tool.MultiToolAction;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolAction;
import com.ellelia.tool.ToolObserver;
import com.ellelia.util.AppLogger;

import java.awt.Insets;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * A ToolBar is simply a toolbar that has an <code>Index</code> and
 * an <code>ActionSet</code>.
 *
 */
public class ToolBar extends JToolBar implements Hideable {

	private static final String NL_TOOLBAR = "Toolbar";

	/**
	 * The Index property of the ToolBar, used for setting the position
	 * of the ToolBar within the main toolbar area.
	 */
	protected int index;

	/**
	 * The ActionSet for the ToolBar, which will contain various
	 * instances of the <code>com.ellelia.tool.ToolAction</code> class.
	 */
	protected ActionSet actionSet;

	protected Vector observers = new Vector();

	/**
	 * Creates a new ToolBar that contains <i>anActionSet</i>.
	 */
	public ToolBar(ActionSet anActionSet, int index) {
		super();
		this.index = index;
		// Not floatable, so the bar cannot be dragged out of the main toolbar area where its index
		// places it.
		setFloatable(false);
		actionSet = anActionSet;
	}

	/**
	 * Adds a button for an <code>Action</code> to the toolbar.
	 *
	 */
	protected synchronized JButton addButton(Action action) {
		// JToolBar.add(Action) creates and returns a JButton, so the cast holds.
		JButton button = (JButton) add(action);
		Tool tool = null;
		if (action instanceof ToolAction) {
			tool = ((ToolAction) action).getTool();
		} else if (action instanceof MultiToolAction) {
			MultiToolAction mta = (MultiToolAction) action;
			// A MultiToolAction gets a name observer only when it wraps exactly one tool; with
			// none or several, no tool is tracked.
			if (mta.size() == 1) {
				tool = (Tool) mta.elementAt(0);
			}
		}
		if (tool != null) {
			final Tool observedTool = tool;
			// The observer keeps the tooltip in step with the tool's name. It is kept in observers
			// so removeAll can detach it.
			observers.add(new ToolObserver(tool) {
				public void update(Observable o, Object arg) {
					if (o == observedTool) {
						button.setToolTipText(observedTool.getName());
					} else {
						AppLogger.firewall("Observable is not the tool!");
					}
				}
			});
		}
		// The text is cleared so only the icon shows, and the zero margin keeps buttons tight.
		button.setText("");
		button.setMargin(new Insets(0, 0, 0, 0));
		if (action instanceof ToolAction) {
			button.setToolTipText(tool.getToolTipText());
		} else {
			String tip = (String) action.getValue(Action.SHORT_DESCRIPTION);
			if (tip == null) {
				tip = (String) action.getValue(Action.NAME);
			}
			if (tip != null) {
				button.setToolTipText(tip);
			}
		}
		return button;
	}

	/**
	 * Adds all the buttons to the toolbar.
	 *
	 */
	protected void addButtons() {

		/*
		 * Add a button for each action in the action set.
		 */
		if (actionSet != null) {
			for (int i = 0; i < actionSet.size(); i++) {
				Action action = (Action) actionSet.elementAt(i);
				addButton(action);
			}
		}
	}

	/**
	 * Rebuilds the contents of the toolbar, which includes
	 * adding a new set of buttons based on the ActionSet.
	 *
	 * @param shouldRevalidate if true, will revalidate after rebuild
	 */
	public synchronized void rebuild(boolean shouldRevalidate) {
		removeAll();
		addButtons();
		if (shouldRevalidate) {
			revalidate();
			repaint();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.Container#removeAll()
	 */
	public synchronized void removeAll() {
		// Observers are detached before the buttons are dropped; otherwise tools would keep
		// updating buttons that are no longer shown.
		Iterator it = observers.iterator();
		while (it.hasNext()) {
			ToolObserver ob = (ToolObserver) it.next();
			ob.remove();
		}
		observers.clear();
		super.removeAll();
	}

	public void iconsChanged() {
		/*
		 * Only the icons of ToolActions are reset here.
		 */
		if (actionSet != null) {
			// Only ToolAction tools have their icon cleared; the rebuild then recreates every
			// button from the action set.
			for (int i = 0; i < actionSet.size(); i++) {
				Action action = (Action) actionSet.elementAt(i);
				if (action instanceof ToolAction) {
					((ToolAction) action).getTool().setIcon(null);
				}
			}
		}
		rebuild(true);
	}

	/**
	 * Gets the name of the toolbar, which is used as the label
	 * in the toolbar menu.
	 */
	public String getName() {
		return NL_TOOLBAR;
	}

	/**
	 * Gets the index of the toolbar.
	 * @see #index
	 */
	public int getIndex() {
		return index;
	}

	/* (non-Javadoc)
	 * @see com.ellelia.gui.Hideable#disableHideable()
	 */
	public boolean disableHideable() {
		return false;
	}

}
