/*
 * Holds one load-test configuration: its profiles, enabled and disabled run instances, scenarios,
 * output composites, monitors, view settings and the component prototype, and keeps them
 * consistent with each other. Changes to profiles and instances go through attempt methods, which
 * update the configuration's own lists and then pass the change to every scenario. The current
 * scenario, chosen by index, receives the run-time pings, validation and licence checks.
 * writeExternal stores every field in a fixed order and readExternal reads files of versions 1 to
 * 20, with each version's case falling through to older ones. A CRC32 over that same output gives
 * the dirty checksum, and a static field holds the configuration currently in use.
 */
package com.ellelia.simulator;

import com.ellelia.app.App;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ControlFactory;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.deployable.MonitorDeploymentProcessor;
import com.ellelia.scripting.UserMethod;
import com.ellelia.simulator.api.Project;
import com.ellelia.simulator.api.SimEvent;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.component.archive.ComponentArchive;
import com.ellelia.simulator.component.archive.ComponentArchiveException;
import com.ellelia.simulator.component.archive.ComponentArchiveLocation;
import com.ellelia.simulator.component.archive.ComponentArchiveProcessor;
import com.ellelia.simulator.component.archive.ComponentDeployment;
import com.ellelia.simulator.component.archive.ComponentFactory;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.composite.OutputComposite;
import com.ellelia.simulator.output.raw.RawOutputConfiguration;
import com.ellelia.simulator.output.view.AbstractOutputViewConfig;
import com.ellelia.simulator.qos.DeprecatedCustomMetric;
import com.ellelia.simulator.remote.RemoteConfiguration;
import com.ellelia.simulator.remote.def.DefaultRemoteConfiguration;
import com.ellelia.simulator.stop.StopMonitor;
import com.ellelia.simulator.util.SortedVector;
import com.ellelia.simulator.view.AbstractViewConfig;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.snmp.SNMPAgent;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.DirtyCheckable;
import com.ellelia.util.DirtyStatus;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.NullOutputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringSorter;
import com.ellelia.util.UniqueNameProvider;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

/**
 * Acts as the root branch of its container tree (it has no parent) and as the listener of its own
 * run-time pinger.
 */
