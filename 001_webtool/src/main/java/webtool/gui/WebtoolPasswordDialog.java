/*
 * Shows a dialog that collects licensing settings and writes them into a caller-supplied Password,
 * reporting through getOk() whether AppLicenseValidator accepted them. The constructor makes a
 * working copy of the password, tempPass, to hold edition, feature and license-server choices
 * until OK is pressed. It then builds an optional provider selector and the node-locked and
 * license-server cards, and shows itself. When a console exists but isn't showing, the content is
 * moved into a JFrame and the constructor polls until onOk finishes. A daemon thread discovers
 * license servers and refills the autodetect combo on the event thread.
 */
package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.app.AppLicenseConstants;
import com.ellelia.app.AppLicenseValidator;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Console;
import com.ellelia.gui.DialogUtil;
import com.ellelia.gui.OkCancelDialog;
import com.ellelia.password.LicenseManager;
import com.ellelia.password.Password;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.FileInputControl;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import webtool.app.LicenseServerReference;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolAppLicenseUtil;
import webtool.app.WebtoolConstants;
import webtool.environment.StaticVariableResolver;

/**
 * A dialog for entering a password or license server.
 * Also displays the machine ID.
 * <p>
 * Use the constructor and check getOk() to find out if a valid password
 * was accepted.
 */
public class WebtoolPasswordDialog extends OkCancelDialog {

	/**
	 * Shown in place of the host name when the local host lookup fails.
	 */
	private final static String STR_UKNOWN = WebtoolConstants.get("unknown3");
	private final static String STR_LICENSE_FILE_LOCATION = WebtoolConstants.get("license.file.location");

	private static final String STR_IP_ADDRESS = WebtoolConstants.get("ip");
	private static final String STR_HOST_NAME = WebtoolConstants.get("host");
	private static final String STR_PROVIDER = WebtoolConstants.get("provider");
	private static final String STR_PASSWORD_INFORMATION = WebtoolConstants.get("password.information");
	private static final String STR_PASSWORD_VALID_BUT = WebtoolConstants.get("this.password.is.valid");
	private static final String STR_PLEASE_CHECK_YOUR = WebtoolConstants.get("please.check.your.inputs");
	private static final String STR_PASSWORD_INVALID2 = WebtoolConstants.get("password.invalid");
	private static final String STR_LICENSE_SERVER_ERROR = WebtoolConstants.get("license.server.error");
	private static final String STR_UNABLE_CONNECT_LICENSE_SERVER = WebtoolConstants.get("unable.to.connect.to.license.server");
	private static final String STR_MACHINE_ID = WebtoolConstants.get("machine.id");
	private static final String STR_EXPIRATION_DATE = WebtoolConstants.get("expiration.date");
	private static final String STR_PASSWORD = WebtoolConstants.get("password");
	private static final String STR_USE_LICENSE_SERVER = WebtoolConstants.get("use.license.server");
	private static final String STR_AUTO_DETECT = WebtoolConstants.get("autodetect");
	private static final String STR_SET = WebtoolConstants.get("set");
	private static final String STR_REFRESH = WebtoolConstants.get("refresh");
	private static final String STR_DETECTING_PLEASE_WAIT = WebtoolConstants.get("detecting.please.wait");
	private static final String STR_NO_SERVERS_FOUND = WebtoolConstants.get("no.servers.found");
	private static final String STR_HOST = WebtoolConstants.get("host");
	private static final String STR_PORT = WebtoolConstants.get("port");
	private static final String STR_TIMEOUT = WebtoolConstants.get("timeout.sec");
	private static final String STR_OK = WebtoolConstants.get("ok");
	private static final String STR_CANCEL = WebtoolConstants.get("cancel");
	private static final String STR_VERSION = WebtoolConstants.get("version4");
	private static final String  STR_USE_NODE_LOCKED = WebtoolConstants.get("use.node.locked.license");
	
	/**
	 * Loopback address that getIPAddress returns when the local host lookup fails.
	 */
	private final static String NL_127_0_0_1 = "127.0.0.1";

	/** Maximum time to wait for the password frame; a non-positive value waits forever */
	public static long MAX_WAIT_TIME_MILLIS = -1L;

    /**
     * Set true only in onOk, after checkPassword accepts the inputs; callers read it through
     * getOk().
     */
    boolean ok = false;

    /**
     * Created only when LicenseManager.checkProviderAvailability(1) is true and stays null
     * otherwise, so the constructor and onOk test it before use.
     */
    private JComboBox providerBox;
    private JLabel machineLabel;
	private JTextField machineID;
    private JLabel expLabel;
    private JLabel passwdLabel;
    private JTextField expiration;
    private JTextField passwd;
	private JRadioButton licenseServerButton;
	private JRadioButton nodeLockedButton;
	private JComboBox serverBox;
	private JLabel autodetectLabel;
	private JButton serverSetButton;
	private JButton serverRefreshButton;
    private JLabel hostLabel;
    private JLabel portLabel;
    private JLabel timeoutLabel;
    private JTextField host;
    private JTextField port;
    private JTextField timeout;
    private FileInputControl ionaLicenseField;

