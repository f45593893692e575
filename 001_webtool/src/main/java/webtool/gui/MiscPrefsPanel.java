/*
 * Builds a preferences tab for assorted settings: user agent, SMTP host, FTP logging and timeout,
 * SSL trust, publish repair, server-side includes, tool iteration, script limits, path depth, a
 * JavaScript test file, file encoding, backups and duplicate-error reporting. The constructor
 * reads current values from WebtoolPreferences, its MiscPreferences and a few static fields, and
 * lays out one section per row in a GridBagLayout. Listeners keep each dependent field or combo
 * enabled only while its controlling radio button or check box is selected. isOkToClose validates
 * the script limit and the encoding name, and apply copies widget state into the preferences,
 * logging parse failures, then rechecks script limits on every item of the open project. lock and
 * unlock both route through setEnabled, which keeps those dependencies intact.
 */
package webtool.gui;

import com.ellelia.app.Lockable;
import com.ellelia.gui.PreferencesPanel;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.swing.FileInputControl;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.app.MiscPreferences;
import webtool.app.SecurityPreferences;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.path.PathWalker;
import webtool.project.WebProject;
import webtool.security.SSLUtil;
import webtool.security.SSLWaitDialog;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebSite;
import webtool.site.WebSitePublisher;

public final class MiscPrefsPanel
extends PreferencesPanel
implements Lockable
{
    /**
     * Localised labels are looked up once from WebtoolConstants when the class loads, so each STR_
     * value stays fixed for the life of the JVM.
     */
    private static final String STR_APPLY_TOOLS_ITEMS
	= WebtoolConstants.get ("apply.tools.to.items");
    private static final String STR_ALWAYS
	= WebtoolConstants.get ("always");
    private static final String STR_NEVER2
	= WebtoolConstants.get ("never2");
    private static final String STR_ASK
	= WebtoolConstants.get ("ask");
    private static final String STR_NEVER
	= WebtoolConstants.get ("never");
    private static final String STR_SINGLE_TIME
	= WebtoolConstants.get ("single.time");
    private static final String STR_MULTIPLE_TIMES
	= WebtoolConstants.get ("multiple.times");
    private static final String STR_AGENT_NAME
	= WebtoolConstants.get ("agent.name");
    private static final String STR_SMTP_HOST
	= WebtoolConstants.get ("smtp.host");
    private static final String STR_FTP_LOG
	= WebtoolConstants.get ("ftp.log");
    private static final String STR_TRUST_ALL_CERTIFICATES
	= WebtoolConstants.get ("trust.all.certificates");
    private static final String STR_USE_DEFAULT_JAVA
	= WebtoolConstants.get ("use.default.java.cacerts");
    private static final String STR_REPAIR_SITE_ON
	= WebtoolConstants.get ("repair.site.on.incremental");

    private static final String STR_PROCESS_SSI_LOCAL
	= WebtoolConstants.get ("process.ssi.on.local");

    private static final String STR_SCRIPTS
	= WebtoolConstants.get ("scripts");
    private static final String STR_SCRIPT_EXTENSIONS
	= WebtoolConstants.get ("script.extensions");
    private static final String STR_MAXIMUM_SCRIPT_ITEMS
	= WebtoolConstants.get ("maximum.script.items.per");
    private static final String STR_UNLIMITED_SCRIPT_ITEMS
	= WebtoolConstants.get ("unlimited.script.items.per");
    private static final String STR_LOAD_JAVA_SCRIPT
	= WebtoolConstants.get ("load.javascript");
    private static final String STR_SIMULATE_JAVA_SCRIPT_EVENTS
    	= WebtoolConstants.get ("simulate.javascript.events");

    private static final String STR_PATH_TESTING
	= WebtoolConstants.get ("path.testing");
    private static final String STR_UNLIMITED
	= WebtoolConstants.get ("unlimited2");
    private static final String STR_LIMIT_DEPTH_PATH
	= WebtoolConstants.get ("limit.depth.of.path");
    private static final String STR_UNLIMITED_DEPTH_PATH
	= WebtoolConstants.get ("unlimited.depth.of.path");

    private static final String STR_YOU_ENTERED_INVALID
	= WebtoolConstants.get ("you.entered.an.invalid");
    private static final String STR_ERROR
	= WebtoolConstants.get ("error");

    private static final String STR_USE_WEB_KING_SETTINGS
	= WebtoolConstants.get ("use.melririx.settings");

    private static final String STR_SAVE_SETTINGS
	= WebtoolConstants.get ("save.settings");
     private static final String STR_AUTOMATICALLY_BACKUP_PROJECT_FILES
	= WebtoolConstants.get ("automatically.backup.project.files");

    /**
     * NL_ values are literal, untranslated text; the browser strings below are offered as
     * ready-made user-agent choices in getAgentBox.
     */
    private static final String NL_SSL = "SSL";

    private static final String NL_MOZILLA_4_0_SHORT
	= "Mozilla/4.0";
    private static final String NL_MOZILLA_4_0
	= "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)";
    public static final String NL_MOZILLA_4_0_COMP
	= "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705)";
    private static final String NL_MOZILLA_5_0
	= "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.0.2) Gecko/20030208 Netscape/7.02";
    /**
     * System property key whose value is placed at the end of the compound agent string built in
     * getAgentBox.
     */
    private static final String NL_OS_NAME = "os.name";
    /**
     * Entry order is the stored value: the combo's selected index is saved and read through
     * MiscPreferences, so 0 means never, 1 a single time and 2 multiple times, and reordering
     * would change the meaning of saved values.
     */
    static final String[] simOptions
    	= new String[] { STR_NEVER, STR_SINGLE_TIME,
                         STR_MULTIPLE_TIMES };

    private static final String STR_ENCODING
	= WebtoolConstants.get ("encoding");
    private static final String STR_READ_FILES_WITH_CHARACTER_ENCODING
	= WebtoolConstants.get ("read.files.with.character.encoding");
    private static final String STR_READ_FILES_WITH_SYSTEM_DEFAULT
	= WebtoolConstants.get ("read.files.with.system.default");
    private static final String STR_SEND_URLS_AS_UTF8
    = WebtoolConstants.get ("send.urls.as.utf8");
    private static final String STR_SELECT_JAVASCRIPT
 	= WebtoolConstants.get ("select.javascript.test");
    private static final String STR_EXTERNAL_JAVASCRIPT_TEST
 	= WebtoolConstants.get ("external.javascript.test");
    private static final String STR_JAVASCRIPT_FILES
 	= WebtoolConstants.get ("javascript.files");


    /**
     * Preference store shared by every section; set once in the constructor and read again by
     * apply and the SSL runnable.
     */
    WebtoolPreferences prefs;
    /**
     * Status labels like this one run their own apply before the matching field is read, and
     * addDependentComponent links that field to them; apply writes the field only while it is
     * enabled.
     */
    SettingStatus agentSetting;
    JComboBox agentName;
    SettingStatus mailSetting;
    JTextField mailHost;
    /**
     * Holds the FTP log choice and a timeout field; apply reads both its value and its timeout.
     */
    LoggingPanel ftpLog;
    JCheckBox repairPublish;
    JCheckBox loadJS;
    JLabel simulateJSEventsLabel;
    JComboBox simulateJSEvents;
    DisableableTitledBorder sslBorder;
    JCheckBox trustAllCerts;
    JCheckBox useJavaCacerts;

    JCheckBox processIncludes;

    /**
     * Nonzero include-processing mode taken from HTMLDataReader.processIncludes, or 1 if that was
     * 0; apply writes it back when the box is checked, so re-checking restores the earlier mode.
     */
    int piSuccess;

    DisableableTitledBorder scriptBorder;
    JRadioButton radiobLimitScriptItems;
    JTextField textfieldLimitScriptItems;
    JRadioButton radiobNoLimitScriptItems;
    DisableableTitledBorder pathBorder;
    JRadioButton radiobLimitPathCreation;
    JTextField textfieldLimitPathCreation;
    JRadioButton radiobNoLimitPathCreation;
    SettingTextFieldPanel scriptExtensions;
    /**
     * Kept as a field because apply reads its chosen location back through createRelativeLocation.
     */
    FileInputControl jsTestControl;

    SettingStatus recursiveLabel;
    JComboBox recursive;
    DisableableTitledBorder fileBackupBorder;
    JCheckBox fileBackupBox;

    DisableableTitledBorder encodingBorder;
    JRadioButton defaultEncodingButton;
    JRadioButton charEncodingButton;
    JTextField textfieldCharEncoding;
    JCheckBox sendURLAsUTF8Box;

   	private DisableableTitledBorder reportDuplicateErrorsBorder;
   	private JCheckBox reportDuplicateErrorsBox;

	/**
	 * Uses the application's global preference store.
	 */
	public MiscPrefsPanel() {
	this (WebtoolApp.getWebtoolApp ().getWebtoolPreferences ());
    }

    public MiscPrefsPanel (WebtoolPreferences somePrefs) {
	super (new GridBagLayout ());
	MiscPreferences miscPreferences = somePrefs.getMiscPreferences ();

        setBorder (new EmptyBorder (12, 4, 12, 4));

	prefs = somePrefs;

	// This is the GridBagLayout passed to super above; the single constraints object c is reused
	// for every row, so gridx, weightx, fill and gridwidth carry over until a later row resets
	// them.
	GridBagLayout bag = (GridBagLayout)getLayout ();
	GridBagConstraints c = new GridBagConstraints ();
	c.insets.left = 2;
	c.insets.right = 2;
	c.insets.top = 2;
	c.insets.bottom = 2;

	c.gridx = 0;
	// gridy starts as GridBagConstraints.RELATIVE, which is -1, so this first increment puts the
	// agent row at 0; each later section increments again to take the next row.
	c.gridy++;
	c.weightx = 0.0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;

	agentSetting 
	    = new SettingStatus (prefs, prefs.getAgentNameSetting (), STR_AGENT_NAME);
	agentSetting.setDisplayedMnemonic ('N');
	bag.setConstraints (agentSetting, c);
	add (agentSetting);

	// No extra choice and no use-settings entry, so the list starts with the saved agent name.
	agentName = getAgentBox (prefs, null, false);
	agentSetting.setLabelFor (agentName);
	c.gridx = 1;
	c.weightx = 1.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	bag.setConstraints (agentName, c);
	add (agentName);
	// Linking lets the status label govern whether the combo is enabled, which apply checks before
	// saving the agent name.
	agentSetting.addDependentComponent (agentName);

	c.gridx = 0;
	c.gridy++;
	c.weightx = 0.0;
	c.fill = GridBagConstraints.NONE;
	mailSetting 
	    = new SettingStatus (prefs, prefs.getSMTPHostSetting (), STR_SMTP_HOST);
	mailSetting.setDisplayedMnemonic ('S');
	bag.setConstraints (mailSetting, c);
	add (mailSetting);
	mailHost = new JTextField (prefs.getSMTPHost ());
	ClipboardUtil.addMenu (mailHost);
	mailSetting.setLabelFor (mailHost);
	c.gridx = 1;
	c.weightx = 1.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	bag.setConstraints (mailHost, c);
	add (mailHost);
	mailSetting.addDependentComponent (mailHost);

	c.gridx = 0;
	c.gridy++;
	// From here gridwidth stays 2 and gridx stays 0, so every following section spans both
	// columns.
	c.gridwidth = 2;
	// The SOAP client provider keeps the timeout in milliseconds, but the panel shows seconds,
	// hence the division by 1000L here and the multiplication in apply: 30000 ms appears as 30.
	ftpLog = new LoggingPanel (STR_FTP_LOG, 
				   miscPreferences.getFTPLogState (),
				   false,
				   prefs,
				   prefs.getDefaultTimeoutSetting (),
                                   AppPreferenceProvider.getSOAPClientPreferenceProvider ().getTimeout ()/1000L);
	bag.setConstraints (ftpLog, c);
	add (ftpLog);

	c.gridy++;
	JPanel panel = new JPanel (new FlowLayout (FlowLayout.LEFT,
						   5,
						   0));
        sslBorder = new DisableableTitledBorder (null,
                                                 NL_SSL,
                                                 TitledBorder.LEFT,
                                                 TitledBorder.TOP);
        panel.setBorder (sslBorder);

        SecurityPreferences securityPrefs = prefs.getSecurityPreferences ();

	trustAllCerts = new JCheckBox (STR_TRUST_ALL_CERTIFICATES,
				       securityPrefs.getTrustAllCerts ());
        // The two certificate boxes exclude each other, because selecting one clears the other,
        // yet unlike a ButtonGroup these listeners still let the user leave both cleared.
        trustAllCerts.addActionListener (new ActionListener ()
	    {
		public void actionPerformed (ActionEvent e) {
		    if (trustAllCerts.isSelected ()) useJavaCacerts.setSelected (false);
		}
	    });
	panel.add (trustAllCerts);

	useJavaCacerts = new JCheckBox (STR_USE_DEFAULT_JAVA,
				       securityPrefs.getUseJavaCacerts ());
        useJavaCacerts.addActionListener (new ActionListener ()
	    {
		public void actionPerformed (ActionEvent e) {
		    if (useJavaCacerts.isSelected ()) trustAllCerts.setSelected (false);
		}
	    });
	panel.add (useJavaCacerts);

	bag.setConstraints (panel, c);
	add (panel);

	c.gridy++;
	JPanel jp2 = new JPanel (new FlowLayout (FlowLayout.LEFT,
						   5,
						   0));
	repairPublish = new JCheckBox (STR_REPAIR_SITE_ON);
	// Mirrors the static WebSitePublisher.repair flag; apply writes the box back through
	// MiscPreferences.setRepair.
	if (WebSitePublisher.repair) repairPublish.setSelected (true);
	jp2.add (repairPublish);

	
	processIncludes = new JCheckBox (STR_PROCESS_SSI_LOCAL);	
	// If processIncludes is 2, the box starts checked and piSuccess is 2; if it is 0, the box
	// starts clear and piSuccess falls back to 1.
	if (HTMLDataReader.processIncludes == 0) {
	    piSuccess = 1;
	} else {
	    processIncludes.setSelected (true);
	    piSuccess = HTMLDataReader.processIncludes;
	}
	jp2.add(processIncludes);

	bag.setConstraints (jp2, c);
	add (jp2);

	c.gridy++;
	JPanel jp3 = new JPanel (new FlowLayout (FlowLayout.LEFT,
						   5,
						   0));
        // An AskIterateStatus is stored in the SettingStatus field, so apply and setEnabled treat
        // it like the other status labels.
        recursiveLabel
	    = new AskIterateStatus (prefs, prefs.getAskIterateSetting (), STR_APPLY_TOOLS_ITEMS);
	jp3.add (recursiveLabel);
	// Item order is the stored index: getAskIterate gives 0 for always, 1 for never and 2 for ask,
	// and apply saves the selected index back.
	recursive = new JComboBox (new String[] {
		STR_ALWAYS,
		STR_NEVER2,
		STR_ASK});
	recursiveLabel.addDependentComponent (recursive);
	recursive.setSelectedIndex (prefs.getAskIterate ());
	jp3.add (recursive);
	bag.setConstraints (jp3, c);
	add (jp3);

	//
	// test script section
	//
	c.gridy++;

	GridBagLayout scriptsBag = new GridBagLayout ();
	GridBagConstraints scriptsConstraints = new GridBagConstraints ();
	// The script section has its own GridBagLayout; REMAINDER with horizontal fill makes the
	// extensions field take a whole row before the radio button rows.
	scriptsConstraints.gridwidth = GridBagConstraints.REMAINDER;
	scriptsConstraints.fill = GridBagConstraints.HORIZONTAL;
	scriptsConstraints.anchor = GridBagConstraints.NORTHWEST;
	scriptsConstraints.weightx = 1.0;
	scriptsConstraints.weighty = 1.0;
	scriptsConstraints.insets = new Insets (2, // top
	    2,  // left
	    2,  // bottom 
	    2); // right

	panel = new JPanel (scriptsBag);
	scriptBorder = new DisableableTitledBorder (null,
						    STR_SCRIPTS,
						    TitledBorder.LEFT,
						    TitledBorder.TOP);
	panel.setBorder (scriptBorder);

	ButtonGroup buttonGroupScripts = new ButtonGroup ();

	// script extensions
	scriptExtensions = new SettingTextFieldPanel (
	    prefs, 
	    prefs.getScriptExtensionsSetting (), 
            STR_SCRIPT_EXTENSIONS, 
	    StringUtil.sconcat(prefs.getScriptExtensions ()));
	// The extensions array is joined into one editable string by StringUtil.sconcat; apply hands
	// the edited text back to setScriptExtensions, but only while the field is enabled.
	scriptsBag.setConstraints (scriptExtensions, scriptsConstraints);
	panel.add (scriptExtensions);

	radiobLimitScriptItems = new JRadioButton (STR_MAXIMUM_SCRIPT_ITEMS);
	// Both radio buttons share a ButtonGroup, so each listener reacts only to its own button being
	// picked, and both drive the same limit field.
	radiobLimitScriptItems.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		textfieldLimitScriptItems.setEnabled(
		    radiobLimitScriptItems.isSelected());
	    }
	});
	// weightx 0 and gridwidth 1 keep the radio button and its text field on one row, with the
	// field taking the extra width.
	scriptsConstraints.weightx = 0.0;
	scriptsConstraints.gridwidth = 1;
	scriptsBag.setConstraints(radiobLimitScriptItems, scriptsConstraints);
	panel.add (radiobLimitScriptItems);
	buttonGroupScripts.add(radiobLimitScriptItems);

	textfieldLimitScriptItems = new JTextField (
	    String.valueOf (miscPreferences.getTotalScriptItemsLimit ()));
	ClipboardUtil.addMenu (textfieldLimitScriptItems);
	scriptsConstraints.weightx = 1.0;
	scriptsConstraints.gridwidth = GridBagConstraints.REMAINDER;
	scriptsBag.setConstraints(textfieldLimitScriptItems, scriptsConstraints);
	panel.add (textfieldLimitScriptItems);

	radiobNoLimitScriptItems = new JRadioButton (STR_UNLIMITED_SCRIPT_ITEMS);
	radiobNoLimitScriptItems.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		textfieldLimitScriptItems.setEnabled(
		    !radiobNoLimitScriptItems.isSelected());
	    }
	});
	// Initial state is set by hand because setSelected fires no ActionEvent; with the unlimited
	// flag set the field starts disabled but still shows the stored number.
	radiobLimitScriptItems.setSelected(
	    !miscPreferences.getFlagNoScriptItemsLimit());
	textfieldLimitScriptItems.setEnabled(
	    !miscPreferences.getFlagNoScriptItemsLimit());
	radiobNoLimitScriptItems.setSelected(
	    miscPreferences.getFlagNoScriptItemsLimit());
	scriptsBag.setConstraints(radiobNoLimitScriptItems, scriptsConstraints);
	panel.add(radiobNoLimitScriptItems);
	buttonGroupScripts.add(radiobNoLimitScriptItems);

	// load Java Script or not
	loadJS = new JCheckBox (STR_LOAD_JAVA_SCRIPT,
		miscPreferences.getLoadJavaScript ());
	
	// A ChangeListener fires on any model change, including setSelected, so the simulate controls
	// follow the box however it changes.
	loadJS.addChangeListener (new ChangeListener () {
	    public void stateChanged (ChangeEvent e) {
		simulateJSEventsLabel.setEnabled (loadJS.isSelected ());
		simulateJSEvents.setEnabled (loadJS.isSelected ());
	    }
	});

	scriptsConstraints.gridwidth = 1;
	scriptsBag.setConstraints (loadJS, scriptsConstraints);
	panel.add (loadJS);

	// Simulate Java Script Events or not
	JPanel jp = new JPanel (); 
	simulateJSEventsLabel = new JLabel (STR_SIMULATE_JAVA_SCRIPT_EVENTS); 
	jp.add (simulateJSEventsLabel);
	
	simulateJSEvents
	    = new JComboBox (simOptions);
	jp.add (simulateJSEvents);
	simulateJSEventsLabel.setLabelFor (simulateJSEvents);
	simulateJSEvents.setSelectedIndex (miscPreferences
					   .getSimulateJavaScriptEvents ());
	scriptsConstraints.gridwidth = 1;
	scriptsBag.setConstraints (jp, scriptsConstraints);
	panel.add (jp);

	// The listener was added after the box got its initial state, so the constructor has to
	// disable the simulate controls itself.
	if (!miscPreferences.getLoadJavaScript ()) {  
	    simulateJSEventsLabel.setEnabled (false);
	    simulateJSEvents.setEnabled (false);
	}

	bag.setConstraints (panel, c);
	add (panel);

	//
	// path creation section
	//
	c.gridy++;

	panel = new JPanel (new BorderLayout ());
	pathBorder = new DisableableTitledBorder (null,
						  STR_PATH_TESTING,
						  TitledBorder.LEFT,
						  TitledBorder.TOP);
	panel.setBorder (pathBorder);

	ButtonGroup buttonGroupPathCreation = new ButtonGroup ();

	// Shared by both path radio buttons. With the limit selected, the field is enabled and the
	// STR_UNLIMITED placeholder is cleared; otherwise the field is disabled and an empty field
	// shows the placeholder. The event argument is never read, which lets the constructor call it
	// with null.
	ActionListener actionListenerPathCreation = new ActionListener() {
		public void actionPerformed(ActionEvent actionEvent) {
		    if (radiobLimitPathCreation.isSelected()) {
			textfieldLimitPathCreation.setEnabled (true);
			if (textfieldLimitPathCreation.getText().equals(
				STR_UNLIMITED)) {
			    textfieldLimitPathCreation.setText("");
			}
		    } else {
			textfieldLimitPathCreation.setEnabled (false);
			if (textfieldLimitPathCreation.getText().equals("")) {
			    textfieldLimitPathCreation.setText(STR_UNLIMITED);
			}
		    }
		}
	    };

	radiobLimitPathCreation = new JRadioButton (STR_LIMIT_DEPTH_PATH);
	radiobLimitPathCreation.addActionListener (actionListenerPathCreation);
	buttonGroupPathCreation.add (radiobLimitPathCreation);
	panel.add (radiobLimitPathCreation, BorderLayout.WEST);

	textfieldLimitPathCreation = new JTextField ();
	ClipboardUtil.addMenu (textfieldLimitPathCreation);
	panel.add (textfieldLimitPathCreation, BorderLayout.CENTER);

	JPanel panelSub = new JPanel (new BorderLayout ());

	radiobNoLimitPathCreation = new JRadioButton (STR_UNLIMITED_DEPTH_PATH);
	radiobNoLimitPathCreation.addActionListener (actionListenerPathCreation);
	buttonGroupPathCreation.add (radiobNoLimitPathCreation);
	panelSub.add (radiobNoLimitPathCreation, BorderLayout.NORTH);
	// A negative DefaultMaxDepth means no limit, matching the -1 that apply writes; calling the
	// listener directly fills in the placeholder and disables the field, since setSelected fires
	// no action event. With a depth of 5, the limit button is selected and the field shows 5.
	if (PathWalker.DefaultMaxDepth < 0) {
	    radiobNoLimitPathCreation.setSelected (true);
	    actionListenerPathCreation.actionPerformed (null);
	} else {
	    radiobLimitPathCreation.setSelected (true);
	    textfieldLimitPathCreation.setText (
		String.valueOf (PathWalker.DefaultMaxDepth));
	}
	// The JavaScript test file input sits in the lower part of the path section, under the
	// unlimited-depth button.
	panelSub.add (getJsTestPanel (miscPreferences.getJsTestLocation()));
			
	panel.add (panelSub, BorderLayout.SOUTH);

	bag.setConstraints (panel, c);
	add (panel);
	
	//
	// encoding section
	//
	c.gridy++;

	panel = new JPanel (new BorderLayout ());
	encodingBorder = new DisableableTitledBorder (null,
						  STR_ENCODING,
						  TitledBorder.LEFT,
						  TitledBorder.TOP);
	panel.setBorder (encodingBorder);

	ButtonGroup encodingGroup = new ButtonGroup ();
	// char encoding
	ActionListener actionListenerCharEncoding = new ActionListener() {
	    public void actionPerformed(ActionEvent actionEvent) {
		if (charEncodingButton.isSelected()) {
		    textfieldCharEncoding.setEnabled(true);
		} else {
		    textfieldCharEncoding.setEnabled(false);
		}
	    }
	};
	
	// Selected when the saved preference is not the default encoding; the shared listener enables
	// the text field only while this button is chosen.
	charEncodingButton
	    = new JRadioButton (STR_READ_FILES_WITH_CHARACTER_ENCODING+" ", 
		!prefs.getMiscPreferences().useDefaultEncoding());
	charEncodingButton.addActionListener (actionListenerCharEncoding);
	encodingGroup.add (charEncodingButton);
	panel.add (charEncodingButton, BorderLayout.WEST);

	// The stored encoding name is shown even when the default encoding is chosen, so switching
	// back brings it back.
	textfieldCharEncoding = new JTextField (miscPreferences.getCharacterEncoding());
	ClipboardUtil.addMenu (textfieldCharEncoding);
	panel.add (textfieldCharEncoding, BorderLayout.CENTER);
	// default encoding

	JPanel subPanel = new JPanel (new BorderLayout ());

	defaultEncodingButton = new JRadioButton (STR_READ_FILES_WITH_SYSTEM_DEFAULT,
			miscPreferences.useDefaultEncoding());
	defaultEncodingButton.addActionListener (actionListenerCharEncoding);
	encodingGroup.add (defaultEncodingButton);
	subPanel.add (defaultEncodingButton, BorderLayout.NORTH);

	// The enabled state is set by hand here, as in the other radio groups, because the
	// constructor's selection fires no action event.
	if (defaultEncodingButton.isSelected()) {
	    textfieldCharEncoding.setEnabled(false);
	}

	sendURLAsUTF8Box = new JCheckBox (STR_SEND_URLS_AS_UTF8,
			miscPreferences.useSendURLAsUTF8());
        subPanel.add (sendURLAsUTF8Box);

	panel.add (subPanel, BorderLayout.SOUTH);
	bag.setConstraints (panel, c);
	add (panel);

	//
	// File Backup
	//
	c.gridy++;

	panel = new JPanel (new FlowLayout (FlowLayout.LEFT));
	fileBackupBorder = new DisableableTitledBorder (null,
						  STR_SAVE_SETTINGS,
						  TitledBorder.LEFT,
						  TitledBorder.TOP);
	panel.setBorder (fileBackupBorder);
	fileBackupBox
	    = new JCheckBox (STR_AUTOMATICALLY_BACKUP_PROJECT_FILES,
		miscPreferences.getDefaultFileBackup ());

	panel.add (fileBackupBox);
	bag.setConstraints (panel, c);
	add (panel);
	
    c.gridy++;
    // Built by a helper that also assigns the border and check box fields used by apply and
    // setEnabled.
    panel = getReportDuplicateErrorPanel(miscPreferences);
    bag.setConstraints (panel, c);
	add (panel);		
    }

    private JPanel getReportDuplicateErrorPanel(MiscPreferences miscPreferences) {
    	JPanel panel = new JPanel (new FlowLayout (FlowLayout.LEFT));
    	reportDuplicateErrorsBorder = new DisableableTitledBorder (null,
    			WebtoolConstants.get ("duplicate.errors"),
    						  TitledBorder.LEFT,
    						  TitledBorder.TOP);
    	panel.setBorder (reportDuplicateErrorsBorder);
    	reportDuplicateErrorsBox
    	    = new JCheckBox (WebtoolConstants.get ("report.each.duplicate"),
    		miscPreferences.getReportDuplicateErrors ());
    	panel.add (reportDuplicateErrorsBox);
    	
    	return panel;
	}

	/**
	 * Creates the external JavaScript test input and stores it in jsTestControl. The anonymous
	 * subclass filters the chooser to the js extension, allows directories as well as files and
	 * removes the accept-all filter.
	 */
	private final JPanel getJsTestPanel (RelativeLocation file) { 

	final String NL_JS  = "js";
	
	jsTestControl = new FileInputControl (
	    file, prefs, STR_SELECT_JAVASCRIPT, STR_EXTERNAL_JAVASCRIPT_TEST) {
	    @Override
	    protected void configureChooser (BaseLocationChooser chooser) {
		chooser.setFileFilter (
		    new ExtensionFileFilter (NL_JS, STR_JAVASCRIPT_FILES));
		chooser.setFileSelectionMode (JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setAcceptAllFileFilterUsed(false);
	    }
	@Override
	protected String getTCMPath() {
	    	return "files";
		}
	};	
	return jsTestControl; 
	
    }
    
    /**
     * Reads the editor's text rather than the selected item, because text typed into an editable
     * combo may not yet be committed as the selection; surrounding whitespace is trimmed.
     */
    String getAgentName () {
	Component c = agentName.getEditor ().getEditorComponent ();
	return ((JTextField)c).getText ().trim ();
    }

    /**
     * Copies each widget into the preferences. A text that fails to parse as an int is logged and
     * that preference is left unchanged.
     */
    public void apply () {
	MiscPreferences miscPreferences = prefs.getMiscPreferences ();

	// Each status label applies first, and its field is written only if it is still enabled
	// afterwards.
	agentSetting.apply ();
	if (agentName.isEnabled ()) prefs.setAgentName (getAgentName ());
	
	mailSetting.apply ();
	if (mailHost.isEnabled ()) prefs.setSMTPHost (mailHost.getText ());

        applySSLPreferences ();

	miscPreferences.setRepair (repairPublish.isSelected ());

	scriptExtensions.applyStatus();
	if (scriptExtensions.getTextField().isEnabled()) {
	    prefs.setScriptExtensions (scriptExtensions.getText ());
	}

	// With the limit selected, the typed depth is saved, so "5" gives 5; with unlimited selected,
	// -1 is saved, the negative value that the constructor reads as no limit.
	if (radiobLimitPathCreation.isSelected()) {
	    try {
		miscPreferences.setDefaultMaxDepth(Integer.parseInt(
		    textfieldLimitPathCreation.getText()));
	    } catch (NumberFormatException exception) {
		AppLogger.logException (exception);
	    }
	} else {
	    miscPreferences.setDefaultMaxDepth(-1);
	}
	
	// The number is saved even when unlimited is chosen, so it is kept for later, and the flag
	// saved next decides which one takes effect.
	try {
	    miscPreferences.setTotalScriptItemsLimit(Integer.parseInt(
		textfieldLimitScriptItems.getText()));
	} catch (NumberFormatException exception) {
	    AppLogger.logException (exception);
	}
	
	miscPreferences.setFlagNoScriptItemsLimit(radiobNoLimitScriptItems.isSelected());
	// apply new settings
	WebProject project = WebtoolApp.getWebtoolApp ().getProject ();
	Iterator it;
	// Existing items are rechecked against the new limits by walking every element of every site
	// and calling checkLimitOfScriptItems on each StaticItem; with no project open nothing is
	// walked.
	if (project != null) {
	    it = project.getSites ();

	while (it.hasNext ()) {
		WebSite webSite = (WebSite)it.next ();
                // walk the whole tree
		for (
		    Enumeration enumerationWebItems = webSite.allElements ();
		    enumerationWebItems.hasMoreElements ();
		    ) 
		{
		    WebItem webItem = (WebItem)enumerationWebItems.nextElement ();
		    if (webItem instanceof StaticItem) {
			((StaticItem)webItem).checkLimitOfScriptItems ();
		    }
		}
	    }
	}

	miscPreferences.setLoadJavaScript (loadJS.isSelected ());
	miscPreferences.setSimulateJavaScriptEvents (
	    simulateJSEvents.getSelectedIndex ());
	// Logging choice: 0 turns FTP debugging off, 1 turns it on with setOneFTPLog(true), 2 turns it
	// on with setOneFTPLog(false); any other value leaves the FTP settings untouched.
	switch (ftpLog.getValue ()) {
	case 0 :
	    miscPreferences.setDebugFTP (false);
	    break;   
	case 1 :
	    miscPreferences.setDebugFTP (true);
	    miscPreferences.setOneFTPLog (true);
	    break;   
	case 2 :
	    miscPreferences.setDebugFTP (true);
	    miscPreferences.setOneFTPLog (false);
	    break; 
	default:break;
	}

	// The timeout field goes back to milliseconds, so 30 becomes 30000, and it is saved only while
	// its field is still enabled after its status applies.
	ftpLog.timeout.applyStatus();
        if (ftpLog.timeout.getTextField().isEnabled()) {
            AppPreferenceProvider.getSOAPClientPreferenceProvider ().setTimeout (
                ftpLog.getTimeout ()*1000L);
        }

	// Checked stores the remembered mode piSuccess; cleared stores 0.
	if (processIncludes.isSelected()) {
	    miscPreferences.setProcessIncludes (piSuccess);
	} else {
	    miscPreferences.setProcessIncludes (0);	    
	}

        recursiveLabel.apply ();
        // A negative index means nothing is selected, and then nothing is saved.
        if (recursive.isEnabled ()) {
	    int idx = recursive.getSelectedIndex ();
	    if (idx >= 0) prefs.setAskIterate (idx);
        }

	// The trimmed encoding name is saved whichever radio button is chosen, and the default flag
	// saved next decides which one is used.
	miscPreferences.setCharacterEncoding(textfieldCharEncoding.getText().trim());
	miscPreferences.setDefaultEncoding(defaultEncodingButton.isSelected ());
	miscPreferences.setSendURLAsUTF8( sendURLAsUTF8Box.isSelected());			
	miscPreferences.setDefaultFileBackup (fileBackupBox.isSelected());
	
	miscPreferences.setJsTestLocation (jsTestControl.createRelativeLocation()); 
	
	miscPreferences.setReportDuplicateErrors(reportDuplicateErrorsBox.isSelected());
    }

    /**
     * Wraps the SSL update in a Runnable. If the SSL manager is not loaded yet, the Runnable is
     * handed to an SSLWaitDialog with this panel as its parent instead of being run here;
     * otherwise it runs at once on the calling thread.
     */
    private void applySSLPreferences () {
        Runnable r = new Runnable () {
            public void run () {
                prefs.getSecurityPreferences ().setSSLPreferences (trustAllCerts.isSelected (), useJavaCacerts.isSelected ());
            }
        };
        if (!SSLUtil.isSslManagerLoaded ()) {
            new SSLWaitDialog (r, this);
        }
        else {
            r.run ();
        }
    }

    /**
     * The script limit must parse as an int even if its field is disabled, and an empty encoding
     * switches the choice to the system default. Otherwise the name is checked by building an
     * InputStreamReader over System.in, which throws UnsupportedEncodingException for an unknown
     * name, and the reader is then discarded. Each failure shows an error dialog and returns
     * false.
     */
    public boolean isOkToClose () {
	String encode = textfieldCharEncoding.getText().trim();
	
	try {
	    Integer.parseInt(textfieldLimitScriptItems.getText());
	    if (encode.equals(""))
		defaultEncodingButton.setSelected(true);
	    if (!defaultEncodingButton.isSelected())
		new InputStreamReader(System.in, encode);
	    return true;
	} catch (NumberFormatException exception) {
	    JOptionPane.showMessageDialog(
		    this, 
		    STR_YOU_ENTERED_INVALID,
		    STR_ERROR,
		    JOptionPane.ERROR_MESSAGE);
	    return false;
	} catch (UnsupportedEncodingException e) {
	    JOptionPane.showMessageDialog(this, 
			WebtoolConstants.get("you.entered.an.unsupported", encode),
			STR_ERROR,
			JOptionPane.ERROR_MESSAGE);
	    return false;
	}
    }

    /**
     * Builds an editable combo of user-agent strings without repeats: an optional use-settings
     * label, the caller's choice, the saved agent, the application name and version, the compound
     * compatible string, the default agent and three browser strings, each added only if not
     * already present. Unless the selection below applies, the combo shows its first item.
     */
    public static JComboBox getAgentBox (WebtoolPreferences prefs,
					 String choice,
					 boolean addDefault)
    {
	Vector v = new Vector ();
	if (addDefault) v.addElement (STR_USE_WEB_KING_SETTINGS);

	WebtoolApp app = WebtoolApp.getWebtoolApp ();
	String agent = prefs.getAgentName ();

	// Application name passed through StringUtil.smush, then a slash and the application version.
	String WK = StringUtil.smush (app.getName ()) + "/" + app.getVersion ();
	// Filled from a localised template with the short Mozilla token, the smushed name, the agent
	// version and the os.name system property.
	String WK2 = WebtoolConstants.get (
	    "compatible.compound", 
	    NL_MOZILLA_4_0_SHORT, 
	    StringUtil.smush (app.getName ()),
	    app.getAgentVersion (), 
	    System.getProperty (NL_OS_NAME));
	String DEFAULT = WebtoolPreferences.getDefaultAgentName ();
	
	String IE = NL_MOZILLA_4_0;
	String IE6 = NL_MOZILLA_4_0_COMP;
	String NS = NL_MOZILLA_5_0;
			 
	// choice is added without a contains check, so with addDefault it lands at index 1, which the
	// selection below relies on.
	if (choice != null) v.addElement (choice);
	if (!v.contains (agent)) v.addElement (agent);
	if (!v.contains (WK)) v.addElement (WK);
	if (!v.contains (WK2)) v.addElement (WK2);
	if (!v.contains (DEFAULT)) v.addElement (DEFAULT);
	if (!v.contains (IE)) v.addElement (IE);
	if (!v.contains (IE6)) v.addElement (IE6);
	if (!v.contains (NS)) v.addElement (NS);

	JComboBox agentName = new JComboBox (v);
	agentName.setEditable (true);

	if (choice != null && addDefault) {
	    agentName.setSelectedIndex (1);
	}

	return agentName;
    }

    // lock, unlock
    public void lock() {
	// Locking and unlocking both go through setEnabled, so fields that depend on an option stay
	// disabled while that option is off.
	setEnabled (false);
    }
    public void unlock() {
	setEnabled (true);
    }
    /**
     * Each dependent field is enabled only when b is true and its controlling option is selected,
     * so unlocking does not, for example, enable the script limit field while unlimited is chosen.
     * agentName, mailHost and recursive are not set here; only their status labels are.
     */
    public void setEnabled(boolean b) {
	agentSetting.setEnabled(b);
	mailSetting.setEnabled(b);
	ftpLog.setEnabled(b);
        sslBorder.setEnabled (this, b);
	trustAllCerts.setEnabled(b);
	useJavaCacerts.setEnabled(b);
	repairPublish.setEnabled (b);
	processIncludes.setEnabled (b);
	recursiveLabel.setEnabled (b);
	scriptBorder.setEnabled(this, b);
	scriptExtensions.setEnabled(b);
	radiobLimitScriptItems.setEnabled(b);
	radiobNoLimitScriptItems.setEnabled(b);
	textfieldLimitScriptItems.setEnabled(
	    b && radiobLimitScriptItems.isSelected());
	loadJS.setEnabled (b);
	simulateJSEventsLabel.setEnabled (b && loadJS.isSelected ());
	simulateJSEvents.setEnabled (b && loadJS.isSelected ());
	pathBorder.setEnabled(this, b);
	radiobLimitPathCreation.setEnabled(b);
	radiobNoLimitPathCreation.setEnabled(b);
	textfieldLimitPathCreation.setEnabled(
	    b && radiobLimitPathCreation.isSelected());
	fileBackupBorder.setEnabled(this, b);
	fileBackupBox.setEnabled(b);    
	encodingBorder.setEnabled(this, b);
	defaultEncodingButton.setEnabled(b);
	charEncodingButton.setEnabled(b);
	textfieldCharEncoding.setEnabled(b
	    && charEncodingButton.isSelected());
	sendURLAsUTF8Box.setEnabled(b);
	reportDuplicateErrorsBorder.setEnabled(this, b);
    reportDuplicateErrorsBox.setEnabled(b);
    }
}