public class SimulatorConfiguration implements ParasoftExternalizable,
		DirtyCheckable, BaseLocationProvider, Branch, NamedObject,
		RunTimePingListener, ControlFactory, Project, IDsProvider {

	/**
	 * Format version written by writeExternal; readExternal must have a case for this value, and a
	 * new field needs a new top case plus a matching first write.
	 */
	private static final int VERSION = 20;
	private static final String STR_NO_LOAD_TEST_LICENSE = ResourceBundleManager
			.getString("no.load.test.license");
	private static final String STR_CONFIG_ERROR = ResourceBundleManager
			.getString("config.error");
	private static final String STR_NO_PROFILES_IN_CONFIG = ResourceBundleManager
			.getString("no.profiles.in.config");
	private static final String STR_NO_ENABLED_PROFILES = ResourceBundleManager
			.getString("no.enabled.profiles");
	private static final String STR_LOAD_TEST_CONFIGURATION = ResourceBundleManager
			.getString("load.test.configuration");
	private static final String STR_LOAD_TEST_COMPONENT_NOT_SELECTED = ResourceBundleManager
			.getString("load.test.component.not.selected");
	/**
	 * Message used when there is no current scenario, i.e. when the scenario list is empty.
	 */
	private static final String NL_ERR_NO_SCENARIO = "No current scenario";

	/**
	 * Process-wide flag, true only while writeOn(out, true) is running, so that code invoked
	 * during serialization can tell a file save from other writes such as the checksum pass.
	 */
	private static boolean writeToFile = false;
	/**
	 * Shared across the process; constructors given setCurrent true replace it, and delete()
	 * clears it.
	 */
	private static SimulatorConfiguration currentConfiguration;

	public static boolean isWriteToFile() {
		return writeToFile;
	}

	public static void writeToFile(boolean state) {
		writeToFile = state;
	}

	public static SimulatorConfiguration getCurrentConfiguration() {
		return currentConfiguration;
	}

	public static void setCurrentConfiguration(SimulatorConfiguration config) {
		currentConfiguration = config;
	}

	public static void delete() {
		currentConfiguration = null;
	}

	protected String name;

	protected BaseLocation baseLocation;

	/**
	 * Keeps the checksum from the last updateChecksum call; isDirty compares against it.
	 */
	protected DirtyStatus dirtyStatus = new DirtyStatus();
	protected ComponentFactory componentFactory;

	/**
	 * Component history entries; readExternal clears this first because a version 17 or later file
	 * fills it in one read, while older files append the entries one at a time.
	 */
	protected Vector<String> componentHistory = new Vector<String>();
	protected SimulatorPreferences prefs = new SimulatorPreferences();
	protected SimOptions simOptions;

	protected License license;

	protected String theVersion;

	/**
	 * Order matters: currentScenarioIndex points into this list.
	 */
	protected Vector<Scenario> scenarios = new Vector<Scenario>();

	/**
	 * Kept sorted by the AgentGroup sorter; lookups by name scan it linearly.
	 */
	protected SortedVector<AgentGroup> profiles = new SortedVector<AgentGroup>(
			AgentGroup.getSorter());
	/**
	 * Instances that take part in runs; an instance sits in this list or in disabledInstances, and
	 * the enable and disable methods move it between them.
	 */
	protected SortedVector<Instance> enabledInstances = new SortedVector<Instance>(
			Instance.getSorter());
	private SortedVector<Instance> disabledInstances = new SortedVector<Instance>(
			Instance.getSorter());
	protected Vector<OutputComposite> composites = new Vector<OutputComposite>();
	protected MonitorContainer mtrCntr = new MonitorContainer();
	protected MonitorDeploymentProcessor monitorDeployment = new MonitorDeploymentProcessor();
	protected RemoteConfiguration remoteConfig;
	/**
	 * Index into scenarios; getCurrentScenario relies on it being within range whenever the list
	 * is non-empty.
	 */
	protected int currentScenarioIndex = 0;
	/**
	 * Transient fields are not serialized; the name providers are rebuilt lazily after loading.
	 */
	protected transient boolean allowPrototypeSelection = false;
	protected transient UniqueNameProvider profileNameProvider;
	protected transient UniqueNameProvider instanceNameProvider;
	protected transient UniqueNameProvider scenarioNameProvider;
	protected transient UniqueNameProvider compositeNameProvider;
	protected AbstractViewConfig viewConfig;
	protected AbstractOutputViewConfig outputViewConfig;
	protected RawOutputConfiguration rawOutputConfig;
	protected RequirementsTrackingConfig reqTrackingConfig = new RequirementsTrackingConfig();
	protected StopSequenceConfig stopSequenceConfig = new StopSequenceConfig();
	protected StopMonitor stopMonitor;

	/**
	 * Sends run-time pings and stops back to this object, which passes them on to the current
	 * scenario.
	 */
	protected RunTimePinger pinger;
	protected Simulator sim;

	public SimulatorConfiguration() {
		this(false);
	}

	/**
	 * Builds an empty configuration with default remote settings, a stop monitor and default
	 * options; no profiles, instances or scenarios are created here.
	 */
	public SimulatorConfiguration(boolean setCurrent) {
		if (setCurrent) {
			currentConfiguration = this;
		}
		remoteConfig = new DefaultRemoteConfiguration();
		pinger = new RunTimePinger();
		pinger.addListener(this);
		mtrCntr.setParentBranch(this);
		stopMonitor = new StopMonitor(this);
		simOptions = new SimDefaultOptions();
	}

	public SimulatorConfiguration(SimRunnable prototype, License license,
			SimOptions simOptions, SimulatorPreferences prefs) {
		this(prototype, license, simOptions, prefs, true);
	}

	/**
	 * The field defaults set by this(setCurrent) are overwritten by the arguments, and reset()
	 * then fills in the default profile, local instance and scenarios, but only when a licence is
	 * given.
	 */
	public SimulatorConfiguration(SimRunnable prototype, License license,
			SimOptions simOptions, SimulatorPreferences prefs,
			boolean setCurrent) {
		this(setCurrent);
		this.license = license;
		this.simOptions = simOptions;
		if (prototype != null) {
			this.componentFactory = new ComponentFactory(prototype);
		}
		this.prefs = prefs;
		reset();
	}

	// ----- NamedObject interface ---------------------------------

	/**
	 * Obtain name of this object.
	 * 
	 * @return The name of this object.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set name of this object.
	 * 
	 * @param name
	 *            The new name for this object.
	 */
	public void setName(String name) {
		this.name = name;
	}

	// ----- ControlFactory interface ----------------------------------

	public Component createControl() {
		// This object is never actually displayed as a control
		return null;
	}

	public Branch getParentBranch() {
		// not a child of any container
		return null;
	}

	// ----- BaseLocationProvider interface ----------------------------
	/**
	 * Get the BaseLocation object for this instance of the simulator
	 * configuration.
	 * 
	 * @return the BaseLocation object.
	 */
	public BaseLocation getBaseLocation() {
		// The stored baseLocation is left as is; when it is missing or has no URL, a file named
		// dummy under the install root is returned in its place.
		BaseLocation theBase = this.baseLocation;

		if (theBase == null
				|| theBase.getURL() == null) {
			String NL_DUMMY = "dummy";
			theBase = new BaseFile(new File(App.getInstallRoot()
					+ File.separator + "dummy"));
		}
		return theBase;
	}

	public void setBaseLocation(BaseLocation baseLocation) {
		this.baseLocation = baseLocation;
	}

	/**
	 * Path conversion touches only the output composites.
	 */
	public void convertToAbsolute() {
		for (OutputComposite comp : composites) {
			comp.convertToAbsolute();
		}
	}

	public void convertToRelative() {
		for (OutputComposite comp : composites) {
			comp.convertToRelative();
		}
	}

	// ----- Project interface ----------------------------------

	public String getProjectPath() {
		String projectPath = null;
		if (baseLocation != null) {
			projectPath = baseLocation.getIdentifier();
		}
		return projectPath;
	}

	/**
	 * Returns null when no base location is set; otherwise resolves the path against the base
	 * location's identifier.
	 */
	public String getRelativePath(String absolutePath) {
		String relativePath = null;
		if (baseLocation != null) {
			String projectPath = baseLocation.getIdentifier();
			relativePath = FileUtil.resolveFileName(true,
					new File(projectPath), new File(absolutePath));
		}
		return relativePath;
	}

	public String getAbsolutePath(String relativePath) {
		String absolutePath = null;
		if (baseLocation != null) {
			String projectPath = baseLocation.getIdentifier();
			absolutePath = FileUtil.resolveFileName(false,
					new File(projectPath), new File(relativePath));
		}
		return absolutePath;
	}

	// ----- RunTimePingListener interface ----------------------------------

	/**
	 * Process received RunTime ping.
	 * 
	 * @param runTime
	 *            The elapsed run time.
	 */
	public void runTimePing(long runTime) {
		// Forwards the elapsed time to the current scenario; with no scenarios the ping is only
		// logged.
		Scenario s = getCurrentScenario();
		if (s != null) {
			s.runTimePing(runTime);
		} else {
			Log.general().error(NL_ERR_NO_SCENARIO);
		}
	}

	/**
	 * Process Stop event.
	 */
	public void runTimeStop() {
		Scenario s = getCurrentScenario();
		if (s != null) {
			s.runTimeStop();
		} else {
			Log.general().error(NL_ERR_NO_SCENARIO);
		}
	}

	public void setSimulator(Simulator sim) {
		this.sim = sim;
	}

	public Simulator getSimulator() {
		return sim;
	}

	/**
	 * Passes the current sim field, which is null until setSimulator has been called.
	 */
	public void startPinger() {
		pinger.start(sim);
	}

	public void stopPinger() {
		pinger.stop();
	}

	/**
	 * Also links the composite back to this configuration so it can resolve project paths.
	 */
	public void addComposite(OutputComposite composite) {
		composites.add(composite);
		composite.setConfiguration(this);
	}

	public void removeComposite(OutputComposite composite) {
		composites.removeElement(composite);
	}

	public Iterator<OutputComposite> getComposites() {
		// The iterator runs over the live list, so it must not be used while composites are being
		// added or removed.
		return composites.iterator();
	}

	/**
	 * Created on first use and not serialized; it reads the live composite list, so each name
	 * check sees the current composites.
	 */
	public UniqueNameProvider getCompositeNameProvider() {
		if (compositeNameProvider == null) {
			NamedObjectProvider nop = new NamedObjectProvider() {
				public Iterator<OutputComposite> getNamedObjects() {
					return getComposites();
				}
			};
			compositeNameProvider = new UniqueNameProvider(nop);
		}
		return compositeNameProvider;
	}

	public AbstractViewConfig getViewConfig() {
		return viewConfig;
	}

	public void setViewConfig(AbstractViewConfig viewConfig) {
		this.viewConfig = viewConfig;
	}

	public AbstractOutputViewConfig getOutputViewConfig() {
		return outputViewConfig;
	}

	public void setOutputViewConfig(AbstractOutputViewConfig outputViewConfig) {
		this.outputViewConfig = outputViewConfig;
	}

	public RawOutputConfiguration getRawOutputConfiguration() {
		return rawOutputConfig;
	}

	public void setRawOutputConfiguration(RawOutputConfiguration rawOutputConfig) {
		this.rawOutputConfig = rawOutputConfig;
	}

	public RemoteConfiguration getRemoteConfiguration() {
		return remoteConfig;
	}

	/**
	 * Only enabled instances are rebuilt: local instances are kept as they are, and each other
	 * instance is replaced by one the new remote configuration creates from the same InstanceInfo.
	 */
	public void setRemoteConfiguration(RemoteConfiguration remoteConfig) {

		this.remoteConfig = remoteConfig;

		// re-create all agent runner instances with the new remote
		// configuration
		Vector<Instance> copy = new Vector<Instance>(enabledInstances);
		// Iterating a copy lets the live list be cleared and refilled in the same pass.
		enabledInstances.removeAllElements();
		for (Instance inst : copy) {
			if (inst instanceof LocalInstance) {
				enabledInstances.addElement(inst);
			} else {
				Instance newInst = remoteConfig.getRemoteInstance(
						inst.getInfo(), this);
				enabledInstances.addElement(newInst);
			}
		}
	}

	public RequirementsTrackingConfig getReqTrackingConfig() {
		return reqTrackingConfig;
	}

	public void setReqTrackingConfig(
			RequirementsTrackingConfig reqTrackingConfig) {
		this.reqTrackingConfig = reqTrackingConfig;
	}

	public boolean getAllowPrototypeSelection() {
		return allowPrototypeSelection;
	}

	public void setAllowPrototypeSelection(boolean state) {
		allowPrototypeSelection = state;
	}

	public StopMonitor getStopMonitor() {
		return stopMonitor;
	}

	public StopSequenceConfig getStopSequenceConfig() {
		return stopSequenceConfig;
	}

	public void setStopSequenceConfig(StopSequenceConfig stopSequenceConfig) {
		this.stopSequenceConfig = stopSequenceConfig;
	}

	/**
	 * Rebuilds the default state: one default profile, a single local master instance and the
	 * default scenarios, sized by the licence's maximum agent count. Without a licence it only
	 * logs and returns, leaving every list as it was. A configuration exception is logged, and
	 * whatever was set before it stays.
	 */
	public void reset() {
		if (license == null) {
			String NL_NO_LICENSE = "No LoadTest license in the Configuration";
			Log.general().error(NL_NO_LICENSE);
			return;
		}

		try {
			Vector<AgentGroup> defaultProfiles = new Vector<AgentGroup>();
			defaultProfiles.add(AgentGroupFactory.createDefaultProfile(this));
			// setProfiles removes the existing profiles from every scenario before adding the new
			// ones.
			setProfiles(defaultProfiles);

			enabledInstances.removeAllElements();
			LocalInstance localInst = new LocalInstance(
					InstanceInfo.createMasterInstance(), this);
			enabledInstances.add(localInst);

			Vector<Scenario> defaultScenarios = new Vector<Scenario>();
			ScenarioFactory factory = new ScenarioFactory();
			defaultScenarios.addAll(factory.createDefaultScenarios(this,
					this.license.getMaxAgents()));

			setScenarios(defaultScenarios);
			for (Scenario scenario : this.scenarios) {
				// Every default scenario receives the QoS metrics from the current options.
				scenario.setMetrics(simOptions.getQOSMetrics());
			}

			currentScenarioIndex = 0;

			// Records the new default state as clean, so a freshly reset configuration is not
			// reported as dirty.
			updateChecksum();
		} catch (SimulatorConfigurationException e) {
			Log.general().error(e.getMessage(), e);
		}
	}

	/**
	 * Removes every existing profile, iterating a copy because removal changes the list, and then
	 * adds the new ones; a duplicate name among newProfiles stops the loop with an exception
	 * partway through.
	 */
	public void setProfiles(Vector<AgentGroup> newProfiles)
			throws SimulatorConfigurationException {
		Vector<AgentGroup> tempVec = new Vector<AgentGroup>(profiles);
		for (AgentGroup profile : tempVec) {
			attemptRemoveProfile(profile);
		}
		for (AgentGroup profile : newProfiles) {
			attemptAddProfile(profile);
		}
	}

	public void setScenarios(Vector<Scenario> newScenarios)
			throws SimulatorConfigurationException {
		// Passing the configuration's own list is a no-op; otherwise each old scenario is removed,
		// which sets the current index back to 0, and each new scenario is added after a
		// name-clash check.
		if (scenarios != newScenarios) {
			Vector<Scenario> tempVec = new Vector<Scenario>(scenarios);
			for (Scenario scenario : tempVec) {
				attemptRemoveScenario(scenario);
			}
			for (Scenario scenario : newScenarios) {
				attemptAddScenario(scenario);
			}
		}
	}

	// ----- DirtyCheckable interface ----------------------------------

	public DirtyStatus getDirtyStatus() {
		return dirtyStatus;
	}

	/**
	 * Serializes the whole configuration into a null sink through a CRC32-checked stream and
	 * stores the resulting value. Because writeExternal resets profile prototypes, this call has
	 * that side effect too. On an IOException the old checksum is kept and the error is logged.
	 */
	public void updateChecksum() {
		try {
			CRC32 crc = new CRC32();
			SerializationOutput out = new ObjectSerializationOutputStream(
					new CheckedOutputStream(new NullOutputStream(), crc));
			try {
				writeOn(out);
			} finally {
				out.close();
			}

			dirtyStatus.setChecksum(crc.getValue());
		} catch (IOException e) {
			String NL_CHECKSUM_ERROR = "Error calculating checksum.";
			Log.general().error(NL_CHECKSUM_ERROR, e);
		}
	}

	/**
	 * True when the checksum of the current state differs from the one stored at the last
	 * updateChecksum.
	 */
	public boolean isDirty() {
		return dirtyStatus.isDirty(this);
	}

	/**
	 * With no component factory this returns null; a factory without a component is reset once,
	 * and if the reset fails the error is logged and the factory's component, possibly still null,
	 * is returned.
	 */
	public SimRunnable getPrototype() {
		SimRunnable prototype = null;
		if (componentFactory != null) {
			if (componentFactory.getComponent() == null) {
				try {
					componentFactory.reset();
				} catch (ComponentArchiveException e) {
					Log.general().error(e);
				}
			}
			prototype = componentFactory.getComponent();
		}
		return prototype;
	}

	public ComponentFactory getComponentFactory() {
		return componentFactory;
	}

	/**
	 * Changing the factory makes every profile with an agent creator rebuild its prototype
	 * straight away.
	 */
	public void setComponentFactory(ComponentFactory componentFactory) {
		this.componentFactory = componentFactory;
		resetProfilePrototypes();
	}

	public void resetProfilePrototypes() {
		for (AgentGroup ag : profiles) {
			if (ag.getAgentCreator() != null) {
				ag.getAgentCreator().resetPrototype();
				// Calling getPrototype right after resetPrototype creates the new prototype now
				// rather than at first use.
				ag.getAgentCreator().getPrototype(); // force creation of
														// prototype
			}
		}
	}

	public Vector<String> getComponentHistory() {
		return componentHistory;
	}

	public SimulatorPreferences getPreferences() {
		return prefs;
	}

	public void setPreferences(SimulatorPreferences prefs) {
		this.prefs = prefs;
	}

	public License getLicense() {
		return license;
	}

	public void setLicense(License l) {
		this.license = l;
	}

	public String getVersion() {
		return theVersion;
	}

	public void setVersion(String version) {
		this.theVersion = version;
	}

	public UniqueNameProvider getScenarioNameProvider() {
		if (scenarioNameProvider == null) {
			NamedObjectProvider nop = new NamedObjectProvider() {
				public Iterator<Scenario> getNamedObjects() {
					return getScenarios().iterator();
				}
			};
			scenarioNameProvider = new UniqueNameProvider(nop);
		}
		return scenarioNameProvider;
	}

	/**
	 * Compares names with equals, so the scenario name must not be null; returns null when none
	 * matches.
	 */
	public Scenario getScenario(String name) {
		for (Enumeration<Scenario> enumr = scenarios.elements(); enumr
				.hasMoreElements();) {
			Scenario sc = enumr.nextElement();
			if (sc.getName().equals(name)) {
				return sc;
			}
		}
		return null;
	}

	public Vector<Scenario> getScenarios() {
		return this.scenarios;
	}

	/**
	 * An index outside the list is logged and ignored; for example, with three scenarios index 3
	 * leaves the current index unchanged.
	 */
	public void setCurrentScenario(int index) {
		if (index >= 0 && index < this.scenarios.size()) {
			currentScenarioIndex = index;
		} else {
			String NL_SCENARIO_ERROR = "Attempt to set an inexistent current Scenario";
			Log.general().error(NL_SCENARIO_ERROR + String.valueOf(index));
		}
	}

	/**
	 * Matches by identity, not by name; a scenario that is not in the list is logged and the index
	 * stays the same.
	 */
	public void setCurrentScenario(Scenario scenario) {
		for (int i = 0; i < this.scenarios.size(); i++) {
			if (scenario == this.scenarios.elementAt(i)) {
				currentScenarioIndex = i;
				return;
			}
		}
		String NL_SCENARIO_ABSENT = "Attempt to set current Scenario that is not in the Configuration";
		Log.general().error(NL_SCENARIO_ABSENT);
	}

	/**
	 * Returns null only when the list is empty; otherwise the stored index is used without a range
	 * check.
	 */
	public Scenario getCurrentScenario() {
		if (this.scenarios.size() > 0) {
			return this.scenarios.elementAt(currentScenarioIndex);
		} else {
			return null;
		}
	}

	public int getCurrentScenarioIndex() {
		return currentScenarioIndex;
	}

	public void attemptAddScenario(Scenario newScenario)
			throws SimulatorConfigurationException {
		// Throws before adding if any scenario already has this name.
		checkScenarioExists(newScenario.getName());
		this.scenarios.add(newScenario);
	}

	public void attemptRemoveScenario(Scenario scenario) {
		this.scenarios.remove(scenario);
		// Falls back to the first scenario so the index cannot point past the shortened list; with
		// no scenarios left, getCurrentScenario returns null.
		currentScenarioIndex = 0;
	}

	public void attemptRenameScenario(Scenario scenario, String newName)
			throws SimulatorConfigurationException {
		checkScenarioExists(newName);
		scenario.setName(newName);
	}

	/**
	 * Throws on the first scenario whose name equals the given one; renaming a scenario to its own
	 * name therefore also throws.
	 */
	protected void checkScenarioExists(String name)
			throws SimulatorConfigurationException {
		for (Enumeration<Scenario> enumr = scenarios.elements(); enumr
				.hasMoreElements();) {
			Scenario s = enumr.nextElement();
			if (s.getName().equals(name)) {
				throw new SimulatorConfigurationException("Scenario " + name
						+ " already exists.");
			}
		}
	}

	public void scenarioChanged(Scenario s) {
		if (sim != null) {
			sim.scenarioChanged(s);
		}
	}

	/**
	 * Without a current scenario this returns a failed status rather than null.
	 */
	public Status validate() {
		Status status = null;
		Scenario scenario = getCurrentScenario();
		if (scenario != null) {
			status = scenario.validate();
		} else {
			status = new Status(false, NL_ERR_NO_SCENARIO, NL_ERR_NO_SCENARIO);
		}
		return status;
	}

	/**
	 * Checks the current scenario against the licence; a missing licence or a missing scenario
	 * each gives a failed status.
	 */
	public Status checkAgainstLicense() {
		Status status = null;
		if (license != null) {
			Scenario scenario = getCurrentScenario();
			if (scenario != null) {
				status = scenario.canRun(license);
			} else {
				status = new Status(false, NL_ERR_NO_SCENARIO,
						NL_ERR_NO_SCENARIO);
			}
		} else {
			status = new Status(false, STR_NO_LOAD_TEST_LICENSE);
		}
		return status;
	}

	/**
	 * Yields the InstanceInfo of enabled and then disabled instances, taken from a fresh combined
	 * list each time iteration starts.
	 */
	public UniqueNameProvider getInstanceNameProvider() {
		if (instanceNameProvider == null) {
			NamedObjectProvider nop = new NamedObjectProvider() {
				public Iterator<InstanceInfo> getNamedObjects() {
					return new Iterator<InstanceInfo>() {
						private Iterator<Instance> iter = getAllInstances()
								.iterator();

						public boolean hasNext() {
							return iter.hasNext();
						}

						public InstanceInfo next() {
							Instance inst = iter.next();
							return inst.getInfo();
						}

						public void remove() {
							iter.remove();
						}
					};
				}
			};
			instanceNameProvider = new UniqueNameProvider(nop);
		}
		return instanceNameProvider;
	}

	public Vector<Instance> getActiveInstances() {
		return enabledInstances;
	}

	/**
	 * Scans only enabled instances and returns the last local one found, or null when the local
	 * instance is disabled or absent.
	 */
	public LocalInstance getLocalInstance() {
		LocalInstance li = null;
		for (Enumeration<Instance> enumr = getActiveInstances().elements(); enumr
				.hasMoreElements();) {
			Instance i = enumr.nextElement();
			if (i instanceof LocalInstance) {
				li = (LocalInstance) i;
			}
		}
		return li;
	}

	private Instance findInstance(InstanceInfo ii) {
		return resolveInstanceFromVector(ii, getAllInstances());
	}

	public Instance getActiveInstance(InstanceInfo ii) {
		return resolveInstanceFromVector(ii, enabledInstances);
	}

	private Instance getInactiveInstance(InstanceInfo ii) {
		return resolveInstanceFromVector(ii, disabledInstances);
	}

	/**
	 * Returns the first instance whose InstanceInfo equals ii, or null when none does.
	 */
	private Instance resolveInstanceFromVector(InstanceInfo ii,
			Vector<Instance> instances) {
		Instance match = null;
		for (Instance inst : instances) {
			if (inst.getInfo().equals(ii)) {
				match = inst;
				break;
			}
		}
		return match;
	}

	/**
	 * Matches the search string against the toString form of each InstanceInfo, enabled and
	 * disabled alike.
	 */
	public InstanceInfo getInstance(String searchID) {
		for (Enumeration<InstanceInfo> enumr = getInstancesEnumeration(getAllInstances()); enumr
				.hasMoreElements();) {
			InstanceInfo ii = enumr.nextElement();
			if (ii.toString().equals(searchID)) {
				return ii;
			}
		}
		return null;
	}

	/**
	 * A new vector each call, with enabled instances first; changing it does not change the
	 * configuration.
	 */
	public Vector<Instance> getAllInstances() {
		Vector<Instance> allInstances = new Vector<Instance>();
		allInstances.addAll(enabledInstances);
		allInstances.addAll(disabledInstances);
		return allInstances;
	}

	public Enumeration<InstanceInfo> getInstances() {
		return getInstancesEnumeration(enabledInstances);
	}

	public Enumeration<InstanceInfo> getDisabledInstances() {
		return getInstancesEnumeration(disabledInstances);
	}

	/**
	 * Wraps the given vector's elements and maps each Instance to its InstanceInfo as it goes.
	 */
	public Enumeration<InstanceInfo> getInstancesEnumeration(
			final Vector<Instance> instances) {
		return new Enumeration<InstanceInfo>() {
			private Enumeration<Instance> enumr = instances.elements();

			public boolean hasMoreElements() {
				return enumr.hasMoreElements();
			}

			public InstanceInfo nextElement() {
				Instance inst = enumr.nextElement();
				return inst.getInfo();
			}
		};
	}

	public Vector<String> getInstanceIDs() {
		return getInstanceIDsFromVector(enabledInstances);
	}

	public Vector<String> getAllInstanceIDs() {
		return getInstanceIDsFromVector(getAllInstances());
	}

	/**
	 * The IDs are collected into a vector sorted by StringSorter, so the result does not follow
	 * instance order.
	 */
	public Vector<String> getInstanceIDsFromVector(Vector<Instance> instances) {
		SortedVector<String> instanceIDs = new SortedVector<String>(
				new StringSorter<String>());
		for (Instance instance : instances) {
			instanceIDs.addElement(instance.getID());
		}
		return instanceIDs;
	}

	public void attemptAddInstance(InstanceInfo ii)
			throws SimulatorConfigurationException {
		attemptAddInstance(ii, AgentRunnerFactory.createAgentRunner());
	}

	/**
	 * Rejects an instance whose toString form matches any existing one, enabled or disabled; the
	 * new instance is created by the remote configuration and added to every scenario.
	 */
	public void attemptAddInstance(InstanceInfo ii, AgentRunner runner)
			throws SimulatorConfigurationException {
		if (getInstance(ii.toString()) != null) {
			throw new SimulatorConfigurationException(ii.toString()
					+ " is already in the configuration");
		}

		enabledInstances.add(remoteConfig.getRemoteInstance(ii, this));

		for (int i = 0; i < scenarios.size(); i++) {
			Scenario scenario = scenarios.elementAt(i);
			scenario.addInstance(ii);
		}
	}

	/**
	 * Moves the instance to the disabled list and clears the enabled flag on both the stored info
	 * and the caller's ii. Scenarios are told to disable it even when it was not found among the
	 * enabled instances.
	 */
	public void attemptDisableInstance(InstanceInfo ii) {
		Instance instance = getActiveInstance(ii);
		if (instance != null) {
			enabledInstances.removeElement(instance);
			disabledInstances.addElement(instance);
			instance.getInfo().setEnabled(false);
			ii.setEnabled(false);
		}

		// disabled all representations of the instance in
		// scenarios
		for (int i = 0; i < scenarios.size(); i++) {
			Scenario scenario = scenarios.elementAt(i);
			scenario.attemptDisableInstance(ii);
		}
	}

	/**
	 * Reverse of attemptDisableInstance: moves the instance back to the enabled list, sets both
	 * flags and informs every scenario.
	 */
	public void attemptEnableInstance(InstanceInfo ii) {
		Instance instance = getInactiveInstance(ii);
		if (instance != null) {
			disabledInstances.removeElement(instance);
			enabledInstances.addElement(instance);
			instance.getInfo().setEnabled(true);
			ii.setEnabled(true);
		}

		// enable all representations of the instance in
		// scenarios
		for (int i = 0; i < scenarios.size(); i++) {
			Scenario scenario = scenarios.elementAt(i);
			scenario.attemptEnableInstance(ii);
		}

	}

	/**
	 * Uses the caller's ii.isEnabled() to pick the list to remove from, so that flag must match
	 * where the instance is stored. A scenario that fails stops the loop with an exception, and
	 * the changes already made stay in place.
	 */
	public void attemptRemoveInstance(InstanceInfo ii)
			throws SimulatorConfigurationException {
		Instance inst = findInstance(ii);
		if (inst != null) {
			if (ii.isEnabled()) {
				enabledInstances.remove(inst);
			} else {
				disabledInstances.remove(inst);
			}
		}

		// Remove all representations of the instance in scenarios
		for (int i = 0; i < scenarios.size(); i++) {
			Scenario scenario = scenarios.elementAt(i);
			Status status = scenario.attemptRemoveInstance(ii);
			if (!status.isSuccess()) {
				throw new SimulatorConfigurationException(status
						.getErrSummary());
			}
		}
	}

	public void attemptRenameInstance(InstanceInfo ii, String newHost,
			int newPort) throws SimulatorConfigurationException {
		// Works on a copy so the new host and port can be tested for a clash without changing ii.
		InstanceInfo candidateInstance = new InstanceInfo(ii);
		candidateInstance.setQuietly(newHost, newPort);

		// Fails if the new name is taken; renaming an instance to its current host and port fails
		// here as well.
		if (getInstance(candidateInstance.toString()) != null) {
			throw new SimulatorConfigurationException(candidateInstance.toString()
					+ " is already in the configuration.");
		}

		if (getInstance(ii.toString()) == null) {
			throw new SimulatorConfigurationException(ii.toString()
					+ " is not in the configuration.");
		}

		// rename in enabled or disabled vector depending on
		// what type of instance we are dealing with -enabled or
		// disabled
		if (ii.isEnabled()) {
			// The stored instance is replaced by one created by the remote configuration from the
			// candidate info.
			renameInstanceInVector(enabledInstances, ii, candidateInstance);
		} else {
			renameInstanceInVector(disabledInstances, ii, candidateInstance);
		}

		// rename in scenarios
		for (int i = 0; i < scenarios.size(); i++) {
			Scenario scenario = scenarios.elementAt(i);
			// Scenarios receive the new host and port directly; the first failure throws, and the
			// lists already changed are not restored.
			Status status = scenario.attemptRenameInstance(ii, newHost, newPort);
			if (!status.isSuccess()) {
				throw new SimulatorConfigurationException(status
						.getErrSummary());
			}
		}
	}
	
	
	/**
	 * Update the properties of an instance in the configuration to match those
	 * in the ii parameter
	 * 
	 * @param ii
	 *            InstanceInfo object that is a representation of the desired
	 *            property values
	 */
	public void updateInstanceProperties(InstanceInfo ii) {
		// Looks up the configured info using ii.getID() as the search string, compared with each
		// InstanceInfo's toString; if nothing matches, nothing changes.
		InstanceInfo configii = getInstance(ii.getID());
		
		if (configii != null) {
			configii.setExecMode(ii.getExecMode());
			
			for (Scenario scenario : scenarios) {
				// Copies the execution mode into every scenario's InstanceInfo with the same ID,
				// so scenarios and configuration agree.
				for (InstanceScenario is : scenario
						.getAllInstanceScenarios()) {
					InstanceInfo curii = is.getInstanceInfo();
					if (curii.getID().equals(ii.getID())) {
						curii.setExecMode(ii.getExecMode());
					}
				}
			}
		}
	}

	/**
	 * Drops the first instance whose info equals oldInfo and adds a new instance built from
	 * newInfo by the remote configuration.
	 */
	private void renameInstanceInVector(Vector<Instance> instVec,
			InstanceInfo oldInfo, InstanceInfo newInfo) {
		Iterator<Instance> iter = instVec.iterator();
		while (iter.hasNext()) {
			Instance inst = iter.next();
			if (inst.getInfo().equals(oldInfo)) {
				iter.remove();
				break;
			}
		}
		instVec.add(remoteConfig.getRemoteInstance(newInfo, this));
	}

	/**
	 * Return the number of active instances.
	 * 
	 * @return the number of active Instances
	 */
	public int getInstanceCount() {
		return enabledInstances.size();
	}

	/**
	 * Return the serial number of the given instance.
	 * 
	 * @param inst
	 *            the instance whose serial number is desired
	 * @return the index of the instance among the active instances, or -1
	 */
	public int getInstanceSerial(Instance inst) {
		// Compares by identity; returns -1 when the instance is not enabled.
		int serial = -1;
		for (int i = 0; i < enabledInstances.size(); i++) {
			if (enabledInstances.elementAt(i) == inst) {
				serial = i;
			}
		}
		return serial;
	}

	/**
	 * Lazily created over the live profile list, like the other name providers.
	 */
	public UniqueNameProvider getProfileNameProvider() {
		if (profileNameProvider == null) {
			NamedObjectProvider nop = new NamedObjectProvider() {
				public Iterator<AgentGroup> getNamedObjects() {
					return getProfiles().iterator();
				}
			};
			profileNameProvider = new UniqueNameProvider(nop);
		}
		return profileNameProvider;
	}

	/**
	 * Compares profile names, so callers passing an ID depend on the ID matching the name.
	 */
	public AgentGroup getProfile(String searchID) {
		for (Enumeration<AgentGroup> enumr = profiles.elements(); enumr
				.hasMoreElements();) {
			AgentGroup ag = enumr.nextElement();
			if (ag.getName().equals(searchID)) {
				return ag;
			}
		}
		return null;
	}

	public Vector<AgentGroup> getProfiles() {
		return profiles;
	}

	public Vector<String> getProfileIDs() {
		Vector<String> profileIDs = new Vector<String>();
		for (AgentGroup agentGroup : profiles) {
			profileIDs.addElement(agentGroup.getID());
		}
		return profileIDs;
	}

	public Vector<String> getEnabledProfileIDs() {
		Vector<String> profileIDs = new Vector<String>();
		for (AgentGroup agentGroup : profiles) {
			if (!agentGroup.isDisabled()) {
				profileIDs.addElement(agentGroup.getID());
			}
		}
		return profileIDs;
	}

	/**
	 * The duplicate check looks the profile's ID up as a name; when it passes, the profile is
	 * added and every scenario receives its name.
	 */
	public void attemptAddProfile(AgentGroup profile)
			throws SimulatorConfigurationException {
		if (getProfile(profile.getID()) == null) {
			this.profiles.add(profile);

			for (Enumeration<Scenario> enumr = scenarios.elements(); enumr
					.hasMoreElements();) {
				Scenario s = enumr.nextElement();
				s.addProfile(profile.getName());
			}
		} else {
			throw new SimulatorConfigurationException("Profile "
					+ profile.getID() + " is already in the configuration.");
		}
	}

	/**
	 * A null profile raises IllegalArgumentException; the profile is notified before it leaves the
	 * list, and scenarios then drop it by name.
	 */
	public void attemptRemoveProfile(AgentGroup profile)
			throws SimulatorConfigurationException {
		if (profile == null) {
			throw new IllegalArgumentException();
		}
		profile.beforeRemoveFromConfig();
		this.profiles.removeElement(profile);
		for (Enumeration<Scenario> enumr = scenarios.elements(); enumr
				.hasMoreElements();) {
			Scenario s = enumr.nextElement();
			s.removeProfile(profile.getName());
		}
	}

	public void attemptModifyProfile(AgentGroup prototype, String oldID,
			String newID) throws SimulatorConfigurationException {
		AgentGroup agToRename = getProfile(oldID);
		AgentGroup agWithNewName = getProfile(newID);
		// If newID already names a profile this throws, even when newID equals oldID.
		if (agWithNewName == null) {
			if (agToRename != null) {
				agToRename.setName(newID);
				agToRename.afterRenameInConfig(oldID, newID);
			} else {
				String NL_ERR = "Profile " + oldID + "not found.";
				Log.general().error(NL_ERR);
			}

			for (Enumeration<Scenario> enumr = scenarios.elements(); enumr
					.hasMoreElements();) {
				Scenario s = enumr.nextElement();
				s.renameProfile(oldID, newID);
			}
		} else {
			throw new SimulatorConfigurationException("Profile " + newID
					+ " is already in the configuration.");
		}
	}

	/**
	 * Returns null when a run can start, or the first error message found: no component, then any
	 * profile problem.
	 */
	public String canStart() {
		String message = null;
		if (getPrototype() == null) {
			message = STR_LOAD_TEST_COMPONENT_NOT_SELECTED;
		} else {
			message = validateProfiles();
		}
		return message;
	}

	/**
	 * Disabled profiles are skipped. The first enabled profile that fails validation returns its
	 * message; if all are disabled, for example two profiles both marked disabled, the count stays
	 * 0 and the no-enabled-profiles message is returned.
	 */
	public String validateProfiles() {
		Enumeration<AgentGroup> enumr = getProfiles().elements();
		if (enumr.hasMoreElements()) {
			int numEnabledAgents = 0;
			while (enumr.hasMoreElements()) {
				AgentGroup ag = enumr.nextElement();
				if (!ag.isDisabled()) {
					// Puts the group into its prototype's context under agent.group before
					// validating, which needs an agent creator with a prototype.
					ag.getAgentCreator().getPrototype().getContext().put(
							"agent.group", ag);
					String errorMsg = ag.validate();
					if (errorMsg != null) {
						return errorMsg;
					}

					numEnabledAgents++;
				}
			}

			if (numEnabledAgents <= 0) {
				return STR_CONFIG_ERROR + "\n" + STR_NO_ENABLED_PROFILES;
			}

			return null;
		} else {
			return STR_CONFIG_ERROR + "\n" + STR_NO_PROFILES_IN_CONFIG;
		}
	}

	public MonitorContainer getMonitorContainer() {
		return mtrCntr;
	}

	public void setMonitorContainer(MonitorContainer mtrCntr) {
		this.mtrCntr = mtrCntr;
	}

	public MonitorDeploymentProcessor getMonitorDeploymentProcessor() {
		return monitorDeployment;
	}

	/**
	 * Sends the start event to the prototype of every profile, enabled or not; each profile must
	 * have an agent creator.
	 */
	public void beforeStart() {
		for (int i = 0; i < profiles.size(); i++) {
			AgentGroup profile = profiles.elementAt(i);
			SimRunnable prototype = profile.getAgentCreator().getPrototype();
			prototype.simCallback(new SimEvent(1002));
		}
	}

	/**
	 * Sends the stop event to every profile's prototype in the same way, then tells the monitor
	 * container that the run has stopped.
	 */
	public void afterStop() {
		for (int i = 0; i < profiles.size(); i++) {
			AgentGroup profile = profiles.elementAt(i);
			SimRunnable prototype = profile.getAgentCreator().getPrototype();
			prototype.simCallback(new SimEvent(1003));
		}
		mtrCntr.afterStop();
	}

	/**
	 * Notifies the prototype component that the project is being saved.
	 */
	public void onProjectSave() {
		final SimRunnable prototype = getPrototype();
		if (prototype != null) {
			prototype.simCallback(new SimEvent(1006));
		}
	}

	/**
	 * Starts from the default deployment for the component preferences and replaces it with one
	 * deployed from the factory's archive when the factory has a location. The factory must
	 * already be set, since it is used without a null check. A null deployment or an archive error
	 * clears componentFactory, after which getPrototype returns null and canStart reports that no
	 * component is selected.
	 */
	public void redeployComponent() {
		try {
			ComponentArchiveProcessor proc = new ComponentArchiveProcessor();
			ComponentDeployment cd = proc.getDefaultDeployment(prefs
					.getComponentPrefs());

			ComponentArchiveLocation caLoc = componentFactory
					.getComponentArchiveLocation();
			if (caLoc != null) {
				cd = proc.deployArchive(new ComponentArchive(caLoc), prefs
						.getComponentPrefs());
			}

			if (cd != null) {
				componentFactory.setComponentDeployment(cd);
				componentFactory.setConfiguration(this);
				componentFactory.reset();
			} else {
				componentFactory = null;
			}
		} catch (ComponentArchiveException e) {
			String message = (e.getMessage() != null ? e.getMessage() : e
					.getClass().getName());

			AppLogger.showMessage(ResourceBundleManager.getString(
					"error.loading.component", new Object[] { message }));
			componentFactory = null;
		}
	}

	// ----- ParasoftExternalizable -------------------------------------

	public synchronized void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException {

		// Holds work that needs the scenarios, which are read only after the version switch.
		Runnable afterSerialization = null;

		componentHistory.removeAllElements();
		// Each case falls through to the older ones, so a version 20 file reads every block from
		// case 20 down to case 2.
		int version = in.readIntVersion();
		// each version reads its own fields and falls through to the
		// fields shared with older versions
		switch (version) {
		case 20:
			reqTrackingConfig = RequirementsTrackingConfig.readFrom(in);
		case 19:
			stopMonitor = StopMonitor.readFrom(in, this);
		case 18:
			stopSequenceConfig = StopSequenceConfig.readFrom(in);
		case 17:
			in.readUTF("componentHistory", componentHistory);
		case 16:
			// Version 16 and later files carry a flag, written as false by writeExternal; a stored
			// prototype is read and dropped.
			if (in.readBoolean("prototype")) {
				SimRunnable.readFrom(in);
			}
		case 15:
			// Versions 15 and 16 store the history as a count plus strings, while 17 and later
			// read it as a whole in case 17.
			if (version < 17) {
				int historySize = in.readInt("componentHistorySize");
				for (int i = 0; i < historySize; i++) {
					componentHistory.add(in.readUTF("componentHistory"));
				}
			}
		case 14:
			if (in.readBoolean("componentFactory")) {
				componentFactory = ComponentFactory.readFrom(in, this);
				// Redeploys at once so the component is ready before the profiles that use it are
				// read.
				redeployComponent();
			}
		case 13:
			simOptions = SimOptions.readFrom(in);
		case 12:
			// A version 12 or later file lists disabled instances separately; each one is flagged
			// disabled and built by the remote configuration.
			disabledInstances.removeAllElements();
			int size = in.readInt("disabledInstancesSize");
			for (int i = 0; i < size; i++) {
				InstanceInfo ii = InstanceInfo.readFrom(in);
				ii.setEnabled(false);
				disabledInstances.add(remoteConfig.getRemoteInstance(ii, this));
			}
		case 11:
		case 10:
			// Only version 10 stores this user method; the metric taken from it is added to every
			// scenario once the scenarios are loaded.
			if (version == 10) {
				final DeprecatedCustomMetric deprecatedQos = DeprecatedCustomMetric
						.extractDeprecatedMetric(UserMethod.readFrom(in, this));

				afterSerialization = new Runnable() {
					public void run() {
						addToScenarios(deprecatedQos);
					}
				};
			}
		case 9:
			// Versions before 19 store a stop method rather than a full stop monitor, so a new
			// monitor is built around it.
			if (version < 19) {
				// reads user stop contextual method
				UserMethod stopMethod = UserMethod.readFrom(in, this);
				stopMonitor = new StopMonitor(this);
				stopMonitor.setUserMethod(stopMethod);
			}
		case 8:
			size = in.readInt("compositesSize");
			composites.removeAllElements();
			for (int i = 0; i < size; i++) {
				OutputComposite composite = OutputComposite.readFrom(in);
				composite.setConfiguration(this);
				composites.addElement(composite);
			}
		case 7:
			mtrCntr = MonitorContainer.readFrom(in, this);
		case 6:
			if (in.readBoolean("viewConfig")) {
				viewConfig = AbstractViewConfig.readFrom(in);
			}
		case 5:
			// Files older than version 7 keep SNMP agents in their own list; the SNMP monitors in
			// the container are replaced by them.
			if (version < 7) {
				// Read SNMP agents stored in older configuration files
				mtrCntr.removeAll(MonitorContainer.MonitorType.SNMP);
				size = in.readInt("snmpAgentsSize");
				for (int i = 0; i < size; i++) {
					SNMPAgent agent = (SNMPAgent) Monitor.readFrom(in, null);
					mtrCntr.addMonitor(agent);
				}
			}
		case 4:
			if (in.readBoolean("rawOutputConfig")) {
				rawOutputConfig = RawOutputConfiguration.readFrom(in);
			}
		case 3:
			if (in.readBoolean("outputViewConfig")) {
				outputViewConfig = AbstractOutputViewConfig.readFrom(in);
			}
		case 2:
			// Profiles are linked back to this configuration as they are read.
			profiles.removeAllElements();
			size = in.readInt("profilesSize");
			for (int i = 0; i < size; i++) {
				AgentGroup ag = AgentGroup.readFrom(in);
				ag.setConfiguration(this);
				profiles.add(ag);
			}
			enabledInstances.removeAllElements();
			size = in.readInt("enabledInstancesSize");
			for (int i = 0; i < size; i++) {
				InstanceInfo ii = InstanceInfo.readFrom(in);
				// The master instance becomes a local instance, and every other instance is built
				// by the remote configuration.
				if (ii.isMasterInstance()) {
					enabledInstances.add(new LocalInstance(ii, this));
				} else {
					enabledInstances.add(remoteConfig.getRemoteInstance(ii,
							this));
				}
			}
		case 1:
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		if (version < 16) {
			// older files store the prototype; it is read and discarded
			SimRunnable.readFrom(in);
		}

		// Scenarios come after the versioned fields in every format version.
		scenarios.removeAllElements();
		int size = in.readInt("scenariosSize");
		for (int i = 0; i < size; i++) {
			Scenario scenario = Scenario.readFrom(in, this);
			scenarios.add(scenario);

			// A version 1 file has no top-level profile or instance lists, so these are taken from
			// the first scenario.
			if (i == 0 && version == 1) {
				// In this version, enabled Instances and Profiles were
				// inside Scenario, pulling these out
				profiles.removeAllElements();
				for (Enumeration<AgentGroup> enumr = scenario.getProfiles(); enumr
						.hasMoreElements();) {
					profiles.add(enumr.nextElement());
				}
				enabledInstances.removeAllElements();
				for (Enumeration<InstanceInfo> enumrInst = scenario
						.getInstances(); enumrInst.hasMoreElements();) {
					InstanceInfo ii = enumrInst.nextElement();
					if (ii.isMasterInstance()) {
						enabledInstances.add(new LocalInstance(ii, this));
					} else {
						enabledInstances.add(remoteConfig.getRemoteInstance(ii,
								this));
					}
				}
			}
		}
		// The stored index is taken as is.
		currentScenarioIndex = in.readInt("currentScenarioIndex");

		if (afterSerialization != null) {
			afterSerialization.run();
		}
	}

	/**
	 * The order of writes must match the fall-through path of the version 20 case in readExternal.
	 */
	public synchronized void writeExternal(SerializationOutput out)
			throws IOException {
		out.writeIntVersion(VERSION);

		reqTrackingConfig.writeOn(out);
		stopMonitor.writeOn(out);
		stopSequenceConfig.writeOn(out);
		out.writeUTF(componentHistory, "componentHistory");

		// A prototype is never stored; the flag tells readers that nothing follows it.
		out.writeBoolean(false, "prototype");

		if (componentFactory != null) {
			out.writeBoolean(true, "componentFactory");
			componentFactory.writeOn(out);
		} else {
			out.writeBoolean(false, "componentFactory");
		}

		simOptions.writeOn(out);

		out.writeInt(disabledInstances.size(), "disabledInstancesSize");
		for (int i = 0; i < disabledInstances.size(); i++) {
			InstanceInfo ii = disabledInstances.elementAt(i).getInfo();
			ii.writeOn(out);
		}

		out.writeInt(composites.size(), "compositesSize");
		for (int i = 0; i < composites.size(); i++) {
			OutputComposite composite = composites.elementAt(i);
			composite.writeOn(out);
		}

		mtrCntr.writeOn(out);

		if (viewConfig != null) {
			out.writeBoolean(true, "viewConfig");
			viewConfig.writeOn(out);
		} else {
			out.writeBoolean(false, "viewConfig");
		}

		if (rawOutputConfig != null) {
			out.writeBoolean(true, "rawOutputConfig");
			rawOutputConfig.writeOn(out);
		} else {
			out.writeBoolean(false, "rawOutputConfig");
		}
		if (outputViewConfig != null) {
			out.writeBoolean(true, "outputViewConfig");
			outputViewConfig.writeOn(out);
		} else {
			out.writeBoolean(false, "outputViewConfig");
		}
		// Rebuilding the prototypes before writing ensures the profiles written reflect the
		// current component factory.
		resetProfilePrototypes(); // process any changes that might have
									// occurred to componentFactory
		out.writeInt(profiles.size(), "profilesSize");
		for (int i = 0; i < profiles.size(); i++) {
			AgentGroup ag = profiles.elementAt(i);
			ag.writeOn(out);
		}

		out.writeInt(enabledInstances.size(), "enabledInstancesSize");
		for (int i = 0; i < enabledInstances.size(); i++) {
			InstanceInfo ii = enabledInstances.elementAt(i).getInfo();
			ii.writeOn(out);
		}

		out.writeInt(scenarios.size(), "scenariosSize");
		for (int i = 0; i < scenarios.size(); i++) {
			Scenario scenario = scenarios.elementAt(i);
			scenario.writeOn(out);
		}
		out.writeInt(currentScenarioIndex, "currentScenarioIndex");
	}

	/**
	 * Creates the configuration with the no-argument constructor of the stored class name, so it
	 * does not become the current configuration; preferences and base location are set before the
	 * fields are read. Any instantiation error becomes an IOException carrying only its message.
	 */
	public static SimulatorConfiguration readFrom(SerializationInput in,
			BaseLocation base, SimulatorPreferences prefs)
			throws IOException, ClassNotFoundException {
		SimulatorConfiguration sc = null;

		in.startClass();
		String className = in.readClassName();

		try {
			sc = (SimulatorConfiguration) Class.forName(className)
					.newInstance();
			sc.setPreferences(prefs);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
		sc.setBaseLocation(base);
		sc.readExternal(in);

		in.endClass();

		return sc;
	}

	/**
	 * Wraps writeExternal in the stream's class markers and class name, which readFrom reads back.
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	/**
	 * Turns the static writeToFile flag on for the duration of the write and always sets it to
	 * false afterwards, not to its earlier value.
	 */
	public void writeOn(SerializationOutput out, boolean toFile)
			throws IOException {
		try {
			writeToFile = toFile;
			writeOn(out);
		} finally {
			writeToFile = false;
		}
	}

	// ----- Object interface ----------------------------------
	@Override
	public String toString() {
		// Returns the localized label, not the configuration's name.
		return STR_LOAD_TEST_CONFIGURATION;
	}

	/**
	 * The same metric object is added to each scenario's metric list; a null metric adds nothing.
	 */
	private void addToScenarios(DeprecatedCustomMetric deprecatedQos) {
		if (deprecatedQos != null) {
			for (Iterator<Scenario> iter = scenarios.iterator(); iter.hasNext();) {
				Scenario s = iter.next();
				s.getMetrics().addElement(deprecatedQos);
			}
		}
	}

	public SimOptions getSimOptions() {
		return simOptions;
	}
}
