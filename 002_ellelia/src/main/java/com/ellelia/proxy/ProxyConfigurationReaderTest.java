/*
 * JUnit test that checks ProxyConfigurationReader rejects a configuration-script file URL it
 * cannot open; suite() and main() let the test run on its own.
 */
package com.ellelia.proxy;

import com.ellelia.test.TestCase;

import java.io.FileNotFoundException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests {@link ProxyConfigurationReader}.
 *
 */
public class ProxyConfigurationReaderTest extends TestCase {

  private static final String NL_MESSED_UP_PATH = "file://c:\\some\\messed\\up\\path\\proxy.pac";

  public ProxyConfigurationReaderTest(String name) {
      super(name);
  }

  public void testBadConfiguratonScriptURL() throws Exception {
    FileNotFoundException fnfe = null;
    // fnfe stays null unless the constructor throws FileNotFoundException, so the assertion fails
    // if the bad URL is accepted.
    try {      
      new ProxyConfigurationReader(NL_MESSED_UP_PATH);
    }
    catch (FileNotFoundException e) {
      fnfe = e;
    }
    assertNotNull(fnfe);
  }

  // Running test

  public static Test suite() {
    return new TestSuite(ProxyConfigurationReaderTest.class);
  }

  public static void main(String args[]) {
    start(ProxyConfigurationReaderTest.class, args);
  }

}
