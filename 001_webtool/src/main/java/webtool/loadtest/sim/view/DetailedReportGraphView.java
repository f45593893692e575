package webtool.loadtest.sim.view;

import com.ellelia.gui.LegendListener;
import com.ellelia.gui.OkCancelDialog;
import com.ellelia.gui.ProgressGraphLegend;
import com.ellelia.gui.ProgressGraphMouseListener;
import com.ellelia.gui.ProgressGraphPointShape;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.TimeConstants;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.api.output.transaction.TransactionOutputProvider;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.KeyExtractor;
import com.ellelia.simulator.output.MergedInstanceOutput;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.OutputSnapshot;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.raw.FileRawOutput;
import com.ellelia.simulator.output.raw.RawOutput;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.simulator.output.raw.SingleOutputNameResolver;
import com.ellelia.simulator.output.util.FormatUtil;
import com.ellelia.simulator.output.view.OutputFiltersPanel;
import com.ellelia.simulator.output.view.filter.FilterTreeView;
import com.ellelia.simulator.output.view.filter.FilterView;
import com.ellelia.simulator.output.view.filter.OutputFilterView;
import com.ellelia.simulator.view.IndependentModalDialog;
import com.ellelia.simulator.view.PopupMenuChainLink;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.simulator.view.util.UIUtil;
import com.ellelia.starter.view.ObjectRunnable;
import com.ellelia.starter.view.ProgressAction;
import com.ellelia.starter.view.ProgressListener;
import com.ellelia.util.AppLogger;
import com.ellelia.util.FixedSizeStack;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.SortableVector;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;
import javax.swing.border.EtchedBorder;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.DetailedReportFilter;
import webtool.loadtest.sim.LoadTestSingleOutput;
import webtool.loadtest.sim.LoadTestSnapshot;
import webtool.loadtest.sim.report.HTMLReportOption;

/**
 * The panel containing the horizontal progress graph and all associated controls.
 */
