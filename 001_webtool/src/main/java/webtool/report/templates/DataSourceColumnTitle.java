/*
 * Base for a localized column-title cell template bound to one document. create picks the subclass
 * for the default locale's language by reflection and falls back to English, and each subclass
 * builds the cell and exposes it. Helpers create nodes in the bound document and find or clear
 * text in elements.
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

public abstract class DataSourceColumnTitle
{
  protected HTMLDocumentImpl doc;

  public DataSourceColumnTitle(HTMLDocumentImpl doc)
  {
    this.doc = doc;
  }
  
  public static DataSourceColumnTitle create(HTMLDocumentImpl doc)
  {
    try
    {
      Class c = null;

      try
      {
	// The class name is this class's name plus an underscore and the language code; a missing
	// class is ignored here.
	c = Class.forName("webtool.report.templates.DataSourceColumnTitle_" +
	                  Locale.getDefault().getLanguage());
      }
      catch (ClassNotFoundException e)
      {
      }
      if (c == null)
      {
        try
        {
	  // Falls back to the English subclass when no class matches the language.
	  c = Class.forName("webtool.report.templates.DataSourceColumnTitle_en");
        }
        catch (ClassNotFoundException e)
        {
        }
      }

      // If neither lookup succeeded, c is null and this throws NullPointerException, which is
      // caught below and turned into the same RuntimeException.
      Constructor co = c.getConstructor(new Class[] {HTMLDocumentImpl.class});
      return (DataSourceColumnTitle)co.newInstance(new Object[] {doc});
    }
    catch (NoSuchMethodException e)
    {
      throw new RuntimeException("Cannot instantiate template.");
    }
    catch (InvocationTargetException e)
    {
      throw new RuntimeException("Cannot instantiate template.");
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException("Cannot instantiate template.");
    }
    catch (InstantiationException e)
    {
      throw new RuntimeException("Cannot instantiate template.");
    }
    catch (NullPointerException e)
    {
      throw new RuntimeException("Cannot instantiate template.");
    }
  }
  
  public Element createElement(String tag)
  {
    return doc.createElement(tag);
  }

  public Text createTextNode(String text)
  {
    return doc.createTextNode(text);
  }
  
  public static Text getFirstText(Element e)
  {
    // Searches depth-first and returns the first Text node in document order, or null when there
    // is none.
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Text)
        return (Text)n;
      else if (n instanceof Element)
      {
        Text t = getFirstText((Element)n);
        if (t != null)
	  return t;
      }
    }
    return null;
  }
  
  public static void clearNode(Element e)
  {
    // Re-reads the first child after each removal, because a removed node no longer links to its
    // former next sibling.
    for (Node n = e.getFirstChild(); n != null; n = e.getFirstChild())
      e.removeChild(n);
  }
  
  public abstract HTMLTableCellElement getFragment();
  
  public HTMLDocumentImpl getDocument() {return doc;}
  public NodeList getElementsByName(String name)
    {return doc.getElementsByName(name);}
  		
  public abstract HTMLTableCellElement getElementDataSourceColumnTitle();
  public abstract void setTextDataSourceColumnTitle(String text);
  		
  public abstract String toString(boolean omitDocType);
}
