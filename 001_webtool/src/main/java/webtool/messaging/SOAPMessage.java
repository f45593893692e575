package webtool.messaging;

import java.io.IOException;

import javax.mail.MessagingException;

/**
 * A SOAP response as received: the SOAP envelope, and the whole message when it is more than the
 * envelope (a MIME or DIME message with attachments).
 */
public interface SOAPMessage
{
  /**
   * @return the bytes of the SOAP envelope, or null if none is found
   */
  byte[] getResponseSOAPEnvelope() throws MessagingException, IOException;

  /**
   * @return the bytes of the whole message
   */
  byte[] getEntireMessage();

  /**
   * @return true if the whole message is more than the envelope
   */
  boolean hasDifferentEntireResponseMessage();
}
