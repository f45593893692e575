package webtool.util;

/**
 * The switch for features that are still being tried out; they are offered only when the
 * application is started with the system property webtool.innovation=true.
 */
public final class Innovation
{
    private static final String NL_PROPERTY = "webtool.innovation"; //$NON-NLS-1$

    private Innovation()
    {
    }

    /**
     * @return true if the features being tried out are offered
     */
    public static boolean isEnabled()
    {
        return Boolean.getBoolean(NL_PROPERTY);
    }
}