    /**
     * The caller's Password; onOk writes the field values straight into it. tempPass is the
     * working copy edited by the edition, virtual-user, feature and radio controls; onOk copies
     * only its edition and features back, and only in license-server mode.
     */
    private Password pass;
    private Password tempPass;
    private Console console = null;
	private WebtoolApp app;
	/**
	 * Volatile so that the constructor's polling loop sees the write that onOk makes from the OK
	 * listener.
	 */
	private volatile boolean done = false;
	/**
	 * Non-null only when the content was moved into a frame; onOk and onCancel use it to decide
	 * what to hide.
	 */
	private JFrame frame = null;
	/**
	 * Non-null while a discovery thread is running, and read and written under serverListMutex so
	 * refreshLicenseServerList starts at most one thread at a time.
	 */
	private Thread serverListThread = null;
	private final Object serverListMutex = new Object();
    private JLabel editionsLabel;
    private JComboBox editionsBox;
    private JComboBox virtualUsersBox;
    private JButton chooseFeaturesButton;
	
	/**
	 * Values for the constructor's type argument; REGISTER makes closing the window exit the JVM.
	 */
	public static final int BASIC = 0;
	public static final int UPGRADE = 1;
	public static final int REGISTER = 2;

    /**
     * Builds a BASIC dialog with no explanation text.
     */
    public WebtoolPasswordDialog(Password pass, WebtoolApp wapp) {
    	this(pass, wapp, BASIC, null);
    }
    
