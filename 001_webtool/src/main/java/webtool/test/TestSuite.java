/*
 * Models one node of a test tree: a suite holding three ordered groups of child tests (set-up,
 * main and tear-down) along with suite-scoped resources such as data sources, tools, inputs, key
 * stores, policy banks, encoders, properties and test-logic variables. Most name lookups (inputs,
 * key stores, properties, test type) search this suite first and then walk up through
 * getParentTestSuite(). Counters for test identifiers and profile mapping IDs live on the topmost
 * suite and are drawn from there. Execution work goes to a TestSuiteExecution helper and virtual
 * data source work to a TestSuiteVirtualDataSourceOwnerImpl; both are built with this suite in the
 * constructor. Adding or removing tests keeps 1-based TestLogic indices in step and can refresh
 * virtual data sources. writeExternal stores the newest fields first, and readExternal reads them
 * back through a fall-through switch on the stored version; a root suite then finishes with
 * reconciliation steps.
 */
package webtool.test;

import com.ellelia.app.App;
import com.ellelia.app.AppLicenseValidator;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.DataSourceImpl;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.data.DataSourceUtil;
import com.ellelia.data.MappingStrategyProvider;
import com.ellelia.data.RepositoryImpl;
import com.ellelia.data.VirtualDataSourceColumnFilter;
import com.ellelia.data.VirtualDataSourceCreator;
import com.ellelia.data.VirtualDataSourceIndex;
import com.ellelia.data.VirtualDataSourceOwner;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.grs.GRSUtil;
import com.ellelia.grs.RequirementProperty;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.property.Property;
import com.ellelia.property.PropertyNameChangeListener;
import com.ellelia.property.PropertyOwner;
import com.ellelia.property.PropertyOwnerImpl;
import com.ellelia.property.PropertyType;
import com.ellelia.property.PropertyUser;
import com.ellelia.property.PropertyUserProvider;
import com.ellelia.property.PropertyUtil;
import com.ellelia.reporting.TestGroup;
import com.ellelia.swing.TreeState;
import com.ellelia.tool.FeatureNameStrategy;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolReference;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocationProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.ComboEnumeration;
import com.ellelia.util.DefaultCustomObject;
import com.ellelia.util.DefaultCustomObjectOwner;
import com.ellelia.util.DisableProvider;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.Replaceable;
import com.ellelia.util.SearchSpot;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.SerializedOutputStream;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;
import com.ellelia.util.TestPathCreator;
import com.ellelia.util.UniqueNameProvider;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VectorUtil;
import com.ellelia.util.resources.ResourceVisitor;
import com.ellelia.wspolicy.WSPolicyBank;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JTree;

import webtool.app.FeatureStrategy;
import webtool.app.SOAPConstantsInterface;
import webtool.app.SOAPRPCToolOptions;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.diff.RegressionOptions;
import webtool.encoder.CustomEncoder;
import webtool.encoder.CustomEncoderOwner;
import webtool.encoder.CustomEncoderUser;
import webtool.encoder.Encoder;
import webtool.environment.Environment;
import webtool.environment.EnvironmentConfiguration;
import webtool.environment.EnvironmentConfigurationOwner;
import webtool.environment.EnvironmentObserver;
import webtool.environment.StaticVariableResolver;
import webtool.file.Loader;
import webtool.gui.ConsoleTestManager;
import webtool.loadtest.VuTestManager;
import webtool.loadtest.sim.component.soatest.TestSuiteLoadTestOptions;
import webtool.report.loadtest.TestReport;
import webtool.security.KeyStoreData;
import webtool.security.KeyStoreDataOwner;
import webtool.security.KeyStoreDataUser;
import webtool.test.execution.ExecutionData;
import webtool.test.execution.ExecutionLoop;
import webtool.test.grs.TestRequirementSettings;
import webtool.test.logic.TestLogic;
import webtool.test.logic.TestLogicVariable;
import webtool.test.logic.TestSuiteLogic;
import webtool.test.performance.TestSuitePerformanceOptions;
import webtool.tool.DefaultCustomSoapClientOptionsOwner;
import webtool.tool.InputUsable;
import webtool.tool.NamedInputUsable;
import webtool.util.LoadTestStatusIndicator;

/**
 * Acts at once as a Test (so suites nest inside suites), as an owner of shared resources, and as
 * the resolver that child tests consult for names, prefixes and virtual data sources.
 */
