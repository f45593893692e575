/*
 * Load-test plug-in. The constructor records the instance in a static field and enables load-test
 * monitors. startUp registers the plug-in as an application feature and touches the load-test tab.
 * Serialization writes a version byte ahead of the superclass data. openFile reads a saved report
 * on a background thread, shows it in a result window, and reports to an optional collector.
 * getInfo keeps one MonkeyInfo per project, stored under MONKEYINFO.
 */
package webtool.monkey;

import com.ellelia.app.App;
import com.ellelia.file.FileOpener;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.plugin.PlugIn;
import com.ellelia.starter.view.AnimatedProgressBar;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.Trunk;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorView;
import webtool.gui.LoadTestManager;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.LoadTestNode;
import webtool.loadtest.LoadTestTab;
import webtool.project.WebProject;

public final class MonkeyPlugIn extends PlugIn implements FileOpener, LoadTestManager
{
    /**
     * The application that owns this plug-in.
     */
    protected WebtoolApp wapp;

    public MonkeyPlugIn()
    {
        // getPlugIn returns the most recently constructed instance, or null if none has been
        // built.
        theMonkeyPlugIn = this;
        LoadTestNode.enableMonitors();
        // By setting this, we are turning on the monitors.
    }

    /**
     * Returns the unique plug-in of this type in the system.
     */
    public static MonkeyPlugIn getPlugIn()
    {
        return(theMonkeyPlugIn);
    }

    public void connect(Console console)
    {
    }

    public void startUp(App app, boolean firstTime)
    {
        // Fails with ClassCastException if the application is not a WebtoolApp.
        this.wapp = (WebtoolApp)app;

        super.startUp(app, firstTime);
        app.addFeature(this);

        LoadTestTab.getTab();
    }

    public void shutDown(boolean lastTime)
    {
        // Does nothing when the inherited app reference is null.
        if (app == null) {
            return;
        }

        app.removeFeature(this);

    }

    public String getPrettyName()
    {
        return("Load Test");
    }

    public int getVersion()
    {
        return(VERSION);
    }

    public void configure()
    {
    }


    /**
     *  readExternal
     *  @param in Where to read parts from.
     *  @throws IOException
     *  @throws ClassNotFoundException
     */
    protected void readExternal(SerializationInput in)
      throws IOException,ClassNotFoundException
    {
        // The version is checked before super.readExternal, so an unknown version fails before any
        // superclass data is read.
        int version = in.readByteVersion();
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }

