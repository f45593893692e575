/*
 * Builds and completes the wizard for a new load test project. The constructor lists the states in
 * order: a first state chosen from the deployed components, then scenario, monitor, QoS, machine
 * and options. The machine state starts with a single master instance. finish makes the
 * configuration current, adds it to the tree, records it as the project file when the plug-in
 * exists, and shows the Load Tests tab. If startImmediately is set, finish also runs the first
 * scenario on a new thread. cancel deletes the master test's load test configuration when the
 * prototype is a LoadTestRunnable.
 */
package webtool.loadtest.wizard;

import com.ellelia.app.App;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.DefaultBranchingWizardState;
import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.CompositeWizardContainerFactory;
import com.ellelia.gui.wizard.SwingBranchingWizardContainerFactory;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorPreferences;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.component.ComponentPreferences;
import com.ellelia.simulator.component.archive.ComponentDeployment;
import com.ellelia.simulator.component.archive.ComponentDeploymentOutput;
import com.ellelia.simulator.component.archive.ComponentDescriptor;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.VectorUtil;

import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.gui.TabsInterface;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.LoadTestRunnable;
import webtool.loadtest.app.LoadTestAppPlugIn;
import webtool.loadtest.sim.EltProjectFile;
import webtool.loadtest.sim.component.soatest.SoatestRunnable;
import webtool.loadtest.sim.view.tree.LoadTestTreeUtil;
import webtool.loadtest.tool.AbstractLoadTestTool;
import webtool.loadtest.tool.SimulatorBasedLoadTestTool;
import webtool.test.TestSoapInterface;

/**
 * Wizard Model for LoadTest.
 */
public class LTWizardModel extends WizardModel {
  private static final String STR_NEW_PROJECT = ResourceBundleManager.getString("new.project"); //$NON-NLS-1$
  private static final String STR_CREATE_NEW_PROJECT = ResourceBundleManager.getString("create.new.app.project", new Object[]{App.getAppName()});

  private static final String NL_ICON_NAME = "NewProject"; //$NON-NLS-1$

  private static final int WIZARD_HEIGHT = 540;
  private static final int WIZARD_WIDTH = 480;

  /**
   * The default machine list holds one master instance.
   */
  private static final InstanceInfo defaultInstances[] = new InstanceInfo[] {
      InstanceInfo.createMasterInstance()
    };

  private SimulatorConfiguration config;
  /**
   * Read by finish to decide whether to launch a run; false until setStartImmediately changes it.
   */
  private boolean startImmediately;
  private ScenarioState scenarioState;
  private MonitorState monitorState;
  private QosState qosState;
  private MachineState machineState;
  private OptionsState optionsState;

  public LTWizardModel(SimulatorConfiguration config) {
    super();
    this.config = config;
    startImmediately = false;
    Vector states = new Vector();
    // The first state must be added first, since getFirstState reads index 0.
    WizardModelState state = createFirstState();
    states.add(state);
    scenarioState = new ScenarioState(config, this);
    states.add(scenarioState);
    monitorState = new MonitorState(config, this);
    states.add(monitorState);
    qosState = new QosState(config, this);
    states.add(qosState);
    machineState = new MachineState(VectorUtil.toVector(defaultInstances), config, this);
    states.add(machineState);
    optionsState = new OptionsState(config, this);
    states.add(optionsState);
    // initialize receives the full list only after all six states have been added.
    initialize(states);
  }

  private WizardModelState createFirstState() {
    WizardModelState state = null;
    // First check to see if any components were deployed.
    // If so, create individual profile states for them.
    // Also create an empty state that skips profiles completely.
    // If no components were deployed, a generic profile state is used instead.
    state = new DefaultBranchingWizardState( STR_NEW_PROJECT, STR_CREATE_NEW_PROJECT, NL_ICON_NAME );
    // Deployments come from the component preferences of this configuration.
    SimulatorPreferences prefs = config.getPreferences();
    ComponentPreferences componentPrefs = prefs.getComponentPrefs();
    Vector deployments = componentPrefs.getDeployments();
    
    // Entries whose deployment is null are skipped and add no branch.
    for (int i = 0;  i < deployments.size(); i++) {
      ComponentDeploymentOutput output = (ComponentDeploymentOutput)deployments.elementAt(i);
      ComponentDeployment deployment = output.getDeployment();
      if ( deployment != null ) {
        ComponentDescriptor descriptor = deployment.getDescriptor();
        String className = descriptor.getRunnableClassName();
        // The branch whose runnable class is SoatestRunnable is added at index 0; other components
        // are added without an index under their component name.
        if (SoatestRunnable.class.getName().equals(className)) {
          ( (DefaultBranchingWizardState) state ).addWizardState( 0, new SoatestRunnableState( config, this ) );
        } else {
          String name = descriptor.getComponentName();
          ( (DefaultBranchingWizardState) state ).addWizardState( new ComponentProfileState( config, name, output, this ) );
        }
      }
    }
    // If we have deployments, then first state is branching
    if ( deployments.size() > 0 ) {
      ( (DefaultBranchingWizardState) state ).addWizardState( new EmptyLoadTestState( config, this ) );
    } else { 
      // if no deployments, then first state is generic profile
      GenericProfileState gpState = new GenericProfileState( config, this );
      // Without deployments, a generic profile state replaces the branching state and takes over
      // the project name, description and icon.
      gpState.setName( STR_NEW_PROJECT );
      gpState.setDescription( STR_CREATE_NEW_PROJECT );
      gpState.setIconName( NL_ICON_NAME );
      state = gpState;
    }
    return state;
  }
  
