/*
 * Shows a Swing panel of four radio buttons that pick one queue-manager connect binding, stored as
 * an int in an ApplyableIntConfiguration. The constructor reads the int once, selects the matching
 * button (the standard one when the value is 0), and lays the buttons out two per row above a
 * filler. apply() turns the current choice back into an int and stores it; until then the
 * configuration is unchanged.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class QueueManagerConfigurationControl
    extends JPanel
    implements Applyable,
               Branch {

  /**
   *    Swing Component Declarations
   */

  JLabel labelMQCNO_options = null;
  private JRadioButton boxMQCNO_FASTPATH_BINDING = null;
  private JRadioButton boxMQCNO_STANDARD_BINDING = null;
  private JRadioButton boxMQCNO_SHARED_BINDING = null;
  private JRadioButton boxMQCNO_ISOLATED_BINDING = null;

  /**
   * Read only in the constructor and written only by apply().
   */
  private ApplyableIntConfiguration mqcnoConfiguration;
  private Branch parent;


  public QueueManagerConfigurationControl(ApplyableIntConfiguration mqcnoConfiguration, Branch parent) {
    this.mqcnoConfiguration = mqcnoConfiguration;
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

    labelMQCNO_options = new JLabel("MQQueueManager binding options");
    boxMQCNO_FASTPATH_BINDING = new JRadioButton("MQCNO_FASTPATH_BINDING");
    boxMQCNO_STANDARD_BINDING = new JRadioButton("MQCNO_STANDARD_BINDING");
    boxMQCNO_SHARED_BINDING = new JRadioButton("MQCNO_SHARED_BINDING");
    boxMQCNO_ISOLATED_BINDING = new JRadioButton("MQCNO_ISOLATED_BINDING");

    // The ButtonGroup lets at most one of the four stay selected; selecting one deselects
    // whichever was selected before.
    ButtonGroup bg = new ButtonGroup();
    bg.add(boxMQCNO_FASTPATH_BINDING);
    bg.add(boxMQCNO_STANDARD_BINDING);
    bg.add(boxMQCNO_SHARED_BINDING);
    bg.add(boxMQCNO_ISOLATED_BINDING);

    // Binding bit values as defined by MQCNO_* in the WebSphere MQ API; standard binding is 0
    int mqcno = mqcnoConfiguration.getInt();
    // Order matters, because the group keeps the last button set to true. For 768 (256 | 512), the
    // shared button is set and then the isolated one replaces it. A nonzero value with none of
    // these bits, such as 2, leaves every button unselected.
    boxMQCNO_FASTPATH_BINDING.setSelected(isOn(mqcno, 1));
    boxMQCNO_STANDARD_BINDING.setSelected(mqcno == 0);
    boxMQCNO_SHARED_BINDING.setSelected(isOn(mqcno, 256));
    boxMQCNO_ISOLATED_BINDING.setSelected(isOn(mqcno, 512));

    /**
     *    Add component layout information...
     */
    int row = 0;
    c.insets = new Insets(5, 2, 5, 2);
    SwingUtil.addComponent(this, labelMQCNO_options, g, c, row, 0, 2, 1);
    c.insets = new Insets(2, 2, 2, 2);
    ++row;
    SwingUtil.addComponent(this, boxMQCNO_FASTPATH_BINDING, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQCNO_STANDARD_BINDING, g, c, row, 1, 1, 1);
    ++row;
    SwingUtil.addComponent(this, boxMQCNO_SHARED_BINDING, g, c, row, 0, 1, 1);
    SwingUtil.addComponent(this, boxMQCNO_ISOLATED_BINDING, g, c, row, 1, 1, 1);
    ++row;

    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridx = 0;
    c.gridy = row;
    c.gridwidth = 2;
    c.gridheight = 0;
    c.fill = GridBagConstraints.BOTH;
    JPanel filler = new JPanel();
    g.setConstraints(filler, c);
    add(filler);

  }

  /**
   *  Method to write the selected binding back to the configuration.
   */
  @Override
  public void apply() {
    // Standard contributes no bit, so choosing it, or having no button selected, stores 0. Each
    // other choice stores its single bit; for example, shared gives 256.
    int options = 0;
    options |= boxMQCNO_FASTPATH_BINDING.isSelected() ? 1 : 0;
    options |= boxMQCNO_STANDARD_BINDING.isSelected() ? 0 : 0;
    options |= boxMQCNO_SHARED_BINDING.isSelected() ? 256 : 0;
    options |= boxMQCNO_ISOLATED_BINDING.isSelected() ? 512 : 0;
    mqcnoConfiguration.setInt(options);
  }

  /**
   *    Method to toggle enable/disable property of all these components.
   */
  @Override
  public void setEnabled(boolean enabled) {
    // Enable/disable subordinate components
    labelMQCNO_options.setEnabled(enabled);
    // Only the children change; the panel's own enabled flag is left alone because
    // super.setEnabled is not called.
    boxMQCNO_FASTPATH_BINDING.setEnabled(enabled);
    boxMQCNO_STANDARD_BINDING.setEnabled(enabled);
    boxMQCNO_SHARED_BINDING.setEnabled(enabled);
    boxMQCNO_ISOLATED_BINDING.setEnabled(enabled);
  }

  /**
   *    Method to see if a constant is in the setting of options.
   */
  private boolean isOn(int options, int constant) {
    // Each constant passed in is a single bit, so this is true exactly when that bit is set.
    // Example: isOn(257, 256) gives true.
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
