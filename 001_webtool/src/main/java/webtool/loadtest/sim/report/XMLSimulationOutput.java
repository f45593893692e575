package webtool.loadtest.sim.report;

import com.ellelia.gui.GenericHistogram;
import com.ellelia.gui.ImageUtil;
import com.ellelia.gui.ProgressGraphConstantLegend;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathElement;
import com.ellelia.simulator.api.path.PathElementProvider;
import com.ellelia.simulator.api.path.PathElementTree;
import com.ellelia.simulator.api.path.PathFilter;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimOutputDescriptor;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.SimulationOutputException;
import com.ellelia.simulator.output.raw.RawOutput;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.simulator.output.raw.SingleOutputFilter;
import com.ellelia.simulator.output.raw.SingleOutputNameResolver;
import com.ellelia.simulator.output.view.OutputFiltersPanel;
import com.ellelia.simulator.output.view.filter.FilterTreeViewConfig;
import com.ellelia.simulator.output.view.filter.OutputFilterViewConfig;
import com.ellelia.simulator.qos.MemberProvider;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.starter.view.ObjectRunnable;
import com.ellelia.starter.view.ProgressAction;
import com.ellelia.starter.view.ProgressListener;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.DoubleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JPanel;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.util.PathElementTreeBuilder;
import webtool.loadtest.sim.view.DetailedReportGraphView;
import webtool.loadtest.sim.view.DetailedReportHistogram;
import webtool.loadtest.sim.view.ExtendedControlsOptions;
import webtool.loadtest.sim.view.GraphTitles;
import webtool.loadtest.sim.view.LoadTestGraph;
import webtool.loadtest.sim.view.LoadTestOutputViewConfig;
import webtool.loadtest.sim.view.filter.FilterTreeNodeSelectorFactory;

/**************************************************
 * This class builds a document for the SimulationOutput specified.
 *
 * This class uses the DOM implementation provided with Xerces.
 *
 **************************************************/
public class XMLSimulationOutput implements XMLReportConstants {

	private static final String NL_GIF = ".gif";
	private static final String STR_CREATING_REPORT = WebtoolConstants.get("creating.report");

	private SimulationOutput output;
	private File directory;
	private SimOutputDescriptor descriptor;
	private XMLStatisticsReport.XMLStatisticsReportLayout statLayout;
	
	private Document doc;
	private WebtoolApp app;
	private String progressTitle = STR_CREATING_REPORT;
	
	/********************************************
	 * Build the XML document from the specified,
	 * SimulationOutput object.
	 * @param output -> The simulation output object 
	 *                  containing load test data
	 * @param directory -> Directory to store output images
	 * @param progressTitle -> Window/warning message to use if
	 * 						   console is shown.
	 * @param statLayout -> The layout of the statistics report
	 * @throws SimulationOutputException
	 ********************************************/
	public XMLSimulationOutput(SimulationOutput output, File directory, String progressTitle, 
			XMLStatisticsReport.XMLStatisticsReportLayout statLayout) throws SimulationOutputException {
		app = WebtoolApp.getWebtoolApp();
		// A null title keeps the default "creating report" text.
		if (progressTitle != null) {
			this.progressTitle = progressTitle;
		}
		this.statLayout = statLayout;
		// The document is built completely during construction, so every field read by the
		// builders must be set before this call.
		init(output, directory);

	}

	/*******************************************
	 * @param output
	 * @param directory
	 * @throws SimulationOutputException
	 *******************************************/
	protected void init(SimulationOutput output, File directory) throws SimulationOutputException {
		this.output = output;
		this.directory = directory;
		this.descriptor = output.getDescriptor();
		try {

			buildDocument();

		} catch (ParserConfigurationException e) {
			// Parser setup failures reach callers as SimulationOutputException, with the original
			// exception kept as the cause.
			throw new SimulationOutputException(e.getMessage(), e);
		}

	}

	/********************************************
	 * Build the document from the report root node.
	 ********************************************/
	private void buildDocument() throws ParserConfigurationException {

		doc = new DocumentImpl();
		// The document has exactly one root, the LoadTestReport element.
		doc.appendChild(buildReportNode());
	}

	/********************************************
	 * @return An element describing the contents of the report.
	 ********************************************/
	protected Element buildReportNode() {

		Element rootNode = doc.createElement("LoadTestReport");
		String projectName = descriptor.getOutputProperties().getProperty(SimOutputDescriptor.OUTPUT_PROJECT);

		// Name of our app
		rootNode.setAttribute("app", app.getFullTitle());

		// Version of our app
		rootNode.setAttribute("version", app.getVersion());

		// Project associated with this run
		rootNode.setAttribute("project", projectName);

		// When the test started
		rootNode.setAttribute("start-time", descriptor.getStartTime().toString());

		// When the test stopped
		rootNode.setAttribute("completion-time", descriptor.getStopTime().toString());

		// The current date/time as recorded when this report/file was generated.
		rootNode.setAttribute("report-date", new Date().toString());

		// The children always come in this order: Stop, Configuration, ReportData.
		rootNode.appendChild(buildStopNode());
		rootNode.appendChild(buildConfigNode());
		rootNode.appendChild(buildReportDataNode());

		return rootNode;
	}

