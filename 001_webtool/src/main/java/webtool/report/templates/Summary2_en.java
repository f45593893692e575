/*
 * Builds the English layout for the second summary: a full-width, borderless table with id
 * summary2 and one row of two cells. The first cell is empty. The second reads "[ count ]
 * description", with a bold count and a span for the description. References to the table, the
 * bold element and the span are stored during init so the getters and setters can reach them
 * directly.
 */
package webtool.report.templates;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xml.serialize.HTMLSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTableRowElement;

public class Summary2_en extends Summary2 {

  protected HTMLTableElement top;
  private HTMLTableElement ID_summary2;
  private HTMLElement ID_count;
  private HTMLElement ID_description;

  public Summary2_en(HTMLDocumentImpl doc) {
    super(doc);
    init();
  }

  private void init() {
    HTMLTableElement e0 = (HTMLTableElement)doc.createElement("table");
    top = e0;
    e0.setAttribute("cellpadding","0");
    e0.setAttribute("cellspacing","0");
    e0.setAttribute("border","0");
    e0.setAttribute("width","100%");
    ID_summary2 = e0;
    e0.setAttribute("id","summary2");


    // The first Text under the table is this newline-and-indent node, so setTextSummary2
    // overwrites that whitespace and leaves the cell contents unchanged.
    e0.appendChild(createTextNode("\r\n  "));


    HTMLTableRowElement e1 = (HTMLTableRowElement)doc.createElement("tr");
    e0.appendChild(e1);


    e1.appendChild(createTextNode("\r\n    "));


    // The first cell holds no content and only takes 5% of the row, which shifts the bracketed
    // text to the right.
    HTMLTableCellElement e2 = (HTMLTableCellElement)doc.createElement("td");
    e1.appendChild(e2);
    e2.setAttribute("valign","Top");
    e2.setAttribute("width","5%");


    e1.appendChild(createTextNode("\r\n    "));


    HTMLTableCellElement e3 = (HTMLTableCellElement)doc.createElement("td");
    e1.appendChild(e3);
    e3.setAttribute("valign","Top");
    e3.setAttribute("align","left");


    e3.appendChild(createTextNode("[ "));


    HTMLElement e4 = (HTMLElement)doc.createElement("b");
    e3.appendChild(e4);
    ID_count = e4;
    e4.setAttribute("id","count");


    // The single space is the Text node that setTextCount overwrites; setTextCount("4") and
    // setTextDescription("notices") make the second cell read [ 4 ] notices.
    e4.appendChild(createTextNode(" "));


    e3.appendChild(createTextNode(" ] "));


    HTMLElement e5 = (HTMLElement)doc.createElement("span");
    e3.appendChild(e5);
    ID_description = e5;
    e5.setAttribute("id","description");


    e5.appendChild(createTextNode(" "));


    e1.appendChild(createTextNode("\r\n  "));


    e0.appendChild(createTextNode("\r\n"));

  }

  public HTMLTableElement getFragment() {
    return top;
  }

  public HTMLTableElement getElementSummary2(){
    return ID_summary2;
  }

  public void setTextSummary2(String s) {
    getFirstText(getElementSummary2()).setData(s);
  }

  public HTMLElement getElementCount(){
    return ID_count;
  }

  public void setTextCount(String s) {
    getFirstText(getElementCount()).setData(s);
  }

  public HTMLElement getElementDescription(){
    return ID_description;
  }

  public void setTextDescription(String s) {
    getFirstText(getElementDescription()).setData(s);
  }

  public String toString() {
    return toString(true);
  }

  public String toString(boolean useDTD) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      OutputFormat of = new OutputFormat("HTML", "UTF-8", true);
      // Passing useDTD to setOmitDocumentType means true omits the document type; setPreserveSpace
      // keeps the layout whitespace, and an IOException results in null.
      of.setOmitDocumentType(useDTD);
      of.setPreserveSpace(true);
      HTMLSerializer serializer = new HTMLSerializer(baos,of);
      serializer.serialize(top);
      baos.close();
      return baos.toString("UTF-8");
    }
    catch (IOException io) { // ignore
    }
    return null;
  }

  public static void main(String[] args) {
    Summary2 template = new Summary2_en(new HTMLDocumentImpl());
    System.out.println(template.toString());
  }
}
