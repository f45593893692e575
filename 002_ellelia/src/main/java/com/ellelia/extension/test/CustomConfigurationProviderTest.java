/*
 * Checks that CustomConfigurationProvider.readConfig can parse one sample descriptor for each of
 * five configuration types: transport, traffic provider, message listener, message format and
 * tool. Each sample is found through the TestCase getFile helper, checked to exist, turned into a
 * URL and parsed into the matching class.
 */
package com.ellelia.extension.test;

import com.ellelia.extension.CustomConfigurationProvider;
import com.ellelia.extension.CustomMessageListenerConfiguration;
import com.ellelia.extension.CustomTrafficProviderConfiguration;
import com.ellelia.extension.CustomTransportConfigurationImpl;
import com.ellelia.extension.message.CustomMessageFormatConfiguration;
import com.ellelia.extension.tool.CustomToolConfiguration;
import com.ellelia.test.TestCase;

import java.io.File;

public class CustomConfigurationProviderTest extends TestCase {

    public CustomConfigurationProviderTest(String name) {
        super(name);
    }
    
    public void testReadConfig() throws Exception {
        File xml = getFile("transport.xml");
        // The path is the failure message, so a missing sample file reports where it was looked
        // for before any parsing is tried.
        assertTrue(xml.getPath(), xml.exists());

        // readConfig takes a URL rather than a File, hence the toURI().toURL() conversion; the
        // test asserts only a non-null result, not any parsed values.
        assertNotNull(CustomConfigurationProvider.readConfig(xml.toURI().toURL(), CustomTransportConfigurationImpl.class));

        xml = getFile("trafficProvider.xml");
        assertTrue(xml.getPath(), xml.exists());
        
        assertNotNull(CustomConfigurationProvider.readConfig(xml.toURI().toURL(), CustomTrafficProviderConfiguration.class));

        xml = getFile("messageListener.xml");
        assertTrue(xml.getPath(), xml.exists());
        
        assertNotNull(CustomConfigurationProvider.readConfig(xml.toURI().toURL(), CustomMessageListenerConfiguration.class));

        xml = getFile("messageFormat.xml");
        assertTrue(xml.getPath(), xml.exists());
        
        assertNotNull(CustomConfigurationProvider.readConfig(xml.toURI().toURL(), CustomMessageFormatConfiguration.class));

        xml = getFile("tool.xml");
        assertTrue(xml.getPath(), xml.exists());
                
        assertNotNull(CustomConfigurationProvider.readConfig(xml.toURI().toURL(), CustomToolConfiguration.class));
    }
}
