/*
 * Builds a modal mail form with an editable recipient box filled from the mailing list, a subject
 * field and a wrapped body area. On Send its contents go to _sendMessage, which builds a MIME
 * message for the SMTP host and sends it through Transport. Every public constructor leads into
 * the private one, which only builds components; go() shows the dialog afterwards and blocks until
 * it closes. The list learns a recipient text only after a send succeeds.
 */
package com.ellelia.gui;

import com.ellelia.util.AppLogger;
import com.ellelia.util.MailingList;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Writes and sends a mail through an SMTP host. The recipients offered come from a mailing
 * list, which learns the addresses mail is sent to. The static methods send mail without a
 * dialog.
 */
public class MailDialog extends ModalDialog {
  // NON-NLS-START
  private static final String NL_SMTP_HOST = "mail.smtp.host";
  private static final String NL_USER_NAME = "user.name";
  private static final String NL_AT = "@";
  private static final String NL_ADDRESS_SEPARATORS = ",; ";
  private static final String NL_HTML_TYPE = "text/html";
  private static final String NL_XML_TYPE = "text/xml";
  private static final String NL_CONTENT_TYPE = "Content-Type";
  // NON-NLS-END

  /** Attachment modes of _sendMessage: as is, as HTML, as XML. */
  public static final int ATTACH_PLAIN = 0;
  public static final int ATTACH_HTML = 1;
  public static final int ATTACH_XML = 2;

  /**
   * Sender address, or null when the default could not be built; null leaves the message without
   * an explicit From.
   */
  private final Address from;
  private final MailingList list;
  private final String host;
  private final File attachment;
  private final JComboBox toBox = new JComboBox();
  private final JTextField subjectField = new JTextField(40);
  private final JTextArea bodyArea = new JTextArea(15, 60);

  /** Opens a dialog to send the message, from the default address of the host. */
  public MailDialog(String message, MailingList list, String host) {
    // defaultFrom catches the AddressException and gives null, so this constructor, unlike the
    // others, declares no checked exception; go() then blocks until the dialog is closed.
    this(defaultFrom(host), message, list, host, null);
    go();
  }

  /** Opens a dialog to send the message from the given address. */
  public MailDialog(Address from, String message, MailingList list, String host)
      throws AddressException, UnsupportedEncodingException {
    this(from, message, list, host, null, true);
  }

  /**
   * Makes a dialog to send the message, with the file attached; with show false it is shown
   * by go().
   */
  public MailDialog(Address from, String message, MailingList list, String host, File attachment, boolean show)
      throws AddressException, UnsupportedEncodingException {
    this(from, message, list, host, attachment);
    // With show false the caller can first use setSubject or setMailTo and then call go().
    if (show) {
      go();
    }
  }

