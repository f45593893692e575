package com.ellelia.ws.wsdl;

import javax.wsdl.Part;

/**
 * A MIME part of an operation's input: the name of the message part it carries and its
 * content type, and the message part once resolved.
 */
public class MimePartWrapper {

  private final String partName;
  private final String type;
  private Part part;

  public MimePartWrapper(String partName, String type) {
    this.partName = partName;
    this.type = type;
  }

  public String getPartName() {
    return partName;
  }

  /**
   * @return the content type of the part, for instance text/xml
   */
  public String getType() {
    return type;
  }

  public Part getPart() {
    return part;
  }

  public void setPart(Part part) {
    this.part = part;
  }
}
