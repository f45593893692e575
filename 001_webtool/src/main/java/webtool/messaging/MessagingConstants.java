/*
 * Fetches this package's localized strings from a resource bundle loaded for the default locale,
 * handing each lookup to LocalizationUtil along with the bundle and its base name.
 */
package webtool.messaging;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Constants for this package.
 *
 */
public class MessagingConstants
{
    private static final String NL_MESSAGING_CONSTANTS = "webtool.messaging.MessagingConstants"; //$NON-NLS-1$

    /**
     * Shared by both get methods; it keeps the locale in effect at class load until localeChanged
     * reloads it.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle( NL_MESSAGING_CONSTANTS, Locale.getDefault() );

    public static final void localeChanged()
    {
        bundle = ResourceBundle.getBundle( NL_MESSAGING_CONSTANTS, Locale.getDefault() );
    }
    
    public static String get( final String str )
    {
        return LocalizationUtil.get( str, bundle, NL_MESSAGING_CONSTANTS );
    }
    
    /**
     * Passes the extra data array through to LocalizationUtil with the same bundle.
     */
    public static String get( final String str, final Object... data )
    {
        return LocalizationUtil.get( str, data, bundle, NL_MESSAGING_CONSTANTS );
    }

}
