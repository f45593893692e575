package com.ellelia.extension;

import com.ellelia.util.StringUtil;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resolves display strings against the extension's own parasoft-extension bundle.
 */
public class ExtensionLocalization
{
    public ExtensionLocalization( ClassLoader classLoader)
    {
        bundle = getResourceBundle(classLoader);
    }

    /**
     * Get localized value for key.  If not present or if string value does not start with %, then
     * key string is just returned as value.
     */
    public String get(String key)
    {
        // Only keys starting with '%' are looked up, so "%title" reads "title". A missing entry
        // logs at debug level and returns "%title" unchanged. Null or empty keys come back as they
        // are.
        String message = key;
        if (bundle != null)
        {
            if (StringUtil.hasContent(message) && message.charAt(0) == '%')
            {
            	try {
            		message = bundle.getString(key.substring(1));
            	}catch(MissingResourceException mre){
            		Logger.getLogger().debug(new StringBuilder("Unable to find value for key: ").append(key).toString());
            	}
            }
        }
        return message;
    }

    /**
     * Get resource bundle from the root of the Parasoft Extension, or null
     * if no bundle exists.
     */
    private ResourceBundle getResourceBundle(ClassLoader classLoader)
    {
        ResourceBundle bundle = null;
        try
        {
            // Searching through the extension's class loader finds the bundle inside the
            // extension. When it is absent, the bundle is null and get returns every key
            // unchanged.
            bundle = ResourceBundle.getBundle(NL_PROPERTIES_FILE,
                    Locale.getDefault(), classLoader,
                    ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_DEFAULT));
        }
        catch(MissingResourceException mre)
        {
            // Just ignore it because there is no data
        }
        return bundle;
    }

    
    private final ResourceBundle bundle;

    private static final String NL_PROPERTIES_FILE = "parasoft-extension";

}
