package webtool.xml.encryption;

import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.util.Iterator;
import java.util.Vector;

import webtool.security.KeyStoreDataProvider;

/**
 * Maps algorithm constants to display names and creates Encryption objects. Constants run 1..4 for
 * symmetric and 5..6 for asymmetric, and the static lists depend on this numbering.
 */
public class EncryptionFactory {

    public static final String NL_TRIPLE_DES = "Triple DES";
    public static final String NL_AES_128 = "AES 128";
    public static final String NL_AES_192 = "AES 192";
    public static final String NL_AES_256 = "AES 256";

    public static final int TRIPLE_DES = 1;
    public static final int AES_128 = 2;
    public static final int AES_192 = 3;
    public static final int AES_256 = 4;
    /**
     * Equal to the highest symmetric constant. Symmetric ids must stay contiguous from 1, and
     * asymmetric ids must follow directly, or the loops below skip or misname entries.
     */
    protected static final int SYMMETRIC_ALGORITHM_COUNT = AES_256;

    private static final String NL_RSA_OAEP = "RSA-OAEP";
    private static final String NL_RSA_1_5 = "RSA-v1.5";

    public static final int RSA_OAEP = 5;
    public static final int RSA_V1_5 = 6;

    protected static final int ASYMMETRIC_ALGORITHM_COUNT = 2;

    private static final String NL_INVALID_ALGORITHM_TYPE = "Invalid algorithm type";
    private static final String NL_UNRECOGNIZED_ALGORITHM_NAME = "Unrecognized algorithm name";

    public static final int NO_ALGORITHM = -1;

    protected static Vector symmetricAlgorithms = new Vector();
    protected static Vector asymmetricAlgorithms;

    protected EncryptionTool encryptionTool;

    static {
        int i;

        for (i = 1; i <= SYMMETRIC_ALGORITHM_COUNT; i++) {
            symmetricAlgorithms.add(getAlgorithmName(i));
        }

        asymmetricAlgorithms = new Vector();

        // Covers ids 5 and 6, that is 4+1 through 4+2.
        for (i = (SYMMETRIC_ALGORITHM_COUNT + 1); i <= (SYMMETRIC_ALGORITHM_COUNT + ASYMMETRIC_ALGORITHM_COUNT); i++) {
            asymmetricAlgorithms.add(getAlgorithmName(i));
        }

    }

    /**
     * Create a new EncryptionFactory.
     */
    public EncryptionFactory(EncryptionTool tool) {
        encryptionTool = tool;
    }

    /**
     * Return the display name for the given constant value.
     */
    public static String getAlgorithmName(int i) {
        switch (i) {
        case TRIPLE_DES:
            return NL_TRIPLE_DES;

        case AES_128:
            return NL_AES_128;

        case AES_192:
            return NL_AES_192;

        case AES_256:
            return NL_AES_256;

        case RSA_OAEP:
            return NL_RSA_OAEP;

        case RSA_V1_5:
            return NL_RSA_1_5;

        }

        AppLogger.firewall(NL_INVALID_ALGORITHM_TYPE);
        return null;
    }

    /**
     * Return the constant value for the given display name.
     */
    public static int getAlgorithm(String name) {
        int i;

        // Linear scan over ids 1..6. An unknown name is logged and yields NO_ALGORITHM.
        for (i = 1; i <= (SYMMETRIC_ALGORITHM_COUNT + ASYMMETRIC_ALGORITHM_COUNT); i++) {
            String currentName = getAlgorithmName(i);

            if (Util.equals(currentName, name))
                return i;
        }

        AppLogger.firewall(NL_UNRECOGNIZED_ALGORITHM_NAME);
        return NO_ALGORITHM;
    }

    /**
     * Return a collection of the display names of only those algorithms which
     * are symmetric.
     */
    public static Vector getSymmetricAlgorithms() {
        // Returns the shared static list itself, so a caller's change affects every later caller.
        return symmetricAlgorithms;
    }

    /**
     * Return a collection of the display names of only those algorithms which
     * are asymmetric.
     */
    public static Vector getAsymmetricAlgorithms() {
        return asymmetricAlgorithms;
    }

    /**
     * Return an appropriate symmetric algorithm Encryption.
     */
    public static Encryption createSymmetricEncryption(KeyStoreDataProvider provider) {
        // Symmetric default is Triple DES.
        return createEncryption(TRIPLE_DES, provider);
    }

    /**
     * Return an appropriate asymmetric algorithm Encryption.
     */
    public static Encryption createAsymmetricEncryption(KeyStoreDataProvider provider) {
        // Asymmetric default is RSA v1.5.
        return createEncryption(RSA_V1_5, provider);
    }

    /**
     * Create a new algorithm of the specified type.
     */
    public static Encryption createEncryption(String name, KeyStoreDataProvider provider) {
        // An unknown name becomes NO_ALGORITHM, which reaches the default branch and returns null.
        int i = getAlgorithm(name);

        return createEncryption(i, provider);
    }

    /**
     * Create a new algorithm of the specified type.
     */
    public static Encryption createEncryption(int i, KeyStoreDataProvider provider) {
        Encryption out = null;

        switch (i) {
        case TRIPLE_DES:
            out = new TripleDESEncryption(provider);
            break;

        case AES_128:
            out = new AES128Encryption(provider);
            break;

        case AES_192:
            out = new AES192Encryption(provider);
            break;

        case AES_256:
            out = new AES256Encryption(provider);
            break;

        case RSA_OAEP:
            out = new RSA_OAEPEncryption(provider);
            break;

        case RSA_V1_5:
            out = new RSA_v1_5Encryption(provider);
            break;

        default:
            AppLogger.firewall(NL_INVALID_ALGORITHM_TYPE);
        }

        return out;
    }

    /**
     * Return Encryption suitable for the given display name.
     */
    public Encryption getEncryption(String name) {
        // Searches only symmetric algorithms, so an asymmetric name returns null.
        Vector encryptionObjects = createSymmetricEncryptionObjects();
        Iterator iter = encryptionObjects.iterator();
        Encryption out;

        do {
            if (!iter.hasNext())
                return null;

            out = (Encryption) iter.next();

        } while (!Util.equals(out.getAlgorithmName(), name));

        return out;
    }

    /**
     * Create the complete set of symmetric Encryptions. Uses the current
     * Encryption if it is of a symmetric type.
     */
    public Vector createSymmetricEncryptionObjects() {
        return createEncryptionObjects(symmetricAlgorithms);
    }

    /**
     * Create the complete set of asymmetric Encryptions. Uses the current
     * Encryption if it is of an asymmetric type.
     */
    public Vector createAsymmetricEncryptionObjects() {
        return createEncryptionObjects(asymmetricAlgorithms);
    }

    /**
     * Create the complete set of Encryptions of the given type. Uses the current
     * Encryption if it is of the given type.
     */
    private Vector createEncryptionObjects(Vector algorithms) {
        Vector out = new Vector();
        // Requires the tool's current encryption to be non-null. That instance is placed in the
        // list so its settings are kept. The other entries are fresh objects that use the tool as
        // their key store provider.
        Encryption currentEncryption = encryptionTool.getEncryption();
        String currentAlgorithm = currentEncryption.getAlgorithmName();

        for (Iterator iter = algorithms.iterator(); iter.hasNext();) {
            String nextAlgorithm = (String) iter.next();

            if (Util.equals(nextAlgorithm, currentAlgorithm)) {
                out.add(currentEncryption);
            } else {
                out.add(EncryptionFactory.createEncryption(nextAlgorithm, encryptionTool));
            }

        }

        return out;
    }

}
