package webtool.loadtest.app.test;

import com.ellelia.simulator.InstanceInfo;

import webtool.app.WebtoolApp;
import webtool.gui.MessageLog;
import webtool.loadtest.MachinesNode;
import webtool.loadtest.SettingNode;
import webtool.loadtest.sim.view.tree.LoadTestTreeUtil;

/**
 * This test starts the server, then opens a project and verifies an
 * instance against the server. A version mismatch error message should
 * be printed to the messages console.
 */
public class AppVersionServerMismatchTest extends EltProjectTest
{
  public AppVersionServerMismatchTest(String name)
  {
    super(name);
    setUpOnce = true;
  }

  public void testServerVersionMismatch()
    throws Exception
  {
    // start the server
    startServerSp();
    // Gives the server time to come up before the project tries to reach it.
    pause(5);

    // load a project
    final String NL_PROJECT =
      "tests/loadtester/enterpriselt/components/SoatestRunnable/BasicCalculator/BasicCalculator.lt";
    openProject(NL_PROJECT);
    pause();

    // verify the instance that should have the version mismatch
    // assume the server is localhost and query the second entry in the list found
    MachinesNode machinesNode = (MachinesNode)EltTestUtil.getMachinesNode();
    // Index 1 is the second machine child, assumed to be localhost. A project with fewer than two
    // machines fails here with an exception instead of an assertion.
    SettingNode localhostNode = (SettingNode)machinesNode.getChildAt(1);
    InstanceInfo ii = (InstanceInfo)localhostNode.getUserObject();
    LoadTestTreeUtil.getEltConfigNode().verifyInstance(ii);
    pause();

    // just query the message log for an error of version mismatch
    MessageLog messages =
      WebtoolApp.getWebtoolApp().getWebtoolConsole().getMessageLog(false);
    String messagesText = messages.getText();
    final String NL_VERSION_MISMATCH = "version mismatch";
    // The match is case-insensitive because the log text is lowercased before searching for the
    // lowercase phrase.
    assertTrue(messagesText.toLowerCase().indexOf(
      NL_VERSION_MISMATCH) >= 0);
    pause();

  }

}
