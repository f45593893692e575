/*
 * Runs queued agents on a pool that grows and shrinks around a target number of idle (polling)
 * workers. start creates MIN_POLLING_THREADS workers. When a worker takes an agent it marks itself
 * working, and if fewer than the minimum stay idle, addThread creates another, up to
 * MAX_TOTAL_THREADS. A worker that has gone THREAD_EXIT_TIMEOUT_MS without starting an agent
 * removes itself when more than the minimum would still be idle. The thread list and working count
 * change under threadPoolSync, and each stats getter returns a copy and starts a fresh collector.
 */
package com.ellelia.simulator;

import com.ellelia.simulator.api.output.data.LongStats;
import com.ellelia.simulator.component.archive.ComponentFactory;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.view.AgentRunnerMonitor;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.ThreadUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Runs queued agents on a worker pool that grows to keep a minimum number of polling threads.
 */
public class FlexThreadsAgentRunner extends ConstThreadsAgentRunner {

  /**
   * Only this version number is serialized; no fields follow it.
   */
  private static final int VERSION = 1;
  
  // messages
  private static final String NL_ERR_WORKING_THREAD_COUNT_LESS = 
      " working thread count is less than total: ";
  private static final String NL_ERR_WORKING_THREAD_COUNT_MORE = 
      " working thread count is more than total: ";
  private static final String NL_ERR_REACHED_THREAD_LIMIT = "Reached thread limit: ";

  /**
   * Hard cap on the pool size, checked by addThread; static, so it is shared by all runners.
   */
  private static int MAX_TOTAL_THREADS = 1000;
  public static void setMaxThreads(int count) {
    MAX_TOTAL_THREADS = count;
  }

  /**
   * Target idle-worker count: start creates this many, and setWorking adds workers when idle ones
   * drop below it.
   */
  private static int MIN_POLLING_THREADS = 20;
  public static void setMinPollingThreads(int count) {
    MIN_POLLING_THREADS = count;
  }

  /**
   * How long a worker may go without starting an agent before it may retire.
   */
  private static long THREAD_EXIT_TIMEOUT_MS = 60000;
  public static void setThreadExitTimeout(long timeout) {
    THREAD_EXIT_TIMEOUT_MS = timeout;
  }
  
  // start monitor
  private static boolean startMonitor = false;
  public static void setStartMonitor(boolean start) {
    startMonitor = start;
  }

  /**
   * Supplies thread-name indexes; it only grows, so a name is never reused after a worker exits.
   */
  protected long threadsCreated = 0;
  /**
   * Workers currently inside an agent's run, changed by setWorking and setPolling under
   * threadPoolSync.
   */
  protected int workingThreadCount = 0;

  protected LongStats workingThreadsStats = new LongStats();
  protected LongStats totalThreadsStats = new LongStats();
  
  protected LongStats queueSizeStats = new LongStats();

  /**
   * Limits the thread-limit warning to at most once per second.
   */
  protected long lastMaxThreadsTime = 0;

  public int getWorkingThreadCount() {
    return workingThreadCount;
  }

  public int getTotalThreadCount() {
    return threads.size();
  }

  public int getQueueSize() {
    return queue.size();
  }

  public synchronized LongStats getWorkingThreadsStats() {
    // make copy of current stats and reset 
    LongStats copy = new LongStats(workingThreadsStats);
    // Swapping in a new collector means the returned copy covers only the period since the
    // previous call.
    workingThreadsStats = new LongStats();
    return copy;
  }

  public synchronized LongStats getTotalThreadsStats() {
    // make copy of current stats and reset 
    LongStats copy = new LongStats(totalThreadsStats);
    totalThreadsStats = new LongStats();
    return copy;
  }

  public synchronized LongStats getQueueSizeStats() {
    // make copy of current stats and reset 
    LongStats copy = new LongStats(queueSizeStats);
    queueSizeStats = new LongStats();
    return copy;
  }

  public FlexThreadsAgentRunner() {
  }

  public void start() {
    this.stop = false;
    this.queue = new AgentQueue();
    threads = new Vector(MIN_POLLING_THREADS);

    this.threadsCreated = 0;
    // With a minimum of 20, this creates threads with indexes 0 to 19 and leaves threadsCreated at
    // 20.
    while (this.threadsCreated < MIN_POLLING_THREADS) {
      addThread(threadsCreated);
      threadsCreated++;
    }
    
    if (startMonitor) {
      AgentRunnerMonitor monitor = new AgentRunnerMonitor(this);
      monitor.display();
    }
  }

  protected int getRunningThreadCount() {
    int count = 0;
    if (this.threads != null) {
      // Locked here because workers add and remove themselves from threads at the same time.
      synchronized (threadPoolSync) {
        Iterator iter = threads.iterator();
        while (iter.hasNext()) {
          Thread t = (Thread) iter.next();
          if (t.isAlive()) {
            count++;
          }
        }
      }
    } else {
      return count;
    }
    return count;
  }

  public Vector getReadySemaphores() {
    Vector semaphores = new Vector();
    synchronized (threadPoolSync) {
      Iterator iter = threads.iterator();
      while (iter.hasNext()) {
        AgentRunnerThread t = (AgentRunnerThread) iter.next();
        AgentRunnerSemaphore s = t.getSemaphore();
        if (s.getReady()) {
          semaphores.add(s);
        }
      }
    }
    return semaphores;
  }

