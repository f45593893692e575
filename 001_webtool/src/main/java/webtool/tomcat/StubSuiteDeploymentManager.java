package webtool.tomcat;

import com.ellelia.file.BaseFile;
import com.ellelia.stub.CorrelationMechanismProvider;
import com.ellelia.stub.ParaServlet;
import com.ellelia.stub.StubException;
import com.ellelia.stub.deployment.DefaultStubDeploymentConfigurationReader;
import com.ellelia.stub.deployment.JavaStubDeploymentManager;
import com.ellelia.stub.deployment.StubConfiguration;
import com.ellelia.stub.message.AbstractMessageRouter;
import com.ellelia.stub.message.CorrelResponderCombo;
import com.ellelia.stub.message.Responder;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.StringUtil;
import com.ellelia.util.SystemUtil;

import java.io.File;

import webtool.test.Test;
import webtool.test.TestOpenUtil;
import webtool.test.TestSuite;
import webtool.test.ToolTest;

/**
 * The stub server's deployment manager: it reads the deployed stubs from stubs.xml in the
 * directory "stubs" of the user's home, and routes the requests to each stub's path and its
 * transports' queues to the message stubs of the stub suite (.tst) that the stub's location
 * names, the first whose correlation matches answering. Requests naming a Java stub still go to that stub's router.
 */
public class StubSuiteDeploymentManager extends JavaStubDeploymentManager {

  private static final String NL_STUBS_DIR = "stubs";

  /**
   * Makes this the stub servlet's deployment manager, unless it has one.
   */
  public static void installIfNone() {
    if (ParaServlet.getStubDeploymentManager() == null) {
      ParaServlet.setStubDeploymentManager(new StubSuiteDeploymentManager());
    }
  }

  /**
   * Loads the stub suite of the configuration and routes its path and stub parameter to it.
   */
  protected void loadAbstractMessageRouter(StubConfiguration sc) throws StubException {
    BaseLocation location = getStubLocation(sc.getLocation());
    if (location == null) {
      throw new StubException(sc.getLocation());
    }
    Test test;
    try {
      test = TestOpenUtil.readFrom(location, null);
    } catch (Exception e) {
      throw new StubException(e);
    }
    SuiteRouter router = new SuiteRouter(sc);
    router.add(test);
    for (String key : sc.getRouterKeys()) {
      routerMap.addMessageRouter(key, StringUtil.getNotNullString(sc.getStub()), router);
    }
  }

  protected void unloadAbstractMessageRouter(StubConfiguration sc) {
    for (String key : sc.getRouterKeys()) {
      routerMap.removeMessageRouter(key, StringUtil.getNotNullString(sc.getStub()), sc.getName());
    }
  }

  /**
   * Adds the stub to stubs.xml, so it is deployed again when the server starts.
   */
  public void addStubConfiguration(StubConfiguration config) {
    super.addStubConfiguration(config);
    saveChanges(false);
  }

  public void refreshStubDeploymentConfiguration() {
    deploymentConfiguration = DefaultStubDeploymentConfigurationReader.readConfiguration(getStubsFile());
  }

  public void saveChanges() {
    saveChanges(true);
  }

  public void saveChanges(boolean showMessage) {
    DefaultStubDeploymentConfigurationReader.writeConfiguration(deploymentConfiguration, getStubsFile(), showMessage);
  }

  private File getStubsFile() {
    return new File(getBaseStubLocation(true).getFile(), NL_STUBS_XML);
  }

  public BaseFile getBaseStubLocation() {
    return new BaseFile(new File(SystemUtil.getUserHome(), NL_STUBS_DIR));
  }

  public BaseFile getBaseStubLocation(boolean create) {
    BaseFile base = getBaseStubLocation();
    if (create) {
      base.getFile().mkdirs();
    }
    return base;
  }

  /**
   * The router of one deployed stub suite: its message stubs in suite order.
   */
  private static class SuiteRouter extends AbstractMessageRouter {

    SuiteRouter(StubConfiguration sc) throws StubException {
      super(sc.getName(), sc.getId());
    }

    void add(Test test) {
      if (test instanceof TestSuite) {
        for (Test child : ((TestSuite) test).getTests()) {
          add(child);
        }
      } else if (test instanceof ToolTest && ((ToolTest) test).getTool() instanceof Responder) {
        Object stub = ((ToolTest) test).getTool();
        correlationMechanismMap.add(new CorrelResponderCombo(
            ((CorrelationMechanismProvider) stub).getCorrelationMechanism(), (Responder) stub));
      }
    }
  }
}
