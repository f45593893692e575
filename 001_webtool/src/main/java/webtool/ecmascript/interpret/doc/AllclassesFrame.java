/*
 * Builds, in its own new HTML DOM document, a fixed page headed "All Classes" with a one-cell
 * table whose span is meant to receive the class list. The constructor runs init once, which
 * creates each element through the document, links it under its parent, and keeps the title and
 * the span in fields so the setters reach them without searching. Setters rewrite only the first
 * text node under those elements, which getFirstText finds, and toString serializes the whole
 * document to HTML text. The newline text nodes between elements shape the line layout of that
 * output.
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
import org.w3c.dom.html.HTMLBRElement;
import org.w3c.dom.html.HTMLBodyElement;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLFontElement;
import org.w3c.dom.html.HTMLHeadElement;
import org.w3c.dom.html.HTMLHtmlElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTableRowElement;
import org.w3c.dom.html.HTMLTitleElement;

public class AllclassesFrame {
   /**
    * Owner of every node this class creates; init creates it, so it is null until the constructor
    * has run init.
    */
   protected HTMLDocumentImpl doc;
   /**
    * Cached title and span elements, set once in init, that carry the id attributes title and
    * classes.
    */
   private HTMLTitleElement ID_title;
   private HTMLElement ID_classes;
   /**
    * CSS class names written into the class attributes of the heading font and item font elements.
    */
   public static final String CLASS_FrameHeadingFont = "FrameHeadingFont";
   public static final String CLASS_FrameItemFont = "FrameItemFont";

   public AllclassesFrame() {
      init();
   }

   private void init() {
      doc = new HTMLDocumentImpl();
      // The casts rely on HTMLDocumentImpl returning the HTML DOM element type that matches each
      // tag name.
      HTMLHtmlElement tmpElem1 = (HTMLHtmlElement) doc.createElement("html");
      doc.appendChild(tmpElem1);
      tmpElem1.appendChild(createTextNode("\n"));
      HTMLHeadElement tmpElem2 = (HTMLHeadElement) doc.createElement("head");
      tmpElem1.appendChild(tmpElem2);
      tmpElem2.appendChild(createTextNode("\n"));
      HTMLTitleElement tmpElem3 = (HTMLTitleElement) doc.createElement("title");
      tmpElem2.appendChild(tmpElem3);
      ID_title = tmpElem3;
      tmpElem3.setAttribute("id", "title");
      // Initial title text; setTextTitle overwrites this node rather than adding a new one.
      tmpElem3.appendChild(createTextNode("All Classes"));
      tmpElem2.appendChild(createTextNode("\n"));
      HTMLBodyElement tmpElem4 = (HTMLBodyElement) doc.createElement("body");
      tmpElem1.appendChild(tmpElem4);
      tmpElem4.setAttribute("bgcolor", "white");
      tmpElem4.appendChild(createTextNode("\n"));
      HTMLFontElement tmpElem5 = (HTMLFontElement) doc.createElement("font");
      tmpElem4.appendChild(tmpElem5);
      tmpElem5.setAttribute("size", "+1");
      tmpElem5.setAttribute("class", CLASS_FrameHeadingFont);
      tmpElem5.appendChild(createTextNode("\n"));
      HTMLElement tmpElem6 = (HTMLElement) doc.createElement("b");
      tmpElem5.appendChild(tmpElem6);
      tmpElem6.appendChild(createTextNode("All Classes"));
      tmpElem4.appendChild(createTextNode("\n"));
      HTMLBRElement tmpElem7 = (HTMLBRElement) doc.createElement("br");
      tmpElem4.appendChild(tmpElem7);
      tmpElem4.appendChild(createTextNode("\n\n"));
      HTMLTableElement tmpElem8 = (HTMLTableElement) doc.createElement("table");
      tmpElem4.appendChild(tmpElem8);
      tmpElem8.setAttribute("border", "0");
      tmpElem8.setAttribute("width", "100%");
      tmpElem8.appendChild(createTextNode("\n"));
      HTMLTableRowElement tmpElem9 = (HTMLTableRowElement) doc.createElement("tr");
      tmpElem8.appendChild(tmpElem9);
      tmpElem9.appendChild(createTextNode("\n"));
      HTMLTableCellElement tmpElem10 = (HTMLTableCellElement) doc.createElement("td");
      tmpElem9.appendChild(tmpElem10);
      tmpElem10.setAttribute("nowrap", "true");
      HTMLFontElement tmpElem11 = (HTMLFontElement) doc.createElement("font");
      tmpElem10.appendChild(tmpElem11);
      tmpElem11.setAttribute("class", CLASS_FrameItemFont);
      tmpElem11.appendChild(createTextNode("\n"));
      HTMLElement tmpElem12 = (HTMLElement) doc.createElement("span");
      tmpElem11.appendChild(tmpElem12);
      ID_classes = tmpElem12;
      tmpElem12.setAttribute("id", "classes");
      // The span gets two separate newline text nodes; setTextClasses replaces only the first, so
      // after setTextClasses("A") the span holds "A" followed by one newline.
      tmpElem12.appendChild(createTextNode("\n"));
      tmpElem12.appendChild(createTextNode("\n"));
      tmpElem11.appendChild(createTextNode("\n"));
      tmpElem9.appendChild(createTextNode("\n"));
      tmpElem8.appendChild(createTextNode("\n"));
      tmpElem4.appendChild(createTextNode("\n\n"));
      tmpElem1.appendChild(createTextNode("\n"));
   }

   /**
    * Nodes must come from doc, because DOM appendChild rejects nodes owned by another document.
    */
   public Text createTextNode(String nodeValue) {
      return doc.createTextNode(nodeValue);
   }

   /**
    * Depth-first search in document order: a text child is returned at once, an element child is
    * searched fully before its next sibling, and null comes back when the subtree holds no text.
    * For the title it returns the "All Classes" node; for the classes span it returns the span's
    * first newline node.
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
    * Takes the first child each time instead of walking siblings, since a removed node leaves the
    * sibling chain; the loop ends when the element has no children.
    */
   public static void clearNode(Element parent) {
      Node child = parent.getFirstChild();
      while (child != null) {
         parent.removeChild(child);
         child = parent.getFirstChild();
      }
   }

   public HTMLDocumentImpl getDocument() {
      return doc;
   }

   /**
    * Matches by the name attribute, not by id; init sets no name attributes, so the list is empty
    * until such elements are added.
    */
   public NodeList getElementsByName(String elementName) {
      return doc.getElementsByName(elementName);
   }

   public HTMLTitleElement getElementTitle() {
      return ID_title;
   }

   /**
    * Requires at least one text node under the title; with none, getFirstText returns null and
    * setData throws NullPointerException.
    */
   public void setTextTitle(String nodeVal) {
      getFirstText(getElementTitle()).setData(nodeVal);
   }

   public HTMLElement getElementClasses() {
      return ID_classes;
   }

   public void setTextClasses(String nodeVal) {
      getFirstText(getElementClasses()).setData(nodeVal);
   }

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
      AllclassesFrame test = new AllclassesFrame();
      System.out.println(test.toString());
   }
}
