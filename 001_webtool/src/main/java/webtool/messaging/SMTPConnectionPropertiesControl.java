package webtool.messaging;

import com.ellelia.util.Branch;

import webtool.data.NameValuePropertiesControl;

/**
 * Edits the SMTP transport settings: server, account, the mail's addresses and subject, and its
 * extra headers.
 */
public class SMTPConnectionPropertiesControl extends NameValuePairsPanel
{
  public SMTPConnectionPropertiesControl(SMTPConnectionProperties properties, Branch parentBranch)
  {
    super(parentBranch, properties.getHost(), properties.getPort(), properties.getUser(), properties.getPass(),
          properties.getFromEmail(), properties.getToEmail(), properties.getSubject());
    if (properties.getNVP() != null) {
      addComponent(new NameValuePropertiesControl(properties.getNVP(), null, parentBranch));
    }
  }
}
