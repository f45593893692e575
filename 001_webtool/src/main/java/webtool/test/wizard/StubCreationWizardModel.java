package webtool.test.wizard;

import com.ellelia.app.AppLicenseValidator;
import com.ellelia.file.BaseFile;
import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.util.BaseLocation;

import java.util.List;
import java.util.Vector;

import webtool.test.SelectedRequestParameters;
import webtool.test.StubCreationUtil;
import webtool.test.StubDeploymentUtil;
import webtool.test.Test;
import webtool.test.TestSuite;
import webtool.test.wizard.traffic.TrafficUtil;

/**
 * Wizard that saves a stub or virtual asset from a test suite. States are chained in this order:
 * creation, optional deployment, one parameter selection state per stubbable test, and, when
 * Virtualize is licensed, the stub info parameterization state.
 */
public class StubCreationWizardModel extends WizardModel {
	private static final int HEIGHT = 350;
	private static final int WIDTH = 600;	
	
	// the stub creation wizard consists of the stub creation wizard model state, an optional
	// deployment state and:
	// 1. add service data req/ resp and URL paramaters to be virtualized  (zero to many)
	// 2. virtual asset parameter definition state
	private StubCreationWizardModelState creationState;
	private StubDeploymentWizardModelState deploymentState; //For virtual asset and stub server
	protected Vector<StubParameterSelectionWizardState> parameterSelectionStates;
	private StubInfoParameterizationWizardState stubInfoParameterizationState;
	
	/**
	 * Creates a new instance of StubCreationWizardModel with the given values
	 * 
	 * @param suite the test suite that the stub will be created from
	 * @param isVirtualAsset indicates whether to create a stub or virtual asset
	 */
	public StubCreationWizardModel(TestSuite suite, boolean isVirtualAsset) {
		this(suite, isVirtualAsset, true, true);
	}
	
	/**
	 * Creates a new instance of {@link StubCreationWizardModel} with the given values
	 */
	public StubCreationWizardModel(final TestSuite suite, boolean isVirtualAsset,
			boolean enableDeploymentState, boolean enableParameterSelectionStates) {
		init(suite, isVirtualAsset, enableDeploymentState, enableParameterSelectionStates);
	}
	
	/**
	 * Initializes the states of the wizard
	 * @param isVirtualAsset indicates whether this is to create either a virtual asset or a stub
	 *
	 */
	protected void init(final TestSuite suite, boolean isVirtualAsset,
			boolean enableDeploymentState, boolean enableParameterSelectionStates) {
		//create the empty vector of states to keep track of from a global level.
		Vector<WizardModelState> states = new Vector<WizardModelState>();	
		// The deployment state is created only when requested and when the license allows it for
		// the chosen kind. finish deploys only when it exists.
		boolean supportsDeployment = enableDeploymentState && licenseSupportsDeployment(isVirtualAsset);
		
		// create the stub creation state
		creationState = new StubCreationWizardModelState(suite, this, isVirtualAsset, supportsDeployment);
		states.add(creationState);
		
		// prevState tracks the tail of the chain so each later state is linked back to the one
		// before it.
		WizardModelState prevState = creationState;
		if(supportsDeployment) {
			// if license supports deployment, go to the deployment wizard state
			String initialPath = getInitialPath(suite);			
			deploymentState = new StubDeploymentWizardModelState(
						this, creationState, initialPath, isVirtualAsset);
			states.add(deploymentState);
			
			prevState = deploymentState;
		}
		
		//one parameter selection state for each stubbable test
		parameterSelectionStates = new Vector<StubParameterSelectionWizardState>();
		if(enableParameterSelectionStates){
			populateParamSelectionStates(suite, 0, prevState, isVirtualAsset);		
			if (!parameterSelectionStates.isEmpty()) {
				states.addAll(parameterSelectionStates);
				// the prev state for StubInfoParameterizationWizardState should be the last 
				// StubParameterSelectionWizardState
				prevState = parameterSelectionStates.lastElement();
			} 
		}
		
		//state to inform the name of stub / Virtual Asset and its parameters. 
		if(AppLicenseValidator.isVirtualizeEnabled()){
			// It is added to the tail's next states so Next from the last state reaches it.
			// Without a Virtualize license it is never created, and
			// getStubInfoParameterizationState returns null.
			stubInfoParameterizationState = new StubInfoParameterizationWizardState(this, prevState);
			//add the stubInfoParamerizationState as the next state to the prev state
			//in order to maintain general behavior of wizard navigation on either ends
			prevState.getNextStates().add(stubInfoParameterizationState);
			states.add(stubInfoParameterizationState);
		}
		
		initialize(states);
	}
	
	/**
	 * Set the test suite to be based on when creating the stub.
	 * @param suite The test suite.
	 */
	public void setTestSuite(final TestSuite suite){
		// Only the creation state receives the new suite. Parameter selection states built in init
		// keep their original tests.
		if(creationState!=null){
			creationState.setTestSuite( suite );
		}
	}
	
