/*
 * Builds a thumbnail graph of a scenario's agent schedules, and maps each profile ID to a Vector
 * of test or report IDs. One map comes from a simulator configuration's runnable prototypes, the
 * other from a finished simulation output. On the configuration side, the code branches on the
 * runnable type. Load test runnables flatten their suites through getTests, wrapper-based
 * runnables recurse through getTestIDs, and other sub-profile providers contribute the names of
 * their sub-runnables. All members are static and share only the resource strings resolved at
 * class load.
 */
package webtool.loadtest.sim;

import com.ellelia.gui.GraphThumbnail;
import com.ellelia.simulator.AgentCreator;
import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.AgentScheduler;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.InstanceScenario;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimpleStaticAgentScheduler;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.PrivateContext;
import com.ellelia.simulator.api.ProfileRunnable;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.api.SubProfileRunnable;
import com.ellelia.simulator.api.SubProfileRunnableProvider;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.graph.KeySet;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.GraphPoint;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.loadtest.LoadTestRunnable;
import webtool.loadtest.sim.component.soatest.SoatestRunnable;
import webtool.loadtest.sim.component.soatest.SoatestTestSuiteWrapper;
import webtool.loadtest.sim.component.soatest.SoatestTestWrapper;
import webtool.report.loadtest.TestReport;
import webtool.report.loadtest.TestReportContainer;
import webtool.test.Test;
import webtool.test.TestSuite;

public class LoadTestUtil {
	
	private static final String STR_HITS_PER_SECOND = WebtoolConstants.get("hits.per.second2");
	private static final String STR_USER_DISTRIBUTION = WebtoolConstants.get("user.distribution");
	private static final String STR_HITS_PER_MINUTE = ResourceBundleManager.getString("hits.per.minute");
	private static final String STR_HITS_PER_HOUR = ResourceBundleManager.getString("hits.per.hour");
	private static final String STR_HITS_PER_DAY = ResourceBundleManager.getString("hits.per.day");
	
	public static GraphThumbnail createScenarioImage(Scenario scenario) {
		GraphThumbnail gt = null;
		
		if(scenario != null){
			//collect schedulers
			Vector agentSchedules = new Vector();
			// Only instances whose agent scheduler is a SimpleStaticAgentScheduler add a curve,
			// and the rest are skipped, so pointArray can be shorter than the instance count or
			// empty.
			for(Enumeration instances=scenario.getInstances();instances.hasMoreElements();){
				InstanceInfo ii = (InstanceInfo)instances.nextElement();
				InstanceScenario is = scenario.getInstanceScenario(ii);
				AgentScheduler ash =  is.getProfileScheduler().getAgentScheduler();
				
				if (ash instanceof SimpleStaticAgentScheduler){
					SimpleStaticAgentScheduler statAsh = (SimpleStaticAgentScheduler)ash;
					KeySet keySet = statAsh.getInterpolator().getKeySet();
					Vector points = new Vector();
					// Each interpolator key becomes one point, with the key's argument as x and
					// its value as y, in key-set iteration order.
					for(Iterator iter=keySet.getIterator();iter.hasNext();){
						Key key = (Key)iter.next();
						GraphPoint gp = new GraphPoint(key.getArg(), key.getValue());
						points.add(gp);
					}				
					agentSchedules.add(points);
				}
			}
			
			
			Vector[] pointArray = new Vector[agentSchedules.size()];
			for(int i=0;i<pointArray.length;i++){
				pointArray[i] = (Vector)agentSchedules.elementAt(i);
			}
			
			String title = null;
			
			// controlled parameter 1 = hit count; invocation modes 0..3 = second, minute, hour, day
			if(scenario.getControlledParameter() == 1){
				// An invocation mode outside 0..3 leaves title null when it reaches the
				// GraphThumbnail constructor.
				if(scenario.getInvocationMode() == 0){
					title = STR_HITS_PER_SECOND;
				}else if(scenario.getInvocationMode() == 1){
					title = STR_HITS_PER_MINUTE;
				}else if(scenario.getInvocationMode() == 2){
					title = STR_HITS_PER_HOUR;
				}else if(scenario.getInvocationMode() == 3){
					title = STR_HITS_PER_DAY;
				}
			}else{
				title = STR_USER_DISTRIBUTION;
			}
			
			
			// The duration is cast to int, which truncates fractional seconds, so 90.7 s becomes
			// 90.
			gt = new GraphThumbnail(pointArray, (int)scenario.getDurationSec(), title);
		} else {
			// A null scenario still yields a thumbnail: one curve with a single point at (1, 1),
			// length 1 and an error title, so callers never receive null here.
			Log.firewall("Unexpected value");
			Vector data = new Vector();
			data.add(new GraphPoint(1d, 1d));
			Vector[] points = {data};
			String NL_UNEXPECTED = "Unexpected Error";
			gt = new GraphThumbnail(points, 1, NL_UNEXPECTED);
		}
		return gt;
	}
	
	/**
	 * Copies the elements in index order into a new raw Vector; a null array throws
	 * NullPointerException at array.length.
	 */
	public static Vector toVector(String[] array){
		Vector v = new Vector();
		for(int i=0;i<array.length;i++){
			v.add(array[i]);
		}
		return v;
	}
	