	/********************************************
	 * Builds the stop node and then calls the appropriate
	 * method to build the stop cause node.
	 ********************************************/
	protected Element buildStopNode() {

		Element stopNode = doc.createElement("Stop");

		// Cause of the stop of the virtual users
		String stopAction = descriptor.getCustomStopDescription();
		// A custom stop description takes precedence over tuning data. UnusedRows is only written
		// for an auto stop, and only when unused counts exist.
		if (stopAction != null) {
			stopNode.setAttribute("cause", "custom");
			Element customCause = doc.createElement("Cause");
			customCause.setAttribute("type", "stop-action");
			customCause.setTextContent(stopAction);
			stopNode.appendChild(customCause);
		}
		else
		{
			// Tuning data, if it exists, means that the ramp-up was stopped
			// by the auto-tuner.
			if (!descriptor.getTuningData().isEmpty()) {

				stopNode.setAttribute("cause", "auto");
				stopNode.appendChild(buildAutoStopNode());

				if (!descriptor.getUnusedRowCounts().isEmpty()) {
					stopNode.appendChild(buildUnusedRowsNode());
				}

			}
			else
			{
				stopNode.setAttribute("cause", "normal");
			}
		}
		return stopNode;
	}

	/********************************************
	 * If the test was stopped because the auto tuner was used
	 * then this method builds a node describing the tuning parameters
	 * for each data source.
	 ********************************************/
	protected Element buildAutoStopNode() {

		Element autoStop = doc.createElement("AutoStop");

		// One DataSource element is written per tuning entry, with one Machine per instance
		// holding its row recommendation.
		Iterator<Map.Entry<String, Map<String, Long>>> dataSources = descriptor.getTuningData().entrySet().iterator();
		while (dataSources.hasNext()) {
			Map.Entry<String, Map<String, Long>> dataSource = dataSources.next();

			Element dsNode = doc.createElement("DataSource");
			dsNode.setAttribute("name", dataSource.getKey());

			Iterator<Map.Entry<String, Long>> instances = dataSource.getValue().entrySet().iterator();
			while (instances.hasNext()) {

				Map.Entry<String, Long> inst = instances.next();

				Element machineNode = doc.createElement("Machine");
				machineNode.setAttribute("name", inst.getKey());
				machineNode.setAttribute("row-recommendation", inst.getValue().toString());

				dsNode.appendChild(machineNode);
			}
			autoStop.appendChild(dsNode);
		}
		return autoStop;
	}

	protected Element buildUnusedRowsNode() {

		Element unusedRowsNode = doc.createElement("UnusedRows");
		Iterator<Map.Entry<String, Integer>> unusedRows = descriptor.getUnusedRowCounts().entrySet().iterator();
		Map<String, Long> rowCounts = descriptor.getRowCounts();

		long totalRowCount = 0;
		long totalUnusedCount = 0;
		while (unusedRows.hasNext()) {

			Map.Entry<String, Integer> entry = unusedRows.next();
			Element dsNode = doc.createElement("DataSource");

			String dsName = entry.getKey();
			Integer uRows = entry.getValue();
			Long rows = rowCounts.get(dsName);

			// Totals are kept as longs so the overall percentage below covers every data source.
			// For example, 25 of 200 and 75 of 300 give 100 of 500, which is 20.00.
			totalRowCount += rows;
			totalUnusedCount += uRows;

			dsNode.setAttribute("name", dsName);

			dsNode.setAttribute("unused-rows", uRows.toString());
			// Percentage of this data source's rows left unused, with two decimals. For example,
			// 25 unused of 200 rows gives 12.50.
			dsNode.setAttribute("unused-percent", DoubleUtil.toString((double) (uRows * 100) / (double) rows, 2));

			unusedRowsNode.appendChild(dsNode);

		}

		unusedRowsNode.setAttribute("unused-total", Long.toString(totalUnusedCount));
		// Protect against divide by zero
		if (totalRowCount == 0) {
			// With no rows at all both totals are set to 1, so the overall unused-percent reads
			// 100.00 instead of dividing by zero.
			totalRowCount = totalUnusedCount = 1;
		}
		unusedRowsNode.setAttribute("unused-percent", DoubleUtil.toString((double) (totalUnusedCount * 100) / (double) totalRowCount, 2));

		return unusedRowsNode;
	}

