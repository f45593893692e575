/*
 * Wraps the service configuration file setting of a shared WcfProperties object as a named
 * configuration entry with its own Swing control. Reads and writes go straight through to the
 * wrapped properties, and the only externalizable it reports is that same WcfProperties object.
 */
package webtool.messaging;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.RelativeLocation;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

/**
 * Properties for a WCF Configuration file.
 */
public class WcfConfigurationFileProperties
implements ApplyableConfiguration {

    private WcfProperties properties;

    public WcfConfigurationFileProperties( WcfProperties aProperties) {
        properties = aProperties;
    }

    /**
     * There are no nested configurations, so null is returned rather than an empty vector.
     */
    public Vector getApplyableConfigurations() {
        return null;
    }

    /**
     * The key is the same string as the display name taken from MessagingConstants.
     */
    public Object getKey() {
        return getName();
    }

    public String getName() {
        return MessagingConstants.get("configuration.file");
    }

    public Component createControl( Branch aParent) {
        return new WcfConfigurationFilePropertiesControl( this, aParent);
    }

    public RelativeLocation getServiceConfigFile() {
        return properties.getServiceConfigFile();
    }

    public void setServiceConfigFile( RelativeLocation aServiceConfigFile) {
        properties.setServiceConfigFile( aServiceConfigFile);
    }

    /**
     * Each call builds a new one-element list holding the wrapped properties.
     */
    public List<ParasoftExternalizable> getExternalizables() {
        List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
        list.add( properties);
        return list;
    }

    private static final String NL_CONFIGURATION_FILE = "Configuration File";
}