  public WizardContainerFactory createFactory() {
    // Branching screens and load test screens each get their own Swing container factory, joined
    // in one composite.
    CompositeWizardContainerFactory factory = new CompositeWizardContainerFactory();
    factory.addFactory(new SwingBranchingWizardContainerFactory());
    factory.addFactory(new SwingLoadTestWizardContainerFactory());
    return factory;
  }

  public int getPreferredHeight() {
    // The preferred wizard size is 480 wide by 540 high.
    return WIZARD_HEIGHT;
  }

  public int getPreferredWidth() {
    return WIZARD_WIDTH;
  }

  public void finish() {
    // Making the configuration current is what SimulatorBasedLoadTestTool.isReady checks.
    SimulatorConfiguration.setCurrentConfiguration(config);

    LoadTestTreeUtil.addConfigToTree(config);

    // Without the plug-in, no project file is recorded and the title is not updated.
    LoadTestAppPlugIn ltAppPlugIn = LoadTestAppPlugIn.getPlugIn();
    if (ltAppPlugIn != null) {
      EltProjectFile projectFile = new EltProjectFile();
      projectFile.setConfiguration(config);
      ltAppPlugIn.setEltProjectFile(projectFile);
      ltAppPlugIn.updateAppTitle();
    }
    
    // Update actions and show the tab
    WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
    // The console is used without a null check, so finish expects the GUI to be running.
    console.showTab( TabsInterface.STR_LOAD_TESTS );
    // The toolbar and test project actions are refreshed only when the feature is available; the
    // toolbar is passed whether the app is unlocked.
    TestSoapInterface soap = (TestSoapInterface) AppFeatureProvider.getAppFeature(TestSoapInterface.class);
    if ( soap != null ) {
      console.getToolBar().updateProjectActions(!App.isAppLocked());
      soap.updateTestProjectActions();
    }
      
    // The run is started on its own thread so finish returns right away; config.getScenarios()
    // must then hold at least one scenario.
    if (startImmediately) {
      Thread worker = new Thread(new Runnable() {

        public void run() {
          // A new tool instance is made for each run, and an interruption of the batch is logged,
          // not rethrown.
          AbstractLoadTestTool ltTool = new SimulatorBasedLoadTestTool();
          try {
            Scenario scenario = (Scenario)config.getScenarios().get(0);
            BatchExecutor.apply(ltTool, scenario);
          } catch (InterruptedException e) {
            AppLogger.logException(e);
          }
        }
        
      });
      worker.start();
    }
    
  }
  
  public void cancel() {
    // Only a LoadTestRunnable prototype has its master test's load test configuration deleted; any
    // other prototype is left untouched.
    SimRunnable prototype = config.getPrototype();
    if (prototype instanceof LoadTestRunnable) {
      ((LoadTestRunnable) prototype).getMasterTest().deleteLoadTestConfig();
    }

  }

  /**
   * @return Returns the startImmediately.
   */
  public boolean getStartImmediately() {
    return startImmediately;
  }

  /**
   * @param startImmediately
   *          The startImmediately to set.
   */
  public void setStartImmediately(boolean startImmediately) {
    this.startImmediately = startImmediately;
  }

  /**
   * @param config The config to set.
   */
  public void setConfiguration(SimulatorConfiguration config) {
    // Replaces the configuration used by finish and cancel; the states keep the one they were
    // built with.
    this.config = config;
  }

  public WizardModelState getFirstState() {
    // Index 0 is the state from createFirstState.
    return (WizardModelState)getWizardModelStates().get(0);
  }
  
  public ScenarioState getScenarioState() {
    return scenarioState;
  }

  public MonitorState getMonitorState() {
    return monitorState;
  }

  public QosState getQosState() {
    return qosState;
  }

  public MachineState getMachineState() {
    return machineState;
  }

  public WizardModelState getOptionsState() {
    return optionsState;
  }

}
