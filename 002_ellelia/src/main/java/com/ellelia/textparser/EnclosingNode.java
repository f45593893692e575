package com.ellelia.textparser;

/**
 * A node that encloses others, such as a block in braces: its body is the first of the nodes
 * inside it (the rest follow through {@link TextNode#getNext()}).
 */
public interface EnclosingNode {

  /**
   * @return the first node inside, or <code>null</code> when the enclosure is empty
   */
  TextNode getBody();
}
