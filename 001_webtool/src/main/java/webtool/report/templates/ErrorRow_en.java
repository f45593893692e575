/*
 * Builds one English error row. It holds a file cell with a link, a line cell with nested location
 * and line spans, two whitespace-only spans placed directly in the row, and a message cell. The
 * row is created in the caller's document but never appended to it; getFragment hands it over for
 * insertion. Every marked node is stored in a field during construction, and each setText method
 * overwrites the first text node under its element, so the child order chosen in init decides
 * which text each setter changes.
 */
package webtool.report.templates;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xml.serialize.HTMLSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableRowElement;

public class ErrorRow_en extends ErrorRow
{
   /**
    * Root of the row and the node that toString serializes; it is the same object as ID_errorRow.
    */
   protected HTMLTableRowElement top;
   private HTMLTableRowElement ID_errorRow;
   private HTMLTableCellElement ID_fileRow;
   private HTMLAnchorElement ID_filename;
   private HTMLTableCellElement ID_lineRow;
   private HTMLElement ID_location;
   private HTMLElement ID_line;
   private HTMLElement ID_dataSourceCellSpace;
   private HTMLElement ID_severityCellSpace;
   private HTMLTableCellElement ID_messageRow;
   private HTMLElement ID_message;

   /**
    * doc must be non-null, because init calls doc.createElement at once.
    */
   public ErrorRow_en(HTMLDocumentImpl doc)
   { super(doc); init(); }

   private void init()
   {
      // Created but not appended to doc, so the row stays detached until a caller inserts
      // getFragment() into a tree of the same document.
      HTMLTableRowElement _1 = (HTMLTableRowElement) doc.createElement("tr");
      top = _1;
      ID_errorRow = _1;
      _1.setAttribute("id","errorRow");
      _1.appendChild(createTextNode("\r\n    "));
      HTMLTableCellElement _3 = (HTMLTableCellElement) doc.createElement("td");
      _1.appendChild(_3);
      _3.setAttribute("align","left");
      _3.setAttribute("valign","top");
      _3.setAttribute("bgcolor","#FFFFFF");
      ID_fileRow = _3;
      _3.setAttribute("id","fileRow");
      _3.appendChild(createTextNode("\r\n      "));
      HTMLAnchorElement _6 = (HTMLAnchorElement) doc.createElement("a");
      _3.appendChild(_6);
      _6.setAttribute("style","white-space:pre;");
      // The link target and its visible text start with fixed values. setTextFilename changes only
      // the text, so the href has to be changed separately, for example through
      // getElementFilename().setHref.
      _6.setAttribute("href","../autobld/webtool/db/SQLResultWindow.java");
      _6.setAttribute("target","_blank");
      ID_filename = _6;
      _6.setAttribute("id","filename");
      _6.appendChild(createTextNode("SQLResultWindow.java"));
      _3.appendChild(createTextNode("\r\n    "));
      _1.appendChild(createTextNode("\r\n    "));
      HTMLTableCellElement _8 = (HTMLTableCellElement) doc.createElement("td");
      _1.appendChild(_8);
      _8.setAttribute("align","right");
      _8.setAttribute("valign","top");
      _8.setAttribute("bgcolor","#FFFFFF");
      ID_lineRow = _8;
      _8.setAttribute("id","lineRow");
      _8.appendChild(createTextNode("\r\n      "));
      // The location span wraps the line span and has no text of its own, so getFirstText on
      // location reaches the 86 node inside line. As a result, setTextLocation and setTextLine
      // both change that one node.
      HTMLElement _11 = (HTMLElement) doc.createElement("span");
      _8.appendChild(_11);
      ID_location = _11;
      _11.setAttribute("id","location");
      HTMLElement _13 = (HTMLElement) doc.createElement("span");
      _11.appendChild(_13);
      ID_line = _13;
      _13.setAttribute("id","line");
      _13.appendChild(createTextNode("86"));
      _8.appendChild(createTextNode("\r\n    "));
      _1.appendChild(createTextNode("\r\n    "));
      // These two spans sit directly in the row between cells and hold only whitespace, which
      // their setText methods overwrite.
      HTMLElement _16 = (HTMLElement) doc.createElement("span");
      _1.appendChild(_16);
      ID_dataSourceCellSpace = _16;
      _16.setAttribute("id","dataSourceCellSpace");
      _16.appendChild(createTextNode("\r\n    "));
      _1.appendChild(createTextNode("\r\n    "));
      HTMLElement _18 = (HTMLElement) doc.createElement("span");
      _1.appendChild(_18);
      ID_severityCellSpace = _18;
      _18.setAttribute("id","severityCellSpace");
      _18.appendChild(createTextNode("\r\n    "));
      _1.appendChild(createTextNode("\r\n    "));
      HTMLTableCellElement _20 = (HTMLTableCellElement) doc.createElement("td");
      _1.appendChild(_20);
      _20.setAttribute("align","left");
      _20.setAttribute("valign","top");
      _20.setAttribute("bgcolor","#FFFFFF");
      ID_messageRow = _20;
      _20.setAttribute("id","messageRow");
      _20.appendChild(createTextNode("\r\n      "));
      HTMLElement _23 = (HTMLElement) doc.createElement("span");
      _20.appendChild(_23);
      ID_message = _23;
      _23.setAttribute("id","message");
      // Initial message text; setTextMessage replaces it.
      _23.appendChild(createTextNode("Unused local variable: index"));
      _20.appendChild(createTextNode("\r\n    "));
      _1.appendChild(createTextNode("\r\n    "));
      _1.appendChild(createTextNode("\r\n  "));
   }

