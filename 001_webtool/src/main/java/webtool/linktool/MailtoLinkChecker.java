package webtool.linktool;

import com.ellelia.mail.AddressVerifier;
import com.ellelia.net.TelnetConnection;

import java.util.Set;
import java.util.TreeSet;

import webtool.errview.SpecificBadURL;

/**
 * MailtoLinkChecker checks MAILTO links
 */
public class MailtoLinkChecker
{
  /** The actual LinkChecker to use. */
  private LinkChecker   linkChecker = null;
  /** From address used for email verification. */
  private String        fromAddress = null;
  /** Checked email addresses */
  private Set<String> emailLinks;
  
  /**
   * Creates a MailToLinkChecker.
   * @param checker_ The LinkChecker to use.
   * @param fromAddress_ Address to use.
   */
  MailtoLinkChecker(LinkChecker checker_, String fromAddress_)
  {
    linkChecker = checker_;
    fromAddress = fromAddress_;
  }

  /**
   * Check MAILTO links 
   * @param address mailto: address to check
   */
  void checkMailTo(String address)
  {
    // Each distinct address is verified once per checker, and it is marked before verification. A
    // repeated invalid address is therefore reported only at its first occurrence.
    if (!isCheckedEmail(address))
    {
      addCheckedEmail(address);
      AddressVerifier av = new AddressVerifier(fromAddress);
      // The shared default timeout is narrowed to int for the verifier.
      av.setTimeout((int) TelnetConnection.defaultTimeout);
      if (!av.isValid(address))
      {
        linkChecker.reportBadURL(address, SpecificBadURL.INVALIDEMAIL);
      }
    }
  }

  private Set<String> getEmailLinks()
  {
    if (emailLinks == null)
    {
      // The set is created on first use. A TreeSet of strings matches exact, case-sensitive
      // addresses.
      emailLinks = new TreeSet<String>();
    }
    return emailLinks;
  }
  
  private boolean isCheckedEmail(String email)
  {
    return getEmailLinks().contains(email);
  }

  private void addCheckedEmail(String email)
  {
    getEmailLinks().add(email);
  }
}
