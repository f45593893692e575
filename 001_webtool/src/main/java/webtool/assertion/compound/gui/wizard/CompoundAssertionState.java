/*
 * A one-step wizard state for compound assertions: it has no next state and no container, can
 * always finish, offers only Finish, and finishing calls the inherited execute().
 */
package webtool.assertion.compound.gui.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

import webtool.assertion.Assertion;
import webtool.assertion.AssertionDescriptor;
import webtool.assertion.gui.wizard.AssertionState;
import webtool.assertion.xml.gui.wizard.AssertionWizardContext;

public class CompoundAssertionState extends AssertionState
{
    /**
     * @param assertion
     * @param context
     */
    public CompoundAssertionState(AssertionDescriptor assertion, AssertionWizardContext context)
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
        // It's always true!
        return true;
    }

    public boolean isFinishOnly()
    {
        return true;
    }

    public void finish()
    {
        execute();
    }

    public WizardContainer createContainer(WizardContainerFactory factory)
    {
        // No container is built, so this state has no page of its own to show.
        return null;
    }
    
    public Assertion createAssertion()
    {
        // The assertion is built from the inherited descriptor alone, and nothing gathered by this
        // state feeds into it.
        return _descriptor.createAssertion();
    }

}
