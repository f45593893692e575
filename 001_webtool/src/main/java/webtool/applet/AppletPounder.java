package webtool.applet;

import java.applet.Applet;
import java.awt.Event;

/**
 * An Applet "pounder".  Uses reflection to determine if an applet
 * responds to mouse behaviors and, if so, generates those behaviors.
 */
public class AppletPounder
{
	/** The mouseEnter method */
	private static final String MOUSE_ENTER = "mouseEnter";
	
	/** The mouseExit method */
	private static final String MOUSE_EXIT = "mouseExit";
	
	/** The mouseDown method */
	private static final String MOUSE_DOWN = "mouseDown";
	
	/** The mouseUp method */
	private static final String MOUSE_UP = "mouseUp";
	
	/**
	 * Simulates the mouse behaviors of an Applet.
	 * @param ba the BrowserApplet whose applet is simulated
	 */
	public void pound(BrowserApplet ba)
	{
		Applet applet = ba.getApplet();
		boolean testMouseEnter = false;
		boolean testMouseExit = false;
		boolean testMouseDown = false;
		boolean testMouseUp = false;
		Class []paramClass = {Event.class, int.class, int.class};

		// Common optimization, save effort if none of the
		// common Applet pointing methods are defined.
		try
		{
			applet.getClass().getDeclaredMethod(MOUSE_ENTER, paramClass);
			testMouseEnter = true;
		}
		catch (NoSuchMethodException e)
		{
		}
		
		try
		{
			applet.getClass().getDeclaredMethod(MOUSE_EXIT, paramClass);
			testMouseExit = true;
		}
		catch (NoSuchMethodException e)
		{
		}
		
		try
		{
			applet.getClass().getDeclaredMethod(MOUSE_DOWN, paramClass);
			testMouseDown = true;
		}
		catch (NoSuchMethodException e)
		{
		}
		
		try
		{
			applet.getClass().getDeclaredMethod(MOUSE_UP, paramClass);
			testMouseUp = true;
		}
		catch (NoSuchMethodException e)
		{
		}
		
		if (testMouseDown || testMouseEnter || testMouseExit || testMouseUp)
		{
			Event event = new Event(applet, 0, null);
			int x = 1;
			int y = 1;

			applet.mouseEnter(event, x, y);
			applet.mouseDown(event, x, y);
			applet.mouseUp(event, x, y);
			applet.mouseExit(event, x, y);
		}
	}
}
