/*
 * Edits a DataRange as two stacked rows, lower bound above upper bound. Each row is a labelled
 * input with its own validate button. Subclasses supply only the two label texts, which are
 * requested while this constructor runs, so implementations must not depend on subclass instance
 * fields. apply writes both edited bounds back to the data, and setEnabled switches the panel and
 * both rows.
 */
package webtool.assertion.data.gui;

import com.ellelia.gui.Applyable;
import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import webtool.assertion.data.DataRange;

public abstract class DataRangeControl extends JPanel
  implements Applyable, Branch {

  private JPanel boundaryPanel;

  private NameValuePairValidatorControl lowerControl;

  private NameValuePairValidatorControl upperControl;

  protected DataRange data;

  protected Branch parentBranch;

  public DataRangeControl(DataRange data, Branch parentBranch) {
    super(new GridBagLayout());

    this.data = data;
    this.parentBranch = parentBranch;

    init();
  }

  private void init() {
    GridBagLayout bag = (GridBagLayout) getLayout();
    GridBagConstraints c = new GridBagConstraints();

    c.insets = new Insets(5, 5, 5, 5);
    c.fill = GridBagConstraints.HORIZONTAL;

    // boundary values.
    boundaryPanel = createBoundaryPanel();
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(boundaryPanel, c);
    add(boundaryPanel);
  }

  private JPanel createBoundaryPanel() {
    // The inner panel reuses this panel's layout object, but with fresh constraints.
    GridBagLayout bag = (GridBagLayout) getLayout();
    GridBagConstraints c = new GridBagConstraints();

    c.insets = new Insets(5, 5, 5, 5);
    c.fill = GridBagConstraints.HORIZONTAL;

    JPanel panel = new JPanel(bag);

    // Each bound gets its own validator from data.createValidator() and its current value from the
    // data.
    lowerControl = new NameValuePairValidatorControl(getLowerBoundaryLabel(),
        data.getLowerBoundValue(), parentBranch, data.createValidator());
    // REMAINDER on both controls stacks the two bounds vertically instead of placing them side by
    // side.
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(lowerControl, c);
    panel.add(lowerControl);

    upperControl = new NameValuePairValidatorControl(getUpperBoundaryLabel(),
        data.getUpperBoundValue(), parentBranch, data.createValidator());
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(upperControl, c);
    panel.add(upperControl);

    return panel;
  }

  public void setEnabled(boolean enabled) {
    boundaryPanel.setEnabled(enabled);
    lowerControl.setEnabled(enabled);
    upperControl.setEnabled(enabled);
  }

  public Branch getParentBranch() {
    return parentBranch;
  }

  public void apply() {
    // Both bounds are overwritten on every apply, even if the user did not change them.
    data.setLowerBoundValue(lowerControl.createValue());
    data.setUpperBoundValue(upperControl.createValue());
  }

  protected abstract String getLowerBoundaryLabel();

  protected abstract String getUpperBoundaryLabel();
}
