package webtool.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.TopBatchContext;
import java.util.Arrays;
import org.junit.Test;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;

/**
 * The XML transformer: the value its XPath selects, extracted from a document.
 */
public class XMLTransformerTest {

  @Test
  public void extractsTheValueTheXPathSelects() throws Exception {
    XMLTransformer transformer = new XMLTransformer();
    transformer.setSelectedXPaths(Arrays.asList(new SelectedXPath("/order/item[2]/@sku", 0, 1)));
    BatchContext batch = transformer.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    Object result = transformer.apply(new TextUsable(
        "<order><item sku=\"A1\"/><note/><item sku=\"B2\"/></order>", MIMEType.TEXT_XML, "UTF-8"),
        batch, null);
    assertTrue(transformer.isSuccess(result));
    assertEquals("B2", String.valueOf(batch.getTopBatchContext().getLocal("TransformedXML")).trim());
  }

  @Test
  public void showsAFullModeValueWithoutAttributeAsWellFormedXml() throws Exception {
    XMLTransformer transformer = new XMLTransformer();
    transformer.setShowAsXML(true);
    transformer.setSelectedXPaths(Arrays.asList(new SelectedXPath("/order/qty/text()", 0, 1)));
    BatchContext batch = transformer.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    transformer.apply(new TextUsable("<order><qty>3</qty></order>", MIMEType.TEXT_XML, "UTF-8"), batch, null);
    assertEquals("<root>\n  <extracted_value-1>3</extracted_value-1>\n</root>", batch.getTopBatchContext().getLocal("TransformedXML"));
  }
}
