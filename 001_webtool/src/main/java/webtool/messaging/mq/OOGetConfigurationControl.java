/*
 * Maps a stored int bit mask to a panel of check boxes and radio buttons, and back again. The
 * constructor tests each bit with isOn to set the initial selection. apply() ORs together the bits
 * of the selected components and stores the new mask in the same ApplyableIntConfiguration. The
 * three input choices are radio buttons in one ButtonGroup, so at most one of bits 1, 2 and 4 can
 * be chosen.
 */
package webtool.messaging.mq;

import com.ellelia.gui.Applyable;
import com.ellelia.gui.ApplyableIntConfiguration;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class OOGetConfigurationControl extends JPanel implements Applyable, Branch {

  private ApplyableIntConfiguration ooConfig;
  private Branch parent;

  private JLabel labelMQOO_getOpenOptions;
  private JCheckBox boxMQOO_BROWSE;
  private JRadioButton boxMQOO_INPUT_AS_Q_DEF;
  private JRadioButton boxMQOO_INPUT_SHARED;
  private JRadioButton boxMQOO_INPUT_EXCLUSIVE;
  private JCheckBox boxMQOO_ALTERNATE_USER_AUTHORITYget;
  private JCheckBox boxMQOO_FAIL_IF_QUIESCINGget;

  public OOGetConfigurationControl(ApplyableIntConfiguration ooConfiguration, Branch parent) {
    ooConfig = ooConfiguration;
    this.parent = parent;

    GridBagConstraints c = new GridBagConstraints();
    GridBagLayout g = new GridBagLayout();
    c.weightx = 1.0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.FIRST_LINE_START;

    setLayout(g);

    labelMQOO_getOpenOptions = new JLabel("Queue open options for MQQueue.access()");
    // Read once here; later changes to the configuration are not shown until a new panel is built.
    int mqoo = ooConfiguration.getInt();
    boxMQOO_BROWSE = new JCheckBox("MQOO_BROWSE", isOn(mqoo, 8));
    boxMQOO_INPUT_AS_Q_DEF =
            new JRadioButton("MQOO_INPUT_AS_Q_DEF", isOn(mqoo, 1));
    boxMQOO_INPUT_SHARED =
            new JRadioButton("MQOO_INPUT_SHARED", isOn(mqoo, 2));
    boxMQOO_INPUT_EXCLUSIVE =
            new JRadioButton("MQOO_INPUT_EXCLUSIVE", isOn(mqoo, 4));
    boxMQOO_ALTERNATE_USER_AUTHORITYget =
            new JCheckBox("MQOO_ALTERNATE_USER_AUTHORITY", isOn(mqoo, 4096));
    boxMQOO_FAIL_IF_QUIESCINGget =
            new JCheckBox("MQOO_FAIL_IF_QUIESCING", isOn(mqoo, 8192));

    // If the stored mask has more than one input bit, e.g. 3, two buttons start selected;
    // ButtonGroup.add keeps the first one added (AS_Q_DEF) and clears SHARED. If none of 1, 2 or 4
    // is set, no radio starts selected.
    ButtonGroup bg = new ButtonGroup();
    bg.add(boxMQOO_INPUT_AS_Q_DEF);
    bg.add(boxMQOO_INPUT_SHARED);
    bg.add(boxMQOO_INPUT_EXCLUSIVE);

    int row = 0;
    c.insets = new Insets(10, 2, 5, 2);
    SwingUtil.addComponent(this, labelMQOO_getOpenOptions, g, c, row, 0, 2, 1);

    c.insets = new Insets(2, 2, 2, 2);
    ++row;
    SwingUtil.addComponent(this, boxMQOO_BROWSE, g, c, row, 0, 2, 1);
    ++row;
    // Radio buttons span one column; only the last row places two boxes side by side in columns 0
    // and 1.
    SwingUtil.addComponent(this, boxMQOO_INPUT_AS_Q_DEF, g, c, row, 0, 1, 1);
    ++row;
    SwingUtil.addComponent(this, boxMQOO_INPUT_SHARED, g, c, row, 0, 1, 1);
    ++row;
    SwingUtil.addComponent(this, boxMQOO_INPUT_EXCLUSIVE, g, c, row, 0, 1, 1);
    ++row;
    SwingUtil.addComponent(this, boxMQOO_ALTERNATE_USER_AUTHORITYget, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQOO_FAIL_IF_QUIESCINGget, g, c, row, 1, 1, 1);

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


  public void apply() {
    // Starts from zero, so stored bits not tied to a component here are dropped. Example: BROWSE,
    // SHARED and FAIL_IF_QUIESCING selected give 8 | 2 | 8192 = 8202.
    int options = 0;
    options |= (boxMQOO_BROWSE.isSelected() ? 8 : 0);
    options |= (boxMQOO_INPUT_AS_Q_DEF.isSelected() ? 1 : 0);
    options |= (boxMQOO_INPUT_SHARED.isSelected() ? 2 : 0);
    options |= (boxMQOO_INPUT_EXCLUSIVE.isSelected() ? 4 : 0);
    options |= (boxMQOO_ALTERNATE_USER_AUTHORITYget.isSelected() ? 4096 : 0);
    options |= (boxMQOO_FAIL_IF_QUIESCINGget.isSelected() ? 8192 : 0);

    ooConfig.setInt(options);
  }


  /**
   * Only the child components are toggled; super.setEnabled is not called.
   */
  public void setEnabled(boolean enabled) {
    labelMQOO_getOpenOptions.setEnabled(enabled);
    boxMQOO_BROWSE.setEnabled(enabled);
    boxMQOO_INPUT_AS_Q_DEF.setEnabled(enabled);
    boxMQOO_INPUT_SHARED.setEnabled(enabled);
    boxMQOO_INPUT_EXCLUSIVE.setEnabled(enabled);
    boxMQOO_ALTERNATE_USER_AUTHORITYget.setEnabled(enabled);
    boxMQOO_FAIL_IF_QUIESCINGget.setEnabled(enabled);
  }

  /**
   * True only when every bit of constant is set in options: for options 8202, constant 8 gives
   * 8202 & 8 = 8, true, while constant 4 gives 0, false.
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
