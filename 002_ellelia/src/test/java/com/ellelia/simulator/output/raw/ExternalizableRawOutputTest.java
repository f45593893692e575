package com.ellelia.simulator.output.raw;

import static org.junit.Assert.assertEquals;

import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.InstanceOutput;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.xml.XMLSerializationInput;
import com.ellelia.xml.XMLSerializationOutput;
import com.ellelia.xml.XMLSerializationOutputCreator;
import com.ellelia.xml.XMLUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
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

  @Test
  public void savedRunnableOutputConfigKeepsTheSizeLimit() throws Exception {
    RunnableOutputConfig config = new RunnableOutputConfig();
    config.setOutputLimitType(RunnableOutputConfig.OutputLimitType.SIZE_LIMIT);
    config.setLimitSizeKBValue(64);

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    XMLSerializationOutput out = new XMLSerializationOutput(bytes,
        new SerializationOutputContext("0", "0", new XMLSerializationOutputCreator(), "config"));
    config.writeOn(out);
    out.flush();
    String xml = bytes.toString("UTF-8") + XMLUtil.closeElement("config");

    RunnableOutputConfig read = RunnableOutputConfig.readFrom(new XMLSerializationInput(
        new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null));
    assertEquals(RunnableOutputConfig.OutputLimitType.SIZE_LIMIT, read.getOutputLimitType());
    assertEquals(64, read.getLimitSizeKBValue());
  }
}
