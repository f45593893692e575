/*
 * English column-title template. It builds a td that is 35% wide, aligned left, with a colored
 * background and the id dataSourceColumnTitle, whose only child is the text Data Source. The
 * setter replaces that text, and toString serializes the cell as HTML.
 */
package webtool.report.templates;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xml.serialize.HTMLSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.html.HTMLTableCellElement;

public class DataSourceColumnTitle_en extends DataSourceColumnTitle
{
  protected HTMLTableCellElement top;
  private HTMLTableCellElement ID_dataSourceColumnTitle;
  
  public DataSourceColumnTitle_en(HTMLDocumentImpl doc)
  {
    super(doc);
    init();
  }
  
  private void init()
  {
    HTMLTableCellElement cell = (HTMLTableCellElement)doc.createElement("td");
    top = cell;
    cell.setAttribute("width", "35%");
    cell.setAttribute("align", "left");
    cell.setAttribute("bgcolor", "#CEEEEE");
    
    ID_dataSourceColumnTitle = cell;
    cell.setAttribute("id", "dataSourceColumnTitle");
    
    cell.appendChild(createTextNode("Data Source"));
  }
    
  public HTMLTableCellElement getFragment() { return top; }
  
  public HTMLTableCellElement getElementDataSourceColumnTitle() {return ID_dataSourceColumnTitle;}
  /**
   * The cell's only child is its text, so getFirstText returns it and the heading is replaced.
   */
  public void setTextDataSourceColumnTitle(String text)
    {getFirstText(getElementDataSourceColumnTitle()).setData(text);}
  
  public String toString() { return toString(true); }
  public String toString(boolean omitDocType)
  {
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Produces indented UTF-8 HTML with whitespace kept; an IOException makes the method return
      // null.
      OutputFormat fmt = new OutputFormat("HTML", "UTF-8", true);
      fmt.setOmitDocumentType(omitDocType);
      fmt.setPreserveSpace(true);
      HTMLSerializer serializer = new HTMLSerializer(out, fmt);
      serializer.serialize(top);
      out.close();
      return out.toString("UTF-8");
    }
    catch (IOException io)
    {
      return null;
    }
  }
  
  public static void main(String[] args)
  {
    // Prints the serialized title cell without a document type.
    DataSourceColumnTitle_en test = new DataSourceColumnTitle_en(new HTMLDocumentImpl());
    System.out.println(test.toString());
  }
  
  
}
