/*
 * Builds the settings panel for a Verifier. It holds a check box that turns key store use on or
 * off, a combo box of the verifier's key store entries, and the options panel that the verifier's
 * options create. The constructor runs create, init and present in that order. apply writes the
 * widget state back to the verifier and its options.
 */
package webtool.xml.signature;

import com.ellelia.gui.HelpfulToolControl;

import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.SortedSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.xml.encryption.WSSecurityPanel;

/**
 * Constructs the panel that shows verifier's configuration.
 *
 */
public class VerifierControl extends HelpfulToolControl {

  /** Label of the check box that enables use of a key store. */
  private static final String STR_USE_KEY_STORE = WebtoolConstants.get("use.key.store"); //$NON-NLS-1$

  // Properties:
  private Verifier verifier;
  private JCheckBox keyStoreBox;
  private JComboBox keyStoreChoices;
  private WSSecurityPanel optionsPanel;

  /** Creates the control for the given verifier tool. */
  public VerifierControl(Verifier verifierTool) {
    super(verifierTool, "xverify.htm");

    verifier = verifierTool;

    // The order matters: init and present use the widgets that create builds.
    create();
    init();
    present();
  }

  private void create() {
    SortedSet set = verifier.getKeyStoreDatas();

    keyStoreBox = new JCheckBox(STR_USE_KEY_STORE);
    // If there is no key store data the combo box is empty, so apply later stores a null name.
    keyStoreChoices = (set != null ? new JComboBox(set.toArray()) : new JComboBox());

    optionsPanel = verifier.getOptions().createControl();

    // This listener keeps the combo box enabled only while the check box is ticked.
    keyStoreBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        keyStoreChoices.setEnabled(keyStoreBox.isSelected());
      }
    });
  }

  private void init() {
    keyStoreBox.setEnabled(verifier.isKeyStoreAvailable());
    // A disabled check box stays unticked even when the verifier asks for a key store.
    keyStoreBox.setSelected(keyStoreBox.isEnabled() && verifier.getUseKeyStore());
    if(verifier.getUseKeyStore()) {
      // On an uneditable combo box, a name that is not in the list leaves the selection unchanged.
      keyStoreChoices.setSelectedItem(verifier.getKeyStoreDataName());
    }

    // This is needed because the listener fires only when setSelected changes the state.
    keyStoreChoices.setEnabled(keyStoreBox.isSelected());
  }

  private void present() {
    c.anchor = GridBagConstraints.WEST;
    c.gridx = GridBagConstraints.RELATIVE;
    c.gridy = GridBagConstraints.RELATIVE;
    c.fill = GridBagConstraints.HORIZONTAL;
    // With weightx 0 the check box keeps its natural width, and the combo box takes the extra
    // width.
    c.weightx = 0;
    add(keyStoreBox, false);
    c.weightx = 1;
    add(keyStoreChoices, true);
    add(optionsPanel, true);

    c.fill = GridBagConstraints.BOTH;
    c.weighty = 1;
    // With weighty 1 the empty panel absorbs leftover height, so the rows stay at the top.
    add(new JPanel(), true); // bottom filler.
  }

  /** Applies all settings to verifier. */
  @Override
  public void apply() {
    super.apply();

    verifier.setUseKeyStore(keyStoreBox.isSelected());
    // The chosen name is saved even when key store use is off.
    verifier.setKeyStoreDataName((String)keyStoreChoices.getSelectedItem());

    optionsPanel.apply();
  }

  @Override
  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    // If no key store is available, the check box stays disabled even when enable is true.
    keyStoreBox.setEnabled(enable && verifier.isKeyStoreAvailable());
    keyStoreChoices.setEnabled(enable && keyStoreBox.isSelected());
    optionsPanel.setEnabled(enable);
  }

}
