package webtool.loadtest.app.test;

import com.ellelia.file.FileUtil;
import com.ellelia.simulator.api.view.SimRunnableConfigView;
import com.ellelia.simulator.component.archive.ComponentArchiveLocation;
import com.ellelia.simulator.component.archive.view.ComponentArchiveLocationView;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.ThreadUtil;

import java.io.File;

import webtool.loadtest.sim.test.TestConstants;
import webtool.loadtest.sim.view.LoadTestProfilesView;
import webtool.loadtest.sim.view.component.ComponentConfigurationView;

public class ComponentConfigViewTest extends EltProjectTest implements
  TestConstants
{

  // constructor
  public ComponentConfigViewTest(String testMethodName)
  {
    super(testMethodName);
    setUpOnce = true;
  }

  public void testComponentConfigView()
    throws Exception
  {
    //create new project
    createNewProject();

    //select the profiles node
    EltTestUtil.selectProfilesNode();

    //get the Load Test Profile view and remember it for 
    //later invocations
    final LoadTestProfilesView ltProfilesView = (LoadTestProfilesView)EltTestUtil.getCurrentConfigurationView();

    // get BLDROOT 
    File bldRoot = FileUtil.findBLDROOT();
    // get the socket runnable 
    final File socketRunnableJar = new File(bldRoot, "lt-components" + FS
      + "socket.jar");
    // Fails early with the full path if the build did not produce the socket jar under BLDROOT.
    assertTrue("socketRunnableJar not found: "
      + socketRunnableJar.getAbsolutePath(), socketRunnableJar.exists());

    /**
     * run the deployment on the Swing event thread and wait for it
     */
    SwingUtil.invokeAndWait(new Runnable() {
      public void run()
      {
        // get the component archive location UI for the profiles view
        final ComponentArchiveLocationView caLocView = ltProfilesView.getComponentArchiveLocationView();
        // get the discoverable component archive
        final ComponentArchiveLocation caLoc = caLocView.getComponentArchiveLocation();
        // reset the component location to the client side paths
        caLoc.setJarFilePath(socketRunnableJar);
        // reload the archive location view
        caLocView.reload();
        // now deploy this and pray it can find the component
        caLocView.deployArchive();
      }
    });
    /**
     * We need to pause here as we're running the risk of having
     * a verification exception thrown as the archive is being deployed
     * on a separate thread. The time to wait should be base on the
     * the length of time it takes to synchronize jars to the server.
     */
    ThreadUtil.sleep(45000);

    /**
     * switch to the configuration tab on the Swing event thread
     */
    SwingUtil.invokeAndWait(new Runnable() {
      public void run()
      {
        // enable the configuration tab pane
        ltProfilesView.showConfigurationTab();
      }
    });
    // get the component configuration view 
    ComponentConfigurationView configView = ltProfilesView.getConfigView();
    // get the runnable configuration view
    SimRunnableConfigView runnableView = configView.getRunnableConfigView();
    // verify that it's the socket configuration view
    assertTrue(runnableView.getClass().getName().endsWith("SocketRunnableView"));

    Thread.sleep(2000);
  }

}
