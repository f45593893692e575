package webtool.gui;

import com.ellelia.gui.OkDialog;
import com.ellelia.swing.ClipboardUtil;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import webtool.app.ServicePack;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

import wizard.rule.WizardLicense;

public class AboutDialog extends OkDialog {
  private static final String STR_READ_ONLY_MODE = WebtoolConstants.get("read.only.mode");
    private static final String NL_JAVA_VERSION = "java.version";
  private WebtoolApp app;

  /**
   * About dialog, which shows the application title, version, copyright and Java version.
   *
   * @param anApp - webtool application
   */
  public AboutDialog(WebtoolApp anApp) {
    // The dialog is owned by the application console and titled with the localized about text
    // formatted with the application name.
    super(anApp.getConsole(), WebtoolConstants.get("about.compound", anApp.getName()));
    app = anApp;
    JPanel panel = new JPanel(new BorderLayout(10, 0));
    panel.setBorder(new EmptyBorder(10, 5, 5, 5));
    JLabel label = new JLabel(app.getStartupIcon());
    label.setBorder(new BevelBorder(BevelBorder.LOWERED));
    JPanel p = new JPanel(new BorderLayout());
    p.add(label, BorderLayout.NORTH);
    panel.add(p, BorderLayout.WEST);
    JTextArea about = new JTextArea();
    // The text area borrows the label's font and background and is made non-opaque so it reads
    // like plain label text rather than an input field.
    about.setFont(label.getFont());
    about.setBackground(label.getBackground());
    about.setOpaque(false);
    about.setEditable(false);
    // Adds a clipboard popup menu so the details can be copied.
    ClipboardUtil.addMenu(about);
    about.append(app.getFullTitle());
    // The read-only marker is appended on the same line as the title, and only when the app is the
    // rule wizard and its license is read-only.
    if (app.isRuleWizard() && WizardLicense.isReadOnly()) {
      about.append(STR_READ_ONLY_MODE);
    }
    about.append("\n" + WebtoolConstants.get("version2.compound", app.getVersion()));
    String servicePackVersion = ServicePack.getVersion();
    // A null, empty or whitespace-only service pack version adds no line; the shown value is
    // trimmed.
    if (servicePackVersion != null && servicePackVersion.trim().length() > 0) {
      about.append("\n" + WebtoolConstants.get("service.pack.version.compound", servicePackVersion.trim()));
    }
    about.append("\n" + app.getCopyright());
    about.append("\n");
    if (WebtoolApp.isELT()) {
      about.append("\n" + app.getMaxVirtualUsersInfo());
    }

    //Get java version.
    String s = System.getProperty(NL_JAVA_VERSION);
    // System.getProperty returns null when the property is absent, in which case the Java version
    // line is omitted.
    if (s != null) {
      about.append("\n" + WebtoolConstants.get("java.version.compound", s));
    }
    panel.add(about, BorderLayout.CENTER);
    getContentPane().add(panel, BorderLayout.CENTER);
    display();
  }

  /**
   * Overrides the base sizing hook so that here it only turns on resizing.
   */
  protected void adjustSize() {
    setResizable(true);
  }
}
