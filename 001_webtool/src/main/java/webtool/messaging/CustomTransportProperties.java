/*
 * Holds the custom transport settings for one messaging protocol: the extension configurations
 * loaded from the configuration provider, plus an index that selects one of them. Construction
 * loads the list, and loadConfigs can reload it, carrying settings over from equal old entries.
 * The selected configuration, once ready, supplies the class names that the class instance manager
 * turns into transport or converter instances. Serialization writes the selection and every
 * configuration. Reading merges the saved entries into the loaded list by equality and reports
 * saved entries that match no available extension.
 */
package webtool.messaging;

import com.ellelia.api.Application;
import com.ellelia.api.ICustomMessageConverter;
import com.ellelia.api.transport.ICustomTransport;
import com.ellelia.extension.AbstractCustomConfiguration;
import com.ellelia.extension.CustomConfigurationProvider;
import com.ellelia.extension.CustomTransportConfigurationImpl;
import com.ellelia.preferences.ClassInstanceManager;
import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CustomTransportProperties extends ProtocolProperties {

    /**
     * Written as a byte version; readExternal rejects any other value.
     */
    private static final int VERSION = 1;

    private List<CustomTransportConfigurationImpl> _configs = new LinkedList<CustomTransportConfigurationImpl>();
    /**
     * A value of -1 means no explicit choice. getSelectedConfig then falls back to the first
     * entry, and getAbstractConfig resets it to 0.
     */
    private int _selectedConfigIndex = -1;
    
    public CustomTransportProperties() {
      super(null);
      loadConfigs();
    }

    public CustomTransportProperties(Branch parentBranch) {
        super(parentBranch);
        loadConfigs();
    }

    public void loadConfigs() {
        // When called from a constructor, the field still holds its empty initial list, so nothing
        // is carried over.
        final List<CustomTransportConfigurationImpl> oldConfigs = _configs;
        
        _configs = CustomConfigurationProvider.getExtensionConfigurations(CustomTransportConfigurationImpl.class);
        if (oldConfigs != null && oldConfigs.size() > 0) {
            for (final CustomTransportConfigurationImpl config : _configs) {
                // Lookup relies on the configuration's equals, so a reloaded entry gets the state
                // of the old entry that equals it.
                final int i = oldConfigs.indexOf(config);
                if (i > -1) {
                    final CustomTransportConfigurationImpl oldConfig = oldConfigs.get(i);
                    config.initialize(oldConfig);
                }
            }
        }
    }
    
    public CustomTransportConfigurationImpl getSelectedConfig() {
        // Unlike getAbstractConfig, this neither checks readiness nor changes the stored index.
        if (_selectedConfigIndex >= 0 && _selectedConfigIndex < _configs.size()) {
            return _configs.get(_selectedConfigIndex);
        }
        if (_configs.size() > 0) {
            return _configs.get(0);
        }
        return null;
    }
    
    public int getSelectedConfigIndex() {
        return _selectedConfigIndex;
    }
    
    public void setSelectedConfigIndex(int index) {
        _selectedConfigIndex = index;
    }
    
    public List<CustomTransportConfigurationImpl> getConfigs() {
        // Returns the live list. loadConfigs replaces the field, so a list held from an earlier
        // call is not refreshed.
        return _configs;
    }
    
    /**
     * Returns the selected configuration if it is ready. An out of range
     * selection is reset to the first configuration.
     * 
     * @return the selected configuration, or null if there is none or it is not ready
     */
    private AbstractCustomConfiguration getAbstractConfig() {
        AbstractCustomConfiguration ret = null;
        if (_configs.size() > 0) {
            // Changes the stored selection as a side effect. For example, index 5 with 3
            // configurations, or index -1, becomes 0.
            if (_selectedConfigIndex < 0 || _selectedConfigIndex >= _configs.size()) {
                _selectedConfigIndex = 0;
            }
            final AbstractCustomConfiguration config = _configs.get(_selectedConfigIndex);
            if (config.isReady()) {
                ret = config;
            }
        }
        return ret;
        
    }
    
    /**
     * Get the current user ready transport extension.
     * 
     * @return the transport instance, or null if no configuration is ready
     */
    public ICustomTransport getTransport() {
        ICustomTransport userTransport = null;
        final AbstractCustomConfiguration config = getAbstractConfig();
        if (config != null) {
            // The configuration's class name is resolved through the shared class instance manager
            // and cast to the transport interface.
            userTransport = (ICustomTransport) ClassInstanceManager.getManager().getInstance(config.getClassName(),
                    ICustomTransport.class);
        }
        return userTransport;
    }
    
    /**
     * Get an instance of the converter class of the selected ready configuration.
     * 
     * @return the converter instance, or null if no configuration is ready
     */
    @Deprecated
    public ICustomMessageConverter getMessageConverter() {
      ICustomMessageConverter userConverter = null;
      final AbstractCustomConfiguration config = getAbstractConfig();
      if (config != null) {
          userConverter = (ICustomMessageConverter) ClassInstanceManager.getManager().getInstance(config.getConverterClassName(),
                  ICustomMessageConverter.class);
      }
      return userConverter;
  }

    /*
     * (non-Javadoc)
     * 
     * @see webtool.messaging.ProtocolProperties#isReady()
     */
    @Override
    public boolean isReady() {
        // An index of -1 short-circuits to false. An index past the end is reset to 0 by
        // getTransport and can still report ready.
        if (_selectedConfigIndex > -1 && getTransport() != null) {
            return true;
        }
        return false;
    }

    
    /* (non-Javadoc)
     * @see webtool.messaging.ProtocolProperties#isUsingDataSource(java.util.Set)
     */
    @Override
    public boolean isUsingDataSource(Set<String> columns) {
        return false;
    }
    
    
    /* (non-Javadoc)
     * @see webtool.messaging.ProtocolProperties#writeXML(java.io.Writer)
     */
    @Override
    public void writeXML(Writer out) throws IOException {
      
      // Emits an empty Configuration element with no attributes.
      out.write("<Configuration");
      out.write("/>");
        
    }
    
    /**
     * @see com.ellelia.util.ParasoftExternalizable#readExternal(com.ellelia.util.SerializationInput)
     */
    @Override
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        final int version = in.readByteVersion();
        if (version > VERSION || version < VERSION) {
            throw new UnsupportedVersion(version);
        }
        
        switch (version) {
            case 1: {
                // The saved selection is optional in the stream and defaults to -1.
                final int savedSelectedIndex = in.readInt("selected", -1);
                // Cleared first so the selection comes only from saved entries that match a loaded
                // configuration.
                _selectedConfigIndex = -1;
                final int size = in.readInt("numberCustomTransports");
                for (int i = 0; i < size; i++) {
                    final AbstractCustomConfiguration config = AbstractCustomConfiguration.readFrom(in, _parentBranch);
                    final int index = _configs.indexOf(config);
                    if (index > -1) {
                        final CustomTransportConfigurationImpl existing = _configs.get(index);
                        existing.initialize(config);
                        // Maps the saved position to the list position. For example, if saved
                        // selected is 2 and saved entry 2 equals list entry 1, the selection
                        // becomes 1. With no saved selection, the first matching entry wins. If
                        // the selected entry has no match, the selection stays -1.
                        if (savedSelectedIndex == i || (savedSelectedIndex == -1 && _selectedConfigIndex == -1)) {
                            _selectedConfigIndex = index;
                        }
                    } else {
                        // The user is told which extension, by name and class, is no longer
                        // available. The entry is dropped.
                        final String message = MessagingConstants.get("transport.extension.unavailable", config.getName(), config.getClassName());
                        Application.showMessage(message);
                    }
                }
                break;
            }
        }
        
    }

    
    /* (non-Javadoc)
     * @see webtool.messaging.ProtocolProperties#writeExternal(com.ellelia.util.SerializationOutput)
     */
    @Override
    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        // Stores the position within this list, which readExternal compares against each entry's
        // position in the stream.
        out.writeInt(_selectedConfigIndex, "selected", -1);
        out.writeInt(_configs.size(), "numberCustomTransports");
        // Writes every configuration, ready or not, in list order so the saved selection index
        // stays aligned.
        for (final CustomTransportConfigurationImpl config : _configs) {
            config.writeOn(out);
        }
    }
    
    
    /* (non-Javadoc)
     * @see webtool.messaging.ProtocolProperties#getProtocol()
     */
    @Override
    public Protocol getProtocol() {
        return Protocol.CUSTOMTRANSPORT;
    }

    /*
     * (non-Javadoc)
     * 
     * @see webtool.messaging.ProtocolProperties#getSearchFieldNames()
     */
    @Override
    public List<String> getSearchFieldNames() {
        // Custom transports expose no search fields, so both lookups return empty lists.
        return Collections.emptyList();
    }

    /*
     * (non-Javadoc)
     * 
     * @see webtool.messaging.ProtocolProperties#getSearchFields()
     */
    @Override
    public List<SearchField> getSearchFields() {
        return Collections.emptyList();
    }

}
