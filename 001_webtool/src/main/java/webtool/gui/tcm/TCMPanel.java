/*
 * Preferences panel that edits the TCM connection settings (an enable flag, host, port, user and
 * password) and stores them in TCMPreferences. The constructor snapshots the stored values, then
 * builds the checkbox, the server and login sub-panels and a button row. enableBySelection keeps
 * the fields and buttons enabled only while the checkbox is selected. The test and browse buttons
 * validate through isConfiguredCorrectly, then build a TCMClient from the current, unsaved field
 * text. apply writes the fields back and refreshes TCM when anything differs from the snapshot.
 * The static currentPanel lets getCurrentClient and isTCMEnabled read the shown panel's fields,
 * and otherwise they fall back to app-wide providers.
 */
package webtool.gui.tcm;

import com.ellelia.app.Lockable;
import com.ellelia.gui.PreferencesPanel;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.tcm.TCMClient;
import com.ellelia.tcm.TCMConstants;
import com.ellelia.tcm.TCMUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.TCMPreferences;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;

/**
 * A preference panel for TCM.
 */
public class TCMPanel extends PreferencesPanel implements Lockable {
	
	private static final String STR_BROWSE_TCM = WebtoolConstants.get("browse.tcm");
	private static final String STR_CONNECTION_FAILED = WebtoolConstants.get("connection.failed");
	private static final String STR_CONNECTION_SUCCEEDED = WebtoolConstants.get("connection.succeeded");
	private static final String STR_ENABLE_TCM = WebtoolConstants.get("enable.tcm");
	private static final String STR_TCM_SERVER = WebtoolConstants.get("tcm.server");
	private static final String STR_PORT = WebtoolConstants.get("port");
	private static final String STR_HOST = WebtoolConstants.get("host");
	private static final String STR_TEST_CONNECTION = WebtoolConstants.get("test.connection");
	private static final String STR_PASSWORD = WebtoolConstants.get("password");
	private static final String STR_USERNAME = WebtoolConstants.get("username");
	private static final String STR_LOGIN_INFORMATION = WebtoolConstants.get("login.information");
	
	private static final String NL_CENTER = "Center";
	
	/**
	 * Column count given to every text field.
	 */
	private static final int SIZE = 15;
	private TCMPreferences prefs;
	/**
	 * When true, apply stores the values but skips the TCM refresh.
	 */
	private boolean external;
	
	DisableableTitledBorder serverBorder;
	DisableableTitledBorder loginBorder;
	JLabel hostLabel;
	JLabel portLabel;
	JLabel userLabel;
	JLabel passwordLabel;
	JCheckBox enable;
	JTextField host;
	JTextField port;
	JTextField user;
	JTextField password;
	JButton test;
	JButton browse;
	
	/**
	 * Snapshot of the stored settings, set only in the constructor, so every apply on this panel
	 * compares against the values from when it was built.
	 */
	boolean on;
	String oldHost;
	int oldPort;
	String oldUser;
	String oldPassword;
	
	/**
	 * Holds the most recently constructed or displayed panel, and is cleared when that panel is
	 * removed from its window. The static lookups below read its live fields.
	 */
	static TCMPanel currentPanel;


	/**
	 * CONSTRUCTOR.
	 */
	public TCMPanel() {
		// Uses the preferences of the running application.
		this(WebtoolApp.getWebtoolApp().getWebtoolPreferences());
	}

