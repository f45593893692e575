/*
 * Adapts a single test to the engine's sub-profile interface. It names and locates the test by its
 * position under its parent suites. It builds the test's execution loop on the first run and
 * reuses it afterwards, storing each loop's report in the private context. done reports true until
 * run has created a loop, and doRunLoop relies on the loop that run sets up.
 */
package webtool.loadtest.sim.component.soatest;

import com.ellelia.net.InetAddressProvider;
import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.PrivateContextContainer;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.PrivateContext;
import com.ellelia.simulator.api.ProfileRunnable;
import com.ellelia.simulator.api.SimApiException;
import com.ellelia.simulator.api.SubProfileRunnable;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathElement;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.util.ExceptionUtil;

import java.util.List;
import java.util.Vector;

import webtool.report.loadtest.TestReport;
import webtool.test.Test;
import webtool.test.TestSuite;
import webtool.test.execution.ExecutionLoop;
import webtool.test.execution.ExecutionLoopContext;
import webtool.test.execution.TestReportHelper;
import webtool.test.execution.TestReportWrapper;

/**
 * Wraps a Soatest Test in the sublevel API required for LoadTest.
 */
public class SoatestTestWrapper implements SubProfileRunnable, TestReportWrapper {
	
	/**
	 * Context key under which doRunLoop stores the finished report.
	 */
	public static final String TEST_REPORT = "test.report";

	protected ExecutionLoop loop;
	protected Test test;
	protected SoatestTestSuiteWrapper parent;

	public SoatestTestWrapper() {
	}
	
	public SoatestTestWrapper(Test test, SoatestTestSuiteWrapper parent) {
		this.test = test;
		this.parent = parent;
	}
	
	public Test getTest() {
		return this.test;
	}
	
	public String getName() {
		return this.test.getDisplayName();
	}
	
	public ProfileRunnable getParent() {
		return this.parent;
	}

	/**
	 * One-based position among the parent suite's tests, compared with equals; 0 when there is no
	 * parent or no match, so a test third in its suite gives 3.
	 */
	public int getIndex() {
		int index = -1;
		
		if(this.parent != null) {
			TestSuite es = (TestSuite) this.parent.getTestSuite();
			List<Test> tests = es.getTests();
			
			for (int i = 0; i < tests.size(); i++) {
				Test et = tests.get(i);
				
				if(et.equals(this.test)) {
					index = i;
					break;
				}
			}
		}
		return index + 1;
	}
	
	/**
	 * Climbs to the root suite and returns the index of the ancestor directly beneath it; a
	 * wrapper without a parent gives 0.
	 */
	public int getTopIndex() {
		int ret = 0;
		if(this.parent != null) {
			Test test = getTest();
			TestSuite p = (TestSuite) this.parent.getTestSuite();
			while(p.getParentTestSuite() != null) {
				test = p;
				p = p.getParentTestSuite();
			}
			ret = p.getIndexOf(test);
		}
		return ret;
	}
	
	public String getPathString() {
		return getPath().toString();
	}
	
	/**
	 * Parent links run from leaf to root, so elements are gathered in that order and then
	 * reversed: a test second in suite S, itself first under the root, yields root with 0, S with
	 * 1, then the test with 2.
	 */
	public Path getPath() {
		Vector<PathElement> invertedPath = new Vector();
		SubProfileRunnable current = this;
		
		while (current != null) {
			invertedPath.add(new PathElement(current.getIndex(), current.getName()));
			current = current.getParent();
		}
		
		Path outputPath = new Path();
		
		for (int i = invertedPath.size() - 1; i >= 0; i--) {
			outputPath.addPathElement(invertedPath.elementAt(i));
		}
		
		return outputPath;
	}

	/**
	 * Before the first run there is no loop, so the wrapper counts as done.
	 */
	public boolean done() throws InterruptedException {
		boolean done = true;
		if(this.loop != null) {
			done = !this.loop.canLoop();
		}
		return done;
	}

	protected void doRunLoop(PrivateContext context) throws Exception {
		ExecutionLoopContext loopContext = new ExecutionLoopContext();
		// The engine context reaches the loop under a fixed key.
		loopContext.put("load.test.context", context);
		this.loop.loop(loopContext);
		
		TestReportHelper helper = this.loop.getReportHelper();
		TestReport report =  helper.getReport();
		
		if (report != null) {
			ExecutionMode reportExecMode = report.getExecMode();
			AgentGroup ag = (AgentGroup) context.get("agent.group");
			ExecutionMode instanceExecMode = ag.getManager().getInfo().getExecMode();

			// A mismatch is only logged; the report is still stored below.
			if(reportExecMode.getValue() != instanceExecMode.getValue()) {
				String NL_EXEC_MODE_MISMATCH = "Execution Mode mismatch.";
				Log.general().error(NL_EXEC_MODE_MISMATCH);
			}
			context.put(TEST_REPORT, report);
		}
	}

	public void run(PrivateContext context) throws SimApiException {
		try {
			// The loop is made once from the agent group's execution mode and address provider,
			// then reused by later runs.
			if(this.loop == null) {
				AgentGroup ag = (AgentGroup) context.get("agent.group");
				ExecutionMode execMode = ag.getManager().getInfo().getExecMode();
				InetAddressProvider inetAddressProvider = (InetAddressProvider) context.get("inet.address.provider");
				this.loop = this.test.createExecutionLoop(execMode, inetAddressProvider);
			}
			if(this.loop instanceof PrivateContextContainer) {
				((PrivateContextContainer) this.loop).setPrivateContext(context);
			}
			doRunLoop(context);
			
		} catch (Exception e) {
			// Any failure is rethrown as the engine's exception, with the original as its cause.
			throw new SimApiException(ExceptionUtil.getMessage(e), e);
		}
	}

	/**
	 * Plain tests return the report as is; the suite wrapper overrides this.
	 */
	public TestReport wrapReportIfNecessary(TestReport report) {
		return report;
	}

}
