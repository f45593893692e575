/*
 * Builds the Swing settings panel for an XML encryption tool and copies its choices back into the
 * tool. The mode panel, method control, signature-verification panel, header-layout panel,
 * element-selection panel and options panel are created in addSubpanels and stacked vertically.
 * actionChanged and setWSSMode share the encrypt/decrypt choice and the wssMode flag to decide
 * which panels are visible and which action the options object gets. apply writes every widget's
 * state back to the tool, and setEnabled switches the widgets on or off together.
 */
package webtool.xml.encryption;

import com.ellelia.gui.HelpfulToolControl;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.SortedSet;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;
import webtool.xml.security.WssHeaderLayout;

public class EncryptionControl extends HelpfulToolControl {


    private final static String STR_SECURITY_HEADER_LAYOUT = WebtoolConstants.get("security.header.layout");
    private final static String STR_ENCRYPTION_MODE = WebtoolConstants.get("encryption.mode");
    private final static String STR_ENCRYPT = WebtoolConstants.get("encrypt");
    private final static String STR_DECRYPT = WebtoolConstants.get("decrypt");
    private final static String STR_ENCRYPTION_OPTIONS = WebtoolConstants.get("ws.security.options");
    private final static String STR_SIGNATURE_VERIFICATION = WebtoolConstants.get("signature.verification");
    private final static String STR_KEY_STORE = WebtoolConstants.get("key.store");

    // component members
    private EncryptionTool encryptionTool;
    private EncryptionMethodControl encryptionMethodCcontrol;
    private JRadioButton encryptButton, decryptButton;
    private ElementSelectionData elementSelections;
    private ElementSelectionPanel elementSelectionPanel;
    private ElementSelectionModel model;
    private JPanel encryptionModePanel;
    private WSSecurityPanel wssPanel;
    private DisableableTitledBorder wssPanelBorder;
    private JCheckBox applyAllBox;
    private JPanel layoutPanel;
    private JLabel layoutLabel;
    private JComboBox layoutChoices;
    // start up outside WS-Security mode
    private boolean wssMode = false;

    private JCheckBox verifyKeyStoreEnableBox;
    private JComboBox verifyKeyStoreBox;
    private JPanel verifySignaturePanel;
    private DisableableTitledBorder verifySignaturePanelBorder;

    /**
     * Gray level shared by all three RGB channels of disabledBackgroundColor, giving the colour
     * (235, 235, 235).
     */
    protected static final int disabledGray = 235;

    public static Color disabledBackgroundColor = new Color(disabledGray, disabledGray, disabledGray);

    /**
     * Creates a new encryption control.
     */
    public EncryptionControl(EncryptionTool tool) {
        super(tool, "xencrypt.htm");
        encryptionTool = tool;

        // at this point encryptionTool is initialized
        actionChanged();
    }

    @Override
    protected void addSubpanels() {
        super.addSubpanels();

        // reset the tool from the base control
        encryptionTool = (EncryptionTool) this.tool;

        // The components below are stacked one per row in order: mode, method, signature
        // verification, header layout, element selection, then the options panel.
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.NORTH;
        add(getEncryptionModePanel(), true);

        // The method control is kept so that apply and setEnabled can reach it later.
        encryptionMethodCcontrol = (EncryptionMethodControl) encryptionTool.getEncryptionMethod().createControl();
        add(encryptionMethodCcontrol, true);

        add(getSignatureVerificationPanel(), true);
        add(getLayoutPanel(), true);
        add(getElementSelectionPanel(), true);
        wssPanel = encryptionTool.getOptions().createControl();
        wssPanelBorder = new DisableableTitledBorder(null, STR_ENCRYPTION_OPTIONS,
                TitledBorder.LEFT, TitledBorder.TOP);
        wssPanel.setBorder(wssPanelBorder);
        add(wssPanel, true);
        // A trailing empty panel with weighty 1.0 and BOTH fill takes up the spare vertical space,
        // so the real panels stay packed at the top.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        add(new JPanel(), true);
    }

    /**
     * Each call makes a new combo box, label and panel and overwrites the fields; the combo starts
     * at the tool's current WssHeaderLayout.
     */
    protected final JPanel getLayoutPanel() {
        layoutLabel = new JLabel(STR_SECURITY_HEADER_LAYOUT);
        layoutChoices = new JComboBox(WssHeaderLayout.values());
        layoutChoices.setSelectedItem(((EncryptionTool) tool).getCurrentLayout());

        layoutPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        DisableableTitledBorder layoutBorder = new DisableableTitledBorder(null, STR_SECURITY_HEADER_LAYOUT,
                TitledBorder.LEFT, TitledBorder.TOP);

        layoutPanel.setBorder(layoutBorder);
        layoutPanel.add(layoutLabel);
        layoutPanel.add(layoutChoices);

        return layoutPanel;
    }

