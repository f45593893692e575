/*
 * Wizard step that turns the Soatest test suites the user picks into load test profiles, one agent
 * group per suite. The constructor finds the master suite through the configuration's prototype,
 * which may be a LoadTestRunnable or a SoatestRunnable, and createContainer passes that suite and
 * this state to the view. The selected suites arrive through setTestSuites. execute builds the
 * agent groups, stores them in the configuration, converts the suites' profile selection and
 * refreshes the profile list of every scenario; finish runs execute and then finishes the model
 * when one is set.
 */
package webtool.loadtest.wizard;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.AgentGroupFactory;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorConfigurationException;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.UniqueNameProvider;

import java.util.Iterator;
import java.util.Vector;

import webtool.loadtest.LoadTestRunnable;
import webtool.loadtest.sim.component.soatest.SoatestRunnable;
import webtool.loadtest.sim.component.soatest.SoatestRunnableUtil;
import webtool.loadtest.wizard.view.TestSuiteProfileStateView;
import webtool.test.Test;
import webtool.test.TestSuite;

/**
 * Profile state for creating and configuring load test profiles from a set of 
 * Soatest TestSuites.
 * 
 *
 */
public class TestSuiteProfileState extends ProfileState {
	private static final String NL_PROFILE_ICON = "NewLTProfile";
	
	private static final String NL_ERROR = "Error: Could not setup profiles";
	
    /**
     * Stays null when the prototype is neither a LoadTestRunnable nor a SoatestRunnable.
     */
    private TestSuite masterTest;
    /**
     * Starts empty; with an empty selection execute leaves the configuration's profiles untouched.
     */
    private Vector testSuites = new Vector();
    
	/**
     * @param config SimulatorConfiguration
     */
	public TestSuiteProfileState(SimulatorConfiguration config) {
        // With no model, finish runs execute but skips the model's finish.
        this(config, null);
    }
	
    public TestSuiteProfileState( SimulatorConfiguration config, WizardModel model ) {
    	super(config);
    	setWizardModel( model );
    	SimRunnable simRunnable = config.getPrototype();
    	if(simRunnable instanceof LoadTestRunnable){
            LoadTestRunnable prototype = (LoadTestRunnable)simRunnable;
            masterTest = (TestSuite)prototype.getMasterTest();
        }
    	else if(simRunnable instanceof SoatestRunnable){
            SoatestRunnable prototype = (SoatestRunnable)simRunnable;
            masterTest = prototype.getRootSuite();
        }
        
        setIconName(NL_PROFILE_ICON); 
    }
    
	/**
	 * @see com.ellelia.gui.WizardState#canFinish()
	 */
	public boolean canFinish() {
		return true;
	}

	public WizardContainer createContainer(WizardContainerFactory factory) {
		return new TestSuiteProfileStateView(this.masterTest, this);
	}
	
	public Vector getTestSuites() {
		return testSuites;
	}

	public void setTestSuites(Vector testSuites) {
		this.testSuites = testSuites;
	}
	
	public void execute() {
		// The parent's execute runs first, before the suite profiles are built.
		super.execute();
		Vector profiles = new Vector();
		for(Iterator iter = this.testSuites.iterator(); iter.hasNext();) {
			TestSuite suite = (TestSuite)iter.next();
            AgentGroup ag = makeAgentGroup(suite);
			profiles.add(ag);
		}
		// An empty selection skips setProfiles, so profiles already in the configuration are not
		// replaced by an empty list.
		if(profiles.size()>0){
			try {
				config.setProfiles(profiles);
                // Order matters: the profiles must be in the configuration before the selection is
                // converted, and scenarios are repopulated only after both steps.
                SoatestRunnableUtil.convertProfileSelection( this.masterTest, this.config );
				populateProfiles(config.getScenarios());
			} catch(SimulatorConfigurationException e){
				// A rejected profile set is logged and the wizard carries on; the exception is not
				// passed on.
				AppLogger.getLogger().logException(e);
			}
		}

	}

	public void finish() {
		this.execute();
		if(getWizardModel()!=null) getWizardModel().finish();
	}
    
    protected AgentGroup makeAgentGroup(TestSuite suite) {
        String nameCandidate = suite.getName();
        // The suite name is only a candidate; the configuration's name provider below makes it
        // unique, so two suites with the same name do not end up sharing a profile name.
        AgentGroup ag = AgentGroupFactory.createNamedProfile(nameCandidate, config);
        UniqueNameProvider unp = config.getProfileNameProvider();
        String name = unp.getUniqueName(nameCandidate, ag);
        ag.setName(name);

        // The final unique name, not the candidate, is what the suite tree records.
        add(suite, ag);
        
        return ag;
    }
    
    /**
     * Tags the suite and, recursively, every nested TestSuite with the profile name, so a child
     * suite belongs to its parent's profile; tests that are not suites are skipped.
     */
    private void add(TestSuite suite, AgentGroup ag) {
        suite.addProfileName(ag.getName());
        for(Iterator iter = suite.getTests().iterator(); iter.hasNext(); ) {
            Test test = (Test)iter.next();
            if(test instanceof TestSuite) {
                add((TestSuite)test, ag);
            }
        }
    }
	
	/**
	 * Has each scenario rebuild its profiles after the configuration's profile set has changed.
	 */
	private void populateProfiles(Vector scenarios) {
		for(Iterator iter = scenarios.iterator(); iter.hasNext();) {
			Scenario scenario = (Scenario)iter.next();
			scenario.populateProfiles();
		}
	}
}
