package webtool.test.wizard;

import com.ellelia.app.App;
import com.ellelia.gui.WizardContext;
import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.CompositeWizardContainerFactory;
import com.ellelia.gui.wizard.SwingBranchingWizardContainerFactory;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.ProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.SwingUtilities;

import webtool.app.FeatureStrategy;
import webtool.test.Test;
import webtool.test.TestConstants;
import webtool.test.TestSoapInterface;
import webtool.test.TestSuite;
import webtool.test.TestTreeNode;
import webtool.test.UnsupportedTrafficException;

/**
 * The wizard that creates a test suite. Its first state offers the sources (WSDL, WADL, schema,
 * traffic, registries and the others); the option states that follow a source (interoperability,
 * environment, governance and layout) are shared by all sources and owned here. Finishing
 * gathers the options, builds the suite from the chosen source and adds it under the branch
 * the wizard was opened on, or opens it as a new test file when that branch is no test suite.
 */
public class TestSuiteWizardModel extends WizardModel {
	private static final int WIZARD_WIDTH = 560;
	private static final int WIZARD_HEIGHT = 600;
	private static final String NL_NO_SOAP_INTERFACE = "Could not find TestSoapInterface";
	private static final String NL_UNKNOWN_OPTIONS = "No test suite creation for options: ";
	private static final String NL_THREAD_NAME = "Test suite wizard";

	private final Branch branch;
	private final WizardContext context;
	private final SourceOptionsState sourceOptionsState;
	private final InteroperabilityOptionsState interoperabilityOptionsState;
	private final EnvironmentOptionsState environmentOptionsState;
	private final GovernanceOptionsState governanceOptionsState;
	private final LayoutOptionsState layoutOptionsState;
	private WizardModelState initialState;
	private SourceOptions sourceOptions;
	private WizardModel nextWizardModel;
	private TestSuite createdSuite;

	/**
	 * @param branch where the new suite goes: a test suite gets it as a child, anything else (or
	 *               null) makes it a new test file
	 */
	public TestSuiteWizardModel(final Branch branch) {
		this.branch = branch;
		this.context = new WizardContext() {
			public Branch getParentBranch() {
				return TestSuiteWizardModel.this.branch;
			}
		};
		// The context must exist before the option states, which read its parent branch.
		interoperabilityOptionsState = new InteroperabilityOptionsState(this);
		environmentOptionsState = new EnvironmentOptionsState(this);
		governanceOptionsState = new GovernanceOptionsState(this);
		layoutOptionsState = new LayoutOptionsState(this);
		sourceOptionsState = new SourceOptionsState(this, !(branch instanceof TestSuite));

		Vector<WizardModelState> states = new Vector<WizardModelState>();
		states.add(sourceOptionsState);
		initialize(states);
		// The option states reached from no source state yet are registered here, once.
		Vector<WizardModelState> optionStates = new Vector<WizardModelState>();
		WizardModelState[] all = { interoperabilityOptionsState, environmentOptionsState,
				governanceOptionsState, layoutOptionsState };
		for (WizardModelState state : all) {
			if (state.getWizardModel() == null) {
				optionStates.add(state);
			}
		}
		registerListeners(optionStates);
	}

	/**
	 * @return the factory of the panels of the wizard's states: the sources and options, the
	 *         registry steps, the stub steps that may follow, and the branching steps
	 */
	public static WizardContainerFactory createContainerFactory() {
		CompositeWizardContainerFactory factory = new CompositeWizardContainerFactory(new SwingTestSuiteWizardContainerFactory());
		factory.addFactory(new SwingRegistryWizardContainerFactory());
		factory.addFactory(new SwingStubCreationWizardContainerFactory());
		factory.addFactory(new SwingBranchingWizardContainerFactory());
		return factory;
	}

	public int getPreferredWidth() {
		return WIZARD_WIDTH;
	}

