package webtool.spelltool;

import static org.junit.Assert.assertEquals;

import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.spellcheck.AppUserWordDictionaryProvider;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.SingleBatch;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;
import java.awt.Component;
import java.awt.Container;
import com.ellelia.util.DataSerializationInputStream;
import com.ellelia.util.DataSerializationOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import javax.swing.JList;
import javax.swing.JSplitPane;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import webtool.app.DictionaryPreferences;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolPreferences;
import webtool.spelltool.gui.DictionaryPanel;
import webtool.tool.ErrorOutputBatchContext;

/**
 * Spell checking, behind the licence check: against the shipped master dictionary the
 * tool reports the two misspelt words of a page, and no longer the one added to the user
 * dictionary; the dictionary preferences read back as written.
 */
public class SpellToolTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** The tool reads the application's preferences: the application is made as a host makes it. */
  @BeforeClass
  public static void startTheApplicationBehindTheLicenceCheck() {
    File home = new File("target/spell-home");
    home.mkdirs();
    System.setProperty("user.home", home.getAbsolutePath());
    new WebtoolApp(new String[] {"-config", "config/site-testing.xml", "-cmd"}, true, true);
  }

  @Test
  public void reportsTheMisspellingsNotInTheUserDictionary() throws Exception {
    File page = folder.newFile("shop.html");
    Files.write(page.toPath(), ("<html><head><title>Our shop</title></head><body><p>We sell flowers and "
        + "recieve orders every mornning.</p></body></html>").getBytes(StandardCharsets.US_ASCII));
    SpellTool tool = new SpellTool();
    assertEquals(set("recieve", "mornning"), misspellings(tool, page));
    AppUserWordDictionaryProvider.getUserDictionary().add("mornning",
        AppPreferenceProvider.getDictionaryPreferenceProvider().getAllowableChars());
    assertEquals(set("recieve"), misspellings(tool, page));
  }

  @Test
  public void dictionaryPreferencesReadUnderAnotherParent() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataSerializationOutputStream out = new DataSerializationOutputStream(bytes);
    ((DictionaryPreferences) AppPreferenceProvider.getDictionaryPreferenceProvider()).writeOn(out);
    out.flush();
    DictionaryPreferences read = DictionaryPreferences.readFrom(
        new DataSerializationInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
    assertEquals(AppPreferenceProvider.getDictionaryPreferenceProvider().getAllowableChars(), read.getAllowableChars());
  }

  /** The panel of a preferences node shows the node's own user dictionary, its parent's too. */
  @Test
  public void dictionaryPanelShowsEachNodesOwnUserDictionary() throws Exception {
    WebtoolPreferences parent = new WebtoolPreferences(WebtoolApp.getWebtoolApp(), true);
    WebtoolPreferences child = new WebtoolPreferences(WebtoolApp.getWebtoolApp(), true);
    ((DictionaryPreferences) parent.getDictionaryPreferenceProvider()).getUserWordDictionary().add("zorble", "");
    child.setParent(parent);
    JSplitPane split = (JSplitPane) new DictionaryPanel(child).getComponent(0);
    firstList(split.getLeftComponent()).setSelectedIndex(0);
    assertEquals("zorble", firstList(split.getRightComponent()).getModel().getElementAt(0));
  }

  private static JList firstList(Component component) {
    if (component instanceof JList) {
      return (JList) component;
    }
    for (Component child : ((Container) component).getComponents()) {
      JList list = firstList(child);
      if (list != null) {
        return list;
      }
    }
    return null;
  }

  private static Set<String> set(String... words) {
    Set<String> set = new HashSet<String>();
    for (String word : Arrays.asList(words)) {
      set.add(new Misspelling(word, true).getMessage());
    }
    return set;
  }

  private static Set<String> misspellings(SpellTool tool, File file) throws Exception {
    FileUsable page = new FileUsable(file);
    TopBatchContext top = TopBatchContext.create(tool, page, false, null);
    top.setToNewPosition();
    try {
      BatchContext batch = tool.beginBatch(new SingleBatch(page), false, 1, null, null, top);
      ToolUtil.isSuccess(tool, page, batch, null);
      Set<String> errors = ((ErrorOutputBatchContext) batch).getAllErrorMessagesForRegressionTest(false);
      tool.endBatch(batch, null, false);
      return errors;
    } finally {
      top.unlock();
    }
  }
}
