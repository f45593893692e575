package webtool.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ellelia.jtest.rulewizard.RuleWizardApp;
import com.ellelia.util.AppFeatureProvider;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.stream.Stream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import webtool.rulewizard.EngineManager;
import webtool.rulewizard.RuleFileCreator;
import webtool.rulewizard.RuleViewWindow;
import webtool.rulewizard.RuleWizardPlugIn;
import webtool.rulewizard.SiteRulerViewer;
import wizard.autocreate.AutoCreationContext;
import wizard.node.DictionaryServer;
import wizard.rule.NodeComponent;
import wizard.rule.NumberComponent;
import wizard.rule.OutputComponent;
import wizard.rule.RuleComponent;
import wizard.rule.WizardLicense;
import wizard.rule.gui.DefaultRuleViewerUI;
import wizard.rule.gui.RuleUIProperties;

/**
 * The rule wizard, behind the licence check: the app is made as a host makes it and its
 * command line is then processed as the program does. -ruledocs documents the shipped rules, a
 * shipped rule opens with its tree, and the asked-for rule creation stays read-only.
 */
public class RuleWizardAppTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void documentsAndOpensShippedRulesReadOnly() throws Exception {
    File home = new File("target/rulewizard-home");
    home.mkdirs();
    System.setProperty("user.home", home.getAbsolutePath());
    Path shipped = new File(System.getProperty("install.root"), "rules").toPath();
    File rules = folder.newFolder("rules");
    try (Stream<Path> files = Files.walk(shipped)) {
      for (Path p : (Iterable<Path>) files::iterator) {
        if (Files.isRegularFile(p)) {
          Path copy = rules.toPath().resolve(shipped.relativize(p).toString());
          Files.createDirectories(copy.getParent());
          Files.copy(p, copy);
        }
      }
    }
    RuleWizardApp app = new RuleWizardApp(new String[] {"-config", "config/rule-wizard.xml", "-cmd"}, true);
    new CommandLineProcessor(app).processLateArguments(new String[] {"-ruledir", rules.getPath(), "-ruledocs",
        "-rulewizard", WizardLicense.enablingString()}, null);

    assertTrue(app.execute("updateRuleDocs"));
    String docs = new String(Files.readAllBytes(new File(rules, "ruledocs.htm").toPath()), StandardCharsets.UTF_8);
    assertTrue(docs, docs.contains("Images need ALT text") && docs.contains("Avoid the FONT element"));

    wizard.rule.Rule rule = wizard.rule.Rule.getRule(new File(rules, "Accessibility/HTML/ImageAlt.rule"));
    NodeComponent img = (NodeComponent) rule.getRuleFragment().getChildren().nextElement();
    assertEquals("IMG", img.getTypes().firstElement().getName());
    Enumeration<RuleComponent> parts = img.getChildren();
    assertEquals("alt", ((NumberComponent) parts.nextElement()).getProperty());
    assertEquals("Image without ALT attribute", ((OutputComponent) parts.nextElement()).getBody());

    assertTrue(WizardLicense.isReadOnly());
    assertNull(AppFeatureProvider.getAppFeature(RuleFileCreator.class));
    RuleWizardPlugIn plugIn = RuleWizardPlugIn.getPlugIn();
    SiteRulerViewer viewer = new SiteRulerViewer(plugIn, new DefaultRuleViewerUI(new RuleUIProperties(plugIn)),
        plugIn, AppFeatureProvider.getAppFeature(EngineManager.class), rule.getRuleFragment());
    assertFalse(new RuleViewWindow(viewer, plugIn, null).allowSave());
  }

  /** -autocreate reads the sample with the shipped HTML dictionary, which must allow auto-creation. */
  @Test
  public void autoCreatesARuleFromAnHtmlSample() throws Exception {
    AutoCreationContext context = new DictionaryServer(System.getProperty("install.root") + "/lib")
        .getDictionary("HTML").createAutoCreationContext();
    context.setSample("<img src=\"a.gif\">");
    context.createRule();
    NodeComponent img = (NodeComponent) context.getRule().getRuleFragment().getChildren().nextElement();
    assertEquals("IMG", img.getTypes().firstElement().getName());
  }
}
