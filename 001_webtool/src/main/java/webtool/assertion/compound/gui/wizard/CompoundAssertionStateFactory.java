/*
 * Plugs compound assertions into the wizard: each createAssertionState call returns a new
 * CompoundAssertionState bound to the factory's descriptor and the given context.
 */
package webtool.assertion.compound.gui.wizard;

import webtool.assertion.AssertionDescriptor;
import webtool.assertion.gui.wizard.AssertionState;
import webtool.assertion.gui.wizard.AssertionStateFactory;
import webtool.assertion.xml.gui.wizard.AssertionWizardContext;

public class CompoundAssertionStateFactory extends AssertionStateFactory
{
    public CompoundAssertionStateFactory(AssertionDescriptor descriptor)
    {
        super(descriptor);
    }
    
    public AssertionState createAssertionState(AssertionWizardContext context)
    {
        return new CompoundAssertionState(descriptor, context);
    }
}
