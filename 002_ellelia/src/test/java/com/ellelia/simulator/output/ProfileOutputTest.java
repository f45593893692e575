package com.ellelia.simulator.output;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/**
 * XML export of a load test report: each profile is named by its profile name.
 */
public class ProfileOutputTest {

  @Test
  public void xmlNamesTheProfile() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ProfileOutput("checkout").toXML(new PrintStream(bytes, true), "");
    String xml = bytes.toString();
    assertTrue(xml, xml.contains("<ProfileOutput id='checkout'>"));
  }
}
