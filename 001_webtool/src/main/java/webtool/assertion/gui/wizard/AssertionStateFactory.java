/*
 * Holds a descriptor for subclasses that create an AssertionState for each wizard context passed
 * to createAssertionState.
 */
package webtool.assertion.gui.wizard;

import webtool.assertion.AssertionDescriptor;
import webtool.assertion.xml.gui.wizard.AssertionWizardContext;

public abstract class AssertionStateFactory {

	protected AssertionDescriptor descriptor;

	public AssertionStateFactory(AssertionDescriptor descriptor) {
		super();
		this.descriptor = descriptor;
	}

	public abstract AssertionState createAssertionState(AssertionWizardContext context);
}
