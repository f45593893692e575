package webtool.loadtest.monitorapp;

import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.access.Progress;
import com.ellelia.simulator.access.metric.DynamicMetricProgress;
import com.ellelia.simulator.qos.DynamicMetric;
import com.ellelia.simulator.qos.QOSMetric;

import java.util.Vector;

public class LoadTestProgress implements Progress
{
	public LoadTestProgress()
	{
		super();
	}
	
	public boolean isRunning()
	{					
		// Just a helper method to tell you what the state of the load test is.
		
		if(getRunningScenario() != null)
			return true;

		return false;
	}
	
	public Vector<DynamicMetricProgress> getMetricsProgress()
	{	
		Vector<DynamicMetricProgress>metricsProgress = new Vector<DynamicMetricProgress>();
		
		Scenario s = getRunningScenario();
		if(s != null)
		{
			for(QOSMetric m : s.getMetrics())
			{
				if(m instanceof DynamicMetric)
					metricsProgress.add(((DynamicMetric)m).getProgress());
			}
		}
		
		return metricsProgress;
	}
	
	private Scenario getRunningScenario()
	{
		Scenario s = null;
		
		// Get the running Simulator running state.
		Simulator sim = Simulator.instance();
		if(sim != null && sim.getState() == 30)
		{
			// Get the running scenario.
			s = sim.getConfiguration().getCurrentScenario();
		}		
		return s;
	}	
}
