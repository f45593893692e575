/*
 * Shows a policy configuration's assertion tree above a row of Import, Save, Save As and Reload
 * buttons, and writes the configuration to disk. Save requests from the buttons or from
 * promptToSave end in savePolicyConfiguration(File), which uses the configuration's own file when
 * it has one and otherwise asks for one in a file chooser. Each successful save reloads the tree,
 * refreshes the result window's name if one is attached, and shows a saved message. The result
 * window is attached separately through setResultWindow and may be null, so each use checks for it
 * first.
 */
package webtool.policy.gui;

import com.ellelia.file.FileUtil;
import com.ellelia.gui.GradientPanel;
import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.wizard.CompositeWizardContainerFactory;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.util.AppLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.policy.PolicyConfiguration;
import webtool.policy.PolicyConfigurationFileOpener;

public class PolicyConfigurationControl extends GradientPanel {

	private static final String STR_IMPORT_RULES = WebtoolConstants.get("import.rules"); //$NON-NLS-1$
	private static final String NL_IMPORT_WIZARD = "Import Wizard"; //$NON-NLS-1$
	private static final String STR_RELOAD = WebtoolConstants.get("reload"); //$NON-NLS-1$
	private static final String STR_SAVE = WebtoolConstants.get("save"); //$NON-NLS-1$
	private static final String STR_SAVE_AS = WebtoolConstants.get("save.as2"); //$NON-NLS-1$

	/**
	 * The same configuration object is passed to the tree panel and to the import wizard model,
	 * and every save writes it.
	 */
	private PolicyConfiguration policyConfig;
	
	private JButton importButton;
	private JButton reloadButton;
	private JButton saveButton;
	private JButton saveAsButton;
	/**
	 * This stays null until setResultWindow is called, and while it is null the name refresh and
	 * close steps are skipped.
	 */
	private PolicyConfigurationWindow resultWindow;

	private PolicyAssertionTreeSelectionPanel treeSelectionPanel;
	
