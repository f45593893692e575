package com.ellelia.xml.xpath;

import com.ellelia.util.StringUtil;

/**
 * Representation of a node in an element or attribute path expression, with
 * an optional child node.  Leaf nodes have a null value for the child.
 *
 */
public class XPathBasicNode
{
  /**
   * Qualification mode for the node name.  
   * Strict means that the local-name function is used.
   * <p>Strict: <code>*[local-name(.)="${name}" and namespace-uri(.)=${namespace}]</code>
   * <p>Lax: <code>*:${name}</code>
   */
  public enum NodeMode {
    /** use *: prefix */
    LAX,
    /** use *[local-name(.)="${name}" and namespace-uri(.)="${namespace}"] */
    STRICT
  }

  public enum NodeType {
    ELEMENT,
    ATTRIBUTE
  }
  
  private static final String LOCAL_NAME_PREFIX = "*[local-name(.)=\"";
  private static final String AND_NAMESPACE = " and namespace-uri(.)=";
  private static final String NAMESPACE_PREDICATE = "[namespace-uri(.)=";

  /**
   * A new node is a LAX element with no index and no namespace.
   */
  private NodeMode _nodeMode = NodeMode.LAX;
  private NodeType _nodeType = NodeType.ELEMENT;
  private String _namespace;
  private String _name;
  private int _index;
  private XPathBasicNode _child;
  private boolean _forceNamespace = false;

  /**
   * Return the node mode that is associated with this node.  
   * Depending on the mode, a qualified name could use LAX:
   * <code>*:name</code>, or STRICT: <code>*[local-name(.)="name" and namespace-uri(.)="http://vendor.example"]</code>.
   * @return a <code>NodeMode</code> value
   */
  public NodeMode getNodeMode()
  {
    return _nodeMode;
  }
  /**
   * Set the node mode used to build qualified names.
   * @param nodeMode a <code>NodeMode</code> value
   */
  public void setNodeMode(NodeMode nodeMode)
  {
    _nodeMode = nodeMode;
  }
  /**
   * Type of node being represented. Default is element.
   * @return a <code>NodeType</code> value
   */
  public NodeType getNodeType()
  {
    return _nodeType;
  }
  /**
   * Set the node type of the node, element or attribute.
   * @param nodeType a <code>NodeType</code> value
   */
  public void setNodeType(NodeType nodeType)
  {
    _nodeType = nodeType;
  }
  /**
   * Get the node name.
   * @return a <code>String</code> value
   */
  public String getName()
  {
    return _name;
  }
  /**
   * Set the node name.
   * @param name a <code>String</code> value
   */
  public void setName(String name)
  {
    _name = name;
  }
  /**
   * Get the namespace associated with this node. Can be null for no namespace.
   * @return a <code>String</code> value
   */
  public String getNamespace()
  {
    return _namespace;
  }
  /**
   * Set the namespace of this node. Can be null for no namespace.
   * @param namespace a <code>String</code> value
   */
  public void setNamespace(String namespace)
  {
    _namespace = namespace;
  }

  /**
   * Indicates whether the namespace should always be included, even if one isn't 
   * used.  For example:<br>
   * <code>/a/b</code> <b>vs</b> <code>*:a/*:b</code>
   * <p>
   * This value is only used if the NodeMode is LAX.
   * @return a <code>boolean</code> value
   */
  public boolean isForceNamespace()
  {
    return _forceNamespace;
  }
  
  /**
   * Set whether the namespace should be forced or chosen based on availablity.
   * <code>forceNamespace=false:</code><code>/a/b</code> <br>
   * <code>forceNamespace=true:</code><code>*:a/*:b</code>
   * <p>
   * This value is only used if the NodeMode is LAX.
   * @param value a <code>boolean</code> value indicating whether
   * to force a namespace value or not
   */
  public void setForceNamespace(boolean value)
  {
    _forceNamespace = value;
  }
  
  /**
   * Clears the namespace and force flag down the whole chain, so LAX output loses every "*:"
   * prefix.
   */
  public void removeNamespace()
  {
    _forceNamespace = false;
    _namespace = null;
    if (_child != null) {
      _child.removeNamespace();
    }
  }
  /**
   * If this is an element and used as part of a path, the index (position) 
   * of the element in the path.  0 means no index.  
   * Indices start at 1.
   * @return an <code>int</code> value
   */
  public int getIndex()
  {
    return _index;
  }
  /**
   * Set the index of the element in the path.  A value of 0 means no index.
   * Indices start at 1.
   * @param index an <code>int</code> value
   */
  public void setIndex(int index)
  {
    _index = index;
  }
  public XPathBasicNode getChildNode()
  {
    return _child;
  }
  /**
   * The path is a singly linked chain: a new node goes to the tail, not in place of the direct
   * child. The chain must not loop back on itself, or toString never ends.
   */
  public void addChild(XPathBasicNode child)
  {
    if (_child == null) {
      _child = child;
    } else {
      _child.addChild(child);
    }
  }
  /**
   * Build the path expression for this node and all its child nodes.
   * 
   * @return a <code>String</code> value
   */
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    buildNode(builder);
    return builder.toString();
  }
  private void buildNode(StringBuilder builder)
  {
    builder.append('/');
    switch (_nodeType) {
    case ELEMENT:
      buildElement(builder);
      break;
    case ATTRIBUTE:
      buildAttribute(builder);
      break;
    default :
      break;
    }
  }
  private void buildElement(StringBuilder builder)
  {
    if (_nodeMode == NodeMode.LAX) {
      if (_forceNamespace || StringUtil.hasContent(_namespace)) {
        builder.append("*:");
      }
      if (StringUtil.hasContent(_name)) {
        builder.append(_name);
      }
    } else {
      // The name goes between double quotes without escaping, so it must not contain a double
      // quote.
      builder.append(LOCAL_NAME_PREFIX);

      if (StringUtil.hasContent(_name)) {
        builder.append(_name);
      }
      builder.append('"');

      if (StringUtil.hasContent(_namespace)) {
        builder.append(AND_NAMESPACE);
        builder.append(XPathUtil.quoteLiteralString(_namespace));
      }
      builder.append(']');
    }
    // Zero or a negative index adds no position predicate.
    if (_index > 0) {
      builder.append('[');
      builder.append(_index);
      builder.append(']');
    }
    if (_child != null) {
      _child.buildNode(builder);
    }
  }
  /**
   * Attributes never take an index and never build a child, so anything chained after an attribute
   * is dropped from the output.
   */
  private void buildAttribute(StringBuilder builder)
  {
    builder.append('@');
    if (_nodeMode == NodeMode.LAX) {
      // Unlike elements, forceNamespace does not add "*:" here. It only adds a namespace-uri
      // predicate, and only when a namespace is set.
      if (StringUtil.hasContent(_namespace)) {
        builder.append("*:");
      }
      if (StringUtil.hasContent(_name)) {
        builder.append(_name);
      }
      if (_forceNamespace && StringUtil.hasContent(_namespace)) {
        builder.append(NAMESPACE_PREDICATE);
        builder.append(XPathUtil.quoteLiteralString(_namespace));
        builder.append(']');
      }
    } else {
      builder.append(LOCAL_NAME_PREFIX);
      
      if (StringUtil.hasContent(_name)) {
        builder.append(_name);
      }
      builder.append('"');
      
      if (StringUtil.hasContent(_namespace)) {
        builder.append(AND_NAMESPACE);
        builder.append(XPathUtil.quoteLiteralString(_namespace));
      }
      builder.append(']');
    }
  }
}
