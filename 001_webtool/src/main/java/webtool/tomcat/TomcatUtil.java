package webtool.tomcat;

import com.ellelia.app.App;
import com.ellelia.app.AppExitListener;
import com.ellelia.file.FileUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.stub.ParaServlet;
import com.ellelia.stub.deployment.IStubServerListener;
import com.ellelia.stub.deployment.StubConfiguration;
import com.ellelia.stub.deployment.StubDeploymentManager;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Iterator;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;

import webtool.test.TomcatServerProvider;

/**
 * The stub server: an embedded servlet container whose root context sends every request to the
 * stub servlet, ParaServlet, which routes it to the deployed stubs: those of stubs.xml, which it
 * deploys when it starts (StubSuiteDeploymentManager), and the Java stubs. It listens on the port of the
 * server preferences (0 picks a free port), on the address named by the system property
 * "tomcat.address" or on every address when that is not set. Once started it is the program's
 * TomcatServerProvider feature, and it stops when the program exits.
 */
public class TomcatUtil implements TomcatServerProvider, AppExitListener {

  private static final String NL_ADDRESS_PROPERTY = "tomcat.address";
  private static final String NL_ADDRESS = "address";
  private static final String NL_STUB_SERVLET = "ParaServlet";
  private static final String NL_ALL_PATHS = "/*";
  private static final String NL_BASE_DIR_PREFIX = "stubserver";
  private static final String NL_NOT_RUNNING = "Stub server not running: ";

  private Tomcat tomcat;
  private File baseDir;

  /**
   * Starts the server and registers it with the program.
   *
   * @param useClientTester asked for by -starttomcat; the program has no client tester web
   *   application to deploy beside the stubs, so the same server starts either way
   * @param timeout with a negative value the server starts in the background; otherwise this
   *   waits up to that many milliseconds and throws when it is not running by then
   */
  public void startTomcat(boolean useClientTester, long timeout) throws Exception {
    Thread starter = new Thread(NL_BASE_DIR_PREFIX) {
      public void run() {
        try {
          startServer();
        } catch (Exception e) {
          AppLogger.logException(e);
        }
      }
    };
    starter.start();
    if (timeout >= 0) {
      starter.join(timeout);
      if (!isRunning()) {
        throw new IllegalStateException(NL_NOT_RUNNING + timeout);
      }
    }
  }

  private synchronized void startServer() throws Exception {
    tomcat = new Tomcat();
    baseDir = Files.createTempDirectory(NL_BASE_DIR_PREFIX).toFile();
    tomcat.setBaseDir(baseDir.getAbsolutePath());
    Connector connector = new Connector();
    connector.setPort(AppPreferenceProvider.getServerPreferenceProvider().getPort());
    String address = System.getProperty(NL_ADDRESS_PROPERTY);
    if (address != null) {
      connector.setProperty(NL_ADDRESS, address);
    }
    tomcat.setConnector(connector);
    StubSuiteDeploymentManager.installIfNone();
    ParaServlet.getStubDeploymentManager().deployStubs();
    Context context = tomcat.addContext("", baseDir.getAbsolutePath());
    Tomcat.addServlet(context, NL_STUB_SERVLET, new ParaServlet()).setLoadOnStartup(1);
    context.addServletMappingDecoded(NL_ALL_PATHS, NL_STUB_SERVLET);
    tomcat.start();
    if (!isRunning()) {
      // a connector that cannot bind its port leaves the server failed rather than throwing
      shutDownServer();
      throw new IllegalStateException(NL_NOT_RUNNING + connector.getState());
    }
    App app = App.getApp();
    if (app != null) {
      app.addFeature(this);
      app.addExitListener(this);
    }
    IStubServerListener listener = ParaServlet.getStubServerListener();
    if (listener != null) {
      listener.serverStarted();
    }
  }

  /**
   * Stops the server and removes it from the program.
   */
  public synchronized void stopTomcat() throws Exception {
    if (tomcat == null) {
      return;
    }
    App app = App.getApp();
    if (app != null) {
      app.removeFeature(this);
      app.removeExitListener(this);
    }
    shutDownServer();
    IStubServerListener listener = ParaServlet.getStubServerListener();
    if (listener != null) {
      listener.serverStopped();
    }
  }

  /** Stops and destroys the container and removes its base directory. */
  private void shutDownServer() throws Exception {
    tomcat.stop();
    tomcat.destroy();
    tomcat = null;
    FileUtil.delete(baseDir);
  }

  public int getTomcatPort() {
    Tomcat t = tomcat;
    return t == null ? AppPreferenceProvider.getServerPreferenceProvider().getPort() : t.getConnector().getLocalPort();
  }

  public boolean isStubAlreadyDeployed(String contextPath, String deploymentURI) {
    StubDeploymentManager manager = ParaServlet.getStubDeploymentManager();
    return manager != null && manager.isStubAlreadyDeployed(contextPath, deploymentURI);
  }

  public void redeployStubs() {
    StubDeploymentManager manager = ParaServlet.getStubDeploymentManager();
    if (manager != null) {
      manager.deployStubs();
    }
  }

  public Iterator<StubConfiguration> getAllDeployedStubs() {
    StubDeploymentManager manager = ParaServlet.getStubDeploymentManager();
    if (manager == null) {
      return Collections.<StubConfiguration>emptyList().iterator();
    }
    return manager.getAllDeployedStubs();
  }

  /**
   * Starts the server when it is not running.
   */
  public void verifyTomcatRunning() {
    if (!isRunning()) {
      try {
        startServer();
      } catch (Exception e) {
        AppLogger.logException(e);
      }
    }
  }

  public boolean isRunning() {
    Tomcat t = tomcat;
    return t != null && t.getServer().getState() == LifecycleState.STARTED
        && t.getConnector().getState() == LifecycleState.STARTED;
  }

  /**
   * Sets an attribute of the web application that holds the servlet of the given name.
   */
  public void setAttribute(String key, String path, Object value) {
    Tomcat t = tomcat;
    if (t == null) {
      return;
    }
    for (Container context : t.getHost().findChildren()) {
      if (context.findChild(key) != null) {
        ((Context) context).getServletContext().setAttribute(path, value);
      }
    }
  }

  /**
   * Lists the deployed stubs, name and path, as the program's messages; the program has no tree
   * view of the server.
   */
  public void refreshTomcatTree() {
    Iterator<StubConfiguration> it = getAllDeployedStubs();
    while (it.hasNext()) {
      StubConfiguration config = it.next();
      AppLogger.showMessage(config.getName() + ": " + config.getPath());
    }
  }

  public boolean isReadyToExit() {
    return true;
  }

  public void appExiting() {
    try {
      stopTomcat();
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }
}
