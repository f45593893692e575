/*
 * Describes a custom message listener extension. It serializes itself as a listener XML element
 * carrying class name, name, version and one field element per stored value. It also groups its
 * GUI configuration entries into named key-to-name sections and names the extension interface it
 * expects. Equality depends on class name alone, against any listener configuration
 * implementation.
 */
package com.ellelia.extension;

import com.ellelia.api.responder.ICustomMessageListener;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableConfigurationGroup;
import com.ellelia.stub.custom.ICustomTransportMessageListenerConfiguration;
import com.ellelia.stub.deployment.StubDeploymentConstants;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomMessageListenerConfiguration extends AbstractCustomConfiguration
		implements ICustomTransportMessageListenerConfiguration, StubDeploymentConstants {

	@Override
	public String get(String key) {
		// Delegates to the inherited two-argument lookup, passing null as the second argument.
		return get(key, null);
	}

	@Override
	public void initialize(ICustomTransportMessageListenerConfiguration saved) {
		super.initialize(saved);
		// The inherited state is copied first; only then is the converter class name taken over
		// from the saved configuration.
		this.setConverterClassName(saved.getConverterClassName());
	}

	@Override
	public final String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<listener ");
		sb.append(this.getAttribute("className", getClassName()));
		sb.append(' ');
		sb.append(this.getAttribute("name", getName()));
		sb.append(' ');
		sb.append(this.getAttribute("version", String.valueOf(getVersion())));
		sb.append('>');
		// Fields follow the iteration order of the inherited values map, so className a.B, name n,
		// version 2 and one value x=1 give <listener className="a.B" name="n" version="2"><field
		// id="x" value="1"/></listener>.
		for (Map.Entry<String, String> entry : values.entrySet()) {
			sb.append("<field ");
			sb.append(this.getAttribute("id", entry.getKey()));
			sb.append(' ');
			sb.append(this.getAttribute("value", entry.getValue()));
			sb.append("/>");
		}
		sb.append("</listener>");

		return sb.toString();
	}

	private String getAttribute(String attribute, String value) {
		// The value is escaped by XMLUtil.toAttributeXML, a null value becomes an empty attribute,
		// and a null attribute name prints as null through String.valueOf.
		return new StringBuilder(String.valueOf(attribute)).append("=\"")
				.append(value != null ? XMLUtil.toAttributeXML(value, true) : "")
				.append("\"")
				.toString();
	}

	@Override
	public Map<String, Map<String, String>> getSections() {
		Map<String, Map<String, String>> sections = new LinkedHashMap<>();
		List<ApplyableConfiguration> configs = getApplyableConfigurations();
		for (ApplyableConfiguration config : configs) {
			Map<String, String> section = new LinkedHashMap<>();
			// Only groups contribute entries, each child's key text mapped to its name; any other
			// entry still gets an empty section under its name.
			if (config instanceof ApplyableConfigurationGroup) {
				ApplyableConfigurationGroup customGroup = (ApplyableConfigurationGroup) config;
				List<ApplyableConfiguration> configurations = customGroup.getConfigs();
				for(ApplyableConfiguration c : configurations) {
					String key = c.getKey().toString();
					String value = c.getName();
					section.put(key, value);
				}
			}
			// A repeated config name replaces the earlier section but keeps its first position in
			// the LinkedHashMap.
			sections.put(config.getName(), section);
		}
		return sections;
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		if (obj instanceof ICustomTransportMessageListenerConfiguration) {
			ICustomTransportMessageListenerConfiguration other = (ICustomTransportMessageListenerConfiguration) obj;
			ret = StringUtil.equals(this.getClassName(), other.getClassName());
		}

		return ret;
	}

	@Override
	protected String getExtensionInterfaceName() {
		return ICustomMessageListener.class.getName();
	}
}
