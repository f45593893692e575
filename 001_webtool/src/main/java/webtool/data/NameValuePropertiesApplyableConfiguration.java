/*
 * Adapts a NameValueProperties to ApplyableConfiguration. The name doubles as the key, the label
 * titles the control built by the properties' createControl, and the properties object is the
 * single externalizable reported. There are no nested configurations, so
 * getApplyableConfigurations returns null.
 */
package webtool.data;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

public class NameValuePropertiesApplyableConfiguration
  implements ApplyableConfiguration {
  private NameValueProperties properties;
  private String name;
  private String label;

  /**
   * Uses the name as the label as well.
   */
  public NameValuePropertiesApplyableConfiguration(
    NameValueProperties props,
    String name) {
    this(props, name, name);
  }

  public NameValuePropertiesApplyableConfiguration(
    NameValueProperties props,
    String name,
    String label) {
    this.properties = props;
    this.name = name;
    this.label = label;
  }

  public Vector getApplyableConfigurations() {
    return null;
  }

  public Object getKey() {
    return getName();
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  public Component createControl(Branch parent) {
    return properties.createControl(label, parent);
  }

  public NameValueProperties getProperties() {
    return properties;
  }

  public List<ParasoftExternalizable> getExternalizables() {
    List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
    list.add(this.properties);
    return list;
  }
}
