/*
 * Serves as the abstract base for every test node in a suite tree. It holds a test's name, enabled
 * flag, identifier, test logic, reporting, debug and environment settings, and an optional load
 * test configuration, and it drives execution. The load test and environment configurations belong
 * to the root of the tree: their public accessors (apart from getThisLoadTestConfig and
 * setThisLoadTestConfig) forward to the parent TestSuite until they reach a test with no parent
 * suite. A run goes from run(group, executor, flags) through a fresh TestBatchContext, a root
 * TestSummary and ExecutionData into an ExecutionLoop built by TestLogicLoopFactory, whose loop is
 * called until canLoop turns false. Persistence is versioned: writeExternal writes only the newest
 * layout, and readExternal accepts each layout from 1 up to VERSION through a fall-through switch,
 * so the two must change together.
 */
package webtool.test;

import com.ellelia.api.Context;
import com.ellelia.api.tool.IToolInput;
import com.ellelia.app.App;
import com.ellelia.app.AppLicenseValidator;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.MultiPosition;
import com.ellelia.event.TestIdentifierData;
import com.ellelia.event.TestIdentifierDataProvider;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.grs.GRSUtil;
import com.ellelia.gui.Console;
import com.ellelia.gui.ConsoleComponent;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.ReferenceableObject;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowUser;
import com.ellelia.net.InetAddressProvider;
import com.ellelia.reporting.TestGroup;
import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.SimInterrupt;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorPreferences;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.PrivateContext;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.api.output.data.LongStats;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.tool.FeatureNameStrategy;
import com.ellelia.tool.NamedObjectUtil;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolInputWrapper;
import com.ellelia.tool.ToolProvider;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.DeserializationCompletedListener;
import com.ellelia.util.DisableProvider;
import com.ellelia.util.DynamicComboIterator;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializedOutputStream;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.resources.ResourceElement;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

import webtool.app.FeatureStrategy;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.diff.RegressionOptions;
import webtool.encoder.CustomEncoderUser;
import webtool.environment.EnvironmentConfiguration;
import webtool.environment.EnvironmentsTab;
import webtool.environment.StaticVariableResolver;
import webtool.file.Loader;
import webtool.gui.PerspectiveChangedEvent;
import webtool.gui.PerspectivesManager;
import webtool.gui.TabsInterface;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.LoadTestOptions;
import webtool.loadtest.LoadTestRunnable;
import webtool.loadtest.LoadtestPlugIn;
import webtool.loadtest.NamedObjectVisitor;
import webtool.loadtest.sim.component.soatest.TestSuiteLoadTestOptions;
import webtool.loadtest.sim.view.LoadTestViewConfig;
import webtool.loadtest.sim.view.tree.LoadTestTreeUtil;
import webtool.messaging.CookiePot;
import webtool.mime.MIMEType;
import webtool.project.WebProject;
import webtool.report.loadtest.ITestReportHierarchyNode;
import webtool.report.loadtest.TestReport;
import webtool.scripting.DefaultContext;
import webtool.security.KeyStoreDataUser;
import webtool.site.AuxStrings;
import webtool.test.debug.DebugAssets;
import webtool.test.execution.CompositeExecutionLoop;
import webtool.test.execution.ExecutionData;
import webtool.test.execution.ExecutionLoop;
import webtool.test.execution.ExecutionLoopContext;
import webtool.test.execution.TestExecutionUtil;
import webtool.test.execution.TestLogicLoopFactory;
import webtool.test.execution.TestReportHelper;
import webtool.test.execution.TestReportHelperImpl;
import webtool.test.execution.TestReportHierarchy;
import webtool.test.execution.TestSuiteLoadTestHelper;
import webtool.test.grs.TestGRSSettings;
import webtool.test.grs.TestRequirementSettings;
import webtool.test.logic.TestLogic;
import webtool.tool.StatusConstants;
import webtool.util.LoadTestStatusIndicator;
import webtool.xml.encryption.Encryption;

/**
 * This class is the base class of all the test types
 */
