/*
 * Maps signature algorithms between enum constants, integer codes, display names and algorithm
 * identifier URIs. Lookups by code or by name log a warning and fall back to RSA on unknown input,
 * so callers never receive null.
 */
package webtool.xml.signature;

/**
 Enum of signer algorithms
 */

public enum SignerAlgorithm {

    DSA(SignerAlgorithm.DSA_VALUE, SignerAlgorithm.NL_DSA, "http://www.w3.org/2000/09/xmldsig#dsa-sha1"),

    RSA(SignerAlgorithm.RSA_VALUE, SignerAlgorithm.NL_RSA, "http://www.w3.org/2000/09/xmldsig#rsa-sha1"),

    HMAC_SHA1(SignerAlgorithm.HMAC_SHA1_VALUE, SignerAlgorithm.NL_HMAC_SHA1, "http://www.w3.org/2000/09/xmldsig#hmac-sha1");

    private static final int DSA_VALUE = 0;
    private static final int RSA_VALUE = 1;
    private static final int HMAC_SHA1_VALUE = 2;
    private static final String NL_DSA = "DSAwithSHA1 (DSS) - http://www.w3.org/2000/09/xmldsig#dsa-sha1";
    private static final String NL_RSA = "RSAwithSHA1 (PKCS1) - http://www.w3.org/2000/09/xmldsig#rsa-sha1";
    private static final String NL_HMAC_SHA1 = "HMAC-SHA-1 - http://www.w3.org/2000/09/xmldsig#hmac-sha1";

    private final int _value;
    private final String _name;
    private final String _uri;

    /** protect constructor */
    private SignerAlgorithm(int value, String name, String uri) {
        _value = value;
        _name = name;
        _uri = uri;
    }

    /**
     * Codes 0 to 2 select a constant; any other code, for example 5, logs a warning and returns
     * RSA.
     */
    public static SignerAlgorithm get(int value) {
        switch (value) {
            case DSA_VALUE:
                return DSA;
            case RSA_VALUE:
                return RSA;
            case HMAC_SHA1_VALUE:
                return HMAC_SHA1;
            default:
                Logger.getLogger().warn("unrecognized algorithm");
                return RSA;
        }
    }

    /**
     * Names must match the full display string exactly, including the URI suffix; a bare "DSA"
     * logs a warning and returns RSA.
     */
    public static SignerAlgorithm get(String name) {
        if (NL_DSA.equals(name)) {
            return DSA;
        } else if (NL_RSA.equals(name)) {
            return RSA;
        } else if (NL_HMAC_SHA1.equals(name)) {
            return HMAC_SHA1;
        } else {
            Logger.getLogger().warn("unrecognized algorithm: " + name);
            return RSA;
        }
    }

    public int getValue() {
        return _value;
    }

    public String getName() {
        return _name;
    }

    /**
     * The URI is kept separate from the display name, which only embeds it as text.
     */
    public String getUri() {
        return _uri;
    }

    /**
     * Gives only the DSA and RSA display names, in that order.
     */
    public static String[] getNames() {
        return new String[] {NL_DSA, NL_RSA};
    }

}
