/*
 * Runs one machine's share of a load test, driving a set of Monkey workers that each repeatedly
 * ask createSession for a session built from a weighted random choice among the scenario's
 * profiles. The constructor creates one monkey, pushes a message collector and caches per-profile
 * data such as parsed state machines. startWorker binds result tools to error handlers, fires the
 * start hook and starts the monkeys. registerMonkey tracks live monkeys and queues shutdown when
 * none remain, and stopWorker also forces shutdown after a delay. shutdown pops the collector,
 * finishes sessions and fires the end hook. Counters are guarded by this object's monitor and the
 * monkey list by its own lock.
 */
package webtool.monkey;

import com.ellelia.api.UserMethodException;
import com.ellelia.app.App;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.MultiPosition;
import com.ellelia.gui.ResultWindow;
import com.ellelia.scripting.DefaultHook;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.Tool;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.MessageCollector;
import com.ellelia.util.StringUtil;
import com.ellelia.util.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewUser;
import webtool.linktool.LinkTool;
import webtool.monkey.fsm.StateMachineSession;
import webtool.monkey.fsm.StateUtil;
import webtool.path.BrowserItem;
import webtool.project.WebProject;
import webtool.site.AuxDataVector;
import webtool.site.Pinger;
import webtool.site.ScriptItem;
import webtool.site.WebItem;
import webtool.site.WebItemSorter;
import webtool.site.WebSite;

/**
 * Counters below are updated from monkey threads and read by reporting code, so every method that
 * changes them is synchronized on this object, while iteration over monkeys locks the vector
 * itself.
 */
public class MonkeyManager implements MachineWorker
{

    private static final String STR_NO_SITE_LOADED = WebtoolConstants.get("no.site.loaded2");
    private static final String STR_LOAD_TEST_START =
            WebtoolConstants.get("load.test.start.hook");
    private static final String STR_LOAD_TEST_END = WebtoolConstants.get("load.test.end.hook");
    /**
     * These three localized names are used only by invokeHook, to label which hook failed in the
     * error message.
     */
    private static final String STR_LOAD_TEST_ERROR = WebtoolConstants.get("load.test.error.hook");
    
    private static final String NL_LOAD_TEST_START       = "LoadTestStart";
    private static final String NL_LOAD_TEST_END         = "LoadTestEnd";
    private static final String NL_LOAD_TEST_ERROR       = "LoadTestError";
    private static final String NL_FORCED_SHUTDOWN       = "Forced shutdown!";
    private static final String NL_MULTIPLE_SHUTDOWNS    = "Multiple shutdowns";
    private static final String NL_COULDN_T_LOCK         = "Couldn't lock profile!";
    private static final String NL_RAW                   = "-raw.";
    private static final String NL_UNEXPECTED_HOOK       = "Unexpected Hook";
    private static final String NL_HOOK                  = "Hook";
    private static final String NL_FSM                   = ".fsm";
    
    /**
     * Static and shared by every manager; invokeHook tells them apart by identity, so the error
     * hook gets its veto behaviour only for this exact instance.
     */
    public static DefaultHook loadTestStartHook = new DefaultHook(NL_LOAD_TEST_START);
    public static DefaultHook loadTestEndHook = new DefaultHook(NL_LOAD_TEST_END);
    public static DefaultHook loadTestErrorHook = new DefaultHook(NL_LOAD_TEST_ERROR);
    int id;
    WebtoolApp wapp;
    protected MonkeyInfo info;
    protected MachineManager manager;
    protected MachineProfile machine;
    MonkeyProfile trainee;
    MonkeyLinkFinder finder;
    /**
     * Cleared and set to null by shutdown, so methods that read it must not run after shutdown.
     */
    protected Vector monkeys;
    private Vector anchors;
    /**
     * Holds one entry per profile, either a parsed state-machine State or null, built in profile
     * enumeration order; createSession reads it back with elementAt(id).
     */
    private Vector profileCache;
    /**
     * Pushed onto the application's collector stack in the constructor and popped in shutdown, so
     * each construction must be paired with exactly one shutdown.
     */
    MessageCollector collector;
    /**
     * Created afresh by each startWorker that finds a loaded project; addTool keeps it free of
     * duplicates.
     */
    Vector activeTools;
    WebProject project;
    /**
     * Reset by startWorker and counted by added; shutdown sorts the sites and calls finished only
     * when it is positive.
     */
    int nAdded;
    int nFiles = 0;
    int nErrors = 0;
    /**
     * Net sum of the deltas passed to registerMonkey; peak keeps its highest value.
     */
    private int monkeyCount = 0;
    private int peak = 0;
    public static boolean doPing = true;
    /**
     * True from construction until the first shutdown; it makes shutdown run its body once and
     * lets the forced-shutdown timer do nothing after a normal shutdown.
     */
    boolean running;

