package com.ellelia.api.html;

/**
 * An attribute of an HTML element.
 */
public interface Attribute
{
  String getName();

  String getValue();

  /** The line where the attribute stands. */
  int getLine();

  /** The element that holds the attribute. */
  Node getParentNode();
}
