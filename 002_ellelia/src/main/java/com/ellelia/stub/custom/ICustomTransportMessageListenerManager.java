/*
 * Looks up custom transport listeners by name and lists the available extension configurations;
 * lookup of converters by name is kept but deprecated.
 */
package com.ellelia.stub.custom;

import com.ellelia.api.ICustomMessageConverter;

import java.util.List;

public interface ICustomTransportMessageListenerManager
{

    List<ICustomTransportMessageListenerConfiguration> getExtensionConfigurations();

    ICustomTransportMessageListener getMessageListener( String name );
    
    @Deprecated
    ICustomMessageConverter getMessageConverter( String name );

}
