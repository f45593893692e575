/*
 * Builds one table row, in a document the caller supplies, with a cell preset to the text "tag"
 * and an empty second cell. The row is created through that document but never attached to it, so
 * the caller obtains it from getFragment and inserts it where it belongs. ID fields cache the row
 * and both cells for the getters and text setters.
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
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableRowElement;

public class ExampleRow implements DocPage {
   protected HTMLDocumentImpl doc;
   /**
    * Root of the fragment; it is the same element as ID_exampleRow.
    */
   protected HTMLTableRowElement top;
   private HTMLTableRowElement ID_exampleRow;
   private HTMLTableCellElement ID_tag;
   private HTMLTableCellElement ID_element;
   public static final String CLASS_TableRowColor = "TableRowColor";

   public ExampleRow(HTMLDocumentImpl doc) {
      this.doc = doc;
      init();
   }

   private void init() {
      HTMLTableRowElement tmpElem1 = (HTMLTableRowElement) doc.createElement("tr");
      top = tmpElem1;
      ID_exampleRow = tmpElem1;
      tmpElem1.setAttribute("id", "exampleRow");
      tmpElem1.setAttribute("bgcolor", "white");
      tmpElem1.setAttribute("class", CLASS_TableRowColor);
      tmpElem1.appendChild(createTextNode("\n"));
      HTMLTableCellElement tmpElem2 = (HTMLTableCellElement) doc.createElement("td");
      tmpElem1.appendChild(tmpElem2);
      tmpElem2.setAttribute("width", "20%");
      ID_tag = tmpElem2;
      tmpElem2.setAttribute("id", "tag");
      tmpElem2.appendChild(createTextNode("tag"));
      tmpElem1.appendChild(createTextNode("\n"));
      HTMLTableCellElement tmpElem3 = (HTMLTableCellElement) doc.createElement("td");
      tmpElem1.appendChild(tmpElem3);
      // The element cell is left empty, so setTextElement has no text node to rewrite until a
      // caller appends one.
      ID_element = tmpElem3;
      tmpElem3.setAttribute("id", "element");
      tmpElem1.appendChild(createTextNode("\n"));
   }

   @Override
   public Text createTextNode(String nodeValue) {
      return doc.createTextNode(nodeValue);
   }

   /**
    * Depth-first, document-order search for the first text node below parent; it returns null when
    * the subtree holds no text.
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
    * Removes the first child repeatedly until the element is empty, since a removed node no longer
    * links to its old siblings.
    */
   public static void clearNode(Element parent) {
      Node child = parent.getFirstChild();
      while (child != null) {
         parent.removeChild(child);
         child = parent.getFirstChild();
      }
   }

   public HTMLTableRowElement getFragment() {
      return top;
   }

   @Override
   public HTMLDocumentImpl getDocument() {
      return doc;
   }

   public NodeList getElementsByName(String elementName) {
      return doc.getElementsByName(elementName);
   }

   public HTMLTableRowElement getElementExampleRow() {
      return ID_exampleRow;
   }

   /**
    * The first text under the row is its leading newline, not the tag cell text, so this replaces
    * that newline; setTextExampleRow("x") leaves "tag" untouched.
    */
   public void setTextExampleRow(String nodeVal) {
      getFirstText(getElementExampleRow()).setData(nodeVal);
   }

   public HTMLTableCellElement getElementTag() {
      return ID_tag;
   }

   /**
    * Rewrites the "tag" text node, which is the cell's only child.
    */
   public void setTextTag(String nodeVal) {
      getFirstText(getElementTag()).setData(nodeVal);
   }

   public HTMLTableCellElement getElementElement() {
      return ID_element;
   }

   /**
    * Needs a text node inside the element cell; as built by init it has none, so getFirstText
    * returns null and setData throws NullPointerException.
    */
   public void setTextElement(String nodeVal) {
      getFirstText(getElementElement()).setData(nodeVal);
   }

   /**
    * Serializes doc, not the row: the fragment shows in this output only after a caller has
    * inserted it into the document.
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
      // The fresh document never receives the row, so the printed HTML holds none of what init
      // built.
      ExampleRow test = new ExampleRow(new HTMLDocumentImpl());
      System.out.println(test.toString());
   }
}
