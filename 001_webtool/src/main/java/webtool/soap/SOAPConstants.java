package webtool.soap;

import com.ellelia.util.LocalizationUtil;

import java.util.ResourceBundle;

/**
 * Texts of the SOAP package, from SOAPConstants.properties.
 */
public class SOAPConstants
{
    private static final String NL_SOAP_CONSTANTS = "webtool.soap.SOAPConstants"; //$NON-NLS-1$

    private static final ResourceBundle bundle = ResourceBundle.getBundle( NL_SOAP_CONSTANTS );

    public static String get( final String str )
    {
        return LocalizationUtil.get( str, bundle, NL_SOAP_CONSTANTS );
    }

    public static String get( final String str, final Object... data )
    {
        return LocalizationUtil.get( str, data, bundle, NL_SOAP_CONSTANTS );
    }
}
