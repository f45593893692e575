/*
 * Wraps one JMSConnectionProperties as the value of a property, sharing a single static property
 * type, so the settings can be edited, shown read-only and saved with the property. Its serialized
 * form is a byte version, then the superclass data, then the nested settings written by writeOn.
 * readExternal reads them back in that order and passes itself as the parent of the nested
 * settings.
 */
package webtool.messaging;

import com.ellelia.property.Property;
import com.ellelia.property.PropertyType;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.IOException;

public class JMSConnectionPropertiesProperty extends Property {
	private static final int VERSION = 1;
	private static final PropertyType TYPE = new JMSConnectionPropertiesPropertyType();
	private JMSConnectionProperties connProperties = new JMSConnectionProperties();

	public JMSConnectionPropertiesProperty() {
		this("");
	}

	public JMSConnectionPropertiesProperty(String name) {
		super(TYPE, name);
	}

	public Component createControl() {
		return getType().createControl(this);
	}

	public void setDataObject(Object propertyData) {
		// Only a JMSConnectionProperties is accepted. Anything else, null included, is logged
		// through AppLogger.firewall, and the current settings are kept.
		boolean valid = false;
		if(propertyData instanceof JMSConnectionProperties) {
			connProperties = (JMSConnectionProperties) propertyData;
			valid = true;
		}
		if(!valid) AppLogger.firewall("Attempted to set "+Util.debugString(propertyData)+" as data for "+Util.debugString(this));
	}
	
	public Object getDataObject() {
		return connProperties;
	}

	public Component createDataControl() {
		// The control is disabled and kept disabled, so it only displays the settings.
		JMSConnectionPropertiesControl comp = new JMSConnectionPropertiesControl(connProperties);
		comp.setEnabled(false);
		comp.setKeepDisabled(true);
		return comp;
	}

	/* Externalization Support */
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		if(version <= VERSION && version >= 1) {
			// Superclass data is read right after the version byte, matching writeExternal, before
			// the nested settings.
			super.readExternal(in);
			switch(version) {
				case 1:
					connProperties = JMSConnectionProperties.readFrom(in, this);
					break;
				default:
					throw new UnsupportedVersion(version);
			}
		} else throw new UnsupportedVersion(version);
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		connProperties.writeOn(out);
	}

}
