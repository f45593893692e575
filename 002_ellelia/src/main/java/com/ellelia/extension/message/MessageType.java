/*
 * Holds one message type's ID, name and optional schema path, read from a configuration element's
 * attributes. The fields stay null until readFrom is called.
 */
package com.ellelia.extension.message;

import com.ellelia.extension.ExtensionConstants;
import com.ellelia.extension.ExtensionParsingException;
import com.ellelia.util.StringUtil;

import org.w3c.dom.Element;

public class MessageType {
  private static final String NL_ID = "id";
  private static final String NL_NAME = "name";
  private static final String NL_XSD = "xsd";
  private String _id;
  private String _name;
  private String _xsd = null;

  /**
   * ID and name are read through the configuration's attribute helper. The xsd attribute is read
   * directly, so it is an empty string when absent. Either an xsd or a generator class must be
   * present: with both, a warning says the xsd is ignored; with neither, ExtensionParsingException
   * is thrown.
   */
  public void readFrom(Element messageType, CustomMessageFormatConfiguration messageConfig) throws ExtensionParsingException {
    _id = messageConfig.getAttributeValue(NL_ID, messageType, false);
    _name = messageConfig.getAttributeValue(NL_NAME, messageType, false);
    _xsd = messageType.getAttribute(NL_XSD);
    if (StringUtil.hasContent(_xsd)) {
      if (StringUtil.hasContent(messageConfig.getGeneratorClass())) {
        Logger.getLogger().warn("The xsd attribute for the messageType element is ignored when a generatorClass is specified.");
      }
    } else if (!StringUtil.hasContent(messageConfig.getGeneratorClass())) {
      throw new ExtensionParsingException(ExtensionConstants.get("missing.schema.and.generatorClass"));
    }
  }

  public String getID() {
    return _id;
  }

  public String getName() {
    return _name;
  }

  public String getXSD() {
    return _xsd;
  }
}
