/*
 * Toolbar plug-in action that starts the wizard for a new load-test project and then refreshes the
 * plug-in's project actions.
 */
package webtool.loadtest.app.action;

import com.ellelia.gui.DefaultWizardModel;
import com.ellelia.gui.ToolBarAction;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppFeatureProvider;

import java.awt.event.ActionEvent;

import webtool.app.WebtoolApp;
import webtool.gui.PlugInAction;
import webtool.loadtest.LoadTestProjectCreator;
import webtool.loadtest.app.LoadTestAppPlugIn;
import webtool.loadtest.wizard.LTWizardModel;
import webtool.loadtest.wizard.view.LTWizardDialog;

public class NewLoadTestProjectAction extends ToolBarAction implements PlugInAction
{
  private static final String STR_LT_CONFIG_WIZARD = ResourceBundleManager.getString("load.test.config.wizard");
  private static final String NL_NEW_LOAD_TEST = "NewLoadTest2";

  public NewLoadTestProjectAction()
  {
    super(NL_NEW_LOAD_TEST);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    LTWizardModel ltModel = LoadTestProjectCreator.getWizardModel();
    // The generic wizard model begins at the load-test model's first state and hands on to that
    // model as its next model, so the dialog walks through the load-test states.
    DefaultWizardModel dwm = new DefaultWizardModel(ltModel.getFirstState());
    dwm.setNextModel(ltModel);
    new LTWizardDialog(WebtoolApp.getWebtoolApp().getWebtoolConsole(),
      STR_LT_CONFIG_WIZARD,
      dwm,
      ltModel.createFactory());
    // The plug-in feature may be absent; the action refresh is then skipped, after the dialog
    // constructor has returned.
    LoadTestAppPlugIn ltap = (LoadTestAppPlugIn)AppFeatureProvider.getAppFeature(LoadTestAppPlugIn.class);
    if (ltap != null) {
      ltap.updateConfigProjectActions();
    }
  }

}
