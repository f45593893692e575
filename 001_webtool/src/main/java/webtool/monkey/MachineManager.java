/*
 * Builds and runs a load test across machines, taking the worker for the local machine (port 0)
 * and connecting to each remote one. The constructor sets up data source partitions, the report
 * and the workers, then starts them at once when there is no progress window (config null);
 * otherwise the caller must call start. Workers report back through modifyWorker, and when the
 * last one is removed the report is finished and shown or handed to the server plug-in. Most
 * mutators synchronize on this manager, since worker threads, the status thread and Swing call in
 * concurrently.
 */
package webtool.monkey;

import com.ellelia.app.Lock;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.monitor.MonitorUtil;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.reporting.Test;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.MessageCollector;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.BusyException;
import webtool.app.GoodbyeException;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolClient;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewUser;
import webtool.gui.WebtoolConsole;
import webtool.linktool.LinkTool;
import webtool.monkey.gui.LoadTestProgress;
import webtool.util.LoadTestStatusIndicator;

/**
 * Manages the local and remote machine workers of a load test.
 **/
public class MachineManager implements ErrorViewUser {
   WebtoolApp wapp;

   protected Scenario scenario;
   protected MonkeyInfo info;
   protected MonkeyManager localManager = null;
   protected LoadTestProgress config;
   protected MonitorDataCollector collector;
   protected MonkeyReport report;
   protected Test test;

   /**
    * Live workers; modifyWorker removes each as it finishes, so an empty vector means the test is
    * done.
    */
   protected Vector<MachineWorker> workers = new Vector<MachineWorker>();
   StatusThread statusThread;
   boolean train;
   ErrorOutput output;
   ErrorOutput linkOutput = null;
   String error = null;

   protected long startTime;
   TopBatchContext top;

