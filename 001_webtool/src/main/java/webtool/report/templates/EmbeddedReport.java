/*
 * Gives report templates a shared base. create() picks a locale-specific subclass by reflection,
 * that subclass builds an HTML DOM into doc, and callers fill its marked elements through the
 * abstract get/set pairs. getFirstText and clearNode are the helpers that those setters and
 * callers use to change element content.
 */
package webtool.report.templates;

import java.util.Locale;

import org.apache.html.dom.HTMLDocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLElement;

public abstract class EmbeddedReport implements BlankReport
{
   /**
    * Set by the subclass while it builds the template; every node the template creates belongs to
    * this document.
    */
   protected HTMLDocumentImpl doc;

   /**
    * If the default language is de, this loads EmbeddedReport_de, and if that class is absent it
    * falls back to EmbeddedReport_en. If neither loads, c stays null, c.newInstance throws
    * NullPointerException, and that is rethrown as RuntimeException, as are access and
    * instantiation failures. The chosen class needs a public no-argument constructor.
    */
   public static EmbeddedReport create()
   {
      try
      {
         Class c = null;
         try { c = Class.forName("webtool.report.templates.EmbeddedReport_"+Locale.getDefault().getLanguage()); }
         catch (ClassNotFoundException e) {}
         if (c==null)
            try { c = Class.forName("webtool.report.templates.EmbeddedReport_en"); }
            catch (ClassNotFoundException e) {}
            return (EmbeddedReport)c.newInstance();
      }
      catch (IllegalAccessException       e) { throw new java.lang.RuntimeException("Cannot instantiate template."); }
      catch (InstantiationException       e) { throw new java.lang.RuntimeException("Cannot instantiate template."); }
      catch (NullPointerException         e) { throw new java.lang.RuntimeException("Cannot instantiate template."); }
   }

   public Element createElement(String tag)
   { return doc.createElement(tag); }

   public Text    createTextNode(String text)
   { return doc.createTextNode(text); }

   /**
    * Searches depth-first in document order and returns the first Text node at any depth under e,
    * or null if e holds no text at all.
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
      // Re-reads the first child after each removal. Stepping with getNextSibling would stop after
      // one node, because a removed node has no siblings.
      for (Node n=e.getFirstChild(); n!=null; n=e.getFirstChild())
      { e.removeChild(n); }
   }

   @Override
   public HTMLDocumentImpl getDocument()
   { return doc; }

   public NodeList    getElementsByName(String name)
   { return doc.getElementsByName(name); }

   public abstract HTMLElement getElementTitle2();
   public abstract void setTextTitle2(String text);

   public abstract HTMLElement getElementSummary();
   public abstract void setTextSummary(String text);

   public abstract HTMLElement getElementResults();
   public abstract void setTextResults(String text);

}
