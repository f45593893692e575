/*
 * Provides the base frame for consoles: it sets the window icons, installs a menu bar and routes
 * window closing either to hiding the frame or to exiting the application. Result-window, viewer
 * and usable lookups return null or do nothing here, so any behaviour that depends on them is left
 * to subclasses. It also keeps a map from hideable components to their show/hide menu items,
 * saving each visibility change to the preferences. Further parts insert menus before the last
 * one, carry one picked-up object to a DropSite found by hit-testing nested components, and show
 * posted messages as dialogs with word-wrapped text.
 */
package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.app.PopupMessage;
import com.ellelia.app.Preferences;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.Tool;
import com.ellelia.tool.Usable;
import com.ellelia.util.Message;
import com.ellelia.util.MessageStrategy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * This is an abstract base class for user interfaces that aren't
 * inherently platform-specific.
 */
public abstract class Console extends JFrame implements MessageStrategy
{
	protected JMenuBar menu;
	private App app;

	/**
	 * Keys used to look up the popup type and the body text in a posted Message.
	 */
	private static final String NL_POPUP = "popup";
	private static final String NL_BODY  = "body";

	private static final String HIDE = GuiConstants.get("hide");
	private static final String SHOW = GuiConstants.get("show");

	/**
	 * Set by pack, show and setVisible(true); no method shown here resets it to false.
	 */
	private boolean isRealized = false;

