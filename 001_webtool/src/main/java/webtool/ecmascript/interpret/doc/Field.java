/*
 * Builds one table row for a field listing, inside a document the caller passes in: a narrow
 * right-aligned cell with the type in code, and a second cell with the bold name, a source span,
 * and a description span that holds a line break and a nested detail span. init creates the nodes
 * through that document without attaching the row, so getFragment hands the row to the caller for
 * insertion. Getters return the elements cached at build time, and each text setter overwrites the
 * first text node that getFirstText finds beneath its element. Because the elements nest, two
 * setters can hit different nodes only where the first text under each differs, as traced at the
 * setters.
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
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLFontElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableRowElement;

public class Field implements DocPage {
   protected HTMLDocumentImpl doc;
   protected HTMLTableRowElement top;
   /**
    * Point to the row and to the elements carrying id attributes; each is set once in init.
    */
   private HTMLTableRowElement ID_fieldTemplate;
   private HTMLElement ID_type;
   private HTMLElement ID_name;
   private HTMLElement ID_fieldSrc;
   private HTMLElement ID_description;
   private HTMLElement ID_detail;
   public static final String CLASS_TableRowColor = "TableRowColor";

   public Field(HTMLDocumentImpl doc) {
      this.doc = doc;
      init();
   }

   private void init() {
      HTMLTableRowElement tmpElem1 = (HTMLTableRowElement) doc.createElement("tr");
      top = tmpElem1;
      ID_fieldTemplate = tmpElem1;
      tmpElem1.setAttribute("id", "fieldTemplate");
      tmpElem1.setAttribute("bgcolor", "white");
      tmpElem1.setAttribute("class", CLASS_TableRowColor);
      tmpElem1.appendChild(createTextNode("\n"));
      HTMLTableCellElement tmpElem2 = (HTMLTableCellElement) doc.createElement("td");
      tmpElem1.appendChild(tmpElem2);
      tmpElem2.setAttribute("align", "right");
      tmpElem2.setAttribute("valign", "top");
      // A 1% width asks the table to keep the type column as narrow as its content.
      tmpElem2.setAttribute("width", "1%");
      HTMLFontElement tmpElem3 = (HTMLFontElement) doc.createElement("font");
      tmpElem2.appendChild(tmpElem3);
      tmpElem3.setAttribute("size", "-1");
      tmpElem3.appendChild(createTextNode("\n"));
      HTMLElement tmpElem4 = (HTMLElement) doc.createElement("code");
      tmpElem3.appendChild(tmpElem4);
      ID_type = tmpElem4;
      tmpElem4.setAttribute("id", "type");
      tmpElem4.appendChild(createTextNode("\u00c2\u00a0java.lang.String"));
      tmpElem1.appendChild(createTextNode("\n"));
      HTMLTableCellElement tmpElem5 = (HTMLTableCellElement) doc.createElement("td");
      tmpElem1.appendChild(tmpElem5);
      HTMLElement tmpElem6 = (HTMLElement) doc.createElement("code");
      tmpElem5.appendChild(tmpElem6);
      ID_name = tmpElem6;
      tmpElem6.setAttribute("id", "name");
      // The name sits inside a b element, so setTextName reaches its text through one level of
      // recursion in getFirstText.
      HTMLElement tmpElem7 = (HTMLElement) doc.createElement("b");
      tmpElem6.appendChild(tmpElem7);
      tmpElem7.appendChild(createTextNode("getFrameBorder"));
      tmpElem5.appendChild(createTextNode(" "));
      HTMLElement tmpElem8 = (HTMLElement) doc.createElement("span");
      tmpElem5.appendChild(tmpElem8);
      ID_fieldSrc = tmpElem8;
      tmpElem8.setAttribute("id", "fieldSrc");
      tmpElem8.appendChild(createTextNode(" "));
      tmpElem5.appendChild(createTextNode("\n"));
      HTMLElement tmpElem9 = (HTMLElement) doc.createElement("span");
      tmpElem5.appendChild(tmpElem9);
      ID_description = tmpElem9;
      tmpElem9.setAttribute("id", "description");
      tmpElem9.appendChild(createTextNode("\n"));
      HTMLBRElement tmpElem10 = (HTMLBRElement) doc.createElement("br");
      tmpElem9.appendChild(tmpElem10);
      tmpElem9.appendChild(createTextNode("\n\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0\u00c2\u00a0"));
      // detail is nested inside description, after its break and text, so the first text under
      // description stays its leading newline.
      HTMLElement tmpElem11 = (HTMLElement) doc.createElement("span");
      tmpElem9.appendChild(tmpElem11);
      ID_detail = tmpElem11;
      tmpElem11.setAttribute("id", "detail");
      tmpElem11.appendChild(createTextNode("Request frame borders."));
      tmpElem1.appendChild(createTextNode("\n"));
   }

   @Override
   public Text createTextNode(String nodeValue) {
      return doc.createTextNode(nodeValue);
   }

   /**
    * Depth-first, document-order search: a text child is returned at once, an element child is
    * searched before its later siblings, and null means no text below parent.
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
    * Removes the first child repeatedly until none is left, avoiding a sibling walk over nodes
    * that are being detached.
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

   public HTMLTableRowElement getElementFieldTemplate() {
      return ID_fieldTemplate;
   }

   /**
    * The row's first text descendant is its leading newline child, so this rewrites that newline
    * and leaves every cell's text as it is.
    */
   public void setTextFieldTemplate(String nodeVal) {
      getFirstText(getElementFieldTemplate()).setData(nodeVal);
   }

   public HTMLElement getElementType() {
      return ID_type;
   }

   /**
    * The code element's only child is its text node, so the whole preset type text is replaced.
    */
   public void setTextType(String nodeVal) {
      getFirstText(getElementType()).setData(nodeVal);
   }

   public HTMLElement getElementName() {
      return ID_name;
   }

   /**
    * The search goes code, then b, then its text, so setTextName("getTitle") turns the bold text
    * into getTitle while the b element stays.
    */
   public void setTextName(String nodeVal) {
      getFirstText(getElementName()).setData(nodeVal);
   }

   public HTMLElement getElementFieldSrc() {
      return ID_fieldSrc;
   }

   /**
    * Overwrites the single-space text inside the source span.
    */
   public void setTextFieldSrc(String nodeVal) {
      getFirstText(getElementFieldSrc()).setData(nodeVal);
   }

   public HTMLElement getElementDescription() {
      return ID_description;
   }

   /**
    * The description span begins with a newline text node, so that newline is what gets replaced;
    * the detail text is left alone and is changed with setTextDetail.
    */
   public void setTextDescription(String nodeVal) {
      getFirstText(getElementDescription()).setData(nodeVal);
   }

   public HTMLElement getElementDetail() {
      return ID_detail;
   }

   /**
    * Rewrites the detail span's only text node.
    */
   public void setTextDetail(String nodeVal) {
      getFirstText(getElementDetail()).setData(nodeVal);
   }

   /**
    * Output covers the owning document only; the row appears in it once a caller has inserted the
    * fragment.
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
      // The row is never inserted into the fresh document, so the printed HTML does not contain
      // it.
      Field test = new Field(new HTMLDocumentImpl());
      System.out.println(test.toString());
   }
}
