/*
 * Builds the English column header: one centred, non-wrapping, 40-pixel cell with id
 * severityColumnTitle whose only child is the text "Severity". The same cell serves as the
 * fragment and as the named element that the setter changes.
 */
package webtool.report.templates;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xml.serialize.HTMLSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.html.HTMLTableCellElement;

public class SeverityColumnTitle_en extends SeverityColumnTitle {

  protected HTMLTableCellElement top;
  private HTMLTableCellElement ID_severityColumnTitle;

  public SeverityColumnTitle_en(HTMLDocumentImpl doc) {
    super(doc);
    init();
  }

  private void init() {
    HTMLTableCellElement e0 = (HTMLTableCellElement)doc.createElement("td");
    top = e0;
    e0.setAttribute("width","40");
    e0.setAttribute("align","center");
    e0.setAttribute("bgcolor","#CEEEEE");
    e0.setAttribute("nowrap","true");
    ID_severityColumnTitle = e0;
    e0.setAttribute("id","severityColumnTitle");


    // This is the only Text under the cell, so getFirstText finds it first;
    // setTextSeverityColumnTitle("Level") makes the header read Level.
    e0.appendChild(createTextNode("Severity"));

  }

  public HTMLTableCellElement getFragment() {
    return top;
  }

  public HTMLTableCellElement getElementSeverityColumnTitle(){
    return ID_severityColumnTitle;
  }

  public void setTextSeverityColumnTitle(String s) {
    getFirstText(getElementSeverityColumnTitle()).setData(s);
  }

  public String toString() {
    return toString(true);
  }

  public String toString(boolean useDTD) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      OutputFormat of = new OutputFormat("HTML", "UTF-8", true);
      // useDTD goes straight to setOmitDocumentType, so true drops the document type; any
      // IOException yields null.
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
    SeverityColumnTitle template = new SeverityColumnTitle_en(new HTMLDocumentImpl());
    System.out.println(template.toString());
  }
}
