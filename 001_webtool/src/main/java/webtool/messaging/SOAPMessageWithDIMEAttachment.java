package webtool.messaging;

/**
 * A SOAP response sent as a DIME message: the SOAP record is the envelope, the other records are
 * attachments.
 */
public class SOAPMessageWithDIMEAttachment implements SOAPMessage
{
  private final DimePartsWrapper parts;

  private final byte[] response;

  public SOAPMessageWithDIMEAttachment(DimePartsWrapper parts, byte[] response)
  {
    this.parts = parts;
    this.response = response;
  }

  public DimePartsWrapper getParts()
  {
    return parts;
  }

  public byte[] getResponseSOAPEnvelope()
  {
    return parts.getSoapResponse();
  }

  public byte[] getEntireMessage()
  {
    return response;
  }

  public boolean hasDifferentEntireResponseMessage()
  {
    return true;
  }

  public String toString()
  {
    return response == null ? "" : new String(response); //$NON-NLS-1$
  }
}
