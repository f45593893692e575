/*
 * Drives one remote machine through a load run on its own thread. run sends preference, site and
 * data-source transfers and a start message over the client, then marks the profile running on the
 * Swing thread. It then polls every two seconds until stopped, and a pending stats request pulls
 * counters from the remote side. After stopping, it sends a stop message, merges the returned
 * report into the manager and says goodbye. The finally block calls the manager's modifyWorker
 * with this worker and 1 whether the run succeeds or fails.
 */
package webtool.monkey;

import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolClient;
import webtool.app.WebtoolConstants;
import webtool.app.message.DataSourceTransfer;
import webtool.app.message.PreferenceTransfer;
import webtool.app.message.SiteTransfer;
import webtool.app.message.WebtoolMessage;

/*
 * The default thread implementation.
 */
public class MachineThread extends Thread implements MachineWorker {
  protected MachineManager manager;

  protected WebtoolClient client;

  protected int id;

  /**
   * Files counted since the last activity() call: getStats adds to it, and activity() reads it and
   * resets it.
   */
  protected int last = 0;

  protected int[] sessions = null;

  protected boolean done = false;

  protected boolean doStats = false;

  protected Vector status = null;

  protected long thinkTime = 0;

  protected long loadingTime = 0;

  long startTime;

  public MachineThread(MachineManager _manager, WebtoolClient _client,
                       int _id) {
    manager = _manager;
    client = _client;
    id = _id;
  }

  public void run() {
    final MachineProfile p = manager.getInfo()
        .getMachineProfileAt(id);

    try {
      WebtoolApp app = WebtoolApp.getWebtoolApp();
      TopBatchContext top = p.getTopBatchContext();
      client.send(new PreferenceTransfer(app));
      client.send(new SiteTransfer(app));
      client.send(new DataSourceTransfer(app, top, p));
      client.send(new MonkeyStart(id, manager.scenario, startTime));

      SwingUtil.invokeSoonest(
          new Runnable() {
        public void run() {
          p.setStatus(MachineProfile.RUNNING);
        }
      });

      // stopWorker and requestStats both interrupt the sleep, so the flags are re-checked as soon
      // as the thread wakes.
      while (!done) {
        try {
          sleep(2 * 1000);
        }
        catch (InterruptedException e) {
          /*
           * ignore
           */
        }

        // A stop that arrives during the sleep skips any pending stats request.
        if (done) {
          break;
        }
        if (doStats) {
          getStats();
        }
      }
      client.send(new MonkeyStop());

      WebtoolMessage msg = client.send(new RequestMonkeyTransfer());
      if (msg instanceof MonkeyTransfer) {
        MonkeyTransfer transfer = (MonkeyTransfer) msg;
        manager.mergeReport(id, transfer.report);
      }
      client.goodbye();

      p.setStatus(MachineProfile.READY);
    }
    catch (IOException e) {
      p.setStatus(MachineProfile.NOT_READY);
      AppLogger.showMessage(
          WebtoolConstants.get("error.communicating.with.compound",
                               p.getLabel(), e.getMessage()));
      AppLogger.logException(e);
    }
    catch (Throwable e) {
      p.setStatus(MachineProfile.NOT_READY);
      AppLogger.showMessage(
          WebtoolConstants.get("error.communicating.with.compound2", p.getLabel()));
      AppLogger.logException(e);
    }
    finally {
      // This runs after success and after either kind of failure, so the manager hears once from
      // each thread that ran.
      manager.modifyWorker(this, 1);
    }
  }

  public void startWorker(long startTime) {
    // startTime is stored before start() so that run can send it in MonkeyStart.
    this.startTime = startTime;
    start();
  }

  public void stopWorker() {
    // The interrupt wakes a sleeping loop so that it sees done without waiting out the two
    // seconds.
    interrupt();
    done = true;
  }

  public int id() {
    return id;
  }

  public synchronized int activity() {
    // For example, if two polls added 3 and 4 files, this returns 7, and the next call returns 0
    // until another poll.
    int ret = last;
    last = 0;
    return ret;
  }

  public int[] activity2() {
    return sessions;
  }

  public Vector activity3() {
    return status;
  }

  public void requestStats() {
    doStats = true;
    interrupt();
  }

  public long getThinkTime() {
    return thinkTime;
  }

  public long getLoadingTime() {
    return loadingTime;
  }

  protected synchronized void getStats() throws IOException {
    doStats = false;
    WebtoolMessage msg = client.send(new RequestMonkeyStatus());
    if (msg instanceof MonkeyStatus) {
      MonkeyStatus ms = (MonkeyStatus) msg;
      last += ms.files;
      sessions = ms.sessions;
      status = ms.status;
      thinkTime = ms.thinkTime;
      loadingTime = ms.loadingTime;
    }
    else {
      // Any reply other than MonkeyStatus ends polling, which leads on to the stop and report
      // steps.
      done = true;
    }
  }
}
