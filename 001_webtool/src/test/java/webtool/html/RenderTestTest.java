package webtool.html;

import static org.junit.Assert.assertEquals;

import com.ellelia.gui.BatchExecutor;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import webtool.app.WebtoolApp;

/**
 * Render test behind the licence check: run on a scanned project, the tool reads each
 * page and reports its tag problems.
 */
public class RenderTestTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void reportsTheTagProblemsOfAScannedPage() throws Exception {
    File site = folder.newFolder("site");
    Files.write(new File(site, "index.html").toPath(), "<html><body><table><tr><td>x</body></html>"
        .getBytes(StandardCharsets.US_ASCII));
    System.setProperty("user.home", folder.newFolder("home").getPath());
    WebtoolApp app = new WebtoolApp(new String[] {"-config", "config/site-testing.xml", "-cmd", "-genreport"},
        true, true);
    assertEquals(true, app.execute("newproject -local=" + site));
    BatchExecutor.apply(new RenderTest(), app.getProject());
    File report = new File(folder.getRoot(), "report.txt");
    assertEquals(true, app.execute("savereport \"-RenderTest\" -text " + report));
    assertEquals("index.html  <TABLE> must have matching end tag </TABLE>.",
        new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8).trim());
  }
}
