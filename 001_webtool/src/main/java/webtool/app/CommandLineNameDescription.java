package webtool.app;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The descriptions of the command line options shown by -help, read from the resource bundle
 * webtool.app.CommandLineNameDescription, keyed by the option (such as "-runtest").
 */
public final class CommandLineNameDescription
{
    private static final String NL_BUNDLE = "webtool.app.CommandLineNameDescription"; //$NON-NLS-1$

    private static ResourceBundle bundle = load();

    private CommandLineNameDescription()
    {
    }

    private static ResourceBundle load()
    {
        try {
            return ResourceBundle.getBundle(NL_BUNDLE, Locale.getDefault());
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * @return the description of the option; "" if there is none
     */
    public static String get(String option)
    {
        String ret = bundle == null ? null : LocalizationUtil.get(option, bundle, NL_BUNDLE, false);
        return ret == null ? "" : ret; //$NON-NLS-1$
    }

    /**
     * Reads the bundle again for the new default locale.
     */
    public static void localeChanged()
    {
        bundle = load();
    }
}