public class DetailedReportGraphView extends JPanel implements PopupMenuChainLink, LegendListener, 
		TimeConstants, KeyExtractor, GraphTitles {
		
	private static final String STR_COMBINED = WebtoolConstants.get("combined");	
	private static final String STR_PROFILES = WebtoolConstants.get("profiles");
	private static final String STR_LOADING_DATA = WebtoolConstants.get("loading.data");
	private static final String STR_MORE_X_AXIS = WebtoolConstants.get("more.x.axis.options");
	private static final String STR_LOG_SCALE = WebtoolConstants.get("log.scale");
	private static final String STR_FILL_GRAPH_AREAS = WebtoolConstants.get("fill.graph.areas");
	private static final String STR_X_AXIS = WebtoolConstants.get("x.axis");
	private static final String STR_Y_AXIS = WebtoolConstants.get("y.axis");
	private static final String STR_ZOOM_SELECTION = WebtoolConstants.get("zoom.to.selection");
	private static final String STR_ORIGINAL_SIZE = WebtoolConstants.get("original.size");
	private static final String STR_IN_REPORT_ONLY = WebtoolConstants.get("in.report.only");
	private static final String STR_IN_REPORT_AND_CONFIG = WebtoolConstants.get("in.report.and.config");
	private static final String STR_ARRAY_SIZE_MISMATCH = WebtoolConstants.get("array.size.mismatch");		
	private static final String STR_SHOW_INDIVIDUAL_HITS = WebtoolConstants.get("show.individual.hits2");
	private static final String STR_SHOW_INDIVIDUAL_HIT_ERRORS = WebtoolConstants.get("show.individual.hit.errors");
	private static final String STR_EXPORT_INDIVIDUAL_HITS = WebtoolConstants.get("export.individual.hits");
	private static final String STR_EXPORTING_DATA = WebtoolConstants.get("exporting.data");
	private static final String STR_MACHINE = WebtoolConstants.get("machine");
	private static final String STR_PROFILE = WebtoolConstants.get("profile");
	private static final String STR_EXPORT_GRAPH_POINTS = WebtoolConstants.get("export.graph.points");
	private static final String STR_APPLYING_FILTERS = WebtoolConstants.get("applying.filters");
	
	//other internationalized text
	private static final String STR_APPLY_CURRENT_FILTER = ResourceBundleManager.getString("apply.current.filter");
	private static final String STR_EXPORT_BY_MACHINE = ResourceBundleManager.getString("export.by.machine");
	private static final String STR_GRAPH_POINTS = ResourceBundleManager.getString("graph.points");
	private static final String STR_SELECT_GRAPHS = ResourceBundleManager.getString("select.graphs");	
	private static final String STR_RECORDED_DETAILS = ResourceBundleManager.getString("show.recorded.details");	

	private static final String NL_SEP = ",";	
	private static final String NL_NEW_LINE = "\n";
	private static final String NL_GRAPH_CTRLS = "GRAPH_CONTROLS";
	private static final String NL_HITS_CTRLS = "HITS_CONTROLS";
	private static final String NL_NO_PARENT = "No parent frame found.";
	
	public static final String VIEW_TYPE_COMBINED = STR_COMBINED;
	public static final String VIEW_TYPE_PROFILES = STR_PROFILES;
	private static final int SINGLE_HITS_PROGRESS_LIM = 10000; //10 thousand
	private static boolean SHOW_TRANSACTIONS = false;
	
	protected JComboBox xParam;
	protected JComboBox yParam;
	
	protected JPanel cardPanel;
	protected JPanel graphPanel;
	protected SimulationOutput output;

	protected GraphKeyExtractor keyExtractor;
	protected DetailedReportView parentView;
	protected PopupMenuChainLink parentPopupMenuLink;
	
	protected LoadTestGraph theGraph;
	protected FilterTreeView filterTreeView;
	protected String[] yLabels;
	protected String[] yHitLabels;
	protected JCheckBox logScaleCheck;
	protected JCheckBox fillGraphAreas;
	protected JCheckBox individualHits;
	protected boolean hasHitData;
	
	/**
	 * By default, transactions are not shown.
	 * 
	 * @param show
	 */
	public static void setShowTransactions(boolean show) {
		// This is static, so it applies to every view. It takes effect the next time a hits graph
		// is built.
		SHOW_TRANSACTIONS = show;
	}
	
	//this is used for calculating the data to feed to the active progress dialog
	protected Vector progressListeners = new Vector();
	
	//contains the graph controls, plus optional secondary controls
	protected JPanel allControls;
	
	protected PointAverageControl ptAvgControl;
	protected SortableVector[] pointArray;
	
	protected JButton graphPointsBtn;
	protected boolean graphPointsExpanded = false;
	protected JPanel graphPointsPanel;
	
	protected JButton xAxisBtn;
	protected boolean xAxisExpanded = false;
	protected JPanel xAxisPanel;
	
	/**
	 * Basic constructor
	 */
	public DetailedReportGraphView(SimulationOutput so, DetailedReportView parentView,
			boolean hasHitData) {
		// Controls are created before the panels that lay them out. getGraphsControlsPanel places
		// graphPointsBtn and xAxisBtn, and getXAxisPanel places xParam, so all three must exist
		// first.
		this.hasHitData = hasHitData;
		this.output = so;
		this.keyExtractor = new GraphKeyExtractor();
		this.parentView = parentView;
		setLayout(new BorderLayout());
		
		graphPanel = new JPanel(new BorderLayout());
		graphPanel.setBorder(new EtchedBorder());
		
		individualHits = new JCheckBox(STR_SHOW_INDIVIDUAL_HITS);
		individualHits.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showHits();
			}
		});
		individualHits.setSelected(false);
		
		//select completion time
		xParam = new JComboBox();
		xParam.addItem(PARAM_TESTS_COMP_TIME);
		xParam.addItem(PARAM_VIRT_USERS);
		xParam.setSelectedIndex(0);
		ActionListener xParamListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Changing the x axis rebuilds the point graph with the parent's current filter.
				// The rebuild runs in a progress action that also receives file loading progress.
				ObjectRunnable runnable = new ObjectRunnable() {
					public void run(Object obj) {
						OutputFilter filter = DetailedReportGraphView.this.parentView.getFilter();
						showGraphProgress(filter);
					}
				};
				ProgressAction reportLoad = new ProgressAction(runnable,
						STR_LOADING_DATA, "");
				FileRawOutput.removeAllProgressListeners();
				FileRawOutput.addProgressListener(reportLoad);
				reportLoad.start(WebtoolApp.getWebtoolApp().getConsole());
			}
		};
		xParam.addActionListener(xParamListener);
		
		yParam = new JComboBox();
		yParam.addItem(DetailedReportFilter.EXE_TIME);
		yParam.addItem(DetailedReportFilter.INTER_INVOCATION_TIME);
		yParam.setSelectedIndex(0);
		yParam.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Changing the y parameter rebuilds the hits graph directly in the listener,
				// without a progress dialog.
				showHits(DetailedReportGraphView.this.parentView.getFilter());
			}
		});
		
		logScaleCheck = new JCheckBox(STR_LOG_SCALE);
		logScaleCheck.setSelected(false);
		logScaleCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Limits are recomputed for the new scale before repainting.
				theGraph.setLogScale(logScaleCheck.isSelected());
				theGraph.adjustLimits();
				theGraph.revalidate();
				theGraph.repaint();
			}
		});
		
		fillGraphAreas = new JCheckBox(STR_FILL_GRAPH_AREAS);
		fillGraphAreas.setSelected(false);
		fillGraphAreas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				theGraph.setFillGraphAreas(fillGraphAreas.isSelected());
				theGraph.repaint();
			}
		});
		
		//all controls appear here, in order from left to right
		allControls = new JPanel(new BorderLayout());
		
		//buttons that show or hide controls
		graphPointsPanel = getGraphPointsPanel();
		graphPointsBtn = new JButton(STR_GRAPH_POINTS, 
				PointAverageControl.getMoreOptsIcon(graphPointsExpanded));
		UIUtil.configDropDownButton(graphPointsBtn);
		
		graphPointsBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				graphPointsExpanded = !graphPointsExpanded;
				// Both drop-down panels use the Center slot of allControls. Only one may be open,
				// so the other is collapsed before this one is shown.
				if (graphPointsExpanded && xAxisExpanded) {
					xAxisExpanded = false;
					updateXAxisPanel();
				}
				updateGraphPointsPanel();
			}
		});
		
		xAxisPanel = getXAxisPanel(xParamListener);
		xAxisBtn = new JButton(STR_X_AXIS, 
				PointAverageControl.getMoreOptsIcon(xAxisExpanded));
		UIUtil.configDropDownButton(xAxisBtn);
		
		xAxisBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				xAxisExpanded = !xAxisExpanded;
				// This keeps the same exclusivity as the graph points button.
				if (xAxisExpanded && graphPointsExpanded) {
					graphPointsExpanded = false;
					updateGraphPointsPanel();
				}
				updateXAxisPanel();
			}
		});
			
		
		//decide which panel to show
		JPanel graphCardPanel = getGraphsControlsPanel();
		JPanel hitsCardPanel = getHitsControlsPanel();
		cardPanel = new JPanel(new CardLayout());
		cardPanel.add(graphCardPanel, NL_GRAPH_CTRLS);
		cardPanel.add(hitsCardPanel, NL_HITS_CTRLS);
		
		JPanel commonControlsPanel = getCommonControlsPanel();
		JPanel defaultControls = new JPanel(new BorderLayout());
		defaultControls.add(cardPanel, "East");
		defaultControls.add(commonControlsPanel, "West");
		
		allControls.add(defaultControls, "North");
		add(allControls, "North");
		add(graphPanel, "Center");
	}
	
	/**
	 * Retrieves the parent view of this graph.
	 *
	 * @return
	 */
	public DetailedReportView getParentView() {
		return parentView;
	}
	
	/**
	 * Switches the visibility of the parent tabs, bringing this view to the front.
	 * 
	 */
	public void bringToFront() {
		parentView.getTabs().setSelectedComponent(this);
	}
	
	/**
	 * Retrieves the selection limits of the graph.
	 * 
	 * @return the selection limits of this graph, given as a double array in the
	 * following order: x-low, x-high. Null is returned if there is no graph or
	 * no selection.
	 */
	public double[] getSelectionInterval() {
		// Bounds are x-low, y-low, x-high, y-high, and only the x pair is returned.
		double[] interval = null;
		if (theGraph != null) {
			double[] bounds = theGraph.getSelectionBounds();
			if (bounds != null) {
				interval = new double[] {
					bounds[0], bounds[2]
				};
			}
		}
		return interval;
	}
	
	/**
	 * Sets the selection limits of the graph.
	 * 
	 * @param interval a two-element array corresponding to the following
	 * x values of the selection: low, high
	 */
	public void setSelectionInterval(double[] interval) {
		// Only the first two values are used, and a graph must already exist.
		theGraph.setSelectionInterval(new double[] {
			interval[0], interval[1]
		});
	}
	
	/**
	 * Retrieves a panel containing controls applying to both the hits graph and
	 * the point graph.
	 * 
	 * @return a Panel with gridbaglayout layout
	 */
	protected JPanel getCommonControlsPanel() {
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 5;
		c.insets.right = 5;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		
		JPanel commonControlsPanel = new JPanel(bag);
		
		//show individual hits
		if (hasHitData) {
			bag.setConstraints(individualHits, c);
			commonControlsPanel.add(individualHits);
		}
		
		//use logarithmic scale
		c.gridx++;
		bag.setConstraints(logScaleCheck, c);
		commonControlsPanel.add(logScaleCheck);
		
		return commonControlsPanel;
	}
	
	protected void updateXAxisPanel() {
		xAxisBtn.setIcon(PointAverageControl.getMoreOptsIcon(xAxisExpanded));
		if (xAxisExpanded) {
			allControls.add(xAxisPanel, "Center");
		}
		else if (xAxisPanel != null) {
			allControls.remove(xAxisPanel);
		}
		revalidate();
		repaint();
	}
	
	protected void updateGraphPointsPanel() {
		graphPointsBtn.setIcon(PointAverageControl.getMoreOptsIcon(graphPointsExpanded));
		if (graphPointsExpanded) {
			allControls.add(graphPointsPanel, "Center");
		}
		else if (graphPointsPanel != null) {
			allControls.remove(graphPointsPanel);
		}
		revalidate();
		repaint();
	}
	
	/**
	 * Creates a panel with all controls necessary to view Y selection for the hits graph
	 * 
	 * @return a Panel with Y selection
	 */
	protected JPanel getHitsControlsPanel() {
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 5;
		c.insets.right = 5;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.gridx = 0;
		c.gridy = 0;
		
		JPanel panel = new JPanel(bag);
		
		JLabel yAxis = new JLabel(STR_Y_AXIS);
		bag.setConstraints(yAxis, c);
		panel.add(yAxis);
		
		c.gridx++;
		bag.setConstraints(yParam, c);
		panel.add(yParam);
		
		return panel;
	}
	
	/**
	 * Creates a panel with all controls necessary to view the default graph
	 * 
	 * @return a Panel with gridbaglayout layout
	 */
	protected JPanel getGraphsControlsPanel() {
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 5;
		c.insets.right = 5;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.gridx = 0;
		c.gridy = 0;

		JPanel controlsPanel = new JPanel(bag);
		
		//fill graph areas
		c.gridx++;
		bag.setConstraints(fillGraphAreas, c);
		controlsPanel.add(fillGraphAreas);
		
		//graph point controls
		c.gridx++;
		bag.setConstraints(graphPointsBtn, c);
		controlsPanel.add(graphPointsBtn);
		
		//x-axis controls
		c.gridx++;
		bag.setConstraints(xAxisBtn, c);
		controlsPanel.add(xAxisBtn);
		
		return controlsPanel;
	}
	
	/**
	 * Retrieves a panel containing the x axis parameter combo box and a check box
	 * that, when selected, fills the combo box with all available parameters.
	 * 
	 * @param xParamListener the action listener that will force the update of the underlying graph
	 * @return the panel to show
	 */
	protected JPanel getXAxisPanel(final ActionListener xParamListener) {
		final JCheckBox moreXAxisOptionsCheck = new JCheckBox(STR_MORE_X_AXIS);
		moreXAxisOptionsCheck.setSelected(false);
		moreXAxisOptionsCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The listener is detached while items are replaced, so each removal and addition
				// does not start a graph reload. It is reattached before setSelectedIndex, so the
				// final selection of completion time reaches it.
				xParam.removeActionListener(xParamListener);
				xParam.removeAllItems();
				if (moreXAxisOptionsCheck.isSelected()) {
					xParam.addItem(PARAM_TESTS_COMP_TIME);
					xParam.addItem(PARAM_TESTS_COMPLETED);
					xParam.addItem(PARAM_TESTS_STARTED);
					xParam.addItem(PARAM_TESTS_ERRORS);
					xParam.addItem(PARAM_VIRT_USERS);
					xParam.addItem(PARAM_MAX_TIME);
					xParam.addItem(PARAM_MIN_TIME);
					xParam.addItem(PARAM_AVG_TIME);
				}
				else {
					xParam.addItem(PARAM_TESTS_COMP_TIME);
					xParam.addItem(PARAM_VIRT_USERS);
				}
				xParam.addActionListener(xParamListener);
				xParam.setSelectedIndex(0);
			}
		});
		
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 5;
		c.insets.right = 5;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.gridx = 0;
		c.gridy = 0;
		
		JPanel panel = new JPanel(bag);
		panel.setBorder(new EtchedBorder());
		
		//add horizontal axis selection panel
		JLabel xAxis = new JLabel(STR_X_AXIS);
		bag.setConstraints(xAxis, c);
		panel.add(xAxis);
		
		c.gridx++;
		bag.setConstraints(xParam, c);
		panel.add(xParam);
		
		c.gridx++;
		bag.setConstraints(moreXAxisOptionsCheck, c);
		panel.add(moreXAxisOptionsCheck);
		
		return panel;
	}
	
	/**
	 * Creates a panel containing controls that affect the number of and averaging of graph points.
	 * 
	 * @return a JPanel containing controls that affect graph points
	 */
	protected JPanel getGraphPointsPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EtchedBorder());
		// The view configuration must be a LoadTestOutputViewConfig. Its extended options seed the
		// averaging control.
		ExtendedControlsOptions options = ((LoadTestOutputViewConfig) output.
				getViewConfiguration()).getExtendedOptions();
		ptAvgControl = new PointAverageControl(this, options);
		panel.add(ptAvgControl, "Center");
		return panel;
	}
	
	/**
	 * Shows either the hits graph or the point graph, depending on the individual
	 * hits check box, together with the matching controls.
	 */
	protected Thread showHits() {
		Thread worker = null;
		OutputFilter filter = parentView.getFilter();
		CardLayout cards = (CardLayout) cardPanel.getLayout();
		String panelName = "";
		// Hits mode shows the y-axis card and point mode the drop-down buttons. The returned
		// thread comes from the background action started for that mode.
		if (individualHits.isSelected()) {
			worker = showHitsProgress(filter);
			panelName = NL_HITS_CTRLS;
		}
		else {
			worker = showGraphProgress(filter);
			panelName = NL_GRAPH_CTRLS;
		}
		cards.show(cardPanel, panelName);
		return worker;
	}
	
	//--------------------------------------------------------------------------
	// accessor methods
	//--------------------------------------------------------------------------
	
	/**
	 * Gets the labels used for the Y-axis of the point-collapsed graph.
	 *
	 * @return the grap labels
	 */
	public String[] getYLabels() {
		return yLabels;
	}
	
	/**
	 * Gets the labels used for the Y-axis of the hits graph.
	 *
	 * @return the hit graph labels
	 */
	public String[] getYHitLabels() {
		return yHitLabels;
	}
	
	/**
	 * Creates a new, non-point-collapsed graph representing the individual hits in this test.
	 * Only the hits accepted by the given filter are shown.
	 * 
	 * @see #getHitsGraph(String, Vector)
	 */
	public LoadTestGraph getHitsGraph(String yParamName, OutputFilter filter) throws InterruptedException {
		Map testMap = SingleOutputNameResolver.getTestNameMap(output.getMergedOutput());	
		RawOutputFilter rawFilter = parentView.getRawOutputFilter(filter, testMap);
		Vector hits = parentView.getSingleHits(rawFilter);
		return getHitsGraph(yParamName, hits);
	}
	
	/**
	 * @see #getHitsGraph(String, OutputFilter)
	 */
	public LoadTestGraph getHitsGraph(String yParamName, Vector hits) throws InterruptedException {
		final DetailedReportFilter helper = new DetailedReportFilter();
		int typeNum = helper.getTypeNumeric(yParamName);
		// A null list means all single outputs of the parent view, unfiltered.
		if (hits == null) {
			hits = parentView.getSingleOutputs();
		}
		
		//hit series lists
		int progress = 0;
		int progressSteps = 0;
		int stepCount = 100;
		// Progress is reported against 100 steps, and step is the number of hits per step.
		int step = hits.size()/stepCount;
		final Vector<GraphPoint> successfulHits = new Vector<GraphPoint>();
		final Vector<GraphPoint> successfulTransactions = new Vector<GraphPoint>();
		final Vector<GraphPoint> failedHits = new Vector<GraphPoint>();
		final Vector<GraphPoint> failedTransactions = new Vector<GraphPoint>();
		final Vector<GraphPoint> unverifiedHits = new Vector<GraphPoint>();
		final Vector<GraphPoint> unverifiedTransactions = new Vector<GraphPoint>();
		
		//hit states: 0 = success, 1 = error, 2 = unverified
		for (Iterator iter = hits.iterator(); iter.hasNext();) {
			SingleOutput so = (SingleOutput) iter.next();
			// The x axis is in seconds, so completion times are divided by 1000. getSelectedHits
			// multiplies the axis bounds by 1000 to compare against the same completion times.
			GraphPoint gp = new GraphPoint(so.getCompletionTime()/1000.0, helper.getValue(so, typeNum));
			// States are 0 success, 1 error, 2 unverified. Unverified points keep the default
			// success flag. A state outside 0..2 still builds a point, but no series below
			// receives it.
			if (so.getState() == 2) {
				gp.verified = false;
			}
			else {
				gp.verified = true;
				gp.success = (so.getState() == 0);
			}
			
			// With SHOW_TRANSACTIONS off, transaction hits go into the plain hit series.
			if (SHOW_TRANSACTIONS && so.getHitOutput() instanceof TransactionOutputProvider) {
				switch (so.getState()) {
				case 0:
					successfulTransactions.add(gp);
					break;
				case 1:
					failedTransactions.add(gp);
					break;
				case 2:
					unverifiedTransactions.add(gp);
					break;
				default:
				}
			}
			else {
				switch (so.getState()) {
				case 0:
					successfulHits.add(gp);
					break;
				case 1:
					failedHits.add(gp);
					break;
				case 2:
					unverifiedHits.add(gp);
					break;
				default:
				}
			}
			
			// This fires once the counter exceeds step, so each notification covers step + 2 hits.
			// For example, 1000 hits give step 10 and a notification every 12 hits. Below 100 hits
			// step is 0, and every second hit notifies.
			if (progress++ > step) {
				progress = 0;
				progressSteps++;
				notifyProgressListeners(progressSteps, stepCount);
			}
		}
		
		Vector<Vector<GraphPoint>> pointVectors = new Vector<Vector<GraphPoint>>();
		Vector<String> pointNames = new Vector<String>();
		Vector<ProgressGraphPointShape> pointShapes = new Vector<ProgressGraphPointShape>();
		// Only non-empty series are added, in a fixed order: hits by state, then transactions by
		// state. A series index, its name in yHitLabels and its shape must stay aligned, because
		// setCustomShape and the color and selection methods address series by that index.
		if (successfulHits.size() > 0) {
			pointVectors.add(successfulHits);
			pointNames.add(HIT_SUCCESS);
			pointShapes.add(getTestShape());
		}
		if (failedHits.size() > 0) {
			pointVectors.add(failedHits);
			pointNames.add(HIT_FAILURE);
			pointShapes.add(getTestShape());
		}
		if (unverifiedHits.size() > 0) {
			pointVectors.add(unverifiedHits);
			pointNames.add(HIT_UNVERIFIED);
			pointShapes.add(getTestShape());
		}
		if (successfulTransactions.size() > 0) {
			pointVectors.add(successfulTransactions);
			pointNames.add(TRANSACTION_SUCCESS);
			pointShapes.add(getTransactionShape());
		}
		if (failedTransactions.size() > 0) {
			pointVectors.add(failedTransactions);
			pointNames.add(TRANSACTION_FAILURE);
			pointShapes.add(getTransactionShape());
		}
		if (unverifiedTransactions.size() > 0) {
			pointVectors.add(unverifiedTransactions);
			pointNames.add(TRANSACTION_UNVERIFIED);
			pointShapes.add(getTransactionShape());
		}
		
		Vector[] pointArray = new Vector[pointVectors.size()];
		yHitLabels = new String[pointArray.length];
		for (int i = 0; i < pointArray.length; i++) {
			pointArray[i] = pointVectors.elementAt(i);
			yHitLabels[i] = pointNames.elementAt(i);
		}
		theGraph = new LoadTestGraph(null, yHitLabels, pointArray);
		for (int i = 0; i < pointShapes.size(); i++) {
			theGraph.setCustomShape(i, pointShapes.elementAt(i));
		}
		// The shared tooltip delays are captured once, when this graph is built, so they can be
		// restored after hovering over a hit.
		final int initialDelay = ToolTipManager.sharedInstance().getInitialDelay();
		final int reshowDelay = ToolTipManager.sharedInstance().getReshowDelay();
		final int dismissDelay = ToolTipManager.sharedInstance().getDismissDelay();
		
		theGraph.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				if (individualHits.isSelected()) {
					try {
						// The box of plus or minus 3 pixels around the cursor is converted to data
						// units. Screen y grows downward, so e.getY() + 3 gives the lower y bound.
						SortableVector matchingHits = getSelectedHits(
								theGraph.getXValue(e.getX() - 3), 
								theGraph.getXValue(e.getX() + 3), 
								theGraph.getYValue(e.getY() + 3), 
								theGraph.getYValue(e.getY() - 3), 
								false
							);
						if (matchingHits.size() > 0) {
							// While the cursor is over a hit, the tooltip appears at once and
							// stays until the cursor moves off. Otherwise the captured delays are
							// restored and the tooltip cleared.
							ToolTipManager.sharedInstance().setInitialDelay(0);
							ToolTipManager.sharedInstance().setReshowDelay(0);
							ToolTipManager.sharedInstance().
								setDismissDelay(Integer.MAX_VALUE);
							theGraph.popupHit(matchingHits, output, e);
						}
						else {
							ToolTipManager.sharedInstance().setInitialDelay(initialDelay);
							ToolTipManager.sharedInstance().setReshowDelay(reshowDelay);
							ToolTipManager.sharedInstance().setDismissDelay(dismissDelay);							
							theGraph.setToolTipText(null);
						}
					}
					catch (InterruptedException ie) {}
				}
			}
		});
		
		theGraph.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					theGraph.popup(e);
				}
			}
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					theGraph.popup(e);
				}
			}
			public void mouseClicked(MouseEvent e) {
				if (individualHits.isSelected()
						&& e.getClickCount() == 2) {
					// A double-click uses a tighter box of plus or minus 2 pixels and lists the
					// matching hits in the table view.
					showHitDetails(theGraph.getXValue(e.getX() - 2),
							theGraph.getXValue(e.getX() + 2),
							theGraph.getYValue(e.getY() + 2),
							theGraph.getYValue(e.getY() - 2), false);
				}
			}
		});
		
		//set up context menu
		JMenuItem showRecordedDetails = new JMenuItem(STR_RECORDED_DETAILS);
		theGraph.setDetailsPopupMenu(showRecordedDetails);
		
		ProgressGraphMouseListener.setListeners(theGraph);
		theGraph.setDrawDots(true);
		theGraph.setDrawLines(false);
		theGraph.setLogScale(logScaleCheck.isSelected());
		theGraph.setZoomPopupMenu(getZoomItem());
		theGraph.setHitsPopupMenu(getHitsTableItem());
		theGraph.setHitErrorsPopupMenu(getHitErrorsTableItem());
		theGraph.setOriginalPopupMenu(getOrigSizeItem());
		theGraph.setDetailsPopupMenu(getShowDetailsItem());
		theGraph.setParentPopupMenuLink(this);
		// The x label is fixed to completion time whatever xParam holds, matching the x values
		// built above.
		theGraph.setXLabel(PARAM_TESTS_COMP_TIME);
		theGraph.setYLabel("");
		theGraph.adjustLimits();
		
		return theGraph;
	}
	
	protected ProgressGraphPointShape getTestShape() {
		return new ProgressGraphPointShape(
				ProgressGraphPointShape.Shape.ROUND, 7, 125);
	}
	
	protected ProgressGraphPointShape getTransactionShape() {
		return new ProgressGraphPointShape(
				ProgressGraphPointShape.Shape.SQUARE, 10, 125);
	}
	
	/**
	 * Retrieves whether this output is formatted in the high throughput input
	 * style.
	 * 
	 * @return true if any merged instance output was run in high throughput
	 * mode
	 */
	protected boolean isInHighThroughputMode() {
		// A single instance in mode 1 is enough to switch the whole graph to the high-throughput
		// parameter set.
		boolean highThroughput = false;
		Iterator i = output.getMergedOutput().getInstanceOutputs().iterator();
		MergedInstanceOutput mio;
		while (i.hasNext()) {
			mio = (MergedInstanceOutput) i.next();
			//execution mode 1 is high throughput
			if (mio.getExecMode().getValue() == 1) {
				highThroughput = true;
				break;
			}
		}
		return highThroughput;
	}
	
	/**
	 * Displays the hit details of a single point of a horizontal progress graph.
	 * 
	 * @param xLeft		the starting x value
	 * @param xRight	the ending x value
	 * @param yBottom	the starting y value
	 * @param yTop 		the ending y value
	 * @param errorsOnly	show only the hits that resulted in errors
	 */
	public void showHitDetails(double xLeft, double xRight, double yBottom, 
			double yTop, boolean errorsOnly) {
		try {
			SortableVector matchingHits = getSelectedHits(xLeft, xRight, yBottom, 
					yTop, errorsOnly);
			if (matchingHits.size() > 0) {
				DetailedReportTableView tableView = parentView.getTableView();
	
				tableView.showHits(matchingHits, output);
				tableView.bringToFront();
			}
		}
		catch (InterruptedException ie) {}
	}
	
	/**
	 * Retrieves the selected hits using the given parameters.
	 * 
	 * @param xLeft	the starting x value in seconds
	 * @param xRight	the ending x value in seconds
	 * @param yBottom	the starting y value
	 * @param yTop 		the ending y value
	 * @param errorsOnly	show only the hits that resulted in errors
	 * @return the list of matching hits
	 */
	protected SortableVector getSelectedHits(double xLeft, double xRight, 
			double yBottom, double yTop, boolean errorsOnly) throws InterruptedException {
		Map testMap = SingleOutputNameResolver.getTestNameMap(output.getMergedOutput());
		SortableVector matchingHits = new SortableVector();
		
		//must use the exact hit list the graph is showing
		LoadTestOutputView topView = (LoadTestOutputView) parentView.getParentView().getSimOutputView();
		FilterView filterView = topView.getFilterView();
		RawOutputFilter rawFilter = parentView.getRawOutputFilter(filterView, testMap);
		Vector hits = parentView.getSingleHits(rawFilter);
		
		final DetailedReportFilter helper = new DetailedReportFilter();
		// The y value is read with the current yParam selection. Changing yParam rebuilds the hits
		// graph, so the bounds and the values use the same parameter.
		int typeNum = helper.getTypeNumeric(yParam.getSelectedItem().toString());
		long completionTime;
		long value;
		Object displayed;
		Hashtable displayedMap = getDisplayedHitTypes();
		for (int i = 0; i < hits.size(); i++) {
			SingleOutput so = (SingleOutput) hits.elementAt(i);
			value = helper.getValue(so, typeNum);
			completionTime = so.getCompletionTime();
			
			// A state without a Boolean entry never matches, which covers states whose series was
			// never built. The x and y bounds are inclusive here, unlike the strict bounds in
			// getSelectedPoints.
			int stateKey = so.getState();
			if (SHOW_TRANSACTIONS && so.getHitOutput() instanceof TransactionOutputProvider) {
				stateKey += 3;
			}
			displayed = displayedMap.get(new Integer(stateKey));
			if (displayed instanceof Boolean
					&& ((Boolean) displayed).booleanValue()
					&& value >= yBottom && value <= yTop
					&& completionTime >= xLeft * 1000
					&& completionTime <= xRight * 1000
					) {
				if (errorsOnly) {
					//state 1 is an error
					if (so.getState() == 1) {
						matchingHits.add(so);
					}
				}
				else {
					matchingHits.add(so);
				}
			}
		}
		
		return matchingHits;
	}
	
	/**
	 * Retrieves the selected graph points using the given parameters.
	 * 
	 * @param xLeft	the starting x value
	 * @param xRight	the ending x value
	 * @param yBottom	the starting y value
	 * @param yTop 		the ending y value
	 * @return the list of matching graph points
	 */
	protected Vector[] getSelectedPoints(Vector<GraphPoint> selectedPoints, 
			Vector<String> selectedTitles, double xLeft, double xRight, double yBottom, double yTop) {
		// Graph i is labelled yLabels[i], so the displayed flags, the point stacks and yLabels
		// must have matching lengths. The bounds are strict here.
		FixedSizeStack[] graphs = parentView.getGraphView().getGraph().getPoints();
		FixedSizeStack graphPoints;
		boolean[] displayed = parentView.getGraphView().getGraph().getDisplayedGraphs();

		GraphPoint gp;
		for (int i = 0; i < graphs.length; i++) {
			if (displayed[i]) {
				graphPoints = graphs[i];
				for (int j = 0; j < graphPoints.size(); j++) {
					gp = (GraphPoint) graphPoints.elementAt(j);
					if (gp.x > xLeft && gp.x < xRight
							&& gp.y > yBottom && gp.y < yTop
							) {
						selectedPoints.add(gp);
						selectedTitles.add(yLabels[i]);
					}
				}
			}
		}

		return new Vector[] {selectedPoints, selectedTitles};
	}
	
	/**
	 * Gets a map of hit types to booleans indicating whether or not they are
	 * displayed.
	 * 
	 * @return a Hashtable mapping hit test types to booleans indicating whether
	 * or not they are displayed. The hit type is defined in SingleOutput, and
	 * transaction series use the hit type plus 3. The
	 * Boolean is true of the hit type is being actively displayed.
	 */
	protected Hashtable getDisplayedHitTypes() {
		Hashtable map = new Hashtable();
		Object key;
		boolean[] displayed = theGraph.getDisplayedGraphs();
		// Flag i must belong to yHitLabels[i]. On a length mismatch an empty map is returned, and
		// getSelectedHits then matches no hit.
		if (displayed.length == yHitLabels.length) {
			for (int i = 0; i < yHitLabels.length; i++) {
				key = null;
				if (yHitLabels[i].equals(HIT_SUCCESS)) {
					key = new Integer(0);
				}
				else if (yHitLabels[i].equals(HIT_FAILURE)) {
					key = new Integer(1);
				}
				else if (yHitLabels[i].equals(HIT_UNVERIFIED)) {
					key = new Integer(2);
				}
				else if (yHitLabels[i].equals(TRANSACTION_SUCCESS)) {
					key = new Integer(3);
				}
				else if (yHitLabels[i].equals(TRANSACTION_FAILURE)) {
					key = new Integer(4);
				}
				else if (yHitLabels[i].equals(TRANSACTION_UNVERIFIED)) {
					key = new Integer(5);
				}
				if (key != null) {
					map.put(key, new Boolean(displayed[i]));
				}
				else {
					Log.firewall("Unexpected value");
				}
			}
		}
		else {
			AppLogger.firewall(STR_ARRAY_SIZE_MISMATCH);
		}
		return map;
	}
	
	/**
	 * Shows the hits graph.
	 * 
	 * @param filter the filter that will affect the results
	 */
	public void showHits(OutputFilter filter) {
		try {
			theGraph = getHitsGraph(yParam.getSelectedItem().toString(), filter);
			if (output.getConfiguration() != null) {
				// Colors are handled in the same order as in showGraph: configuration colors
				// first, then copied into the report.
				restoreConfigHitColors();
				saveReportHitColors();
			}
			else {
				restoreReportHitColors();
			}
			if (getLoadTestViewConfig() != null) {
				JMenuItem saveInReportItem = new JMenuItem(STR_IN_REPORT_ONLY);
				Runnable saveInReportRunnable = new Runnable() {
					public void run() {
						saveReportHitColors();
					}
				};
				JMenuItem saveInConfigItem = new JMenuItem(STR_IN_REPORT_AND_CONFIG);
				Runnable saveInConfigRunnable = new Runnable() {
					public void run() {
						saveReportHitColors();
						saveConfigHitColors();
					}
				};
				Hashtable colorItems = new Hashtable();
				colorItems.put(saveInReportItem, saveInReportRunnable);
				colorItems.put(saveInConfigItem, saveInConfigRunnable);
				theGraph.setChangeColorMenuItems(colorItems);
			}
			
			//check the first graph only if no other graphs are selected
			boolean[] displayFlags = getSavedHitSelection();
			boolean selectedAtLeastOne = false;
			for (int i = 0; i < displayFlags.length; i++) {
				selectedAtLeastOne = displayFlags[i];
				if (selectedAtLeastOne) {
					break;
				}
			}
			// The hits graph has no series when no hit passes the filter, so index 0 is set only
			// when it exists.
			if (!selectedAtLeastOne && displayFlags.length > 0) {
				displayFlags[0] = true;
			}
			theGraph.setDisplayedGraphs(displayFlags);
			
			JPanel theLegend = theGraph.activeLegend(theGraph.getGraphNames(),
				theGraph.getDisplayedGraphs(), this, new FlowLayout(FlowLayout.LEFT, 5, 0));
			
			graphPanel.removeAll();
			graphPanel.add(theGraph, "Center");
			graphPanel.add(theLegend, "South");
			revalidate();
			repaint();
		}
		catch (InterruptedException ie) {}
	}
	
	/**
	 * Creates a line graph with one line for each output parameter.
	 * 
	 * @param xLabel	the parameter to use along the x-axis
	 * @param outputNames	modified on exit. Contains the labels used for the drawn graphs
	 * @param filter	the filter settings.
	 */
	public LoadTestGraph getOverlayedGraph(String xLabel, Vector outputNames, 
			OutputFilter filter) {
		// A null list is replaced locally, so the caller does not receive the labels.
		if (outputNames == null) {
			outputNames = new Vector();
		}
		
		// pointArray keeps the unreduced points, and reduceGraphPoints averages from it.
		pointArray = getPointArray(xLabel, outputNames, filter);
			
		LoadTestGraph graph = new LoadTestGraph(null, (String[]) outputNames.toArray(
				new String[0]), pointArray);
		theGraph = graph;
	        	   
		graph.setXLabel(xLabel);
		graph.setYLabel("");
	
		return graph;
	}
	
	/**
	 * Shows the hits graph while displaying the hits processing.
	 * 
	 * @param filter the filter settings
	 */
	protected Thread showHitsProgress(final OutputFilter filter) {
		Thread actionThread = null;
		ObjectRunnable r = new ObjectRunnable() {
			public void run(Object obj) {
				showHits(filter);
			}
		};
		try {
			ProgressAction progress = null;
			if (shouldShowHitsProgress()) {
				progress = new ProgressAction(r, STR_APPLYING_FILTERS, "");
				// Progress from getHitsGraph reaches progressListeners. The list is reset only
				// when a dialog is shown, which happens above SINGLE_HITS_PROGRESS_LIM hits.
				progressListeners.removeAllElements();
				progressListeners.add(progress);
			}
			actionThread = parentView.runAction(r, progress);
		}
		catch (InterruptedException ie) {}
		return actionThread;
	}
	
	/**
	 * Shows the requested graph while displaying the calculation status.
	 * 
	 * @param filter the filter settings.
	 */
	public Thread showGraphProgress(final OutputFilter filter) {
		ObjectRunnable r = new ObjectRunnable() {
			public void run(Object obj) {
				showGraph(filter);
			}
		};
		
		ProgressAction progress = null;
		if (parentView.shouldShowGraphProgress()) {
			progress = new ProgressAction(r, STR_APPLYING_FILTERS, "");
			// Listeners on FileRawOutput are static, so clearing them drops any left by earlier
			// actions, and only the new dialog receives loading progress. With no dialog, progress
			// stays null and earlier listeners remain.
			FileRawOutput.removeAllProgressListeners();
			FileRawOutput.addProgressListener(progress);
		}
		return parentView.runAction(r, progress);
	}
	
	/**
	 * Determines whether the hits progress dialog should be shown.
	 * 
	 * @return true if there are more than SINGLE_HITS_PROGRESS_LIM hits
	 */
	private boolean shouldShowHitsProgress() throws InterruptedException {
		// All single outputs are counted regardless of the filter. More than 10000 shows the
		// dialog; exactly 10000 does not.
		boolean showProgress = output.getRawOutput().getAllSingleOutputs(0).size()
				> SINGLE_HITS_PROGRESS_LIM;
		return showProgress;
	}
		
	/**
	 * A change has been made in the filter. Redraws the hits graph or the
	 * overlayed graph, whichever is being viewed.
	 */
	public Thread filterChanged(OutputFilter filter) {
		// This redraws whichever graph the hits check box selects and returns the background
		// thread.
		Thread actionThread = null;
		if (individualHits.isSelected()) {
			actionThread = showHitsProgress(filter);
		}
		else {
			actionThread = showGraphProgress(filter);
		}
		return actionThread;
	}
	
	/**
	 * Retrieves the overlayed graph points
	 * 
	 * @param xLabel the parameter to use along the x-axis
	 * @param outputNames modified to contain the labels used for the drawn graphs
	 * @param filter the filter settings
	 * @return an array of point arrays
	 */
	public SortableVector[] getPointArray(final String xLabel, Vector outputNames, 
			OutputFilter filter) {
		// The name order fixes the order of the returned series, and later of yLabels. High
		// throughput mode yields 8 names and normal mode 7, so the list is never empty.
		if (outputNames == null) {
			outputNames = new Vector();
		}
		else {
			outputNames.removeAllElements();
		}
		
		//add outputs requested by graph
		if (!isInHighThroughputMode()) {
			outputNames.add(PARAM_TESTS_COMPLETED);
			outputNames.add(PARAM_TESTS_STARTED);
			outputNames.add(PARAM_TESTS_ERRORS);
			outputNames.add(PARAM_VIRT_USERS);
			outputNames.add(PARAM_MAX_TIME);
			outputNames.add(PARAM_MIN_TIME);
			outputNames.add(PARAM_AVG_TIME);
		}
		else {
			outputNames.add(PARAM_TOTAL_TESTS_COMPLETED);
			outputNames.add(PARAM_VERIFIED_TESTS_COMPLETED);
			outputNames.add(PARAM_TOTAL_TESTS_STARTED);
			outputNames.add(PARAM_TOTAL_VIRT_USERS);
			outputNames.add(PARAM_VERIFIED_TESTS_ERRORS);
			outputNames.add(PARAM_VERIFIED_MAX_TIME);
			outputNames.add(PARAM_VERIFIED_MIN_TIME);
			outputNames.add(PARAM_VERIFIED_AVG_TIME);
		}
		
		//now get the output filtered graph points
		RawOutput rawOut = output.getRawOutput();
		// This view is passed as the KeyExtractor, so keys come from getKey with the
		// verified-machines filter.
		SortableVector[] points = rawOut.getGraphPoints(xLabel, outputNames, filter, this);
		return points;
	}
	
	/**
	 * Removes points from a graph to reduce the density of points along the curve.
	 * 
	 * @param pointAverage	the number of points averaged into each drawn point
	 */
	public void reduceGraphPoints(int pointAverage) {
		// Averages of zero or below leave the graph untouched. Each call averages the unreduced
		// pointArray, so calls do not compound: averaging by 4 after averaging by 2 still groups 4
		// original points.
		if (pointAverage > 0) {
			SortableVector[] newData = null;
			if (pointAverage != 1) {
				newData = new SortableVector[pointArray.length];
				for (int i = 0; i < pointArray.length; i++) {
					newData[i] = getAverages(pointArray[i], pointAverage);
				}
			}
			else {
				// An average of 1 shows the unreduced points as they are.
				newData = pointArray;
			}
			
			theGraph.setData(newData, false);
			theGraph.adjustLimits();
			theGraph.revalidate();
			theGraph.repaint();
		}
	}
	
	/**
	 * Averages groups of consecutive points and returns a SortableVector with one
	 * point per group, plus the original first and last points.
	 *
	 * @param originalPoints
	 * @param pointAvg  the number of original points averaged into each point.
	 * @return a SortableVector of GraphPoints
	 */
	protected SortableVector getAverages(Vector originalPoints, int pointAvg) {
		// A group size above half the point count collapses every point into one group, so 10
		// points with pointAvg 6 become one group of 10. originalPoints must hold at least one
		// point, because firstElement and lastElement further down throw on an empty vector.
		if (pointAvg > originalPoints.size() / 2) {
			pointAvg = originalPoints.size();
		}
		// The group count is rounded up so a short last group is kept. For example, 10 points with
		// pointAvg 3 give ceil(10 / 3.0) = 4 groups of 3, 3, 3 and 1 points.
		int avgPointsSize = (int) Math.ceil(originalPoints.size() / (double) pointAvg);
		double sum = 0d;
		int count = 0;
		SortableVector avgPoints = new SortableVector(avgPointsSize, 10);
		for (int ia = 0; ia < avgPointsSize; ia++) {
			int startInd = ia * pointAvg;
			count = 0;
			sum = 0d;
			if (startInd < originalPoints.size()) {
				// count ends as the number of points actually summed. It is below pointAvg only
				// for a short last group.
				for (count = 0; count < pointAvg; count++) {
					int curPointInd = startInd + count;
					if (curPointInd >= originalPoints.size()) {
						break;
					}
					GraphPoint gp = (GraphPoint) originalPoints.elementAt(curPointInd);
					sum += gp.y;
				}
				
				//the x value lies midway between the group's first point and the next one
				GraphPoint leftGP = (GraphPoint) originalPoints.elementAt(startInd);
				GraphPoint rightGP = null;
				if (startInd + count < originalPoints.size()) {
					rightGP = (GraphPoint) originalPoints.elementAt(startInd + count);
				}
				else {
					// The last group has no following point, so the last original point is used. A
					// one-point last group is then drawn exactly at that point's x. A group at x
					// 0, 1, 2 followed by x 3 is drawn at x 1.5.
					rightGP = (GraphPoint) originalPoints.lastElement();
				}
				if (count > 0) {
					double y = sum / count;
					if (Double.isInfinite(y) || Double.isNaN(y)) {
						System.out.println(sum + " " + count);
					}
					avgPoints.add(new GraphPoint(leftGP.x + (rightGP.x - leftGP.x) / 2d, y));
				}
				else {
					Log.firewall("Unexpected value");
				}
			}
		}
		
		//always draw original first and last points
		GraphPoint origFirst = (GraphPoint) originalPoints.firstElement();
		GraphPoint origLast = (GraphPoint) originalPoints.lastElement();
		// A single averaged point is stretched into a flat line from the first to the last
		// original x at its own y. Otherwise the original endpoints are added unchanged, so 4
		// averaged points give 6 returned points.
		if (avgPoints.size() == 1) {
			GraphPoint avgPoint = (GraphPoint) avgPoints.firstElement();
			avgPoints.add(0, new GraphPoint(origFirst.x, avgPoint.y));
			avgPoints.add(new GraphPoint(origLast.x, avgPoint.y));
		}
		else {
			avgPoints.add(0, origFirst);
			avgPoints.add(origLast);
		}
		
		return avgPoints;
	}
	
	//--------------------------------------------------------------------------
	// COMPONENT COLOR MANAGEMENT 
	//--------------------------------------------------------------------------	
	
	/**
	 * Save the current color set configuration for the graph, if there is one.
	 */
	protected void saveConfigColors() {
		LoadTestViewConfig ltViewConfig = getLoadTestViewConfig();
		if (ltViewConfig != null) {
			// Only colors marked custom are stored, keyed by series label.
			for (int i = 0; i < yLabels.length; i++) {
				if (theGraph.isCustomColor(i)) {
					ltViewConfig.getReportColors().setColor(yLabels[i], 
							theGraph.getColor(i));
				}
			}
		}
	}
	
	/**
	 * Restore the color set configuration for the graph, if there is one.
	 */
	protected void restoreConfigColors() {
		LoadTestViewConfig ltViewConfig = getLoadTestViewConfig();
		Color color;
		if (ltViewConfig != null) {
			for (int i = 0; i < yLabels.length; i++) {
				color = ltViewConfig.getReportColors().getColor(yLabels[i]);
				if (color != null && theGraph != null) {
					theGraph.setColor(i, color);
				}
			}
		}
	}
	
	/**
	 * Save the current color set configuration for this report.
	 */
	protected void saveReportColors() {
		LoadTestOutputViewConfig outViewConfig = (LoadTestOutputViewConfig) 
			output.getViewConfiguration();
		for (int i = 0; i < yLabels.length; i++) {
			if (theGraph.isCustomColor(i)) {
				outViewConfig.getColors().setColor(yLabels[i], 
						theGraph.getColor(i));
			}
		}
	}
	
	/**
	 * Restore the color set configuration for the graph, if there is one.
	 */
	protected void restoreReportColors() {
		LoadTestOutputViewConfig outViewConfig = (LoadTestOutputViewConfig) 
			output.getViewConfiguration();
		Color color;
		for (int i = 0; i < yLabels.length; i++) {
			color = outViewConfig.getColors().getColor(yLabels[i]);
			if (color != null && theGraph != null) {
				theGraph.setColor(i, color);
			}
		}
	}
	
	/**
	 * Save the current color set configuration for the hit graph, 
	 * if there is one.
	 */
	protected void saveConfigHitColors() {
		LoadTestViewConfig ltViewConfig = getLoadTestViewConfig();
		if (ltViewConfig != null) {
			for (int i = 0; i < yHitLabels.length; i++) {
				if (theGraph.isCustomColor(i)) {
					ltViewConfig.getReportHitColors().setColor(yHitLabels[i], 
							theGraph.getColor(i));
				}
			}
		}
	}
	
	/**
	 * Restore the color set configuration for the hit graph, if there is one.
	 */
	protected void restoreConfigHitColors() {
		LoadTestViewConfig ltViewConfig = getLoadTestViewConfig();
		Color color;
		if (ltViewConfig != null) {
			for (int i = 0; i < yHitLabels.length; i++) {
				color = ltViewConfig.getReportHitColors().getColor(yHitLabels[i]);
				if (color != null && theGraph != null) {
					theGraph.setColor(i, color);
				}
			}
		}
	}
	
	/**
	 * Save the current color set configuration for the hit graph in this report.
	 */
	protected void saveReportHitColors() {
		LoadTestOutputViewConfig outViewConfig = (LoadTestOutputViewConfig) 
			output.getViewConfiguration();
		for (int i = 0; i < yHitLabels.length; i++) {
			if (theGraph.isCustomColor(i)) {
				outViewConfig.getHitColors().setColor(yHitLabels[i], 
						theGraph.getColor(i));
			}
		}
	}
	
	/**
	 * Restore the color set configuration for the hit graph, if there is one.
	 */
	protected void restoreReportHitColors() {
		LoadTestOutputViewConfig outViewConfig = (LoadTestOutputViewConfig) 
			output.getViewConfiguration();
		Color color;
		for (int i = 0; i < yHitLabels.length; i++) {
			color = outViewConfig.getHitColors().getColor(yHitLabels[i]);
			if (color != null && theGraph != null) {
				theGraph.setColor(i, color);
			}
		}
	}
	
	/**
	 * Save the current graph selection
	 */
	protected void saveGraphSelection() {
		LoadTestOutputViewConfig outViewConfig = (LoadTestOutputViewConfig) 
			output.getViewConfiguration();
		if (outViewConfig != null) {
			for (int i = 0; i < yLabels.length; i++) {
				outViewConfig.setGraphSelection(yLabels[i], theGraph.getDisplayedGraphs()[i]);
			}
		}
	}
	
	/**
	 * Retrieve a saved report graph selection.
	 * 
	 * @return	an array of boolean values indicating whether or not the graph is selected.
	 */
	protected boolean[] getSavedGraphSelection() {
		LoadTestOutputViewConfig outViewConfig = (LoadTestOutputViewConfig) 
			output.getViewConfiguration();
		// There is one flag per point graph label. Without a report view config all flags start
		// false, and showGraph turns the first one on.
		boolean[] selection = new boolean[yLabels.length];
		if (outViewConfig != null) {
			for (int i = 0; i < yLabels.length; i++) {
				selection[i] = outViewConfig.isGraphSelected(yLabels[i]);
			}
			return selection;
		}
		return selection;
	}
	
	/**
	 * Save the current hit selection
	 */
	protected void saveHitSelection() {
		LoadTestOutputViewConfig outViewConfig = (LoadTestOutputViewConfig) 
			output.getViewConfiguration();
		if (outViewConfig != null) {
			for (int i = 0; i < yHitLabels.length; i++) {
				outViewConfig.setHitGraphSelection(yHitLabels[i], theGraph.getDisplayedGraphs()[i]);
			}
		}
	}
	
	/**
	 * retrieve a saved report hit selection
	 * @return
	 */
	protected boolean[] getSavedHitSelection() {
		LoadTestOutputViewConfig outViewConfig = (LoadTestOutputViewConfig) 
			output.getViewConfiguration();
		// There is one flag per hit series label. Without a report view config all flags start
		// false, and showHits turns the first one on.
		boolean[] selection = new boolean[yHitLabels.length];
		if (outViewConfig != null) {
			selection = theGraph.getDisplayedGraphs();
			for (int i = 0; i < yHitLabels.length; i++) {
				selection[i] = outViewConfig.isHitGraphSelected(yHitLabels[i]);
			}
			return selection;
		}
		return selection;
	}
	
	public void setHitSelection(boolean[] selection) {
		LoadTestOutputViewConfig outViewConfig = (LoadTestOutputViewConfig) 
			output.getViewConfiguration();
		if (outViewConfig != null) {
			for (int i = 0; i < yHitLabels.length; i++) {
				outViewConfig.setHitGraphSelection(yHitLabels[i], selection[i]);
			}
		}
	}
	
	/**
	 * If there is a view configuration embedded in the configuration associated with
	 * the raw output, return it.
	 * 
	 * @return	the view config, if one exists. Otherwise null.
	 */
	protected LoadTestViewConfig getLoadTestViewConfig() {
		LoadTestViewConfig viewConfig = null;
		SimulatorConfiguration config = output.getConfiguration();
		if (config != null) {
			viewConfig = (LoadTestViewConfig) config.getViewConfig();
		}
		return viewConfig;
	}
	
	/**
	 * Colors and selection are saved for whichever graph is showing, keyed by series label rather
	 * than by index. Always returns false.
	 */
	public boolean legendStateChanged() {
		if (individualHits.isSelected()) {
			saveReportHitColors();
			saveHitSelection();
		}
		else {
			saveReportColors();
			saveGraphSelection();
		}
		return false;
	}
	
	/**
	 * Allow the user to select which graphs to view after the data has been downloaded.
	 */
	public void modifyGraphSelection() {
		// Only a JFrame or JDialog ancestor can own the dialog; otherwise the mismatch is logged
		// and nothing is shown.
		Component parent = IndependentModalDialog.getParentWindow(this);
		ProgressGraphLegend legend =
			new ProgressGraphLegend(theGraph, null, theGraph.getGraphNames());
		OkCancelDialog selectGraphDialog = null;
		if (parent instanceof JFrame) {
			selectGraphDialog = new OkCancelDialog((JFrame) parent, legend,
					STR_SELECT_GRAPHS, true);
		}
		else if (parent instanceof JDialog) {
			selectGraphDialog = new OkCancelDialog((JDialog) parent, legend,
					STR_SELECT_GRAPHS, true);
		}
		else {
			AppLogger.firewall(NL_NO_PARENT);
			return;
		}
		selectGraphDialog.display();
	}
	
	/**
	 * Retrieves the graph's zoom item.
	 * 
	 * @return
	 */
	protected JMenuItem getZoomItem() {
		JMenuItem zoom = new JMenuItem(STR_ZOOM_SELECTION);
		zoom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				theGraph.resizeToSelection();
			}
		});
		return zoom;
	}
	
	/**
	 * Retrieves the graph's original size item.
	 * 
	 * @return
	 */
	protected JMenuItem getOrigSizeItem() {
		JMenuItem original = new JMenuItem(STR_ORIGINAL_SIZE);
		original.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				theGraph.adjustLimits();
				theGraph.revalidate();
				theGraph.repaint();
			}
		});
		return original;
	}	
	
	/**
	 * Retrieves the "show details" item.
	 * 
	 * @return
	 */
	protected JMenuItem getShowDetailsItem() {
		JMenuItem showDetails = new JMenuItem(STR_RECORDED_DETAILS);
		showDetails.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				double[] bounds = theGraph.getSelectionBounds();
				// Point keeps integer coordinates, so the x limits are rounded: 1.4 and 7.6 become
				// 1 and 8. Without a selection, the range 0 to Integer.MAX_VALUE covers every x.
				final Point limits = new Point();
				if (bounds != null) {
					limits.setLocation(bounds[0], bounds[2]);
				}
				else {
					limits.setLocation(0, Integer.MAX_VALUE);
				}
				
				ObjectRunnable runnable = new ObjectRunnable() {
					public void run(Object obj) {
						try {
							showDetails(limits);
						}
						catch (InterruptedException ie) {}
					}
				};
				parentView.runAction(runnable);
			}
		});
		return showDetails;
	}
	
	/**
	 * Displays the details of all points in this graph.
	 * 
	 * @param limits the x limits of the graphpoints to show
	 */
	public void showDetails(Point limits) throws InterruptedException {
		DetailedReportTableView tableView = parentView.getTableView();
		tableView.showDetails(output, limits.getX(), limits.getY());
		tableView.bringToFront();
	}
	
	/**
	 * Retrieves the graph's "hits table" item.
	 * 
	 * @return
	 */
	protected JMenuItem getHitsTableItem() {
		JMenuItem showHitTable = new JMenuItem(STR_SHOW_INDIVIDUAL_HITS);
		showHitTable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				double[] bounds = theGraph.getSelectionBounds();
				// Selection bounds are ordered x-low, y-low, x-high, y-high. This handler expects
				// a selection to exist.
				showHitDetails(bounds[0], bounds[2], bounds[1], 
						bounds[3], false);
			}
		});
		return showHitTable;
	}
	
	/**
	 * Retrieves the graph's "hit errors table" item.
	 * 
	 * @return
	 */
	protected JMenuItem getHitErrorsTableItem() {
		JMenuItem showHitErrorsTable = new JMenuItem(STR_SHOW_INDIVIDUAL_HIT_ERRORS);
		showHitErrorsTable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				double[] bounds = theGraph.getSelectionBounds();
				// This uses the same bounds layout, and with errorsOnly set only state 1 hits are
				// listed.
				showHitDetails(bounds[0], bounds[2], bounds[1],
						bounds[3], true);
			}
		});
		return showHitErrorsTable;
	}
	
	/**
	 * Show the point-collapsed graph.
	 * 
	 * @param filter the filter settings
	 */
	public void showGraph(OutputFilter filter) {
		// This re-adds the graph points panel if it was left open.
		if (graphPointsBtn != null) {
			graphPointsBtn.setEnabled(true);
		}
		if (graphPointsExpanded) {
			allControls.add(graphPointsPanel, "Center");
		}
		String xLabel = xParam.getSelectedItem().toString();	
		
		//now show the graph
		Vector outputNames = new Vector();
		// getOverlayedGraph replaces theGraph and pointArray, and reduceGraphPoints needs both, so
		// this call must come first.
		theGraph = getOverlayedGraph(xLabel, outputNames, filter);
		ExtendedControlsOptions options = ((LoadTestOutputViewConfig) output.
				getViewConfiguration()).getExtendedOptions();
		if (options != null) {
			reduceGraphPoints(options.getAverageValue());
		}
		
		//these labels will be for the graph legend, and also any archived
		//points and their owners
		yLabels = new String[outputNames.size()];
		for (int i = 0; i < outputNames.size(); i++) {
			yLabels[i] = outputNames.elementAt(i).toString();
		}
		
		//add color change menu items
		if (getLoadTestViewConfig() != null) {
			JMenuItem saveInReportItem = new JMenuItem(STR_IN_REPORT_ONLY);
			Runnable saveInReportRunnable = new Runnable() {
				public void run() {
					saveReportColors();
				}
			};
			JMenuItem saveInConfigItem = new JMenuItem(STR_IN_REPORT_AND_CONFIG);
			Runnable saveInConfigRunnable = new Runnable() {
				public void run() {
					saveReportColors();
					saveConfigColors();
				}
			};
			Hashtable colorItems = new Hashtable();
			colorItems.put(saveInReportItem, saveInReportRunnable);
			colorItems.put(saveInConfigItem, saveInConfigRunnable);
			theGraph.setChangeColorMenuItems(colorItems);
		}
		
		//check the first graph only if no other graphs are selected
		boolean[] displayFlags = getSavedGraphSelection();
		boolean selectedAtLeastOne = false;
		for (int i = 0; i < displayFlags.length; i++) {
			selectedAtLeastOne = displayFlags[i];
			if (selectedAtLeastOne) {
				break;
			}
		}
		// displayFlags has one entry per parameter name, always at least 7, so index 0 exists.
		if (!selectedAtLeastOne) {
			displayFlags[0] = true;
		}
		
		JPanel theLegend = theGraph.activeLegend(yLabels, displayFlags, 
				this, new FlowLayout(FlowLayout.LEFT, 5, 0));
		
		//large legends are wrapped in a scroll pane
		if (yLabels.length > 20) {
			JScrollPane scroll = new JScrollPane(theLegend, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			JPanel wrapperPanel = new JPanel(new BorderLayout()) {
				public Dimension getPreferredSize() {
					return new Dimension(400, 150);
				}
			};
			wrapperPanel.add(scroll, "Center");
			theLegend = wrapperPanel;
		}
		
		theGraph.adjustLimits();
		theGraph.setLogScale(logScaleCheck.isSelected());
		theGraph.setFillGraphAreas(fillGraphAreas.isSelected());
		theGraph.setZoomPopupMenu(getZoomItem());
		theGraph.setOriginalPopupMenu(getOrigSizeItem());
		theGraph.setDetailsPopupMenu(getShowDetailsItem());
		theGraph.setParentPopupMenuLink(this);
		ProgressGraphMouseListener.setListeners(theGraph);
		graphPanel.removeAll();
		graphPanel.add(theGraph, "Center");
		graphPanel.add(theLegend, "South");
		
		// When a configuration exists, its colors override and are then copied into the report
		// config; otherwise the report's own colors apply. This must follow the yLabels
		// assignment, since both paths index by yLabels.
		if (output.getConfiguration() != null) {
			restoreConfigColors();
			saveReportColors();
		}
		else {
			restoreReportColors();
		}
		
		final int initialDelay = ToolTipManager.sharedInstance().getInitialDelay();
		final int reshowDelay = ToolTipManager.sharedInstance().getReshowDelay();
		final int dismissDelay = ToolTipManager.sharedInstance().getDismissDelay();
		theGraph.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				if (!individualHits.isSelected()) {
					Vector<GraphPoint> selectedPoints = new Vector<GraphPoint>();
					Vector<String> selectedTitles = new Vector<String>();
					getSelectedPoints(selectedPoints, selectedTitles,
							theGraph.getXValue(e.getX() - 2),
							theGraph.getXValue(e.getX() + 2),
							theGraph.getYValue(e.getY() + 2), 
							theGraph.getYValue(e.getY() - 2)
						);
					if (selectedPoints.size() > 0) {
						ToolTipManager.sharedInstance().setInitialDelay(0);
						ToolTipManager.sharedInstance().setReshowDelay(0);
						ToolTipManager.sharedInstance().
							setDismissDelay(Integer.MAX_VALUE);
						theGraph.popupGraphPoint(selectedPoints, selectedTitles, output);
					}
					else {
						ToolTipManager.sharedInstance().setInitialDelay(initialDelay);
						ToolTipManager.sharedInstance().setReshowDelay(reshowDelay);
						ToolTipManager.sharedInstance().setDismissDelay(dismissDelay);
						theGraph.setToolTipText(null);
					}
				}
			}
		});
		
		revalidate();
		repaint();
	}
	
	/**
	 * Retrieves the view's graph panel.
	 * 
	 * @return the view's graph panel
	 */
	public JPanel getGraphPanel() {
		return graphPanel;
	}
	
	/**
	 * Retrieves the checkbox used to determine whether to show the individual
	 * hit graph or the progress graph.
	 * 
	 * @return a checkbox used to determine whether to show the individual hit
	 * graph or the progress graph
	 */
	public JCheckBox getIndividualHitsCheckBox() {
		return individualHits;
	}
	
	/**
	 * Get the currently visible graph, whether or not it is a hit graph.
	 * 
	 * @return the viewable graph, null if none yet exists.
	 */
	public LoadTestGraph getGraph() {
		return theGraph;
	}
	
	/**
	 * Retrieves the point average control panel.
	 * 
	 * @return the point average control panel
	 */
	public PointAverageControl getPointAverageControl() {
		return ptAvgControl;
	}
	
	/**
	 * Keys are extracted with a filter that accepts only verified instances and every profile and
	 * output.
	 */
	public Key getKey(String paramName, OutputSnapshot snap) {
		return keyExtractor.getKey(paramName, (LoadTestSnapshot) snap, 
			getVerifiedMachinesFilter());
	}
	
	/**
	 * A new filter is made on each call. Each instance ID check scans all merged instance outputs
	 * for a match with execution mode 0.
	 */
	private OutputFilter getVerifiedMachinesFilter() {
		return new OutputFilter() {
			public boolean acceptInstanceID(String id) {
				Iterator i = output.getMergedOutput().getInstanceOutputs().iterator();
				MergedInstanceOutput mio;
				while (i.hasNext()) {
					mio = (MergedInstanceOutput) i.next();
					//execution mode 0 is verified
					if (id.equals(mio.getInstanceID()) 
							&& mio.getExecMode().getValue() == 0) {
						return true;
					}
				}
				return false;
			}
			public boolean acceptProfileID(String id) {
				return true;
			}
			public boolean acceptOutputID(String id) {
				return true;
			}
		};
	}
	
	/**
	 * Sets the progress.
	 * 
	 * @param part the current progress
	 * @param whole the total progress
	 */
	public void setProgress(int part, int whole) {
		notifyProgressListeners(part, whole);
	}
	
	/**
	 * Gets the current graph titles that are visible.
	 * 
	 * @return a vector of strings corresponding to the graph titles that are 
	 * 		visible
	 */
	public Vector getSelectedGraphTitles() {
		Vector selection = new Vector();
		// Only labels of displayed series are returned. A length mismatch logs and returns an
		// empty list.
		boolean[] displayed = theGraph.getDisplayedGraphs();
		if (yLabels.length == displayed.length) {
			for (int i = 0; i < yLabels.length; i++) {
				if (displayed[i]) {
					selection.add(yLabels[i]);
				}
			}
		}
		else {
			AppLogger.firewall(STR_ARRAY_SIZE_MISMATCH);
		}
		return selection;
	}
	
	/**
	 * Adds and overwrites options in the report configuration GUI.
	 * 
	 * @return	options to add to the report configuration GUI.
	 */
	public Vector<HTMLReportOption> addFilterSelectionToReport() {
		HTMLReportOption newOption = null;
		Vector reportOptions = parentView.getParentView().getReportOptions();
		
		//report option type 3 is the filtered hits graph, 1 the filtered graph
		if (individualHits.isSelected()) {
			// Hit graph options always use completion time as x and list no graph titles. The name
			// suffix is one past the current option count, so with 2 options the new one ends in
			// 3.
			newOption = new HTMLReportOption(LoadTestReportView.STR_GRAPH 
					+ (reportOptions.size() + 1), 3,
					PARAM_TESTS_COMP_TIME,
					new Vector<String>(),
					yParam.getSelectedItem().toString(),
					theGraph.getLogScale());
		}
		else {
			newOption = new HTMLReportOption(LoadTestReportView.STR_GRAPH 
					+ (reportOptions.size() + 1), 1,
				xParam.getSelectedItem().toString(),
				getSelectedGraphTitles(),
				"", theGraph.getLogScale());
		}
		
		LoadTestOutputView topView = (LoadTestOutputView) 
			parentView.getParentView().getSimOutputView();
		FilterView filterView = topView.getFilterView();
		
		//all filter info must be set for the HTML report
		if (filterView instanceof OutputFiltersPanel) {
			OutputFiltersPanel filtersPanel = (OutputFiltersPanel) filterView;
			newOption.setSelectedInstanceID(filtersPanel.getSelectedInstanceID());
			newOption.setSelectedProfileID(filtersPanel.getSelectedProfileID());
			newOption.setSelectedTestID(filtersPanel.getSelectedOutputID());
		}
		else if (filterView instanceof OutputFilterView) {
			OutputFilterView outputFilterView = (OutputFilterView) filterView;
			newOption.setFilterSelection(outputFilterView.getViewConfig());
		}
		reportOptions.add(newOption);
		return reportOptions;
	}
	
	//--------------------------------------------------------------------------
	// PopupMenuChainLink methods
	//--------------------------------------------------------------------------	
		
	public JPopupMenu getPopupMenu(Hashtable args) {
		// Without a parent link the menu is empty. The add-to-report item is handed to the parent
		// under the LoadTestReportView class key, and the parent builds the base menu.
		JPopupMenu popup = null;
		if (parentPopupMenuLink != null) {
			Hashtable newArgs = new Hashtable();
			JMenuItem addToReportItem = new JMenuItem(LoadTestReportView.STR_ADD_TO_REPORT);
			addToReportItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					final Vector<HTMLReportOption> reportOptions = addFilterSelectionToReport();
					parentView.getParentView().showReportConfiguration(reportOptions);
				}
			});
			newArgs.put(LoadTestReportView.class, addToReportItem);
			popup = parentPopupMenuLink.getPopupMenu(newArgs);
			
			//export hits
			if (hasHitData) {
				JMenuItem exportHits = new JMenuItem(STR_EXPORT_INDIVIDUAL_HITS);
				exportHits.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						exportIndividualHits();
					}
				});
				// Hit export is offered only while the hits graph is shown.
				if (individualHits.isSelected()) {
					popup.add(exportHits);
				}
			}
			
			//export graph points, unless the selection is of selection type 2
			boolean showExportGraph = true;
			if (theGraph.getSelectionBounds() != null 
					&& theGraph.getSelectionType() == 2) {
				showExportGraph = false;
			}
			
			JMenu exportGraphPoints = new JMenu(STR_EXPORT_GRAPH_POINTS);
			JMenuItem applyCurrentFilter = new JMenuItem(STR_APPLY_CURRENT_FILTER);
			JMenuItem exportByMachine = new JMenuItem(STR_EXPORT_BY_MACHINE);
			exportGraphPoints.add(applyCurrentFilter);
			exportGraphPoints.add(exportByMachine);
			
			applyCurrentFilter.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					exportGraphPoints(false);
				}
			});
			exportByMachine.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					exportGraphPoints(true);
				}
			});
			// Point export is offered only for the point graph.
			if (!individualHits.isSelected() && showExportGraph) {
				popup.add(exportGraphPoints);
			}
		}
		else {
			popup = new JPopupMenu();
		}
		return popup;
	}
	
	public void setParentPopupMenuLink(PopupMenuChainLink parentLink) {
		this.parentPopupMenuLink = parentLink;
	}
	
	/**
	 * Exports the points of a graph to CSV format. Points are saved in parallel arrays,
	 * the first being the x coordinate associated with the y points in the arrays that
	 * follow.
	 */
	protected void exportGraphPoints(boolean exportByMachine) {
		Writer out = parentView.getCSVFileWriter();
		if (out != null) {
			Vector outputNames = new Vector();
			SortableVector[] points = getPointArray(PARAM_TESTS_COMP_TIME, 
					outputNames, parentView.getFilter());
			try {
				//save labels along the top, saving machine IDs in second column
				out.write(PARAM_TESTS_COMP_TIME + NL_SEP);
				if (exportByMachine) {
					out.write(STR_MACHINE + NL_SEP);
				}
				for (Iterator iter = outputNames.iterator(); iter.hasNext(); ) {
					out.write(iter.next().toString());
					if (iter.hasNext()) {
						out.write(NL_SEP);
					}
				}
				out.write(NL_NEW_LINE);
				
				// Without machines, one block of rows is written. By machine, the point arrays are
				// recomputed once per instance ID, and each row carries that ID in the second
				// column.
				if (!exportByMachine) {
					writeGraphPoints(points, out, null);
				}
				else {
					Vector instanceIDs = output.getInstanceIDs();
					String curID;
					for (int i = 0; i < instanceIDs.size(); i++) {
						curID = instanceIDs.elementAt(i).toString();
						// This filter accepts only the current instance. curID is handed over
						// through init because the loop variable is not final and cannot be
						// captured.
						OutputFilter filter = new OutputFilter() {
							private String curID;
							OutputFilter init(String curID) {
								this.curID = curID;
								return this;
							}
							public boolean acceptInstanceID(String id) {
								return id.equals(curID);
							}
							public boolean acceptProfileID(String id) {
								return true;
							}
							public boolean acceptOutputID(String id) {
								return true;
							}
						}.init(curID);
						// getPointArray clears and refills outputNames with the same names each
						// time, so the header written above still matches the columns.
						points = getPointArray(PARAM_TESTS_COMP_TIME, 
								outputNames, filter);
						writeGraphPoints(points, out, curID);
					}
				}
			}
			catch (IOException ioe) {
				AppLogger.logException(ioe);
			}
			finally {
				// The writer is flushed and closed even when writing fails. Each step logs its own
				// IOException.
				try {
					out.flush();
				}
				catch (IOException ioe) {
					AppLogger.logException(ioe);
				}
				try {
					out.close();
				}
				catch (IOException ioe) {
					AppLogger.logException(ioe);
				}
			}
		}
	}
	
	protected void writeGraphPoints(SortableVector[] points, Writer out,
			String machineID) throws IOException {
		GraphPoint gp;
		
		//shorter lines are padded at the front with zero points
		int size = 0;
		int sizeDiff;
		// Series 0 sets the row count. A shorter series gets zero-valued points at the front,
		// using the x values of series 0. With 5 points in series 0 and 3 in series i, two points
		// at the first two x values of series 0 are inserted. The passed vectors are changed in
		// place. A longer series is not trimmed, and only its first size rows are written.
		for (int i = 0; i < points.length; i++) {
			if (i == 0) {
				size = points[0].size();
			}
			sizeDiff = size - points[i].size();
			if (sizeDiff > 0) {
				for (int j = 0; j < sizeDiff; j++) {
					gp = ((GraphPoint) points[0].elementAt(j));
					points[i].add(0, new GraphPoint(gp.x, 0.0d));
				}
			}
		}

		//points may also be selected
		double[] bounds = theGraph.getSelectionBounds();
		// With no selection every x passes. Only x is compared, strictly, so the y bounds do not
		// limit the export.
		if (bounds == null) {
			bounds = new double[] {
				-Double.MAX_VALUE, -Double.MAX_VALUE,
				Double.MAX_VALUE, Double.MAX_VALUE};
		}
		
		//save y values on a horizontal line for each arrays
		for (int i = 0; i < points[0].size(); i++) {
			for (int j = 0; j < points.length; j++) {
				gp = (GraphPoint) points[j].elementAt(i);
				if (gp.x > bounds[0] && gp.x < bounds[2]) {
					// Each row opens with the x value and the optional machine ID, written with
					// the first series.
					if (j == 0) {
						out.write(gp.x + NL_SEP);
						if (machineID != null) {
							out.write(machineID + NL_SEP);
						}
					}
					out.write(String.valueOf(gp.y));
					if (j < points.length - 1) {
						out.write(NL_SEP);
					}
					else {
						out.write(NL_NEW_LINE);
					}
				}
			}
		}
	}
	
	/**
	 * Exports the details of the individual hits.
	 */
	protected void exportIndividualHits() {
		Writer out = parentView.getCSVFileWriter();
		exportIndividualHits(out);
	}
	
	/**
	 * Exports the details of the individual hits.
	 * 
	 * @param out the writer that the hits will be printed to
	 */
	public void exportIndividualHits(final Writer out) {
		if (out != null) {
			ObjectRunnable r = new ObjectRunnable() {
				public void run(Object obj) {
					try {
						RawOutput rawOut = output.getRawOutput();
						Map testMap = SingleOutputNameResolver.getTestNameMap(
								output.getMergedOutput());
				
						// The header row is machine, profile, then the single-output columns. Each
						// data row below follows the same order.
						out.write(FormatUtil.replaceCSVSpecialSymbols(
								STR_MACHINE) + NL_SEP +
							FormatUtil.replaceCSVSpecialSymbols(STR_PROFILE) +
							NL_SEP + new LoadTestSingleOutput().getCSVHeaders()
							+ NL_NEW_LINE);
						
						//only hits within the current selection
						double[] bounds = theGraph.getSelectionBounds();
						// Without a selection the bounds span every double, so every displayed hit
						// is exported.
						if (bounds == null) {
							bounds = new double[] {
								-Double.MAX_VALUE, -Double.MAX_VALUE,
								Double.MAX_VALUE, Double.MAX_VALUE};
						}
						SortableVector v = getSelectedHits(bounds[0], 
								bounds[2], bounds[1], 
								bounds[3], false
							);
						int cur = 0;
						int curStep = 0;
						int steps = 100;
						int step = v.size()/steps;
						for (Iterator iter = v.iterator(); iter.hasNext(); ) {
							SingleOutput so = (SingleOutput) iter.next();
							out.write(FormatUtil.replaceCSVSpecialSymbols(
								rawOut.resolveInstanceID(so)) +
								NL_SEP +
								FormatUtil.replaceCSVSpecialSymbols(
									rawOut.resolveProfileID(so)) +
								NL_SEP + so.getCSVValues(testMap) + 
								NL_NEW_LINE);
							// The counter follows the same rule as in getHitsGraph: one
							// notification per step + 2 hits, with curStep counting toward 100.
							if (++cur > step) {
								cur = 0;
								notifyProgressListeners(++curStep, steps);
							}
						}
					}
					catch (InterruptedException ie) {}
					catch (Exception e) {
						AppLogger.logException(e);
					}
					finally {
						try {
							out.flush();
							out.close();
						}
						catch (Exception e) {
							AppLogger.logException(e);
						}
					}
				}
			};
			ProgressAction reportLoad = new ProgressAction(r,
					STR_EXPORTING_DATA, null);
			// The export dialog becomes the only progress listener, so notifications from the
			// export loop reach it alone.
			progressListeners.removeAllElements();
			progressListeners.addElement(reportLoad);
			reportLoad.start(WebtoolApp.getWebtoolApp().getConsole());
		}
	}
	
	/**
	 * Tells the viewer what the current state of its displayed data is.
	 * 
	 * @param part the current progress state
	 * @param whole the total progress state
	 */
	protected void notifyProgressListeners(int part, int whole) {
		// Listeners are called on the thread doing the work, in the order they were added.
		ProgressListener pl;
		for (Iterator iter = progressListeners.iterator(); iter.hasNext(); ) {
			pl = (ProgressListener) iter.next();
			pl.currentProgress(part, whole);
		}
	}
	
	/**
	 * Displays the filter tree view on the east side of the view.
	 * 
	 * @param filterTreeView the filter tree view to add
	 */
	public void showFilterTreeView(final FilterTreeView filterTreeView) {
		this.filterTreeView = filterTreeView;
		add(this.filterTreeView, "East");
		revalidate();
		repaint();
	}
	
	/**
	 * Hides the current filter tree view, if one exists.
	 */
	public void hideFilterTreeView() {
		if (filterTreeView != null) {
			remove(filterTreeView);
			revalidate();
			repaint();
		}
	}
}
