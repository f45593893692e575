/*
 * Registers one CustomXMLConversionStrategy with the shared XmlConversionManager for each message
 * format configuration the provider returns. The method is synchronized, so concurrent calls run
 * one at a time, and the private constructor blocks instantiation.
 */
package com.ellelia.extension.message;

import com.ellelia.extension.CustomConfigurationProvider;
import com.ellelia.xml.convert.XmlConversionManager;

import java.util.List;

public class CustomXMLConversionManager
{
    private CustomXMLConversionManager()
    {
    }

    public static synchronized void initialize()
    {
        List<CustomMessageFormatConfiguration> clientConfigs = CustomConfigurationProvider
                .getExtensionConfigurations(CustomMessageFormatConfiguration.class);
        for (CustomMessageFormatConfiguration clientConfig : clientConfigs)
        {
            // Each call registers a new strategy object per configuration.
            XmlConversionManager.getInstance().registerStrategy(new CustomXMLConversionStrategy(clientConfig));
        }
    }
}
