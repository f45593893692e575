package webtool.xml;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import webtool.link.LinkConsumer;
import webtool.link.OtherLink;

/**
 * The rules that say which attributes of which XML elements hold links (or, for the spelling
 * tool, text): each rule names an element by namespace URI and local name ("*" for any element),
 * an attribute, and a description. When the defaults are used, the well-known link attributes
 * (XLink, XML Schema, WSDL and XSLT imports) apply as well.
 */
public class XMLLinks
{
  private static final int VERSION = 1;

  /** Matches any element. */
  public static final String ANY_ELEMENT = "*"; //$NON-NLS-1$

  private static final String NL_XLINK = "http://www.w3.org/1999/xlink"; //$NON-NLS-1$
  private static final String NL_XSD = "http://www.w3.org/2001/XMLSchema"; //$NON-NLS-1$
  private static final String NL_WSDL = "http://schemas.xmlsoap.org/wsdl/"; //$NON-NLS-1$
  private static final String NL_XSLT = "http://www.w3.org/1999/XSL/Transform"; //$NON-NLS-1$

  /**
   * One rule: the attribute of an element that holds a link.
   */
  public static class Rule
  {
    public String namespace;
    public String element;
    public String attribute;
    public String description;

    public Rule(String namespace, String element, String attribute, String description)
    {
      this.namespace = namespace == null ? "" : namespace; //$NON-NLS-1$
      this.element = element;
      this.attribute = attribute;
      this.description = description == null ? "" : description; //$NON-NLS-1$
    }

    boolean matches(String ns, String localName)
    {
      return namespace.equals(ns == null ? "" : ns) //$NON-NLS-1$
        && (ANY_ELEMENT.equals(element) || element.equals(localName));
    }

    boolean sameAs(Rule other)
    {
      return namespace.equals(other.namespace) && element.equals(other.element)
        && attribute.equals(other.attribute);
    }
  }

  private static final Rule[] DEFAULTS = {
    new Rule(NL_XLINK, ANY_ELEMENT, "href", "XLink"), //$NON-NLS-1$ //$NON-NLS-2$
    new Rule(NL_XSD, "import", "schemaLocation", "XML Schema import"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    new Rule(NL_XSD, "include", "schemaLocation", "XML Schema include"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    new Rule(NL_WSDL, "import", "location", "WSDL import"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    new Rule(NL_XSLT, "import", "href", "XSLT import"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    new Rule(NL_XSLT, "include", "href", "XSLT include"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  };

  /** The preferences (or other object) these rules belong to; may be null. */
  private Object owner;

  private final List<Rule> rules = new ArrayList<Rule>();

  private boolean useDefaults = true;

  /** Rules by namespace and local name, built on first use. */
  private transient Map<String, List<Rule>> cache;

  public XMLLinks()
  {
    this(null);
  }

  public XMLLinks(Object owner)
  {
    this.owner = owner;
  }

  public Object getOwner()
  {
    return owner;
  }

  public boolean getUseDefaults()
  {
    return useDefaults;
  }

  public void setUseDefaults(boolean useDefaults)
  {
    this.useDefaults = useDefaults;
    invalidateCache();
  }

  /**
   * Replaces the rules by the default ones.
   */
  public void setLinkDefaults()
  {
    rules.clear();
    for (int i = 0; i < DEFAULTS.length; i++) {
      Rule d = DEFAULTS[i];
      rules.add(new Rule(d.namespace, d.element, d.attribute, d.description));
    }
    invalidateCache();
  }

  /**
   * Adds a rule, unless the same element and attribute already have one.
   */
  public void add(String namespace, String element, String attribute, String description)
  {
    Rule rule = new Rule(namespace, element, attribute, description);
    for (Rule r : rules) {
      if (r.sameAs(rule)) {
        return;
      }
    }
    rules.add(rule);
    invalidateCache();
  }

  public void clear()
  {
    rules.clear();
    invalidateCache();
  }

  /**
   * @return the rules (not the defaults), in order; changes go through add, clear and set
   */
  public List<Rule> getRules()
  {
    return new ArrayList<Rule>(rules);
  }

  /**
   * Replaces the rules by the given ones.
   */
  public void setRules(List<Rule> newRules)
  {
    rules.clear();
    for (Rule r : newRules) {
      add(r.namespace, r.element, r.attribute, r.description);
    }
    invalidateCache();
  }

  /**
   * @return true if no rule (not even a default one) applies
   */
  public boolean isEmpty()
  {
    return getCache().isEmpty();
  }

  public void invalidateCache()
  {
    cache = null;
  }

  private Map<String, List<Rule>> getCache()
  {
    if (cache == null) {
      Map<String, List<Rule>> map = new HashMap<String, List<Rule>>();
      List<Rule> all = new ArrayList<Rule>(rules);
      if (useDefaults) {
        for (int i = 0; i < DEFAULTS.length; i++) {
          all.add(DEFAULTS[i]);
        }
      }
      for (Rule r : all) {
        List<Rule> list = map.get(r.namespace);
        if (list == null) {
          list = new ArrayList<Rule>();
          map.put(r.namespace, list);
        }
        list.add(r);
      }
      cache = map;
    }
    return cache;
  }

  /**
   * @return the attribute names that the rules give for the element
   */
  public List<String> getAttributes(String namespace, String localName)
  {
    List<String> result = new ArrayList<String>();
    List<Rule> list = getCache().get(namespace == null ? "" : namespace); //$NON-NLS-1$
    if (list != null) {
      for (Rule r : list) {
        if (r.matches(namespace, localName) && !result.contains(r.attribute)) {
          result.add(r.attribute);
        }
      }
    }
    return result;
  }

  /**
   * Passes each attribute value of the element that a rule names to the consumer as a link.
   */
  public void process(String namespace, String localName, Attributes atts, LinkConsumer consumer)
    throws InterruptedException
  {
    List<String> names = getAttributes(namespace, localName);
    for (String name : names) {
      String value = atts.getValue(name);
      if (value == null) {
        // attributes of another namespace than the element's, e.g. xlink:href
        for (int i = 0; i < atts.getLength(); i++) {
          if (name.equals(atts.getLocalName(i))) {
            value = atts.getValue(i);
            break;
          }
        }
      }
      if (value != null && value.length() > 0) {
        consumer.useLink(value, OtherLink.type);
      }
    }
  }

  public void writeOn(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    out.writeBoolean(useDefaults, "useDefaults");
    out.writeInt(rules.size(), "rulesSize");
    for (Rule r : rules) {
      FileUtil.writeUTF(out, r.namespace, "namespace");
      FileUtil.writeUTF(out, r.element, "element");
      FileUtil.writeUTF(out, r.attribute, "attribute");
      FileUtil.writeUTF(out, r.description, "description");
    }
  }

  public static XMLLinks readFrom(Object owner, SerializationInput in) throws IOException
  {
    int version = in.readByteVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    XMLLinks links = new XMLLinks(owner);
    links.useDefaults = in.readBoolean("useDefaults");
    int size = in.readInt("rulesSize");
    for (int i = 0; i < size; i++) {
      String ns = FileUtil.readUTF(in, "namespace");
      String element = FileUtil.readUTF(in, "element");
      String attribute = FileUtil.readUTF(in, "attribute");
      String description = FileUtil.readUTF(in, "description");
      links.rules.add(new Rule(ns, element, attribute, description));
    }
    return links;
  }
}