	public PolicyConfigurationControl(PolicyConfiguration policyConfig) {
		super(new GridBagLayout());
		this.policyConfig = policyConfig;
		
		// The tree panel fills the first row, spans all columns and takes all extra space, because
		// both weights are 1 and fill is BOTH.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		treeSelectionPanel = new PolicyAssertionTreeSelectionPanel(policyConfig, this);
		add(treeSelectionPanel, constraints);

		// The insets are set only after the tree panel is added, so only the buttons get the
		// 2-pixel margin; GridBagLayout keeps its own copy of the constraints at each add.
		constraints.insets.left = 2;
		constraints.insets.right = 2;
		constraints.insets.top = 2;
		constraints.insets.bottom = 2;

		// The buttons go in the second row and do not stretch, and each takes one cell until
		// Reload, which uses REMAINDER to end the row.
		constraints.gridy += 1;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;
		
		constraints.anchor = GridBagConstraints.LINE_START;
		importButton = new JButton(STR_IMPORT_RULES);
		importButton.setMnemonic('I');
		add(importButton, constraints);
		
		saveButton = new JButton(STR_SAVE);
		saveButton.setMnemonic('S');
		add(saveButton, constraints);
		
		saveAsButton = new JButton(STR_SAVE_AS);
		saveAsButton.setMnemonic('A');
		add(saveAsButton, constraints);
		
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		reloadButton = new JButton(STR_RELOAD);
		reloadButton.setMnemonic('R');
		add(reloadButton, constraints);
		
		// add actions to components
		reloadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				treeSelectionPanel.reload();
			}			
		});
		
		importButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				
				PolicyAssertionImportWizardModel model = new PolicyAssertionImportWizardModel(policyConfig);
				CompositeWizardContainerFactory factory = new CompositeWizardContainerFactory(new SwingPolicyAssertionWizardContainerFactory());
				new WizardDialog(WebtoolApp.getAppConsole(), PolicyConfigurationControl.NL_IMPORT_WIZARD, model, factory);
				// The tree is reloaded after the wizard dialog is created, so that it shows the
				// configuration the wizard model was given.
				treeSelectionPanel.reload();
			}
			
		});

		saveButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				savePolicyConfiguration();
			}
			
		});

		saveAsButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				saveWithFileDialog();
			}
			
		});
	}
	
	public PolicyConfiguration getPolicyConfiguration() {
		return policyConfig;
	}
	
	public void setResultWindow(PolicyConfigurationWindow resultWindow) {
		this.resultWindow = resultWindow;
	}
	
	/**
	 * A true result means the caller may go on. Yes returns the save result, No returns true
	 * without saving, and Cancel returns false. Closing the dialog gives CLOSED_OPTION (-1), which
	 * matches neither test, so it also returns true.
	 */
	public boolean promptToSave() {
		int choice = JOptionPane.showConfirmDialog(WebtoolApp.getAppConsole(), WebtoolConstants.get("save.compound2", policyConfig.getName()), WebtoolApp.getAppName(), JOptionPane.YES_NO_CANCEL_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
		if (choice == JOptionPane.YES_OPTION) {
			return savePolicyConfiguration();
		} else if (choice == JOptionPane.CANCEL_OPTION) {
			return false;
		} // else no, so drop through
		return true;
	}

	public boolean savePolicyConfiguration() {
		// A configuration that has no file yet goes through the Save As dialog instead.
		if (policyConfig.getFile() != null) {
			return savePolicyConfiguration(policyConfig.getFile());
		} else {
			return saveWithFileDialog();
		}
	}
	
	/**
	 * This returns false when the dialog is cancelled or no file is selected. Only one file can be
	 * picked, and only the policy file filter is offered.
	 */
	public boolean saveWithFileDialog() {
	    StickyFileChooser fileChooser = new StickyFileChooser();
	    fileChooser.setMultiSelectionEnabled(false);
	    fileChooser.setAcceptAllFileFilterUsed(false);
	    fileChooser.setFileFilter(PolicyConfigurationFileOpener.getDefaultFileFilter());
	    if (fileChooser.showSaveDialog(WebtoolApp.getWebtoolApp().getWebtoolConsole()) == StickyFileChooser.APPROVE_OPTION
				&& fileChooser.getSelectedFile() != null) {
	    	return savePolicyConfiguration(fileChooser.getSelectedFile());
		} else {
	    	return false;
	    }
	}
	
	public boolean savePolicyConfiguration(File f) {
	    // The policy extension is added when it is missing, so choosing "rules" writes "rules"
	    // plus that extension.
	    f = FileUtil.addMissingExtension(f, PolicyConfigurationFileOpener.getExtension());
	    try {
	    	policyConfig.save(f);
	    	// The reload, the name refresh and the message run only after save returns normally;
	    	// any listed exception skips them and the method returns false.
	    	treeSelectionPanel.reload();
		    if (resultWindow != null) {
			    resultWindow.updateName();
		    }
		    WebtoolApp.showSavedMessage(f);
		    return true;    
		} catch (IOException ex) {
		    // Only an IOException is wrapped in the localized saving message, while the other
		    // three failures show their raw message.
		    AppLogger.showMessage(WebtoolConstants.get("exception.saving.file.compound", ex.getMessage()), 0); //$NON-NLS-1$
		} catch (ParserConfigurationException ex) {
		    AppLogger.showMessage(ex.getMessage(), 0);
		} catch (DOMException ex) {
		    AppLogger.showMessage(ex.getMessage(), 0);
		} catch (SAXException ex) {
		    AppLogger.showMessage(ex.getMessage(), 0);
		}
		return false;
	}
	
	public void close() {
		// The result window is closed only if one is attached and it reports that it is ready to
		// close.
		if (resultWindow != null && resultWindow.isReadyToClose()) {
			resultWindow.close();
		}
	}
}
