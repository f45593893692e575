package com.ellelia.reporting;

/**
 * Something that carries named report attributes: a report logger, a test
 * group, a test or a test message.
 */
public interface AttributeHandler {

  /**
   * Sets the named attribute. A null value removes it.
   */
  public void setAttribute(String name, Object value);

  /**
   * Returns the named attribute, or null if it is not set.
   */
  public Object getAttribute(String name);
}