	/********************************************
	 * Builds the node describing the scenarios.
	 * @return An element describing the scenarios.
	 ********************************************/
	protected Element buildConfigNode() {

		Element configNode = doc.createElement("Configuration");
		configNode.appendChild(buildScenarioNode());
		return configNode;

	}

	/********************************************
	 * Create an element describing all the scenarios in the load test
	 * @return An element describing the scenarios.
	 ********************************************/
	protected Element buildScenarioNode() {

		Element scenarioNode = doc.createElement("Scenario");

		String scenarioName = descriptor.getScenarioProperties().getProperty(SimOutputDescriptor.SCENARIO_NAME);
		scenarioNode.setAttribute("name", scenarioName);

		// Control parameters:
		// 0 = virtual users
		// 1 = hits per minute
		// 2 = hits per hour
		// 3 = hits per day
		String controlledParam = descriptor.getScenarioProperties().getProperty(SimOutputDescriptor.SCENARIO_PARAM);
		try {

			// A missing or non-numeric property throws NumberFormatException, which is logged and
			// leaves the controlled-parameter attribute off. Numbers without a mapping keep their
			// raw text.
			int param = Integer.parseInt(controlledParam);

			if (param == 0) {
				controlledParam = "Virtual Users";
			} else if (param == 0) {
				controlledParam = "Hits per Second";
			} else if (param == 1) {
				controlledParam = "Hits per Minute";
			} else if (param == 2) {
				controlledParam = "Hits per Hour";
			} else if (param == 3) {
				controlledParam = "Hits per Day";
			}

			scenarioNode.setAttribute("controlled-parameter", controlledParam);
		} catch (NumberFormatException e) {
			AppLogger.firewall("Unidentified control parameter.");
		}
		scenarioNode.appendChild(buildProfilesNode());
		scenarioNode.appendChild(buildMachinesNode());

		return scenarioNode;
	}

	/********************************************
	 * Create an element describing the list of machines availble
	 * and unavailble for a particular load test run.  
	 * @return An element describing the available/unavailabe machines
	 ********************************************/
	protected Element buildMachinesNode() {
		Element machinesNode = doc.createElement("Machines");

		// Available machines are listed first and unavailable ones after them. Each is flagged
		// through its "available" attribute.
		Iterator i = descriptor.getAvailableInstances().iterator();

		while (i.hasNext()) {
			InstanceInfo ii = (InstanceInfo) i.next();
			machinesNode.appendChild(buildMachineNode(ii, true));
		}

		Iterator i1 = descriptor.getUnavailableInstances().iterator();
		while (i1.hasNext()) {
			InstanceInfo ii = (InstanceInfo) i1.next();
			machinesNode.appendChild(buildMachineNode(ii, false));
		}

		return machinesNode;
	}

	/********************************************
	 * @param ii -> Instance info describing a machine hosting an engine
	 *              that was used while generating the scenarion
	 * @param available -> indicated if the engine was available during the run
	 *                     (if, for example, it's connection died, it's not available).
	 * @return An element describing a test machine.
	 ********************************************/
	protected Element buildMachineNode(InstanceInfo ii, boolean available) {

		Element machineNode = doc.createElement("Machine");
		machineNode.setAttribute("host", ii.getHost());
		machineNode.setAttribute("port", String.valueOf(ii.getPort()));
		machineNode.setAttribute("available", String.valueOf(available));
		return machineNode;
	}

	/********************************************
	 * @return An element describing the profiles included in 
	 * the scenario.
	 ********************************************/
	protected Element buildProfilesNode() {
		Element profilesNode = doc.createElement("Profiles");

		// One Profile element is written per property set, in vector order.
		Vector profileProperties = descriptor.getProfileProperties();
		Iterator i = profileProperties.iterator();

		while (i.hasNext()) {
			Properties props = (Properties) i.next();
			profilesNode.appendChild(buildProfileNode(props));
		}

		return profilesNode;
	}

