/*
 * Holds mail settings for a run: whether to send, whether to attach a file, the sender address and
 * the recipient list.
 */
package webtool.test.cli;

import javax.mail.internet.InternetAddress;

public class MailOptions
{
  /**
   * Turns sendMail on, overriding the field's false default, so a new instance sends unless told
   * otherwise. attachFile stays false and both addresses stay null.
   */
  public MailOptions()
  {
    this.sendMail = true;
  }

  public boolean getAttachFile()
  {
    return this.attachFile;
  }

  public void setAttachFile( boolean attachFile )
  {
    this.attachFile = attachFile;
  }

  public InternetAddress getFrom()
  {
    return this.from;
  }

  public void setFrom( InternetAddress from )
  {
    this.from = from;
  }

  public boolean getSendMail()
  {
    return this.sendMail;
  }

  public void setSendMail( boolean sendMail )
  {
    this.sendMail = sendMail;
  }

  public String[] getTo()
  {
    return this.to;
  }

  public void setTo( String[] to )
  {
    this.to = to;
  }

  private boolean sendMail = false;
  private boolean attachFile = false;
  private InternetAddress from = null;
  private String[] to = null;
}
