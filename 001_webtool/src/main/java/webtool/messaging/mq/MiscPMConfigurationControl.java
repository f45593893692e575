/*
 * Builds a form panel of nine name/value controls and writes their values back on apply. Each
 * control is made by asking the matching property of an ApplyableMiscPMConfiguration to create it.
 * The controls are stacked one per row, with a stretching filler beneath them. The configuration
 * is the shared state: the constructor reads it to build the controls, and apply() overwrites all
 * nine of its properties from them. setEnabled and updateColumnNames pass the same call on to all
 * nine controls.
 */
package webtool.messaging.mq;

import com.ellelia.data.DataSourceChangedListener;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.Applyable;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import webtool.data.NameValuePairControl;

public class MiscPMConfigurationControl extends JPanel
                 implements Applyable, Branch, DataSourceChangedListener {

  /**
   * Source of the initial controls and target of apply(); the same object is read in the
   * constructor and written later.
   */
  private ApplyableMiscPMConfiguration config;
  private Branch parent;

  private NameValuePairControl expiryCtrl;
  private NameValuePairControl messageSequenceNumberCtrl;
  private NameValuePairControl replyToQueueManagerNameCtrl;
  private NameValuePairControl replyToQueueNameCtrl;
  private NameValuePairControl putApplicationNameCtrl;
  private NameValuePairControl applicationIdDataCtrl;
  private NameValuePairControl applicationOriginDataCtrl;
  private NameValuePairControl userIdCtrl;
  private NameValuePairControl correlationIDCtrl;


  public MiscPMConfigurationControl(
                         ApplyableMiscPMConfiguration configuration, Branch parent) {

    config = configuration;
    this.parent = parent;

    GridBagConstraints c = new GridBagConstraints();
    GridBagLayout g = new GridBagLayout();
    c.weightx = 1.0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.FIRST_LINE_START;

    setLayout(g);

    // Each property builds its own control with this panel as its Branch parent; the cast throws
    // ClassCastException if a property returns any other control type.
    correlationIDCtrl =
        (NameValuePairControl)config.getCorrelationID().createControl(this, true);
    expiryCtrl =
        (NameValuePairControl)config.getExpiry().createControl(this, true);
    messageSequenceNumberCtrl =
        (NameValuePairControl)config.getMessageSequenceNumber().createControl(this, true);
    replyToQueueManagerNameCtrl =
        (NameValuePairControl)config.getReplyToQueueManagerName().createControl(this, true);
    replyToQueueNameCtrl =
        (NameValuePairControl)config.getReplyToQueueName().createControl(this, true);
    putApplicationNameCtrl =
        (NameValuePairControl)config.getPutApplicationName().createControl(this, true);
    applicationIdDataCtrl =
        (NameValuePairControl)config.getApplicationIdData().createControl(this, true);
    applicationOriginDataCtrl =
        (NameValuePairControl)config.getApplicationOriginData().createControl(this, true);
    userIdCtrl =
        (NameValuePairControl)config.getUserId().createControl(this, true);


    int row = 0;
    // Only the first row gets a 10-pixel top inset; the insets are narrowed to 2 before the
    // remaining rows are added.
    c.insets = new Insets(10, 2, 2, 2);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;

    // Each control spans both grid columns (width 2), matching the two-column filler added below.
    SwingUtil.addComponent(this, expiryCtrl, g, c, row, 0, 2, 1);


    c.insets = new Insets(2, 2, 2, 2);
    ++row;
    SwingUtil.addComponent(this, correlationIDCtrl, g, c, row, 0, 2, 1);

    ++row;
    SwingUtil.addComponent(this, messageSequenceNumberCtrl, g, c, row, 0, 2, 1);

    ++row;
    SwingUtil.addComponent(this, replyToQueueManagerNameCtrl, g, c, row, 0, 2, 1);

    ++row;
    SwingUtil.addComponent(this, replyToQueueNameCtrl, g, c, row, 0, 2, 1);

    ++row;
    SwingUtil.addComponent(this, putApplicationNameCtrl, g, c, row, 0, 2, 1);

    ++row;
    SwingUtil.addComponent(this, applicationIdDataCtrl, g, c, row, 0, 2, 1);

    ++row;
    SwingUtil.addComponent(this, applicationOriginDataCtrl, g, c, row, 0, 2, 1);

    ++row;
    SwingUtil.addComponent(this, userIdCtrl, g, c, row, 0, 2, 1);


    // add the spacer panel at the end
    ++row;
    // The filler gets weighty 1 while every row above has weighty 0, so GridBagLayout gives it all
    // spare height and the controls stay packed at the top instead of spreading out.
    c.weightx = 1;
    c.weighty = 1.0;
    c.gridx = 0;
    c.gridy = row;
    c.gridwidth = 2;
    c.gridheight = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.BOTH;
    JPanel filler = new JPanel();
    g.setConstraints(filler, c);
    this.add(filler);


  }


  /**
   * Copies every control's current value into the configuration; until this runs, edits made in
   * the controls are not seen in config.
   */
  public void apply() {
    config.setCorrelationID(correlationIDCtrl.createValue());
    config.setExpiry(expiryCtrl.createValue());
    config.setMessageSequenceNumber(messageSequenceNumberCtrl.createValue());
    config.setReplyToQueueManagerName(replyToQueueManagerNameCtrl.createValue());
    config.setReplyToQueueName(replyToQueueNameCtrl.createValue());
    config.setPutApplicationName(putApplicationNameCtrl.createValue());
    config.setApplicationIdData(applicationIdDataCtrl.createValue());
    config.setApplicationOriginData(applicationOriginDataCtrl.createValue());
    config.setUserId(userIdCtrl.createValue());
  }


   /**
    * Passes the flag to the nine controls only; super.setEnabled is not called, so the panel's own
    * enabled state is left as it was.
    */
   public void setEnabled(boolean enabled) {

      correlationIDCtrl.setEnabled(enabled);
      expiryCtrl.setEnabled(enabled);
      messageSequenceNumberCtrl.setEnabled(enabled);
      replyToQueueManagerNameCtrl.setEnabled(enabled);
      replyToQueueNameCtrl.setEnabled(enabled);
      putApplicationNameCtrl.setEnabled(enabled);
      applicationIdDataCtrl.setEnabled(enabled);
      applicationOriginDataCtrl.setEnabled(enabled);
      userIdCtrl.setEnabled(enabled);
  }


  public Branch getParentBranch() {
    return parent;
  }


  /**
   * Hands the same user to each of the nine controls, once each; the call order differs from the
   * layout order.
   */
  public void updateColumnNames(ToolControlDataSourceUser user) {

    expiryCtrl.updateColumnNames(user);
    messageSequenceNumberCtrl.updateColumnNames(user);
    replyToQueueManagerNameCtrl.updateColumnNames(user);
    replyToQueueNameCtrl.updateColumnNames(user);
    putApplicationNameCtrl.updateColumnNames(user);
    applicationIdDataCtrl.updateColumnNames(user);
    applicationOriginDataCtrl.updateColumnNames(user);
    userIdCtrl.updateColumnNames(user);
    correlationIDCtrl.updateColumnNames(user);


  }


}