   /**
    * Worker count taken at the end of the constructor, so it stays fixed while workers are later
    * removed.
    */
   private transient int numMachines;
   public static final int STATUS_STOPPED = 1;

public MachineManager(
   LoadTestProgress _config,
   MonkeyInfo _info,
   Scenario _scenario,
   MonkeyProfile trainee,
   Test _test,
   long startTime)
   throws IOException
{
   test = _test;
   config = _config;
   info = _info;
   // Without a progress window this manager keeps its own monitor collector; totalStats and
   // getServerMetrics fall back to it.
   if (config == null)
      collector = new MonitorDataCollector(info.getMonitorContainer());
   scenario = _scenario;
   long now = System.currentTimeMillis();
   // A shared start time is kept only if it is within 15 seconds of this machine's clock, e.g. now
   // minus 5000 is kept but now minus 20000 is replaced with now; a negative value also means now.
   if (startTime < 0) {
      this.startTime = now;
   } else if (Math.abs(now - startTime) > 15000) {
         this.startTime = now;
   } else {
      this.startTime = startTime;
   }
   wapp = WebtoolApp.getWebtoolApp();
   LoadTestStatusIndicator.setLoadTesting(true);
   train = (trainee != null);
   // Training runs against one profile with no test result and no report, so test is cleared here
   // and createReport is skipped below.
   if (train) {
      test = null;
   }
   // With no project path roots, profiles of type 1 or 2 cannot run as set and are switched to
   // type 0.
   if (!wapp.getProject().getPaths().getRoots().hasNext()) {
      for (Enumeration enumr = info.getProfiles(); enumr.hasMoreElements();) {
         MonkeyProfile p = (MonkeyProfile)enumr.nextElement();
         if (p.getType() == 1 || p.getType() == 2) {
            p.setType(0);
         }
      }
   }
   if (!train)
      report = createReport(wapp);
   if (report != null) {
      report.errors = (ErrorView)createResultWindow(null);
      output = new ErrorHandler(null, null, report.errors);
   }
   // Must run before the workers are made, since it gives each machine the TopBatchContext and
   // partition info that the local worker reads through useFirstPartitions.
   setupDataSources();
   // setup the monkeys
   int id = 0;
   for (Enumeration enumr = info.getMachineProfiles(); enumr.hasMoreElements(); id++) {
      MachineProfile p = (MachineProfile) enumr.nextElement();
      boolean hasUsers;
      if (train) {
         // In training only the local machine (port 0) takes part.
         hasUsers = (p.getPort() == 0);
      } else {
         hasUsers = scenario.hasUsers(p);
      }
      if (hasUsers) {
         if (p.getPort() == 0) {
            top = p.getTopBatchContext();
            top.useFirstPartitions(p);
            createLocalWorker(p, trainee, id);
            if (trainee == null) {
               for (Enumeration en = info.getProfiles(); en.hasMoreElements();) {
                  MonkeyProfile mp = (MonkeyProfile)en.nextElement();
                  // A profile that cannot run stops construction here: the reason is in getError,
                  // and nothing is started.
                  if (!checkProfile(mp, localManager))
                     return;
               }
            } else if (!checkProfile(trainee, localManager)) {
               return;
            }
            workers.add(localManager);
            p.setStatus(2);
         } else {
            try {
               MachineWorker worker = createRemoteWorker(p, id);
               workers.add(worker);
               p.setStatus(2);
            } catch (UnknownHostException e) {
               p.setStatus(1);
               AppLogger.showMessage(WebtoolConstants.get("unknown.host.compound", p.getLabel()));
            } catch (IOException e) {
               p.setStatus(1);
               AppLogger.showMessage(
                  (e.getMessage() == null)
                  ? WebtoolConstants.get("is.not.ready.compound", p.getLabel())
                  : WebtoolConstants.get("is.not.ready.compound2", p.getLabel(), e.getMessage()));
               // Busy, goodbye and refused connections are expected states already named in the
               // message, so only other I/O errors are logged.
               if (!(e instanceof BusyException)
                  && !(e instanceof GoodbyeException)
                  && !(e instanceof ConnectException)) {
                  AppLogger.logException(e);
               }
               // else, type title tells the nature of the problem
            } 
         }
      } // else, not needed for this load test or profile
   }
   numMachines = workers.size();
   // This is a static, JVM-wide setting, so every HttpURLConnection made later will not follow
   // redirects by itself.
   HttpURLConnection.setFollowRedirects(false);
   if (config == null)
      start();
}

public void start() {
   if (config != null) {
      // The progress graphs are Swing components, so they are built on the event thread.
      SwingUtil.invokeSoonest(new Runnable() {
         public void run() {
            config.createProgressGraphs(train);
         }
      });
      config.testsRunning(train, true);
   }
   if (config == null) {
      MonitorUtil.verifyMonitorsCmd(info.getMonitorContainer());
   }
   // Holding the lock keeps modifyWorker from changing the vector while workers start.
   synchronized (this) {
      for (MachineWorker worker : workers) {
         worker.startWorker(startTime);
      }
   }
   if (wapp.isServer()) {
      statusThread = null;
   } else if (!isDone()) {
      statusThread = new StatusThread(this);
      statusThread.start();
   } // only start if still working
}

/**
 * Each machine gets its own context of the data sources used by profiles that have weights on it,
 * and allTop gathers them all. Each non-concurrent source is then split among the machines that
 * use it: if two of three machines use a source, they get partitions 0 and 1 of 2, in profile
 * order. In training no profile adds sources, so every context stays empty.
 */
private void setupDataSources() throws DataSourceException {
   TopBatchContext allTop = TopBatchContext.create();
   for (Enumeration enumr = info.getMachineProfiles(); enumr.hasMoreElements(); ) {
      MachineProfile machine = (MachineProfile)enumr.nextElement();
      TopBatchContext machineTop = TopBatchContext.create();
      for (Enumeration monkeyProfiles = info.getProfiles(); monkeyProfiles.hasMoreElements(); ) {
         MonkeyProfile p = (MonkeyProfile)monkeyProfiles.nextElement();
         if (!train && scenario.hasWeights(machine.getLabel(), p, 0L)) {
            p.addDataSources(allTop);
            p.addDataSources(machineTop);
         }
      }
      machine.setTopBatchContext(machineTop);
   }
   allTop.refreshDataSources();
   for (Iterator it = allTop.getDataSources(); it.hasNext(); ) {
      DataSource source = (DataSource)it.next();
      if (source.isConcurrent())
         continue;
      int numPartitions = 0;
      for (Enumeration enumr = info.getMachineProfiles(); enumr.hasMoreElements(); ) {
         MachineProfile p = (MachineProfile)enumr.nextElement();
         if (p.usesDataSource(source)) {
            numPartitions++;
         }
      }
      int partitionId = 0;
      for (Enumeration enumr = info.getMachineProfiles(); enumr.hasMoreElements(); ) {
         MachineProfile p = (MachineProfile)enumr.nextElement();
         if (p.usesDataSource(source)) {
            p.addPartitionInfo(source.getName(), partitionId, numPartitions);
            partitionId++;
         }
      }
   }
}

public MonkeyInfo getInfo() { return info; }

/**
 * Training uses a plain MonkeyManager for the single trainee; a real test uses a
 * CooperativeMonkeyManager.
 */
protected void createLocalWorker(MachineProfile p, MonkeyProfile trainee, int id)
   throws IOException
{
   if (train) {
      localManager = new MonkeyManager(this, info, p, id, trainee);
   } else {
      localManager = new CooperativeMonkeyManager(this, info, p, id);
   }
}
   
/**
 * Returns false, with the reason set through setError, only if the profile would run but cannot.
 * Weights are read under one shared key when users are shared, else under the machine label; if
 * none has y above zero the profile takes no users on this machine and passes.
 */
protected boolean checkProfile(MonkeyProfile mp, MonkeyManager mm) {
   if (scenario != null) {
      Vector<GraphPoint> weights = scenario.getWeights(
         (scenario.getShareUsers() ? "same weights for all" : mm.machine.getLabel()),
         mp.getName());
      boolean empty = true;
      if (weights != null) {
         for (GraphPoint point : weights) {
            if (point.y > 0) {
               empty = false;
               break;
            }
         }
      }
      if (empty) {
         return true; // ignore this one
      }
   }
   // Type 0 needs entry points for this manager and type 1 needs at least one path.
   if (mp.getType() == 0 && !mp.hasEntryPoints(mm)) {
      setError(WebtoolConstants.get("profile.does.not.compound", mp.getName()));
      return false;
   } else if (mp.getType() == 1 && mp.getNumberOfPaths() == 0) {
      setError(WebtoolConstants.get("profile.does.not.compound2", mp.getName()));
      return false;
   }
   return true;
}

/**
 * Connecting may throw; the constructor catches the errors and marks the machine not ready.
 */
protected MachineWorker createRemoteWorker(MachineProfile p, int id)
   throws BusyException, UnknownHostException, IOException
{
   WebtoolClient client = p.connect();
   return new MachineThread(this, client, id);
}

protected MonkeyReport createReport(WebtoolApp wapp) {
    return new MonkeyReport(this, wapp.getProject());
}

public MachineProfile getProfile(int id) {
   return (MachineProfile)info.machines.elementAt(id);
}

public Object getResultWindowID() {
   return MonkeyPlugIn.getPlugIn();
}

public ResultWindow createResultWindow(Console console) {
   return createErrorView(console);
}
   
/**
 * On a server this view becomes the plug-in's global error view; otherwise the plug-in gets the
 * report's errors so slave errors merge into the Load Test view.
 */
public ErrorView createErrorView(Console console) {
    MonkeyPlugIn plug = MonkeyPlugIn.getPlugIn();
    ErrorView view = new ErrorView("Load Test");
    view.allowDelete(false);
    report.addErrorReport(new ErrorReport("Load Test", view));
    if (wapp.isServer()) {
        // update the global error view
       plug.slaveMonkeyErrors = view;
    } else {
        // merge errors in so they show up in the "Load Test" error view
       plug.slaveMonkeyErrors = report.errors;
    }
   return view;
}

public MonkeyReport getMonkeyReport() { return report; }

/**
 * Synchronized because each worker merges its results from its own thread.
 */
public synchronized void mergeReport(int id, MonkeyReport r) {
   report.mergeReport(id, r);
}

public synchronized void stop() {
   for (MachineWorker w : workers)
      w.stopWorker();
}

/**
 * Removes a finished worker; once no workers remain, completes the report
 * and shows the results.
 */
public synchronized void modifyWorker(MachineWorker worker, int status) {
   workers.remove(worker);
   if (workers.size() == 0) {
      if (config != null)
         config.testsRunning(train, false);
      if (report != null) {
         // Data source messages come only from the local machine's context, so they are added only
         // when a local worker ran.
         MessageCollector collector = new MessageCollector();
         if (localManager != null)
            top.postDataSourceMessages(collector, WebtoolConstants.get("machine.compound", localManager.machine.getLabel()));
         report.addMessages(collector);
         report.finish(wapp);
      }
      // A server only stores the report and clears the pending flag for the plug-in; the client
      // shows it.
      if (wapp.isServer()) {
         MonkeyPlugIn plug = MonkeyPlugIn.getPlugIn();
         plug.slaveReport = report;
         plug.slavePending = false;
      } else {
         final WebtoolConsole console = wapp.getWebtoolConsole();
         if (console != null) {
            // Results are shown on the Swing thread; the lock is interrupted in finally so
            // anything waiting for the test is let go even if showing the window throws.
            new Thread() {
               public void run() {
                  SwingUtil.invokeSoonest(new Runnable() {
                     public void run() {
                        if (report != null) {
                           if (config != null)
                              config.stopTimers();
                           try {
                              ResultWindow w = console.getResultWindow(report, true);
                              console.showResults(w);
                           } finally {
                              Lock lock = wapp.getLock();
                              if (lock != null)
                                 lock.interrupt();
                           }
                        }
                     }
                  } );
               }
            }.start();
         } else {
            // With no console there is nothing to show, so waiters are let go at once.
            Lock lock = wapp.getLock();
            if (lock != null)
               lock.interrupt();
         }
         if (test != null)
            report.report(test);
      }
      if (statusThread != null) {
         statusThread.done();
         statusThread = null;
      }
      // Frees the local machine's first partitions taken in the constructor.
      if (localManager != null)
         top.clearFirstPartitions(localManager.machine);
      LoadTestStatusIndicator.setLoadTesting(false);
   }
}

public synchronized boolean isDone() {
   if (workers.size() == 0)
      return true;
   
   return false;
}
   
/**
 * Only remote MachineThread workers are asked for stats; the local manager gets none here.
 */
synchronized void requestStats() {
   for (MachineWorker worker : workers) {
      if (worker instanceof MachineThread) {
         ((MachineThread)worker).requestStats();
      }
   }
}

public synchronized void totalStats() {
   if (config != null)
      config.totalStats();
   else
      collector.totalStats();
}

/**
 * Lazily made and cached once found; if the link tool is absent it stays null and the lookup is
 * retried on the next call. A plain ErrorView is wrapped in an ErrorHandler.
 */
public synchronized ErrorOutput getLinkOutput() {
   if (linkOutput == null) {
      LinkTool tool = (LinkTool)(wapp.lookupTool(LinkTool.class));
      if (tool != null) {
         linkOutput = wapp.getOutput(tool, false);
         if (linkOutput instanceof ErrorView) {
            linkOutput = new ErrorHandler(tool, null, (ErrorView)linkOutput);
         }
      }
   }
   return linkOutput;
}

public synchronized void requestStop() {
   if (config != null)
      config.stop();
}

public String getError() { return error; }
public synchronized void setError(String e) { error = e; }

public TopBatchContext getTopBatchContext() {
   return top;
}

public Vector<MachineWorker> getWorkers() { return workers; }

public StatusThread getStatusThread() { return statusThread; }

protected int getNumberOfMachinesInTest() { return numMachines; }

public long getStartTime() { return startTime; }

/**
 * Takes metrics from the progress window's collector when there is a window, else from this
 * manager's own; a window with no collector gives an empty iterator.
 */
public Iterator<CounterValue> getServerMetrics() {
   if (config != null) {
      MonitorDataCollector collector = config.getMonitorDataCollector();
      if (collector != null)
         return collector.getServerMetrics();
      else
         return new EmptyIterator();
   } else
      return collector.getServerMetrics();
}

}
