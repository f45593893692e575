/*
 * A Swing preferences panel for editing logging settings: an enable checkbox, an optional traffic
 * checkbox, server host and port fields, a general project field, an attribute table and a
 * connection-test button. The constructor lays the rows out in a single GridBagLayout by reusing
 * one constraints object, and it snapshots the enabled flag, host and port. setEnabled makes every
 * control depend on the panel's own on/off argument and on the enable checkbox being selected;
 * fields that have a SettingStatus also depend on that status allowing edits. apply writes only
 * enabled fields back into the WebtoolPreferences and refreshes the application logger when the
 * enabled flag, server or port differ from the snapshot.
 */
package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.gui.PreferencesPanel;
import com.ellelia.reporting.grt.GrtLogger;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;

/**
 * Through Lockable, lock and unlock turn the whole panel off and on via setEnabled.
 */
public class LoggerPanel extends PreferencesPanel implements Lockable {

  // Constants
  //
  private static final String STR_NAME = WebtoolConstants.get("name2"),
          STR_VALUE = WebtoolConstants.get("value"),
          STR_ATTRIBUTE = WebtoolConstants.get("attribute2");
  private static final String NL_WEST = "West";
  private static final String NL_CENTER = "Center";
  private static final String NL_EAST = "East";
  
  private static final String STR_ENABLE_GRS_LOGGING = WebtoolConstants.get("enable.grs.logging"),
	  						  STR_GRS_SERVER = WebtoolConstants.get("grs.server"),
	  						  STR_GRS_PORT = WebtoolConstants.get("grs.port"),
	  						  STR_TRAFFIC = WebtoolConstants.get("grs.enable.traffic"),
	  						  STR_GENERAL_PROJECT = WebtoolConstants.get("general.project");
  
  private static final int ROWS = 14;

  // Data
  //
  WebtoolPreferences prefs;
  SettingStatus enableLabel, enableTrafficLabel;
  JCheckBox enable, enableTraffic;
  SettingStatus hostLabel;
  JTextField host;
  SettingStatus portLabel;
  JTextField port;
  private JLabel generalProjectLabel;
  private JTextField generalProject;  
  JButton test;
  /**
   * Holds the enabled flag as it was at construction; apply compares it with the checkbox and
   * updates it after it writes a new flag.
   */
  boolean on;
  /**
   * oldHost and oldPort are set only in the constructor; apply compares the current preference
   * values against them to decide whether to refresh the logger.
   */
  String oldHost;
  int oldPort;
  DisableableTitledBorder border;
  MapTablePanel attrs;

  // *************************************************************************
  // Constructor
  // *************************************************************************

  public LoggerPanel() {
    // Uses the preferences of the running application instance.
    this(WebtoolApp.getWebtoolApp().getWebtoolPreferences());
  }