	/**
	 * CONSTRUCTOR.
	 *
	 * @param somePrefs preferences to use.
	 * 
	 */
	public TCMPanel(WebtoolPreferences somePrefs) {
		super(new GridBagLayout());
		prefs = somePrefs.getTCMPreferences();
		external = somePrefs.isExternal();
		on = prefs.isTCMEnabled();
		oldHost = prefs.getTCMServer();
		oldPort = prefs.getTCMPort();
		oldUser = prefs.getTCMUser();
		oldPassword = prefs.getTCMPassword();
		currentPanel = this;

		GridBagLayout bag = (GridBagLayout)getLayout();
		GridBagConstraints c = new GridBagConstraints();
		// Every cell of the outer grid gets 2 pixels of padding on each side.
		c.insets.left = c.insets.right = c.insets.top = c.insets.bottom = 2;
		c.anchor = GridBagConstraints.WEST;

		// Create the enable checkbox.
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		// The checkbox must exist before getServerPanel and getLoginPanel run, because both read
		// enable.isSelected().
		enable = new JCheckBox(STR_ENABLE_TCM, prefs.isTCMEnabled());
		enable.setMnemonic('e');
		// A ChangeListener also fires for model changes such as press and rollover;
		// enableBySelection only re-reads the selection, so repeated calls are harmless.
		enable.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				enableBySelection();
					
			}
		});

		JPanel ePanel = new JPanel(new BorderLayout());
		ePanel.add(NL_CENTER, enable);
		bag.setConstraints(ePanel, c);
		add(ePanel);

		// Provide a panel that colect the host and port information.
		c.gridx = 0;
		// Each gridy++ moves to the next row: the checkbox is on row 0, the server panel on 1, the
		// login panel on 2 and the buttons on 3.
		c.gridy++;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;
		JPanel serverPanel = getServerPanel();
		bag.setConstraints(serverPanel, c);
		add(serverPanel);

		serverBorder = new DisableableTitledBorder(STR_TCM_SERVER);
		serverPanel.setBorder(serverBorder);
		
		// Provide a panel that collect the login information.
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;
		JPanel loginPanel = getLoginPanel();
		bag.setConstraints(loginPanel, c);
		add(loginPanel);

		loginBorder = new DisableableTitledBorder(STR_LOGIN_INFORMATION);
		loginPanel.setBorder(loginBorder);

		// Provide buttons for Browse.
		browse = new JButton(STR_BROWSE_TCM);
		// Browse validates first, then opens the viewer dialog only if a connection test succeeds;
		// otherwise it shows a message. An IOException from this block is shown with its message.
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					if (isConfiguredCorrectly()) {
						TCMClient client = createClient();
						if(client.testConnection()) {
							TCMViewerDialog dialog = new TCMViewerDialog(client);
							dialog.show();
						}
						else {
							AppLogger.showMessage(TCMConstants.get("problem.connecting.tcm2"), 0);
						}
					}
				}
				catch(IOException ex) {
					AppLogger.showMessage(WebtoolConstants.get("error.connecting.to.compound", ex.getMessage()), 0);
				}
			}
		});
		
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(browse);

		// Provide buttons for testing the connection.
		test = new JButton(STR_TEST_CONNECTION);
		// Test reports success or failure of a connection built from the unsaved field values;
		// nothing is stored.
		test.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isConfiguredCorrectly()) {
					TCMClient client = createClient();
					boolean success = client.testConnection();
					String s;
					if (success) {
						s = STR_CONNECTION_SUCCEEDED;
					} else {
						s = STR_CONNECTION_FAILED;
					}
					AppLogger.showMessage(s, 1);
				}
			}
		});
		p.add(test);
		// Called only after both borders and both buttons exist, since enableBySelection touches
		// every widget and both borders and would fail on a null field.
		enableBySelection();

		c.gridx = 0;
		c.gridy++;
		c.gridwidth = GridBagConstraints.REMAINDER;
		// NONE keeps the button row at its natural size, and the FlowLayout centers the buttons
		// within it.
		c.fill = GridBagConstraints.NONE;
		bag.setConstraints(p, c);
		add(p);
	}

	/**
	 * Provide the panel where the host and port is set.
	 *
	 * @return the server panel
	 */
	private JPanel getServerPanel() {
		JPanel serverPanel = new JPanel(new GridBagLayout());
		GridBagLayout bag = (GridBagLayout)serverPanel.getLayout();
		GridBagConstraints c = new GridBagConstraints();
		// Keeps the default constraint insets for labels, while fields get 5 pixels left and
		// right; each label resets c.insets to these.
		Insets oldInsets = c.insets;
		Insets fieldInsets = new Insets(2, 5, 2, 5);
		c.anchor = GridBagConstraints.WEST;
		

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 0;
		hostLabel = new JLabel(STR_HOST);
		bag.setConstraints(hostLabel, c);
		serverPanel.add(hostLabel);

		host = new JTextField(SIZE);
		// A null server leaves the host field empty.
		if (prefs.getTCMServer() != null) {
			host.setText(prefs.getTCMServer());
		}
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = fieldInsets;
		bag.setConstraints(host, c);
		serverPanel.add(host);

		portLabel = new JLabel(STR_PORT);
		c.insets = oldInsets;
		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 1;
		bag.setConstraints(portLabel, c);
		serverPanel.add(portLabel);

		port = new JTextField(SIZE);
		port.setText(Integer.toString(prefs.getTCMPort()));
		if(!enable.isSelected()) port.setEnabled(false);
		c.insets = fieldInsets;
		c.weightx = 1;
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		bag.setConstraints(port, c);
		serverPanel.add(port);
		
		return serverPanel;
	}

	/**
	 * Provide a panel that collect the login information.
	 * 
	 * @return the login panel
	 */
	private JPanel getLoginPanel() {
		JPanel serverPanel = new JPanel(new GridBagLayout());
		GridBagLayout bag = (GridBagLayout)serverPanel.getLayout();
		GridBagConstraints c = new GridBagConstraints();
		Insets oldInsets = c.insets;
		Insets fieldInsets = new Insets(2, 5, 2, 5);
		c.anchor = GridBagConstraints.WEST;
		

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 0;
		userLabel = new JLabel(STR_USERNAME);
		bag.setConstraints(userLabel, c);
		serverPanel.add(userLabel);

		user = new JTextField(SIZE);
		user.setText(prefs.getTCMUser());
		if(!enable.isSelected()) user.setEnabled(false);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = fieldInsets;
		bag.setConstraints(user, c);
		serverPanel.add(user);

		passwordLabel = new JLabel(STR_PASSWORD);
		c.insets = oldInsets;
		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 1;
		bag.setConstraints(passwordLabel, c);
		serverPanel.add(passwordLabel);

		password = new JPasswordField(SIZE);
		password.setText(prefs.getTCMPassword());
		if(!enable.isSelected()) password.setEnabled(false);
		c.insets = fieldInsets;
		c.weightx = 1;
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		bag.setConstraints(password, c);
		serverPanel.add(password);
		
		return serverPanel;
	}
	
	/**
	 * Parses the port field; an empty field gives the default port and
	 * an unparsable one gives -1.
	 */
	private int getPort(boolean report) {
		// Surrounding spaces are ignored, so " 8080 " gives 8080. An empty field gives 18888, and
		// text such as "abc" gives -1, with a message only when report is true.
		String portText = port.getText().trim();
		if (portText.length() == 0) {
			return 18888;
		}
		try {
			return Integer.parseInt(portText);
		} catch (NumberFormatException nfe) {
			if(report) {
				AppLogger.showMessage(
					WebtoolConstants.get("port.is.not.compound", portText),
					0);
			}
			return -1;
		}
	}

	private TCMClient createClient() {
		TCMClient client = new TCMClient();
		client.setHost(host.getText().trim());
		// With an unparsable port, setPort is not called, so the client keeps whatever port it
		// already has.
		int port = getPort(false);
		if(port != -1) client.setPort(port);
		client.setUser(user.getText().trim());
		// Any IOException from setPassword is dropped, and the client is returned without that
		// password.
		try { client.setPassword(password.getText().trim()); } catch(IOException ex) {}
		return client;
	}

	/**
	 * See if this panel is in a state to be ok'ed.
	 *
	 * @return if it is ok to exit the panel
	 * @see com.ellelia.gui.PreferencesPanel#isOkToClose
	 */
	public boolean isOkToClose() {
		// Validation also shows its error messages, so closing can pop up a dialog.
		return isConfiguredCorrectly();
	}
	
	/**
	 * Only the port and password are checked, and the host and user are not. The checks run
	 * whether or not the enable checkbox is selected.
	 */
	private boolean isConfiguredCorrectly() {
		// Check the port.
		if (getPort(true) == -1) return false;
		
		// Check to see if the password is acceptable.
		String passwordText = password.getText().trim();
		// checkPassword returns error text, which is shown, or null when the password is accepted.
		String error = TCMClient.checkPassword(passwordText);
		if(error != null) {
			AppLogger.showMessage(error, 0);
			return false;
		}
		
		return true;
	}

	/**
	 * Apply the state of this panel.
	 */
	public void apply() {
		String server = host.getText().trim();
		prefs.setTCMServer(server);
		// An unparsable port leaves the stored port unchanged while the other fields are still
		// saved.
		int port = getPort(false);
		if(port != -1) {
			prefs.setTCMPort(port);
		}
		prefs.setTCMUser(user.getText().trim());
		prefs.setTCMPassword(password.getText().trim());
		prefs.setTCMEnabled(enable.isSelected());
		
		// Any one difference from the constructor snapshot triggers a refresh; e.g. changing only
		// the password is enough.
		if( (on != enable.isSelected()) || 
			!Util.equals(oldHost, prefs.getTCMServer()) ||
			(oldPort != prefs.getTCMPort()) ||
			!Util.equals(oldUser, prefs.getTCMUser()) ||
			!Util.equals(oldPassword, prefs.getTCMPassword()) ) {
			// When external is true, a change is stored but TCM is not refreshed.
			if(!external) {
				try {
					// Refresh the TCM client.
					TCMUtil.refreshTCM(true);
				}
				catch(IOException ex) {
					AppLogger.showMessage(ex.getMessage(), 0);
				}
			}
		}
	}

	/**
	 * Verify if this panel may be embedded in a scroll pane.
	 */
	public boolean embedInScrollPane() {
		return false;
	}

	/**
	 * Registers this panel again when it is shown.
	 */
	public void addNotify() {
		super.addNotify();
		// Re-registers this panel when it is shown again after another panel took over
		// currentPanel.
		currentPanel = this;
	}

	/**
	 * Stops the static lookups from reading this panel once it is removed.
	 */
	public void removeNotify() {
		super.removeNotify();
		// Clears currentPanel only if it still points here, so a panel registered later is not
		// dropped.
		if(currentPanel == this) {
			currentPanel = null;
		}
	}

	/**
	 * Disable this panel.
	 */
	public void lock() {
		// Locking routes through setEnabled, so the fields stay disabled while the checkbox is
		// cleared, even after unlock.
		setEnabled(false);
	}

	/**
	 * Enable this panel.
	 */
	public void unlock() {
		setEnabled(true);
	}

	/**
	 * Make the panel enable or disabled.
	 *
	 * @param b if the panel should be enabled
	 */
	public void setEnabled(boolean b) {
		enable.setEnabled(b);
		// A field is enabled only when the panel is enabled and the checkbox is selected. Unlike
		// enableBySelection, this leaves the titled borders as they are.
		hostLabel.setEnabled(b && enable.isSelected());
		host.setEnabled(b && enable.isSelected());
		portLabel.setEnabled(b && enable.isSelected());
		port.setEnabled(b && enable.isSelected());
		userLabel.setEnabled(b && enable.isSelected());
		user.setEnabled(b && enable.isSelected());
		passwordLabel.setEnabled(b && enable.isSelected());
		password.setEnabled(b && enable.isSelected());
		test.setEnabled(b && enable.isSelected());
		browse.setEnabled(b && enable.isSelected());
	}

	/**
	 * Update the enable state of the panel based on the state
	 * of the enable selection.
	 */
	private void enableBySelection() {
		// Unlike setEnabled, this ignores whether the panel itself is locked and also updates both
		// titled borders.
		boolean selected = enable.isSelected();
		hostLabel.setEnabled(selected);
		host.setEnabled(selected);
		portLabel.setEnabled(selected);
		port.setEnabled(selected);
		userLabel.setEnabled(selected);
		user.setEnabled(selected);
		passwordLabel.setEnabled(selected);
		password.setEnabled(selected);
		test.setEnabled(selected);
		browse.setEnabled(selected);
		serverBorder.setEnabled(this, selected);
		loginBorder.setEnabled(this, selected);		
	}
	
	/**
	 * While a panel is registered, the client comes from its unsaved fields, or null if its
	 * checkbox is cleared. With no panel, the registered TCMClient app feature is returned
	 * instead.
	 */
	public static TCMClient getCurrentClient() {
		if(currentPanel != null) {
			if(currentPanel.enable.isSelected()) {
				return currentPanel.createClient();
			}
			else {
				return null;
			}
		}
		else {
			return (TCMClient)AppFeatureProvider.getAppFeature(TCMClient.class);
		}
	}
	
	/**
	 * Returns true if TCM is enabled.
	 */
	public static boolean isTCMEnabled() {
		// Reads the shown panel's unsaved checkbox first, and the stored preference only when no
		// panel is registered.
		if(currentPanel != null) {
			return currentPanel.enable.isSelected();
		}
		else {
			return AppPreferenceProvider.getTCMPreferenceProvider().isTCMEnabled();
		}
	}

}
