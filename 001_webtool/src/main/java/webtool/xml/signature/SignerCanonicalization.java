/*
 * Maps each XML signature canonicalization algorithm to a display name and its W3C algorithm URI,
 * so a setting can be looked up by either form and shown by name. The name constants are read
 * through the enum's own name and are compile-time constants, so they are already set when the
 * constants above are built.
 */
package webtool.xml.signature;

/**
 * Enum of the canonicalization algorithms a signature can use.
 */
public enum SignerCanonicalization {
    INCLUSIVE(SignerCanonicalization.NL_INCLUSIVE, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"), //$NON-NLS-1$
    INCLUSIVE_WITH_COMMENTS(SignerCanonicalization.NL_INCLUSIVE_WITH_COMMENTS, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments"), //$NON-NLS-1$
    EXCLUSIVE(SignerCanonicalization.NL_EXCLUSIVE, "http://www.w3.org/2001/10/xml-exc-c14n#"), //$NON-NLS-1$
    EXCLUSIVE_WITH_COMMENTS(SignerCanonicalization.NL_EXCLUSIVE_WITH_COMMENTS, "http://www.w3.org/2001/10/xml-exc-c14n#WithComments"); //$NON-NLS-1$

    private static final String NL_INCLUSIVE = "Inclusive"; //$NON-NLS-1$
    private static final String NL_INCLUSIVE_WITH_COMMENTS = "Inclusive with comments"; //$NON-NLS-1$
    private static final String NL_EXCLUSIVE = "Exclusive"; //$NON-NLS-1$
    private static final String NL_EXCLUSIVE_WITH_COMMENTS = "Exclusive with comments"; //$NON-NLS-1$

    private final String _name;
    private final String _uri;

    private SignerCanonicalization(String name, String uri) {
        _name = name;
        _uri = uri;
    }

    /**
     * Finds the canonicalization by its URI or its name; anything else gives EXCLUSIVE.
     */
    public static SignerCanonicalization get(String uriOrName) {
        for (SignerCanonicalization c : values()) {
            // The URI must match exactly, but the name matches in any case. A null argument
            // becomes the text "null", which matches no name.
            if (c._uri.equals(uriOrName) || c._name.equalsIgnoreCase(String.valueOf(uriOrName))) {
                return c;
            }
        }
        // A null argument falls back to EXCLUSIVE without a warning. Any other unknown value is
        // logged and then falls back to EXCLUSIVE.
        if (uriOrName != null) {
            Logger.getLogger().warn("unrecognized canonicalization: " + uriOrName); //$NON-NLS-1$
        }
        return EXCLUSIVE;
    }

    public String getName() {
        return _name;
    }

    public String getUri() {
        return _uri;
    }

    public static String[] getNames() {
        // values() keeps declaration order, so the names come out as Inclusive, Inclusive with
        // comments, Exclusive, Exclusive with comments.
        SignerCanonicalization[] all = values();
        String[] names = new String[all.length];
        for (int i = 0; i < all.length; i++) {
            names[i] = all[i]._name;
        }
        return names;
    }

    /**
     * Returns the display name, so lists and combo boxes of these constants show readable text
     * instead of the constant name.
     */
    public String toString() {
        return _name;
    }
}