    /**
     * Builds the whole UI, centres it and shows it. On the frame path the constructor does not
     * return until onOk sets done or MAX_WAIT_TIME_MILLIS runs out. The caller therefore checks
     * getOk() once construction completes.
     */
    public WebtoolPasswordDialog(Password password, WebtoolApp wapp, int type, String explanation) {
        super(STR_PASSWORD_INFORMATION);
        pass = password;
        try {
        	// The copy keeps edits made through the cards and FeatureDialog away from pass until
        	// OK. If copying fails, tempPass is the same object as pass, and those edits land in
        	// pass at once.
        	tempPass = (Password) CopyUtil.copy(pass);
		} catch (CopyFailedException e1) {
			Logger.getLogger().warnTrace(e1);
			tempPass = pass;
		}
        app = wapp;
        console = app.getConsole();
        getContentPane().setLayout(new BorderLayout());

        // When registering, closing the dialog exits the application
        if ( type == REGISTER) {
        	// System.exit(0) ends the whole JVM, so dismissing a registration with the window's
        	// close control quits the application instead of returning to the caller.
        	class XListener extends WindowAdapter {
        		public void windowClosing(WindowEvent e) {
        			System.exit(0);
        		}
        	}
        	this.addWindowListener(new XListener());
        }
        
        
        // Built before the provider panels because the provider-1 panel places this control and
        // onOk reads it.
        ionaLicenseField = createFileInputControl(pass.getIonaLicenseLocation(), wapp);
        
        // compose the UI
        ActionListener okListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOk();
            }
        };
        
    	GridBagLayout bag = new GridBagLayout();
    	JPanel panel = new JPanel(bag);
    	// gridy starts at GridBagConstraints.RELATIVE (-1), so the first c.gridy++ gives row 0.
    	// The provider card panel then lands on row 1 when the provider row exists, or on row 0
    	// when it doesn't.
    	final GridBagConstraints c = new GridBagConstraints();
    	c.insets = new Insets(2, 2, 2, 2);
    	getContentPane().add(panel, BorderLayout.CENTER);
    	
        final CardLayout cl = new CardLayout();
        final JPanel providerCardPanel = new JPanel(cl);
    	
        // The two combo items also serve as CardLayout names, so they must match the names passed
        // to providerCardPanel.add exactly.
        if (LicenseManager.checkProviderAvailability(1)) {
        	c.gridx = 0;
        	c.gridy++;
        	c.fill = GridBagConstraints.NONE;
        	c.weightx = 0;
        	JLabel providerLabel = new JLabel(STR_PROVIDER);
        	bag.setConstraints(providerLabel, c);
        	panel.add(providerLabel);
        	
        	c.gridx = 1;
        	c.fill = GridBagConstraints.HORIZONTAL;
        	c.weightx = 1;
        	
        	providerBox = new JComboBox(new Object[] { "Iona", "Parasoft" });
        	bag.setConstraints(providerBox, c);
        	panel.add(providerBox);
        	
        	providerBox.addItemListener(new ItemListener() {
    			public void itemStateChanged(ItemEvent e) {
    				// Each change fires both a DESELECTED and a SELECTED event; only the SELECTED
    				// one flips the card.
    				if ( e.getStateChange() == ItemEvent.SELECTED) {
    					cl.show(providerCardPanel, (String) providerBox.getSelectedItem());
    				}
    			}
    		}); 	
        	JPanel ionaProviderPanel  = getIonaProviderPanel(pass, wapp);
        	providerCardPanel.add(ionaProviderPanel, "Iona");
        }
        
        // Always added. Without the provider selector it is the only card, and CardLayout shows
        // it.
        JPanel parasoftProviderPanel = getParasoftProviderPanel(wapp, pass, okListener, type, explanation);
    	providerCardPanel.add(parasoftProviderPanel, "Parasoft");

    	c.gridx = 0;
    	c.gridy++;
    	c.fill = GridBagConstraints.BOTH;
    	c.weightx = 1;
    	c.weighty = 1;
    	c.gridwidth = GridBagConstraints.REMAINDER;
    	c.gridheight = GridBagConstraints.REMAINDER;
    	bag.setConstraints(providerCardPanel, c);
        panel.add(providerCardPanel);
        // Provider 1 is already the combo's first item, so selecting it fires no event; the first
        // card added, the provider-1 panel, is already showing. Any other value selects the second
        // item, which fires SELECTED and shows the second card.
        if (providerBox != null) {
        	int provider = pass.getLicenseProvider();
        	if (provider == 1) {
        		providerBox.setSelectedItem("Iona");
        	} else {
        		providerBox.setSelectedItem("Parasoft");
        	}
        }

        JPanel bottomPanel = new JPanel(new BorderLayout());
        
        panel = new JPanel();
        JButton ok = new JButton(STR_OK);
        ok.addActionListener(okListener);
        panel.add(ok);

        JButton cancel = new JButton(STR_CANCEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });
        panel.add(cancel);
        
        bottomPanel.add(panel, BorderLayout.SOUTH);

        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        // Packed before centring, because the centring below uses getSize().
        pack();
            
    	if (console != null) {
    		DialogUtil.centerDialog(console, this);
        } else {
        	// Center Dialog manually
        	final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        	final Dimension sz = getSize();
        	setLocation((screen.width - sz.width) / 2, (screen.height - sz.height) / 2);
        }
       
    	// If the console is not showing, display the content in a frame
    	// and wait until the dialog is done.
    	if (console != null && !console.isShowing()) {
    		frame = new JFrame(STR_PASSWORD_INFORMATION);
    		SwingUtil.setIconImages(frame, app.getAppIcons());
    		
    		frame.getContentPane().setLayout(new BorderLayout());
    		frame.getContentPane().add(this.getContentPane());

    		// Center Dialog manually
    		final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    		final Dimension sz = getSize();
    		// The location is computed from the dialog's packed size, before frame.pack() runs.
    		frame.setLocation((screen.width - sz.width) / 2, (screen.height - sz.height) / 2);
            frame.pack();
        	frame.setVisible(true);
        	frame.toFront();
        	
        	long startTime = System.currentTimeMillis();
        	
        	// Polls every 100 ms. For example, with MAX_WAIT_TIME_MILLIS at 5000, it gives up
        	// after about 50 checks and returns with ok still false.
        	while (!done) {
        		// Give up once the maximum wait time, if set, has passed
        		if ((MAX_WAIT_TIME_MILLIS > 0) && ((System.currentTimeMillis() - startTime) > MAX_WAIT_TIME_MILLIS)) {
        			System.out.println("Password dialog timed out.");
        			return;
        		}
        		
        		try {
        			// An interrupt only cuts one sleep short; the loop keeps checking done.
        			Thread.sleep(100);
        		} catch ( InterruptedException e ) {
        			// ignore it
        			continue;
        		}
        	}

        	return;
        }
        
        // Reached when there is no console or the console is already showing.
        setVisible(true);
    } 
    
    /**
     * Builds the default provider card. It holds a version row, the node-locked and license-server
     * radio buttons in one ButtonGroup, and a CardLayout holding the two matching cards. Switching
     * the radio buttons switches the card and records the choice in tempPass.
     */
    private JPanel getParasoftProviderPanel(WebtoolApp wapp, Password pass, ActionListener okListener, int type, String explanation) {
    	GridBagLayout bag = new GridBagLayout();
    	JPanel panel = new JPanel(bag);
    	GridBagConstraints c = new GridBagConstraints();
    	c.insets = new Insets(2,2,2,2);

		addVersion(wapp, panel, bag, c);
		
		c.anchor = GridBagConstraints.NORTH;

		// The two initial states are complements of pass.getUseLicenseServer(), so exactly one
		// button starts selected.
		nodeLockedButton = new JRadioButton(STR_USE_NODE_LOCKED, !pass.getUseLicenseServer());
		
		c.gridx = 1;
		c.gridy++;
		bag.setConstraints(nodeLockedButton, c);
		panel.add(nodeLockedButton);
		
		licenseServerButton = new JRadioButton(STR_USE_LICENSE_SERVER, pass.getUseLicenseServer());
		
		c.gridx = 2;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(licenseServerButton, c);
		panel.add(licenseServerButton);
		
		ButtonGroup group = new ButtonGroup();
		group.add(nodeLockedButton);
		group.add(licenseServerButton);
        final CardLayout cards = new CardLayout();
        final JPanel cardPanel = new JPanel(cards);

    	c.fill = GridBagConstraints.BOTH;
    	c.gridx = 0;
    	c.gridy++;
    	bag.setConstraints(cardPanel, c);
    	final String NL_NODE = "Node";
    	final String NL_LS = "LS";
    	
    	cardPanel.add(getNodeLockedPanel(), NL_NODE);
    	cardPanel.add(getLicenseServerPanel(), NL_LS);
    	
    	panel.add(cardPanel);
    	
    	// Only the license-server button has a listener. Selecting the node-locked button
    	// deselects it through the ButtonGroup, which fires DESELECTED, so ls becomes false.
    	licenseServerButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				boolean ls = (e.getStateChange() == ItemEvent.SELECTED);
				selectCardPanel(cards, cardPanel, NL_NODE, NL_LS, ls);
			}
		});
    	// Sets the initial card and tempPass flag, because the listener fires only on later
    	// changes.
    	selectCardPanel(cards, cardPanel, NL_NODE, NL_LS, pass.getUseLicenseServer());
    	
    	return panel;
    }

	/**
	 * Node-locked card: the machine ID is read-only, and the expiration and password fields are
	 * editable and prefilled with trimmed values from pass. onOk reads these member fields
	 * whichever mode is chosen.
	 */
	private JPanel getNodeLockedPanel() {
    	GridBagLayout bag = new GridBagLayout();
    	JPanel panel = new JPanel(bag);
    	GridBagConstraints c = new GridBagConstraints();
    	c.insets = new Insets(2, 2, 2, 2);
    	
    	// MACHINE ID
    	final String machID = pass.getMachineId();
    	machineLabel = new JLabel(STR_MACHINE_ID); 
		machineID = new JTextField(machID);
		addField(panel, machineLabel, machineID, bag, c, false);

    	// EXPIRATION
    	expLabel = new JLabel(STR_EXPIRATION_DATE);
    	// setLabelFor below makes Alt+E move focus to the expiration field.
    	expLabel.setDisplayedMnemonic('E');
    	expiration = new JTextField(40);
    	if (pass.getExpiration() != null) {
    		expiration.setText(pass.getExpiration().trim());
    	}
    	expLabel.setLabelFor(expiration);
		addField(panel, expLabel, expiration, bag, c, true);

    	// PASSWORD
    	passwdLabel = new JLabel(STR_PASSWORD);
    	passwdLabel.setDisplayedMnemonic('P');
    	passwd = new JTextField(40);
    	if (pass.getPassword() != null) {
    		passwd.setText(pass.getPassword().trim());
    	}
    	passwdLabel.setLabelFor(passwd);
		addField(panel, passwdLabel, passwd, bag, c, true);
		
		return panel;
	}

	/**
	 * License-server card. It holds an edition or virtual-user selector that edits tempPass, an
	 * autodetect row, and host, port and timeout fields prefilled from pass. Building it starts a
	 * discovery run.
	 */
	private JPanel getLicenseServerPanel() {
    	GridBagLayout bag = new GridBagLayout();
    	JPanel panel = new JPanel(bag);
    	GridBagConstraints c = new GridBagConstraints();
    	c.insets = new Insets(2, 2, 2, 2);

		// The label text depends on comparing the app name with a fixed string.
		editionsLabel= new JLabel(app.getName().equals("Parasoft Load Test") ? WebtoolConstants.get("virtual.users") : WebtoolConstants.get("edition"));
		c.fill = GridBagConstraints.NONE;
		c.gridy++;
		c.gridx = 0;
		c.anchor = GridBagConstraints.EAST;

		bag.setConstraints(editionsLabel, c);
		panel.add(editionsLabel);
		
		// At build time tempPass keeps its other features, because removeAllFeatures isn't called.
		// Any later selection replaces them with the fixed load feature plus the chosen level.
		if (WebtoolApp.isELT()) {
			// ELT selects a virtual user level instead of an edition
			tempPass.setEdition(null);
			tempPass.enableFeature("LoadTest");
			String[] vuLevels = AppLicenseValidator.getVirtualUserLevels();
			virtualUsersBox = new JComboBox(vuLevels);
			virtualUsersBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						tempPass.setEdition(null);
						tempPass.removeAllFeatures();
						tempPass.enableFeature("LoadTest");
						tempPass.enableFeature((String) virtualUsersBox.getSelectedItem());
					}
				}
			});
			// In license-server mode the first level already enabled in tempPass is preselected;
			// otherwise the first level is used.
			if (tempPass.getUseLicenseServer()) {
				for (int i = 0; i < vuLevels.length; i++) {
					if (tempPass.isFeatureEnabled(vuLevels[i])) {
						virtualUsersBox.setSelectedItem(vuLevels[i]);
						break;
					}
				}
			} else {
				virtualUsersBox.setSelectedItem(vuLevels[0]);
			}
			// Enabled here because selecting the item that is already selected fires no event, so
			// the listener may not have run.
			tempPass.enableFeature((String) virtualUsersBox.getSelectedItem());
			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			bag.setConstraints(virtualUsersBox, c);
			panel.add(virtualUsersBox);
		} else {
			// Each SELECTED edition goes through applyEdition, which decides whether the current
			// features are kept.
			editionsBox = new JComboBox(AppLicenseConstants.EDITIONS);
			editionsBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						applyEdition();
					}
				}
			});
			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			bag.setConstraints(editionsBox, c);
			panel.add(editionsBox);
	
			chooseFeaturesButton = new JButton(WebtoolConstants.get("features"));
			c.fill = GridBagConstraints.NONE;
			c.gridx = 2;
			c.gridwidth = 2;
			c.anchor = GridBagConstraints.LINE_START;
	
			bag.setConstraints(chooseFeaturesButton, c);
			panel.add(chooseFeaturesButton);
			chooseFeaturesButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					editFeatures();
				}
			});
			
			// set edition/feature values
			if (pass.isCustom()) {
				editionsBox.setSelectedItem("Custom Edition");
			} else {
				editionsBox.setSelectedItem(tempPass.getEdition());
			}
		}

		// AUTODETECT

		c.gridx = 0;
		c.weightx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		autodetectLabel = new JLabel(STR_AUTO_DETECT);
		bag.setConstraints(autodetectLabel, c);
		panel.add(autodetectLabel);

		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		serverBox = new JComboBox();
		bag.setConstraints(serverBox, c);
		panel.add(serverBox);

		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 2;
		c.anchor = GridBagConstraints.LINE_START;
		serverSetButton = new JButton(STR_SET);
		bag.setConstraints(serverSetButton, c);
		panel.add(serverSetButton);

		c.gridx = 3;
		serverRefreshButton = new JButton(STR_REFRESH);
		bag.setConstraints(serverRefreshButton, c);
		panel.add(serverRefreshButton);

		// HOST
		hostLabel = new JLabel(STR_HOST);
		host = new JTextField(pass.getLicenseServerName());
		addField(panel, hostLabel, host, bag, c, true);
		
		// PORT
		portLabel = new JLabel(STR_PORT);
		port = new JTextField(Integer.toString(pass.getLicenseServerPort()));
		addField(panel, portLabel, port, bag, c, true);
	
		// TIMEOUT
    	timeoutLabel = new JLabel(STR_TIMEOUT);
		timeout = new JTextField(Integer.toString(pass.getLicenseServerTimeout()));
		addField(panel, timeoutLabel, timeout, bag, c, true);

		// serverBox was just created empty, so this check is false here and discovery always
		// starts when the card is built.
		if (!foundLicenseServers()) {
			refreshLicenseServerList();
		}

		serverRefreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Refresh only runs while license-server mode is selected.
				if (licenseServerButton.isSelected()) {
					refreshLicenseServerList();
				}
			}
		});

		serverSetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				setSelectedServer();
			}
		});
		
		return panel;
	}

    /**
     * Provider-1 card: a version row, read-only host name and IP rows, and the license file
     * location control. A filler panel takes all spare space so the rows stay at the top.
     */
    private JPanel getIonaProviderPanel(Password pass, WebtoolApp wapp) {
    	GridBagLayout bag = new GridBagLayout();
    	JPanel panel = new JPanel(bag);
    	GridBagConstraints c = new GridBagConstraints();
    	c.insets = new Insets(2,2,2,2);
    	c.anchor = GridBagConstraints.WEST;
    	addVersion(wapp, panel, bag, c);
    	addField(panel, STR_HOST_NAME, getHostName(), bag, c);
    	addField(panel, STR_IP_ADDRESS, getIPAddress(), bag, c);
    	c.gridx = 0;
    	c.weightx = 0;
    	c.gridy++;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Adds a 20-pixel gap above the location label. The gap is reset to 2 right after, because
        // c is reused for the following rows.
        c.insets.top = 20;
    	JLabel label = new JLabel(STR_LICENSE_FILE_LOCATION);
    	bag.setConstraints(label, c);
    	panel.add(label);
    	c.insets.top = 2;
    	c.gridx = 0;
    	c.weightx = 1;
    	c.gridy++;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
    	bag.setConstraints(ionaLicenseField, c);
    	panel.add(ionaLicenseField);
    	JPanel filler = new JPanel();
    	c.gridx = 0;
    	c.gridy++;
    	c.fill = GridBagConstraints.BOTH;
    	c.weightx = 1;
    	c.weighty = 1;
    	c.gridwidth = GridBagConstraints.REMAINDER;
    	c.gridheight = GridBagConstraints.REMAINDER;
    	bag.setConstraints(filler, c);
    	panel.add(filler);
    	return panel;
    }

	/**
	 * Adds a read-only row showing the app name, a space and its version.
	 */
	private void addVersion(WebtoolApp wapp, JPanel panel, GridBagLayout bag, GridBagConstraints c) {
		addField(panel, STR_VERSION, wapp.getName() + " " + wapp.getVersion(), bag, c);
	}
	
	private void addField(JPanel panel, String label, String value, GridBagLayout bag, GridBagConstraints c) {
		addField(panel, new JLabel(label), new JTextField(value), bag, c, false);
	}

	/**
	 * Places the label in column 0, right-aligned, and the value in column 1 spanning the rest of
	 * the row. setConstraints copies c, so resetting gridwidth afterwards affects only later rows.
	 * Read-only values get an etched border and the label's background colour.
	 */
	private void addField(JPanel panel, JLabel jlabel, JTextField valueField, GridBagLayout bag, GridBagConstraints c, boolean editable) {
		c.gridx = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		c.gridy++;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		bag.setConstraints(jlabel, c);
		panel.add(jlabel);
		
		valueField.setEditable(editable);
		
		if( !editable ) {
			valueField.setBorder(new CompoundBorder( new EtchedBorder(EtchedBorder.LOWERED),
													 new EmptyBorder( 0, 4, 0, 0)));
			valueField.setBackground(jlabel.getBackground());
		}
			
		ClipboardUtil.addMenu(valueField);

		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(valueField, c);
		c.gridwidth = 1;
		panel.add(valueField);
	}
	
	/**
	 * Wraps the location in a FileInputControl whose chooser keeps its defaults and whose path is
	 * the fixed "licenses".
	 */
	private FileInputControl createFileInputControl(RelativeLocation file, Branch branch) {
		return new FileInputControl(file, branch, WebtoolConstants.get("browse3")) {
    		protected void configureChooser(BaseLocationChooser chooser) {
    			// use defaults
    		}
        	
    		protected String getTCMPath() {
    			return "licenses";
    		}
    	};
	}

    /**
     * Returns the canonical name of the local host, or the "unknown" text if the lookup fails.
     */
    private String getHostName() {
        try {
            InetAddress addr = InetAddress.getLocalHost();
            return(addr.getCanonicalHostName());
        } catch(UnknownHostException e) {
            Logger.getLogger().warnTrace(e);
            return(STR_UKNOWN);
        }
    }

    private String getIPAddress() {
        try {
            InetAddress addr = InetAddress.getLocalHost();
            return(addr.getHostAddress());
        } catch(UnknownHostException e) {
            Logger.getLogger().warnTrace(e);
            return(NL_127_0_0_1);
        }
    }
    
    /**
     * The worker first shows a placeholder and disables the controls, then runs discovery off the
     * event thread. It then fills the combo and re-enables the controls through invokeLater. A
     * RemoteException is shown as a message and leaves the list null, which produces the "no
     * servers found" entry. The thread is a daemon, so it never keeps the JVM alive.
     */
    private void refreshLicenseServerList() {
    	synchronized (serverListMutex) {
			if (serverListThread != null) {
				return;
			}
			serverListThread = new Thread () {
				public void run() {
					try {
						// invokeAndWait puts the placeholder in place before discovery starts, so
						// detectingLicenseServers reports true for the whole run.
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								serverSetButton.setEnabled(false);
								serverBox.setEnabled(false);
								serverBox.removeAllItems();
								serverBox.addItem(STR_DETECTING_PLEASE_WAIT);
								serverRefreshButton.setEnabled(false);
							}
						});
					} catch (Exception e) {
						Logger.getLogger().warnTrace(e);
					}
					LicenseServerReference[] serverList = null;
					try {
						serverList = LicenseServerReference.discover();
					} catch (RemoteException e) {
						AppLogger.showMessage(e.toString());
					}
					final LicenseServerReference[] swingServerList = serverList;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							updateServerList(swingServerList);
							updateServerDetectionControl(true);
						}
					});
					// Cleared as soon as the UI update is queued, so a new refresh may start
					// before that update has run.
					synchronized (serverListMutex) {
						serverListThread = null;
					}
				}
			};
		}
		serverListThread.setDaemon(true);
		serverListThread.start();
		return;
    }
    
    /**
     * True only when the first item is a real server reference; the placeholder and "no servers
     * found" strings give false.
     */
    private boolean foundLicenseServers() {
    	if (serverBox != null && serverBox.getItemCount() > 0 && serverBox.getItemAt(0) instanceof LicenseServerReference) {
    		return true;
    	}
    	return false;
    }

    /**
     * True while the first item is the "detecting" placeholder.
     */
    private boolean detectingLicenseServers() {
    	if (serverBox != null && serverBox.getItemCount() > 0 && serverBox.getItemAt(0) instanceof String
    			&& ((String) serverBox.getItemAt(0)).equals(STR_DETECTING_PLEASE_WAIT)) {
    		return true;
    	}
    	return false;
    }

    /**
     * Copies the chosen server's host and port into the editable fields; string entries are
     * ignored.
     */
    private void setSelectedServer() {
		if (serverBox != null) {
			Object selectedObj = serverBox.getSelectedItem();
			if (selectedObj instanceof LicenseServerReference) {
				LicenseServerReference serverRef = (LicenseServerReference) selectedObj;
				host.setText(serverRef.getHostName());
				port.setText(String.valueOf(serverRef.getPort()));
			}
		}
    }

    /**
     * Passing false disables the whole row. Passing true enables the label, but Refresh stays off
     * while detecting, and the combo and Set stay off unless real servers are listed. For example,
     * after "no servers found", only Refresh is enabled.
     */
    private void updateServerDetectionControl(boolean enabled) {
    	autodetectLabel.setEnabled(enabled);
    	if (enabled && detectingLicenseServers()) {
			serverRefreshButton.setEnabled(false);
    	} else {
    		serverRefreshButton.setEnabled(enabled);
    	}
    	if (enabled && !foundLicenseServers()) {
    		serverBox.setEnabled(false);
    		serverSetButton.setEnabled(false);
    	} else {
    		serverBox.setEnabled(enabled);
    		serverSetButton.setEnabled(enabled);
    	}
	}

	/**
	 * An empty or null result shows a single "no servers found" entry instead of an empty combo.
	 */
	private void updateServerList(LicenseServerReference[] serverList) {
		serverBox.removeAllItems();
		if (serverList != null && serverList.length > 0) {
			for (int i = 0; i < serverList.length; i++) {
				serverBox.addItem(serverList[i]);
			}
		} else {
			serverBox.addItem(STR_NO_SERVERS_FOUND);
		}
	}

    public boolean getOk() {
        return(ok);
    }

    /**
     * Writes every field into pass, validates it, and on success saves and reports the licensed
     * features. On failure the dialog stays open with an error, except in one case: certain apps
     * with a valid server password are told to restart in server mode and exit.
     */
    protected void onOk() {
    	pass.setLicenseServerName(host.getText());
		try {
			// Both values are parsed in one try block, so a non-numeric port also skips the
			// timeout, leaving both previous values in pass.
			int port = Integer.valueOf(this.port.getText());
			pass.setLicenseServerPort(port);
			int timeout = Integer.valueOf(this.timeout.getText());
			pass.setLicenseServerTimeout(timeout);
		} catch (NumberFormatException e) {
			// don't care
		}
    	boolean useLicServer = licenseServerButton.isSelected();
    	// In node-locked mode, pass keeps its own edition and features.
    	if (useLicServer) {
    		pass.setEdition(tempPass.getEdition());
    		pass.copyFeatures(tempPass);
    	}
    	// Provider 1 stores the chosen license path and initialises LicenseManager with the
    	// resolved location's identifier. Any other choice sets provider 0.
    	if (providerBox != null && ionaLicenseField != null) {
    		if (providerBox.getSelectedItem().equals("Iona")) {
    			pass.setLicenseProvider(1);
    			RelativeLocation rel = ionaLicenseField.createRelativeLocation();
    			if (rel != null) {
    				pass.setIonaLicensePath(rel);
    				BaseLocation base = rel.getFile(StaticVariableResolver.getInstance());
    				if (base != null) {
    					LicenseManager.init(1, base.getIdentifier());
    				}
    			}
    		} else {
    			pass.setLicenseProvider(0);
    		}
    	}
    	pass.setUseLicenseServer(useLicServer);
        String exp = expiration.getText();
        // The smushed text, not the raw field text, is what is stored and validated.
        exp = StringUtil.smush(exp);
        pass.setExpiration(exp);
        String key = passwd.getText();
        key = StringUtil.smush(key);
        pass.setPassword(key);
        
        boolean ok = AppLicenseValidator.checkPassword(pass);

        // done is set before hiding, which releases the constructor's polling loop. Preferences
        // are saved and the license file written only after the password was accepted.
        if (ok) {
            this.ok = true;
            app.updateApp();
            done = true;
    		if (frame != null) {
    			frame.setVisible(false);
    			frame.dispose();
    		} else {
    			setVisible(false);
    			dispose();
    		}

            app.getWebtoolPreferences().save(false);

            WebtoolAppLicenseUtil.writeLicenseFile(pass);
            
            // For example, features A and B produce the status line, a newline, then the features
            // label followed by "A, B".
            String[] features = AppLicenseValidator.getCurrentlyLicensedFeatures(pass);
            StringBuffer buf = new StringBuffer();
            String licenseString = useLicServer?WebtoolConstants.get("license.token.obtained"):WebtoolConstants.get("license.ok");
            buf.append(licenseString);
            buf.append('\n');
            buf.append(WebtoolConstants.get("features2"));
            buf.append(' ');
            for (int i = 0; i < features.length; i++) {
            	if (i != 0) {
            		buf.append(", ");
            	}
				buf.append(features[i]);
			}
            String licServerError = null;
            // The error message is fetched only in license-server mode; a non-null message
            // switches the success dialog to a warning icon.
            if (useLicServer && (licServerError = pass.getLastErrorMessage()) != null) {
            	buf.append('\n');
            	buf.append(licServerError);
            }
            
            final String STR_TITLE = WebtoolConstants.get("success");
            final String STR_MSG = buf.toString();
            
            if (licServerError == null) {
            	JOptionPane.showMessageDialog(App.getAppConsole(), STR_MSG, STR_TITLE, JOptionPane.INFORMATION_MESSAGE);
            } else {
            	JOptionPane.showMessageDialog(App.getAppConsole(), STR_MSG, STR_TITLE, JOptionPane.WARNING_MESSAGE);
            }
        } else {
        	// The restart branch is taken only when the app name is one of two fixed names,
        	// checkServerPassword accepts the password, and pass still reports the license-server
        	// mode it was set to above. Otherwise an error is shown and the dialog stays open.
        	if (!(app.getName().equals("MelriRix") || app.getName().equals("SOAtest"))
					|| !AppLicenseValidator.checkServerPassword(pass) 
						|| (useLicServer != pass.getUseLicenseServer())) {
        		
        		// If license-server mode was chosen but pass no longer reports it after
        		// validation, the connection error shows the host and port.
        		if (useLicServer && useLicServer != pass.getUseLicenseServer()) {
        			JOptionPane.showMessageDialog(console, STR_UNABLE_CONNECT_LICENSE_SERVER + " "
        						+ pass.getLicenseServerName() + ":" + pass.getLicenseServerPort(), 
        						STR_LICENSE_SERVER_ERROR , JOptionPane.ERROR_MESSAGE);
        		} else if (pass.getLastErrorMessage() != null) {
					JOptionPane.showMessageDialog(console, pass.getLastErrorMessage(),
							WebtoolConstants.get("error.compound", STR_PASSWORD), JOptionPane.ERROR_MESSAGE);					
        		} else {
        			// If verifyPassword returns null, no message is shown at all.
        			String result = pass.verifyPassword();
        			if( result != null ) {
        				JOptionPane.showMessageDialog(console, WebtoolConstants.get("password.is.invalid.compound", result) + "\n"
        						+ STR_PLEASE_CHECK_YOUR, STR_PASSWORD_INVALID2 , JOptionPane.ERROR_MESSAGE);
        			}

        		}
        	} else {
        		// The restart instructions differ between Windows and other systems. Preferences
        		// are saved before app.exit().
        		String message = null;
      		    if (FileUtil.usingWindows()) {
      		    	message = WebtoolConstants.get("restart.in.server.mode.windows", app.getName(), app.getName() + " " + app.getMajorVersion() + "." + app.getMinorVersion());
      		    } else {
      		    	message = WebtoolConstants.get("restart.in.server.mode.unix", app.getName());
      		    }
                // if the server password is valid, tell the user to restart in server mode.
            	JOptionPane.showMessageDialog(console, STR_PASSWORD_VALID_BUT + "\n"
						+ message, 
                		WebtoolConstants.get("server.password.compound", app.getName()), JOptionPane.INFORMATION_MESSAGE);

                app.getWebtoolPreferences().save(false);

            	app.exit();
        	}
		}
    }

    /**
     * On the frame path, Cancel ends the JVM with status 0. Otherwise it hides the dialog and
     * hands over to OkCancelDialog.
     */
    protected void onCancel() {
    	if (frame != null) {
    		frame.setVisible(false);
    		frame.dispose();
        	System.gc();
        	System.exit(0);
    	} else {
    		setVisible(false);
    		super.onCancel();
    	}
    }
    
    /**
     * The custom entry sets the edition to null and keeps the features. The two virtual-user
     * editions also keep them. Any other edition clears all features first, so switching to a
     * named edition drops features picked in FeatureDialog.
     */
    private void applyEdition() {
        if (editionsBox == null) return;

        String selectedEdition = (String)editionsBox.getSelectedItem();
        if ("Custom Edition".equals(selectedEdition)) {
            selectedEdition = null;
        } else if (!"Virtual Users".equals(selectedEdition) && !"Virtual Users Security".equals(selectedEdition)) {
        	tempPass.removeAllFeatures();
        }
        
        tempPass.setEdition(selectedEdition);
    }

    /**
     * FeatureDialog edits tempPass directly, so its choices reach pass only if OK is pressed in
     * license-server mode.
     */
    private void editFeatures() {
    	FeatureDialog features = new FeatureDialog(this, tempPass);
    	features.display();
    }

	/**
	 * Shows the card for the chosen mode and records the mode in tempPass; onOk takes the mode
	 * from the radio button instead.
	 */
	private void selectCardPanel(CardLayout cards, JPanel cardPanel, String NL_NODE, String NL_LS, boolean ls) {
		if (ls) {
    		cards.show(cardPanel, NL_LS);
    	} else {
    		cards.show(cardPanel, NL_NODE);
    	}
		tempPass.setUseLicenseServer(ls);
	}

}