  protected void addThread(long index) {
    synchronized (threadPoolSync) {
      // At the cap the request is dropped, so no worker is added and only a warning is logged.
      if (threads.size() < MAX_TOTAL_THREADS) {
        Thread t = createThread(index);
        threads.add(t);
        totalThreadsStats.newValue(threads.size());
      } else {
        if ((System.currentTimeMillis() - lastMaxThreadsTime) > 1000) {
          Log.root().warn(NL_ERR_REACHED_THREAD_LIMIT + MAX_TOTAL_THREADS);
          lastMaxThreadsTime = System.currentTimeMillis();
        }
      }
    }
  }

  protected Thread createThread(long index) {
    AgentRunnerThread t = new AgentRunnerThread() {
      // Set when this worker retires as idle; the loop ends on the next done check.
      boolean done = false;
      
      boolean globalDone() {
          AgentGroupRunner agRunner = instance.getAgentGroupRunner();
          SimulatorConfiguration config = instance.getConfiguration();
          StopSequenceConfig stopConfig = config.getStopSequenceConfig();
          
          boolean agRunnerDone = true;
          // Only a formal stop also waits for the group runner to have run all agents; with no
          // group runner that condition counts as met.
          if ((agRunner != null) 
              && (stopConfig.getStopType() == StopSequenceConfig.StopType.FORMAL_STOP)) {
              agRunnerDone = agRunner.ranAllAgents();
          }
          
          if (stop && (queue.size() == 0) && agRunnerDone) {
              return true;
          } else {
              return false;
          }
      }
      
      boolean localDone() {
          return this.done;
      }
      
      boolean done() {
          return localDone() || globalDone();
      }
      
      public void run() {
        try {
          long pollingStart;

          pollingStart = System.currentTimeMillis();
          
          Object wait = new Object();
          synchronized (wait) {

            while (true) {
              if (this.done()) {
                break;
              }

              Agent a = (Agent) queue.attemptDequeue();
              // Samples the queue size after every poll, idle polls included.
              queueSizeStats.newValue(queue.size());
              this.semaphore.setCurrentAgent(a);
              if (a != null) {

                try {
                  // setWorking runs before the agent so a replacement idle worker can start while
                  // this one is busy.
                  setWorking();
                  // The idle timeout is measured from when the last agent started, not from when
                  // it finished.
                  pollingStart = System.currentTimeMillis();
                  a.run();
                } finally {
                  // catch Agent run() throwables: ThreadDeath, OutOfMemory...
                  setPolling();

                  synchronized (FlexThreadsAgentRunner.this) {
                    agentsRan++;
                  }
                }

              } else {
                // An idle thread leaves once the timeout has passed, unless the pool would then
                // keep fewer than MIN_POLLING_THREADS polling threads.
                synchronized (threadPoolSync) {
                  // With 30 threads and 5 working, 25 are idle, which is more than 20, so a worker
                  // idle past the timeout retires. With 25 threads and 5 working, 20 is not more
                  // than 20, so it stays. Checking and removing under one lock stops two workers
                  // from both acting on the same count.
                  if (((System.currentTimeMillis() - pollingStart) >= THREAD_EXIT_TIMEOUT_MS)
                      && ((threads.size() - workingThreadCount) > MIN_POLLING_THREADS)) {
                    threads.remove(this);
                    this.done = true;
                  }
                }
                ThreadUtil.yield(wait);
              }
            }

          }
        } catch (InterruptedException ie) {
          // After an interrupt, control falls through to the removal below.
          Log.root().debug(NL_THREAD_QUOTE + this.getName() + NL_QUOTE_EXITING);

        } catch (Throwable e) {
          // Unregisters before rethrowing so the pool does not keep an entry for a dead thread.
          synchronized (threadPoolSync) {
            threads.remove(this);
            totalThreadsStats.newValue(threads.size());
          }
          throw e;
        }

        // A retired worker was already removed; Vector.remove of an absent element changes
        // nothing.
        synchronized (threadPoolSync) {
          threads.remove(this);
          totalThreadsStats.newValue(threads.size());
        }

      }

      void setPolling() {
        synchronized (threadPoolSync) {
          // Called from a finally block, so the count drops even when an agent throws.
          workingThreadCount--;
          workingThreadsStats.newValue(workingThreadCount);
          if (workingThreadCount < 0) {
            String s = NL_ERR_WORKING_THREAD_COUNT_LESS;
            s += workingThreadCount;
            Log.root().error(s);
          }
        }
      }

      void setWorking() {
        synchronized (threadPoolSync) {
          workingThreadCount++;
          workingThreadsStats.newValue(workingThreadCount);
          if (workingThreadCount > threads.size()) {
            String s = NL_ERR_WORKING_THREAD_COUNT_MORE;
            s += workingThreadCount;
            Log.root().error(s);
          }

          // Example: 20 threads with 1 now working leaves 19 idle, fewer than 20, so one is added.
          // The nested lock in addThread is allowed because Java monitors are reentrant.
          if ((threads.size() - workingThreadCount) < MIN_POLLING_THREADS) {
            addThread(++threadsCreated);
          }
        }
      }
      
      // Resolved from the current configuration on every call, so context-loader lookups on this
      // thread get the component class loader.
      public ClassLoader getContextClassLoader() {
        SimulatorConfiguration config = instance.getConfiguration();
        ComponentFactory componentFactory = config.getComponentFactory();
        return componentFactory.getComponentClassLoader();
      }
    };

    t.setName(NL_THREAD_AGENT_RUNNER + String.valueOf(index));
    t.start();
    return t;
  }

  public synchronized void writeExternal(SerializationOutput out) throws IOException {
      out.writeIntVersion(VERSION);
  }

  public synchronized void readExternal(SerializationInput in)
      throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    switch (version) {
    // Format 1 carries nothing after the version.
    case 1:
        // no data
        break;
    default:
      throw new UnsupportedVersion(version);
    }
  }


}
