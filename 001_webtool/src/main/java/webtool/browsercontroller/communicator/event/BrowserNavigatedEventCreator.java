/*
 * Builds NavigationData from the url, postData, target and window elements of the parsed payload
 * and reports it to the listener as a navigation.
 */
package webtool.browsercontroller.communicator.event;

import webtool.browsercontroller.InternalBrowserEventListener;
import webtool.browsercontroller.NavigationData;

public class BrowserNavigatedEventCreator extends EventCreator
{
	public String url;
	public String postData;
	public String target;
	public String window;

	protected void fireEvent( InternalBrowserEventListener listener )
	{
		// An empty window element is turned into null, so NavigationData never receives an empty
		// name; a missing element is already null.
		if( window != null && window.equals( "" ) )
		{
			window = null;
		}
		NavigationData data = new NavigationData( url, postData, target, window );
		listener.browserNavigated( data );
	}
}
