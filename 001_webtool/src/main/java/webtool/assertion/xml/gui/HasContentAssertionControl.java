/*
 * Swing editor for a HasContentAssertion, laid out as one row: a label and two mutually exclusive
 * radio buttons. The button that starts selected depends on the assertion's getBoolean(null), and
 * apply passes the Has Content choice to setToFixed.
 */
package webtool.assertion.xml.gui;

import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import webtool.assertion.AssertionConstants;
import webtool.assertion.xml.HasContentAssertion;

@SuppressWarnings("serial")
public class HasContentAssertionControl extends XPathAssertionControl
{
  // Constants
  private static final String STR_HAS_CONTENT = AssertionConstants.get("has.content");
  private static final String STR_NO_CONTENT = AssertionConstants.get("no.content");
  private static final String STR_EXPECTED_CONTENT_TYPE = AssertionConstants.get("expected.content.type");

  // Controls
  private JLabel label;
  private JRadioButton hasContentBttn;
  private JRadioButton noContentBttn;
  
  public HasContentAssertionControl(HasContentAssertion assertion, Branch parentBranch)
  {
    super(assertion, parentBranch);
  }
  
  @Override
  protected JPanel createAssertionPanel() 
  {
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    JPanel panel = new JPanel(bag);
    
    c.insets = new Insets(5,5,5,5);
    c.fill = GridBagConstraints.HORIZONTAL;
    
    // Expected Content Type
    label = new JLabel(STR_EXPECTED_CONTENT_TYPE);

    // Weight 0 keeps the label at its preferred width, and the buttons, set to weight 1 below,
    // take up the extra space.
    c.weightx = 0.0;
    c.gridwidth = 1;
    bag.setConstraints(label, c);
    panel.add(label);

    // Both buttons start from the same getBoolean(null) value, one of them negated, so exactly one
    // is selected; the group keeps the choice exclusive after that.
    ButtonGroup bg = new ButtonGroup();

    // Has Content
    hasContentBttn = 
      new JRadioButton(STR_HAS_CONTENT, ((HasContentAssertion)assertion).getBoolean(null));
    bg.add(hasContentBttn);
    
    c.weightx = 1.0;
    bag.setConstraints(hasContentBttn, c);
    panel.add(hasContentBttn);

    // No Content
    noContentBttn = 
      new JRadioButton(STR_NO_CONTENT, !((HasContentAssertion)assertion).getBoolean(null));
    bg.add(noContentBttn);
    
    // Closes the row, so nothing added later would land beside this button.
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(noContentBttn, c);
    panel.add(noContentBttn);
    
    return panel;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void apply()
  {
    ((HasContentAssertion)assertion).setToFixed(hasContentBttn.isSelected());
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void setEnabled(boolean enabled)
  {
    // Relies on createAssertionPanel having created the label and buttons; before that these
    // fields are null.
    super.setEnabled(enabled);

    label.setEnabled(enabled);
    hasContentBttn.setEnabled(enabled);
    noContentBttn.setEnabled(enabled);
  }
}
