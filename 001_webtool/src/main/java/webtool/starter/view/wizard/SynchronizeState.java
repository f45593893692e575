package webtool.starter.view.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.starter.Starter;
import com.ellelia.starter.view.StarterController;

import java.awt.EventQueue;
import java.util.Iterator;
import java.util.Vector;

import webtool.starter.view.WebtoolStarterConstants;

/**
 * This state manages the pushing of synchronization information to
 * the starters.
 */
public class SynchronizeState extends WizardModelState
{
  private static final String STR_SYNCHRONIZE =
    WebtoolStarterConstants.getString( "synchronize" ); //$NON-NLS-1$

  private static final String STR_ATTEMPT_TO_SYNC =
    WebtoolStarterConstants.getString( "attempt.to.synchronize" ); //$NON-NLS-1$

  private static final String STR_SYNC_NOT_ALLOWED =
    WebtoolStarterConstants.getString( "sync.not.allowed" ); //$NON-NLS-1$

  private static final String STR_MACHINES_FAILED_TO_SYNCHRONIZE =
    WebtoolStarterConstants.getString( "machines.failed.to.synchronize" ); //$NON-NLS-1$

  private static final String NL_SYNC_ICON = "Synchronize"; // nl
  
  private StarterWizard wizard;
  
  private StarterController controller;
  
  private Vector starters;
  
  private WizardModelState phaseTwo;
  
  public SynchronizeState( StarterWizard wizard, Vector starters )
  {
  	setIconName( NL_SYNC_ICON );
    this.wizard = wizard;
    this.controller = wizard.getController();
    this.starters = starters;
    // The mismatch page covers every starter given. The state is finish-only when all versions
    // match, so finishing skips confirmation.
    phaseTwo = new MismatchState( starters ); 
    setFinishOnly( !phaseTwo.canFinish() );
  }
	
  /**
   * Pushes the load test model repository to the starter controllers and
   * restarts all starters if needed.
   */
  public void execute()
  {
    // Runs on a new thread, so execute returns at once. Since that thread is never the event
    // dispatch thread, the controller calls inside are made with wait true.
    new Thread() {
      public void run()
      { 
        boolean completed = attemptSynchronize();
        // Success is judged by every starter reporting in sync afterwards, not by completed. If
        // the user canceled and starters are still out of sync, nothing is reported.
        if( isSynchronized( starters ) ) {
          wizard.createRunState( starters ).execute();
        }
        else if( completed ) {
          wizard.reportProblem( STR_MACHINES_FAILED_TO_SYNCHRONIZE );
        }
      }
    }.start();
  }
  
  /**
   * Pushes the load test model to all of the out of sync starters.
   * 
   * @return true if synchronization was completed down to the web tool
   *         level or false if it was canceled.
   */
  private boolean attemptSynchronize()
  {
    boolean completed = false;
    boolean wait = !EventQueue.isDispatchThread();
    try {
      Vector outOfSync = getOutOfSyncStarters();
      // Out-of-sync starters are stopped before the user is asked to confirm. They stay stopped if
      // synchronization is declined; only the success path goes on to Run, which starts them.
      controller.stop( outOfSync, wait );
      if( confirmAllowSynchronize( outOfSync ) ) {
       	boolean backup = true;
       	// backup is always true here.
       	controller.synchronize( outOfSync, backup, wait );
       	completed = true;
      }
    }
    catch( InterruptedException e ) {
    }
		return completed;
  }
  
  /**
  * Returns a vector of the starters that are not in sync with this
  * object's model.
  */
  public Vector getOutOfSyncStarters()
  {
  	// Any isInSync value other than 1 counts as out of sync. The result is empty when all starters
  	// are in sync.
  	Vector outOfSync = new Vector();
  	Iterator iter = starters.iterator();
  	while( iter.hasNext() ) {
  		Starter starter = (Starter)iter.next();
  		if( starter.isInSync() != 1 ) {
  			outOfSync.add( starter );
  		}
  	}
  	return outOfSync;
  }
  
  /**
   * True if all of the starters specified are synchronized.
   */
  private boolean isSynchronized( Vector starters )
  {
  	// An empty list counts as synchronized, so execute goes straight to Run.
  	boolean inSync = true;
  	Iterator iter = starters.iterator();
  	while( iter.hasNext() ) {
  		Starter starter = (Starter)iter.next();
  		if( starter.isInSync() != 1 ) {
  			inSync = false;
  		}
  	}
  	return inSync;
  }
	
  /**
   * Checks if everything is okay with synchronization.  Each starter must
   * allow synchronization and also if the user got agreement.
   */
  private boolean confirmAllowSynchronize( Vector starters )
  {
		boolean allow = true;
		// A refusal is reported to the user, while a failed canPerformSyncOperation is treated as
		// a silent cancel.
		if( !controller.allowsSynchronization( starters ) ) {
			wizard.reportProblem( STR_SYNC_NOT_ALLOWED );
			allow = false;
		}
		else if( !controller.canPerformSyncOperation( starters ) ) {
			allow = false;
		}
		return allow;
	}
  
  public void finish()
  {
  	execute();
  }
  
  /**
   * Looks only at the out-of-sync starters. SyncOptionsState uses this to choose between the full
   * sync and the privileged-only sync.
   */
  public boolean canFinish()
  {
  	return controller.allowsSynchronization( getOutOfSyncStarters() );
  }
  
  public String getName()
  {
    return STR_SYNCHRONIZE;
  }
  
  public String getDescription()
  {
    return STR_ATTEMPT_TO_SYNC;
  }

 	public WizardContainer createContainer( WizardContainerFactory factory )
	{
		return phaseTwo.createContainer( factory );
	}

  public WizardModelState getNext()
  {
    return null;
  }
  
  public boolean hasNext()
  {
    return false;
  }

	public String getHelpContextId() {
		return null;
	}
}
