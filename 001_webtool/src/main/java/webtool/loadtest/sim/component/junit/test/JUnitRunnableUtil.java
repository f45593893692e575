/*
 * Switches the load-test profile between shared and private objects per virtual user by sending a
 * command to the runnable configuration view on the Swing event thread. Any exception that command
 * raises is then rethrown on the calling thread.
 */
package webtool.loadtest.sim.component.junit.test;

import com.ellelia.simulator.api.view.SimRunnableConfigView;
import com.ellelia.simulator.api.view.command.ViewCmdProcessor;
import com.ellelia.swing.SwingUtil;

import java.util.Vector;

import webtool.loadtest.app.test.EltTestUtil;
import webtool.loadtest.sim.view.LoadTestProfilesView;
import webtool.loadtest.sim.view.component.ComponentConfigurationView;

public class JUnitRunnableUtil
{
	
	/**
	 * Holds the exception caught on the event thread until the caller reads and clears it.
	 */
	private static Exception delayedException;

	public static void setShareTestObject(final boolean shareObject)
	throws Exception
	{
		final String NL_CMD = "SET_OBJ_CREATION_MODE";
		final String NL_VU_SHARED_OBJ = "VU_SHARED_OBJ";
		final String NL_VU_PRIVATE_OBJ = "VU_PRIVATE_OBJ";
		
		EltTestUtil.selectProfilesNode();
		final LoadTestProfilesView ltProfilesView = 
			(LoadTestProfilesView)EltTestUtil.getCurrentConfigurationView();
		final ComponentConfigurationView compConfigView = 
			ltProfilesView.getConfigView();
		final SimRunnableConfigView configView = 
			compConfigView.getRunnableConfigView();
		// A view that does not implement ViewCmdProcessor fails here with ClassCastException.
		final ViewCmdProcessor cmdProcessor = (ViewCmdProcessor)configView;
		
		
		SwingUtil.invokeAndWait(new Runnable() 
			{
				public void run()
				{
					EltTestUtil.selectFirstProfileNode();
					EltTestUtil.selectProfilesNode();
				}
			}
		);

		SwingUtil.invokeAndWait(new Runnable() 
			{
				public void run()
				{
					try
					{
						Vector<String> args = new Vector<String>();
						// With shareObject true the arguments become [SET_OBJ_CREATION_MODE,
						// VU_SHARED_OBJ].
						args.add(NL_CMD);
						if(shareObject)
							args.add(NL_VU_SHARED_OBJ);
						else
							args.add(NL_VU_PRIVATE_OBJ);
						cmdProcessor.exec(args);
					} catch(Exception e) { 
						delayedException = e; 
					}
				}
			}
		);
		
		// The exception is cleared before it is thrown, so a later call does not rethrow this
		// failure.
		Exception pending = delayedException;
		delayedException = null;
		if(pending != null)
			throw pending;
	}
}
