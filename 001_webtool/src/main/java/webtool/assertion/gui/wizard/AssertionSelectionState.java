/*
 * Builds the wizard step where the user picks an assertion type. At construction it asks the
 * subclass for an AssertionStateProvider. It turns each category into a branching state whose
 * children are one state per factory in that category, all created with the shared wizard context.
 */
package webtool.assertion.gui.wizard;

import com.ellelia.gui.BranchingWizardModelState;
import com.ellelia.gui.DefaultBranchingWizardState;
import com.ellelia.gui.WizardModelState;

import java.util.Iterator;
import java.util.Vector;

import webtool.assertion.AssertionConstants;
import webtool.assertion.xml.gui.wizard.AssertionStateProvider;
import webtool.assertion.xml.gui.wizard.AssertionWizardContext;

public abstract class AssertionSelectionState extends BranchingWizardModelState {

	private static final String STR_NAME = AssertionConstants.get("select.assertion");

	private static final String STR_DESCRIPTION = AssertionConstants.get("choose.the.type.of.assertion");

	private static final String NL_ICON = "AssertionSelection";

	private AssertionWizardContext context;

	public AssertionSelectionState(AssertionWizardContext context) {
		// context must be set before createNextStates runs, because each factory receives it;
		// getAssertionStateProvider is also called here, before subclass constructor bodies run.
		this.context = context;
		setIconName(NL_ICON);

		nextStates.addAll(createNextStates());
	}

	protected abstract AssertionStateProvider getAssertionStateProvider();

	public String getName() {
		return STR_NAME;
	}

	public String getDescription() {
		return STR_DESCRIPTION;
	}

	private Vector<WizardModelState> createNextStates() {
		Vector<WizardModelState> ret = new Vector<WizardModelState>();
		AssertionStateProvider provider = getAssertionStateProvider();

		Iterator<AssertionCategory> categories = provider.getCategories();
		while (categories.hasNext()) {
			AssertionCategory category = (AssertionCategory) categories.next();
			DefaultBranchingWizardState categoryState = new DefaultBranchingWizardState(category.getName());
			categoryState.setDescription(category.getDescription());
			categoryState.setIconName(category.getIconName());

			Iterator<AssertionStateFactory> it = category.getFactories();
			while (it.hasNext()) {
				AssertionStateFactory stateFactory = (AssertionStateFactory) it.next();
				WizardModelState state = stateFactory.createAssertionState(context);
				categoryState.addWizardState(state);
			}
			// Categories and their child states keep the provider's iteration order, and a
			// category with no factories still adds a branch with no children.
			ret.add(categoryState);
		}
		return ret;
	}

}
