package com.ellelia.api.html;

/**
 * An element (start tag) of an HTML document.
 */
public interface Element extends Node
{
  /** The tag name. */
  String getName();

  /** The value of the attribute, or null. */
  String getAttribute(String name);

  /** The elements of that tag name inside this one. */
  NodeList getElementsByTagName(String name);

  /** Returns true when the element has child nodes. */
  boolean hasChildNodes();
}
