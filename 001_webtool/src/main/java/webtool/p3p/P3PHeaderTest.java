/*
 * Checks that P3PHeader splits a header holding two quoted pairs into its policy reference and its
 * compact policy.
 */
package webtool.p3p;

import com.ellelia.test.TestCase;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test cases for P3PHeader.
 */
public class P3PHeaderTest extends TestCase
{
    public P3PHeaderTest(String testName) {
        super( testName );
    }

    /**
     * Tests decomposition of P3P header fields.
     */
    public void testParsing() {
        // The quoted URL, and the space inside "NOI STP", must come back unchanged from the
        // getters.
        P3PHeader h = new P3PHeader( "policyref=\"http://www.foo.com/p3p.xml\", cp=\"NOI STP\"" );
        assertEquals( "http://www.foo.com/p3p.xml", h.getPolicyRef() );
        assertEquals( "NOI STP", h.getCompactPolicy() );
    }

    public static Test suite() {
        return new TestSuite( P3PHeaderTest.class );
    }

    public static void main( String[] args ) {
        TestRunner.run( suite() );
    }
}
