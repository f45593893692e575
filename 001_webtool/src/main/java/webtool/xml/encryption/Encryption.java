package webtool.xml.encryption;

import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.security.KeyStoreException;

import org.apache.xml.security.Init;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import webtool.app.WebtoolConstants;
import webtool.security.KeyStoreData;
import webtool.security.KeyStoreDataProvider;
import webtool.security.SSLUtil;
import webtool.tool.ErrorOutputBatchContext;

/**
 * Base class for XML encryption algorithms.
 */

public abstract class Encryption {
  private static final String STR_UNTITLED = WebtoolConstants.get("untitled2");
  
	/**
	 * Layout version of the fields written by writeExternal; readExternal accepts 1 through this
	 * value. This is separate from the wrapper version 1 used by writeOn and readFrom.
	 */
	private static final int VERSION = 3;
	public static final int KEY_FROM_PASS_PHRASE = 0;
	public static final int EXPLICIT_KEY = 1;
	public static final int KEY_FROM_KEY_STORE = 2;
	public static final int AUTO_KEY = 3;
	private static final int DEFAULT_KEY_SOURCE = KEY_FROM_KEY_STORE;

	protected int keySource = DEFAULT_KEY_SOURCE;
	protected KeyStoreDataProvider keyStoreDataProvider;
	/**
	 * Never null: setKeyStoreDataName stores "" for null.
	 */
	protected String keyStoreDataName = "";

	static {
		// Runs once per class load, before any subclass can encrypt: security providers are
		// registered first, then the XML security library is initialized.
		initXMLSecurity();
	}

	public static void initXMLSecurity () {
		SSLUtil.addSecurityProviders();

		Init.init();
	}

	/**
	 * Constructs an Encryption/with no KeyStoreDataProvider. <code>setKeyStoreDataProvider()</code> must 
	 * be called before the Encryption/can be used.
	 */
	public Encryption () {
	}

	/**
	 * Constructs an Encryption/given a KeyStoreDataProvider.
	 */
	public Encryption (KeyStoreDataProvider provider) {
  	keyStoreDataProvider = provider;
	}
  
	public String toString() {
		return getAlgorithmName();
	}

	/**
	 * Returns the name of the algorithm.
	 */
	public abstract String getAlgorithmName();

	/**
	 * Returns a block Cipher.
	 */
	public abstract Encryption getBlockEncryption();
	
	/**
	 * Returns the name of a block algorithm.
	 * @return A string description of the algorithm.
	 */
	public String getBlockAlgorithmName() {
	  // getBlockEncryption must not return null here.
	  return getBlockEncryption().getAlgorithmName();
	}

	/**
	 * Returns the identifier of this algorithm.
	 * @return A string in a URI format.
	 */
	public abstract String getAlgorithmIdentifier();

	/**
	 * Returns the JCE-specific identifier of this algorithm.
	 * @return A string JCE-specific identifier of this algorithm.
	 */
	public abstract String getJCEAlgorithmIdentifier();

	/**
	 * Create a control to use for editing the algorithm.
	 */
	public EncryptionAlgorithmPanel createControl() {
		return null;
	}

	/**
	 * Creates an element and replaces the given element with the 
	 * new element.
	 * return - false if user cancels.
	 */
	public boolean encryptElementAndReplace (Document doc, Element element, ErrorOutputBatchContext bc) 
	  throws KeyStoreException {
		// Default returns false, which callers treat as a cancel; encrypting subclasses override
		// it.
		return false;
	}

	/**
	 * Creates an element and replaces the given element with the 
	 * new element.
	 * return - false if user cancels.
	 */
	public boolean encryptContentAndReplace (Document doc, Element element, ErrorOutputBatchContext bc) 
	  throws KeyStoreException {
		// Default returns false, like encryptElementAndReplace.
		return false;
	}
	
	/**
	 * Decrypts an element containing an XML encrypted portion and replaces
	 * the element with the decrypted value.
	 * @param doc object that can be used for context passing
	 * @param element an XML element containing an XML encryption (i.e. contains a &lt;EncryptedData&gt; tag)
	 * @param batchContext used to indicate errors and warnings and to provide a 
	 * backup and string representation for saving to saved results
	 * @return false if user cancels. true otherwise (Can be true even if batchContext has error,
	 * i.e. callers must check batchContext.hasErrors()).
	 */
	public abstract boolean decryptAndReplace (Document doc, Element element, ErrorOutputBatchContext batchContext)
    throws KeyStoreException, XMLSecurityException;

	/**
	 * Gets the key source.
	 */
	public int getKeySource () {
		return keySource;
	}

