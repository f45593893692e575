package webtool.applet;

import FESI.Data.JSWrapper;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.AbstractButton;

import webtool.app.WebtoolConstants;
import webtool.ecmascript.interpret.AppletTag;

/**
 * A utility for manipulating applets.
 */
public class AppletUtil
{
	// ========================================================================
	// Constants
	// ========================================================================
	
	/** An "addActionListener" method of a component */
	private static final String ADD_ACTION_LISTENER_METHOD = "addActionListener";

	/** An "addItemListener" method of a component */
	private static final String ADD_ITEM_LISTENER_METHOD = "addItemListener";

	/** An "addAdjustmentListener" method of a component */
	private static final String ADD_ADJUSTMENT_LISTENER_METHOD = "addAdjustmentListener";

	/** An "addTextListener" method of a component */
	private static final String ADD_TEXT_LISTENER_METHOD = "addTextListener";

	// ========================================================================
	// Methods
	// ========================================================================

	/**
	 * Disallows creation of this class.
	 */
	private AppletUtil()
	{
	}

	/**
	 * Shows the description of an applet.
	 * @param obj A JSWrapper, AppletTag or Applet that represents the applet
	 */
	public static void show(Object obj)
	{
		dump(getApplet(obj), 0);
	}

	/**
	 * Returns a component with the specified name
	 * @param obj The JSWrapper or AppletTag that represents the applet
	 * @param name The name of a component or the text of an AbstractButton,
	 * Button, or Checkbox
	 * @return The component with this name or text, <tt>null</tt> if not
	 * such component exists.
	 */
	public static Component getComponent(Object obj, final String name)
	{
		return getMatch(getApplet(obj), new ComponentTest()
			{
				public boolean accept(Component c)
				{
					if (StringUtil.equals(name, c.getName()))
						return true;
					else if (c instanceof AbstractButton)
					{
						if (StringUtil.equals(name, ((AbstractButton)c).getText()))
							return true;
					}
					else if (c instanceof Button)
					{
						if (StringUtil.equals(name, ((Button)c).getLabel()))
							return true;
					}
					else if (c instanceof Checkbox)
					{
						if (StringUtil.equals(name, ((Checkbox)c).getLabel()))
							return true;
					}

					return false;
				}
			});
	}

	/**
	 * Returns an array of components with a specified class.
	 * @param obj The JSWrapper or AppletTag that represents the applet
	 * @param cls The component class
	 * @return The possibly zero-length array of components
	 */
	public static Component[] getComponents(Object obj, final Class cls)
	{
		final Vector v = new Vector();

		getMatch(getApplet(obj), new ComponentTest()
			{
				public boolean accept(Component c)
				{
					if (cls.isAssignableFrom(c.getClass()))
						v.add(c);

					return false;
				}
			});

		Component[] results = new Component[v.size()];

		for (int i = 0; i < results.length; ++i)
			results[i] = (Component)v.elementAt(i);

		return results;
	}