	public int getPreferredHeight() {
		return WIZARD_HEIGHT;
	}

	/**
	 * @return the context whose parent branch is the branch the wizard was opened on
	 */
	public WizardContext getContext() {
		return context;
	}

	public Branch getBranch() {
		return branch;
	}

	public SourceOptionsState getSourceOptionsState() {
		return sourceOptionsState;
	}

	public WSDLSourceState getWsdlSourceState() {
		return sourceOptionsState.getWsdlSourceState();
	}

	public WADLSourceState getWadlSourceState() {
		return sourceOptionsState.getWadlSourceState();
	}

	public SchemaSourceState getSchemaSourceState() {
		return sourceOptionsState.getSchemaSourceState();
	}

	public InteroperabilityOptionsState getInteroperabilityOptionsState() {
		return interoperabilityOptionsState;
	}

	public EnvironmentOptionsState getEnvironmentOptionsState() {
		return environmentOptionsState;
	}

	public GovernanceOptionsState getGovernanceOptionsState() {
		return governanceOptionsState;
	}

	public LayoutOptionsState getLayoutOptionsState() {
		return layoutOptionsState;
	}

	/**
	 * @return the state shown before the source options, when another wizard leads into this
	 *         one; null otherwise
	 */
	public WizardModelState getInitialState() {
		return initialState;
	}

	public void setInitialState(WizardModelState initialState) {
		this.initialState = initialState;
	}

	/**
	 * Sets the options of the chosen source; each source state calls this as it is left.
	 */
	public void setSourceOptions(SourceOptions options) {
		this.sourceOptions = options;
	}

	public SourceOptions getSourceOptions() {
		return sourceOptions;
	}

	/**
	 * Sets a wizard that is shown once this one finished, for example the stub creation wizard
	 * that follows a traffic import; null for none.
	 */
	public void setNextWizardModel(WizardModel model) {
		this.nextWizardModel = model;
	}

	public WizardModel getNextWizardModel() {
		return nextWizardModel;
	}

	/**
	 * @return true when the wizard was opened on a virtual asset (a test under a virtualize
	 *         location), so that it creates responders rather than tests
	 */
	public boolean isVirtualize() {
		return branch instanceof Test && FeatureStrategy.getFeatureNameStrategy().isVirtualAsset((Test) branch);
	}

	/**
	 * Stubs are made from imported traffic only when the wizard writes a new test file, since
	 * the stubs are saved beside it.
	 */
	public boolean allowStubs() {
		return !(branch instanceof Test);
	}

	/**
	 * @return the .tst file of the test the wizard was opened on, or else the new location
	 *         chosen in the source options; null when neither is known
	 */
	public File getTstFile() {
		Object obj = branch;
		Test root = null;
		while (obj instanceof Test) {
			root = (Test) obj;
			obj = root.getParentBranch();
		}
		File file = (root != null) ? root.getFile2() : null;
		if (file == null && sourceOptions != null) {
			file = sourceOptions.getNewLocationFile();
		}
		return file;
	}

