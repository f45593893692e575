/*
 * Builds the settings panel for a Signer tool and copies the user's choices back to it.
 * addSubpanels stacks five sub-panels (key store, algorithm, header layout, element selection,
 * WS-Security options) and then a stretching filler, each seeded from the Signer's current values.
 * The controls are kept in fields that apply and setEnabled read, so both need addSubpanels to
 * have run first or they meet null fields. apply writes every choice back into the Signer in one
 * pass.
 */
package webtool.xml.signature;

import com.ellelia.gui.HelpfulToolControl;
import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.swing.SwingUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.SortedSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.xml.encryption.ElementSelectionData;
import webtool.xml.encryption.ElementSelectionModel;
import webtool.xml.encryption.ElementSelectionPanel;
import webtool.xml.encryption.WSSecurityOptions;
import webtool.xml.encryption.WSSecurityPanel;
import webtool.xml.security.WssHeaderLayout;

public class SignerControl
  extends HelpfulToolControl
{
  private static final String STR_SECURITY_HEADER_LAYOUT = 
    WebtoolConstants.get("security.header.layout");
  private static final String STR_SIGNATURE_OPTIONS = 
    WebtoolConstants.get("signature.options");
  private static final String STR_KEY_STORE = WebtoolConstants.get("key.store");
  private static final String STR_ALGORITHM = WebtoolConstants.get("algorithm");
  private static final String STR_USER_KEY_STORE = WebtoolConstants.get("user.key.store");
  protected JComboBox keyStoreChoices;
  protected JComboBox samlUserKeyStoreChoices;
  protected JComboBox algorithmChoices;
  protected JLabel keyStoreLabel;
  protected JCheckBox samlUserBox;
  protected JLabel algorithmLabel;
  /**
   * Element data taken from the Signer; apply hands this same object back to the Signer.
   */
  protected ElementSelectionData elementSelections;
  protected ElementSelectionPanel elementSelectionPanel;
  protected ElementSelectionModel model;
  protected WSSecurityPanel wsSecurityPanel;
  protected WSSecurityOptions wsSecurityOptions;
  protected DisableableTitledBorder signatureOptionsBorder;
  private JLabel layoutLabel;
  private JComboBox layoutChoices;
  
  public SignerControl(Signer tool)
  {
    super(tool, "xsign.htm");
  }
  
  protected void addSubpanels()
  {
    super.addSubpanels();
    
    // -1 is GridBagConstraints.RELATIVE and fill 2 is HORIZONTAL, so the sub-panels stretch only
    // sideways.
    c.gridx = -1;
    c.gridy = -1;
    c.fill = 2;
    
    add(getKeyStorePanel(), true);
    add(getAlgorithmPanel(), true);
    add(getLayoutPanel(), true);
    add(getElementSelectionPanel(), true);
    add(getWSSecurityPanel(), true);
    
    // fill 1 is BOTH; with both weights at 1 the empty filler takes all spare space, keeping the
    // rows above it at their natural height.
    c.fill = 1;
    c.weightx = 1.0D;
    c.weighty = 1.0D;
    JPanel filler = new JPanel();
    add(filler, true);
  }
  
  /**
   * Built once and cached, so later calls return the same panel and the model and
   * elementSelections stay the objects apply uses. The apply-all check starts from the Signer's
   * sign-all flag.
   */
  protected final JPanel getElementSelectionPanel()
  {
    Signer signer = (Signer)tool;
    if (elementSelectionPanel == null)
    {
      elementSelections = signer.getElementData();
      model = new ElementSelectionModel(elementSelections, 
        1);
      GridBagLayout bag = new GridBagLayout();
      elementSelectionPanel = new ElementSelectionPanel(model, bag);
      
      JCheckBox check = elementSelectionPanel.getApplyAllCheck();
      check.setSelected(signer.getSignAll());
    }
    return elementSelectionPanel;
  }
  
  /**
   * Also created once; the Signer's options build their own panel, whose titled border is kept in
   * a field so setEnabled can grey the title as well.
   */
  protected JPanel getWSSecurityPanel()
  {
    Signer signer = (Signer)tool;
    if (wsSecurityPanel == null)
    {
      wsSecurityOptions = signer.getWSSecurityOptions();
      wsSecurityPanel = wsSecurityOptions.createControl();
      
      signatureOptionsBorder = new DisableableTitledBorder(
        null, STR_SIGNATURE_OPTIONS, 1, 2);
      
      wsSecurityPanel.setBorder(signatureOptionsBorder);
    }
    return wsSecurityPanel;
  }
  
  /**
   * Unlike the two cached panels, this builder and the algorithm and key-store builders make new
   * components on every call and overwrite the fields. anchor 17 is WEST and fill 2 is HORIZONTAL.
   */
  protected JPanel getLayoutPanel()
  {
    Signer signer = (Signer)tool;
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    JPanel panel = new JPanel(bag);
    
    layoutLabel = new JLabel(STR_SECURITY_HEADER_LAYOUT);
    c.anchor = 17;
    c.fill = 2;
    c.weightx = 0.0D;
    c.insets = new Insets(4, 4, 4, 4);
    SwingUtil.addComponent(panel, layoutLabel, bag, c, 0, 
      0, 1, 1);
    
    c.weightx = 0.0D;
    // The label and combo keep weight 0 and the empty filler label gets weight 1, so the filler
    // takes the extra width and the combo stays narrow.
    layoutChoices = new JComboBox(WssHeaderLayout.values());
    SwingUtil.addComponent(panel, layoutChoices, bag, c, 0, 
      1, 1, 1);
    // A non-editable JComboBox ignores setSelectedItem for a value not in its list, so an unknown
    // current value leaves the first entry selected.
    layoutChoices.setSelectedItem(signer.getCurrentLayout());
    c.weightx = 1.0D;
    JLabel filler = new JLabel("");
    
    SwingUtil.addComponent(panel, filler, bag, c, 0, 2, 0, 
      1);
    
    return panel;
  }
  
  protected JPanel getAlgorithmPanel()
  {
    Signer signer = (Signer)tool;
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    JPanel panel = new JPanel(bag);
    
    algorithmLabel = new JLabel(STR_ALGORITHM);
    c.anchor = 17;
    c.fill = 2;
    c.weightx = 0.0D;
    c.insets = new Insets(4, 4, 4, 4);
    SwingUtil.addComponent(panel, algorithmLabel, bag, c, 0, 
      0, 1, 1);
    
    c.weightx = 1.0D;
    algorithmChoices = new JComboBox(SignerAlgorithm.values());
    SwingUtil.addComponent(panel, algorithmChoices, bag, c, 0, 
      1, 0, 1);
    algorithmChoices.setSelectedItem(signer.getCurrentAlgorithm());
    return panel;
  }
  
  protected JPanel getKeyStorePanel()
  {
    Signer signer = (Signer)tool;
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    JPanel panel = new JPanel(bag);
    c.anchor = 17;
    c.fill = 2;
    c.insets = new Insets(4, 4, 4, 4);
    keyStoreLabel = new JLabel(STR_KEY_STORE);
    c.weightx = 0.0D;
    SwingUtil.addComponent(panel, keyStoreLabel, bag, c, 0, 0, 1, 1);
    // The same key-store set fills both combos; with a null set they start empty and
    // getSelectedItem later returns null.
    SortedSet set = signer.getKeyStoreDatas();
    keyStoreChoices = (set != null ? new JComboBox(set.toArray()) : new JComboBox());
    c.weightx = 1.0D;
    SwingUtil.addComponent(panel, keyStoreChoices, bag, c, 0, 1, 0, 1);
    if (signer.getKeyStoreDataName() != null) {
      keyStoreChoices.setSelectedItem(signer.getKeyStoreDataName());
    }
    c.weightx = 0.0D;
    
    samlUserBox = new JCheckBox(STR_USER_KEY_STORE, signer.getUseSamlUserKeyStore());
    
    // The listener fires only on later changes, so the combo's starting enabled state is set by
    // hand below from the box's initial value.
    samlUserBox.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        boolean shouldEnable = SignerControl.this.samlUserBox.isSelected();
        SignerControl.this.samlUserKeyStoreChoices.setEnabled(shouldEnable);
      }
    });
    SwingUtil.addComponent(panel, samlUserBox, bag, c, 1, 0, 1, 1);
    boolean shouldEnable = samlUserBox.isSelected();
    c.weightx = 1.0D;
    samlUserKeyStoreChoices = (set != null ? new JComboBox(set.toArray()) : new JComboBox());
    if (signer.getSamlUserKeyStoreDataName() != null) {
      samlUserKeyStoreChoices.setSelectedItem(signer.getSamlUserKeyStoreDataName());
    }
    samlUserKeyStoreChoices.setEnabled(shouldEnable);
    SwingUtil.addComponent(panel, samlUserKeyStoreChoices, bag, c, 1, 2, 0, 1);
    
    return panel;
  }
  
  public void apply()
  {
    super.apply();
    Signer signer = (Signer)tool;
    signer.setKeyStoreDataName((String)keyStoreChoices.getSelectedItem());
    signer.setUseSamlUserKeyStore(samlUserBox.isSelected());
    // The SAML user name is saved only while its combo is enabled, which follows the check box, so
    // unchecking keeps the Signer's earlier name.
    if ((samlUserKeyStoreChoices != null) && (samlUserKeyStoreChoices.isEnabled())) {
      signer.setSamlUserKeyStoreDataName((String)samlUserKeyStoreChoices.getSelectedItem());
    }
    signer.setCurrentAlgorithm((SignerAlgorithm)algorithmChoices.getSelectedItem());
    signer.setCurrentLayout((WssHeaderLayout)layoutChoices.getSelectedItem());
    signer.setElementSelections(elementSelections);
    signer.setSignAll(elementSelectionPanel.getApplyAllCheck().isSelected());
    // The security panel's own apply runs before its options are read back and stored on the
    // Signer.
    wsSecurityPanel.apply();
    signer.setWSSecurityOptions(wsSecurityPanel.getWSSecurityOptions());
    elementSelectionPanel.apply();
  }
  
  /**
   * Greys out or restores the controls, including the options border title; the SAML user
   * key-store combo is not touched here and keeps following its check box.
   */
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    
    keyStoreChoices.setEnabled(enabled);
    algorithmChoices.setEnabled(enabled);
    
    algorithmLabel.setEnabled(enabled);
    keyStoreLabel.setEnabled(enabled);
    
    signatureOptionsBorder.setEnabled(this, enabled);
    
    elementSelectionPanel.setEnabled(enabled);
    wsSecurityPanel.setEnabled(enabled);
    samlUserBox.setEnabled(enabled);
    
    layoutLabel.setEnabled(enabled);
    layoutChoices.setEnabled(enabled);
  }
}
