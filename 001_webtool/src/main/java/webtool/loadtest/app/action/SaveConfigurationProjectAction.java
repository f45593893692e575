/*
 * Toolbar plug-in action that saves the load-test project: each trigger calls
 * WebtoolConsole.applyChanges, then asks the plug-in returned by LoadTestAppPlugIn.getPlugIn to
 * save, or logs a firewall message when that is null.
 */
package webtool.loadtest.app.action;

import com.ellelia.gui.ToolBarAction;
import com.ellelia.util.AppLogger;

import java.awt.event.ActionEvent;

import webtool.gui.PlugInAction;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.app.LoadTestAppPlugIn;

public class SaveConfigurationProjectAction extends ToolBarAction implements PlugInAction
{
  private static final String NL_SAVE = "Save";

  public SaveConfigurationProjectAction()
  {
    super(NL_SAVE);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    WebtoolConsole.applyChanges();
    LoadTestAppPlugIn ltapi = LoadTestAppPlugIn.getPlugIn();
    if (ltapi != null) {
      ltapi.saveProject();
    }
    else {
      AppLogger.firewall("LoadTestAppPlugIn was null when attempting to save project.");
    }
  }

}
