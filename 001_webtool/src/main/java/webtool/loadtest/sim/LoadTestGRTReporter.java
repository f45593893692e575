/*
 * Reports a simulator run into the standard report logger: the simulator calls beforeStart when a
 * run starts and afterStop when it stops, and these map to beginReport and endReport. setSimulator
 * has to be called first, because both paths read the scenario and output from sim. While the run
 * is going, the logger is taken out of the app features so default message reporting is off, and
 * endReport puts it back. On stop, export merges the simulation output and writes one message per
 * test report and one per collected message into the test. The test and group are closed only if
 * this reporter created them.
 */
package webtool.loadtest.sim;

import com.ellelia.grs.GRSUtil;
import com.ellelia.reporting.GRTLoggerException;
import com.ellelia.reporting.StandardReportLogger;
import com.ellelia.reporting.Test;
import com.ellelia.reporting.TestGroup;
import com.ellelia.reporting.TestMessage;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimStartStopRunnable;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BasicMessage;
import com.ellelia.util.Message;
import com.ellelia.util.MessageCollector;

import java.util.Enumeration;
import java.util.Iterator;

import webtool.app.WebtoolConstants;
import webtool.report.loadtest.SOAPRPCToolTestReport;
import webtool.report.loadtest.TestReport;

public class LoadTestGRTReporter implements SimStartStopRunnable {

	private static final String STR_VIRTUAL_USERS = WebtoolConstants.get("virtual.users");
	private static final String STR_HITS_PER_SECOND = WebtoolConstants.get("hits.per.second2");

	private static final String STR_CONTROLLED_PARAMETER = WebtoolConstants.get("controlled.parameter");
	private static final String STR_TEST_SUITE = WebtoolConstants.get("test.suite");
	private static final String STR_TEST_NAME = WebtoolConstants.get("test.name");
	private static final String STR_TEST_INDEX = WebtoolConstants.get("test.index");
	private static final String STR_RUN_COUNT = WebtoolConstants.get("run.count");
	private static final String STR_FAILURE_COUNT = WebtoolConstants.get("failure.count2");
	private static final String STR_EXECUTION_TIME_MIN = WebtoolConstants.get("execution.time.min");
	private static final String STR_EXECUTION_TIME_MAX = WebtoolConstants.get("execution.time.max");
	private static final String STR_EXECUTION_TIME_AVG = WebtoolConstants.get("execution.time.avg");
	private static final String STR_PING_TIME_MIN = WebtoolConstants.get("ping.time.min");
	private static final String STR_PING_TIME_MAX = WebtoolConstants.get("ping.time.max");
	private static final String STR_PING_TIME_AVG = WebtoolConstants.get("ping.time.avg");
	private static final String STR_REQUEST_SIZE_MIN = WebtoolConstants.get("request.size.min");
	private static final String STR_REQUEST_SIZE_MAX = WebtoolConstants.get("request.size.max");
	private static final String STR_REQUEST_SIZE_AVG = WebtoolConstants.get("request.size.avg");
	private static final String STR_RESPONSE_SIZE_MIN = WebtoolConstants.get("response.size.min");
	private static final String STR_RESPONSE_SIZE_MAX = WebtoolConstants.get("response.size.max");
	private static final String STR_RESPONSE_SIZE_AVG = WebtoolConstants.get("response.size.avg");
	private static final String STR_TOTAL_SIZE_MIN = WebtoolConstants.get("total.size.min");
	private static final String STR_TOTAL_SIZE_MAX = WebtoolConstants.get("total.size.max");
	private static final String STR_TOTAL_SIZE_AVG = WebtoolConstants.get("total.size.avg");
	private static final String STR_SEND_TIME_MIN = WebtoolConstants.get("send.time.min");
	private static final String STR_SEND_TIME_MAX = WebtoolConstants.get("send.time.max");
	private static final String STR_SEND_TIME_AVG = WebtoolConstants.get("send.time.avg");
	private static final String STR_RECEIVE_TIME_MIN = WebtoolConstants.get("receive.time.min");
	private static final String STR_RECEIVE_TIME_MAX = WebtoolConstants.get("receive.time.max");
	private static final String STR_RECEIVE_TIME_AVG = WebtoolConstants.get("receive.time.avg");
	private static final String STR_SERVER_TIME_MIN = WebtoolConstants.get("server.time.min");
	private static final String STR_SERVER_TIME_MAX = WebtoolConstants.get("server.time.max");
	private static final String STR_SERVER_TIME_AVG = WebtoolConstants.get("server.time.avg");
	private static final String STR_TYPE = WebtoolConstants.get("type2");
	private static final String STR_MESSAGE = WebtoolConstants.get("message");
	private static final String NL_SOAPTEST_REPORT = "SOAPTestReport";
	private static final String NL_TEST_REPORT = "TestReport";

