package com.ellelia.db;

import com.ellelia.gui.GuiConstants;
import com.ellelia.test.TestCase;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Test cases
 */
public class JdbcConnectionFactoryTest extends TestCase 
{
    /** Creates an instance */
    public JdbcConnectionFactoryTest( String name )
    {
        super( name );
    }

    /** Run prior to each test */
    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
    }

    /** Run after each test */
    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown();
    }
    
    /** a boilerplate to silence the apilogger */
    @Override
    public void logException(Throwable obj){}
    
    /**
     * Shared code to test several JDBC connections.
     * Makes sure the returned connection matches the expected result
     */
    private void testGetJDBCConnectionHelper(String className, String driver,
            String userName, String password, String expectedErrorMessage) throws SQLException
    {
        String errorMessage = null;

        Connection connection=null;
        try
        {
            // Goes through AppJdbcConnectionFactory rather than building a JdbcConnectionFactory
            // here.
            connection = AppJdbcConnectionFactory.getJDBCConnection(className, driver, userName, password); 
        } 
        catch(SQLException e)
        {
            errorMessage = e.getMessage();
        }
        finally 
        {
            // always clean up your messes
            if(connection!=null)
            {
                connection.close();
            }
        }        
        
        // A null expected message means the connection is expected to succeed without error.
        assertEquals(errorMessage, expectedErrorMessage);
    }

    /** 
     * Test that a misspelled driver and a bad url are reported as
     * "no suitable driver" SQL exceptions.
     */
    public void testGetJDBCConnection() throws Exception
    {
        // The misspelled class cannot be loaded, so the error names this class as having no
        // suitable driver.
        final String NL_CLASSNAME = "com.mysql.jdbc.Drive"; //misspelled driver name
        final String NL_CLASSNAME_GOOD = "com.mysql.jdbc.Driver";
        final String NL_JDBC_URL = "jdbc:mysql://db.example:3306/test";
        // A URL the driver does not accept makes connect return null, which gives the same error
        // naming the valid class. A missing driver jar gives the same message too.
        final String NL_JDBC_URL_BAD = "FOO";
        final String NL_USERNAME = "user";
        final String NL_PASS = "password";
        // Expected messages are built from the same resource key and arguments the factory uses.
        final String NL_ERR_MSG = GuiConstants.get( "no.suitable.driver", new String[]{NL_CLASSNAME});
        final String NL_ERR_MSG_GOOD = GuiConstants.get( "no.suitable.driver", new String[]{NL_CLASSNAME_GOOD});
        
        //test driver misspelled
        testGetJDBCConnectionHelper(NL_CLASSNAME, NL_JDBC_URL, NL_USERNAME, NL_PASS, NL_ERR_MSG);
        
        //test url misspelled
        testGetJDBCConnectionHelper(NL_CLASSNAME_GOOD, NL_JDBC_URL_BAD, NL_USERNAME, NL_PASS, NL_ERR_MSG_GOOD);        
    }

}
