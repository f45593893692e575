/*
 * Swing editor for a DifferenceAssertion. Its only assertion-specific content is the control built
 * by the assertion's data object, and enabling and applying are forwarded to that control.
 */
package webtool.assertion.xml.gui;

import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import webtool.assertion.data.gui.DataDifferenceControl;
import webtool.assertion.xml.DifferenceAssertion;

/**
 * Custom control for creating and editing Difference Assertion.
 */
@SuppressWarnings("serial")
public class DifferenceAssertionControl extends XPathAssertionControl
{
  private DataDifferenceControl dataControl;

  /**
   * Constructor.
   *
   * @param assertion - assertion to edit.
   */
  public DifferenceAssertionControl(DifferenceAssertion assertion, Branch parentBranch)
  {
    super(assertion, parentBranch);
  }
 
  @Override
  protected JPanel createAssertionPanel()
  {
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    c.insets = new Insets(5, 5, 5, 5);
    c.fill = GridBagConstraints.HORIZONTAL;
    
    JPanel panel = new JPanel(bag);

    // dataControl exists only after this runs, so setEnabled and apply depend on the panel having
    // been created first.
    dataControl = ((DifferenceAssertion)assertion).getData().createControl(parentBranch);
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;

    bag.setConstraints(dataControl, c);
    panel.add(dataControl);
    
    return panel;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    dataControl.setEnabled(enabled);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void apply()
  {
    // Saving is handed entirely to the data control; this class keeps no edit state of its own.
    dataControl.apply();
  }
}
