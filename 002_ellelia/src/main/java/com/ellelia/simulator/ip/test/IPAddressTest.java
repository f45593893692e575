/*
 * Checks that a NetworkInterfaceConfig keeps all its addresses through CopyUtil.copy: it fills one
 * interface with distinct addresses, copies it and compares the address counts of the original and
 * the copy.
 */
package com.ellelia.simulator.ip.test;

import com.ellelia.simulator.ip.IPAddress;
import com.ellelia.simulator.ip.NetworkInterfaceConfig;
import com.ellelia.test.TestCase;
import com.ellelia.util.CopyUtil;

public class IPAddressTest extends TestCase
{
    public IPAddressTest(String name)
    {
        super(name);
    }
    
    public void testIPAddressesSerialization() throws Exception
    {
        NetworkInterfaceConfig config = new NetworkInterfaceConfig();
        final String NL_NAME = "Test-Interface";
        
        config.setInterfaceName(NL_NAME);
        
        // The counters are bytes, so the bounds stop at 126 and 9; this gives 127 × 10 = 1270
        // distinct addresses of the form 10.10.j.i.
        for(byte i=0; i<127; i++)
        {
            for(byte j=0; j<10; j++)
            {
                IPAddress ip = new IPAddress(new byte[] {10, 10, j, i});
                config.addIPAddress(ip);
            }
        }
              
        NetworkInterfaceConfig copy = (NetworkInterfaceConfig)CopyUtil.copy(config);
    
        assertEquals(config.getIPAddresses().size(), copy.getIPAddresses().size());
    }
}
