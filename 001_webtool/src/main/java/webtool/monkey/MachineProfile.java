package webtool.monkey;

import com.ellelia.data.DataSource;
import com.ellelia.data.PartitionInfoProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ControlFactory;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.awt.Component;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.BusyException;
import webtool.app.GoodbyeException;
import webtool.app.WebtoolClient;
import webtool.app.WebtoolConstants;
import webtool.file.Load;
import webtool.file.Loader;
import webtool.loadtest.LoadTestTab;
import webtool.monkey.gui.MachineProfilePanel;
import webtool.project.WebProject;
import webtool.site.WebSite;

/**
 * A machine profile for target machines in a load test.
 */
public class MachineProfile implements ControlFactory, PartitionInfoProvider {
  private static final String STR_READY = WebtoolConstants.get("is.ready");
  private static final String STR_UNKNOWN_HOST = WebtoolConstants.get("unknown.host");
  private static final String STR_NOT_READY = WebtoolConstants.get("is.not.ready");

  private final static String NL_WEB_PROJECT = "WebProject";
  private final static String NL_WEB_SITE = "WebSite";
  private final static String NL_DEFAULT_SCENARIO = "Default Scenario";
  
  private final static String NL_WEBTOOL_MONKEY_MACHINE_PROFILE = "webtool.monkey.MachineProfile";

  /**
   * Flag indicating that the machine status is unknown.
   */
  public final static int UNKNOWN = -1;

  /**
   * Flag indicating that the machine seems ready.
   */
  public final static int READY = 0;

  /**
   * Flag indicating that the machine does not seem ready
   * for a load test.
   */
  public final static int NOT_READY = 1;

  /**
   * Flag indicating that the machine is currently running
   * a test.
   */
  public final static int RUNNING = 2;

  private String name = null;

  private int port;

  /**
   * Only version 6 is ever written, and it holds just the name and port. readExternal still
   * accepts versions 1 to 6.
   */
  private static final int VERSION = 6;

  /**The default port to use when none is specified. */
  private static final int DEFAULT_PORT = 8189;

  /**
   * Cached label built from the name and port. setName and setPort do not refresh it; call
   * resetLabel for the label to reflect them.
   */
  private transient String label = null;

  private final Vector listeners = new Vector();

  private transient int status = UNKNOWN;

  private transient TopBatchContext top;

  private transient Hashtable partitionInfo;

  /**
   * Construct a machine profile.
   */
  public MachineProfile() {
    name = null;
    port = DEFAULT_PORT;
  }

  /**
   * Construct a machine profile for the given host name.
   */
  public MachineProfile(String name) {
    port = DEFAULT_PORT;
    this.name = name;
  }

