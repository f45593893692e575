/*
 * Builds a centred, white table cell with id severityCell around a span with id severity whose
 * text starts as "none", and keeps references to both so callers can fetch them or change their
 * text. The cell is made from the supplied document but is not attached to it. getFragment hands
 * the cell to the caller for insertion, and toString serializes only that subtree as HTML.
 */
package webtool.report.templates;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xml.serialize.HTMLSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLTableCellElement;

public class SeverityCell_en extends SeverityCell {

  protected HTMLTableCellElement top;
  private HTMLTableCellElement ID_severityCell;
  private HTMLElement ID_severity;

  public SeverityCell_en(HTMLDocumentImpl doc) {
    super(doc);
    init();
  }

  private void init() {
    HTMLTableCellElement e0 = (HTMLTableCellElement)doc.createElement("td");
    top = e0;
    e0.setAttribute("align","center");
    e0.setAttribute("valign","top");
    e0.setAttribute("bgcolor","#FFFFFF");
    ID_severityCell = e0;
    e0.setAttribute("id","severityCell");


    // The newline-and-indent text nodes reproduce the template's source layout, and
    // setPreserveSpace in toString keeps them in the output.
    e0.appendChild(createTextNode("\r\n    "));


    HTMLElement e1 = (HTMLElement)doc.createElement("span");
    e0.appendChild(e1);
    ID_severity = e1;
    e1.setAttribute("id","severity");


    // The placeholder gives the span its own Text child, so a freshly built cell serializes with
    // the word none inside the span.
    e1.appendChild(createTextNode("none"));


    e0.appendChild(createTextNode("\r\n  "));

  }

  public HTMLTableCellElement getFragment() {
    return top;
  }

  public HTMLTableCellElement getElementSeverityCell(){
    return ID_severityCell;
  }

  public void setTextSeverityCell(String s) {
    getFirstText(getElementSeverityCell()).setData(s);
  }

  public HTMLElement getElementSeverity(){
    return ID_severity;
  }

  public void setTextSeverity(String s) {
    getFirstText(getElementSeverity()).setData(s);
  }

  public String toString() {
    return toString(true);
  }

  public String toString(boolean useDTD) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      OutputFormat of = new OutputFormat("HTML", "UTF-8", true);
      // useDTD is passed unchanged to setOmitDocumentType, so true, which the no-argument toString
      // uses, leaves the document type out; an IOException makes the method return null.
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
    SeverityCell template = new SeverityCell_en(new HTMLDocumentImpl());
    System.out.println(template.toString());
  }
}