public abstract class Test
    extends DefaultContext
    implements BaseLocationProvider,
               ControlFactory,
               CustomEncoderUser,
               DataSourceUser,
               DeserializationCompletedListener,
               DisableProvider,
               KeyStoreDataUser,
               NamedObject,
               NamedObjectProvider,
               ReadyProvider,
               ReferenceableObject,
               RelocatableBranch,
               ResultWindowUser,
               StatusConstants,
               TabsInterface,
               TestIdentifierDataProvider,
               ToolProvider,
               ToolUsable,
               ResourceElement
{

    /**
     * File extension for saved tests. The static initializer picks it once from
     * WebtoolApp.isMelriRix() and registers it with MIMEType; being final, it does not change
     * afterwards.
     */
    public static final String NL_EXTENSION;

    // Serialization version written by writeExternal
    private static final int VERSION = 15;

    /**
     * Last reported run status, where 0 is the reset state; setRunStatus keeps 2 and 3 until a
     * reset. The field is not transient, but writeExternal does not write it, so a loaded test
     * starts at 0.
     */
    private int runStatus = 0;
    /**
     * Location this test was loaded from; getBaseLocation falls back to it only when there is
     * neither a parent suite nor a BaseLocationProvider parent.
     */
    protected transient BaseLocation file;
    /**
     * Owning branch: a TestSuite for nested tests, some other Branch at the top, or null when
     * detached. getParentTestSuite, getParentContext and getParentBranch each interpret it
     * differently, and getParentBranch substitutes App for null.
     */
    protected transient Branch parent;
    transient long checksum;
    transient boolean isCorrupted = false;
    /**
     * Set by show() on the Swing thread each time the tests tab is rebuilt.
     */
    transient TestTreePanel testTreePanel;
    /**
     * Tree node for this test; setRunStatus posts a change notice only when it is non-null.
     */
    protected transient TestTreeNode node;
    /**
     * Set when another test refers to this one; while true, allowResponseValidation returns false.
     */
    private transient boolean isReferenced = false;
    /**
     * The base isReady() check consists of this flag alone.
     */
    private boolean enabled;
    private String name;
    /**
     * Load test configuration held by a root test. For a nested test the public accessors forward
     * to the parent suite, so this field goes unused there; getThisLoadTestConfig and
     * setThisLoadTestConfig reach it directly without forwarding.
     */
    private SimulatorConfiguration loadTestConfig;
    /**
     * Identifier issued by a TestSuite through createNewIdentifier; setParentTestSuite treats 0 as
     * not yet assigned.
     */
    private int testID;
    /**
     * Start time; stays -1 until setStartTime is called, and it is not persisted.
     */
    private transient long startTime = -1;
    /**
     * Looked up in the constructor and looked up again in show() if it is still null, so it can
     * stay null while the feature is absent.
     */
    private TestSoapInterface soapInterface;
    /**
     * Created lazily by getTestLogic; passTestLogic treats null as a pass and does not create it.
     */
    protected TestLogic testLogic;
    /**
     * Source of the GRS settings used by getGRSSettings and beginRootGroup; readExternal replaces
     * the whole object for version 14 and above.
     */
    protected ReportingSettings reportingSettings = new ReportingSettings();
    /**
     * Meaningful only on a root test, like loadTestConfig; the public accessors below forward to
     * the parent suite.
     */
    protected EnvironmentConfiguration environmentConfig;
    /**
     * Linked back to this test by setTest; readExternal replaces the object for version 15 and
     * links it again.
     */
    protected DebugAssets debugAssets = new DebugAssets();

    /**
     * Value returned by getContextType.
     */
    private static final String NL_TEST = "test";
    /**
     * Key looked up in the Loader's data. A non-null value marks the current load as an import,
     * and handleLoadTestConfigDuringReadExternal then leaves the load test configuration
     * untouched.
     */
    static final String NL_IMPORTING = "importing";

    static {
        // Runs once when the class is initialized, so every Test in the process shares the same
        // extension.
        NL_EXTENSION = WebtoolApp.isMelriRix() ? "wkj" : "tst";
        MIMEType.setApplicationTestExt(NL_EXTENSION);

        try {
            // Class.forName also initializes the Encryption class, so its static setup runs as
            // part of loading Test. If the class is absent, the exception is swallowed and Test
            // still loads.
            Class.forName(Encryption.class.getName());
        } catch (ClassNotFoundException e) {
            // Encryption library isn't available; ignore
        }
    }

    /**
     * Construct a Test -- set up necessary fields
     *
     * @param theName  String unique name of this test
     * @param parent   TestSuite that owns this test
     */
    public Test(String theName, TestSuite parent) {
        // Starts enabled, with no file, tree panel, node or load test configuration of its own.
        // The parent is assigned directly rather than through setParentTestSuite, so testID stays
        // 0 until an identifier is issued later.
        this.name = theName;
        this.file = null;
        this.testTreePanel = null;
        node = null;
        this.enabled = true;
        this.parent = parent;
        this.loadTestConfig = null;
        // The lookup result can be null; show() retries it when needed.
        soapInterface = (TestSoapInterface)AppFeatureProvider.getAppFeature(TestSoapInterface.class);
        // Links the debug assets to their owning test; readExternal repeats this after replacing
        // debugAssets.
        debugAssets.setTest(this);
    }

    /**
     * Gives the same answer as isReady(); because this method is final, subclasses can change the
     * outcome only by overriding isReady.
     */
    public final boolean canRunStandalone() {
        if(isReady()) {
            return true;
        }
        return false;
    }

    /**
     * No batch context is given, so the delay resolves through StaticVariableResolver.
     */
    public long getBeforeDelay() {
        return getBeforeDelay(null);
    }

    /**
     * With a batch context, variables in the delay text resolve through that batch; without one,
     * through StaticVariableResolver. Any exception from the test logic is logged and reported as
     * fatal to the batch when there is one, and the caller gets a delay of 0 instead of the
     * exception.
     */
    public long getBeforeDelay(BatchContext bc) {
        VariableResolver vr = (bc != null)
            ? new BatchVariableResolver(bc)
            : StaticVariableResolver.getInstance();

        try {
            return getTestLogic().getBeforeDelay(vr);
        } catch (Exception e) {
            Logger.getLogger().warn(e);
            if (bc != null) {
                bc.reportFatalError(e);
            }
        }
        return 0L;
    }

    public long getAfterDelay() {
        return getAfterDelay(null);
    }

    /**
     * Mirrors getBeforeDelay(bc): the same resolver choice, and the same fallback of 0 with a
     * fatal report to the batch.
     */
    public long getAfterDelay(BatchContext bc) {
        VariableResolver vr = (bc != null)
            ? new BatchVariableResolver(bc)
            : StaticVariableResolver.getInstance();

        try {
            return getTestLogic().getAfterDelay(vr);
        } catch (Exception e) {
            Logger.getLogger().warn(e);
            if (bc != null) {
                bc.reportFatalError(e);
            }
        }
        return 0L;
    }

    /**
     * Stores the raw delay text on the test logic, creating the logic first if needed; the text
     * becomes a number only when getBeforeDelay resolves it.
     */
    public void setBeforeDelay(String delay) {
        getTestLogic().setBeforeDelay(delay);
    }

    /**
     * Stores the raw after-delay text, which getAfterDelay resolves later in the same way.
     */
    public void setAfterDelay(String delay) {
        getTestLogic().setAfterDelay(delay);
    }

    /**
     * Asks the test logic whether a before delay applies, resolving variables through the given
     * batch and passing individuallyRunnable through unchanged. On an exception the answer is
     * false and the batch gets a fatal report.
     */
    public boolean hasBeforeDelay(BatchContext bc, boolean individuallyRunnable) {
        try {
            return getTestLogic().hasBeforeDelay(new BatchVariableResolver(bc),
                                                 individuallyRunnable);
        } catch (Exception e) {
            Logger.getLogger().warn(e);
            if (bc != null) {
                bc.reportFatalError(e);
            }
        }
        return false;
    }

    /**
     * Same as hasBeforeDelay, but for the delay that follows the test.
     */
    public boolean hasAfterDelay(BatchContext bc, boolean individuallyRunnable) {
        try {
            return getTestLogic().hasAfterDelay(new BatchVariableResolver(bc),
                                                individuallyRunnable);
        } catch (Exception e) {
            Logger.getLogger().warn(e);
            if (bc != null) {
                bc.reportFatalError(e);
            }
        }
        return false;
    }

    public abstract boolean hasPathItem();

    /**
     * Private reader used only when building TestIdentifierData.
     */
    private int getTestIdentifier() {
        return testID;
    }
    
    /**
     * Overwrites any earlier identifier, whereas setParentTestSuite assigns one only while the
     * value is still 0.
     */
    public final void setTestIdentifier(int id) {
        testID = id;
    }
    
    /**
     * @return a TestIdentifier data object describing this test
     */
    public final TestIdentifierData getTestIdentifierData() {
        // The URI comes from the base location's URL. With no location, no URL, or a URL that
        // cannot become a URI, the URI stays null and only the name and identifier carry
        // information.
        URI baseLocationUri = null;
        BaseLocation baseLocation = getBaseLocation();
        if(baseLocation != null) {
            try {
                URL baseUrl = baseLocation.getURL();
                if(baseUrl != null) {
                    baseLocationUri = baseUrl.toURI();
                }
            } catch (URISyntaxException urie) {
                // Logged at debug level only; the identifier data is still built with a null URI.
                Logger.getLogger().debug(urie);
            }
        }
        TestIdentifierData testIdentifierData = new TestIdentifierData(baseLocationUri, getNameForTestIdentifierData(), getTestIdentifier());
        return testIdentifierData;
    }
    
    /**
     * @return the name associated with this test to be reported via the test identifier data provider
     */
    abstract String getNameForTestIdentifierData();
    
    // Create a new test id. The TestSuite creates identifiers.
    void setNewIdentifier(TestSuite idProvider, boolean setSubTests) {
        // Replaces the identifier with a fresh number from the given suite, even when one is
        // already set.
        setTestIdentifier(idProvider.createNewIdentifier());
    }
    public final void setNewIdentifier(TestSuite idProvider) {
        // Public entry point; it passes true for setSubTests.
        setNewIdentifier(idProvider, true);
    }

    /**
     * Only a root test returns its own field; a nested test asks its parent suite, and that call
     * recurses up to the root.
     */
    public SimulatorConfiguration getLoadTestConfig() {
        TestSuite suite = getParentTestSuite();
        if (suite == null) {
            return loadTestConfig;
        } else {
            return suite.getLoadTestConfig();
        }
    }

    /**
     * Forwards the same way as getLoadTestConfig, so calling this on a nested test changes the
     * root's configuration.
     */
    public void setLoadTestConfig(SimulatorConfiguration config) {
        TestSuite suite = getParentTestSuite();
        if (suite == null) {
            loadTestConfig = config;
        } else {
            suite.setLoadTestConfig(config);
        }
    }

    /**
     * Returns the root's configuration and builds it on first use; nested tests delegate to their
     * parent suite.
     */
    public SimulatorConfiguration createLoadTestConfig() {
        TestSuite suite = getParentTestSuite();
        if (suite == null) {
            // On first use, builds a LoadTestRunnable whose master test is this root. It wraps the
            // runnable with the plug-in's license, default LoadTestOptions and simulator
            // preferences, then copies in the remote configuration and the app's compatibility
            // version.
            if (loadTestConfig == null) {
                LoadTestRunnable runnable = new LoadTestRunnable();
                runnable.setMasterTest(this);
                loadTestConfig = new SimulatorConfiguration(runnable,
                                                            LoadtestPlugIn.getLicense(),
                                                            new LoadTestOptions(),
                                                            LoadtestPlugIn.getSimulatorPreferences());
                loadTestConfig.setRemoteConfiguration(LoadtestPlugIn.getRemoteConfiguration());
                loadTestConfig.setVersion(WebtoolApp.getWebtoolApp().getCompatibilityVersion());

                // For each profile in the new configuration, a root TestSuite records the profile
                // name on itself and passes itself to a visitor. visit descends into child tests
                // that are TestSuites, and visitNamedObject adds the profile name to any TestSuite
                // it is given. A root that is not a TestSuite skips this step.
                for (AgentGroup p : loadTestConfig.getProfiles()) {
                    final AgentGroup profile = p;
                    NamedObjectVisitor suiteVisitor = new NamedObjectVisitor() {
                            public void visit(Object o) {
                                super.visit(o);
                                if (o instanceof TestSuite) {
                                    for (Iterator<Test> innerIter = ((TestSuite)o).getTests().iterator(); innerIter.hasNext(); ) {
                                        Test t = innerIter.next();
                                        if (t instanceof TestSuite) {
                                            visit(t);
                                        }
                                    }
                                }
                            }

                            public void visitNamedObject(final NamedObject namedObject) {
                                if (namedObject instanceof TestSuite) {
                                    ((TestSuite)namedObject).addProfileName(profile.getName());
                                }
                            }
                        };
                    if (this instanceof TestSuite) {
                        TestSuite s  = (TestSuite)this;
                        s.addProfileName(profile.getName());
                        suiteVisitor.visit(s);
                    }
                }

                // Under a WebProject the name is built from the "tests.compound" format in
                // WebtoolConstants; otherwise it is the plain display name.
                if (getParentBranch() instanceof WebProject) {
                    loadTestConfig.setName(WebtoolConstants.get("tests.compound", getDisplayName()));
                } else {
                    loadTestConfig.setName(getDisplayName());
                }
                // Adds the new configuration to the load test tree view when the app console is
                // shown.
                alterConfigTree(true);
            }
            // Checked on every call, so a configuration that lacks a view configuration gets one
            // here.
            if (loadTestConfig.getViewConfig() == null) {
                loadTestConfig.setViewConfig(new LoadTestViewConfig());
            }
            // The name is refreshed on every call, which keeps it in step with the display name
            // even when the configuration already existed.
            if (getParentBranch() instanceof WebProject) {
                loadTestConfig.setName(WebtoolConstants.get("tests.compound", getDisplayName()));
            } else {
                loadTestConfig.setName(getDisplayName());
            }
            return loadTestConfig;
        } else {
            return suite.createLoadTestConfig();
        }

    }

    /**
     * Reads this object's own field without forwarding to the parent suite, unlike
     * getLoadTestConfig.
     */
    public SimulatorConfiguration getThisLoadTestConfig() {
        return loadTestConfig;
    }
    
    /**
     * Writes this object's own field without forwarding, unlike setLoadTestConfig.
     */
    public void setThisLoadTestConfig(SimulatorConfiguration config) {
        loadTestConfig = config;
    }

    /**
     * At the root, calls SimulatorConfiguration.delete(), clears the field and refreshes the
     * project actions through a new feature lookup; a nested test forwards the call to its parent
     * suite.
     */
    public void deleteLoadTestConfig() {
        TestSuite suite = getParentTestSuite();
        if (suite == null) {
            SimulatorConfiguration.delete();
            loadTestConfig = null;
            // Look up the SOAP interface again so the project actions get refreshed
            Object soap = AppFeatureProvider.getAppFeature(TestSoapInterface.class);
            if (soap != null) ((TestSoapInterface)soap).updateTestProjectActions();
            
        } else {
            suite.deleteLoadTestConfig();
        }
    }

    /**
     * Adds loadTestConfig to the load test tree, or removes it. Nothing happens unless the app
     * console is shown, and a missing plug-in only logs a firewall message. The tree change is
     * queued through SwingUtil.invokeSoonest and reads the loadTestConfig field when it runs, not
     * when it is queued.
     */
    protected void alterConfigTree(final boolean addConfig) {
        if (App.showAppConsole()) {
            final LoadtestPlugIn plugIn = (LoadtestPlugIn)App.getAppPlugIn(LoadtestPlugIn.class);
            if (plugIn != null) {
                SwingUtil.invokeSoonest(new Runnable() {
                        public void run() {
                            if (addConfig) {
                                LoadTestTreeUtil.addConfigToTree(loadTestConfig);
                            } else {
                                LoadTestTreeUtil.removeConfigFromTree(loadTestConfig, false);
                            }
                        }
                    });
            } else
            {
                AppLogger.firewall("Missing LoadtestPlugIn!");
            }
        }
    }

    /**
     * Get this test's parent branch or App if no parent in tree.
     * @return the parent branch.
     */
    public Branch getParentBranch() {
        Branch result = parent;
        if (result == null) {
            result = App.getApp();
        }
        return result;
    }

    /**
     * Set the parent branch for this Test.
     * @param parentBranch what to set as the parent branch
     * @see RelocatableBranch#setParentBranch(com.ellelia.util.Branch)
     */
    public void setParentBranch(Branch parentBranch) {
        // Accepts any Branch. getParentTestSuite returns null unless the branch is a TestSuite, so
        // a parent of another kind makes this test a root for every forwarded setting.
        parent = parentBranch;
    }

    public int getRunStatus() {
        return runStatus;
    }

    public void resetRunStatus() {
        // Status 0 is the only value that can clear a sticky 2 or 3 in setRunStatus.
        setRunStatus(0);
    }

    /**
     * Update this Test's run status. A failed or error status is only
     * replaced by a reset. After the status is updated, a notification is
     * sent for this test's tree node.
     * @param newRunStatus The updated value for the run status.
     */
    protected void setRunStatus(int newRunStatus) {
        // The status changes only when the new value differs, and 2 or 3 can be replaced only by
        // 0. Example: at 2, a call with 1 is ignored and a call with 0 sets 0; at 1, a call with 2
        // sets 2. The node notice goes through SwingUtil.invokeSoonest rather than running inline.
        if (runStatus != newRunStatus &&
            (runStatus != 2 && runStatus != 3 ||
             newRunStatus == 0)) {
            runStatus = newRunStatus;
            if (node != null) {
                SwingUtil.invokeSoonest(new Runnable() {
                        public void run() {
                            node.notifyChanged();
                        }
                    });
            }
        }
    }

    /**
     * Returns the top level TestSuite this Test belongs to.
     * @return the top level TestSuite or null if none.
     */
    public TestSuite getTopTestSuite() {
        // Recurses up the parent chain. A root that is not a TestSuite logs a firewall message and
        // returns null, so callers such as findTestTreePanel must handle null.
        TestSuite parentSuite = getParentTestSuite();
        if (parentSuite == null) {
            if (this instanceof TestSuite) {
                return (TestSuite)this;
            } else {
                AppLogger.firewall("Missing test suite!");
                return null;
            }
        } else {
            return parentSuite.getTopTestSuite();
        }
    }

    /**
     * Get the TestSuite this Test belongs to if any.
     * @return TestSuite this belongs to or null if none.
     */
    public final TestSuite getParentTestSuite() {
        // Null both for a detached test and for one whose parent branch is not a TestSuite.
        return (parent instanceof TestSuite) ? (TestSuite)parent : null;
    }

    /**
     * Get the App's Context that is directly above this Test.
     *
     * @return the parent App's Context.
     */
    public Context getParentContext() {
        // Any Context parent is returned, not only a TestSuite; otherwise the app-wide context is
        // used.
        return (parent instanceof Context) ? (Context)parent : App.getAppContext();
    }

    /**
     * sets the parent TestSuite that this test belongs to.
     */
    public void setParentTestSuite(TestSuite suite) {
        // Attaching to a suite draws an identifier from it only while testID is still 0, so
        // re-parenting keeps an existing identifier. Passing null detaches the test without
        // touching the identifier.
        parent = suite;
        if (suite != null) {
            if (testID == 0) setNewIdentifier(suite, false);
        }
    }

    public String getContextName() {
        return name;
    }

    public void setNode(TestTreeNode n) {
        node = n;
    }

    public TestTreeNode getNode() {
        return node;
    }

    public boolean canCreateRegressionControl() {
        // Base rule: a test that is ready can create a regression control; subclasses may narrow
        // this.
        return isReady();
    }

    public final boolean shouldCreateRegressionControl() {
        // All three conditions must hold: isReady, the test logic's create-regression-control
        // flag, and canCreateRegressionControl. The test logic is created on demand if it is
        // missing.
        if (isReady() &&
            getTestLogic().getCreateRegressionControl() &&
            canCreateRegressionControl()) {
            return true;
        }
        return false;
    }

    /**
     * Creates a regression control using a new test batch context.
     */
    public boolean createRegressionControl(TestExecutor executor, RegressionOptions regOptions, int linkFlags) throws InterruptedException {
        // Uses a fresh batch context. If interrupted, the context is completed with true and the
        // interruption is rethrown; after a normal return it is completed with false.
        TestBatchContext testBatchContext = createTestBatchContext();
        boolean ret = true;
        try {
            ret = createRegressionControl(executor, regOptions, linkFlags, testBatchContext, null);
        } catch (InterruptedException e) {
            testBatchContext.complete(true);
            throw e;
        }
        testBatchContext.complete(false);
        return ret;
    }

    public abstract boolean createRegressionControl(TestExecutor executor, RegressionOptions regOptions, int flags,
                                                    TestBatchContext testBatchContext, TestSummary testSummary) throws InterruptedException;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Order of precedence: the parent suite's location (which recurses to the root), then the
     * location of a BaseLocationProvider parent, then this test's own file. Nested tests therefore
     * resolve against the root's location, not their own.
     */
    public BaseLocation getBaseLocation() {
        BaseLocation result = file;
        if (getParentTestSuite() != null) {
            result = getParentTestSuite().getBaseLocation();
        } else if (parent instanceof BaseLocationProvider) {
            result = ((BaseLocationProvider)parent).getBaseLocation();
        }
        return result;
    }

    /**
     * Get the available named objects for this Test.
     * @return an Iterator with each of the available named objects from this Test.
     */
    public Iterator getNamedObjects() {
        // Combines scope iterators from the innermost suite outward to the root, then adds the
        // app-wide named objects. Within each suite they are added in this order: policy banks,
        // inputs, tools, key store data, data sources, tests, set-up tests, tear-down tests,
        // properties. Empty iterators are not added.
        DynamicComboIterator iterator = new DynamicComboIterator();

        // A TestSuite starts from itself so that its own members are in scope; a leaf test starts
        // from its parent suite.
        TestSuite suite = (this instanceof TestSuite) ? (TestSuite)this : getParentTestSuite();
        while (suite != null) {
            Iterator it = suite.getPolicyBanks();
            if (it.hasNext()) {
                iterator.add(it);
            }
            it = suite.getInputs();
            if (it.hasNext()) {
                iterator.add(it);
            }
            it = suite.getTools();
            if (it.hasNext()) {
                iterator.add(it);
            }
            it = suite.getKeyStoreDatas();
            if (it.hasNext()) {
                iterator.add(it);
            }
            it = suite.getDataSources();
            if (it.hasNext()) {
                iterator.add(it);
            }
            it = suite.getTests().iterator();
            if (it.hasNext()) {
                iterator.add(it);
            }
            it = suite.getSetUpTests();
            if (it.hasNext()) {
                iterator.add(it);
            }
            it = suite.getTearDownTests();
            if (it.hasNext()) {
                iterator.add(it);
            }
            it = suite.getProperties().iterator();
            if (it.hasNext()) {
                iterator.add(it);
            }

            suite = suite.getParentTestSuite();
        }

        // App-level named objects are added after every suite up to the root.
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        if (app != null) {
            iterator.add(app.getNamedObjects());
        }

        return iterator;
    }

    /**
     * Get all of the tools available for this Test.
     * @return an <code>Iterator</code> with all of the tools accessible to this Test.
     */
    public final Iterator<Tool> getAllToolsInScope() {
        // Same scope walk as getNamedObjects, but takes only each suite's tools, then adds
        // app.getNamedObjects().
        DynamicComboIterator<Tool> iterator = new DynamicComboIterator<Tool>();

        TestSuite suite = (this instanceof TestSuite) ? (TestSuite)this : getParentTestSuite();
        while (suite != null) {
            Iterator<Tool> it = suite.getTools();
            if (it.hasNext()) {
                iterator.add(it);
            }
            suite = suite.getParentTestSuite();
        }

        WebtoolApp app = WebtoolApp.getWebtoolApp();
        if (app != null) {
            iterator.add(app.getNamedObjects());
        }

        return iterator;
    }

    /**
     * Detaches this test: a nested test removes itself from its parent suite, while a root resets
     * the app invoker. Afterwards the parent is cleared, any configuration of its own is removed
     * from the load test tree, and the environments are closed.
     */
    public void close() {
        if (getParentTestSuite() != null) {
            getParentTestSuite().removeTest(this, false);
        } else {
            App.getApp().getInvoker().reset();
        }

        setParentBranch(null);

        if (loadTestConfig != null) {
            alterConfigTree(false);
        }

        // Runs after the parent is cleared, so deleteEnvironmentConfig clears this test's own
        // field instead of forwarding to the former parent suite.
        closeEnvironments();
    }

    /**
     * Acts only when this object holds its own environment configuration: it hides the
     * environments tab first, then clears the configuration.
     */
    public void closeEnvironments() {
        if (environmentConfig != null) {
            toggleEnvironmentTab(false);
            deleteEnvironmentConfig();
        }
    }

    public ResultWindow createResultWindow(Console console) {
        // Asks the console for this test's result window, passing true as given.
        return console.getResultWindow(this, true);
    }

    public TestTreePanel findTestTreePanel() {
        // Takes the panel held by the top suite; the result is null when there is no top suite or
        // it has no panel.
        TestSuite suite = getTopTestSuite();
        TestTreePanel result = null;
        if (suite != null) {
            result = suite.getTestTreePanel();
        }
        return result;
    }

    final protected TestTreePanel createTestTreePanel() {
        // Defaults to selecting in the new panel.
        return createTestTreePanel(true);
    }

    protected TestTreePanel createTestTreePanel(boolean setSelection) {
        return new TestTreePanel(this, null, setSelection);
    }

    public BaseLocation getFile() {
        return file;
    }

    public File getFile2() {
        // Only a BaseFile location maps to a java.io.File; any other location, or none, gives
        // null.
        return (file instanceof BaseFile) ? ((BaseFile)file).getFile() : null;
    }

    public String getName() {
        return name;
    }

    public abstract String getDisplayName(boolean virtualize);

    public String getDisplayName() {
        // Whether the virtualized form of the name is used is decided by
        // isVirtualizeBaseLocation().
        return getDisplayName(isVirtualizeBaseLocation());
    }

    public String getSafeDisplayName() {
        boolean isVirt = getSafeVirtCheck();
        return getDisplayName(isVirt);
    }

    /**
     * With a base location, isVirtualizeBaseLocation() decides; without one, the license check
     * AppLicenseValidator.isVirtualizeEnabled() decides instead.
     */
    protected boolean getSafeVirtCheck() {
        boolean isVirt = getBaseLocation() != null
                        ? isVirtualizeBaseLocation()
                        : AppLicenseValidator.isVirtualizeEnabled();
        return isVirt;
    }

    public String getKeyValue(char key) {
        // No key values by default.
        return null;
    }

    public Object getResultWindowID() {
        // This test object itself serves as the key for its result window.
        return this;
    }

    public Object getSpecific() {
        return this;
    }

    public void readExternal( SerializationInput in) throws IOException, ClassNotFoundException {
        // Reads the version byte first and rejects anything outside 1 to VERSION. Versions above 2
        // begin with the superclass data, matching writeExternal, which writes that data right
        // after the version.
        int version = in.readByteVersion();

        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }

        if (version > 2) {
            super.readExternal(in);
        }

        // Cases run from newest to oldest without break, so a version enters at its own case and
        // then reads every older field after it. Example for version 13: environment flag and
        // configuration, GRS settings (13 is below 14), test logic, no delay (13 is at least 12),
        // testID, load test flag and configuration, enabled, then break and the name. Version 1
        // reads only the name; versions 2 and 3 read enabled and the name.
        switch (version) {
            case 1:
                break;
            case 2:
            case 3:
                enabled = in.readBoolean("enabled");
                break;
            // Only version 15 carries debug assets; the new object is linked to this test again.
            case 15:
                debugAssets = DebugAssets.readFrom(in);
            	debugAssets.setTest(this);
            case 14:
                // From version 14 on, the reporting settings, GRS settings included, are read as
                // one block.
                reportingSettings = ReportingSettings.readFrom(in);
            case 13:
                // Loading an environment configuration also shows the environments tab with it.
                if (in.readBoolean("environmentConfig")) {
                    environmentConfig = EnvironmentConfiguration.readFrom(in, this);
                    toggleEnvironmentTab(true);
                }
            case 10:
            case 11:
            case 12:
                // Versions 10 to 13 stored the GRS settings separately; they are moved into the
                // current reportingSettings.
                if (version < 14) {
                    TestGRSSettings grsSettings =
                        (TestGRSSettings) TestRequirementSettings.readFrom(in);
                    this.reportingSettings.setGrsSettings(grsSettings);
                }
            case 9:
                // From version 9 on, the test logic is optional and announced by a flag.
                if (in.readBoolean("testLogic")) {
                    testLogic = TestLogic.readFrom(in, this);
                }
            case 8:
                // Before version 12 a numeric delay was stored on its own; it becomes the
                // after-delay text on a test logic created if needed. Example: a stored 500
                // becomes "500".
                if (version < 12) {
                    if (testLogic == null) {
                        testLogic = new TestLogic(this);
                    }
                    testLogic.setAfterDelay(Long.toString(in.readLong("delay")));
                }
            case 7:
                // The identifier has been stored since version 7.
                testID = in.readInt("testID");

            case 6:
                // From version 6 an optional load test configuration follows. Under
                // WebtoolApp.isELT() it is bound to the plug-in's license, remote configuration
                // and preferences, its paths are made absolute, and view entries for profiles not
                // in the configuration are cleaned out; agent entries are cleaned as well from
                // version 11. Otherwise the data is still read, with new
                // SimulatorPreferences(null), so later fields are read from the right position.
                if (in.readBoolean("loadTestConfig")) {
                    if (WebtoolApp.isELT()) {
                        loadTestConfig = SimulatorConfiguration.readFrom(in, file, LoadtestPlugIn.getSimulatorPreferences());
                        loadTestConfig.setLicense(LoadtestPlugIn.getLicense());
                        loadTestConfig.setRemoteConfiguration(LoadtestPlugIn.getRemoteConfiguration());
                        WebtoolApp app = WebtoolApp.getWebtoolApp();
                        if (app != null) {
                            loadTestConfig.setVersion(app.getCompatibilityVersion());
                        }
                        loadTestConfig.convertToAbsolute();
                        if (loadTestConfig.getViewConfig() == null) {
                            loadTestConfig.setViewConfig(new LoadTestViewConfig());
                        }
                        loadTestConfig.getViewConfig().cleanProfiles(loadTestConfig.getProfileIDs());
                        if (version >= 11) {
                            loadTestConfig.getViewConfig().cleanAgents(loadTestConfig.getAllInstanceIDs());
                        }
                    } else {
                        loadTestConfig = SimulatorConfiguration.readFrom(in, file, new SimulatorPreferences(null));
                    }
                }

            case 4:
            case 5:

                // Versions below 5 stored output streams; each one is read only to move past it
                // and is reported as discarded.
                if (version < 5) {
                    int size = in.readInt("stramsSize");
                    for (int i = 0; i < size; i++) {
                        SerializedOutputStream stream = SerializedOutputStream.readFrom(in, this);
                        String msg = WebtoolConstants.get("discarding.old.output") + stream;
                        AppLogger.showMessage(msg);
                    }
                }

                // The enabled flag is the last field inside the switch for versions 4 and up.
                enabled = in.readBoolean("enabled");
                break;
            default:
                throw new UnsupportedVersion(version);
        }
        // The name comes last in every version, after the switch.
        setName(in.readUTF("name"));

        // Versions before 7 had no identifier; one is drawn from the parent suite when this test
        // is already attached, and otherwise testID keeps its current value.
        if (version < 7) {
            TestSuite suite = getParentTestSuite();
            if (suite != null) {
                testID = suite.createNewIdentifier();
            }
        }

        // Runs last, once the name and configuration are both known.
        handleLoadTestConfigDuringReadExternal();
    }

    /**
     * Does nothing while importing or when this test has a parent suite. Otherwise it renames the
     * configuration by the same rule as createLoadTestConfig, and points the master test of the
     * configuration's prototype and of every profile's prototype at this test, so each
     * LoadTestRunnable in it refers to the loaded test.
     */
    private void handleLoadTestConfigDuringReadExternal() {
        boolean importing = false;
        Object loader = AppFeatureProvider.getAppFeature(Loader.class);
        if (loader instanceof Loader) {
            if (((Loader)loader).getData(NL_IMPORTING) != null) {
                importing = true;
            }
        }

        if(loadTestConfig != null  && !importing  && isRootTestSuite()) {
            if (getParentBranch() instanceof WebProject) {
                loadTestConfig.setName(WebtoolConstants.get("tests.compound", getDisplayName()));
            } else {
                loadTestConfig.setName(getDisplayName());
            }
            if (loadTestConfig.getPrototype() instanceof LoadTestRunnable)
            {
                ((LoadTestRunnable) loadTestConfig.getPrototype()).setMasterTest(this);
            }
            for(AgentGroup profile : loadTestConfig.getProfiles()) {
                SimRunnable prototype = profile.getAgentCreator().getPrototype();
                if(prototype instanceof LoadTestRunnable) {
                    ((LoadTestRunnable)prototype).setMasterTest(this);
                }
            }
        }
    }

    public void refreshNamedObjects() {
        NamedObjectUtil.refreshNamedObjects(this);
    }

    public String getContextType() {
        return NL_TEST;
    }

    public TestReport createReport() {
        // The report is identified by the parent suite's display suffix and this test's index in
        // that suite; a root test uses an empty suffix and index 0. The path comes from
        // TestSuiteLoadTestHelper.
        TestReport report = null;
        Path path = TestSuiteLoadTestHelper.getPath(this);
        if (getParentTestSuite() != null) {
            report = new TestReport(getParentTestSuite().getDisplaySuffix(),
                                    getParentTestSuite().indexOf(this),
                                    getName(),
                                    null,
                                    path);
        } else {
            report = new TestReport("",0,
                                    getName(),
                                    null,
                                    path);
        }
        return report;
    }

    /**
     * execute the Test using default mode.
     *
     * @return An {@link ExecutionLoop} object.
     */
    public final ExecutionLoop createExecutionLoop() {
        // Uses ExecutionMode(0) and no address provider.
        return createExecutionLoop(new ExecutionMode(0), null);
    }

    /**
     * Execute the Test.
     *
     * @param execMode Some executions need to execute Tests with different modes such as in run,
     * debug, record, replay.
     * @param inetAddressProvider A source of source IP addresses to be used in load testing when sending requests or opening sockets.
     *
     * @return An {@link ExecutionLoop} object.
     */
    public final ExecutionLoop createExecutionLoop(final ExecutionMode execMode,
                                                   final InetAddressProvider inetAddressProvider) {
        // Builds a load test batch context if the subclass supplies one, sets it to the requested
        // mode and gives it a new CookiePot. Then creates the root summary and a loop from
        // TestLogicLoopFactory, wrapped in a CompositeExecutionLoop.
        TestBatchContext tbc = createLoadTestContext();
        if (tbc != null) {
            tbc.setLoadTestMode(execMode.getValue());
            tbc.putCookies(new CookiePot());
        }
        ExecutionData data = new ExecutionData(
            execMode,
            inetAddressProvider,
            1,
            tbc,
            createRootTestSummary(tbc, null, null));
        ExecutionLoop loop = TestLogicLoopFactory.createTestLoop(this, data);
        return new CompositeExecutionLoop(loop);
    }

    /**
     * Per-test loop used during execution, and loop() depends on setup() having run. setup decides
     * load-test mode, may replace the batch context in data, and initializes the data source
     * position. loop runs the test once and advances the position. canLoop stays true only while
     * rows remain, and tearDown unlocks the position and closes resources when this loop owns the
     * top context.
     */
    public ExecutionLoop createExecutionLoop(final ExecutionData data) {
        return new ExecutionLoop() {

                // Set in loop's finally block; it stays false only when position.advance(2)
                // reports that more rows remain.
                private boolean finished = false;
                // Wall-clock start of the current pass, used when the report ends up without a
                // real execution time.
                private long startTime = 0;
                // Captured in setup from LoadTestStatusIndicator; reports are built only while it
                // is true.
                private boolean isLoadTesting = false;
                private boolean isSetup = false;
                private MultiPosition position;
                // Report for the current pass, created anew on each loop call under load testing;
                // null otherwise.
                private TestReport currentReport;
                // True when the batch context handed to setup has no parent, meaning this loop
                // owns the top context and closes its resources in tearDown.
                private boolean usingTopTbc = false;

                public void loop(ExecutionLoopContext context) throws InterruptedException {
                    // Under load testing, a fresh report is created for each pass and registered
                    // with the execution's report hierarchy before the test runs.
                    if (isLoadTesting) {
                        currentReport = createReport();
                        if (currentReport != null) {
                            currentReport.setExecMode(data.getMode());
                            //If we don't set a default value, the reports might feed a min value of 0
                            //when some errors occur. This is misleading.
                            currentReport.getExecTime().newValue(-1);
                            TestReportHierarchy<ITestReportHierarchyNode> hierarchy = data.getTestReportHierarchy();
                            hierarchy.reportInitialized(currentReport);
                        }
                    }
                    try {
                        TestBatchContext tbc = data.getContext();
                        // Makes the address provider reachable through the batch context under its
                        // context key.
                        if (data.getInetAddressProvider() != null) {
                            tbc.put(InetAddressProvider.CONTEXT_KEY, data.getInetAddressProvider());
                        }

                        if (context != null) {
                            // Copies a PrivateContext from the loop context into the batch context
                            // under the same key; values of any other type are ignored.
                            Object loadTestContext = context.get("load.test.context");
                            if (loadTestContext instanceof PrivateContext) {
                                tbc.put("load.test.context", loadTestContext);
                            }                        
                        }

                        startTime = System.currentTimeMillis();

                        // Calls this test's six-argument run, which subclasses override to do the
                        // actual work.
                        boolean success = run(data.getGroup(),
                                              data.getExecutor(),
                                              data.getFlags(),
                                              currentReport,
                                              tbc,
                                              data.getSummary());

                        data.updateSuccess(success);
                        if (tbc != null) tbc.finishRecordingTimeInfo();
                    } finally {
                        finished = true;
                        // If the run recorded no real time (the -1 placeholder is still the
                        // minimum, or there is no value at all), the wall time of the pass
                        // replaces it. Example: a start of 1000 ms and an end of 1250 ms give a
                        // single value of 250.
                        if (null != currentReport
                            && (currentReport.getExecTime().getMin() < 0 ||
                                currentReport.getExecTime().getCount() < 1)) {
                            long endTime = System.currentTimeMillis();
                            long runTime = endTime - startTime;
                            LongStats execTime = new LongStats();
                            execTime.newValue(runTime);
                            currentReport.setExecTime(execTime);
                        }

                        // In position-based load testing the next data source row is requested,
                        // and finished stays false while rows remain, so canLoop continues. A
                        // DataSourceException ends the loop; when there is a report, it counts as
                        // a failure and marks the execution unsuccessful.
                        if (usesPositionLoadTest()) {
                            try {
                                finished = !position.advance(2);
                            } catch (DataSourceException e) {
                                if (currentReport != null) {
                                    currentReport.incrementFailureCount();
                                    currentReport.setErrorString(e.getLocalizedMessage());
                                    data.updateSuccess(false);
                                }
                            }
                        }
                    }
                }

                // Treated as a scenario when the batch context iterates a data source itself; in
                // that case this loop does not step through rows.
                private boolean testSuiteIsScenario() {
                    TestBatchContext tbc = data.getContext();
                    if ((tbc != null) && (tbc.isDataSourceIterator())) {
                        return true;
                    }
                    return false;
                }

                // Rows are stepped through one by one only when load testing and not in a
                // scenario.
                private boolean usesPositionLoadTest() {
                    if (isLoadTesting && !testSuiteIsScenario()) {
                        return true;
                    }
                    return false;
                }

                // Returns a new helper on each call, wrapping whichever report is current.
                public TestReportHelper getReportHelper() {
                    return new TestReportHelperImpl(currentReport, null);
                }

                public boolean canLoop() {
                    return !finished;
                }

                public boolean isSetup() {
                    return isSetup;
                }

                public void setup() throws InterruptedException {
                    // Load-test status is read again on every setup.
                    isLoadTesting = LoadTestStatusIndicator.isLoadTesting();

                    TestBatchContext tbc = data.getContext();
                    // Computed before any replacement below, so it reflects the context that was
                    // handed in.
                    usingTopTbc = (tbc == null || tbc.getParentTestBatchContext() == null);

                    // For non-scenarios where checkIterationOption is false for this test, a child
                    // batch context is created from the current one without refresh and stored
                    // back into data, so later steps and tearDown use it.
                    if (!testSuiteIsScenario()) {
                        if (!TestExecutionUtil.checkIterationOption(Test.this)) {
                            tbc = TestBatchContext.createFromWithoutRefresh(tbc, Test.this, false);
                            data.setContext(tbc);
                        }
                    }

                    boolean setup = true;
                    // Initializes the row position; on a DataSourceException, setup is marked as
                    // failed. Under load testing, an exception with condition 1 while the parent
                    // suite's data source auto-stop option is on is rethrown as a SimInterrupt
                    // carrying the data source name and message; otherwise the exception is stored
                    // on the batch context.
                    if (usesPositionLoadTest()) {
                        position = tbc.getMultiPosition();
                        try {
                            position.init(2);
                        } catch (DataSourceException e) {
                            setup = false;
                            if (1 == e.getCondition() && isLoadTesting) {
                                TestSuiteLoadTestOptions options = getParentTestSuite().getLoadTestOptions();
                                if (options.getUseDataSourceAutoStop()) {
                                    throw new SimInterrupt(e.getDataSourceName(), e.getMessage());
                                }
                            }
                            tbc.setDataSourceException(e);
                        }
                    }

                    // Stays false after a failed position init.
                    isSetup = setup;
                }

                public void tearDown() {
                    // Releases the row position taken in setup.
                    if (usesPositionLoadTest()) {
                        position.unlock();
                    }

                    TestBatchContext tbc = data.getContext();
                    // Only the loop that owns the top context closes its resources; nested loops
                    // leave that to the owner.
                    if (usingTopTbc && null != tbc) {
                        tbc.closeResources();
                    }
                }
            };
    }

    public abstract TestBatchContext createTestBatchContext();

    protected abstract TestBatchContext createSetUpTearDownContext(TestBatchContext mainTbc);
    protected abstract TestBatchContext createLoadTestContext();

    /**
     * Creates a {@link TestSummary} for a test or for the root TestSuite.
     */
    public abstract TestSummary createTestSummary(TestBatchContext mainTbc,
                                           TestSummary parentSummary,
                                           List<TestExecutionListener> executionListeners);

    /**
     * Creates the root {@link TestSummary} of an execution.
     */
    public abstract TestSummary createRootTestSummary(TestBatchContext mainTbc,
                                                      TestSummary parentSummary,
                                                      List<TestExecutionListener> executionListeners);

    public static void applyExecutorOptions(TestExecutor executor, TestBatchContext testBatchContext) {
        // Copies eight executor settings onto the batch context. Does nothing when either argument
        // is null, so a context used without an executor keeps its defaults.
        if (executor != null && testBatchContext != null) {
            testBatchContext.setTestNameOptions(executor.getTestNameOptions());
            testBatchContext.setDataSourceRowOptions(executor.getDataSourceRowOptions());
            testBatchContext.setReportWriterSummary(executor.getReportWriterSummary());
            testBatchContext.setBrowserOptions(executor.getBrowserOptions());
            testBatchContext.setSecurityOptions(executor.getSecurityOptions());
            testBatchContext.setCaptureAllTraffic(executor.getCaptureAllTraffic());
            testBatchContext.setCollectionGovernor(executor.getCollectionGovernor());
            testBatchContext.setDataSourceException(executor.getDataSourceException());
        }
    }

    private void handlePerspectives() {
        // Switches the perspectives manager, when one is registered, to the "Run" perspective.
        Object anObject = AppFeatureProvider.getAppFeature(PerspectivesManager.class);
        if (anObject != null) {
            PerspectivesManager pm = (PerspectivesManager)anObject;
            pm.perspectiveChanged(new PerspectiveChangedEvent("Run"));
        }
    }
    /**
     * Run the test in a new test batch context.
     *
     * @return true if the test run succeeded
     */
    public final boolean run(TestGroup group, TestExecutor executor, int flags) throws InterruptedException {
        // Opens a new batch context for this run and adds an EventLoggerListener unless
        // isVirtualizeBaseLocation() is true. It then applies executor options, opens or reuses
        // the root GRS group, and builds the root summary with the executor's listeners or an
        // empty Vector.
        handlePerspectives();
        boolean ret = true;

        TestBatchContext testBatchContext = createTestBatchContext();

        // no EventLoggerListener for Virtualize assets
        TestExecutionListener tel = !isVirtualizeBaseLocation() ? new EventLoggerListener() : null;
        if (tel == null) {
            Logger.getLogger().debug("adding NO EventLoggerListener as an execution listener to TestBatchContext because this is Virtualize asset");
        } else {
            Logger.getLogger().debug("adding EventLoggerListener as an execution listener to TestBatchContext");
        }
        TestExecutionUtil.addTestExecutionListener(testBatchContext, tel);

        try {
            applyExecutorOptions(executor, testBatchContext);
            TestGroup newGroup = beginRootGroup(group);
            TestSummary rootTestSummary = createRootTestSummary(testBatchContext, null,
                                                                (executor != null) ? executor.getExecutionListener() : new Vector<TestExecutionListener>());
            ExecutionData data =
                new ExecutionData(null,
                                  null,
                                  flags,
                                  testBatchContext,
                                  rootTestSummary,
                                  null,
                                  newGroup,
                                  executor,
                                  ret);

            ExecutionLoop loop;
            loop = TestLogicLoopFactory.createTestLoop(this, data);

            loop = new CompositeExecutionLoop(loop);
            // A do-while, so the loop body runs at least once before canLoop is checked.
            do {
                loop.loop(null);
            } while(loop.canLoop());

            // Any pass that recorded failure in data makes the whole result false.
            ret &= data.isSuccess();

            // When the batch output is a TestSuiteErrorView, its root summary is handed to the
            // executor and its GRS data is written into the group.
            Object obj = testBatchContext.getOutput();
            if(obj instanceof TestSuiteErrorView) {
                TestSuiteErrorView errorView = (TestSuiteErrorView) obj;
                if (executor != null) {
                    executor.setTestSummary(errorView.getRootTestSummary());
                }
                if (newGroup != null) {
                    errorView.writeGRS(newGroup);
                }
            }
        } catch (InterruptedException e) {
            // An interruption completes the context with true and is rethrown; normal completion
            // below passes false.
            testBatchContext.complete(true);
            throw e;
        }

        testBatchContext.complete(false);

        return ret;
    }

    /**
     * Returns the Project name for use with the GRS graph.
     *
     * @return The Project name or null if there is no app.
     */
    protected String getProjectName() {
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        // Null without an app, which beginRootGroup passes on as the project name.
        return (app == null) ? null : app.getProjectName();
    }

    public TestGroup beginRootGroup(TestGroup group) {
        // A group supplied by the caller is reused; otherwise a new group is begun with the
        // project name and the custom flag from the GRS settings.
        if (group == null) {
            boolean useCustom = reportingSettings.getGrsSettings().getIsCustom();
            return GRSUtil.beginGroup(getProjectName(), useCustom);
        }
        return group;
    }

    /**
     * Base implementation: checks readiness and interruption and notifies
     * the executor that this test is running.
     *
     * @return result from running the test
     */
    public boolean run(TestGroup group,
                       TestExecutor executor,
                       int flags,
                       TestReport report,
                       TestBatchContext mainTbc,
                       TestSummary parentSummary) throws InterruptedException {
        // Shared checks for subclasses that call super. A test that is not ready is only logged,
        // not stopped.
        if (!isReady()) {
            AppLogger.firewall("Running test that is not ready: "
                               + getName());
        }


        // Thread.interrupted() clears the flag as it reads it, so the interruption is passed on as
        // the thrown exception.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }

        if (executor != null) {
            executor.running(this);
        }
        // The base version reports success; real results come from subclass overrides.
        return true;
    }

    public abstract int getTotalReady();

    /**
     * Returns true if this test is enabled.
     */
    public boolean isReady() {
        // Base readiness is just the enabled flag; subclasses may add conditions.
        return enabled;
    }

    public abstract Enumeration getNodes();

    public void setName(String theName) {
        // Also renames this object's own load test configuration, by the same rule as
        // createLoadTestConfig.
        name = theName;
        if (loadTestConfig != null) {
            if (getParentBranch() instanceof WebProject) {
                loadTestConfig.setName(WebtoolConstants.get("tests.compound", getDisplayName()));
            } else {
                loadTestConfig.setName(getDisplayName());
            }
        }
    }

    public void setFile(BaseLocation f) {
        file = f;
    }

    public void setEnabled(boolean arg) {
        enabled = arg;
    }

    /**
     * Do not use this! Always returns false.
     */
    public boolean setFileAliasing(boolean arg) {
        return false;
    }

    public final void show() {
        show(true);
    }

    public final void show(final boolean setSelection) {
        // Rebuilds the tests tab on the Swing thread and waits for it to finish. A new tree panel
        // replaces any existing tests tab, the tab is shown, and the project actions are
        // refreshed. Nothing happens without a WebtoolConsole feature, and an interruption or an
        // error inside the task is only logged.
        final WebtoolConsole console = (WebtoolConsole)AppFeatureProvider.getAppFeature(WebtoolConsole.class);
        if (console != null) {
            try {
                SwingUtil.invokeAndWait(new Runnable() {
                        public void run() {
                            testTreePanel = createTestTreePanel(setSelection);
                            JPanel panelTree = testTreePanel.getPanelTree();
                            console.removeTab(STR_TESTS);
                            console.insertTab(new ConsoleComponent(STR_TESTS, null, panelTree, STR_TESTS));
                            console.showTab(STR_TESTS);

                            // Retries the feature lookup in case the feature was not available
                            // when the constructor ran.
                            if (soapInterface == null) soapInterface = (TestSoapInterface)AppFeatureProvider.getAppFeature(TestSoapInterface.class);
                            if (soapInterface != null) soapInterface.updateTestProjectActions();
                            console.getToolBar().updateProjectActions(!App.isAppLocked());
                        }
                    });
            } catch (InterruptedException e) {
                AppLogger.logException(e);
            } catch (InvocationTargetException ie) {
                AppLogger.logException(ie);
            }
        }
    }

    public boolean isVisible() {
        // Counts as visible whenever the app console has a tests tab, whichever test put it there.
        boolean ret = false;
        WebtoolConsole console = (WebtoolConsole)App.getAppConsole();
        if (console != null) {
            ret = console.getTab(STR_TESTS) != null;
        }
        return ret;
    }

    public String toString() {
        // Computed on each call, since the display name can depend on the feature strategy's
        // state.
        return getDisplayName();
    }

    public void writeExternal(SerializationOutput out) throws IOException {
        // Writes the version-15 layout in the order case 15 of readExternal reads it: superclass
        // data, debug assets, reporting settings, environment flag and configuration, test logic
        // flag and logic, testID, load test flag and configuration, enabled, name. Any change to
        // this order or content needs a new VERSION and a matching case.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        debugAssets.writeOn(out);
        reportingSettings.writeOn(out, isRootTestSuite());
        out.writeBoolean(environmentConfig != null, "environmentConfig");
        if (environmentConfig != null) {
            environmentConfig.setParentBranch(this);
            environmentConfig.writeOn(out);
        }
        boolean hasTestLogic = testLogic != null;
        out.writeBoolean(hasTestLogic, "testLogic");
        if (hasTestLogic) {
            testLogic.writeOn(out);
        }

        out.writeInt(testID, "testID");

        out.writeBoolean(loadTestConfig != null, "loadTestConfig");
        if (loadTestConfig != null) {
            // The configuration is written with paths relative to this test's file and converted
            // back to absolute right after, so the in-memory configuration keeps absolute paths.
            loadTestConfig.setBaseLocation(file);
            loadTestConfig.convertToRelative();
            loadTestConfig.writeOn(out, true);
            loadTestConfig.convertToAbsolute();
        }

        out.writeBoolean(enabled, "enabled");
        FileUtil.writeUTF(out, name, "name");
    }

    /**
     * Returns the output provider interested in output generated during the
     * execution of a Test; none by default.
     */
    public OutputProvider getInterestedOutputProvider(final RelocatableBranch planet) {
        // No output provider by default.
        return null;
    }

    public OutputProvider getResultCollectorOutputProvider() {
        return null;
    }

    /**
     * Returns true if the given component matches this test.
     */
    public abstract boolean matches(Component component);

    public static String getTestsString(AuxStrings tests) {
        // Joins the entries with ", ". Example: entries a and b give "a, b", and no entries give
        // an empty string.
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = tests.iterator();
        int i = 0;
        while(it.hasNext()) {
            if(i > 0) {
                sb.append(", ");
            }
            sb.append(it.next());
            ++i;
        }
        return sb.toString();
    }

    public String getTestStructure() {
        // Builds the chain from the root down. A test whose parent suite is a TestSuiteReference
        // is left out of the names, but the walk still continues upward. Example: root R holding
        // suite S holding test T gives "R, S, T".
        LinkedList<String> path = new LinkedList<String>();
        Test test = this;
        while(test != null) {
            if(!(test.getParentTestSuite() instanceof TestSuiteReference)) {
                path.addFirst(test.getDisplayName());
            }
            test = test.getParentTestSuite();
        }
        return StringUtil.join(", ", path);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long l) {
        startTime = l;
    }

    public abstract boolean directlyUsesDataSource(String dsName);
    public abstract boolean usesProperty(String propName);

    protected void setTestLogic(TestLogic logic) {
        // Links the logic to this test. Null clears it, after which getTestLogic creates a fresh
        // default.
        testLogic = logic;
        if(testLogic != null) {
            testLogic.setTest(this);
        }
    }

    public TestLogic getTestLogic() {
        if(testLogic == null) {
            // Created lazily, so callers get a non-null logic even after setTestLogic(null).
            testLogic = new TestLogic(this);
        }
        return testLogic;
    }
    
    public final boolean passTestLogic(TestBatchContext tbc) {
        // A test without logic passes, and no logic is created for it.
        if(testLogic == null){
            return true;
        }
        return testLogic.passTestLogic(tbc);
    }

    public boolean shouldRun(TestBatchContext tbc) {
        // Without a batch context the test runs.
        boolean ret = true;
        if(tbc != null) {
            ret = tbc.shouldRun(this);
        }
        return ret;
    }

    public List<Test> getPrecedingTests() {
        // A root test gets a new empty list; otherwise the parent suite's list is returned.
        List<Test> v = new ArrayList<Test>();
        TestSuite parent = getParentTestSuite();
        if(parent != null) {
            v = parent.getPrecedingTests(this);
        }
        return v;
    }

    public List<Test> getAllPrecedingTests() {
        List<Test> v = new ArrayList<Test>();
        TestSuite parent = getParentTestSuite();
        if(parent != null) {
            v = parent.getAllPrecedingTests(this);
        }
        return v;
    }

    public Test resolveDependency(int index, int testType) {
        // The index is 1-based: an index of 3 asks the parent suite for position 2 of testType. A
        // result not found in getAllPrecedingTests() is discarded, so only earlier tests can be
        // dependencies, and a root test gets null.
        Test ret = null;
        TestSuite parent = getParentTestSuite();
        if(parent != null) {
            // Dependency index uses 1-based indexing
            int zeroIndex = index - 1;
            ret = parent.getTest(zeroIndex, testType);
        }
        if(ret != null) {
            // Make sure that ret is within scope
            if(!getAllPrecedingTests().contains(ret)) {
                ret = null;
            }
        }
        return ret;
    }

    public int getType() {
        // Returns -1 for a test with no parent suite.
        TestSuite parent = getParentTestSuite();
        if(parent != null) {
            return parent.getTestType(this);
        }

        return -1;
    }

    public int getIndexOf() {
        // Returns -1 for a test with no parent suite.
        TestSuite parent = getParentTestSuite();
        if (parent != null) {
            return parent.getIndexOf(this);
        }
        return -1;
    }

    public boolean getIsReferenced() {
        return isReferenced;
    }

    public void setIsReferenced(boolean aBool) {
        isReferenced = aBool;
    }

    public boolean canCreateSecurityTests() {
        return false;
    }

    public boolean canRunRegressionWizard() {
        return false;
    }

    public void refreshDataSources() throws DataSourceException { }

    public final boolean isRootTestSuite() {
        // True for any test without a parent suite, even one that is not a TestSuite.
        if (getParentTestSuite() == null) {
            return true;
        }
        return false;
    }

    /** Return the settings that are applied globally to this suite and all of
     *  its children
     */
    public TestGRSSettings getGRSSettings() {
        return reportingSettings.getGrsSettings();
    }

    public ReportingSettings getReportingSettings() {
        return reportingSettings;
    }

    /**
     * Implement query from ResourceElement.
     */
    public boolean isProject() {
        return false;
    }

    public abstract void writeXML(Writer out, WriteContext context) throws IOException;

    public EnvironmentConfiguration getEnvironmentConfig() {
        // Same root-owned pattern as the load test configuration: a nested test forwards up to the
        // root.
        TestSuite suite = getParentTestSuite();
        if (suite == null) {
            return environmentConfig;
        } 
        return suite.getEnvironmentConfig();
    }

    public void setEnvironmentConfig(EnvironmentConfiguration config) {
        TestSuite suite = getParentTestSuite();
        if (suite == null) {
            environmentConfig = config;
        } else {
            suite.setEnvironmentConfig(config);
        }
    }

    public EnvironmentConfiguration createEnvironmentConfig() {
        // Created lazily, and only on the root, which passes itself to the constructor.
        TestSuite suite = getParentTestSuite();
        if (suite == null) {
            if (environmentConfig == null) {
                environmentConfig = new EnvironmentConfiguration(this);
            }
            return environmentConfig;
        } else {
            return suite.createEnvironmentConfig();
        }
    }

    public void deleteEnvironmentConfig() { 
        // Clears only the field and leaves the environments tab alone; closeEnvironments hides the
        // tab first.
        TestSuite suite = getParentTestSuite();
        if (suite == null) {
            environmentConfig = null;
        } else {
            suite.deleteEnvironmentConfig();
        }
    }

    protected void toggleEnvironmentTab(boolean visible) {
        // Skipped under WebtoolApp.isELT(). Reads this object's own environmentConfig field
        // directly, without forwarding.
        if (!WebtoolApp.isELT()) {
            EnvironmentsTab tab = EnvironmentsTab.getTab();
            if (tab != null) {
                if (visible) {
                    tab.setConfiguration(environmentConfig);
                } else {
                    tab.setConfiguration(null);
                }
                tab.setVisible(visible);
            }
        }
    }

    public boolean supportsComboAttack() {
        return false;
    }

    public DebugAssets getDebugAssets() {
        return debugAssets;
    }

    /**
     * Returns true if response validation should be allowed, i.e. if the test
     * is stand alone asset without any references or Virtualize related.
     * @return true if response validation should be allowed.
     */
    public boolean allowResponseValidation() {
        FeatureNameStrategy fns = FeatureStrategy.getFeatureNameStrategy();
        // Validation is denied when the test is referenced, or when the feature strategy marks it
        // as a virtual asset or a provisioning action.
        return !(this.getIsReferenced() ||
               fns.isVirtualAsset(this) ||
               fns.isProvisioningAction(this));
    }

    /**
     * @return  an instance of the IToolInput wrapping this test
     */
    public IToolInput getToolInput() {
        // Returns a new wrapper on each call.
        return new ToolInputWrapper(this);
    }

    protected boolean isVirtualizeBaseLocation() {
        // The feature strategy decides: true for a virtual asset or a provisioning action.
        FeatureNameStrategy fns = FeatureStrategy.getFeatureNameStrategy();
        if (fns.isVirtualAsset(this) ||
            fns.isProvisioningAction(this)) {
            return true;
        } 
        return false;
    }
}
