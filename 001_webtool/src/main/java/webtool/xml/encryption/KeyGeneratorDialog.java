/*
 * Builds and shows a dialog that creates a Triple DES or AES secret key of a chosen bit length and
 * stores it under an alias in a JCEKS key store file. The constructor checks which key generators
 * exist, registers one bit-length card per available algorithm, lays out the panel through
 * getMainPanel and then shows the dialog. The create button runs generate, which checks the bit
 * length and alias, opens or creates the store through loadKeyStores, adds the key and writes the
 * file back through saveKeyStores. The store objects and file locations live in fields so that the
 * load and save steps share them.
 */
package webtool.xml.encryption;

import com.ellelia.app.App;
import com.ellelia.file.BaseFile;
import com.ellelia.gui.DialogUtil;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.Util;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Vector;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.environment.StaticVariableResolver;
import webtool.security.KeyStoreData;
import webtool.security.KeyStorePanel;
import webtool.security.SSLUtil;

/**
 * A dialog for generating secret keys and storing them in a key store.
 *
 */
public class KeyGeneratorDialog extends JDialog {

	// Strings *************************************************************

	private static final String STR_KEY_GENERATOR = 
	WebtoolConstants.get("key.generator");
	private static final String STR_KEY_STORE_TYPE = 
	WebtoolConstants.get("key.store.type");
	private static final String STR_KEY_TYPE = 
	WebtoolConstants.get("key.type");
	private static final String STR_KEY_LENGTH_BITS = 
	WebtoolConstants.get("key.length.bits");
	private static final String STR_CREATE_NEW_KEY = 
	WebtoolConstants.get("create.new.key");
	private static final String STR_CLOSE = 
		WebtoolConstants.get("close");
	private static final String STR_BIT_LENGTH_INVALID = 
	WebtoolConstants.get("bit.length.invalid");
	private static final String STR_COULD_NOT_GET = 
	WebtoolConstants.get("could.not.get.key");
	private static final String STR_KEY_STORE_ERROR = 
	WebtoolConstants.get("key.store.error");
	private static final String STR_PLEASE_ENTER_VALID = 
	WebtoolConstants.get("please.enter.a.valid2");
	private static final String STR_INVALID_ALIAS = 
	WebtoolConstants.get("invalid.alias");
	private static final String STR_COULD_NOT_FIND = 
	WebtoolConstants.get("could.not.find.key2");
	private static final String STR_PLEASE_ENTER_VALID2 = 
	WebtoolConstants.get("please.enter.a.valid3");
	private static final String STR_INVALID_FILE = 
	WebtoolConstants.get("invalid.file");

	// Non-Natural Language Strings ****************************************

	private static final String 
	NL_DESEDE = "DESede", 
	NL_TRIPLE_DES = "Triple DES",
	NL_AES = "AES",
	NL_RSA = "RSA";
	/**
	 * The store type label shows this text, and loadKeyStores reads it back from that label to
	 * pick the KeyStore type.
	 */
	private static final String NL_JCEKS = "JCEKS";

	// Frame ***************************************************************

	protected Frame owner;

	// GUI *****************************************************************

	protected JLabel storeTypeLabel;
	/**
	 * Its text is the store type handed to SSLUtil.getKeyStoreInstance, so what is shown and what
	 * is loaded always match.
	 */
	protected JLabel storeTypeField;
	protected JLabel keyTypeLabel;
	protected JComboBox typeBox;
	protected JLabel keyLengthLabel;
	protected JButton generateButton;
	protected JButton closeButton;

	protected KeyGenerator tripleDESGen;
	protected TripleDESBitLengthControl tripleDESBitControl;

	protected KeyGenerator aesGen;
	protected AESBitLengthControl aesBitControl;

	protected JPanel bitLengthPanel;
	protected CardLayout cards;
	/**
	 * generate reads and validates the bit length through this control; the constructor sets the
	 * default and the type box listener swaps it.
	 */
	protected BitLengthControl currentBitLengthControl;

	// Key Stores **********************************************************

	protected KeyStore privateKeyStore;
	protected KeyStore publicKeyStore;

	// Algorithms **********************************************************

	protected Vector<String> algorithms;

	// Key stuff ***********************************************************

