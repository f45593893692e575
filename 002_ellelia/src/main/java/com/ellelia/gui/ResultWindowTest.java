/*
 * Tests which report flags ResultWindow.createWriteContext sets on the WriteContext it builds from
 * a ReportConfig and a file. setUp installs a minimal App as the global application before each
 * test, and tearDown removes it afterwards.
 */
package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.app.Preferences;
import com.ellelia.file.WriteContext;
import com.ellelia.test.TestCase;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Message;

import java.awt.Image;
import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

/** Tests creation of result window write contexts. */
public class ResultWindowTest extends TestCase {
  private App app;

  public ResultWindowTest(final String name) {
    super(name);
  }

  @Override
  public void setUp() throws Exception {
    super.setUp();
    // Of the overrides, only getName returns a value; the rest do nothing or return null for
    // preferences, console and icon.
    app = new App(true, false) {
      @Override
      public void post(final Message message) {
      }

      @Override
      public String getName() {
        return "MelriRix";
      }

      @Override
      public void clear() {
      }

      @Override
      public Preferences getPreferences() {
        return null;
      }

      @Override
      public BaseLocation getPreferencesFile() {
        return null;
      }

      @Override
      public void releaseLicenseServerLicense() {
      }

      @Override
      public Image getAppIcon() {
        return null;
      }

      @Override
      public Console getConsole() {
        return null;
      }
    };
    App.setApp(app);
  }

  @Override
  public void tearDown() throws Exception {
    super.tearDown();
    // Clearing the global App after the superclass teardown keeps this test's App out of later
    // tests.
    App.setApp(null);
    app = null;
  }

  /**
   * Tests the report settings of write contexts created from report configs.
   */
  public void test63631() throws Exception {
    ReportConfig config = new ReportConfig("Test", 0, 0, false);

    File file = new File("c:\\test.html");

    WriteContext writeContext = ResultWindow.createWriteContext(config, file);

    // With both numeric ReportConfig arguments at 0, all three report flags come out true.
    assertTrue(writeContext.getMelriRixDevelopmentReport());
    assertTrue(writeContext.getManagerReport());
    assertTrue(writeContext.getReportAllTraffic());

    config = new ReportConfig("Test", 1, 1, false);

    writeContext = ResultWindow.createWriteContext(config, file);

    // With both at 1, the development report stays on while the manager and all-traffic reports
    // turn off.
    assertTrue(writeContext.getMelriRixDevelopmentReport());
    assertFalse(writeContext.getManagerReport());
    assertFalse(writeContext.getReportAllTraffic());

  }

  /**
   * Creates the TestSuite.
   */
  public static Test suite() {
    // TestSuite(Class) collects each public test method of this class.
    return new TestSuite(ResultWindowTest.class);
  }

  /**
   * Executes a suite of unit tests.
   */
  public static void main(final String[] args) {
    start(ResultWindowTest.class, args);
  }

}
