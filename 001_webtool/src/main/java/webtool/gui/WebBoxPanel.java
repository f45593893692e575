/*
 * Builds a grid form for the box connection settings (an enable checkbox plus host, port, user and
 * password fields) and writes the edited values back to WebtoolPreferences when apply is called.
 * Each control is paired with a SettingStatus label that is consulted through
 * areDependentsEnabled. A field is editable only when the panel is unlocked, the checkbox is
 * selected and its label allows dependents. The change listener, the constructor's initial checks
 * and setEnabled each apply this same rule, so they must be changed together.
 */
package webtool.gui;

import com.ellelia.app.Lockable;
import com.ellelia.gui.PreferencesPanel;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;

public class WebBoxPanel extends PreferencesPanel implements Lockable {
  private static final String NL_WEST = "West";
  private static final String NL_CENTER = "Center";
  private static final int SIZE = 15;

  WebtoolPreferences prefs;
  SettingStatus enableLabel;
  JCheckBox enable;
  SettingStatus hostLabel;
  JTextField host;
  SettingStatus portLabel;
  JTextField port;
  SettingStatus userLabel;
  JTextField user;
  SettingStatus passwordLabel;
  JPasswordField password;

  /**
   * Reads preferences from the application singleton; the other constructor lets a caller supply
   * its own preferences object.
   */
  public WebBoxPanel() {
    this(WebtoolApp.getWebtoolApp().getWebtoolPreferences());
  }

  public WebBoxPanel(WebtoolPreferences somePrefs) {
    super(new GridBagLayout());

    prefs = somePrefs;
    // The cast holds because super was given a GridBagLayout. One constraints object is reused for
    // every component, so each section must reset the gridx, gridwidth, weightx and fill values it
    // relies on before calling setConstraints.
    GridBagLayout bag = (GridBagLayout)getLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.insets.left = 2;
    c.insets.right = 2;
    c.insets.top = 2;
    c.insets.bottom = 2;
    c.anchor = GridBagConstraints.WEST;

    // Enable the connection.
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 2;
    String name = WebtoolApp.getWebtoolApp().getExternalName();
    enableLabel = new SettingStatus(prefs, prefs.getBoxEnabledSetting());
    enable = new JCheckBox(WebtoolConstants.get("enable.connection.compound", name), prefs.isBoxEnabled());
    enableLabel.addDependentComponent(enable);
    enable.setMnemonic('e');
    // The listener reads hostLabel through password, which are only assigned further down. This
    // works because nothing in the constructor changes the checkbox after this point, so the
    // listener first runs on user interaction.
    enable.addChangeListener(new ChangeListener() {
      public void stateChanged(final ChangeEvent e) {
        hostLabel.setEnabled(enable.isSelected());
        // The field depends on both the checkbox and its own label, while the label itself follows
        // only the checkbox.
        host.setEnabled(enable.isSelected() && hostLabel.areDependentsEnabled());
        portLabel.setEnabled(enable.isSelected());
        port.setEnabled(enable.isSelected() && portLabel.areDependentsEnabled());
        userLabel.setEnabled(enable.isSelected());
        user.setEnabled(enable.isSelected() && userLabel.areDependentsEnabled());
        passwordLabel.setEnabled(enable.isSelected());
        password.setEnabled(enable.isSelected() && passwordLabel.areDependentsEnabled());
      }
    });
    JPanel ePanel = new JPanel(new BorderLayout());
    ePanel.add(NL_WEST, enableLabel);
    ePanel.add(NL_CENTER, enable);
    bag.setConstraints(ePanel, c);
    add(ePanel);

    // Enter the host.
    c.gridx = 0;
    c.gridy++;
    // RELATIVE puts the label in the next-to-last cell, and the field at gridx 1 with REMAINDER
    // ends the row.
    c.gridwidth = GridBagConstraints.RELATIVE;
    hostLabel = new SettingStatus(prefs, prefs.getBoxHostSetting(), WebtoolConstants.get("server.compound", name));
    hostLabel.setDisplayedMnemonic('s');
    bag.setConstraints(hostLabel, c);
    add(hostLabel);
    host = new JTextField(SIZE);
    hostLabel.setLabelFor(host);
    hostLabel.addDependentComponent(host);
    if (prefs.getBoxHost() != null) {
      host.setText(prefs.getBoxHost());
    }
    // The listener has not fired yet, so the initial disabled state for an unchecked box is set
    // here by hand.
    if (!enable.isSelected()) {
      hostLabel.setEnabled(false);
      host.setEnabled(false);
    }
    c.gridx = 1;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(host, c);
    add(host);
    // Reset so the following labels do not stretch like the host field does.
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;

    // Enter the port.
    c.gridx = 0;
    c.gridy++;
    c.gridwidth = GridBagConstraints.RELATIVE;
    portLabel = new SettingStatus(prefs, prefs.getBoxPortSetting(), WebtoolConstants.get("port.compound", name));
    portLabel.setDisplayedMnemonic('p');
    bag.setConstraints(portLabel, c);
    add(portLabel);
    port = new JTextField(SIZE);
    portLabel.setLabelFor(port);
    portLabel.addDependentComponent(port);
    // The port is stored as an int, so unlike the text settings there is no null check; it is
    // shown as its decimal text.
    port.setText(Integer.toString(prefs.getBoxPort()));
    if (!enable.isSelected()) {
      portLabel.setEnabled(false);
      port.setEnabled(false);
    }
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(port, c);
    add(port);

    // Enter the user name.
    c.gridx = 0;
    c.gridy++;
    c.gridwidth = GridBagConstraints.RELATIVE;
    userLabel = new SettingStatus(prefs, prefs.getBoxUserSetting(), WebtoolConstants.get("user.compound", name));
    userLabel.setDisplayedMnemonic('u');
    bag.setConstraints(userLabel, c);
    add(userLabel);
    user = new JTextField(SIZE);
    userLabel.setLabelFor(user);
    userLabel.addDependentComponent(user);
    if (prefs.getBoxUser() != null) {
      user.setText(prefs.getBoxUser());
    }
    if (!enable.isSelected()) {
      userLabel.setEnabled(false);
      user.setEnabled(false);
    }
    c.gridx = 1;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(user, c);
    add(user);

    // Enter the user password.
    c.gridx = 0;
    c.gridy++;
    c.weightx = 0.0;
    c.gridwidth = GridBagConstraints.RELATIVE;
    passwordLabel = new SettingStatus(prefs, prefs.getBoxPasswordSetting(), WebtoolConstants.get("password.compound", name));
    passwordLabel.setDisplayedMnemonic('w');
    bag.setConstraints(passwordLabel, c);
    add(passwordLabel);
    // No column count is given, so this field's width comes from the horizontal fill and the row
    // weight.
    password = new JPasswordField();
    passwordLabel.setLabelFor(password);
    passwordLabel.addDependentComponent(password);
    if (prefs.getBoxPassword() != null) {
      password.setText(prefs.getBoxPassword());
    }
    if (!enable.isSelected()) {
      passwordLabel.setEnabled(false);
      password.setEnabled(false);
    }
    c.gridx = 1;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(password, c);
    add(password);
  }

