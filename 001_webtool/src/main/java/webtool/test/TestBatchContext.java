/*
 * Holds the per-run state for executing a test or test suite, as a tree of contexts in which each
 * child points to its parent and shared resources live on the root context. The constructor
 * inherits option objects and test logic variables from the parent, registers copies of writable
 * data sources once on the root, and takes a flow-condition context from the suite's logic or
 * falls back to a default. The factory methods build a context, let the test add its data sources,
 * and attach an error output; createFromWithoutRefresh also shares the parent's context map,
 * result table and pen-test settings. Lookups of variables, virtual values, cookies, transports,
 * database connections and recorded variable usage go to the root through getTopTestBatchContext,
 * so every context in one tree sees the same values. Test-execution events go straight to
 * listeners, or through the nearest while-pass/fail condition context in the parent chain when
 * there is one.
 */
package webtool.test;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.data.DataRetrievedKey;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.MultiPosition;
import com.ellelia.db.DBConnectionProvider;
import com.ellelia.db.DbAccount;
import com.ellelia.db.DbSessionContext;
import com.ellelia.event.IterationDescriptionProvider;
import com.ellelia.event.TestIdentifierData;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchResultProvider;
import com.ellelia.tool.IScreenshotDetailProviderProvider;
import com.ellelia.tool.ScreenshotDetailProvider;
import com.ellelia.tool.TestSuiteVariableBatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.BrowserType;
import com.ellelia.util.BrowserVisibilityType;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;
import javax.swing.SwingUtilities;

import webtool.app.SOAPConstantsInterface;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.data.pentest.SingleIterableParameter;
import webtool.environment.Environment;
import webtool.environment.EnvironmentConfiguration;
import webtool.environment.EnvironmentVariable;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorOutputManager;
import webtool.errview.ErrorView;
import webtool.messaging.CookiePot;
import webtool.messaging.HTTPTransport;
import webtool.messaging.RequestResponsePerformanceData;
import webtool.messaging.SessionContext;
import webtool.security.test.SecurityOptions;
import webtool.test.cli.BrowserOptions;
import webtool.test.cli.DataSourceCliOptions;
import webtool.test.cli.DataSourceRowOptions;
import webtool.test.cli.ReportWriterSummary;
import webtool.test.cli.TestNameOptions;
import webtool.test.debug.LoadtestThroughputContext;
import webtool.test.execution.TestExecutionUtil;
import webtool.test.logic.DefaultFlowConditionContext;
import webtool.test.logic.FlowConditionContext;
import webtool.test.logic.TestDependencyLogic;
import webtool.test.logic.TestLogicVariable;
import webtool.test.logic.TestSuiteLogic;
import webtool.test.logic.WhilePassFailConditionContext;
import webtool.test.pentest.AttackValueProvider;
import webtool.tool.DefaultCustomBrowserType;
import webtool.util.LoadTestStatusIndicator;

