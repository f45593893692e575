/*
 * Swing editor for an OccurrenceAssertion: a label beside an expected-occurrence field. The field
 * is built by the assertion's value object, and apply turns its contents into a new value.
 */
package webtool.assertion.xml.gui;

import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import webtool.assertion.AssertionConstants;
import webtool.assertion.xml.OccurrenceAssertion;
import webtool.data.NameValuePairControl;

@SuppressWarnings("serial")
public class OccurrenceAssertionControl extends XPathAssertionControl
{
  // Constants
  private static final String STR_EXPECTED_OCCURRENCE_VALUE = 
    AssertionConstants.get("expected.occurrence.value");
  
  // Controls
  private JLabel valueLabel;
  private NameValuePairControl valueControl;
  
  public OccurrenceAssertionControl(OccurrenceAssertion assertion, Branch parent)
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

    // Insets start at zero, so the label gets 5 on the top, bottom and left and none on the right.
    // Fill stays NONE, so the label keeps its preferred size.
    c.insets.top = c.insets.bottom = c.insets.left = 5;

    valueLabel = new JLabel(STR_EXPECTED_OCCURRENCE_VALUE);
    c.weightx = 0.0;
    // RELATIVE makes the label the next-to-last cell, so the value control placed with REMAINDER
    // fills the rest of the row.
    c.gridwidth = GridBagConstraints.RELATIVE;
    bag.setConstraints(valueLabel, c);
    panel.add(valueLabel);

    valueControl =
      (NameValuePairControl)((OccurrenceAssertion)assertion).getValue().
        createControl(parentBranch, false, false);
    // Left 0 here, together with right 0 on the label, leaves no gap between the two, and right 5
    // mirrors the label's left margin.
    c.insets.left = 0;
    c.insets.right = 5;
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.HORIZONTAL;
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
    ((OccurrenceAssertion)assertion).setValue(valueControl.createValue());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);

    valueLabel.setEnabled(enabled);
    valueControl.setEnabled(enabled); 
  }
}
