/*
 * Toolbar plug-in action that closes the open load-test project: each trigger calls
 * WebtoolConsole.applyChanges, then closes the configuration node found in the load-test tree.
 */
package webtool.loadtest.app.action;

import com.ellelia.gui.ToolBarAction;
import com.ellelia.util.AppLogger;

import java.awt.event.ActionEvent;

import webtool.gui.PlugInAction;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.sim.EltConfigNode;
import webtool.loadtest.sim.view.tree.LoadTestTreeUtil;

public class CloseConfigurationProjectAction extends ToolBarAction implements PlugInAction
{
  private static final String NL_CLOSE_PROJECT = "CloseProject";

  public CloseConfigurationProjectAction()
  {
    super(NL_CLOSE_PROJECT);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    WebtoolConsole.applyChanges();
    EltConfigNode configNode = LoadTestTreeUtil.getEltConfigNode();
    // A null node means no project is open; it is only logged, so the click does nothing else.
    if (configNode == null) {
      AppLogger.firewall("No project to close!");
    }
    else {
      configNode.close();
    }
  }

}
