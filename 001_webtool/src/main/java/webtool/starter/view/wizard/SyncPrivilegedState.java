package webtool.starter.view.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.starter.Starter;

import java.util.Iterator;
import java.util.Vector;

import webtool.starter.view.WebtoolStarterConstants;

/**
 * State that exposes the ability to synchronize starters that are
 * privileged.  This will ignore starters that do not have synchronization
 * privileges causing the total number of options for the complete
 * synchronization state to be reduced.
 */
public class SyncPrivilegedState extends WizardModelState
{
  private static final String STR_SYNC_PRIVILEGED =
    WebtoolStarterConstants.getString( "synchronize.privileged.machines" ); //$NON-NLS-1$

  private static final String STR_IGNORE_NOT_ALLOWED =
    WebtoolStarterConstants.getString( "ignore.not.allowed" ); //$NON-NLS-1$

  private static final String NL_SYNC_PRIV_ICON = "SynchronizeIf"; // nl
  
  private StarterWizard wizard;
  
  private Vector starters;
  
  private WizardModelState phaseTwo;
  
  public SyncPrivilegedState( StarterWizard wizard, Vector starters )
  {
  	setIconName( NL_SYNC_PRIV_ICON );
    this.wizard = wizard;
    this.starters = starters;
    // The mismatch page is built once, from the privileged subset only. The state is finish-only
    // when none of those starters has a differing version.
    phaseTwo = new MismatchState( getPrivileges( starters ) ); 
    setFinishOnly( !phaseTwo.canFinish() );
  }
	
  public void execute()
  {
    // Already-synchronized starters are added first. Both execute calls start their own threads,
    // so the add and the synchronization of privileged starters run concurrently, in no guaranteed
    // order.
    WizardModelState state = wizard.createAddInSyncState( starters );
    if( state.canFinish() ) {
      state.execute();
    }
    Vector privileges = getPrivileges( starters );
    state = wizard.createSynchronizeState( privileges );
    state.execute();
  }
  
  /** 
   * This can finish if there are privileged starters.  Both
   * canFinish() and execute will consider the list that excludes
   * the "bad guys".
   */
  public boolean canFinish()
  {
  	// Starters without synchronization privileges are dropped. An empty or fully unprivileged list
  	// cannot finish.
  	if( getPrivileges( starters ).size() > 0 ) {
  		return true;
  	}
  	else {
  		return false;
  	}
  }
  
  /**
   * Get a list of privileged starters here.
   */
  private Vector getPrivileges( Vector starters )
  {
  	Vector privileged = new Vector();
  	Iterator iter = starters.iterator();
  	while( iter.hasNext() ) {
  		Starter starter = (Starter)iter.next();
  		if( starter.getAllowsSynchronization() ) {
  			privileged.add( starter );
  		}
  	}
  	return privileged;
  }
  
  /**
   * Finishing does exactly what execute does.
   */
  public void finish()
  {
  	execute();
  }
  
  public String getName()
  {
    return STR_SYNC_PRIVILEGED;
  }
  
  public String getDescription()
  {
    return STR_IGNORE_NOT_ALLOWED;
  }
  
	/**
	 * The page shown is the version-mismatch page of the privileged subset.
	 */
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
