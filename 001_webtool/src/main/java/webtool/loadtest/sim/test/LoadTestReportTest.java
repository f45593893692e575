/*
 * Integration tests that run load-test projects and then inspect the resulting report. They check
 * it either through the statistics table view or through the XML document built by
 * XMLSimulationOutput. Each test runs a project with inherited helpers, then reads the simulator
 * output or the top report view. The XML checks walk the DOM with two private helpers: getChild
 * finds the first child by node name, and getAttribute reads an attribute's value. Some tests
 * sleep for a fixed time so the report can finish before it is read.
 */
package webtool.loadtest.sim.test;

import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.OutputTableViewFactory;
import com.ellelia.simulator.output.view.StatOutputView;
import com.ellelia.util.StringUtil;

import java.io.File;

import javax.swing.JTable;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webtool.loadtest.app.test.EltProjectTest;
import webtool.loadtest.app.test.report.ReportViewsTestUtil;
import webtool.loadtest.sim.LoadTestUtil;
import webtool.loadtest.sim.report.XMLSimulationOutput;
import webtool.loadtest.sim.report.XMLStatisticsReport;
import webtool.loadtest.sim.view.LoadTestReportView;

public class LoadTestReportTest extends EltProjectTest implements TestConstants {

	private static final String NL_DATA_SOURCE_BASE = "tests/loadtester/enterpriselt/components/SoatestRunnable/DataSource";

	public LoadTestReportTest(String name) {
		super(name);
		setUpOnce = true;
	}
	
	/**
	 * Has no assertions. It passes as long as building the tests map from the run's output throws
	 * nothing.
	 */
	public void testInterruptedReportLoading() throws Exception {
		String testPath = RESOURCE_BASE + File.separator + "PR64073_forceStopLoadTest.lt";
		runProject(testPath, 10, 1);
		SimulationOutput output = Simulator.instance().getOutput();
		LoadTestUtil.getTestsMap(output);
	}
	
	public void testRunAsGroupReport() throws Exception {
		String projectPath = "tests/loadtester/enterpriselt/components/SoatestRunnable" + FS +
			"SoatestQuality" + FS + "MethodContext.lt";
		runProject(projectPath, 20);
		
		StatOutputView statOutputView = ReportViewsTestUtil.getStatOutputTreeTableView();
		// Casting through Object lets this compile even where a direct cast between the declared
		// types would be rejected. A wrong type still fails at run time with ClassCastException.
		OutputTableViewFactory tvf = (OutputTableViewFactory) (Object) statOutputView.getViewFactory();
		JTable table = tvf.getTable();
		assertEquals(10, table.getRowCount());
	}
	
	public void testXMLSimulationOutputScenarios() throws Exception {
		String testPath = RESOURCE_BASE + File.separator + "PR68700_MissingScenarios.tst";
		runProject(testPath, 30);
		Thread.sleep(2000);
		
		LoadTestReportView reportView = getTopReportView();
		assertNotNull(reportView);
		if (reportView == null) {
			return;
		}
		
		SimulationOutput output = reportView.getOutput();
		XMLSimulationOutput xmlSimOutput = new XMLSimulationOutput(output, null, null, 
				XMLStatisticsReport.XMLStatisticsReportLayout.BOTH);
		Document doc = xmlSimOutput.getDocument();
		NodeList docChildren = doc.getChildNodes();
		assertEquals(1, docChildren.getLength()); // LoadTestReport
		Node reportNode = docChildren.item(0);
		Node reportDataNode = getChild("ReportData", reportNode);
		NodeList reportDataNodeChildren = reportDataNode.getChildNodes();
		// Expects exactly three children under ReportData and takes the middle one, index 1, as
		// the statistics node.
		assertEquals(3, reportDataNodeChildren.getLength());
		Node statNode = reportDataNodeChildren.item(1);
		
		NodeList statNodeChildren = statNode.getChildNodes();
		
		final String NL_TEST_REPORT_NODES =
			"There should be exactly 9 TestReport child nodes.";
		// Every child of the statistics node is treated as a test report, and there must be
		// exactly 9.
		assertEquals(NL_TEST_REPORT_NODES, 9, statNodeChildren.getLength());
		
		final String NL_PERCENTILE = "TotalRunTimePercentile";
		final String NL_NOT_FOUND = NL_PERCENTILE + " node not found!";
		final String NL_99 = "p99";
		final String NL_GREATER =
			"99th percentile should be greater than zero for at least" +
			" one of the test reports (it is HIGHLY unlikely that it" +
			" would be equal to zero).";
		final String NL_EXCEPTION_DETECTED = "Caught NumberFormatException";
		
		boolean exception = false;
		int percentileSum = 0;
		
		// Each test report must have a TotalRunTimePercentile child, whose p99 attribute is parsed
		// as an int and added to a running sum. A parse failure only sets a flag, so the presence
		// checks still cover every report before it is reported. For example, p99 values 0, 0 and
		// 120 give a sum of 120 and pass, while all zeros fail.
		for (int i = 0; i < statNodeChildren.getLength(); i++) {
			Node testReport = statNodeChildren.item(i);
			NodeList nodes = testReport.getChildNodes();
			boolean foundPercentile = false;
			for (int j = 0; j < nodes.getLength(); j++) {
				Node stat = nodes.item(j);
				if (NL_PERCENTILE.equals(stat.getNodeName())) {
					foundPercentile = true;
					NamedNodeMap atts = stat.getAttributes();
					Node p99 = atts.getNamedItem(NL_99);
					try {
						int pctl99 = Integer.parseInt(p99.getTextContent());
						percentileSum += pctl99;
					} catch (NumberFormatException e) {
						exception = true;
					}
				}
			}
			assertTrue(NL_NOT_FOUND, foundPercentile);
		}
		assertFalse(NL_EXCEPTION_DETECTED, exception);
		assertTrue(NL_GREATER,
				percentileSum > 0);	
	}
	
