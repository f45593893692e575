/*
 * Builds and runs a Swing panel that edits one Scenario for non-interactive simulation: a name
 * field, a weighted-or-direct scenario type selector, controlled-parameter and randomization
 * choosers, a duration selector, and a central tab pane of scheduler charts and tables. init
 * builds every component and must run before any other method, since they all use fields it sets.
 * Changing the scenario type rebuilds the tab pane through adjustTabsToScenarioType, which also
 * recreates the scheduler views kept in timeDependentViews. Each tab switch applies the tab being
 * left and refreshes the one shown, and apply writes the selected tab and the name back to the
 * scenario. Dependency events from the scheduler views are passed on to this view's own dependents
 * through dc.
 */
package com.ellelia.simulator.view;

import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.InstanceScenario;
import com.ellelia.simulator.ProfileScheduler;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.ScenarioFactory;
import com.ellelia.simulator.SimpleLicense;
import com.ellelia.simulator.SimpleStaticProfileScheduler;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorConfigurationException;
import com.ellelia.simulator.SimulatorPreferences;
import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.observer.Dependency;
import com.ellelia.simulator.observer.DependencyImpl;
import com.ellelia.simulator.observer.Dependent;
import com.ellelia.simulator.view.table.DirectScenarioTableView;
import com.ellelia.simulator.view.table.ScenarioSummaryView;
import com.ellelia.simulator.view.table.WeightedScenarioTableView;
import com.ellelia.util.UniqueNameProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The view to manipulate a <code>Scenario</code> in non-interactive simulation.
 * 
 */
public class StaticScenarioView extends ScenarioView implements TimeSelectorListener {

	/**
	 * Localized labels. The combo boxes and the tab handlers pick their branch by comparing
	 * displayed text with these strings, so two keys that resolve to the same text would make
	 * their choices indistinguishable.
	 */
	private final static String STR_NONE = ResourceBundleManager.getString("none");
	private final static String STR_UNIFORM = ResourceBundleManager.getString("uniform");
	private final static String STR_POISSON = ResourceBundleManager.getString("poisson");
	private final static String STR_RANDOMIZATION = ResourceBundleManager.getString("randomization");
	private final static String STR_PROFILES = ResourceBundleManager.getString("profiles");
	private final static String STR_RATIO_OF_PROFILES = ResourceBundleManager.getString("ratio.of.profiles");
	private final static String STR_AGENTS = ResourceBundleManager.getString("agents");
	private final static String STR_NUMBER_OF_AGENTS = ResourceBundleManager.getString("number.of.agents");
	private final static String STR_NAME = ResourceBundleManager.getString("name");
	private final static String STR_HITS = ResourceBundleManager.getString("hits");
	private final static String STR_CONTROLLED_PARAMETER  = ResourceBundleManager.getString("controlled.parameter");
	private final static String STR_HITS_PER_SECOND = ResourceBundleManager.getString("hits.per.second");
	private final static String STR_HITS_PER_MINUTE = ResourceBundleManager.getString("hits.per.minute");
	private final static String STR_HITS_PER_HOUR = ResourceBundleManager.getString("hits.per.hour");
	private final static String STR_HITS_PER_DAY = ResourceBundleManager.getString("hits.per.day");
	private final static String STR_SCENARIO_TYPE = ResourceBundleManager.getString("scenario.type");
	private final static String STR_WEIGHTED_PROFILES = ResourceBundleManager.getString("weighted.profiles");
	private final static String STR_DIRECT_PROFILES = ResourceBundleManager.getString("direct.profiles");
	private final static String STR_CONFIRM_SCENARIO_CHANGE= ResourceBundleManager.getString("confirm.scenario.change");
	private final static String STR_CONFIRM_SCENARIO_MESSAGE= ResourceBundleManager.getString("confirm.scenario.message");
	private final static String STR_SUMMARY_TABLE = ResourceBundleManager.getString("summary.table");
	private final static String STR_DETAILS_TABLE = ResourceBundleManager.getString("details.table");

	protected JTextField nameField;
	protected JComboBox scTypeSelector;
	protected StaticAgentSchedulerView agentSchedulerView;
	protected StaticProfileSchedulerView profSchedulerView;
	protected TextTimeSelector timeSelector;
	protected JComboBox controlledParameterChooser;
	protected JComboBox randomizationChooser;
	/**
	 * Chart views whose x-axis limit follows the scenario duration; each element is cast to
	 * StaticSchedulerView. The create methods remove the old view before adding its replacement,
	 * so this holds only the current agent and profile views.
	 */
	protected Vector timeDependentViews = new Vector();
	/**
	 * Dependents registered on this view; addDependent, removeDependent, clearDependents and
	 * notifyDependents all delegate here.
	 */
	protected DependencyImpl dc = new DependencyImpl();
	protected JTabbedPane mainTabs = new JTabbedPane();
	/**
	 * Component now in BorderLayout.CENTER; once the tabs are built it is always mainTabs, which
	 * the controlled-parameter listener checks before refreshing tables.
	 */
	protected Component centerComponent;

