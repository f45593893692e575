package com.ellelia.monitor.snmp.composites;

import static org.junit.Assert.assertEquals;

import com.ellelia.monitor.Counter;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

/**
 * Composite SNMP counters saved with a monitor and read back.
 */
public class SNMPCompositeCounterTest {

  @Test
  public void readCounterKeepsItsName() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectSerializationOutputStream out = new ObjectSerializationOutputStream(bytes);
    new SNMPCompositeCounter("/CPU", "Utilization", null).writeOn(out);
    out.close();

    Counter read = Counter.readFrom(
        new ObjectSerializationInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
    assertEquals("Utilization", read.toString());
  }
}