public class TestBatchContext extends TopBatchContext implements DbSessionContext,
    ErrorOutputManager, IterationDescriptionProvider, SessionContext, SOAPConstantsInterface, TestSuiteVariableBatchContext, IScreenshotDetailProviderProvider {

    /**
     * Starting value of browserIterationCount, held until setBrowserIterationCount is called.
     */
    public static final int BROWSER_ITERATION_NOT_STARTED = -2;
    
    /**
     * Prefixes that getTestVariableUsedString puts on recorded entries to mark a read or a write;
     * NL_NULL is the text that addVirtualObject logs for a null object.
     */
    private static final String NL_GET = "get ";
    private static final String NL_SET = "set ";
    private static final String NL_NULL = "null";

    /**
     * The test this context runs; instanceof checks on it decide whether suite-only setup such as
     * writable data sources and suite flow logic applies.
     */
    private Test mTest;
    private ErrorView errorView;
    private boolean isDataSourceIterator;
    /**
     * Keyed by the test's structure string. Contexts made by createFromWithoutRefresh get the
     * parent's table itself, so a result recorded in a child can be read from the parent.
     */
    private Hashtable<String, Integer> testResult;
    /**
     * Per-context timing table; unlike testResult, it is never handed to child contexts.
     */
    private Hashtable<String, Long> times;
    /**
     * Exception stored for checkDataSourceException to rethrow; a child receives the parent's
     * reference only at creation, so a later set on the parent does not reach an existing child.
     */
    private DataSourceException dse;
    /**
     * Name-to-variable map. A child reuses its parent's map object, and the virtual-value methods
     * only consult the root's map.
     */
    private HashMap<String, TestLogicVariable> testLogicVariables;
    private HashMap<String, EnvironmentVariable> environmentVariables;
    /**
     * Suites whose variables have already been loaded into testLogicVariables, so each suite adds
     * its variables once per shared map.
     */
    private Vector<TestSuite> testLogicVariableTestSuites;
    /**
     * Never null after construction, because initFlowConditionContext falls back to a default
     * implementation.
     */
    private FlowConditionContext flowConditionContext;
    /**
     * Only the root context fills this map; every context reaches it through
     * getWritableDataSources.
     */
    private HashMap<String, DataSource> writableDataSources;
    /**
     * Option objects that initTestOptions copies by reference from the parent; when they are null,
     * shouldRun lets everything through and browser selection uses the suite settings alone.
     */
    private TestNameOptions testNameOptions;
    private DataSourceRowOptions dataSourceRowOptions;
    private BrowserOptions browserOptions;
    private Vector<TestBatchContextEventListener> eventListeners;
    /**
     * Null for the root; the upward walks in this class stop here.
     */
    private TestBatchContext parentTestBatchContext;
    /**
     * Per-context store behind putLocal and getLocal. The cookie, transport, performance and
     * database entries are kept in the root's map.
     */
    private TreeMap<String, Object> testBatchContextMap;
    
    /**
     * Only used when throughput debugging is switched on; see the measurement methods below.
     */
    private LoadtestThroughputContext loadtestThroughputContext = new LoadtestThroughputContext();
    
    private SingleIterableParameter penTestAttackParam;
    /**
     * Only the root's list receives entries. It is a synchronized list, but the check-then-add in
     * storeTestVariableValue and the read-and-clear in getTestVariablesUsed also lock on it so
     * that each stays atomic.
     */
    private final List<String> _testVariablesUsedList = Collections.synchronizedList(new Vector<String>());
    private AttackValueProvider attackValueProvider;
    private boolean penTesting;
    private boolean creatingRegressionControl;
    /**
     * Browser iteration counter read and written through the accessors below; it starts at
     * BROWSER_ITERATION_NOT_STARTED.
     */
    private int browserIterationCount = BROWSER_ITERATION_NOT_STARTED;
    private SecurityOptions securityOptions;
    private boolean captureAllTraffic;
    
    /**
     * Inherited by reference from the parent in initTestOptions, like the option objects.
     */
    private DataCollectionGovernor collectionGovernor;
    /**
     * Created lazily by getScreenshotDetailProvider.
     */
    private ScreenshotDetailProvider screenshotProvider;
    /**
     * When true, test logic variables are stored without copying, and getOutput skips its window
     * and console work.
     */
    private boolean virtualizeMode = false;


    /**
     * Does nothing unless throughput debugging is on, so callers can bracket work without checking
     * the flag themselves.
     */
    protected void beginTimeMeasurement(final String name, final String toolName) {
		if (LoadTestStatusIndicator.debugThroughtput()) {
			loadtestThroughputContext.beginTimeMeasurement(name, toolName);
		}
    }

    protected void endTimeMeasurement(final String name, final String toolName) {
		if (LoadTestStatusIndicator.debugThroughtput()) {
			loadtestThroughputContext.endTimeMeasurement(name, toolName);
		}
    }

    /**
     * Like the two methods above, only forwards to the throughput context when debugging is on.
     */
    public void finishRecordingTimeInfo() {
		if (LoadTestStatusIndicator.debugThroughtput()) {
			loadtestThroughputContext.finishRecordingTimeInfo();
		}
    }
    
    /**
     * The order of steps matters. The parent and virtualizeMode must be set before
     * initTestLogicVariables, which reads both. mTest must be set before the flow-condition and
     * data-source setup, which test its type. initWritableDataSources walks parentTestBatchContext
     * to find the root's map.
     */
    private TestBatchContext(Test test,TestBatchContext parent,boolean isIterator,boolean recursive,com.ellelia.reporting.Test rTest,boolean virtMode) {
        super(recursive,rTest);
        parentTestBatchContext = parent;
        mTest = test;
        isDataSourceIterator = isIterator;
        virtualizeMode = virtMode;
        testResult = new Hashtable<String, Integer>();
        times = new Hashtable<String, Long>();
        createContext();
        testBatchContextMap = new TreeMap<String, Object>();
        initTestLogicVariables(parent);
        initFlowConditionContext();
        initWritableDataSources(parent);
        initTestOptions(parent);
        initEnvironmentVariables(test,parent);
    }

    /**
     * Copies the parent's option references rather than cloning them, so a setter called later on
     * the parent does not reach children that already exist. A root context leaves them null.
     */
    private void initTestOptions(TestBatchContext parentTbc) {
        if (parentTbc != null) {
            testNameOptions = parentTbc.testNameOptions;
            dataSourceRowOptions = parentTbc.dataSourceRowOptions;
            browserOptions = parentTbc.browserOptions;
            securityOptions = parentTbc.securityOptions;
            captureAllTraffic = parentTbc.captureAllTraffic;
            collectionGovernor = parentTbc.collectionGovernor;
        }
    }

    /**
     * Recursive walk up the parent chain; a context with no parent is its own top.
     */
    private TestBatchContext getTopTestBatchContext() {
        if (parentTestBatchContext == null)
            return this;
        else
            return parentTestBatchContext.getTopTestBatchContext();
    }

    /**
     * Creates the map lazily on the root, so every context in the tree reads and writes the same
     * map.
     */
    private HashMap<String, DataSource> getWritableDataSources() {
        TestBatchContext top = getTopTestBatchContext();
        if (top.writableDataSources == null)
            top.writableDataSources = new HashMap<String, DataSource>();
        return top.writableDataSources;
    }

    /**
     * For a suite, each data source accepted by shouldAddDataSource is registered on the root
     * under its name as a CopyUtil copy. A name already present is left alone, so the outermost
     * suite that registers a name keeps it. A test that is not a suite registers nothing.
     */
    private void initWritableDataSources(TestBatchContext parentTbc) {
        HashMap<String, DataSource> writableDataSources = getWritableDataSources();
        // Force the top context to use new copies of the writable data sources,
        // but only if these contexts are initialized with "mtest" as a TestSuite.
        if (mTest instanceof TestSuite) {
            DataSource ds;
            DataSource copy;
            Iterator<DataSource> it = ((TestSuite) mTest).getDataSources();
            while (it.hasNext()) {
                ds = it.next();
                if (shouldAddDataSource(ds) && writableDataSources.get(ds.getName()) == null) {
                    copy = null;
                    try {
                        copy = (DataSource) CopyUtil.copy(ds);
                    } catch (CopyFailedException cfe) {
                        // If copying fails, the suite's own data source object is registered
                        // instead and the failure is only logged.
                        copy = ds;
                        Logger.getLogger().warn(cfe.getMessage());
                    }
                    writableDataSources.put(copy.getName(), copy);
                }
            }// next ds
        }
    }

    /**
     * Writable type 2 is always registered; type 1 only when load testing runs in setup-per-user
     * mode.
     */
    private boolean shouldAddDataSource(DataSource ds) {
        return ds.isWritableType(2)
                || (ds.isWritableType(1) && shouldAddSetupType());
    }

    private boolean shouldAddSetupType() {
        return LoadTestStatusIndicator.isLoadTesting()
                && LoadTestStatusIndicator.isSetupPerUserMode();
    }

    /**
     * Takes the flow-condition context from the suite's batch-execution logic when there is one;
     * otherwise, or for a non-suite test, installs DefaultFlowConditionContext so that keepRunning
     * and ran never see null.
     */
    private void initFlowConditionContext() {
        if (mTest instanceof TestSuite) {
            TestSuiteLogic tsLogic = ((TestSuite)mTest).getTestSuiteLogicForBatchExecution();
            if (tsLogic != null) {
                flowConditionContext = tsLogic.getFlowConditionContext();
            }
        }
        if (flowConditionContext == null) {
            flowConditionContext = new DefaultFlowConditionContext();
        }
    }

    /**
     * Builds the chain from this context's suite up to the top suite on a stack, then pops it so
     * the outermost suite is processed first. A variable is stored when its name is new or when it
     * uses a local value. For example, if the outer suite defines x and the inner suite also
     * defines x, the outer one stays unless the inner one's useLocalValue is true, in which case
     * the inner one replaces it.
     */
    private void initTestLogicVariables(TestBatchContext parentTbc) {
        TestSuite ts = getTestSuite();
        // A child whose parent already has a map shares that map and the list of processed suites
        // instead of starting empty.
        if (parentTbc != null && parentTbc.testLogicVariables != null) {
            testLogicVariables = parentTbc.testLogicVariables;
            testLogicVariableTestSuites = parentTbc.testLogicVariableTestSuites;
        } else {
            testLogicVariables = new HashMap<String, TestLogicVariable>();
            testLogicVariableTestSuites = new Vector<TestSuite>();
        }
        Stack<TestSuite> stack = new Stack<TestSuite>();
        while (ts != null) {
            stack.push(ts);
            ts = ts.getParentTestSuite();
        }
        while (!stack.isEmpty()) {
            TestSuite topFirst = (TestSuite) stack.pop();
            // Suites already processed into a shared map, for example by the parent context, are
            // skipped, so their definitions do not override values set at run time.
            if (!testLogicVariableTestSuites.contains(topFirst)) {
                testLogicVariableTestSuites.add(topFirst);
                List<TestLogicVariable> v = topFirst.getTestLogicVariables();
                if (v != null) {
                    for (TestLogicVariable variable : v) {
                        try {
                            if (variable != null
                                    && (variable.useLocalValue() || testLogicVariables.get(variable
                                            .getName()) == null)) {
                                if (virtualizeMode == false) {
                                   // Outside virtualize mode the map holds the result of
                                   // CopyUtil.copy rather than the suite's own variable object.
                                   variable = (TestLogicVariable) CopyUtil.copy(variable);
                                }
                                testLogicVariables.put(variable.getName(), variable);
                            }
                        } catch (CopyFailedException cfe) {
                            Logger.getLogger().warn(cfe.getMessage());
                        }
                    }// next variable
                }
            }
        }
    }

    /**
     * Fills a fresh per-context map from the active environment of the test's configuration, keyed
     * by variable name; a later variable with a duplicate name overwrites the earlier one. With no
     * configuration or no active environment the map stays empty.
     */
    private void initEnvironmentVariables(Test test,TestBatchContext parentTbc) {
        environmentVariables = new HashMap<String, EnvironmentVariable>();
        EnvironmentConfiguration config = test.getEnvironmentConfig();
        if (config != null) {
            Environment active = config.getActiveEnvironment();
            if (active != null) {
                Iterator<EnvironmentVariable> it = active.getVariables().iterator();
                while (it.hasNext()) {
                    EnvironmentVariable variable = (EnvironmentVariable) it.next();
                    environmentVariables.put(variable.getName(), variable);
                }
                return;
            }
        }
    }

    /**
     * Creates a root context: no parent, not recursive, no reporting test and virtualize mode off.
     * Passing null to setOutput makes it build a new TestSuiteErrorView named after the top suite.
     */
    public static TestBatchContext createWithoutRefresh(Test test,boolean isIterator) {
        TestBatchContext tbc = new TestBatchContext(test,null,isIterator,false,null,false);
        configureUsingAllDataSources(test, tbc);
        test.addDataSources(tbc);
        tbc.setOutput(null);
        return tbc;
    }
    
    /**
     * Marks the context as using all data sources when the test is a suite that runs its subgroups
     * as a group.
     */
    private static void configureUsingAllDataSources(Test test, TestBatchContext tbc) {
        if (test instanceof TestSuite) {
            TestSuite suite = (TestSuite)test;
            if (suite.runSubGroupsAsGroup()) {
                tbc.setUsingAllDataSources(true);
            }
        }
    }
    
    /**
     * Shared builder for child contexts. After the test adds its data sources, a usable that is a
     * DataSourceUser adds its own; the error output is attached last.
     */
    private static TestBatchContext createWithoutRefresh(Test test,TestBatchContext parent,Usable usable,boolean isRecursive,boolean isIterator,
        com.ellelia.reporting.Test rTest,ErrorOutput output,boolean virtualizeMode) {
        
        TestBatchContext tbc = new TestBatchContext(test,parent,isIterator,isRecursive,rTest,virtualizeMode);
        configureUsingAllDataSources(test, tbc);
        test.addDataSources(tbc);
        if (usable instanceof DataSourceUser)
            ((DataSourceUser)usable).addDataSources(tbc);
        tbc.setOutput(output);
        return tbc;
    }

    public static TestBatchContext createFromWithoutRefresh(TestBatchContext parent,Test test,boolean isIterator) {
        return createFromWithoutRefresh(parent, test, isIterator, false);       
    }
    
    /**
     * Passes the parent's reporting test and error view to the builder, then after construction
     * shares further parent state. When there is no parent, the result behaves like a root with a
     * new error view.
     */
    public static TestBatchContext createFromWithoutRefresh(TestBatchContext parent,Test test,boolean isIterator
            ,boolean isVirtualizeMode) {
        com.ellelia.reporting.Test rTest = null;
        ErrorOutput output = null;
        if (parent != null) {
            rTest = parent.getTest();
            output = parent.errorView;
        }
        TestBatchContext ret = createWithoutRefresh(test,parent,null,false,isIterator,rTest,output,isVirtualizeMode);

        if (parent != null) {
            // getVirtualDataSourceValues resolves to the root's values, so the child starts with
            // the tree's current virtual values.
            ret.setVirtualValues(parent.getVirtualDataSourceValues());
            if (parent.contextMap == null) {
                Logger.getLogger().warnTrace("This should not be null!!!");
            }
            // The map object itself is shared, so entries added through putAllContextMap on either
            // context are seen by both.
            ret.contextMap = parent.contextMap;
            ret.testResult = parent.testResult;
            ret.dse = parent.dse;
            // Position values are only passed down when the parent iterates all data sources as a
            // group.
            if (parent.isUsingAllDataSources()) {
                parent.copyPositionValues(ret);
            }
            ret.penTestAttackParam = parent.penTestAttackParam;
            ret.attackValueProvider = parent.attackValueProvider;
            ret.penTesting = parent.penTesting;
            ret.creatingRegressionControl = parent.creatingRegressionControl;
        }
        // Suites marked to run concurrently get multi-thread support on the new context.
        if (test instanceof TestSuite && ((TestSuite)test).getRunConcurrently()) {
            ret.setSupportMultipleThreads(true);
        }
        return ret;
    }
    
    /**
     * Apart from returning the view, this has side effects on each call: outside load testing and
     * virtualize mode it registers the view with the ResultWindowManager feature, if present, and,
     * when the app console is shown, queues console.showResults on the Swing event thread through
     * invokeLater.
     */
    public final ErrorOutput getOutput() {
        if (!LoadTestStatusIndicator.isLoadTesting() && !virtualizeMode) {
            ResultWindowManager manager = (ResultWindowManager) AppFeatureProvider
                    .getAppFeature(ResultWindowManager.class);
            if (manager != null) {
                manager.addWindow(mTest.getTopTestSuite(), errorView);
            }
            if (App.showAppConsole()) {
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            Console console = WebtoolApp.getWebtoolApp().getConsole();
                            if (console != null) {
                                console.showResults(errorView);
                            }
                        }
                    });
            }
        }
        return errorView;
    }

    /**
     * Returns true only when the argument is an ErrorView, which is then reused. Any other value,
     * null included, leaves a new TestSuiteErrorView named after the top suite and returns false.
     */
    public final boolean setOutput(ErrorOutput output) {
        boolean ret = false;
        if (output instanceof ErrorView) {
            errorView = (ErrorView) output;
            ret = true;
        } else {
            errorView = new TestSuiteErrorView(getErrorOutputName());
        }
        return ret;
    }

    public boolean isDataSourceIterator() {
        return isDataSourceIterator;
    }

    /**
     * Empty string when the test has no top suite.
     */
    private String getErrorOutputName() {
        String ret = "";
        TestSuite tts = mTest.getTopTestSuite();
        if (tts != null)
            ret = tts.getErrorOutputName();
        return ret;
    }

    public Test getBatchTest() {
        return mTest;
    }

    /**
     * Stored under the test's structure string, so two test objects with the same structure share
     * one entry and the later put wins.
     */
    public void addTestResult(Test test,Integer result) {
        testResult.put(test.getTestStructure(),result);
    }

    /**
     * Returns null, with a warning logged, when no result was recorded for the test's structure
     * string.
     */
    public Integer getTestResult(Test test) {
        Integer ret = testResult.get(test.getTestStructure());
        if (ret == null) {
            String NL_MSG = "Could not find result for ";
            Logger.getLogger().warn(NL_MSG + test.getTestStructure());
        }
        return ret;
    }
  
	/**
	 * Uses the type of the batch test's parent suite, not of the test itself; null when there is
	 * no test or no parent suite.
	 */
	@Override
	public String getTestType() {
		Test test = this.getBatchTest();
		if (null != test) {
			TestSuite suite = test.getParentTestSuite();
			if (null != suite) {
				return suite.getTestType();
			}
		}
		return null;
	}

    public void addTime(String key,Long val) {
        times.put(key,val);
    }

    /**
     * Returns null, with a warning logged, when no time was stored under the key.
     */
    public Long getTime(String key) {
        Long ret = times.get(key);
        if (ret == null) {
            String NL_MSG = "Could not find time for ";
            Logger.getLogger().warn(NL_MSG + key);
        }
        return ret;
    }

    public void setDataSourceException(DataSourceException dse) {
        this.dse = dse;
    }

    public DataSourceException getDataSourceException() {
        return dse;
    }

    /**
     * Rethrows the same stored exception object on every call until setDataSourceException
     * replaces or clears it.
     */
    void checkDataSourceException() throws DataSourceException {
        if (dse != null)
            throw dse;
    }
    
    /**
     * Null keys are dropped, because the TreeMap uses natural key ordering and would throw
     * NullPointerException on them.
     */
    public void putLocal(String key,Object value) {
        if (key != null)
            testBatchContextMap.put(key,value);
    }
    
    public Object getLocal(String key) {
        return testBatchContextMap.get(key);
    }

    public TestLogicVariable getVariable(String key) {
        return testLogicVariables.get(key);
    }
    
    public EnvironmentVariable getEnvironmentVariable(Object key) {
        return (EnvironmentVariable)environmentVariables.get(key);
    }

    /**
     * Both flow methods delegate to the flow-condition context and pass this context along, so the
     * condition can read its variables.
     */
    public boolean keepRunning(TestSummary testSummary) {
        return flowConditionContext.keepRunning(this,testSummary);
    }

    public void ran(TestSummary testSummary) {
        flowConditionContext.ran(this,testSummary);
    }
    
    public final FlowConditionContext.ConditionMetStatus getSuccessIndicatingConditionMetStatus() {
        return flowConditionContext.getSuccessIndicatingConditionMetStatus();
    }

    /**
     * Always reads the root's map; returns null when no data source was registered under that
     * name.
     */
    public DataSource getWritableDataSource(String dataSourceName) {
        DataSource ret = null;
        HashMap<String, DataSource> writableDataSources = getWritableDataSources();
        if (writableDataSources != null) {
            ret = (DataSource) writableDataSources.get(dataSourceName);
        }
        return ret;
    }

    /**
     * Among the root's writable data sources of type 3 or 2, resets only the first one whose name
     * matches, then stops. A reset failure is logged and not thrown.
     */
    public void resetStandardModeWritableDataSource(String name) {
        HashMap<String, DataSource> writableDataSources = getWritableDataSources();
        if (writableDataSources == null)
            return;
        Iterator<DataSource> it = writableDataSources.values().iterator();
        DataSource ds;
        while (it.hasNext()) {
            ds = (DataSource) it.next();
            if ((ds.isWritableType(3) || ds
                    .isWritableType(2))
                    && (StringUtil.equals(name, ds.getName()))) {
                try {
                    ds.resetData();
                } catch (DataSourceException dse) {
                    Logger.getLogger().warn(dse.getMessage());
                }
                break;
            }
        }// next
    }
    
    /**
     * Resets the root's copy only when its writable mode is 2; an unknown name does nothing.
     */
    public void resetStandardOverwriteModeWritableDataSource(String name) {
        DataSource ds = getWritableDataSource(name);
        if (ds != null && ds.isWritableMode(2)) {
            try {
                ds.resetData();
            } catch (DataSourceException dse) {
                Logger.getLogger().warn(dse.getMessage());
            }
        }
    }
    
    /**
     * When the root's copy is in writable mode 3, resets it and then the given data source. If the
     * first reset throws, the second is skipped and the error is logged.
     */
    public void resetStandardAppendModeWritableDataSource(DataSource ds) {
        DataSource wds = getWritableDataSource(ds.getName());
        if (wds != null && wds.isWritableMode(3)) {
            try {
                wds.resetData();
                ds.resetData();
            } catch (DataSourceException e) {
                Logger.getLogger().warn(e);
            }
        }
    }

    /**
     * With no test name options, every test runs.
     */
    final protected boolean shouldRun(Test test) {
        boolean ret = true; // Default if no options.
        if (testNameOptions != null) // Test names always take precedence.
            ret = testNameOptions.shouldRun(test);
        return ret;
    }

    /**
     * Gathers the global row options and the options given for this test's name. When both exist,
     * a position runs if either set matches it; when only one exists, that set decides; when
     * neither exists, everything runs. For example, with global row 3 and test-specific row 5,
     * positions at rows 3 and 5 run and row 7 does not.
     */
    final public boolean shouldRun(MultiPosition position) {
        Vector<DataSourceCliOptions> globalDataSourceOptions = null;
        Vector<DataSourceCliOptions> testDataSourceOptions = null;
        if (dataSourceRowOptions != null) {
            globalDataSourceOptions = dataSourceRowOptions.getDataSourceOptions();
        }
        if (testNameOptions != null) {
            testDataSourceOptions = testNameOptions.getDataSourceOptions(mTest.getName());
        }
        boolean ret = true;
        if (testDataSourceOptions != null && globalDataSourceOptions != null) {
            ret = hasPosition(testDataSourceOptions.iterator(), position)
                    || hasPosition(globalDataSourceOptions.iterator(), position);
        } else if (testDataSourceOptions != null) {
            ret = hasPosition(testDataSourceOptions.iterator(), position);
        } else if (globalDataSourceOptions != null) {
            ret = hasPosition(globalDataSourceOptions.iterator(), position);
        }
        return ret;
    }

    /**
     * An option without a data source name matches its row in any data source of the position; a
     * named option matches that data source only. An empty iterator gives false.
     */
    private boolean hasPosition(Iterator<DataSourceCliOptions> it, MultiPosition position) {
        while (it.hasNext()) {
            DataSourceCliOptions dso = (DataSourceCliOptions) it.next();
            if (dso.getName() == null) {
                // A data source name wasn't specified.
                if (position.hasPosition(dso.getRow()))
                    return true;
            } else {
                // A data source name was specified.
                if (position.hasPosition(dso.getName(), dso.getRow()))
                    return true;
            }
        }
        return false;
    }

    public void setTestNameOptions(TestNameOptions testNameOptions) {
        this.testNameOptions = testNameOptions;
    }

    public void setDataSourceRowOptions(DataSourceRowOptions dataSourceRowOptions) {
        this.dataSourceRowOptions = dataSourceRowOptions;
    }

    public void setBrowserOptions(BrowserOptions browserOptions) {
        this.browserOptions = browserOptions;
    }
    
    public void setSecurityOptions(SecurityOptions securityOptions) {
        this.securityOptions = securityOptions;
    }

    public SecurityOptions getSecurityOptions() {
        return securityOptions;
    }

    /**
     * Records success or failure under the test's structure string; see addTestResult.
     */
    void logTestResult(Test test, boolean success) {
        if (success) {
            addTestResult(test, TestDependencyLogic.SUCCESS);
        } else {
            addTestResult(test, TestDependencyLogic.FAILURE);
        }
    }
    
    public void logTestSkippedResult(Test test) {
        addTestResult(test, TestDependencyLogic.SKIPPED);
    }

    /**
     * This and the other errorView helpers below do nothing unless the view is a
     * TestSuiteErrorView.
     */
    void complete(boolean canceled) {
        if (errorView instanceof TestSuiteErrorView) {
            ((TestSuiteErrorView) errorView).complete(canceled);
        }
    }

    void setReportWriterSummary(ReportWriterSummary reportWriterSummary) {
        if (errorView instanceof TestSuiteErrorView) {
            ((TestSuiteErrorView) errorView).setReportWriterSummary(reportWriterSummary);
        }
    }
    
    /**
     * Walks iteratively to the root and reports whether the root context runs a suite.
     */
    boolean originateFromTestSuite() {
        TestBatchContext current = this;
        while (current.parentTestBatchContext != null) {
            current = current.parentTestBatchContext;
        }
        return current.getBatchTest() instanceof TestSuite;
    }

    void setRootTestSummary(TestSummary testSummary) {
        if (errorView instanceof TestSuiteErrorView) {
            ((TestSuiteErrorView) errorView).setRootTestSummary(testSummary);
        }
    }

    /**
     * Resolves the top through the superclass's getTopBatchContext. At the top, the variable is
     * read from this context's own map and its value computed against this context; null when the
     * name is unknown.
     */
    public String getTestLogicVariableValue(String key) {
        String ret = null;
        TopBatchContext top = getTopBatchContext();
        if (top == this) {
            TestLogicVariable var = getVariable(key);
            if (var != null)
                ret = var.getValue(this);
        } else {
            ret = top.getTestLogicVariableValue(key);
        }
        return ret;
    }
    
    /**
     * Reads this context's own environment map, which is never inherited from a parent; null for
     * unknown names.
     */
    public String getEnvironmentVariableValue(String key) {
        String ret = null;
        EnvironmentVariable var = getEnvironmentVariable(key);
        if (var != null)
            ret = var.getValue();
        return ret;
    }

    /**
     * The vector is created on the first add, so getTestBatchContextEventListeners returns null
     * until then. Adding the same listener twice makes it fire twice.
     */
    public void addTestBatchContextEventListener(TestBatchContextEventListener listener) {
        if (eventListeners == null)
            eventListeners = new Vector<TestBatchContextEventListener>();
        eventListeners.add(listener);
    }

    public Vector<TestBatchContextEventListener> getTestBatchContextEventListeners() {
        return eventListeners;
    }

    /**
     * Notifies the registered listeners that the test is complete.
     * 
     * @throws InterruptedException
     *             Thrown if the thread is interrupted while notifying listeners.
     */
    public void fireTestComplete() throws InterruptedException {
        // Listeners are called in registration order; an exception from one stops the remaining
        // ones.
        if (eventListeners != null) {
            Iterator<TestBatchContextEventListener> it = eventListeners.iterator();
            while (it.hasNext()) {
                ((TestBatchContextEventListener) it.next()).onTestComplete(this);
            }
        }
    }

    public TestBatchContext getParentTestBatchContext() {
        return parentTestBatchContext;
    }
    
    /**
     * Propagates upward one level at a time, so fatal errors climb through consecutive grouped
     * suites and stop at the first context whose test is not a grouped suite or has no parent.
     */
    public void setHasFatalErrors() {
        super.setHasFatalErrors();
        if (mTest instanceof TestSuite) {
            TestSuite suite = (TestSuite)mTest;
            if (suite.runSubGroupsAsGroup() && parentTestBatchContext != null) {
                // We want to notify others that a test below this point had fatal errors.
                parentTestBatchContext.setHasFatalErrors();
            }
        }
    }

    /**
     * At the root, a test logic variable of the same name takes precedence over the virtual data
     * source column; other contexts forward the lookup to the root.
     */
    public String getVirtualValue(String columnName,BatchContext batchContext) {
        String ret = null;
        TestBatchContext top = getTopTestBatchContext();
        if (top == this) {
            // Only new batch context (created from the root-level test) can hold
            // an instance of a TestLogicVariabe.
            TestLogicVariable variable = (TestLogicVariable) getVariable(columnName);
            if (variable != null)
                ret = variable.getValue(batchContext);
            else
                ret = super.getVirtualValue(columnName,batchContext);
        } else {
            ret = top.getVirtualValue(columnName,batchContext);
        }
        return ret;
    }
    
    /**
     * Records the object's class name, or "null", as a set entry in the root's usage list, then
     * stores the object through the superclass on this context.
     */
    public void addVirtualObject(String columnName,Object object) {
        String value = (object != null) ? object.getClass().toString() : NL_NULL;
        logTestVariableValue(columnName,value,false);
        super.addVirtualObject(columnName,object);
    }
    
    /**
     * At the root, a matching test logic variable takes the value, and that write is neither
     * logged here nor stored as a virtual value. Otherwise the write is logged as a set and
     * stored. Non-root contexts forward to the root.
     */
    public void addVirtualValue(String columnName,String value) {
        TestBatchContext top = getTopTestBatchContext();
        if (top == this) {
            // Only new batch context (created from the root-level test) can hold
            // an instance of a TestLogicVariabe.
            TestLogicVariable variable = (TestLogicVariable) getVariable(columnName);
            if (variable != null) {
                variable.setValue(value, this);
            } else {
                logTestVariableValue(columnName, value, false);
                super.addVirtualValue(columnName, value);
            }
        } else {
            top.addVirtualValue(columnName, value);
        }
    }
    
    /**
     * Always the root's values, so every context in a tree reports the same map.
     */
    public Map<String, String> getVirtualDataSourceValues() {
        TestBatchContext top = getTopTestBatchContext();
        Map<String, String> ret = null;
        if (top == this) {
            ret = super.getVirtualDataSourceValues();
        } else {
            ret = top.getVirtualDataSourceValues();
        }
        return ret;
    }
    
    /**
     * Cookies, the SSL socket factory, both HTTP transports and performance data are kept under
     * fixed keys in the root's local map, so every context in one tree shares a single instance of
     * each.
     */
    public CookiePot getCookies() {
        TestBatchContext topTbc = getTopTestBatchContext();
        return (CookiePot)topTbc.getLocal("COOKIE_POT_KEY");
    }
    
    public void putCookies(CookiePot cookies) {
        TestBatchContext topTbc = getTopTestBatchContext();
        topTbc.putLocal("COOKIE_POT_KEY", cookies);
    }

    public SSLSocketFactory getSSLSocketFactory() {
        TestBatchContext topTbc = getTopTestBatchContext();
        return (SSLSocketFactory)topTbc.getLocal("SSL_SOCKET_FACTORY_KEY");
    }
    
    public void putSSLSocketFactory(SSLSocketFactory socketFactory) {
        TestBatchContext topTbc = getTopTestBatchContext();
        topTbc.putLocal("SSL_SOCKET_FACTORY_KEY", socketFactory);
    }
    
    /**
     * HTTP 1.0 and 1.1 transports are kept under separate keys and can coexist.
     */
    public HTTPTransport getHTTPTransport10() {
        TestBatchContext topTbc = getTopTestBatchContext();
        return (HTTPTransport)topTbc.getLocal("HTTP_TRANSPORT_10_KEY");
    }
    
    public void putHTTPTransport10(HTTPTransport httpTransport) {
        TestBatchContext topTbc = getTopTestBatchContext();
        topTbc.putLocal("HTTP_TRANSPORT_10_KEY", httpTransport);
    }
    
    public HTTPTransport getHTTPTransport11() {
        TestBatchContext topTbc = getTopTestBatchContext();
        return (HTTPTransport)topTbc.getLocal("HTTP_TRANSPORT_11_KEY");
    }
    
    public void putHTTPTransport11(HTTPTransport httpTransport) {
        TestBatchContext topTbc = getTopTestBatchContext();
        topTbc.putLocal("HTTP_TRANSPORT_11_KEY", httpTransport);
    }
    
    public List<? extends RequestResponsePerformanceData> getPerformanceDataSet() {
        TestBatchContext topTbc = getTopTestBatchContext();
        return (List<? extends RequestResponsePerformanceData>) topTbc.getLocal("PERFORMANCE_DATA_KEY");
    }
    
    public void setPerformanceDataSet(List<? extends RequestResponsePerformanceData> data) {
        TestBatchContext topTbc = getTopTestBatchContext();
        topTbc.putLocal("PERFORMANCE_DATA_KEY", data);
    }
    
    /**
     * Creates and stores the account-to-provider map on the root the first time it is needed.
     */
    private HashMap<DbAccount, DBConnectionProvider> getDbConnectionProviderMap() {
        TestBatchContext topTbc = getTopTestBatchContext();
        HashMap<DbAccount, DBConnectionProvider> ret = (HashMap<DbAccount, DBConnectionProvider>) topTbc
                .getLocal("DB_CONNECTION_PROVIDER_KEY");
        if (ret == null) {
            ret = new HashMap<DbAccount, DBConnectionProvider>();
            topTbc.putLocal("DB_CONNECTION_PROVIDER_KEY", ret);
        }
        return ret;
    }
    
    public DBConnectionProvider getDbConnectionProvider(DbAccount account) {
        return (DBConnectionProvider) getDbConnectionProviderMap().get(account);
    }
    
    public void setDbConnectionProvider(DbAccount account, DBConnectionProvider provider) {
        getDbConnectionProviderMap().put(account, provider);
    }
    
    /**
     * Closes the HTTP transports first, then the JDBC providers.
     */
    public void closeResources() {
      closeHttpKeepAliveConnections();
      closeJdbcConnections();
    }
    
    /**
     * Each open transport is closed and then its entry cleared, so the next get returns null and a
     * new transport can be stored.
     */
    private void closeHttpKeepAliveConnections() {
        HTTPTransport httpTransport = getHTTPTransport10();
        if (httpTransport != null) {
            httpTransport.close();
            putHTTPTransport10(null);
        }
        httpTransport = getHTTPTransport11();
        if (httpTransport != null) {
            httpTransport.close();
            putHTTPTransport11(null);
        }
    }
    
    /**
     * Closes every registered provider but leaves the entries in the map. An SQLException is
     * logged and the loop goes on with the next provider.
     */
    private void closeJdbcConnections() {
        HashMap<DbAccount, DBConnectionProvider> dbMap = getDbConnectionProviderMap();
        if (dbMap != null) {
            Collection<DBConnectionProvider> providers = dbMap.values();
            Iterator<DBConnectionProvider> it = providers.iterator();
            while (it.hasNext()) {
                Logger.getLogger().debug("closing JDBC connection");
                DBConnectionProvider provider = it.next();
                try {
                    provider.closeConnection();
                } catch (SQLException e) {
                    Logger.getLogger().warnTrace(e);
                }
            }
        }
    }
    
    public BrowserType getTestSpecificBrowserType() {
        return getTestSpecificBrowserType(getTestSuite(), this);
    }
    
     /**
      * Without runtime browser options on the suite, the result is FIREFOX. Otherwise the suite's
      * value is used, unless the command-line browser, with IE removed off Windows, is set: then
      * either the common types of both, when the suite runs in specified browsers only, or the
      * command-line browser alone is chosen.
      */
     public static BrowserType getTestSpecificBrowserType(TestSuite suite,TestBatchContext context) {
        BrowserType ret = BrowserType.FIREFOX;
        DefaultCustomBrowserType browserTypeOptions = getRuntimeBrowserType(suite);
        if (browserTypeOptions != null) {
            BrowserType configurationBrowser = BrowserType.NONE;
            if (context.browserOptions != null) {
                configurationBrowser = context.browserOptions.getBrowserType();
            }
            if (!FileUtil.usingWindows()) {
                configurationBrowser = configurationBrowser.remove(BrowserType.IE);
            }
            ret = browserTypeOptions.getValue();
            if (configurationBrowser != BrowserType.NONE) {
                if (browserTypeOptions.getRunInSpecifiedBrowserOnly()) {
                    ret = ret.getCommonBrowserTypes(configurationBrowser);
                } else { // Use only the configured browser
                    ret = configurationBrowser;
                }
            }
            // Load testing runs in a single browser only.
            if (ret.getBrowserCount() > 1 && (LoadTestStatusIndicator.isLoadTesting() || LoadTestStatusIndicator.isLoadTestingTestMode())) {
                ret = BrowserType.FIREFOX;
            }
        }
        return ret;
    }
    
     /**
      * NONE when no browser options were given.
      */
     public BrowserVisibilityType getBrowserVisibliityType() {
         BrowserVisibilityType ret = BrowserVisibilityType.NONE;
         if (browserOptions != null) {
             ret = browserOptions.getBrowserVisibilityType();
         }
         return ret;
     }
     
    /**
     * Returns null when there is no suite or it has no browser testing options.
     */
    private static DefaultCustomBrowserType getRuntimeBrowserType(TestSuite suite) {
        DefaultCustomBrowserType browserTypeOptions = null;
        if (suite != null) {
            TestSuiteBrowserTestingOptions suiteBrowserOptions = suite.getBrowserTestingOptions();
            if (suiteBrowserOptions != null) {
                browserTypeOptions = suiteBrowserOptions.getRuntimeDefaultCustomBrowserType();
            }
        }
        return browserTypeOptions;
    }
    
    /**
     * True when the resolved browser type covers more than one browser.
     */
    public boolean useMultipleBrowsers() {
        if (getTestSpecificBrowserType().getBrowserCount() > 1) {
            return true;
        } else {
            return false;
        }
    }
  
    /**
     * Builds the localized "test.logic" label, then "(name=value, ...)" for each variable defined
     * in the suite hierarchy that this context's map holds and that some suite logic in the chain
     * uses. Values are computed against this context. For example, with x=1 and y=2, the result is
     * the label followed by " (x=1, y=2)", in map iteration order. The result is null when nothing
     * qualifies.
     */
    public String getTestLogicVariableString() {
        String ret = null;
        TestSuite suite = getTestSuite();
        if (suite != null) {
            Map<String, TestLogicVariable> suiteVariables = suite.getAllTestLogicVariables();
            if (suiteVariables != null) {
                for (TestLogicVariable suiteVariable : suiteVariables.values()) {
                    // Include only variables that are actually used by the logic of this
                    // test suite or one of its parent test suites.
                    if (variableUsedByTestSuiteLogic(suiteVariable, suite)) {
                        TestLogicVariable var = (TestLogicVariable)testLogicVariables.get(suiteVariable.getName());
                        if (var != null) { 
                            String name = var.getName();       
                            if (ret != null) {
                                ret = ret + ", ";		    
                            } else {
                                ret = WebtoolConstants.get("test.logic");
                                ret = ret + " (";
                            }
                            ret = ret + name + "=" + var.getValue(this);
                        }
                    }
                } // next suiteVariable
                if (ret != null) {
                    ret = ret + ")";
                }
                return ret;
            }
        }
        return ret;
    }
    
    /**
     * ORs the check over this suite and all its ancestors without stopping early; true if any
     * suite's logic uses the variable.
     */
    private boolean variableUsedByTestSuiteLogic(TestLogicVariable var, TestSuite suite) {
        boolean ret = false;
        while (suite != null) {
            TestSuiteLogic logic = suite.getTestSuiteLogic();
            ret |= (logic != null) && logic.usesVariable(var);
            suite = suite.getParentTestSuite();
        }

        return ret;
    }
    
    /**
     * Returns null when this context has no suite.
     */
    public Context getTopTestSuiteContext() {
        TestSuite suite = getTestSuite();
        if (suite != null) {
            return suite.getTopTestSuite();
        } else {
            return suite;
        }
    }
    
    /**
     * A suite is used as is, and a tool test maps to its parent suite; any other test type gives
     * null.
     */
    private TestSuite getTestSuite() {
        TestSuite suite = null;
        if (mTest instanceof TestSuite) {
            suite = (TestSuite)mTest;        
        } else if (mTest instanceof ToolTest) {
            suite = mTest.getParentTestSuite();
        }
        return suite;
    }
    
    public SingleIterableParameter getPenTestAttackParam() {
        return penTestAttackParam;
    }
    
    public void setPenTestAttackParam(SingleIterableParameter attackParam) {
        penTestAttackParam = attackParam;
    }
    
    public boolean isPenTestAttackAvailable() {
        if (penTestAttackParam != null) {
            return true;
        }
        return false;
    }
    
    public boolean isPenTesting() {
        return penTesting;  
    }
    
    public void setPenTesting(boolean penTesting) {
        this.penTesting = penTesting;
    }
    
    public boolean isCreatingRegressionControl() {
        return creatingRegressionControl;
    }
    
    public void setCreatingRegressionControl(boolean creatingRegressionControl) {
        this.creatingRegressionControl = creatingRegressionControl;
    }
    
    /**
     * Returns an attack value only when the argument equals the current attack parameter. If the
     * provider is missing, an error is logged and null is returned.
     */
    public String getPenTestAttackValue(Object arg) {
        String attackValue = null;
        if (isPenTestAttackAvailable() && Util.equals(penTestAttackParam, arg)) {
            if (attackValueProvider != null) {
                attackValue = attackValueProvider.getAttackValue(this);
            } else {
                String NL_ERROR = "Should not be null!";
                Logger.getLogger().error(NL_ERROR);
            }          
        }
        return attackValue;
    }
    
    /**
     * Stores the entry in the root's list, whichever context records it.
     */
    public void logTestVariableValue(String name, String value, boolean get) {
        TestBatchContext topTbc = getTopTestBatchContext();
        topTbc.storeTestVariableValue(name, value, get);
    }
    
    /**
     * Keeps entries unique by their full text, so "get x=1" and "set x=1" are separate entries, as
     * are the same name with two different values.
     */
    private void storeTestVariableValue(String name, String value, boolean get) {
        String used = getTestVariableUsedString(name, value, get);
        synchronized (_testVariablesUsedList) {
            if (!_testVariablesUsedList.contains(used)) {
                _testVariablesUsedList.add(used);
            }
        }
    }
    
    /**
     * For example, get=true with name "user" and value "bob" gives "get user=bob"; a null value
     * appends "null".
     */
    private String getTestVariableUsedString(String name, String value, boolean get) {
        StringBuilder sb = new StringBuilder();
        if (get) {
            sb.append(NL_GET);
        } else {
            sb.append(NL_SET);
        }
        sb.append(name);
        sb.append("=");
        sb.append(value);
        return sb.toString();
    }
    
    /**
     * Joins the root's entries, each prefixed by the indent, with newlines between them. For
     * example, indent "  " with entries "get a=1" and "set b=2" gives "  get a=1\n  set b=2". The
     * list is then cleared, so a second call returns an empty string until new entries are
     * recorded.
     */
    public String getTestVariablesUsed(String indent) {
        String ret = null;
        TestBatchContext topTbc = getTopTestBatchContext();
        synchronized (topTbc._testVariablesUsedList) {
            StringBuilder sb = new StringBuilder();
            String used;
            int index = 0;
            Iterator<String> it = topTbc._testVariablesUsedList.iterator();
            while (it.hasNext()) {
                used = (String) it.next();
                if (index > 0) {
                    sb.append("\n");
                }
                sb.append(indent + used);
                index++;
            }
            ret = sb.toString();
            
            // The collected values are read only once.
            topTbc._testVariablesUsedList.clear();
            
            return ret;
        }
    }
    
    /**
     * This and the three event methods below use the nearest while-pass/fail context in the parent
     * chain when there is one; otherwise they notify each listener from the iterator directly.
     */
    public void startTest(TestIdentifierData testIdentifierData, String iterationDescription,
            Iterator<TestExecutionListener> it) {
        WhilePassFailConditionContext context = getWhilePassFailConditionContext();
        if (context == null) {
	        while (it.hasNext()) {
	            TestExecutionListener listener = it.next();
	            listener.startTestExecution(testIdentifierData, iterationDescription);
	        }
        } else {
            context.startTest(testIdentifierData, iterationDescription, it);
        }
    }
    
    public void endTest(TestIdentifierData testIdentifierData, int result, String dataSourceRow,
            Iterator<TestExecutionListener> it, BatchResultProvider resultProvider){
        WhilePassFailConditionContext context = getWhilePassFailConditionContext();
        if (context == null) {
	        while (it.hasNext()) {
	            TestExecutionListener listener = it.next();
                listener.finishTestExecution(testIdentifierData, result, dataSourceRow, resultProvider, null);
	        }
        } else {
            context.endTest(testIdentifierData, result, dataSourceRow, it);
        }
    }
    
    public void errorReported(ErrorContext ec, Iterator<TestExecutionListener> it) {
        WhilePassFailConditionContext context = getWhilePassFailConditionContext();
        if (context == null) {
            while (it.hasNext()) {
                TestExecutionListener listener = it.next();
                listener.errorReported(ec);
            }
            // Listeners stored under "TEST_EXECUTION_LISTENER" are notified as well, except those
            // that are ToolTest instances.
            List<TestExecutionListener> eventListeners = (List<TestExecutionListener>) this.get(
                    "TEST_EXECUTION_LISTENER");
            if (eventListeners != null) {
                for (TestExecutionListener eventListener : eventListeners) {
                    if (!(eventListener instanceof ToolTest)) {
                        eventListener.errorReported(ec);
                    }
                }
            }
        } else {
            context.errorReported(ec, it);
        }
    }
    
    public void testExecutionDone(TestSummary testSummary, Iterator<TestExecutionListener> it){
        WhilePassFailConditionContext context = getWhilePassFailConditionContext();
        if (context == null) {
	        while (it.hasNext()) {
	            TestExecutionListener listener = it.next();
	            listener.testExecutionDone(testSummary);
	        }
        } else {
            context.testExecutionDone(testSummary, it);
        }
    }
    
    /**
     * Does nothing when no listener list is stored or the tool itself is a listener.
     * EventLoggerListener instances receive the full iteration description in place of the
     * position.
     */
    protected void startTestExecution(TestIdentifierData testIdentifierData, String position, boolean toolIsTestExecutionListener) {
    	List<TestExecutionListener> listeners = (List<TestExecutionListener>) this.get("TEST_EXECUTION_LISTENER");
    	if (listeners != null) {
            if (!toolIsTestExecutionListener) {
                    WhilePassFailConditionContext context = getWhilePassFailConditionContext();
                if (context == null) {
                    for (TestExecutionListener listener : listeners) {
                        if (listener instanceof EventLoggerListener) {
                            // EventLoggerListener receives the full iteration description.
                            listener.startTestExecution(testIdentifierData, getFullIterationDescription());
                        }
                        else {
                            listener.startTestExecution(testIdentifierData, position);
                        }
                    }
                } else {
                    context.startTest(testIdentifierData, position, listeners.iterator());
                }
    	    }
    	}
    }
    
    protected void finishTestExecution(TestIdentifierData testIdentifierData, boolean toolResult, String position, boolean toolIsTestExecutionListener) {
        List<TestExecutionListener> listeners = (List<TestExecutionListener>) this.get("TEST_EXECUTION_LISTENER");
        if (listeners != null) {
            if (!toolIsTestExecutionListener) {
                // A true tool result is passed to listeners as 2 and a false one as 1.
                int result = toolResult ? 2 : 1;
                WhilePassFailConditionContext context = getWhilePassFailConditionContext();
                if (context == null) {
                    for (TestExecutionListener listener : listeners) {
                        if (listener instanceof EventLoggerListener) {
                            // EventLoggerListener receives the full iteration description.
                            listener.finishTestExecution(testIdentifierData, result, getFullIterationDescription(), null, null);
                        }
                        else {
                            listener.finishTestExecution(testIdentifierData, result, position, null, null);
                        }
                    }
                } else {
                    context.endTest(testIdentifierData, result, position, listeners.iterator());
                }
            }
        } 
    }
    
    /**
     * Searches from this context upward and returns the first while-pass/fail context found, or
     * null.
     */
    private WhilePassFailConditionContext getWhilePassFailConditionContext() {
        WhilePassFailConditionContext ret = null;
        TestBatchContext tbc = this;
        while (tbc != null) {
            if (tbc.flowConditionContext instanceof WhilePassFailConditionContext) {
                ret = (WhilePassFailConditionContext) tbc.flowConditionContext;
                break;
            } else {
                tbc = tbc.getParentTestBatchContext();
            }
        }
        return ret;
    }
    
    public void resetFlowConditionContext(TestSummary summary) {
        if (flowConditionContext != null) {
            flowConditionContext.reset(this, summary);
        }
    }

    public int getBrowserIterationCount() {
        return browserIterationCount;
    }
    
    public void setBrowserIterationCount(int browserIterationCount) {
        this.browserIterationCount = browserIterationCount;
    }

    public void setAttackValueProvider(AttackValueProvider valueProvider) {
        attackValueProvider = valueProvider;
    }

    /**
     * Empty string when no attack value provider has been set.
     */
    public String getCurrentSetName() {
        String ret = ""; //$NON-NLS-1$
        if (attackValueProvider != null) {
            ret = attackValueProvider.getAttackName();
        }
        return ret;
    }
    
    /**
     * Null when no attack value provider has been set.
     */
    public Map<DataRetrievedKey, String> getPenTestData() {
        Map<DataRetrievedKey, String> data = null;
        if (attackValueProvider != null) {
            data = attackValueProvider.getMetaData();
        }
        return data;
    }
    
    /**
     * Read from the top suite's advanced execution options; false when the test has no top suite.
     */
    public boolean getUseSimpleIteration() {
        boolean ret = false;
        TestSuite suite = mTest.getTopTestSuite();
        if (suite != null) {
            AdvancedExecutionOptions options = suite.getAdvancedExecutionOptions();
            ret = options.getUseSimpleIteration();
        }
        return ret;
    }
    
    public String getRelevantDataSourcePositions() {
        return getDataSourcePositions(true);
    }
    
    public String getRelevantScenarioDataSourcePositions() {
        return getDataSourcePositions(false);
    }
    
    /**
     * Walks from this context to the root and merges the positions of contexts whose test
     * qualifies. Contexts next to each other that run the same test are merged once, because only
     * the immediately previous test is compared. The result is null when no positions were
     * collected.
     */
    private String getDataSourcePositions(boolean includeDSForIndividuallyRunnableTest) {
        String ret = null;
        Test oldTest = null;
        MultiPosition mp = new MultiPosition(null);
        TestBatchContext tbc = this;
        while (tbc != null) {
            if (oldTest != tbc.mTest) { // Do not merge the same test.
                oldTest = tbc.mTest;
                if (allowMultiPositionMerge(oldTest, includeDSForIndividuallyRunnableTest)) {
                    mp = MultiPosition.merge(mp, tbc.getMultiPosition());
                }
            }
            tbc = tbc.getParentTestBatchContext();
        }
        if (mp != null && mp.hasPositions()) {
            ret = mp.toString();
        }
        return ret;
    }
    
    /**
     * A data-source-iterating suite always qualifies. A tool test qualifies when the flag is set
     * or its iteration option is on, so the scenario variant leaves out tool tests that have no
     * iteration option.
     */
    private boolean allowMultiPositionMerge(Test test, boolean includeDSForIndividuallyRunnableTest) {
        if (((test instanceof TestSuite) && ((TestSuite)test).isDataSourceIterator()) || 
                ((test instanceof ToolTest) && (includeDSForIndividuallyRunnableTest || TestExecutionUtil.checkIterationOption(test)))) {
            return true;
        }
        return false;
    }
    
    public boolean getCaptureAllTraffic() {
        return captureAllTraffic;
    }
    
    public void setCaptureAllTraffic(boolean captureAllTraffic) {
        this.captureAllTraffic = captureAllTraffic;
    }
    
    public DataCollectionGovernor getCollectionGovernor() {
        return collectionGovernor;
    }
    
    public void setCollectionGovernor(DataCollectionGovernor collectionGovernor) {
        this.collectionGovernor = collectionGovernor;
    }

    /**
     * Uses only the scenario-relevant positions; getFullIterationDescription includes every
     * qualifying tool test.
     */
    public String getScenarioIterationDescription(Tool tool) {
        String dataSource = getRelevantScenarioDataSourcePositions();
        return getIterationDescription1(dataSource, tool);
    }
        
    public String getFullIterationDescription() {
        String dataSource = getDataSourcePositions(true);
        return getIterationDescription1(dataSource, tool);
    }
    
    /**
     * Combines the data source positions, the browser name for the tool and the test logic string
     * into one description.
     */
    private String getIterationDescription1(String dataSource, Tool tool) {
        String browserName = TestUtil.getBrowserName(tool, this);
        String logic = getTestLogicVariableString();
        return TestUtil.createIterationDescription(dataSource, browserName, logic);
    }
    
    /**
     * Created on first request, so this never returns null.
     */
    public ScreenshotDetailProvider getScreenshotDetailProvider() {
        if (screenshotProvider == null) {
            screenshotProvider = new ScreenshotDetailProvider();
        }
        return screenshotProvider;
    }

    /**
     * When both providers exist, the new details are copied into the current instance, so code
     * holding the old reference sees them. Otherwise the field is simply replaced, possibly with
     * null.
     */
    public void setScreenshotDetailProvider(ScreenshotDetailProvider provider) {
        if (screenshotProvider != null && provider != null) {
            screenshotProvider.copyFrom(provider);
        } else {
            screenshotProvider = provider;
        }
    }
    
    public Map<String, Object> getContextMap() {
        return contextMap;
    }
    
    /**
     * Writes into contextMap, which may be the map object shared with a parent context.
     */
    public void putAllContextMap(Map<String, Object> map) {
        contextMap.putAll(map);
    }
    
    public boolean isVirtualize() {
        return virtualizeMode;
    }

}
