/*
 * Adds each given starter's machine to the load test tree. execute hands the work to
 * SwingUtil.invokeAndWait, and add turns every starter into a host-and-port argument vector for
 * the tree model.
 */
package webtool.starter.view.wizard;

import com.ellelia.gui.TerminalWizardState;
import com.ellelia.starter.Starter;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Vector;

import webtool.loadtest.LoadTestTab;
import webtool.loadtest.sim.view.tree.LoadTestTreeModel;

/**
 * Wraps the add command in an TerminalWizardState to adapt to the UI.
 */
public class Add extends TerminalWizardState
{
	private Vector starters;

	public Add( Vector starters )
	{
		super( "" );
		this.starters = starters;
	}

	public void execute()
	{
		try {
			// Both exceptions from the wait are only logged, not rethrown, so execute returns
			// normally even when the addition failed or was interrupted.
			SwingUtil.invokeAndWait( new Runnable() {
				public void run()
				{
					add( starters );
				}
			} );
		}
		catch( InvocationTargetException e ) {
			AppLogger.logException( e );
		}
		catch( InterruptedException e ) {
			AppLogger.logException( e );
		}
	}

	private void add( Vector starters )
	{
		LoadTestTreeModel model =
			(LoadTestTreeModel)LoadTestTab.getTab().getTree().getModel();
		Iterator selected = starters.iterator();
		while( selected.hasNext() ) {
			Starter s = (Starter)selected.next();
			// The argument vector holds the host first, then the server port boxed as an Integer.
			// addMachinesNode gets one vector per starter, so an empty starters vector adds
			// nothing.
			Vector args = new Vector();
			args.add( s.getHost() );
			args.add( new Integer( s.getServerPort() ) );

			model.addMachinesNode( args );
		}		
	}

}
