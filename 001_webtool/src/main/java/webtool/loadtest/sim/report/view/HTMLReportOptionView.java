/*
 * Provides the editing panel for one HTML report option: a title field and view-type selector on
 * top, and tabs for output filters and graph settings below. Title edits and the log-scale check
 * write into the option at once, while axis choices, view type, filters and averaging settings are
 * copied into it only when apply() runs, normally after canApply() returns null. Every edit is
 * reported to the parent options view, and tab switches are mirrored between this panel and the
 * parent through selectTab. The title panel must be built before the graphs panel, because the
 * graphs panel adds histogram and hits entries to the view-type combo created there.
 */
package webtool.loadtest.sim.report.view;

import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.OutputFiltersPanel;
import com.ellelia.simulator.output.view.filter.FilterTreeView;
import com.ellelia.simulator.output.view.filter.FilterView;
import com.ellelia.simulator.output.view.filter.OutputFilterView;
import com.ellelia.simulator.view.PopupMenuChainLink;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.SwingUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolConstants;
import webtool.loadtest.sim.LoadTestUtil;
import webtool.loadtest.sim.report.HTMLReportOption;
import webtool.loadtest.sim.util.PathElementTreeBuilder;
import webtool.loadtest.sim.view.CompactPointAverageControl;
import webtool.loadtest.sim.view.ExtendedControlsOptions;
import webtool.loadtest.sim.view.LoadTestOutputViewConfig;
import webtool.loadtest.sim.view.filter.FilterTreeNodeSelectorFactory;

public class HTMLReportOptionView extends ReportOptionView {

	/**
	 * These localized strings serve as visible labels and, for graph, histogram and hits, also as
	 * the CardLayout card names, so a combo item's text is the name passed to cards.show.
	 */
	private static final String STR_GRAPH_TITLE = WebtoolConstants.get("graph.title"); //$NON-NLS-1$
	private static final String STR_VIEW_TYPE = WebtoolConstants.get("view.type"); //$NON-NLS-1$
	private static final String STR_GRAPH = WebtoolConstants.get("graph"); //$NON-NLS-1$
	private static final String STR_HISTOGRAM = WebtoolConstants.get("histogram"); //$NON-NLS-1$
	private static final String STR_HITS = WebtoolConstants.get("individual.hits"); //$NON-NLS-1$
	private static final String STR_X_AXIS = WebtoolConstants.get("x.axis2"); //$NON-NLS-1$
	private static final String STR_Y_AXIS = WebtoolConstants.get("y.axis"); //$NON-NLS-1$
	private static final String STR_LOG_SCALE = WebtoolConstants.get("log.scale"); //$NON-NLS-1$

	private static final String STR_GRAPH_HAS_NO_TITLE = WebtoolConstants.get("graph.has.no.title"); //$NON-NLS-1$

	private static final String STR_GRAPHS = ResourceBundleManager.getString("graphs"); //$NON-NLS-1$

	private static final String STR_FILTERS = ResourceBundleManager.getString("filters"); //$NON-NLS-1$

	/**
	 * The option edited by this panel; the title and log-scale value change on every edit, the
	 * rest only in apply().
	 */
	protected HTMLReportOption reportOption;
	protected PopupMenuChainLink parentPopupLink;
	protected HTMLReportOptionsView parentView;
	protected CardLayout cards;
	protected JPanel cardsPanel = new JPanel();
	/**
	 * Name of the card on screen, kept current by the overridden CardLayout.show; canApply and
	 * apply decide what to check and store from it.
	 */
	protected String currentCard;
	protected JTextField title;
	protected JComboBox viewTypeSelect;
	protected JList yAxesSelect;
	protected JCheckBox logScaleCheck;
	protected JComboBox xAxisSelect;
	/**
	 * Histogram and hits selectors stay null when the parent supplies no histogram axes, since
	 * their cards are then never built.
	 */
	protected JComboBox histoAxisSelect;
	protected JComboBox hitsAxisSelect;
	/**
	 * Exactly one of bcFilters and filters is created by getFiltersPanel, and apply reads
	 * whichever is non-null.
	 */
	protected OutputFiltersPanel bcFilters;
	protected OutputFilterView filters;

	protected CompactPointAverageControl ptAvgControl;
	protected JTabbedPane tabs;
	/**
	 * Set by selectTab while it changes tabs, so a tab change made for the parent is not sent back
	 * to it.
	 */
	protected boolean ignoreTabEvents = false;

