/*
 * Returns localized text through the general localization helper, or the key itself when no bundle
 * is given.
 */
package com.ellelia.simulator.api.util;

import java.util.ResourceBundle;

public class LocalizationUtil
{
    public static String getString(String key, ResourceBundle bundle)
    {
        String value = "";
        
        if (bundle != null)
        {
            value = com.ellelia.util.LocalizationUtil.get(key, bundle, null);
        }
        else
        {
            value = key;
        }
        
        return value;
    }
    
    public static String getString(String key, Object[] data, ResourceBundle bundle)
    {
        String value = null;
        
        if (bundle != null)
        {
            // data is passed to the helper for filling into the message; without a bundle it is
            // not used.
            value = com.ellelia.util.LocalizationUtil.get(key, data, bundle, null);
        }
        else
        {
            value = key;
        }
        
        return value;
    }
}