	/**
	 * "Clicks" a component (a button).
	 * @param c The component to click
	 */
	public static void click(Component c)
		throws EcmaScriptException
	{
 		if (c instanceof Button)
 		{
 			Button b = (Button)c;
 			
	 		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
				new ActionEvent(b, ActionEvent.ACTION_PERFORMED,
				b.getActionCommand()));
		}
		else if (c instanceof AbstractButton)
		{
			((AbstractButton)c).doClick();
		}
		else
		{
			throw new EcmaScriptException(WebtoolConstants.get(
				"unexpected.compound", Util.debugString(c)));
		}
	}

	/**
	 * Simulates a mouse press in the specified component.
	 * @param obj The component or JSWrapper.
	 * @param x The x coord
	 * @param y The y coord
	 */
	public static void press(Object obj, int x, int y)
		throws EcmaScriptException
	{
		Component c = null;

		if (obj instanceof JSWrapper)
			obj = ((JSWrapper)obj).getESObject();

		if (obj instanceof Component)
			c = (Component)obj;
		else
			c = getApplet(obj);

		if (c == null)
		{
			throw new EcmaScriptException(WebtoolConstants.get(
				"unexpected.compound", Util.debugString(obj)));
		}

		MouseEvent event = new MouseEvent(c, MouseEvent.MOUSE_PRESSED,
			System.currentTimeMillis(), 0, x, y, 1, false);

		c.dispatchEvent(event);
	}

	/**
	 * Adds listeners to every component of an applet that will print out
	 * information about their events.
	 * @param obj The JSWrapper, AppletTag or Applet whose components are
	 * watched.
	 */
	public static void watch(Object obj)
	{
		getMatch(getApplet(obj), new ComponentTest()
			{
				public boolean accept(Component c)
				{
					c.addKeyListener(new KeyListener()
						{
							public void keyPressed(KeyEvent e)
							{
								show(c, e);
							}
							
							public void keyReleased(KeyEvent e)
							{
								show(c, e);
							}
							
							public void keyTyped(KeyEvent e)
							{
								show(c, e);
							}
						});

					c.addMouseListener(new MouseListener()
						{
							public void mouseClicked(MouseEvent e)
							{
								show(c, e);
							}
							
							public void mouseEntered(MouseEvent e)
							{
							}
							
							public void mouseExited(MouseEvent e)
							{
							}
							
							public void mousePressed(MouseEvent e)
							{
								show(c, e);
							}
							
							public void mouseReleased(MouseEvent e)
							{
								show(c, e);
							}
						});

					try
					{
						Method m = c.getClass().getMethod(ADD_ACTION_LISTENER_METHOD,
							ActionListener.class);
						
						m.invoke(c, new ActionListener()
							{
								public void actionPerformed(ActionEvent e)
								{
									show(c, e);
								}
							});
					}
					catch (Exception e)
					{
					}

					try
					{
						Method m = c.getClass().getMethod(ADD_ITEM_LISTENER_METHOD,
							ItemListener.class);
						
						m.invoke(c, new ItemListener()
							{
								public void itemStateChanged(ItemEvent e)
								{
									show(c, e);
								}
							});
					}
					catch (Exception e)
					{
					}

					try
					{
						Method m = c.getClass().getMethod(ADD_ADJUSTMENT_LISTENER_METHOD,
							AdjustmentListener.class);
						
						m.invoke(c, new AdjustmentListener()
							{
								public void adjustmentValueChanged(AdjustmentEvent e)
								{
									show(c, e);
								}
							});
					}
					catch (Exception e)
					{
					}

					try
					{
						Method m = c.getClass().getMethod(ADD_TEXT_LISTENER_METHOD,
							TextListener.class);
						
						m.invoke(c, new TextListener()
							{
								public void textValueChanged(TextEvent e)
								{
									show(c, e);
								}
							});
					}
					catch (Exception e)
					{
					}

					return false;
				}
			});
	}

	/**
	 * Returns the applet from a JavaScript wrapper
	 * @param obj The AppletTag
	 * @return The applet, <tt>null</tt> if <i>obj</i> is neither an
	 * AppletTag or an Applet
	 */
	private static Applet getApplet(Object obj)
	{
		Applet a = null;

		if (obj instanceof JSWrapper)
			obj = ((JSWrapper)obj).getESObject();

		if (obj instanceof AppletTag)
			a = ((AppletTag)obj).getApplet();
		else if (obj instanceof Applet)
			a = (Applet)obj;

		return a;
	}

	/**
	 * Dumps the contents of a component.
	 * @param c The component to dump
	 * @param depth How deep in the component hierarchy
	 */
	private static void dump(Component c, int depth)
	{
		if (c == null)
			return;

		StringBuffer b = new StringBuffer();

		for (int i = 0; i < depth; ++i)
			b.append("  ");

		AppLogger.showMessage(b.toString() + Util.debugString(c));

		if (c instanceof Container)
		{
			Container p = (Container)c;
			Component[] list = p.getComponents();
			
			for (int i = 0; i < list.length; ++i)
				dump(list[i], depth + 1);
		}
	}

	/**
	 * Searches a component tree for a match
	 * @param c The root of the component tree to search
	 * @param test Whether or not the component matches
	 * @return The first found matching component
	 */
	private static Component getMatch(Component c, ComponentTest test)
	{
		if (c == null)
			return null;
		else if (test.accept(c))
			return c;
		else if (c instanceof Container)
		{
			Container p = (Container)c;
			Component[] list = p.getComponents();
			Component ret;
			
			for (int i = 0; i < list.length; ++i)
			{
				ret = getMatch(list[i], test);

				if (ret != null)
					return ret;
			}

			return null;
		}
		else
			return null;
	}

	/**
	 * Shows an event
	 * @param c The component that generated the event
	 * @param e The event
	 */
	static void show(final Component c, final AWTEvent e)
	{
		AppLogger.showMessage(c + ": " + e);
	}
}
