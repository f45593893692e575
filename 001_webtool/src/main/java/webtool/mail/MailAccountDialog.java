/*
 * Shows a modal form for editing one MailAccount. The constructor reads the account's current
 * incoming settings (POP3 host, user, password, leave-on-server flag, cache directory) and
 * outgoing settings (SMTP host, address, name) into fields built by getIncoming and getOutgoing.
 * It stacks the two titled groups in one GridBag column and puts OK and Cancel buttons below.
 * Nothing is written back until ok() runs, which copies every field into the same account object
 * that was passed in. Cancel only calls close(), so the account keeps its old values, and
 * getAccount hands back that same instance.
 */
package webtool.mail;

import com.ellelia.gui.ModalDialog;
import com.ellelia.gui.TextFieldPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class MailAccountDialog extends ModalDialog {

  private static final String STR_EMAIL_CONFIGURATION = webtool.app.WebtoolConstants.get("email.configuration");
  private static final String STR_OK = webtool.app.WebtoolConstants.get("ok");
  private static final String STR_CANCEL = webtool.app.WebtoolConstants.get("cancel");
  private static final String STR_INCOMING_MAIL = webtool.app.WebtoolConstants.get("incoming.mail");
  private static final String STR_POP3_HOST = webtool.app.WebtoolConstants.get("pop3.host");
  private static final String STR_USERNAME = webtool.app.WebtoolConstants.get("username");
  private static final String STR_PASSWORD = webtool.app.WebtoolConstants.get("password");
  private static final String STR_LEAVE_MAIL_ON = webtool.app.WebtoolConstants.get("leave.mail.on.server");
  private static final String STR_STORE_MAIL = webtool.app.WebtoolConstants.get("store.mail");
  private static final String STR_BROWSE = webtool.app.WebtoolConstants.get("browse3");
  private static final String STR_OUTGOING_MAIL = webtool.app.WebtoolConstants.get("outgoing.mail");
  private static final String STR_SMTP_HOST = webtool.app.WebtoolConstants.get("smtp.host");
  private static final String STR_ADDRESS = webtool.app.WebtoolConstants.get("address");
  private static final String STR_NAME = webtool.app.WebtoolConstants.get("name2");

  private static final String NL_CENTER = "Center";  //L10N
  private static final String NL_SOUTH = "South";  //L10N

  /**
   * The account being edited; it is read when the fields are built and mutated in place by ok(),
   * not replaced by a new object.
   */
  MailAccount account;

  TextFieldPanel pop3;
  TextFieldPanel username;
  TextFieldPanel password;
  /**
   * Checked means mail is left on the server, which is the inverse of the account's deleteMail
   * flag, so getIncoming and ok() both negate it.
   */
  JCheckBox deleteMail;
  TextFieldPanel cache;

  TextFieldPanel smtp;
  TextFieldPanel address;
  TextFieldPanel name;

  public MailAccountDialog(MailAccount account) {
    super(STR_EMAIL_CONFIGURATION);

    // Must be assigned before getIncoming and getOutgoing run, because both read their initial
    // field values from it.
    this.account = account;

    // GUI set up

    GridBagLayout bag = new GridBagLayout();
    // The outer grid holds the incoming panel at row 0 and the outgoing panel at row 1; fill
    // HORIZONTAL with weightx 1 makes both stretch to the dialog's width.
    JPanel main = new JPanel(bag);
    GridBagConstraints c = new GridBagConstraints();
    c.insets.left = 2;
    c.insets.right = 2;
    c.insets.top = 2;
    c.insets.bottom = 2;
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;

    JPanel incoming = getIncoming();
    bag.setConstraints(incoming, c);
    main.add(incoming);
    c.gridy++;

    JPanel outgoing = getOutgoing();
    bag.setConstraints(outgoing, c);
    main.add(outgoing);
    c.gridy++;

    getContentPane().add(NL_CENTER, main);

    JPanel panel = new JPanel();

    JButton ok = new JButton(STR_OK);
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ok();
      }
    });
    panel.add(ok);

    JButton cancel = new JButton(STR_CANCEL);
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });
    panel.add(cancel);

    getContentPane().add(NL_SOUTH, panel);

    // Runs only after the form and the button row are both in the content pane, so every component
    // is already added when doit() is called.
    doit();
  }

  private JPanel getIncoming() {
    GridBagLayout bag = new GridBagLayout();
    JPanel incoming = new JPanel(bag);
    incoming.setBorder(new TitledBorder(STR_INCOMING_MAIL));

    GridBagConstraints c = new GridBagConstraints();
    c.insets.left = 2;
    c.insets.right = 2;
    c.insets.top = 2;
    c.insets.bottom = 2;
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;

    // Each row reuses the same constraints with gridy advanced by one, so the fields stack top to
    // bottom in creation order.
    pop3 = new TextFieldPanel(STR_POP3_HOST, account.getPOP3());
    pop3.setMnemonic('3');
    bag.setConstraints(pop3, c);
    incoming.add(pop3);
    c.gridy++;

    username = new TextFieldPanel(STR_USERNAME, account.getUsername());
    username.setMnemonic('U');
    bag.setConstraints(username, c);
    incoming.add(username);
    c.gridy++;

    password = new TextFieldPanel(STR_PASSWORD, account.getPassword(), true);
    password.setMnemonic('P');
    bag.setConstraints(password, c);
    incoming.add(password);
    c.gridy++;

    // Example: an account whose deleteMail() is true starts with the box cleared; ticking the box
    // makes ok() store deleteMail(false).
    deleteMail = new JCheckBox(STR_LEAVE_MAIL_ON, !account.deleteMail());
    deleteMail.setMnemonic('L');
    bag.setConstraints(deleteMail, c);
    incoming.add(deleteMail);
    c.gridy++;

    File f = account.getCacheDirectory();
    // A missing cache directory is passed as a null initial value rather than as the text of a
    // File.
    cache = new TextFieldPanel(STR_STORE_MAIL, f == null ? null : f.toString(), STR_BROWSE);
    cache.setMnemonic('M');
    bag.setConstraints(cache, c);
    incoming.add(cache);
    c.gridy++;

    return incoming;
  }

  private JPanel getOutgoing() {
    GridBagLayout bag = new GridBagLayout();
    JPanel outgoing = new JPanel(bag);
    outgoing.setBorder(new TitledBorder(STR_OUTGOING_MAIL));

    GridBagConstraints c = new GridBagConstraints();
    c.insets.left = 2;
    c.insets.right = 2;
    c.insets.top = 2;
    c.insets.bottom = 2;
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;

    smtp = new TextFieldPanel(STR_SMTP_HOST, account.getSMTP());
    smtp.setMnemonic('S');
    bag.setConstraints(smtp, c);
    outgoing.add(smtp);
    c.gridy++;

    address = new TextFieldPanel(STR_ADDRESS, account.getAddress());
    address.setMnemonic('A');
    bag.setConstraints(address, c);
    outgoing.add(address);
    c.gridy++;

    name = new TextFieldPanel(STR_NAME, account.getName());
    name.setMnemonic('N');
    bag.setConstraints(name, c);
    outgoing.add(name);
    c.gridy++;

    return outgoing;
  }

  public void ok() {
    close();

    // commit state

    account.setPOP3(pop3.getText());
    account.setUsername(username.getText());
    account.setPassword(password.getText());
    account.deleteMail(!deleteMail.isSelected());

    // Empty or whitespace-only text clears the cache directory to null; any other text, untrimmed,
    // becomes a File. Example: "  " gives null, while "mail" gives a relative File named mail.
    String dir = cache.getText();
    if (dir.trim().length() == 0) {
      account.setCacheDirectory(null);
    }
    else {
      File f = new File(dir);
      account.setCacheDirectory(f);
    }

    // outgoing

    account.setSMTP(smtp.getText());
    account.setAddress(address.getText());
    account.setName(name.getText());
  }

  /**
   * Returns the instance given to the constructor, carrying whatever ok() committed.
   */
  public MailAccount getAccount() {
    return account;
  }

}