	/**
	 * Keys are profile IDs and values are Vectors of report IDs or sub-runnable names. Disabled
	 * profiles get no entry, nor do runnables of an unmatched type.
	 */
	public static Hashtable getTestsMap(SimulatorConfiguration config){
		Hashtable map = new Hashtable();
		for(Iterator i=config.getProfiles().iterator();i.hasNext();){
			AgentGroup profile = (AgentGroup)i.next();
			if(profile.isDisabled()) {
				continue; // disabled profiles are not mapped
			}
			AgentCreator ac = profile.getAgentCreator();			
			SimRunnable runnable = ac.getPrototype();
			if(runnable instanceof LoadTestRunnable){
				LoadTestRunnable ltRunnable = (LoadTestRunnable)runnable;
				// Tests are loaded before getTests is iterated. Each suite is replaced by its leaf
				// tests, so every entry is a leaf's report ID.
				ltRunnable.loadTests();
				Vector testIDs = new Vector();
				for(Iterator ti=ltRunnable.getTests();ti.hasNext();){
					Test test = (Test)ti.next();
					if(test instanceof TestSuite){
						Vector tests = LoadTestUtil.getTests((TestSuite)test, new Vector());
						for(Iterator iter=tests.iterator();iter.hasNext();){
							testIDs.addElement(TestReport.getReportID((Test)iter.next()));
						}
					}else{
						testIDs.addElement(TestReport.getReportID(test));
					}
				}
				map.put(profile.getID(), testIDs);
			}
			
			if(runnable instanceof SoatestRunnable){
				SoatestRunnable sr = (SoatestRunnable)runnable;
				// The profile is stored under "agent.group" in a fresh PrivateContext before
				// population, so the sub-runnables are built for this group.
				PrivateContext pc = new PrivateContext();
				pc.put("agent.group", profile);
				sr.populateSubProfileRunnables(pc);
				Vector testWrappers = sr.getSubProfileRunnables();
				Vector testIDs = LoadTestUtil.getTestIDs(testWrappers, profile);
				map.put(profile.getID(), testIDs);
				// The continue skips the provider branch below, so this report-ID entry cannot
				// then be overwritten with plain names.
				continue;
			}
			
			if (runnable instanceof SubProfileRunnableProvider) {
				SubProfileRunnableProvider provider = (SubProfileRunnableProvider) runnable;
				PrivateContext pc = new PrivateContext();
				pc.put("agent.group", profile);
				provider.populateSubProfileRunnables(pc);
				Vector subProfileRunnables = provider.getSubProfileRunnables();
				Vector testIDs = new Vector();
				for (Iterator ri = subProfileRunnables.iterator(); ri.hasNext(); ) {
					SubProfileRunnable spr = (SubProfileRunnable) ri.next();
					testIDs.add(spr.getName());
				}
				map.put(profile.getID(), testIDs);
			}
		}
		
		return map;
	}
	
	/**
	 * For each profile ID, merges that profile's output across every instance ID and lists the
	 * output IDs. A TestReportContainer contributes the IDs of its flattened sub-reports instead
	 * of its own.
	 */
	public static Hashtable getTestsMap(SimulationOutput output){
		Hashtable map = new Hashtable();
		for(Iterator iter=output.getProfileIDs().iterator();iter.hasNext();){
			Vector profileIDs = new Vector();
			profileIDs.add(iter.next());
			ProfileOutput mergedOutput = output.merge(output.getInstanceIDs(), profileIDs);
			Vector testIDs = new Vector();
			for (Enumeration enumr = mergedOutput.getOutputs(); enumr.hasMoreElements();) {
				SimRunnableOutput out = (SimRunnableOutput) enumr.nextElement();
				if (out instanceof TestReport) {
					TestReport tr = (TestReport) out;
					if (tr instanceof TestReportContainer) {
						TestReportContainer<? extends TestReport> trc = (TestReportContainer<? extends TestReport>) tr;
						for (SimRunnableOutput subreport : trc.getReportsFlat()) {
							testIDs.add(subreport.getID());
						}
					} else testIDs.add(tr.getID());
				} else {
					testIDs.add(out.getID());
				}
			}
			// The key is the single profile ID that this iteration placed in profileIDs.
			map.put(profileIDs.firstElement(), testIDs);
		}
		return map;
	}
	
	/**
	 * Every element must be a SoatestTestWrapper, or the cast throws ClassCastException. Leaf
	 * wrappers add their test's report ID, while suite wrappers recurse.
	 */
	private static Vector getTestIDs(Vector subProfileRunnables, AgentGroup profile){
		Vector ret = new Vector();
		for(int i=0;i<subProfileRunnables.size();i++){
			SoatestTestWrapper spr = (SoatestTestWrapper)subProfileRunnables.get(i);
			if(spr instanceof SoatestTestSuiteWrapper){
				SoatestTestSuiteWrapper testSuiteWrapper = (SoatestTestSuiteWrapper)spr;
				// A data-source-iterator suite is expanded into temporary sub-runnables first, and
				// those are then recursed into; any other suite recurses into its own child
				// runnables.
				if(testSuiteWrapper.getTestSuite().isDataSourceIterator()){
					Vector sprs = new Vector();
					SoatestRunnable.addTempSubProfileRunnables(testSuiteWrapper, sprs);
					ret.addAll(LoadTestUtil.getTestIDs(sprs, profile));
				}else{
					ret.addAll(LoadTestUtil.getTestIDs(((ProfileRunnable)spr).getProfileRunnables(), profile));
				}
			}else{
				ret.add(TestReport.getReportID(spr.getTest()));
			}
		}
		return ret;
	}
	
	/**
	 * Depth-first flattening: appends leaf tests to the given Vector in suite order and returns
	 * that same Vector, so a caller can pass an accumulator, as getTestsMap does with a new
	 * Vector.
	 */
	public static Vector getTests(TestSuite suite, Vector tests){
		for(Iterator iter=suite.getTests().iterator();iter.hasNext();){
			Test test = (Test)iter.next();
			if(test instanceof TestSuite){
				LoadTestUtil.getTests((TestSuite)test, tests);
			}else{
				tests.add(test);
			}
		}
		return tests;
	}
	
}
