package com.ellelia.tool;

import org.w3c.dom.Document;

/**
 * A DOMUsable is an interface indicating that the implementing class can
 * produce a DOM tree of some type of representation.
 */
public interface DOMUsable extends Usable
{

  /**
   * Return a tree with a suitable representation for the data.
   * 
   * @return A DOM tree with a suitable representation for the data.
   */
  public Document getDOM();
}
