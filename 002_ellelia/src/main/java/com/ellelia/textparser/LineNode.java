package com.ellelia.textparser;

import java.util.Enumeration;

/**
 * A line of a parsed text, which the text nodes on it refer to.
 */
public interface LineNode {

  /**
   * @return the number of the line, from 1
   */
  int getLine();

  /**
   * @return the next line, or <code>null</code>
   */
  LineNode getNext();

  /**
   * @return the text nodes on the line
   */
  @SuppressWarnings("rawtypes")
  Enumeration elements();
}
