/*
 * Wraps an AssertionDescriptor as a wizard state whose name and description come from the
 * descriptor's toString and getDetails. It keeps the shared wizard context for subclasses.
 */
package webtool.assertion.gui.wizard;

import com.ellelia.gui.WizardChangeEvent;
import com.ellelia.gui.WizardModelState;

import webtool.assertion.AssertionDescriptor;
import webtool.assertion.AssertionFactory;
import webtool.assertion.xml.gui.wizard.AssertionWizardContext;

public abstract class AssertionState extends WizardModelState implements AssertionFactory {

	private static final String NL_ICON = "Assertion";

	protected AssertionDescriptor _descriptor;

	protected AssertionWizardContext _context;

	public AssertionState(AssertionDescriptor assertion, AssertionWizardContext context) {
		this._context = context;
		this._descriptor = assertion;

		setIconName(NL_ICON);
	}

	public String getName() {
		return _descriptor.toString();
	}

	public String getDescription() {
		return _descriptor.getDetails();
	}

	public void execute() {
		// Executing only notifies listeners with a change event whose source is this state.
		stateChanged(new WizardChangeEvent(this));
	}

	public AssertionWizardContext getContext() {
		return _context;
	}

 	public String getHelpContextId(){
		// null means no help context is tied to this state.
		return null;
	}
}
