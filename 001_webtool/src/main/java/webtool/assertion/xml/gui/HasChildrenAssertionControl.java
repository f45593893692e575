/*
 * Swing editor for a HasChildrenAssertion, laid out as one row: a label and two radio buttons. The
 * selection is read from the assertion when the panel is built and written back by apply. The
 * buttons share a ButtonGroup, so apply only needs to read the first one.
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
import webtool.assertion.xml.HasChildrenAssertion;

@SuppressWarnings("serial")
public class HasChildrenAssertionControl extends XPathAssertionControl
{
  // Constants
  private static final String STR_HAS_CHILDREN = AssertionConstants.get("has.children");
  private static final String STR_NO_CHILDREN = AssertionConstants.get("no.children");
  private static final String STR_EXPECTED_CONTENT_TYPE = AssertionConstants.get("expected.content.type");

  // Controls
  private JLabel label;
  private JRadioButton hasChildrenBttn;
  private JRadioButton noChildrenBttn;
  
  public HasChildrenAssertionControl(HasChildrenAssertion assertion, Branch parentBranch)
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

    // Weight 0 keeps the label at its preferred width in a single cell, while the buttons, given
    // weight 1 below, share the extra horizontal space.
    c.weightx = 0.0;
    c.gridwidth = 1;
    bag.setConstraints(label, c);
    panel.add(label);

    // The initial states are complementary values of getHasChildren, so exactly one button starts
    // selected, and the group then keeps the choice exclusive. For true, Has Children is selected.
    ButtonGroup bg = new ButtonGroup();

    // Has Children
    hasChildrenBttn = 
      new JRadioButton(STR_HAS_CHILDREN, ((HasChildrenAssertion)assertion).getHasChildren());
    bg.add(hasChildrenBttn);
    
    c.weightx = 1.0;
    bag.setConstraints(hasChildrenBttn, c);
    panel.add(hasChildrenBttn);

    // No Children
    noChildrenBttn = 
      new JRadioButton(STR_NO_CHILDREN, !((HasChildrenAssertion)assertion).getHasChildren());
    bg.add(noChildrenBttn);
    
    // REMAINDER ends the row after this button, giving the panel a single row of three cells.
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(noChildrenBttn, c);
    panel.add(noChildrenBttn);
    
    return panel;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void apply()
  {
    ((HasChildrenAssertion)assertion).setHasChildren(hasChildrenBttn.isSelected());
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void setEnabled(boolean enabled)
  {
    // The label and buttons are created only in createAssertionPanel, so this must not be reached
    // before the panel exists.
    super.setEnabled(enabled);

    label.setEnabled(enabled);
    hasChildrenBttn.setEnabled(enabled);
    noChildrenBttn.setEnabled(enabled);
  }
}
