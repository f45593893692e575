package webtool.loadtest.app.test;

import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.WizardModel;
import com.ellelia.simulator.component.archive.ComponentArchiveLocation;
import com.ellelia.simulator.component.archive.ComponentArchiveSelectionState;
import com.ellelia.simulator.component.archive.ComponentLocalLocationState;
import com.ellelia.simulator.component.archive.view.ComponentArchiveLocationView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.swing.SwingUtil;

import java.io.File;

import webtool.loadtest.sim.component.soatest.view.SoatestRunnableView;
import webtool.loadtest.sim.test.TestConstants;
import webtool.loadtest.sim.view.LoadTestProfilesView;
import webtool.loadtest.sim.view.component.ComponentConfigurationView;

/**
 * Test the LoadTestProfileView for not NPE-ing.
 *  
 */
public class LoadTestProfileViewTest extends EltProjectTest implements
  TestConstants
{
  private static final String STR_SELECT = ResourceBundleManager.getString("select");

  // the Component Selection Wizard Dialog
  protected volatile WizardDialog componentWizardDialog;

  // constructor
  public LoadTestProfileViewTest(String testMethodName)
  {
    super(testMethodName);
    setUpOnce = true;
  }

  /**
   * Test the LoadTestProfilesView when opening a new project and verifying
   * that the default Parasoft SOAtest Component is created. 
   *  
   * @throws Exception
   */
  public void testSoatestRunnableDefaultComponent()
    throws Exception
  {
    createNewProject(true);
    // select the Profiles node inside the Configuration Tree.
    EltTestUtil.selectProfilesNode();
    final LoadTestProfilesView ltProfilesView = (LoadTestProfilesView)EltTestUtil.getCurrentConfigurationView();

    // The wizard is shown from a separate thread so that this thread stays free to finish it. The
    // 2-second sleep is repeated until that thread has assigned componentWizardDialog (or has
    // ended) before finish() is called.
    componentWizardDialog = null;
    Thread wizardThread = new Thread(new Runnable() {
      public void run()
      {
        // get the component archive location UI for the profiles view
        final ComponentArchiveLocationView caLocView = ltProfilesView.getComponentArchiveLocationView();
        componentWizardDialog = caLocView.createComponentArchiveWizard();
        componentWizardDialog.setVisible(true);
      }
    });
    wizardThread.start();

    do {
      Thread.sleep(2000);
    } while (componentWizardDialog == null && wizardThread.isAlive());
    // Finishing without changes keeps the wizard's defaults, which the assertion expects to be the
    // built-in SOAtest component.
    componentWizardDialog.finish();
    // get the discoverable component archive
    ComponentArchiveLocation location = ltProfilesView.getComponentArchiveLocationView().getComponentArchiveLocation();
    assertEquals(
      "{built-in}/Parasoft SOAtest Component",
      location.toString());
  }

  /** Test going to SOAtest configuration when a built-in component
   * is selected.
   * 
   * @throws Exception
   */
  public void testBuiltInConfigurationView()
    throws Exception
  {
    createNewProject(true);
    // select the Profiles node inside the Configuration Tree.
    EltTestUtil.selectProfilesNode();
    final LoadTestProfilesView ltProfilesView = (LoadTestProfilesView)EltTestUtil.getCurrentConfigurationView();

    new Thread(new Runnable() {
      public void run()
      {
        // get the component archive location UI for the profiles view
        final ComponentArchiveLocationView caLocView = ltProfilesView.getComponentArchiveLocationView();
        componentWizardDialog = caLocView.createComponentArchiveWizard();
        componentWizardDialog.setVisible(true);
      }
    }).start();

    Thread.sleep(2000);
    componentWizardDialog.finish();
    Thread.sleep(2000);
    ltProfilesView.showConfigurationTab();
    // get the component configuration view 
    ComponentConfigurationView ccView = ltProfilesView.getConfigView();
    // get the view with the SOAtest Standard config
    final SoatestRunnableView stRunnableView = (SoatestRunnableView)ccView.getRunnableConfigView();

    File dataSourcesTst = getFile("Project.tst");

    // set the project.tst file
    SwingUtil.invokeAndWait(new Runnable() {
      public void run()
      {
        stRunnableView.setSOAtestProject(dataSourcesTst, false);
      }
    });
    // sleep for a little, wait for the deployment
    Thread.sleep(2000);
    // The configuration tab is shown again so that the switch to the deployment tab starts from
    // it.
    ltProfilesView.showConfigurationTab();
    try {
      ltProfilesView.showDeploymentTab();
      fail();
    }
    catch (Exception e) {
      // showDeploymentTab should throw an IllegalArgumentException because
      // there is an incomplete configuration for an archive location
      assertTrue(e instanceof IllegalArgumentException);
    }
  }

  /**
   * Test an invalid component configuration.
   * 
   * @throws Exception
   */
  public void testInvalidComponentConfiguration()
    throws Exception
  {
    createNewProject(true);
    // select the Profiles node inside the Configuration Tree.
    EltTestUtil.selectProfilesNode();
    final LoadTestProfilesView ltProfilesView = (LoadTestProfilesView)EltTestUtil.getCurrentConfigurationView();

    new Thread(new Runnable() {
      public void run()
      {
        // get the component archive location UI for the profiles view
        final ComponentArchiveLocationView caLocView = ltProfilesView.getComponentArchiveLocationView();
        componentWizardDialog = caLocView.createComponentArchiveWizard();
        componentWizardDialog.setVisible(true);
      }
    }).start();

    Thread.sleep(2000);
    componentWizardDialog.finish();
    Thread.sleep(2000);

    ltProfilesView.showConfigurationTab();

    // get the component archive location UI for the profiles view
    final ComponentArchiveLocationView caLocView = ltProfilesView.getComponentArchiveLocationView();

    /** click "Select" from the profile view (to fix bad config)
     * 
     */
    final boolean[] selectClicked = new boolean[1];
    Thread selectThread = new Thread() {
      public void run()
      {
        selectClicked[0] = EltTestUtil.clickButton(caLocView, STR_SELECT);
      }
    };
    selectThread.start();

    // get the wizard dialog opened by clicking the select button
    Thread.sleep(3000);
    // Relies on the 3-second sleep for the wizard to be current. The casts assume the wizard opens
    // at the archive selection state and that next() leads to the local location state once
    // built-in is turned off.
    WizardDialog wizard = WizardDialog.getCurrentWizard();
    WizardModel model = wizard.getWizardModel();
    ComponentArchiveSelectionState state1 = (ComponentArchiveSelectionState)model.getCurrentState();
    state1.setUseBuiltIn(false);
    model.next();
    ComponentLocalLocationState state2 = (ComponentLocalLocationState)model.getCurrentState();
    // A relative path that the later tab switch is expected to reject as an invalid configuration.
    state2.setLocalLocation(new File("foobar"));
    wizard.finish();
    selectThread.join();
    assertTrue(selectClicked[0]);
    // sleep for a little, wait for the deployment
    Thread.sleep(3000);
    // The order is reversed from testBuiltInConfigurationView: deployment comes first, and the
    // switch back to configuration is expected to throw.
    ltProfilesView.showDeploymentTab();
    try {
      ltProfilesView.showConfigurationTab();
      fail();
    }
    catch (Exception e) {
      // showConfigurationTab should throw an IllegalArgumentException because
      // of an invalid configuration
      assertTrue(e instanceof IllegalArgumentException);
    }

  }

  /**
   * Test opening a .lt file which utilizes a configuration panel from an
   * archive besides the default built-in Parasoft SOAtest one.
   * 
   * @throws Exception
   */
  public void testNonBuiltInConfigurationPanel()
    throws Exception
  {
    // not required, but this is an example of how to open an
    // existing .lt config with a non-default runnable component
    final String NL_COMPOSITE_RUNNABLE =
      "tests/loadtester/enterpriselt/components/CompositeRunnable/CompositeRunnable.lt";
    // The relative project path is opened, and with no assertions the test passes as long as
    // neither tab switch throws.
    openProject(NL_COMPOSITE_RUNNABLE);

    //select the profiles node
    EltTestUtil.selectProfilesNode();

    //get the Load Test Profile view and remember it for later invocations
    final LoadTestProfilesView ltProfilesView = (LoadTestProfilesView)EltTestUtil.getCurrentConfigurationView();

    ltProfilesView.showDeploymentTab();
    ltProfilesView.showConfigurationTab();

  }

}
