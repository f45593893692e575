/*
 * Runs agents from a shared AgentQueue on a fixed pool of nThreads workers created by start().
 * Each worker takes agents from the queue and runs them, counting each finished run under the
 * runner's lock, and exits once stop is set and the queue is empty, or when interrupted.
 * stopGentle only raises the stop flag, emptying the queue first for a quick stop. stopForced also
 * starts a timeout clock and a helper thread that keeps interrupting live workers, then hands any
 * survivors to a RunawayThreadRecycler. isActive and waitStop let callers wait for the workers to
 * end or the timeout to pass.
 */
package com.ellelia.simulator;

import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.monitor.AgentRunnerSnapshot;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.ThreadUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Runs queued agents on a fixed number of worker threads.
 */
public class ConstThreadsAgentRunner extends AgentRunner{

  /**
   * Format written by writeExternal; readExternal also accepts format 1, which carried an extra
   * thread count before qSize.
   */
  private static final int version = 2;

  // messages
  protected static final String NL_THREAD_QUOTE = "Thread '";
  protected static final String NL_QUOTE_EXITING = "' exiting.";
  protected static final String NL_THREAD_AGENT_RUNNER = "Thread AgentRunner ";
  protected static final String NL_CTAR_STARTED = "ConstThreadsAgentRunner started ";
  protected static final String NL_WORKER_THREADS = " worker threads.";
  protected static final String NL_SENDING_INTERRUPT_SIGNALS = "Sending interrupt signals to AgentRunner threads.";
  protected static final String NL_HAS_BEEN_INTERRUPTED = "' has been interrrupted.";
  protected static final String NL_RUNAWAY_THREAD = "Runaway thread ";

  /**
   * Static, so it is shared by every runner; forcedStopTimeout compares it in milliseconds, so 10
   * becomes 10000 ms.
   */
  private static int forcedStopTimeoutSec = 10;
  public static void setForcedStopTimeoutSec(int sec) {
    forcedStopTimeoutSec = sec;
  }
  public static int getForcedStopDurationSec() {
    return forcedStopTimeoutSec;
  }

  /**
   * Taken from AgentRunnerFactory at construction; start creates exactly this many workers.
   */
  protected int nThreads;
  protected int qSize;

  protected AgentQueue queue;
  protected Vector threads;
  /**
   * Held while walking threads during a forced stop; subclasses that change the list guard it with
   * the same lock.
   */
  protected final Object threadPoolSync = new Object();
  /**
   * Gets one recycler for each forced stop that leaves live threads behind.
   */
  protected Vector threadRecyclers = new Vector();

  // stop state
  protected volatile boolean stop;
  /**
   * Stays -1 until stopForced; forcedStopTimeout only measures elapsed time when this is positive.
   */
  protected volatile long forcedStopStartTime;

  /**
   * Counts since the last getSnapshot, which reads and resets them.
   */
  protected int agentsRan = 0;
  protected int agentsEnqueued = 0;
  
  protected LocalInstance instance;

  public ConstThreadsAgentRunner() {
    this.nThreads = AgentRunnerFactory.getMaxThreads();
    this.qSize = 1000;
  }
  
  public void setInstance(LocalInstance instance) {
      this.instance = instance;
  }

  public void start() {
    // Reset so that a restarted runner does not inherit an old forced-stop deadline.
    this.forcedStopStartTime = -1;
    this.stop = false;
    this.queue = new AgentQueue();
    threads = new Vector(this.nThreads);

    for (int i = 0; i < this.nThreads; i++) {
      AgentRunnerThread t = new AgentRunnerThread() {
        public void run() {
          try {
            Object wait = new Object();
            synchronized (wait) {

              while (true) {
                // Stop alone does not end a worker: it keeps draining, so a gentle stop finishes
                // the agents already queued.
                if (stop) {
                  if (queue.size() == 0) {
                    break;
                  }
                }

                Agent a = (Agent) queue.attemptDequeue();
                // Records the agent, or null when idle, on this thread's semaphore, which
                // getReadySemaphores inspects.
                this.semaphore.setCurrentAgent(a);
                if (a != null) {
                  a.run();
                  // Locks the outer runner so the increment cannot interleave with getSnapshot's
                  // read-and-reset.
                  synchronized (ConstThreadsAgentRunner.this) {
                    agentsRan++;
                  }
                } else {
                  ThreadUtil.yield(wait);
                }

              }

            }
          } catch (InterruptedException ie) {
            // Interruption, as sent by stopForced, ends a worker even with agents still queued; it
            // is only logged at debug level.
            Log.root().debug(NL_THREAD_QUOTE + this.getName() + NL_QUOTE_EXITING);
          }
        }
      };

      t.setName(NL_THREAD_AGENT_RUNNER + String.valueOf(i));
      threads.add(t);
      t.start();
    }

    Log.general().info(
        NL_CTAR_STARTED + String.valueOf(this.nThreads) + NL_WORKER_THREADS);
  }

  public Vector getReadySemaphores() {
    Vector semaphores = new Vector();
    Iterator iter = threads.iterator();
    while (iter.hasNext()) {
      AgentRunnerThread t = (AgentRunnerThread) iter.next();
      AgentRunnerSemaphore s = t.getSemaphore();
      if (s.getReady()) {
        semaphores.add(s);
      }
    }
    return semaphores;
  }

