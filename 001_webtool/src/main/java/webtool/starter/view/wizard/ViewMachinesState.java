/*
 * Shows one read-only list entry per starter, marked green when the starter reports being in sync
 * and red otherwise. The constructor adds an entry for each starter, and the two overrides supply
 * the icons and legend labels that StarterListState uses.
 */
package webtool.starter.view.wizard;

import com.ellelia.starter.Starter;

import java.util.Iterator;
import java.util.Vector;

import webtool.starter.view.WebtoolStarterConstants;

/**
 * Shows the status of each of the machines.  A user may want to debug
 * a synchronization problem and needs to know the status of machines.
 */
public class ViewMachinesState extends StarterListState
{
  private static final String STR_VIEW_SYNC_STATE =
    WebtoolStarterConstants.getString( "view.synchronization.state"); //$NON-NLS-1$

  private static final String STR_A_MACHINE_MUST_BE =
    WebtoolStarterConstants.getString( "a.machine.must.be" ); //$NON-NLS-1$
  
  private static final String STR_SYNCHRONIZED = 
    WebtoolStarterConstants.getString( "synchronized" ); //$NON-NLS-1$
  
  private static final String STR_OUT_OF_SYNC =
    WebtoolStarterConstants.getString( "out.of.sync" ); //$NON-NLS-1$

	private static final String NL_VIEW_MACHINES_ICON = "ViewSynchrState"; // nl
	
  public ViewMachinesState( Vector starters )
  {
    super( STR_VIEW_SYNC_STATE, STR_A_MACHINE_MUST_BE,
      NL_VIEW_MACHINES_ICON );
    
    Iterator iter = starters.iterator();
    while( iter.hasNext() ) {
      Starter starter = (Starter)iter.next();
      addWizardState( createListState( starter ) );
    }
  }

  protected String getIconName( Starter starter )
  {
    // Only an isInSync value of exactly 1 counts as synchronized; any other value gets the red
    // dot.
    boolean inSync = starter.isInSync() == 1;
    return inSync ? NL_GREEN_DOT : NL_RED_DOT;
  }
  
  protected String getStatusName( int status )
  {
    String statusName;
    switch( status ) {
      case 1:
        statusName = STR_SYNCHRONIZED;
        break;
        
      // Any status other than 1, including the 2 used for the red legend entry, gets the
      // out-of-sync label.
      default: 
        statusName = STR_OUT_OF_SYNC;
    }
    return statusName;
  }
}
