/*
 * Mutable holder for one agent runner semaphore, null until set; the concurrent strategy fills it
 * from the current agent runner thread.
 */
package webtool.test.execution;

import com.ellelia.simulator.AgentRunnerSemaphore;

/**
 * A data wrapper to hold Semaphore data.
 */
public class SemaphoreWrapper {

  private AgentRunnerSemaphore _semaphore;


  public SemaphoreWrapper() {}

  public AgentRunnerSemaphore getSemaphore() {
    return _semaphore;
  }

  public void setSemaphore(final AgentRunnerSemaphore agentRunnerSemaphore) {
    _semaphore = agentRunnerSemaphore;
  }


}