    protected final JPanel getSignatureVerificationPanel() {
        SortedSet<String> set = encryptionTool.getKeyStoreDatas();
        // If the tool has no key store set, the combo box is empty, its selected item is null, and
        // apply then stores a null verifier name.
        verifyKeyStoreBox = (set != null) ? new JComboBox(set.toArray()) : new JComboBox();
        if (encryptionTool.getVerifierKeyStoreName() != null) {
            verifyKeyStoreBox.setSelectedItem(encryptionTool.getVerifierKeyStoreName());
        }
        // The combo box is usable only when this control is enabled and the tool's flag for the
        // verified key store is set, which matches enableVerifySignaturePanel.
        verifyKeyStoreBox.setEnabled(isEnabled() && (encryptionTool.getUseVerifiedKeyStoreData()));
        verifyKeyStoreEnableBox = new JCheckBox(STR_KEY_STORE);
        verifyKeyStoreEnableBox.setSelected(encryptionTool.getUseVerifiedKeyStoreData());
        verifyKeyStoreEnableBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // When the checkbox is toggled, the panel is re-enabled with the control's current
                // state, so the combo box follows the checkbox, e.g. enabled control plus ticked
                // box gives an active combo.
                enableVerifySignaturePanel(isEnabled());
            }
        });

        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        verifySignaturePanel = new JPanel(bag);
        verifySignaturePanelBorder = new DisableableTitledBorder(null, STR_SIGNATURE_VERIFICATION,
                TitledBorder.LEFT, TitledBorder.TOP);
        verifySignaturePanel.setBorder(verifySignaturePanelBorder);

        // first row
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(2, 2, 2, 2);

        c.weightx = 0.0;
        // The checkbox takes the next-to-last cell with no extra weight, and the combo after it
        // ends the row with weightx 1.0, so only the combo grows when the panel widens.
        c.gridwidth = GridBagConstraints.RELATIVE;
        bag.setConstraints(verifyKeyStoreEnableBox, c);
        verifySignaturePanel.add(verifyKeyStoreEnableBox);

        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(verifyKeyStoreBox, c);
        verifySignaturePanel.add(verifyKeyStoreBox);

        return verifySignaturePanel;
    }

    protected final JPanel getEncryptionModePanel() {
        EncryptionTool encryptionTool = (EncryptionTool) this.tool;

        GridBagLayout bag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        encryptionModePanel = new JPanel(bag);
        DisableableTitledBorder encryptionModeBorder = new DisableableTitledBorder(null, STR_ENCRYPTION_MODE,
                TitledBorder.LEFT, TitledBorder.TOP);
        encryptionModePanel.setBorder(encryptionModeBorder);

        c.weightx = 1.0;

        // Placing both radio buttons in a ButtonGroup makes them exclusive, so isSelected on one
        // is the inverse of the other.
        ButtonGroup group = new ButtonGroup();

        encryptButton = new JRadioButton(STR_ENCRYPT);
        group.add(encryptButton);
        SwingUtil.addComponent(encryptionModePanel, encryptButton, bag, c, 0, 0, 1, 1);

        decryptButton = new JRadioButton(STR_DECRYPT);
        group.add(decryptButton);
        SwingUtil.addComponent(encryptionModePanel, decryptButton, bag, c, 0, 1, 1, 1);

        // mode 0 is encrypt
        encryptButton.setSelected(encryptionTool.getEncryptionMode() == 0);

        // Any mode other than 0 selects decrypt.
        decryptButton.setSelected(!encryptButton.isSelected());

        encryptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionChanged();
            }
        });

        decryptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionChanged();
            }
        });

        return encryptionModePanel;
    }

    protected final JPanel getElementSelectionPanel() {
        EncryptionTool encryptionTool = (EncryptionTool) this.tool;

        // The panel is created only once, so later calls return the same panel with its model and
        // the tool's element data kept.
        if (elementSelectionPanel == null) {
            elementSelections = encryptionTool.getElementData();

            model = new ElementSelectionModel(elementSelections, 3);

            GridBagLayout bag = new GridBagLayout();

            elementSelectionPanel = new ElementSelectionPanel(model, bag);
            applyAllBox = elementSelectionPanel.getApplyAllCheck();
            // The checkbox is taken from the panel so that setEnabled can toggle it; apply reads
            // the state from the panel again.
            applyAllBox.setSelected(encryptionTool.getEncryptAll());
        }

        return elementSelectionPanel;
    }

    /**
     * This is called from the constructor and from both radio buttons, and it depends on the
     * panels from addSubpanels already existing.
     */
    protected final void actionChanged() {
        if (encryptButton == null) {
            AppLogger.firewall("encryptButton is null");
            return;
        }

        boolean encrypt = encryptButton.isSelected();
        // Example: in WS-Security mode with decrypt selected, the layout panel is hidden, the
        // verification panel is shown, and element selection is hidden; outside WS-Security mode
        // only element selection stays visible.
        layoutPanel.setVisible(encrypt && wssMode);
        verifySignaturePanel.setVisible(!encrypt && wssMode);
        elementSelectionPanel.setVisible(encrypt || !wssMode);

        WSSecurityOptions options = encryptionTool.getOptions();

        // option actions: 3 encrypts, 4 decrypts
        if (encrypt) {
            // After the action is set on the shared options object, setValues lets the options
            // panel pick up the change.
            options.setAction(3);
        } else {
            options.setAction(4);
        }
        wssPanel.setValues();
    }

    /**
     * Set WS-Security mode.
     */
    public void setWSSMode(boolean wssMode) {
        // The flag is stored first, so a later actionChanged uses the new mode even when the
        // panels below are not built yet.
        this.wssMode = wssMode;
        if (wssPanel == null) {
            AppLogger.firewall("Not wssPanel available");
        } else {
            wssPanel.setVisible(wssMode);
        }
        // With both the radio buttons and the element panel present, the element panel is visible
        // when encrypting or outside WS-Security mode; with the panel but no buttons, it is
        // visible only outside WS-Security mode; with no panel, nothing is changed.
        if (encryptButton != null || elementSelectionPanel == null) {
            if (elementSelectionPanel != null) {
                if (encryptButton == null) {
                    elementSelectionPanel.setVisible(!wssMode);
                } else {
                    elementSelectionPanel.setVisible(encryptButton.isSelected() || !wssMode);
                }
            }
        } else {
            elementSelectionPanel.setVisible(!wssMode);
        }
        // The layout and verification panels are changed only once all three components exist;
        // decryptButton.isSelected equals not encrypting because of the button group.
        if (encryptButton != null && verifySignaturePanel != null && layoutPanel != null) {
            layoutPanel.setVisible(encryptButton.isSelected() && wssMode);
            verifySignaturePanel.setVisible(decryptButton.isSelected() && wssMode);
        }
    }

    @Override
    public void apply() {
        super.apply();

        // The method control has to apply its own widgets before getMethod is read, or the tool
        // would receive the method as it was before the edit.
        encryptionMethodCcontrol.apply(); // first
        encryptionTool.setEncryptionMethod(encryptionMethodCcontrol.getMethod());

        wssPanel.apply();
        // mode 1 is decrypt, mode 0 is encrypt
        int mode = 1;

        if (encryptButton.isSelected())
            mode = 0;

        encryptionTool.setEncryptionMode(mode);
        // The selection data object obtained from the tool in getElementSelectionPanel is passed
        // back, so the tool receives the data the element panel has edited.
        encryptionTool.setElementSelections(elementSelections);
        JCheckBox encryptAllCheck = elementSelectionPanel.getApplyAllCheck();
        encryptionTool.setEncryptAll(encryptAllCheck.isSelected());
        encryptionTool.setCurrentLayout((WssHeaderLayout) layoutChoices.getSelectedItem());
        encryptionTool.setUseVerifiedKeyStoreData(verifyKeyStoreEnableBox.isSelected());
        // The selected item is stored as text with toString; an empty combo box clears the
        // verifier name to null.
        if (verifyKeyStoreBox.getSelectedItem() != null) {
            encryptionTool.setVerifierKeyStoreName(verifyKeyStoreBox.getSelectedItem().toString());
        } else {
            encryptionTool.setVerifierKeyStoreName(null);
        }

        elementSelectionPanel.apply();
    }

    /**
     * No checks are added beyond the base class, so validity is decided by super.isToolValid
     * alone.
     */
    @Override
    public boolean isToolValid() {
        if (!super.isToolValid())
            return false;

        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Each of these fields is assigned during panel building, so this is to be called only
        // after addSubpanels has run.
        encryptionMethodCcontrol.setEnabled(enabled);
        encryptButton.setEnabled(enabled);
        decryptButton.setEnabled(enabled);
        applyAllBox.setEnabled(enabled);
        wssPanel.setEnabled(enabled);
        wssPanelBorder.setEnabled(this, enabled);
        elementSelectionPanel.setEnabled(enabled);
        layoutChoices.setEnabled(enabled);
        layoutLabel.setEnabled(enabled);
        // The verification panel goes through its helper so that its combo box also depends on the
        // key store checkbox.
        enableVerifySignaturePanel(enabled);

    }

    /**
     * Used by setEnabled and the checkbox listener; the combo box is active only when enabled is
     * true and the key store checkbox is ticked.
     */
    private void enableVerifySignaturePanel(boolean enabled) {
        verifySignaturePanel.setEnabled(enabled);
        verifySignaturePanelBorder.setEnabled(this, enabled);
        verifyKeyStoreEnableBox.setEnabled(enabled);
        verifyKeyStoreBox.setEnabled(enabled && verifyKeyStoreEnableBox.isSelected());
    }
}