        super.readExternal(in);
        switch (version) {
        // Version 1 has no fields of its own after the superclass data.
        case 1:
            break;

        default:
            throw new UnsupportedVersion(version);
        }
    }

    /**
     *  writeExternal
     *  @param out Where to write parts to.
     *  @throws IOException
     */
    protected void writeExternal( SerializationOutput out ) throws IOException
    {
        // Writes the version ahead of the superclass data, matching the read order.
        out.writeByteVersion(VERSION);

        super.writeExternal(out);
    }



    /***********************************************************
    **** FileOpener
    ***********************************************************/

    private static final int VERSION = 1;

    public boolean matchesFile(String s)
    {
        // Matches only this exact class-name string. Throws if s is null.
        return s.equals(NL_WEBTOOL_MONKEY_MONKEY_REPORT);
    }

    public boolean matchesFile(final BaseLocation file)
    {
        // Never claims a file by location, and offers no file filters.
        return false;
    }

    public Vector getFileFilters()
    {
        return null;
    }

    public Object openFile(BaseLocation file)
    {
        return openFile(file, null);
    }

    /**
     * Starts the read on a new thread. It then returns whatever the array slot holds at that
     * moment; the thread fills the slot later. The loaded report reaches the user through the
     * result window and, if given, the collector.
     */
    public Object openFile(final BaseLocation file, MonkeyReportCollector collector)
    {
        // A one-element array lets the anonymous thread store a result the enclosing method can
        // read, since captured locals must be final.
        final MonkeyReport[] mreport = new MonkeyReport[1];

        Thread openMonkeyFile = new Thread() {
            public void run()
            {
                SerializationInput in = null;
                InputStream fis = null;
                try {
                    fis = file.openInputStream();
                    in = new ObjectSerializationInputStream(new BufferedInputStream(fis));
                    mreport[0] = MonkeyReport.readFrom(in, new Trunk(file, app));
                    // If the progress bar was cancelled during the read, the report is discarded
                    // and nothing is shown.
                    if (AnimatedProgressBar.isCancelled()) {
                        mreport[0] = null;
                    }
                    else {
                        mreport[0].setTitle(file.toString());
                        WebtoolConsole console = wapp.getWebtoolConsole();
                        ResultWindow w = console.getResultWindow(mreport[0], true);
                        console.showResults(w);
                        if (collector != null) {
                            // Passes the thread itself, the same object registered with addThread,
                            // so the collector can mark it finished.
                            collector.finishReport(this, mreport[0]);
                        }
                    }

                } catch (IOException e) {
                    // Both failure kinds log the exception and show a message naming the file.
                    AppLogger.logException(e);
                    AppLogger.showMessage(WebtoolConstants.get("unable.to.load.compound2", file.getName()),
                            0);
                } catch (ClassNotFoundException e) {
                    AppLogger.logException(e);
                    AppLogger.showMessage(WebtoolConstants.get("unable.to.load.compound2", file.getName()),
                            0);
                } finally {

                    // The raw stream and the wrapper are each closed in turn, and a failure in
                    // either close is only logged.
                    if (fis != null) {
                        try { fis.close(); }
                        catch (IOException e) { AppLogger.logException(e); }
                    }
                    if (in != null) {
                        try { in.close(); }
                        catch (IOException e) { AppLogger.logException(e); }
                    }
                }
            }
        };

        // The thread is registered with the collector before it starts, so finishReport always
        // finds it. The first registration also starts the progress bar.
        if (collector != null) {
            collector.addThread(openMonkeyFile);
        }
        openMonkeyFile.start();
        return(mreport[0]);
    }



    /***********************************************************
    **** Other
    ***********************************************************/

    private static MonkeyPlugIn theMonkeyPlugIn = null;

    transient MachineManager slaveManager = null;
    transient MonkeyReport slaveReport = null;
    transient boolean slavePending = false;
    transient Vector slaveTools = null;
    transient ErrorView slaveMonkeyErrors = null;

    public static MonkeyInfo getInfo(WebProject project)
    {
        // Created lazily and stored in the project, so later calls return the same object.
        MonkeyInfo info = (MonkeyInfo)project.getProjectData(MONKEYINFO);
        if (info == null) {
            info = new MonkeyInfo();
            project.putProjectData(MONKEYINFO, info);
        }
        return(info);
    }

    public static boolean hasInfo(WebProject project)
    {
        // Checks for the data without creating it, unlike getInfo.
        if (project.getProjectData(MONKEYINFO) != null) {
            return(true);
        }
        else {
            return(false);
        }
    }

    /**
     * Public and not final, so other code can reassign these labels.
     */
    public static String MONKEY = "User";
    public static String MONKEYS = "Users";
    /**
     * User-visible name for this plug-in.
     */
    private static final String NL_LOAD_TEST = "Load Test";
    public static final String LOADTESTING = NL_LOAD_TEST;
    private final static String NL_MONKEY_INFO = "MonkeyInfo";
    public final static String MONKEYINFO = NL_MONKEY_INFO;

    public boolean tabIsVisible()
    {
        // These three methods delegate to static methods of LoadTestTab.
        return LoadTestTab.tabIsVisible();
    }

    public void setTabVisible(boolean b)
    {
        LoadTestTab.setTabVisible(b);
    }

    public Component getTabComponent()
    {
        return LoadTestTab.getTabComponent();
    }

    private final static String NL_USER                        = "User";
    private final static String NL_USERS                       = "Users";
    private final static String NL_WEBTOOL_MONKEY_MONKEY_REPORT = "webtool.monkey.MonkeyReport";

}
