/*
 * Builds a Swing wizard panel that configures a JMX agent for a monitor, with a first card for
 * server version, host, port and optional user and password. When the agent config reports a jar
 * finder, it adds a card for the server install directory and a card for the dependency jars. The
 * owning dialog, set through setDialog, drives the cards: it calls applyOk, applyBack and
 * applyFinish, and verifyUserInput picks its checks from the dialog's current step index. The
 * version combo writes into the shared agentConfig. createNewAgentLoader must run before
 * reloadJarTable and applyFinish, and reloadJarTable sets the jarFinder that the last step
 * validates.
 */
package com.ellelia.monitor.jmx.view;

import com.ellelia.app.App;
import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.jmx.JMXAgent;
import com.ellelia.monitor.jmx.JMXAgentConfig;
import com.ellelia.monitor.jmx.JMXAgentLoader;
import com.ellelia.monitor.jmx.JMXJarFinder;
import com.ellelia.monitor.view.MonitorProgress;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.ExtensionFileFilter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

public class JMXConfigWizard extends JPanel {
	private final static String	STR_ADD					= MonitorConstants.get("add");								//$NON-NLS-1$
	private final static String	STR_JMX_SERVER			= MonitorConstants.get("server.version");					//$NON-NLS-1$
	private final static String	STR_HOST				= MonitorConstants.get("host"); 							//$NON-NLS-1$
	private final static String	STR_PORT				= MonitorConstants.get("port");								//$NON-NLS-1$
	private final static String	STR_SVR_STEP_1			= MonitorConstants.get("svr.setup.step.1");				//$NON-NLS-1$
	private final static String	STR_SVR_STEP_2			= MonitorConstants.get("svr.setup.step.2");				//$NON-NLS-1$
	private final static String	STR_SVR_STEP_3			= MonitorConstants.get("svr.setup.step.3");				//$NON-NLS-1$
	private final static String STR_PATH				= MonitorConstants.get("path");									//$NON-NLS-1$
	private final static String STR_BROWSE				= MonitorConstants.get("browse");								//$NON-NLS-1$
	private final static String STR_JAR_ARCHIVES		= MonitorConstants.get("jar.archives");						//$NON-NLS-1$
	private final static String	STR_SELECT				= MonitorConstants.get("select"); 							//$NON-NLS-1$
	private final static String	STR_INSTALLATION		= MonitorConstants.get("installation"); 					//$NON-NLS-1$
	private final static String STR_JAR_ARCHIVE			= MonitorConstants.get("jar.archive");						//$NON-NLS-1$
	private final static String STR_ARCHIVE_FOUND		= MonitorConstants.get("archive.found");						//$NON-NLS-1$
	private final static String STR_HOST_NOT_SPECIFIED	= MonitorConstants.get("host.not.specified");					//$NON-NLS-1$
	private final static String STR_PATH_NOT_SPECIFIED	= MonitorConstants.get("path.not.specified");					//$NON-NLS-1$
	private final static String STR_INVALID_PORT_NUMBER	= MonitorConstants.get("invalid.port.number");					//$NON-NLS-1$
	private final static String STR_USER				= MonitorConstants.get("user");			//$NON-NLS-1$
	private final static String STR_PASSWORD			= MonitorConstants.get("password");			//$NON-NLS-1$
	private final static String STR_SET_SERVER_ATTRIBUTES = MonitorConstants.get("set.server.attributes");	//$NON-NLS-1$
	
	/**
	 * Card names in contentsPanel; they are added in the order host, install root, jars, so card
	 * positions 0, 1 and 2 match the step indexes checked in verifyUserInput.
	 */
	protected final static String NL_STEP_HOST          = "HOST";                 //$NON-NLS-1$
	protected final static String NL_STEP_INSTALL_ROOT  = "INSTALL_ROOT";         //$NON-NLS-1$
	protected final static String NL_STEP_JAR_FILES     = "JAR_FILES";            //$NON-NLS-1$

	protected JButton addLib =  new JButton(STR_ADD);
	
	protected JTextField hostField  = new JTextField(10);
	protected JTextField portField  = new JTextField(10);
	protected JTextField userField  = new JTextField(10);
	protected JPasswordField passField  = new JPasswordField(10);
	

