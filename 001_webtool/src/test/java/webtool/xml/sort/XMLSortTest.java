package webtool.xml.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.TopBatchContext;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;

/**
 * The XML sort tool, run over one document through its batch path: its output is
 * well-formed XML.
 */
public class XMLSortTest {

  @Test
  public void sortsTheTargetNodesByTheirNumericKey() throws Exception {
    XMLSort sort = new XMLSort();
    SortInstruction instruction = new SortInstruction();
    instruction.setTargetXPath("/list/item");
    instruction.setKeyXPaths(Collections.singletonList("@n"));
    instruction.setKeyXPathsAsNumbers(Collections.singletonList(Boolean.TRUE));
    sort.setSortInstructions(Arrays.asList(instruction));

    BatchContext batch = sort.beginBatch(null, false, 0, null, null, TopBatchContext.create());
    Object result = sort.apply(new TextUsable(
        "<list><item n=\"10\">c</item><item n=\"9\">b</item><item n=\"1\">a</item></list>",
        MIMEType.TEXT_XML, "UTF-8"), batch, null);
    assertTrue(sort.isSuccess(result));
    String sorted = (String) batch.getTopBatchContext().getLocal("TransformedXML");
    Element list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(sorted))).getDocumentElement();
    assertEquals(sorted, 3, list.getElementsByTagName("item").getLength());
    int first = sorted.indexOf("n=\"1\""), second = sorted.indexOf("n=\"9\""), third = sorted.indexOf("n=\"10\"");
    assertTrue(sorted, first > 0 && first < second && second < third);
  }
}