	/**
	 * Starts the server, runs the "Steady Load" scenario and expects an automatic stop. The report
	 * must carry row recommendations for the local and remote machines and more than three unused
	 * data-source rows.
	 */
	public void testPartitionInfo() throws Exception, NumberFormatException {
		startServer();
		final String NL_STOP_AUTOMATICALLY =
			NL_DATA_SOURCE_BASE + "/StopAutomaticallyReport.lt";
		openProject(NL_STOP_AUTOMATICALLY);
		runScenario("Steady Load", 0);
		Thread.sleep(5000); // make sure the report has a chance to complete
		
		LoadTestReportView reportView = getTopReportView();
		
		SimulationOutput output = reportView.getOutput();
		XMLSimulationOutput xmlOutput = new XMLSimulationOutput(output, null, null, 
				XMLStatisticsReport.XMLStatisticsReportLayout.BOTH);
		Document doc = xmlOutput.getDocument();
		
		Node reportNode = getChild("LoadTestReport", doc);
		assertNotNull(reportNode);
		
		Node stopNode = getChild("Stop", reportNode);
		String causeAttribute = getAttribute("cause", stopNode);
		assertEquals("auto", causeAttribute);
		
		Node autoStop = getChild("AutoStop", stopNode);
		Node dataSource = getChild("DataSource", autoStop);
		int localRowRecommendation = 0;
		int remoteRowRecommendation = 0;
		NodeList machines = dataSource.getChildNodes();
		// Machines are matched by their name attribute, and any other names are ignored. A
		// non-integer row-recommendation throws NumberFormatException and fails the test.
		for (int i = 0; i < machines.getLength(); i++) {
			Node machine = machines.item(i);
			String name = getAttribute("name", machine);
			String rowRecmm = getAttribute("row-recommendation", machine);
			int rowRecommendation = Integer.parseInt(rowRecmm);
			if (StringUtil.equals("localhost", name)) {
				localRowRecommendation = rowRecommendation;
			} else if (StringUtil.equals("localhost:8189", name)) {
				remoteRowRecommendation = rowRecommendation;
			}
		}
		assertFalse(localRowRecommendation == 0);
		assertFalse("remoteRowRecommendation = " + remoteRowRecommendation,
			remoteRowRecommendation == 0);
		// The remote machine must be recommended strictly more rows than the local one.
		assertTrue(remoteRowRecommendation > localRowRecommendation);
		

		Node unusedRows = getChild("UnusedRows", stopNode);
		String percent = getAttribute("unused-percent", unusedRows);
		String total = getAttribute("unused-total", unusedRows);
		assertTrue(Integer.parseInt(total) > 3);
		// Float.compare(1, p) < 0 holds only when p is strictly above 1. For example, "1.5"
		// passes, while "1" or "0.8" fails.
		assertTrue(Float.compare(1, Float.parseFloat(percent)) < 0);
		dataSource = getChild("DataSource", unusedRows);
		String name = getAttribute("name", dataSource);
		assertEquals("Data", name);
		percent = getAttribute("unused-percent", dataSource);
		String rows = getAttribute("unused-rows", dataSource);
		assertTrue(Integer.parseInt(rows) > 3);
		assertTrue(Float.compare(1, Float.parseFloat(percent)) < 0);
	}
	
	/**
	 * Returns the first child whose node name equals name, or null if none does; the loop stops as
	 * soon as one is found.
	 */
	private Node getChild(String name, Node parent) {
		Node child = null;
		NodeList children = parent.getChildNodes();
		for (int i = 0; child == null && i < children.getLength(); i++) {
			Node node = children.item(i);
			if (StringUtil.equals(name, node.getNodeName())) {
				child = node;
			}
		}
		return child;
	}
	
	private String getAttribute(String name, Node node) {
		NamedNodeMap attributes = node.getAttributes();
		// If the attribute is absent, getNamedItem returns null and the call throws
		// NullPointerException.
		return ((Attr)attributes.getNamedItem(name)).getValue();
	}
	
}