  private MailDialog(Address from, String message, MailingList list, String host, File attachment) {
    super(GuiConstants.get("send.mail"));
    this.from = from;
    this.list = list;
    this.host = host;
    this.attachment = attachment;
    // Editable so that addresses not yet in the list can be typed.
    toBox.setEditable(true);
    if (list != null) {
      for (Enumeration<String> e = list.elements(); e.hasMoreElements();) {
        toBox.addItem(e.nextElement());
      }
    }
    bodyArea.setText(message == null ? "" : message);
    bodyArea.setLineWrap(true);

    GridBagLayout bag = new GridBagLayout();
    JPanel fields = new JPanel(bag);
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    addRow(fields, bag, c, GuiConstants.get("to"), toBox);
    addRow(fields, bag, c, GuiConstants.get("mail.subject"), subjectField);
    getContentPane().add(fields, BorderLayout.NORTH);
    getContentPane().add(new JScrollPane(bodyArea), BorderLayout.CENTER);

    JPanel buttons = new JPanel();
    JButton send = new JButton(GuiConstants.get("send"));
    send.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        send();
      }
    });
    JButton cancel = new JButton(GuiConstants.get("cancel"));
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });
    buttons.add(send);
    buttons.add(cancel);
    getContentPane().add(buttons, BorderLayout.SOUTH);
  }

  private static void addRow(JPanel panel, GridBagLayout bag, GridBagConstraints c, String label,
      java.awt.Component field) {
    // gridy starts at GridBagConstraints.RELATIVE (-1), so the first call puts its row at 0 and
    // the second at 1; the shared constraints object carries the row count from call to call.
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    JLabel l = new JLabel(label);
    bag.setConstraints(l, c);
    panel.add(l);
    c.gridx = 1;
    // Only the field column takes extra width; labels keep their preferred size.
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    bag.setConstraints(field, c);
    panel.add(field);
  }

  public void setSubject(String subject) {
    subjectField.setText(subject);
  }

  public void setMailTo(String to) {
    toBox.setSelectedItem(to);
  }

  /** Shows the dialog. */
  public void go() {
    doit();
  }

  /** Sends the mail as the dialog shows it, and closes the dialog when it went. */
  protected void send() {
    // The editor's item is read rather than the selected item, so text that was typed but not yet
    // committed to the box still counts.
    Object toItem = toBox.getEditor().getItem();
    String toText = (toItem == null) ? "" : toItem.toString().trim();
    // An empty recipient does nothing and leaves the dialog open.
    if (toText.length() == 0) {
      return;
    }
    java.util.StringTokenizer st = new java.util.StringTokenizer(toText, NL_ADDRESS_SEPARATORS);
    String[] to = new String[st.countTokens()];
    for (int i = 0; i < to.length; i++) {
      to[i] = st.nextToken();
    }
    try {
      _sendMessage(host, from, to, subjectField.getText(), bodyArea.getText(), attachment);
      if (list != null) {
        // The whole text typed is remembered, not each address, and only after the send succeeded.
        list.add(toText);
      }
      close();
    } catch (MessagingException e) {
      AppLogger.showMessage(e.getLocalizedMessage());
    }
  }

  /** The address mail is sent from by default: the user's name at the host. */
  public static InternetAddress getDefaultFrom(String host) throws AddressException {
    return new InternetAddress(System.getProperty(NL_USER_NAME) + NL_AT + host);
  }

  private static Address defaultFrom(String host) {
    try {
      return getDefaultFrom(host);
    } catch (AddressException e) {
      AppLogger.logException(e);
      return null;
    }
  }

  /** Sends a mail; a failure is shown to the user. */
  public static void sendMessage(String host, Address from, String[] to, String subject, String body, File attachment) {
    try {
      _sendMessage(host, from, to, subject, body, attachment);
    } catch (MessagingException e) {
      AppLogger.showMessage(e.getLocalizedMessage());
    }
  }

  /**
   * Sends a mail.
   *
   * @param attachment a File or a MimeBodyPart to attach, or null
   */
  public static void _sendMessage(String host, Address from, String[] to, String subject, String body,
      Object attachment) throws MessagingException {
    // The plain mode leaves the attachment's content type to its data source.
    _sendMessage(host, from, to, subject, body, attachment, ATTACH_PLAIN);
  }

  /**
   * Sends a mail, with an attached file of the given mode (ATTACH_PLAIN, ATTACH_HTML or
   * ATTACH_XML).
   */
  public static void _sendMessage(String host, Address from, String[] to, String subject, String body,
      Object attachment, int mode) throws MessagingException {
    Properties props = new Properties();
    props.put(NL_SMTP_HOST, host);
    // Only the SMTP host is configured, and a new session is made for each mail.
    Session session = Session.getInstance(props, null);
    MimeMessage msg = new MimeMessage(session);
    if (from != null) {
      msg.setFrom(from);
    }
    InternetAddress[] recipients = new InternetAddress[to.length];
    for (int i = 0; i < to.length; i++) {
      recipients[i] = new InternetAddress(to[i]);
    }
    msg.setRecipients(Message.RecipientType.TO, recipients);
    msg.setSubject(subject);
    msg.setSentDate(new Date());
    if (attachment == null) {
      // Without an attachment the message is a single text part.
      msg.setText(body == null ? "" : body);
    } else {
      // The body text goes first and the attachment second; an attachment that is neither a
      // MimeBodyPart nor a File adds no second part.
      MimeMultipart multipart = new MimeMultipart();
      MimeBodyPart text = new MimeBodyPart();
      text.setText(body == null ? "" : body);
      multipart.addBodyPart(text);
      if (attachment instanceof MimeBodyPart) {
        multipart.addBodyPart((MimeBodyPart)attachment);
      } else if (attachment instanceof File) {
        File file = (File)attachment;
        MimeBodyPart part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(new FileDataSource(file)));
        part.setFileName(file.getName());
        // The mode changes only the Content-Type header of File attachments; a MimeBodyPart is
        // attached as given.
        if (mode == ATTACH_HTML) {
          part.setHeader(NL_CONTENT_TYPE, NL_HTML_TYPE);
        } else if (mode == ATTACH_XML) {
          part.setHeader(NL_CONTENT_TYPE, NL_XML_TYPE);
        }
        multipart.addBodyPart(part);
      }
      msg.setContent(multipart);
    }
    // Connects to the host and sends; failures reach the caller as MessagingException.
    Transport.send(msg);
  }
}
