package com.ellelia.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelia.simulator.api.output.data.LongStats;
import com.ellelia.simulator.component.ComponentPreferences;
import com.ellelia.simulator.component.dependency.ComponentDependencySource;
import com.ellelia.simulator.component.dependency.ComponentDependencyVersion;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.graph.KeySet;
import com.ellelia.simulator.graph.LinearInterpolator;
import com.ellelia.util.CopyUtil;
import org.junit.Test;

/**
 * Load-test scheduling: the virtual users of a ramping scenario are shared among the
 * profiles by weight, following the ramp over time.
 */
public class SimpleStaticProfileSchedulerTest {

  private static LinearInterpolator line(float startValue, float endValue) {
    KeySet keys = new KeySet();
    keys.addKey(new Key(0f, startValue));
    keys.addKey(new Key(10f, endValue));
    return new LinearInterpolator(keys);
  }

  @Test
  public void usersFollowTheRampAndAreSharedByWeight() throws Exception {
    SimpleStaticProfileScheduler scheduler =
        new SimpleStaticProfileScheduler(new SimpleStaticAgentScheduler(line(0f, 20f)));
    scheduler.addProfile("browse", line(1f, 1f));
    scheduler.addProfile("buy", line(3f, 3f));

    assertEquals(0, scheduler.getNumAgents("buy", 0f));
    assertEquals(2, scheduler.getNumAgents("browse", 5f));
    assertEquals(7, scheduler.getNumAgents("buy", 5f));
    assertEquals(5, scheduler.getNumAgents("browse", 10f));
    assertEquals(15, scheduler.getNumAgents("buy", 10f));
  }

  @Test
  public void uniformDelaysAlsoTakeOddValues() {
    Randomizer randomizer = Randomizer.newInstance(5);
    boolean odd = false;
    for (int i = 0; i < 1000 && !odd; i++) {
      odd = randomizer.nextUniform() % 2 == 1;
    }
    assertTrue(odd);
  }

  @Test
  public void varianceOfResponseTimesSummingPastFourBillionMs() {
    LongStats stats = new LongStats();
    for (int i = 0; i < 500000; i++) {
      stats.newValue(4000);
      stats.newValue(6000);
    }
    assertEquals(1000.0, stats.getStdDeviation(), 0.01);
  }

  @Test
  public void areaIsZeroBeforeTheFirstKey() {
    KeySet keys = new KeySet();
    keys.addKey(new Key(10f, 1f));
    keys.addKey(new Key(20f, 1f));

    assertEquals(0f, new LinearInterpolator(keys).getArea(5f), 0f);
  }

  @Test
  public void componentPreferencesKeepTheirDependencySources() throws Exception {
    ComponentDependencySource source = new ComponentDependencySource();
    source.getComponentDependency().setType("lib");
    source.getComponentDependency().setCdVersion(new ComponentDependencyVersion());
    source.setBaseLocation("deps");
    ComponentPreferences prefs = new ComponentPreferences(null);
    prefs.addDependencySource(source);

    assertEquals(prefs.getDependencySources(), CopyUtil.copy(prefs).getDependencySources());
  }
}
