package webtool.xml;

import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

/**
 * Reads the declarations of a DTD while a document is parsed and records them in the dictionary
 * creator: each declared element with the child elements its content model names, its
 * attributes, and the values of enumerated attributes.
 */
public class DTDConverter implements LexicalHandler, DeclHandler
{
  private final XMLDictionaryCreator creator;

  public DTDConverter(XMLDictionaryCreator creator)
  {
    this.creator = creator;
  }

  // DeclHandler

  public void elementDecl(String name, String model)
  {
    creator.addElement(name);
    Set<String> children = creator.elementChildrenMap.get(name);
    StringTokenizer st = new StringTokenizer(model, "()|,?*+ \t\r\n"); //$NON-NLS-1$
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if (!token.startsWith("#") && !"EMPTY".equals(token) && !"ANY".equals(token)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        children.add(token);
      }
    }
  }

  public void attributeDecl(String eName, String aName, String type, String mode, String value)
  {
    creator.addElement(eName);
    Set<String> attributes = creator.elementAttributeMap.get(eName);
    if (attributes == null) {
      attributes = new TreeSet<String>();
      creator.elementAttributeMap.put(eName, attributes);
    }
    attributes.add(aName);
    // an enumerated type reads "(a|b|c)"
    if (type != null && type.startsWith("(")) { //$NON-NLS-1$
      List<String> values = creator.attributeValues.get(aName);
      if (values == null) {
        values = new Vector<String>();
        creator.attributeValues.put(aName, values);
      }
      StringTokenizer st = new StringTokenizer(type, "()| \t\r\n"); //$NON-NLS-1$
      while (st.hasMoreTokens()) {
        String v = st.nextToken();
        if (!values.contains(v)) {
          values.add(v);
        }
      }
    }
  }

  public void internalEntityDecl(String name, String value)
  {
    // entities add nothing to the dictionary
  }

  public void externalEntityDecl(String name, String publicId, String systemId)
  {
    // entities add nothing to the dictionary
  }

  // LexicalHandler

  /**
   * A DTD is found: the dictionary is made from it.
   */
  public void startDTD(String name, String publicId, String systemId)
  {
    creator.setUseDTD();
  }

  public void endDTD()
  {
    // nothing is pending at the end of the DTD
  }

  public void startEntity(String name)
  {
    // entity boundaries do not matter here
  }

  public void endEntity(String name)
  {
    // entity boundaries do not matter here
  }

  public void startCDATA()
  {
    // content does not matter here
  }

  public void endCDATA()
  {
    // content does not matter here
  }

  public void comment(char[] ch, int start, int length)
  {
    // comments do not matter here
  }
}
