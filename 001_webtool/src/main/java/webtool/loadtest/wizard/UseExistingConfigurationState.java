/*
 * Terminal wizard choice that reuses the load test configuration already stored on a Soatest
 * suite. execute prepares the component factory for that stored configuration, opens the project
 * file into it, converts the suite's profile selection, installs it as the LTWizardModel's
 * configuration and finishes the model.
 */
package webtool.loadtest.wizard;

import com.ellelia.gui.TerminalWizardState;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.view.ResourceBundleManager;

import webtool.loadtest.sim.component.soatest.SoatestRunnableUtil;
import webtool.test.TestSuite;

/**
 * <p> Terminal state for configuring a load test via a pre-existing configuration
 * 
 *
 */
public class UseExistingConfigurationState extends TerminalWizardState {
	private static final String STR_EXISTING_CONFIG = ResourceBundleManager.getString("existing.configuration");
	private static final String STR_USE_EXISTING_CONFIG = ResourceBundleManager.getString("use.existing.configuration");
	private static final String NL_ICON_NAME = "ExistConfig";
	
	private String projectPath;
	private TestSuite suite;
	
	public UseExistingConfigurationState(String projectPath, TestSuite suite, LTWizardModel model) {
		super(STR_EXISTING_CONFIG, STR_USE_EXISTING_CONFIG, NL_ICON_NAME);
		this.projectPath = projectPath;
		this.suite = suite;
		setWizardModel( model );
	}

    public void execute() {
        // Without a model, execute does nothing, so the stored configuration is neither reopened
        // nor installed.
        if( getWizardModel() != null ) {
            // This is the suite's own stored configuration, not the one the wizard was working on;
            // it replaces the model's configuration below.
            SimulatorConfiguration config = suite.getLoadTestConfig();
            SoatestRunnableUtil.initComponentFactory(config);
            SoatestRunnableUtil.openProjectFile(projectPath, config);
            SoatestRunnableUtil.convertProfileSelection( this.suite, config );
            
            ((LTWizardModel)getWizardModel()).setConfiguration(config);
            getWizardModel().finish();
        }
    }

}
