/*
 * Edits the browser-testing preferences: the browser executable, two ports, seven timeouts, a
 * debug flag, the content-fetch mode and the binary-file filters. The constructor copies the
 * current values from BrowserTestingPreferences into Swing fields in initComponents, and
 * layoutComponents then stacks those fields into titled sections. apply() later reads the fields
 * back and writes the values into the same preferences object. Timeouts are stored in milliseconds
 * but shown in whole seconds, so each is divided by 1000 on load and multiplied by 1000 on save.
 * When an AjaxTestConfiguration tool is registered, the executable is also read from it and
 * written back to it.
 */
package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.app.Preferences;
import com.ellelia.gui.PreferencesPanel;
import com.ellelia.gui.TextFieldPanel;
import com.ellelia.swing.IntegerTextField;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import webtool.app.BrowserTestingPreferences;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.gui.welcome.AjaxTestConfiguration;
import webtool.tool.gui.ExecutableFileChooserPanel;

/**
 * Implements Lockable so callers can disable the panel; lock and unlock only toggle this
 * container's own enabled state.
 */
public class BrowserTestingPrefsPanel extends PreferencesPanel
	implements Lockable	{
	
	/**
	 * Label and section titles, each looked up once by key from WebtoolConstants when the class
	 * loads.
	 */
	private static final String STR_ALLOWABLE_BINARY_FILES = WebtoolConstants.get("allowable.binary.files");
	private static final String STR_ASYNCHRONOUS_REQUEST_TIMEOUT = WebtoolConstants.get("asynchronous.request.timeout");
	private static final String STR_BROWSER_TIMEOUT_SETTINGS = WebtoolConstants.get("browser.timeout.settings");
	private static final String STR_BROWSER_COMMUNICATION_PORT = WebtoolConstants.get("browser.communication.port");
	private static final String STR_CONTENT_FETCH_OPTIONS = WebtoolConstants.get("content.fetch.options");
	private static final String STR_DEBUG_OPTIONS = WebtoolConstants.get("debug.options");
	private static final String STR_ELEMENT_TIMEOUT = WebtoolConstants.get("element.timeout");
	private static final String STR_FILE_EXTENSIONS = WebtoolConstants.get("file.extensions");
	private static final String STR_FIREFOX_EXECUTABLE_PATH = WebtoolConstants.get("firefox.executable.path");
	private static final String STR_GET_SOURCE_PLAYBACK = WebtoolConstants.get("get.source.playback");
	private static final String STR_GET_SOURCE_RECORDING = WebtoolConstants.get("get.source.recording");
	private static final String STR_HTTP_TRAFFIC_TIMEOUT = WebtoolConstants.get("http.traffic.timeout");
	private static final String STR_MIME_TYPES = WebtoolConstants.get("mime.types");
	private static final String STR_PAGE_LOAD_TIMEOUT = WebtoolConstants.get("page.load.timeout");
	private static final String STR_PRINT_DEBUGGING_INFO = WebtoolConstants.get("print.debug.info");
	private static final String STR_PORT_SETTINGS = WebtoolConstants.get("port.settings");
	private static final String STR_PROXY_PORT = WebtoolConstants.get("proxy.port");
	private static final String STR_SCRIPT_DIALOG_TIMEOUT = WebtoolConstants.get("script.dialog.timeout");
	private static final String STR_STARTUP_TIMEOUT = WebtoolConstants.get("startup.timeout");
	private static final String STR_USERACTION_TIMEOUT = WebtoolConstants.get("user.action.timeout");
	private static final String STR_WAIT_CONDITION_TIMEOUT_SETTINGS = WebtoolConstants.get("wait.condition.timeout.settings");
	
	private ExecutableFileChooserPanel ffExePanel;
	private TextFieldPanel ffPortPanel;
	private TextFieldPanel proxyPortPanel;
	private JLabel readyWaitTimeLabel;
	private JLabel userActionWaitTimeLabel;
	private JLabel pageLoadTimeoutLabel;
	private JLabel asyncRequestTimeoutLabel;
	private JLabel elementTimeoutLabel;
	private JLabel dialogTimeoutLabel;
	private JLabel httpTrafficTimeoutLabel;
	private JLabel extensionsLabel;
	private JLabel mimeTypesLabel;
	/**
	 * Timeout inputs, all holding whole seconds; apply() multiplies each value by 1000 before
	 * storing it.
	 */
	private IntegerTextField readyWaitTimePanel;
	private IntegerTextField userActionWaitTimePanel;
	private IntegerTextField pageLoadTimeoutField;
	private IntegerTextField asyncRequestTimeoutField;
	private IntegerTextField elementTimeoutField;
	private IntegerTextField dialogTimeoutField;
	private IntegerTextField httpTrafficTimeoutField;
	/**
	 * The two fetch checkboxes map to separate bits of the HTML content fetch mode, decoded in
	 * initComponents and rebuilt in apply().
	 */
	private JCheckBox debugBox;
	private JCheckBox fetchDuringRecordingBox;
	private JCheckBox fetchDuringPlaybackBox;
	private JTextField extensionsField;
	private JTextField mimeTypesField;
	
	/**
	 * Browser-testing section of the application preferences; it is read in initComponents and
	 * written only in apply(), so edits stay in the fields until apply() runs.
	 */
	private BrowserTestingPreferences prefs;
	
	
	/**
	 * Uses the application-wide preferences, which must be a WebtoolPreferences or the cast in the
	 * other constructor throws ClassCastException.
	 */
	public BrowserTestingPrefsPanel() {
		this(App.getApp().getPreferences());
	}
	
	public BrowserTestingPrefsPanel(Preferences prefs) {
		this.prefs = ((WebtoolPreferences)prefs).getBrowserTestingPreferences();
		// initComponents must run first, because layoutComponents adds the components it creates
		// and would otherwise be handed null fields.
		initComponents();
		layoutComponents();
	}
	
	private void initComponents() {
		// Stays null when no AjaxTestConfiguration is registered, so the chooser then receives
		// null as its option list.
		Vector<String> options = null;
		
		// offer the browser executable from the Welcome configuration as an option
		AjaxTestConfiguration config = 
			(AjaxTestConfiguration)WebtoolApp.getWebtoolApp().lookupTool(AjaxTestConfiguration.class);
		if (config!=null) {
			options = new Vector<String>();
			options.add(config.getBrowserExecutable());
		}
		
		// Starts from the stored executable path, with the configuration's executable, when there
		// is one, as the single extra choice.
		ffExePanel = new ExecutableFileChooserPanel(
			prefs.getFirefoxExecutablePath(), options, false, false);
		
		// Ports are shown as plain text; apply() parses them back into integers.
		ffPortPanel = new TextFieldPanel(
			STR_BROWSER_COMMUNICATION_PORT,
			String.valueOf(prefs.getFirefoxCommunicatorPort()));
		
		proxyPortPanel = new TextFieldPanel(
			STR_PROXY_PORT, String.valueOf(prefs.getDefaultProxyPort()));
		
		readyWaitTimeLabel = new JLabel(STR_STARTUP_TIMEOUT);
		readyWaitTimePanel = new IntegerTextField();
		// Integer division turns stored milliseconds into whole seconds, so 1500 shows as 1 and
		// apply() then saves it back as 1000.
		readyWaitTimePanel.setText(prefs.getDefaultReadyWaitTime()/1000);
		userActionWaitTimeLabel = new JLabel(STR_USERACTION_TIMEOUT);
		userActionWaitTimePanel = new IntegerTextField();
		userActionWaitTimePanel.setText(prefs.getDefaultUserActionResponseWaitTime()/1000);
		pageLoadTimeoutLabel = new JLabel(STR_PAGE_LOAD_TIMEOUT);
		pageLoadTimeoutField = new IntegerTextField();
		pageLoadTimeoutField.setText(prefs.getPageLoadDelayTimeout()/1000);
		asyncRequestTimeoutLabel = new JLabel(STR_ASYNCHRONOUS_REQUEST_TIMEOUT);
		asyncRequestTimeoutField = new IntegerTextField();
		asyncRequestTimeoutField.setText(prefs.getAsyncRequestDelayTimeout()/1000);
		elementTimeoutLabel = new JLabel(STR_ELEMENT_TIMEOUT);
		elementTimeoutField = new IntegerTextField();
		elementTimeoutField.setText(prefs.getElementDelayTimeout()/1000);
		dialogTimeoutLabel = new JLabel(STR_SCRIPT_DIALOG_TIMEOUT);
		dialogTimeoutField = new IntegerTextField();
		dialogTimeoutField.setText(prefs.getDialogDelayTimeout()/1000);
		httpTrafficTimeoutLabel = new JLabel(STR_HTTP_TRAFFIC_TIMEOUT);
		httpTrafficTimeoutField = new IntegerTextField();
		httpTrafficTimeoutField.setText(prefs.getHttpTrafficDelayTimeout()/1000);
		
		debugBox = new JCheckBox(STR_PRINT_DEBUGGING_INFO, prefs.getPrintDebugInfo());
		// fetch mode bits: 1 = during recording, 2 = during playback
		fetchDuringRecordingBox = new JCheckBox(
			STR_GET_SOURCE_RECORDING,
			(prefs.getHtmlContentFetchMode()&1)>0);
		// A stored mode of 3 checks both boxes, 2 checks only playback and 0 checks neither; bits
		// other than 1 and 2 play no part in either test.
		fetchDuringPlaybackBox = new JCheckBox(
			STR_GET_SOURCE_PLAYBACK,
			(prefs.getHtmlContentFetchMode()&2)>0);
		
		extensionsLabel = new JLabel(STR_FILE_EXTENSIONS);
		extensionsField = new JTextField();
		// A null filter leaves the field empty, and apply() then stores the field's empty text
		// rather than null.
		String extensions = prefs.getAllowableBinaryExtensions();
		if (extensions!=null)
			extensionsField.setText(extensions);
		mimeTypesLabel = new JLabel(STR_MIME_TYPES);
		mimeTypesField = new JTextField();
		String mimeTypes = prefs.getAllowableBinaryMimeTypes();
		if (mimeTypes!=null)
			mimeTypesField.setText(mimeTypes);
	}
	
	private void layoutComponents() {
		// Sections stack in one column: gridx stays 0, gridy grows by one per section, and weightx
		// 1 with horizontal fill lets every section span the full width.
		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		
		JPanel exePanel = new JPanel(new BorderLayout());
		exePanel.setBorder(new TitledBorder(STR_FIREFOX_EXECUTABLE_PATH));
		exePanel.add(ffExePanel, BorderLayout.CENTER);
		this.add(exePanel, c);
		
		c.gridy++;
		
		// The proxy port sits above the browser communication port in a two-row grid.
		JPanel portPanel = new JPanel(new GridLayout(2, 1));
		portPanel.add(proxyPortPanel);
		portPanel.add(ffPortPanel);
		TitledBorder portSettingsBorder = new TitledBorder(STR_PORT_SETTINGS);
		portPanel.setBorder(portSettingsBorder);
		this.add(portPanel, c);
		
		c.gridy++;
		
		JPanel browserTimeoutPanel = new JPanel(new GridBagLayout());
		GridBagConstraints inner = new GridBagConstraints();		
		inner.gridx = 0;
		inner.gridy = 0;
		// In each inner grid the label column keeps weightx 0 and the field column gets weightx 1,
		// so extra width goes to the input fields.
		inner.weightx = 0.0;
		inner.fill = GridBagConstraints.HORIZONTAL;
		browserTimeoutPanel.add(readyWaitTimeLabel, inner);
		inner.gridx++;
		inner.weightx = 1;
		browserTimeoutPanel.add(readyWaitTimePanel, inner);
		inner.gridx = 0;
		inner.gridy++;
		inner.weightx = 0.0;
		browserTimeoutPanel.add(userActionWaitTimeLabel, inner);
		inner.gridx++;
		inner.weightx = 1;
		browserTimeoutPanel.add(userActionWaitTimePanel, inner);
		inner.gridx = 0;
		inner.gridy++;
		inner.weightx = 0.0;
		
		TitledBorder timeoutSettingsBorder = new TitledBorder(STR_BROWSER_TIMEOUT_SETTINGS);
		browserTimeoutPanel.setBorder(timeoutSettingsBorder);
		this.add(browserTimeoutPanel, c);
		
		c.gridy++;
		
		JPanel delayTimeoutPanel = new JPanel(new GridBagLayout());
		// A fresh GridBagConstraints keeps gridy and weightx from carrying over from the previous
		// section, so rows start again at 0.
		inner = new GridBagConstraints();		
		inner.gridx = 0;
		inner.gridy = 0;
		inner.weightx = 0.0;
		inner.fill = GridBagConstraints.HORIZONTAL;
		delayTimeoutPanel.add(pageLoadTimeoutLabel, inner);
		inner.gridx++;
		inner.weightx = 1;
		delayTimeoutPanel.add(pageLoadTimeoutField, inner);
		inner.gridx = 0;
		inner.gridy++;
		inner.weightx = 0.0;
		delayTimeoutPanel.add(asyncRequestTimeoutLabel, inner);
		inner.gridx++;
		inner.weightx = 1;
		delayTimeoutPanel.add(asyncRequestTimeoutField, inner);
		inner.gridx = 0;
		inner.gridy++;
		inner.weightx = 0.0;
		delayTimeoutPanel.add(elementTimeoutLabel, inner);
		inner.gridx++;
		inner.weightx = 1;
		delayTimeoutPanel.add(elementTimeoutField, inner);
		inner.gridx = 0;
		inner.gridy++;
		inner.weightx = 0.0;
		delayTimeoutPanel.add(dialogTimeoutLabel, inner);
		inner.gridx++;
		inner.weightx = 1;
		delayTimeoutPanel.add(dialogTimeoutField, inner);
		inner.gridx = 0;
		inner.gridy++;
		inner.weightx = 0.0;
		delayTimeoutPanel.add(httpTrafficTimeoutLabel, inner);
		inner.gridx++;
		inner.weightx = 1;
		delayTimeoutPanel.add(httpTrafficTimeoutField, inner);
		
		TitledBorder delayTimeoutSettingsBorder = new TitledBorder(STR_WAIT_CONDITION_TIMEOUT_SETTINGS);
		delayTimeoutPanel.setBorder(delayTimeoutSettingsBorder);
		this.add(delayTimeoutPanel, c);
		
		c.gridy++;
		
		JPanel debugPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		debugPanel.setBorder(new TitledBorder(STR_DEBUG_OPTIONS));
		debugPanel.add(debugBox);
		this.add(debugPanel, c);
		
		c.gridy++;
		
		// Both fetch checkboxes share one left-aligned row.
		JPanel fetchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fetchPanel.setBorder(new TitledBorder(STR_CONTENT_FETCH_OPTIONS));
		fetchPanel.add(fetchDuringRecordingBox);
		fetchPanel.add(fetchDuringPlaybackBox);
		this.add(fetchPanel, c);
		
		c.gridy++;
		
		JPanel binaryFilterPanel = new JPanel(new GridBagLayout());
		binaryFilterPanel.setBorder(new TitledBorder(STR_ALLOWABLE_BINARY_FILES));
		inner = new GridBagConstraints();
		inner.gridx = 0;
		inner.gridy = 0;
		inner.weightx = 0.0;
		inner.fill = GridBagConstraints.HORIZONTAL;
		binaryFilterPanel.add(extensionsLabel, inner);
		inner.gridx++;
		inner.weightx = 1;
		binaryFilterPanel.add(extensionsField, inner);
		inner.gridx = 0;
		inner.gridy++;
		inner.weightx = 0.0;
		binaryFilterPanel.add(mimeTypesLabel, inner);
		inner.gridx++;
		inner.weightx = 1;
		binaryFilterPanel.add(mimeTypesField, inner);
		
		this.add(binaryFilterPanel, c);		
	}

	@Override
	public void lock() {
		this.setEnabled(false);
	}
	
	@Override
	public void unlock() {
		this.setEnabled(true);
	}
	
	@Override
	public void apply() {
		// The selected item becomes the stored executable path, while the configuration below gets
		// the first item of the chooser's list, or null when the list is empty.
		prefs.setFirefoxExecutablePath(ffExePanel.getSelectedItem());
		
		// save the browser executable path in WELCOME preferences as well
		AjaxTestConfiguration config = 
			(AjaxTestConfiguration)WebtoolApp.getWebtoolApp().lookupTool(AjaxTestConfiguration.class);
		if (config!=null) {
			Vector<String> executables = ffExePanel.getAllItems();
			String browserExecutable = !executables.isEmpty() ? executables.firstElement() : null;
			config.setBrowserExecutable(browserExecutable);
		}
		
		// Each port is parsed on its own: text such as "80a" is logged, that port keeps its
		// previous value, and the rest of apply() still runs.
		try {
			prefs.setDefaultProxyPort(Integer.parseInt(proxyPortPanel.getText()));
		} catch (NumberFormatException e) {
			AppLogger.logException(e);
		}
		try {
			prefs.setFirefoxCommunicatorPort(Integer.parseInt(ffPortPanel.getText()));
		} catch (NumberFormatException e) {
			AppLogger.logException(e);
		}
		// Converts seconds back to milliseconds, so 30 becomes 30000.
		prefs.setDefaultReadyWaitTime(readyWaitTimePanel.getInt()*1000);
		prefs.setDefaultUserActionResponseWaitTime(userActionWaitTimePanel.getInt() * 1000);
		prefs.setPrintDebugInfo(debugBox.isSelected());
		
		// Rebuilds the mode from the boxes: recording alone gives 1, playback alone gives 2, and
		// both give 3.
		int fetchMode = 0;
		fetchMode |= (fetchDuringRecordingBox.isSelected() ? 1 : 0);
		fetchMode |= (fetchDuringPlaybackBox.isSelected() ? 2 : 0);
		prefs.setHtmlContentFetchMode(fetchMode);
		
		prefs.setPageLoadDelayTimeout(pageLoadTimeoutField.getInt() * 1000);
		prefs.setAsyncRequestDelayTimeout(asyncRequestTimeoutField.getInt() * 1000);
		prefs.setElementDelayTimeout(elementTimeoutField.getInt() * 1000);
		prefs.setDialogDelayTimeout(dialogTimeoutField.getInt() * 1000);
		prefs.setHttpTrafficDelayTimeout(httpTrafficTimeoutField.getInt() * 1000);
		
		// Filters are stored exactly as typed, with no trimming or splitting.
		prefs.setAllowableBinaryExtensions(extensionsField.getText());
		prefs.setAllowableBinaryMimeTypes(mimeTypesField.getText());
	}

}
