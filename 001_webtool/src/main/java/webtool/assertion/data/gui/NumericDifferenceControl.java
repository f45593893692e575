/*
 * Supplies the difference section for a NumericDifference as a single validated input stored under
 * the key "Difference Value". That input is not put in the inherited maps, so this class overrides
 * setEnabled and apply to switch it and write it back in addition to the base value.
 */
package webtool.assertion.data.gui;

import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import webtool.assertion.AssertionConstants;
import webtool.assertion.data.NumericDifference;

public class NumericDifferenceControl extends DataDifferenceControl {

  private static final String STR_DIFFERENCE_VALUE
  = AssertionConstants.get("difference.value");

  /**
   * This field is assigned during the superclass constructor through createDiffPanel. It has no
   * initializer, so that assignment is kept.
   */
  private NameValuePairValidatorControl diffValueControl;

  public NumericDifferenceControl(NumericDifference data, Branch parentBranch) {
    super(data, parentBranch);
  }

  protected JPanel createDiffPanel() {
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(5, 5, 5, 5);
    c.fill = GridBagConstraints.HORIZONTAL;

    JPanel mainPanel = new JPanel(bag);
    {
      JPanel firstRow = new JPanel(bag);
      {
	// The difference value gets a validate button and a validator, which the date difference
	// fields do not have.
	diffValueControl = 
	  new NameValuePairValidatorControl(STR_DIFFERENCE_VALUE,
	      data.getValue("Difference Value"),
	    parentBranch, data.createValidator());
	c.weightx = 1.0;
	c.gridwidth = GridBagConstraints.REMAINDER;
	bag.setConstraints(diffValueControl, c);
	firstRow.add(diffValueControl);
      }

      c.insets = new Insets(0, 0, 0, 0);
      c.fill = GridBagConstraints.HORIZONTAL;
      addToMainPanel(mainPanel, firstRow, bag, c);
    }
    
    return mainPanel;
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // super.setEnabled covers only the base value and the mapped fields, so this control needs its
    // own call.
    diffValueControl.setEnabled(enabled);
  }

  public void apply() {
    // The base value is written first, then the difference value is stored under the same key it
    // was read from.
    super.apply();
    data.setValue("Difference Value",
        diffValueControl.createValue());
  }
}
