/*
 * Builds a Swing preferences panel that edits one WebBrowser: a radio group picks the browser
 * type, an ArgvControl edits that type's command line, and an optional checkbox turns DDE on or
 * off. The constructor copies each type's argument list into working Argv fields, so edits stay in
 * the panel until apply writes them back, sets the type and passes the browser to the help viewer
 * when it is an NSOnlineHelp. Each radio change calls updateStatus, which shows the matching Argv
 * and enables, forces or restores the DDE box. The static hasDDESupport flag must be set before
 * construction, since it decides whether the DDE box exists and whether automatic and explorer can
 * be picked.
 */
package com.ellelia.help;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.app.Preferences;
import com.ellelia.gui.ArgvControl;
import com.ellelia.gui.PreferencesPanel;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.Argv;
import com.ellelia.util.UnreachableCodeException;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * This class provides controls for setting properties specific to a given online help browser.
 * These are things like the browser's command line and whether Windows' DDE should be used
 * for controlling the browser.
 */
public class BrowserConfiguration extends PreferencesPanel implements Lockable {

  WebBrowser browser;

  JLabel helpLabel;

  JRadioButton automatic, netscape, explorer, firefox, other;

  JCheckBox useDDE;

  /**
   * Read only by the constructor; later code tests useDDE for null instead of reading this flag
   * again.
   */
  public static boolean hasDDESupport = false;

  /**
   * Holds the user's own DDE choice while automatic or other forces the box, so netscape, explorer
   * and firefox can restore it; it starts as the browser's stored value.
   */
  boolean origDDE;

  ArgvControl command;

  /**
   * autoArgv is a new empty list that apply never writes back; the other four are copies, so
   * nothing reaches the browser unless apply runs.
   */
  Argv autoArgv, netscapeArgv, explorerArgv, firefoxArgv, otherArgv;

  DisableableTitledBorder titledBorder;

  /**
   * Creates a new BrowserConfiguration reflecting the application's current
   * default browser.
   */
  public BrowserConfiguration() { this(App.getApp().getPreferences()); }

  public BrowserConfiguration(Preferences prefs) {
    // A null Preferences falls back to a fresh WebBrowser instead of failing.
    this(prefs != null ? prefs.getBrowser() : new WebBrowser());
  }

