package webtool.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelia.file.BaseFile;
import com.ellelia.java.javacc.Token;
import com.ellelia.reporting.StandardReportLogger;
import com.ellelia.reporting.TestMessage;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.SingleBatch;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppFeatureProvider;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import webtool.app.WebtoolApp;
import webtool.css.node.Identifier;
import webtool.css.node.Property;
import webtool.mime.MIMEManager;
import webtool.wizard.rules.Accessibility.CSS.FallbackFont;
import wizard.rule.EnforcerRuleSet;

/**
 * Static analysis: the wizard plug-in makes a rule enforcer from the shipped default rule
 * set, its engines read from the shipped node dictionaries; on one page it reports the FONT
 * element and the image without ALT text, on a clean page nothing.
 */
public class RuleEnforcerTest {

  private static MIMEManager mime;

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @BeforeClass
  public static void registerMimeTypes() {
    mime = MIMEManager.getDefault();
    AppFeatureProvider.addAppFeature(mime);
  }

  @AfterClass
  public static void unregisterMimeTypes() {
    AppFeatureProvider.removeAppFeature(mime);
  }

  @Test
  public void defaultRulesReportTheFontAndTheImageWithoutAlt() throws Exception {
    WizardPlugIn plugIn = new WizardPlugIn();
    plugIn.setInstallOK(false);
    File rules = new File(System.getProperty("install.root"), "rules/Default.rs");
    RuleEnforcer enforcer = plugIn.createSetEnforcer(new EnforcerRuleSet(new BaseFile(rules), null), null);
    assertEquals(new HashSet<String>(Arrays.asList("Deprecated FONT element: use style sheets instead",
        "Image without ALT attribute")), errors(enforcer, "<p><font color=red>Sale</font> <img src=a.gif></p>"));
    assertEquals(Collections.emptySet(), errors(enforcer, "<p>Sale <img src=a.gif alt=\"Logo\"></p>"
        + "<table><tr><th>Item</th><th>Price</th></tr><tr><td>Tea</td><td>2</td></tr></table>"));
  }

  @Test
  public void nestedBatchListsEachEnabledRuleOnce() throws Exception {
    WizardPlugIn plugIn = new WizardPlugIn();
    plugIn.setInstallOK(false);
    File rules = new File(System.getProperty("install.root"), "rules/Default.rs");
    RuleEnforcer enforcer = plugIn.createSetEnforcer(new EnforcerRuleSet(new BaseFile(rules), null), null);
    FileUsable page = new FileUsable(folder.newFile("a.html"));
    TopBatchContext top = TopBatchContext.create(enforcer, page, false, null);
    top.setToNewPosition();
    // A MelriRix personality left by an earlier test lists results per page list, and here none.
    Field melriRix = WebtoolApp.class.getDeclaredField("isMelriRix");
    melriRix.setAccessible(true);
    boolean wasMelriRix = melriRix.getBoolean(null);
    melriRix.setBoolean(null, false);
    try {
      BatchContext outer = enforcer.beginBatch(new SingleBatch(page), false, 1, null, null, top);
      enforcer.endBatch(enforcer.beginBatch(new SingleBatch(page), false, 1, null, null, outer), null, true);
      enforcer.endBatch(outer, null, true);
      assertEquals(4, ((RuleSummary) ((RuleEnforcerBatchContext) outer).getErrorSummary()).getRuleResults().size());
    } finally {
      melriRix.setBoolean(null, wasMelriRix);
      top.unlock();
    }
  }

  @Test
  public void oneGenericFamilyIsAFallbackFont() {
    assertTrue(new FallbackFont().containsFallbackFont(
        new Property(new Token(0, "font-family"), new Identifier(new Token(0, "serif")), false), null));
  }

  @Test
  public void ruleErrorGivesItsDescriptionUnderTheApiTestKey() {
    TestMessage msg = new StandardReportLogger().beginGroup("group").beginTest("test").beginMessage(2, "Other");
    new WizardError(new wizard.rule.Rule(null), null, 1, "Image without ALT attribute").addProperties(msg);
    assertEquals("Image without ALT attribute", msg.getAttribute("APITestMessage.ruleDescription"));
  }

  private Set<String> errors(RuleEnforcer enforcer, String body) throws Exception {
    File file = folder.newFile();
    file.delete();
    file = new File(file.getPath() + ".html");
    Files.write(file.toPath(), ("<html><head><title>Shop</title></head><body>" + body + "</body></html>")
        .getBytes(StandardCharsets.US_ASCII));
    FileUsable page = new FileUsable(file);
    TopBatchContext top = TopBatchContext.create(enforcer, page, false, null);
    top.setToNewPosition();
    try {
      BatchContext batch = enforcer.beginBatch(new SingleBatch(page), false, 1, null, null, top);
      ToolUtil.isSuccess(enforcer, page, batch, null);
      Set<String> errors = ((RuleEnforcerBatchContext) batch).getAllErrorMessagesForRegressionTest(false);
      enforcer.endBatch(batch, null, false);
      return errors;
    } finally {
      top.unlock();
    }
  }
}
