/*
 * Reads saved tests from a location and tracks the test that is currently open. readFrom does the
 * reading for every entry point: it picks an XML or a binary decoder and keeps a CRC32 of the
 * bytes it pulls from the file. importTest may offer to open a project the file refers to and then
 * reread the test into it. load first closes any open tree panel, then reads, records and shows
 * the test. The open test is found by scanning the console's tabs for a tree panel, with a static
 * field as the fallback when there is no UI.
 */
package webtool.test;

import com.ellelia.app.App;
import com.ellelia.file.BaseFile;
import com.ellelia.gui.Console;
import com.ellelia.gui.GuiConstants;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.CancelException;
import com.ellelia.util.DeserializationListener;
import com.ellelia.util.DeserializationListenerProviderStream;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.NullOutputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLSerializationInput;
import com.ellelia.xml.XMLSerializationUtil;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.file.Loader;
import webtool.gui.WebtoolConsole;
import webtool.project.WebProject;

public class TestOpenUtil {

  private static final String OPEN = WebtoolConstants.get("open");

  private static final String PROJECT_FILES = WebtoolConstants.get("project.files");

  /**
   * Holds the loaded test when the app has no UI; getOpenTest returns it only when no tree panel
   * is found among the console tabs.
   */
  private static Test openTest = null;

  /**
   * Returns null when a project is open but has no suite. Otherwise it reads with a Loader marked
   * "importing" and, if the read recorded a non-empty projectPath, asks the user. Yes opens that
   * project, rereads the test into its suite and returns null. No returns the test as read.
   * Cancel, or a CancelException, returns null.
   */
  public static Test importTest(BaseLocation theFile, Branch parent) throws IOException, ClassNotFoundException {
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    WebProject project = (app == null ? null : app.getProject());
    TestSuite suite = null;
    if (project != null) {
      suite = project.getTests(false);
      if (suite == null) {
        String NL_UNEXPECTED = "Unexpected null TestSuite!";
        AppLogger.firewall(NL_UNEXPECTED);
        return null;
      }
    }

    Loader loader = new Loader();
    loader.putData("importing", new Boolean(true));
    // The Loader is registered only while reading, and the finally block removes it even when the
    // read throws.
    AppFeatureProvider.addAppFeature(loader);
    Test test = null;
    try {
      test = readFrom(theFile, parent);
    } finally {
      AppFeatureProvider.removeAppFeature(loader);
    }

    try {
      String projectPath = (String) loader.getData("projectPath");
      if (app != null && projectPath != null && projectPath.length() > 0) {
        final int ret = JOptionPane.showConfirmDialog(app.getWebtoolConsole(), GuiConstants
            .get("update.project.with.reference"), GuiConstants.get("replace.current.project"),
            JOptionPane.YES_NO_CANCEL_OPTION);
        switch (ret) {
          case JOptionPane.YES_OPTION:
            File projectFile;
            // A local file resolves projectPath against its own directory, so "../p.proj" next to
            // "/a/b/t.xml" gives "/a/p.proj"; any other location uses the path as given.
            if (theFile instanceof BaseFile) {
              projectFile = new File(((BaseFile) theFile).getFile().getParentFile(),
                  projectPath);
            } else {
              AppLogger.firewall("");
              projectFile = new File(projectPath);
            }
            app.openProject(new BaseFile(projectFile));
            project = app.getProject();
            if (project != null) {
              // Registered again because the test is reread against the newly opened project.
              AppFeatureProvider.addAppFeature(loader);
              try {
                test = readFrom(theFile, parent);
              } finally {
                AppFeatureProvider.removeAppFeature(loader);
              }
              project.setFile((BaseLocation) null);
              // suite was taken from the project open before the import, so this step runs only if
              // one existed; it is moved under the new project.
              if (suite != null) {
                suite.setParentBranch(project);
                suite.addTest(test);
                project.setTests(suite);
                suite.show(false);
              }
              // Nothing is returned once the test has been reloaded into the opened project.
              test = null;
            } else {
              String NL_NULL = "Null project!";
              AppLogger.firewall(NL_NULL);
            }
            break;
          case JOptionPane.NO_OPTION:
            break;
          case JOptionPane.CANCEL_OPTION:
            test = null;
            break;
          default:
            String NL_UNEXPECTED = "Unexpected option: ";
            AppLogger.firewall(NL_UNEXPECTED + ret);
            break;
        }
      }
    } catch (CancelException e) {
      test = null;
    }

    return test;
  }

  /**
   * Throws InterruptedException when an open panel refuses to close, so the caller can abort
   * before anything is read.
   */
  public static Test load(BaseLocation theFile, Branch parent) throws InterruptedException,
      IOException, ClassNotFoundException {

    TestTreePanel existing = getOpenTestTreePanel();
    if (existing != null && !existing.close()) {
      throw new InterruptedException();
    }

    Test test = readFrom(theFile, parent);

    // Add to list of recently opened files.
    TestPlugIn plugIn = (TestPlugIn) App.getAppPlugIn(TestPlugIn.class);
    if (plugIn != null) {
      plugIn.addRecentFile(theFile);
    }

    if (App.getApp().hasUI()) {
      Console console = App.getAppConsole();
      if (console != null) {
        test.show();
      }

      // Compute checksum, waiting no longer than 5s.
      updateChecksum(test);
      if (console != null) {
        WebtoolApp.getWebtoolApp().setOpenTestFile(theFile);
        console.updateTitle();
      }

    } else {
      openTest = test;
    }

    return (test);
  }

