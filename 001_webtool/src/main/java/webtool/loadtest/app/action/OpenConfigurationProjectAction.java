/*
 * Toolbar plug-in action that opens a saved load-test project. A location chooser limited to .lt
 * files picks the project. A background thread then posts a loading message to the status bar and
 * queues the actual open on the Swing event thread, which clears the message when done.
 */
package webtool.loadtest.app.action;

import com.ellelia.gui.StatusBar;
import com.ellelia.gui.ToolBarAction;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.CancelException;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.ThreadUtil;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import webtool.app.FileTypeInfo;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.PlugInAction;

public class OpenConfigurationProjectAction extends ToolBarAction implements PlugInAction
{

  private static final String NL_OPEN_PROJECT = "OpenProject";

  private static final String STR_OPEN_PROJECT = ResourceBundleManager.getString("open.project");
  private static final String STR_PROJECT_FILES = WebtoolConstants.get("load.test.project.files");

  public OpenConfigurationProjectAction()
  {
    super(NL_OPEN_PROJECT);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    BaseLocationChooser chooser = new BaseLocationChooser(STR_OPEN_PROJECT,
      "projects",
      1);
    chooser.addChoosableFileFilter(new ExtensionFileFilter("lt", STR_PROJECT_FILES));
    final BaseLocation loc = chooser.getSelectedLocation();
    // A null location means nothing was chosen, so no thread is started.
    if (loc != null) {
      new Thread() {
        public void run()
        {
          final StatusBar statusBar = WebtoolApp.getWebtoolApp().getWebtoolConsole().getStatusBar();
          statusBar.setMessage(ResourceBundleManager.getString("loading.compound", new Object[] { loc }));
          // After a 50 ms pause the open is queued with invokeLater, so it runs on the event
          // thread rather than on this worker thread.
          ThreadUtil.sleep(50);
          SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
              // A CancelException is ignored, and the finally block clears the status message
              // whether the open succeeds, is cancelled or throws.
              try {
                FileTypeInfo.open(WebtoolApp.getWebtoolApp(), loc);
              } catch (CancelException ce) {
                // do nothing, user pressed a cancel button
              } finally {
                statusBar.setMessage(null);
              }
            }
          }
            );
        }
      }.start();
    }

  }

}
