package webtool.messaging;

/**
 * A SOAP response without attachments: the message is the envelope.
 */
public class BasicSOAPMessage implements SOAPMessage
{
  private final byte[] response;

  public BasicSOAPMessage(byte[] response)
  {
    this.response = response;
  }

  public byte[] getResponseSOAPEnvelope()
  {
    return response;
  }

  public byte[] getEntireMessage()
  {
    return response;
  }

  public boolean hasDifferentEntireResponseMessage()
  {
    return false;
  }

  public String toString()
  {
    return response == null ? "" : new String(response); //$NON-NLS-1$
  }
}