  /**
   * The CheckedInputStream sits under the BufferedInputStream, so the CRC covers every byte pulled
   * into the buffer, which can include read-ahead past what the decoder used. A stream that
   * XMLSerializationUtil recognizes as XML gets the XML reader; any other gets the binary one with
   * the system preference class loader. The file stream is closed on every path.
   */
  public static Test readFrom(BaseLocation theFile, Branch parent)
      throws IOException, ClassNotFoundException {
    InputStream fileStream = theFile.openInputStream();
    Test test = null;
    SerializationInput in = null;
    try {
      CRC32 crc = new CRC32();
      BufferedInputStream inputStream = new BufferedInputStream(new CheckedInputStream(fileStream,
          crc));
      DeserializationListener listener = new BaseFileSetter(theFile);
      if (XMLSerializationUtil.isXMLStream(inputStream)) {
        in = new XMLSerializationInput(inputStream, listener);
      } else {
        in = new DeserializationListenerProviderStream(inputStream, AppPreferenceProvider
            .getSystemPropertiesPreferenceProvider().getClassLoader(), listener);
      }

      // The location stays registered only for the duration of Test.readFrom; the finally block
      // unregisters it even on failure.
      BaseLocationUtil.addRegisteredBaseLocation(theFile);
      try {
        test = (Test) Test.readFrom(in, parent);
      } finally {
        BaseLocationUtil.removeRegisteredBaseLocation();
      }
      test.checksum = crc.getValue();
    } catch (UnsupportedVersion uv) {
      // Before rethrowing, the exception is given the stream it failed on so it can record the
      // version that was expected.
      uv.setExpectedVersion(in);
      throw uv;
    } finally {
      fileStream.close();
    }

    if (test != null) {
      test.refreshNamedObjects();
    }
    return (test);
  }

  /**
   * Writes the test through a CRC32 into a discarding stream on a separate thread and waits at
   * most 5000 ms. After a timeout or interrupt the thread keeps running and may set checksum
   * later. An IOException is logged and leaves checksum unchanged.
   */
  private static void updateChecksum(final Test test) {
    Thread t = new Thread() {

      @Override
      public void run() {
        try {
          CRC32 crc = new CRC32();
          SerializationOutput out = new ObjectSerializationOutputStream(new CheckedOutputStream(
              new NullOutputStream(), crc));
          try {
            TestSaveUtil.testWriteOn(test, out);
          } finally {
            out.close();
          }
          test.checksum = crc.getValue();
        } catch (IOException e) {
          AppLogger.logException(e);
        }
      }
    };
    t.start();
    try {
      t.join(5000L);
    } catch (InterruptedException e) {
      // Stop waiting when interrupted.
    }
  }

  /**
   * Clears the static test first, so it is cleared even when this returns false; false means a
   * panel exists and refused to close.
   */
  public static boolean closeOpenTestSuites() {
    boolean ret = true;
    openTest = null;
    TestTreePanel panel = getOpenTestTreePanel();
    if (panel != null && !panel.close()) {
      ret = false;
    }

    return ret;
  }

  /**
   * Returns the open panel only when its test has a non-null file equal to the given one;
   * otherwise null.
   */
  public static TestTreePanel getTestTreePanel(BaseLocation file) {
    TestTreePanel panel = getOpenTestTreePanel();
    if (panel != null) {
      BaseLocation testFile = panel.getTest().getFile();
      if (testFile != null && Util.equals(testFile, file)) {
        return panel;
      }
    }
    return null;
  }

  public static Test getOpenTest() {
    TestTreePanel panel = getOpenTestTreePanel();
    if (panel != null) {
      return panel.getTest();
    }
    return openTest;
  }

  /**
   * Walks the console tabs in order and unwraps a scroll pane to its view. The first tab that
   * provides a panel wins; if there is no console feature or no such tab, the result is null.
   */
  public static TestTreePanel getOpenTestTreePanel() {
    WebtoolConsole console = (WebtoolConsole) AppFeatureProvider
        .getAppFeature(WebtoolConsole.class);
    if (null != console) {
      for (Iterator< ? > tabs = console.tabIterator(); tabs.hasNext();) {
        Component comp = (Component) tabs.next();
        if (comp instanceof JScrollPane) {
          comp = ((JScrollPane) comp).getViewport().getView();
        }
        if (comp instanceof TestTreePanelUsableProvider) {
          return ((TestTreePanelUsableProvider) comp).getPanel();
        }
      }
    }

    return null;
  }

  public static void setOpenTest(Test test) {
    openTest = test;
  }

  /**
   * Returns quietly if the open panel refuses to close. A null location means nothing was chosen;
   * a chosen file is handed to the test plug-in, which does the opening.
   */
  public static void open() throws IOException, ClassNotFoundException {
    TestTreePanel existing = getOpenTestTreePanel();
    if (existing != null && !existing.close()) {
      return;
    }

    BaseLocationChooser chooser = new BaseLocationChooser(OPEN, "projects", 1);
    chooser.addChoosableFileFilter(createFileFilter());

    BaseLocation location = chooser.getSelectedLocation();
    if (location != null) {
      TestPlugIn plugIn = (TestPlugIn) App.getAppPlugIn(TestPlugIn.class);
      if (plugIn != null) {
        plugIn.openFile(location);
      } else {
        AppLogger.firewall("Could not find test plugin!");
      }
    }
  }

  /**
   * Matches files with the test extension and labels the filter with the localized project-files
   * text.
   */
  public static ExtensionFileFilter createFileFilter() {
    return new ExtensionFileFilter(Test.NL_EXTENSION, PROJECT_FILES);
  }

}
