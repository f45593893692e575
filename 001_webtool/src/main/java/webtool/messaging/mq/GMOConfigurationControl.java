/*
 * Shows an integer of get-message option bits as a grid of labelled checkboxes and writes the
 * checked set back as an integer. The constructor reads the value once from the supplied
 * configuration through getInt to set each box's initial state. Later, apply rebuilds the integer
 * from the boxes and stores it with setInt, so edits stay only on screen until apply is called. A
 * private item listener keeps the wait and no-wait boxes from both being checked, and setEnabled
 * passes the flag on to the label and every checkbox.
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

/**
 * A panel for showing the MQGMO get message options.
 */
public class GMOConfigurationControl extends JPanel
	implements Applyable, Branch
{
  /**
   * Text shown verbatim in the heading label above the checkboxes.
   */
  private static final String NL_LABEL = "MQGetMessageOptions.options";

  /**
   * Holds the option integer; it is read once in the constructor and overwritten by each apply.
   */
  private ApplyableIntConfiguration gmoConfiguration;
  /**
   * Kept only so getParentBranch can return it; nothing else in this class uses it.
   */
  private Branch parent;

  private JLabel labelMQGMO_options;
  private JCheckBox boxMQGMO_WAIT;
  private JCheckBox boxMQGMO_NO_WAIT;
  private JCheckBox boxMQGMO_SYNCPOINT;
  private JCheckBox boxMQGMO_NO_SYNCPOINT;
  private JCheckBox boxMQGMO_BROWSE_FIRST;
  private JCheckBox boxMQGMO_BROWSE_NEXT;
  private JCheckBox boxMQGMO_BROWSE_MSG_UNDER_CURSOR;
  private JCheckBox boxMQGMO_MSG_UNDER_CURSOR;
  private JCheckBox boxMQGMO_LOCK;
  private JCheckBox boxMQGMO_UNLOCK;
  private JCheckBox boxMQGMO_ACCEPT_TRUNCATED_MSG;
  private JCheckBox boxMQGMO_FAIL_IF_QUIESCING;
  private JCheckBox boxMQGMO_CONVERT;



  /**
   * Create a new control for an MQGMO option.
   * 
   * @param gmo_options Get message options.
   * @param parent The parent configuration.
   */
  public GMOConfigurationControl(ApplyableIntConfiguration gmo_options, Branch parent) {
    super();

    this.gmoConfiguration = gmo_options;
    this.parent = parent;

    GridBagConstraints c = new GridBagConstraints();
    GridBagLayout g = new GridBagLayout();
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.anchor = GridBagConstraints.FIRST_LINE_START;

    setLayout(g);

    labelMQGMO_options = new JLabel(NL_LABEL);

    // A single snapshot of the stored bits, from which every box takes its initial state. For
    // example 0x2041 starts with MQGMO_WAIT (0x1), MQGMO_ACCEPT_TRUNCATED_MSG (0x40) and
    // MQGMO_FAIL_IF_QUIESCING (0x2000) checked.
    int mqgmo = gmo_options.getInt();

    boxMQGMO_WAIT = new JCheckBox("MQGMO_WAIT", isOn(mqgmo, 0x1));
    // No-wait has no bit of its own, so it starts checked exactly when the wait bit 0x1 is clear;
    // with 0x2041 it starts unchecked.
    boxMQGMO_NO_WAIT = new JCheckBox("MQGMO_NO_WAIT", isOn(mqgmo, 0x0) && (!isOn(mqgmo, 0x1)));
    boxMQGMO_SYNCPOINT = new JCheckBox("MQGMO_SYNCPOINT", isOn(mqgmo, 0x2));
    boxMQGMO_NO_SYNCPOINT = new JCheckBox("MQGMO_NO_SYNCPOINT", isOn(mqgmo, 0x4));
    boxMQGMO_BROWSE_FIRST = new JCheckBox("MQGMO_BROWSE_FIRST", isOn(mqgmo, 0x10));
    boxMQGMO_BROWSE_NEXT = new JCheckBox("MQGMO_BROWSE_NEXT", isOn(mqgmo, 0x20));
    boxMQGMO_BROWSE_MSG_UNDER_CURSOR = new JCheckBox("MQGMO_BROWSE_MSG_UNDER_CURSOR", isOn(mqgmo, 0x800));
    boxMQGMO_MSG_UNDER_CURSOR = new JCheckBox("MQGMO_MSG_UNDER_CURSOR", isOn(mqgmo, 0x100));
    boxMQGMO_LOCK = new JCheckBox("MQGMO_LOCK", isOn(mqgmo, 0x200));
    boxMQGMO_UNLOCK = new JCheckBox("MQGMO_UNLOCK", isOn(mqgmo, 0x400));
    boxMQGMO_ACCEPT_TRUNCATED_MSG = new JCheckBox("MQGMO_ACCEPT_TRUNCATED_MSG", isOn(mqgmo, 0x40));
    boxMQGMO_FAIL_IF_QUIESCING = new JCheckBox("MQGMO_FAIL_IF_QUIESCING", isOn(mqgmo, 0x2000));
    // isOn needs the 0x4000 convert bit to be set.
    boxMQGMO_CONVERT = new JCheckBox("MQGMO_CONVERT", isOn(mqgmo, 0x4000));

    // One listener instance serves both boxes and tells them apart by event source. Only the wait
    // pair is linked; every other box is independent.
    MQGMOSelectionListener listener = new MQGMOSelectionListener();
    boxMQGMO_WAIT.addItemListener(listener);
    boxMQGMO_NO_WAIT.addItemListener(listener);


    // Row 0 holds the heading, and each later row pairs two related options, left column first.
    int row = 0;

    // A deeper top inset sets the heading apart from the checkbox rows below it.
    c.insets = new Insets(5, 2, 5, 2);
    // The heading takes two columns so it spans both checkbox columns.
    SwingUtil.addComponent(this, labelMQGMO_options, g, c, row, 0, 2, 1);

    c.insets = new Insets(2, 2, 2, 2);

    row++;
    SwingUtil.addComponent(this, boxMQGMO_WAIT, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQGMO_NO_WAIT, g, c, row, 1, 1, 1);

    row++;
    SwingUtil.addComponent(this, boxMQGMO_SYNCPOINT, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQGMO_NO_SYNCPOINT, g, c, row, 1, 1, 1);

    row++;
    SwingUtil.addComponent(this, boxMQGMO_BROWSE_FIRST, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQGMO_BROWSE_NEXT, g, c, row, 1, 1, 1);

    row++;
    SwingUtil.addComponent(this, boxMQGMO_BROWSE_MSG_UNDER_CURSOR, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQGMO_MSG_UNDER_CURSOR, g, c, row, 1, 1, 1);

    row++;
    SwingUtil.addComponent(this, boxMQGMO_LOCK, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQGMO_UNLOCK, g, c, row, 1, 1, 1);

    row++;
    SwingUtil.addComponent(this, boxMQGMO_ACCEPT_TRUNCATED_MSG, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQGMO_FAIL_IF_QUIESCING, g, c, row, 1, 1, 1);

    row++;
    SwingUtil.addComponent(this, boxMQGMO_CONVERT, g, c, row, 0, 1, 1);



    // The filler cell below the last row takes all spare vertical space (weighty 1.0, fill BOTH,
    // REMAINDER height). This keeps the option rows packed at the top-left instead of spreading
    // out when the panel grows.
    ++row;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridx = 0;
    c.gridy = row;
    c.gridwidth = 2;
    c.gridheight = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.BOTH;

    JPanel filler = new JPanel();
    g.setConstraints(filler, c);
    add(filler);

  }

  /**
   * Rebuilds the option integer from zero, using the same bit for each box as the constructor,
   * then stores it, so bits in the old value that have no box are not carried over. Checking wait,
   * syncpoint and convert, for example, stores 0x1 | 0x2 | 0x4000 = 0x4003.
   */
  public void apply()
  {
    int options = 0;

    options |= (boxMQGMO_WAIT.isSelected()) ?  0x1 : 0x0;
    // No-wait adds no bit; it is expressed only by leaving 0x1 clear.
    options |= (boxMQGMO_NO_WAIT.isSelected()) ? 0x0 : 0x0;

    options |= (boxMQGMO_SYNCPOINT.isSelected()) ?  0x2 : 0x0;
    options |= (boxMQGMO_NO_SYNCPOINT.isSelected()) ? 0x4 : 0x0;

    options |= (boxMQGMO_BROWSE_FIRST.isSelected()) ?  0x10 : 0x0;
    options |= (boxMQGMO_BROWSE_NEXT.isSelected()) ? 0x20 : 0x0;

    options |= (boxMQGMO_BROWSE_MSG_UNDER_CURSOR.isSelected()) ?  0x800 : 0x0;
    options |= (boxMQGMO_MSG_UNDER_CURSOR.isSelected()) ? 0x100 : 0x0;

    options |= (boxMQGMO_LOCK.isSelected()) ?  0x200 : 0x0;
    options |= (boxMQGMO_UNLOCK.isSelected()) ? 0x400 : 0x0;

    options |= (boxMQGMO_ACCEPT_TRUNCATED_MSG.isSelected()) ?  0x40 : 0x0;
    options |= (boxMQGMO_FAIL_IF_QUIESCING.isSelected()) ? 0x2000 : 0x0;

    options |= (boxMQGMO_CONVERT.isSelected()) ? 0x4000 : 0x0;

    gmoConfiguration.setInt(options);

  }


  /**
   * Passes the flag to the label and each checkbox as well as the panel, because disabling a Swing
   * container does not by itself disable its children.
   */
  @Override
  public void setEnabled(boolean enable)
  {
    super.setEnabled(enable);
    labelMQGMO_options.setEnabled(enable);
    boxMQGMO_WAIT.setEnabled(enable);
    boxMQGMO_NO_WAIT.setEnabled(enable);
    boxMQGMO_SYNCPOINT.setEnabled(enable);
    boxMQGMO_NO_SYNCPOINT.setEnabled(enable);
    boxMQGMO_BROWSE_FIRST.setEnabled(enable);
    boxMQGMO_BROWSE_NEXT.setEnabled(enable);
    boxMQGMO_BROWSE_MSG_UNDER_CURSOR.setEnabled(enable);
    boxMQGMO_MSG_UNDER_CURSOR.setEnabled(enable);
    boxMQGMO_LOCK.setEnabled(enable);
    boxMQGMO_UNLOCK.setEnabled(enable);
    boxMQGMO_ACCEPT_TRUNCATED_MSG.setEnabled(enable);
    boxMQGMO_FAIL_IF_QUIESCING.setEnabled(enable);
    boxMQGMO_CONVERT.setEnabled(enable);
  }

  /**
   * True only when every bit of constant is set in options; for the single-bit masks used here,
   * that means the one bit is set.
   */
  private boolean isOn(int options, int constant)
  {
    if ((options & constant) == constant) return true;

    return false;
  }


  /**
   * Get the parent branch.
   * 
   * @return The parent
   */
  public Branch getParentBranch()
  {
    return parent;
  }

  /**
   * Keeps the wait and no-wait boxes mutually exclusive while still allowing both to be unchecked.
   */
  private class MQGMOSelectionListener implements ItemListener
  {
    public MQGMOSelectionListener() {
    }
    
    public void itemStateChanged(ItemEvent e)
    {

      // Make sure only one of wait and no wait is selected at a time.

      JCheckBox box = (JCheckBox) e.getSource();
      
      // Clearing the other box fires its own item event, but that event is DESELECTED and fails
      // this test, so the two boxes do not bounce events back and forth.
      if ((box == boxMQGMO_WAIT) && (e.getStateChange() == ItemEvent.SELECTED) && box.isSelected())
        boxMQGMO_NO_WAIT.setSelected(false);

      // This mirrors the wait rule: checking no-wait unchecks wait, so apply then leaves 0x1
      // clear.
      if ((box == boxMQGMO_NO_WAIT) && (e.getStateChange() == ItemEvent.SELECTED) && box.isSelected())
        boxMQGMO_WAIT.setSelected(false);
    }
  }



}
