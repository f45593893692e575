/*
 * Builds a complete frameset page in its own new document: a head with a title, a two-column
 * frameset whose left frame loads allclasses-frame.html and right frame loads
 * overview-summary.html, and a noframes block linking to overview-summary.html for clients without
 * frames. The constructor runs init once, and init builds every node. Only the title is kept for
 * later change through setTextTitle, and toString serializes the document. Line breaks here are
 * carriage return plus newline text nodes placed between elements.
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
import org.w3c.dom.html.HTMLBRElement;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLFrameElement;
import org.w3c.dom.html.HTMLFrameSetElement;
import org.w3c.dom.html.HTMLHeadElement;
import org.w3c.dom.html.HTMLHeadingElement;
import org.w3c.dom.html.HTMLHtmlElement;
import org.w3c.dom.html.HTMLParagraphElement;
import org.w3c.dom.html.HTMLTitleElement;

public class Frameset implements DocPage {
   protected HTMLDocumentImpl doc;
   /**
    * The only cached element; frame and noframes content are reachable through doc or
    * getElementsByName.
    */
   private HTMLTitleElement ID_title;
   /**
    * Values of the frames' name attributes; getElementsByName(NAME_classFrame) returns the
    * right-hand frame element.
    */
   public static final String NAME_packageFrame = "packageFrame";
   public static final String NAME_classFrame = "classFrame";

   public Frameset() {
      init();
   }

   private void init() {
      // Unlike the row classes, this page owns its document, so the html root is appended straight
      // to doc.
      doc = new HTMLDocumentImpl();
      HTMLHtmlElement tmpElem1 = (HTMLHtmlElement) doc.createElement("html");
      doc.appendChild(tmpElem1);
      tmpElem1.appendChild(createTextNode("\r\n"));
      HTMLHeadElement tmpElem2 = (HTMLHeadElement) doc.createElement("head");
      tmpElem1.appendChild(tmpElem2);
      tmpElem2.appendChild(createTextNode("\r\n"));
      HTMLTitleElement tmpElem3 = (HTMLTitleElement) doc.createElement("title");
      tmpElem2.appendChild(tmpElem3);
      ID_title = tmpElem3;
      tmpElem3.setAttribute("id", "title");
      tmpElem3.appendChild(createTextNode("Xerces 1.3.1 API"));
      tmpElem2.appendChild(createTextNode("\r\n"));
      tmpElem1.appendChild(createTextNode("\r\n"));
      HTMLFrameSetElement tmpElem4 = (HTMLFrameSetElement) doc.createElement("frameset");
      tmpElem1.appendChild(tmpElem4);
      // The left column takes 20% of the width and the right one 80%, in the order of the two
      // frame children below.
      tmpElem4.setAttribute("cols", "20%,80%");
      tmpElem4.appendChild(createTextNode("\r\n"));
      HTMLFrameElement tmpElem5 = (HTMLFrameElement) doc.createElement("frame");
      tmpElem4.appendChild(tmpElem5);
      tmpElem5.setAttribute("src", "allclasses-frame.html");
      tmpElem5.setAttribute("name", NAME_packageFrame);
      tmpElem4.appendChild(createTextNode("\r\n"));
      HTMLFrameElement tmpElem6 = (HTMLFrameElement) doc.createElement("frame");
      tmpElem4.appendChild(tmpElem6);
      tmpElem6.setAttribute("src", "overview-summary.html");
      tmpElem6.setAttribute("name", NAME_classFrame);
      tmpElem4.appendChild(createTextNode("\r\n"));
      tmpElem1.appendChild(createTextNode("\r\n"));
      // noframes is created as a plain HTMLElement because the HTML DOM defines no specific
      // interface for that tag.
      HTMLElement tmpElem7 = (HTMLElement) doc.createElement("noframes");
      tmpElem1.appendChild(tmpElem7);
      tmpElem7.appendChild(createTextNode("\r\n"));
      HTMLHeadingElement tmpElem8 = (HTMLHeadingElement) doc.createElement("h2");
      tmpElem7.appendChild(tmpElem8);
      tmpElem8.appendChild(createTextNode("\r\nFrame Alert"));
      tmpElem7.appendChild(createTextNode("\r\n\r\n"));
      HTMLParagraphElement tmpElem9 = (HTMLParagraphElement) doc.createElement("p");
      tmpElem7.appendChild(tmpElem9);
      tmpElem9.appendChild(createTextNode("\r\nThis document is designed to be viewed using the frames feature. If you see this message, you are using a non-frame-capable web client.\r\n"));
      HTMLBRElement tmpElem10 = (HTMLBRElement) doc.createElement("br");
      tmpElem9.appendChild(tmpElem10);
      tmpElem9.appendChild(createTextNode("\r\nLink to "));
      HTMLAnchorElement tmpElem11 = (HTMLAnchorElement) doc.createElement("a");
      tmpElem9.appendChild(tmpElem11);
      tmpElem11.setAttribute("href", "overview-summary.html");
      tmpElem11.appendChild(createTextNode("Non-frame version."));
      tmpElem1.appendChild(createTextNode("\r\n"));
   }

   @Override
   public Text createTextNode(String nodeValue) {
      return doc.createTextNode(nodeValue);
   }

   /**
    * Depth-first, document-order search for the first text node under parent, or null if there is
    * none; for the title it returns the title's text child directly.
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
    * Removes the current first child until none remains, so the loop never follows links from a
    * node already detached.
    */
   public static void clearNode(Element parent) {
      Node child = parent.getFirstChild();
      while (child != null) {
         parent.removeChild(child);
         child = parent.getFirstChild();
      }
   }

   @Override
   public HTMLDocumentImpl getDocument() {
      return doc;
   }

   public NodeList getElementsByName(String elementName) {
      return doc.getElementsByName(elementName);
   }

   public HTMLTitleElement getElementTitle() {
      return ID_title;
   }

   /**
    * Replaces the title's single text node; the title must keep at least one text child, or
    * getFirstText returns null and setData throws NullPointerException.
    */
   public void setTextTitle(String nodeVal) {
      getFirstText(getElementTitle()).setData(nodeVal);
   }

   /**
    * Serializes the whole page with no explicit output format, decodes the bytes with the platform
    * default charset, and returns null on IOException.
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
      // Prints the page with the text built by init, since no setter is called.
      Frameset test = new Frameset();
      System.out.println(test.toString());
   }
}
