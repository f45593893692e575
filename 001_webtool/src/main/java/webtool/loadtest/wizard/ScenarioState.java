/*
 * Holds the scenarios edited in the schedule-and-distribution step, along with the name of the
 * scenario being edited and the last duration entered. execute writes the scenario vector into the
 * configuration. It then has each scenario the configuration now holds populate its profiles. The
 * next step is the monitor step of an LTWizardModel, and finish runs execute before finishing the
 * model.
 */
package webtool.loadtest.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorConfigurationException;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;

import java.util.Iterator;
import java.util.Vector;

import webtool.loadtest.wizard.view.ScenarioStateView;

public class ScenarioState extends WizardModelState {
	
	private static final String STR_CONFIG_SCENARIOS = ResourceBundleManager
		.getString("schedule.and.distribution");

	private static final String STR_DESCRIPTION = ResourceBundleManager
		.getString("scenario.wizard.description");

	private static final String NL_SCENARIO_ICON = "NewLTScenario"; //$NON-NLS-1$
	
	private static final String NL_ERROR = "Error: Could not setup scenarios";

	private SimulatorConfiguration config;

	private Vector scenarios;

	private String currentScenarioName;
	
	/**
	 * 600000/1000 evaluates to 600 at compile time; this is the starting value until
	 * setLatestDuration changes it.
	 */
	private long latestDuration = 600000/1000;
	
	/**
	 * A snapshot of the scenarios taken at construction and handed to the view, so later
	 * setScenarios calls do not change it.
	 */
	private final Vector knownScenarios;

	public ScenarioState(SimulatorConfiguration config, LTWizardModel model) {		
		this(config, config.getScenarios(), model);
	}
	
	public ScenarioState(SimulatorConfiguration config, Vector scenarios, LTWizardModel model) {
        this.config = config;
		this.scenarios = scenarios;
        // The vector must hold at least one Scenario: get(0) on an empty vector throws, and the
        // first scenario's name becomes the current one.
        this.currentScenarioName = ((Scenario)scenarios.get(0)).getName();
        this.knownScenarios = new Vector(this.scenarios);
		setWizardModel(model);
		setIconName(NL_SCENARIO_ICON);
	}

	public boolean canFinish() {
		return true;
	}

	public WizardContainer createContainer(WizardContainerFactory containerFactory) {		
		return new ScenarioStateView(getKnownScenarios(), this);
	}

	public String getName() {
		return STR_CONFIG_SCENARIOS;
	}

	public String getDescription() {
		return STR_DESCRIPTION;
	}

	public WizardModelState getNext() {
		WizardModelState state = null;
		if (getWizardModel() != null) {
            state = ((LTWizardModel)this.getWizardModel()).getMonitorState();
		}
		return state;
	}

	public boolean hasNext() {
		return getWizardModel() instanceof LTWizardModel;
	}

	public Vector getScenarios() {
		return scenarios;
	}

	public void setScenarios(Vector scenarios) {
		this.scenarios = scenarios;
	}
	
	public Vector getKnownScenarios() {
		return knownScenarios;
	}

	public void execute() {
		super.execute();
		try {
			config.setScenarios(scenarios);
			// Profiles are populated from config.getScenarios rather than from the local field, so
			// they follow what the configuration holds after setScenarios. If setScenarios throws,
			// no profiles are populated and only a fixed message is logged.
			populateProfiles(config.getScenarios());
		} catch (SimulatorConfigurationException e) {
            AppLogger.firewall(NL_ERROR);
		}
	}

	public void finish() {
		this.execute();
		if (getWizardModel() != null) {
			getWizardModel().finish();
		}
	}

	private void populateProfiles(Vector scenarios) {
		Iterator iter = scenarios.iterator();
		while (iter.hasNext()) {
			Scenario scenario = (Scenario) iter.next();
			scenario.populateProfiles();
		}		
	}

	public String getCurrentScenarioName() {
		return currentScenarioName;
	}

	public void setCurrentScenarioName(String currentScenarioName) {
		this.currentScenarioName = currentScenarioName;
	}

	public long getLatestDuration() {
		return latestDuration;
	}

	public void setLatestDuration(long latestDuration) {
		this.latestDuration = latestDuration;
	}

	public String getHelpContextId() {
		return null;
	}
	
}
