/*
 * Reads database account properties like its parent, except that the stored password is
 * Base64-decoded before it is set on the settings. Only readPassword differs, so the order of
 * reads in read() and the handling of every other key stay as in the parent.
 */
package com.ellelia.db;

import com.ellelia.util.Base64;
import com.ellelia.util.StringUtil;

import java.util.Properties;

/**
 * Handles common property reading features such as encoded passwords.
 *
 */
public class DbAccountPropertyEncodedPasswordReader extends DbAccountPropertyReader
{
    //==========================================================================
    // Methods
    //==========================================================================
    public DbAccountPropertyEncodedPasswordReader(DbConfigSettings imported,
                                 Properties props)
    {
        super( imported, props);
    }

    @Override
    protected void readPassword()
    {
        try
        {
            String decodedString = _props.getProperty(NL_PASSWORD);
            // A missing or blank value skips decoding and is passed through as is, so an absent
            // password still reaches setPassword unchanged.
            if (StringUtil.hasContent(decodedString))
            {
                decodedString = new String(Base64.decode(decodedString));
            }

            _imported.setPassword( decodedString);
        }
        catch (Exception e)
        {
            // If decoding fails, setPassword is never reached, so the settings keep whatever
            // password they already held.
            Logger.getLogger().warn( "Could not import password!");
        }
    }

}
