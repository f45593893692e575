/*
 * Toolbar action that creates a new SimulatorConfiguration for the currently open test. It fills
 * the configuration from LoadtestPlugIn's license, preferences and remote configuration and adds
 * fresh view and detailed-report configurations. It then attaches the configuration to the test
 * and opens the configuration wizard on it.
 */
package webtool.loadtest;

import com.ellelia.gui.ToolBarAction;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.event.ActionEvent;

import webtool.app.WebtoolApp;
import webtool.gui.PlugInAction;
import webtool.loadtest.sim.DetailedReportConfiguration;
import webtool.loadtest.sim.view.LoadTestViewConfig;
import webtool.loadtest.wizard.LTWizardModel;
import webtool.loadtest.wizard.view.LTWizardDialog;
import webtool.test.Test;
import webtool.test.TestOpenUtil;

/**
 * Opens the load test configuration wizard for the currently open test.
 */
public class NewLoadTestAction extends ToolBarAction
    implements PlugInAction
{
  private static final String STR_LT_CONFIG_WIZARD = ResourceBundleManager.getString("load.test.config.wizard");
  
  private static final String NL_NEW_LOAD_TEST = "NewLoadTest";
  
  public NewLoadTestAction()
  {
    super(NL_NEW_LOAD_TEST);
  }
  
  public void actionPerformed(final ActionEvent e)
  {
    // The runnable's master test is the open test, so the simulated load replays that test.
    LoadTestRunnable prototype = new LoadTestRunnable();
    Test test = TestOpenUtil.getOpenTest();
    prototype.setMasterTest(test);
    SimulatorConfiguration config = new SimulatorConfiguration(prototype,
      LoadtestPlugIn.getLicense(), new LoadTestOptions(),
      LoadtestPlugIn.getSimulatorPreferences());
    config.setRemoteConfiguration(LoadtestPlugIn.getRemoteConfiguration());
    config.setVersion(WebtoolApp.getWebtoolApp().getCompatibilityVersion());
    config.setLicense(LoadtestPlugIn.getLicense());
    config.setViewConfig(new LoadTestViewConfig());
    config.setRawOutputConfiguration(new DetailedReportConfiguration());
    // The configuration takes the test's name.
    config.setName(test.getName());
    // The configuration is stored on the test before the wizard is shown, so the wizard edits the
    // same object the test now holds.
    test.setLoadTestConfig(config);
    LTWizardModel model = new LTWizardModel(config);
    new LTWizardDialog(WebtoolApp.getWebtoolApp().getWebtoolConsole(),
      STR_LT_CONFIG_WIZARD, model, model.createFactory());
  }
}