	protected KeyStoreData keyStoreData;
	protected KeyStorePanel keyStorePanel;
	protected BaseLocation privateStoreFile;
	protected BaseLocation publicStoreFile;
	/**
	 * Gates every public-store step in loadKeyStores, generate and saveKeyStores; it starts false,
	 * so by default only the private store is loaded and saved.
	 */
	protected boolean usingPublicKey = false;

	// Constructors ********************************************************

	/**
	 * Public constructor
	 */
	public KeyGeneratorDialog(Frame parent) {
		super(parent, STR_KEY_GENERATOR);
		owner = parent;

		cards = new CardLayout();
		bitLengthPanel = new JPanel(cards);

		// The combo box in getMainPanel is built from this list, so it must be filled before
		// getMainPanel runs.
		algorithms = new Vector<String>();
		try {
			// getInstance throws instead of returning null when the algorithm is missing, and both
			// lookups share one try, so a missing DESede also skips the AES setup.
			tripleDESGen = KeyGenerator.getInstance(NL_DESEDE);
			tripleDESBitControl = new TripleDESBitLengthControl();
			if (tripleDESGen != null) {
				algorithms.add(NL_TRIPLE_DES);
				// Triple DES is added first and so becomes the combo box's first selection; making
				// its control current keeps generate in step with what is shown.
				currentBitLengthControl = tripleDESBitControl; //used for default
				// The card name equals the combo item text, so the item listener can show a card
				// straight from the selected name.
				bitLengthPanel.add(tripleDESBitControl.getComponent(), NL_TRIPLE_DES);
			}
			aesGen = KeyGenerator.getInstance(NL_AES);
			aesBitControl = new AESBitLengthControl();
			if (aesGen != null) {
				algorithms.add(NL_AES);
				bitLengthPanel.add(aesBitControl.getComponent(), NL_AES);
			}
		}
		catch (NoSuchAlgorithmException e) { AppLogger.logException(e); }
		cards.show(bitLengthPanel, NL_RSA); //no bit length card is registered for RSA

		Container container = getContentPane();
		container.add(getMainPanel());
		// pack sizes the dialog before it is centred; centring first would use a zero size.
		pack();
		DialogUtil.centerDialog(App.getAppConsole(),this);
		// The dialog is shown from the constructor, so callers get an already visible window.
		setVisible(true);
	}

	// Control Methods *****************************************************

	/**
	 * Return the configured panel
	 */
	public JPanel getMainPanel() {
		GridBagLayout bag = new GridBagLayout();
		JPanel panel = new JPanel(bag);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4,4,4,4);
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.EAST;
		storeTypeLabel = new JLabel(STR_KEY_STORE_TYPE);
		SwingUtil.addComponent(panel, storeTypeLabel, bag, c, 0,0,1,1);
		c.anchor = GridBagConstraints.WEST;
		storeTypeField = new JLabel(NL_JCEKS); //used only for JCEKS
		SwingUtil.addComponent(panel, storeTypeField, bag, c, 0,1,1,1);
		c.anchor = GridBagConstraints.EAST;
		keyTypeLabel = new JLabel(STR_KEY_TYPE);
		SwingUtil.addComponent(panel, keyTypeLabel, bag, c, 1,0,1,1);
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		typeBox = new JComboBox(algorithms);
		SwingUtil.addComponent(panel, typeBox, bag, c, 1,1,1,1);
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.EAST;
		keyLengthLabel = new JLabel(STR_KEY_LENGTH_BITS);
		SwingUtil.addComponent(panel, keyLengthLabel, bag, c, 2,0,1,1);
		c.anchor = GridBagConstraints.WEST;
		SwingUtil.addComponent(panel, bitLengthPanel, bag, c, 2,1,1,1);

		// for keystore
		keyStoreData = new KeyStoreData();
		keyStorePanel = new KeyStorePanel(keyStoreData,
				false,
				true,
				false,
				false,
				false,
				false,
				true);
		SwingUtil.addComponent(panel, keyStorePanel, bag, c, 3, 0, 5, 5);
		
		// generate button
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		generateButton = new JButton(STR_CREATE_NEW_KEY);
		SwingUtil.addComponent(panel, generateButton, bag, c, 8, 0, 1, 1);
		
		// close button
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.BOTH;
		closeButton = new JButton(STR_CLOSE);
		SwingUtil.addComponent(panel, closeButton, bag, c, 8, 3, 1, 1);
		 
