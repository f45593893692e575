/*
 * Shows a match-options integer as four match checkboxes plus a none box and writes the checked
 * set back on apply. The constructor takes the initial states from one getInt read. Then apply ORs
 * one bit for each checked match box and stores the result with setInt. A shared item listener
 * makes the none box and the four match boxes exclude each other, and setEnabled passes the
 * enabled flag to the label and every box.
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
 * A panel for showing the MQGMO match options.
 */
public class GMOMatchConfigurationControl extends JPanel
	implements Applyable, Branch
{
  /**
   * Source and destination of the match bits: it is read in the constructor and overwritten by
   * apply.
   */
  private ApplyableIntConfiguration gmoConfiguration;
  private Branch parent;

  private JLabel labelMQGMO_matchOptions;
  private JCheckBox boxMQMO_MATCH_CORREL_ID;
  private JCheckBox boxMQMO_MATCH_GROUP_ID;
  private JCheckBox boxMQMO_MATCH_MSG_ID;
  private JCheckBox boxMQMO_MATCH_MSG_SEQ_NUMBER;
  private JCheckBox boxMQMO_NONE;



  /**
   * Create a new control for an MQGMO option.
   * 
   * @param match_options Get message match options.
   * @param parent The parent configuration.
   */
  public GMOMatchConfigurationControl(ApplyableIntConfiguration match_options, Branch parent) {
    super();

    this.gmoConfiguration = match_options;
    this.parent = parent;

    GridBagConstraints c = new GridBagConstraints();
    GridBagLayout g = new GridBagLayout();
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.anchor = GridBagConstraints.FIRST_LINE_START;

    setLayout(g);

    labelMQGMO_matchOptions = new JLabel("MQGetMessageOptions.matchOptions");

    // Example: 0x6 starts with correlation id (0x2) and group id (0x4) checked and the rest clear.
    int mqmo = gmoConfiguration.getInt();

    boxMQMO_MATCH_CORREL_ID = new JCheckBox("MQMO_MATCH_CORREL_ID", isOn(mqmo, 0x2));
    boxMQMO_MATCH_GROUP_ID = new JCheckBox("MQMO_MATCH_GROUP_ID", isOn(mqmo, 0x4));
    boxMQMO_MATCH_MSG_ID = new JCheckBox("MQMO_MATCH_MSG_ID", isOn(mqmo, 0x1));
    boxMQMO_MATCH_MSG_SEQ_NUMBER = new JCheckBox("MQMO_MATCH_MSG_SEQ_NUMBER", isOn(mqmo, 0x8));
    // None has no bit, so it starts checked only when the whole value is exactly 0. A value
    // holding only bits without a box, such as 0x10, starts with every box clear.
    boxMQMO_NONE = new JCheckBox("MQMO_NONE", (mqmo == 0x0));

    // All five boxes share one listener, which keeps none and the match boxes exclusive.
    MQGMOSelectionListener listener = new MQGMOSelectionListener();
    boxMQMO_MATCH_CORREL_ID.addItemListener(listener);
    boxMQMO_MATCH_GROUP_ID.addItemListener(listener);
    boxMQMO_MATCH_MSG_ID.addItemListener(listener);
    boxMQMO_MATCH_MSG_SEQ_NUMBER.addItemListener(listener);
    boxMQMO_NONE.addItemListener(listener);

    int row = 0;

    // The heading gets more space above it than the checkbox rows get.
    c.insets = new Insets(10, 2, 5, 2);
    SwingUtil.addComponent(this, labelMQGMO_matchOptions, g, c, row, 0, 2, 1);

    c.insets = new Insets(2, 2, 2, 2);

    row++;
    // None spans both columns on its own row, above the four match boxes it excludes.
    SwingUtil.addComponent(this, boxMQMO_NONE, g, c, row, 0, 2, 1);

    row++;
    SwingUtil.addComponent(this, boxMQMO_MATCH_CORREL_ID, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQMO_MATCH_MSG_ID, g, c, row, 1, 1, 1);

    row++;
    SwingUtil.addComponent(this, boxMQMO_MATCH_GROUP_ID, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQMO_MATCH_MSG_SEQ_NUMBER, g, c, row, 1, 1, 1);

    
    // The filler cell takes the leftover vertical space so the rows stay at the top.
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
   * Builds the integer from zero with one bit for each checked match box, then stores it. With
   * none checked, or with no box checked at all, the stored value is 0. Checking message id and
   * sequence number gives 0x1 | 0x8 = 0x9.
   */
  public void apply()
  {
    int options = 0;


    options |= (boxMQMO_MATCH_CORREL_ID.isSelected()) ?  0x2 : 0x0;
    options |= (boxMQMO_MATCH_GROUP_ID.isSelected()) ? 0x4 : 0x0;

    options |= (boxMQMO_MATCH_MSG_ID.isSelected()) ?  0x1 : 0x0;
    options |= (boxMQMO_MATCH_MSG_SEQ_NUMBER.isSelected()) ? 0x8 : 0x0;
    
    // None contributes no bit; it is represented by all match bits being clear.
    options |= (boxMQMO_NONE.isSelected()) ? 0x0 : 0x0;


    gmoConfiguration.setInt(options);

  }

  /**
   * Passes the flag to the label and to each of the five boxes.
   */
  @Override
  public void setEnabled(boolean enable)
  {
    labelMQGMO_matchOptions.setEnabled(enable);
    boxMQMO_MATCH_CORREL_ID.setEnabled(enable);
    boxMQMO_MATCH_GROUP_ID.setEnabled(enable);
    boxMQMO_MATCH_MSG_ID.setEnabled(enable);
    boxMQMO_MATCH_MSG_SEQ_NUMBER.setEnabled(enable);
    boxMQMO_NONE.setEnabled(enable);
  }

  /**
   * True when every bit of constant is present in options.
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
   * Enforces that none and the four match boxes are never checked together.
   */
  private class MQGMOSelectionListener implements ItemListener
  {
    public MQGMOSelectionListener() {
    }
    
    public void itemStateChanged(ItemEvent e)
    {

      // Selecting MQMO_NONE clears the match options, and selecting any
      // match option clears MQMO_NONE.

      JCheckBox box = (JCheckBox) e.getSource();
      
      // Checking none clears the four match boxes. Their resulting DESELECTED events fail every
      // test below, so no further changes cascade.
      if ((box == boxMQMO_NONE) && (e.getStateChange() == ItemEvent.SELECTED) && box.isSelected()) {
        boxMQMO_MATCH_CORREL_ID.setSelected(false);
        boxMQMO_MATCH_GROUP_ID.setSelected(false);
        boxMQMO_MATCH_MSG_ID.setSelected(false);
        boxMQMO_MATCH_MSG_SEQ_NUMBER.setSelected(false);
      }
      
      // Checking any match box clears none. Unchecking a match box never re-checks none, so all
      // five boxes can end up clear, and apply also stores that as 0.
      if ((box == boxMQMO_MATCH_CORREL_ID) && (e.getStateChange() == ItemEvent.SELECTED) && box.isSelected())
        boxMQMO_NONE.setSelected(false);

      if ((box == boxMQMO_MATCH_GROUP_ID) && (e.getStateChange() == ItemEvent.SELECTED) && box.isSelected())
        boxMQMO_NONE.setSelected(false);

      if ((box == boxMQMO_MATCH_MSG_ID) && (e.getStateChange() == ItemEvent.SELECTED) && box.isSelected())
        boxMQMO_NONE.setSelected(false);

      if ((box == boxMQMO_MATCH_MSG_SEQ_NUMBER) && (e.getStateChange() == ItemEvent.SELECTED) && box.isSelected())
        boxMQMO_NONE.setSelected(false);
    }
  }



}
