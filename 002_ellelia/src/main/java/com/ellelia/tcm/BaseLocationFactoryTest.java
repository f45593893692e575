/*
 * Checks that the factory turns a tcm location string into a non-null location whose toString
 * returns the same string.
 */
package com.ellelia.tcm;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;

import org.junit.Assert;
import org.junit.Test;

public class BaseLocationFactoryTest {
    @Test
    public void testGetLocationTCM() {
        String locStr = "tcm://null/test1/test.html"; //$NON-NLS-1$
        BaseLocation location = BaseLocationFactory.getLocation(locStr);
        Assert.assertNotNull(location);
        // The round trip must be exact, including the literal "null" segment.
        Assert.assertEquals(locStr, location.toString());
        
    }
}
