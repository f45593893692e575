/*
 * Configuration handed to a custom listener. It exposes readiness, initialization from a selected
 * configuration, the names of its listener and converter classes, its display name and XML form,
 * and key-value entries both flat and grouped by section.
 */
package com.ellelia.stub.custom;

import com.ellelia.api.internal.IInternalCustomConfiguration;

import java.util.Map;
import java.util.Set;

/**
 * Internal configuration data for listeners.
 */
public interface ICustomTransportMessageListenerConfiguration extends IInternalCustomConfiguration
{

    boolean isReady();

    void initialize( ICustomTransportMessageListenerConfiguration selected );

    String getClassName();
    
    String getConverterClassName();

    String getName();

    String toXML();

    Set<String> getKeys();

    String get( String key );

    Map<String, Map<String, String>> getSections();
}
