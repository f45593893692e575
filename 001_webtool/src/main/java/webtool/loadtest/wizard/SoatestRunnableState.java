/*
 * Wizard step that loads a Soatest project file into the simulator configuration and then decides
 * where the wizard goes next. getNext prepares the component factory and opens the project at
 * projectPath. If the prototype is a SoatestRunnable whose root suite already carries a load test
 * configuration, it returns a branching state offering either that configuration or a fresh
 * TestSuiteProfileState; otherwise it returns a plain TestSuiteProfileState. Until setProjectPath
 * supplies a path with content, getNext goes to a GenericProfileState instead. finish follows the
 * same detection but applies an existing configuration directly before finishing the model.
 */
package webtool.loadtest.wizard;

import com.ellelia.gui.DefaultBranchingWizardState;
import com.ellelia.gui.WizardModelState;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.StringUtil;

import webtool.loadtest.sim.component.soatest.SoatestRunnable;
import webtool.loadtest.sim.component.soatest.SoatestRunnableUtil;
import webtool.test.TestSuite;

/**
 * State capable of opening a Soatest project, attempting to read a predefined
 * configuration. If one exists, a branching state is returned which lets the user
 * either use the existing configuration or create a new one.  If not, a TestSuiteProfileState
 * is returned.
 *
 */
public class SoatestRunnableState extends WizardModelState {
	/**
	 * Resource strings are looked up once when the class loads and are shared by every instance.
	 */
	private static final String STR_SOATEST = ResourceBundleManager.getString("soatest");
	private static final String STR_SOATEST_PROJECT_DESCRIPTION = ResourceBundleManager.getString("soatest.project.description");
	private static final String STR_CONFIG_DETECTED = ResourceBundleManager.getString("configuration.detected");
	private static final String STR_USE_EXISTING_OR_NEW = ResourceBundleManager.getString("use.existing.or.new");
	private static final String STR_NEW_CONFIG = ResourceBundleManager.getString("new.configuration");
	private static final String STR_CREATE_NEW_CONFIG = ResourceBundleManager.getString("create.new.configuration");
	
	/**
	 * Icon names handed to setIconName here and to the branching and new-configuration states
	 * built in getExistingState.
	 */
	private static final String NL_ICON_NAME = "transmit";
	private static final String NL_CONFIG_DETECTED_ICON = "ConfigDetect";
	private static final String NL_NEW_CONFIG_ICON = "NewConfig";
	
	/**
	 * Passed by reference to every state this step creates, so profile and project changes made in
	 * later steps land on this same object.
	 */
	private SimulatorConfiguration config;
	/**
	 * nextSuite is rebuilt on every getNext call that has a project path, so the project is
	 * re-detected each time; nextGeneric is created once and reused when the user comes back to
	 * this step.
	 */
	private WizardModelState nextSuite = null;
	private WizardModelState nextGeneric = null;
	/**
	 * Stays null until setProjectPath is called; StringUtil.hasContent on it chooses between the
	 * Soatest and generic branches in getNext.
	 */
	private String projectPath = null;
	
	/**
     * @param config SimConfig
     */
	public SoatestRunnableState(SimulatorConfiguration config, LTWizardModel model) {
		this.config = config;
		setWizardModel(model);
		setIconName(NL_ICON_NAME);
	}
	
	/**
	 * Finishing is allowed from this step; finish then either applies a stored configuration or
	 * finishes with the configuration as it stands.
	 */
	public boolean canFinish() {
		return true;
	}

	public String getName() {
		return STR_SOATEST;	
	}

	public String getDescription() {
		return STR_SOATEST_PROJECT_DESCRIPTION;
	}

	public String getHelpContextId() {
		return null;
	}

