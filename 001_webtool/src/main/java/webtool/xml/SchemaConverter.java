package webtool.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Reads the element events of an XML schema and records its declarations in the dictionary
 * creator: each declared element with the child elements declared (or referenced) inside it, its
 * attributes, and the enumerated values of attributes.
 */
public class SchemaConverter
{
  private static final String NL_ELEMENT = "element"; //$NON-NLS-1$
  private static final String NL_ATTRIBUTE = "attribute"; //$NON-NLS-1$
  private static final String NL_ENUMERATION = "enumeration"; //$NON-NLS-1$
  private static final String NL_NAME = "name"; //$NON-NLS-1$
  private static final String NL_REF = "ref"; //$NON-NLS-1$
  private static final String NL_VALUE = "value"; //$NON-NLS-1$

  private final XMLDictionaryCreator creator;

  /** The open schema elements: the name of each declared element, or null for other constructs. */
  private final List<String> elements = new ArrayList<String>();

  /** The open schema constructs, by local name. */
  private final List<String> constructs = new ArrayList<String>();

  /** The attribute being declared, while inside its declaration. */
  private String currentAttribute;

  public SchemaConverter(XMLDictionaryCreator creator)
  {
    this.creator = creator;
  }

  private String currentElement()
  {
    for (int i = elements.size() - 1; i >= 0; i--) {
      if (elements.get(i) != null) {
        return elements.get(i);
      }
    }
    return null;
  }

  private static String localPart(String qname)
  {
    int colon = qname.indexOf(':');
    return colon >= 0 ? qname.substring(colon + 1) : qname;
  }

  public void startElement(String uri, String localName, String rawName, Attributes attributes)
  {
    String declared = null;
    if (NL_ELEMENT.equals(localName)) {
      String name = attributes.getValue(NL_NAME);
      String ref = attributes.getValue(NL_REF);
      String child = name != null ? name : (ref != null ? localPart(ref) : null);
      String parent = currentElement();
      if (child != null) {
        creator.addElement(child);
        if (parent != null) {
          creator.elementChildrenMap.get(parent).add(child);
        }
      }
      declared = name;
    } else if (NL_ATTRIBUTE.equals(localName)) {
      String name = attributes.getValue(NL_NAME);
      if (name == null && attributes.getValue(NL_REF) != null) {
        name = localPart(attributes.getValue(NL_REF));
      }
      String parent = currentElement();
      if (name != null && parent != null) {
        Set<String> set = creator.elementAttributeMap.get(parent);
        if (set == null) {
          set = new TreeSet<String>();
          creator.elementAttributeMap.put(parent, set);
        }
        set.add(name);
      }
      currentAttribute = name;
    } else if (NL_ENUMERATION.equals(localName) && currentAttribute != null) {
      String value = attributes.getValue(NL_VALUE);
      if (value != null) {
        List<String> values = creator.attributeValues.get(currentAttribute);
        if (values == null) {
          values = new Vector<String>();
          creator.attributeValues.put(currentAttribute, values);
        }
        if (!values.contains(value)) {
          values.add(value);
        }
      }
    }
    elements.add(declared);
    constructs.add(localName);
  }

  public void endElement(String uri, String localName, String rawName)
  {
    if (!elements.isEmpty()) {
      elements.remove(elements.size() - 1);
      constructs.remove(constructs.size() - 1);
    }
    if (NL_ATTRIBUTE.equals(localName)) {
      currentAttribute = null;
    }
  }
}
