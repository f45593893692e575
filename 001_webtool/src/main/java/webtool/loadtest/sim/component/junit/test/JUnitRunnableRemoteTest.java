/*
 * Runs a load-test project against a remote machine twice through the UI and checks the merged
 * simulation output after each run. The first run gives each virtual user a private test object,
 * and the second uses one shared object. checkReport expects two instances with one profile each,
 * and two test outputs per profile. The expected test names depend on whether the instance ID is
 * "localhost".
 */
package webtool.loadtest.sim.component.junit.test;

import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.output.MergedInstanceOutput;
import com.ellelia.simulator.output.MergedOutput;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;

import java.util.Enumeration;
import java.util.Vector;

import webtool.loadtest.app.test.EltProjectTest;

public class JUnitRunnableRemoteTest extends EltProjectTest
{
	protected final static String NL_JUNIT_TEST_BASE =
		"tests/loadtester/enterpriselt/components/JUnit4Runnable";
	private final static String NL_PROJECT_BASE =
		NL_JUNIT_TEST_BASE+"/MySetTest";
	
	public JUnitRunnableRemoteTest (String name) 
	{
		super(name);    
		setUpOnce = true;
	}													
	
	public void testRemoteMachine() throws Exception
	{
		final String NL_JUNIT_REMOTE_TEST = NL_PROJECT_BASE+"/RemoteMachineTest.lt";
		
		startServer();
		
		openProject(NL_JUNIT_REMOTE_TEST);
		
		Thread.sleep(10000);
		
		// The run with private objects comes first, and checkReport(false) requires every test
		// output from it to show zero failures.
		JUnitRunnableUtil.setShareTestObject(false);
		Thread.sleep(2000);
		runFirstScenario(20);
		checkReport(false);

		Thread.sleep(5000);

		// In the shared-object run, checkReport(true) requires every test output to carry at least
		// one failure.
		JUnitRunnableUtil.setShareTestObject(true);
		Thread.sleep(2000);
		runFirstScenario(20);
		checkReport(true);
				
	}
	
	protected void checkReport(boolean hasFailures)
	{
		Simulator s = Simulator.instance();
		SimulationOutput output = s.getOutput();
		
		MergedOutput mergedOutput = output.getMergedOutput();
		Vector<MergedInstanceOutput> instanceOutputs = mergedOutput.getInstanceOutputs();
		
		// Exactly two instances are expected, "localhost" and one other, and each must report
		// exactly one profile.
		assertTrue(instanceOutputs.size() == 2);
		for (MergedInstanceOutput io : instanceOutputs) {
			String instanceId = io.getInstanceID();
			Vector<String> profileIds = io.getProfileIDs();
			assertTrue(instanceId+" "+profileIds.size(),profileIds.size() == 1);
			for (String profileId : profileIds) {
				ProfileOutput po = io.getProfileOutput(profileId);
				int outputCount = 0;
				// outputCount goes up once per element read, so it counts the outputs. Outputs
				// from "localhost" must be named testAddPositive or testRemovePositive, and
				// outputs from any other instance addValue or removeValue.
				for (Enumeration e= po.getOutputs(); e.hasMoreElements();outputCount++) {
					if (instanceId.equals("localhost")) {
						CommonTestOutput testOut = (CommonTestOutput)e.nextElement();
						if (hasFailures) {
							assertTrue(testOut.getFailureCount()>0);
						} else {
							assertTrue(testOut.getFailureCount()==0);
						}
						assertTrue(testOut.getName().equals("testAddPositive")||
								   testOut.getName().equals("testRemovePositive"));
					} else {
						CommonTestOutput testOut = (CommonTestOutput)e.nextElement();
						if (hasFailures) {
							assertTrue(testOut.getFailureCount()>0);
						} else {
							assertTrue(testOut.getFailureCount()==0);
						}
						assertTrue(testOut.getName().equals("addValue")||
								testOut.getName().equals("removeValue"));
					}
				}
				assertTrue(String.valueOf(outputCount),outputCount==2);
			}
		}
	}
}