	public void finish() {
       // The component factory is initialized before the project file is opened, the same order
       // getNext uses.
       SoatestRunnableUtil.initComponentFactory(config);

	   SoatestRunnableUtil.openProjectFile(projectPath, config);
       SimRunnable prototype = config.getPrototype();
       // Only a SoatestRunnable prototype whose root suite has a load test configuration triggers
       // the stored-configuration path; any other prototype goes straight to the model's finish.
       if(prototype instanceof SoatestRunnable){
                  //look for any existing test suite configuration object
                  SoatestRunnable runnable = (SoatestRunnable)prototype;
                  TestSuite masterTest = runnable.getRootSuite();
                  if(masterTest != null && masterTest.getLoadTestConfig() != null){
                      // The stored configuration is applied through a
                      // UseExistingConfigurationState built on the same model, before the model's
                      // finish below runs.
                      new UseExistingConfigurationState(projectPath, masterTest,
                                                        (LTWizardModel) getWizardModel()).finish();
                  }
      }
       // Reached on both paths, whether or not a stored configuration was applied.
       getWizardModel().finish();
	}
	
	/**
     * @see com.ellelia.gui.WizardState#getNext()
     */
	public WizardModelState getNext(){
        WizardModelState next = null;
        // Runs on every call, before the project is opened, because getNext may be called again
        // after the user goes back and changes the path.
        SoatestRunnableUtil.initComponentFactory(config);
        if( StringUtil.hasContent(projectPath) ) {
            SoatestRunnableUtil.openProjectFile(projectPath, config);
            // getExistingState returns null when the suite has no stored load test configuration,
            // and that null makes a new TestSuiteProfileState the fallback.
            nextSuite = getExistingState();
            if( nextSuite == null ) nextSuite = new TestSuiteProfileState(config, getWizardModel());
            next = nextSuite;
        }
        else {
            // The generic profile state is created lazily on the first visit without a project
            // path.
            if( nextGeneric == null ) nextGeneric = new GenericProfileState(config, getWizardModel());
            next = nextGeneric;
        }
        
        // Links the chosen state back to this one so that moving back from it returns here.
        next.setPreviousState(this);
        return next;
    }
	
    /**
     * Returns a branching state with two children (use the stored configuration, or create a new
     * one) when the root suite carries a load test configuration, and null in every other case.
     */
    private WizardModelState getExistingState(){
        WizardModelState state = null;
        SimRunnable prototype = config.getPrototype();
        if(prototype instanceof SoatestRunnable){
            //look for any existing test suite configuration object
            SoatestRunnable runnable = (SoatestRunnable)prototype;
            TestSuite masterTest = runnable.getRootSuite();
            if(masterTest != null && masterTest.getLoadTestConfig() != null){
                // existing configuration detected.  Use existing?
                state = new DefaultBranchingWizardState(STR_CONFIG_DETECTED, STR_USE_EXISTING_OR_NEW, NL_CONFIG_DETECTED_ICON);
                // This state listens to the branching state and to both of its children, so
                // changes from whichever branch is taken reach this step.
                state.addChangeListener(this);
                state.setPreviousState(this);
                
                //use existing configuration
                WizardModelState existing = new UseExistingConfigurationState(projectPath, masterTest,
                							(LTWizardModel) getWizardModel());
                existing.addChangeListener(this);
                ((DefaultBranchingWizardState) state).addWizardState(existing);
                
                //create new
                ProfileState pState = new TestSuiteProfileState( config, getWizardModel());
                // The same TestSuiteProfileState class is relabelled with the new-configuration
                // name, description and icon so it reads as the second choice of the branch.
                pState.setName(STR_NEW_CONFIG);
                pState.setDescription(STR_CREATE_NEW_CONFIG);
                pState.setIconName(NL_NEW_CONFIG_ICON);
                pState.addChangeListener(this);
                ((DefaultBranchingWizardState) state).addWizardState(pState);
            }
        }
        
        return state;
    }

	public boolean hasNext() {
		// Always true because every branch of getNext assigns a non-null state.
		return true;
	}
	
    public void setProjectPath( String projectPath ) {
        // Only stores the path; the project is opened later, by getNext or finish.
        this.projectPath = projectPath;
    }
    
    public String getProjectPath(){
        return projectPath;
    }
}
