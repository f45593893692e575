/*
 * Presents the security part of a WcfProperties as an applyable configuration with its own
 * control; each getter returns the owner's MultiValue object itself, so changes made through the
 * control apply to the owner.
 */
package webtool.messaging;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import webtool.data.MultiValue;

public class WcfSecurityProperties implements ApplyableConfiguration {

  private static final String NL_SECURITY = "Security";

  /**
   * Owner whose security values this view exposes; it is also the only entry getExternalizables
   * returns.
   */
  private WcfProperties properties;

  public WcfSecurityProperties(WcfProperties properties) {
    this.properties = properties;
  }

  @Override
  public Vector getApplyableConfigurations() {
    // Has no nested configurations and returns null rather than an empty vector.
    return null;
  }

  @Override
  public Object getKey() {
    // The key is the localized "security" text, so it follows the active message resources.
    return getName();
  }

  public String getName() {
    return MessagingConstants.get("security");
  }

  public Component createControl(Branch parent) {
    return new WcfSecurityPropertiesControl(this, parent);
  }

  public MultiValue getBasicUserName() {
    return properties.getBasicUserName();
  }

  public MultiValue getBasicPassword() {
    return properties.getBasicPassword();
  }

  public MultiValue getHttpDigestUserName() {
    return properties.getHttpDigestUserName();
  }

  public MultiValue getHttpDigestPassword() {
    return properties.getHttpDigestPassword();
  }

  public MultiValue getHttpDigestDomain() {
    return properties.getHttpDigestDomain();
  }

  public MultiValue getWindowsUserName() {
    return properties.getWindowsUserName();
  }

  public MultiValue getWindowsPassword() {
    return properties.getWindowsPassword();
  }

  public MultiValue getWindowsDomain() {
    return properties.getWindowsDomain();
  }

  public MultiValue getPeerMeshPassword() {
    return properties.getPeerMeshPassword();
  }

  public List<ParasoftExternalizable> getExternalizables() {
    // Builds a new one-element list on each call.
    List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
    list.add(properties);
    return list;
  }
}