	protected ScenarioSummaryView ssView;
	protected DirectScenarioTableView directTableView;
	protected WeightedScenarioTableView weightedTableView;
	/**
	 * Title of the tab shown last, so the tab listener knows which view to apply when the user
	 * leaves it.
	 */
	protected String prevSelectedTab;
	/**
	 * Current tab change listener, kept so adjustTabsToScenarioType can remove it before adding a
	 * new one and the pane never runs two.
	 */
	private ChangeListener tabsListener;

	/**
	 * Only stores the scenario; no component exists until init is called.
	 */
	public StaticScenarioView(Scenario scenario) {
		super(scenario);
	}
	
	/**
	 * Order matters: the scheduler views come first because later steps set titles on
	 * agentSchedulerView, and each combo box gets its starting selection before its listener is
	 * added, so building the panel writes nothing back to the scenario.
	 */
	public void init(){
		setLayout(new BorderLayout());
		
		// create agent and profile scheduler views
		createAgentSchedulerView();
		// Null selects the scenario's own profile scheduler rather than an instance's;
		// adjustTabsToScenarioType below replaces this view again.
		createProfSchedulerView(null);
		
		JPanel namePanel = new JPanel(new BorderLayout(5,5));
		namePanel.setBorder(new EmptyBorder(1, 5, 1, 5));
		nameField = new JTextField(scenario.getName());
		namePanel.add(new JLabel(STR_NAME),BorderLayout.WEST);
		namePanel.add(nameField, BorderLayout.CENTER);
		// Leaving the field applies the name, just as pressing Enter does in the action listener
		// below.
		nameField.addFocusListener(	new FocusListener(){
										public void focusGained(FocusEvent e) { } //ignore
										public void focusLost(FocusEvent e) { //apply
											apply();		
										}
									});
		
		nameField.addActionListener(new ActionListener(){
											public void actionPerformed(ActionEvent e){
												apply();
											}
										});									
		
		// create ProfileType selector
		scTypeSelector = new JComboBox();
		JPanel scTypePanel = new JPanel(new BorderLayout(5,5));
		scTypeSelector.addItem(STR_WEIGHTED_PROFILES);
		scTypeSelector.addItem(STR_DIRECT_PROFILES);
		scTypePanel.add(new JLabel(STR_SCENARIO_TYPE), BorderLayout.WEST);
		scTypePanel.add(scTypeSelector, BorderLayout.CENTER);
		namePanel.add(scTypePanel, BorderLayout.EAST);
		// Selection is set before the listener is added, so matching the scenario's current type
		// raises no confirmation dialog.
		setProfileTypeSelector();
		adjustTabsToScenarioType();
		// On OK, stores type 0 or 1, resets every instance's profile scheduler (an instance with
		// no InstanceScenario is logged and skipped) and rebuilds the tabs.
		scTypeSelector.addActionListener(new ActionListener(){
												public void actionPerformed(ActionEvent e){
													if(confirmScenarioTypeChange()){
														// 0 = weighted profiles, 1 = direct profiles
														if(scTypeSelector.getSelectedItem().equals(STR_WEIGHTED_PROFILES)){
															scenario.setProfileType(0);
														}
														else if(scTypeSelector.getSelectedItem().equals(STR_DIRECT_PROFILES)){
															scenario.setProfileType(1);
														}

														// reset profile schedulers
														Enumeration enumr = scenario.getInstances();
														while (enumr.hasMoreElements()) {
															InstanceInfo ii = (InstanceInfo)enumr.nextElement();
															InstanceScenario isc = scenario.getInstanceScenario(ii);
															if (isc != null) {
																isc.getProfileScheduler().reset();
															} else {
																Log.firewall("Unexpected value");
															}
														}

														adjustTabsToScenarioType();
														revalidate();
														repaint();
													}
													// Runs after both OK and Cancel; after Cancel it
													// puts back the label of the type the scenario still
													// has.
													setProfileTypeSelector();
												}
										});
		
		add(namePanel, BorderLayout.NORTH);
		
		JPanel scenarioPropsPanel = new JPanel();
		scenarioPropsPanel.setLayout(new BorderLayout());
		scenarioPropsPanel.setBorder(new EmptyBorder(0, 5, 0, 5));
		add(scenarioPropsPanel, BorderLayout.SOUTH);

		// Two-row grid: row 0 holds the controlled-parameter label and chooser, row 1 the
		// randomization label and chooser.
		GridBagConstraints c1 = new GridBagConstraints();
		GridBagLayout bag1 = new GridBagLayout();
		JPanel controlledParameterPanel = new JPanel(bag1);

		c1.insets.left = 2;
		c1.insets.right = 2;
		c1.insets.top = 2;
		c1.insets.bottom = 2;
		c1.gridx = 0;
		c1.gridy = 0;
		c1.fill = GridBagConstraints.HORIZONTAL;
		c1.anchor = GridBagConstraints.WEST;
		
		JLabel controlledParameterLabel = new JLabel(STR_CONTROLLED_PARAMETER);
		bag1.setConstraints(controlledParameterLabel, c1);
		controlledParameterPanel.add(controlledParameterLabel);
		
		controlledParameterChooser = new JComboBox(new String[]{STR_NUMBER_OF_AGENTS, STR_HITS_PER_SECOND, STR_HITS_PER_MINUTE, STR_HITS_PER_HOUR, STR_HITS_PER_DAY});
		
		// set current Controlled Parameter (0 = number of agents, 1 = invocation count)
		int controlledParam = scenario.getControlledParameter();
		// Parameter 0 selects the agent count; parameter 1 maps invocation mode 0-3 to a
		// hits-per-period label, and an unknown mode falls back to hits per second. Any other
		// parameter value leaves the chooser on its first item.
		switch (controlledParam) {
			case 0: {
				controlledParameterChooser.setSelectedItem(STR_NUMBER_OF_AGENTS);
				agentSchedulerView.setSheduledValueTitle(STR_NUMBER_OF_AGENTS,STR_AGENTS);
				agentSchedulerView.repaint();
				break; }
			case 1: {
				// invocation mode: 0 = per second, 1 = per minute, 2 = per hour, 3 = per day
				int invocationMode = scenario.getInvocationMode();
				String controlledParamTitle = STR_HITS_PER_SECOND;
				switch (invocationMode) {
					case 0:
						controlledParamTitle = STR_HITS_PER_SECOND; break;
					case 1:
						controlledParamTitle = STR_HITS_PER_MINUTE; break;
					case 2:
						controlledParamTitle = STR_HITS_PER_HOUR; break;
					case 3:
						controlledParamTitle = STR_HITS_PER_DAY; break;
					default:
						break;
				}
				controlledParameterChooser.setSelectedItem(controlledParamTitle);
				agentSchedulerView.setSheduledValueTitle(controlledParamTitle,STR_HITS);
				agentSchedulerView.repaint();
				break; }
			default:
				;
		}
		
		c1.gridx++;
		bag1.setConstraints(controlledParameterChooser, c1);
		controlledParameterPanel.add(controlledParameterChooser);

		// Shows the new label on the agent view for weighted scenarios or the profile view for
		// direct ones, then stores parameter and mode. Example: picking hits per hour stores
		// controlled parameter 1 and invocation mode 2; picking number of agents stores 0 and
		// leaves the mode as it was.
		controlledParameterChooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) { //show the title depending on type of scenario (Weighted or Direct);
				if (controlledParameterChooser.getSelectedItem().toString().equals(STR_NUMBER_OF_AGENTS)) {
					if (scenario.getProfileType() == 0) {
						agentSchedulerView.setSheduledValueTitle(STR_NUMBER_OF_AGENTS, STR_AGENTS);
						agentSchedulerView.repaint();
					}
					else if (scenario.getProfileType() == 1) {
						profSchedulerView.setSheduledValueTitle(STR_NUMBER_OF_AGENTS);
						profSchedulerView.repaint();
					}
					scenario.setControlledParameter(0);
				} else {
					String paramTitle = controlledParameterChooser.getSelectedItem().toString();
					if (scenario.getProfileType() == 0) {
						agentSchedulerView.setSheduledValueTitle(paramTitle, STR_HITS);
						agentSchedulerView.repaint();
					}
					else if (scenario.getProfileType() == 1) {
						profSchedulerView.setSheduledValueTitle(paramTitle);
						profSchedulerView.repaint();
					}
					scenario.setControlledParameter(1);
					if (paramTitle.equals(STR_HITS_PER_SECOND)) {
						scenario.setInvocationMode(0);
					}
					else if (paramTitle.equals(STR_HITS_PER_MINUTE)) {
						scenario.setInvocationMode(1);
					}
					else if (paramTitle.equals(STR_HITS_PER_HOUR)) {
						scenario.setInvocationMode(2);
					}
					else if (paramTitle.equals(STR_HITS_PER_DAY)) {
						scenario.setInvocationMode(3);
					}
				}
				// Rebuilds the randomization list, which also sets any randomization type other
				// than 1 or 2 to 0.
				fillRandomizationChooser(scenario.getControlledParameter());
				// Tables are refreshed only once the tab pane is in place and the summary view
				// exists.
				if (mainTabs == centerComponent && ssView != null) {
					ssView.refresh();
					if (directTableView != null) {
						directTableView.refresh();
					}
					if (weightedTableView != null) {
						weightedTableView.refresh();
					}
				}
				profSchedulerView.refreshScenarioSettings();
				agentSchedulerView.refreshScenarioSettings();
			}
		});

		// Randomization Chooser
		JLabel randomizationLabel = new JLabel(STR_RANDOMIZATION);
		randomizationChooser = new JComboBox();
		// fillRandomizationChooser has already set any type other than 1 or 2 to 0, so the lookup
		// below returns one of the three labels.
		fillRandomizationChooser(scenario.getControlledParameter());

		//set current randomizationType
		randomizationChooser.setSelectedItem(randomTypeToString(scenario.getRandomizationType()));
		randomizationChooser.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String selection = randomizationChooser.getSelectedItem().toString();
				scenario.setRandomizationType(Scenario.toRandomType(selection));
			}
		});

		c1.gridy++;
		c1.gridx = 0;
		bag1.setConstraints(randomizationLabel, c1);
		controlledParameterPanel.add(randomizationLabel);
		c1.gridx++;
		bag1.setConstraints(randomizationChooser, c1);
		controlledParameterPanel.add(randomizationChooser);
		
		// Time Selector
		timeSelector = new TextTimeSelector(scenario.getDurationSec());
		timeSelector.addListener(this);
		// Gives the chart views their starting x-axis limit, rounded up to whole minutes.
		updateTimeDependentViews(scenario.getDurationSec());
		scenarioPropsPanel.add(timeSelector, BorderLayout.WEST);
		scenarioPropsPanel.add(controlledParameterPanel, BorderLayout.CENTER);
	}

	/**
	 * Null builds the view over the scenario's own scheduler, otherwise over that instance's; a
	 * missing InstanceScenario is logged and the view gets a null scheduler. The scheduler must be
	 * a SimpleStaticProfileScheduler or the cast throws ClassCastException. The old view is taken
	 * out of timeDependentViews and the applyable views before its replacement is registered.
	 */
	protected void createProfSchedulerView(InstanceInfo ii) {
		//create wrapper for profile schedulers
		SimpleStaticProfileScheduler profileScheduler = null;
		if (ii == null) {
			profileScheduler = (SimpleStaticProfileScheduler)scenario.getProfileScheduler();
		}
		else {
			InstanceScenario isc = scenario.getInstanceScenario(ii);
			if (isc != null)
				profileScheduler = (SimpleStaticProfileScheduler)isc.getProfileScheduler();
			else
				Log.firewall("Unexpected value");
		}

		if (profSchedulerView != null) {
			timeDependentViews.remove(profSchedulerView);
			removeApplyableView(profSchedulerView);
		}
		profSchedulerView = new StaticProfileSchedulerView(profileScheduler,STR_PROFILES, this, ii);
		timeDependentViews.add(profSchedulerView);
		addApplyableView(profSchedulerView);
		profSchedulerView.addDependent(this);
	}

	/**
	 * Wraps all agent schedulers of the scenario in one view titled for agent count, replacing any
	 * earlier view in both lists.
	 */
	protected void createAgentSchedulerView() {
		// create wrapper for agent schedulers
		java.util.Enumeration agentSchedulers = scenario.getAllAgentSchedulers();

		if (agentSchedulerView != null) {
			timeDependentViews.remove(agentSchedulerView);
			removeApplyableView(agentSchedulerView);
		}
		agentSchedulerView = new StaticAgentSchedulerView(agentSchedulers,STR_AGENTS, this);
		agentSchedulerView.addDependent(this);
		agentSchedulerView.setSheduledValueTitle(STR_NUMBER_OF_AGENTS, STR_AGENTS);
		timeDependentViews.add(agentSchedulerView);
		addApplyableView(agentSchedulerView);
	}

	/**
	 * Takes out the old center pane and tab listener, rebuilds the profile view over the
	 * scenario's own scheduler, then fills the tabs for the profile type. A type other than 0 or 1
	 * leaves the center empty.
	 */
	protected void adjustTabsToScenarioType() {
		if (centerComponent != null) remove(centerComponent);
		if (tabsListener != null) mainTabs.removeChangeListener(tabsListener);
		createProfSchedulerView(null);	// reset profile scheduler view
		switch(scenario.getProfileType()) {
			case 0 : {	// weighted profiles
				mainTabs.removeAll();
				createAgentSchedulerView();	 // reset agent scheduler view
				mainTabs.addTab(agentSchedulerView.getTitle(),agentSchedulerView);
				// Counts the configuration's profiles by walking the enumeration; the profile
				// ratio tab is added only when there are at least two, e.g. one profile gives tabs
				// for agents, summary and details only.
				java.util.Enumeration eprof = scenario.getConfiguration().getProfiles().elements();
				int profileCount = 0;
				while (eprof.hasMoreElements()){
					profileCount++;
					eprof.nextElement();
				}
				if (profileCount > 1){
					mainTabs.addTab(profSchedulerView.getTitle(),profSchedulerView);
				}
				// In weighted mode the profile chart shows the share of each profile, so it is
				// titled as a ratio and draws no total.
				profSchedulerView.setSheduledValueTitle(STR_RATIO_OF_PROFILES);
				profSchedulerView.setDrawTotal(false);

				//add summary view
				ssView = new ScenarioSummaryView(scenario, this);
				mainTabs.addTab(STR_SUMMARY_TABLE,ssView);

				centerComponent = mainTabs;
				add(centerComponent, BorderLayout.CENTER);

				// Each switch applies the view being left and refreshes the one being shown.
				// Example: moving from the summary to the details tab calls ssView.apply and then
				// weightedTableView.refresh. Tabs are told apart by title only, so the chart
				// titles must differ from each other and from the table titles.
				mainTabs.addChangeListener(tabsListener = new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						int sel = mainTabs.getSelectedIndex();
						if (sel >= 0) {
							String selectedTab = mainTabs.getTitleAt(sel);
							if (prevSelectedTab != null && !prevSelectedTab.equals(selectedTab)) {
								if (prevSelectedTab.equals(STR_SUMMARY_TABLE)) {
									ssView.apply();
								} else if (prevSelectedTab.equals(STR_DETAILS_TABLE)) {
									weightedTableView.apply();
								} else if (prevSelectedTab.equals(profSchedulerView.getTitle())) {
									profSchedulerView.apply();
								} else if (prevSelectedTab.equals(agentSchedulerView.getTitle())) {
									agentSchedulerView.apply();
								}
							}
							if (selectedTab.equals(STR_SUMMARY_TABLE)) {
								ssView.refresh();
							} else if (selectedTab.equals(STR_DETAILS_TABLE)) {
								weightedTableView.refresh();
							} else if (selectedTab.equals(profSchedulerView.getTitle())) {
								profSchedulerView.refresh();
							} else if (selectedTab.equals(agentSchedulerView.getTitle())) {
								agentSchedulerView.refresh();
							}
							prevSelectedTab = selectedTab;
						}
					}
				});

				//add DetailsTable
				weightedTableView = new WeightedScenarioTableView(scenario, this);
				mainTabs.addTab(STR_DETAILS_TABLE, weightedTableView);

				// The listener fires only on later changes, so the first tab is recorded here as
				// the one on screen.
				prevSelectedTab = mainTabs.getTitleAt(0);
				break;
			}
			case 1 : {	// direct profiles
				// Used here for the title and draw-total settings it gives the new profile view;
				// the tabs it adds are dropped by the removeAll that follows.
				displayProfilesView(profSchedulerView);

				mainTabs.removeAll();
				mainTabs.addTab(profSchedulerView.getTitle(),profSchedulerView);

				//add summary table
				ssView = new ScenarioSummaryView(scenario, this);
				mainTabs.addTab(STR_SUMMARY_TABLE,ssView);

				centerComponent = mainTabs;
				add(centerComponent, BorderLayout.CENTER);

				mainTabs.addChangeListener(tabsListener = new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						int sel = mainTabs.getSelectedIndex();
						if (sel >= 0) {
							String selectedTab = mainTabs.getTitleAt(sel);
							if (prevSelectedTab != null && !prevSelectedTab.equals(selectedTab)) {
								if (prevSelectedTab.equals(STR_SUMMARY_TABLE)) {
									ssView.apply();
								} else if (prevSelectedTab.equals(STR_DETAILS_TABLE)) {
									directTableView.apply();
								} else {
									// In direct mode any tab other than summary or details holds
									// the profile view.
									profSchedulerView.apply();
								}
							}
							if (selectedTab.equals(STR_SUMMARY_TABLE)) {
								ssView.refresh();
							}
							if (selectedTab.equals(STR_DETAILS_TABLE)) {
								directTableView.refresh();
							} else {
								profSchedulerView.refresh();
							}
							prevSelectedTab = selectedTab;
						}
					}
				});

				//add DetailsTable
				directTableView = new DirectScenarioTableView(scenario, this);
				mainTabs.addTab(STR_DETAILS_TABLE, directTableView);

				prevSelectedTab = mainTabs.getTitleAt(0);
				break;
			}
		}
        this.revalidate();
        this.repaint();
	}

	/**
	 * A profile type other than 0 or 1 leaves the selector as it is.
	 */
	protected void setProfileTypeSelector() {
		switch(scenario.getProfileType()) {
			case 0: {
				scTypeSelector.setSelectedItem(STR_WEIGHTED_PROFILES);
				break;
			}
			case 1: {
				scTypeSelector.setSelectedItem(STR_DIRECT_PROFILES);
				break;
			}
		}
	}

	/**
	 * Only OK returns true; Cancel or closing the dialog counts as a refusal.
	 */
	protected boolean confirmScenarioTypeChange() {
		int selection  = JOptionPane.showConfirmDialog(this , STR_CONFIRM_SCENARIO_MESSAGE,  STR_CONFIRM_SCENARIO_CHANGE, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		return ((selection == JOptionPane.OK_OPTION)?true:false);
	}

	/**
	 * Rebinds the profile chart to the scheduler of the instance with this ID and shows it with
	 * the summary and details tabs.
	 */
	public void showInstanceProfiles (String instanceID) {
		InstanceInfo ii = scenario.getConfiguration().getInstance(instanceID);
		createProfSchedulerView(ii);	// reset profile scheduler view
		displayProfilesView(profSchedulerView);
	}

	/**
	 * The parameter shadows the field of the same name. The first tab takes the agent view's title
	 * but holds the profile chart, and that tab becomes prevSelectedTab.
	 */
	private void displayProfilesView (StaticProfileSchedulerView profSchedulerView) {
		mainTabs.removeAll();
		mainTabs.addTab(agentSchedulerView.getTitle(), profSchedulerView);
		mainTabs.addTab(STR_SUMMARY_TABLE,ssView);
		mainTabs.addTab(STR_DETAILS_TABLE, directTableView);

		prevSelectedTab = mainTabs.getTitleAt(0);

		// Same mapping as getControlledParamName; an invocation mode outside 0-3 leaves the
		// previous title.
		if (scenario.getControlledParameter() == 0) {
			profSchedulerView.setSheduledValueTitle(STR_NUMBER_OF_AGENTS);
		} else if(scenario.getControlledParameter() == 1) {
			if (scenario.getInvocationMode() == 0) {
				profSchedulerView.setSheduledValueTitle(STR_HITS_PER_SECOND);
			} else if (scenario.getInvocationMode() == 1) {
				profSchedulerView.setSheduledValueTitle(STR_HITS_PER_MINUTE);
			} else if (scenario.getInvocationMode() == 2) {
				profSchedulerView.setSheduledValueTitle(STR_HITS_PER_HOUR);
			} else if (scenario.getInvocationMode() == 3) {
				profSchedulerView.setSheduledValueTitle(STR_HITS_PER_DAY);
			}
		}
		profSchedulerView.setDrawTotal(true);
	}

	/**
	 * Listeners are detached while the items are rebuilt, so removeAllItems, addItem and
	 * setSelectedItem cannot write a randomization type into the scenario through them; the same
	 * listeners are attached again at the end.
	 */
	protected void fillRandomizationChooser(int controlledParamType){
		ActionListener[] listeners = randomizationChooser.getActionListeners();
		for(int i = 0; i < listeners.length; i++){
			randomizationChooser.removeActionListener(listeners[i]);
		}
		randomizationChooser.removeAllItems();
		randomizationChooser.addItem(STR_POISSON);
		randomizationChooser.addItem(STR_UNIFORM);
		randomizationChooser.addItem(STR_NONE);
		// randomization type: 0 = none, 1 = uniform, 2 = poisson
		if (scenario.getRandomizationType() == 1) {
			randomizationChooser.setSelectedItem(STR_UNIFORM);
		} else if (scenario.getRandomizationType() == 2) {
			randomizationChooser.setSelectedItem(STR_POISSON);
		} else {
			randomizationChooser.setSelectedItem(STR_NONE);
			scenario.setRandomizationType(0);
		}
		for(int i = 0; i < listeners.length; i++){
			randomizationChooser.addActionListener(listeners[i]);
		}
	}

	/**
	 * Returns null for any type other than 0, 1 or 2.
	 */
	protected String randomTypeToString(int type){
		String typeStr = null;
		switch(type){
			case 0 : { typeStr = STR_NONE; break; }
			case 1 : { typeStr = STR_UNIFORM; break; }
			case 2 : { typeStr = STR_POISSON; break; }
		}
		return typeStr;
	}

	/**
	 * Number of agents unless the parameter is 1; with parameter 1, modes 0-3 give the
	 * hits-per-period labels and any other mode keeps number of agents.
	 */
	public String getControlledParamName(){
		String controlledParamName = STR_NUMBER_OF_AGENTS;
		if (scenario.getControlledParameter() == 1) {
			switch (scenario.getInvocationMode()) {
				case 0: 
					controlledParamName = STR_HITS_PER_SECOND;
					break;
				case 1:
					controlledParamName = STR_HITS_PER_MINUTE;
					break;
				case 2:
					controlledParamName = STR_HITS_PER_HOUR;
					break;
				case 3:
					controlledParamName = STR_HITS_PER_DAY;
					break;
			}
	    }
		
		return controlledParamName;
	}
	
	/**
	 * Rounds up to the next multiple of 60. Example: 890 gives div 14, 14 * 60 = 840 differs from
	 * 890, so the result is 15 * 60 = 900; 600 gives div 10 and stays 600.
	 */
	public long roundToMinutes(long timeValue){
		int div = (int) (timeValue / 60);
		if (div * 60 != timeValue) timeValue = (timeValue/60 + 1) * 60 ;
		return timeValue;
	}

	/**
	 * Every view listed must be a StaticSchedulerView, or the cast throws ClassCastException.
	 */
	protected void updateTimeDependentViews(long newDurationValue){
        for(java.util.Enumeration enumr = timeDependentViews.elements(); enumr.hasMoreElements();){
			StaticSchedulerView timeDependent = (StaticSchedulerView)enumr.nextElement();
			timeDependent.setXLimit(roundToMinutes(newDurationValue));
	    }
	}

	/**
	 * Forwards to both scheduler views; the same holds for runTimePing and runTimeStop below.
	 */
	public void setActive(boolean state){
		agentSchedulerView.setActive(state);
		profSchedulerView.setActive(state);
	}

	public void runTimePing(long runTime){
		agentSchedulerView.runTimePing(runTime);
		profSchedulerView.runTimePing(runTime);
	}

	public void runTimeStop(){
		agentSchedulerView.runTimeStop();
		profSchedulerView.runTimeStop();
	}

    public String canApply() {
        // may be it is need to check other views
		String error = super.canApply();
		// A blank or all-space name is replaced by the current one, so apply never renames to an
		// empty name; the returned error comes only from the superclass check.
		if(nameField.getText().trim().length() == 0) { nameField.setText(scenario.getName()); }		// revert to the old name
		return error;
    }

	public void apply(){
		// Does nothing unless the simulator state is 10 or 50.
		if (Simulator.instance().getState() == 10 || Simulator.instance().getState() == 50) {
			try{
				// may be it is need to check other views
				String error = canApply();
				if(error != null) {
					throw new SimulatorConfigurationException(error);
				} else {		// if success apply to the local
					// Only the selected tab is applied: the summary view, the details table
					// matching the profile type, or else the applyable views through super.apply.
					int sel = mainTabs.getSelectedIndex();
					String selectedTab = mainTabs.getTitleAt(sel);
					if (selectedTab.equals(STR_SUMMARY_TABLE)) {
						ssView.apply();
					} else if (selectedTab.equals(STR_DETAILS_TABLE)) {
						switch (scenario.getProfileType()) {
							case 1:
								directTableView.apply();
								break;
							case 0:
								weightedTableView.apply();
								break;
						}
					} else {
						super.apply();
					}
				}
				SimulatorConfiguration config = scenario.getConfiguration();
				
				//rename Scenario
				String newNameCandidate = nameField.getText();
				// A name already used by another scenario is turned into a unique one by the
				// configuration's name provider; the configuration is renamed before the scenario
				// itself.
				if(!newNameCandidate.equals(scenario.getName())) {
					String newName = null;
					if(config.getScenario(newNameCandidate) == null){
						newName = newNameCandidate;
					}
					else {
						UniqueNameProvider nameProvider = config.getScenarioNameProvider();
						newName = nameProvider.getUniqueName(newNameCandidate, scenario);
					}
					config.attemptRenameScenario(scenario, newName);
					scenario.setName(newName);
				}
			}catch(SimulatorConfigurationException e){
				// A failed check is logged and the rename is skipped, since the exception jumps
				// past it.
				Log.general().error(e.getMessage());
			}
			// The field always ends up showing the stored name, e.g. the unique name picked above
			// or the old name after a blank entry.
			nameField.setText(scenario.getName());
		}
	}

	/**
	 * Disables the name field, both choosers, the duration selector and both scheduler views;
	 * unlock re-enables the same set.
	 */
	public void lock(){
		nameField.setEnabled(false);
		controlledParameterChooser.setEnabled(false);
		randomizationChooser.setEnabled(false);
		timeSelector.lock();
		agentSchedulerView.lock();
		profSchedulerView.lock();
	}

	public void unlock(){
		nameField.setEnabled(true);
		controlledParameterChooser.setEnabled(true);
		randomizationChooser.setEnabled(true);
		timeSelector.unlock();
		agentSchedulerView.unlock();
		profSchedulerView.unlock();
	}

	/**
	 * Sets new duration time.
	 * 
	 * @param newValue new duration time
	 */
	public void timeValueChanged(long newValue){
		// The old duration is read before it is overwritten because the rescaling below needs both
		// values.
		long oldValue = scenario.getDurationSec();
		scenario.setDurationSec(newValue);
		updateTimeDependentViews(newValue);

		// rescale profiles only in case of direct profiles
		if (scenario.getProfileType() == 1) {
			// The instance shown in the profile chart is left out of the rescaling; a null
			// instance stands for the scenario's own scheduler and is matched by the master
			// instance.
			InstanceInfo exceptInstance = profSchedulerView.getInstanceInfo();

			if (exceptInstance == null) {
				exceptInstance = InstanceInfo.createMasterInstance();
			}

			Enumeration enumr = scenario.getInstances();
			while (enumr.hasMoreElements()) {
				InstanceInfo ii = (InstanceInfo)enumr.nextElement();
				if (!ii.equals(exceptInstance)) {
					InstanceScenario isc = scenario.getInstanceScenario(ii);
					ProfileScheduler ps = isc.getProfileScheduler();
					if (ps instanceof SimpleStaticProfileScheduler) {
						SimpleStaticProfileScheduler ssps = (SimpleStaticProfileScheduler)ps;
						Enumeration pEnum = ssps.getProfileIDs();
						while (pEnum.hasMoreElements()) {
							Interpolator interpol = ssps.getInterpolator(pEnum.nextElement().toString());
							// The factor is the new duration over the old duration, both rounded
							// up to whole minutes; a zero old duration leaves key times as they
							// are. For example, 600 s changed to 890 s gives 900
							// / 600 = 1.5, which stretches every key time by half.
							if (roundToMinutes(oldValue) > 0) interpol.getKeySet().scaleArg((float) roundToMinutes(newValue) / (float) roundToMinutes(oldValue));
						}
					}
				}
			}
		}

		// Only an open details table is refreshed, using the table that matches the profile type.
		int sel = mainTabs.getSelectedIndex();
		if (sel >= 0) {
			String selectedTab = mainTabs.getTitleAt(sel);
			if (selectedTab.equals(STR_DETAILS_TABLE)) {
				if (scenario.getProfileType() == 1) {
					directTableView.refresh();
				} else if (scenario.getProfileType() == 0) {
					weightedTableView.refresh();
				}
			}
		}
	}

    public void onClose() {
    }
    
    //Dependent interface
	public void dependencyChanged(Dependency dep, Object arg){
		// Every change from either scheduler view reaches this view's dependents with this view as
		// source and a null argument.
		notifyDependents(this,null);// redirect the message to view's dependents
	}

	public void addDependent(Dependent dt) {
		dc.addDependent(dt);
	}

	public void removeDependent(Dependent dt) {
		dc.removeDependent(dt);
	}

	public void clearDependents() {
		dc.clearDependents();
	}

	public void notifyDependents(Dependency dep, Object arg) {
		dc.notifyDependents(dep, arg);
	}

    /**
     * Null until adjustTabsToScenarioType has run during init.
     */
    public ScenarioSummaryView getSummaryView() {
        return ssView;
    }

	public JTabbedPane getMainTabs() {
		return mainTabs;
	}

	//for debug only
	public static void main(String[] args) throws Exception {
		// A failure to set the system look and feel is ignored and the default one stays.
		try{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}catch(Throwable e1){}

		// Standalone harness: builds a configuration and a scenario named Default, then shows a
		// fresh view of it in a frame.
		SimulatorConfiguration config = new SimulatorConfiguration(null,new SimpleLicense(), null, new SimulatorPreferences(null));
		ScenarioFactory factory = new ScenarioFactory();
		final String NL_DEFAULT = "Default";
		final Scenario scenario = factory.createNamedScenario(NL_DEFAULT, config);

		final StaticScenarioView view = new StaticScenarioView(scenario);
		view.init();
	
		final String NL_TITLE = "StaticScenarioView test";
		final JFrame frame = new JFrame(NL_TITLE);
		JPanel southPanel = new JPanel();
		final String NL_RELOAD = "Reload";
		JButton reloadBtn = new JButton(NL_RELOAD);
		// Applies the current view, then swaps in a new view built from the same scenario, so only
		// values stored in the scenario show up again.
		reloadBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				view.canApply();
				view.apply();
				
				frame.getContentPane().remove(view);
				StaticScenarioView newView = new StaticScenarioView(scenario);
				newView.init();
				frame.getContentPane().add(newView, BorderLayout.CENTER);
				
				frame.invalidate();
				frame.validate();
				frame.repaint();
			}
		});
		
		southPanel.add(reloadBtn);
		
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(view, BorderLayout.CENTER);
		frame.getContentPane().add(southPanel, BorderLayout.SOUTH);
		frame.setSize(600, 500);
		frame.show();
		// Closing the window ends the whole process.
		frame.addWindowListener(new WindowAdapter(){
									public void windowClosing(WindowEvent e) { System.exit(0); }
								});
	}
}