	/**
	 * Makes the directory that the .tst file goes into, when it does not exist yet.
	 */
	public void createProjectDir() {
		File file = getTstFile();
		if (file != null) {
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists() && !dir.mkdirs()) {
				AppLogger.showMessage(TestConstants.get("unable.to.create.directory.compound", dir.getPath()));
			}
		}
	}

	/**
	 * @return the suite made by the last finish, or null
	 */
	public TestSuite getCreatedSuite() {
		return createdSuite;
	}

	public void finish() {
		finish(null);
	}

	/**
	 * Gathers the option states' options into the source options, builds the suite and adds it,
	 * then shows the next wizard, if any.
	 *
	 * @param monitor shows the progress of a WSDL import; null for none
	 */
	public void finish(final ProgressMonitor monitor) {
		if (sourceOptions != null) {
			sourceOptions.setInteroperabilityOptions(interoperabilityOptionsState.getInteroperabilityOptions());
			sourceOptions.setEnvironmentOptions(environmentOptionsState.getEnvironmentOptions());
			sourceOptions.setGovernanceOptions(governanceOptionsState.getGovernanceOptions());
			sourceOptions.setLayoutOptions(layoutOptionsState.getLayoutOptions());
		}
		// Reading a service description or traffic can take long, so on the event thread the
		// suite is built on a thread of its own and added back on the event thread.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(NL_THREAD_NAME) {
				public void run() {
					final TestSuite suite = buildSuite(monitor);
					if (suite != null) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								addSuite(suite);
							}
						});
					}
				}
			}.start();
		} else {
			TestSuite suite = buildSuite(monitor);
			if (suite != null) {
				addSuite(suite);
			}
		}
	}

	/**
	 * @return the suite built from the source, or null when it could not be built (the user is
	 *         told why)
	 */
	private TestSuite buildSuite(ProgressMonitor monitor) {
		TestSuite suite = null;
		try {
			suite = createSuite(monitor);
		} catch (InterruptedException e) {
			// the user stopped the import
		} catch (IOException e) {
			AppLogger.logException(e);
			AppLogger.showMessage(e.getMessage());
		} catch (DetailedMessageException e) {
			AppLogger.logException(e);
			AppLogger.showMessage(e.getMessage());
		} catch (UnsupportedTrafficException e) {
			AppLogger.logException(e);
			AppLogger.showMessage(e.getMessage());
		}
		return suite;
	}

	/**
	 * Adds the suite under the branch the wizard was opened on, or opens it as a new test file,
	 * then shows the next wizard, if any.
	 */
	private void addSuite(TestSuite suite) {
		createdSuite = suite;
		if (branch instanceof TestSuite) {
			TestSuite parent = (TestSuite) branch;
			parent.addTest(suite);
			TestTreeNode node = parent.getNode();
			if (node != null) {
				node.addNode(suite);
			}
		} else {
			suite.show();
		}
		if (nextWizardModel != null) {
			new WizardDialog(App.getAppConsole(), TestConstants.get("create.stub"), nextWizardModel,
					createContainerFactory());
		}
	}

	/**
	 * Builds the suite from the source options; an empty suite when no source was chosen.
	 */
	private TestSuite createSuite(ProgressMonitor monitor) throws InterruptedException, IOException,
			DetailedMessageException, UnsupportedTrafficException {
		if (sourceOptions == null) {
			return new TestSuite();
		}
		TestSoapInterface soap = AppFeatureProvider.getAppFeature(TestSoapInterface.class);
		if (soap == null) {
			AppLogger.firewall(NL_NO_SOAP_INTERFACE);
			return null;
		}
		if (sourceOptions instanceof CreateFromWsdlOptions) {
			return soap.createSuite((CreateFromWsdlOptions) sourceOptions, monitor);
		} else if (sourceOptions instanceof CreateFromWadlOptions) {
			return soap.createSuite((CreateFromWadlOptions) sourceOptions);
		} else if (sourceOptions instanceof CreateFromSchemaOptions) {
			return soap.createSuite((CreateFromSchemaOptions) sourceOptions);
		} else if (sourceOptions instanceof CreateFromUDDIOptions) {
			return soap.createSuite((CreateFromUDDIOptions) sourceOptions);
		} else if (sourceOptions instanceof CreateFromBpelOptions) {
			return soap.createSuite((CreateFromBpelOptions) sourceOptions);
		} else if (sourceOptions instanceof CreateFromRegistryOptions) {
			return soap.createSuite((CreateFromRegistryOptions) sourceOptions);
		} else if (sourceOptions instanceof ImportTrafficOptions) {
			return soap.createSuite((ImportTrafficOptions) sourceOptions);
		}
		AppLogger.firewall(NL_UNKNOWN_OPTIONS + sourceOptions.getClass().getName());
		return null;
	}
}
