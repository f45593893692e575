/*
 * Abstract base for the third summary template. create turns the default locale's language into a
 * subclass name such as Summary3_en, with English as the fallback, and builds that class
 * reflectively with the given document. Node-creation and text helpers work on that document, and
 * subclasses supply the table fragment plus count and description elements with their setters.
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
import org.w3c.dom.html.HTMLTableElement;

public abstract class Summary3 {

  protected HTMLDocumentImpl doc;

  public Summary3(HTMLDocumentImpl doc) {
    this.doc = doc;
  }

  public static Summary3 create(HTMLDocumentImpl doc) {
    try {
      Class cls = null;
      try {
        // With a default language of "it" this looks for Summary3_it; a ClassNotFoundException is
        // ignored so the English class is tried instead.
        cls = Class.forName("webtool.report.templates.Summary3_"+Locale.getDefault().getLanguage());
      }
      catch (ClassNotFoundException e) {}
      if (cls == null) {
        try {
          cls = Class.forName("webtool.report.templates.Summary3_en");
        }
        catch (ClassNotFoundException e) {}
      }
      // Only a public constructor taking exactly HTMLDocumentImpl is accepted. Reflection errors,
      // exceptions thrown by that constructor and the NullPointerException from an unresolved
      // class all surface as one RuntimeException without a cause.
      Constructor c = cls.getConstructor(new java.lang.Class[]{HTMLDocumentImpl.class});
      Summary3 template = (Summary3)c.newInstance(new java.lang.Object[]{doc});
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
   * Document-order, depth-first lookup of the first Text below elem, descending into child
   * elements before their later siblings; null when there is none.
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
    // Takes the first child off repeatedly, so elem ends with no children and the loop stops on
    // the first null.
    for(Node child = elem.getFirstChild(); child != null; child = elem.getFirstChild()){
      elem.removeChild(child);
    }
  }

  public abstract HTMLTableElement getFragment();

  public HTMLDocumentImpl getDocument() {
    return doc;
  }

  public NodeList getElementsByName(String elementName) {
    return doc.getElementsByName(elementName);
  }

  public abstract HTMLTableElement getElementSummary3();

  public abstract void setTextSummary3(String s);

  public abstract HTMLElement getElementCount();

  public abstract void setTextCount(String s);

  public abstract HTMLElement getElementDescription();

  public abstract void setTextDescription(String s);

  public abstract String toString(boolean useDTD);
}