	protected JTextField pathText   = new JTextField(30);
	protected JLabel     serverPathLbl;    
	

	protected JTable              jarTable;
	protected DefaultTableModel   jarTableModel;
	protected JTableHeader        jarTableHeader;
	protected JMXAgentLoader      agentLoader;

	protected JPanel              warningPanel = new JPanel();
	protected JLabel              warningLabel;

	protected JPanel         contentsPanel;
	protected JComboBox      serverSel = new JComboBox<String>();
	

	/**
	 * Set only by the Browse button; a path typed straight into pathText leaves it unchanged, and
	 * the loader reads pathText, not this field.
	 */
	protected File           serverInstallDir;

	/**
	 * Run on the event thread through SwingUtil.invokeAndWait once applyFinish has initialised the
	 * agent.
	 */
	protected Runnable       onSuccessRunnable;

	/**
	 * Stays null until applyFinish gets an agent from agentLoader.
	 */
	protected JMXAgent theAgent;
	protected JMXAgentStubView stubView;
	protected JMXAgentConfig agentConfig;
	protected JMXConfigWizardDialog dialog;

	/**
	 * Null until reloadJarTable runs; it is read by the dependency step of verifyUserInput.
	 */
	protected JMXJarFinder jarFinder;

    /**
     * The config comes from the stub's monitor, so version changes made in this wizard land on
     * that shared object; init runs here, before setDialog can be called, so dialog is still null
     * while the panels are built.
     */
    public JMXConfigWizard(JMXAgentStubView stubView) {
        this.stubView=stubView;
        this.agentConfig = stubView.getAgentStub().getMonitor().getAgentConfig();
        init();
    }

	protected void init() {
		setLayout(new BorderLayout());
        add(getContentsPanel(),BorderLayout.CENTER);
	}

	public void setDialog(JMXConfigWizardDialog dialog) {
		this.dialog = dialog;
	}
	
	public void setOnSuccessRunnable(Runnable r) {
		this.onSuccessRunnable = r;
	}

	public JMXJarFinder getJarFinder() {
		return this.jarFinder;
	}
	
	public JMXAgent getAgent() {
		return theAgent;
	}
	public JMXAgentLoader getAgentLoader() {
		return agentLoader;
	}
	
	
	
	/**
	 * Holds either 1 or 3 cards, depending on requiresExternalDependencies, so applyOk and
	 * applyBack only move between cards that exist.
	 */
	protected JPanel getContentsPanel() {
        contentsPanel = new JPanel(new CardLayout());
        contentsPanel.add(getHostPanel(),    NL_STEP_HOST);
        if (this.requiresExternalDependencies()) {
        	contentsPanel.add(getInstallRootPanel(),  NL_STEP_INSTALL_ROOT);
        	contentsPanel.add(getJarPanel(),          NL_STEP_JAR_FILES);
        }

        return contentsPanel;
    }

	/**
	 * Throws IllegalArgumentException with a localized message when the current step's input is
	 * bad, and returns normally otherwise; step indexes other than 0 to 2 pass unchecked.
	 */
	protected void verifyUserInput() throws Exception {
        switch (dialog.getCurrentStep()) {
        case 0: // Host/port
        	if (hostField.getText().trim().length() == 0) {
        		throw new IllegalArgumentException(STR_HOST_NOT_SPECIFIED);
        	}
        	// The range check throws an IllegalArgumentException of its own, and the catch below
        	// only catches NumberFormatException, so "0" fails with the message ending " 0" and
        	// "abc" fails with the message ending " abc".
        	try {
        		int port = Integer.parseInt(portField.getText());
        		if (port < 1 || port > 65535) {
        			throw new IllegalArgumentException(STR_INVALID_PORT_NUMBER + " " + port); //$NON-NLS-1$
        		}
        	}
        	catch (NumberFormatException nfe) {
        		throw new IllegalArgumentException(STR_INVALID_PORT_NUMBER + " " + portField.getText()); //$NON-NLS-1$
        	}
        	break;
        case 1: // server installation directory
        	if (pathText.getText().trim().length() == 0) {
        		throw new IllegalArgumentException(STR_PATH_NOT_SPECIFIED);
        	}
        	break;
        case 2: // dependencies (jar files, etc)
        	// jarFinder must already be set by reloadJarTable; a null error string means every
        	// dependency was found.
        	String dependencyError = jarFinder.getDependencyCheckError();
        	if (dependencyError != null) {
        		throw new IllegalArgumentException(dependencyError);		
        	}
        	break;
        }
    }
	
