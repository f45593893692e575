package com.ellelia.ws.wsdl;

import javax.wsdl.Definition;

/**
 * Holds a parsed WSDL: its definition and where it was read from.
 */
public interface WsdlContainer {

  public Definition getDefinition();

  public String getURL();
}
