/*
 * Edits an asymmetric encryption in a Swing panel: a combo box for the key transport algorithm,
 * the key store panel from the superclass, and a nested control for the block (symmetric)
 * encryption. The constructor calls create, init and present in that order, because init and
 * present both use the components that create builds. apply writes the panel back to the
 * encryption method, replacing the encryption when a different algorithm is chosen, and then lets
 * the nested control apply its own settings. Enabling and WSS mode changes are passed on to the
 * nested control.
 */
package webtool.xml.encryption;

import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import webtool.app.WebtoolConstants;

/**
 * The panel for an asymmetric algorithm.
 */
public class AsymmetricAlgorithmPanel extends EncryptionAlgorithmPanel
{
  private static final String STR_ASYMMETRIC_ALGORITHM_KEK = WebtoolConstants.get(
      "asymmetric.algorithm.kek");

  protected JLabel keyTransportLabel;

  protected JComboBox keyTransportAlgorithmsBox;

  protected EncryptionAlgorithmPanel symEncryptionControl;

  /** Creates a new instance of AsymmetricAlgorithmPanel */
  public AsymmetricAlgorithmPanel(Encryption e)
  {
    super(e);
    create();
    init();
    present();
  }

  protected void create()
  {
    keyTransportLabel = new JLabel(STR_ASYMMETRIC_ALGORITHM_KEK);
    keyTransportAlgorithmsBox = new JComboBox(EncryptionFactory.getAsymmetricAlgorithms());
    // The cast requires the encryption passed to the constructor to be an AsymmetricEncryption;
    // any other type throws ClassCastException here.
    AsymmetricEncryption asymEncryption = (AsymmetricEncryption) encryption;
    // The block encryption builds its own control, so the nested panel's type depends on which
    // symmetric encryption is installed.
    symEncryptionControl = asymEncryption.getBlockEncryption().createControl();
  }

  protected void init()
  {
    // The combo box is not editable, so a name that is not among the listed algorithms leaves the
    // selection unchanged.
    keyTransportAlgorithmsBox.setSelectedItem(encryption.getAlgorithmName());
  }

  protected void present()
  {
    setLayout(new GridBagLayout());

    GridBagLayout layout = (GridBagLayout) getLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(4, 4, 4, 4);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0;
    c.anchor = GridBagConstraints.WEST;
    int row = 0;

    SwingUtil.addComponent(this, keyTransportLabel, layout, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, keyTransportAlgorithmsBox, layout, c, row, 1, 0, 1);

    // Rows after the first get weight 1, so the key store panel and nested control stretch with
    // the panel's width.
    c.weightx = 1;
    SwingUtil.addComponent(this, getKeyStorePanel(), layout, c, ++row, 0, 0, 1);

    SwingUtil.addComponent(this, symEncryptionControl, layout, c, ++row, 0, 0, 0);
  }

  public void apply()
  {
    super.apply();

    AsymmetricEncryption asymEncryption = (AsymmetricEncryption) encryption;
    // Without a method there is nothing to install a new encryption on, so only the nested control
    // is applied.
    if (method == null) {
      AppLogger.firewall("Cannot apply algorithm changes");
    }
    else {

      String selectedAlg = (String) keyTransportAlgorithmsBox.getSelectedItem();
      // When the chosen name differs, a new instance is built and takes over the current settings
      // through attemptSet, and the current block encryption itself, before it replaces the
      // method's encryption.
      if (!(asymEncryption.getAlgorithmName().equals(selectedAlg))) {
        // We have a change in the algorithm.  Create a new one.
        Encryption newEnc = EncryptionFactory.createEncryption(selectedAlg, encryption
            .getKeyStoreDataProvider());
        if (newEnc == null) {
          AppLogger.firewall("Failed to create an Encryption instance");
        }
        else {
          newEnc.attemptSet(asymEncryption);
          ((AsymmetricEncryption) newEnc).setBlockEncryption(asymEncryption.getBlockEncryption());
          method.setEncryption(newEnc);
        }
      }
    }

    // This runs in every branch. After a replacement the new encryption holds the same block
    // encryption object, so the nested control still writes into the encryption now in use.
    symEncryptionControl.apply();
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    keyTransportLabel.setEnabled(enabled);
    keyTransportAlgorithmsBox.setEnabled(enabled);
    symEncryptionControl.setEnabled(enabled);
  }

  @Override
  public void setWSSMode(boolean wssMode)
  {
    super.setWSSMode(wssMode);
    symEncryptionControl.setWSSMode(wssMode);
  }

}