public class TestSuite extends Test implements KeyStoreDataOwner, PropertyOwner, ReadyProvider, 
        VirtualDataSourceOwner, MappingStrategyProvider, SOAPConstantsInterface, CustomEncoderOwner,
        TestSuiteObserverProvider, DefaultCustomSoapClientOptionsOwner, TestPathCreator,
        EnvironmentObserver, VariableResolver, EnvironmentConfigurationOwner {

    /**
     * Name given by the no-argument constructor; isUsingDefaultName compares against it.
     */
    private static final String STR_TEST_SUITE = WebtoolConstants.get("test.suite");

    /**
     * These four window names, together with the error output name and the NL_OUTPUT suffix,
     * select which result windows closeResultWindows shuts down.
     */
    private static final String STR_TRAFFIC_STREAM = WebtoolConstants.get("traffic.stream");
    private static final String STR_REQUEST_TRANSPORT_HEADER = WebtoolConstants.get("request.transport.header");
    private static final String STR_RESPONSE_TRANSPORT_HEADER = WebtoolConstants.get("response.transport.header");
    private static final String STR_XML_REQUEST = WebtoolConstants.get("xml.request");

    /**
     * Test-logic variables with either of these names are dropped when a stored suite is read
     * back, so they never reach testLogicVariables from a file.
     */
    private static final String NL_BROWSER_TYPE = "BrowserType";
    private static final String NL_LOAD_TEST_CONFIG_MODE_STEP = "LoadTestConfigModeStep";

    /**
     * Group codes used by every switch over test type; getTestType returns NONE when a test is in
     * none of the three groups.
     */
    public static final int SET_UP_TEST = 0;
    public static final int TEST = 1;
    public static final int TEAR_DOWN_TEST = 2;
    public static final int NONE = -1;

    /**
     * Attribute key and value set on the GRS group that getTestGroup(TestGroup) opens for a
     * top-level run; NL_TEST_SUITE is also the context type.
     */
    private static final String NL_REPORT_TYPE = "report_type";
    private static final String NL_TEST_SUITE = "TestSuite";
    /**
     * Suffix appended to a merged environment whose name matches the active environment of the
     * target configuration.
     */
    private static final String NL_2 = " 2";
    /**
     * Key under which the project path from files older than version 10 is handed to the Loader
     * feature.
     */
    protected static final String NL_PROJECT_PATH = "projectPath";

    /**
     * Fallback display suffix for a suite with no name and no file that is neither a virtual asset
     * nor a provisioning action.
     */
    public static final String defaultName = WebtoolConstants.get("new.test.suite");
    /**
     * Result windows whose names end with this suffix are closed when the suite closes.
     */
    public static final String NL_OUTPUT = " Output";

    /**
     * Serialization format version.
     */
    private static final int VERSION = 43;

    /**
     * Run modes stored in runMode; setRunMode accepts values up to RUN_SUB_GROUPS_AS_GROUP.
     */
    public static final int RUN_INDIVIDUALLY = 0;
    public static final int RUN_AS_GROUP = 1;
    public static final int RUN_SUB_GROUPS_AS_GROUP = 2;

    private static final int DEFAULT_RUN_MODE = RUN_INDIVIDUALLY;
    /**
     * Static, so it switches prefix and display-name numbering for every suite at once; when true,
     * names carry dotted paths such as "1.3: ".
     */
    public static boolean FANCY_TEST_INDEX = false;

    /**
     * The list of Tests to be run below this Test Suite.
     */
    protected List<Test> tests;

    /**
     * The <code>int</code> that stores how this <code>TestSuite</code>'s execution 
     * is related to its siblings and children.
     */
    private int runMode = DEFAULT_RUN_MODE; 

    /**
     * The list of Inputs defined at this level of Test Suite.
     */
    protected SortableVector<NamedInputUsable> inputs = new SortableVector<NamedInputUsable>();

    /**
     * The Tools that belong to this Test Suite.
     */
    protected SortableVector<Tool> tools = new SortableVector<Tool>();

    /**
     * The Data Sources that belong to this Test Suite.
     */
    protected List<DataSource> dataSources = new ArrayList<DataSource>();

    /**
     * The list of key stores defined at this level of Test Suite.
     */
    protected SortableVector<KeyStoreData> keyStoreDatas = new SortableVector<KeyStoreData>();
    
    /**
     * The list of Registries for web service.
     */
    protected SortableVector<WSPolicyBank> policyBanks = new SortableVector<WSPolicyBank>();

    /**
     * List of <b>CustomEncoder</b> objects at this level of Test Suite.
     */
    protected SortableVector<CustomEncoder> encoders = new SortableVector<CustomEncoder>();

    /**
     * The set-up Tests that belong to this Test Suite.
     */
    protected SortableVector<Test> setUpTests = new SortableVector<Test>();

    /**
     * The tear-down Tests that belong to this Test Suite.
     */
    protected SortableVector<Test> tearDownTests = new SortableVector<Test>();

    /**
     * The Profiles defined for this Test Suite.
     */
    protected Vector<String> profiles = new Vector<String>();

    /**
     * Stores the <code>TreeState</code> that was saved when 
     * the test tree was saved.
     */
   protected TreeState treeState = null;

   /**
    * Only the copy on the topmost suite is consumed; createNewIdentifier hands out its current
    * value and then increments it.
    */
   private int nextIdentifier = 0;

   /**
    * The <code>boolean</code> value that stores whether or not tests should 
    * be run concurrently using threads.
    */
   private boolean runConcurrently = false;

   /**
    * Observers for this test suite.
    */
   protected Vector<TestSuiteObserver> observers = new Vector<TestSuiteObserver>();
   
   /**
    * Also used as the default value when mappingStrategy is written and read, so a stored default
    * costs nothing to restore.
    */
   private static final int DEFAULT_MAPPING_STRATEGY = 2;

   /**
    * The <code>int</code> value that stores data source - virtual data source column mapping strategy.
    */
    private int mappingStrategy = DEFAULT_MAPPING_STRATEGY;

   /**
    * Free text, written with writeLongString; files of versions 17 to 29 stored it with the
    * shorter UTF form.
    */
   private String notes;

   /**
    * PropertyOwnerImpl for javabean property utilities
    */
   private PropertyOwnerImpl propertyOwnerImpl;
   
   /**
    * Test Suite Logic
    */
   private final List<TestLogicVariable> testLogicVariables = new ArrayList<TestLogicVariable>();
   /**
    * Optional; serialized behind a presence flag, so null survives a round trip.
    */
   private TestSuiteLogic testSuiteLogic;
   
   /**
    * The Test Type of this Test Suite.
    */
	private String testType = null;

	/**
	 * -1 means not yet assigned; getProfileMappingID and writeExternal assign one lazily from the
	 * root's maxProfileMappingID.
	 */
	protected long profileMappingID = -1;

	/**
	 * The next available profile mapping ID.  This should only ever be
	 * checked in the root TestSuite, thus a
	 * master maximum index is maintained; this value is the index of the
	 * next unused ID.
	 */
	protected long maxProfileMappingID = 0;

	/**
	 * Created in the constructor and replaced wholesale when a file is read.
	 */
	private TestSuiteSoapClientOptions soapClientOptions;
	private TestSuiteBrowserTestingOptions browserOptions;
	
	/**
	 * The setting that actually applies can come from an ancestor; see
	 * getInheritedAbortOnFatalError.
	 */
	private boolean abortOnFatalError = false;

	private SetupTeardownOptions setupTeardownOptions;

	/**
	 * Public getters read these two from the topmost suite, so the copies held by nested suites
	 * are written out but not consulted through the getters.
	 */
	private TestSuiteLoadTestOptions loadTestOptions;

	private TestSuitePerformanceOptions performanceOptions;

	private AdvancedExecutionOptions advancedExecutionOptions;

	/**
	 * Recomputed from the global test suite each time a root suite is written, and restored from
	 * files of version 41 and later.
	 */
	private Collection<String> globalDataSourcesInUse;

	/**
	 * Transient fields are rebuilt at run time and never written by writeExternal.
	 */
	private transient TestTreePanel testTreePanel;

	private transient TestSuiteExecution testSuiteExecution;

	protected transient TestSuiteVirtualDataSourceOwnerImpl virtualDataSourceOwner;

    /**
     * Constructs a new, empty Test Suite with the default name.
     */
    public TestSuite() {
       	// With no parent, this suite is a root and draws identifiers from its own counter.
       	this(STR_TEST_SUITE, null);
    }
    
    /**
     * Constructs a new, empty Test Suite with the given name.
     */
    public TestSuite(String name, TestSuite parentSuite) {
        // The constructor passes the parent on to Test, and the calls below read that parent
        // chain, so a nested suite takes its identifier and profile mapping ID from the topmost
        // suite's counters.
        super(name, parentSuite);
        tests = new ArrayList<Test>();
        // Java runs the field initializer that sets nameProvider to null before this body, so this
        // assignment is the one that sticks.
        nameProvider = new UniqueNameProvider(this);
        // For a new root suite this yields 0 and advances the root counter to 1.
        setTestIdentifier(createNewIdentifier());
        propertyOwnerImpl = new PropertyOwnerImpl(this);
        testSuiteExecution = new TestSuiteExecution(this);
        soapClientOptions = new TestSuiteSoapClientOptions(this);
        virtualDataSourceOwner = new TestSuiteVirtualDataSourceOwnerImpl(this);
        // Advances the root's maxProfileMappingID; the first suite created under a fresh root
        // takes 0.
        profileMappingID = acquireProfileMappingID();
        browserOptions = new TestSuiteBrowserTestingOptions(this);
        setupTeardownOptions = new SetupTeardownOptions(this);
        vuTestManager = new VuTestManager(this);
        loadTestOptions = new TestSuiteLoadTestOptions();
        performanceOptions = new TestSuitePerformanceOptions(this);
        advancedExecutionOptions = new AdvancedExecutionOptions();
    }
    
    /**
	 * @return Returns the virtualDataSourceOwner.
	 */
	public TestSuiteVirtualDataSourceOwnerImpl getVirtualDataSourceOwner() {
		return virtualDataSourceOwner;
	}

    /**
     * Sets the <code>TreeState</code> that should be saved
     * when writing out.
     */    
    public void setTreeState(TreeState state) {
        treeState = state;
    }

   /**
    * Stores whether or not tests should be run concurrently using threads.
    * @param concurrent whether or not tests should be run concurrently using threads.
    */
   public void setRunConcurrently(boolean concurrent) {
       runConcurrently = concurrent;
   }

   /**
    * Retrieves whether or not tests should be run concurrently using threads.
    * @return true if tests should be run concurrently using threads.
    */
   public boolean getRunConcurrently() {
       return runConcurrently;
   }
   
	/**
	 * Only the main group is searched; set-up and tear-down tests never make this true.
	 */
	public boolean hasPathItem () {
		for (Test t : tests) {
			if (t.hasPathItem()) return true;
		}
		return false;
	}


    /**
     * Retrieves the <code>TreeState</code> that was restored.
     * @return the <code>TreeState</code> that was restored from a file.
     */    
    public TreeState getTreeState() {
        return treeState;
    }
    
    
    // these methods below are used for TestLogic numbering.
    
    public int testsSize() {
    		return tests.size();
    }

    /**
     * Yields 0 for a test that is not in the main group, because List.indexOf returns -1 and 1 is
     * added.
     */
    public int indexOf(Test test) {
    		return tests.indexOf(test) + 1;  // +1 because TestLogic indices start at 1, not 0.
    }
    
    /**
     * Climbs from the given branch to its enclosing Test via BranchUtil; any non-Test result maps
     * to 0, the "not found" index.
     */
    public int getIndexOf(Branch branch) {
    		Branch childBranch = BranchUtil.getBranch(branch, Test.class);
    		if (childBranch instanceof Test) {
    			return getIndexOf ((Test) childBranch);
    		}
    		return 0;
    }
    
    /**
     * Position within whichever group holds the test, counted from 1; for example, the second
     * set-up test gets 2. The suite itself is typed TEST, but it is not in its own list, so it
     * gets 0.
     */
    public int getIndexOf(Test test) {
    		final int type = getTestType(test);
    		if (type == TEST) {
    			return indexOf(test);
    		} else if (type == SET_UP_TEST) {
    			return setUpTests.indexOf(test) + 1;  // +1 because TestLogic indices start at 1, not 0.
    		} else if (type == TEAR_DOWN_TEST) {
    			return tearDownTests.indexOf(test) + 1; // +1 because TestLogic indices start at 1, not 0.
    		} else {
    			return 0;
    		}
    }
    
    /**
     * Checks run in order main, set-up, tear-down, so a test present in more than one group
     * reports the first match.
     */
    public int getTestType(Test test) {
    		if (this == test || tests.indexOf(test) != -1) {
			return TEST;
		}
		if (setUpTests.indexOf(test) != -1) {
			return SET_UP_TEST;
		}
		if (tearDownTests.indexOf(test) != -1) {
			return TEAR_DOWN_TEST;
		}
		return NONE;
    }



	
	/**
	 * These data source and prefix queries pass straight through to the virtual data source owner.
	 */
	public VirtualDataSourceIndex getIndex(Branch branch) {
		return virtualDataSourceOwner.getIndex(branch);
	}
	
	public String getPrefix(Branch branch) {
		return virtualDataSourceOwner.getPrefix(branch);
	}
	
	public String getSafePrefix(Branch branch) {
		return virtualDataSourceOwner.getSafePrefix(branch);
	}
	
	public String getPrefix(Test test) {
		return getPrefix(test, false);
	}
	
	/**
	 * Whether the short virtual form is used comes from getSafeVirtCheck() in Test.
	 */
	public String getSafePrefix(Test test) {
		return getPrefix(test, getSafeVirtCheck());
	}
	
	/**
	 * Builds the label placed before a child's name. With both flags off, the third main test gets
	 * the "test.compound" text filled with "3". In virtual mode it gets "3. ". With
	 * FANCY_TEST_INDEX it gets a dotted path plus ": ". Index 0 (not a child) gives "".
	 */
	public String getPrefix(Test test, boolean isVirt) {
		String prefix = "";
		final int type = getTestType(test);
		int index = getIndexOf(test);
		if (index != 0) {
			switch (type) {
				case SET_UP_TEST:
					prefix = WebtoolConstants.get("set.up.compound", Integer.toString(index));
					break;
				case TEST:
					if (FANCY_TEST_INDEX) {
						prefix = getPrefixNumber(test) + ": ";
					} else if (isVirt || isVirtualizeBaseLocation()) {
						prefix = Integer.toString(index) + ". ";
					} else {
						prefix = WebtoolConstants.get("test.compound", Integer.toString(index));
					}
					break;
				case TEAR_DOWN_TEST:
					prefix = WebtoolConstants.get("tear.down.compound", Integer.toString(index));
					break;
			}
		}
		return prefix;
	}

	/**
	 * Recurses up the parents to form the dotted path: a test at index 3 in a suite that is itself
	 * child 2 of the root yields "2.3".
	 */
	private String getPrefixNumber(Test test) {
		TestSuite parent = getParentTestSuite();
		return parent == null ? Integer.toString(getIndexOf(test)) : parent.getPrefixNumber(this) + '.' + Integer.toString(getIndexOf(test));
	}

	public TreeMap<String, String> getDataSourceMap() {
		return virtualDataSourceOwner.getDataSourceMap();
	}
	
	public TreeMap<String, ?> getVirtualObjectsMap() {
		return virtualDataSourceOwner.getVirtualObjectsMap();
	}
	
	/**
	 * True only when Test allows regression controls and at least one main test can create one;
	 * set-ups and tear-downs are not asked.
	 */
	public boolean canCreateRegressionControl () {
		if (super.canCreateRegressionControl()) {
			for (Test test : tests) {
			    if (test.canCreateRegressionControl()) return true;
			}
		}
		return false;
	}
	
    /**
     * Regression control creation runs entirely in the execution helper.
     */
    public boolean createRegressionControl(
            TestExecutor executor, 
            RegressionOptions regOptions,
            int flags,
            TestBatchContext parentTestBatchContext,
            TestSummary testSummary) throws InterruptedException {
        return testSuiteExecution.createRegressionControl(
            executor, regOptions, flags, parentTestBatchContext, testSummary);
    }
    
    /**
     * Shuts the suite down. Virtual data source maps are cleared first (only on the topmost
     * suite), then main tests close from last to first, the tree node is dropped, and console
     * cookies are emptied. A root suite running inside the console also clears the open test file
     * and refreshes the title. Result windows close last.
     */
    public void close() {
        super.close();
        clearVirtualDataSourceMaps();
        for (int i = tests.size() - 1; i >= 0; i--) {
        	Test t = tests.get(i);
        	t.close();
        }
        node = null;
		ConsoleTestManager testManager = (ConsoleTestManager) AppFeatureProvider.getAppFeature(ConsoleTestManager.class);
		if (testManager != null) {
			testManager.emptyTestSuiteCookies();
		}
		if (getParentTestSuite() == null && App.getAppConsole() != null) {
			WebtoolApp.getWebtoolApp().setOpenTestFile(null);
			App.getAppConsole().updateTitle();
		}
        closeResultWindows();
    }


	/**
	 * Closes all Result Windows related to this TestSuite.
	 */
	protected void closeResultWindows () {
		// Windows are gathered into a separate list before any is closed, so the manager's
		// iterator is not disturbed if closing a window changes the manager's contents.
		Object windowManager = AppFeatureProvider.getAppFeature(ResultWindowManager.class);
		
		if (windowManager instanceof ResultWindowManager) {
			ResultWindowManager rwm = (ResultWindowManager) windowManager;
			List<ResultWindow> toClose = new ArrayList<ResultWindow>();
			Iterator<ResultWindow> it = rwm.iterator();
			while (it.hasNext()) {
				ResultWindow rw = it.next();
				String rwName = rw.getName();
				// A window closes only when its name matches one of the suite-related names and
				// the window itself agrees to be deleted and is ready to close.
				if ((rwName.equals(getErrorOutputName())||
					rwName.startsWith(STR_TRAFFIC_STREAM) ||
					rwName.endsWith(NL_OUTPUT) ||
					rwName.equals(STR_XML_REQUEST) ||
					rwName.equals(STR_REQUEST_TRANSPORT_HEADER) ||
					rwName.equals(STR_RESPONSE_TRANSPORT_HEADER)) &&
					rw.allowDelete() && rw.isReadyToClose()) {
					toClose.add(rw);
				}
	
			}
			
			for (ResultWindow rw : toClose) {
				rw.close();
			}
		}
	}

    /**
     * True only for RUN_INDIVIDUALLY; the other two modes both count as group runs here.
     */
    public boolean individuallyRunnable() {
        if (runMode == RUN_INDIVIDUALLY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets whether or not only this test should be run individually 
     * by the test tree panel, or if its sibling should be run 
     * too.
     * @deprecated Use the {@link #setRunMode(int)} method, passing the
     * {@link #RUN_INDIVIDUALLY} or {@link #RUN_AS_GROUP} constant
     * in order to achieve the same effect as passing in <code>true</code>
     * or <code>false</code>, repsectively. 
     */
    @Deprecated
    public void setIndividuallyRunnable(boolean iRunnable) {
        // true maps to RUN_INDIVIDUALLY and false to RUN_AS_GROUP; this setter never selects
        // RUN_SUB_GROUPS_AS_GROUP.
        runMode = iRunnable ? RUN_INDIVIDUALLY : RUN_AS_GROUP;
    }

	/**
	 * True when this suite's own mode is RUN_SUB_GROUPS_AS_GROUP or any ancestor suite has that
	 * mode.
	 */
	public boolean runSubGroupsAsGroup () {
		if (runMode == RUN_SUB_GROUPS_AS_GROUP || isChildOfRunAllGroup()) {
			return true;
		}
        return false;
	}
	
	/**
	 * Checks if this TestSuite is a child of a "run all as a goup" TestSuite.
	 * 
	 * @return <code>true</code> if this <code>TestSuite</code> is a child 
	 * of a "run all as a goup" <code>TestSuite</code>. Otherwise<code>false</code>
	 */
	public boolean isChildOfRunAllGroup() {
		// Walks up the parent suites and stops at the first one in RUN_SUB_GROUPS_AS_GROUP; the
		// suite's own mode is not checked.
		if (parent != null && parent instanceof TestSuite) {
			TestSuite parentSuite = (TestSuite)parent;
			if (parentSuite.getRunMode() == RUN_SUB_GROUPS_AS_GROUP) {
				return true;
			}
			return parentSuite.isChildOfRunAllGroup();
		}
		return false;
	}

    /**
     * Returns whether the children of this <code>TestSuite</code> should be run as a group,
     * or individually. 
     * @return <code>true</code> if this <code>TestSuite</code>'s children 
     * are run as a group. Otherwise, <code>false</code>
     */
    public boolean runAsGroup() {
        if (runMode == RUN_AS_GROUP) {
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
	 * Sets the running mode of this <code>TestSuite</code>. 
	 * 
	 * @param mode The mode to set to, this should be either
	 * {@link #RUN_INDIVIDUALLY}, {@link #RUN_AS_GROUP}, or
	 * {@link #RUN_SUB_GROUPS_AS_GROUP}.
	 */
   public void setRunMode(int mode) {
   		// Values above RUN_SUB_GROUPS_AS_GROUP are logged through firewall and leave the current
   		// mode unchanged.
   		if (mode <= RUN_SUB_GROUPS_AS_GROUP) {
			runMode = mode;
		} else {
			String NL_UNEXPECTED = "Unexpected mode type: ";
			AppLogger.firewall(NL_UNEXPECTED + mode);
		}
   }
   
   /**
	 * Retrieves the run mode of this test suite.
	 * @return One of the run mode constants of {@link TestSuite}.
	 */
   public int getRunMode() {
   		return runMode;
   }
   
   /**
	 * Returns {@link #RUN_SUB_GROUPS_AS_GROUP} if this <code>TestSuite</code> is a child
	 * of a "run all as a group" <code>TestSuite</code>, otherwise its own run mode.
	 */
	public int getInheritedRunMode() {
		// An ancestor in "run sub-groups as a group" mode overrides whatever mode this suite
		// stores.
		return isChildOfRunAllGroup() ? RUN_SUB_GROUPS_AS_GROUP : runMode;
	}
 
    /**
     * Appends this <code>Test</code> to the list of tests being run by this <code>TestSuite</code>.
     */
    public void addTest(Test test) {
        // Appends to the main group and refreshes virtual data sources for the new test.
        addTest(test, true, TEST);
    }


    /**
     * Adds this Test to the specified spot in the Test Suite group 
     * relative to the test type.
     */
    public void addTest(int index, Test test) {
		// Goes through insertTest, so a test that equals one already in the group is rejected
		// silently, and TestLogic indices are shifted.
		insertTest(test, index, TEST);
    }

	/**
	 * Skips the virtual data source refresh, leaving it to the caller; readExternal relies on the
	 * same kind of path while loading.
	 */
	public void addTestWithoutRefresh(Test test) {
		addTest(test, false, TEST);
	}
    
    /**
     * Adds this Test to the end of the Test Suite group 
     * relative to the type.
     */
    protected void addTest(
        Test test,
        boolean refreshVirtualDataSource,
        int type) {
        // Appends at the end of the chosen group. For an unknown type, getTestGroup returns null,
        // the index becomes 0, and the four-argument addTest then falls back to the main group.
        final List<Test> group = getTestGroup(type);
        final int index = group != null ? group.size() : 0;
        addTest(test, refreshVirtualDataSource, type, index);
    }
    
    /**
     * Appends to the end of the main group, sets the parent and shifts TestLogic for the new
     * 1-based index. Unlike insertTest(Test, int, int, boolean) it does not reject duplicates or
     * copy the referenced flag.
     */
    public void insertTest(Sorter<Test> sorter, Test test) {
        tests.add(test);
        test.setParentTestSuite(this);
        TestLogic.updateTestLogicForInsert(this, getIndexOf(test), TEST);
        virtualDataSourceOwner.refreshVirtualDataSources(test);
    }

    /**
     * Static, so the setting is shared by every suite in the process.
     */
    private static boolean reportFailuresOnly = false;
    
    /**
     * Sets whether or not only failing tests should be reported.
     * @param aBool whether or not only failing tests should be reported.
     */
    public static void setReportFailuresOnly(boolean aBool) {
        reportFailuresOnly = aBool;
    }

    /**
     * Retrieves whether or not only failing tests should be reported.
     * @return true if only failing tests should be reported.
     */
    public static boolean getReportFailuresOnly() {
        return reportFailuresOnly;
    }

    /**
     * Return the next identifier for this test tree.
     */
    final int createNewIdentifier() {
        // Delegates to the topmost suite, so every suite in one tree shares a single sequence:
        // with a root counter at 5, successive calls return 5, 6, 7.
        final TestSuite ps = getParentTestSuite();
        if (ps == null) {
            return nextIdentifier++;
        } else {
            return ps.createNewIdentifier();
        }
    }
    
    /**
     * Static, shared by all suites like reportFailuresOnly.
     */
    private static boolean showSummary = true;
    
    /**
     * Sets whether or not a Test Suite Summary 
     * should be reported at the completion of
     * executing a Test Suite.
     * @param aBool whether or not a Test Suite Summary should be reported
     */
    public static void setShowSummary(boolean aBool) {
        showSummary = aBool;
    }

    /**
     * Retrieves whether or not a Test Suite Summary 
     * should be reported at the completion of
     * executing a Test Suite.
     * @return whether or not a Test Suite Summary should be reported
     */
    public static boolean getShowSummary() {
        return showSummary;
    }
    
    /**
     * With recursive set, each child in all three groups gets a fresh identifier from idProvider,
     * through the one-argument Test overload.
     */
    void setNewIdentifier(TestSuite idProvider, boolean recursive) {
        super.setNewIdentifier(idProvider, recursive);
        if (recursive) {
            Iterator<Test> it = tests.iterator();
            while (it.hasNext()) {
                Test t = it.next();
                t.setNewIdentifier(idProvider);
            }
            
            it = setUpTests.iterator();
            while (it.hasNext()) {
                Test t = it.next();
                t.setNewIdentifier(idProvider);
            }
            it = tearDownTests.iterator();
            while (it.hasNext()) {
                Test t = it.next();
                t.setNewIdentifier(idProvider);
            }
        }
    }
    
    String getNameForTestIdentifierData() {
        return getDisplayName();
    }

	public boolean insertTestWithoutRefresh(Test test, int pos) {
		return insertTest(test, pos, TEST, false);
	}

	public boolean insertTest(Test test, int pos, int type) {
		return insertTest(test, pos, type, true);
	}

	/**
	 * @param refresh whether the virtual data sources should be refreshed for the inserted test.
	 */
	public boolean insertTest(Test test, int pos, int type, boolean refresh) {
		List<Test> tests = null;
		if (type == TEST) {
			tests = getTests();
		} else if (type == SET_UP_TEST) {
			tests = getSetUps();
		} else if (type == TEAR_DOWN_TEST) {
			tests = getTearDowns();
		} else {
			AppLogger.firewall("");
			tests = this.tests;
		}
		
		Iterator<Test> it = tests.iterator();
		while (it.hasNext()) {
			if (it.next().equals(test)) return false;
		}
		
		tests.add(pos, test);
		test.setParentTestSuite(this);
		test.setIsReferenced(getIsReferenced());
		TestLogic.updateTestLogicForInsert(this, getIndexOf(test), type);
		if (refresh) {
			virtualDataSourceOwner.refreshVirtualDataSources(test);
		}
		return true;
	}

    /**
     * Adds this Test to the specified spot in the Test Suite group 
     * relative to the type.
     */
    protected void addTest(
        Test test,
        boolean refreshVirtualDataSource,
        int type, int index) {
        // Unlike insertTest, this path does not check for duplicates and does not update TestLogic
        // indices; callers that need renumbering must use insertTest.
        List<Test> tests = null;
		if (type == TEST) {
			tests = this.tests;
		} else if (type == SET_UP_TEST) {
			tests = setUpTests;
		} else if (type == TEAR_DOWN_TEST) {
			tests = tearDownTests;
		} else {
			AppLogger.firewall("");
			tests = this.tests;
		}

		tests.add(index, test);
		
       	// Both the parent suite and the parent branch are set, so lookups that climb either chain
       	// reach this suite.
       	test.setParentTestSuite(this);
       	test.setParentBranch(this);
   		test.setIsReferenced(getIsReferenced());
        if (refreshVirtualDataSource) {
			virtualDataSourceOwner.refreshVirtualDataSources(test);
        }
        // A test that carries its own environment configuration is merged into the topmost suite's
        // configuration, creating that configuration first if needed, so a tree keeps a single
        // configuration.
        if (test.environmentConfig != null) {
			TestSuite topTestSuite = getTopTestSuite();
			if (topTestSuite != null) {
				EnvironmentConfiguration topConfig = topTestSuite.environmentConfig;
				if (topConfig == null) {
					topConfig = topTestSuite.createEnvironmentConfig();
				}
				assertSingleEnvironmentConfiguration(topTestSuite, topConfig);
			}
        }
    }


    /**
     * Retrieves the component that is used to control the Test Suite.
     * @return Component that is used to control the Test Suite
     */
    public Component createControl() {
        return new TestSuiteControl(this);
    }
    
	/**
	 * Refreshes named objects in the main, set-up and tear-down groups, in that order, after
	 * Test's own refresh.
	 */
	public void refreshNamedObjects() {
		super.refreshNamedObjects();
		Iterator<Test> it = tests.iterator();
		while (it.hasNext()) {
			it.next().refreshNamedObjects();
		}
		
		it = setUpTests.iterator();
		while (it.hasNext()) {
			it.next().refreshNamedObjects();
		}

		it = tearDownTests.iterator();
		while (it.hasNext()) {
			it.next().refreshNamedObjects();
		}
	}
   
    /**
     * Creates a tree panel for this test suite.
     */
    protected TestTreePanel createTestTreePanel(boolean setSelection) {
        // Kept so that refreshTestTreePanel can repaint the same panel later.
        testTreePanel = new TestTreePanel(this, treeState, setSelection);
        return testTreePanel;
    }
    
    public String getContextType() {
        return NL_TEST_SUITE;
    }
        
    /**
     * Retrieves the list of <code>Test</code>s that
     * are contained in this <code>TestSuite</code>.
     * @return the list of <code><code>Test</code></code>s.
     */
    public List<Test> getTests() {
        // Returns the live internal list; changes made through it bypass the parent, TestLogic and
        // virtual data source bookkeeping done by the add and remove methods.
        return tests;
    }

	public List<Test> getSetUps() {
		return setUpTests;
	}
	
	public List<Test> getTearDowns() {
		return tearDownTests;
	}
	
	/**
	 * A new list in execution order (set-ups, main, tear-downs); changing it does not affect the
	 * suite.
	 */
	public List<Test> getAllTests() {
		List<Test> allTests = new ArrayList<Test>();
		allTests.addAll(getSetUps());
		allTests.addAll(getTests());
		allTests.addAll(getTearDowns());
		return allTests;
	}
	
	/**
	 * Each of these getters throws IndexOutOfBoundsException for an index outside its group, and
	 * the index here is 0-based, unlike getIndexOf.
	 */
	public Test getTest(int index) {
		return tests.get(index);
	}
	
	public Test getSetupTest(int index) {
		return setUpTests.get(index);
	}
	
	public Test getTearDownTest(int index) {
		return tearDownTests.get(index);
	}
	
	/**
	 * An unknown type is logged and yields null rather than an exception.
	 */
	public Test getTest(int index, int type) {
		switch (type) {
			case SET_UP_TEST: return getSetupTest(index);
			case TEST: return getTest(index);
			case TEAR_DOWN_TEST: return getTearDownTest(index);
		}
		AppLogger.firewall("bad test type: " + type);
		return null;
	}

	List<Test> getTestGroup(int type) {
		switch (type) {
			case SET_UP_TEST: return setUpTests;
			case TEST: return tests;
			case TEAR_DOWN_TEST: return tearDownTests;
		}
		AppLogger.firewall("bad test type: " + type);
		return null;
	}

	/**
	 * Finds the group by membership; a test in no group is logged and yields null.
	 */
	List<Test> getTestGroup(Test theTest) {
		switch (getTestType(theTest)) {
			case TestSuite.SET_UP_TEST:  return setUpTests;
			case TestSuite.TEST:  return tests;
			case TestSuite.TEAR_DOWN_TEST:  return tearDownTests;
		}
		AppLogger.firewall("suite could not find test: " + theTest.getName());
		return null;
	}

	/**
	 * Copies the entries that come before the test in its own group: for 1-based index 3, entries
	 * 0 and 1. A test not found gives index 0, so the loop adds nothing.
	 */
	List<Test> getPrecedingTests(Test theTest) {
		final List<Test> v = new ArrayList<Test>();
		final List<Test> testGroup = getTestGroup(theTest);
		if (testGroup != null) {
			for (int i = 0; i < getIndexOf(theTest) - 1; i++) {
				v.add(testGroup.get(i));
			}
			return v;
		}
		return v;
	}
	
	/**
	 * Everything that runs before the test: main tests see all set-ups, and tear-downs see all
	 * set-ups and all main tests, each followed by same-group predecessors. A set-up sees only
	 * earlier set-ups.
	 */
	public List<Test> getAllPrecedingTests(Test theTest) {
		final List<Test> v = new Vector<Test>();
		switch (getTestType(theTest)) {
			case TestSuite.SET_UP_TEST:
				break;
			case TestSuite.TEST:
				v.addAll(getSetUps());
				break;
			case TestSuite.TEAR_DOWN_TEST:
				v.addAll(getSetUps());
				v.addAll(getTests());
				break;
			default:
				AppLogger.firewall("suite could not find test: " + theTest.getName());
				return v;
		}
		v.addAll(getPrecedingTests(theTest));
		return v;
	}

    /**
     *  Returns the Test with the matching name within this Test Suite.
     */
    public Test getTest(String name) {
        // Searches the main group only and returns the first name match.
        Iterator<Test> it = tests.iterator();
        while (it.hasNext()) {
            Test test = it.next();
            if (StringUtil.equals(test.getName(), name)) {
                return test;
            }
        }
        return null;
    }

    /**
     * Removes the specified Test from the Test Suite.
     */
    public void removeTest(Test test) {
    	removeTest(test, true);
    }
	
	protected void removeTest(Test test, boolean refreshVirtualDataSources) {
		// The 1-based index must be read while the test is still in the list; after removal it
		// would come back as 0.
		final int testIndex = getIndexOf(test); // must call before removing.
        if (tests.remove(test)) {
        		TestLogic.updateTestLogicForRemoval(this, testIndex, TEST);
        }
        /* We removed a test from the suite, so TestLogic pointing to it becomes invalid. */
        test.setTestLogic(null);
		if (refreshVirtualDataSources) {
			refreshVirtualDataSources();
		}
	}

    /**
     * Adds the specified <code>String</code> to the list of profile names.
     * @param name the <code>String</code> to add to the profile names
     */
    public void addProfileName(String name) {
        // When an ancestor is a TestSuiteReference, profile names are kept by that reference,
        // keyed by this suite, rather than in the local profiles list; locally, duplicates are
        // ignored.
        TestSuiteReference ref = findParentReference();
        if (ref != null) {
            ref.addProfileName(this, name);
        } else {
            if (!profiles.contains(name)) {
                profiles.add(name);
            }
        }
    }

    /**
     * Removes the specified <code>String</code> from the list of profile names.
     * @param name the <code>String</code> to remove from the profile names
     */
    public boolean removeProfileName(String name) {
        boolean result = false;
        TestSuiteReference ref = findParentReference();
        if (ref != null) {
            result = ref.removeProfileName(this, name);
        } else {
            result = profiles.remove(name);
        }
        return result;
    }
    
    /**
     * Clears the list of profile names.
     */
    public void clearProfileNames() {
        TestSuiteReference ref = findParentReference();
        if (ref != null) {
            ref.clearProfileNames(this);
        } else {
            profiles.removeAllElements();
        }
    }

    /**
     * Checks if this <code>TestSuite</code> should only be run 
     * in a particular profile.
     * 
     * @param name the name of a profile
     * @return <code>true</code> if this should only be run in the given 
     * profile. Otherwise, <code>false</code>
     */
    public boolean runsInProfile(String name) {
        boolean result = false;
        TestSuiteReference ref = findParentReference();
        if (ref != null) {
            result = ref.runsInProfile(this, name);
        } else {
            result = profiles.contains(name);
        }
        return result;
    }

    /**
     * Starts at the parent, never at this suite, and returns the nearest ancestor that is a
     * TestSuiteReference, or null.
     */
    private TestSuiteReference findParentReference() {
        TestSuiteReference ref = null;
        TestSuite parentSuite = getParentTestSuite();
        while (ref == null && parentSuite != null) {
            if (parentSuite instanceof TestSuiteReference) {
                ref = (TestSuiteReference) parentSuite;
            }
            parentSuite = parentSuite.getParentTestSuite();
        }
        
        return ref;
    }

    /**
     * Builds a batch context without file refresh, iterating over data sources when
     * isDataSourceIterator says so.
     */
    public TestBatchContext createTestBatchContext() { //no file refresh
        return TestBatchContext.createWithoutRefresh(this, isDataSourceIterator());
    }
    
    public TestBatchContext createSetUpTearDownContext(TestBatchContext parent) { 
        return TestBatchContext.createFromWithoutRefresh(parent, this, false);
    }
    
    public boolean isDataSourceIterator() {
  	  // Setup-per-user load test mode also counts set-up and tear-down tests when deciding whether
  	  // virtual data sources are in use.
  	  return isDataSourceIterator(LoadTestStatusIndicator.isSetupPerUserMode());
    }
    
    /**
     * Return whether the test suite should run as data source iterator or not 
     *@param setupTeardownPerUser whether setup and teardown tests are searched as well
     *                            for tests using virtual data sources
     */
    public boolean isDataSourceIterator(boolean setupTeardownPerUser) {
       // Returns false only when the suite runs individually, has no implicit data source
       // iteration and is not under sub-group mode; for example, any suite in RUN_AS_GROUP mode
       // returns true.
       if (individuallyRunnable() && !isImplicitDataSourceIterator(setupTeardownPerUser) && !runSubGroupsAsGroup()) {
           return false;
       }
       return true;
    }
    
    /**
     * Return whether the test suite should run as implicit data source iterator or not.
     * This method does not check for TestSuite.isIndividuallyRunnable().
     */
    public boolean isImplicitDataSourceIterator() {
        return isImplicitDataSourceIterator(/*setupTeardownPerUser*/false);
    }

    /**
     * Return whether the test suite should run as implicit data source iterator or not.
     * This method does not check for TestSuite.isIndividuallyRunnable().
     * @param setupTeardownPerUser if using data source for setup/teardown, ignore the check on data source iteration.
     */
    public boolean isImplicitDataSourceIterator(boolean setupTeardownPerUser) {
        // Implicit iteration comes from virtual data source columns used by the tests, or from any
        // active TestLogic among the main tests.
        return hasTestUsingVirtualDataSource(setupTeardownPerUser) || hasTestFlowLogic();
    }
    
    public boolean hasTestFlowLogic() {
        boolean ret = false;
        // Stops at the first active logic; tests with no logic are left out of the list by
        // getTestLogics.
        List<TestLogic> v = getTestLogics();
        if(v != null) {
            Iterator<TestLogic> it = v.iterator();
            while(it.hasNext()) {
                TestLogic testLogic = it.next();
                if(testLogic.isActive()) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
    
    public boolean hasTestUsingVirtualDataSource() {
    	return hasTestUsingVirtualDataSource(false);  
    }

    public boolean hasTestUsingVirtualDataSource(boolean setUpTearDownPerUser) {
        return virtualDataSourceOwner.testHasAdditionalColumnNames(setUpTearDownPerUser);
    }

	protected TestBatchContext createLoadTestContext() {
		return createTestBatchContext();
	}
	
	private TestSummary getSummary(
	            TestSummary parentTestSummary,
	            TestExecutor executor,
	            TestBatchContext parentTestBatchContext) {
	    TestSummary testSummary = null;
	    // A root suite reuses the summary it was given; a null one is logged, and the code falls
	    // through to create a new summary.
	    if (isRootTestSuite()) {
	        if (parentTestSummary != null) {
	            testSummary = parentTestSummary;
	        } else {
	            AppLogger.firewall("Unexpected null parentTestSummary!");
	        }
	    }
	    if (testSummary == null) {
	        // With no executor, an empty listener list is passed so the summary never receives
	        // null listeners.
	        testSummary = createTestSummary(
	            parentTestBatchContext, 
	            parentTestSummary, 
	            (executor != null) ? executor.getExecutionListener() : new Vector<TestExecutionListener>());
	    }
	    return testSummary;
	}

	public ExecutionLoop createExecutionLoop(ExecutionData data) {
	    // The chosen summary is stored back into the execution data before the loop is built, so
	    // the loop and its caller share it.
	    TestSummary summary = getSummary(data.getSummary(), data.getExecutor(), data.getContext());
	    data.setSummary(summary);
		return testSuiteExecution.createExecutionLoop(data);
	}
	
	/**
	 * @deprecated this method should not be called.
	 */
	@Deprecated
	public boolean run(TestGroup parent, TestExecutor executor, int flags, TestReport report, TestBatchContext parentTestBatchContext, TestSummary parentTestSummary) throws InterruptedException {
		AppLogger.firewall("Should not be calling this method");
		return false;
	}

	public boolean superRun(TestGroup parent,
    						TestExecutor executor,
    						int flags,
    						TestReport report,
							TestBatchContext testBatchContext, TestSummary testSummary) throws InterruptedException {
    	// Gives the execution helper a way to reach Test.run, since this class overrides run.
    	return super.run(parent, executor, flags, report, testBatchContext, testSummary);
	}


	/**
	 * Resets the main, set-up and tear-down tests after Test's own reset.
	 */
	public void resetRunStatus() {
		super.resetRunStatus();
		Iterator<Test> it = tests.iterator();
		while (it.hasNext()) {
			it.next().resetRunStatus();
		}
		
		it = setUpTests.iterator();
		while (it.hasNext()) {
			it.next().resetRunStatus();
		}

		it = tearDownTests.iterator();
		while (it.hasNext()) {
			it.next().resetRunStatus();
		}
	}
	
	public boolean isReady() {
		boolean ret = false;
		if (super.isReady()) {
			// Ready when Test is ready and at least one child in any group is ready; the || stops
			// scanning at the first group that has one.
			ret = isReadyHelper(tests.iterator()) || isReadyHelper(setUpTests.iterator()) || isReadyHelper(tearDownTests.iterator());
		}
		return ret;
	}
	
	private boolean isReadyHelper(Iterator<Test> it) {
		boolean ready = false;
		while (!ready && it.hasNext()) {
			Test test = it.next();
			if (test.isReady()) {
				ready = true;
			}
		}
		return ready;
	}
	
	/**
	 * Replaces a data source with the same name. If one exists here, it is removed and the new one
	 * appended, so it moves to the end of the list. Otherwise nested main-group suites are
	 * searched depth first, stopping at the first that replaces. Null input returns false.
	 */
	public boolean replaceDataSource(DataSource dataSource) {
		boolean ret = false;
		if (dataSource != null) {
			final DataSource ds = getDataSource(dataSource.getName());
			if (ds == null) {
				Iterator<Test> it = tests.iterator(); 
				while (it.hasNext()) {
					Test test = it.next();
					if (test instanceof TestSuite) {
						TestSuite inner = (TestSuite) test;
						if (inner.replaceDataSource(dataSource)) {
							ret = true;
							break;
						}
					}
				}
			} else {
				removeDataSource(ds);
				addDataSource(dataSource);
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Appends without checking for a data source with the same name; getDataSource returns the
	 * first match.
	 */
	public void addDataSource(DataSource dataSource) {
		dataSource.setParentBranch(this);
		dataSources.add(dataSource);
	}
	
	private transient TestSuiteDataSourceListener dataSourceListener;
	/**
	 * The listener is told only through this method; addDataSource alone does not notify it.
	 */
	public void addDataSourceWithNotify(DataSource dataSource) {
		addDataSource(dataSource);
		if (dataSourceListener != null) {
			dataSourceListener.dataSourceAdded();
		}
	}
	
	public void setDataSourceListener(TestSuiteDataSourceListener dataSourceListener) {
		this.dataSourceListener = dataSourceListener;
	}
	
	public void addTool(Tool tool) {
		tool.setParentBranch(this);
        // Inserted in sorted position with STRING_SORTER; inputs, key stores and policy banks use
        // the same ordering.
        tools.insert(VectorUtil.STRING_SORTER, tool);
	}
	
	public void addInput(NamedInputUsable input) {
		input.setParentBranch(this);
        inputs.insert(VectorUtil.STRING_SORTER, input);
	}
	
	public void addSetUpTest(Test test) {
		addSetUpTest(test, true);
    }
		
	public void addSetUpTest(int index, Test test) {
		addTest(test, true, SET_UP_TEST, index);
    }

	private void addSetUpTest(Test test, boolean refreshVirtualDataSource) {
		// Appends to the end of the set-up group; the refresh flag lets readExternal defer
		// refreshes until the whole tree is loaded.
		addTest(test, refreshVirtualDataSource, SET_UP_TEST, setUpTests.size());
    }
	
	public void addTearDownTest(Test test) {
		addTearDownTest(test, true);
    }
	
	public void addTearDownTest(int index, Test test) {
		addTest(test, true, TEAR_DOWN_TEST, index);
    }

	private void addTearDownTest(Test test, boolean refreshVirtualDataSource) {
		addTest(test, refreshVirtualDataSource, TEAR_DOWN_TEST, tearDownTests.size());
	}

	/**
	 * These clear methods only empty their lists; they do not reset parent branches or TestLogic
	 * indices.
	 */
	public void clearKeyStoreDatas() {
		keyStoreDatas.clear();
	}

	public void clearDataSources() {
		dataSources.clear();
	}

	public void clearInputs() {
		inputs.clear();
	}
	
	public void clearTools() {
		tools.clear();
	}
	
	public void clearSetUpTests() {
		setUpTests.clear();
	}
	
	public void clearTearDownTests() {
		tearDownTests.clear();
	}
	
	public void clearProperties() {
		propertyOwnerImpl.clearProperties();
	}
	
	public void removeProperty(Property property) {
		propertyOwnerImpl.removeProperty(property);
	}

	public SortedSet<String> getResolvableInputs() {
		SortedSet<String> result = new TreeSet<String>();
		// Collects input names from this suite and every ancestor; the sorted set removes names
		// that repeat.
		addResolvableInputs(result);
		return result;
	}

	private void addResolvableInputs(SortedSet<String> set) {
		Iterator<NamedInputUsable> it = inputs.iterator();
		while (it.hasNext()) {
			NamedInputUsable input = it.next();
			set.add(input.getName());
		}
		TestSuite ps = getParentTestSuite();
		if (ps != null) {
			ps.addResolvableInputs(set);
		}
	}
	
	public SortedSet<String> getDataSourceNames(Branch branch) {
		return virtualDataSourceOwner.getDataSourceNames(branch);
	}
	
	public SortedSet<String> getPrimitiveDataSourceNames() {
		return virtualDataSourceOwner.getPrimitiveDataSourceNames();
	}
	
	public SortedSet<String> getWritableDataSourceNames() {
		return virtualDataSourceOwner.getWritableDataSourceNames();
	}
	
	public Vector<String> getAdditionalColumnNames() {
		return virtualDataSourceOwner.getAdditionalColumnNames();
	}

	public Vector<String> getAdditionalColumnNames(VirtualDataSourceIndex index) {
		return virtualDataSourceOwner.getAdditionalColumnNames(index);
	}
	
	public List<String> getVirtualDataSourceColumnNames(String dataSourceName) {
		return virtualDataSourceOwner.getVirtualDataSourceColumnNames(dataSourceName);
	}
	
	public Vector<String> getAdditionalColumnNames(VirtualDataSourceIndex index, VirtualDataSourceColumnFilter filter) {
		return virtualDataSourceOwner.getAdditionalColumnNames(index, filter);
	}
	
	public Vector<String> getNonStandardDataSourceColumns(VirtualDataSourceIndex index) {
		return virtualDataSourceOwner.getNonStandardDataSourceColumns(index);
	}
	
	public void updateVirtualDataSource(VirtualDataSourceCreator creator, VirtualDataSourceIndex index) {
		virtualDataSourceOwner.updateVirtualDataSource(creator, index);
	}

	public boolean isVirtualDataSourceCreatorVisible(VirtualDataSourceIndex index, VirtualDataSourceCreator creator) {
		return virtualDataSourceOwner.isVirtualDataSourceCreatorVisible(index, creator);
	}
	
    /**
     * Depth-first collection of data sources from this suite and nested main-group suites; suites
     * held as set-up or tear-down tests are not searched.
     */
    public Vector<DataSource> getAllDataSources() {
    	final Vector<DataSource> allDS = new Vector<DataSource>();
    	addAllDataSources(this, allDS);
    	return allDS;
    }
    
    /**
     * Works on the suite argument rather than this, which is what lets it recurse over nested
     * suites.
     */
    public void addAllDataSources(TestSuite suite, Vector<DataSource> allDS) {
    	allDS.addAll(suite.dataSources);
    	Iterator<Test> it = suite.tests.iterator();
    	while (it.hasNext()) {
    		Test theTest = it.next();
    		if (theTest instanceof TestSuite) {
    			addAllDataSources((TestSuite) theTest, allDS);
    		}
    	}
    }
    
    
    public Iterator<DataSource> getDataSources() {
        return dataSources.iterator();
	}

	public Iterator<KeyStoreData> getKeyStoreDatas() {
		return keyStoreDatas.iterator();
	}
	
	public Iterator<WSPolicyBank> getPolicyBanks() {
		return policyBanks.iterator();
	}

	public boolean hasPolicyBanks() {
		if (policyBanks.size() > 0) {
			return true;
		}
		return false;
	}
	
	public Iterator<Tool> getTools() {
		return tools.iterator();
	}
	
	public Iterator<NamedInputUsable> getInputs() {
		return inputs.iterator();
	}
	
	public Iterator<Test> getSetUpTests() {
		return setUpTests.iterator();
	}
	
	public Iterator<Test> getTearDownTests() {
		return tearDownTests.iterator();
	}
	
    public Tool getTool(String name) {
		Iterator<Tool> it = tools.iterator();
		while (it.hasNext()) {
			Tool tool = it.next();
			// Exact name match, first hit wins; tool names are dereferenced, so a tool with a null
			// name throws here.
			if (tool.getName().equals(name)) {
				return tool;
			}
		}
		return null;
    }
	
    public NamedInputUsable getInput(String name) {
		Iterator<NamedInputUsable> it = inputs.iterator();
		while (it.hasNext()) {
			NamedInputUsable input = it.next();
			if (input.getName().equals(name)) {
				return input;
			}
		}
		return null;
    }
	
	/**
	 * The nearest definition wins: a local input shadows one with the same name in any ancestor.
	 */
	public NamedInputUsable resolveInput(String name) {
		NamedInputUsable result = getInput(name);
		if (result == null) {
			TestSuite ps = getParentTestSuite();
			if (ps != null) {
				result = ps.resolveInput(name);
			}
		}
		return result;
	}

    public DataSource getDataSource(String name) {
		Iterator<DataSource> it = getDataSources();
		while (it.hasNext()) {
            DataSource ds = it.next();
			// Searches this suite only; resolveDataSource and findBestDataSource are the lookups
			// that also look beyond it.
			if (ds.getName().equals(name)) {
				return ds;
			}
		}
		return null;
    }

    public DataSource getDataSourceById(String dataSourceId) {
		Iterator<DataSource> it = getDataSources();
		while (it.hasNext()) {
			DataSource ds = it.next();
			if (ds.getId().equals(dataSourceId)) {
				return ds;
			}
		}
		return null;
    }
    
    public DataSource findBestDataSource(String name) {
		return virtualDataSourceOwner.findBestDataSource(name);
    }
    
    public boolean supportsGRS() {
    	// Requires both a root suite and a GRS-enabled license.
    	if (isRootTestSuite() && AppLicenseValidator.isGRSEnabled()) {
			return true;
		}
		return false;
    }
    
    public DataSource resolveDataSource(String name) {
		return virtualDataSourceOwner.resolveDataSource(name);
    }
    
    /**
     * An <code>Observer</code> for data returned from this 
     * <code>TestSuite</code>'s tests. 
     */
    public void addObserver (TestSuiteObserver observer) {
    	// Duplicate registration is ignored, so each observer hears an event once.
    	if (!observers.contains(observer)) {
    		observers.add(observer);
    	}
    }

    public List<TestSuiteObserver> getObservers() {
    	return observers;
    }

    public void removeObserver (TestSuiteObserver observer) {
    	observers.remove(observer);
    }

    public void removeAllObservers () {
    	observers.removeAllElements();
    }

    public void notifyObservers (Test test, int eventType, TestBatchContext context) {
   		// Observers are called in registration order on the caller's thread.
   		Iterator<TestSuiteObserver> iter = observers.iterator();
   		while (iter.hasNext()) {
   			TestSuiteObserver observer = iter.next();
   			observer.testSuiteEvent(test, eventType, context);
   		}
    }
    
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // Versions outside 1 to VERSION are rejected before anything is read.
        int version = in.readByteVersion();
        if (version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }
       
        // Root status is recorded before any data is read; the post-read steps at the end run only
        // for a suite that was root at this point.
        boolean rootTestSuite = isRootTestSuite();
        super.readExternal(in);
        int size;
        int i;
        // Newer fields are stored first, so each version falls through to the fields of all older versions.
        switch (version) {
            case 43:
                performanceOptions = TestSuitePerformanceOptions.readFrom(in, this);
            case 42:
            case 41:
                // Files of version 41 and later carry a root flag; only roots store the names of
                // global data sources in use.
                if (in.readBoolean("rootTestSuite", false)) {
                    globalDataSourcesInUse = new ArrayList<String>();
                    in.readString("globalDataSources", globalDataSourcesInUse);
                }
            case 40:
                advancedExecutionOptions = AdvancedExecutionOptions.readFrom(in);
            case 39: {
                Map<String, String> readMap = new TreeMap<String, String>();
                SerializationUtil.readUTFStringStringMap(in, "dataSourceMapping", "column", "value", readMap);
                // An empty stored map is not put, so no "DataSourceMap" entry is created for it.
                if (readMap.size() > 0) {
                    put("DataSourceMap", readMap);
                }
                // Version 39 and later store profiles as one list; older files use the
                // profilesSize form further down.
                profiles.removeAllElements();
                in.readUTF("profile", profiles);
            }
            case 38:
                loadTestOptions = TestSuiteLoadTestOptions.readFrom(in);
            case 37:
                setupTeardownOptions = SetupTeardownOptions.readFrom(in, this);
            case 36:
                // Versions 36 to 38 stored the data source map as counted name/value pairs.
                if (version < 39) {
                    size = in.readInt("dataSourceMapSize");
                    if (size > 0) {
                        TreeMap<String, String> map = new TreeMap<String, String>();
                        put("DataSourceMap", map);
                        for (i = 0; i < size; i++) {
                            String colName = in.readUTF("colName");
                            String value = in.readUTF("value");
                            map.put(colName, value);
                        }
                    }
                }
            case 35:
                size = in.readInt("policyBanksSize");
                for (i = 0; i < size; i++) {
                    policyBanks.add(WSPolicyBank.readFrom(in, this));
                }
            case 34:
            case 33:
                abortOnFatalError = in.readBoolean("abortOnFatalError");
            case 32:
            case 31:
                // Only version 31 stores requirement settings here; they are read to keep the
                // stream aligned and then discarded.
                if (version < 32) {
                    TestRequirementSettings.readFrom(in);
                }
            case 30:
                notes = in.readLongString("notes");
            case 29:
                if (in.readBoolean("browserOptions")) {
                    browserOptions = TestSuiteBrowserTestingOptions.readFrom(in, this);
                }
            case 28:
                soapClientOptions = TestSuiteSoapClientOptions.readFrom(in, this);
            case 27:
                // Version 27 stored SOAP RPC tool options, which are wrapped into the newer suite
                // options.
                if (version < 28) {
                    soapClientOptions = new TestSuiteSoapClientOptions(SOAPRPCToolOptions.readFrom(in, this),
                                        this);
                }
            case 26:
            case 25:
                // A missing profile mapping ID reads as -1, so it is assigned lazily later.
                profileMappingID = in.readLong("profileMappingID", -1);
                maxProfileMappingID = in.readLong("maxProfileMappingID");
            case 24:
            case 23:
                testType = FileUtil.readUTF(in, "testType");
            case 22:
                if (in.readBoolean("testSuiteLogic")) {
                    testSuiteLogic = TestSuiteLogic.readFrom(in, this);
                }
            case 21:
                size = in.readInt("testLogicVariablesSize");
                for (i = 0; i < size; i++) {
                    final TestLogicVariable testLogicVariable = TestLogicVariable.readFrom(in);
                    // Variables with the two reserved names are skipped so they are not kept as
                    // user variables.
                    if (!testLogicVariable.getName().equals(NL_BROWSER_TYPE) && 
                                    !testLogicVariable.getName().equals(NL_LOAD_TEST_CONFIG_MODE_STEP)) {
                        testLogicVariables.add(testLogicVariable);
                    }
                }
            case 20:
                size = in.readInt("encodersSize");
                for (i = 0; i < size; i++) {
                    CustomEncoder ce = (CustomEncoder)Encoder.readFrom(in, this);
                    addEncoder(ce);
                }
            case 19:
                propertyOwnerImpl = PropertyOwnerImpl.readFrom(in, this);
            case 18:
                size = in.readInt("setUpTestsSize"); 
                for (i = 0; i < size; i++) {
                    // Refresh is turned off while loading; the root suite refreshes the whole tree
                    // once at the end.
                    addSetUpTest((Test)Test.readFrom(in, this), false);
                }
                
                size = in.readInt("tearDownTestsSize"); 
                for (i = 0; i < size; i++) {
                    addTearDownTest((Test)Test.readFrom(in, this), false);
                }
            case 17:
                // Versions 17 to 29 stored notes in the short UTF form; later versions use the
                // long string read at case 30.
                if (version < 30) {
                    notes = FileUtil.readUTF(in, "notes");
                }
            case 16:
                size = in.readInt("keyStoreDatasSize");
                for (i = 0; i < size; i++) {
                    addKeyStoreData(KeyStoreData.readFrom(in, this));
                }
            case 15:
                mappingStrategy = in.readInt("mappingStrategy", DEFAULT_MAPPING_STRATEGY);
            case 14:
                runConcurrently = in.readBoolean("runConcurrently");
            case 13:
                nextIdentifier = in.readInt("nextIdentifier");
            case 12:
            case 11:
                // GRS attributes are present in versions 11 to 23 and in version 25 only; version
                // 24 and versions 26 and later skip them.
                if (version < 24 || version == 25) {
                    size = in.readInt("grsAttributesSize");
                    if (size > 0) {
                        Hashtable<String, String> grsAttributes = new Hashtable<String, String>();
                        for (i = 0; i < size; i++) {
                            String key = in.readUTF("key");
                            String value = in.readUTF("value");
                            grsAttributes.put(key, value);
                        }
                        reportingSettings.getGrsSettings().setGRSAttributes(grsAttributes);
                    }
                }
            case 10:
            case 9:
                // Versions 9 to 38 store profiles as a counted list; the list is emptied first so
                // that the read replaces it.
                if (version < 39) {
                    size = in.readInt("profilesSize");
                    profiles.removeAllElements();
                    for (i = 0; i < size; i++) {
                        profiles.addElement(in.readUTF("profile"));
                    }
                }
            case 8:
                size = in.readInt("dataSourcesSize");
                for (i = 0; i < size; i++) {
                    addDataSource(DataSource.readFrom(in, this));
                }
            case 7:
                if (in.readBoolean("treeState")) {
                    treeState = TreeState.readFrom(in);
                }
            case 6:
                size = in.readInt("toolsSize");
                for (i = 0; i < size; i++) {
                    Tool tool = Tool.readFrom(in, this);
                    // A tool that reads back as null is skipped rather than added.
                    if (tool != null) {
                        addTool(tool);
                    }
                }
                size = in.readInt("inputsSize");
                for (i = 0; i < size; i++) {
                    addInput((NamedInputUsable)InputUsable.readFrom(in, this));
                }
            case 5:
                // Stored stream objects are read so the stream stays aligned, then dropped, with a
                // message for each one.
                size = in.readInt("streamsSize");
                for (i = 0; i < size; i++) {
                    SerializedOutputStream stream = SerializedOutputStream.readFrom(in, this);
                    AppLogger.showMessage(WebtoolConstants.get("discarding.old.test.compound", stream));
                }
            case 4:
                // Files older than version 10 carry a project path, which is passed to the Loader
                // feature when one is available.
                if (version < 10) {
                    String path = in.readUTF("path");
                    Loader loader = (Loader) AppFeatureProvider.getAppFeature(Loader.class);
                    if (loader != null) {
                        loader.putData(NL_PROJECT_PATH, path);
                    }
                }
            case 3:
                // Before version 34, the run mode was a boolean: true means RUN_INDIVIDUALLY and
                // false means RUN_AS_GROUP.
                if (version < 34) {
                    runMode = in.readBoolean("runMode") ? RUN_INDIVIDUALLY : RUN_AS_GROUP;
                } else {
                    runMode = in.readInt("runMode", RUN_INDIVIDUALLY);
                }
            case 2:
                // The verbose flag is read only to advance the stream; its value is ignored.
                in.readBoolean("verbose");
            case 1:
                break;
            default:
                throw new UnsupportedVersion(version);
        }

        // Main tests always come last in the stream and are added without a virtual data source
        // refresh.
        size = in.readInt("testsSize");
        for (i = 0; i < size; i++) {
            addTest((Test)Test.readFrom(in, this), false, TEST);
        }
		// Files older than version 42 start with "show all iterations" off, whatever
		// AdvancedExecutionOptions defaults to.
		if (version < 42) {
			advancedExecutionOptions.setShowAllIterations(false);
		}
		// Only a root suite finishes the load: it refreshes virtual data sources across the tree,
		// reconciles test identifiers, sets up a single environment configuration, and notifies
		// the direct children.
		if (rootTestSuite) {
        	virtualDataSourceOwner.refreshVirtualDataSourcesRecursively();
        	TestSuiteUtil.reconcileTestIdentifiers(this);
        	handleEnvironmentConfigurationDuringReadExternal();
        	deserializationCompleted();
        	
        }
    }
    
	/**
	 * Notifies direct children in the order main, set-up, tear-down, which differs from the order
	 * of getAllTests.
	 */
	public void deserializationCompleted() {
		List<Test> allTests = new ArrayList<Test>();
		allTests.addAll(getTests());
		allTests.addAll(getSetUps());
		allTests.addAll(getTearDowns());
		
		for (Test test : allTests) {
			test.deserializationCompleted();
		}
	}
	
	private void handleEnvironmentConfigurationDuringReadExternal() {
		// A root suite without an environment configuration gets a new one and turns the
		// environment tab on.
		if (isRootTestSuite() && environmentConfig == null) {
			environmentConfig = createEnvironmentConfig();
			toggleEnvironmentTab(true);
		}
		if (isRootTestSuite()) {
			TestSuite topTestSuite = getTopTestSuite();
			// Merging runs only on the topmost suite, so a root suite nested under another top
			// suite stops here.
			if (this != topTestSuite) {
				return;
			}
			assertSingleEnvironmentConfiguration(topTestSuite, environmentConfig);
		}
	}

	/**
	 * Recurses through main-group suites only, moving each child's environments into the given
	 * configuration.
	 */
	private void assertSingleEnvironmentConfiguration(TestSuite testSuite, EnvironmentConfiguration environmentConfig) {
		List<Test> tests = testSuite.getTests();
		if (tests != null) {
			Iterator<Test> it = tests.iterator();
			while (it.hasNext()) {
				Test test = it.next();
				removeEnvironmentFromTest(test, environmentConfig);
				if (test instanceof TestSuite) {
					assertSingleEnvironmentConfiguration((TestSuite)test, environmentConfig);
				}
			}
		}
	}

	/**
	 * Moves each environment of the test into the target configuration as inactive. A name equal
	 * to the active environment's is renamed: with "QA" active, an incoming "QA" becomes "QA 2".
	 * The test's own configuration is then dropped.
	 */
	private void removeEnvironmentFromTest(Test test, EnvironmentConfiguration environmentConfig) {
		Environment activeEnvironment = environmentConfig.getActiveEnvironment();
		if (test.environmentConfig != null) {
			List<Environment> v = test.environmentConfig.getEnvironments();
			if (v != null) {
				boolean activeEnvironmentNotNull = activeEnvironment != null;
				for (Iterator<Environment> environments = v.iterator(); environments.hasNext();) {
					Environment e = environments.next();
					e.setActive(false);
					if (activeEnvironmentNotNull && StringUtil.equals(e.getName(), activeEnvironment.getName())) {
						e.setName(e.getName() + NL_2);
					}

					environmentConfig.add(e);
				}
			}
			test.environmentConfig = null;
		}
	}
    
	/**
	 * Refreshes the virtual data sources of this TestSuite.
	 */
	public void refreshVirtualDataSources() {
		virtualDataSourceOwner.refreshVirtualDataSources();
	}

    /**
     * Set TestTreePanel that contains this TestSuite
     */
    public void setTestTreePanel(TestTreePanel testTreePanel) {
        this.testTreePanel = testTreePanel;
    }

	public Enumeration<Tool> getNodes() {
		// One enumeration per main test, chained by ComboEnumeration, so nodes come out in test
		// order.
		final Enumeration<Tool>[] enums = new Enumeration[tests.size()];
		int i = 0;
		Iterator<Test> theTests = tests.iterator();
		while (theTests.hasNext()) {
			Test test = theTests.next();
			enums[i++] = test.getNodes();
		}
		return new ComboEnumeration<Tool>(enums);
	}
	
    /**
     * Get TestTreePanel that contains this TestSuite
     */
    public TestTreePanel getTestTreePanel() {
        return testTreePanel;
    }

	private void clearVirtualDataSourceMaps() {
		// The shared maps are removed only on the topmost suite, because nested suites reach the
		// same entries through it.
		if (this == getTopTestSuite()) {
			map.remove("DataSourceMap");
			map.remove("VirtualObjectsMap");
		}
	}
	
	private transient GlobalTestSuiteProvider globalTestSuiteProvider;
	/**
	 * Starts at the global test suite and walks its ancestors. A data source name is kept when
	 * this suite uses it and findBestDataSource resolves it to that very object, so a shadowed one
	 * is left out. The names are sorted; with no provider the list is empty.
	 */
	private Collection<String> lookupGlobalDataSourcesInUse() {
		List<String> globalDataSources = new ArrayList<String>();
		if (globalTestSuiteProvider != null) {
			for (TestSuite suite = globalTestSuiteProvider.getGlobalTestSuite(this); suite != null; suite = suite.getParentTestSuite()) {
				Iterator<DataSource> it = suite.getDataSources();
				while (it.hasNext()) {
					DataSource ds = it.next();
					if (DataSourceUtil.usesDataSource(ds.getName(), this)) {
						if (findBestDataSource(ds.getName()) == ds) {
							globalDataSources.add(ds.getName());
						}
					}
				}
			}
			Collections.sort(globalDataSources);
		}
		return globalDataSources;
	}
	
    /**
     * Writes fields newest first so that readExternal's fall-through switch can read any older
     * layout. Writing has side effects: globalDataSourcesInUse is recomputed for a root, and
     * profileMappingID is assigned if it was still unset.
     */
    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);

		boolean rootTestSuite = isRootTestSuite();
        
        super.writeExternal(out);
        
        performanceOptions.writeOn(out);

    	out.writeBoolean(rootTestSuite, "rootTestSuite", false);
        if (rootTestSuite) {
        	globalDataSourcesInUse = lookupGlobalDataSourcesInUse();
        	out.writeUTF(globalDataSourcesInUse, "globalDataSources");
        }
        
        advancedExecutionOptions.writeOn(out);
        
        // The data source map is stored only while load testing; otherwise an empty map is
        // written, which the reader skips.
        Map<String, String> writeMap = LoadTestStatusIndicator.isLoadTesting() ?
                (Map<String, String>) get("DataSourceMap") :
                    new TreeMap<String, String>();

		SerializationUtil.writeUTFStringStringMap(out, writeMap, "dataSourceMapping", "column", "value");

        out.writeUTF(profiles, "profile");

        loadTestOptions.writeOn(out);

	    setupTeardownOptions.writeOn(out);
	    
	    Iterator<WSPolicyBank> policyBanksIt;
		out.writeInt(policyBanks.size(), "policyBanksSize");
		policyBanksIt = policyBanks.iterator();
		while (policyBanksIt.hasNext()) {
			WSPolicyBank bank = policyBanksIt.next();
			bank.writeOn(out);
		}

		out.writeBoolean(abortOnFatalError, "abortOnFatalError");
		
		out.writeLongString(notes, "notes");
		
		out.writeBoolean(browserOptions != null, "browserOptions");
		if (browserOptions != null) {
			browserOptions.writeOn(out);
		}
		
		soapClientOptions.writeOn(out);
		
		// Ensures a real ID is stored, so a reloaded suite never comes back with -1.
		if (profileMappingID < 0) {
		    profileMappingID = acquireProfileMappingID();
		}
		out.writeLong(profileMappingID, "profileMappingID",-1);
		out.writeLong(maxProfileMappingID, "maxProfileMappingID");
    	
		FileUtil.writeUTF(out,testType,"testType");
		
		out.writeBoolean(testSuiteLogic != null, "testSuiteLogic");
        if(testSuiteLogic != null) {
            testSuiteLogic.writeOn(out);
        }
        out.writeInt(testLogicVariables.size(), "testLogicVariablesSize");
        for(int i = 0; i < testLogicVariables.size(); i++) {
            TestLogicVariable var = testLogicVariables.get(i);
            var.writeOn(out);
        }       
    	Iterator<CustomEncoder> encodersIt;
		out.writeInt(encoders.size(), "encodersSize");
		encodersIt = encoders.iterator();
		while (encodersIt.hasNext()) {
			CustomEncoder custEnc = encodersIt.next();
            custEnc
				.writeOn(out);
		}

		propertyOwnerImpl.writeOn(out);

        Iterator<Test> setUpTestsIt;
		out.writeInt(setUpTests.size(), "setUpTestsSize");
		setUpTestsIt = setUpTests.iterator();
		while (setUpTestsIt.hasNext()) {
			Test test = setUpTestsIt.next();
            test
				.writeOn(out);
		}
		Iterator<Test> tearDownTestsIt;
		out.writeInt(tearDownTests.size(), "tearDownTestsSize");
		tearDownTestsIt = tearDownTests.iterator();
		while (tearDownTestsIt.hasNext()) {
			Test test = tearDownTestsIt.next();
            test
				.writeOn(out);
		}
		

		Iterator<KeyStoreData> keyStoreDatasIt;
		out.writeInt(keyStoreDatas.size(), "keyStoreDatasSize");
		keyStoreDatasIt = keyStoreDatas.iterator();
		while(keyStoreDatasIt.hasNext()) {
			KeyStoreData key = keyStoreDatasIt.next();
            key.writeOn(out);
		}
		out.writeInt(mappingStrategy, "mappingStrategy", DEFAULT_MAPPING_STRATEGY);
		
		out.writeBoolean(runConcurrently, "runConcurrently");
		out.writeInt(nextIdentifier, "nextIdentifier");
		
        Iterator<DataSource> dataSourceIt;
		out.writeInt(dataSources.size(), "dataSourcesSize");
		dataSourceIt = dataSources.iterator();
		while(dataSourceIt.hasNext()) {
			DataSource ds = dataSourceIt.next();
			ds.writeOn(out);
		}
		
		out.writeBoolean(treeState != null, "treeState");
		if (treeState != null) {
			treeState.writeOn(out);
		}

        Iterator<Tool> toolsIt;
		out.writeInt(tools.size(), "toolsSize");
		toolsIt = tools.iterator();
		while(toolsIt.hasNext()) {
			Tool t = toolsIt.next();
            t.writeOn(out);
		}
        Iterator<NamedInputUsable> inputsIt;
		out.writeInt(inputs.size(), "inputsSize");
        inputsIt = inputs.iterator();
		while(inputsIt.hasNext()) {
			NamedInputUsable n = inputsIt.next();
            n.writeOn(out);
		}
        // A zero stream count and a false verbose flag are written so the layout stays the one
        // readExternal expects.
        out.writeInt(0, "streamsSize");
        out.writeInt(runMode, "runMode", DEFAULT_RUN_MODE);
        out.writeBoolean(false, "verbose");
        // Main tests are written last, matching the last read in readExternal.
        int numberTests = tests.size();
        out.writeInt(numberTests, "testsSize");
        Iterator<Test> testsIt;
		testsIt = tests.iterator();
		while(testsIt.hasNext()) {
			Test test = testsIt.next();
            test.writeOn(out);
		}
    }
 
    public void removeKeyStoreData(KeyStoreData keyStoreData) {
        keyStoreDatas.remove(keyStoreData);
    }

	public void removeDataSource(DataSource dataSource) {
		dataSources.remove(dataSource);
	}

	public void removeInput(NamedInputUsable input) {
		inputs.remove(input);
	}

	public void removeTool(Tool tool) {
		tools.remove(tool);
	}
	
	public void removeSetUpTest(Test test) {
		// Like removeTest, the index is read first because it becomes 0 once the test is gone; the
		// tear-down version below follows the same rule.
		final int testIndex = getIndexOf(test); // must call getIndexOf() before actually removing the test.
        if (setUpTests.remove(test)) {
        		TestLogic.updateTestLogicForRemoval(this, testIndex, SET_UP_TEST);
        }
    }
	
	public void removeTearDownTest(Test test) {
		final int testIndex = getIndexOf(test);  // must call getIndexOf() before actually removing the test.
        if (tearDownTests.remove(test)) {
        		TestLogic.updateTestLogicForRemoval(this, testIndex, TEAR_DOWN_TEST);
        }
	}

	/**
	 * Sums the ready counts of main tests only, and returns 0 when the suite itself is not ready.
	 */
	public int getTotalReady() {
		int result = 0;
		if (isReady()) {
			Iterator<Test> it = tests.iterator();
			while (it.hasNext()) {
				Test t = it.next();
				result += t.getTotalReady();
			}
		}
		return result;
	}
	
	/**
	 * Returns the portion of the display name that should appear after the
	 * heading "2. " or "Set Up [1]. " etc.
	 */
    public String getDisplaySuffix() {
        String ret = getName();
        // An empty or null name falls back to the file name cut at its first dot ("orders.tst"
        // gives "orders", "a.b.tst" gives "a"), then to a default name chosen by the feature
        // strategy.
        if (ret == null || ret != null && ret.length() == 0) {
            if (getFile() != null) {
                String fileName = getFile().getName();
                int idx = fileName.indexOf('.');
                if (idx > -1) {
                    ret = fileName.substring(0, idx);
                } else {
                    ret = fileName;
                }
            } else {
            	FeatureNameStrategy fns = FeatureStrategy.getFeatureNameStrategy();
            	if (fns.isVirtualAsset(this)) {
            		ret = WebtoolConstants.get("new.responder.suite");
            	} else if (fns.isProvisioningAction(this)) {
            		ret = WebtoolConstants.get("new.action.suite");
            	} else {
            		ret = defaultName;
            	}
            }
        }
        return ret;
    }

    public String getDisplayName(boolean isVirt) {
		String ret = null;
		// With FANCY_TEST_INDEX a nested suite shows "2.3: Name" and a root shows just its suffix.
		// In virtual mode the bare suffix is used. Otherwise the default suite name, chosen as
		// scenario or plain, is combined with the suffix.
		if (FANCY_TEST_INDEX) {
			TestSuite parent = getParentTestSuite();
			ret = parent == null ? getDisplaySuffix() : parent.getPrefixNumber(this) + ':' + ' ' + getDisplaySuffix();
		} else if (isVirtualizeBaseLocation()) {
        		ret = getDisplaySuffix();
        } else {
        	// A suite counts as a scenario when it runs as a group or iterates over data sources.
        	boolean isScenario = !individuallyRunnable() || isDataSourceIterator(false);
        	FeatureNameStrategy fns = FeatureStrategy.getFeatureNameStrategy();
        	String suiteName = fns.getDefaultSuiteName(this, isScenario);
        	ret = WebtoolConstants.get("test.name.compound", suiteName, getDisplaySuffix());
        }
        return ret;
    }
    
	public String toString() {
        return getDisplayName();
    }

    public boolean matches(Component control) {
        // Matches only a TestSuiteControl built for this exact suite.
        if (control instanceof TestSuiteControl ) {
            if (this == ((TestSuiteControl)control).getTestSuite()) {
                return true;
            }
            return false;
        }
        return false;
    }
    
    private transient UniqueNameProvider nameProvider = null;
    public UniqueNameProvider getUniqueNameProvider() {
        return nameProvider;
    }

	
	
	/**
	 * This is the handler for when the name of a DataSource changes.
	 * This should be overridden if a Test needs to do anything special
	 * when a DataSource name changes.
	 */
	public void dataSourceNameChanged(String oldName, String newName) {
		// Propagates a data source rename to main tests, tools, local data sources, set-ups and
		// tear-downs, in that order.
		Iterator<Test> testsIt = tests.iterator();
		while (testsIt.hasNext()) {
			Test test = testsIt.next();
			test.dataSourceNameChanged(oldName, newName);
		}
		
		Iterator<Tool> toolsIt = getTools();
		while (toolsIt.hasNext()) {
		    Tool tool = toolsIt.next();
		    tool.dataSourceNameChanged(oldName, newName);
		}
		Iterator<DataSource> dataSourcesIt = getDataSources();
		while (dataSourcesIt.hasNext()) {
			DataSource ds = dataSourcesIt.next();
			ds.dataSourceNameChanged(oldName, newName);
		}
		Iterator<Test> setupTestsIt = getSetUpTests();
		while (setupTestsIt.hasNext()) {
			Test test = setupTestsIt.next();
			test.dataSourceNameChanged(oldName, newName);
		}
		
		Iterator<Test> tearDownTestsIt = getTearDownTests();
		while (tearDownTestsIt.hasNext()) {
			Test test = tearDownTestsIt.next();
			test.dataSourceNameChanged(oldName, newName);
		}
	}

	public void addDataSources(TopBatchContext context) {
		final boolean refresh = context.getIsRefreshing();
		// A refresh visits everything, including set-ups and tear-downs; otherwise nested suites
		// are visited only when the context uses all data sources. A disabled suite contributes
		// nothing.
		final boolean addAllDataSources = refresh || context.isUsingAllDataSources();
		if (isEnabled()) {
			if (refresh) {
				for (Test test : setUpTests) {
					test.addDataSources(context);
				}
				for (Test test : tearDownTests) {
					test.addDataSources(context);
				}
			}
			for (Test test : tests) {
				if (addAllDataSources || test instanceof TestSuite == false) {
					test.addDataSources(context);
				}
			}
		}
	}

	public void refreshDataSources() throws DataSourceException {
		if (isEnabled()) {
			// Refreshes only the local data sources that TopBatchContext selects, then recurses
			// into the main tests; disabled suites are skipped.
			Iterator<DataSource> it = TopBatchContext.getDataSourcesToRefresh(dataSources);
			while (it.hasNext()) {
				DataSource ds = it.next();
				ds.refresh();
			}
			for (Test test : tests) {
				test.refreshDataSources();
			}
		}
	}

	public boolean directlyUsesDataSource(String name) {
		// TestSuite does not directly use DataSources, only Tests and Tools
		return false;
	}
	
	public void acceptVisitor(DataSourceUserVisitor visitor) {
        // Pre-order visit: the suite, then its main tests, then its own data sources.
        visitor.visit(this);

        for (Iterator<Test> it = tests.iterator(); it.hasNext();) {
            Test test = it.next();
            test.acceptVisitor(visitor);
        }
        for (Iterator<DataSource> it = dataSources.iterator(); it.hasNext();) {
            DataSource ds = it.next();
            ds.acceptVisitor(visitor);
        }
	}
	
	public Vector<SearchSpot> getSearchSpots(boolean uniqueOnly) {
		final Vector<Class<?>> classes = new Vector<Class<?>>();
		final Vector<SearchSpot> spots = new Vector<SearchSpot>();
		// The classes list is shared by the whole recursion, so with uniqueOnly the first spot
		// found for each class wins across the entire tree.
		addSearchSpots(this, classes, spots, uniqueOnly);
		return spots;
	}
	
	private void addSearchSpots(TestSuite suite, Vector<Class<?>> classes, Vector<SearchSpot> spots, boolean uniqueOnly) {
		Iterator<Test> itr = suite.tests.iterator();
		addSearchSpotsHelper(itr, classes, spots, uniqueOnly);
		
		itr = suite.setUpTests.iterator();
		addSearchSpotsHelper(itr, classes, spots, uniqueOnly);
		
		itr = suite.tearDownTests.iterator();
		addSearchSpotsHelper(itr, classes, spots, uniqueOnly);
	}
	
	private void addSearchSpotsHelper(Iterator<Test> itr, Vector<Class<?>> classes, Vector<SearchSpot> spots, boolean uniqueOnly) {
		while (itr.hasNext()) {
			Object obj = itr.next();
			// A ToolTest adds spots for its tool and each of the tool's outputs; a
			// TestSuiteReference is followed into the suite it points to; a plain nested suite is
			// searched directly.
			if (obj instanceof ToolTest) {
				ToolTest tt = (ToolTest) obj;
				Tool t = tt.getTool();
				addSearchSpotsHelper(t, tt, classes, spots, uniqueOnly);
				Set<?> outputs = ToolUtil.getAllOutputs(t);
				for (Object op : outputs) {
					addSearchSpotsHelper(op, tt, classes, spots, uniqueOnly);
				}
			} else if (obj instanceof TestSuiteReference) {
				TestSuite ts = ((TestSuiteReference)obj).getTestSuite();
				if (ts != null) {
					addSearchSpots(ts, classes, spots, uniqueOnly);
				}
			} else if (obj instanceof TestSuite) {
				addSearchSpots((TestSuite)obj, classes, spots, uniqueOnly);
			}
		}
	}
	
	private void addSearchSpotsHelper(Object o, Test parent, Vector<Class<?>> classes, Vector<SearchSpot> spots, boolean uniqueOnly) {
		Class<?> oClass = o.getClass();
		// Objects that are not Replaceable add no spot.
		if (o instanceof Replaceable) {
			SearchSpot spot = new SearchSpot(
					(Replaceable) o,
					parent.getTestStructure());
			if (!uniqueOnly) {
				spots.add(spot);
			} else if (!classes.contains(oClass)) {
				classes.add(oClass);
				spots.add(spot);
			}
		}
	}
	
	public Vector<DisableProvider> getDisableProviders() {
		Vector<DisableProvider> disableables = new Vector<DisableProvider>();
		addDisableProviders(this, disableables);
		return disableables;
	}
	
	private void addDisableProviders(TestSuite suite, Vector<DisableProvider> set) {
		Iterator<Test> itr = suite.tests.iterator();
		addDisableProvidersHelper(itr, set);
		
		itr = suite.setUpTests.iterator();
		addDisableProvidersHelper(itr, set);
		
		itr = suite.tearDownTests.iterator();
		addDisableProvidersHelper(itr, set);
	}
	
	private void addDisableProvidersHelper(Iterator<Test> itr, Vector<DisableProvider> set) {
		while (itr.hasNext()) {
			Object test = itr.next();
			// Each ToolTest is added, plus any of its tool's outputs that are DisableProviders;
			// nested suites are searched through all three groups.
			if (test instanceof ToolTest) {
				ToolTest tt = (ToolTest) test;
				Tool t = tt.getTool();
				set.add(tt);
				Set<?> outputs = ToolUtil.getAllOutputs(t);
				for (Object obj : outputs) {
					if (obj instanceof DisableProvider) {
						set.add((DisableProvider) obj);
					}
				}
			} else if (test instanceof TestSuite) {
				addDisableProviders((TestSuite) test, set);
			}
		}	    
	}

	/**
     * Retrieves the int that represents what mapping strategy should be used
     * when mapping virtual data sources to prfiles.
     */
    public int getMappingStrategy() {
        return mappingStrategy;
    }

    /**
     * Sets the int that represents what mapping strategy should be used
     * when mapping virtual data sources to prfiles.
     */
    public void setMappingStrategy(int mapping) {
    		mappingStrategy = mapping;
    }

    /**
     * This is the handler for when the name of a KeyStoreData changes.
     * This should be overridden if a Test needs to do anything special
     * when a KeyStoreData name changes.
     */
    public void keyStoreDataNameChanged(String oldName, String newName) {
        // Tools are told of the rename only when they implement KeyStoreDataUser.
        Iterator<Test> testsIt = tests.iterator();
		while (testsIt.hasNext()) {
			Test test = testsIt.next();
			test.keyStoreDataNameChanged(oldName, newName);
		}
		
		Iterator<Tool> toolsIt = getTools();
		while (toolsIt.hasNext()) {
		    Tool tool = toolsIt.next();
		    if (tool instanceof KeyStoreDataUser) {
		        ((KeyStoreDataUser)tool).keyStoreDataNameChanged(oldName, newName);
		    }
		}

		Iterator<Test> setupTestsIt = getSetUpTests();
		while (setupTestsIt.hasNext()) {
			Test test = setupTestsIt.next();
			test.keyStoreDataNameChanged(oldName, newName);
		}
		
		Iterator<Test> tearDownTestsIt = getTearDownTests();
		while (tearDownTestsIt.hasNext()) {
			Test test = tearDownTestsIt.next();
			test.keyStoreDataNameChanged(oldName, newName);
		}
	}
    
    /**
     * Checks if this <code>TestSuite</code> or any of its objects
     * use the <code>KeyStoreData</code> with the given name.
     * This method assumes that the name is valid...recursion through
     * parent test suites is unnecessary.
     * 
     * @param name the name of a <code>KeyStoreData</code>
     * @return <code>true</code> if the <code>KeyStoreData</code> with the
     * given name is used. Otherwise, <code>false</code>
     */
    public boolean usesKeyStoreData(String name) {
		// Only main tests are asked; tools and set-up or tear-down tests here are not consulted.
		Iterator<Test> it = tests.iterator();
		while (it.hasNext()) {
			Test test = it.next();
			if (test.usesKeyStoreData(name)) {
				return true;
			}
		}
		return false;
    }
    
	/**
     * This is the handler for when the name of a CustomEncoder changes.
     * This should be overridden if a Test needs to do anything special
     * when a CustomEncoder name changes.
     */
    public void customEncoderNameChanged(String oldName, String newName) {
        Iterator<Test> testsIt = tests.iterator();
		while (testsIt.hasNext()) {
			Test test = testsIt.next();
			test.customEncoderNameChanged(oldName, newName);
		}
		
		Iterator<Tool> toolsIt = getTools();
		while (toolsIt.hasNext()) {
		    Tool tool = toolsIt.next();
		    if (tool instanceof CustomEncoderUser) {
		        ((CustomEncoderUser)tool).customEncoderNameChanged(oldName, newName);
		    }
		}

		Iterator<Test> setupTestsIt = getSetUpTests();
		while (setupTestsIt.hasNext()) {
			Test test = setupTestsIt.next();
			test.customEncoderNameChanged(oldName, newName);
		}
		
		Iterator<Test> tearDownTestsIt = getTearDownTests();
		while (tearDownTestsIt.hasNext()) {
			Test test = tearDownTestsIt.next();
			test.customEncoderNameChanged(oldName, newName);
		}
	}
    
    /**
     * Checks if this <code>TestSuite</code> or any of its objects
     * use the <code>CustomEncoder</code> with the given name.
     * This method assumes that the name is valid...recursion through
     * parent test suites is unnecessary.
     * 
     * @param name the name of a <code>CustomEncoder</code>
     * @return <code>true</code> if the <code>CustomEncoder</code> with the
     * given name is used. Otherwise, <code>false</code>
     */
    public boolean usesCustomEncoder(String name) {
		Iterator<Test> it = tests.iterator();
		while (it.hasNext()) {
			Test test = it.next();
			if (test.usesCustomEncoder(name)) {
				return true;
			}
		}
		return false;
    }
    
    public void addKeyStoreData(KeyStoreData keyStoreData) {
		keyStoreData.setParentBranch(this);
        keyStoreDatas.insert(VectorUtil.STRING_SORTER, keyStoreData);
    }
    
    public void addPolicyBanks(WSPolicyBank reg) {
		reg.setParentBranch(this);
        policyBanks.insert(VectorUtil.STRING_SORTER, reg);
    }

    /**
     * Uses the nearest key store with the given name; failing that, or when the name is null, the
     * first key store of the nearest suite that has any, which is the smallest by STRING_SORTER.
     */
    public KeyStoreData findBestKeyStoreData(String name) {
    	KeyStoreData result = null;
    	if (name != null) {
    		result = resolveKeyStoreData(name);
    	}
    	if (result == null) {
    		result = getClosestKeyStoreData();
    	}
    	return result;
    }
    
    /**
     * This suite first, then each ancestor; returns null if no suite in the chain defines the
     * name.
     */
    public KeyStoreData resolveKeyStoreData(String name) {
		KeyStoreData result = getKeyStoreData(name);
		if (result == null) {
			TestSuite ps = getParentTestSuite();
			if (ps != null) {
				result = ps.resolveKeyStoreData(name);
			}
		}
		return result;
	}
	
	private KeyStoreData getClosestKeyStoreData() {
    	if (!keyStoreDatas.isEmpty()) {
    		return (KeyStoreData) keyStoreDatas.firstElement();
    	}
    	TestSuite parent = getParentTestSuite();
    	if (parent != null) {
    		return parent.getClosestKeyStoreData();
    	}
    	return null;
    }
	
    public KeyStoreData getKeyStoreData(String name) {
		Iterator<KeyStoreData> it = keyStoreDatas.iterator();
		while (it.hasNext()) {
			KeyStoreData key = it.next();
			if (key.getName().equals(name)) {
				return key;
			}
		}
		return null;
    }
    
	public SortedSet<String> getKeyStoreDataNames() {
		SortedSet<String> result = new TreeSet<String>();
		addResolvableKeyStoreDatas(result);
		return result;
	}

	/**
	 * Gathers key store names from this suite and every ancestor; the sorted set merges names that
	 * repeat.
	 */
	private void addResolvableKeyStoreDatas(SortedSet<String> set) {
		Iterator<KeyStoreData> it = keyStoreDatas.iterator();
		while (it.hasNext()) {
			KeyStoreData key = it.next();
			set.add(key.getName());
		}
		TestSuite ps = getParentTestSuite();
		if (ps != null) {
			ps.addResolvableKeyStoreDatas(set);
		}
	}
    /**
     * Unlike the other add methods, this one does not set a parent branch on the encoder.
     */
    public void addEncoder(CustomEncoder custEnc) {
        encoders.insert(VectorUtil.STRING_SORTER, custEnc);
    }

    public SortedSet<CustomEncoder> getCustomEncoders() {
        // The TreeSet orders encoders by their natural ordering, and encoders that compare as
        // equal appear once.
        return new TreeSet<CustomEncoder>(encoders);
    }
    
    public CustomEncoder getCustomEncoder(String s) {
        Iterator<CustomEncoder> i = encoders.iterator();
        while (i.hasNext()) {
            CustomEncoder custEnc = i.next();
            if (custEnc.getName().equals(s)) {
                return custEnc;
            }
        }
        return null;
    }
    
    public void removePolicyBank(WSPolicyBank reg) {
        policyBanks.remove(reg);
    }

    public void removeEncoder(CustomEncoder custEnc) {
        encoders.remove(custEnc);
    }

	public void clearPolicyBanks() {
		policyBanks.clear();
	}
    
	public void clearEncoders() {
		encoders.clear();
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String str) {
		notes = str;
	}
    public String getErrorOutputName() {
    		String outputName = getDisplayName();
    	// Without an app console, a non-blank file identifier replaces the display name, so
    	// closeResultWindows must build the same name to find the window.
    	if (WebtoolApp.getAppConsole() == null && file != null) {
    		String temp = file.getIdentifier();
    		if (temp != null && temp.trim().length() > 0) {
    			outputName = temp;
    		}
    	}
    	return WebtoolConstants.get("errors.for.compound", outputName);
    }

    public List<TestLogic> getTestLogics() {
        return getTestLogics(this.tests);
    }
    
    public List<TestLogic> getSetupTestLogics() {
        return getTestLogics(this.setUpTests);
    }
    
    public List<TestLogic> getTearDownTestLogics() {
        return getTestLogics(this.tearDownTests);
    }
    
    /**
     * Tests without logic are skipped, so positions in the result can drift from test positions
     * once any test has no logic.
     */
    private List<TestLogic> getTestLogics(List<Test> tests) {
        final Vector<TestLogic> ret = new Vector<TestLogic>();
        if (tests != null) {
            Iterator<Test>it = tests.iterator();
            while(it.hasNext()) {
                Test test = it.next();
                TestLogic testLogic = test.getTestLogic();
                if(testLogic != null) {
                    ret.add(testLogic);
                }
            }
        }
        return (List<TestLogic>)ret;
    }
    
    public void setTestLogics(List<TestLogic> logics) {
        setTestLogics(this.tests, logics);
    }
    
    public void setSetupTestLogics(List<TestLogic> logics) {
        setTestLogics(this.setUpTests, logics);
    }
    
    public void setTearDownTestLogics(List<TestLogic> logics) {
        setTestLogics(this.tearDownTests, logics);
    }
    
    /**
     * Pairs tests and logics by position until either list runs out; a length mismatch is only
     * logged at debug level and the extra items are left unchanged.
     */
    private void setTestLogics(List<Test> tests, List<TestLogic> logics) {
        if (tests != null && logics != null) {
            Iterator<Test> itTest = tests.iterator();
            Iterator<TestLogic> itLogic = logics.iterator();
            
            while(itTest.hasNext() && itLogic.hasNext()) {
                Test test = itTest.next();
                TestLogic logic = itLogic.next();
                test.setTestLogic(logic);
            }
            if(itTest.hasNext() != itLogic.hasNext()) {
            		Logger.getLogger().debug(String.format("Wrong number of test logics: %d tests but %d logics", tests.size(), logics.size()));
            }
        }
    }
    
    /**
     * Combined in execution order: set-up logics, main logics, tear-down logics.
     */
    public Vector<TestLogic> getAllTestLogics() {
        final Vector<TestLogic> ret = new Vector<TestLogic>();
        ret.addAll(getSetupTestLogics());
        ret.addAll(getTestLogics());
        ret.addAll(getTearDownTestLogics());
        return ret;
    }

    /**
     * Pushes the referenced flag down to every child test, tool, data source, key store, local
     * property, policy bank and input.
     */
    public void setIsReferenced(boolean isReferenced) {
        super.setIsReferenced(isReferenced);
        Iterator<Test> testsIt = tests.iterator();
		while (testsIt.hasNext()) {
			Test test = testsIt.next();
			test.setIsReferenced(isReferenced);
		}
		
		Iterator<Tool> toolsIt = getTools();
		while (toolsIt.hasNext()) {
		    Tool tool = toolsIt.next();
		    tool.setIsReferenced(isReferenced);
		}
		Iterator<DataSource> dataSourcesIt = getDataSources();
		while (dataSourcesIt.hasNext()) {
			DataSource ds = dataSourcesIt.next();
			ds.setIsReferenced(isReferenced);
		}
		Iterator<KeyStoreData> keyStoreDatasIt = getKeyStoreDatas();
		while (keyStoreDatasIt.hasNext()) {
			KeyStoreData ksd = keyStoreDatasIt.next();
			ksd.setIsReferenced(isReferenced);
		}
		Iterator<Property> localPropertiesIt = getLocalProperties();
		while (localPropertiesIt.hasNext()) {
			Property p = localPropertiesIt.next();
			p.setIsReferenced(isReferenced);
		}
		Iterator<Test> setupTestsIt = getSetUpTests();
		while (setupTestsIt.hasNext()) {
			Test test = setupTestsIt.next();
			test.setIsReferenced(isReferenced);
		}
		
		Iterator<Test> tearDownTestsIt = getTearDownTests();
		while (tearDownTestsIt.hasNext()) {
			Test test = tearDownTestsIt.next();
			test.setIsReferenced(isReferenced);
		}
		Iterator<WSPolicyBank> policyBanksIt = getPolicyBanks();
		while (policyBanksIt.hasNext()) {
			WSPolicyBank policyBank = policyBanksIt.next();
			policyBank.setIsReferenced(isReferenced);
		}
		
		Iterator<NamedInputUsable> inputsIt = getInputs();
		while (inputsIt.hasNext()) {
			NamedInputUsable input = inputsIt.next();
			input.setIsReferenced(isReferenced);
		}
    }

	/**
	 * Resets writable data sources in this suite and nested main-group suites; a null suite is
	 * ignored.
	 */
	public static void resetWritableDataSources(TestSuite suite) throws DataSourceException {
		if (suite != null) {
			Iterator<DataSource> it = suite.getDataSources();
			while (it.hasNext()) {
				DataSource ds = it.next();
				if (ds.isWritable()) {
					ds.resetData();
				}
			}
			Iterator<Test> innerTests = suite.getTests().iterator();
			while (innerTests.hasNext()) {
				Test next = innerTests.next();
				if (next instanceof TestSuite) {
					resetWritableDataSources((TestSuite)next);
				}
			}
		}
	}
	
	public void addProperty(Property property) {
		propertyOwnerImpl.addProperty(property);
	}
	
	/**
	 * The nearest definition wins: the local property is used when present, otherwise the search
	 * goes to the ancestors.
	 */
	public Property getProperty(String name) {
		Property result = null; 
		if (propertyOwnerImpl != null) {
			result = propertyOwnerImpl.getProperty(name);
		}
		TestSuite ps = getParentTestSuite();
		while (result == null) {
			if (ps == null) {
				return null;
			}
			result = ps.getProperty(name);
			ps = ps.getParentTestSuite();
		}
		return result;
	}
	
	/**
	 * Ancestor properties go in first; a local property that compares equal to one already present
	 * is not added, because TreeSet.add keeps the existing element.
	 */
	public SortedSet<Property> getProperties() {
		SortedSet<Property> result = new TreeSet<Property>();
		TestSuite ps = getParentTestSuite();
		if (ps != null) {
			result.addAll(ps.getProperties());
		}
		if (propertyOwnerImpl != null) {
			result.addAll(propertyOwnerImpl.getProperties());
		}
		return result;
	}

	/**
	 * Adds only this suite's properties into the caller's set and returns that same set.
	 */
	public SortedSet<Property> getProperties(SortedSet<Property> result) {
		if (propertyOwnerImpl != null) {
			result.addAll(propertyOwnerImpl.getProperties());
		}
		return result;
	}

	public Iterator<Property> getLocalProperties() {
		return propertyOwnerImpl.getProperties().iterator();
	}
	
    /**
     * Only main tests and tools that listen for property renames are told.
     */
    public void propertyNameChanged(String oldName, String newName) {
		Iterator<Test> testsIt = tests.iterator();
		while (testsIt.hasNext()) {
			Test test = testsIt.next();
			if (test instanceof PropertyNameChangeListener) {
				((PropertyNameChangeListener) test).propertyNameChanged(oldName, newName);
			}
		}
		Iterator<Tool> toolsIt = getTools();
		while (toolsIt.hasNext()) {
		    Tool tool = toolsIt.next();
		    if (tool instanceof PropertyNameChangeListener) {
				((PropertyNameChangeListener) tool).propertyNameChanged(oldName, newName);
			}
		}
	}

	/**
	 * Walks set-ups, tear-downs and then main tests, recursing into nested suites and marking the
	 * property as shared on each ToolTest's tool tree.
	 */
	public void setGlobalSharedProperty(String name, PropertyType type, boolean sharedOnly) { 
		setGlobalSharedProperty(getSetUps(), name, type, sharedOnly);
		setGlobalSharedProperty(getTearDowns(), name, type, sharedOnly);
		setGlobalSharedProperty(getTests(), name, type, sharedOnly);
	}
		
	private void setGlobalSharedProperty(List<Test> tests, String name, PropertyType type, boolean sharedOnly) {
		Iterator<Test> it = tests.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof ToolTest) {
				ToolTest toolTest = (ToolTest) obj;
				addPropertyToTool(toolTest.getTool(), name, type, sharedOnly);
			} else if (obj instanceof TestSuite) {
				TestSuite suite = (TestSuite) obj;
				suite.setGlobalSharedProperty(name, type, sharedOnly);
			}
		}
	}

	/**
	 * Recurses through output providers to every tool reachable from this one, so chained tools
	 * are all updated.
	 */
	private void addPropertyToTool(Tool tool, String name, PropertyType type, boolean sharedOnly) {
		if (tool instanceof PropertyUserProvider) {
			PropertyUtil.setToSharedProperty((PropertyUserProvider) tool, name, type, sharedOnly);
		}
		if (tool instanceof OutputProviderProvider) {
			Iterator<OutputProvider> it = ((OutputProviderProvider) tool).getOutputProviders();
			while (it.hasNext()) {
				OutputProvider provider = it.next();
				addPropertyToOutputProvider(provider, name, type, sharedOnly);
			}
		}
		if (tool instanceof OutputProvider) {
			addPropertyToOutputProvider((OutputProvider) tool, name, type, sharedOnly);
		}
	}

	private void addPropertyToOutputProvider(OutputProvider provider, String name, PropertyType type, boolean sharedOnly) {
		Iterator<?> it = provider.getOutputs();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof Tool) {
				Tool tool = (Tool) obj;
				addPropertyToTool(tool, name, type, sharedOnly);
			}
		}
	}

    /**
     * Checks main tests, then tools that are PropertyUsers; set-up and tear-down tests are not
     * checked.
     */
    public boolean usesProperty(String name) {
		Iterator<Test> testsIt = tests.iterator();
		while (testsIt.hasNext()) {
			Test test = testsIt.next();
			if(test.usesProperty(name)) {
				return true;
			}
		}
		Iterator<Tool> toolsIt = getTools();
		while (toolsIt.hasNext()) {
		    Tool tool = toolsIt.next();
		    if(tool instanceof PropertyUser) {
		        PropertyUser propertyUser = (PropertyUser) tool;
		        if(propertyUser.usesProperty(name)) {
		            return true;
		        }
		    }
		}
		return false;
    }
    
    public void refreshTestTreePanel() {
    		if (testTreePanel != null) {
    			// A repaint only, with no rebuild; it does nothing until a panel has been
    			// attached.
    			final JTree tree = testTreePanel.getTree();
    			if (tree != null) {
    				tree.repaint();
    			}
    		}
    }

	public TestGroup getTestGroup(TestGroup parent) {
		TestGroup group = null;
		// A top-level call (no parent group) opens a new GRS group named after the project and
		// tags it as a test suite report; nested calls reuse the parent's group.
		if (parent == null) {
    		group = GRSUtil.beginGroup(this.getProjectName());
    		if (group != null) {
    			group.setAttribute(NL_REPORT_TYPE, NL_TEST_SUITE);
    		}
    		return group;
    	}
    	return parent;
	}
    
    public boolean canCreateSecurityTests(){
    	return true;
    }
	
    /**
     * Builds a diagnostic text of the suite name and main-group size, recursing into nested
     * suites.
     */
    public Object jtestInspector () {
    		StringBuilder sb = new StringBuilder();
		String NL_TEST_SUITE_LOCAL = "Test Suite ";
		sb.append(NL_TEST_SUITE_LOCAL);
		final String name = getName();
		if (name != null) {
			sb.append(name);
		}
		if (tests != null) {
			final String size = Integer.toString(tests.size());
			String NL_SIZE_LOCAL = ", size = ";
			sb.append(NL_SIZE_LOCAL + size + "\n");
			for (Test t : tests) {
				if (t instanceof TestSuite) {
					final TestSuite suite = (TestSuite) t;
					sb.append(suite.jtestInspector());
				}
			}
		} else {
			String NL_TESTS_IS_LOCAL = ", tests is null!";
			sb.append(NL_TESTS_IS_LOCAL);
		}
		return sb.toString();
	}
	
	/**
	 * Get all the custom test logic variables.
	 * 
	 * @return Lists of TestLogicVariable
	 */
	public List<TestLogicVariable> getTestLogicVariables() {
		return testLogicVariables;
	}
	
	/**
	 * Get all the test logic variable from test suite tree. Lower level test suite
	 * needs to override higher level test logic variables if conflicts.
	 */
	public HashMap<String, TestLogicVariable> getAllTestLogicVariables() {
	    // Walks from this suite upward, adding copies, and keeps the first copy seen for each
	    // name. If a child defines x=1 and its parent x=2, the result holds x=1. It returns null
	    // only if every suite in the chain reports a null list.
	    HashMap<String, TestLogicVariable> copies = null;
	    for (TestSuite ts = this; ts != null; ts = ts.getParentTestSuite()) {
	        List<TestLogicVariable> originals = ts.getTestLogicVariables();
	        if (originals != null) {
	            if (copies == null) {
	                copies = new HashMap<String, TestLogicVariable>();
	            }
                for (Iterator<TestLogicVariable> it = originals.iterator(); it.hasNext();) {
                    TestLogicVariable tlv = it.next();
                    TestLogicVariable copy = tlv.copy();
                    if (copies.get(copy.getName()) == null) {
                        copies.put(copy.getName(), copy);
                    }
                }
	        }
	    }
	    return copies;
	}
	
	/**
	 * Set test logic variable.
	 */
	public void setTestLogicVariables(List<TestLogicVariable> testLogicVariables) {
	    // A null argument leaves the list unchanged; otherwise the contents are copied into the
	    // final list, so later changes to the argument are not seen.
	    if (testLogicVariables != null) {
	        this.testLogicVariables.clear();
    	    this.testLogicVariables.addAll(testLogicVariables);
	    }
	}
	
	/**
	 * Get the test suite logic for batch execution.
	 */
	public TestSuiteLogic getTestSuiteLogicForBatchExecution() {
	    return testSuiteLogic;
	}
	
	public TestSuiteLogic getTestSuiteLogic() {
        return testSuiteLogic;
    }
	
	public void setTestSuiteLogic(TestSuiteLogic testSuiteLogic) {
        this.testSuiteLogic = testSuiteLogic;
    }
	
	/**
	 * Replaces all ToolTests with references to the reference Tool to its listed
	 * Tool if its class types equal.
	 */
	public void replaceToolsWithReferenceTo(Tool tool) {
		makeReferenceToTool(tool, getSetUpTests());
		makeReferenceToTool(tool, getTearDownTests());
		makeReferenceToTool(tool, getTests().iterator());
	}
	
	/**
	 * Helper method for <code>replaceToolsWithReferenceTo()</code>.
	 * 
	 * @param tool The tool {@link Tool} to make reference to
	 * @param tests An <code>Iterator</code> of <code>tests</code>
	 */
	private void makeReferenceToTool(Tool tool,	Iterator<Test> tests) {
		// A ToolTest whose tool is of the given tool's class is pointed at a new reference to that
		// tool under the old tool name. An existing reference to a different tool is re-pointed.
		// Nested suites are handled recursively.
		while (tests.hasNext()) {
			final Test test = tests.next();
			if (test instanceof TestSuite) {
				((TestSuite)test).replaceToolsWithReferenceTo(tool);
			} else if (test instanceof ToolTest) {
				final ToolTest toolTest= (ToolTest)test;
				final Tool testTool = toolTest.getTool();
				if (tool.getClass().isInstance(testTool)) {
					final ToolReference toolReference = 
						new ToolReference(tool, testTool.getName());
					toolTest.setTool(toolReference);
				} else if (testTool instanceof ToolReference) {
					final Tool toolReferenced = ((ToolReference)testTool).getTool();
					if (!toolReferenced.equals(tool)) {
						final ToolReference toolReference = 
							new ToolReference(tool, testTool.getName());
						toolTest.setTool(toolReference);
					}
				}
			}
		}
	}

	/**
	 * Always run.
	 */
	@Override
	public final boolean shouldRun(TestBatchContext tbc) {
		// Suites never skip themselves; whether a child runs is decided further down.
		return true;
	}	

	/**
	 * Returns the Test Type of this Test Suite, or the one of its parent if none is set.
	 */
	public String getTestType() {
		// Inherited: the nearest ancestor with a test type supplies it, and null means none is set
		// anywhere in the chain.
		if (testType == null) {
			TestSuite parent = getParentTestSuite();
			if (parent != null) {
				return parent.getTestType();
			} else {
				return null;
			}
		}
		return testType;
	}

	/**
	 * Set the Test Type of this Test Suite.
	 */
	public void setTestType(String errorType) {
		this.testType = errorType;
	}
	
	
	public String getFullName() {	
		if (this.getParentTestSuite() != null) {
			// Path of display names from the root, for example "/Root suite/Child suite".
			return (this.getParentTestSuite().getFullName() + "/" + this.getDisplayName());
		} else {
			return "/" + this.getDisplayName();
		}
	}
	
	public long getProfileMappingID() {
		// Assigns an ID on first access when the suite has none.
		if (profileMappingID == -1) {
			profileMappingID = acquireProfileMappingID();
		}
		return profileMappingID;
	}

	protected long acquireProfileMappingID() {
		TestSuite rootSuite = this;
		// Climbs to the topmost suite, then post-increments its counter, so the IDs handed out in
		// one tree run 0, 1, 2 and so on.
		for (TestSuite parentSuite = rootSuite.getParentTestSuite(); parentSuite != null; parentSuite = rootSuite.getParentTestSuite()) {
			rootSuite = parentSuite;
		}
		return rootSuite.maxProfileMappingID++;
	}


	public TestSuiteSoapClientOptions getSoapClientOptions() {
		return soapClientOptions;
	}

	public DefaultCustomObject getDefaultCustomObject(Class<?> theClass) {
		// SOAP client options are asked first; browser options are consulted only when those have
		// no object.
		DefaultCustomObject ret = soapClientOptions.getDefaultCustomObject(theClass);
		if (ret == null && browserOptions != null) {
			ret = browserOptions.getDefaultCustomObject(theClass);
		}
		return ret;
	}
	
	public DefaultCustomObjectOwner getParentOwner() {
		DefaultCustomObjectOwner ret = getParentTestSuite();
		// A root suite falls back to the application's preference owner, but only while the app is
		// running.
		if(ret == null && WebtoolApp.getWebtoolApp() != null) {
			ret = AppPreferenceProvider.getDefaultCustomObjectOwner();
		}
		return ret;
	}
	
	public void applyOptionToAll(Object option) {
    	TestSoapInterface tsi = (TestSoapInterface)AppFeatureProvider.getAppFeature(TestSoapInterface.class);
    	if (tsi != null) {
    		tsi.applyOptionsToAll(this, option);
		} else {
			AppLogger.firewall("No TestSoapInterface?");
		}
	}

	public TestSummary createTestSummary(	TestBatchContext testBatchContext,
											TestSummary parentTestSummary,
											List<TestExecutionListener> executionListeners) {
		// Root and non-root summaries are built the same way, as TestSuiteSummary.
		return new TestSuiteSummary(testBatchContext, this, parentTestSummary, executionListeners);
	}

	@Override
	public TestSummary createRootTestSummary(TestBatchContext testBatchContext, TestSummary parentTestSummary,
			List<TestExecutionListener> executionListeners) {
		return new TestSuiteSummary(testBatchContext, this, parentTestSummary, executionListeners);
	}

	/**
	 * Add column names that are used in this test suite.
	 * @param columnNames
	 */
	public void addReferencedColumnNames(Set<String> columnNames) {
	}
	
	
	public TestSuiteBrowserTestingOptions getBrowserTestingOptions() {
		return browserOptions;
	}

	public Vector<RequirementProperty> getParentPrs() {
		// Collects requirement numbers from this suite up to the root, with this suite's first.
		Vector<RequirementProperty> prNumbers = new Vector<RequirementProperty>();
		TestSuite suite = this;
		while (suite != null) {
			prNumbers.addAll(suite.getGRSSettings().getPRNumbers());
			suite = suite.getParentTestSuite();
		}
		return prNumbers;
	}
	
	public List<String> getParentComments() {
		Vector<String> parentComments = new Vector<String>();
		TestSuite suite = this;
		// Only non-blank comments are collected, nearest suite first.
		while (suite != null) {
			String comment = suite.getGRSSettings().getComment();
			
			if (StringUtil.hasContent(comment)) {
				parentComments.add(comment);
			}
			suite = suite.getParentTestSuite();
		}
		return parentComments;
	}

	public void writeXML(Writer out, WriteContext context) throws IOException {
		StructureReportUtil.writeStructureXML(out, this, context);
	}

	public boolean getAbortOnFatalError() {
		return abortOnFatalError;
	}
	
	public void setAbortOnFatalError(boolean stop) {
		abortOnFatalError = stop;
		
	}
	
	public SetupTeardownOptions getSetupTeardownOptions() {
		return setupTeardownOptions;
	}

	public boolean getInheritedAbortOnFatalError() {
		// Under a "run sub-groups as a group" ancestor, the parent's effective value replaces this
		// suite's own flag, recursively up to that ancestor.
		if (isChildOfRunAllGroup()) {
			return ((TestSuite)parent).getInheritedAbortOnFatalError();
		}
		return abortOnFatalError;
	}

    public boolean containsPolicyBank(WSPolicyBank bank) {
    		// A bank counts as present when either its full or its short WSDL location equals that
    		// of a stored bank.
    		String fileNameFull = bank.getFullWsdlLocation();
		String fileNameShort = bank.getWsdlLocation();
    	Iterator<WSPolicyBank> it = getPolicyBanks();
		while (it.hasNext()) {
			WSPolicyBank reg = it.next();
	    		String regFull = reg.getFullWsdlLocation();
			String regShort = reg.getWsdlLocation();
			if ((regFull != null && regFull.equals(fileNameFull)) || 
			    (regShort != null && regShort.equals(fileNameShort))) {
				return true;
			}
		}
		return false;
    }

    public void environmentUpdated() {
    		// Notifies set-up, main and tear-down children in execution order; only those that
    		// observe environments are told.
    		environmentUpdated(setUpTests.iterator());
    		environmentUpdated(tests.iterator());
    		environmentUpdated(tearDownTests.iterator());
	}
    
    private void environmentUpdated(Iterator<Test> it) {
    		while (it.hasNext()) {
			Object obj = (Object) it.next();
			if (obj instanceof EnvironmentObserver) {
				((EnvironmentObserver) obj).environmentUpdated();
			}
		}
    }

	public Object getValue(String name, Branch branch) {
		// Variable values come from the static environment resolver, not from this suite's own
		// fields.
		return StaticVariableResolver.getStaticValue(name, branch);
	}

	/**
	 * Package-level access to the identifier counter; it only matters on the topmost suite.
	 */
	void setNextIdentifier(int num) {
		nextIdentifier = num;
	}
	
	int getNextIdentifier () {
		return nextIdentifier;
	}

	private transient VuTestManager vuTestManager;
	
	public VuTestManager getVuTestManager() {
		return vuTestManager;
	}
	
	public TestSuiteLoadTestOptions getLoadTestOptions() {
		// Both options getters return the topmost suite's object, so changes made through any
		// nested suite reach the shared one.
		TestSuite topSuite = getTopTestSuite();
		return topSuite.loadTestOptions;
	}
	
	public TestSuitePerformanceOptions getPerformanceOptions() {
		TestSuite topSuite = getTopTestSuite();
		return topSuite.performanceOptions;
	}

	public AdvancedExecutionOptions getAdvancedExecutionOptions() {
		return advancedExecutionOptions;
	}
	
	public void setGlobalTestSuiteProvider(GlobalTestSuiteProvider globalTestSuiteProvider) {
		this.globalTestSuiteProvider = globalTestSuiteProvider;
	}
	
	public Collection<String> getGlobalDataSourcesInUse() {
		return globalDataSourcesInUse;
	}

	public TestSuite getGlobalTestSuite() {
		// Null when no provider has been set.
		return (globalTestSuiteProvider == null) ? (null) : globalTestSuiteProvider.getGlobalTestSuite(this);
	}

	@Override
	public void accept(ResourceVisitor visitor) {	
		// Visits local data sources, then key stores, then every child test in set-up, main and
		// tear-down order.
		for(Iterator<DataSource> dataSources = getDataSources(); dataSources.hasNext();) {
			DataSource ds = dataSources.next();
			ds.accept(visitor);
		}
		
		for(Iterator<KeyStoreData> keystores = getKeyStoreDatas(); keystores.hasNext();) {
			KeyStoreData ks = keystores.next();
			ks.accept(visitor);
		}
		
		final List<Test> tests = getAllTests();
		for(Test test : tests) {
			test.accept(visitor);
		}
	}
	
	public boolean allowCreateStub() {
		FeatureNameStrategy fns = FeatureStrategy.getFeatureNameStrategy();
		// Stubs are refused for referenced suites, virtual assets and provisioning actions.
		return !getIsReferenced() && !fns.isVirtualAsset(this) && !fns.isProvisioningAction(this);
	}
	
	public void setDefaultName(BaseLocationProvider base, FeatureNameStrategy strategy) {
		String newName = strategy.getDefaultSuiteName(base, false);
		setName(newName);
	}
	
	public void setDefaultName(File base, FeatureNameStrategy strategy) {
		String newName = strategy.getDefaultSuiteName(base, false);
		setName(newName);
	}
	
	public boolean isUsingDefaultName() {
		// True only while the name is exactly the default test suite name.
		return getName().equals(STR_TEST_SUITE);
	}

	/**
	 * Goes through the dataSources in this TestSuite and get all flat file data repositories.
	 * @return The set of all flat file data repositories used by this test suite.
	 */
	public Set<RepositoryImpl> getDataRepositories() {
		// Collects the distinct repository implementations behind this suite's own data sources;
		// nested suites are not searched.
		Set<RepositoryImpl> dataRepos = new HashSet<RepositoryImpl>();
		for (Iterator<DataSource> dataSources = getDataSources(); dataSources.hasNext();) {
			DataSource ds = dataSources.next();
			DataSourceImpl dsi = ds.getImpl();
			if (dsi instanceof RepositoryImpl) {
				dataRepos.add((RepositoryImpl) dsi);
			}
		}
		return dataRepos;
	}
}
