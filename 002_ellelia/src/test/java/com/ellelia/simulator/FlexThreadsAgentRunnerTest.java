package com.ellelia.simulator;

import static org.junit.Assert.assertEquals;

import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.component.archive.ComponentFactory;
import com.ellelia.simulator.monitor.AgentSnapshot;
import org.junit.Test;

/**
 * Flexible agent runner: the worker pool grows for a burst of agents and shrinks again when idle.
 */
public class FlexThreadsAgentRunnerTest {

  private static class QuickAgent extends Agent {
    public long getPriority() { return 0; }
    public String getID() { return "agent"; }
    public void run() {}
    public boolean done() { return true; }
    public boolean canInvoke() { return true; }
    public void inherit(Agent a) {}
    public void onCreate() {}
    public void onRemove() {}
    public AgentSnapshot getSnapshot() { return null; }
  }

  @Test
  public void poolShrinksBackAfterTheExitTimeout() throws Exception {
    FlexThreadsAgentRunner.setMinPollingThreads(1);
    FlexThreadsAgentRunner.setThreadExitTimeout(300);
    FlexThreadsAgentRunner runner = new FlexThreadsAgentRunner();
    SimulatorConfiguration config = new SimulatorConfiguration();
    config.setComponentFactory(new ComponentFactory((SimRunnable) null));
    runner.setInstance(new LocalInstance(new InstanceInfo(), config));
    try {
      runner.start();
      // The thread that runs the agent adds one more, so that one stays polling.
      runner.runAgent(new QuickAgent());
      for (int i = 0; i < 100 && runner.getTotalThreadCount() != 2; i++) {
        Thread.sleep(10);
      }
      assertEquals(2, runner.getTotalThreadCount());
      for (int i = 0; i < 100 && runner.getTotalThreadCount() > 1; i++) {
        Thread.sleep(20);
      }
      assertEquals(1, runner.getTotalThreadCount());
    } finally {
      runner.stopGentle();
      runner.waitStop();
      FlexThreadsAgentRunner.setMinPollingThreads(20);
      FlexThreadsAgentRunner.setThreadExitTimeout(60000);
    }
  }
}
