/*
 * Builds an h2 heading, in a document the caller supplies, holding a named anchor with a bold text
 * label. The heading is not attached, and getFragment returns it for insertion. Both text setters
 * reach the same text node, because the heading's only path to text runs through the anchor and
 * the b element.
 */
package webtool.ecmascript.interpret.doc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xml.serialize.HTMLSerializer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLHeadingElement;

public class IndexTitle {
   protected HTMLDocumentImpl doc;
   /**
    * top and ID_indexTitle hold the same h2.
    */
   protected HTMLHeadingElement top;
   private HTMLHeadingElement ID_indexTitle;
   private HTMLAnchorElement ID_anchor;

   public IndexTitle(HTMLDocumentImpl doc) {
      this.doc = doc;
      init();
   }

   private void init() {
      HTMLHeadingElement tmpElem1 = (HTMLHeadingElement) doc.createElement("h2");
      top = tmpElem1;
      ID_indexTitle = tmpElem1;
      tmpElem1.setAttribute("id", "indexTitle");
      HTMLAnchorElement tmpElem2 = (HTMLAnchorElement) doc.createElement("a");
      tmpElem1.appendChild(tmpElem2);
      ID_anchor = tmpElem2;
      tmpElem2.setAttribute("id", "anchor");
      // getElementsByName finds this anchor only after the heading has been inserted into the tree
      // of doc.
      tmpElem2.setAttribute("name", "_<_");
      // A b element wraps the text, so getFirstText goes two levels down from the heading.
      HTMLElement tmpElem3 = (HTMLElement) doc.createElement("b");
      tmpElem2.appendChild(tmpElem3);
      tmpElem3.appendChild(createTextNode("<</B>"));
   }

   public Text createTextNode(String nodeValue) {
      return doc.createTextNode(nodeValue);
   }

   /**
    * Recursive depth-first search returning the first text node in document order, or null when
    * the subtree has none.
    */
   public static Text getFirstText(Element parent) {
      Node child = parent.getFirstChild();
      while (child != null) {
         if (child instanceof Text) {
            return (Text) child;
         } else if (child instanceof Element) {
            Text retval = getFirstText((Element) child);
            if (retval != null) {
               return retval;
            }
         }
         child = child.getNextSibling();
      }
      return null;
   }

   /**
    * Removes the first child repeatedly until the element is empty.
    */
   public static void clearNode(Element parent) {
      Node child = parent.getFirstChild();
      while (child != null) {
         parent.removeChild(child);
         child = parent.getFirstChild();
      }
   }

   public HTMLHeadingElement getFragment() {
      return top;
   }

   public HTMLDocumentImpl getDocument() {
      return doc;
   }

   public NodeList getElementsByName(String elementName) {
      return doc.getElementsByName(elementName);
   }

   public HTMLHeadingElement getElementIndexTitle() {
      return ID_indexTitle;
   }

   /**
    * The search runs h2, a, b, text, so setTextIndexTitle("A") and setTextAnchor("B") change the
    * same node and the later call wins.
    */
   public void setTextIndexTitle(String nodeVal) {
      getFirstText(getElementIndexTitle()).setData(nodeVal);
   }

   public HTMLAnchorElement getElementAnchor() {
      return ID_anchor;
   }

   /**
    * Writes the same node as setTextIndexTitle; the anchor's name attribute is not changed.
    */
   public void setTextAnchor(String nodeVal) {
      getFirstText(getElementAnchor()).setData(nodeVal);
   }

   /**
    * Serializes doc, which holds the heading only after a caller has inserted it; an IOException
    * yields null.
    */
   @Override
   public String toString() {
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         HTMLSerializer output = new HTMLSerializer(baos, null);
         output.serialize(doc);
         baos.close();
         return baos.toString();
      } catch (IOException io) {
         return null;
      }
   }

   public static void main(String argv[]) {
      // The heading is not added to the fresh document, so the output does not include it.
      IndexTitle test = new IndexTitle(new HTMLDocumentImpl());
      System.out.println(test.toString());
   }
}
