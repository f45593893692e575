package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;

import webtool.app.WebtoolConstants;
import webtool.policy.PolicyConfigurationFileCreator;

/**
 * The state holder for a panel configuring policy enforcement for a new test suite.
 */
public class GovernanceOptionsState extends WizardModelState {

	/**
	 * The title of this state.
	 */
	private static final String STR_POLICY_ENFORCEMENT =
		WebtoolConstants.get("policy.enforcement");

	/**
	 * Describes what this state is for and what it does.
	 */
	private static final String STR_DESCRIPTION = WebtoolConstants.get("test.wizard.governance.options.description");

	/**
	 * The model that tracks all the states of the wizard.
	 */
	private TestSuiteWizardModel model;

	/**
	 * The options that are set by this state.
	 */
	private GovernanceOptions options;

	/**
	 * Creates a new state.
	 *
	 * @param model the model that is managing the state
	 */
	public GovernanceOptionsState(TestSuiteWizardModel model) {
		this.model = model;
		// Options are created once per state, so values persist when the user moves back and forth
		// through the wizard.
		this.options = new GovernanceOptions();
		setIconName(PolicyConfigurationFileCreator.getIconName());
	}

	/**
	 * Gets the name of the state.
	 *
	 * @return the name of the state
	 */
	public String getName() {
		return STR_POLICY_ENFORCEMENT;
	}

	/**
	 * Description of this state's purpose and the parameters
	 * that are set within it.
	 *
	 * @return this state's description
	 */
	public String getDescription() {
		return STR_DESCRIPTION;
	}

	/**
	 * Returns <code>true</code> since it is possible to finish from this state.
	 *
	 * @return <code>true</code> since it is possible to finish from this state.
	 */
	public boolean canFinish() { return true; }

	/**
	 * Finishes the wizard.
	 */
	public void finish() {
		model.finish();
	}

	/**
	 * Is there a state prior to this one?
	 *
	 * @return <code>true</code>
	 */
	public boolean hasPrevious() {
		return true;
	}

	/**
	 * Is there a state after this one?
	 *
	 * @return <code>true</code>
	 */
	public boolean hasNext() {
		return true;
	}

	/**
	 * Is the function test option enabled?
	 *
	 * @return <code>true</code> if enabled, <code>false</code> otherwise
	 */
	public boolean isFunctional() {
		// Also true when the previous state is a UDDISourceState, regardless of the WSDL options.
		return model.getWsdlSourceState().getSourceOptions().getCreateFromWsdl() ||
			previousState instanceof UDDISourceState;
	}

	/**
	 * Is the wsdl test option enabled?
	 *
	 * @return <code>true</code> if enabled, <code>false</code> otherwise
	 */
	public boolean isWsdl() {
		// Also true when the previous state is a UDDISourceState, regardless of the WSDL options.
		return model.getWsdlSourceState().getSourceOptions().getAddWsdlTests() ||
			previousState instanceof UDDISourceState;
	}

	public WizardModelState getNext() {
		WizardModelState state = null;

		// hasNext always returns true, so the next state is always the layout options state.
		if (hasNext()) {
			state = model.getLayoutOptionsState();
		}

		return state;
	}

	/**
	 * Gets the governance options being mutated by this state.
	 *
	 * @return the update's options
	 */
	public GovernanceOptions getGovernanceOptions() {
		return options;
	}

	/**
	 * Gets the WSDL source options being mutated by this state.
	 *
	 * @return the WSDL source options
	 */
	public CreateFromWsdlOptions getWsdlSourceOptions() {
		// Returns the WSDL source state's own options object, so changes made through it, such as
		// in GovernanceOptionsPanel.apply, are seen by that state.
		return model.getWsdlSourceState().getSourceOptions();
	}

	/**
	 * Gets the WADL source options being mutated by this state.
	 *
	 * @return the WADL source options
	 */
	public CreateFromWadlOptions getWadlSourceOptions() {
		return model.getWadlSourceState().getSourceOptions();
	}

	/**
	 * Gets the Schema source options being mutated by this state.
	 *
	 * @return the schema source options
	 */
	public CreateFromSchemaOptions getSchemaOptions() {
		return model.getSchemaSourceState().getOptions();
	}

	public String getHelpContextId() {
		return "soatest_policy_enforcement_context_id"; //NOTEXTL
	}
}
