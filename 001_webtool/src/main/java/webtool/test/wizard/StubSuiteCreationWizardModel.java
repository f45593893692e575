package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;

import java.util.Vector;

import webtool.test.IStubCreator;
import webtool.test.ITestSuiteAdder;
import webtool.test.StubCreationDataSuite;
import webtool.test.StubCreationUtil;
import webtool.test.TestSuite;

/**
 * StubSuiteCreationWizardModel extends StubCreationWizardModel to have 
 * a Stub Creation finish button appear at the end of the population of the
 * parameterization states.
 */
public class StubSuiteCreationWizardModel extends StubCreationWizardModel {

	private TestSuite _clientSuite;

	/**
	 * Constructor for StubSuiteCreationWizardModel.
	 * @param newSuite The suite to create a stub from
	 * @param isVirtualAsset boolean for virtual assets
	 * @param showDeploymentOptions boolean if to show deployment options
	 * @param promptForParameterParameterization boolean if the user will be prompted to populate parameterization
	 */
	public StubSuiteCreationWizardModel(TestSuite newSuite,
			boolean isVirtualAsset,
			boolean showDeploymentOptions,
			boolean promptForParameterParameterization)
	{
		super(newSuite, isVirtualAsset, showDeploymentOptions, promptForParameterParameterization);
		_clientSuite = newSuite;
	}
	
	protected void init(TestSuite newSuite,
			boolean isVirtualAsset,
			boolean useDeploymentOptions,
			boolean promptForParameterParameterization)
	{
		Vector<WizardModelState> v = new Vector<WizardModelState>();
		// The list is recreated so that calling init again does not keep states from an earlier
		// run.
		parameterSelectionStates = new Vector<>();
		// Parameter selection follows the deployment state when there is one, otherwise the
		// creation state.
		WizardModelState prevState = getDeploymentState();
		if (prevState == null) {
			prevState = getCreationState();
		}
		populateParamSelectionStates((TestSuite)newSuite, 0, prevState, isVirtualAsset);
		v.addAll(parameterSelectionStates);
		initialize(v);
	}
	
	/**
	 * Sets the client test suite
	 */
	public void setTestSuite(TestSuite newSuite) {
		// Keeps _clientSuite in step with the model's suite, because createStub builds the stub
		// from _clientSuite.
		_clientSuite = newSuite;
		super.setTestSuite(newSuite);
	}

	/**
	 * Execute finish state.
	 * 
	 * @see com.ellelia.gui.WizardModelState#finish()
	 */
	public void finish() {
		currentState.execute();
	}
	
	/**
	 * Finishes the wizard, creates the stub suite and hands it to the adder.
	 * 
	 * @param adder receives the created stub suite
	 */
	public void finish(ITestSuiteAdder adder) {
		// The current state executes before the stub is built, and the stub is built from the
		// request parameter map and deployment state.
		finish();
		TestSuite stubSuite = createStub();
		adder.addTestSuite(stubSuite);
	}

	/**
	 * 
	 * @return the current created TestSuite
	 */
	private TestSuite createStub() {
		IStubCreator creator = StubCreationUtil.getInstance();
		StubCreationDataSuite dataSuite = creator.createStubFromTestSuite(_clientSuite, null, getRequestParameterMap(),
				getDeploymentState());
		return creator.createStub(dataSuite, null);
	}
	
}
