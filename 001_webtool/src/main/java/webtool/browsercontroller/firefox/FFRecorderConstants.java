package webtool.browsercontroller.firefox;

/**
 * One place to store constants used by FF client and classes.
 */
public class FFRecorderConstants {

    /**
     * Same string that FFExtensionsCacheRepairer searches for in extensions.cache.
     */
    protected static final String NL_EXTENSION_GUID = "wk@ellelia.com"; //$NON-NLS-1$

    private static final String NL_PROFILE_NAME = "melririx60"; //$NON-NLS-1$

    public static final String PROFILE_NAME = NL_PROFILE_NAME; //$NON-NLS-1$

}