	/* SOAPRPCTool report body tag name */
	private static final String NL_BODY = "body";

	protected Simulator sim;
	protected StandardReportLogger logger;
	protected TestGroup group;
	protected Test test;
	/**
	 * True only when no test was passed in; then the group and test are created in beginReport and
	 * ended in endReport, while a caller-supplied test is left open for its owner.
	 */
	protected boolean doClose;

	/**
	 * Creates new instance
	 *
	 * @param test - test to attach to
	 */
	public LoadTestGRTReporter(Test test) {

		// A null test means this reporter must build its own group and test once the run starts.
		if (test != null) {
			this.test = test;
			doClose = false;
		} else {
			doClose = true;
		}
	}

	/**
	 * Starts message generation and group creation(if needed)
	 */
	public void beginReport() {

		Scenario scenario = sim.getConfiguration().getCurrentScenario();

		// When no logger feature is registered, no group or test is created here; export then runs
		// only if a test was passed to the constructor.
		logger = (StandardReportLogger) AppFeatureProvider.getAppFeature(StandardReportLogger.class);
		if (logger != null) {
			// disable default message reporting while running load test
			AppFeatureProvider.removeAppFeature(logger);
			if (test == null) {
				// The group title is the load.test.compound resource filled with the scenario
				// name, and the test itself carries the bare scenario name.
				group = GRSUtil.beginGroup(logger, WebtoolConstants.get("load.test.compound", scenario.getName()));
				test = group.beginTest(scenario.getName());
				test.setAttribute("testcase_count", 1L);
			}
		}
	}

