/*
 * When the run stops, hands the simulation's configuration, output and current scenario to an
 * AccuracyEstimator; its result is not kept, and beforeStart does nothing.
 */
package webtool.loadtest.sim.checks.specific;

import com.ellelia.simulator.AccuracyEstimator;

import webtool.loadtest.sim.checks.OutputChecker;

public class CheckAccuracy extends OutputChecker
{

    public CheckAccuracy()
    { 
    }

    public void beforeStart()
    {        
    }

    public void afterStop()
    {
        AccuracyEstimator estimator = new AccuracyEstimator();
        estimator.estimate(sim.getConfiguration(), sim.getOutput(), sim.getConfiguration().getCurrentScenario());
    }

}
