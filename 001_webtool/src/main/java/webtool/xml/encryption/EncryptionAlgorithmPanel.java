package webtool.xml.encryption;

import com.ellelia.swing.SwingUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.SortedSet;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.security.KeyStoreDataProvider;

/**
 * An abstract control superclass for Encryption algorithms.
 */

public abstract class EncryptionAlgorithmPanel extends JPanel {
	private static final String STR_KEY_STORE = WebtoolConstants.get("key.store");

	/**
	 * Stored for subclasses; this class never reads method or wssMode.
	 */
	protected EncryptionMethod method = null;
	
	protected Encryption encryption;
	protected JComboBox keyStoreChoices;
	protected JLabel keyStoreLabel;
	protected boolean wssMode = false;
	
	/**
	 * Constructs a control for Encryption/with default settings.
	 *
	 * @param enc The Encryption/for which this is a control.
	 */
	public EncryptionAlgorithmPanel (Encryption enc) {
		encryption = enc;

		keyStoreLabel = new JLabel (STR_KEY_STORE);

	KeyStoreDataProvider provider = encryption.getKeyStoreDataProvider();
	// The encryption must already have a provider. A null set gives an empty combo box.
	SortedSet set = provider.getKeyStoreDatas();
	// JComboBox copies the array, so keystores added to the provider later do not appear in this
	// list.
	keyStoreChoices = 
	  (set != null) ? new JComboBox(set.toArray()) : new JComboBox();
	}

	/**
	 * Returns the Encryption/algorithm for which this is a control.
	 */
	public Encryption getEncryption () {
		return encryption;
	}

	/**
	 * Creates and returns a panel that contains layout of these components.
	 */
	protected JPanel getKeyStorePanel () {
		GridBagLayout bag = new GridBagLayout ();
		GridBagConstraints c = new GridBagConstraints ();
		
		JPanel panel = new JPanel (bag);

		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
			
		c.insets = new Insets (4, 0, 0, 4);
		c.weightx = 0;
  	
		SwingUtil.addComponent (panel, keyStoreLabel, bag, c, 0, 0, 1, 1);

		c.insets = new Insets (4, 0, 0, 0);
		c.weightx = 1;

		SwingUtil.addComponent (panel, keyStoreChoices, bag, c, 0,  1, 0, 1);

		// The name is never null (the setter maps null to ""), so this always runs. Selecting a
		// name that is not in the list leaves the selection unchanged.
		if (encryption.getKeyStoreDataName() != null){
						keyStoreChoices.setSelectedItem (encryption.getKeyStoreDataName ());
		}
		return panel;

	}


	/**
	 * Applies the changes made in this Panel, upon a "Done" action.
	 */
	public void apply () {
		// If nothing is selected this passes null, which the setter stores as "".
		encryption.setKeyStoreDataName ((String)keyStoreChoices.getSelectedItem ());
		
	}

	/**
	 * Return true iff this Panel is in a ready state.
	 * A panel that is not ready, such as a keys list that does not contain any keys, 
	 * may not be "applied".
	 */
	public boolean isReady () {
	  // Readiness is delegated to the encryption's validity check.
	  return encryption.isValid ();
	}

	/**
	 * @inheritDoc
	 */
	public void setEnabled (boolean enabled) {
		super.setEnabled (enabled);

		keyStoreLabel.setEnabled (enabled);
		keyStoreChoices.setEnabled (enabled);
	}
	
	/**
	 * Sets the encryption method this panel edits values for.
	 */
	public void setEncryptionMethod(EncryptionMethod method){
		
		this.method = method; 
	}
	
	/**
	 *  Passes the flag indicating the case of WSS mode to the panel.
	 */
	public void setWSSMode(boolean isWSSMOde){
		
		this.wssMode = isWSSMOde;
	}
	
}
