/*
 * Installs a preference provider whose scripting preferences point at the running JDK and writes a
 * minimal Hello.java into a temporary folder. The file is then passed through the compiler tool's
 * batch: begin, apply and end. The class file is checked for beside the source only after endBatch
 * returns. The saved provider is restored after each test.
 */
package webtool.compiler;

import static org.junit.Assert.assertTrue;

import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.DefaultPreferenceProvider;
import com.ellelia.preferences.DefaultScriptingPreferenceProvider;
import com.ellelia.preferences.PreferenceProvider;
import com.ellelia.preferences.ScriptingPreferenceProvider;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.TopBatchContext;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The compiler tool (job 34): a Java source given to the tool is compiled by the javac named in
 * the scripting preferences when the batch ends.
 */
public class CompilerToolTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The field is captured when the test instance is built, before the test replaces the global
   * provider.
   */
  private final PreferenceProvider saved = AppPreferenceProvider.getProvider();

  @After
  public void restorePreferences() {
    // AppPreferenceProvider holds one provider for the whole process, so restoring it keeps later
    // tests from seeing this test's scripting settings.
    AppPreferenceProvider.setProvider(saved);
  }

  @Test
  public void compilesTheSourceFileItIsGiven() throws Exception {
    // The scripting preferences as a user sets them: this JDK's home, and a javac class path.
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
    File source = folder.newFile("Hello.java");
    Files.write(source.toPath(), "public class Hello { }".getBytes(StandardCharsets.UTF_8));

    CompilerTool tool = new CompilerTool();
    BatchContext batch = tool.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    assertTrue(tool.isSuccess(tool.apply(new FileUsable(source), batch, null)));
    tool.endBatch(batch, null, true);

    assertTrue(new File(folder.getRoot(), "Hello.class").exists());
  }
}