	/**
	 * Each row puts a right-aligned label in column 0 (RELATIVE width) and its field in column 1
	 * (REMAINDER), and gridy moves down one row per pair.
	 */
	protected JPanel getHostPanel() {
		JPanel contents = new JPanel(new BorderLayout());
		JPanel hostPanel = new JPanel();
		// Replaces the panel made by the field initializer, so checkPrerequisites draws into the
		// panel that is actually shown.
		warningPanel = new JPanel();
		
		contents.add(warningPanel,BorderLayout.NORTH);
		
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c  = new GridBagConstraints();
		hostPanel.setLayout(bag);

		c.insets.left  = 5;
		c.insets.right = 5;
		c.insets.top   = 0;
		c.insets.bottom = 2;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		JLabel l = new JLabel(STR_JMX_SERVER);
		
		l.setHorizontalAlignment(SwingConstants.RIGHT);
		c.gridwidth = GridBagConstraints.RELATIVE;
		bag.setConstraints(l, c);
		hostPanel.add(l);

		c.gridx++;
		c.gridwidth = GridBagConstraints.REMAINDER;
		for (String version : this.agentConfig.getSupportedVersions()) {
			serverSel.addItem(version);
		}
		// select the configured version by default
		serverSel.setSelectedItem(this.agentConfig.getVersionID());
		bag.setConstraints(serverSel, c);
		hostPanel.add(serverSel);

		c.gridx = 0;
		c.gridy ++;
		c.insets.top = 2;
		l = new JLabel(STR_HOST);
		l.setHorizontalAlignment(SwingConstants.RIGHT);
		c.gridwidth = GridBagConstraints.RELATIVE;
		bag.setConstraints(l, c);
		hostPanel.add(l);

		c.gridx ++;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(hostField, c);
		hostPanel.add(hostField);

		c.gridx = 0;
		c.gridy ++;
		l = new JLabel(STR_PORT);
		l.setHorizontalAlignment(SwingConstants.RIGHT);
		c.gridwidth = GridBagConstraints.RELATIVE;
		bag.setConstraints(l, c);
		hostPanel.add(l);

		c.gridx ++;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(portField, c);
		hostPanel.add(portField);
		
		
		// The user and password rows are only laid out when the config authenticates; otherwise
		// those fields stay off screen.
		if (this.agentConfig.autenticate()) {
			c.gridx = 0;
			c.gridy ++;
			l = new JLabel(STR_USER);
			l.setHorizontalAlignment(SwingConstants.RIGHT);
			c.gridwidth = GridBagConstraints.RELATIVE;
			bag.setConstraints(l, c);
			hostPanel.add(l);

			c.gridx ++;
			c.gridwidth = GridBagConstraints.REMAINDER;
			bag.setConstraints(userField, c);
			hostPanel.add(userField);
			
			c.gridx = 0;
			c.gridy ++;
			l = new JLabel(STR_PASSWORD);
			l.setHorizontalAlignment(SwingConstants.RIGHT);
			c.gridwidth = GridBagConstraints.RELATIVE;
			bag.setConstraints(l, c);
			hostPanel.add(l);

			c.gridx ++;
			c.gridwidth = GridBagConstraints.REMAINDER;
			bag.setConstraints(passField, c);
			hostPanel.add(passField);
			
		}
		
		// Called before the listener is added, so the port field starts with the default port of
		// the preselected version.
		this.setControlStates();
		serverSel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Choosing a version rewrites the shared config's version, resets the port to that
				// version's default and has the dialog redraw the current step.
				agentConfig.setVersionID(serverSel.getSelectedItem().toString());
				setControlStates();
				dialog.showCurrentStep();
			}

		});

		contents.add(hostPanel,BorderLayout.CENTER);
		
		String tip = this.agentConfig.getTip();
		if (tip != null) {
			final String NL_INFO = "info"; //$NON-NLS-1$
			JPanel tipPanel = new JPanel(new BorderLayout());
			JPanel tipLabelPanel = new JPanel();
			JLabel tipLabel = new JLabel(App.getAppIcon(NL_INFO));
			tipLabelPanel.add(tipLabel);
			tipPanel.add(tipLabelPanel,BorderLayout.WEST);
			JLabel tipTextLabel = new JLabel(tip,JLabel.LEFT);
			JPanel tipTextLabelPanel = new JPanel();
			tipTextLabelPanel.add(tipTextLabel);
			tipPanel.add(tipTextLabel, BorderLayout.CENTER);
			contents.add(tipPanel,BorderLayout.SOUTH);
		}
		
	    // With only one card, the title names the attributes step instead of the first of three
	    // numbered steps.
	    TitledBorder border = null;
	    if (this.requiresExternalDependencies()) {
	    	border = new TitledBorder(STR_SVR_STEP_1);	
	    } else {
	    	border = new TitledBorder(STR_SET_SERVER_ATTRIBUTES);
	    }
        
        setTitleFont(border, Font.BOLD);
        contents.setBorder(border);
		return contents;
	}

	/**
	 * Overwrites whatever port the user typed with the selected version's default, so a version
	 * change discards a custom port.
	 */
	protected void setControlStates() {
		int port = this.agentConfig.getDefaultPort(serverSel.getSelectedItem().toString()) ;
		portField.setText(String.valueOf(port));
		if (this.agentConfig.autenticate()) {
			userField.setEditable(true);
			passField.setEditable(true);
		} else {
			userField.setEditable(false);
			passField.setEditable(false);
		}
		
	}
	
	/**
	 * Returns the look and feel's error icon scaled to half its size.
	 */
	protected ImageIcon getErrorIcon() {
		// For example, a 32x32 icon gives 16x16, and a 33 pixel side truncates to 16 through the
		// int cast.
		double scale = .50;
    	final String NL_ICON_NAME = "OptionPane.errorIcon";   //$NON-NLS-1$
        
        
        ImageIcon icon =  (ImageIcon)UIManager.getIcon(NL_ICON_NAME);

		int w = (int) (scale * icon.getImage().getWidth(this));
		int h = (int) (scale * icon.getImage().getHeight(this));

		int type = BufferedImage.TYPE_INT_ARGB;
		BufferedImage dst = new BufferedImage(w, h, type);
		Graphics2D g2 = dst.createGraphics();
		// The background is filled first so transparent parts of the icon blend with this panel's
		// color.
		g2.setColor(getBackground());
		g2.fillRect(0,0,w,h);
		g2.drawImage(icon.getImage(),0, 0, w,h, this);
		g2.dispose();
		
		return new ImageIcon(dst);
	}
	
	/**
	 * Returns true only when the config reports no prerequisite error; on an error it shows the
	 * message with the small error icon and locks the connection fields.
	 */
	protected boolean checkPrerequisites() {
		String configError = this.agentConfig.checkPrerequisites();
		if (configError != null) {
			// A height of 40 makes room for the warning line, and the 10 used in the other branch
			// leaves a small gap.
			warningPanel.setPreferredSize(new Dimension(197,40));

			warningLabel = new JLabel(configError,this.getErrorIcon(),JLabel.LEFT);
			warningPanel.add(warningLabel);
			
			hostField.setEditable(false);
			portField.setEditable(false);
			userField.setEditable(false);
			passField.setEditable(false);
			
		} else {
			// warningLabel is null until an error has been shown once, so there is nothing to
			// remove on a first clean check.
			if (warningLabel != null) {
			warningPanel.remove(warningLabel);
			}
			warningPanel.setPreferredSize(new Dimension(197,10));
			
			hostField.setEditable(true);
			portField.setEditable(true);
			// User and password are unlocked only for authenticating configs, matching
			// setControlStates.
			if(this.agentConfig.autenticate()){
				userField.setEditable(true);
				passField.setEditable(true);
			}
			
		}
		this.revalidate();
		this.repaint();
		if (configError == null) {
			return true;
		} else {
			return false;
		}
		
	}
	
	protected JPanel getInstallRootPanel() {
		JPanel installPanel = new JPanel(new BorderLayout());

		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c  = new GridBagConstraints();

		installPanel.setLayout(bag);
		c.insets.left  = 2;
		c.insets.right = 2;
		c.insets.top   = 10;
		c.insets.bottom = 10;
		c.weightx = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.CENTER;
		// The text is fixed from the version selected when the card is built;
		// updateServerPathLabel has to be called to refresh it after a version change.
		serverPathLbl = new JLabel(STR_SELECT + " " + serverSel.getSelectedItem().toString() + " " + STR_INSTALLATION);
		bag.setConstraints(serverPathLbl, c);
		installPanel.add(serverPathLbl);
		c.gridy ++;
		
		JLabel l = new JLabel(STR_PATH);
		
		JPanel panel = new JPanel(new BorderLayout(10,10));
		panel.add(l, BorderLayout.WEST);
		panel.add(pathText, BorderLayout.CENTER);
		
		JButton browse = new JButton(STR_BROWSE);
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				// Only directories can be picked; when the chooser is cancelled, both the path
				// text and serverInstallDir keep their old values.
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int retVal = chooser.showOpenDialog(JMXConfigWizard.this);
				if (retVal == JFileChooser.APPROVE_OPTION) {
					serverInstallDir = chooser.getSelectedFile();
					pathText.setText(serverInstallDir.getAbsolutePath());
				}
			}
		});
		panel.add(browse,BorderLayout.EAST);
		
		bag.setConstraints(panel,c);
		installPanel.add(panel);
		TitledBorder border = new TitledBorder(STR_SVR_STEP_2);
		
		

		setTitleFont(border, Font.BOLD);
		installPanel.setBorder(border);

		return installPanel;
	}
	
	protected void updateServerPathLabel() {
		serverPathLbl.setText(STR_SELECT + " " + serverSel.getSelectedItem().toString() + " " + STR_INSTALLATION);
	}
	/**
	 * Takes the config for the selected version, not the shared agentConfig field, which this
	 * local variable shadows, and uses the install path as typed in pathText.
	 */
	protected void createNewAgentLoader() {
		String selVersionID = serverSel.getSelectedItem().toString();
		JMXAgentConfig agentConfig = JMXAgentConfig.getConfigForVersionID(selVersionID);
		
		agentLoader = new JMXAgentLoader(agentConfig, pathText.getText());
	}
	
	/**
	 * The table is rebuilt from the current agentLoader, so createNewAgentLoader must have run
	 * first; the row clearing and the jar search are handed to SwingUtil.invokeSoonest from the
	 * new thread.
	 */
	protected void reloadJarTable() {
		Thread t = new Thread() {
			public void run() {
				SwingUtil.invokeSoonest(new Runnable() { public void run() {
				// Removing row 0 until none are left empties the model whatever its size.
				while (jarTableModel.getRowCount() > 0) {
					jarTableModel.removeRow(0);
				}
				jarFinder =  agentLoader.getAgentConfig().getJarFinder(agentLoader.getInstallRoot());
				// When the version has no jar finder, the table stays empty and jarFinder stays
				// null.
				if (jarFinder!=null){
					
				
					jarFinder.findJars();
					Map<String, Boolean> dependencyMap = jarFinder.getDependencyResourceMap();
					for (Map.Entry<String, Boolean> entry : dependencyMap.entrySet()) {
						// Each row holds the resource name and "true" or "false" for whether it
						// was found.
						jarTableModel.addRow(new String[] { entry.getKey(), entry.getValue().toString() });
					}
				}
				}
				});
			}
		};
		t.start();
	}

	protected JPanel getJarPanel() {
		JPanel jarPanel = new JPanel(new BorderLayout());
		
		jarTableModel = new DefaultTableModel(new String[] { STR_JAR_ARCHIVE, STR_ARCHIVE_FOUND }, 0);
		jarTable = new JTable(jarTableModel) {
			@Override
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		jarTableHeader = new JTableHeader(jarTable.getColumnModel()) {
			@Override
			public boolean getReorderingAllowed() {return false;}
		};
		jarTable.setTableHeader(jarTableHeader);
		JScrollPane listScroll = new JScrollPane(jarTable);
		
		
		addLib.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				final String NL_JAR   = "jar";        //$NON-NLS-1$
				ExtensionFileFilter filter = new ExtensionFileFilter(new String[] { NL_JAR }, STR_JAR_ARCHIVES);
				chooser.setFileFilter(filter);
			}
		});
		
		JPanel controls = new JPanel();
		GridBagLayout bag = new GridBagLayout();
		GridBagConstraints c  = new GridBagConstraints();

		controls.setLayout(bag);
		c.insets.left  = 2;
		c.insets.right = 2;
		c.insets.top   = 5;
		c.insets.bottom = 5;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.WEST;
		
		jarPanel.add(listScroll, BorderLayout.CENTER);
		jarPanel.add(controls,   BorderLayout.EAST);

		TitledBorder border = new TitledBorder(STR_SVR_STEP_3);
		setTitleFont(border, Font.BOLD);
		jarPanel.setBorder(border);

		return jarPanel;
	}
	
	/**
	 * Validates the current step, then builds the agent from the loader; the port parse cannot
	 * fail here because step 0 has already been checked, but only while the host card is the
	 * current step.
	 */
	protected void applyFinish() throws Exception, NumberFormatException {
		verifyUserInput();
		
		theAgent = agentLoader.getAgent(true);
		if (theAgent != null) {
			theAgent.setHost(hostField.getText());
			theAgent.setPort(Integer.parseInt(portField.getText()));
			// The host text doubles as the agent's display name.
			theAgent.setName(hostField.getText());
			if(this.agentConfig.autenticate()){
				theAgent.setUser(userField.getText());
				// The password is copied out of the char array the password field returns.
				theAgent.setPassword(new String(passField.getPassword()));
			}
			(theAgent).setAgentWrapper(stubView.getAgentStub().getMonitor());
			(theAgent).init(new MonitorProgress());
			// Blocks until the success callback has run on the event thread, after the agent has
			// been wired to the monitor and initialised.
			SwingUtil.invokeAndWait(onSuccessRunnable);
		}
		else 
			throw new Exception("Unexpected error, JMXConfigWizard.theAgent == null");
	}

	/**
	 * The card only advances when validation passes; a thrown exception leaves the wizard on the
	 * same card.
	 */
	protected void applyOk() throws Exception {

		verifyUserInput();

		CardLayout cards = (CardLayout)(contentsPanel.getLayout());
		cards.next(contentsPanel);
	}

	/**
	 * Goes back without validation; CardLayout wraps around, so calling this on the first card
	 * shows the last one.
	 */
	protected void applyBack() {
		CardLayout cards = (CardLayout) contentsPanel.getLayout();
		cards.previous(contentsPanel);
	}

	/**
	 * Queued through SwingUtil.invokeSoonest so the focus request happens on the event thread once
	 * the panel can take focus.
	 */
	public void prepare() {
		SwingUtil.invokeSoonest(new Runnable() {
			public void run() {
				if (!hostField.isRequestFocusEnabled()) {
					hostField.setRequestFocusEnabled(true);
				}
				hostField.requestFocusInWindow();
			}
		});
	}
	/**
	 * Probes the config's jar finder with a null install root; a non-null finder means the wizard
	 * needs the install and jar cards.
	 */
	public boolean requiresExternalDependencies() {
		if (this.agentConfig.getJarFinder(null) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * deriveFont keeps the family and size and changes only the style; when the look and feel
	 * gives no title font, the border is left as it is.
	 */
	private static void setTitleFont(TitledBorder titledBorder, int style) {
		Font font = titledBorder.getTitleFont();
		if (font != null) {
			font = font.deriveFont(style);
			if (font != null) {
				titledBorder.setTitleFont(font);
			}
		}
	}
}