	/********************************************
	 * Builds an element describing a profile specified
	 * by the set of properties.
	 * 
	 * @param props -> The properties (name, think time, testsuite pool)
	 *                 for a given profile:
	 ********************************************/
	protected Element buildProfileNode(Properties props) {
		Element profileNode = doc.createElement("Profile");

		String profileName = props.getProperty(SimOutputDescriptor.PROFILE_NAME);
		String profileDelay = props.getProperty(SimOutputDescriptor.PROFILE_DELAY_MS);

		profileNode.setAttribute("name", profileName);
		profileNode.setAttribute("delay", profileDelay);

		Element testSuitesNode = doc.createElement("TestSuites");
		profileNode.appendChild(testSuitesNode);

		// Every property other than the name and the delay holds a list of
		// test suites, one per line.
		Enumeration keys = props.propertyNames();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement().toString();

			// Properties enumerates its keys in no guaranteed order, so the order of TestSuite
			// elements across keys is not fixed.
			if (!key.equals(SimOutputDescriptor.PROFILE_DELAY_MS) && !key.equals(SimOutputDescriptor.PROFILE_NAME)) {
				String value = props.getProperty(key);
				Vector suites = extractLines(value);

				Iterator i = suites.iterator();
				while (i.hasNext()) {
					Element testSuiteNode = doc.createElement("TestSuite");
					testSuiteNode.setAttribute("name", i.next().toString());
					testSuitesNode.appendChild(testSuiteNode);
				}
			}
		}
		return profileNode;
	}

	/********************************************
	 * @param str-> String containing one or more
	 *               lines separated by \n.
	 * @return a vector of Strings containing each
	 *         line in the original string.
	 ********************************************/
	protected Vector extractLines(String str) {

		Vector lines = new Vector();
		int newPos;

		// An empty string yields an empty vector, and a null string throws.
		for (int pos = 0; pos < str.length() && pos >= 0; pos = newPos + 1) {

			newPos = str.indexOf('\n', pos);

			// If no more lines, store the remainder and quit
			if (newPos == -1) {
				lines.add(str.substring(pos));
				break;
			} else {
				lines.add(str.substring(pos, newPos));
			}
		}
		return lines;
	}

	/********************************************
	 * Generate the QoS and details report sections.
	 ********************************************/
	protected Element buildReportDataNode() {

		Element reportDataNode = doc.createElement("ReportData");
		reportDataNode.appendChild(buildQoSReportNode());

		// The details report graphs are only generated when an image directory is given.
		if (directory != null) {
			reportDataNode.appendChild(buildDetailsReportNode());
		}

		//Determine whether there are any unverified outputs
		ProfileOutput unverifedOutput = output.merge(output.getInstanceIDs(), output.getProfileIDs(), new ExecutionMode(1));

		//Determine whether there are any verifed outputs
		ProfileOutput verifedOutput = output.merge(output.getInstanceIDs(), output.getProfileIDs(), new ExecutionMode(0));

		// Both merges serve only to test whether any output exists in each mode. The unverified
		// section always comes before the verified one.
		if (unverifedOutput.getOutputs().hasMoreElements()) {
			//Build unverified statistics report node
			XMLStatisticsUnverifiedReport statNodeBuilder = new XMLStatisticsUnverifiedReport(doc, output);
			// FLAT uses layout 1 and HIERARCHICAL uses layout 0. BOTH appends the flat node first
			// and the hierarchical node second.
			switch (statLayout) {
				case FLAT:
					reportDataNode.appendChild(statNodeBuilder.buildStatReportNode(1));
					break;

				case HIERARCHICAL:
					reportDataNode.appendChild(statNodeBuilder.buildStatReportNode(0));
					break;

				case BOTH:
					reportDataNode.appendChild(statNodeBuilder.buildStatReportNode(1));
					reportDataNode.appendChild(statNodeBuilder.buildStatReportNode(0));
					break;
			}
		}

		if (verifedOutput.getOutputs().hasMoreElements()) {
			//Build statistics report node
			XMLStatisticsReport statNodeBuilder = new XMLStatisticsReport(doc, output);
			switch (statLayout) {
				case FLAT:
					reportDataNode.appendChild(statNodeBuilder.buildStatReportNode(1));
					break;

				case HIERARCHICAL:
					reportDataNode.appendChild(statNodeBuilder.buildStatReportNode(0));
					break;

				case BOTH:
					reportDataNode.appendChild(statNodeBuilder.buildStatReportNode(1));
					reportDataNode.appendChild(statNodeBuilder.buildStatReportNode(0));
					break;
			}
		}

		return reportDataNode;
	}

	/********************************************
	 * @return An element describing all the QoS metric details
	 ********************************************/
	protected Element buildQoSReportNode() {
		Element qosReportNode = doc.createElement("QoSReport");
		boolean success = appendMetrics(descriptor.getMetrics(), qosReportNode);
		String status = success ? "success" : "failure";
		qosReportNode.setAttribute("status", status);
		return qosReportNode;
	}

	/********************************************
	 * @param metrics
	 * @param node
	 * @return True if all the metrics passed
	 ********************************************/
	private boolean appendMetrics(Vector metrics, Element node) {

		boolean success = true;

		Iterator i = metrics.iterator();

		while (i.hasNext()) {

			QOSMetric metric = (QOSMetric) i.next();

			Element qosMetricNode = doc.createElement("QoSMetric");
			qosMetricNode.setAttribute("name", metric.getName());

			boolean metricSuccess = metric.getStatus();
			// Once false, success stays false; the later metrics are still appended.
			success = metricSuccess ? success : false;

			String status = metricSuccess ? "success" : "failure";
			qosMetricNode.setAttribute("status", status);

			// Metrics that cannot be removed are marked with locality "reference".
			if (!metric.canRemove()) {
				qosMetricNode.setAttribute("locality", "reference");
			}

			Element metricDescriptionNode = doc.createElement("MetricDescription");
			metricDescriptionNode.setAttribute("value", metric.getDescription());

			Element metricNotesNode = doc.createElement("MetricNotes");
			metricNotesNode.setAttribute("value", metric.getNotes());

			Element statusDetailsNode = doc.createElement("StatusDetails");
			statusDetailsNode.setAttribute("value", metric.getDetails());

			qosMetricNode.appendChild(metricDescriptionNode);
			qosMetricNode.appendChild(metricNotesNode);
			qosMetricNode.appendChild(statusDetailsNode);

			node.appendChild(qosMetricNode);

			if (metric instanceof MemberProvider) {
				Vector members = ((MemberProvider) metric).getMembers();
				// Nested members are written under their parent metric's node. Any failing member
				// makes the whole result fail, but the loop keeps going so every metric is still
				// written.
				success = appendMetrics(members, qosMetricNode) ? success : false;
			}
		}
		return success;
	}

	/********************************************
	 * Details report is composed of one GraphImage for
	 * each HTMLReportOption specified. Each GraphImage
	 * contains a filter describing the datal displayed in
	 * the graph.
	 ********************************************/
	protected Element buildDetailsReportNode() {
		Element detailsReportNode = doc.createElement("DetailsReport");

		class ReportAction implements ObjectRunnable {
			ProgressListener pl;

			public void setProgressListener(ProgressListener pl) {
				this.pl = pl;
			}

			public void run(Object obj) {

				DetailedReportGraphView drgv = new DetailedReportGraphView(output, null, false);
				DefaultHTMLOptionsFactory htmlOptionsFactory = new DefaultHTMLOptionsFactory(output, drgv.getYLabels());
				// The HTML report options are configured on the output before the view config's
				// report option list is read below.
				htmlOptionsFactory.configureHTMLReportOptions(output);

				LoadTestOutputViewConfig viewConfig = (LoadTestOutputViewConfig) output.getViewConfiguration();
				Vector reportOptions = viewConfig.getReportOptions();

				for (int i = 0; i < reportOptions.size(); i++) {

					if (pl != null) {
						// Progress is reported 1-based, so the last graph reports size of size.
						pl.currentProgress(i + 1, reportOptions.size());
					}
					HTMLReportOption reportOption = (HTMLReportOption) reportOptions.elementAt(i);

					reportOption.setSimulationOutput(output);

					File file = writeGraphImage(drgv, reportOption, directory);
					Element graphNode = doc.createElement("GraphImage");

					// The graph node is appended even when writing the image failed. It then has
					// no file-name attribute but still gets its title and filter.
					if (file != null) {
						graphNode.setAttribute("file-name", file.getName());
					} else {
						Log.firewall("Unexpected value");
					}

					graphNode.setAttribute("title", reportOption.getOptionTitle());

					detailsReportNode.appendChild(graphNode);

					Element graphFilterNode = buildGraphFilterNode(graphNode, reportOption);
					graphNode.appendChild(graphFilterNode);
				}
			}
		}

		ReportAction reportAction = new ReportAction();
		// Display a progress
		if (app.showConsole()) {
			ProgressAction progress = new ProgressAction(reportAction, progressTitle, "");
			reportAction.setProgressListener(progress);
			Component appConsole = app.getConsole();

			progress.start(appConsole);
			try {
				progress.waitForActionToComplete();
			} catch (InterruptedException e) {
			}
		} else {
			reportAction.run(null);
		}

		return detailsReportNode;
	}


	/********************************************
	 * Create an appropriate graph filter node depending on
	 * whether nested output is being displayed or not.
	 * @param graphNode
	 * @param option
	 * @return the filter node
	 ********************************************/
	private Element buildGraphFilterNode(Element graphNode, HTMLReportOption option) {
		Element filterNode = null;

		// Outputs with runnable paths get a tree filter, and others a flat list filter. The chosen
		// kind is recorded in the graph node's filter-type attribute.
		if (output.getSimulationOutputHelper().hasRunnableOutputPaths()) {
			graphNode.setAttribute("filter-type", "tree");
			filterNode = buildTreeGraphFilterNode(option);
		} else {
			graphNode.setAttribute("filter-type", "list");
			filterNode = buildListGraphFilterNode(option);
		}

		return filterNode;
	}

	/********************************************
	 * Builds a filter that restricts the list of 
	 * displayed metrics
	 * @return An element describing the filter.
	 ********************************************/
	private Element buildListGraphFilterNode(HTMLReportOption option) {

		Element filterNode = doc.createElement("GraphFilter");

		addMachineProfileNodes(option, filterNode);

		String test = option.getSelectedTestID();
		// A null test selection is written as the all-tests value, just as null machine and
		// profile selections are written as their all-values.
		if (test == null) {
			test = OutputFiltersPanel.ALL_TESTS;
		}

		Element testReportNode = doc.createElement("Test");
		testReportNode.setAttribute("value", test);

		filterNode.appendChild(testReportNode);

		return filterNode;
	}

	/********************************************
	 * @return An element describing a tree based filter.
	 ********************************************/
	private Element buildTreeGraphFilterNode(HTMLReportOption option) {

		Element filterNode = doc.createElement("GraphFilter");

		addMachineProfileNodes(option, filterNode);

		Element testReportNode = doc.createElement("Test");
		// In the tree filter the Test element stays empty; the selection is carried by the
		// TestReport elements instead.
		filterNode.appendChild(testReportNode);

		OutputFilterViewConfig filterConfig = option.getFilterSelection();
		PathElementTreeBuilder treeBuilder = new PathElementTreeBuilder();
		Vector<String> selectedProfiles = new Vector<String>();
		String selectedProfile = filterConfig.getSelectedProfile();

		// A null selected profile means every profile, so the tree is built from all profile IDs
		// in the output.
		if (selectedProfile == null) {
			for (Object profileID : output.getProfileIDs()) {
				selectedProfiles.add(profileID.toString());
			}
		} else {
			selectedProfiles.add(selectedProfile);
		}

		PathElementTree tree = treeBuilder.getPathElementTree(output, selectedProfiles);
		// The tree is sorted before the ids are assigned, so the "1-2-..." ids follow index order.
		tree.sortByIndex();
		PathElementProvider rootProvider = tree.getRootElement();

		// The selection is cleared first so that only the paths accepted by the saved tree config
		// stay selected; selecting without clearing would keep any selection the tree was built
		// with.
		rootProvider.clearSelection();

		PathFilter defaultSelectionFilter = new FilterTreeNodeSelectorFactory().getDefaultPathFilter(output);
		FilterTreeViewConfig treeFilterConfig = filterConfig.getFilterTreeViewConfig();

		// Each tree path is checked against the saved filter, with the default path filter applied
		// when the config has no explicit choice for it.
		for (Path path : tree.getTreeNodePaths()) {
			if (treeFilterConfig.isPathSelected(path, defaultSelectionFilter)) {
				rootProvider.selectPathLeaf(path.getPathElementsCopy());
			}
		}

		// The root node always gets id "1", and every other id is derived from it.
		String NL_ROOT_NODE_ID = "1";
		addTreeFilterNodes(rootProvider, filterNode, NL_ROOT_NODE_ID, treeFilterConfig);

		return filterNode;
	}

	/********************************************
	 * @param option
	 * @param filterNode
	 ********************************************/
	protected void addMachineProfileNodes(HTMLReportOption option, Element filterNode) {

		String machine = option.getSelectedInstanceID();
		if (machine == null) {
			machine = OutputFiltersPanel.ALL_MACHINES;
		}
		String profile = option.getSelectedProfileID();
		if (profile == null) {
			profile = OutputFiltersPanel.ALL_PROFILES;
		}

		Element machineReportNode = doc.createElement("Machine");
		machineReportNode.setAttribute("value", machine);

		Element profileReportNode = doc.createElement("Profile");
		profileReportNode.setAttribute("value", profile);

		filterNode.appendChild(machineReportNode);
		filterNode.appendChild(profileReportNode);

		return;
	}

	/********************************************
	 * @param pe
	 * @param parentNode
	 * @param nodeId
	 * @param ftvConfig
	 ********************************************/
	protected void addTreeFilterNodes(PathElement pe, Element parentNode, String nodeId, FilterTreeViewConfig ftvConfig) {
		Element testReportNode = doc.createElement("TestReport");
		testReportNode.setAttribute("test-name", pe.getName());

		if (pe.getSelected()) {
			testReportNode.setAttribute("selected", "true");
		} else {
			testReportNode.setAttribute("selected", "false");
		}

		testReportNode.setAttribute("id", nodeId);
		parentNode.appendChild(testReportNode);

		if (pe instanceof PathElementProvider) {
			PathElementProvider peProvider = (PathElementProvider) pe;
			int count = 1;

			for (PathElement childElem : peProvider.getChildElements()) {
				// Child ids extend the parent's id with a dash and a 1-based position. The root is
				// "1", its children are "1-1" and "1-2", and the second child's first child is
				// "1-2-1".
				String curNodeId = (null == nodeId) ? String.valueOf(count) : new StringBuilder(String.valueOf(nodeId)).append("-").append(count++).toString();
				addTreeFilterNodes(childElem, testReportNode, curNodeId, ftvConfig);
			}
		}
	}
	/**********************************************
	 * Write the image to the file
	 * @param drgv
	 * @param reportOption
	 * @return the file the image was written to or null
	 *         if writing the image failed
	 **********************************************/
	public File writeGraphImage(DetailedReportGraphView drgv, HTMLReportOption reportOption, File directory) {

		final String NL_OS_NAME = "os.name";
		final String NL_WINDOWS = "windows";
		File imageFile = null;

		try {

			// The nominal layout is a 700x400 graph above a 700x100 legend, giving a 700x500
			// image.
			Rectangle graphSize = new Rectangle(700, 400);
			//Size for the legend - the final size may be changed if it's height isn't enough
			Rectangle legendSize = new Rectangle(700, 100);
			//Entire size of the image
			Rectangle imageSize = new Rectangle(700, graphSize.height + legendSize.height);

			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			BufferedImage imageBuffer = new BufferedImage(imageSize.width, imageSize.height, BufferedImage.TYPE_INT_ARGB);

			// The background is transparent by default, so it is filled white.
			Graphics2D g = whiteGraphics(ge, imageBuffer);

			drgv.setSize(imageSize.width, imageSize.height);

			boolean useDrawOptions = false;
			String osVersion = System.getProperty(NL_OS_NAME);
			// On non-Windows systems the grid color and AWT lines are set, and the point average
			// comes from the view's control. On Windows the average comes from the option's
			// extended controls.
			if (!osVersion.toLowerCase().startsWith(NL_WINDOWS)) {
				useDrawOptions = true;
			}

			if (reportOption.getViewType() == 1) {
				Vector<String> outputNames = new Vector<String>();

				drgv.showGraph(reportOption);
				LoadTestGraph graph = drgv.getOverlayedGraph(GraphTitles.PARAM_TESTS_COMP_TIME, outputNames, reportOption);
				int pointAverage = 1;

				if (useDrawOptions) {
					graph.setGridColor(new Color(170, 170, 170));
					graph.setDrawAwtLines(true);

					pointAverage = drgv.getPointAverageControl().getPointAverage();
				} else {
					ExtendedControlsOptions extended = reportOption.getExtendedOptions();

					// Force averaging of the points if it was configured as such
					pointAverage = extended.getAverageValue();
				}

				// Average the results?
				// 1 = no averaging
				if (pointAverage > 1) {
					drgv.reduceGraphPoints(pointAverage);
				}

				graph.setLogScale(reportOption.getLogScale());
				graph.setSize(graphSize.width, graphSize.height);

				String[] yLabels = drgv.getYLabels();
				boolean[] displayed = reportOption.getDisplayed(yLabels);
				graph.activeLegend(yLabels, displayed, null, new FlowLayout(FlowLayout.LEFT, 5, 0));
				ProgressGraphConstantLegend legend = new ProgressGraphConstantLegend(graph, yLabels, displayed);
				// The legend height is measured with the first buffer's graphics, before any
				// resize, because the new buffer's size depends on this value.
				int legendHeight = legend.getImageHeight(g);

				// The first buffer is only 500 pixels high, and getSubimage must stay inside it,
				// so a legend taller than the nominal 100 pixels needs a new buffer of graph
				// height plus legend height before painting. For example, a 160-pixel legend gives
				// a 700x560 buffer, filled white like the first one.
				if (legendHeight > legendSize.height) {
					imageBuffer = new BufferedImage(imageSize.width, graphSize.height + legendHeight, BufferedImage.TYPE_INT_RGB);

					//Set up the graphics of the new image
					g = whiteGraphics(ge, imageBuffer);
				}

				legend.setSize(legendSize.width, legendSize.height);
				graph.adjustLimits();
				JPanel all = new JPanel();
				all.add(graph);
				all.add(legend);

				all.setSize(imageSize.width, graphSize.height + legendHeight);
				graph.setBounds(0, 0, graphSize.width, graphSize.height);
				legend.setBounds(0, graphSize.height, legendSize.width, legendHeight);
				all.revalidate();

				paintComponent(all, g);

				// This crops to the graph plus the measured legend. With a 60-pixel legend the
				// saved image is 700x460, dropping the unused white strip below the legend.
				imageBuffer = imageBuffer.getSubimage(0, 0, imageSize.width, graphSize.height + legendHeight);

			} else if (reportOption.getViewType() == 3) {

				String yHitsTitle = reportOption.getYHistoTitle();
				RawOutputFilter rf = new SingleOutputFilter(reportOption, SingleOutputNameResolver.getTestNameMap(output.getMergedOutput()));
				RawOutput rawOut = output.getRawOutput();

				@SuppressWarnings("unchecked")
				Vector<SingleOutput> hits = (Vector) rawOut.getSingleOutputs(rf, 0);
				LoadTestGraph graph = drgv.getHitsGraph(yHitsTitle, hits);

				if (useDrawOptions) {
					graph.setGridColor(new Color(170, 170, 170));
				}

				graph.setLogScale(reportOption.getLogScale());
				graph.setSize(graphSize.width, graphSize.height);
				graph.setYLabel(yHitsTitle);
				String[] yHitLabels = drgv.getYHitLabels();
				boolean[] displayed = new boolean[yHitLabels.length];

				for (int i = 0; i < displayed.length; i++) {
					displayed[i] = true;
				}

				ProgressGraphConstantLegend legend = new ProgressGraphConstantLegend(graph, yHitLabels, displayed);
				// As in view type 1, a legend taller than 100 pixels needs a larger buffer so the
				// crop below stays within it.
				int legendHeight = legend.getImageHeight(g);

				if (legendHeight > legendSize.height) {
					imageBuffer = new BufferedImage(imageSize.width, graphSize.height + legendHeight, BufferedImage.TYPE_INT_RGB);

					//Set up the graphics of the new image
					g = whiteGraphics(ge, imageBuffer);
				}
				legend.setSize(legendSize.width, legendSize.height);
				graph.adjustLimits();
				JPanel all = new JPanel();
				all.add(graph);
				all.add(legend);

				all.setSize(imageSize.width, graphSize.height + legendHeight);
				graph.setBounds(0, 0, graphSize.width, graphSize.height);
				legend.setBounds(0, graphSize.height, legendSize.width, legendHeight);
				all.revalidate();

				paintComponent(all, g);

				imageBuffer = imageBuffer.getSubimage(0, 0, imageSize.width, graphSize.height + legendHeight);

			} else if (reportOption.getViewType() == 2) {

				RawOutputFilter rf = new SingleOutputFilter(reportOption, SingleOutputNameResolver.getTestNameMap(output.getMergedOutput()));
				RawOutput rawOut = output.getRawOutput();

				@SuppressWarnings("unchecked")
				Vector<SingleOutput> hits = (Vector) rawOut.getSingleOutputs(rf, 0);
				DetailedReportHistogram histo = new DetailedReportHistogram(output, hits);
				histo.reload(hits);
				histo.setYAxisType(reportOption.getYHistoTitle());
				histo.getHistogramView().setLogScale(reportOption.getLogScale());
				GenericHistogram gh = histo.getHistogramView();
				// The histogram fills the whole 700x500 image, and the buffer is saved without
				// cropping. For other view types the white-filled buffer is saved as it is.
				gh.setSize(imageSize.width, imageSize.height);

				paintComponent(gh, g);
			}

			// The file name is the current millisecond clock with ".gif" appended, for example
			// "123456789.gif", or a later value if that file already exists.
			long stamp = System.currentTimeMillis();
			while (new File(directory, stamp + NL_GIF).exists()) {
				stamp++;
			}
			String fileName = new StringBuilder(String.valueOf(String.valueOf(stamp))).append(NL_GIF).toString();
			imageFile = new File(directory, fileName);
			ImageUtil.saveAs(imageFile, imageBuffer);

		} catch (Throwable t) {
			Log.general().error(t.getMessage(), t);
			imageFile = null;
		}

		return imageFile;
	}

	/**
	 * The graphics of an image buffer, with the buffer filled white and antialiasing on.
	 */
	private Graphics2D whiteGraphics(GraphicsEnvironment ge, BufferedImage image) {
		Graphics2D g = ge.createGraphics(image);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Color bc = g.getColor();
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(bc);
		return g;
	}
	/*****************************************
	 * Wrapper to ensure drawing always occours in EDT
	 * @param c
	 * @param g
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 *****************************************/
	private void paintComponent(final Component c, final Graphics g) throws InvocationTargetException, InterruptedException {
		Runnable doit = new Runnable() {
			public void run() {
				c.paint(g);
			}
		};

		// invokeAndWait runs the paint on the Swing event thread and returns only after painting
		// ends, so the buffer is fully drawn before it is cropped and saved.
		SwingUtil.invokeAndWait(doit);
	}

	public Document getDocument() {
		return doc;
	}

	public void writeXML(Writer out) throws IOException {
		OutputFormat format = new OutputFormat(doc);
		XMLSerializer serializer = new XMLSerializer(out, format);
		// Only the document element is serialized, using the default output format for this
		// document.
		serializer.serialize(doc.getDocumentElement());
	}
}
