package webtool.app;

import static org.junit.Assert.assertTrue;

import com.ellelia.file.BaseFile;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reports (job 36) behind the licence check: the link check of a local site with a broken link,
 * saved by savereport as a binary report and read back as the program opens one, and the
 * report pages of generatereport (a command only given with -genreport).
 */
public class ReportCommandsTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void binaryReportReadsBackAndGenerateReportWritesItsPages() throws Exception {
    File site = folder.newFolder("site");
    Files.write(new File(site, "index.html").toPath(),
        "<html><body><a href=\"missing.html\">m</a></body></html>".getBytes(StandardCharsets.UTF_8));
    WebtoolApp app = new WebtoolApp(new String[] {"-config", "config/site-testing.xml", "-cmd", "-genreport"}, true, true);
    assertTrue(app.execute("newproject -local=" + site + " \"-Check Links\""));
    File rpt = new File(folder.getRoot(), "links.rpt");
    assertTrue(app.execute("savereport \"-Check Links\" -binary " + rpt));
    StringWriter text = new StringWriter();
    app._openReport(new BaseFile(rpt), null).write(text);
    assertTrue(text.toString(), text.toString().contains("missing.html"));

    File pages = new File(folder.getRoot(), "pages");
    assertTrue(app.execute("generatereport " + pages));
    String links = new String(Files.readAllBytes(new File(pages, "links/index.html").toPath()), StandardCharsets.UTF_8);
    assertTrue(links, links.contains("missing.html"));
  }
}
