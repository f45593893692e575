/*
 * Swing editor for a NumericAssertion: one row with a comparison-operator combo box and an
 * expected-value control supplied by the assertion's value object. The combo box and Operator are
 * linked only by position. The selection is read from getOperator().ordinal() and written back
 * through Operator.toOperator(index). apply copies both the value and the operator to the
 * assertion.
 */
package webtool.assertion.xml.gui;

import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.assertion.AssertionConstants;
import webtool.assertion.xml.NumericAssertion;
import webtool.assertion.xml.Operator;
import webtool.data.NameValuePairControl;

@SuppressWarnings("serial")
public class NumericAssertionControl extends XPathAssertionControl
{
  // Constants
  private static final String STR_EXPECTED_VALUE = 
    AssertionConstants.get("expected.value");
  
  private static final String STR_ELEMENT_MUST_BE = AssertionConstants.get("element.must.be");
  /**
   * The order here must match Operator's ordinals, because entry i is shown for the operator whose
   * ordinal is i; for example, EQ is selected as index 2. Reordering this array without also
   * reordering the enum would display and save the wrong operator.
   */
  private static final String[] OPERATORS =
    {Operator.LT.toString(), Operator.LE.toString(), Operator.EQ.toString(),
     Operator.GE.toString(), Operator.GT.toString(), Operator.NE.toString()};
    
  // Controls
  private JLabel valueLabel;
  private JLabel operatorLabel;
  private NameValuePairControl valueControl;
  private JComboBox operatorBox;
  
  public NumericAssertionControl(NumericAssertion assertion, Branch parent)
  {
    super(assertion, parent);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected JPanel createAssertionPanel()
  {
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    JPanel panel = new JPanel(bag);

    c.insets = new Insets(5, 5, 5, 5);
    c.fill = GridBagConstraints.HORIZONTAL;

    // Operator
    operatorLabel = new JLabel(STR_ELEMENT_MUST_BE);
    c.weightx = 0.0;
    c.gridwidth = 1;
    bag.setConstraints(operatorLabel, c);
    panel.add(operatorLabel);    

    c.weightx = 0.0;
    c.gridwidth = 1;
    operatorBox = new JComboBox(OPERATORS);
    operatorBox.setSelectedIndex(((NumericAssertion)assertion)
        .getOperator().ordinal());
    bag.setConstraints(operatorBox, c);
    panel.add(operatorBox);

    // Expected Value
    valueLabel = new JLabel(STR_EXPECTED_VALUE);
    c.weightx = 0.0;
    c.gridwidth = 1;
    bag.setConstraints(valueLabel, c);
    panel.add(valueLabel);

    // The value object builds its own control. The cast expects a NameValuePairControl, because
    // apply later calls createValue on it.
    valueControl =
      (NameValuePairControl)((NumericAssertion)assertion).getValue().
        createControl(parentBranch, false, false);
    // Weight 2, against weight 0 for the labels and combo box, gives all the extra width to the
    // value field, which ends the row.
    c.weightx = 2.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(valueControl, c);
    panel.add(valueControl);

    return panel;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void apply()
  {
    ((NumericAssertion)assertion).setValue(valueControl.createValue());
    ((NumericAssertion)assertion).setOperator(
      Operator.toOperator(operatorBox.getSelectedIndex()));              
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);

    valueLabel.setEnabled(enabled);

    operatorLabel.setEnabled(enabled);

    valueControl.setEnabled(enabled); 
    
    operatorBox.setEnabled(enabled);
  }
}