		// add action listeners
		generateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { generate(); }
		});
		typeBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				// A change of selection fires one event for the old item and one for the new; only
				// the SELECTED event is handled, so the control is switched once.
				if (event.getStateChange() != ItemEvent.SELECTED)
					return;
				if (typeBox.getSelectedItem() != null) {
					String name = typeBox.getSelectedItem().toString();
					if (Util.equals(name, NL_TRIPLE_DES))
						currentBitLengthControl = tripleDESBitControl;
					else if (Util.equals(name, NL_AES))
						currentBitLengthControl = aesBitControl;
					// Works because each card was registered under the same string the combo box
					// shows.
					cards.show(bitLengthPanel, name);
				}
			}
		});
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { dispose(); }
		});
		return panel;
	}

	/**
	 * Generate a secret key
	 */
	public void generate() {
		// Copies the panel's current entries into keyStoreData before the alias and passwords are
		// read below.
		keyStorePanel.apply();
		String algorithm = typeBox.getSelectedItem().toString();
		int bitLength = 0;
		try {
			// Text that does not parse and values that fail isValid both show the control's own
			// error message and return before any key store is touched.
			bitLength = currentBitLengthControl.getBitLength();
		}
		catch(NumberFormatException e) {
			JOptionPane.showMessageDialog(owner,
					currentBitLengthControl.getErrorMessage(),
					STR_BIT_LENGTH_INVALID,
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (!currentBitLengthControl.isValid()) {
			JOptionPane.showMessageDialog(owner,
					currentBitLengthControl.getErrorMessage(),
					STR_BIT_LENGTH_INVALID,
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// loadKeyStores has already logged the failure, so generate just stops here.
		if (!loadKeyStores())
			return;
		// The public store is required only when usingPublicKey is set.
		if (privateKeyStore == null 
				|| (usingPublicKey && publicKeyStore == null)) {
			JOptionPane.showMessageDialog(owner,
					STR_COULD_NOT_GET,
					STR_KEY_STORE_ERROR,
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			String privateKeyAlias = keyStoreData.getPrivateKeyAlias();
			// A null or empty alias is rejected before any key is generated, so nothing is written
			// under a blank name.
			if (privateKeyAlias == null ||
					privateKeyAlias.length() == 0) {
				JOptionPane.showMessageDialog(owner,
						STR_PLEASE_ENTER_VALID,
						STR_INVALID_ALIAS,
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			String privateKeyPassword = keyStoreData.getPrivateKeyPassword();
			if (Util.equals(algorithm, NL_TRIPLE_DES)) {
				// init sets the key size for the next generateKey call, using the length already
				// checked by the control.
				tripleDESGen.init(bitLength);
				SecretKey key = tripleDESGen.generateKey();
				// The certificate chain is null because a secret key entry carries no
				// certificates; the entry is protected by the private key password.
				privateKeyStore.setKeyEntry(privateKeyAlias, key,
						privateKeyPassword.toCharArray(), null);
				// Reads the new entry back with the same alias and password; the result is
				// discarded, but an UnrecoverableKeyException here is logged and skips saving.
				privateKeyStore.getKey(keyStoreData.getPrivateKeyAlias(),
						keyStoreData.getPrivateKeyPassword().toCharArray());
			}
			else if (Util.equals(algorithm, NL_AES)) {
				aesGen.init((bitLength));
				SecretKey key = aesGen.generateKey();
				privateKeyStore.setKeyEntry(keyStoreData.getPrivateKeyAlias(), key,
						keyStoreData.getPrivateKeyPassword().toCharArray(), null);
				privateKeyStore.getKey(keyStoreData.getPrivateKeyAlias(),
						keyStoreData.getPrivateKeyPassword().toCharArray());
			}
			// Reached only when the entry was added without an exception, so the file is written
			// only after the key is in the store.
			saveKeyStores();
		}
		catch (KeyStoreException e) {  AppLogger.logException(e); }
		catch (NoSuchAlgorithmException e) { AppLogger.logException(e); }
		catch (UnrecoverableKeyException e) { AppLogger.logException(e); }
	}

	/**
	 * Creates store instances of the shown type and fills them from their files, or leaves them
	 * empty when no file exists yet. Any checked failure is logged and returns false so that
	 * generate stops.
	 */
	private boolean loadKeyStores() {
		try {
			privateKeyStore = SSLUtil.getKeyStoreInstance(storeTypeField.getText());
			if (privateKeyStore == null)
				AppLogger.showMessage(STR_COULD_NOT_FIND);
			privateStoreFile = null;
			RelativeLocation rl = keyStoreData.getPrivateStorePath();
			if (rl != null) {
				// The path is resolved through StaticVariableResolver, so variables in the stored
				// path are expanded before the file is checked.
				privateStoreFile = rl.getFile(StaticVariableResolver.getInstance());
			}
				
			String privateStorePassword = keyStoreData.getPrivateStorePassword();
			// KeyStore.load with a null stream starts an empty store, so a missing file yields a
			// new store that saveKeyStores later writes out.
			if (privateStoreFile == null || !privateStoreFile.exists()) {
				privateKeyStore.load(null, 
						keyStoreData.getPrivateStorePassword().toCharArray());
			}
			else {
				// The finally block closes the stream even when load fails, for example on a wrong
				// store password, which KeyStore.load reports as an IOException.
				InputStream stream = privateStoreFile.openInputStream();
				try {
					privateKeyStore.load(stream, privateStorePassword.toCharArray());
				}
				finally {
					if (stream != null)
						stream.close();
				}
			}
			// Repeats the private-store steps for the public store, using its own path and
			// password.
			if (usingPublicKey) {
				publicKeyStore = SSLUtil.getKeyStoreInstance(storeTypeField.getText());
				if (publicKeyStore == null)
					AppLogger.showMessage(STR_COULD_NOT_FIND);
				publicStoreFile = keyStoreData.getPublicStorePath().getFile(StaticVariableResolver.getInstance());
				if (!publicStoreFile.exists()) {
					publicKeyStore.load(null, 
							keyStoreData.getPublicStorePassword().toCharArray());
				}
				else {
					InputStream stream = publicStoreFile.openInputStream();
					publicKeyStore.load(stream, 
							keyStoreData.getPublicStorePassword().toCharArray());
				}
			}
		}
		catch (KeyStoreException e) { AppLogger.logException(e); return false;}
		catch (FileNotFoundException e) { AppLogger.logException(e); return false; }
		catch (IOException e) { AppLogger.logException(e); return false; }
		catch (NoSuchAlgorithmException e) { AppLogger.logException(e);return false; }
		catch (CertificateException e) { AppLogger.logException(e);return false; }
		catch (NoSuchProviderException e) { AppLogger.logException(e);return false; }
		return true;
	}

	/**
	 * Writes the private store back to its file, then the public store when it is in use. Only
	 * locations that are BaseFile instances are written; any other location, or null when no path
	 * was given, is left unsaved without a message.
	 */
	private void saveKeyStores() {
		try {
			if (privateStoreFile instanceof BaseFile) {
				FileOutputStream fos = null;
				try {
					// FileOutputStream truncates the existing file, and store then writes the
					// whole key store, including the newly added entry.
					fos = new FileOutputStream(((BaseFile)privateStoreFile).getFile());
					privateKeyStore.store(fos, 
							keyStoreData.getPrivateStorePassword().toCharArray());
				}
				finally {
					if (fos != null)
						fos.close();
				}
				if (usingPublicKey && (publicStoreFile instanceof BaseFile)){
					fos = null;
					try {
						fos = new FileOutputStream(((BaseFile)publicStoreFile).getFile());
						publicKeyStore.store(fos, 
								keyStoreData.getPublicStorePassword().toCharArray());
					}
					finally {
						if (fos != null)
							fos.close();
					}
				}
			}
		}
		catch (FileNotFoundException e) {
			// A path that cannot be opened for writing is reported to the user instead of only
			// being logged.
			JOptionPane.showMessageDialog(owner,
					STR_PLEASE_ENTER_VALID2,
					STR_INVALID_FILE,
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		catch (KeyStoreException e) { AppLogger.logException(e); }
		catch (IOException e) { AppLogger.logException(e); }
		catch (NoSuchAlgorithmException e) { AppLogger.logException(e);}
		catch (CertificateException e) { AppLogger.logException(e);}
	}
	
	// Static Methods ******************************************************

	public static void main(String args[]) {
		// The constructor already shows the dialog; the listener only decides what closing it
		// does.
		JDialog dialog = new KeyGeneratorDialog(null);
		dialog.addWindowListener(new WindowAdapter() {
			// windowClosing fires when the window's own close control is used, and then the JVM
			// exits; the Close button calls dispose, which does not fire windowClosing.
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});
	}
}
