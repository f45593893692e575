/*
 * Groups four sub-configurations for getting MQ messages (get-message options, match options, get
 * open options and miscellaneous get settings) under one named node. It only holds the instances
 * passed to its constructor and hands them out in the same order, both as applyable configurations
 * and as externalizables for saving. Its own control is a read-only label with a description.
 */
package webtool.messaging;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableIntConfiguration;
import com.ellelia.gui.ApplyableLabelConfigurationControl;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;

import java.awt.Component;

import webtool.app.WebtoolConstants;
import webtool.messaging.mq.ApplyableMiscGMConfiguration;

public class MQGetMessagesConfiguration implements ApplyableConfiguration {
  private static final String STR_GET_MESSAGES = WebtoolConstants.get("get.messages");

  private ApplyableIntConfiguration mqgmoOptions, mqgmoMatchOptions, mqooGetOpenOptions;

  private ApplyableMiscGMConfiguration mqgmMiscOptions;

  public MQGetMessagesConfiguration(ApplyableIntConfiguration mqgmoOptions, ApplyableIntConfiguration mqgmoMatchOptions,
      ApplyableIntConfiguration mqooGetOpenOptions, ApplyableMiscGMConfiguration mqgmMiscOptions) {
    this.mqgmoOptions = mqgmoOptions;
                this.mqgmoMatchOptions = mqgmoMatchOptions;
    this.mqooGetOpenOptions = mqooGetOpenOptions;
    this.mqgmMiscOptions = mqgmMiscOptions;
  }

  /**
   * Builds a new Vector on each call holding the four configurations in constructor order.
   */
  public java.util.Vector getApplyableConfigurations() {
    java.util.Vector vec = new java.util.Vector();
    vec.add(mqgmoOptions);
    vec.add(mqgmoMatchOptions);
    vec.add(mqooGetOpenOptions);
    vec.add(mqgmMiscOptions);
    return vec;
  }

  /**
   * Return the name of this configuration object.
   * 
   * @return The name.
   */
  public String getName() {
    return STR_GET_MESSAGES;
  }

  // inherits javadocs
  public Object getKey() {
    // Keyed by the localized name from getName, so any two instances have equal keys.
    return getName();
  }

  /**
   * Create a control to view or edit this configuration object. For objects that don't have
   * configurations, a read-only panel is created.
   * 
   * @see Branch#createControl
   */
  public Component createControl(Branch parent) {
    String STR_DESCRIPTION = WebtoolConstants.get("mq.get.messages,description");
    return new ApplyableLabelConfigurationControl(STR_GET_MESSAGES, STR_DESCRIPTION);
  }

  /**
   * Returns the same four objects, in the same order as getApplyableConfigurations, for
   * persistence.
   */
  public java.util.List<ParasoftExternalizable> getExternalizables() {
    java.util.List<ParasoftExternalizable> list = new java.util.Vector<ParasoftExternalizable>();
    list.add(mqgmoOptions);
    list.add(mqgmoMatchOptions);
    list.add(mqooGetOpenOptions);
    list.add(mqgmMiscOptions);

    return list;
  }

}
