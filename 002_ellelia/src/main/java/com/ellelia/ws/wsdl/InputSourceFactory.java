package com.ellelia.ws.wsdl;

import org.xml.sax.InputSource;

/**
 * Opens the documents a WSDL imports (for instance through the program's connection and
 * authentication settings).
 */
public interface InputSourceFactory {

  /**
   * @return the input for the document at <code>uri</code>, or null to let the parser open it
   */
  public InputSource createInputSource(String uri);
}
