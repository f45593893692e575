package webtool.linktool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.SingleBatch;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppFeatureProvider;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import webtool.link.LinkConsumer;
import webtool.link.LinkType;
import webtool.link.TextLinkFinder;
import webtool.mime.MIMEManager;

/**
 * Link checking: a page of a small local page set is checked through the tool's batch,
 * and only its link to the missing page is reported broken.
 */
public class LinkToolTest {

  private static MIMEManager mime;

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** The application registers its MIME types as a feature; the tool types its input by them. */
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
  public void reportsTheLinkToAMissingPage() throws Exception {
    File about = write("about.html", "<html><body>about</body></html>");
    File gone = new File(folder.getRoot(), "gone.html");
    File index = write("index.html", "<html><body><a href=\"" + about.toURI() + "\">about</a> <a href=\""
        + gone.toURI() + "\">gone</a></body></html>");
    LinkTool tool = new LinkTool();
    FileUsable page = new FileUsable(index);
    TopBatchContext top = TopBatchContext.create(tool, page, false, null);
    top.setToNewPosition();
    try {
      BatchContext batch = tool.beginBatch(new SingleBatch(page), false, 1, null, null, top);
      assertFalse(ToolUtil.isSuccess(tool, page, batch, null));
      assertEquals(1, ((LinkContext) batch).checker.getErrorCount());
      tool.endBatch(batch, null, false);
    } finally {
      top.unlock();
    }
  }

  @Test
  public void reportsTheMissingImageOfAStyleWithAComment() throws Exception {
    File gone = new File(folder.getRoot(), "gone.png");
    File index = write("index.html", "<html><body><div style=\"/* backdrop */ background: url("
        + gone.toURI() + ")\">text</div></body></html>");
    LinkTool tool = new LinkTool();
    FileUsable page = new FileUsable(index);
    TopBatchContext top = TopBatchContext.create(tool, page, false, null);
    top.setToNewPosition();
    try {
      BatchContext batch = tool.beginBatch(new SingleBatch(page), false, 1, null, null, top);
      assertFalse(ToolUtil.isSuccess(tool, page, batch, null));
      assertEquals(1, ((LinkContext) batch).checker.getErrorCount());
      tool.endBatch(batch, null, false);
    } finally {
      top.unlock();
    }
  }

  @Test
  public void checksAPageOnceInABatch() throws Exception {
    File gone = new File(folder.getRoot(), "gone.html");
    File index = write("index.html", "<html><body><a href=\"" + gone.toURI() + "\">gone</a></body></html>");
    LinkTool tool = new LinkTool();
    FileUsable page = new FileUsable(index);
    TopBatchContext top = TopBatchContext.create(tool, page, false, null);
    top.setToNewPosition();
    try {
      BatchContext batch = tool.beginBatch(new SingleBatch(page), false, 1, null, null, top);
      ToolUtil.isSuccess(tool, page, batch, null);
      ToolUtil.isSuccess(tool, page, batch, null);
      assertEquals(1, ((LinkContext) batch).checker.getPageCount());
      assertEquals(1, ((LinkContext) batch).checker.getErrorCount());
      tool.endBatch(batch, null, false);
    } finally {
      top.unlock();
    }
  }

  @Test
  public void reportsNoLinkForABareScheme() throws Exception {
    final List<String> links = new ArrayList<String>();
    TextLinkFinder finder = new TextLinkFinder();
    finder.process(new LinkConsumer() {
      public void useLink(String url, LinkType type) {
        links.add(url);
      }
    }, null, "notes.txt", new ByteArrayInputStream("use http:// then a host".getBytes("US-ASCII")), null);
    assertEquals(Collections.emptyList(), links);
  }

  @Test
  public void writesABrokenLinkURLWithAQueryAsWellFormedXML() throws Exception {
    LinkTool tool = new LinkTool();
    tool.addBadURL(new BrokenLinkURL("http://example.com/find?a=1&b=2", 0));
    StringWriter out = new StringWriter();
    tool.writeAuxiliaryData(out, null);
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(out.toString())));
    assertEquals("http://example.com/find?a=1&b=2", doc.getDocumentElement().getTextContent());
  }

  private File write(String name, String html) throws Exception {
    File file = new File(folder.getRoot(), name);
    Files.write(file.toPath(), html.getBytes(StandardCharsets.US_ASCII));
    return file;
  }
}
