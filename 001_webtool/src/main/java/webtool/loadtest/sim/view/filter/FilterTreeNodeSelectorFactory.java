package webtool.loadtest.sim.view.filter;

import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.path.PathFilter;
import com.ellelia.simulator.output.MergedInstanceOutput;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.filter.FilterTreeNodeSelector;
import com.ellelia.simulator.output.view.filter.PathFilterTreeNodeSelector;

import java.util.Enumeration;

import webtool.loadtest.sim.component.soatest.SoatestRunnable;
import webtool.report.loadtest.BrowserTestReport;
import webtool.report.loadtest.TestReport;

/**
 * Picks tree node selectors and path filters. SOAtest projects and reports match nodes by their
 * localized name prefixes. Everything else uses the shape of the path tree built from all profile
 * IDs.
 */
public class FilterTreeNodeSelectorFactory
{
	/**
	 * @param config a SimulatorConfiguration instance to find out what the type of project is.
	 * @return a FilterTreeNodeSelector
	 */
	public FilterTreeNodeSelector getFilterTreeTestSuiteNodeSelector(SimulatorConfiguration config){
		// Suite level: SOAtest matches scenario and test suite names; otherwise every non-leaf
		// path is selected.
		FilterTreeNodeSelector selector = null;
		if(isSOAtestRunnableProject(config)){
			selector = new FilterTreeNodeTestSuiteSelector(); 
		}else{
			selector = new PathFilterTreeNodeSelector(new NonLeafPathFilter(config));
		}
		return selector;
	}
	
	/**
	 * @param output a SimulationOutput instance to find out what the type of report is.
	 * @return a FilterTreeNodeSelector
	 */
	
	public FilterTreeNodeSelector getFilterTreeTestSuiteNodeSelector(SimulationOutput output){
		FilterTreeNodeSelector selector = null;
		if(isSOAtestRunnableReport(output)){
			selector = new FilterTreeNodeTestSuiteSelector(); 
		}else{
			selector = new PathFilterTreeNodeSelector(new NonLeafPathFilter(output));
		}
		return selector;
	}
	
	/**
	 * @param config a SimulatorConfiguration instance to find out what the type of project is.
	 * @return a FilterTreeNodeSelector
	 */
	public FilterTreeNodeSelector getFilterTreeTestNodeSelector(SimulatorConfiguration config){
		// Test level: SOAtest matches test names; otherwise every leaf path is selected.
		FilterTreeNodeSelector selector = null;
		if(isSOAtestRunnableProject(config)){
			selector = new FilterTreeNodeTestSelector(); 
		}else{
			selector = new PathFilterTreeNodeSelector(new LeafPathFilter(config));
		}
		return selector;
	}
	
	/**
	 * @param output a SimulationOutput instance to find out what the type of report is.
	 * @return a FilterTreeNodeSelector
	 */
	public FilterTreeNodeSelector getFilterTreeTestNodeSelector(SimulationOutput output){
		FilterTreeNodeSelector selector = null;
		if(isSOAtestRunnableReport(output)){
			selector = new FilterTreeNodeTestSelector(); 
		}else{
			selector = new PathFilterTreeNodeSelector(new LeafPathFilter(output));
		}
		return selector;
	}
	
	/**
	 * @param config a SimulatorConfiguration instance to find out what the type of project is.
	 * @return a FilterTreeNodeSelector, or null if the project is not a SOAtest project
	 */
	public FilterTreeNodeSelector getFilterTreeTestRequestNodeSelector(SimulatorConfiguration config){
		// Callers must handle null, since there is no request level outside SOAtest projects.
		FilterTreeNodeSelector selector = null;
		if(isSOAtestRunnableProject(config)){
			selector = new FilterTreeNodeTestRequestSelector(); 
		}
		return selector;
	}
	
	/**
	 * @param output a SimulationOutput instance to find out what the type of report is.
	 * @return a FilterTreeNodeSelector, or null if the report is not a SOAtest report
	 */
	public FilterTreeNodeSelector getFilterTreeTestRequestNodeSelector(SimulationOutput output){
		FilterTreeNodeSelector selector = null;
		if(isSOAtestRunnableReport(output)){
			selector = new FilterTreeNodeTestRequestSelector(); 
		}
		return selector;
	}
	
	/**
	 * Default configuration
	 * @param config a SimulatorConfiguration instance to find out what the type of project is.
	 * @return a FilterTreeNodeSelector
	 */
	public FilterTreeNodeSelector getFilterTreeDefaultNodeSelector(SimulatorConfiguration config){
		return new PathFilterTreeNodeSelector(getDefaultPathFilter(config));
	}
	
	/**
	 * Default configuration
	 * @param output a SimulationOutput instance to find out what the type of report is.
	 * @return a FilterTreeNodeSelector
	 */
	public FilterTreeNodeSelector getFilterTreeDefaultNodeSelector(SimulationOutput output){
		return new PathFilterTreeNodeSelector(getDefaultPathFilter(output));
	}
	
	/**
	 * Default configuration
	 * @param config a SimulatorConfiguration instance to find out what the type of project is.
	 * @return a PathFilter
	 */
	public PathFilter getDefaultPathFilter(SimulatorConfiguration config){
		// This mirrors the test-level selector, so the default view and the test view select the
		// same nodes.
		PathFilter filter = null;
		if(isSOAtestRunnableProject(config)){
			filter = new TestPathFilter();
		}else{
			filter = new LeafPathFilter(config);
		}
		return filter;
	}
	
	/**
	 * Default configuration
	 * @param output a SimulationOutput instance to find out what the type of report is.
	 * @return a PathFilter
	 */
	public PathFilter getDefaultPathFilter(SimulationOutput output){
		PathFilter filter = null;
		if(isSOAtestRunnableReport(output)){
			filter = new TestPathFilter();
		}else{
			filter = new LeafPathFilter(output);
		}
		return filter;
	}
	
	/**
	 * A project counts as SOAtest only when the factory's component is a SoatestRunnable.
	 */
	protected boolean isSOAtestRunnableProject(SimulatorConfiguration config){
		SimRunnable component = config.getComponentFactory().getComponent();
		return component instanceof SoatestRunnable;
	}
	
	/*
     * Returns true if any runnable output of the simulation is a test report.
     */
    protected boolean isSOAtestRunnableReport(SimulationOutput output) {
    	// Once set, this stays true. The break leaves only the inner loop, so the remaining
    	// instances and profiles are still walked. An output with no instances yields false.
    	boolean is = false;
        
        for(MergedInstanceOutput mio : output.getMergedOutput().getInstanceOutputs())
        {
            Enumeration<ProfileOutput> epo = mio.getOutputs();
            while(epo.hasMoreElements())
            {
                ProfileOutput po = (ProfileOutput)epo.nextElement();
                Enumeration<SimRunnableOutput> runnableOutputs = po.getOutputs();
        		while(runnableOutputs.hasMoreElements()){
                  SimRunnableOutput so= runnableOutputs.nextElement();
           
				  if(so instanceof TestReport || so instanceof BrowserTestReport){
					  is = true;
					  break;
				  }
        		}
            }
        }
        
        return is;
    }
}
