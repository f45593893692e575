package com.ellelia.xml.convert.custom;

import com.ellelia.api.internal.IInternalCustomConfiguration;
import com.ellelia.api.message.ICustomXMLConverterConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the <code>ICustomXMLConverterConfiguration</code> interface.
 *
 * @see ICustomXMLConverterConfiguration
 *
 */
public class CustomXMLConfiguration implements ICustomXMLConverterConfiguration,
        IInternalCustomConfiguration {

    private final Map<String, String> _config;

    private final int _version;

    /**
     * Create a CustomXMLConfiguration with the given version.
     *
     * @param version version for this CustomXMLConfiguration
     */
    public CustomXMLConfiguration(int version) {
        this(version, new HashMap<String, String>());
    }

    /**
     * Create an CustomXMLConfiguration with the given values and version.
     *
     * @param version version for this CustomXMLConfiguration
     * @param values
     */
    public CustomXMLConfiguration(int version, Map<String, String> values) {
        // The map is stored as passed in, not copied, so setString and remove also change the
        // caller's map, and later changes to that map show up here.
        _config = values;
        _version = version;
    }

    public String getString(String key) {
        return _config.get(key);
    }

    public void setString(String key, String value) {
        _config.put(key, value);
    }

    public void remove(String key) {
        _config.remove(key);
    }

    public int getVersion() {
        return _version;
    }

    /**
     * Internal method.
     * For internal use only.
     *
     * @see IInternalCustomConfiguration
     */
    public Map<String, String> getValues() {
        // Returns the live backing map, so edits made through it change this configuration.
        return _config;
    }

    public Set<String> getKeySet() {
        // The key set is a view of the backing map, so it reflects later setString and remove
        // calls.
        return _config.keySet();
    }

    public Set<java.util.Map.Entry<String, String>> entrySet() {
        return _config.entrySet();
    }
}
