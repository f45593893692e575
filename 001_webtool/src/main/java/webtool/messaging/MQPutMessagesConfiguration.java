/*
 * Groups the put-related option words and misc put settings under one labelled node of the MQ
 * configuration tree. MQProperties passes in its own objects, so this wrapper holds shared
 * references and no state of its own. getApplyableConfigurations supplies the child panels, and
 * getExternalizables returns the same four objects in the same order.
 */
package webtool.messaging;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableIntConfiguration;
import com.ellelia.gui.ApplyableLabelConfigurationControl;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.messaging.mq.ApplyableMiscPMConfiguration;

/**
 * Settings related to putting messages onto an IBMMQ queue
 */
public class MQPutMessagesConfiguration implements ApplyableConfiguration {
  private static final String STR_PUT_MESSAGES = WebtoolConstants.get("put.messages");
  private ApplyableIntConfiguration mqpmoOptions, mqooPutOptions, mqroReport;
  private ApplyableMiscPMConfiguration mqpmMiscOptions;

  public MQPutMessagesConfiguration(ApplyableIntConfiguration mqpmoOptions,
                                    ApplyableIntConfiguration mqooPutOptions,
                                    ApplyableIntConfiguration mqroReport,
                                    ApplyableMiscPMConfiguration mqpmMiscOptions) {
    this.mqpmoOptions = mqpmoOptions;
    this.mqooPutOptions = mqooPutOptions;
    this.mqroReport = mqroReport;
    this.mqpmMiscOptions = mqpmMiscOptions;
  }
  public Vector getApplyableConfigurations() {
    Vector vec = new Vector();
    vec.add(mqpmoOptions);
    vec.add(mqooPutOptions);
    vec.add(mqroReport);
    vec.add(mqpmMiscOptions);
    return vec;
  }
  public String getName() { return STR_PUT_MESSAGES; }
  /**
   * The key is the display name itself.
   */
  public Object getKey() { return getName(); }
  /**
   * Builds only a label with a description; the editable controls come from the child
   * configurations.
   */
  public Component createControl(final Branch parent) {
    String STR_DESCRIPTION = WebtoolConstants.get("mq.put.messages,description");
    return new ApplyableLabelConfigurationControl(STR_PUT_MESSAGES, STR_DESCRIPTION);
  }
  public List<ParasoftExternalizable> getExternalizables() {
    List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
    list.add(mqpmoOptions);
    list.add(mqooPutOptions);
    list.add(mqroReport);
    list.add(mqpmMiscOptions);
    return list;
  }
}
