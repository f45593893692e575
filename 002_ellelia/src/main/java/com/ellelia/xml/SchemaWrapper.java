package com.ellelia.xml;

import com.ellelia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSTypeDefinition;

/**
 * Wrapper for the XSmodel that provides some additional features.
 */
public class SchemaWrapper
{
  /**
   * Name of the namespace that is internally used for empty ("none") namespace
   * used to identify schemas and references that have empty targetnamespace
   */
  final public static String INTERNAL_NAMESPACE = "urn:parasoft:empty:namespace";

  private XSModel xsModel;
  private String tns;
  /**
   * Stored for callers only; nothing in this class reads it.
   */
  private String schemaLocation = null;
  
  /**
   * Constructs schema wrapper for schema model
   */
  public SchemaWrapper(XSModel xsModel) {
    // The target namespace defaults to the first namespace the model lists.
    this(xsModel, xsModel.getNamespaces().item(0));
  }

  /**
   * Constructs schema wrapper for schema model and given target namespace
   */
  public SchemaWrapper(XSModel xsModel, String tns) {
    this.xsModel = xsModel;
    this.tns = tns;
  }

  /**
   * Returns schema model for wrapper
   */
  public XSModel getModel() {
    return xsModel;
  }

  /**
   * Returns set of element declarations defined in schema
   */
  public XSNamedMap getElementDeclarations() {
    return xsModel.getComponents((short) 2);
  }
  
  /**
   * Returns the global element declaration for qname
   */
  public XSObject getElement(QName qname) {
    return getItem(qname, getElementDeclarations());
  }

  /**
   * Returns the global type definition for qname
   */
  public XSObject getType(QName qname) {
    return getItem(qname, xsModel.getComponents((short) 3));
  }

  private XSObject getItem(QName qname, XSNamedMap map) {
    String namespaceURI = qname.getNamespaceURI();
    String localPart = qname.getLocalPart();

    return getItem(namespaceURI, localPart, map);
  }
  
  private XSObject getItem(String namespaceURI, String localPart, XSNamedMap map) {
    XSObject ret = map.itemByName(namespaceURI, localPart);
    // Only an empty namespace gets fallbacks. For {""}foo the lookups are ("", foo), then (null,
    // foo), then (INTERNAL_NAMESPACE, foo). Any other namespace is looked up once.
    if (ret == null && "".equals(namespaceURI)) {
      // check element with no namespace, then with INTERNAL_NAMESPACE
      ret = map.itemByName(null, localPart);
      
      if (ret == null) {
        ret = map.itemByName(INTERNAL_NAMESPACE, localPart);
      }
    }
    return ret;
  }

  /**
   * Returns target namespace of schema
   */
  public String getTargetNamespace() {
    return this.tns;
  }

  /**
   * Returns derived element types of Xs type definition.
   * @param onlyDirectlyDerivedTypes whether to return only directly derived or all derived types
   */
  public List<XSComplexTypeDefinition> getDerivedTypes(String name,
                                                       String ns,
                                                       boolean onlyDirectlyDerivedTypes)
  {
    List<XSComplexTypeDefinition> ret = new ArrayList<XSComplexTypeDefinition>();

    XSNamedMap complexTypes = xsModel.getComponents((short) 15);
    for (int i = 0; i < complexTypes.getLength(); i++) {
      XSObject obj = complexTypes.item(i);
      if (obj instanceof XSComplexTypeDefinition) {
        XSComplexTypeDefinition ct = (XSComplexTypeDefinition) obj;

        boolean derived;
        // Direct mode compares only the immediate base type's name and namespace; otherwise
        // derivedFrom decides with the fixed derivation argument.
        if (onlyDirectlyDerivedTypes) {
          XSTypeDefinition baseType = ct.getBaseType();
          derived = StringUtil.equals(baseType.getName(), name)
              && StringUtil.equals(baseType.getNamespace(), ns);
        } else {
          derived = ct.derivedFrom(ns, name, (short) 1);
        }
        // The type named by name and ns is never listed as derived from itself.
        if (derived && (!StringUtil.equals(ct.getName(), name) || !StringUtil.equals(ct.getNamespace(), ns))) {
          ret.add(ct);
        }
      }
    }

    return ret;
  }

  /**
   * Returns the element declarations in the substitution group of the element
   */
  public List<XSElementDeclaration> getSubstitutionGroup(String name, String ns)
  {
    List<XSElementDeclaration> ret = new ArrayList<XSElementDeclaration>();

    // Uses the same empty-namespace fallbacks as getElement.
    XSObject element = getItem(ns, name, xsModel.getComponents((short) 2));

    if (element instanceof XSElementDeclaration) {
      try {
        XSObjectList group = xsModel.getSubstitutionGroup((XSElementDeclaration) element);
        for (int i = 0; i < group.getLength(); i++) {
          XSObject obj = group.item(i);
          // Only element declarations are added.
          if (obj instanceof XSElementDeclaration) {
            ret.add((XSElementDeclaration) obj);
          }
        }

      } catch (ArithmeticException ignored) {
      }
    }
    return ret;
  }

  /**
   * Sets location url of schema
   */
  public void setSchemaLocation(String locationURL) {
    schemaLocation = locationURL;
  }
  
  /**
   * Returns location url of schema
   */
  public String getSchemaLocation() {
    return schemaLocation;
  }

  /**
   * QNames of the same components getType searches. QName turns a null namespace into "", so types
   * with no target namespace come back with an empty namespace.
   */
  public List<QName> getTypes() {
    XSNamedMap map = xsModel.getComponents((short) 3);

    List<QName> items = new ArrayList<QName>(map.getLength());

    for (int i = 0; i < map.getLength(); i++) {
      XSObject o = map.item(i);
      items.add(new QName(o.getNamespace(), o.getName()));
    }
    return items;                                                                                      
  }
}
