/*
 * Tests that an account's local connection settings are written to a properties file with the
 * expected keys and values, and that readiness depends on which fields are filled. The export test
 * saves to a file in the test class's resource directory, reads it back with java.util.Properties,
 * and deletes it even when an assertion fails.
 */
package com.ellelia.db;

import com.ellelia.net.URLUtil;
import com.ellelia.test.TestCase;
import com.ellelia.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test cases for DBAccount.
 *
 *
 */
public class DbAccountTest extends TestCase
{
    public DbAccountTest( String name)
    {
        super( name);
    }

    /**
     * Test export of properties.
     */
    public void testPR67488_export_db_config_settings() throws Exception
    {
        final String NL_FILE = "file:///"; //$NON-NLS-1$
        final String NL_20 = "%20";
        URL url = this.getClass().getResource( "");
        assertNotNull(url);
        String fixedURL = URLUtil.fixURL(url.toString());
        fixedURL = fixedURL.replaceFirst(NL_FILE, "");
        fixedURL = fixedURL.replaceAll(NL_20, " ");

        File dirFile =  new File(fixedURL);        
        // The file sits beside the compiled test class, so the directory must be writable while
        // the test runs.
        File propertiesFile = new File( dirFile + File.separator + "dbprops.properties");

        final String NL_DRIVER = "driver";
        final String NL_URL = "url";
        final String NL_USERNAME = "username";
        final String NL_PASSWORD = "password";
        final String NL_CLOSE_CONNECTION = "close.connection";
        
        final String NL_MY_DRIVER = "my:driver";
        final String NL_MY_URL = "my:url";
        final String NL_MY_USERNAME = "dbuser";
        final String NL_MY_PASSWORD = "swordfish";
        final String NL_MY_CLOSE_CONNECTION = "false";

        try
        {
            // Only the local settings are filled, so the save is expected to write these values.
            final DbAccount account = new DbAccount();
            final DbConfigSettings local = account.getLocalDbConfigSettings();
            local.setDriver( NL_MY_DRIVER);
            local.setUrl( NL_MY_URL);
            local.setUsername( NL_MY_USERNAME);
            local.setPassword( NL_MY_PASSWORD);
            // This sets closing to false, the opposite of the default true, so the exported value
            // shows the field was really written.
            local.setCloseConnection( Boolean.valueOf( NL_MY_CLOSE_CONNECTION ).booleanValue() );

            // save it out
            account.attemptSaveProperties( propertiesFile);

            // load the properties again
            Properties properties = new Properties();
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream( propertiesFile);
                properties.load( fis);                
            }
            finally
            {
                if ( fis != null)
                {
                    fis.close();
                }
            }
            
            assertEquals( NL_MY_DRIVER, properties.getProperty( NL_DRIVER));
            assertEquals( NL_MY_URL, properties.getProperty( NL_URL));
            assertEquals( NL_MY_USERNAME, properties.getProperty( NL_USERNAME));
            // The password is expected in encoded form, matching what the encoded-password reader
            // decodes when it reads the file back.
            assertEquals( Base64.encode(NL_MY_PASSWORD), properties.getProperty( NL_PASSWORD));
            assertEquals( "false", properties.getProperty( NL_CLOSE_CONNECTION) );
        }
        finally
        {
            // The file is removed in finally so a failed assertion does not leave it behind for
            // the next run. If deleting fails, for example while the file is still open on some
            // platforms, removal is put off until the JVM exits.
            propertiesFile.delete();
            if (propertiesFile.exists())
            {
                System.out.println("try deleting it upon exiting JVM");
                propertiesFile.deleteOnExit();
            }
        }
    }

    public void testIsReady()
        throws Exception
    {
        final DbAccount account = new DbAccount();
        // A fresh account is not ready. It becomes ready only once both driver and URL are set,
        // and username, password and the close flag do not change that.
        assertEquals( false, account.isReady() );

        DbConfigSettings local = account.getLocalDbConfigSettings();
        local.setDriver("foo");
        assertEquals( false, account.isReady() );
        
        local.setUrl("moo");
        assertEquals( true, account.isReady() );
        
        local.setUsername("me");
        local.setPassword("secret");
        local.setCloseConnection( false );
        assertEquals( true, account.isReady() );
    }

    //--------------------------------------------------------------------------
    /** This function returns a test suite to run this test case. */
    public static Test suite()
    {
        return new TestSuite( DbAccountTest.class);
    }

    /** This is the command line version to run this test case. */
    public static void main( String args[])
    {
        start( DbAccountTest.class, args);
    }
}
