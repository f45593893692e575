package webtool.test.logic;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/** abstract base class for all graphical views of conditions on loop
 *  operations.  attaches to FlowCondition classes.
 * 
 */
public abstract class FlowConditionControl extends JPanel {

  protected FlowCondition flowCondition;

  /**
   * Shared constraints for subclasses: 2px insets, west anchor, fill both, no weight, one cell
   * wide. Fields changed before one add carry over to later adds.
   */
  protected GridBagConstraints c;
  protected GridBagLayout bag;

  public FlowConditionControl(FlowCondition condition) {
    super(new GridBagLayout());

    flowCondition = condition;
    // This is the layout passed to super, cast back so subclasses can set constraints on it.
    bag = (GridBagLayout)super.getLayout();
    c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridwidth = 1;
  }

  FlowCondition getFlowCondition() {
    return flowCondition;
  }

  /** write current UI state to internal variables */
  abstract void apply();

  /** refresh UI with data from internal variables */
  abstract void refresh();
}