    private int          lastID         = 0;
    private int          lastMonkeyID   = 0;

    public MonkeyManager(MachineManager manager, MonkeyInfo info, MachineProfile machine, int id, MonkeyProfile trainee)
            throws IOException
    {
        this.manager = manager;
        this.info = info;
        this.id = id;
        this.trainee = trainee;
        this.machine = machine;

        monkeys = new Vector();

        // Only a manager without a trainee, which is not training, has the scenario's weights
        // checked for this machine's label.
        if (trainee == null) {
            manager.scenario.checkWeights(machine.getLabel());
        }

        running = true;
        // Exactly one monkey exists after construction unless a subclass overrides createMonkey.
        createMonkey();
        wapp = WebtoolApp.getWebtoolApp();
        collector = new MessageCollector();
        WebtoolApp.pushMessageCollector(collector);

        profileCache = new Vector();

        // Each profile is cleared and then given its cached info, and createProfileInfo also
        // resets the profile's valid flag.
        for (Enumeration e = info.getProfiles(); e.hasMoreElements();) {
            MonkeyProfile p = (MonkeyProfile)e.nextElement();
            p.clear();
            profileCache.add(createProfileInfo(p));
        }
    }

    /**
     * Can be overridden by a sub-class to make the MonkeyManager behave a certain way for certain types of monkeys.
     * Doing it this way prevents the need to do a lot of 'instanceof' checks, when the set of questions to be asked
     * about the monkeys is a fixed set.
     */
    protected Monkey createMonkey()
    {
        // The id is read before the increment, so the first monkey gets 0, the next 1, and so on.
        Monkey monkey = new Monkey(lastMonkeyID);
        lastMonkeyID++;
        monkeys.add(monkey);
        return monkey;
    }

    /**
     * Maps each tool to the ErrorHandler made in addTool; getOutput returns null for a tool whose
     * window was not an ErrorView.
     */
    Hashtable outputHandlers = new Hashtable();

    ErrorOutput getOutput(Tool tool)
    {
        return (ErrorOutput)outputHandlers.get(tool);
    }

    /**
     * A tool already in activeTools is skipped entirely, so a tool shared by several profiles is
     * bound only to the id of the first profile that added it.
     */
    private void addTool(Tool tool, MonkeyProfile p)
    {
        if (!activeTools.contains(tool)) {
            activeTools.add(tool);

            ResultWindow win;

            win = tool.getResultWindow();

            // When the tool has no result window of its own, an ErrorViewUser falls back to the
            // output the application provides for it, if that output is a window.
            if ((win == null) && (tool instanceof ErrorViewUser)) {
                ErrorOutput out = wapp.getOutput(((ErrorViewUser)tool), false);

                if (out instanceof ResultWindow) {
                    win = (ResultWindow)out;
                }
            }

            // Only tools whose window is an ErrorView get an error report entry and a handler;
            // other tools are still tracked as active.
            if (win instanceof ErrorView) {
                if (manager.report != null) {
                    manager.report.addErrorReport(new ErrorReport(tool.getName(), (ErrorView)win));
                }

                // With no profile the handler gets id -1.
                int id = ((p != null) ? info.getID(p) : -1);
                ErrorHandler handler = new ErrorHandler(tool, this, (ErrorView)win, id);

                outputHandlers.put(tool, handler);
            }
        }
    }