  /**
   * Creates a new BrowserConfiguration reflecting the specified browser.
   *
   * @param   aBrowser        the WebBrowser to represent
   */
  public BrowserConfiguration(WebBrowser aBrowser) {
    super(new GridBagLayout());

    browser = aBrowser;

    GridBagLayout bag = (GridBagLayout)getLayout();
    GridBagConstraints c = new GridBagConstraints();

    c.insets.left = 2;
    c.insets.right = 2;
    c.insets.top = 2;
    c.insets.bottom = 2;

    JPanel typePanel = new JPanel();
    typePanel.setOpaque(false);
    titledBorder = new DisableableTitledBorder(null, HelpConstants.get("browser"), TitledBorder.LEFT, TitledBorder.TOP);
    typePanel.setBorder(titledBorder);
    ButtonGroup group = new ButtonGroup();
    automatic = new JRadioButton(HelpConstants.get("automatic"));
    automatic.setMnemonic('A');
    automatic.setOpaque(false);
    netscape = new JRadioButton(HelpConstants.get("netscape.navigator"));
    netscape.setMnemonic('N');
    netscape.setOpaque(false);
    explorer = new JRadioButton(HelpConstants.get("internet.explorer"));
    explorer.setMnemonic('E');
    explorer.setOpaque(false);
    firefox = new JRadioButton(HelpConstants.get("mozilla.firefox"));
    firefox.setMnemonic('F');
    firefox.setOpaque(false);
    other = new JRadioButton(HelpConstants.get("other"));
    other.setMnemonic('O');
    other.setOpaque(false);
    ItemListener il = new ItemListener() {
      public void itemStateChanged(ItemEvent event) { updateStatus(); }
    };

    // Only the buttons are disabled; the switch below can still select automatic or explorer if
    // the browser's stored type is 0 or 2.
    if (!hasDDESupport) {
      automatic.setEnabled(false);
      explorer.setEnabled(false);
    }

    group.add(automatic); group.add(netscape); group.add(explorer);
    group.add(firefox); group.add(other);

    typePanel.add(automatic);
    typePanel.add(netscape);
    typePanel.add(explorer);
    typePanel.add(firefox);
    typePanel.add(other);

    // browser types: 0 automatic, 1 netscape, 2 explorer, 3 other, 4 firefox
    autoArgv = new Argv();
    // getCopy gives the panel its own lists, so edits can be dropped by not calling apply.
    netscapeArgv = browser.getArgs(1).getCopy();
    explorerArgv = browser.getArgs(2).getCopy();
    firefoxArgv = browser.getArgs(4).getCopy();
    otherArgv = browser.getArgs(3).getCopy();

    // A type outside 0 to 4 leaves no button selected, and getCurrentArgv then throws
    // UnreachableCodeException when the command control is built below.
    switch (browser.getType()) {
      case 0:
        automatic.setSelected(true);
        break;
      case 1:
        netscape.setSelected(true);
        break;
      case 2:
        explorer.setSelected(true);
        break;
      case 3:
        other.setSelected(true);
        break;
      case 4:
        firefox.setSelected(true);
        break;
    }

    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0;
    bag.setConstraints(typePanel, c);
    add(typePanel);

    c.gridy++;

    c.fill = GridBagConstraints.HORIZONTAL;
    // The command control must be built after a button is selected, because getCurrentArgv needs a
    // selection to pick a list.
    command = new ArgvControl(getCurrentArgv(),HelpConstants.get("command"));
    command.setOpaque(false);
    bag.setConstraints(command, c);
    add(command);

    JPanel infoPanel = new JPanel(new FlowLayout());
    infoPanel.setOpaque(false);
    infoPanel.setBorder(new EtchedBorder());

    helpLabel = new JLabel(HelpConstants.get("use.in.place.of.url"));
    infoPanel.add(helpLabel);
    c.gridy++;
    c.fill = GridBagConstraints.HORIZONTAL;
    bag.setConstraints(infoPanel, c);
    add(infoPanel);

    // Taken before updateStatus runs, so forcing the box for automatic or other does not overwrite
    // the stored choice.
    origDDE = browser.useDDE;
    if (hasDDESupport) {
      c.gridy++;
      useDDE = new JCheckBox(HelpConstants.get("use.dde"), browser.useDDE);
      useDDE.setMnemonic('U');
      bag.setConstraints(useDDE, c);
      add(useDDE);
    } else
      useDDE = null;

    // Runs once by hand, with the listeners added only afterwards, so the setSelected calls in the
    // switch above fire no updateStatus before command exists.
    updateStatus();

    automatic.addItemListener(il);
    netscape.addItemListener(il);
    explorer.addItemListener(il);
    firefox.addItemListener(il);
    other.addItemListener(il);
  }