  /**
   * Each label's apply runs before its field is read. A field's value is written only while that
   * field is enabled, and text values are trimmed first.
   */
  public void apply() {
    enableLabel.apply();
    if (enable.isEnabled()) prefs.setBoxEnabled(enable.isSelected());
    hostLabel.apply();
    if (host.isEnabled()) prefs.setBoxHost(host.getText().trim());
    portLabel.apply();
    if (port.isEnabled()) {
      String portText = port.getText().trim();
      // Blank text such as "  " trims to "" and stores 8080. Text like "80a" fails to parse, shows
      // an error, and leaves the stored port unchanged, while user and password are still applied.
      if (portText.length() == 0) prefs.setBoxPort(8080);
      else try {
        prefs.setBoxPort(Integer.parseInt(portText));
      } catch (NumberFormatException nfe) {
        AppLogger.showMessage(WebtoolConstants.get("port.is.not.compound", portText), JOptionPane.ERROR_MESSAGE);
      }
    }
    userLabel.apply();
    if (user.isEnabled()) prefs.setBoxUser(user.getText().trim());
    passwordLabel.apply();
    // getPassword returns a char array, which is turned into a String and trimmed, so leading and
    // trailing spaces in the password are not saved.
    if (password.isEnabled()) prefs.setBoxPassword((new String(password.getPassword())).trim());
  }

  /**
   * lock and unlock satisfy Lockable by routing through setEnabled, which keeps the
   * checkbox-dependent state intact.
   */
  public void lock() {
    setEnabled(false);
  }

  public void unlock() {
    setEnabled(true);
  }

  /**
   * With b false every control is disabled. With b true the checkbox follows its label, and each
   * field follows the selection and its label. For example, an unchecked box leaves all four
   * fields and their labels disabled.
   */
  public void setEnabled(boolean b) {
    enableLabel.setEnabled(b);
    enable.setEnabled(b && enableLabel.areDependentsEnabled());
    hostLabel.setEnabled(b && enable.isSelected());
    host.setEnabled(b && enable.isSelected() && hostLabel.areDependentsEnabled());
    portLabel.setEnabled(b && enable.isSelected());
    port.setEnabled(b && enable.isSelected() && portLabel.areDependentsEnabled());
    userLabel.setEnabled(b && enable.isSelected());
    user.setEnabled(b && enable.isSelected() && userLabel.areDependentsEnabled());
    passwordLabel.setEnabled(b && enable.isSelected());
    password.setEnabled(b && enable.isSelected() && passwordLabel.areDependentsEnabled());
  }
}