  public void stopGentle() {
    this.stop = true;
    // A quick stop discards the queued agents so workers exit after their current agent; other
    // stop types let them drain the queue.
    if (instance.getConfiguration().getStopSequenceConfig().getStopType() == StopSequenceConfig.StopType.QUICK_STOP) {
      queue.empty();
    }
  }

  public void stopForced() {
    // Starting the clock lets isActive report inactive after forcedStopTimeoutSec, even if workers
    // stay alive.
    this.forcedStopStartTime = System.currentTimeMillis();
    this.stop = true;

    Log.root().debug(NL_SENDING_INTERRUPT_SIGNALS);

    (new Thread() {
      public void run() {
        Object wait = new Object();
        synchronized (wait) {
          // Interrupts every live worker again each 500 ms until no worker is alive or the timeout
          // passes; interrupts of this helper thread are ignored.
          while (isActive()) {
            try {
              synchronized (threadPoolSync) {
                Iterator i = threads.iterator();
                while (i.hasNext()) {
                  Thread t = (Thread) i.next();
                  if (t.isAlive()) {
                    t.interrupt();
                  }
                }
              }
              wait.wait(500);
            } catch (InterruptedException e) {
            }
          }
        }
        // Threads still alive here are left over after the timeout and go to a recycler.
        Vector runawayThreads = new Vector();
        synchronized (threadPoolSync) {
          Iterator i = threads.iterator();
          while (i.hasNext()) {
            Thread t = (Thread) i.next();
            if (t.isAlive()) {
              runawayThreads.add(t);
            }
          }
        }
        if (runawayThreads.size() > 0) {
          RunawayThreadRecycler threadRecycler = new RunawayThreadRecycler(runawayThreads);
          threadRecyclers.add(threadRecycler);
          threadRecycler.start();
        }
      }
    }).start();


  }

  protected boolean forcedStopTimeout() {
    boolean timeout = false;
    if (this.forcedStopStartTime > 0) {
      // Multiplying by 1000L keeps the arithmetic in long; with 10 s and a stop at time T, the
      // timeout holds once more than 10000 ms have passed.
      if ((System.currentTimeMillis() - this.forcedStopStartTime) > (forcedStopTimeoutSec * 1000L)) {
        timeout = true;
      }
    }
    return timeout;
  }

  protected int getRunningThreadCount() {
    int count = 0;
    if (this.threads != null) {
      Iterator iter = threads.iterator();
      while (iter.hasNext()) {
        Thread t = (Thread) iter.next();
        if (t.isAlive()) {
          count++;
        }
      }
    } else {
      return count;
    }
    return count;
  }

  public boolean isActive() {
    boolean isActive = true;
    if (this.stop) {
      // Before a stop the runner always counts as active; afterwards it needs a live worker and an
      // unexpired forced-stop timeout.
      isActive = this.getRunningThreadCount() > 0 && !this.forcedStopTimeout();
    }
    return isActive;
  }

  public void waitStop() {

    // Before start there are no workers to wait for.
    if (threads == null) {
      return;
    }
    Object wait = new Object();
    synchronized (wait) {
      while (this.isActive()) {
        try {
          // Polls every 100 ms; an interrupt is logged and the wait goes on, so this returns only
          // when isActive is false.
          wait.wait(100);
        } catch (InterruptedException ie) {
          Log.root().warn(
              NL_THREAD_QUOTE + Thread.currentThread().getName() + NL_HAS_BEEN_INTERRUPTED);
        }
      }
    }
  }

  /**
   * These counters are updated while holding this runner's lock. getSnapshot reads them and then resets them.
   */
  public void runAgent(Agent agent) throws InterruptedException {
    // The enqueue runs outside this runner's lock; only the counter update is synchronized.
    this.queue.enqueue(agent);
    synchronized (this) {
      agentsEnqueued++;
    }
  }

  /**
   * getSnapshot
   *
   * @return Snapshot
   */
  public synchronized AgentRunnerSnapshot getSnapshot() {
    AgentRunnerSnapshot snapshot = new AgentRunnerSnapshot();
    snapshot.setAgentsEnqueued(agentsEnqueued);
    snapshot.setAgentsRan(agentsRan);
    // After the reset, the next snapshot counts only events since this call: 5 enqueues, then a
    // snapshot, reports 5, and the following one starts again from 0.
    agentsEnqueued = 0;
    agentsRan = 0;
    return snapshot;
  }
  
  public int getQueuedAgents(AgentGroup ag) {
      return queue.getAgentGroupCount(ag);
  }

  public synchronized void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(version);

    // Only qSize is persisted; nThreads comes from the factory at construction.
    out.writeInt(this.qSize, "qSize");
  }

  public synchronized void readExternal(SerializationInput in)
      throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    switch (version) {
      case 2:
        this.qSize = in.readInt("qSize");
        break;
      case 1:
        // Format 1 stored a thread count; it is read and dropped to keep the stream aligned, so
        // nThreads stays as constructed.
        in.readInt("nThreads");
        this.qSize = in.readInt("qSize");
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }
}
