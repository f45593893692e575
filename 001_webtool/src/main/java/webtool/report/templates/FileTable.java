/*
 * Base for a locale-chosen template that builds a file table fragment inside a document supplied
 * by the caller, following the same pattern as the error-row template. create() picks the subclass
 * by reflection, the subclass constructor builds nodes in doc, and the abstract get/set pairs
 * reach the marked elements. getFragment returns the built root as an HTMLElement, and
 * toString(boolean) renders it.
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
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLTableCellElement;

public abstract class FileTable
{
   /**
    * Shared with the caller. Nodes the subclass builds belong to this document, so they can be
    * inserted into any tree the document owns.
    */
   protected HTMLDocumentImpl doc;

   public FileTable(org.apache.html.dom.HTMLDocumentImpl doc)
   { this.doc = doc; }

   /**
    * Looks up FileTable_ plus the default language and falls back to FileTable_en. The class needs
    * a public constructor taking one HTMLDocumentImpl. Every reflection failure, and the
    * NullPointerException when no class loads, becomes a RuntimeException with the same message,
    * and the original exception is dropped.
    */
   public static FileTable create( HTMLDocumentImpl doc)
   {
      try
      {
         Class c = null;
         try { c = Class.forName("webtool.report.templates.FileTable_"+Locale.getDefault().getLanguage()); }
         catch (ClassNotFoundException e) {}
         if (c==null)
            try { c = Class.forName("webtool.report.templates.FileTable_en"); }
            catch (ClassNotFoundException e) {}
            Constructor co = c.getConstructor( HTMLDocumentImpl.class);
            return (FileTable)co.newInstance(doc);
      }
      catch (NoSuchMethodException       e) { throw new java.lang.RuntimeException("Cannot instantiate template."); }
      catch (InvocationTargetException   e) { throw new java.lang.RuntimeException("Cannot instantiate template."); }
      catch (IllegalAccessException      e) { throw new java.lang.RuntimeException("Cannot instantiate template."); }
      catch (InstantiationException      e) { throw new java.lang.RuntimeException("Cannot instantiate template."); }
      catch (NullPointerException       e) { throw new java.lang.RuntimeException("Cannot instantiate template."); }
   }

   public Element createElement(String tag)
   { return doc.createElement(tag); }

   public Text    createTextNode(String text)
   { return doc.createTextNode(text); }

   /**
    * Searches depth-first in document order and returns the first text node under e, or null when
    * e contains no text at all. A setter that calls setData on that null result then fails.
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
      // Each pass removes whatever child is first at that moment, until e has no children left.
      for (Node n=e.getFirstChild(); n!=null; n=e.getFirstChild())
      { e.removeChild(n); }
   }

   public abstract HTMLElement getFragment();

   public HTMLDocumentImpl getDocument()
   { return doc; }

   /**
    * Delegates to the document, so it searches doc as a whole rather than only this template's
    * nodes.
    */
   public NodeList    getElementsByName(String name)
   { return doc.getElementsByName(name); }

   public abstract HTMLElement getElementFileTable();
   public abstract void setTextFileTable(String text);

   public abstract HTMLElement getElementFile();
   public abstract void setTextFile(String text);

   public abstract HTMLElement getElementCount();
   public abstract void setTextCount(String text);

   public abstract HTMLTableCellElement getElementFileColumnTitle();
   public abstract void setTextFileColumnTitle(String text);

   public abstract HTMLElement getElementDataSourceColumnTitleSpace();
   public abstract void setTextDataSourceColumnTitleSpace(String text);

   public abstract HTMLElement getElementSeverityColumnTitleSpace();
   public abstract void setTextSeverityColumnTitleSpace(String text);

   public abstract HTMLElement getElementErrorRows();
   public abstract void setTextErrorRows(String text);

   public abstract String toString(boolean omitDocType);

}
