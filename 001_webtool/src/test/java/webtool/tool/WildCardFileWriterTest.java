/*
 * Writes page.html into a temporary folder and sets up a file writer with the pattern %b.txt and
 * an out folder as its target. The writer is applied to the file once. The test expects
 * out/page.txt to hold the input's bytes unchanged.
 */
package webtool.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.RelativeLocation;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file writer chain tool (job 34): the input file written under the name its pattern makes.
 */
public class WildCardFileWriterTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void writesTheInputToTheFileNamedByThePattern() throws Exception {
    File input = folder.newFile("page.html");
    Files.write(input.toPath(), "<p>copied text</p>".getBytes(StandardCharsets.UTF_8));
    File target = folder.newFolder("out");

    WildCardFileWriter writer = new WildCardFileWriter();
    // %b must give the input's name without its extension, because the check below expects
    // page.html to become page.txt.
    writer.setTargetPattern("%b.txt");
    writer.setTargetDirectory(new RelativeLocation(target.getAbsolutePath(), null));
    // This is set together with the target directory, and the assertion below expects the written
    // file in out rather than beside the input.
    writer.setOverrideInputDir(true);
    BatchContext batch = writer.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    assertTrue(writer.isSuccess(writer.apply(new FileUsable(input), batch, null)));

    File written = new File(target, "page.txt");
    assertTrue(written.exists());
    assertEquals("<p>copied text</p>", new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));
  }
}
