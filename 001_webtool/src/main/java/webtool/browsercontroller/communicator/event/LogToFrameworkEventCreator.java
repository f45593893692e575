/*
 * Holds a log message and its severity, and fireEvent hands them to the listener as a
 * LogToFrameworkEvent. setLocalData turns severity text into an Integer before passing it to the
 * superclass.
 */
package webtool.browsercontroller.communicator.event;

import webtool.browsercontroller.InternalBrowserEventListener;
import webtool.browsercontroller.LogToFrameworkEvent;

public class LogToFrameworkEventCreator extends EventCreator
{
	public String message;
	public int severity;

	protected void fireEvent( InternalBrowserEventListener listener )
	{
		// If severity was never set, it stays at its default of 0.
		listener.onLogToFramework( new LogToFrameworkEvent( message, severity ) );
	}

	protected void setLocalData( String element, Object value )
	{
		// The int field needs an Integer. A value that cannot be parsed is logged and not set.
		if( element.equals( NL_SEVERITY ) )
		{
			try
			{
				value = Integer.valueOf( (String)value );
			}
			catch( NumberFormatException nfe )
			{
				Logger.getLogger().warn( new StringBuilder("Unable to parse severity into integer: ").append(value).toString());
				return;
			}
		}
		super.setLocalData( element, value );
	}

	/**
	 * Only the element with this name is converted, and the match is case-sensitive.
	 */
	private static final String NL_SEVERITY = "severity";
}
