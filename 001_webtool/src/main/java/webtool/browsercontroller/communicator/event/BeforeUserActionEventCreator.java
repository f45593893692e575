/*
 * Fills its public fields from the event payload through the EventCreator parser, then reports a
 * before-user-action event. configureFormTest, close and isLoginForm count as true only when their
 * text equals "true" in any letter case, so a missing element stays null and reads as false.
 */
package webtool.browsercontroller.communicator.event;

import webtool.browsercontroller.BeforeUserActionEvent;
import webtool.browsercontroller.InternalBrowserEventListener;

public class BeforeUserActionEventCreator extends EventCreator
{
	public String configureFormTest;
	public String formName;
	public String close;
	public String isLoginForm;

	protected void fireEvent( InternalBrowserEventListener listener )
	{
		listener.beforeUserAction( new BeforeUserActionEvent( parseBoolean( configureFormTest ), formName,
		                                                      parseBoolean( close ), parseBoolean( isLoginForm ) ) );
	}
}
