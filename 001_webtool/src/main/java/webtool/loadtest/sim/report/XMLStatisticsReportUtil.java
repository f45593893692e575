/*
 * Builds the map from each level-1 test output of a merged profile to its raw single hits, which
 * XMLStatisticsReport uses for percentiles. The map is empty when no hits exist, when the mapping
 * thread is interrupted, or when any exception is logged.
 */
package webtool.loadtest.sim.report;

import com.ellelia.simulator.api.output.CommonTestOutputContainer;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.raw.view.SingleOutputMapAction;
import com.ellelia.util.AppLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import webtool.app.WebtoolApp;

public class XMLStatisticsReportUtil {
	/**
	 * Raw hit count above which mapping runs as a console action.
	 */
	private static final int SINGLE_HITS_PROGRESS_LIM = 150000;

	public static Map getOutputMap(final SimulationOutput output, final ProfileOutput po) {
		Map outputMap = new HashMap();
		try {
			int size = output.getRawOutput().getAllSingleOutputs(0).size();
			if(size > 0) {
				final CommonTestOutputContainer oc = new CommonTestOutputContainer(po.getOutputs());
				final Collection outs = oc.getOutputs(1);
				SingleOutputMapAction action = new SingleOutputMapAction(output, new Vector(outs));
				// large outputs are mapped as a console action with progress, small ones inline
				if(size > SINGLE_HITS_PROGRESS_LIM) {
					action.start(WebtoolApp.getAppConsole());
					action.waitForActionToComplete();
				}
				else {
					// Runs on the calling thread, passing the action to its own runnable.
					action.getRunnable().run(action);
				}
				outputMap = action.getOutputMap();
			}
		}
		catch(InterruptedException ignore) {} 
		catch (Exception e) {
			AppLogger.logException(e);
		}
		return outputMap;
	}
}
