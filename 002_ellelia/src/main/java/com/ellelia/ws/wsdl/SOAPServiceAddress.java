package com.ellelia.ws.wsdl;

/**
 * The address of a SOAP over HTTP endpoint (the location of a soap:address or soap12:address
 * element).
 */
public class SOAPServiceAddress extends ServiceAddress {

  /**
   * Used when reading the address from a saved file.
   */
  protected SOAPServiceAddress() {
  }

  public SOAPServiceAddress(String address) {
    super(address);
  }
}
