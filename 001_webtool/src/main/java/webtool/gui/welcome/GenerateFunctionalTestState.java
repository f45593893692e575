package webtool.gui.welcome;

import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.WizardModel;
import com.ellelia.tool.Tool;

import webtool.app.WebtoolApp;

/**
 * The welcome wizard step that creates functional tests of an AJAX application: the options of
 * the test creation, and, when chosen, the JUnit step after it. Finishing hands the options to
 * the application's AJAX test creation tool, which records and creates the tests in a new
 * project.
 */
public class GenerateFunctionalTestState extends AbstractGenerateFunctionalTestState
{
    public GenerateFunctionalTestState(WizardModel model, boolean includeJUnitStep, AjaxTestConfiguration config)
    {
        super(model, includeJUnitStep, config);
    }

    public void finish()
    {
        final WebtoolApp app = WebtoolApp.getWebtoolApp();
        if (app == null)
            return;
        app.closeProject(true);
        final Tool ajaxTool = app.lookupTool(AjaxTestConfiguration.class);
        if (ajaxTool == null)
            return;
        final AjaxTestConfiguration config = getConfig();
        ((AjaxTestConfiguration) ajaxTool).copyConfig(config);
        // The project must exist before the tool runs, so both steps run in order on one thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    AjaxTestOptions.createProjectIfNecessary(config);
                    BatchExecutor.apply(ajaxTool, null);
                } catch (InterruptedException ignore) {
                    // the run was stopped
                }
            }
        }).start();
    }
}