  /**
   * The saved DDE value is refreshed only while the box is enabled, so going from automatic
   * straight to other keeps the choice saved before automatic. Example: with netscape the user
   * unchecks DDE, picks automatic (origDDE becomes false, box checked and greyed), then picks
   * firefox, and the box is unchecked and enabled again.
   */
  void updateStatus() {
    if (automatic.isSelected()) {
      if (useDDE != null) {
        if (useDDE.isEnabled())
          origDDE = useDDE.isSelected();
        useDDE.setSelected(true);
        useDDE.setEnabled(false);
      }

      command.setEnabled(false);
      command.setArgv(autoArgv);
    } else if (netscape.isSelected()) {
      if (useDDE != null && !useDDE.isEnabled()) {
        useDDE.setSelected(origDDE);
        useDDE.setEnabled(true);
      }

      command.setEnabled(true);
      command.setArgv(netscapeArgv);
    } else if (explorer.isSelected()) {
      if (useDDE != null && !useDDE.isEnabled()) {
        useDDE.setSelected(origDDE);
        useDDE.setEnabled(true);
      }

      command.setEnabled(true);
      command.setArgv(explorerArgv);
    } else if (firefox.isSelected()) {
      if (useDDE != null && !useDDE.isEnabled()) {
        useDDE.setSelected(origDDE);
        useDDE.setEnabled(true);
      }
      command.setEnabled(true);
      command.setArgv(firefoxArgv);
    } else if (other.isSelected()) {
      if (useDDE != null) {
        if (useDDE.isEnabled())
          origDDE = useDDE.isSelected();
        useDDE.setSelected(false);
        useDDE.setEnabled(false);
      }

      command.setEnabled(true);
      command.setArgv(otherArgv);
    }
  }

  /**
   * Returns the working list for the selected button; the order of the tests matches updateStatus
   * and apply.
   */
  Argv getCurrentArgv() {
    if (automatic.isSelected())
      return autoArgv;
    else if (netscape.isSelected())
      return netscapeArgv;
    else if (explorer.isSelected())
      return explorerArgv;
    else if (firefox.isSelected())
      return firefoxArgv;
    else if (other.isSelected())
      return otherArgv;
    else throw new UnreachableCodeException();
  }

  /**
   * Causes the browser reflected by this component to properly reflect the status
   * of the GUI, and passes it to the application's online help viewer.
   */
  public void apply() {
    // When automatic is selected the box is forced on, so applying sets useDDE to true.
    if (useDDE != null)
      browser.useDDE = useDDE.isSelected();

    // All four lists are written back whatever the selected type, so edits made under a type that
    // is not selected are kept as well.
    browser.setArgs(1,netscapeArgv);
    browser.setArgs(2,explorerArgv);
    browser.setArgs(4, firefoxArgv);
    browser.setArgs(3,otherArgv);

    // Maps the buttons back to type codes; firefox is 4 and other is 3, not their order on screen.
    if (automatic.isSelected())
      browser.setType(0);
    else if (netscape.isSelected())
      browser.setType(1);
    else if (explorer.isSelected())
      browser.setType(2);
    else if (firefox.isSelected())
      browser.setType(4);
    else if (other.isSelected())
      browser.setType(3);

    // The browser object is changed in place above; only an NSOnlineHelp viewer is handed it
    // explicitly.
    OnlineHelp help = App.getApp().getHelp();

    if (help instanceof NSOnlineHelp)
      ((NSOnlineHelp)help).setViewer(browser);
  }

  /**
   * lock and unlock go through the setEnabled override below, so its per-type rules also apply
   * when locking.
   */
  public void lock() {
    this.setEnabled(false);
  }

  public void unlock() {
    this.setEnabled(true);
  }

  /**
   * Applies the flag to every control, keeping automatic and explorer off without DDE support and
   * the DDE box off for other, then, if automatic is selected, disables DDE and the command again
   * to match updateStatus.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    helpLabel.setEnabled(enabled);
    // useDDE is non-null only with DDE support, so it stands in for hasDDESupport here.
    automatic.setEnabled(enabled && useDDE != null);
    netscape.setEnabled(enabled);
    explorer.setEnabled(enabled && useDDE != null);
    firefox.setEnabled(enabled);
    other.setEnabled(enabled);
    if (useDDE != null)
      useDDE.setEnabled(enabled && !other.isSelected());
    command.setEnabled(enabled);
    if (automatic.isSelected()) {
      if (useDDE != null) {
        useDDE.setEnabled(false);
      }
      command.setEnabled(false);
    }
    titledBorder.setEnabled(this,enabled);
  }
}
