/*
 * Builds the English layout for the first summary: a full-width, borderless table with id
 * summary1, one row and one left-aligned cell reading "[ count ] description". The count is a bold
 * element and the description is a span. init builds the tree once from the shared document and
 * records the table, the bold element and the span so the setters can replace their text.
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

public class Summary1_en extends Summary1 {

  protected HTMLTableElement top;
  private HTMLTableElement ID_summary1;
  private HTMLElement ID_count;
  private HTMLElement ID_description;

  public Summary1_en(HTMLDocumentImpl doc) {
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
    ID_summary1 = e0;
    e0.setAttribute("id","summary1");


    // Indentation text nodes sit between the structural tags. Because of them, the first Text
    // under the table is this whitespace, so setTextSummary1 replaces the newline and indent
    // before the row rather than any visible label.
    e0.appendChild(createTextNode("\r\n  "));


    HTMLTableRowElement e1 = (HTMLTableRowElement)doc.createElement("tr");
    e0.appendChild(e1);


    e1.appendChild(createTextNode("\r\n    "));


    HTMLTableCellElement e2 = (HTMLTableCellElement)doc.createElement("td");
    e1.appendChild(e2);
    e2.setAttribute("valign","Top");
    e2.setAttribute("align","left");


    e2.appendChild(createTextNode("[ "));


    HTMLElement e3 = (HTMLElement)doc.createElement("b");
    e2.appendChild(e3);
    ID_count = e3;
    e3.setAttribute("id","count");


    // Count and description each start with a one-space Text child that their setters overwrite;
    // setTextCount("12") and setTextDescription("warnings") make the cell read [ 12 ] warnings.
    e3.appendChild(createTextNode(" "));


    e2.appendChild(createTextNode(" ] "));


    HTMLElement e4 = (HTMLElement)doc.createElement("span");
    e2.appendChild(e4);
    ID_description = e4;
    e4.setAttribute("id","description");


    e4.appendChild(createTextNode(" "));


    e1.appendChild(createTextNode("\r\n  "));


    e0.appendChild(createTextNode("\r\n"));

  }

  public HTMLTableElement getFragment() {
    return top;
  }

  public HTMLTableElement getElementSummary1(){
    return ID_summary1;
  }

  public void setTextSummary1(String s) {
    getFirstText(getElementSummary1()).setData(s);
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
      // useDTD is handed to setOmitDocumentType as is, so true leaves out the document type; an
      // IOException returns null instead of markup.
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
    Summary1 template = new Summary1_en(new HTMLDocumentImpl());
    System.out.println(template.toString());
  }
}