	/**
	 * Adds load test related data to current group
	 */
	protected void export() {

		SimulationOutput output = sim.getOutput();
		Scenario scenario = sim.getConfiguration().getCurrentScenario();

		// Nothing is written when there is no test (no logger and none passed in) or when the
		// simulator produced no output.
		if (test == null || output == null) {
			return;
		}

		// Merges the results across every instance ID and profile ID the output holds; each
		// element of the enumeration is cast to TestReport below, so any other type throws
		// ClassCastException.
		ProfileOutput po = output.merge(output.getInstanceIDs(), output.getProfileIDs());
		Enumeration elems = po.getOutputs();

		test.getGroup().setAttribute("analysis_type", "loadtest_analysis");
		test.getGroup().setAttribute("loadtest_type", "Test Suites");

		// Controlled parameter 0 maps to the virtual-users label and 1 maps to hits per second;
		// any other value leaves the attribute null.
		String cp = null;
		if (scenario.getControlledParameter() == 0) {
			cp = STR_VIRTUAL_USERS;
		} else if (scenario.getControlledParameter() == 1) {
			cp = STR_HITS_PER_SECOND;
		}

		test.setAttribute(STR_CONTROLLED_PARAMETER, cp);

		while (elems.hasMoreElements()) {
			// Each report gets its own message, which is ended with tm.end() before the next one
			// is begun.
			TestMessage tm = test.beginMessage(1, "Other");

			TestReport tr = (TestReport) elems.nextElement();
			tm.setAttribute(STR_TEST_SUITE, tr.getParentName());
			tm.setAttribute(STR_TEST_NAME, tr.getName());
			tm.setAttribute(STR_TEST_INDEX, tr.getIndex());

			tm.setAttribute(STR_RUN_COUNT, tr.getRunCount());
			tm.setAttribute(STR_FAILURE_COUNT, tr.getFailureCount());

			tm.setAttribute(STR_EXECUTION_TIME_MIN, tr.getExecTime().getMin());
			tm.setAttribute(STR_EXECUTION_TIME_MAX, tr.getExecTime().getMax());
			tm.setAttribute(STR_EXECUTION_TIME_AVG, tr.getExecTime().getAverage());

			// SOAP RPC reports add min, max and average figures for ping time, request, response
			// and total size, and send, receive and server time, and are typed SOAPTestReport;
			// other reports keep only the common counts and execution times and are typed
			// TestReport.
			if (tr instanceof SOAPRPCToolTestReport) {
				SOAPRPCToolTestReport str = (SOAPRPCToolTestReport) tr;
				tm.setAttribute(STR_PING_TIME_MIN, str.getPingTime().getMin());
				tm.setAttribute(STR_PING_TIME_MAX, str.getPingTime().getMax());
				tm.setAttribute(STR_PING_TIME_AVG, str.getPingTime().getAverage());

				tm.setAttribute(STR_REQUEST_SIZE_MIN, str.getRequestSize().getMin());
				tm.setAttribute(STR_REQUEST_SIZE_MAX, str.getRequestSize().getMax());
				tm.setAttribute(STR_REQUEST_SIZE_AVG, str.getRequestSize().getAverage());

				tm.setAttribute(STR_RESPONSE_SIZE_MIN, str.getResponseSize().getMin());
				tm.setAttribute(STR_RESPONSE_SIZE_MAX, str.getResponseSize().getMax());
				tm.setAttribute(STR_RESPONSE_SIZE_AVG, str.getResponseSize().getAverage());

				tm.setAttribute(STR_TOTAL_SIZE_MIN, str.getTotalSize().getMin());
				tm.setAttribute(STR_TOTAL_SIZE_MAX, str.getTotalSize().getMax());
				tm.setAttribute(STR_TOTAL_SIZE_AVG, str.getTotalSize().getAverage());

				tm.setAttribute(STR_SEND_TIME_MIN, str.getSendTime().getMin());
				tm.setAttribute(STR_SEND_TIME_MAX, str.getSendTime().getMax());
				tm.setAttribute(STR_SEND_TIME_AVG, str.getSendTime().getAverage());

				tm.setAttribute(STR_RECEIVE_TIME_MIN, str.getReceiveTime().getMin());
				tm.setAttribute(STR_RECEIVE_TIME_MAX, str.getReceiveTime().getMax());
				tm.setAttribute(STR_RECEIVE_TIME_AVG, str.getReceiveTime().getAverage());

				tm.setAttribute(STR_SERVER_TIME_MIN, str.getServerTime().getMin());
				tm.setAttribute(STR_SERVER_TIME_MAX, str.getServerTime().getMax());
				tm.setAttribute(STR_SERVER_TIME_AVG, str.getServerTime().getAverage());

				tm.setAttribute(STR_TYPE, NL_SOAPTEST_REPORT);
			} else {
				tm.setAttribute(STR_TYPE, NL_TEST_REPORT);
			}
			tm.end();
		}

		// After the per-test messages, each message the simulation collected is appended as a
		// separate message typed with the message label.
		MessageCollector mc = output.getMessageCollector();
		if (mc != null) {
			Iterator iter = mc.getMessages().iterator();
			while(iter.hasNext()) {
				TestMessage tm = test.beginMessage(1, "Other");
				Message m = (Message) iter.next();
				String message = "";
				// For a BasicMessage only the value looked up under the body key is reported; any
				// other message is reported through its own toString.
				if (m instanceof BasicMessage) {
					message = ((BasicMessage)m).lookup(NL_BODY).toString(); //$NON-NLS-1$
				} else {
					message = m.toString();
				}
				tm.setAttribute(STR_TYPE, STR_MESSAGE);
				tm.setAttribute(STR_MESSAGE, message);
				tm.end();
			}
		}
	}

	/**
	 * Stops message generation and group processing(if needed)
	 */
	public void endReport() {

		// export runs before the test is ended, so its messages land in a still-open test; a
		// caller-supplied test receives the data but is not ended here.
		if (test != null) {
			export();
			if (doClose) {
				test.end(true);
			}
		}

		// group is set only when this reporter created it; a failure while ending it is logged
		// rather than thrown, so the logger is still re-added below.
		if (group != null && doClose) {
			try {
				group.end();
			} catch (GRTLoggerException e) {
				AppLogger.logException(e);
			}
		}

		// re-enable default message reporting
		if (logger != null) {
			// Restores the logger removed in beginReport, turning default message reporting back
			// on.
			AppFeatureProvider.addAppFeature(logger);
		}
	}

	public void setSimulator(Simulator sim) {
		this.sim = sim;
	}

	public void beforeStart() {
		beginReport();
	}

	public void afterStop() {
		endReport();
	}
}