	/**
	 * Sets the key source.
	 */
	public void setKeySource (int source) {
		keySource = source;
	}	

	/**
	 * @return Returns the keyStoreDataProvider.
	 */
	public KeyStoreDataProvider getKeyStoreDataProvider() {
		return keyStoreDataProvider;
	}

	/**
	 * @param keyStoreDataProvider The keyStoreDataProvider to set.
	 */
	public void setKeyStoreDataProvider(
		KeyStoreDataProvider keyStoreDataProvider) {

		this.keyStoreDataProvider = keyStoreDataProvider;
	}

	/**
	 * @return Returns the keyStoreDataName.
	 */
	public String getKeyStoreDataName() {
		return keyStoreDataName;
	}

	/**
	 * @param keyStoreDataName The keyStoreDataName to set.
	 */
	public void setKeyStoreDataName(String keyStoreDataName) {
		if (keyStoreDataName == null) {
			this.keyStoreDataName = "";
		} else {
			this.keyStoreDataName = keyStoreDataName;
		}
	}

	/**
	 * Returns true iff this Encryption/is ready.
	 */
	public abstract boolean isReady();

	/**
	 * Return true iff this Encryption/is still valid, 
	 * such as after being read from storage.
	 * Important to call this after reading from storage.
	 * The Encryption/may be in an invalid state, 
	 * such as when a keystore name (as in the case of key from key store) 
	 * is not in a KeyStoreDataProvider.
	 */
	public boolean isValid() {
		return true;
	}

	/**
	 * Copies all compatible settings from another Encryption/to this.
	 */
	public void attemptSet (Encryption other) {
		// Copies the key settings, including the same provider reference.
		setKeySource(other.getKeySource());
		setKeyStoreDataName(other.getKeyStoreDataName());
		setKeyStoreDataProvider(other.getKeyStoreDataProvider ());
	}

	/**
	 * Reads an Encryption/from storage using a SerializationInput.
	 */
	public static Encryption readFrom (SerializationInput in, KeyStoreDataProvider provider)
		throws IOException, ClassNotFoundException {

		in.startClass ();
		int version = in.readByteVersion();
		// The wrapper version must be 1, matching what writeOn writes.
		if (version != 1) {
			throw new UnsupportedVersion(version);
		}
		String className = in.readClassName();
		// The stored class name is loaded by reflection. The class must have a public no-argument
		// constructor for newInstance.
		Class current = Class.forName(className);

		Encryption encryption = null;

		try {
			encryption = (Encryption)current.newInstance();
		} catch (Exception e) {
			AppLogger.logException(e);
			// Instantiation failures are logged and rethrown as IOException carrying only the
			// message.
			throw new IOException (e.getMessage());
		}

		// The provider must be set before readExternal, because version 1 data adds a keystore to
		// it.
		encryption.setKeyStoreDataProvider(provider);

		encryption.readExternal(in);

		in.endClass ();

		return encryption;
	}

	/**
	 * Writes this Encryption/to storage using a SerializationOutput.
	 */
	public final void writeOn (SerializationOutput out)
		throws IOException {

		out.startClass(this);
		out.writeByteVersion(1);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	protected void readExternal(SerializationInput in) 
		throws IOException, ClassNotFoundException {

		int version = in.readIntVersion();
		if (version < 1 || version > VERSION) {
			throw new UnsupportedVersion (version);
		}
		switch (version) {
			case 1: {
				// Version 1 embeds the keystore itself. It is renamed to the untitled label, added
				// to the provider and then referenced by that name.
				keySource = in.readInt("keySource");

				KeyStoreData data = KeyStoreData.readFrom(in, null);
				data.setName(STR_UNTITLED);
				keyStoreDataProvider.addKeyStoreData(data);
				setKeyStoreDataName(data.getName());
				break;
			}
			case 2:
			case 3: {
				setKeyStoreDataName(FileUtil.readUTF(in, "keyStoreDataName")); 
				// The fallback key source depends on the version read: pass phrase for version 2,
				// key store for version 3. Version 3's fallback matches the default writeExternal
				// passes.
				keySource = in.readInt("keySource", version < 3 ? KEY_FROM_PASS_PHRASE : DEFAULT_KEY_SOURCE);

				break;
			}
			default: {
				throw new UnsupportedVersion(version);
			}
		}
	}

	protected void writeExternal (SerializationOutput out) 
		throws IOException {

		// Always writes the newest layout version.
		out.writeIntVersion(VERSION);
		FileUtil.writeUTF(out, keyStoreDataName, "keyStoreDataName"); 
		out.writeInt(keySource, "keySource", DEFAULT_KEY_SOURCE);
	}

}