    public void startWorker(long startTime)
    {
        nAdded = 0;
        project = wapp.getProject();

        // Without a loaded project it shows a message and returns before tools are registered, the
        // start hook runs or any monkey starts.
        if ((project == null) || (project.size() == 0)) {
            AppLogger.showMessage(STR_NO_SITE_LOADED, 0);
            return;
        }

        this.activeTools = new Vector();

        // In training no tools are registered, so outputHandlers stays empty and shutdown has no
        // active tools to hand over.
        if (!isTraining()) {
            // Enable the link tool by default.
            Tool linktool = wapp.lookupTool(LinkTool.class);

            for (Enumeration e = info.getProfiles(); e.hasMoreElements();) {
                MonkeyProfile p = (MonkeyProfile)e.nextElement();

                // The link tool is offered once for every profile, but addTool ignores the
                // repeats, so it ends up tied to the first profile's id.
                if (linktool != null) {
                    this.addTool(linktool, p);
                }

                Vector tools = p.getAllTools();

                if (tools != null) {
                    for (Iterator i = tools.iterator(); i.hasNext();) {
                        this.addTool((Tool)i.next(), p);
                    }
                }
            }
        }

        // The start hook runs before any monkey starts; its boolean result is not used here.
        invokeHook(loadTestStartHook, new Object[] {});

        for (Iterator it = monkeys.iterator(); it.hasNext();) {
            Monkey monkey = (Monkey)it.next();
            monkey.start(this);
        }
    }

