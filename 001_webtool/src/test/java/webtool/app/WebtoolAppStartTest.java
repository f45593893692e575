package webtool.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.ProxyPreferenceProvider;
import com.ellelia.proxy.ProxyUtil;
import com.ellelia.tool.Tool;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import webtool.gui.docking.DockingViewManager;
import webtool.gui.docking.MelriRixDockingLayoutFactory;

/**
 * The program's start from its command line: with the shipped site-testing
 * configuration and no licence, a run without a console reaches the licence check, prints the
 * machine-id message and stops. Built as an embedding host builds it, the application stops at
 * the same check with its plug-ins and a new user's tools loaded, and with the preferences a
 * former run saved.
 */
public class WebtoolAppStartTest {

  private static WebtoolApp app;

  /** The application built once behind the licence check, for the tests that need it. */
  static synchronized WebtoolApp embeddedApp() {
    if (app == null) {
      app = start();
    }
    return app;
  }

  /** Builds the application with the site-testing configuration and the further arguments. */
  private static WebtoolApp start(String... arguments) {
    // what the licence check stores goes under the build directory, as for the start above
    File home = new File("target/start-home");
    home.mkdirs();
    System.setProperty("user.home", home.getAbsolutePath());
    List<String> args = new ArrayList<String>(Arrays.asList("-config",
        new File("config/site-testing.xml").getAbsolutePath(), "-cmd"));
    args.addAll(Arrays.asList(arguments));
    return new WebtoolApp(args.toArray(new String[0]), true, true);
  }

  @Test
  public void newUserHasTheConfiguredDefaultTools() {
    TreeSet<String> names = new TreeSet<String>();
    for (Iterator<Tool> it = embeddedApp().getTools(); it.hasNext(); ) {
      names.add(it.next().getName());
    }
    assertEquals("[Check Links, Check Spelling, Enforce Rules, Search]", names.toString());
  }

  @Test
  public void savedPreferencesComeBackAtTheNextStart() throws Exception {
    File prefs = new File("target/start-home/prefs.wkp");
    prefs.delete();
    WebtoolApp first = start("-wkp", prefs.getPath());
    first.getWebtoolPreferences().setSMTPHost("mail.example.test");
    try {
      new CommandLineProcessor(first).processLateArguments(
          new String[] {"-proxy", "127.0.0.1:3128", "-do", "saveprefs"}, null);
      WebtoolApp next = start("-wkp", prefs.getPath());
      ProxyPreferenceProvider proxy = AppPreferenceProvider.getProxyPreferenceProvider();
      assertEquals("mail.example.test", next.getWebtoolPreferences().getSMTPHost());
      assertEquals("true 127.0.0.1:3128", proxy.getUseProxyValue() + " " + proxy.getHttpProxyHost() + ":"
          + proxy.getHttpProxyPort());
    } finally {
      AppPreferenceProvider.getProxyPreferenceProvider().setUseProxy(false);
      ProxyUtil.applyProxyConfiguration(null);
    }
  }

  /**
   * A -proxy value of a user and a host with no colon, and an empty argument: the first is
   * refused as unreadable proxy settings, the second taken as a file name, and the arguments after
   * them are still processed.
   */
  @Test
  public void aProxyWithoutColonAndAnEmptyArgumentDoNotStopTheCommandLine() {
    WebtoolApp app = embeddedApp();
    String[] args = {"-proxy", "user@proxy.example.test", "", "-do", "echotime"};
    final StringBuffer answers = new StringBuffer();
    WebtoolApp.pushMessageCollector(m -> answers.append(m.lookup("body")).append('\n'));
    try {
      new CommandLineProcessor(app).processLateArguments(args, new FileTypeInfo(app, args.length));
    } finally {
      WebtoolApp.popMessageCollector();
    }
    assertEquals(false, AppPreferenceProvider.getProxyPreferenceProvider().getUseProxyValue());
    assertTrue(answers.toString(), answers.toString().contains("Current time: "));
  }

  @Test
  public void theSiteTestingWindowLayoutHasAnIconEntryForEachView() {
    MelriRixDockingLayoutFactory layout = new MelriRixDockingLayoutFactory();
    new DockingViewManager(layout.getViews(), layout.getIcons());
  }

  @Test
  public void directSourceDependenciesAreFoundWhenTheBuildRootHasTargetClasses() throws Exception {
    File root = new File("target/dependency-root").getAbsoluteFile();
    new File(root, "target/classes").mkdirs();
    new File(root, "deps/a").mkdirs();
    Files.writeString(new File(root, "deps/a/A.java").toPath(), "package deps.a;\nimport webtool.util.*;\nclass A {}\n");
    System.setProperty("BLDROOT", root.getPath());
    try {
      assertEquals(Arrays.asList("webtool.util"), DependencyUtil.getDirectSourceDependencies("deps.a"));
    } finally {
      System.clearProperty("BLDROOT");
    }
  }

  @Test
  public void commandLineStartStopsAtTheLicenceCheck() throws Exception {
    File config = new File("config/site-testing.xml");
    assertTrue(config.getAbsolutePath(), config.isFile());
    File home = new File("target/start-home");
    home.mkdirs();
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Process process = runJava(output, 120, "-Duser.home=" + home.getAbsolutePath(),
        WebtoolApp.class.getName(), "-config", config.getPath(), "-cmd");
    String text = output.toString();
    assertTrue(text, text.contains(WebtoolConstants.get("machine.id.compound", "").trim()));
    assertNotEquals(text, 0, process.exitValue());
  }

  /**
   * Runs a main class in a JVM of its own, with the tests' class path and the java options the
   * program's start gives (run.sh), and waits for it to end; its output goes to output.
   */
  public static Process runJava(ByteArrayOutputStream output, int seconds, String... arguments)
      throws Exception {
    List<String> command = new ArrayList<String>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Djava.awt.headless=true", "-Dinstall.root=" + System.getProperty("install.root"),
        "--add-opens", "java.base/java.lang=ALL-UNNAMED",
        "--add-exports", "java.xml/com.sun.org.apache.xerces.internal.xni=ALL-UNNAMED",
        "--add-exports", "java.xml/com.sun.org.apache.xerces.internal.xni.parser=ALL-UNNAMED",
        "-cp", System.getProperty("java.class.path")));
    command.addAll(Arrays.asList(arguments));
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    Thread reader = new Thread(() -> {
      try {
        process.getInputStream().transferTo(output);
      } catch (java.io.IOException e) {
        // the process ended
      }
    });
    reader.start();
    boolean ended = process.waitFor(seconds, TimeUnit.SECONDS);
    if (!ended) {
      process.destroyForcibly();
    }
    reader.join();
    assertTrue("the run did not end: " + output, ended);
    return process;
  }
}