	protected void populateParamSelectionStates(final Test test, int index, 
			final WizardModelState prevState, boolean isVirtualAsset) {
		if (test instanceof TestSuite) {
			TestSuite ts = (TestSuite)test;
			List<Test> tests = ts.getTests();
			for (final Test childTest : tests) {
				// Each child gets its position in its parent suite. index++ passes the value
				// before the increment, so the first child gets 0 and its state is numbered 1.
				populateParamSelectionStates(childTest, index++, prevState, isVirtualAsset);				
			}
		} else {
			if (StubCreationUtil.getInstance().isStubbableTest(test)) {
				// The first selection state links back to prevState. Each later one links back to
				// the previous selection state and is added to that state's next states.
				if (parameterSelectionStates.isEmpty()) {
					//create the first state
					parameterSelectionStates.add(
							new StubParameterSelectionWizardState(
									this, prevState, test, index + 1, isVirtualAsset));
				} else {					
					//create the Nth state
					StubParameterSelectionWizardState last = parameterSelectionStates.lastElement();
					StubParameterSelectionWizardState cur = new StubParameterSelectionWizardState(
							this, last, test, index + 1, isVirtualAsset);
					last.getNextStates().add(cur);
					parameterSelectionStates.add(cur);
				}
				
			} else {
				// Tests that cannot be stubbed get no state and are only logged, using the same
				// 1-based number.
				Logger.getLogger().warn("Excluding test " + (index + 1) + " from virtual asset creation");
			}					
		}		
	}	
	
	/**
	 * @param test a Test object
	 * @return  the formatted path of the test's file represented as a String
	 */
	private String getInitialPath(Test test) {
		// Returns null when there is no top suite or its location is not a file.
		String ret = null;
		TestSuite testSuite = test.getTopTestSuite();
		if (testSuite != null) {
			// only file locations are used
			BaseLocation baseLocation = testSuite.getFile();
			if (baseLocation instanceof BaseFile) {
				BaseFile baseFile = (BaseFile) baseLocation;
				ret = TrafficUtil.formatPath(baseFile.getName());
			}
		}
		return ret;
	}
	
	/**
	 * @see com.ellelia.gui.WizardModel#finish()
	 */
	public void finish() {
		// Deployment runs after the current state executes. It takes the creation data from the
		// creation state, which is null until that state has built the stub.
		currentState.execute();
		if (deploymentState != null) {
			StubDeploymentUtil.deployNewStub(creationState.getStubCreationData(),
					deploymentState.getStubName(), deploymentState.getPath(),
					deploymentState.getStubParam(),
					StubDeploymentUtil.getRelativeStubLocation(
							deploymentState.attemptGetStubProjectPath()), true);
		}
	}
	
	/**
	 * @see com.ellelia.gui.WizardModel#getPreferredHeight()
	 */
	public int getPreferredHeight() {
		return HEIGHT;
	}

	/**
	 * @see com.ellelia.gui.WizardModel#getPreferredWidth()
	 */
	public int getPreferredWidth() {
		return WIDTH;
	}
	
	/**
	 * Get the stub creation state
	 */
	public StubCreationWizardModelState getCreationState() {
		return creationState;
	}
	
	/**
	 * The stub deployment is optional
	 */
	public StubDeploymentWizardModelState getDeploymentState() {
		return deploymentState;
	}
	
	/**
	 * The state after the creation state,
	 * whether the deployment state or the stub parameter selection state
	 */
	public WizardModelState getStateAfterCreationState() {
		// Without deployment, Next goes to the first selection state. When no test was stubbable
		// it goes straight to the info state, which may also be null.
		if (deploymentState != null) {
			return deploymentState;
		} else {
			WizardModelState nextState = getFirstStubParameterSelectionState();
			return (nextState == null) ? getStubInfoParameterizationState() : nextState;
		}
	}
	
	/**
	 * @return the first stub parameter selection state,
	 * null if there is no state due to unsupported value types
	 */
	public StubParameterSelectionWizardState getFirstStubParameterSelectionState() {
		return parameterSelectionStates.isEmpty() ? null : parameterSelectionStates.firstElement();
	}
	
	/**
	 * Returns a map of tests to sets of request parameters which have been indicated in the stub parameter
	 * selection wizard states as to be virtualized.
	 * @return the map of tests to sets of x-paths of request parameters
	 */
	public SelectedRequestParameters getRequestParameterMap() {
		SelectedRequestParameters ret = new SelectedRequestParameters();
		// Four parameter sets are recorded per selection state, keyed by its test, in chain order.
		for (StubParameterSelectionWizardState paramState : parameterSelectionStates) {
			ret.putXPaths(paramState.getTest(), paramState.getSelectedParameterXPaths());
			ret.putAutomaticXPathParams(paramState.getTest(), paramState.getAutomaticXmlParams());
			ret.putUrlParameters(paramState.getTest(), paramState.getSelectedURLParams());
			ret.putAutomaticUrlParams(paramState.getTest(), paramState.getAutomaticUrlParams());
		}
		return ret;
	}

	
	/**
	 * @return the number of stub parameter selection states
	 */
	public int getStubParameterSelectionStateCount() {
		return parameterSelectionStates.size();
	}
	
	/**
	 * @return true if the virtual asset feature is enabled for a virtual asset or 
	 * the stub server feature is enabled for a stub
	 */
	private boolean licenseSupportsDeployment(boolean isVirtualAsset) {
		if(isVirtualAsset){
			return AppLicenseValidator.isVirtualizeEnabled();		
		} else {
			return AppLicenseValidator.isStubServerEnabled();
		}
	}
	
	/**
	 * @return the state informs the name of stub / Virtual Asset and its parameters.
	 */
	public WizardModelState getStubInfoParameterizationState() {
		return stubInfoParameterizationState;
	}
}
