/*
 * Wizard state for an expression assertion that ends the wizard right after it is chosen. It has
 * no next state, can always finish, and finishing runs execute. The assertion is built from the
 * descriptor alone.
 */
package webtool.xml.assertion.gui.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

import webtool.assertion.Assertion;
import webtool.assertion.AssertionDescriptor;
import webtool.assertion.gui.wizard.AssertionState;
import webtool.assertion.xml.gui.wizard.AssertionWizardContext;

public class ExpressionAssertionState extends AssertionState 
{  
  public ExpressionAssertionState(AssertionDescriptor assertion, AssertionWizardContext context)
  {
    super(assertion, context);
  }

  public boolean hasNext()
  {
    return false;
  }

  public WizardModelState getNext()
  {
    return null;
  }

  public boolean canFinish()
  {
    return true;
  }

  public void finish()
  {
      execute();
  }

  /**
   * Returns null, so this state supplies no wizard page of its own.
   */
  public WizardContainer createContainer(WizardContainerFactory factory)
  {
    return null;
  }

  @Override
  public Assertion createAssertion() {
      return _descriptor.createAssertion();
  }
  
  @Override
  public boolean isFinishOnly() {
      return true;
  }
}
