package com.ellelia.simulator.output.raw;

import static org.junit.Assert.assertEquals;

import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.InstanceOutput;
import java.util.Iterator;
import org.junit.Test;

/**
 * Raw report output: the instances of every collected cluster are visited, even past a cluster
 * that holds none.
 */
public class ExternalizableRawOutputTest {

  private static ClusterOutput cluster(String... instanceIDs) {
    ClusterOutput cluster = new ClusterOutput();
    for (String id : instanceIDs) {
      cluster.addOutput(new InstanceOutput(id));
    }
    return cluster;
  }

  @Test
  public void instancesAfterAnEmptyClusterAreVisited() throws Exception {
    MemoryRawOutput output = new MemoryRawOutput();
    output.addOutput(cluster("agent1"));
    output.addOutput(cluster());
    output.addOutput(cluster("agent2"));

    int count = 0;
    for (Iterator<RawInstanceOutput> iter = output.getIterator(0); iter.hasNext(); iter.next()) {
      count++;
    }
    assertEquals(2, count);
  }
}
