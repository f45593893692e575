/*
 * Builds a modal dialog, titled from a mail message, that shows the message's current MIME type
 * and lets the user change it. The change-type button opens a WebTypeDialog on the same message
 * and then refreshes the label by reading the type back from the message, so the message is the
 * only place the type is held. OK and Cancel both only call close().
 */
package webtool.mail;

import com.ellelia.gui.ModalDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.site.gui.WebTypeDialog;

/**
 * A dialog that is shown for a mail message. It gives you the current
 * type and the option to change that.
 */

public class MailMessageDialog extends ModalDialog {
  private static final String STR_CHANGE_TYPE = WebtoolConstants.get("change.type");
  private static final String STR_OK = WebtoolConstants.get("ok");
  private static final String STR_CANCEL = WebtoolConstants.get("cancel");

  /**
   * BorderLayout region names, passed as the first argument of add(String, Component) to place the
   * grid panel and the button row.
   */
  private static final String NL_CENTER = "Center";
  private static final String NL_SOUTH = "South";

  MailMessage message;

  JLabel currentType;
  JButton changeType;

  public MailMessageDialog (MailMessage aMessage) {
    super (WebtoolConstants.get("mail.compound",aMessage.toString()));

    message = aMessage;

    GridBagLayout bag = new GridBagLayout();
    JPanel main = new JPanel(bag);
    GridBagConstraints c = new GridBagConstraints();
    c.insets.left = 2; c.insets.right = 2;
    c.insets.top = 2; c.insets.bottom = 2;
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0; c.gridy = 0;
    c.weightx = 1;

    currentType = new JLabel();
    // Must run after message is assigned above, since it reads message.getType() to fill the
    // label.
    setTypeText();
    bag.setConstraints(currentType,c);
    main.add(currentType);

    c.gridy ++;
    changeType = new JButton(STR_CHANGE_TYPE);
    changeType.setMnemonic('T');
    changeType.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new WebTypeDialog(MailMessageDialog.this, message);
        // Refreshes the label from the message once the WebTypeDialog constructor returns; this
        // picks up a new type only if that dialog has finished by then.
        setTypeText();
      }
    });
    bag.setConstraints(changeType,c);
    main.add(changeType);

    c.gridy ++;

    // finish the panel...
    getContentPane().add(NL_CENTER,main);

    // add the buttons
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

    // Called only after every component has been added to the content pane.
    doit();
  }

  public void ok () {
    close();
  }

  /**
   * Formats the message's current type through the localized "mime.type.compound" pattern and puts
   * the result on the label.
   */
  void setTypeText () {
    currentType.setText(WebtoolConstants.get("mime.type.compound",
       message.getType()));
  }
}
