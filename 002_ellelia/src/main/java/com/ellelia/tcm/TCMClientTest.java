/*
 * Tests TCMClient.testConnection with four login and password pairs on two servers. Only the
 * empty-login, non-empty-password case is decided without a server call. The other three depend on
 * what checkConnection gets back from reachable servers.
 */
package com.ellelia.tcm;

import com.ellelia.test.TestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for {@link TCMClient}.
 */
public class TCMClientTest extends TestCase {

    public TCMClientTest(String name) {
        super(name);
    }

    /**
     * @see junit.framework.TestCase#setUp()
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * @see junit.framework.TestCase#tearDown()
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Tests that connecting with a password but no user name is refused.
     */
    public void test56903() throws Exception {
        TCMClient client = new TCMClient();
        client.setHost("tcm-one.example"); //$NON-NLS-1$
        client.setPort(18888);
        client.setUser("tcm-user"); //$NON-NLS-1$
        client.setPassword("PASSWORD_PLACEHOLDER"); //$NON-NLS-1$
        // A known login and password on the first server should pass checkConnection.
        assertTrue("Client should have been able to connect.", client.testConnection()); //$NON-NLS-1$

        client.setUser("whatever-name"); //$NON-NLS-1$
        client.setPassword("whatever-password"); //$NON-NLS-1$
        // These credentials get past the local check, so only the server's rejection can make this
        // false.
        assertFalse("Client should not have been able to connect.", client.testConnection()); //$NON-NLS-1$
        
        client.setHost("tcm-two.example");   //$NON-NLS-1$
        client.setUser(""); //$NON-NLS-1$
        client.setPassword(""); //$NON-NLS-1$
        // An empty password avoids the local refusal, so the second server must accept an empty
        // login and password.
        assertTrue("Client should have been able to connect.", client.testConnection()); //$NON-NLS-1$

        client.setUser(""); //$NON-NLS-1$
        client.setPassword("whatever-password"); //$NON-NLS-1$
        // testConnection returns false here before checkConnection is ever called.
        assertFalse("Client should not have been able to connect.", client.testConnection()); //$NON-NLS-1$
    }


    public static Test suite() {
        return new TestSuite(TCMClientTest.class);
    }

    public static void main(String[] args) {
        start(TCMClientTest.class, args);
    }

}
