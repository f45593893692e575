package webtool.html;

import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XPath creation: a candidate XPath that cannot be evaluated matches nothing in any context.
 */
public class CachingXPathEvaluatorTest {

  @Test
  public void anXPathThatFailsToEvaluateIsNotUnambiguous() throws Exception {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element p = doc.createElement("o:p");
    doc.appendChild(p);
    assertFalse(new CachingXPathEvaluator().isUnambiguous("//o:p", p, Arrays.<Node>asList(p, doc)));
  }
}
