package webtool.starter.view.wizard;

import com.ellelia.app.App;
import com.ellelia.gui.DefaultWizardModel;
import com.ellelia.gui.TerminalWizardState;
import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.WizardModelState;
import com.ellelia.starter.Starter;
import com.ellelia.starter.view.StarterController;

import java.awt.EventQueue;
import java.util.Iterator;
import java.util.Vector;

import webtool.starter.view.WebtoolStarterConstants;

/**
 * If any of the starters are out of sync, this will start the
 * sync wizard.  This is the guy that uses the controller to
 * check to see if any starters are out of sync.
 */
public class Sync extends TerminalWizardState
{
	private static final String STR_UNSYNC_MACHINES =
		WebtoolStarterConstants.getString( "unsynchronized.machines.detected" );

	private StarterWizard wizard;
	private Vector starters;
	private StarterController controller;
	
	/**
	 * @param starters Vector(Starter) of the starters that are being checked
	 *        for synchronization.
	 */
	public Sync( StarterWizard wizard, Vector starters )
	{	
		super( "" );
		this.wizard = wizard;
		this.starters = starters;
		this.controller = wizard.getController();
	}

	/**
	 * Opens a dialog with all of the synchronization options.
	 */
	public void execute()
	{
		// execute only opens the options dialog. Adding, running or synchronizing happens later,
		// in whichever option the user picks.
		WizardModelState initialState = new SyncOptionsState( wizard, starters );
		new WizardDialog( App.getAppConsole(),
			STR_UNSYNC_MACHINES, new DefaultWizardModel( initialState ) );
	}
	
	/**
	 * Checks for synchronization.
	 * 
	 * @return true if the starters are out of sync, false otherwise.
	 */
	public boolean syncRequired( Vector starters )
	{
		boolean syncRequired = false;
		// wait is requested only when not on the event dispatch thread.
		boolean wait = !EventQueue.isDispatchThread();
		if( starters.size() > 0 ) {
			try {
				// The check refreshes each starter's status before isInSync is read. If it is
				// interrupted, the loop reads whatever status the starters already hold.
				controller.checkSynchronization( starters, wait );
			}
			catch( InterruptedException e ) {
			}
			Iterator iter = starters.iterator();
			while( iter.hasNext() ) {
				Starter starter = (Starter)iter.next();
				// Any value other than 1 counts as out of sync. An empty vector returns false.
				if( starter.isInSync() != 1 ) {
					syncRequired = true;
				}
			}
			return syncRequired;
		}
		else {
			return syncRequired;
		}
	}
}
