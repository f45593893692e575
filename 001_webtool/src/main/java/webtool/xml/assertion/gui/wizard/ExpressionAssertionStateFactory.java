/*
 * Factory registered for the expression assertion; it yields ExpressionAssertionState instead of
 * an XPath-based state.
 */
package webtool.xml.assertion.gui.wizard;

import webtool.assertion.AssertionDescriptor;
import webtool.assertion.gui.wizard.AssertionState;
import webtool.assertion.gui.wizard.AssertionStateFactory;
import webtool.assertion.xml.gui.wizard.AssertionWizardContext;

public class ExpressionAssertionStateFactory extends AssertionStateFactory
{

    public ExpressionAssertionStateFactory(AssertionDescriptor descriptor)
    {
        super(descriptor);
    }

    /**
     * Each call makes a new state bound to the given context and this factory's descriptor.
     */
    public AssertionState createAssertionState(AssertionWizardContext context)
    {
        return new ExpressionAssertionState(descriptor, context);
    }

}
