/*
 * Entry point of the add-machine flow and factory for its states, each of which receives this
 * wizard to reach the shared controller and to create the next state. doAdd takes the view's
 * selected starters and runs one first state: Sync if any starter needs synchronizing, else Run if
 * any starter is stopped, else Add. Run and the sync states create the later states through the
 * create methods here.
 */
package webtool.starter.view.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.starter.view.CommonStarterView;
import com.ellelia.starter.view.StarterController;
import com.ellelia.util.AppLogger;

import java.util.Vector;

/**
 * This is the class that implements the complete flow of the add machine
 * wizard, both operations and UI representation.  Pass the state of
 * the wizard through the flow.
 */
public class StarterWizard
{
	private StarterController controller;
	private CommonStarterView starterView;

	public StarterWizard( CommonStarterView view, StarterController controller )
	{
		this.controller = controller;
		starterView = view;
	}
	
	public void doAdd()
	{
		Vector starters = starterView.getSelectedStarters();
		WizardModelState initialState = getInitialState( starters );
		initialState.execute();
	}

	private WizardModelState getInitialState( Vector starters )
	{
		WizardModelState state = null;
		Sync sync = createSyncState( starters );
		Run run = createRunState( starters );
		// The sync check comes first, and syncRequired asks the controller to refresh
		// synchronization status. The run state is built up front but is used only when no sync is
		// needed.
		if( sync.syncRequired( starters ) ) {
			state = sync;
		}
		else if( run.runRequired( starters ) ) {
			state = run;
		}
		else {
			state = createAddState( starters );
		}
		return state;
	}

	void reportProblem( String reason )
	{
		// Shared problem reporter used by Run and SynchronizeState to show a failure reason to the
		// user.
		AppLogger.showMessage( reason, 0 );
	}

	protected Sync createSyncState( Vector starters )
	{
		return new Sync( this, starters );
	}
	
	public Run createRunState( Vector starters )
	{
		return new Run( this, starters );
	}

	public Add createAddState( Vector starters )
	{
		return new Add( starters );
	}
	
	public SynchronizeState createSynchronizeState( Vector starters )
	{
		return new SynchronizeState( this, starters );
	}
	
	public AddInSyncState createAddInSyncState( Vector starters )
	{
		return new AddInSyncState( this, starters );
	}
	
	public SyncPrivilegedState createSyncPrivilegedState( Vector starters )
	{
		return new SyncPrivilegedState( this, starters );
	}

	public ViewPrivilegesState createViewPrivilegesState( Vector starters )
	{
		return new ViewPrivilegesState( starters );
	}
	
	public ViewMachinesState createViewMachinesState( Vector starters )
	{
		return new ViewMachinesState( starters );
	}

	public StarterController getController()
	{
		return controller;
	}
}
