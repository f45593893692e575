/*
 * Creates new load-test projects through a wizard rather than directly, since create returns
 * false. doWizard builds a new, unsaved SimulatorConfiguration, wraps it in an LTWizardModel and
 * opens the configuration wizard dialog on it. The creator also gives its menu item a Ctrl+N
 * shortcut and an icon, and is accepted only when the application reports ELT mode.
 */
package webtool.loadtest;

import com.ellelia.gui.DefaultWizardModel;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.view.ResourceBundleManager;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolPreferences;
import webtool.gui.FileCreator;
import webtool.loadtest.sim.DetailedReportConfiguration;
import webtool.loadtest.sim.view.LoadTestViewConfig;
import webtool.loadtest.wizard.LTWizardModel;
import webtool.loadtest.wizard.view.LTWizardDialog;

/**
 * Create a new LoadTest project.
 */ 
public class LoadTestProjectCreator extends FileCreator
{	
	private static final String NL_CONTROL_N = "control N"; //$NON-NLS-1$

	private static final String STR_NEW_LOAD_TEST_CONFIG_UNSAVED = ResourceBundleManager.getString("new.load.test.config.unsaved"); //$NON-NLS-1$
	private static final String STR_LOAD_TEST_PROJECT = ResourceBundleManager.getString("load.test.project"); //$NON-NLS-1$
	private static final String STR_LT_CONFIG_WIZARD = ResourceBundleManager.getString("load.test.config.wizard"); //$NON-NLS-1$

	public LoadTestProjectCreator()
	{
		super(STR_LOAD_TEST_PROJECT);
	}
	
	public String getWizardTitle() 
	{
		return STR_LOAD_TEST_PROJECT;
	}
	
	public boolean create(JComponent c)
	{
		return false;
	}
	
	/**
	 * Get a model to use in a wizard.
	 */ 
	public static LTWizardModel getWizardModel()
	{
		// Builds the configuration from the plug-in's license and simulator preferences with new
		// LoadTestOptions. It then sets the remote setup, version, views, raw output and a
		// placeholder name.
		SimulatorConfiguration config = 
			new SimulatorConfiguration(
				null, LoadtestPlugIn.getLicense(), 
				new LoadTestOptions(), 
				LoadtestPlugIn.getSimulatorPreferences(), 
				false);

		config.setRemoteConfiguration(LoadtestPlugIn.getRemoteConfiguration());
		config.setVersion(WebtoolApp.getWebtoolApp().getCompatibilityVersion());
		config.setLicense(LoadtestPlugIn.getLicense());
		config.setViewConfig(new LoadTestViewConfig());
		config.setRawOutputConfiguration(new DetailedReportConfiguration());
		config.setName(STR_NEW_LOAD_TEST_CONFIG_UNSAVED);

		WebtoolPreferences prefs = (WebtoolPreferences) WebtoolApp.getWebtoolApp().getPreferences();

		// Preferences are set again here, this time from the application's WebtoolPreferences.
		config.setPreferences(prefs.getSimulatorPreferences());

		return new LTWizardModel(config);
	}
	
	public void doWizard()
	{
		LTWizardModel ltModel = getWizardModel();

        // The wizard starts at the load-test model's first state, and setNextModel hands the later
        // steps to that model.
        DefaultWizardModel model = new DefaultWizardModel(ltModel
                .getFirstState());
        model.setNextModel(ltModel);
		
		new LTWizardDialog(
			WebtoolApp.getWebtoolApp().getWebtoolConsole(),
			STR_LT_CONFIG_WIZARD,
			model,
			ltModel.createFactory());
	}


	public void modifyMenuItem(JMenuItem item, JMenu menu) 
	{
		item.setMnemonic('n');
		item.setAccelerator(KeyStroke.getKeyStroke(NL_CONTROL_N));
		item.setIcon(WebtoolApp.getWebtoolApp().getIcon(WebtoolApp.getWebtoolApp().getNewFileAction()));
		// Also appends a separator to the menu.
		menu.addSeparator();		
	}
	
	public boolean acceptedByApp()
	{
		return WebtoolApp.isELT();
	}
}