	public HTMLReportOptionView(final HTMLReportOptionsView parentView, HTMLReportOption option) {
		this.parentView = parentView;
		reportOption = option;
		// Axis lists come from the parent view, so each option view offers the same axis choices.
		init(parentView.getXGraphAxes(), parentView.getYGraphAxes(), parentView.getYHistoAxes());
	}

	protected void init(String[] xGraphAxes, String[] yGraphAxes, String[] yHistoAxes) {
		setLayout(new BorderLayout());
		// The title panel is added first because it creates viewTypeSelect, which getGraphsPanel
		// then fills with histogram and hits entries.
		add(getTitlePanel(), BorderLayout.NORTH);
		tabs = new JTabbedPane();
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Only tab changes made by the user reach the parent; changes made through
				// selectTab are skipped.
				if (!ignoreTabEvents) {
					parentView.selectTab(tabs.getSelectedIndex());
				}
			}
		});
		tabs.addTab(STR_FILTERS, getFiltersPanel());
		tabs.addTab(STR_GRAPHS, getGraphsPanel(xGraphAxes, yGraphAxes, yHistoAxes));
		add(tabs, BorderLayout.CENTER);
		setBorder(new EtchedBorder(EtchedBorder.LOWERED));
	}

	private JPanel getTitlePanel() {
		JPanel titlePanel = new JPanel();
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JLabel label;
		c.insets.left = 5;
		c.insets.right = 5;
		c.insets.top = 5;
		c.insets.bottom = 5;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		titlePanel.setLayout(bag);
		label = new JLabel(STR_GRAPH_TITLE);
		bag.setConstraints(label, c);
		titlePanel.add(label);
		c.gridx++;
		// The field starts with the stored title; the listeners below write each edit back so the
		// parent's list shows the new title.
		title = new JTextField(reportOption.getOptionTitle());
		title.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// nothing here
			}
			public void focusLost(FocusEvent e) {
				reportOption.setOptionTitle(title.getText());
				parentView.refreshList();
			}
		});
		// keyTyped only flags a change, while keyReleased, which comes after the text is updated,
		// stores the title and refreshes the parent's list.
		title.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// nothing here
			}
			public void keyReleased(KeyEvent e) {
				reportOption.setOptionTitle(title.getText());
				parentView.refreshList();
			}
			public void keyTyped(KeyEvent e) {
				parentView.optionViewChanged(HTMLReportOptionView.this);
			}
		});
		bag.setConstraints(title, c);
		titlePanel.add(title);
		c.gridy++;
		c.gridx = 0;
		label = new JLabel(STR_VIEW_TYPE);
		bag.setConstraints(label, c);
		titlePanel.add(label);
		c.gridx++;
		viewTypeSelect = new JComboBox<String>();
		bag.setConstraints(viewTypeSelect, c);
		titlePanel.add(viewTypeSelect);
		c.gridx = 0;
		c.gridy++;
		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		// The graph entry is added before the listener is attached, so the combo's automatic first
		// selection does not reach cards, which is still null until getGraphsPanel creates it.
		viewTypeSelect.addItem(STR_GRAPH);
		viewTypeSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selected item's text is the card name, so picking an entry shows its
				// matching card.
				cards.show(cardsPanel, viewTypeSelect.getSelectedItem().toString());
				parentView.optionViewChanged(HTMLReportOptionView.this);
			}
		});
		return titlePanel;
	}

	private JPanel getFiltersPanel() {
		SimulationOutput output = parentView.getLoadTestReportView().getOutput();
		FilterView filterView = null;
		// Outputs with runnable output paths get the tree-based filter view; other outputs get the
		// instance, profile and test selectors.
		if( output.getSimulationOutputHelper().hasRunnableOutputPaths() ){
			filterView = getFilterView(output);
		}
		else{
			filterView = getBcFilterView(output);
		}
		JPanel filtersPanel = new JPanel(new BorderLayout());
		filtersPanel.setBorder(new TitledBorder(STR_FILTERS));
		filtersPanel.add(filterView, BorderLayout.CENTER);		
		
		return filtersPanel;
	}

	private FilterView getFilterView(SimulationOutput output) {
		// The filter view starts from the selection stored in the option, and apply later writes
		// its view config back.
		filters = new OutputFilterView(reportOption.getFilterSelection(),
									   	null,
										output,
										null,
										new PathElementTreeBuilder(),
										null,
										OutputFilterView.LAYOUT.VERTICAL);
		FilterTreeView filterTreeView = filters.getFilterTreeView();
		// The tree view may be null; tree node selectors and the default selection are set only
		// when one exists.
		if( filterTreeView != null ){
			FilterTreeNodeSelectorFactory selectorFactory = new FilterTreeNodeSelectorFactory();
			filterTreeView.setFilterTreeDefaultNodeSelector(selectorFactory.getFilterTreeDefaultNodeSelector(output));
			filterTreeView.setFilterTreeTestNodeSelector(selectorFactory.getFilterTreeTestNodeSelector(output));
			filterTreeView.setFilterTreeTestSuiteNodeSelector(selectorFactory.getFilterTreeTestSuiteNodeSelector(output));
			filterTreeView.setFilterTreeSubTestNodeSelector(selectorFactory.getFilterTreeTestRequestNodeSelector(output));
			if( filterTreeView.getFilterTreeViewConfig().isDefaultSelection() ){
				filterTreeView.doDefaultSelection();
			}
		}
		return filters;
	}
	
	private FilterView getBcFilterView(SimulationOutput output) {
		// Populated from the output's instance IDs, profile IDs and test map, then set to the IDs
		// stored in the option.
		bcFilters = new OutputFiltersPanel(output.getInstanceIDs(), 
											output.getProfileIDs(), 
											LoadTestUtil.getTestsMap(output), 
											2);
		bcFilters.setSelectedInstanceID(reportOption.getSelectedInstanceID());
		bcFilters.setSelectedProfileID(reportOption.getSelectedProfileID());
		bcFilters.setSelectedOutputID(reportOption.getSelectedTestID());
		return bcFilters;
	}

	private JPanel getGraphsPanel(String[] xGraphAxes,
									String[] yGraphAxes,
									String[] yHistoAxes) {
		JPanel graphsPanel = new JPanel();
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 5;
		c.insets.right = 5;
		c.insets.top = 5;
		c.insets.bottom = 5;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		graphsPanel.setLayout(bag);
		// CardLayout is subclassed so every show call also records the card name in currentCard.
		cards = new CardLayout() {
			public void show(Container parent, String name) {
				super.show(parent, name);
				currentCard = name;
			}
		};
		cardsPanel.setLayout(cards);
		JPanel graphPanel = getGraphPanel(xGraphAxes, yGraphAxes);
		cardsPanel.add(graphPanel, STR_GRAPH);
		// Histogram and hits cards and combo entries exist only when histogram axes are given;
		// otherwise the combo offers just the graph entry.
		if (yHistoAxes != null && yHistoAxes.length > 0) {
			viewTypeSelect.addItem(STR_HISTOGRAM);
			JPanel histoPanel = getHistoPanel(yHistoAxes);
			cardsPanel.add(histoPanel, STR_HISTOGRAM);
			viewTypeSelect.addItem(STR_HITS);
			JPanel hitsPanel = getHitsPanel(yHistoAxes);
			cardsPanel.add(hitsPanel, STR_HITS);
		}
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(cardsPanel, c);
		graphsPanel.add(cardsPanel);
		c.gridy++;
		logScaleCheck = new JCheckBox(STR_LOG_SCALE);
		logScaleCheck.setHorizontalAlignment(SwingConstants.CENTER);
		logScaleCheck.setSelected(reportOption.getLogScale());
		// The log-scale setting is stored in the option as soon as it is toggled, and apply stores
		// it again when the graph card is showing.
		logScaleCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reportOption.setLogScale(logScaleCheck.isSelected());
				parentView.optionViewChanged(HTMLReportOptionView.this);
			}
		});
		c.anchor = GridBagConstraints.CENTER;
		bag.setConstraints(logScaleCheck, c);
		graphsPanel.add(logScaleCheck);
		// view types: 1 = graph, 2 = histogram, 3 = individual hits
		if (reportOption.getViewType() == 1) {
			cards.show(cardsPanel, STR_GRAPH);
			viewTypeSelect.setSelectedItem(STR_GRAPH);
		} else if (reportOption.getViewType() == 2 && histoAxisSelect != null) {
			cards.show(cardsPanel, STR_HISTOGRAM);
			viewTypeSelect.setSelectedItem(STR_HISTOGRAM);
		} else if (reportOption.getViewType() == 3 && hitsAxisSelect != null) {
			cards.show(cardsPanel, STR_HITS);
			viewTypeSelect.setSelectedItem(STR_HITS);
		} else if (reportOption.getViewType() == 2 || reportOption.getViewType() == 3) {
			// No histogram axes, so no histogram or hits card exists; the graph card is shown.
			cards.show(cardsPanel, STR_GRAPH);
			// Selecting an item fires the view-type listener, which shows the same card again and
			// reports a change to the parent.
			viewTypeSelect.setSelectedItem(STR_GRAPH);
		}
		return graphsPanel;
	}

	public HTMLReportOption getReportOption() {
		return reportOption;
	}

	public void setTitleFocus() {
		// The focus request is handed to SwingUtil.invokeSoonest rather than made directly, and
		// re-enables focus requests on the field before asking for focus.
		SwingUtil.invokeSoonest(new Runnable() {
			public void run() {
         if (!title.isRequestFocusEnabled()) {
         	title.setRequestFocusEnabled(true);
         }
         title.requestFocus();
			}
		});
	}

	/**
	 * Returns null when the option can be applied, otherwise a message: an empty title gives the
	 * no-title message, and the graph card with no y axis selected gives the empty-selection
	 * message built from the stored title.
	 */
	public String canApply() {
		String error = null;
		if (title.getText().length() > 0) {
			if (currentCard.equals(STR_GRAPH) && yAxesSelect.getSelectedIndices().length == 0) {
				error = WebtoolConstants.get("empty.selection.for.compound", reportOption.getOptionTitle()); //$NON-NLS-1$
			}
		} else {
			error = STR_GRAPH_HAS_NO_TITLE;
		}
		return error;
	}
	
	/**
	 * Writes the visible card's settings as view type 1, 2 or 3; histogram and hits both store
	 * their axis through setYHistoTitle, and settings of cards not on screen are left unchanged.
	 */
	public void apply() {
		reportOption.setOptionTitle(title.getText());
		if (currentCard.equals(STR_GRAPH)) {
			reportOption.setViewType(1);
			reportOption.setXAxisTitle(xAxisSelect.getSelectedItem().toString());
			// The y-axis titles are stored in the order of the selected list indices, not in the
			// order they were picked.
			Vector newYAxes = new Vector();
			int[] selection = yAxesSelect.getSelectedIndices();
			for (int i = 0; i < selection.length; i++) {
				newYAxes.addElement(yAxesSelect.getModel().getElementAt(selection[i]).toString());
			}
			reportOption.setYAxisTitles(newYAxes);
			reportOption.setLogScale(logScaleCheck.isSelected());
		} else if (currentCard.equals(STR_HISTOGRAM)) {
			reportOption.setViewType(2);
			reportOption.setYHistoTitle(histoAxisSelect.getSelectedItem().toString());
		} else if (currentCard.equals(STR_HITS)) {
			reportOption.setViewType(3);
			reportOption.setYHistoTitle(hitsAxisSelect.getSelectedItem().toString());
		}
		
		// Tree filters store their whole view config; the other selectors store three separate
		// IDs.
		if( filters != null ){
			reportOption.setFilterSelection(filters.getViewConfig());
		}
		else if( bcFilters != null ){
			reportOption.setSelectedInstanceID(bcFilters.getSelectedInstanceID());
			reportOption.setSelectedProfileID(bcFilters.getSelectedProfileID());
			reportOption.setSelectedTestID(bcFilters.getSelectedOutputID());
		}
		// Averaging options are saved whatever card is visible, since the control always exists
		// once the graph panel is built.
		reportOption.setExtendedOptions(ptAvgControl.getOptions());
	}

	public JPanel getGraphPanel(String[] xAxes, String[] yAxes) {

		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JLabel label;
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;

		JPanel graphPanel = new JPanel(bag);
		// gridy moves to 1 before the first row, so the x-axis row is placed below the unused row
		// 0.
		c.gridy++;
		c.gridx = 0;
		label = new JLabel(STR_X_AXIS);
		bag.setConstraints(label, c);
		graphPanel.add(label);
		c.gridx++;
		xAxisSelect = new JComboBox(xAxes);
		xAxisSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parentView.optionViewChanged(HTMLReportOptionView.this);
			}
		});
		// Setting the stored x-axis title fires the listener just added, so the parent is notified
		// while this panel is still being built.
		xAxisSelect.setSelectedItem(reportOption.getXAxisTitle());
		bag.setConstraints(xAxisSelect, c);
		graphPanel.add(xAxisSelect);
		c.gridy++;
		c.gridx = 0;
		label = new JLabel(STR_Y_AXIS);
		bag.setConstraints(label, c);
		graphPanel.add(label);
		c.gridx++;

		yAxesSelect = new JList(yAxes) {
			// The list keeps its default viewport width but is fixed at 100 pixels high, so long
			// axis lists scroll.
			public Dimension getPreferredScrollableViewportSize() {
				return new Dimension(
						super.getPreferredScrollableViewportSize().width, 100);
			}
		};
		yAxesSelect.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				parentView.optionViewChanged(HTMLReportOptionView.this);
			}
		});
		// Turns the stored y-axis titles into list indices; titles not in yAxes are skipped and
		// each title takes its first match. For example, yAxes {A, B, C} and stored titles [C, X,
		// A] give indices [2, 0].
		Vector selection = new Vector();
		for (int i = 0; i < reportOption.getYAxisTitles().size(); i++) {
			String cur = reportOption.getYAxisTitles().elementAt(i).toString();
			for (int j = 0; j < yAxes.length; j++) {
				if (yAxes[j].equals(cur)) {
					selection.add(new Integer(j));
					break;
				}
			}
		}
		int[] selArray = new int[selection.size()];
		for (int i = 0; i < selection.size(); i++) {
			selArray[i] = ((Integer) selection.elementAt(i)).intValue();
		}
		yAxesSelect.setSelectedIndices(selArray);
		JScrollPane scroll = new JScrollPane(yAxesSelect);
		bag.setConstraints(scroll, c);
		graphPanel.add(scroll);

		ExtendedControlsOptions extendedOptions = reportOption.getExtendedOptions();

		SimulationOutput output = parentView.getLoadTestReportView().getOutput();
		ExtendedControlsOptions parentOptions = 
			((LoadTestOutputViewConfig) output.getViewConfiguration()).getExtendedOptions();
		// When the option has no averaging settings or is set to use project values, a new options
		// object takes the average limit and value from the output's view configuration.
		if (extendedOptions == null || extendedOptions.getUseProjectValues()) {
			extendedOptions = new ExtendedControlsOptions();
			extendedOptions.setAverageLimit(parentOptions.getAverageLimit());
			extendedOptions.setAverageValue( parentOptions.getAverageValue());
		}
		// The control gets both the option's settings and the project settings; apply reads its
		// result through getOptions.
		ptAvgControl = new CompactPointAverageControl(extendedOptions, parentOptions);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(ptAvgControl, c);
		graphPanel.add(ptAvgControl);

		return graphPanel;
	}

	public JPanel getHitsPanel(String[] yAxes) {
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JLabel label;
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		JPanel hitsPanel = new JPanel(bag);
		label = new JLabel(STR_Y_AXIS);
		bag.setConstraints(label, c);
		hitsPanel.add(label);
		c.gridx++;
		hitsAxisSelect = new JComboBox(yAxes);
		bag.setConstraints(hitsAxisSelect, c);
		hitsPanel.add(hitsAxisSelect);
		// The stored histogram title preselects the hits axis as well, since both view types share
		// that one field.
		hitsAxisSelect.setSelectedItem(reportOption.getYHistoTitle());
		return hitsPanel;
	}

	public JPanel getHistoPanel(String[] yAxes) {
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JLabel label;
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		JPanel histoPanel = new JPanel(bag);
		label = new JLabel(STR_Y_AXIS);
		bag.setConstraints(label, c);
		histoPanel.add(label);
		c.gridx++;
		histoAxisSelect = new JComboBox(yAxes);
		bag.setConstraints(histoAxisSelect, c);
		histoPanel.add(histoAxisSelect);
		// Stores nothing yet; apply copies the choice into the option only while the histogram
		// card is showing.
		histoAxisSelect.setSelectedItem(reportOption.getYHistoTitle());
		return histoPanel;
	}
	
	/**
	 * Called by the parent to match its selected tab; the finally block clears the flag even if
	 * setSelectedIndex throws, so later user tab changes are still forwarded.
	 */
	public void selectTab( int index ){
		try{
			ignoreTabEvents = true;
			tabs.setSelectedIndex(index);
		}
		finally{
			ignoreTabEvents = false;
		}
	}
	
}
