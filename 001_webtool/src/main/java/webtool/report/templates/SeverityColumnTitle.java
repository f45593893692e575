/*
 * Abstract base for the column-title template. It holds the document that every node is created
 * from, and create picks a language-specific subclass by reflection. It also supplies DOM helpers
 * that subclasses use to build their td fragment and replace its text.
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
import org.w3c.dom.html.HTMLTableCellElement;

public abstract class SeverityColumnTitle {

  protected HTMLDocumentImpl doc;

  public SeverityColumnTitle(HTMLDocumentImpl doc) {
    this.doc = doc;
  }

  public static SeverityColumnTitle create(HTMLDocumentImpl doc) {
    try {
      Class cls = null;
      try {
        // The class name comes from the default locale's language code, so "fr" looks for
        // SeverityColumnTitle_fr; a missing class leaves cls null and falls through to the English
        // class.
        cls = Class.forName("webtool.report.templates.SeverityColumnTitle_"+Locale.getDefault().getLanguage());
      }
      catch (ClassNotFoundException e) {}
      if (cls == null) {
        try {
          cls = Class.forName("webtool.report.templates.SeverityColumnTitle_en");
        }
        catch (ClassNotFoundException e) {}
      }
      // The chosen class needs a public constructor taking exactly an HTMLDocumentImpl. If neither
      // class loaded, cls is null here and the NullPointerException is reported like every other
      // failure, as a RuntimeException without the original exception.
      Constructor c = cls.getConstructor(new java.lang.Class[]{HTMLDocumentImpl.class});
      SeverityColumnTitle template = (SeverityColumnTitle)c.newInstance(new java.lang.Object[]{doc});
      return template;
    }
    catch (NoSuchMethodException nsme) {
      throw new RuntimeException("Cannot instantiate template.");
    }
    catch (InvocationTargetException itex) {
      throw new RuntimeException("Cannot instantiate template.");
    }
    catch (IllegalAccessException iae) {
      throw new RuntimeException("Cannot instantiate template.");
    }
    catch (InstantiationException ie) {
      throw new RuntimeException("Cannot instantiate template.");
    }
    catch (NullPointerException npe) {
      throw new RuntimeException("Cannot instantiate template.");
    }
  }

  public Element createElement(String tag) {
    return doc.createElement(tag);
  }

  public Text createTextNode(String data) {
    return doc.createTextNode(data);
  }

  /**
   * Searches depth-first in document order: a Text child is returned at once, an Element child is
   * searched before its later siblings, and null comes back when no Text exists below elem.
   */
  public static Text getFirstText(Element elem){
    Node child = elem.getFirstChild();
    while (child != null) {
      if (child instanceof Text) {
        return (Text)child;
      }
      else if (child instanceof Element) {
         Text txt = getFirstText((Element)child);
         if (txt != null) return txt;
      }
      child = child.getNextSibling();
    }
    return null;
  }

  public static void clearNode(Element elem){
    // Each pass removes whatever is now the first child, so the loop ends exactly when elem has no
    // children left.
    for(Node child = elem.getFirstChild(); child != null; child = elem.getFirstChild()){
      elem.removeChild(child);
    }
  }

  public abstract HTMLTableCellElement getFragment();

  public HTMLDocumentImpl getDocument() {
    return doc;
  }

  public NodeList getElementsByName(String elementName) {
    return doc.getElementsByName(elementName);
  }

  public abstract HTMLTableCellElement getElementSeverityColumnTitle();

  public abstract void setTextSeverityColumnTitle(String s);

  public abstract String toString(boolean useDTD);
}
