/*
 * Shows a stored int bit mask as a grid of check boxes and rebuilds the mask from them on apply(),
 * with output bit 16 always on. The constructor sets each box from the stored value via isOn. It
 * then attaches one shared item listener to the four context boxes, which clears conflicting boxes
 * whenever one of them is checked. apply() reads only the boxes' current states, so whatever the
 * listener left selected is what gets stored.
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

public class OOPutConfigurationControl extends JPanel implements Applyable, Branch {

  private ApplyableIntConfiguration ooConfig;
  private Branch parent;

  private JLabel labelMQOO_putOpenOptions;
  private JCheckBox boxMQOO_OUTPUT;
  private JCheckBox boxMQOO_PASS_IDENTITY_CONTEXT;
  private JCheckBox boxMQOO_PASS_ALL_CONTEXT;
  private JCheckBox boxMQOO_SET_IDENTITY_CONTEXT;
  private JCheckBox boxMQOO_SET_ALL_CONTEXT;
  private JCheckBox boxMQOO_ALTERNATE_USER_AUTHORITYput;
  private JCheckBox boxMQOO_FAIL_IF_QUIESCINGput;

  public OOPutConfigurationControl(ApplyableIntConfiguration ooConfiguration, Branch parent) {
    ooConfig = ooConfiguration;
    this.parent = parent;

    GridBagConstraints c = new GridBagConstraints();
    GridBagLayout g = new GridBagLayout();
    c.weightx = 1.0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.FIRST_LINE_START;

    setLayout(g);

    int row = 0;
    labelMQOO_putOpenOptions = new JLabel("Queue open options for MQQueue.access()");
    int mqooOptions = ooConfig.getInt();
    // Always checked and disabled, and setEnabled never re-enables it, so apply() puts 16 into
    // every mask whatever the stored value was.
    boxMQOO_OUTPUT = new JCheckBox("MQOO_OUTPUT", true);
    boxMQOO_OUTPUT.setEnabled(false);
    boxMQOO_PASS_IDENTITY_CONTEXT =
            new JCheckBox("MQOO_PASS_IDENTITY_CONTEXT", isOn(mqooOptions, 256));
    boxMQOO_PASS_ALL_CONTEXT =
            new JCheckBox("MQOO_PASS_ALL_CONTEXT", isOn(mqooOptions, 512));
    boxMQOO_SET_IDENTITY_CONTEXT =
            new JCheckBox("MQOO_SET_IDENTITY_CONTEXT", isOn(mqooOptions, 1024));
    boxMQOO_SET_ALL_CONTEXT =
            new JCheckBox("MQOO_SET_ALL_CONTEXT", isOn(mqooOptions, 2048));
    boxMQOO_ALTERNATE_USER_AUTHORITYput =
            new JCheckBox("MQOO_ALTERNATE_USER_AUTHORITY", isOn(mqooOptions, 4096));
    boxMQOO_FAIL_IF_QUIESCINGput =
            new JCheckBox("MQOO_FAIL_IF_QUIESCING", isOn(mqooOptions, 8192));

    // The listener is added after the initial states are set, so a stored mask such as 256 | 1024
    // starts with both PASS_IDENTITY and SET_IDENTITY checked; the rules act only on later
    // changes.
    MQOOSelectionListener listener = new MQOOSelectionListener();
    boxMQOO_PASS_IDENTITY_CONTEXT.addItemListener(listener);
    boxMQOO_PASS_ALL_CONTEXT.addItemListener(listener);
    boxMQOO_SET_IDENTITY_CONTEXT.addItemListener(listener);
    boxMQOO_SET_ALL_CONTEXT.addItemListener(listener);


    // Grid rows begin at 1; GridBagLayout gives a row with no components zero height, so no gap
    // appears above the label.
    ++row; //start at 1

    c.insets = new Insets(10, 2, 5, 2);
    SwingUtil.addComponent(this, labelMQOO_putOpenOptions, g, c, row, 0, 2, 1);

    c.insets = new Insets(2, 2, 2, 2);
    ++row;
    SwingUtil.addComponent(this, boxMQOO_OUTPUT, g, c, row, 0, 1, 1);
    ++row;
    SwingUtil.addComponent(this, boxMQOO_PASS_IDENTITY_CONTEXT, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQOO_PASS_ALL_CONTEXT, g, c, row, 1, 1, 1);
    ++row;
    SwingUtil.addComponent(this, boxMQOO_SET_IDENTITY_CONTEXT, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQOO_SET_ALL_CONTEXT, g, c, row, 1, 1, 1);
    ++row;
    SwingUtil.addComponent(this, boxMQOO_ALTERNATE_USER_AUTHORITYput, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQOO_FAIL_IF_QUIESCINGput, g, c, row, 1, 1, 1);


    // add the spacer panel at the end
    ++row;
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
   * Enforces exclusions among the four context boxes, acting only when a box becomes selected.
   * PASS_ALL clears PASS_IDENTITY. PASS_IDENTITY clears PASS_ALL, SET_ALL and SET_IDENTITY.
   * SET_IDENTITY clears SET_ALL and PASS_IDENTITY. SET_ALL clears SET_IDENTITY and PASS_IDENTITY.
   * PASS_ALL may stay on together with either SET box.
   */
  private class MQOOSelectionListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      JCheckBox box = (JCheckBox) e.getSource();

      //can not have pass all and pass identity on at same time
      if (box == boxMQOO_PASS_ALL_CONTEXT &&
              e.getStateChange() == ItemEvent.SELECTED && box.isSelected()) {
        // Clearing a box fires a DESELECTED event back into this listener; every branch requires
        // SELECTED, so such events fall through and nothing further is cleared.
        boxMQOO_PASS_IDENTITY_CONTEXT.setSelected(false);
      }
      if (box == boxMQOO_PASS_IDENTITY_CONTEXT &&
              e.getStateChange() == ItemEvent.SELECTED && box.isSelected()) {
        boxMQOO_PASS_ALL_CONTEXT.setSelected(false);
      }

      //can not have set all and set identity on at same time
      if (box == boxMQOO_SET_IDENTITY_CONTEXT &&
              e.getStateChange() == ItemEvent.SELECTED && box.isSelected()) {
        boxMQOO_SET_ALL_CONTEXT.setSelected(false);
        boxMQOO_PASS_IDENTITY_CONTEXT.setSelected(false);
      }
      // Second PASS_IDENTITY branch; together with the one above it, it clears all three other
      // context boxes.
      if (box == boxMQOO_PASS_IDENTITY_CONTEXT &&
              e.getStateChange() == ItemEvent.SELECTED && box.isSelected()) {
        boxMQOO_SET_ALL_CONTEXT.setSelected(false);
        boxMQOO_SET_IDENTITY_CONTEXT.setSelected(false);
      }
      //if we set the whole content - turn the identity off
      if (box == boxMQOO_SET_ALL_CONTEXT &&
              e.getStateChange() == ItemEvent.SELECTED && box.isSelected()) {
        boxMQOO_SET_IDENTITY_CONTEXT.setSelected(false);
        boxMQOO_PASS_IDENTITY_CONTEXT.setSelected(false);
      }
    }
  }

  /**
   * Example: the output box plus SET_ALL and FAIL_IF_QUIESCING checked give 16 | 2048 | 8192 =
   * 10256; any stored bit not tied to a box here is dropped.
   */
  public void apply() {
    int options = 0;
    options |= (boxMQOO_OUTPUT.isSelected() ? 16 : 0);
    options |= (boxMQOO_PASS_IDENTITY_CONTEXT.isSelected() ? 256 : 0);
    options |= (boxMQOO_PASS_ALL_CONTEXT.isSelected() ? 512 : 0);
    options |= (boxMQOO_SET_IDENTITY_CONTEXT.isSelected() ? 1024 : 0);
    options |= (boxMQOO_SET_ALL_CONTEXT.isSelected() ? 2048 : 0);
    options |= (boxMQOO_ALTERNATE_USER_AUTHORITYput.isSelected() ? 4096 : 0);
    options |= (boxMQOO_FAIL_IF_QUIESCINGput.isSelected() ? 8192 : 0);

    ooConfig.setInt(options);

  }


  /**
   * The output box is left out, so it stays disabled; super.setEnabled is not called.
   */
  public void setEnabled(boolean enabled) {
    labelMQOO_putOpenOptions.setEnabled(enabled);
    boxMQOO_PASS_IDENTITY_CONTEXT.setEnabled(enabled);
    boxMQOO_PASS_ALL_CONTEXT.setEnabled(enabled);
    boxMQOO_SET_IDENTITY_CONTEXT.setEnabled(enabled);
    boxMQOO_SET_ALL_CONTEXT.setEnabled(enabled);
    boxMQOO_ALTERNATE_USER_AUTHORITYput.setEnabled(enabled);
    boxMQOO_FAIL_IF_QUIESCINGput.setEnabled(enabled);
  }

  /**
   * True only when all bits of constant are set in options: for options 10256, constant 2048 gives
   * 2048, true, while constant 1024 gives 0, false.
   */
  private boolean isOn(int options, int constant) {
    if ((options & constant) == constant) {
      return true;
    }
    return false;
  }

  public Branch getParentBranch() {
    return parent;
  }

}
