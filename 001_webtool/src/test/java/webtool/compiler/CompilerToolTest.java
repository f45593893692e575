package webtool.compiler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.DefaultPreferenceProvider;
import com.ellelia.preferences.DefaultScriptingPreferenceProvider;
import com.ellelia.preferences.PreferenceProvider;
import com.ellelia.preferences.ScriptingPreferenceProvider;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Logger;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import webtool.soap.ApiTestingTest;

/**
 * The compiler tool: a Java source given to the tool is compiled by the javac named in
 * the scripting preferences when the batch ends, and a source that does not compile fails the
 * batch.
 */
public class CompilerToolTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final PreferenceProvider saved = AppPreferenceProvider.getProvider();

  /** The scripting preferences as a user sets them: this JDK's home, and a javac class path. */
  @Before
  public void setJavaPreferences() {
    final ScriptingPreferenceProvider scripting = new DefaultScriptingPreferenceProvider() {
      @Override
      public String getJavaHome() {
        return System.getProperty("java.home");
      }

      @Override
      public String getJavacPath() {
        return System.getProperty("java.home");
      }
    };
    AppPreferenceProvider.setProvider(new DefaultPreferenceProvider() {
      @Override
      public ScriptingPreferenceProvider getScriptingPreferenceProvider() {
        return scripting;
      }
    });
  }

  @After
  public void restorePreferences() {
    AppPreferenceProvider.setProvider(saved);
  }

  @Test
  public void compilesTheSourceFileItIsGiven() throws Exception {
    assertTrue(compile("Hello", "public class Hello { }"));
    assertTrue(new File(folder.getRoot(), "Hello.class").exists());
  }

  @Test
  public void failsOnASourceThatDoesNotCompileAndShowsWhy() throws Exception {
    Logger logger = AppLogger.getLogger();
    List<Object> shown = new Vector<Object>();
    AppLogger.setLogger(ApiTestingTest.showingTo(shown));
    try {
      assertFalse(compile("Broken", "public class Broken { Missing m; }"));
    } finally {
      AppLogger.setLogger(logger);
    }
    assertTrue(shown.toString(), shown.toString().contains("error: cannot find symbol"));
    assertFalse(new File(folder.getRoot(), "Broken.class").exists());
  }

  /** Gives the tool one source file in a batch and returns the batch's result. */
  private boolean compile(String name, String source) throws Exception {
    File file = folder.newFile(name + ".java");
    Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
    CompilerTool tool = new CompilerTool();
    BatchContext batch = tool.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    assertTrue(tool.isSuccess(tool.apply(new FileUsable(file), batch, null)));
    return tool.endBatch(batch, null, true);
  }
}
