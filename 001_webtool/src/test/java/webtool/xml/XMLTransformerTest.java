/*
 * Sets up an XML transformer with one XPath that selects the sku attribute of the second item
 * element. It is applied to a small order document, and the result is read from the top batch
 * context's TransformedXML local.
 */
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
 * The XML transformer (job 31): the value its XPath selects, extracted from a document.
 */
public class XMLTransformerTest {

  @Test
  public void extractsTheValueTheXPathSelects() throws Exception {
    XMLTransformer transformer = new XMLTransformer();
    // item[2] counts item elements only, so the note between them is skipped and the second item,
    // sku B2, is selected.
    transformer.setSelectedXPaths(Arrays.asList(new SelectedXPath("/order/item[2]/@sku", 0, 1)));
    BatchContext batch = transformer.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    Object result = transformer.apply(new TextUsable(
        "<order><item sku=\"A1\"/><note/><item sku=\"B2\"/></order>", MIMEType.TEXT_XML, "UTF-8"),
        batch, null);
    assertTrue(transformer.isSuccess(result));
    assertEquals("B2", String.valueOf(batch.getTopBatchContext().getLocal("TransformedXML")).trim());
  }
}
