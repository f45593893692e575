package webtool.starter.view.wizard;

import com.ellelia.gui.TerminalWizardState;
import com.ellelia.starter.Starter;

import java.util.Iterator;
import java.util.Vector;

import webtool.starter.view.WebtoolStarterConstants;

/**
 * State that only adds the synchronized machines, if any.  This state
 * can only finish if at least one of the machines is synchronized.
 */
public class AddInSyncState extends TerminalWizardState
{
	private static final String STR_ADD_SYNCHRONIZED = WebtoolStarterConstants
			.getString( "add.synchronized.machines" );

	private static final String NL_ADD_SYNC_ICON = "AddSynchronized"; // nl

	private static final String STR_ADD_MACHINES_ALREADY =
		WebtoolStarterConstants.getString( "add.machines.already.sync" );

	private StarterWizard wizard;

	private Vector starters;

	/**
	 * Constructor that initializes this with the starters.
	 * 
	 * @param wizard
	 *            StarterWizard used to create the run state on execute()
	 * @param starters
	 *            Vector(Starter) of starters; only the synchronized ones
	 *            are added
	 */
	public AddInSyncState( StarterWizard wizard, Vector starters )
	{
		super( STR_ADD_SYNCHRONIZED, STR_ADD_MACHINES_ALREADY,
				NL_ADD_SYNC_ICON );
		this.wizard = wizard;
		this.starters = starters;
	}

	public void execute()
	{
		// execute returns at once. The in-sync filter and the run state are applied on a new
		// thread, so the selection is read when that thread runs, not when execute is called.
		new Thread() {

			@Override
			public void run()
			{
				wizard.createRunState( getInSyncStarters() ).execute();
			}
		}.start();
	}

	private Vector getInSyncStarters()
	{
		Vector inSync = new Vector();
		Iterator iter = starters.iterator();
		while( iter.hasNext() ) {
			Starter starter = (Starter)iter.next();
			// isInSync() returns an int, and only the value 1 counts as synchronized. Sync and
			// SynchronizeState use the same rule.
			if( starter.isInSync() == 1 ) {
				inSync.add( starter );
			}
		}
		return inSync;
	}

	/**
	 * False for an empty list or when no starter reports 1. SyncOptionsState then leaves this
	 * option out.
	 */
	public boolean canFinish()
	{
		if( getInSyncStarters().size() > 0 ) {
			return true;
		}
		else {
			return false;
		}
	}
}
