/*
 * Builds a complete HTML report page in a new document during construction and keeps references to
 * three marked elements, so callers can replace their text or add children; toString serializes
 * the whole document. The page has an empty title, a heading cell holding title2, a fixed Summary
 * Info header table, the summary span, and a table holding the results span. The base create()
 * reaches this class by reflection when the default language is en or when no class for that
 * language exists.
 */
package webtool.report.templates;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xml.serialize.HTMLSerializer;
import org.apache.xml.serialize.OutputFormat;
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

public class EmbeddedReport_en extends EmbeddedReport implements BlankReport
{
   /**
    * These three point at nodes inside doc and are assigned once in init. Each starts with a
    * single whitespace text node, so its setText method has a node to overwrite.
    */
   private HTMLElement ID_title2;
   private HTMLElement ID_summary;
   private HTMLElement ID_results;

   /**
    * The implicit base constructor leaves doc null, so init must finish before any getter or
    * toString is used.
    */
   public EmbeddedReport_en()
   { super(); init(); }

   private void init()
   {
      // Each instance gets a fresh document, so two reports never share nodes.
      doc = new HTMLDocumentImpl();
      HTMLHtmlElement _1 = (HTMLHtmlElement) doc.createElement("html");
      doc.appendChild(_1);
      HTMLHeadElement _2 = (HTMLHeadElement) doc.createElement("head");
      _1.appendChild(_2);
      HTMLTitleElement _3 = (HTMLTitleElement) doc.createElement("title");
      _2.appendChild(_3);
      HTMLBodyElement _4 = (HTMLBodyElement) doc.createElement("body");
      _1.appendChild(_4);
      HTMLElement _5 = (HTMLElement) doc.createElement("tt");
      _4.appendChild(_5);
      // The CRLF and space text nodes reproduce the markup layout, and setPreserveSpace in
      // toString keeps them in the output.
      _5.appendChild(createTextNode("\r\n\r\n"));
      HTMLTableElement _7 = (HTMLTableElement) doc.createElement("table");
      _5.appendChild(_7);
      _7.setAttribute("border","0");
      _7.setAttribute("width","100%");
      _7.setAttribute("cellpadding","0");
      _7.setAttribute("cellspacing","0");
      _7.appendChild(createTextNode("\r\n  "));
      HTMLTableRowElement _9 = (HTMLTableRowElement) doc.createElement("tr");
      _7.appendChild(_9);
      _9.appendChild(createTextNode("\r\n    "));
      HTMLTableCellElement _11 = (HTMLTableCellElement) doc.createElement("td");
      _9.appendChild(_11);
      _11.setAttribute("bgcolor","#BEDEDE");
      _11.setAttribute("align","center");
      _11.setAttribute("valign","top");
      HTMLFontElement _13 = (HTMLFontElement) doc.createElement("font");
      _11.appendChild(_13);
      _13.setAttribute("size","+1");
      HTMLElement _15 = (HTMLElement) doc.createElement("b");
      _13.appendChild(_15);
      // The bold element inside the centered, enlarged font cell is the title2 target. Its text
      // node, a space followed by CRLF and indentation, is what setTextTitle2 replaces.
      ID_title2 = _15;
      _15.setAttribute("id","title2");
      _15.appendChild(createTextNode(" \r\n    "));
      _9.appendChild(createTextNode("\r\n  "));
      _7.appendChild(createTextNode("\r\n"));
      HTMLBRElement _19 = (HTMLBRElement) doc.createElement("br");
      _5.appendChild(_19);
      _5.appendChild(createTextNode("\r\n\r\n"));
      HTMLTableElement _21 = (HTMLTableElement) doc.createElement("table");
      _5.appendChild(_21);
      _21.setAttribute("border","1");
      _21.setAttribute("width","100%");
      _21.setAttribute("cellpadding","0");
      _21.setAttribute("cellspacing","0");
      _21.setAttribute("bgcolor","#D2D2D2");
      _21.appendChild(createTextNode("\r\n  "));
      HTMLTableRowElement _26 = (HTMLTableRowElement) doc.createElement("tr");
      _21.appendChild(_26);
      _26.appendChild(createTextNode("\r\n    "));
      HTMLTableCellElement _28 = (HTMLTableCellElement) doc.createElement("td");
      _26.appendChild(_28);
      _28.setAttribute("align","center");
      HTMLFontElement _30 = (HTMLFontElement) doc.createElement("font");
      _28.appendChild(_30);
      _30.setAttribute("size","+1");
      HTMLElement _32 = (HTMLElement) doc.createElement("b");
      _30.appendChild(_32);
      // Fixed heading text. No field refers to it, so it can only be reached by walking the tree.
      _32.appendChild(createTextNode("Summary Info"));
      _26.appendChild(createTextNode("\r\n  "));
      _21.appendChild(createTextNode("\r\n"));
      HTMLBRElement _36 = (HTMLBRElement) doc.createElement("br");
      _5.appendChild(_36);
      _5.appendChild(createTextNode("\r\n\r\n"));
      HTMLElement _38 = (HTMLElement) doc.createElement("span");
      _5.appendChild(_38);
      ID_summary = _38;
      _38.setAttribute("id","summary");
      _38.appendChild(createTextNode("\r\n"));
      _5.appendChild(createTextNode("\r\n\r\n"));
      HTMLBRElement _40 = (HTMLBRElement) doc.createElement("br");
      _5.appendChild(_40);
      HTMLBRElement _42 = (HTMLBRElement) doc.createElement("br");
      _5.appendChild(_42);
      _5.appendChild(createTextNode("\r\n\r\n"));
      HTMLTableElement _44 = (HTMLTableElement) doc.createElement("table");
      _5.appendChild(_44);
      _44.setAttribute("border","0");
      _44.setAttribute("width","100%");
      _44.setAttribute("cellpadding","0");
      _44.setAttribute("cellspacing","1");
      _44.appendChild(createTextNode("\r\n"));
      // The results span is a direct child of the table, not of a row or cell. Its single CRLF
      // text node is the one that setTextResults overwrites.
      HTMLElement _49 = (HTMLElement) doc.createElement("span");
      _44.appendChild(_49);
      ID_results = _49;
      _49.setAttribute("id","results");
      _49.appendChild(createTextNode("\r\n"));
      _44.appendChild(createTextNode("\r\n"));
      _5.appendChild(createTextNode("\r\n\r\n"));
      _4.appendChild(createTextNode("\r\n"));
   }

