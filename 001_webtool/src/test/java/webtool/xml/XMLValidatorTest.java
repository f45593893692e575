package webtool.xml;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.TopBatchContext;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;

/**
 * The XML validator: a document checked against the small schema it names.
 */
public class XMLValidatorTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void acceptsADocumentThatFollowsItsSchemaAndRejectsOneThatDoesNot() throws Exception {
    File schema = folder.newFile("order.xsd");
    Files.write(schema.toPath(), ("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
        + "<xs:element name=\"order\"><xs:complexType><xs:sequence>"
        + "<xs:element name=\"qty\" type=\"xs:int\"/>"
        + "</xs:sequence></xs:complexType></xs:element></xs:schema>").getBytes(StandardCharsets.UTF_8));
    String head = "<order xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
        + "xsi:noNamespaceSchemaLocation=\"" + schema.toURI() + "\">";

    assertTrue(validate(head + "<qty>3</qty></order>"));
    assertFalse(validate(head + "<qty>three</qty></order>"));
  }

  private static boolean validate(String xml) throws Exception {
    XMLValidator validator = new XMLValidator();
    BatchContext batch = validator.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    Object result = validator.apply(new TextUsable(xml, MIMEType.TEXT_XML, "UTF-8"), batch, null);
    return validator.isSuccess(result);
  }
}
