package webtool.messaging;

import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;

/**
 * The parts of a multipart MIME message (e.g. SOAP with attachments): part 0 is the SOAP
 * envelope, the others are the attachments.
 */
public class MimePartsWrapper
{
  private final MimeMultipart multipart;

  /**
   * @param source the message, with its multipart content type
   * @throws MessagingException if the message cannot be parsed as multipart MIME
   */
  public MimePartsWrapper(DataSource source) throws MessagingException
  {
    multipart = new MimeMultipart(source);
  }

  public int getPartsCount() throws MessagingException
  {
    return multipart.getCount();
  }

  public BodyPart getPart(int index) throws MessagingException
  {
    return multipart.getBodyPart(index);
  }

  /**
   * @return the decoded content of the part
   */
  public InputStream getInputStreamForPart(int index) throws IOException, MessagingException
  {
    return multipart.getBodyPart(index).getInputStream();
  }

  public String getContentType(int index) throws MessagingException
  {
    return multipart.getBodyPart(index).getContentType();
  }
}
