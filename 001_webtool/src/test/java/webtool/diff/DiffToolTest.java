package webtool.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ellelia.file.Difference;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.RelativeLocation;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import webtool.diff.examxml.OutputFileProcessor;

/**
 * The diff tool: a file compared line by line, and as XML, against its control file.
 */
public class DiffToolTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void textModePassesTheSameLinesAndFailsAChangedLine() throws Exception {
    File control = write("control.txt", "alpha\nbeta\ngamma\n");
    assertTrue(diff(DiffTool.TEXT, control, write("same.txt", "alpha\nbeta\ngamma\n")));
    assertFalse(diff(DiffTool.TEXT, control, write("changed.txt", "alpha\nBETA\ngamma\n")));
  }

  @Test
  public void xmlModeFindsAChangedElementValue() throws Exception {
    File control = write("control.xml", "<order><qty>3</qty></order>");
    assertTrue(diff(DiffTool.XML, control, write("same.xml", "<order>\n  <qty>3</qty>\n</order>")));
    assertFalse(diff(DiffTool.XML, control, write("changed.xml", "<order><qty>4</qty></order>")));
  }

  @Test
  public void xmlModeFailsWhenOnlyAnEarlierDifferenceHasAMessage() throws Exception {
    // The last difference is nested XML text that differs only in spacing, so it has no message.
    File control = write("control2.xml", "<order><a x=\"1\"/><qty>&lt;v&gt;1&lt;/v&gt;</qty></order>");
    DiffTool tool = new DiffTool("diff", new RelativeLocation(control.getAbsolutePath(), null));
    tool.setMode(DiffTool.XML);
    tool.setInputSource(RegressionOptions.SOURCE_FILE_CONTROL);
    DiffContext batch = (DiffContext) tool.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    File input = write("changed2.xml", "<order><a x=\"2\"/><qty>&lt;v&gt; 1&lt;/v&gt;</qty></order>");
    assertFalse(tool.isSuccess(tool.apply(new FileUsable(input), batch, null)));
    assertEquals(0, batch.numSucceeded);
    assertEquals(1, batch.numFailed);
  }

  @Test
  public void examXMLOutputKeepsABlockThatFollowsAClosedBlock() throws Exception {
    String output = "<r><?start_elements_deleted?><a/><?end_elements_deleted?>"
        + "<?start_elements_added?><b/><?end_elements_added?></r>";
    OutputFileProcessor processor =
        new OutputFileProcessor(new ByteArrayInputStream(output.getBytes(StandardCharsets.UTF_8)));
    assertEquals(2, processor.getDifferences().size());
  }

  @Test
  public void textDiffHeaderOfOneDeletedLineNamesTheOldLineFirst() {
    assertEquals("2d1\n<b\n", new MainDiff().regularDiff(new String[] {"a", "b", "c"}, new String[] {"a", "c"}));
  }

  @Test
  public void aRefusedTextDifferenceIsNotIgnored() {
    DiffTool tool = new DiffTool();
    IgnoreDifferenceConfirmer refuse = new IgnoreDifferenceConfirmer() {
      public boolean confirm(IgnoredDiff ignoredDiff) { return false; }
      public int handleRepeatedElements(String xpath, String[] name, String[] all, String elementXPath) { return -1; }
    };
    assertNull(new IgnoreTextDifference(new Difference("2c2"), tool).ignoreDifference(refuse));
    assertFalse(tool.hasIgnoredDiff(new IgnoredTextDiff(new Difference("2c2"))));
  }

  private boolean diff(int mode, File control, File input) throws Exception {
    DiffTool tool = new DiffTool("diff", new RelativeLocation(control.getAbsolutePath(), null));
    tool.setMode(mode);
    tool.setInputSource(RegressionOptions.SOURCE_FILE_CONTROL);
    BatchContext batch = tool.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    return tool.isSuccess(tool.apply(new FileUsable(input), batch, null));
  }

  private File write(String name, String text) throws Exception {
    File file = folder.newFile(name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }
}
