/*
 * Shows a modal dialog, owned by the application console, for editing one WebLocale. The
 * constructor puts a WebLocalePanel in the center and OK and Cancel buttons below it. It then
 * packs, centers and shows the dialog. Because the dialog is modal, setVisible blocks until close
 * runs, so the caller reads isOk after construction returns.
 */
package webtool.locale.gui;

import com.ellelia.app.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.locale.WebLocale;

public class WebLocaleDialog extends JDialog {
  private static final String STR_LOCALE_CONFIGURATION = WebtoolConstants.get("locale.configuration");
  private static final String STR_OK = WebtoolConstants.get("ok");
  private static final String STR_CANCEL = WebtoolConstants.get("cancel");
  private static final String NL_CENTER = "Center";
  private static final String NL_SOUTH = "South";

  WebLocalePanel panel;
  /**
   * Becomes true only when OK is pressed and the panel's apply succeeds.
   */
  boolean ok = false;

  public WebLocaleDialog(WebLocaleManagerPanel parent, WebLocale loc) {
    super(App.getAppConsole(), STR_LOCALE_CONFIGURATION, true);

    panel = new WebLocalePanel(parent, loc);
    getContentPane().add(panel, NL_CENTER);

    JPanel p = new JPanel();

    JButton b = new JButton(STR_OK);
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // When apply returns false, the dialog stays open and ok stays false.
        if (panel.apply()) {
          ok = true;
          close();
        }
      }
    });
    b.setMnemonic('o');
    p.add(b);

    b = new JButton(STR_CANCEL);
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Cancel leaves ok unchanged, so isOk reports false unless an earlier OK succeeded.
        close();
      }
    });
    b.setMnemonic('c');
    p.add(b);

    getContentPane().add(p, NL_SOUTH);

    pack();
    App.centerDialog(this);
    setVisible(true);
  }

  public void close() {
    setVisible(false);
    dispose();
  }

  boolean isOk() {
    return ok;
  }

}