    public void stopWorker()
    {
        // Each monkey is told to stop under the monkeys lock so the list cannot change while
        // stopping.
        try {
            synchronized (monkeys) {
                for (Iterator it = monkeys.iterator(); it.hasNext();) {
                    Monkey monkey = (Monkey)it.next();
                    monkey.stop();
                }
            }
            Pinger.interruptPinger();
        } finally {
            // In case something goes wrong, still make sure the monkeys die.
            new Thread() {
                public void run()
                {
                    ThreadUtil.sleep((long) 10000);
                    SwingUtil.invokeSoonest(new Runnable() {
                        public void run()
                        {
                            if (running) {
                                AppLogger.firewall(NL_FORCED_SHUTDOWN);
                                shutdown();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Tears down the run in a fixed order: mark stopped, pop and hand over collected messages,
     * stop pinging, gather tools, clear data, sort and finish, release the machine, finish
     * sessions, and last run the end hook.
     */
    protected void shutdown()
    {
        // A second call, for example when both the watchdog and registerMonkey queue one, only
        // logs and returns.
        if (!running) {
            AppLogger.firewall(NL_MULTIPLE_SHUTDOWNS);
            return;
        }
        
        running = false;
        WebtoolApp.popMessageCollector();

        if (manager.getMonkeyReport() != null) {
            manager.getMonkeyReport().addMessages(collector);
        }

        Pinger.interruptPinger();

        Vector results = null;

        if (activeTools != null) {
            for (Iterator it = activeTools.iterator(); it.hasNext();) {
                Tool tool = (Tool)it.next();

                // Tools are gathered only in server mode; otherwise results stays null and the
                // plug-in's slaveTools is left as it was.
                if (wapp.isServer()) {
                    if (results == null) {
                        results = new Vector();
                    }

                    results.addElement(tool);
                }
            }
        }

        if (project != null) {
            project.clearData("monkeybug");
        }

        // Sites are resorted and the project reported finished only when sessions added items
        // during the run.
        if (nAdded > 0) {
            for (Iterator it = project.getHTTPSites(); it.hasNext();) {
                WebSite site = (WebSite)it.next();
                site.sort(new WebItemSorter());
            }

            WebtoolApp.getWebtoolApp().finished(project);
        }

        if (results != null) {
            MonkeyPlugIn plug = MonkeyPlugIn.getPlugIn();
            plug.slaveTools = results;
        }

        machine.setStatus(0);
        manager.modifyWorker(this, 1);

        // Interrupted sessions are included so that every session a monkey still holds is
        // finished; the removal acts on the temporary vector from getAllSessions, not on the
        // monkeys.
        for (Iterator it = getSessions(true); it.hasNext();) {
            BasicSession session = (BasicSession)it.next();
            session.finish();
            it.remove();
        }

        monkeys.clear();
        monkeys = null;

        // The end hook is the last step, after all sessions are finished.
        invokeHook(loadTestEndHook, new Object[] {});
    }

    /**
     * alive is added as a signed delta, for example +1, +1, -1, -1 gives counts 1, 2, 1, 0 with
     * peak 2, and the final 0 queues shutdown.
     */
    public synchronized void registerMonkey(int alive)
    {
        monkeyCount += alive;

        if (monkeyCount > peak) {
            peak = monkeyCount;
        }

        if (running && (monkeyCount == 0)) {
            // Shutdown is posted to the Swing thread rather than run while holding this lock; if
            // it gets queued twice, shutdown's running check makes the second call a no-op.
            SwingUtil.invokeSoonest(new Runnable() {
                public void run()
                {
                    shutdown();
                }
            });
        }
    }

    /**
     * Plain and link errors take the same path and differ only in the output they are written to.
     */
    public void logError(ErrorContext e, String path, int machID)
    {
        logError(manager.output, e, path, machID);
    }

    public void logLinkError(ErrorContext e, String path, int machID)
    {
        logError(manager.getLinkOutput(), e, path, machID);
    }

    /**
     * The error is always written to the output first; the error hook then decides whether it also
     * reaches the detailed report and the error count.
     */
    private synchronized void logError(final ErrorOutput output, final ErrorContext err, final String path,
            final int machID)
    {
        if (output != null) {
            output.report(err);
        }

        // A hook that returns false vetoes the error here; a hook that throws or is empty counts
        // as true, so the error is still counted.
        if (!invokeHook(loadTestErrorHook, new Object[] {err})) {
            return;
        }

        if (getMonkeyReport() != null) {
            getMonkeyReport().updateDetailedReport(this, null, err, path, machID);
        }
        addError();
    }

    public synchronized void addError()
    {
        nErrors++;
    }

    synchronized void added(WebItem item)
    {
        nAdded++;
    }

    public int getNumAdded()
    {
        return nAdded;
    }

    /**
     * Each call counts one fetched file, whatever the session, count or time passed; activity
     * reads the total.
     */
    public synchronized void updateGraph(BasicSession session, int ct, int time)
    {
        nFiles++;
    }

    /**
     * This is the size of the monkey list, not the live count kept by registerMonkey.
     */
    public int getMonkeyCount()
    {
        return monkeys.size();
    }

    /**
     * Returns -2 if there are no profiles that could be run and there are no
     * profiles pending. Returns -1 if there are no profiles that could be run
     * and there are profiles pending.
     */
    protected int getRandomProfile()
    {
        Scenario scenario = manager.scenario;
        double totalWeight = 0;
        double weights[] = new double[info.getProfilesCount()];

        boolean hasProfiles = false;

        for (int i = 0; i < weights.length; i++) {
            MonkeyProfile p = (info.getProfileAt(i));

            if (!p.isValid()) {
                weights[i] = 0;
                continue;
            }

            double wt = scenario.getCurrentWeight(info, machine.getLabel(), p, manager.startTime);

            if (new Double(wt).compareTo(new Double(0.0)) == 0) {
                weights[i] = 0;

                // A profile whose weight is zero now is pending only if it has loops left (or no
                // loop limit) and the scenario gives it weight at some point from the start time.
                if (!((p.getNumberOfLoops() != 0) && (p.getCurrentLoop() >= p.getNumberOfLoops()))
                        && scenario.hasWeights(machine.getLabel(), p, manager.startTime)) {
                    hasProfiles = true;
                }
            } else if (p.isLocked()) {
                weights[i] = 0;
                hasProfiles = true;
            } else {
                int maxLoops = p.getNumberOfLoops();

                if ((maxLoops > 0) && (p.getCurrentLoop() >= maxLoops)) {
                    weights[i] = 0;
                } else if (p.getUnique() && !StringUtil.equals(p.getMachineLabel(), machine.getLabel())) {
                    weights[i] = 0;
                } else {
                    weights[i] = wt;
                    totalWeight += wt;
                }
            }
        }

        if (new Double(totalWeight).compareTo(new Double(0.0)) == 0) {
            if (hasProfiles) {
                return -1;
            } else {
                return -2;
            }
        }

        // With weights 1 and 3 the total is 4; a pick of 2.5 becomes 1.5 after the first profile
        // and -1.5 after the second, so index 1 is chosen, three times as likely as index 0.
        double pick = Math.random() * totalWeight;

        for (int i = 0; i < weights.length; i++) {
            if (weights[i] > 0) {
                pick -= weights[i];

                if (pick <= 0) {
                    MonkeyProfile p = info.getProfileAt(i);

                    // A unique profile must take its lock before use; failing that, -1 is returned
                    // as if only pending profiles were left.
                    if (p.getUnique() && !p.getLock()) {
                        AppLogger.firewall(NL_COULDN_T_LOCK);
                        return (-1);
                    }

                    return i;
                }
            }
        }

        // Reached only if rounding leaves pick above zero after every positive weight.
        AppLogger.firewall("");

        return (-1);
    }

    public MonkeyProfile getProfile(int index)
    {
        return (info.getProfileAt(index));
    }

    public int id()
    {
        return id;
    }

    int lastActivity = 0;

    /**
     * Returns files fetched since the previous call and resets the mark, for example 10 then 25
     * files gives 15.
     */
    public int activity()
    {
        int ret = nFiles - lastActivity;
        lastActivity = nFiles;

        return ret;
    }

    /**
     * Counts active non-sleeping sessions per profile id; ids outside the profile range are
     * ignored.
     */
    public int[] activity2()
    {
        int ret[] = new int[info.getProfilesCount()];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = 0;
        }

        Object lock;

        // A CooperativeMonkeyManager locks its own sessions object instead of the monkey list.
        if (this instanceof CooperativeMonkeyManager) {
            lock = ((CooperativeMonkeyManager)this).sessions;
        } else {
            lock = monkeys;
        }

        synchronized (lock) {
            for (Iterator it = getSessions(); it.hasNext();) {
                BasicSession session = (BasicSession)it.next();

                if (session == null) {
                    continue;
                }
                
                if (session instanceof SleepingSession) {
                    continue;
                }

                int id = session.getID();

                if ((id >= 0) && (id < ret.length)) {
                    ret[id]++;
                }
            }

            return ret;
        }
    }

    /**
     * Lists the status of each active non-sleeping session, locking the same object as activity2.
     */
    public Vector activity3()
    {
        Vector v = new Vector();
        Object lock;

        if (this instanceof CooperativeMonkeyManager) {
            lock = ((CooperativeMonkeyManager)this).sessions;
        } else {
            lock = monkeys;
        }

        synchronized (lock) {
            for (Iterator it = getSessions(); it.hasNext();) {
                BasicSession session = (BasicSession)it.next();

                if (session == null) {
                    continue;
                }
                
                if (session instanceof SleepingSession) {
                    continue;
                }

                v.add(session.getStatus());
            }

            return v;
        }
    }

    protected Iterator getSessions()
    {
        return getSessions(false);
    }

    protected Iterator getSessions(boolean includeInterruptedSessions)
    {
        return getAllSessions(includeInterruptedSessions).iterator();
    }

    /**
     * Iterates over a copy, so the caller can walk it while sessions change.
     */
    protected Iterator getSnapshotOfSessions()
    {
        return ((Vector) getAllSessions(false).clone()).iterator();
    }

    /**
     * gets a list of all current sessions, including sleeping ones.
     */
    private Vector getAllSessions(boolean includeInterruptedSessions)
    {
        Vector v = new Vector();

        synchronized (monkeys) {
            for (Iterator it = monkeys.iterator(); it.hasNext();) {
                Monkey monkey = (Monkey)it.next();

                if (monkey.session != null) {
                    v.add(monkey.session);
                }
                
                if (includeInterruptedSessions && monkey.interruptedSession != null) {
                    v.add(monkey.interruptedSession);
                }
            }

            return v;
        }
    }

    public boolean isTraining()
    {
        return manager.train;
    }

    public MonkeyReport getMonkeyReport()
    {
        return manager.getMonkeyReport();
    }

    /**
     * Loops until it can return a session or null; the branches that continue usually mark the
     * chosen profile invalid so the next weighted pick gives it weight 0.
     */
    public synchronized BasicSession createSession() throws InterruptedException
    {
        MonkeyProfile p;
        int id;
    
        while(true) {
            if (trainee != null) {
                //=================================================================================================
                // Training: always use the trainee profile.
                //=================================================================================================
                p = trainee;
                id = info.getID(p);
            } else {
                //=================================================================================================
                // Going through a bunch of profiles.
                //=================================================================================================
                id = getRandomProfile();

                // With only one monkey, a pending-only state yields a SleepingSession; with more
                // it yields null.
                if (id == -1) {
                    // No profile now, but there are profiles pending
                    if (monkeys.size() == 1) {
                        return new SleepingSession();
                    }
                    return null;
                } else if (id == -2) {
                    return null;
                }
    
                p = getProfile(id);
                // For a loop-limited profile, types other than 1 count a loop for every session,
                // while type 1 counts one when the path about to run is the last of the cycle, for
                // example 3 paths and current index 2 gives (2+1) % 3 == 0.
                if (p.getNumberOfLoops() > 0) {
                    // If we reach the end of this profile, increase the number of loops/iterations
                    int loops = p.getCurrentLoop();
                    if (p.getType() == 1) {
                        int nPaths = p.getNumberOfPaths();
                        if (nPaths == 0) {
                            p.setValid(false);
                            // - This profile is done.
                            // - There should always be at least one path in the profile.
                            // - Retry the randomization now.
                            continue;
                        }
                        if (((p.getCurrentFixedPath()+1) % nPaths) == 0) {
                            p.setCurrentLoop(loops+1);
                        }
                    } else {
                        p.setCurrentLoop(loops+1);
                    }
                }
            }

            try {
                if (p.getType() == 1) {
                    int pathIndex = p.getCurrentFixedPath();

                    // The index is advanced before the path is fetched; a refused advance means
                    // the profile has no further paths and null is returned.
                    if (!p.setCurrentFixedPath(pathIndex + 1)) {
                        // The profile is done
                        return null;
                    }
        
                    BrowserItem b = p.getFixedPath(pathIndex);
        
                    if (b != null) {
                        if (p.getRawMode()) {
                            return (new FixedRawMonkeySession(this, p, id, b));
                        }
                        return (new FixedMonkeySession(this, p, id, b));
                    } else {
                        // A missing path clears the fixed paths and falls through to the next
                        // iteration of the while loop.
                        p.clearFixedPaths();
                    }
                } else if (p.getType() == 2) {
                    return (new WeightedMonkeySession(this, p, id));
                } else if (p.getType() == 3) {
                    // A State cached at construction means the script was an .fsm file that
                    // parsed, so no file checks are repeated.
                    Object cached = profileCache.elementAt(id);

                    if (cached instanceof webtool.monkey.fsm.State) {
                        return new StateMachineSession(this, p, id, (webtool.monkey.fsm.State)cached);
                    }
                    
                    if (p.getScript() == null) {
                        p.setValid(false);
                        // In training there is no other profile to pick, so null is returned
                        // instead of retrying.
                        if (trainee != null) {
                            return null;
                        }
                        continue;
                    } else {
                        File file = new File(p.getScript());
                        if (!file.exists()) {
                            p.setValid(false);
                            if (trainee != null) {
                                return null;
                            }
                            // Try again.
                            continue;
                        }
                        try {
                            // A script whose name contains "-raw." after its first character gets
                            // the raw session.
                            if (file.getName().indexOf(NL_RAW) > 0) {
                                return (new ScriptedRawSession(this, p, id, file));
                            }
                            return new ScriptedMonkeySession(this, p, id, file);
                        } catch (UserMethodException e) {
                            AppLogger.logException(e);
                            e.showMessage(null, 0);
                            AppLogger.showMessage(WebtoolConstants.get("disabling.profile.compound", p));
                            p.setValid(false);
                            // Retry the randomization now.
                            continue;
                        }
                    }
                } else {
                    WebItem entryPoint = p.getRandomEntryPoint(this);
        
                    if (entryPoint == null) {
                        return null;
                    }
            
                    return (new DefaultMonkeySession(this, p, id, entryPoint));
                }
            } catch (DataSourceException e) {
                AppLogger.showMessage(e.getMessage());
                if (e.isFatal()) {
                    p.setValid(false);
                }
                // Retry the randomization now.
                continue;
            }
        }
    }

    /**
     * Asks the manager to stop the monkeys.
     */
    public synchronized void requestStop()
    {
        manager.stop();
        Pinger.interruptPinger();
    }

    /**
     * Built on the first call from the project's HTTP sites, collecting items and script items
     * that carry "anchor" data; later calls return the same vector.
     */
    public Vector getAnchors()
    {
        if (anchors == null) {
            anchors = new Vector();

            for (Iterator it = wapp.getProject().getHTTPSites(); it.hasNext();) {
                WebSite site = (WebSite)it.next();

                for (Enumeration e = site.allElements(); e.hasMoreElements();) {
                    WebItem item = (WebItem)e.nextElement();

                    if (item.getData("anchor") != null) {
                        anchors.add(item);
                    }

                    AuxDataVector vec = item.getScriptArgs();

                    if (vec != null) {
                        for (Iterator jt = vec.iterator(); jt.hasNext();) {
                            ScriptItem sitem = (ScriptItem)jt.next();

                            if (sitem.getData("anchor") != null) {
                                anchors.add(sitem);
                            }
                        }
                    }
                }
            }
        }

        return anchors;
    }

    /**
     * Shared state of a barrier that lets fixed sessions wait on the same browser item before
     * going on together.
     */
    BrowserItem syncItem = null;
    int         waitingSessions = 0;
    boolean     okGo  = false;

    /**
     * The first waiter sets the item; a waiter on a different item is refused, and each accepted
     * waiter resets okGo and raises the count.
     */
    protected synchronized boolean setSessionIsWaiting(BasicSession session, BrowserItem item)
    {
        if (syncItem == null) {
            syncItem = item;
        } else if (item != syncItem) {
            // return false if proposed item is different than the
            // current item to prevent races and potential deadlock issue.
            return false;
        }

        okGo = false;
        waitingSessions++;

        return true;
    }

    /**
     * Opens once the waiters reach the number of monkeys running a FixedMonkeySession, for example
     * 3 of 3; the caller that opens it gets true, and the next caller that sees okGo resets the
     * count and item.
     */
    protected synchronized boolean okToGo()
    {
        if (okGo) {
            waitingSessions = 0;
            syncItem = null;

            return true;
        } else {
            int ct = 0;

            for (Iterator it = monkeys.iterator(); it.hasNext();) {
                Monkey monkey = (Monkey)it.next();

                if (monkey.session instanceof FixedMonkeySession) {
                    ct++;
                }
            }

            if (waitingSessions >= ct) {
                okGo = true;
            }

            return okGo;
        }
    }

    /**
     * A page whose URL does not parse is given a network time of 0.
     */
    public long getNetworkTime(WebItem page)
    {
        try {
            return getNetworkTime(new URL(page.getURL()));
        } catch (MalformedURLException e) {
            return 0L;
        }
    }

    /**
     * Returns 0 when pinging is off, and negative Pinger times are raised to 0.
     */
    public long getNetworkTime(URL url)
    {
        if (!doPing) {
            return 0L;
        }

        return (Math.max(Pinger.getTime(url), 0L));
    }

    public static void setDoPing(boolean b)
    {
        doPing = b;
    }

    /**
     * An empty hook counts as true. Only the error hook's collected results decide the return
     * value; the other hooks return true after running, and a failing hook shows a message and
     * also returns true.
     */
    boolean invokeHook(DefaultHook hook, Object args[])
    {
        if (!hook.isEmpty()) {
            try {
                if (hook == loadTestErrorHook) {
                    Object results[] = hook.collect(args, App.getApp().getContext());
                    return (hook.isTrue(results));
                } else {
                    hook.invoke(args, App.getApp().getContext());
                    return true;
                }
            } catch (UserMethodException e) {
                String name = null;

                if (hook == loadTestStartHook) {
                    name = STR_LOAD_TEST_START;
                } else if (hook == loadTestEndHook) {
                    name = STR_LOAD_TEST_END;
                } else if (hook == loadTestErrorHook) {
                    name = STR_LOAD_TEST_ERROR;
                } else {
                    AppLogger.firewall(NL_UNEXPECTED_HOOK);
                    name = NL_HOOK;
                }

                Object[] obj = {name};
                e.showMessage(WebtoolConstants.get("hook.failed.compound" , obj), 0);
            }
        }

        return true;
    }

    webtool.monkey.fsm.State state = null;

    public MonkeyLinkFinder getFinder()
    {
        if (finder == null) {
            finder = new MonkeyLinkFinder();
        }

        return finder;
    }
    
    /**
     * Get an object which contains more information about the contents of the profile.
     * 
     * @return <tt>null</tt> if the profile has no extra information
     */
    Object createProfileInfo(MonkeyProfile p)
    {
        p.setValid(true);

        if (p.getType() == 3) {
            File file = new File(p.getScript());

            if (!file.exists()) {
                p.setValid(false);
            } else if (file.getName().endsWith(NL_FSM)) {
                // Marked invalid before parsing, so any exception during parsing leaves the
                // profile disabled.
                p.setValid(false);

                try {
                    webtool.monkey.fsm.State state = StateUtil.parse(file);

                    if (state == null) {
                        // A null parse result is turned into an exception so it is logged by the
                        // same catch.
                        throw new RuntimeException(WebtoolConstants.get("cannot.parse.state.compound", file));
                    } else {
                        p.setValid(true);
                        return state;
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        }

        if (!p.isValid()) {
            AppLogger.showMessage(WebtoolConstants.get("disabling.profile.cannot.compound", p), 1);
        }

        return null;
    }

    protected TopBatchContext getTopBatchContext()
    {
        return manager.getTopBatchContext();
    }

    protected MultiPosition getPosition(DataSourceUser dataSourceUser)
    {
        return getTopBatchContext().getMultiPosition(dataSourceUser);
    }

    /**
     * Post-increment, so user ids start at 0.
     */
    public int getNewUserID()
    {
        return lastID++;
    }

    /**
     * The public getters pass true for clear to the report's average; the protected overloads let
     * subclasses choose.
     */
    public long getThinkTime()
    {
        return getThinkTime(true);
    }

    protected long getThinkTime(boolean clear)
    {
        if (manager.getMonkeyReport() != null) {
            return manager.getMonkeyReport().getAverageThinkTime(clear);
        }
        return 0L;
    }

    public long getLoadingTime()
    {
        return getLoadingTime(true);
    }

    /**
     * Get the average time it's taking for all the sessions to load pages.
     */
    protected long getLoadingTime(boolean clear)
    {
        if (manager.getMonkeyReport() != null) {
            return manager.getMonkeyReport().getAverageLoadingTime(clear);
        }
        return 0L;
    }
    
    public ErrorOutput getOutput()
    {
        return manager.output;
    }
}
