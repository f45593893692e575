/*
 * English cell template. On construction it builds a td aligned left and top with a white
 * background and the id dataSourceCell. The td holds a span with the id dataSource and the
 * placeholder text none, and the class keeps references to both elements. The setters replace the
 * first text node under an element, and toString serializes the cell as HTML.
 */
package webtool.report.templates;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xml.serialize.HTMLSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLTableCellElement;

public class DataSourceCell_en extends DataSourceCell
{
    protected HTMLTableCellElement top;
    private HTMLTableCellElement ID_dataSourceCell;
    private HTMLElement ID_dataSource;
  
    public DataSourceCell_en(HTMLDocumentImpl doc)
    {
	super(doc);
	init();
    }
  
    private void init()
    {
	HTMLTableCellElement cell = (HTMLTableCellElement)doc.createElement("td");
	top = cell;
	cell.setAttribute("align", "left");
	cell.setAttribute("valign", "top");
	cell.setAttribute("bgcolor", "#FFFFFF");
    
	ID_dataSourceCell = cell;
	cell.setAttribute("id", "dataSourceCell");
    
	// This whitespace text comes before the span, so it is the cell's first text node.
	cell.appendChild(createTextNode("\r\n    "));
	{
	    HTMLElement span = (HTMLElement)doc.createElement("span");
	    cell.appendChild(span);
	    ID_dataSource = span;
	    span.setAttribute("id", "dataSource");
	    span.appendChild(createTextNode("none"));
	}
	cell.appendChild(createTextNode("\r\n  "));
    }
    
    public HTMLTableCellElement getFragment() { return top; }
  
    public HTMLTableCellElement getElementDataSourceCell() {return ID_dataSourceCell;}
    /**
     * getFirstText on the cell finds the leading whitespace node before the span's text, so this
     * replaces that whitespace rather than none.
     */
    public void setTextDataSourceCell(String text)
       {getFirstText(getElementDataSourceCell()).setData(text);}
    public HTMLElement getElementDataSource() {return ID_dataSource;}
    /**
     * Replaces the span's placeholder text none.
     */
    public void setTextDataSource(String text)
       {getFirstText(getElementDataSource()).setData(text);}
  
    public String toString() { return toString(true); }
    public String toString(boolean omitDocType)
    {
	try
	{
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    // Produces indented UTF-8 HTML with whitespace kept; an IOException makes the method
	    // return null.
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
  
    /**
     * Prints the serialized cell without a document type.
     */
    public static void main(String[] args)
    {
	DataSourceCell_en test = new DataSourceCell_en(new HTMLDocumentImpl());
	System.out.println(test.toString());
    }
  
  
}