  protected void readExternal(SerializationInput in)
      throws IOException, ClassNotFoundException
  {
    // Older versions carried scenario settings here. Most of those fields are read and dropped.
    // The user count, thread count and adaptive flag of versions 1 and 2 are moved into the
    // default scenario.
    int version = in.readByteVersion();

    int _nThreads = -1;
    boolean _adaptive = false;

    switch (version) {
    case 6:
      name = FileUtil.readUTF(in, "name");
      // The default passed here must stay equal to the one passed in writeExternal.
      port = in.readInt("port", DEFAULT_PORT);
      return;

    case 5: // fall through
    case 4: // fall through
      // Only version 4 holds a count followed by that many pairs of doubles, which are skipped.
      if (version == 4) {
        int sz = in.readInt("sz");
        for (; sz > 0; --sz) {
          in.readDouble("");
          in.readDouble("");
        }
      }
      // fall through
    case 3:
      // Version 3 fields are read only to keep the stream position, and their values are dropped.
      in.readEncryptedString("");
      in.readEncryptedString("");
      FileUtil.readUTF(in, "");
      in.readInt("");
      FileUtil.readUTF(in, "");
      in.readBoolean("");
      // fall through
    case 2:
      _nThreads = in.readInt("_nThreads");
      _adaptive = in.readBoolean("_adaptive");
      // fall through
    case 1:
      name = FileUtil.readUTF(in, "name");
      port = in.readInt("port", DEFAULT_PORT);

      int nUsers = in.readInt("usersSize");

      // Version 1 had no thread count, so it uses one thread per user.
      final int nThreads = (version < 2 ? nUsers : _nThreads);
      final boolean adaptive = _adaptive;

      // The migration runs in the loader's finish step, once the project or site data can be read.
      // With no Loader feature the old settings are dropped.
      Loader loader = (Loader)AppFeatureProvider.getAppFeature(Loader.class);
      if (loader != null) {
        loader.add(new Load() {
          public void finish(Loader loader) {
            WebProject project = (WebProject)loader.getData(NL_WEB_PROJECT);
            WebSite site = (WebSite)loader.getData(NL_WEB_SITE);

            MonkeyInfo info = null;

            // Project data takes precedence over site data.
            if (project != null)
              info = (MonkeyInfo)project.getProjectData("MonkeyInfo");

            if (info == null && site != null)
              info = (MonkeyInfo)site.getSiteData("MonkeyInfo");

            if (info == null) {
              return;
            }

            Scenario scenario = info.getScenario(NL_DEFAULT_SCENARIO);
            if (scenario == null)
              return;
            scenario.setShareUsers(false);
            Vector v = new Vector();
            // The single point at time 0.0 holds the user count. A negative count becomes 100, so
            // -1 gives (0.0, 100).
            v.add(new GraphPoint(0.0, nUsers < 0 ? 100 : nUsers));
            // Users are keyed by label, for example "host:8189".
            scenario.setUsers(getLabel(), v);
            scenario.setThreads(nThreads);
            scenario.setAdaptive(adaptive);
          }
        });
      }
      return;

    default:
      // An unknown version is rejected with an IOException that has no message.
      throw new IOException();
    }
  }

  /**
   * Read a machine profile from a serialization input.
   */
  public static MachineProfile readFrom(SerializationInput in)
      throws IOException, ClassNotFoundException
  {
    in.startClass();
    String className = in.readClassName();

    // Only this exact class name is accepted.
    if (className.equals(NL_WEBTOOL_MONKEY_MACHINE_PROFILE)) {
      MachineProfile p = new MachineProfile();
      p.readExternal(in);
      in.endClass();
      return p;
    }
    else
      throw new ClassNotFoundException(className);
  }

  /**
   * Write a machine profile to a serialization output.
   */
  protected void writeExternal(SerializationOutput out)
      throws IOException
  {
    out.writeByteVersion(VERSION);
    FileUtil.writeUTF(out, name, "name");
    out.writeInt(port, "port", DEFAULT_PORT);
  }

