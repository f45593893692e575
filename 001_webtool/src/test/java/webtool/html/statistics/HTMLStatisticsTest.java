package webtool.html.statistics;

import static org.junit.Assert.assertTrue;

import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.tool.FileUsable;
import java.io.File;
import java.nio.file.Files;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import webtool.app.WebtoolApp;

/**
 * HTML statistics as a tool button runs them on a directory, behind the licence check:
 * the tool goes over each page of the directory and counts its tags.
 */
public class HTMLStatisticsTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void toolButtonOnADirectoryCountsEachPage() throws Exception {
    new WebtoolApp(new String[] {"-config", "config/site-testing.xml", "-cmd"}, true, true);
    File dir = folder.newFolder("site");
    Files.write(new File(dir, "a.html").toPath(), "<html><body><a href=\"b.html\">b</a></body></html>".getBytes("UTF-8"));
    Files.write(new File(dir, "b.html").toPath(), "<html><body><p>b</p></body></html>".getBytes("UTF-8"));

    HTMLStatistics tool = new HTMLStatistics();
    assertTrue(BatchExecutor.apply(tool, new FileUsable(dir)));
    // the counts are written on the event thread
    SwingUtilities.invokeAndWait(() -> { });
    SwingUtilities.invokeAndWait(() -> { });
    String text = ((TextResultWindow) tool.getResultWindow()).getText();
    assertTrue(text, text.startsWith("Total pages 2\nTotal tags 6"));
  }
}
