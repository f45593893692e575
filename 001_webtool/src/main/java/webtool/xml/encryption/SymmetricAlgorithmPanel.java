/*
 * Edits a symmetric encryption: which block algorithm it uses, where its key comes from (key
 * store, automatic or an explicit key) and whether an explicit key is remembered. The constructor
 * builds the components, loads them from the encryption and then lays them out. apply writes the
 * choices back, and when a different algorithm is picked it creates a new encryption object and
 * puts it in place of the old one. setEnabled and setWSSMode keep each control's enabled state in
 * step with the selected key source and the WSS mode flag.
 */
package webtool.xml.encryption;

import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

/**
 * Panel for changing an encryption method.
 * 
 */
public class SymmetricAlgorithmPanel extends EncryptionAlgorithmPanel
{
   /* Strings for UI */
   private static final String STR_USE_KEY_STORE =
      WebtoolConstants.get("use.key.store");
   private static final String STR_BLOCK_ALGORITHM =
      WebtoolConstants.get("block.algorithm");
   private static final String STR_USE_KEY_AUTO =
      WebtoolConstants.get("auto.key");
   private static final String STR_EXPLICIT_KEY_VALUE =
      WebtoolConstants.get("explicit.key.value");
   private static final String STR_REMEMBER_KEY =
      WebtoolConstants.get("remember.key");
   
   protected JLabel blockAlgorithmLabel;
   protected JComboBox blockAlgorithmsBox;
   protected JRadioButton keyStoreButton;
   protected JRadioButton autoButton;
   protected JRadioButton explicitKeyButton;
   protected JTextField keyField;
   protected JCheckBox saveKeyBox;
   
   /**
    * Constructor.
    * @param encryption the encryption to edit.
    */
   public SymmetricAlgorithmPanel(Encryption encryption)
   {
      super(encryption);
      // create must run first because init and present both use the components it assigns.
      create();
      init();
      present();
   }
   
   /**
    * Create the UI components.
    */
   protected void create()
   {
      blockAlgorithmLabel = new JLabel(STR_BLOCK_ALGORITHM);
      blockAlgorithmsBox = new JComboBox(EncryptionFactory
            .getSymmetricAlgorithms());
      keyStoreButton = new JRadioButton(STR_USE_KEY_STORE);
      autoButton = new JRadioButton(STR_USE_KEY_AUTO);
      explicitKeyButton = new JRadioButton(STR_EXPLICIT_KEY_VALUE);
      keyField = new JTextField(50);
      saveKeyBox = new JCheckBox(STR_REMEMBER_KEY);
      
      // The group makes the three key source buttons exclusive, so only one source can be selected
      // at a time.
      ButtonGroup group = new ButtonGroup();
      group.add(keyStoreButton);
      group.add(autoButton);
      group.add(explicitKeyButton);
      
      ItemListener listener = new ItemListener()
      {
         public void itemStateChanged(ItemEvent event)
         {
            int change = event.getStateChange();
            
            // Switching buttons fires a DESELECTED event for the old button and a SELECTED event
            // for the new one; acting on SELECTED alone refreshes the enabled states once per
            // switch.
            if (change == ItemEvent.SELECTED)
            {
               // The value passed is false whenever the key store button is disabled, which
               // setEnabled does in WSS mode or when the panel itself is disabled.
               setEnabled(isEnabled() && keyStoreButton.isEnabled());
            }
         }
      };
      
      keyStoreButton.addItemListener(listener);
      autoButton.addItemListener(listener);
      explicitKeyButton.addItemListener(listener);
   }
   
   /**
    * Initialize the UI components.
    */
   protected void init()
   {
      SymmetricEncryption symEncryption = (SymmetricEncryption) encryption;
      blockAlgorithmsBox.setSelectedItem(symEncryption.getAlgorithmName());
      
      // key sources 0 and 1 are explicit keys, 3 is automatic, others use the key store
      int source = symEncryption.getKeySource();
      // For example, a stored source of 3 selects the automatic button, while 2 or any other value
      // not listed selects the key store button.
      if(source == 0)
      {
         explicitKeyButton.setSelected(true);
      }
      else if(source == 1)
      {
         explicitKeyButton.setSelected(true);
      }
      else if(source == 3)
      {
         autoButton.setSelected(true);
      }
      else
      {
         keyStoreButton.setSelected(true);
      }
      
      // The key text is loaded whatever the source, so it is already shown if the user switches to
      // the explicit key button.
      keyField.setText(symEncryption.getUserKey());
   }
   
