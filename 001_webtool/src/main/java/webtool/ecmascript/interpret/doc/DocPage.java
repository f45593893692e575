package webtool.ecmascript.interpret.doc;

import org.apache.html.dom.HTMLDocumentImpl;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * A page (or a fragment of one) of the generated script object documentation, built on an HTML
 * document.
 */
public interface DocPage {

    /**
     * @return the document the page is built in
     */
    HTMLDocumentImpl getDocument();

    /**
     * @return a new text node of the page's document
     */
    Text createTextNode(String text);

    /**
     * @return the elements of the page's document with that name attribute
     */
    NodeList getElementsByName(String name);
}
