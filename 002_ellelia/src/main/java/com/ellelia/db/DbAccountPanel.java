package com.ellelia.db;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.GuiConstants;
import com.ellelia.property.PropertyUserProvider;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.swing.FileInputControl;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.StringUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The Class DbAccountPanel edits the settings of a DB account.
 * 
 * 
 */
public class DbAccountPanel extends JPanel implements PropertyUserProvider, Applyable {
	
	/** The Constant STR_DATABASE_CONFIGURATION. */
	private static final String STR_DATABASE_CONFIGURATION = GuiConstants.get("database.configuration");
	
	/** The Constant STR_EXPORT_SETTINGS. */
	private static final String STR_EXPORT_SETTINGS = GuiConstants.get("export.configuration.settings");
	
	/** The Constant STR_FILE. */
	private static final String STR_FILE = GuiConstants.get("file2");
	
	/** The Constant STR_LOCAL. */
	private static final String STR_LOCAL = GuiConstants.get("local");
	
	/** The Constant STR_NAME. */
	private static final String STR_NAME = GuiConstants.get("name");
	
	/** The Constant STR_REFRESH_CONFIGURATION_SETTINGS. */
	private static final String STR_REFRESH_CONFIGURATION_SETTINGS = GuiConstants.get("refresh.configuration.settings");

	/** The Constant NL_PROPERTIES_EXT. */
	private static final String NL_PROPERTIES_EXT = "properties";	
	
	/** The Constant NL_PROPERTIES_FILES. */
	private static final String NL_PROPERTIES_FILES = "Properties Files";	
	
	/** The account. */
	private DbAccount account;

	/** The name field. */
	private JTextField nameField;   

	/** The db border. */
	private DisableableTitledBorder dbBorder;

	/** The keep disabled flag. */
	private boolean keepDisabled = false;
	
	/** The name label. */
	private JLabel nameLabel;
	
	/** The use imported button. */
	private JRadioButton useImportedButton;
	
	/** The use local button. */
	private JRadioButton useLocalButton;

	/** The config panel. */
	private DbConfigSettingsPanel configPanel;
	
	/** The fic. */
	private FileInputControl fic;
	
	/** The refresh data button. */	
	private JButton refreshDataButton;
	
	/** The export button. */	
	private JButton exportButton;
	
