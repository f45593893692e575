/*
 * Shows a Swing panel of checkboxes for the MQ put-message options bitmask held in an
 * ApplyableIntConfiguration. The constructor reads the int once, checks each box whose bit is set,
 * and lays the boxes out two per row on a GridBagLayout with a filler below them. An inner
 * ItemListener keeps the syncpoint pair and the four context boxes mutually exclusive while the
 * user edits. Nothing is written back until apply() ORs together the bits of the checked boxes and
 * stores the result. setEnabled toggles the label and every box, and getParentBranch returns the
 * parent passed in.
 */
package webtool.messaging.mq;

import com.ellelia.gui.Applyable;
import com.ellelia.gui.ApplyableIntConfiguration;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PMOConfigurationControl
    extends JPanel
    implements Applyable,
               Branch {

  /**
   *    Swing Component Declarations
   */
  private JLabel labelMQPMO_options = null;
  private JCheckBox boxMQPMO_SYNCPOINT = null;
  private JCheckBox boxMQPMO_NO_SYNCPOINT = null;
  private JCheckBox boxMQPMO_NO_CONTEXT = null;
  private JCheckBox boxMQPMO_DEFAULT_CONTEXT = null;
  private JCheckBox boxMQPMO_SET_IDENTITY_CONTEXT = null;
  private JCheckBox boxMQPMO_SET_ALL_CONTEXT = null;
  private JCheckBox boxMQPMO_FAIL_IF_QUIESCING = null;
  private JCheckBox boxMQPMO_NEW_MSG_ID = null;
  private JCheckBox boxMQPMO_NEW_CORREL_ID = null;
  private JCheckBox boxMQPMO_LOGICAL_ORDER = null;
  private JCheckBox boxMQPMO_ALTERNATE_USER_AUTHORITY = null;
  private JCheckBox boxMQPMO_RESOLVE_LOCAL_Q = null;

  /**
   * Source and sink of the option bitmask: it is read only in the constructor and written only by
   * apply().
   */
  private ApplyableIntConfiguration pmoConfiguration;
  /**
   * Returned unchanged by getParentBranch; the panel does not otherwise use it.
   */
  private Branch parent;


  public PMOConfigurationControl(ApplyableIntConfiguration pmoConfiguration, Branch parent) {
    this.pmoConfiguration = pmoConfiguration;
    this.parent = parent;

    // Setup basic layout.
    GridBagConstraints c = new GridBagConstraints();
    GridBagLayout g = new GridBagLayout();

    c.weightx = 1.0;
    c.weighty = 0.0;
    c.anchor = GridBagConstraints.FIRST_LINE_START;

    // Setup this instance (self = my container (panel))
    setLayout(g); // Delegate constraints to layout manager.

    /**
     *    Swing Component Initialization
     */

    labelMQPMO_options = new JLabel("MQPutMessageOptions.options");

    // The boxes are set from this snapshot only here, so later changes to the configuration do not
    // show in the panel. Example: a value of 66 (2 | 64) starts with MQPMO_SYNCPOINT and
    // MQPMO_NEW_MSG_ID checked and every other box clear.
    int mqpmoOptions = pmoConfiguration.getInt();

    // Option bit values as defined by MQPMO_* in the WebSphere MQ API
    boxMQPMO_SYNCPOINT = new JCheckBox("MQPMO_SYNCPOINT", isOn(mqpmoOptions, 2));
    boxMQPMO_NO_SYNCPOINT = new JCheckBox("MQPMO_NO_SYNCPOINT", isOn(mqpmoOptions, 4));

    boxMQPMO_NO_CONTEXT = new JCheckBox("MQPMO_NO_CONTEXT", isOn(mqpmoOptions, 16384));
    boxMQPMO_DEFAULT_CONTEXT = new JCheckBox("MQPMO_DEFAULT_CONTEXT", isOn(mqpmoOptions, 32));
    boxMQPMO_SET_IDENTITY_CONTEXT = new JCheckBox("MQPMO_SET_IDENTITY_CONTEXT", isOn(mqpmoOptions, 1024));
    boxMQPMO_SET_ALL_CONTEXT = new JCheckBox("MQPMO_SET_ALL_CONTEXT", isOn(mqpmoOptions, 2048));

    boxMQPMO_FAIL_IF_QUIESCING = new JCheckBox("MQPMO_FAIL_IF_QUIESCING", isOn(mqpmoOptions, 8192));
    boxMQPMO_NEW_MSG_ID = new JCheckBox("MQPMO_NEW_MSG_ID", isOn(mqpmoOptions, 64));
    boxMQPMO_NEW_CORREL_ID = new JCheckBox("MQPMO_NEW_CORREL_ID", isOn(mqpmoOptions, 128));
    boxMQPMO_LOGICAL_ORDER = new JCheckBox("MQPMO_LOGICAL_ORDER", isOn(mqpmoOptions, 32768));

    boxMQPMO_ALTERNATE_USER_AUTHORITY = new JCheckBox("MQPMO_ALTERNATE_USER_AUTHORITY", isOn(mqpmoOptions, 4096));
    boxMQPMO_RESOLVE_LOCAL_Q = new JCheckBox("MQPMO_RESOLVE_LOCAL_Q", isOn(mqpmoOptions, 262144));

    // One shared listener covers only the two syncpoint boxes and the four context boxes; the
    // other six boxes toggle freely. The listener is attached after the initial states are set, so
    // a stored value of 6 starts with both syncpoint boxes checked, and they stay that way until
    // the user selects one of them.
    MQPMOSelectionListener mqpmoListener = new MQPMOSelectionListener();
    boxMQPMO_SYNCPOINT.addItemListener(mqpmoListener);
    boxMQPMO_NO_SYNCPOINT.addItemListener(mqpmoListener);
    boxMQPMO_NO_CONTEXT.addItemListener(mqpmoListener);
    boxMQPMO_DEFAULT_CONTEXT.addItemListener(mqpmoListener);
    boxMQPMO_SET_IDENTITY_CONTEXT.addItemListener(mqpmoListener);
    boxMQPMO_SET_ALL_CONTEXT.addItemListener(mqpmoListener);

    /**
     *    Add component layout information...
     */
    int row = 0;
    // The label spans both columns with wider vertical insets; after it, the boxes go two per row
    // in columns 0 and 1.
    c.insets = new Insets(5, 2, 5, 2);
    SwingUtil.addComponent(this, labelMQPMO_options, g, c, row, 0, 2, 1);
    c.insets = new Insets(2, 2, 2, 2);
    ++row;
    SwingUtil.addComponent(this, boxMQPMO_SYNCPOINT, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQPMO_NO_SYNCPOINT, g, c, row, 1, 1, 1);
    ++row;
    // A larger top inset separates the context group from the syncpoint pair, as the one before
    // the next group does; each is reset to 2 for the row that follows.
    c.insets = new Insets(10, 2, 2, 2);
    SwingUtil.addComponent(this, boxMQPMO_NO_CONTEXT, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQPMO_DEFAULT_CONTEXT, g, c, row, 1, 1, 1);
    ++row;
    c.insets = new Insets(2, 2, 2, 2);
    SwingUtil.addComponent(this, boxMQPMO_SET_IDENTITY_CONTEXT, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQPMO_SET_ALL_CONTEXT, g, c, row, 1, 1, 1);
    ++row;
    c.insets = new Insets(10, 2, 2, 2);
    SwingUtil.addComponent(this, boxMQPMO_FAIL_IF_QUIESCING, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQPMO_NEW_MSG_ID, g, c, row, 1, 1, 1);
    c.insets = new Insets(2, 2, 2, 2);
    ++row;
    SwingUtil.addComponent(this, boxMQPMO_NEW_CORREL_ID, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQPMO_LOGICAL_ORDER, g, c, row, 1, 1, 1);
    ++row;
    SwingUtil.addComponent(this, boxMQPMO_ALTERNATE_USER_AUTHORITY, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQPMO_RESOLVE_LOCAL_Q, g, c, row, 1, 1, 1);
    ++row;

    // The filler row below the last pair takes all extra vertical space (weighty 1.0, fill BOTH),
    // so the boxes stay packed at the top when the panel is taller than they need.
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridx = 0;
    c.gridy = row;
    c.gridwidth = 2;
    // A gridheight of 0 equals GridBagConstraints.REMAINDER, which makes the filler the last cell
    // in its column.
    c.gridheight = 0;
    c.fill = GridBagConstraints.BOTH;
    JPanel filler = new JPanel();
    g.setConstraints(filler, c);
    add(filler);
  }

  /**
   *    Method to take care of some MQPMO option selection interactions.
   */
  private class MQPMOSelectionListener
      implements ItemListener {
    /**
     *    ItemListener Implementation
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
      // Every box this listener is attached to is a JCheckBox, so the cast holds. Only SELECTED
      // events act: clearing a box below fires a DESELECTED event back into this method, which
      // matches no branch and does nothing.
      JCheckBox box = (JCheckBox) e.getSource();

      // Selecting either syncpoint box clears the other. Unchecking one leaves the other as it
      // was, so both may end up clear.
      if ( (box == boxMQPMO_NO_SYNCPOINT) && (e.getStateChange() == ItemEvent.SELECTED)) {
        boxMQPMO_SYNCPOINT.setSelected(false);
      }
      else if ( (box == boxMQPMO_SYNCPOINT) && (e.getStateChange() == ItemEvent.SELECTED)) {
        boxMQPMO_NO_SYNCPOINT.setSelected(false);
      }

      // At most one of the four context boxes can stay checked through user clicks, but unlike a
      // radio group all four may be clear. Example: checking MQPMO_SET_ALL_CONTEXT while
      // MQPMO_DEFAULT_CONTEXT is on clears the default box, leaving only the 2048 bit for apply.
      if ( (box == boxMQPMO_NO_CONTEXT) && (e.getStateChange() == ItemEvent.SELECTED)) {
        boxMQPMO_DEFAULT_CONTEXT.setSelected(false);
        boxMQPMO_SET_IDENTITY_CONTEXT.setSelected(false);
        boxMQPMO_SET_ALL_CONTEXT.setSelected(false);
      }
      else if ( (box == boxMQPMO_DEFAULT_CONTEXT) && (e.getStateChange() == ItemEvent.SELECTED)) {
        boxMQPMO_NO_CONTEXT.setSelected(false);
        boxMQPMO_SET_IDENTITY_CONTEXT.setSelected(false);
        boxMQPMO_SET_ALL_CONTEXT.setSelected(false);
      }
      else if ( (box == boxMQPMO_SET_IDENTITY_CONTEXT) &&
               (e.getStateChange() == ItemEvent.SELECTED)) {
        boxMQPMO_DEFAULT_CONTEXT.setSelected(false);
        boxMQPMO_NO_CONTEXT.setSelected(false);
        boxMQPMO_SET_ALL_CONTEXT.setSelected(false);
      }
      else if ( (box == boxMQPMO_SET_ALL_CONTEXT) &&
               (e.getStateChange() == ItemEvent.SELECTED)) {
        boxMQPMO_DEFAULT_CONTEXT.setSelected(false);
        boxMQPMO_SET_IDENTITY_CONTEXT.setSelected(false);
        boxMQPMO_NO_CONTEXT.setSelected(false);
      }
    }
  }

  /**
   *  Method to write the selected options back to the configuration.
   */
  @Override
  public void apply() {
    // The mask is rebuilt from zero, so any bit in the stored value that has no box here is
    // dropped on apply. Example: with only NO_SYNCPOINT and FAIL_IF_QUIESCING checked, the result
    // is 4 | 8192 = 8196.
    int options = 0;
    options |= boxMQPMO_SYNCPOINT.isSelected() ? 2 : 0;
    options |= boxMQPMO_NO_SYNCPOINT.isSelected() ? 4 : 0;
    options |= boxMQPMO_NO_CONTEXT.isSelected() ? 16384 : 0;
    options |= boxMQPMO_DEFAULT_CONTEXT.isSelected() ? 32 : 0;
    options |= boxMQPMO_SET_IDENTITY_CONTEXT.isSelected() ? 1024 : 0;
    options |= boxMQPMO_SET_ALL_CONTEXT.isSelected() ? 2048 : 0;
    options |= boxMQPMO_FAIL_IF_QUIESCING.isSelected() ? 8192 : 0;
    options |= boxMQPMO_NEW_MSG_ID.isSelected() ? 64 : 0;
    options |= boxMQPMO_NEW_CORREL_ID.isSelected() ? 128 : 0;
    options |= boxMQPMO_LOGICAL_ORDER.isSelected() ? 32768 : 0;
    options |= boxMQPMO_ALTERNATE_USER_AUTHORITY.isSelected() ? 4096 : 0;
    options |= boxMQPMO_RESOLVE_LOCAL_Q.isSelected() ? 262144 : 0;

    pmoConfiguration.setInt(options);
  }

  /**
   *    Method to toggle enable/disable property of all these components.
   */
  @Override
  public void setEnabled(boolean enabled) {
    // Enable/disable subordinate components
    labelMQPMO_options.setEnabled(enabled);

    // Only the children change; super.setEnabled is not called, so the panel's own enabled flag
    // keeps its value.
    boxMQPMO_SYNCPOINT.setEnabled(enabled);
    boxMQPMO_NO_SYNCPOINT.setEnabled(enabled);

    boxMQPMO_NO_CONTEXT.setEnabled(enabled);
    boxMQPMO_DEFAULT_CONTEXT.setEnabled(enabled);
    boxMQPMO_SET_IDENTITY_CONTEXT.setEnabled(enabled);
    boxMQPMO_SET_ALL_CONTEXT.setEnabled(enabled);

    boxMQPMO_FAIL_IF_QUIESCING.setEnabled(enabled);
    boxMQPMO_NEW_MSG_ID.setEnabled(enabled);
    boxMQPMO_NEW_CORREL_ID.setEnabled(enabled);
    boxMQPMO_LOGICAL_ORDER.setEnabled(enabled);

    boxMQPMO_ALTERNATE_USER_AUTHORITY.setEnabled(enabled);
    boxMQPMO_RESOLVE_LOCAL_Q.setEnabled(enabled);
  }

  /**
   *    Method to see if a constant is in the setting of options.
   */
  private boolean isOn(int options, int constant) {
    // Tests that every bit of constant is present. Each constant passed in is a single bit, so
    // this is the same as a nonzero AND. Example: isOn(66, 64) computes 66 & 64 = 64, which gives
    // true.
    if ( (options & constant) == constant) {
      return true;
    }
    return false;
  }

  @Override
  public Branch getParentBranch() {
    return parent;
  }
}