   /**
    * Layout the panel.
    */
   protected void present()
   {
      SymmetricEncryption symEncryption = (SymmetricEncryption) encryption;
      GridBagLayout bag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      
      setLayout(bag);
      
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = new Insets(4,4,4,4);
      c.anchor = GridBagConstraints.WEST;
      
      int row = 0;
      
      // Weight 0 keeps the first column at its preferred width; the algorithm box gets weight 1
      // and takes up any extra width.
      c.weightx = 0;
      SwingUtil.addComponent(this, blockAlgorithmLabel, bag, c, row, 0,
                             1, 1);
      
      c.weightx = 1;
      SwingUtil.addComponent(this, blockAlgorithmsBox, bag, c, row, 1,
                             0, 1);
      
      c.weightx = 0;
      // Each key source button starts its own row; the key store panel and the key field sit
      // beside their buttons in column 1.
      SwingUtil.addComponent(this, keyStoreButton, bag, c, ++row, 0, 1, 1);
      SwingUtil.addComponent(this, getKeyStorePanel(), bag, c, row, 1,
                             0, 1);
      
      SwingUtil.addComponent(this, autoButton, bag, c, ++row, 0, 1, 1);
      SwingUtil.addComponent(this, explicitKeyButton, bag, c, ++row, 0,
                             1, 1);
      SwingUtil.addComponent(this, keyField, bag, c, row, 1, 0, 1);
      
      // The remember-key box is loaded here rather than in init, from the same encryption.
      saveKeyBox.setSelected(symEncryption.getSaveUserKey());
      SwingUtil.addComponent(this, saveKeyBox, bag, c, ++row, 2, 0, 1);
   }
   
   /**
    * Apply the changes.
    */
   public void apply()
   {
      // apply panel-common changes.
      super.apply();
      SymmetricEncryption symEncryption = (SymmetricEncryption) encryption;
      
      // 1: explicit key, 2: key store, 3: automatic
      int keySource = 2;
      // Both explicit sources that init recognises are written back as 1, so a stored source of 0
      // becomes 1 once apply runs. If no button is selected, the default of 2 stands.
      if(this.explicitKeyButton.isSelected())
      {
         keySource = 1;
      }
      else if(this.keyStoreButton.isSelected())
      {
         keySource = 2;
      }
      else if(this.autoButton.isSelected())
      {
         keySource = 3;
      }
      symEncryption.setKeySource(keySource);
      
      // The key text and the remember flag are stored whatever the selected source.
      symEncryption.setUserKey(keyField.getText());
      symEncryption.setSaveUserKey(saveKeyBox.isSelected());
      // did the user select another algorithm?
      if(this.method == null)
      {
         // Without a method object the algorithm choice cannot be applied, but the key settings
         // above have already been written.
         AppLogger.firewall("Cannot apply algorithm changes");
      }
      else
      {
         String selectedAlg = (String) blockAlgorithmsBox.getSelectedItem();
         // The comparison is against the current encryption's algorithm name, so choosing the same
         // algorithm again replaces nothing.
         if(!symEncryption.getAlgorithmName().equals(selectedAlg))
         {
            // user changed the encryption method
            Encryption newEnc = EncryptionFactory
                  .createEncryption(
                     selectedAlg, encryption.getKeyStoreDataProvider());
            if(newEnc == null)
            {
               AppLogger.firewall("Failed to create an encryption object");
               // Returning here leaves the old encryption in place, with the key settings applied
               // above.
               return;
            }
            // The new object is given the old encryption before it is installed.
            newEnc.attemptSet(symEncryption);
            // method 0: asymmetric encryption wrapping a block encryption
            if(this.method.getMethod() == 0)
            {
               AsymmetricEncryption asymEnc = (AsymmetricEncryption)
                     method.getEncryption();
               asymEnc.setBlockEncryption(newEnc);
            }
            else
            {
               this.method.setEncryption(newEnc);
            }
         }
      }
   }
   
   /**
    * Set whether or not this component is enabled .
    * @param enabled true if this panel should be enabled. false otherwise.
    */
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);
      blockAlgorithmLabel.setEnabled(enabled);
      blockAlgorithmsBox.setEnabled(enabled);
      // In WSS mode the key store and explicit key controls stay disabled, which leaves only the
      // algorithm choice and the automatic button usable.
      keyStoreButton.setEnabled(enabled && !wssMode);
      keyStoreLabel.setEnabled(
         enabled && keyStoreButton.isSelected() && !wssMode);
      keyStoreChoices.setEnabled(
         enabled && keyStoreButton.isSelected() && ! wssMode);
      autoButton.setEnabled(enabled);
      explicitKeyButton.setEnabled(enabled && !wssMode);
      // The key field and the remember box are enabled only while the explicit key button is
      // selected.
      keyField.setEnabled(
         enabled && explicitKeyButton.isSelected() && !wssMode);
      saveKeyBox.setEnabled(
         enabled && explicitKeyButton.isSelected() && !wssMode);
   }
   
   /**
    * Set the wssecurity mode flag. This disables the key store stuff.
    * @param wssMode true when in wssecurity mode. false otherwise.
    */
   public void setWSSMode(boolean wssMode)
   {
      super.setWSSMode(wssMode);
      if(wssMode)
      {
         // Automatic is the only key source that stays enabled in WSS mode, so it is selected;
         // this also fires the item listener.
         autoButton.setSelected(wssMode);
      }
      // The enabled states are worked out again with the new mode flag.
      setEnabled(isEnabled());
   }
}