   @Override
   public HTMLElement getElementTitle2()
   { return ID_title2; }
   /**
    * Replaces the data of the first text node under the element. If all text has been removed, for
    * example with clearNode, getFirstText returns null and this throws NullPointerException.
    */
   @Override
   public void setTextTitle2(String text)
   { getFirstText(getElementTitle2()).setData(text); }

   @Override
   public HTMLElement getElementSummary()
   { return ID_summary; }
   @Override
   public void setTextSummary(String text)
   { getFirstText(getElementSummary()).setData(text); }

   @Override
   public HTMLElement getElementResults()
   { return ID_results; }
   @Override
   public void setTextResults(String text)
   { getFirstText(getElementResults()).setData(text); }


   /**
    * Serializes the whole document as indented UTF-8 HTML without a doctype. An IOException from
    * the serializer or the stream yields null instead of a string.
    */
   @Override
   public String toString()
   {
      try
      {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      OutputFormat fmt = new OutputFormat ("HTML", "UTF-8", true);
      fmt.setOmitDocumentType(true);
      fmt.setPreserveSpace(true);
      HTMLSerializer serializer = new HTMLSerializer(out,fmt);
      serializer.serialize(doc);
      out.close();
      return out.toString("UTF-8");
      }
      catch (IOException io)
      { return null; }
   }

   /**
    * Prints the untouched template, so its layout can be checked without any report data.
    */
   public static void main(String args[])
   {
      EmbeddedReport_en test = new EmbeddedReport_en();
      System.out.println(test.toString());
   }

}
