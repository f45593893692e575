package com.ellelia.ws.wsdl;

import javax.wsdl.Part;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap12.SOAP12Header;
import javax.xml.namespace.QName;

/**
 * A SOAP header of an operation's input or output: the message and part it is made of, its
 * use (literal or encoded), and the part once resolved in the WSDL.
 */
public class SoapHeaderWrapper {

  private final QName message;
  private final String part;
  private final String use;
  private final String operationUse;
  private Part resolvedPart;

  /**
   * @param operationUse the use of the operation's body, taken when the header has none
   */
  public SoapHeaderWrapper(SOAPHeader header, String operationUse) {
    this(header.getMessage(), header.getPart(), header.getUse(), operationUse);
  }

  public SoapHeaderWrapper(SOAP12Header header, String operationUse) {
    this(header.getMessage(), header.getPart(), header.getUse(), operationUse);
  }

  public SoapHeaderWrapper(QName message, String part, String use, String operationUse) {
    this.message = message;
    this.part = part;
    this.operationUse = operationUse;
    this.use = use == null || use.trim().length() == 0 ? operationUse : use;
  }

  /**
   * @return the name of the message that holds the header part
   */
  public QName getMessage() {
    return message;
  }

  /**
   * @return the name of the header part within the message
   */
  public String getPart() {
    return part;
  }

  /**
   * @return the use of the header: literal or encoded
   */
  public String getUse() {
    return use;
  }

  public String getOperationUse() {
    return operationUse;
  }

  public Part getResolvedPart() {
    return resolvedPart;
  }

  public void setResolvedPart(Part resolvedPart) {
    this.resolvedPart = resolvedPart;
  }
}
