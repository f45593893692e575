/*
 * Base for a locale-chosen template that builds one HTML table row inside a document supplied by
 * the caller. Because the nodes belong to that document, the row can be inserted into any tree the
 * same document owns. create() finds the subclass by reflection and passes the document to its
 * constructor. The subclass builds the row and exposes its marked cells, anchor, and spans through
 * the abstract get/set pairs; getFragment returns the built row and toString(boolean) renders it.
 */
package webtool.report.templates;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import org.apache.html.dom.HTMLDocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableRowElement;

public abstract class ErrorRow
{
   /**
    * Supplied by the caller and shared with it; the template does not create its own document.
    */
   protected HTMLDocumentImpl doc;

   public ErrorRow(HTMLDocumentImpl doc)
   { this.doc = doc; }

   /**
    * Uses the same locale lookup as the other templates: language fr tries ErrorRow_fr, then
    * ErrorRow_en. The subclass must have a public constructor taking exactly one HTMLDocumentImpl,
    * or NoSuchMethodException results. Anything the constructor throws arrives wrapped in
    * InvocationTargetException. Every failure, including the NullPointerException when no class
    * loads, becomes a RuntimeException with the same message.
    */
   public static ErrorRow create( HTMLDocumentImpl doc)
   {
      try
      {
         Class c = null;
         try { c = Class.forName("webtool.report.templates.ErrorRow_"+Locale.getDefault().getLanguage()); }
         catch (ClassNotFoundException e) {}
         if (c==null)
            try { c = Class.forName("webtool.report.templates.ErrorRow_en"); }
            catch (ClassNotFoundException e) {}
            Constructor co = c.getConstructor( HTMLDocumentImpl.class);
            return (ErrorRow)co.newInstance(doc);
      }
      catch (NoSuchMethodException       e) { throw new java.lang.RuntimeException("Cannot instantiate template."); }
      catch (InvocationTargetException   e) { throw new java.lang.RuntimeException("Cannot instantiate template."); }
      catch (IllegalAccessException      e) { throw new java.lang.RuntimeException("Cannot instantiate template."); }
      catch (InstantiationException      e) { throw new java.lang.RuntimeException("Cannot instantiate template."); }
      catch (NullPointerException        e) { throw new java.lang.RuntimeException("Cannot instantiate template."); }
   }

   public Element createElement(String tag)
   { return doc.createElement(tag); }

   public Text    createTextNode(String text)
   { return doc.createTextNode(text); }

   /**
    * Takes children in order and descends into each element before moving on, so a text node
    * nested in an earlier element is found before a later sibling text node.
    */
   public static Text getFirstText(Element e)
   {
      for (Node n=e.getFirstChild(); n!=null; n=n.getNextSibling())
      {
         if (n instanceof Text) return (Text)n;
         if (n instanceof Element)
         {
            Text t = getFirstText((Element)n);
            if (t != null) return t;
         }
      }
      return null;
   }

   public static void clearNode(Element e)
   {
      // Always takes the current first child, so the loop ends only when e is empty.
      for (Node n=e.getFirstChild(); n!=null; n=e.getFirstChild())
      { e.removeChild(n); }
   }

   public abstract HTMLTableRowElement getFragment();

   public HTMLDocumentImpl getDocument()
   { return doc; }

   public NodeList    getElementsByName(String name)
   { return doc.getElementsByName(name); }

   /**
    * Each get/set pair addresses one element the subclass marked with an id. The setter overwrites
    * that element's first text node, as found by getFirstText.
    */
   public abstract HTMLTableRowElement getElementErrorRow();
   public abstract void setTextErrorRow(String text);

   public abstract HTMLTableCellElement getElementFileRow();
   public abstract void setTextFileRow(String text);

   public abstract HTMLAnchorElement getElementFilename();
   public abstract void setTextFilename(String text);

   public abstract HTMLTableCellElement getElementLineRow();
   public abstract void setTextLineRow(String text);

   public abstract HTMLElement getElementLocation();
   public abstract void setTextLocation(String text);

   public abstract HTMLElement getElementLine();
   public abstract void setTextLine(String text);

   public abstract HTMLElement getElementDataSourceCellSpace();
   public abstract void setTextDataSourceCellSpace(String text);

   public abstract HTMLElement getElementSeverityCellSpace();
   public abstract void setTextSeverityCellSpace(String text);

   public abstract HTMLTableCellElement getElementMessageRow();
   public abstract void setTextMessageRow(String text);

   public abstract HTMLElement getElementMessage();
   public abstract void setTextMessage(String text);

   public abstract String toString(boolean omitDocType);

}
