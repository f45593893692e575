package webtool.xml.encryption;

import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

import webtool.security.KeyStoreDataProvider;

/**
 * A class for an encryption method . Wraps a {@link Encryption Encryption}
 * object.
 *
 */
public class EncryptionMethod {

    // Serialization version
    private static final int VERSION = 1;

    // methods
    public final static String NL_ASYMMETRIC_ENCRYPTION_METHOD = "Asymmetric Encryption";
    public final static String NL_SYMMETRIC_ENCRYPTION_METHOD = "Symmetric Encryption";
    /**
     * Array index matches the method constants: 0 is asymmetric, 1 is symmetric.
     */
    private final static String[] methods = { NL_ASYMMETRIC_ENCRYPTION_METHOD, NL_SYMMETRIC_ENCRYPTION_METHOD };

    public final static int ASYMMETRIC_ENCRYPTION_METHOD = 0;
    public final static int SYMMETRIC_ENCRYPTION_METHOD = 1;

    // property
    protected Encryption encryption;

    // init
    protected boolean wsMode = true;

    /**
     * Creates a new encryption method.
     */
    public EncryptionMethod() {
    }

    /**
     * Creates a new encryption method.
     *
     * @param data the key store data provider for the encryption
     */
    public EncryptionMethod(KeyStoreDataProvider data) {
        encryption = EncryptionFactory.createAsymmetricEncryption(data);
    }

    public Component createControl() {
        return new EncryptionMethodControl(this);
    }

    /**
     * Return the method. This is one of {@link #ASYMMETRIC_ENCRYPTION_METHOD
     * ASYMMETRIC_ENCRYPTION_METHOD} or
     * {@link #SYMMETRIC_ENCRYPTION_METHOD SYMMETRIC_ENCRYPTION_METHOD}.
     */
    public int getMethod() {
        // A null encryption or any other non-symmetric one counts as asymmetric.
        if (encryption instanceof SymmetricEncryption) {
            return SYMMETRIC_ENCRYPTION_METHOD;
        } else {
            return ASYMMETRIC_ENCRYPTION_METHOD;
        }
    }

    /**
     * Get the encryption.
     */
    public Encryption getEncryption() {
        return encryption;
    }

    /**
     * Set the encryption.
     */
    public void setEncryption(Encryption e) {
        encryption = e;
    }

    /**
     * Returns an array of {@link #NL_ASYMMETRIC_ENCRYPTION_METHOD
     * NL_ASYMMETRIC_ENCRYPTION_METHOD} and
     * {@link #NL_SYMMETRIC_ENCRYPTION_METHOD NL_SYMMETRIC_ENCRYPTION_METHOD}.
     */
    public static String[] getAvailableMethods() {
        return methods;
    }

    /**
     * Returns an appropriate method. If a current method was passed in and is of
     * a different type than requested, its Encryption is used to initialize the
     * new one where possible.
     */
    public static EncryptionMethod getInstance(EncryptionMethod current, int m) {
        Encryption enc;
        KeyStoreDataProvider provider = null;

        if (current == null) {
            AppLogger.firewall("Got a null current EncryptionMethod");

            // With no current method the provider stays null, so the new encryption has no key
            // store provider.
            if (m == SYMMETRIC_ENCRYPTION_METHOD) {
                enc = EncryptionFactory.createSymmetricEncryption(provider);
            } else {
                enc = EncryptionFactory.createAsymmetricEncryption(provider);
            }

        } else {
            provider = current.getKeyStoreDataProvider();
            // Returns the same instance, not a copy.
            if (current.getMethod() == m) { // just return the passed in
                return current;
            } else if (m == SYMMETRIC_ENCRYPTION_METHOD) { // creating
                                                           // Symmetric
                enc = EncryptionFactory.createEncryption(current.getEncryption().getBlockAlgorithmName(), provider);
                if (enc != null)
                    enc.attemptSet(current.getEncryption().getBlockEncryption());
            } else { // creating Asymmetric
                enc = EncryptionFactory.createAsymmetricEncryption(provider);
                // The new asymmetric encryption takes its settings from the current one, which may
                // be symmetric.
                enc.attemptSet(current.getEncryption());

                // key source 3: take the block key from the key store
                enc.getBlockEncryption().setKeySource(3);
            }
        }
        // This constructor creates a default asymmetric encryption that setEncryption() replaces
        // at once.
        EncryptionMethod method = new EncryptionMethod(provider);

        method.setEncryption(enc);

        return method;
    }

    /**
     * Attempt to set this method's encryption from the given Encryption. If
     * this method has no encryption yet, the given one is used as is;
     * otherwise the existing encryption is initialized from it.
     */
    public void attemptSet(Encryption enc) {
        if (encryption == null) {
            encryption = enc;
        } else {
            encryption.attemptSet(enc);
        }

    }

    protected KeyStoreDataProvider getKeyStoreDataProvider() {
        // Requires a non-null encryption.
        return getEncryption().getKeyStoreDataProvider();
    }

    /**
     * Return true if in WS-Security mode.
     */
    public boolean isWSSMode() {
        return wsMode;
    }

    /**
     * Set WS-Security mode.
     */
    public void setWSSMode(boolean wsMode) {
        this.wsMode = wsMode;
    }

    /**
     * Return true if this method is ready to use.
     */
    public boolean isReady() {
        // Requires a non-null encryption.
        return encryption.isReady();
    }

    @Override
    public String toString() {
        String methodName;

        if (getMethod() == ASYMMETRIC_ENCRYPTION_METHOD) {
            methodName = NL_ASYMMETRIC_ENCRYPTION_METHOD;
        } else {
            methodName = NL_SYMMETRIC_ENCRYPTION_METHOD;
        }

        return methodName + ": " + encryption.toString();
    }

    /**
     * Read this data from the given SerializationInput and return an object of
     * the same class.
     */
    public static EncryptionMethod readFrom(SerializationInput in, KeyStoreDataProvider provider) throws IOException,
            ClassNotFoundException {
        in.startClass();

        int version = in.readByteVersion();

        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }

        String className = in.readClassName();
        // The written class name is loaded and built with its no-arg constructor, so every
        // subclass needs one. Its own readExternal() then reads the rest.
        Class current = Class.forName(className);
        EncryptionMethod encMethod = null;

        try {
            encMethod = (EncryptionMethod) current.newInstance();
        }
        catch (Exception e) {
            // A construction failure is rethrown as IOException with the cause attached.
            AppLogger.logException(e); // firewall
            throw new IOException(e);
        }

        encMethod.readExternal(in, provider);
        in.endClass();
        return encMethod;
    }

    /**
     * Write this data to the given SerializationOutput.
     */
    public final void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeByteVersion(VERSION);
        // The byte version and class name come before the body, which is the order readFrom()
        // reads them in.
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    /**
     * Read this data from the given SerializationInput. This is delegated from
     * readFrom().
     */
    protected void readExternal(SerializationInput in, KeyStoreDataProvider provider) throws IOException,
            ClassNotFoundException {
        int version = in.readIntVersion();

        if (version < 1 || version > 1) {
            throw new UnsupportedVersion(version);
        }

        switch (version) {
        case 1:
            // Read order must mirror writeExternal(): int version, then wsMode, then the
            // encryption. A missing wsMode defaults to true.
            wsMode = in.readBoolean("wsMode", true);
            encryption = Encryption.readFrom(in, provider);
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    /**
     * Write this data to the given SerializationOutput. This is delegated from
     * writeOn().
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(VERSION);
        out.writeBoolean(wsMode, "wsMode", true);
        encryption.writeOn(out);
    }

}