  public LoggerPanel(WebtoolPreferences somePrefs) {
    super(new GridBagLayout());
    prefs = somePrefs;

    GridBagLayout bag = (GridBagLayout)getLayout();
    GridBagConstraints c = new GridBagConstraints();

    c.insets.left = 2;
    c.insets.right = 2;
    c.insets.top = 2;
    c.insets.bottom = 2;

    // Save state
    //
    on = prefs.isLoggerEnabled();
    oldHost = prefs.getLoggerServer();
    oldPort = prefs.getLoggerPort();

    // Logger enable check
    //
    {
      c.anchor = GridBagConstraints.WEST;

      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 2;
      enableLabel = new SettingStatus(prefs, prefs.getLoggerEnabledSetting());
      enable = new JCheckBox(STR_ENABLE_GRS_LOGGING, prefs.isLoggerEnabled());

      enableLabel.addDependentComponent(enable);

      enable.setMnemonic('e');
      // Re-runs the gating in setEnabled whenever the checkbox changes, so host, port, the table
      // and the test button follow its selection.
      enable.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          setEnabled(true);
        }
      });

      JPanel ePanel = new JPanel(new BorderLayout());
      ePanel.add(NL_WEST, enableLabel);
      ePanel.add(NL_CENTER, enable);
      test = new JButton(WebtoolConstants.get("test.connection"));
      test.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          WebtoolApp app = WebtoolApp.getWebtoolApp();
          // The version passed to the logger is the major and minor version joined by a dot, e.g.
          // 3 and 1 give "3.1".
          GrtLogger logger = new GrtLogger(app.getName(), app.getMajorVersion() + "." + app.getMinorVersion());
          // getPort returns -1 after showing a message when the text does not parse, so no test is
          // run then; an empty field tests against 2222.
          int port = getPort();
          if (port != -1) {
            logger.setGrtServerLocation(host.getText().trim(), port);
            String s = null;
            if (logger.testConnection()) {
              s = WebtoolConstants.get("connection.succeeded");
            } else {
              s = WebtoolConstants.get("connection.failed");
            }
            AppLogger.showMessage(s, 1);
          }
        }
      });
      // These initial disables match what setEnabled(true) would produce when the checkbox is
      // unselected.
      if (!enable.isSelected()) {
        test.setEnabled(false);
      }
      ePanel.add(NL_EAST, test);
      bag.setConstraints(ePanel, c);
      add(ePanel);
    }
    
    // SOAP traffic logging.
    String NL_SOAPPLUGIN_CLASS = "webtool.soap.SOAPPlugIn";
    // The traffic row is built only when that plug-in is registered; otherwise enableTraffic and
    // its label stay null, and apply and setEnabled check for that.
    if (App.getAppPlugIn(NL_SOAPPLUGIN_CLASS) != null) {
		{
		  c.gridy++;
		  enableTrafficLabel = new SettingStatus(prefs, prefs.getTrafficEnabledSetting());
		  enableTraffic = new JCheckBox(STR_TRAFFIC, prefs.isTrafficEnabled());
		
		  enableTrafficLabel.addDependentComponent(enableTraffic);
		
		  if (!enable.isSelected()) {
		    enableTraffic.setEnabled(false);
		  }
		
		  JPanel etPanel = new JPanel(new BorderLayout());
		  etPanel.add(NL_WEST, enableTrafficLabel);
		  etPanel.add(NL_CENTER, enableTraffic);
		  bag.setConstraints(etPanel, c);
		  // gridy has already been advanced here, so when the row is not added the host row still
		  // sits one row lower.
		  if (!WebtoolApp.isELT()) {  // for ELT, this option is not shown.
		  	add(etPanel);
		  }
		}
    }
    {
      c.gridx = 0;
      c.gridy++;
      c.gridwidth = 1;
      hostLabel = new SettingStatus(prefs, prefs.getLoggerServerSetting(), STR_GRS_SERVER);

      hostLabel.setDisplayedMnemonic('s');
      bag.setConstraints(hostLabel, c);
      add(hostLabel);

      host = new JTextField(40);
      hostLabel.setLabelFor(host);
      hostLabel.addDependentComponent(host);

      // A null server leaves the field empty.
      if (prefs.getLoggerServer() != null) {
        host.setText(prefs.getLoggerServer());
      }
      if (!enable.isSelected()) {
        hostLabel.setEnabled(false);
        host.setEnabled(false);
      }

      c.gridx = 1;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      bag.setConstraints(host, c);
      add(host);
    }
    {
      // weightx and fill carry over from the host row through the shared constraints, so they are
      // reset before the port label.
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.gridx = 0;
      c.gridy++;

      portLabel = new SettingStatus(prefs, prefs.getLoggerPortSetting(), STR_GRS_PORT);

      portLabel.setDisplayedMnemonic('p');
      bag.setConstraints(portLabel, c);
      add(portLabel);

      port = new JTextField(40);
      portLabel.setLabelFor(port);
      portLabel.addDependentComponent(port);

      port.setText(Integer.toString(prefs.getLoggerPort()));
      if (!enable.isSelected()) {
        portLabel.setEnabled(false);
        port.setEnabled(false);
      }

      c.gridx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      bag.setConstraints(port, c);
      add(port);
    }
    {
      // gridwidth is still 1 from the port row, so the label and field each take one column.
      c.gridx = 0; c.gridy++;

      generalProject = new JTextField(40);
      generalProjectLabel = new JLabel(STR_GENERAL_PROJECT);

      generalProjectLabel.setLabelFor(generalProject);

      generalProject.setText(prefs.getGrsGeneralProject());

      bag.setConstraints(generalProjectLabel, c);
      add(generalProjectLabel);

      c.gridx++;

      // This field has no SettingStatus, so only the enable checkbox governs it.
      generalProject.setEnabled(enable.isSelected());
      generalProjectLabel.setEnabled(enable.isSelected());

      bag.setConstraints(generalProject, c);
      add(generalProject);
    }
    {
      attrs = new MapTablePanel(prefs.getCompleteGRSAttributes(),
                                new String[] { STR_NAME, STR_VALUE },
                                STR_ATTRIBUTE, 14);
      border = new DisableableTitledBorder(WebtoolConstants.get("attributes"));
      attrs.setBorder(border);

      if (!enable.isSelected()) {
        border.setEnabled(this, false);
        attrs.setEnabled(false);
      }

      c.gridx = 0;
      c.gridy++;
      c.gridwidth = 2;
      // Only the table gets vertical weight, so it takes up all extra height while fill BOTH
      // stretches it.
      c.weighty = 1.0;
      c.fill = GridBagConstraints.BOTH;
      bag.setConstraints(attrs, c);
      add(attrs);
    }    
  }

  /**
   * Examples: "" gives 2222, " 8080 " gives 8080, "abc" shows a message and gives -1; typing -1
   * also gives -1, which callers treat as a failure.
   */
  private int getPort() {
    int port = -1;
    String portText = this.port.getText().trim();

    if (portText.length() == 0) {
      return 2222;  // default port value.
    }
    try {
      port = Integer.parseInt(portText);
    } catch (NumberFormatException nfe) {
      AppLogger.showMessage(WebtoolConstants.get("port.is.not.compound", portText), 0);
    }
    return port;
  }
  // *************************************************************************
  // Public methods
  // *************************************************************************

  /** Apply entries to preferences */
  @Override
  public void apply() {
    // Each SettingStatus is applied before its field is read, and a disabled field is not written,
    // so an uneditable setting keeps its stored value.
    hostLabel.apply();
    if (host.isEnabled()) {
      String server = host.getText().trim();
      prefs.setLoggerServer(server);
    }
    portLabel.apply();
    if (port.isEnabled()) {
      int port = getPort();
      // An unparsable port leaves the stored port unchanged; the message has already been shown by
      // getPort.
      if (port != -1) {
        prefs.setLoggerPort(port);
      }
    }
    if (generalProject.isEnabled()) {
      prefs.setGrsGeneralProject(generalProject.getText().trim());
    }
    attrs.apply();
    enableLabel.apply();
    // The refresh runs when the checkbox is editable and its selection differs from on, or when
    // the stored server or port differ from the construction snapshot; e.g. with oldPort 2222 and
    // a saved port of 2223, it runs even if the checkbox did not change.
    if ((enable.isEnabled() && (on != enable.isSelected())) ||
        !Util.equals(oldHost, prefs.getLoggerServer()) ||
        (oldPort != prefs.getLoggerPort())) {
      // The enabled flag and on are updated only when the checkbox is editable; a server or port
      // change alone still reaches the refresh below.
      if (enable.isEnabled()) {
      	prefs.setLoggerEnabled(enable.isSelected());
      	on = enable.isSelected();
      }
      // The application's logger is not refreshed when the preferences report themselves as
      // external.
      if (! prefs.isExternal()) {
      	WebtoolApp.getWebtoolApp().refreshLogger(true);
      }
    }
    // enableTraffic is null when the traffic row was not built.
    if (enableTraffic != null) {
    	enableTrafficLabel.apply();
	    if (enableTraffic.isEnabled()) {
	      prefs.setTrafficEnabled(enableTraffic.isSelected());
	    }
    }
  }

  /** Embed in a JScrollPane? */
  public boolean embedInScrollPane() {
    return false;
  }

  // *************************************************************************
  // Interface Lockable
  // *************************************************************************

  public void lock() {
    // Disabling with false turns off the enable checkbox as well, so the user cannot re-enable the
    // fields while locked.
    setEnabled(false);
  }

  public void unlock() {
    setEnabled(true);
  }

  /**
   * Each control is enabled only when b is true and the checkbox is selected, and fields with a
   * SettingStatus also need areDependentsEnabled; e.g. with b true and the checkbox unselected,
   * only the enable label and possibly the checkbox stay enabled.
   */
  public void setEnabled(boolean b) {
    enableLabel.setEnabled(b);
    enable.setEnabled(b && enableLabel.areDependentsEnabled());
    if (enableTraffic != null) {
	    enableTrafficLabel.setEnabled(b && enable.isSelected());
	    enableTraffic.setEnabled(b && enable.isSelected() && enableTrafficLabel.areDependentsEnabled());
    }
    hostLabel.setEnabled(b && enable.isSelected());
    host.setEnabled(b && enable.isSelected() && hostLabel.areDependentsEnabled());
    portLabel.setEnabled(b && enable.isSelected());
    port.setEnabled(b && enable.isSelected() && portLabel.areDependentsEnabled());
    generalProjectLabel.setEnabled(b && enable.isSelected());
    generalProject.setEnabled(b && enable.isSelected());
    // The border is toggled separately from the table so that its title shows the same state as
    // the table.
    border.setEnabled(this, b && enable.isSelected());
    attrs.setEnabled(b && enable.isSelected());
    test.setEnabled(b && enable.isSelected());
  }
}
