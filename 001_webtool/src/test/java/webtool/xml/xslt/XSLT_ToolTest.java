/*
 * Checks that the XSLT tool transforms an XML text input with the style sheet it is pointed at.
 * Before each test a MIME manager is registered with the application-wide AppFeatureProvider, and
 * after each test it is removed again. The test writes the style sheet to a temporary file and
 * gives the tool its location. It then begins a batch on a fresh top batch context, applies the
 * tool, and reads the transformed XML back from that top context rather than from the returned
 * result.
 */
package webtool.xml.xslt;

import static org.junit.Assert.assertTrue;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.RelativeLocation;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;

/**
 * The XSLT tool (job 31): a document transformed by the style sheet the tool names.
 */
public class XSLT_ToolTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * One instance serves both the add and the remove, so teardown takes out exactly the object that
   * setup registered.
   */
  private final MIMEManager mimeManager = new MIMEManager();

  /** The application registers its MIME manager at start; the tool looks up its output type there. */
  @Before
  public void registerMimeManager() {
    AppFeatureProvider.addAppFeature(mimeManager);
  }

  @After
  public void removeMimeManager() {
    // Removal keeps this registration from leaking into other tests that share the
    // application-wide provider.
    AppFeatureProvider.removeAppFeature(mimeManager);
  }

  @Test
  public void transformsTheInputWithItsStyleSheet() throws Exception {
    File xsl = folder.newFile("names.xsl");
    Files.write(xsl.toPath(), ("<xsl:stylesheet version=\"1.0\" "
        + "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:template match=\"/people\"><names><xsl:for-each select=\"person\">"
        + "<n><xsl:value-of select=\"@name\"/></n></xsl:for-each></names></xsl:template>"
        + "</xsl:stylesheet>").getBytes(StandardCharsets.UTF_8));

    XSLT_Tool tool = new XSLT_Tool();
    tool.setXsl(new RelativeLocation(xsl.getAbsolutePath(), null));
    // The top batch context created here is the one the test later reads "TransformedXML" from.
    BatchContext batch = tool.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    Object result = tool.apply(new TextUsable(
        "<people><person name=\"Ann\"/><person name=\"Bob\"/></people>", MIMEType.TEXT_XML, "UTF-8"),
        batch, null);
    assertTrue(tool.isSuccess(result));
    // String.valueOf turns a missing value into the text "null", so a missing result fails the
    // assertion instead of throwing.
    String transformed = String.valueOf(batch.getTopBatchContext().getLocal("TransformedXML"));
    // Whitespace is stripped so that output indentation does not matter; the for-each emits Ann
    // then Bob in document order.
    assertTrue(transformed, transformed.replaceAll("\\s", "").contains("<names><n>Ann</n><n>Bob</n></names>"));
  }
}
