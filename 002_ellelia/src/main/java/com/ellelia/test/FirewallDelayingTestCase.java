/*
 * Records firewall messages instead of failing at once, so a test keeps running to its end. setUp
 * starts each test with an empty list, and assertAndClearFirewalls lets a test check for an
 * expected count and drop those entries. tearDown throws a recorded firewall if any are left.
 */
package com.ellelia.test;

import java.util.Vector;

public abstract class FirewallDelayingTestCase extends TestCase
{
    private Vector<AssertionFailedExceptionError> firewalls = new Vector<AssertionFailedExceptionError>();
    
    protected FirewallDelayingTestCase( String name )
    {
        super( name );
    }
    
    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
        this.firewalls = new Vector<AssertionFailedExceptionError>();
    }
    
    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown();
        if ( !this.firewalls.isEmpty() )
        {
            AssertionFailedExceptionError firstFirewall = this.firewalls.firstElement();
            this.firewalls = null;
            // Only the earliest firewall is reported; any later ones are dropped along with the
            // list.
            throw firstFirewall;
        }
    }
    
    @Override
    @SuppressWarnings("synthetic-access")
    public void firewall( String msg )
    {
        this.firewalls.add(new AssertionFailedExceptionError(
                new Exception( msg ) ) );
    }
    
    protected void assertAndClearFirewalls( int num )
    {
        assertEquals( num, this.firewalls.size() );
        this.firewalls.clear();
    }
}
