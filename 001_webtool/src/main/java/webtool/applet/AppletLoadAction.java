package webtool.applet;

import java.net.URL;

import webtool.browser.BrowserContainer;
import webtool.link.LinkType;
import webtool.link.UserLink;

/**
 * Request for a BrowserContainer to load an applet -- the URL of the applet,
 * the window in which to load it and the target within that window.
 */
public class AppletLoadAction
{
	/** The URL from which to load the applet */
	URL url;

	/** The windows in which this applet should load */
	BrowserContainer window;
	
	/** The location within that window to load the applet */
	String target;
	
	/** The type of link that caused this load */
	LinkType type;

	/**
	 * Creates an instance of this class with no window or target
	 * @param url The URL of the applet
	 * @param type The type of the link
	 */
	public AppletLoadAction(URL url, LinkType type)
	{
		this.url = url;
		this.window = null;
		this.target = null;
		this.type = type;
	}

	/**
	 * Creates an instance of this class
	 * @param url The URL of the applet
	 * @param window The window in which to load the applet
	 * @param target The location within the window
	 */
	public AppletLoadAction(URL url, BrowserContainer window, String target)
	{
		this.url = url;
		this.window = window;
		this.target = target;
		this.type = UserLink.type;
	}

	/**
	 * Returns the window for this action
	 */
	public BrowserContainer getWindow()
	{
		return window;
	}

	/**
	 * Returns a textual representation of this request
	 */
	public String toString()
	{
		if (window == null)
			return url.toString();
		else if (target == null)
			return url.toString() + " -> " + window.toString();
		else
			return url.toString() + " -> " + window.toString() + "[" + target + "]";
	}

	/**
	 * Returns the URL of the applet to load
	 */
	public URL getURL()
	{
		return url;
	}

	/**
	 * Returns the target of the applet load
	 */
	public String getTarget()
	{
		return target;
	}

	/**
	 * Returns the type of the link
	 */
	public LinkType getType()
	{
		return type;
	}
}