  public final void writeOn(SerializationOutput out)
      throws IOException
  {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  /**
   * Add a listener.
   */
  public void addListener(MachineProfileListener l) {
    listeners.add(l);
  }

  /**
   * Get all listeners.
   */
  public Iterator getListeners() {
    return listeners.iterator();
  }

  /**
   * Determine if the listener is in the list.
   */
  public boolean containsListener(MachineProfileListener l) {
    // Matches by identity, not equals.
    Iterator iter = listeners.iterator();
    while (iter.hasNext()) {
      if (iter.next() == l) {
        return true;
      }
    }
    return false;
  }

  /**
   * Remove all listeners.
   */
  public void removeAllListeners() {
    listeners.removeAllElements();
  }

  /**
   * Set the host name.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Get the string representation of the profile.
   */
  public String toString() {
    return getLabel();
  }

  /**
   * Get the host name.
   */
  public String getName() {
    return name;
  }

  /**
   * Get the port for this profile.
   */
  public int getPort() {
    return port;
  }

  /**
   * Get the descriptive label for this profile.
   */
  public String getLabel() {
    if (label == null) {
      resetLabel();
    }
    return label;
  }

  public void resetLabel() {
    // For example, name "host" with port 8189 gives "host:8189", and port 0 gives just "host".
    label = name + (port == 0 ? "" : (":" + port));
  }

  /**
   * Set the port for this profile.
   */
  public void setPort(int newPort) {
    port = newPort;
  }

  /**
   * Connect to this profile.
   */
  public WebtoolClient connect()
      throws IOException
  {
    return new WebtoolClient(name, port);
  }

  /**
   * Create a control for this profile.
   */
  public Component createControl() {
    return new MachineProfilePanel(this);
  }

  /**
   * Get the status flag.
   * Acceptable values are <code>UNKNOWN</code>, <code>READY</code>,
   * <code>NOT_READY</code> and <code>RUNNING</code>.
   */
  public int getStatus() {
    // Port 0 is never probed by verify, so an unknown status becomes READY here.
    if (port == 0 && status == UNKNOWN) {
      /*
       * port 0 counts as ready without verification
       */
      status = READY;
    }
    return status;
  }

  /**
   * Set the new flag status.
   */
  public void setStatus(int newStatus) {
    status = newStatus;

    /* force a tree update */
    LoadTestTab tab = LoadTestTab.getTab();
    if (tab != null) {
      tab.getTree().repaint();
    }
  }

  public void setTopBatchContext(TopBatchContext top) {
    this.top = top;
  }

  public TopBatchContext getTopBatchContext() {
    return top;
  }

  public boolean usesDataSource(DataSource source) {
    // With no batch context set, no data source is in use.
    if (top != null) {
      for (Iterator it = top.getDataSources(); it.hasNext();) {
        if (source.equals(it.next()))
          return true;
      }
    }
    return false;
  }

  public void addPartitionInfo(String dataSourceName, int partitionId, int numPartitions) {
    if (partitionInfo == null) {
      partitionInfo = new Hashtable();
    }
    // A second call for the same data source replaces its {partitionId, numPartitions} pair.
    partitionInfo.put(dataSourceName, new int[] {partitionId, numPartitions});
  }

  public int getPartitionId(String dataSourceName) {
    if (partitionInfo != null) {
      int[] data = (int[])partitionInfo.get(dataSourceName);
      if (data != null) {
        return data[0];
      }
    }
    // -1 means no partition was recorded for this data source.
    return -1;
  }

  public int getNumPartitions(String dataSourceName) {
    if (partitionInfo != null) {
      int[] data = (int[])partitionInfo.get(dataSourceName);
      if (data != null) {
        return data[1];
      }
    }
    return -1;
  }

  /**
   * Verify this machine profile (create a separate thread).
   * The status is set based on whether we can connect; it is set to
   * <code>READY</code> or <code>NOT_READY</code>. A message is also
   * displayed in the status bar.
   */
  public void verify() {
    // Returns at once, and the probe runs on a new thread. For port 0 nothing happens and the
    // status is left as is.
    new Thread() {
      public void run() {
        if (getPort() != 0) {
          try {
            // Opening a connection and saying goodbye is the whole probe.
            connect().goodbye();
            setStatus(READY);
            AppLogger.showMessage(getLabel() + " " + STR_READY);
          }
          catch (UnknownHostException e) {
            setStatus(NOT_READY);
            AppLogger.showMessage(STR_UNKNOWN_HOST + " " + getLabel());
          }
          catch (IOException e) {
            setStatus(NOT_READY);
            AppLogger.showMessage(
                getLabel() + " " + STR_NOT_READY +
                (e.getMessage() == null ? "." : (": " + e.getMessage())));

            // Busy, goodbye and refused connections are expected results. They go to the status
            // bar only and are not logged.
            if (!(e instanceof BusyException) &&
                !(e instanceof GoodbyeException) &&
                !(e instanceof ConnectException))
            {
              AppLogger.logException(e);
            }
          }
        }
      }
    }.start();
  }
}
