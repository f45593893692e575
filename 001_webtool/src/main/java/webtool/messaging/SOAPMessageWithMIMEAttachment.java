/*
 * Gives the envelope of a multipart MIME response by reading its first part, and gives the whole
 * received bytes unchanged as the entire message.
 */
package webtool.messaging;

import com.ellelia.net.InputStreamUtil;

import java.io.IOException;

import javax.mail.MessagingException;

/**
 * A SOAP response sent as multipart MIME: the first part is the envelope, the other parts are
 * attachments.
 */
public class SOAPMessageWithMIMEAttachment implements SOAPMessage
{
  private final MimePartsWrapper parts;

  private final byte[] response;

  public SOAPMessageWithMIMEAttachment(MimePartsWrapper parts, byte[] response)
  {
    this.parts = parts;
    this.response = response;
  }

  public MimePartsWrapper getParts()
  {
    return parts;
  }

  public byte[] getResponseSOAPEnvelope() throws MessagingException, IOException
  {
    // With no parts there is no envelope, so null is returned, as the interface allows.
    if (parts.getPartsCount() == 0) {
      return null;
    }
    // Reads part 0 whole into memory; a failure while reading comes back as MessagingException or
    // IOException.
    return InputStreamUtil.readInputStream(parts.getInputStreamForPart(0), false).toByteArray();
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