	protected Console(App app, String title)
	{
		super(title);
		this.app = app;

		SwingUtil.setIconImages(this, app.getAppIcons());

		menu = new JMenuBar();
		setJMenuBar(menu);

		addWindowListener(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					closing();
				}
			}
		);
	}

	protected Console(App app)
	{
		this(app, app.getName());
	}

	public void closing() 
	{
		// When embedded the frame hides rather than exiting, but only after closing deletable
		// result windows. If any deletable window is not ready to close, the method returns before
		// closing any window or hiding the frame.
		if (this.app.isEmbedded())
		{
			ResultWindowManager manager = getResultWindowManager();
			if (manager != null)
			{
				Iterator e;
				Vector toDelete = new Vector();
				for (e = manager.sorted(); e.hasNext();)
				{
					ResultWindow win = (ResultWindow)e.next();

					if (win.allowDelete())
					{
						if (win.isReadyToClose())
						{
							toDelete.add(win);
						}
						else
							return;
					}
				}

				// Windows are collected first and closed only once every deletable window has
				// agreed, so an abort leaves all of them open.
				for (e = toDelete.iterator(); e.hasNext();)
				{
					((ResultWindow)e.next()).close();
				}
			}
			setVisible(false);
		}
		else
		{
			app.exit();
		}
	}

	public boolean isRealized()
	{
		return this.isRealized;
	}

	public ResultWindowManager getResultWindowManager()
	{
		// The default null makes closing and updateResultWindowManager skip all manager work.
		return null;
	}
	
	public ResultWindow getResultWindow(ResultWindowUser tool, boolean create)
	{
		return null;
	}

	public Tool getViewer()
	{
		return null;
	}

	/**
	 * This should make window visible and if necessary expand to frame etc
	 */
	public void showResults(ResultWindow win) {}

	/**
	 * This label may have changed. Hence Console should updateTitle
	 */
	public void updateTitle() {}

	public void updateResultWindowManager(ResultWindowUser tool, ResultWindow win)
	{
		ResultWindowManager m = getResultWindowManager();
		if (m != null)
		{
			// A window is registered only when none exists yet for the tool, so an existing
			// registration is kept.
			ResultWindow w = m.getWindow(tool, false);
			if (w == null)
				m.addWindow(tool.getResultWindowID(), win);
		}
	}

	public void makeVisible(ResultWindowUser tool, ResultWindow window)
	{
		updateResultWindowManager(tool, window);
		showResults(window);
	}

	public Usable getDefaultUsable()
	{
		return null;
	}

	public Usable getSelectedUsable()
	{
		return null;
	}

	public ResultWindow getResultWindow()
	{
		return null;
	}

	public JMenu getViewMenu()
	{
		return null;
	}

	/**
	 * Maps each hideable to its menu item; it stays null until getHideableMenuItem first runs.
	 */
	protected Dictionary<Hideable, JMenuItem> hideableMenus = null;

	public void toggle(final String name)
	{
		if (this.hideableMenus != null)
		{
			Enumeration e = this.hideableMenus.keys();
			while (e.hasMoreElements())
			{
				Hideable h = (Hideable)e.nextElement();
				// Every hideable whose name matches is toggled, so duplicate names all flip.
				if (h.getName().equals(name))
					toggle(h);
			}
		}
	}

	public void toggle(final Hideable h)
	{
		// Flips visibility, saves it to the preferences, refreshes the menu label and re-lays out
		// the frame.
		h.setVisible(!h.isVisible());
		Preferences prefs = App.getApp().getPreferences();
		prefs.setVisibility(h);
		updateHideableMenu(h);
		validate();
	}

	public void updateHideableMenu(Hideable h)
	{
		// Assumes getHideableMenuItem has already created the map.
		JMenuItem item = (JMenuItem)this.hideableMenus.get(h);
		if (item != null)
		{
			// Only a visible hideable updates the item's enabled state; a hidden one leaves it as
			// it was.
			if (h.isVisible())
				item.setEnabled(!h.disableHideable());

			item.setText(
				((h.isVisible() ? HIDE : SHOW) + " " + h.getName())
			);
		}
	}


	public JMenuItem getHideableMenuItem(final Hideable h)
	{
		JMenuItem item = new JMenuItem(((h.isVisible() ? GuiConstants.get("hide") : GuiConstants.get("show")) + " " + h.getName()));

		if (h.isVisible())
		{
			item.setEnabled(!h.disableHideable());
		}

		if (this.hideableMenus == null)
		{
			this.hideableMenus = new Hashtable<Hideable, JMenuItem>();
		}
		this.hideableMenus.put(h, item);

		item.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					toggle(h);
				}
			}
		);

		return item;
	}

	/**
	 * The last index makes new menus land before the final menu; on an empty bar this gives -1,
	 * which insertMenu clamps to 0.
	 */
	protected int getInsertPosition(JMenu newMenu)
	{
		// (Subclasses putting HelpMenu in the last position will
		//  inherit this behavior)
		return menu.getMenuCount() - 1;
	}

	public void insertMenu(JMenu newMenu, boolean refresh)
	{
		Vector v = new Vector();
		JMenu submenu;

		// There is no increment: removing the menu at pos shifts the next one down, so the loop
		// ends once pos equals the count. With File, Edit, Help and position 2, Help is removed,
		// the new menu is added and Help is re-added, giving File, Edit, New, Help.
		for (int pos = Math.max(0, getInsertPosition(newMenu)); pos < menu.getMenuCount();)
		{
			submenu = menu.getMenu(pos);
			v.add(submenu);
			menu.remove(submenu);
		}

		menu.add(newMenu);

		for (Iterator e = v.iterator(); e.hasNext();)
		{
			menu.add((JMenu)e.next());
		}

		menu.updateUI();
		if (refresh)
			menu.revalidate();
	}

	public void removeMenu(JMenu oldMenu, boolean refresh)
	{
		menu.remove(oldMenu);
		menu.updateUI();
		if (refresh)
			menu.revalidate();
	}

	public JMenuBar getMenu()
	{
		return menu;
	}

	protected Object inHand = null;

	public boolean pickup(Object obj)
	{
		// Only one object can be held; further pickups return false until drop clears it.
		if (inHand == null)
		{
			inHand = obj;
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Find drop site within or below a component, and adjust
	 * point to be relative to that component.
	 */
	private DropSite find(Component in, Point p)
	{
		// Searches depth first through enabled, visible children whose bounds, edges included,
		// contain p. p is shifted into the child's coordinates so the deepest DropSite gets local
		// coordinates, and on a miss p is shifted back before the next child is tried.
		if (in instanceof Container)
		{
			Component list[] = ((Container)in).getComponents();
			for (int i = 0; i < list.length; i++)
			{
				if (list[i].isEnabled() && list[i].isVisible())
				{
					Point p2 = list[i].getLocation();
					Dimension d = list[i].getSize();
					if ((p2.x <= p.x) && (p.x <= p2.x + d.width)
						&& (p2.y <= p.y) && (p.y <= p2.y + d.height))
					{
						p.x -= p2.x;
						p.y -= p2.y;
						DropSite site = find(list[i], p);
						if (site != null)
							return site;
						p.x += p2.x;
						p.y += p2.y;
					}
				}
			}
		}
		if (in instanceof DropSite)
			return (DropSite)in;
		else
			return null;
	}

	public boolean drop(int screenX, int screenY)
	{
		if (inHand != null)
		{
			// Converts the screen point to frame coordinates; find then rewrites p relative to the
			// site that was hit.
			int x = screenX - this.getLocationOnScreen().x;
			int y = screenY - this.getLocationOnScreen().y;
			Point p = new Point(x, y);
			DropSite hit = find(this, p);
			if (hit != null)
				hit.acceptDrop(p, inHand);

			// The held object is released even when no site was hit, and the method returns true
			// whenever something was held.
			inHand = null;
			return true;
		}

		return false;
	}

	public void centerDialog(Dialog dlg)
	{
		DialogUtil.centerDialog(this, dlg);
	}

	public void showMessageBox(String title, String body)
	{
		DetailedMessageDialog dialog = new DetailedMessageDialog();
		dialog.showMessageDialog(this, body, title, JOptionPane.INFORMATION_MESSAGE);

		repaint();
	}

	// Word-wraps the text to lines of at most 60 characters
	public static String formatString(String s)
	{
		final int lineLength = 60;
		StringBuffer buffer = new StringBuffer("");
		// Preserve original line ends.
		StringTokenizer lines = new StringTokenizer(s,"\r\n", true);
		while (lines.hasMoreTokens())
		{

			String line = lines.nextToken();

			if (line.compareTo("\r") == 0)
				continue;

			if (line.length() > lineLength)
			{
				// Spaces and tabs come back as tokens too, so a wrapped line can begin with a
				// space.
				StringTokenizer words = new StringTokenizer(line, "\t ", true);
				StringBuffer currentLine = new StringBuffer("");
				while (words.hasMoreTokens())
				{
					String word = words.nextToken();

					// Replace each tab with four spaces.
					if (word.equals("\t"))
					{
						word =  "    ";
					}

					if (currentLine.length() + word.length() <= lineLength)
					{
						currentLine.append(word);
					}
					else
					{
						// The line is flushed with a newline only if it is non-empty. A
						// 130-character word then yields two 60-character lines, and its last 10
						// characters start the new current line.
						buffer.append(currentLine);
						if (currentLine.length() > 0)
						{
							buffer.append("\n");
						}

						// break apart words that are too long.
						while (word.length() > lineLength)
						{
							buffer.append(word.substring(0, lineLength));
							buffer.append("\n");
							word = word.substring(lineLength);
						}
						currentLine = new StringBuffer(word);
					}
				}

				// Add remainder of current line to buffer, no trailing "\n".
				buffer.append(currentLine);
			}
			else
			{
				buffer.append(line);
			}
		}

		return buffer.toString();
	}

	public void post(Message m)
	{
		// The body falls back to the message's class name. Logging defaults to true, and only a
		// PopupMessage can switch it off; a null popup type means post shows nothing.
		String s = (String)m.lookup(NL_BODY);

		if (s == null)
			s = m.getClass().toString();

		boolean log = true;

		if (m instanceof PopupMessage)
			log = ((PopupMessage)m).getLog();

		post(s, (Integer)m.lookup(NL_POPUP), log);
	}

	public void pack()
	{
		this.isRealized = true;
		super.pack();
	}

	public void show()
	{
		this.isRealized = true;
		super.show();
	}

    /**
     * This method overrides its super class.
     */
    public void setVisible(boolean isVisible){
        if (isVisible) this.isRealized = true;
        super.setVisible(isVisible);
    }

	public void post(final String s, final Integer type, boolean log)
	{
		// A dialog appears only when a type is given; the text is wrapped and shown from a
		// Runnable passed to SwingUtil.invokeSoonest.
		if (type != null)
		{
			SwingUtil.invokeSoonest(
				new Runnable()
				{
					public void run()
					{
						DetailedMessageDialog dialog = new DetailedMessageDialog();
						dialog.showMessageDialog(Console.this, formatString(s), GuiConstants.get("notice"), type.intValue());
					}
				}
			);
		}
	}
	
	public void logFile(File file) {}
	
	public Window getCurrentlyFocusedWindow() {		
		// Returns the first owned window that has focus, or the frame itself when none does.
		Window[] windows = this.getOwnedWindows();
		for(int i=0;i<windows.length;i++) {
			if(windows[i].isFocused()) {
				return windows[i];
			}
		}
		return this;
	}

	public Dictionary<Hideable, JMenuItem> getHideableMenus() {
		return hideableMenus;
	}
	
}
