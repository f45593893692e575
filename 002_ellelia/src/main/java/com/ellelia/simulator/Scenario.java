/*
 * Holds one load-test scenario, kept as per-instance schedules split into an enabled and a
 * disabled sorted list of InstanceScenario, plus run settings, a run status and a list of QoS
 * metrics. Instance and profile edits fan out to every enabled InstanceScenario, and profiles are
 * expected to match across instances, which validate checks and validateAndReport logs after
 * changes. setConfiguration must be called before isCurrent, createControl or dependencyChanged,
 * because those read config without a null check. readExternal and writeExternal form a versioned
 * stream whose field order must stay mirrored. After a run, determineSuccess applies the metrics
 * to the simulator output and updateStatus records the outcome.
 */
package com.ellelia.simulator;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.LockableScroll;
import com.ellelia.gui.Pasteable;
import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.graph.KeySet;
import com.ellelia.simulator.graph.LinearInterpolator;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.observer.Dependency;
import com.ellelia.simulator.observer.Dependent;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.LoadTestOutputImpl;
import com.ellelia.simulator.output.OutputSnapshot;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.qos.DynamicMetric;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.util.SortedVector;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.simulator.view.ScenarioView;
import com.ellelia.simulator.view.ScenarioViewFactory;
import com.ellelia.tool.ToolInputWrapper;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.ClipboardItem;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.NamedObject;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

/**
 * A load test scenario: per-instance agent and profile schedules, run
 * parameters and QoS metrics.
 */