   @Override
   public HTMLTableRowElement getFragment()
   { return top; }

   @Override
   public HTMLTableRowElement getElementErrorRow()
   { return ID_errorRow; }
   /**
    * The row's first child is the leading whitespace text node, so this replaces that whitespace
    * and not any cell content. For example, setTextErrorRow with x places x before the file cell.
    */
   @Override
   public void setTextErrorRow(String text)
   { getFirstText(getElementErrorRow()).setData(text); }

   @Override
   public HTMLTableCellElement getElementFileRow()
   { return ID_fileRow; }
   /**
    * The file cell starts with a whitespace node ahead of the link, so this changes that
    * whitespace and leaves the filename text alone.
    */
   @Override
   public void setTextFileRow(String text)
   { getFirstText(getElementFileRow()).setData(text); }

   @Override
   public HTMLAnchorElement getElementFilename()
   { return ID_filename; }
   @Override
   public void setTextFilename(String text)
   { getFirstText(getElementFilename()).setData(text); }

   @Override
   public HTMLTableCellElement getElementLineRow()
   { return ID_lineRow; }
   /**
    * The line cell starts with a whitespace node before the location span, so this changes that
    * whitespace and not the line number.
    */
   @Override
   public void setTextLineRow(String text)
   { getFirstText(getElementLineRow()).setData(text); }

   @Override
   public HTMLElement getElementLocation()
   { return ID_location; }
   @Override
   public void setTextLocation(String text)
   { getFirstText(getElementLocation()).setData(text); }

   @Override
   public HTMLElement getElementLine()
   { return ID_line; }
   @Override
   public void setTextLine(String text)
   { getFirstText(getElementLine()).setData(text); }

   @Override
   public HTMLElement getElementDataSourceCellSpace()
   { return ID_dataSourceCellSpace; }
   @Override
   public void setTextDataSourceCellSpace(String text)
   { getFirstText(getElementDataSourceCellSpace()).setData(text); }

   @Override
   public HTMLElement getElementSeverityCellSpace()
   { return ID_severityCellSpace; }
   @Override
   public void setTextSeverityCellSpace(String text)
   { getFirstText(getElementSeverityCellSpace()).setData(text); }

   @Override
   public HTMLTableCellElement getElementMessageRow()
   { return ID_messageRow; }
   @Override
   public void setTextMessageRow(String text)
   { getFirstText(getElementMessageRow()).setData(text); }

   @Override
   public HTMLElement getElementMessage()
   { return ID_message; }
   @Override
   public void setTextMessage(String text)
   { getFirstText(getElementMessage()).setData(text); }


   @Override
   public String toString()
   { return toString(true); }

   /**
    * Serializes top alone, not the whole document, as indented UTF-8 HTML with spacing preserved;
    * an IOException yields null. The no-argument toString passes true, so it omits the doctype.
    */
   public String toString(boolean omitDocType)
   {
      try
      {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      OutputFormat fmt = new OutputFormat ("HTML", "UTF-8", true);
      fmt.setOmitDocumentType(omitDocType);
      fmt.setPreserveSpace(true);
      HTMLSerializer serializer = new HTMLSerializer(out,fmt);
      serializer.serialize(top);
      out.close();
      return out.toString("UTF-8");
      }
      catch (IOException io)
      { return null; }
   }

   /**
    * Builds the row in a throwaway document and prints it.
    */
   public static void main(String args[])
   {
      ErrorRow_en test = new ErrorRow_en(new HTMLDocumentImpl());
      System.out.println(test.toString());
   }
}
