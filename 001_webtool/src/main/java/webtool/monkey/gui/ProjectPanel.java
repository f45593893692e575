/*
 * Shows a settings panel of check boxes that mirror report and graph flags held in a MonkeyInfo,
 * and writes their states back to that MonkeyInfo on apply. lock and unlock switch the same
 * controls off and on. The constructor fetches the MonkeyInfo for the project and builds the grid
 * of controls through settingsPanel. It adds a StopToolsPanel only when some profile has tools,
 * and apply, lock and unlock pass through to that panel only if it exists. A set of static helpers
 * turns numeric statistic IDs into labels and units and back again, expands a family ID into its
 * member IDs, and reports which IDs depend on modem speed.
 */
package webtool.monkey.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.GradientPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import webtool.app.WebtoolConstants;
import webtool.loadtest.SettingsNode;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyPlugIn;
import webtool.monkey.MonkeyProfile;
import webtool.project.WebProject;

/**
 * The check box fields are created in settingsPanel, which the constructor calls, so apply, lock
 * and unlock can rely on them being non-null once construction finishes.
 */
public class ProjectPanel extends GradientPanel implements Applyable,
		Lockable, SettingsConstants {

	/**
	 * Each label is looked up once through WebtoolConstants.get when the class loads. getString
	 * returns these exact objects and getId compares against them with equals, so if two keys gave
	 * the same text, getId would return the ID of whichever comparison comes first.
	 */
	private static final String STR_LOADING_RATE = WebtoolConstants.get("loading.rate");

	private static final String STR_VIRTUAL_USERS = WebtoolConstants.get("virtual.users");

	private static final String STR_COMBINE_USERS_GRAPHS = WebtoolConstants.get("combine.users.graphs");

	private static final String STR_SNAPSHOT = WebtoolConstants.get("snapshot");

	private static final String STR_AVERAGE_THINK_TIME = WebtoolConstants.get("average.think.time2");

	private static final String STR_AVERAGE_LOADING_TIME = WebtoolConstants.get("average.loading.time");

	private static final String STR_SERVER_METRICS = WebtoolConstants.get("server.metrics");

	private static final String STR_SAVE_DETAILED_REPORT = WebtoolConstants.get("save.detailed.report2");

	private static final String STR_BAR_GRAPH_TABLE = WebtoolConstants.get("bar.graph.table");

	private static final String STR_TEXT_TABLES = WebtoolConstants.get("text.tables");

	private static final String STR_HISTOGRAMS = WebtoolConstants.get("histograms");

	private static final String STR_TEST_PROGRESS_GRAPHS = WebtoolConstants.get("test.progress.graphs");

	private static final String STR_REPORT_SETTINGS = WebtoolConstants.get("report.settings2");

	private static final String STR_SELECT_VIEWS = WebtoolConstants.get("select.views");

	private static final String STR_REQUESTS = WebtoolConstants.get("requests");

	private static final String STR_SUCCESSFUL_REQUESTS = WebtoolConstants.get("successful.requests");

	private static final String STR_SIZE = WebtoolConstants.get("size3");

	private static final String STR_TOTAL_SIZE = WebtoolConstants.get("total.size");

	private static final String STR_MIN_NETWORK_TIME = WebtoolConstants.get("min.network.time");

	private static final String STR_AVG_NETWORK_TIME = WebtoolConstants.get("avg.network.time");

	private static final String STR_MAX_NETWORK_TIME = WebtoolConstants.get("max.network.time");

	private static final String STR_MIN_RESPONSE_TIME = WebtoolConstants.get("min.response.time");

	private static final String STR_AVG_RESPONSE_TIME = WebtoolConstants.get("avg.response.time");

	private static final String STR_MAX_RESPONSE_TIME = WebtoolConstants.get("max.response.time");

	private static final String STR_MIN_RESPONSE_TIME_ALL = WebtoolConstants.get("min.total.response.time");

	private static final String STR_AVG_RESPONSE_TIME_ALL = WebtoolConstants.get("avg.total.response.time");

	private static final String STR_MAX_RESPONSE_TIME_ALL = WebtoolConstants.get("max.total.response.time");

	private static final String STR_MIN_LOADING_TIME = WebtoolConstants.get("min.loading.time");

	private static final String STR_AVG_LOADING_TIME = WebtoolConstants.get("avg.loading.time");

	private static final String STR_MAX_LOADING_TIME = WebtoolConstants.get("max.loading.time");

	private static final String STR_MIN_TOTAL_LOADING = WebtoolConstants.get("min.total.loading.time");

	private static final String STR_AVG_TOTAL_LOADING = WebtoolConstants.get("avg.total.loading.time");

	private static final String STR_MAX_TOTAL_LOADING = WebtoolConstants.get("max.total.loading.time");

	private static final String STR_MIN_PROCESSING_TIME = WebtoolConstants.get("min.processing.time");

	private static final String STR_AVG_PROCESSING_TIME = WebtoolConstants.get("avg.processing.time");

	private static final String STR_MAX_PROCESSING_TIME = WebtoolConstants.get("max.processing.time");

	private static final String STR_MIN_LOADING_RATE = WebtoolConstants.get("min.loading.rate");

	private static final String STR_AVG_LOADING_RATE = WebtoolConstants.get("avg.loading.rate");

	private static final String STR_MAX_LOADING_RATE = WebtoolConstants.get("max.loading.rate");

	private static final String STR_MIN_PROCESSING_RATE = WebtoolConstants.get("min.processing.rate");

	private static final String STR_AVG_PROCESSING_RATE = WebtoolConstants.get("avg.processing.rate");

	private static final String STR_MAX_PROCESSING_RATE = WebtoolConstants.get("max.processing.rate");

	private static final String STR_ACTUAL_VALUES = WebtoolConstants.get("actual.values");

	private static final String STR_DSL_MODEM = WebtoolConstants.get("dsl.modem");

	private static final String STR_56K_MODEM = WebtoolConstants.get("56k.modem");

	private static final String STR_28_8K_MODEM = WebtoolConstants.get("28.8k.modem");

	private static final String STR_TEXT_TABLE = WebtoolConstants.get("text.table");

	private static final String STR_HISTOGRAM = WebtoolConstants.get("histogram");

	private static final String STR_NETWORK_TIME = WebtoolConstants.get("network.time");

	private static final String STR_RESPONSE_TIME = WebtoolConstants.get("response.time");

	private static final String STR_RESPONSE_TIME_ALL = WebtoolConstants.get("total.response.time");

	private static final String STR_LOADING_TIME = WebtoolConstants.get("loading.time");

	private static final String STR_TOTAL_LOADING_TIME = WebtoolConstants.get("total.loading.time");

	private static final String STR_PROCESSING_TIME = WebtoolConstants.get("processing.time");

	private static final String STR_LOADING_RATE2 = WebtoolConstants.get("loading.rate2");

	private static final String STR_PROCESSING_RATE = WebtoolConstants.get("processing.rate");

	private static final String STR_TRANSACTION_TIME = WebtoolConstants.get("transaction.time");

	private static final String STR_TOTAL_RESPONSE_TIME = WebtoolConstants.get("total.response.time2");

	private static final String STR_ERRORS = WebtoolConstants.get("errors2");

	private static final String STR_KBYTES = WebtoolConstants.get("kbytes2");

	private static final String STR_BYTES = WebtoolConstants.get("bytes");

	private static final String STR_SEC = WebtoolConstants.get("sec");

	private static final String STR_MS = WebtoolConstants.get("ms2");

	private static final String STR_KBYTES_SEC = WebtoolConstants.get("kbytes.sec");

	private static final String STR_BYTES_SEC = WebtoolConstants.get("bytes.sec");

	private static final String STR_REPORT_ARGS_FOR_URLS = WebtoolConstants.get("report.args.for.urls");

	private static final String STR_FAILED_REQUESTS = WebtoolConstants.get("failed.requests");

	/**
	 * These are the BorderLayout region names used as the constraint argument of add(String,
	 * Component).
	 */
	private static final String NL_CENTER = "Center";

	private static final String NL_EAST = "East";

	SettingsNode node;

	/**
	 * Holds the MonkeyInfo that is both the source of each box's initial state and the target of
	 * apply.
	 */
	MonkeyInfo info;

	JCheckBox logDetails, reportArgs;

	JCheckBox barGraphTable, textTable, histogram, showLoadRate,
			showUsersProgress, combineUserGraphs;

	JCheckBox showSnapshots, showThinkTime, showLoadingTime,
			showServerMetrics;

	JLabel testProgress, reportSettings, selectViews;

	/**
	 * Stays null when no profile has any tools, which is why each use of it first checks for null.
	 */
	StopToolsPanel stp;

	public ProjectPanel(SettingsNode node, WebProject project) {
		super(new BorderLayout());
		this.node = node;
		// The info must be set before settingsPanel runs, because every check box takes its
		// initial selection from it.
		this.info = MonkeyPlugIn.getInfo(project);
		App.setHelp(this, "utinterp.htm");
		JPanel npanel = new JPanel(new BorderLayout());
		JPanel tpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tpanel.add(settingsPanel());
		npanel.add(NL_CENTER, tpanel);
		// The tools panel goes in the east region only when toolsEnabled finds a profile with at
		// least one tool; otherwise stp stays null.
		if (toolsEnabled()) {
			JPanel tempPanel1 = new JPanel();
			this.stp = new StopToolsPanel(info);
			tempPanel1.add(this.stp);
			npanel.add(NL_EAST, tempPanel1);
		}
		// Wrapping the whole layout in a scroll pane keeps every row reachable when the panel is
		// smaller than the grid.
		add(NL_CENTER, new JScrollPane(npanel));
	}

	/**
	 * Lays out a single column with one row per control by increasing cons.gridy after each add.
	 * insets.left indents the rows: section headings sit at 0, options at 10, and the
	 * combine-graphs option at 30, shown beneath the option it depends on.
	 */
	JPanel settingsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagLayout layout = (GridBagLayout) panel.getLayout();
		GridBagConstraints cons = new GridBagConstraints();
		// One constraints object is reused for every row; GridBagLayout.setConstraints stores a
		// copy of it, insets included, so later edits to cons leave rows already placed unchanged.
		cons.insets = new Insets(0, 0, 0, 0);
		cons.fill = GridBagConstraints.BOTH;
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.gridx = 0;
		cons.gridy = 0;
		this.showLoadRate = new JCheckBox(STR_LOADING_RATE, this.info
				.getShowLoadRate());
		this.showUsersProgress = new JCheckBox(STR_VIRTUAL_USERS, this.info
				.getShowUsersProgress());
		this.combineUserGraphs = new JCheckBox(STR_COMBINE_USERS_GRAPHS,
				this.info.getCombineUserGraphs());
		this.showSnapshots = new JCheckBox(STR_SNAPSHOT, this.info
				.getShowSnapshots());
		this.showThinkTime = new JCheckBox(STR_AVERAGE_THINK_TIME, this.info
				.getShowThinkTime());
		this.showLoadingTime = new JCheckBox(STR_AVERAGE_LOADING_TIME,
				this.info.getShowLoadingTime());
		this.showServerMetrics = new JCheckBox(STR_SERVER_METRICS, this.info
				.getShowServerMetrics());
		this.logDetails = new JCheckBox(STR_SAVE_DETAILED_REPORT, this.info
				.getLogDetails());
		this.reportArgs = new JCheckBox(STR_REPORT_ARGS_FOR_URLS, this.info
				.getReportArgs());
		this.barGraphTable = new JCheckBox(STR_BAR_GRAPH_TABLE, this.info
				.getShowBarGraphTable());
		this.textTable = new JCheckBox(STR_TEXT_TABLES, this.info
				.getShowTextTable());
		this.histogram = new JCheckBox(STR_HISTOGRAMS, this.info
				.getShowHistogram());
		this.testProgress = new JLabel(STR_TEST_PROGRESS_GRAPHS);
		this.reportSettings = new JLabel(STR_REPORT_SETTINGS);
		this.selectViews = new JLabel(STR_SELECT_VIEWS);
		layout.setConstraints(this.testProgress, cons);
		panel.add(this.testProgress);
		// Adds 10 for the options under the test-progress heading; this is undone before the
		// report heading.
		cons.insets.left += 10;
		cons.gridy++;
		layout.setConstraints(this.showLoadRate, cons);
		panel.add(this.showLoadRate);
		cons.gridy++;
		// The combine option has no meaning without the virtual-users graph, so ticking or
		// clearing that box enables or disables the combine box at once.
		this.showUsersProgress
				.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						combineUserGraphs.setEnabled(showUsersProgress
								.isSelected());
					}

				});
		layout.setConstraints(this.showUsersProgress, cons);
		panel.add(this.showUsersProgress);
		cons.gridy++;
		// Adds a further 20 of indent (30 in total) for the single dependent row, then takes it
		// away so the next rows return to 10.
		cons.insets.left += 20;
		// The listener only reacts to later clicks, so the starting enabled state is set here from
		// the stored selection.
		this.combineUserGraphs.setEnabled(this.showUsersProgress
				.isSelected());
		layout.setConstraints(this.combineUserGraphs, cons);
		panel.add(this.combineUserGraphs);
		cons.insets.left -= 20;
		cons.gridy++;
		layout.setConstraints(this.showSnapshots, cons);
		panel.add(this.showSnapshots);
		cons.gridy++;
		layout.setConstraints(this.showThinkTime, cons);
		panel.add(this.showThinkTime);
		cons.gridy++;
		layout.setConstraints(this.showLoadingTime, cons);
		panel.add(this.showLoadingTime);
		cons.gridy++;
		layout.setConstraints(this.showServerMetrics, cons);
		panel.add(this.showServerMetrics);
		cons.gridy++;
		// The report heading drops back to indent 0 and gets 20 of extra top space to separate the
		// sections. Both changes are reversed straight after it is placed, so the report options
		// sit at indent 10 with no gap.
		cons.insets.left -= 10;
		cons.insets.top += 20;
		layout.setConstraints(this.reportSettings, cons);
		panel.add(this.reportSettings);
		cons.insets.top -= 20;
		cons.insets.left += 10;
		cons.gridy++;
		layout.setConstraints(this.logDetails, cons);
		panel.add(this.logDetails);
		cons.gridy++;
		layout.setConstraints(this.reportArgs, cons);
		panel.add(this.reportArgs);
		cons.gridy++;
		// The select-views label keeps the option indent of 10 rather than the heading indent of
		// 0.
		layout.setConstraints(this.selectViews, cons);
		panel.add(this.selectViews);
		cons.gridy++;
		layout.setConstraints(this.barGraphTable, cons);
		panel.add(this.barGraphTable);
		cons.gridy++;
		layout.setConstraints(this.textTable, cons);
		panel.add(this.textTable);
		cons.gridy++;
		layout.setConstraints(this.histogram, cons);
		panel.add(this.histogram);
		return panel;
	}

	/**
	 * Scans the profiles in order and returns true at the first one whose tool vector is non-null
	 * and non-empty. It returns false when there are no profiles or none has any tools.
	 */
	public boolean toolsEnabled() {
		for (Enumeration e = this.info.getProfiles(); e.hasMoreElements();) {
			MonkeyProfile p = (MonkeyProfile) e.nextElement();
			Vector tools = p.getAllTools();
			if (tools != null && tools.size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies every check box state into info, including the combine box while it is disabled, so
	 * its last tick is stored even when the virtual-users graph is off. The tools panel then
	 * applies its own settings if it was created.
	 */
	public void apply() {
		this.info.setShowLoadRate(this.showLoadRate.isSelected());
		this.info.setShowUsersProgress(this.showUsersProgress
				.isSelected());
		this.info.setCombineUserGraphs(this.combineUserGraphs
				.isSelected());
		this.info.setShowSnapshots(this.showSnapshots.isSelected());
		this.info.setShowThinkTime(this.showThinkTime.isSelected());
		this.info.setShowLoadingTime(this.showLoadingTime.isSelected());
		this.info.setShowServerMetrics(this.showServerMetrics
				.isSelected());
		this.info.setLogDetails(this.logDetails.isSelected());
		this.info.setReportArgs(this.reportArgs.isSelected());
		this.info.setShowBarGraphTable(this.barGraphTable.isSelected());
		this.info.setShowTextTable(this.textTable.isSelected());
		this.info.setShowHistogram(this.histogram.isSelected());
		if (this.stp != null) {
			this.stp.apply();
		}
	}

	/**
	 * Maps a statistic ID to its label. Single statistics use IDs 0 to 35; families of min, avg
	 * and max use 100 to 107; 300, 301 and 400 are further entries. Any other ID, including -1,
	 * gives an empty string. For example, getString(101) returns the response-time label, and
	 * getString(9) returns the average response-time label.
	 */
	public static String getString(int statsTypeID) {
		switch (statsTypeID) {
		case 0:
			return STR_REQUESTS;
		case 2:
			return STR_SUCCESSFUL_REQUESTS;
		case 1:
			return STR_FAILED_REQUESTS;
		case 3:
			return STR_SIZE;
		case 4:
			return STR_TOTAL_SIZE;
		case 5:
			return STR_MIN_NETWORK_TIME;
		case 6:
			return STR_AVG_NETWORK_TIME;
		case 7:
			return STR_MAX_NETWORK_TIME;
		case 8:
			return STR_MIN_RESPONSE_TIME;
		case 9:
			return STR_AVG_RESPONSE_TIME;
		case 10:
			return STR_MAX_RESPONSE_TIME;
		case 11:
			return STR_MIN_RESPONSE_TIME_ALL;
		case 12:
			return STR_AVG_RESPONSE_TIME_ALL;
		case 13:
			return STR_MAX_RESPONSE_TIME_ALL;
		case 14:
			return STR_MIN_LOADING_TIME;
		case 15:
			return STR_AVG_LOADING_TIME;
		case 16:
			return STR_MAX_LOADING_TIME;
		case 17:
			return STR_MIN_TOTAL_LOADING;
		case 18:
			return STR_AVG_TOTAL_LOADING;
		case 19:
			return STR_MAX_TOTAL_LOADING;
		case 20:
			return STR_MIN_PROCESSING_TIME;
		case 21:
			return STR_AVG_PROCESSING_TIME;
		case 22:
			return STR_MAX_PROCESSING_TIME;
		case 23:
			return STR_MIN_LOADING_RATE;
		case 24:
			return STR_AVG_LOADING_RATE;
		case 25:
			return STR_MAX_LOADING_RATE;
		case 26:
			return STR_MIN_PROCESSING_RATE;
		case 27:
			return STR_AVG_PROCESSING_RATE;
		case 28:
			return STR_MAX_PROCESSING_RATE;
		case 29:
			return STR_ACTUAL_VALUES;
		case 30:
			return STR_DSL_MODEM;
		case 31:
			return STR_56K_MODEM;
		case 32:
			return STR_28_8K_MODEM;
		case 33:
			return STR_BAR_GRAPH_TABLE;
		case 34:
			return STR_TEXT_TABLE;
		case 35:
			return STR_HISTOGRAM;
		case 100:
			return STR_NETWORK_TIME;
		case 101:
			return STR_RESPONSE_TIME;
		case 102:
			return STR_RESPONSE_TIME_ALL;
		case 103:
			return STR_LOADING_TIME;
		case 104:
			return STR_TOTAL_LOADING_TIME;
		case 105:
			return STR_PROCESSING_TIME;
		case 106:
			return STR_LOADING_RATE2;
		case 107:
			return STR_PROCESSING_RATE;
		case 300:
			return STR_TRANSACTION_TIME;
		case 301:
			return STR_TOTAL_RESPONSE_TIME;
		case 400:
			return STR_ERRORS;
		}
		return "";
	}

	/**
	 * Reverses getString by comparing the text against each label in turn, so getId(getString(9))
	 * is 9 as long as the labels differ. A null argument or text that matches no label gives -1,
	 * the same value that getIDs treats as nothing selected.
	 */
	public static int getId(String varType) {
		if (varType == null) {
			return -1;
		}
		if (varType.equals(STR_REQUESTS)) {
			return 0;
		}
		if (varType.equals(STR_SUCCESSFUL_REQUESTS)) {
			return 2;
		}
		if (varType.equals(STR_SIZE)) {
			return 3;
		}
		if (varType.equals(STR_TOTAL_SIZE)) {
			return 4;
		}
		if (varType.equals(STR_MIN_NETWORK_TIME)) {
			return 5;
		}
		if (varType.equals(STR_AVG_NETWORK_TIME)) {
			return 6;
		}
		if (varType.equals(STR_MAX_NETWORK_TIME)) {
			return 7;
		}
		if (varType.equals(STR_MIN_RESPONSE_TIME)) {
			return 8;
		}
		if (varType.equals(STR_AVG_RESPONSE_TIME)) {
			return 9;
		}
		if (varType.equals(STR_MAX_RESPONSE_TIME)) {
			return 10;
		}
		if (varType.equals(STR_MIN_RESPONSE_TIME_ALL)) {
			return 11;
		}
		if (varType.equals(STR_AVG_RESPONSE_TIME_ALL)) {
			return 12;
		}
		if (varType.equals(STR_MAX_RESPONSE_TIME_ALL)) {
			return 13;
		}
		if (varType.equals(STR_MIN_LOADING_TIME)) {
			return 14;
		}
		if (varType.equals(STR_AVG_LOADING_TIME)) {
			return 15;
		}
		if (varType.equals(STR_MAX_LOADING_TIME)) {
			return 16;
		}
		if (varType.equals(STR_MIN_TOTAL_LOADING)) {
			return 17;
		}
		if (varType.equals(STR_AVG_TOTAL_LOADING)) {
			return 18;
		}
		if (varType.equals(STR_MAX_TOTAL_LOADING)) {
			return 19;
		}
		if (varType.equals(STR_MIN_PROCESSING_TIME)) {
			return 20;
		}
		if (varType.equals(STR_AVG_PROCESSING_TIME)) {
			return 21;
		}
		if (varType.equals(STR_MAX_PROCESSING_TIME)) {
			return 22;
		}
		if (varType.equals(STR_MIN_LOADING_RATE)) {
			return 23;
		}
		if (varType.equals(STR_AVG_LOADING_RATE)) {
			return 24;
		}
		if (varType.equals(STR_MAX_LOADING_RATE)) {
			return 25;
		}
		if (varType.equals(STR_MIN_PROCESSING_RATE)) {
			return 26;
		}
		if (varType.equals(STR_AVG_PROCESSING_RATE)) {
			return 27;
		}
		if (varType.equals(STR_MAX_PROCESSING_RATE)) {
			return 28;
		}
		if (varType.equals(STR_ACTUAL_VALUES)) {
			return 29;
		}
		if (varType.equals(STR_DSL_MODEM)) {
			return 30;
		}
		if (varType.equals(STR_56K_MODEM)) {
			return 31;
		}
		if (varType.equals(STR_28_8K_MODEM)) {
			return 32;
		}
		if (varType.equals(STR_BAR_GRAPH_TABLE)) {
			return 33;
		}
		if (varType.equals(STR_TEXT_TABLE)) {
			return 34;
		}
		if (varType.equals(STR_HISTOGRAM)) {
			return 35;
		}
		if (varType.equals(STR_NETWORK_TIME)) {
			return 100;
		}
		if (varType.equals(STR_RESPONSE_TIME)) {
			return 101;
		}
		if (varType.equals(STR_RESPONSE_TIME_ALL)) {
			return 102;
		}
		if (varType.equals(STR_LOADING_TIME)) {
			return 103;
		}
		if (varType.equals(STR_TOTAL_LOADING_TIME)) {
			return 104;
		}
		if (varType.equals(STR_PROCESSING_TIME)) {
			return 105;
		}
		if (varType.equals(STR_LOADING_RATE2)) {
			return 106;
		}
		if (varType.equals(STR_PROCESSING_RATE)) {
			return 107;
		}
		if (varType.equals(STR_TRANSACTION_TIME)) {
			return 300;
		}
		if (varType.equals(STR_TOTAL_RESPONSE_TIME)) {
			return 301;
		}
		if (varType.equals(STR_ERRORS)) {
			return 400;
		}
		// The failed-requests label, ID 1, is compared last, so it is matched only if no earlier
		// label has the same text.
		if (varType.equals(STR_FAILED_REQUESTS)) {
			return 1;
		}
		return -1;
	}

	/**
	 * Uses the small units: bytes, bytes per second or milliseconds.
	 */
	public static String getUnits(int statsTypeID) {
		return getUnits(statsTypeID, false);
	}

	/**
	 * allFuls chooses the larger units. Sizes 3 and 4 switch from bytes to kilobytes, rates 23 to
	 * 28 and families 106 and 107 from bytes/sec to kbytes/sec, and times 5 to 22, families 100 to
	 * 105, and 300 and 301 from ms to sec. Counts such as 0, 1 and 2, view IDs 29 to 35, error ID
	 * 400 and unknown IDs have no unit and give an empty string.
	 */
	public static String getUnits(int statsTypeID, boolean allFuls) {
		switch (statsTypeID) {
		case 3:
		case 4:
			return allFuls ? STR_KBYTES : STR_BYTES;
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 106:
		case 107:
			return allFuls ? STR_KBYTES_SEC : STR_BYTES_SEC;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 100:
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
		case 300:
		case 301:
			return allFuls ? STR_SEC : STR_MS;
		}
		return "";
	}

	/**
	 * Joins the label and the unit with a comma. For example, ID 6 with allFuls false gives the
	 * average network-time label, then ", ", then the ms label. ID 0 has no unit, so only its
	 * label comes back, with no trailing comma.
	 */
	public static String getStringWithUnits(int statsTypeID, boolean allFuls) {
		String output = getString(statsTypeID);
		String units = getUnits(statsTypeID, allFuls);
		if (units.length() == 0) {
			return output;
		}
		return output + ", " + units;
	}

	/**
	 * Expands a family ID into the IDs it covers. -1 gives null. 0 gives requests and successful
	 * requests, but not failed ID 1. 3 gives both size IDs. Each family 100+k gives 5+3k, 6+3k and
	 * 7+3k: for example, 103, where k is 3, gives 14, 15 and 16. Any other ID, known or not, comes
	 * back alone in a new one-element array.
	 */
	public static int[] getIDs(int statsTypeID) {
		switch (statsTypeID) {
		case -1:
			return null;
		case 0:
			return new int[] { 0, 2 };
		case 3:
			return new int[] { 3, 4 };
		case 100:
			return new int[] { 5, 6, 7 };
		case 101:
			return new int[] { 8, 9, 10 };
		case 102:
			return new int[] { 11, 12, 13 };
		case 103:
			return new int[] { 14, 15, 16 };
		case 104:
			return new int[] { 17, 18, 19 };
		case 105:
			return new int[] { 20, 21, 22 };
		case 106:
			return new int[] { 23, 24, 25 };
		case 107:
			return new int[] { 26, 27, 28 };
		}
		// Each call returns a new array, so a caller can change it without affecting later calls.
		int[] res = { statsTypeID };
		return res;
	}

	/**
	 * True only for loading times 14 to 19, loading rates 23 to 25, and the families 103, 104 and
	 * 106 that contain them. Network, response and processing statistics and all other IDs give
	 * false.
	 */
	public static boolean dependsOnModemSpeed(int statsTypeID) {
		switch (statsTypeID) {
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 23:
		case 24:
		case 25:
		case 103:
		case 106:
		case 104:
			return true;
		}
		return false;
	}

	/**
	 * Disables every control, including the three heading labels so they look greyed out, then
	 * locks the tools panel if there is one.
	 */
	public void lock() {
		this.showLoadRate.setEnabled(false);
		this.showUsersProgress.setEnabled(false);
		this.combineUserGraphs.setEnabled(false);
		this.showSnapshots.setEnabled(false);
		this.showThinkTime.setEnabled(false);
		this.showLoadingTime.setEnabled(false);
		this.showServerMetrics.setEnabled(false);
		this.logDetails.setEnabled(false);
		this.reportArgs.setEnabled(false);
		this.barGraphTable.setEnabled(false);
		this.textTable.setEnabled(false);
		this.histogram.setEnabled(false);
		this.testProgress.setEnabled(false);
		this.reportSettings.setEnabled(false);
		this.selectViews.setEnabled(false);
		if (this.stp != null) {
			this.stp.lock();
		}
	}

	/**
	 * Re-enables every control except the combine box, which again follows the virtual-users box
	 * just as the listener in settingsPanel does. Turning it on without that check would allow the
	 * combine option to be ticked while the virtual-users graph is cleared.
	 */
	public void unlock() {
		this.showLoadRate.setEnabled(true);
		this.showUsersProgress.setEnabled(true);
		this.combineUserGraphs.setEnabled(this.showUsersProgress
				.isSelected());
		this.showSnapshots.setEnabled(true);
		this.showThinkTime.setEnabled(true);
		this.showLoadingTime.setEnabled(true);
		this.showServerMetrics.setEnabled(true);
		this.logDetails.setEnabled(true);
		this.reportArgs.setEnabled(true);
		this.barGraphTable.setEnabled(true);
		this.textTable.setEnabled(true);
		this.histogram.setEnabled(true);
		this.testProgress.setEnabled(true);
		this.reportSettings.setEnabled(true);
		this.selectViews.setEnabled(true);
		if (this.stp != null) {
			this.stp.unlock();
		}
	}
}