public class Scenario extends Observable implements ParasoftExternalizable,
		NamedObject, ToolUsable, Pasteable, RunTimePingListener, Dependent,
		SimulatorSuccessIndicator, ControlFactory, RelocatableBranch {
	/**
	 * Non-localized fragments used to build Status error texts; the STR_ values below come from
	 * the resource bundle.
	 */
	private static final String NL_INSTANCE = "Instance";
	private static final String NL_IS_ALREADY_IN_CONFIG = " is already in the configuration.";
	private static final String NL_QUOTE = " \"";
	private static final String NL_QUOTE_COLUMN = "\":\n";
	private static final String NL_ERROR = "Error: Unrecognized random type.";
	/**
	 * Localized strings are loaded once, when the class initializes.
	 */
	private static final String STR_MAX_AGENT_COUNT_ZERO = ResourceBundleManager
			.getString("max.agent.count.is.zero");
	private static final String STR_MAX_HPS_RATE_ZERO = ResourceBundleManager
			.getString("max.hit.per.second.rate.is.zero");
	private static final String STR_CANNOT_RUN_SCENARIO = ResourceBundleManager
			.getString("cannot.run.scenario");
	private static final String STR_DEFAULT_SCENARIO_NAME = ResourceBundleManager
			.getString("default");
	private static final String STR_CLASS_CAST_EXCEPTION = ResourceBundleManager
			.getString("class.cast.exception");
	private static final String STR_NONE = ResourceBundleManager
			.getString("none");
	private static final String STR_UNIFORM = ResourceBundleManager
			.getString("uniform");
	private static final String STR_POISSON = ResourceBundleManager
			.getString("poisson");

	/**
	 * isDefaultScenario compares names against this localized text, so the default scenario is
	 * recognised by its name alone.
	 */
	public static final String DEFAULT_SCENARIO_NAME = STR_DEFAULT_SCENARIO_NAME;
	public static final int DEFAULT_DURATION = 600; // seconds

	/**
	 * Maps a localized randomization label back to its HIT_RAND_ code by exact string match; an
	 * unknown label is logged through AppLogger.firewall and yields -1, which setRandomizationType
	 * would then ignore as out of range.
	 */
	public static final int toRandomType(String typeStr) {
		int type = -1;
		if (typeStr.equals(STR_NONE)) {
			type = HIT_RAND_NONE;
		} else if (typeStr.equals(STR_UNIFORM)) {
			type = HIT_RAND_UNIFORM;
		} else if (typeStr.equals(STR_POISSON)) {
			type = HIT_RAND_POISSON;
		} else {
			AppLogger.firewall(NL_ERROR);
		}
		return type;
	}

	// ********* Serial numbers *********
	/**
	 * Version of serialization.
	 */
	private static final int version = 11;

	//
	// Scenario members and basic accessors.
	//

	protected String name;

	/**
	 * MIN and MAX bound the accepted values for setControlledParameter, which ignores anything
	 * outside 0 to 1.
	 */
	public static final int CONTROLLED_PARAMETER_MIN = 0;
	/** Agent Density (number of clients) mode. */
	public static final int CONTROLLED_NUMBER_OF_AGENTS = 0;
	/** Invocation Rate (number of hits per seconds) mode. */
	public static final int CONTROLLED_NUMBER_OF_INVOCATIONS = 1;
	public static final int CONTROLLED_PARAMETER_MAX = 1;
	/**
	 * Used both as the initial value and as the default passed to readInt and writeInt for
	 * controlledParameter.
	 */
	private static final int DEAFULT_CONTROLLED_PARAMETER = 0;

	/** Indicates the minimum valid hit rate value (same as per second). */
	public static final int HITS_PER_MIN = 0;
	/** Indicates a hit rate of *per second*. */
	public static final int HITS_PER_SECOND = 0;
	/** Indicates a hit rate of *per minute*. */
	public static final int HITS_PER_MINUTE = 1;
	/** Indicates a hit rate of *per hour*. */
	public static final int HITS_PER_HOUR = 2;
	/** Indicates a hit rate of *per day*. */
	public static final int HITS_PER_DAY = 3;
	/** Indicates the maximum valid hit rate value. For internal use only. */
	public static final int HITS_PER_MAX = 3;

	/**
	 * Defaults to per-second, since HITS_PER_MIN and HITS_PER_SECOND are both 0.
	 */
	private static final int DEFAULT_INVOCATION_MODE = HITS_PER_MIN;

	/**
	 * HIT_RAND_MIN and HIT_RAND_MAX bound the values setRandomizationType accepts, 0 to 2.
	 */
	public static final int HIT_RAND_MIN = 0;
	/** Will not use any hit rate randomization scheme. */
	public static final int HIT_RAND_NONE = 0;
	/** Will use a uniform distribution scheme. */
	public static final int HIT_RAND_UNIFORM = 1;
	/** Will use a poisson distribution scheme. */
	public static final int HIT_RAND_POISSON = 2;
	/**
	 * Indicates the maximum valid hit rate randomization type value. For
	 * internal use only.
	 */
	public static final int HIT_RAND_MAX = HIT_RAND_POISSON;
	private static final int DEFAULT_HIT_RAND_TYPE = 0;

	/**
	 * WEIGHTED makes setProfileType install RandomStaticProfileScheduler and makes
	 * getCombinedMaximum read the agent schedule; DIRECT installs NonRandomStaticProfileScheduler
	 * and reads each profile's schedule instead.
	 */
	public static final int PROFILE_TYPE_MIN = 0;
	public static final int PROFILE_TYPE_WEIGHTED = 0;
	public static final int PROFILE_TYPE_DIRECT = 1;
	public static final int PROFILE_TYPE_MAX = 1;
	private static final int DEFAULT_PROFILE_TYPE = 0;

	/**
	 * One of CONTROLLED_NUMBER_OF_AGENTS or CONTROLLED_NUMBER_OF_INVOCATIONS; canRun chooses its
	 * license checks from it.
	 */
	protected int controlledParameter;
	protected int invocationMode;
	/**
	 * One of UNKNOWN, SUCCEEDED, FAILED or ABORTED; it is not written by writeExternal, so a
	 * loaded scenario starts at UNKNOWN.
	 */
	protected int runStatus;
	protected int profileType;
	protected int hitRandType;
	/**
	 * Defaults to DEFAULT_DURATION, 600 seconds; setDurationSec stores any value without a range
	 * check.
	 */
	protected long durationSec;
	/*
	 * Scenarios always stop automatically.
	 */
	protected static final boolean autoStop = true;
	/**
	 * Both lists are ordered by InstanceScenario.getSorter; only the enabled list feeds profile
	 * edits, scheduler lookups, limits checks and validation.
	 */
	protected SortedVector<InstanceScenario> enabledInstanceScenarios;
	private SortedVector<InstanceScenario> disabledInstanceScenarios;
	/**
	 * When true and a master instance exists, addInstance copies the master's agent schedule and
	 * HPS limit for each new instance.
	 */
	protected boolean instanceInvariant;

	/**
	 * Transient; it is restored by the owning configuration through setConfiguration rather than
	 * by serialization.
	 */
	protected transient SimulatorConfiguration config;
	protected ScenarioView currentView;

	/* Parent branch used for profile relocation. */
	protected transient Branch parentBranch;

	/**
	 * readExternal replaces the contents of this vector in place, while setMetrics swaps the
	 * vector reference itself.
	 */
	protected Vector<QOSMetric> metrics;

	//
	// Scenario methods
	//

	public static final int UNKNOWN = 0;
	/**
	 * Status codes are consecutive: UNKNOWN 0, SUCCEEDED 1, FAILED 2, ABORTED 3.
	 */
	public static final int SUCCEEDED = UNKNOWN + 1;
	public static final int FAILED = SUCCEEDED + 1;
	/*
	 * Set when the run ended without a success indication, e.g. when it was
	 * stopped.
	 */
	public static final int ABORTED = FAILED + 1;

	/**
	 * Sets all fields to their defaults and leaves both instance lists empty; methods such as
	 * getProfiles and addInstance then fail until at least one instance scenario is added.
	 */
	public Scenario() {
		this.name = "";
		this.controlledParameter = DEAFULT_CONTROLLED_PARAMETER;
		this.invocationMode = DEFAULT_INVOCATION_MODE;
		this.runStatus = UNKNOWN;
		this.profileType = DEFAULT_PROFILE_TYPE;
		this.hitRandType = DEFAULT_HIT_RAND_TYPE;
		this.durationSec = DEFAULT_DURATION;
		this.enabledInstanceScenarios = new SortedVector<InstanceScenario>(
				InstanceScenario.getSorter());
		this.disabledInstanceScenarios = new SortedVector<InstanceScenario>(
				InstanceScenario.getSorter());
		this.instanceInvariant = true;
		this.metrics = new Vector<QOSMetric>();
	}

	/**
	 * Delegates to the no-argument constructor first, so every default is in place before the name
	 * is set.
	 */
	public Scenario(String name) {
		this();
		this.name = name;
	}

	/**
	 * Profiles and instances are reconciled only when one non-null configuration replaces another;
	 * the first assignment just stores the reference. The parent branch is updated every time,
	 * even when the same configuration is passed again.
	 */
	public void setConfiguration(SimulatorConfiguration newConfig) {
		if (this.config != newConfig) {
			SimulatorConfiguration oldConfig = this.config;
			this.config = newConfig;
			if (oldConfig != null) {
				// Runs after config already points to the new configuration, since
				// adjustToNewConfiguration reads the new one from the field and receives the old
				// one as its argument.
				adjustToNewConfiguration(oldConfig);
			}
		}
		this.setParentBranch(newConfig);
	}

	public SimulatorConfiguration getConfiguration() {
		return config;
	}

	// ********* Instance accessors *************************
	public void instanceInvariant(boolean state) {
		this.instanceInvariant = state;
	}

	/**
	 * Read by addInstance to decide whether to copy the master's schedule.
	 */
	public boolean instanceInvariant() {
		return this.instanceInvariant;
	}

	/**
	 * Set parentBranch. Used to relocate profiles.
	 */
	public void setParentBranch(Branch parentBranch) {
		this.parentBranch = parentBranch;
	}

	/**
	 * Get parentBranch. Used to relocate profiles.
	 */
	public Branch getParentBranch() {
		return this.parentBranch;
	}

	// ******* Scenario control parameter accessors *********
	public void setName(String newName) {
		this.name = newName;
		setChanged();
		notifyObservers();
	}

	public String getName() {
		return this.name;
	}

	// *****************************************
	public Component createControl() {
		ScenarioViewFactory factory = new ScenarioViewFactory();
		currentView = factory.createView(this);
		LockableScroll scroll = null;
		if (currentView != null) {
			currentView.setActive(isCurrent());
			// Registering as a dependent means edits made in the view reach dependencyChanged,
			// which tells the configuration this scenario changed.
			currentView.addDependent(this);
			scroll = new LockableScroll(currentView);
			scroll
					.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			scroll
					.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		} else {
			// Without a view, an empty panel is still wrapped so that callers always receive a
			// scroll component.
			scroll = new LockableScroll(new JPanel());
		}
		return scroll;
	}

	/**
	 * Needs config to be set; it compares by reference with the configuration's current scenario.
	 */
	protected boolean isCurrent() {
		if (config.getCurrentScenario() == this) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Forwards run-time progress to the view, if one has been created; otherwise it does nothing.
	 */
	public void runTimePing(long runTime) {
		if (this.currentView != null) {
			this.currentView.runTimePing(runTime);
		}
	}

	public void runTimeStop() {
		if (this.currentView != null) {
			this.currentView.runTimeStop();
		}
	}

	/**
	 * @param controlledParameter
	 *            One of <code>CONTROLLED_NUMBER_OF_AGENTS</code> or
	 *            <code>CONTROLLED_NUMBER_OF_INVOCATIONS</code>
	 * 
	 */
	public void setControlledParameter(int controlledParameter) {
		// Out-of-range values are ignored silently, so the previous mode stays in effect.
		if ((controlledParameter >= CONTROLLED_PARAMETER_MIN)
				&& (controlledParameter <= CONTROLLED_PARAMETER_MAX)) {
			this.controlledParameter = controlledParameter;
		}
	}

	public int getControlledParameter() {
		return this.controlledParameter;
	}

	/**
	 * @param invocationMode
	 *            One of <code>HITS_PER_SECOND</code>, <code>HITS_PER_MINUTE</code>, <code>
	 * 				HITS_PER_HOUR</code>, <code>HITS_PER_DAY</code>
	 */
	public void setInvocationMode(int invocationMode) {
		// Valid values are 0 to 3; any other value leaves the current mode unchanged.
		if ((invocationMode >= HITS_PER_MIN)
				&& (invocationMode <= HITS_PER_MAX)) {
			this.invocationMode = invocationMode;
		}
	}

	public int getInvocationMode() {
		return this.invocationMode;
	}

	/**
	 * Each enabled instance's scheduler is replaced by a new one built from the old scheduler and
	 * the instance info. Disabled instances keep their old schedulers. A value other than WEIGHTED
	 * or DIRECT converts nothing, but it is still stored.
	 */
	public void setProfileType(int profileType) {

		for (InstanceScenario is : enabledInstanceScenarios) {

			if (profileType == PROFILE_TYPE_WEIGHTED) {
				SimpleStaticProfileScheduler psh = new RandomStaticProfileScheduler(
						is.getProfileScheduler(), is.getInstanceInfo());
				is.setProfileScheduler(psh);
			} else if (profileType == PROFILE_TYPE_DIRECT) {
				SimpleStaticProfileScheduler psh = 
				    new NonRandomStaticProfileScheduler(
				        is.getProfileScheduler(), is.getInstanceInfo());
				is.setProfileScheduler(psh);
			}

		}
		this.profileType = profileType;
	}

	/**
	 * Makes every other enabled profile scheduler carry its own copy of each of the master
	 * scheduler's profile interpolators, so that later edits do not affect the master. The casts
	 * assume SimpleStaticProfileScheduler; a failed copy is logged, and syncing goes on with the
	 * next profile.
	 */
	public void syncProfileSchedulers() {
		try {
		    SimpleStaticProfileScheduler masterPs = (SimpleStaticProfileScheduler) getProfileScheduler();
			Enumeration<ProfileScheduler> profSchedulers = getProfileSchedulers();
			// getProfileScheduler returns null when several instances are enabled and none of them
			// is the master; that case is only logged.
			if (masterPs != null) {
				while (profSchedulers.hasMoreElements()) {
	                SimpleStaticProfileScheduler ps = (SimpleStaticProfileScheduler) profSchedulers
							.nextElement();
					// The master is compared by reference so that its own interpolators are not
					// replaced.
					if (ps != masterPs) {
						Enumeration<String> profileIDs = masterPs.getProfileIDs();
						while (profileIDs.hasMoreElements()) {
							String profileID = profileIDs.nextElement();
							// Copy Profile interpolator from master scheduler:
							Interpolator masterInterpol = 
							    masterPs.getInterpolator(profileID);
							try {
								Interpolator copyInterpol = CopyUtil
										.copy(masterInterpol);
                                // The old entry is removed before the copy is added, so a profile
                                // ID that is missing from the target is simply added.
                                ps.removeProfile(profileID);
								ps.addProfile(profileID, copyInterpol);
							} catch (CopyFailedException cfe) {
								Log.general().error(cfe.getMessage(), cfe);
							}
						}
					}
				}
			} else {
				Log.firewallUnexpectedValue(masterPs);
			}
		} catch (SimulatorConfigurationException e) {
			Log.general().error(e.getMessage());
		}
	}

	public int getProfileType() {
		return this.profileType;
	}

	public void setRandomizationType(int type) {
		if ((type >= HIT_RAND_MIN) && (type <= HIT_RAND_MAX)) {
			this.hitRandType = type;
		}
	}

	public int getRandomizationType() {
		return this.hitRandType;
	}

	// ******** Functionality control parameter

	public boolean getAutoStop() {
		// Always true, because autoStop is a constant; readExternal reads and discards the stored
		// flag of old versions.
		return autoStop;
	}

	public long getDurationSec() {
		return durationSec;
	}

	/**
	 * Sets the duration in seconds.
	 */
	public void setDurationSec(long durationSec) {
		this.durationSec = durationSec;
	}

	// **************************

	public synchronized boolean isDefaultScenario() {
		// Needs a non-null name, since equals is called on it.
		return name.equals(DEFAULT_SCENARIO_NAME);
	}

	/**
	 * Searches only the enabled list and matches by InstanceInfo.equals; null means the instance
	 * is not enabled.
	 */
	public InstanceScenario getInstanceScenario(InstanceInfo ii) {
		return this.getInstanceScenarioFromVector(enabledInstanceScenarios, ii);
	}

	public InstanceScenario getInstanceScenarioFromAll(InstanceInfo ii) {
		return this.getInstanceScenarioFromVector(getAllInstanceScenarios(), ii);
	}

	/**
	 * Linear scan that returns the first match or null.
	 */
	private InstanceScenario getInstanceScenarioFromVector(
			Vector<InstanceScenario> instanceScenarios, InstanceInfo ii) {
		Enumeration<InstanceScenario> enumr = instanceScenarios.elements();
		while (enumr.hasMoreElements()) {
			InstanceScenario instanceScenario = enumr.nextElement();
			if (instanceScenario.getInstanceInfo().equals(ii)) {
				return instanceScenario;
			}
		}
		return null;
	}

	/**
	 * Matches by ID string, not by InstanceInfo.equals, and looks only at enabled instances.
	 */
	public InstanceInfo getInstance(String instanceID) {
		InstanceInfo ii;
		for (int i = 0; i < enabledInstanceScenarios.size(); i++) {
			ii = enabledInstanceScenarios.elementAt(i).getInstanceInfo();
			if (ii.getID().equals(instanceID)) {
				return ii;
			}
		}
		return null;
	}

	public Enumeration<InstanceInfo> getInstances() {
		return this.getInstancesFromVector(enabledInstanceScenarios);
	}

	public Enumeration<InstanceInfo> getAllInstances() {
		return this.getInstancesFromVector(getAllInstanceScenarios());
	}

	/**
	 * Builds a fresh vector, so the returned Enumeration is not affected by later changes to the
	 * instance lists.
	 */
	private Enumeration<InstanceInfo> getInstancesFromVector(
			Vector<InstanceScenario> instanceScenarios) {
		Vector<InstanceInfo> instances = new Vector<InstanceInfo>();
		InstanceInfo ii;
		InstanceScenario is;

		for (int i = 0; i < instanceScenarios.size(); i++) {
			is = instanceScenarios.elementAt(i);
			ii = is.getInstanceInfo();
			instances.add(ii);
		}
		return instances.elements();
	}

	/**
	 * Used internally to just do the work without potentially requiring status
	 * updates. Policy can be applied programmatically based on returned status.
	 */
	public Status attemptAddInstance(InstanceInfo ii,
			ProfileScheduler profScheduler, AgentRunner runner) {
		// Duplicates are detected by ID among enabled instances only, so an ID that exists only in
		// the disabled list can be added again.
		if (getInstance(ii.getID()) != null) {
			// Validation runs on both paths, so any profile mismatch is logged even when the add
			// is rejected.
			validateAndReport();
			return new Status(false, NL_INSTANCE + ii.getID()
					+ NL_IS_ALREADY_IN_CONFIG);
		}
		InstanceScenario is = new InstanceScenario(ii, profScheduler, runner);
		enabledInstanceScenarios.add(is);
		validateAndReport();
		return new Status(true);

	}

	/**
	 * Disabling an instance is functionally equivalent to removing it from the
	 * configuration, but the info is tracked to support re-enabling it.
	 */
	public void attemptDisableInstance(InstanceInfo ii) {
		InstanceScenario is;
		for (int i = 0; i < enabledInstanceScenarios.size(); i++) {
			is = enabledInstanceScenarios.elementAt(i);
			InstanceInfo tii = is.getInstanceInfo();
			if (tii.equals(ii)) {
				enabledInstanceScenarios.removeElementAt(i);
				disabledInstanceScenarios.addElement(is);
			}
		}
	}

	/**
	 * Counterpart to disable. Allows re-enabling of a disabled instance.
	 */
	public void attemptEnableInstance(InstanceInfo ii) {
		InstanceScenario is;
		for (int i = 0; i < disabledInstanceScenarios.size(); i++) {
			is = disabledInstanceScenarios.elementAt(i);
			InstanceInfo tii = is.getInstanceInfo();
			if (tii.equals(ii)) {
				disabledInstanceScenarios.removeElementAt(i);
				enabledInstanceScenarios.addElement(is);
			}
		}
	}

	/**
	 * Removes matching instance scenarios from both lists; because the helper always returns true,
	 * the Status returned is always a success, including when nothing matched.
	 */
	public Status attemptRemoveInstance(InstanceInfo ii) {
		boolean success = true;
		success &= attemptRemoveInstanceFromVector(enabledInstanceScenarios, ii);
		success &= attemptRemoveInstanceFromVector(disabledInstanceScenarios,
				ii);
		return new Status(success);
	}

	private boolean attemptRemoveInstanceFromVector(
			Vector<InstanceScenario> instanceScenarios, InstanceInfo ii) {
		InstanceScenario is;
		for (int i = 0; i < instanceScenarios.size(); i++) {
			is = instanceScenarios.elementAt(i);
			InstanceInfo tii = is.getInstanceInfo();
			if (tii.equals(ii)) {
				instanceScenarios.remove(i);
			}
		}
		return true;
	}

	/**
	 * Renames the name of an instance.
	 */
	public Status attemptRenameInstance(InstanceInfo ii, String newHost,
			int newPort) {
		InstanceInfo newInfo = new InstanceInfo(ii);
		newInfo.setQuietly(newHost, newPort);
		// find and rename the instance, or return if a rename is impossible
		InstanceScenario targetIs = null;
		InstanceScenario is;
		Vector<InstanceScenario> allInstanceScenarios = getAllInstanceScenarios();
		for (int i = 0; i < allInstanceScenarios.size(); i++) {
			is = allInstanceScenarios.elementAt(i);
			if (is.getInstanceInfo().equals(newInfo)) {
				validateAndReport();
				return new Status(false, NL_INSTANCE + ii.getID()
						+ NL_IS_ALREADY_IN_CONFIG);
			} else if (is.getInstanceInfo().equals(ii)) {
				targetIs = is;
			}
		}
		if (targetIs != null) {
			targetIs.setInstanceInfo(newInfo);
		}
		validateAndReport();
		return new Status(true);
	}

	/**
	 * Add a new instance to the scenario
	 */
	public void addInstance(InstanceInfo ii)
			throws SimulatorConfigurationException {

		Interpolator interpol = null;
		// This default limit is used only when there is no master template to take a limit from.
		AgentSchedulerHpsLimit hpsLimit = new AgentSchedulerHpsLimit();
		AgentRunner runner = AgentRunnerFactory.createAgentRunner();
		// Use the master instance's agent scheduler as a template:
		InstanceScenario instScenario = getInstanceScenario(InstanceInfo
				.createMasterInstance());
		// The master is looked up among enabled instances only; if it is disabled or
		// instanceInvariant is false, the default branch below runs.
		if (instScenario != null && instanceInvariant()) {
            SimpleStaticProfileScheduler profSched = 
                (SimpleStaticProfileScheduler)instScenario.getProfileScheduler();
		    SimpleStaticAgentScheduler agentSched = (SimpleStaticAgentScheduler) profSched
					.getAgentScheduler();
			Interpolator templateInterpol = agentSched.getInterpolator();
			try {
				// Copy the template and give the copy an ID specific to the
				// new instance.
				interpol = CopyUtil.copy(templateInterpol);
				interpol.setID(ii.toString());
			} catch (CopyFailedException e) {
				throw new SimulatorConfigurationException(e.getMessage());
			}
            // Reuse the HPS limit of the master instance.
			hpsLimit = agentSched.getAgentSchedulerHpsLimit();
		} else {
			// No template to copy. Create a default agent schedule.
			KeySet agentSchedule = new KeySet();
			// Flat default schedule: a single key with x 0.0 and y 1.
			agentSchedule.addKey(new Key(0.0f, 1f));
			interpol = new LinearInterpolator(ii.toString(), agentSchedule);
		}
		SimpleStaticAgentScheduler agentScheduler = new SimpleStaticAgentScheduler(
				interpol);
		// The chosen limit is passed to copy on the scheduler's own limit object instead of
		// replacing the reference.
		agentScheduler.getAgentSchedulerHpsLimit().copy(hpsLimit);
		SimpleStaticProfileScheduler profScheduler = ProfileSchedulerFactory
				.createProfileScheduler(agentScheduler, this);

		// Give the new instance a default schedule for each profile of the
		// first instance.
		InstanceScenario is = enabledInstanceScenarios.elementAt(0);
		Enumeration<String> profiles = ((SimpleStaticProfileScheduler) is
				.getProfileScheduler()).getProfileIDs();
		while (profiles.hasMoreElements()) {
			String profileName = profiles.nextElement();
			// Create default profile
			KeySet profileSchedule = new KeySet();
			// Each profile starts with the same single key, x 0.0 and y 1, whatever its schedule
			// is in other instances.
			profileSchedule.addKey(new Key(0.0f, 1f));
			interpol = new LinearInterpolator(profileName, profileSchedule);
			profScheduler.addProfile(profileName, interpol);
		}

		Status status = attemptAddInstance(ii, profScheduler, runner);
		if (!status.isSuccess()) {
			throw new SimulatorConfigurationException(status.getErrSummary());
		}
	}

	/**
	 * Adds the profile to every enabled instance and leaves disabled instances unchanged; an
	 * exception from one instance stops the loop, so instances after it are not updated.
	 */
	public void addProfile(String profileName)
			throws SimulatorConfigurationException {
		InstanceScenario is;
		Enumeration<InstanceScenario> enumr = enabledInstanceScenarios
				.elements();
		while (enumr.hasMoreElements()) {
			is = enumr.nextElement();
			is.addProfile(profileName);
		}
	}

	/**
	 * Only enabled instances are updated, as with addProfile.
	 */
	public void removeProfile(String profileName) {
		InstanceScenario is;
		Enumeration<InstanceScenario> enumr = enabledInstanceScenarios
				.elements();
		while (enumr.hasMoreElements()) {
			is = enumr.nextElement();
			is.removeProfile(profileName);
		}
	}

	// Populates the profiles of every enabled instance scenario.
	public void populateProfiles() {
		InstanceScenario is;
		Enumeration<InstanceScenario> enumr = enabledInstanceScenarios
				.elements();
		while (enumr.hasMoreElements()) {
			is = enumr.nextElement();
			is.populateProfiles();
		}

	}

	/**
	 * Renames in enabled instances only; a failure part way through leaves the earlier instances
	 * already renamed.
	 */
	public void renameProfile(String from, String to)
			throws SimulatorConfigurationException {
		InstanceScenario is;
		Enumeration<InstanceScenario> enumr = enabledInstanceScenarios
				.elements();
		while (enumr.hasMoreElements()) {
			is = enumr.nextElement();
			is.renameProfile(from, to);
		}
	}

	/**
	 * Profiles need to be the same in all instance scenarios, so the first
	 * one's are returned.
	 */
	public Enumeration<AgentGroup> getProfiles() {
		InstanceScenario is = (InstanceScenario) enabledInstanceScenarios
				.elementAt(0);
		return is.getProfiles();
	}

	public Enumeration<AgentScheduler> getAgentSchedulers() {
		return this.getAgentSchedulersFromVector(enabledInstanceScenarios);
	}

	public Enumeration<AgentScheduler> getAllAgentSchedulers() {
		return this.getAgentSchedulersFromVector(getAllInstanceScenarios());
	}

	/**
	 * Reads each instance's agent scheduler through its profile scheduler, keeping the order of
	 * the given vector.
	 */
	private Enumeration<AgentScheduler> getAgentSchedulersFromVector(
			Vector<InstanceScenario> instanceScenarios) {
		Vector<AgentScheduler> agentSchedulers = new Vector<AgentScheduler>();
		InstanceScenario is;
		for (int i = 0; i < instanceScenarios.size(); i++) {
			is = instanceScenarios.elementAt(i);
			agentSchedulers.add(is.getProfileScheduler().getAgentScheduler());
		}
		return agentSchedulers.elements();
	}

	/**
	 * With more than one enabled instance, only the master's runner is returned, or null if no
	 * master is enabled. With exactly one, that instance's runner is returned whether or not it is
	 * the master. With none, elementAt(0) throws.
	 */
	public AgentRunner getAgentRunner() {
		if (enabledInstanceScenarios.size() > 1) {
			for (int i = 0; i < enabledInstanceScenarios.size(); i++) {
				InstanceScenario is = enabledInstanceScenarios.elementAt(i);
				if (is.getInstanceInfo().isMasterInstance()) {
					return is.getAgentRunner();
				}
			}
			return null;
		} else {
			InstanceScenario is = enabledInstanceScenarios.elementAt(0);
			return is.getAgentRunner();
		}
	}

	/**
	 * Enabled instances only; the order follows the sorted enabled list.
	 */
	public Enumeration<ProfileScheduler> getProfileSchedulers() {
		Vector<ProfileScheduler> profileSchedulers = new Vector<ProfileScheduler>();
		InstanceScenario is;

		for (int i = 0; i < enabledInstanceScenarios.size(); i++) {
			is = enabledInstanceScenarios.elementAt(i);
			profileSchedulers.add(is.getProfileScheduler());
		}
		return profileSchedulers.elements();
	}

	/**
	 * Follows the same selection rules as getAgentRunner: the master among several enabled
	 * instances, the only one otherwise, and null when several are enabled but none is the master.
	 */
	public ProfileScheduler getProfileScheduler() {
		if (enabledInstanceScenarios.size() > 1) {
			for (int i = 0; i < enabledInstanceScenarios.size(); i++) {
				InstanceScenario is = enabledInstanceScenarios.elementAt(i);
				if (is.getInstanceInfo().isMasterInstance()) {
					return is.getProfileScheduler();
				}
			}
			return null;
		} else {
			InstanceScenario is = enabledInstanceScenarios.elementAt(0);
			return is.getProfileScheduler();
		}
	}

	/**
	 * @param success
	 *            run result, or <code>null</code> if the run was aborted
	 */
	public void updateStatus(Boolean success) {
		// A null argument yields ABORTED; TRUE and FALSE map to SUCCEEDED and FAILED.
		int status = ABORTED;

		if (success == null) {
			status = ABORTED;
		} else {
			status = success.booleanValue() ? SUCCEEDED : FAILED;
		}
		setRunStatus(status);
	}

	/**
	 * Set the run status to unknown before running to avoid using stale
	 * status.
	 */
	public void resetRunStatus() {
		setRunStatus(UNKNOWN);
	}

	private void setRunStatus(int runStatus) {
		this.runStatus = runStatus;
	}

	public int getRunStatus() {
		return runStatus;
	}

	/**
	 * Determines if the scenario can run based on license and current
	 * parameters. It does not indicate anything about file system issues,
	 * resources to run here, etc.
	 */
	public Status canRun(License license) {
		String cannotRunScenario;
		String reason;

		cannotRunScenario = STR_CANNOT_RUN_SCENARIO + NL_QUOTE + getName()
				+ NL_QUOTE_COLUMN;
		reason = null;
		int maxConfigured;
		maxConfigured = getCombinedMaximum();
		// The agent limit is checked before the zero check, so a too-large count reports the
		// license message first.
		if (controlledParameter == CONTROLLED_NUMBER_OF_AGENTS) {
			if (maxConfigured > license.getMaxAgents()) {
				return new Status(false, license
						.getTooManyAgentsString(maxConfigured));
			}
			if (maxConfigured <= 0) {
				reason = STR_MAX_AGENT_COUNT_ZERO;
				return new Status(false, cannotRunScenario + " " + reason + ".");
			}
		} else if (controlledParameter == CONTROLLED_NUMBER_OF_INVOCATIONS) {
			// make sure maxConfigured is not zero
			if (maxConfigured <= 0) {
				reason = STR_MAX_HPS_RATE_ZERO;
				return new Status(false, cannotRunScenario + " " + reason + ".");
			}
			// Check license maximum for hit rate.
			// Adjust for hits/minute, /hour, and/or /day, etc.
			if (invocationMode == HITS_PER_MINUTE) {
				maxConfigured /= 60;
			} else if (invocationMode == HITS_PER_HOUR) {
				maxConfigured /= 3600;
			} else if (invocationMode == HITS_PER_DAY) {
				maxConfigured /= 86400;
			}
			/*
			 * A zero limit means the hit rate mode is not allowed by the
			 * license.
			 */
			if (license.getMaxHitsPerSecond() == 0) {
				return new Status(false, license.getHpsModeNotAllowedString());
			}
			if (maxConfigured > license.getMaxHitsPerSecond()) {
				return new Status(false, license
						.getTooManyHpsString(maxConfigured));
			}
		}
		return new Status(true);
	}

	/**
	 * In WEIGHTED mode it gathers each enabled instance's agent schedule; otherwise it gathers
	 * every profile schedule of each enabled instance. Schedulers of other types are skipped, and
	 * the combining itself is done by Interpolator.getCombinedMaximum.
	 */
	public int getCombinedMaximum() {
		Enumeration<InstanceScenario> enumr;
		InstanceScenario is;

		enumr = enabledInstanceScenarios.elements();
		Vector<Interpolator> interpolators = new Vector<Interpolator>();
		while (enumr.hasMoreElements()) {
			is = enumr.nextElement();
			if (profileType == PROFILE_TYPE_WEIGHTED) {
				AgentScheduler as=is.getAgentScheduler();
				if(as instanceof SimpleStaticAgentScheduler)
				{
				interpolators.add(((SimpleStaticAgentScheduler)as).getInterpolator());
				}
			} else {
				ProfileScheduler ps = is.getProfileScheduler();
				if (ps instanceof SimpleStaticProfileScheduler) {
					SimpleStaticProfileScheduler ss = 
					    (SimpleStaticProfileScheduler) ps;
					Enumeration<String> e = ss.getProfileIDs();
					while (e.hasMoreElements()) {
						interpolators.add(ss.getInterpolator(e.nextElement()));
					}
				}
			}
		}
		return Interpolator.getCombinedMaximum(interpolators);
	}

	/************** Parameter Range methods ********************************/
	/**
	 * Returns an array containing the maximum and minimum range values for the
	 * controlled parameters. range[0] = min range[1] = max
	 */
	public int[] getParameterRange() {
		int range[] = new int[2];
		int totalRange[] = new int[2];

		Enumeration<InstanceInfo> i = this.getInstances();
		while (i.hasMoreElements()) {
			range = this.getParameterRange(i.nextElement()); // an
			// InstanceInfo
			totalRange[0] += range[0];
			totalRange[1] += range[1];
		}
		return totalRange;
	}

	/**
	 * Floors the agent schedule's minimum and maximum, so y values 1.7 and 10.2 become [1,10]; an
	 * instance that is not enabled yields [0,0].
	 */
	public int[] getParameterRange(InstanceInfo ii) {
		int range[] = new int[2];

		InstanceScenario is = this.getInstanceScenario(ii);
		if (is != null) {
			SimpleStaticAgentScheduler as = 
			    (SimpleStaticAgentScheduler) is.getProfileScheduler()
					.getAgentScheduler();
			Interpolator interpol = as.getInterpolator();
			range[0] = (int) Math.floor(interpol.getMinY());
			range[1] = (int) Math.floor(interpol.getMaxY());
		}
		return range;
	}

	public String toString() {
		return this.name;
	}

	/************* Serialization ******************************/
	public synchronized void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException {
		int version = in.readIntVersion();
		switch (version) {
		case 11:
			// The list is cleared before reading so that repeated reads do not append duplicates.
			disabledInstanceScenarios.removeAllElements();
			int size = in.readInt("disabledInstanceScenariosSize");
			for (int i = 0; i < size; i++) {
				InstanceScenario disabledInstanceScenario = InstanceScenario
						.readFrom(in);
				disabledInstanceScenarios.add(disabledInstanceScenario);
			}

		case 10:
			metrics.removeAllElements();
			size = in.readInt("metricsSize");
			for (int i = 0; i < size; i++) {
				// Metrics are read relative to parentBranch, which readFrom sets before calling
				// this method.
				QOSMetric metric = QOSMetric.readFrom(in, parentBranch);
				metrics.addElement(metric);
			}
		case 9:
			invocationMode = in.readInt("invocationMode",
					DEFAULT_INVOCATION_MODE);

		case 8:
			profileType = in.readInt("profileType", DEFAULT_PROFILE_TYPE);

		case 7:
			hitRandType = in.readInt("hitRandType", DEFAULT_HIT_RAND_TYPE);

		case 6:
			instanceInvariant = in.readBoolean("instanceInvariant", true);

		// Versions 4 and 5 both store controlledParameter.
		case 5:
		case 4:
			controlledParameter = in.readInt("controlledParameter",
					DEAFULT_CONTROLLED_PARAMETER);
		case 3:
			// Versions 3 and 4 stored an autoStop flag; it is read only to move past it, because
			// autoStop is now constant.
			if (version < 5) {
				in.readBoolean("autoStop");
			}
		case 2:
			durationSec = in.readLong("durationSec", DEFAULT_DURATION);
		case 1:
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		// The name and the enabled list are present in every version, so they are read after the
		// switch.
		name = in.readUTF("name");

		enabledInstanceScenarios.removeAllElements();
		int size = in.readInt("enabledInstanceScenariosSize");
		for (int i = 0; i < size; i++) {
			InstanceScenario instanceScenario = InstanceScenario.readFrom(in);
			enabledInstanceScenarios.add(instanceScenario);
		}
		validateAndReport();
	}

	/**
	 * The order below must match readExternal, newest field first, with name and enabled instances
	 * last. Validation beforehand only logs problems and never stops the write.
	 */
	public synchronized void writeExternal(SerializationOutput out)
			throws IOException {
		validateAndReport();
		out.writeIntVersion(version);
		out.writeInt(disabledInstanceScenarios.size(),
				"disabledInstanceScenariosSize");
		for (int i = 0; i < disabledInstanceScenarios.size(); i++) {
			InstanceScenario disabledInstanceScenario = disabledInstanceScenarios
					.elementAt(i);
			disabledInstanceScenario.writeOn(out);
		}
		out.writeInt(metrics.size(), "metricsSize");
		for (int i = 0; i < metrics.size(); i++) {
			metrics.elementAt(i).writeOn(out);
		}
		out.writeInt(invocationMode, "invocationMode", DEFAULT_INVOCATION_MODE);
		out.writeInt(profileType, "profileType", DEFAULT_PROFILE_TYPE);
		out.writeInt(hitRandType, "hitRandType", DEFAULT_HIT_RAND_TYPE);
		out.writeBoolean(instanceInvariant, "instanceInvariant", true);
		out.writeInt(controlledParameter, "controlledParameter",
				DEAFULT_CONTROLLED_PARAMETER);
		out.writeLong(durationSec, "durationSec", DEFAULT_DURATION);
		out.writeUTF(name, "name");
		out.writeInt(enabledInstanceScenarios.size(),
				"enabledInstanceScenariosSize");
		for (int i = 0; i < enabledInstanceScenarios.size(); i++) {
			InstanceScenario instanceScenario = enabledInstanceScenarios
					.elementAt(i);
			instanceScenario.writeOn(out);
		}
	}

	/**
	 * Creates the object from the class name stored in the stream, so subclasses are restored as
	 * their own type; this requires a public no-argument constructor. Any reflection failure is
	 * wrapped in an IOException with the same message.
	 */
	public static Scenario readFrom(SerializationInput in, Branch parentBranch)
			throws IOException, ClassNotFoundException {
		Scenario sc = null;
		in.startClass();
		String className = in.readClassName();
		try {
			sc = (Scenario) Class.forName(className).newInstance();
		} catch (java.lang.Exception e) {
			throw new IOException(e.getMessage());
		}
		// The parent branch has to be set before readExternal, because reading the metrics depends
		// on it.
		sc.setParentBranch(parentBranch);
		sc.readExternal(in);
		in.endClass();
		return sc;
	}

	/**
	 * The start, class-name and end markers mirror those that readFrom expects.
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	/******************* Validation ****************************************/
	/**
	 * Called by methods that can change the scenario instances to alert the
	 * user of potential issues.
	 */
	protected void validateAndReport() {
		Status status;
		status = validate();
		if (!status.isSuccess()) {
			// Log as an exception to get the stack trace.
			Log.exception().error(status.getDetails(), new Throwable());
		}
	}

	/**
	 * We assume that both old and current configurations exist and are valid.
	 * The old configuration is the one from which we are migrating.
	 * oldConfiguration will not be null when called.
	 */
	protected void adjustToNewConfiguration(SimulatorConfiguration oldConfig) {
		AgentGroup ag;
		InstanceInfo scInst;
		InstanceInfo confInst;
		Enumeration<AgentGroup> enumr;
		Vector<AgentGroup> configProfiles;
		Vector<AgentGroup> scenarioProfiles;

		// Clean up scenario to match configuration:
		try {
			// PROFILES:
			configProfiles = new Vector<AgentGroup>();
			enumr = config.getProfiles().elements();
			while (enumr.hasMoreElements()) {
				configProfiles.add(enumr.nextElement());
			}
			// get scenario profiles list
			scenarioProfiles = new Vector<AgentGroup>();
			enumr = oldConfig.getProfiles().elements();
			while (enumr.hasMoreElements()) {
				scenarioProfiles.add(enumr.nextElement());
			}
			// if scenario contains profile which is not in
			// configuration, remove this profile from scenario profiles
			for (int i = 0; i < scenarioProfiles.size(); i++) {
				ag = scenarioProfiles.elementAt(i);
				if (!configProfiles.contains(ag)) {
					removeProfile(ag.getName());
				}
			}
			// if configuration contains profile which is not in scenario
			// add this profile to scenario profiles
			for (int i = 0; i < configProfiles.size(); i++) {
				ag = configProfiles.elementAt(i);
				if (!scenarioProfiles.contains(ag)) {
					addProfile(ag.getName());
				}
			}

			// INSTANCES:
			Enumeration<InstanceInfo> enumrInst;
			Vector<InstanceInfo> configInstances;
			configInstances = new Vector<InstanceInfo>();
			enumrInst = config.getInstances();
			while (enumrInst.hasMoreElements()) {
				configInstances.add(enumrInst.nextElement());
			}
			// get scenario instances list
			Vector<InstanceInfo> scenarioInstances;
			scenarioInstances = new Vector<InstanceInfo>();
			enumrInst = getInstances();
			while (enumrInst.hasMoreElements()) {
				scenarioInstances.add(enumrInst.nextElement());
			}
			// if scenario contains instance which is not in configuration,
			// remove this instance from scenario instances
			for (int i = 0; i < scenarioInstances.size(); i++) {
				scInst = scenarioInstances.elementAt(i);
				if (!configInstances.contains(scInst)) {
					// Removal happens before additions, and each added instance takes its profile
					// list from the first remaining enabled instance in addInstance.
					attemptRemoveInstance(scInst);
				}
			}
			// if configuration contains instance which is not in scenario
			// add this instance to scenario instances
			for (int i = 0; i < configInstances.size(); i++) {
				confInst = configInstances.elementAt(i);
				if (!scenarioInstances.contains(confInst)) {
					addInstance(confInst);
				}
			}
		} catch (SimulatorConfigurationException e) {
			Log.general().error(e.getMessage(), e);
		}
	}

	/**
	 * Checks consistency of the internal state of this scenario by comparing
	 * the profiles of the first two enabled instance scenarios.
	 */
	public Status validate() {
		Status status = null;

		// profile lists must be identical

		AgentGroup prof;
		Vector<AgentGroup> localProfiles = new Vector<AgentGroup>();
		Vector<AgentGroup> currentProfiles = null;
		boolean local = true;

		InstanceScenario is;
		Enumeration<InstanceScenario> enumr = enabledInstanceScenarios
				.elements();
		while (enumr.hasMoreElements()) {
			is = enumr.nextElement();
			Enumeration<AgentGroup> profiles = is.getProfiles();
			currentProfiles = new Vector<AgentGroup>();
			while (profiles.hasMoreElements()) {
				prof = profiles.nextElement();
				// For the first instance, profiles go only into the reference list, and the loop
				// then moves on without comparing.
				if (local) {
					localProfiles.addElement(prof);
					continue;
				} else {
					currentProfiles.add(prof);
				}
			}
			if (local) {
				local = false;
				continue;
			}
			// compare profile lists
			boolean profileMismatch = false;
			if (localProfiles.size() != currentProfiles.size()) {
				// profile mismatch detected
				profileMismatch = true;
			} else {
				AgentGroup localProfile;
				AgentGroup currentProfile;
				for (int i = 0; i < localProfiles.size(); i++) {
					localProfile = localProfiles.elementAt(i);
					currentProfile = currentProfiles.elementAt(i);
					if (!localProfile.getID().equals(
							currentProfile.getID())) {
						// profile mismatch detected
						profileMismatch = true;
					}
				}
			}
			if (profileMismatch) {
				String NL_PROFILE_MISMATCH_IN = "Profile mismatch in ";
				String NL_QUOTE = "\"";
				String NL_AND_LOCAL_INSTANCES = "\" and \"local\" instances:\n";
				String NL_LOCAL_CONTAINS = "\"local\" contains [";
				String NL_COMMA = ",";
				String NL_BRACE = "] ";
				String NL_CONTAINS_BRACE = "\" contains [";
				String NL_PROFILE_MISMATCH = "Profile mismatch";
				String err = NL_PROFILE_MISMATCH_IN;
				err += NL_QUOTE + is.getInstanceInfo()
						+ NL_AND_LOCAL_INSTANCES;
				err += NL_LOCAL_CONTAINS;
				for (int i = 0; i < localProfiles.size(); i++) {
					err += localProfiles.elementAt(i).getID();
					if (i < localProfiles.size() - 1) {
						err += NL_COMMA;
					}
				}
				err += NL_BRACE;
				err += NL_QUOTE + is.getInstanceInfo()
						+ NL_CONTAINS_BRACE;
				for (int i = 0; i < currentProfiles.size(); i++) {
					err += currentProfiles.elementAt(i).getID();
					if (i < currentProfiles.size() - 1) {
						err += NL_COMMA;
					}
				}
				err += NL_BRACE;
				// The short text becomes the summary and the detailed listing becomes the details,
				// which validateAndReport logs.
				status = new Status(false, NL_PROFILE_MISMATCH, err);
				return status;
			}
			status = new Status(true);
			return status;
		}
		status = new Status(true);
		return status;
	}

	public String getKeyValue(char KeyValue) {
		return null;
	}

	public Object getSpecific() {
		return this;
	}

	public boolean setFileAliasing(boolean value) {
		return false;
	}

	public ClipboardItem getClipboardCopy() {
		return new ScenarioClipboardItem(this);
	}

	public DataFlavor canPaste(Transferable t) {
		return new ScenarioClipboardItem().isCompatible(t);
	}

	/**
	 * Any change reported by the view is forwarded to the configuration; config must be set,
	 * because there is no null check.
	 */
	public void dependencyChanged(Dependency dep, Object arg) {
		config.scenarioChanged(this);
	}

	/**
	 * Applies every metric to the simulator's current output and returns their combined AND, so an
	 * empty metric list yields TRUE. The result is null when metrics is null or a
	 * ClassCastException occurs, which updateStatus then records as ABORTED.
	 */
	public Boolean determineSuccess() {
		Boolean ret = null;
		try {
			SimulationOutput output = config.getSimulator().getOutput();
			boolean success = true;
			if (metrics == null) {
				return ret;
			}
			for (int i = 0; i < metrics.size(); i++) { // for all metrics
				QOSMetric met = metrics.elementAt(i);

				// Every metric is applied, even after an earlier one has failed, so each metric's
				// status reflects this run.
				met.apply(new LoadTestOutputImpl(output));

				success &= met.getStatus();
			}
			ret = new Boolean(success);
		} catch (ClassCastException e) {
			AppLogger.logException(e);
			AppLogger.showMessage(STR_CLASS_CAST_EXCEPTION);
		}

		return ret;
	}

	/**
	 * @return the metrics
	 */
	public Vector<QOSMetric> getMetrics() {
		return metrics;
	}

	/**
	 * @param metrics
	 *            the metrics to set
	 */
	public void setMetrics(Vector<QOSMetric> metrics) {
		this.metrics = metrics;
	}

	/**
	 * Only metrics of type DynamicMetric receive the cluster output and snapshot; the others are
	 * skipped.
	 */
	public void applyDynamicMetrics(ClusterOutput clOut, OutputSnapshot snapShot) {
		for (QOSMetric m : this.metrics) {
			if (m instanceof DynamicMetric) {
				((DynamicMetric) m).apply(clOut, snapShot);
			}
		}
	}

	public void resetDynamicMetrics() {
		for (QOSMetric m : this.metrics) {
			if (m instanceof DynamicMetric) {
				((DynamicMetric) m).reset();
			}
		}
	}

	/**
	 * Returns a new vector holding enabled scenarios first and then disabled ones, so changing it
	 * does not alter either list.
	 */
	public Vector<InstanceScenario> getAllInstanceScenarios() {
		Vector<InstanceScenario> allInstanceScenarios = new Vector<InstanceScenario>();
		allInstanceScenarios.addAll(enabledInstanceScenarios);
		allInstanceScenarios.addAll(disabledInstanceScenarios);
		return allInstanceScenarios;
	}

	/**
	 * Determines the HPS limit of the master scheduler instance. If the master
	 * instance scenario does not exist, a default limit is returned.
	 * 
	 * @return The detected HPS limit that we should use.
	 */
	public AgentSchedulerHpsLimit getMasterHpsThrottlingLimit() {
		AgentSchedulerHpsLimit hpsLimit = null;
		InstanceScenario masterScenario = getInstanceScenario(InstanceInfo
				.createMasterInstance());
		if (masterScenario != null) {
			SimpleStaticAgentScheduler masterScheduler = 
			    (SimpleStaticAgentScheduler) masterScenario.getProfileScheduler()
					.getAgentScheduler();
			hpsLimit = masterScheduler.getAgentSchedulerHpsLimit();
		} else {
			// We're in bad shape, log this and use something reasonable.
			hpsLimit = new AgentSchedulerHpsLimit();
			hpsLimit.setDefaultLimit();
			Log.firewallUnexpectedValue(masterScenario);
		}
		return hpsLimit;
	}

    /**
     * For convenience. Sets a common HPS throttling limit that ensures that all
     * of the instance scenarios are using the same limit settings.
     */
	public void setCommonHpsThrottlingLimit(AgentSchedulerHpsLimit limit) {
		for (InstanceScenario is : enabledInstanceScenarios) {
			SimpleStaticAgentScheduler as = 
			    (SimpleStaticAgentScheduler) is.getProfileScheduler()
					.getAgentScheduler();
			AgentSchedulerHpsLimit agsl = as.getAgentSchedulerHpsLimit();
			agsl.copy(limit);
		}
		for (InstanceScenario is : disabledInstanceScenarios) {
			SimpleStaticAgentScheduler as = 
			    (SimpleStaticAgentScheduler) is.getProfileScheduler()
					.getAgentScheduler();
			AgentSchedulerHpsLimit agsl = as.getAgentSchedulerHpsLimit();
			agsl.copy(limit);
		}
	}

	public IToolInput getToolInput() {
		return new ToolInputWrapper(this);
	}
}
