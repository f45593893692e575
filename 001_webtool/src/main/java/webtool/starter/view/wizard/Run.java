/*
 * Asks the controller to start a vector of starters, waiting only when called off the event
 * dispatch thread, then checks each one's process state. If any starter is still not running, it
 * reports a problem; otherwise execute moves on to the wizard's add state.
 */
package webtool.starter.view.wizard;

import com.ellelia.gui.TerminalWizardState;
import com.ellelia.starter.Starter;
import com.ellelia.starter.view.StarterController;

import java.awt.EventQueue;
import java.util.Iterator;
import java.util.Vector;

import webtool.starter.view.WebtoolStarterConstants;

/**
 * This state starts the starters that are not running.
 */
public class Run extends TerminalWizardState
{
	private static final String STR_MACHINES_FAILED_TO_START =
		WebtoolStarterConstants.getString( "machines.failed.to.start" );

	private StarterWizard wizard;

	private Vector starters;

	private StarterController controller;

	public Run( StarterWizard wizard, Vector starters )
	{
		super( "" );
		this.wizard = wizard;
		this.starters = starters;
		this.controller = wizard.getController();
	}

	public void execute()
	{
		start( starters );
		// The check repeats after start, so the add state executes only when every starter now
		// reports running.
		if( !runRequired( starters ) ) {
			wizard.createAddState( starters ).execute();
		}
	}

	private void start( Vector starters )
	{
		// On the event dispatch thread wait is false, so start and checkProcessState are asked not
		// to wait there.
		boolean wait = !EventQueue.isDispatchThread();
		try {
			controller.start( starters, wait );
			controller.checkProcessState( starters, wait );
			if( runRequired( starters ) ) {
				wizard.reportProblem( STR_MACHINES_FAILED_TO_START );
			}
		}
		catch( InterruptedException e ) {
			// This restores the interrupt flag that the catch cleared, and still reports any
			// starter left not running.
			Thread.currentThread().interrupt();
			if( runRequired( starters ) ) {
				wizard.reportProblem( STR_MACHINES_FAILED_TO_START );
			}
		}
	}

	/**
	 * This is true if at least one starter is not running. An empty vector gives false, so execute
	 * goes straight to the add state.
	 */
	public boolean runRequired( Vector starters )
	{
		boolean runRequired = false;
		if( starters.size() > 0 ) {
			Iterator iter = starters.iterator();
			while( iter.hasNext() ) {
				Starter starter = (Starter)iter.next();
				if( !starter.running() ) {
					runRequired = true;
				}
			}
			return runRequired;
		}
		else {
			return runRequired;
		}
	}
}
