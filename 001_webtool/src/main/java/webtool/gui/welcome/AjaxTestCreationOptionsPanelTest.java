/*
 * JUnit tests that the options panel adds a protocol to the first starting URL, both in
 * getStartingURL and in the config after apply. setUp loads the common native libraries unless
 * they are already loaded.
 */
package webtool.gui.welcome;

import com.ellelia.nativecode.NativeRegistry;
import com.ellelia.test.TestCase;

import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestSuite;

import webtool.app.NativeLibraryUtil;

public class AjaxTestCreationOptionsPanelTest extends TestCase {

  public AjaxTestCreationOptionsPanelTest(final String name) {
    super(name);
  }

  protected void setUp() throws Exception {
    super.setUp();
    if (!NativeRegistry.dll.wasLoaded())
      NativeLibraryUtil.loadCommonLibraries();
  }

  public void testGetStartingURL() {
    String adjustedURL = "http://toad";
    AjaxTestOptions options = new AjaxTestOptions();
    // The list passed to the options becomes the combo's URL list, with "toad" as its only and
    // selected entry.
    Vector startUrls = new Vector();
    startUrls.add("toad");
    options.setStartingUrls(startUrls);
    // Built with a null wizard control, so the panel is never shown in a wizard.
    AjaxTestCreationOptionsPanel panel = new AjaxTestCreationOptionsPanel(null, options);
    assertEquals(adjustedURL, panel.getStartingURL());
    panel.apply();
    AjaxTestConfiguration config = panel.getConfigs();
    assertEquals(adjustedURL, config.getStartURL());
    startUrls.setElementAt("//toad", 0);
    panel = new AjaxTestCreationOptionsPanel(null, options);
    assertEquals(adjustedURL, panel.getStartingURL());
    panel.apply();
    config = panel.getConfigs();
    assertEquals(adjustedURL, config.getStartURL());
  }

  public static Test suite() {
    return new TestSuite(AjaxTestCreationOptionsPanelTest.class);
  }

  public static void main(String[] args) {
    start(AjaxTestCreationOptionsPanelTest.class, args);
  }
}
