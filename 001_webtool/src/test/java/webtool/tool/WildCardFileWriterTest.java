package webtool.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.RelativeLocation;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The chain tools: the file writer writes its input under the name its pattern makes,
 * and the decompression tool hands what it unpacks on to such a writer.
 */
public class WildCardFileWriterTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void writesTheInputToTheFileNamedByThePattern() throws Exception {
    File input = folder.newFile("page.html");
    Files.write(input.toPath(), "<p>copied text</p>".getBytes(StandardCharsets.UTF_8));
    File target = folder.newFolder("out");

    WildCardFileWriter writer = writer(target, "%b.txt");
    BatchContext batch = writer.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    assertTrue(writer.isSuccess(writer.apply(new FileUsable(input), batch, null)));

    File written = new File(target, "page.txt");
    assertTrue(written.exists());
    assertEquals("<p>copied text</p>", new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));
  }

  @Test
  public void failsWhenThePatternCannotBeExpanded() throws Exception {
    File input = folder.newFile("page.html");
    WildCardFileWriter writer = writer(folder.newFolder("out"), "%q.txt");
    BatchContext batch = writer.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    assertFalse(writer.isSuccess(writer.apply(new FileUsable(input), batch, null)));
  }

  @Test
  public void decompressesGzipInputAndFailsOnInputThatIsNotCompressed() throws Exception {
    File packed = folder.newFile("packed.gz");
    try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(packed))) {
      out.write("<p>packed text</p>".getBytes(StandardCharsets.UTF_8));
    }
    File plain = folder.newFile("plain.gz");
    Files.write(plain.toPath(), "<p>plain text</p>".getBytes(StandardCharsets.UTF_8));
    File target = folder.newFolder("out");
    File written = new File(target, "out.txt");

    ErrorOutputBatchContext batch = decompress(packed, target);
    assertFalse(batch.hasFatalErrors());
    assertEquals("<p>packed text</p>", new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));
    assertTrue(written.delete());

    // A test in a suite fails on the fatal error, and shows its message.
    batch = decompress(plain, target);
    assertTrue(batch.hasFatalErrors());
    assertEquals("[Error: Could not decompress: Not in GZIP format]",
        batch.getErrorSummary().getErrorContexts().toString());
    assertFalse(written.exists());
  }

  /** Runs a gzip decompression tool on the input in a batch of its own, writing to out.txt. */
  private ErrorOutputBatchContext decompress(File input, File target) throws Exception {
    DecompressionTool tool = new DecompressionTool();
    tool.setDecompressMode(DecompressionTool.GZIP);
    tool.getOutputProviders().next().addOutput(writer(target, "out.txt"));
    BatchContext batch = tool.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    tool.apply(new FileUsable(input), batch, null);
    tool.endBatch(batch, null, true);
    return (ErrorOutputBatchContext) batch;
  }

  private static WildCardFileWriter writer(File target, String pattern) {
    WildCardFileWriter writer = new WildCardFileWriter();
    writer.setTargetPattern(pattern);
    writer.setTargetDirectory(new RelativeLocation(target.getAbsolutePath(), null));
    writer.setOverrideInputDir(true);
    return writer;
  }
}
