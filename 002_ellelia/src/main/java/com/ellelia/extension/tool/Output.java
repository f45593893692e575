/*
 * Describes one tool output as a key and display name, filled from an output element's attributes.
 */
package com.ellelia.extension.tool;

import com.ellelia.extension.ExtensionParsingException;

import org.w3c.dom.Element;

public class Output {

  private static final String NL_KEY   = "key";
  private static final String NL_NAME  = "name";

  private String _key;
  private String _name;

  public String getKey() {
    return _key;
  }

  public String getName() {
    return _name;
  }

  /**
   * Reads both attributes through the owning configuration's getAttributeValue, which can raise
   * ExtensionParsingException.
   */
  public void readFrom(Element output, CustomToolConfiguration toolConfig) throws ExtensionParsingException {
    _key = toolConfig.getAttributeValue(NL_KEY, output, false);
    _name = toolConfig.getAttributeValue(NL_NAME, output, false);
  }
}