	/**
	 * Instantiates a new DB account panel.
	 * 
	 * @param anAccount
	 *            the an account
	 * @param useNameField
	 *            the use name field
	 */
	public DbAccountPanel(DbAccount anAccount, boolean useNameField) {
		// Each row ends with a component whose gridwidth is REMAINDER: the optional name row, file
		// radio and file input, local radio and settings panel, then the button row.
		account = anAccount;
		GridBagLayout bag = new GridBagLayout();
		setLayout(bag);
		dbBorder = new DisableableTitledBorder(STR_DATABASE_CONFIGURATION);
		setBorder(dbBorder);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		if (useNameField) {
			nameLabel = new JLabel(STR_NAME);
			bag.setConstraints(nameLabel, c);
			add(nameLabel);
			c.weightx = 1.0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			nameField = new JTextField(account.getName());
			// add Cut | Copy | Paste menu
			ClipboardUtil.addMenu(nameField);
			bag.setConstraints(nameField, c);
			add(nameField);
		}

		// The group makes the two radios exclusive. Their first selection comes from the account's
		// useImport flag.
		ButtonGroup bg = new ButtonGroup();
		useImportedButton = new JRadioButton(STR_FILE, account.getUseImport());
		useImportedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes true while the file radio is selected, which enables the file control and
				// disables the local settings panel.
				updateRadioButtionOptions(useImportedButton.isSelected());
			}
		});
		bg.add(useImportedButton);
		c.weightx = 0.0;
		c.gridwidth = 1;
		bag.setConstraints(useImportedButton, c);
		add(useImportedButton);
		fic = getFileInputControl();
		fic.setEnabled(account.getUseImport());
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(fic, c);
		add(fic);

		useLocalButton = new JRadioButton(STR_LOCAL, !account.getUseImport());
		useLocalButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes false when the local radio is selected, which gives the opposite
				// enabling.
				updateRadioButtionOptions(!useLocalButton.isSelected());
			}
		});
		bg.add(useLocalButton);
		c.weightx = 0.0;
		c.gridwidth = 1;
		bag.setConstraints(useLocalButton, c);
		add(useLocalButton);
		configPanel = new DbConfigSettingsPanel(account);
		configPanel.setEnabled(!account.getUseImport());
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bag.setConstraints(configPanel, c);
		add(configPanel);

		refreshDataButton = new JButton(STR_REFRESH_CONFIGURATION_SETTINGS);
		refreshDataButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Reloads from the file already stored in the account. A path typed into the
					// field takes effect only after apply.
					account.attemptLoadProperties();
				}
				catch (IOException ioe) {
					AppLogger.logException(ioe);
				}
			}
		});

		exportButton = new JButton(STR_EXPORT_SETTINGS);
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new StickyFileChooser();
				chooser.setFileFilter(new ExtensionFileFilter(NL_PROPERTIES_EXT, NL_PROPERTIES_FILES));
				if (chooser.showSaveDialog(App.getAppConsole()) == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					try {
						// Applied first so the export holds the values shown in the panel. The
						// export always writes the local settings, whichever radio is selected.
						apply();
						// For example, a chosen file named db becomes db.properties.
						file = FileUtil.addMissingExtension(file, NL_PROPERTIES_EXT);
						account.attemptSaveProperties(file);
					} catch (IOException ioe) {
						AppLogger.logException(ioe);
					}
				}
			}
		});
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.add(refreshDataButton);
		buttonsPanel.add(exportButton);
		bag.setConstraints(buttonsPanel, c);
		add(buttonsPanel);
	}

	/**
	 * Gets the file input control.
	 * 
	 * @return the file input control
	 */
	private FileInputControl getFileInputControl() {
		FileInputControl ret = new FileInputControl(account.getPropertiesFile(), account, "") {
			protected void configureChooser(BaseLocationChooser chooser) {
				chooser.setFileFilter(new ExtensionFileFilter(NL_PROPERTIES_EXT, NL_PROPERTIES_FILES));
			}
			protected String getTCMPath() {
				return NL_PROPERTIES_EXT;
			}
		};
		return ret;
	}

	/**
	 * Gets the account.
	 * 
	 * @return the account
	 */
	public DbAccount getAccount() {
		// Applies pending UI edits on every call, so getting the account also changes it.
		configPanel.apply();
		updateAccount();
		return account;
	}

	/**
	 * Sets the enabled.
	 * 
	 * @param enable
	 *            the enable
	 */
	public void setEnabled(boolean enable) {
		// keepDisabled overrides enable. The file control and settings panel also follow the
		// account's stored useImport flag, not the radio selection, until apply has run.
		boolean adjustedEnabled = enable && !keepDisabled;
		if (nameField != null) {
			nameField.setEnabled(adjustedEnabled);
			// nameLabel exists exactly when nameField does, since both are created only with
			// useNameField.
			nameLabel.setEnabled(adjustedEnabled);
		}
		dbBorder.setEnabled(this, adjustedEnabled);

		useImportedButton.setEnabled(adjustedEnabled);
		useLocalButton.setEnabled(adjustedEnabled);
		refreshDataButton.setEnabled(adjustedEnabled);
		exportButton.setEnabled(adjustedEnabled);
		fic.setEnabled(adjustedEnabled && account.getUseImport());
		configPanel.setEnabled(adjustedEnabled && !account.getUseImport());
	}

	/**
	 * Sets the component/panel to stay disabled, no matter what is recommended towards it.
	 * 
	 * @param keepDisabled
	 *            a boolean flag
	 */
	public void setKeepDisabled(boolean keepDisabled) {
		// This does not change the current enabled state itself; call setEnabled afterwards.
		this.keepDisabled = keepDisabled;
	}

	/**
	 * @see PropertyUserProvider#getPropertyUsers()
	 */
	public Vector getPropertyUsers() {
		Vector users = new Vector();
		users.add(account);
		return users;
	}

	/**
	 * Apply the changes made in the GUI to the account.
	 */
	public void apply() {
		configPanel.apply();
		updateAccount();
	}

	/**
	 * Updates the properties in the account instance to match the current UI fields
	 */
	public void updateAccount() {
		if (nameField != null) {
			// setName turns a blank name into null.
			account.setName(nameField.getText());
		}

		if (fic != null) {
			// check to see if the properties file is empty, if it is, set it to null
			RelativeLocation loc = StringUtil.hasContent(fic.getText()) ? fic.createRelativeLocation() : null;
			account.setPropertiesFile(loc);
		}

		// Taken from the radio state, so an unapplied radio change is lost if apply is not called.
		account.setUseImport(useImportedButton.isSelected());
	}	

	/**
	 * Update radio buttion options.
	 * 
	 * @param enable
	 *            the enable
	 */
	private void updateRadioButtionOptions(boolean enable) {
		fic.setEnabled(enable);
		configPanel.setEnabled(!enable);
	}
}
