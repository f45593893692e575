package webtool.starter.view.wizard;

import com.ellelia.gui.DeprecatedDefaultBranchingWizardState;
import com.ellelia.gui.WizardModelState;
import com.ellelia.util.AppLogger;

import java.util.Vector;

import webtool.starter.view.WebtoolStarterConstants;

/**
 * State that contains all of the options that can be performed when an out
 * of sync state is detected.  Depending on the synchronization privileges
 * of the starters, different options will be available.
 */
public class SyncOptionsState extends DeprecatedDefaultBranchingWizardState
{
	private static final String STR_UNSYNC_MACHINES =
		WebtoolStarterConstants.getString( "unsynchronized.machines.detected" );

	private static final String STR_MACHINES_ADDED_MUST_BE =
		WebtoolStarterConstants.getString( "machines.added.must.be" );

	private static final String NL_UNSYNC_DETECTED = "UnsynchrMachDetected"; // nl
	
	/**
	 * Create the options that are available.
	 */
	public SyncOptionsState( StarterWizard wizard, Vector starters )
	{
		super( STR_UNSYNC_MACHINES, STR_MACHINES_ADDED_MUST_BE,
				NL_UNSYNC_DETECTED );

		SynchronizeState syncState = wizard.createSynchronizeState( starters );
		
		// If every out-of-sync starter allows synchronization, the full sync is offered. Otherwise
		// the privileged-only sync is offered if any starter qualifies, and the privileges view is
		// always offered.
		if( syncState.canFinish() ) {
			addWizardState( syncState );
		}
		else {
			Vector ooSync = syncState.getOutOfSyncStarters();
			SyncPrivilegedState syncPrivileged =
				wizard.createSyncPrivilegedState( ooSync );
			
			if( syncPrivileged.canFinish() ) {
				addWizardState( syncPrivileged );
			}

			addWizardState( wizard.createViewPrivilegesState( ooSync ) );
		}
		
		// Add-in-sync is offered only when at least one starter is already in sync. The machines
		// view is always added last, so the list of options is never empty.
		WizardModelState addState = wizard.createAddInSyncState( starters );
		if( addState.canFinish() ) {
			addWizardState( addState );
		}
		addWizardState( wizard.createViewMachinesState( starters ) );
	}

	public void reportProblem( String reason )
	{
		AppLogger.showMessage( reason, 0 );
	}

	/**
	 * This has special semantics.  This can only finish if the next state
	 * in the branch tree is a finish only state.
	 */
	public boolean canFinish()
	{
		// Finish is enabled only when the selected option is finish-only. For the sync options
		// that means no version mismatch, because a mismatch needs the confirmation page first.
		boolean canFinish = super.canFinish();
		if( canFinish ) {
			if( selectionPanel.getSelectedState().isFinishOnly() ) {
				return true;
			}
		}
		return false;
	}
}
