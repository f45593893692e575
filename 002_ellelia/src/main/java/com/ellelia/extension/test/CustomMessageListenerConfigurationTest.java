/*
 * Reads a message listener descriptor from a resource beside this class, initializes it with
 * version 0 data, and checks that the values come back upgraded: version 2, token "$" and port
 * "8080", the values MessageListenerUpdater writes for any version below 2. It then compares the
 * XML form with the expected string and checks each section field's label against the updater's
 * field ids.
 */
package com.ellelia.extension.test;

import com.ellelia.extension.CustomConfigurationProvider;
import com.ellelia.extension.CustomMessageListenerConfiguration;
import com.ellelia.extension.ExtensionParsingException;
import com.ellelia.stub.custom.DefaultCustomMessageListenerConfiguration;
import com.ellelia.stub.custom.ICustomTransportMessageListenerConfiguration;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class CustomMessageListenerConfigurationTest {

    @Test
    public void testMessageListenerUpdate() throws ExtensionParsingException {
        // getResource resolves this name relative to the test class's package, so the XML must sit
        // in the same package directory.
        final URL url = getClass().getResource("_CustomMessageListenerConfigurationTest_extension.xml");
        CustomMessageListenerConfiguration absConfig = CustomConfigurationProvider.readConfig(url, CustomMessageListenerConfiguration.class);
        Assert.assertNotNull(absConfig);
        ICustomTransportMessageListenerConfiguration config = absConfig;

        final DefaultCustomMessageListenerConfiguration data = new DefaultCustomMessageListenerConfiguration();
        data.setClassName("com.ellelia.virtualize.listener.example.socket.SimpleSocketMessageListener");
        data.setName("Simple Socket Message Listener");
        data.setVersion(0);
        data.setString("port", "2222");
        data.setString("token", "@");
        
        config.initialize(data);
        Assert.assertEquals(2, config.getVersion());
        Assert.assertEquals("$", config.getString("token"));
        Assert.assertEquals("8080", config.getString("port"));
        Assert.assertEquals(xml, config.toXML());
        
        Map<String, String> expected = new LinkedHashMap<String, String>();
        expected.put(MessageListenerUpdater.NL_PORT, "Port");
        expected.put(MessageListenerUpdater.NL_EOF, "EOF Token");
        
        // expected.get returns null for an id not in the map, so an extra section field with a
        // non-null label fails the assertion.
        for (Map<String, String> sections : config.getSections().values()) {
            for (Map.Entry<String, String> entry : sections.entrySet()) {
                Assert.assertEquals(expected.get(entry.getKey()), entry.getValue());
            }
        }
    }
    
    private static final String xml = 
        "<listener className=\"com.ellelia.virtualize.listener.example.socket.SimpleSocketMessageListener\" name=\"Simple Socket Message Listener\" version=\"2\"><field id=\"port\" value=\"8080\"/><field id=\"token\" value=\"$\"/></listener>";
    
}
