/*
 * Runs a loaded test suite as a load-test component. The suite is opened from the saved project
 * path on deploy, or taken from a remote prototype, and is held in a small provider that keeps the
 * root suite and its wrapper together. populateSubProfileRunnables walks the wrapper tree against
 * the agent group's profile map, collecting test wrappers and building an event sequence; each run
 * call then executes the wrapper at the cursor, wraps its report and assigns numeric ids and the
 * virtual user id. Simulator callbacks run setup before a local start, teardown after a stop, and
 * save the dirty suite on project save; writeExternal and readExternal carry the suite plus
 * per-test data sources and partition values.
 */
package webtool.loadtest.sim.component.soatest;

import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.loadtest.component.example.composite.CompositeRunnable;
import com.ellelia.proxy.SystemProxySettings;
import com.ellelia.simulator.SimInterrupt;
import com.ellelia.simulator.api.ComponentEvent;
import com.ellelia.simulator.api.ComponentEventManager;
import com.ellelia.simulator.api.DeploymentContext;
import com.ellelia.simulator.api.Engine;
import com.ellelia.simulator.api.PrivateContext;
import com.ellelia.simulator.api.ProfileRunnable;
import com.ellelia.simulator.api.ProfileRunnableMap;
import com.ellelia.simulator.api.ProfileRunnableMapProvider;
import com.ellelia.simulator.api.Project;
import com.ellelia.simulator.api.SaveablePropertiesProvider;
import com.ellelia.simulator.api.SimApiException;
import com.ellelia.simulator.api.SimEvent;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.api.SimRunnableProperties;
import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.view.ProfileRunnableView;
import com.ellelia.simulator.api.view.SimRunnableConfigView;
import com.ellelia.simulator.api.view.SimRunnableConfigViewProvider;
import com.ellelia.simulator.component.archive.SimRunnableWrapper;
import com.ellelia.simulator.remote.ContextSerializedOutput;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.resources.FileResourceVisitor;
import com.ellelia.xml.XMLSerializationUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.loadtest.SetupTeardownTestRunner;
import webtool.loadtest.sim.component.soatest.view.EmptyProfileRunnableView;
import webtool.loadtest.sim.component.soatest.view.SoatestProfileRunnableView;
import webtool.loadtest.sim.component.soatest.view.SoatestRunnableView;
import webtool.loadtest.sim.file.TstFileOpener;
import webtool.packet.TextUsable;
import webtool.report.loadtest.TestReport;
import webtool.report.loadtest.TestReportContainer;
import webtool.security.SSLUtil;
import webtool.test.LoadTestReportProvider;
import webtool.test.Test;
import webtool.test.TestSaveUtil;
import webtool.test.TestSuite;
import webtool.test.execution.TestReportWrapper;
import webtool.util.LoadTestStatusIndicator;
import webtool.xml.encryption.Encryption;

/**
 * Supplies its own configuration view and saveable properties on top of the composite runnable's
 * cursor and sub-runnable list.
 */
public class SoatestRunnable extends CompositeRunnable implements SimRunnableConfigViewProvider, SaveablePropertiesProvider
{
  /**
   * Context key under which doRun places this instance's jobStartMap before every test, so the
   * test code sees the same map on each call.
   */
  public static final String NL_JOB_START_MAP = "webtool.loadtest.sim.component.soatest.SoatestRunnable.jobStartMap";
  
  private static final String STR_VU_ACTIVITY_INTERRUPTED = ResourceBundleManager.getString("virtual.user.activity.interrupted");
  private static final String STR_EXCEPTION = ResourceBundleManager.getString("unexpected.exception");
  private static final String NL_NL = "\n";
  private static final String STR_NO_TESTS_TO_RUN = ResourceBundleManager.getString("no.test.to.run");
  /**
   * Written first by writeExternal. readExternal accepts 1 to 5: the partition id is present from
   * 3, the legacy external data source block is present only below 4, and the test data source
   * list uses a list header from 5.
   */
  private static final int VERSION = 5;
  
  /**
   * Static, so it is shared by every instance in the JVM; setSecurityInitialized can reset it so
   * that the next initializeSecurity call runs the setup again.
   */
  private static boolean SECURITY_INITIALIZED = false;

  /** Numeric ids of the outputs, by path; handed out from lastNumericId by createNumericIds. */
  protected transient Map<String, Integer> numericIds = new HashMap<String, Integer>();
  /**
   * Next id to hand out; createNumericIds post-increments it, so ids grow in the order paths are
   * visited and are unique within one instance.
   */
  protected transient int lastNumericId = 0;

  /** Gives the output the numeric id of its path, when that path has one. */
  protected void setOutputId(TestReport output, String path)
  {
    // Paths that createNumericIds never numbered leave the report's numeric id unchanged.
    Integer id = numericIds.get(path);
    if (id != null)
    {
      output.setNumericID(id.intValue());
    }
  }
  
  public static void setSecurityInitialized(boolean init)
  {
    SECURITY_INITIALIZED=init;
  }
  
  //Security initialization should happen only one time per JVM
  public static void initializeSecurity() 
  {
    // The flag is set only after both calls return, so if either throws, the next constructor call
    // tries the whole setup again.
    if(!SECURITY_INITIALIZED)
    {
      Encryption.initXMLSecurity();
      SSLUtil.setSSLProperties();
      SECURITY_INITIALIZED=true;
    }
  }
  
  // Fields.
  private Project project;
  /**
   * Holds the suite file path and whether it is relative to the project; prototypes share this
   * object with the instance they were copied from.
   */
  private SoatestRunnableSaveableProperties saveableProps;
  /**
   * Shared by reference with prototypes, so setRootSuite on one instance changes the suite its
   * copies run; onRemotePrototype and readExternal replace it with a fresh one.
   */
  private SoatestTestSuiteWrapperProvider suiteWrapperProvider;
  private SoatestRunnableView configView;
  
  /**
   * Rebuilt by each populateSubProfileRunnables call that finds a project wrapper; doRun tells it
   * when each test starts and completes.
   */
  private SoatestTestSuiteEventSequence suiteEventSequence;
 
  /**
   * Set once doRun posts a stop for a SimInterrupt, making done() return true for the rest of this
   * instance's life.
   */
  private boolean stopEvent=false;
  
  /**
   * Static and shared by all instances: canRun resets it, writeExternal extracts data sources
   * through it and readExternal replaces them through it.
   */
  private static DataSourceHandler dsHandler = new DataSourceHandler();
  /**
   * Static runner shared by all instances; beforeLocalStart runs its setup and afterLocalStop runs
   * its teardown and then clears it.
   */
  private static SetupTeardownTestRunner machineSetupTeardownRunner = new SetupTeardownTestRunner();
  
  /**
   * A one-element array, so prototypes hold the same array and see one shared flag. canRun clears
   * it after a refresh and afterLocalStop sets it again, so data sources refresh once per local
   * run across every copy.
   */
  private boolean[] refreshDataSources = new boolean[] {true};
  
  /**
   * Not copied by prototype, so each copy starts with its own empty map.
   */
  private Map<Path,Boolean> jobStartMap=new HashMap<Path,Boolean>();
  
  public SoatestRunnable()
  {
    super();
    // Runs in the constructor so that instances made by prototype through newInstance also make
    // sure security setup has happened.
    initializeSecurity();
    this.saveableProps = new SoatestRunnableSaveableProperties();
    this.suiteWrapperProvider = new SoatestTestSuiteWrapperProvider();
  }
  
  public void onDeploy(DeploymentContext context)
  {
    // The project must be set before opening the suite, because a relative suite path is resolved
    // against the project's path.
    this.project = (Project) context.get("project");
    openSoaTestProject();
  }
  
  public void onRemotePrototype(SimRunnable remotePrototype)
  {
    // Only wrapped prototypes are handled. The provider is rebuilt so that this instance stops
    // sharing its old one; the root suite object is taken from the prototype and only the wrapper
    // is recreated. An unwrap failure is logged and leaves the provider as it was.
    if (remotePrototype instanceof SimRunnableWrapper)
    {
      SimRunnableWrapper prototypeWrapper = (SimRunnableWrapper) remotePrototype;
      try
      {
        SoatestRunnable soatestPrototype = (SoatestRunnable) prototypeWrapper.unwrap(this.getClass().getClassLoader());
        this.suiteWrapperProvider = new SoatestTestSuiteWrapperProvider();
        this.suiteWrapperProvider.rootSuite = soatestPrototype.getSoatestTestSuiteWrapperProvider().rootSuite;
        this.suiteWrapperProvider.projectWrapper = SoatestTestSuiteWrapper.wrap(this.suiteWrapperProvider.rootSuite, null);
      }
      catch (SimApiException e)
      {
        AppLogger.logException(e);
      }
    }
  }
  
  public void setSuiteWrapperProvider(SoatestTestSuiteWrapperProvider suiteWrapperProvider)
  {
    this.suiteWrapperProvider = suiteWrapperProvider;
  }
  
  public SoatestTestSuiteWrapperProvider getSoatestTestSuiteWrapperProvider()
    {
    return this.suiteWrapperProvider;
    }

  public SoatestTestSuiteWrapper getProjectWrapper()
  {
    return this.suiteWrapperProvider.projectWrapper;
  }
  
  /**
   * Makes the suite the one that the virtual users run.
   */
  protected void setRootSuite(TestSuite rootSuite)
  {
    this.suiteWrapperProvider.rootSuite = rootSuite;
    // The wrapper is rebuilt with no parent together with the suite, so the two never disagree.
    this.suiteWrapperProvider.projectWrapper = SoatestTestSuiteWrapper.wrap(rootSuite, null);
  }

  public TestSuite getRootSuite()
  {
    // Returns null when there is no provider; otherwise returns the provider's suite, which may
    // itself be null before a project is opened.
    TestSuite rootSuite = null;
    if (this.suiteWrapperProvider != null)
    {
      rootSuite = this.suiteWrapperProvider.rootSuite;
    }
    return rootSuite;
  }
  
  public boolean done()
  {
    if (super.done()||stopEvent)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  public ProfileRunnableView getProfileRunnableView()
  {
    // With no wrapper, an empty view is returned. Otherwise fillEmptyMapping runs first so that
    // the view starts from a map with entries; the agent group comes from this component's own
    // context, not from a private one.
    SoatestTestSuiteWrapper suiteWrapper = this.suiteWrapperProvider.projectWrapper;
    ProfileRunnableView prView = null;
    if (suiteWrapper != null)
    {
      ProfileRunnableMapProvider mp = (ProfileRunnableMapProvider) this.context.get("agent.group");
      fillEmptyMapping();
      prView = new SoatestProfileRunnableView(suiteWrapper, mp, this);
    }
    else
    {
      prView = new EmptyProfileRunnableView();
    }
    
    return prView;
  }
  
  public SimRunnable prototype()
  {
    SoatestRunnable runnable = null;
    
    try
    {
      // newInstance keeps the subclass type and needs a public no-argument constructor; any
      // failure becomes a RuntimeException.
      runnable = (SoatestRunnable) this.getClass().newInstance();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
    
    // A fresh vector keeps the copy's test list separate. The provider, properties, project and
    // view are shared by reference, and populating the copy rebuilds its descriptor and event
    // sequence from this instance's context.
    runnable.subProfileRunnables = new Vector<ProfileRunnable>();
    runnable.suiteWrapperProvider = this.suiteWrapperProvider;
    runnable.saveableProps = this.saveableProps;
    runnable.project = this.project;
    runnable.configView = this.configView;
    
    // Fill out sub profile runnables based on values in this context.
    runnable.populateSubProfileRunnables(this.context);
    runnable.refreshDataSources = this.refreshDataSources;
    return runnable;
  }
  
  public String canRun(PrivateContext context)
  {
    String error = null;
    // The mapping is filled before populating so that an empty profile map gets the whole suite
    // tree. The data source step runs even when there are no tests, and a DataSourceException
    // message replaces the no-tests message: with no tests and a failing source, the data source
    // message is returned.
    fillEmptyMapping();
    populateSubProfileRunnables(context);
    
    if (this.subProfileRunnables.size() == 0)
    {
      error = STR_NO_TESTS_TO_RUN;
    }
    
    try
    {
      if(SoatestRunnable.dsHandler!=null)
      {
        SoatestRunnable.dsHandler.reset();
      }
      // The flag is cleared only after a refresh succeeds, so a failed refresh or a missing suite
      // leaves it set and the next canRun tries again.
      if(this.refreshDataSources[0])
      {
        if(this.suiteWrapperProvider!=null&&this.suiteWrapperProvider.rootSuite!=null)
        {
          this.suiteWrapperProvider.rootSuite.refreshDataSources();
          this.refreshDataSources[0]=false;
        }
      }
    }
    catch (DataSourceException e)
    {
      error = e.getMessage();
    }
    
    return error;
  }
  
  public void simCallback(SimEvent e)
  {
    // Type 1004 goes to beforeLocalStart, 1005 to afterLocalStop and 1006 to onProjectSave; every
    // other type is ignored.
    switch (e.getType())
    {
      case 1004 :
        beforeLocalStart(e);
        break;
      
      case 1005 :
        afterLocalStop(e);
        break;
      
      case 1006 :
        onProjectSave(e);
        break;

      default :
        break;
    }
  }
  
  protected void beforeLocalStart(SimEvent event)
  {
    // The parent's handling runs first. The error stream is switched off for the run and
    // afterLocalStop switches it back on; proxy settings are refreshed before any machine setup
    // runs.
    super.beforeLocalStart(event);
    
    WebtoolApp app=WebtoolApp.getWebtoolApp();
    app.setUseErrorStream(false);
    updateCachedData();
  
    TestSuite suite = getRootSuite();
    if(suite != null)
    {
      // With execution type 1, setup runs once here through the static runner, using the agent
      // group from the event's private context; per-user setup mode is turned on only for type 0.
      if (suite.getSetupTeardownOptions().getExecutionType() == 1)
      {
        ProfileRunnableMapProvider group = (ProfileRunnableMapProvider) event.getPrivateContext().get("agent.group");
        
        machineSetupTeardownRunner.runSetUp(this.getProjectWrapper(), null, group);
      }
      LoadTestStatusIndicator.setSetupPerUserMode(suite.getSetupTeardownOptions().getExecutionType() == 0);
    }
    else
    {
      // Log it to see if we can gather more info.
      AppLogger.firewall("Test Suite was unexpectedly null");
    }
    // Set after setup has run; afterLocalStop clears it before doing anything else.
    LoadTestStatusIndicator.setLoadTesting(true);
  }

  protected void updateCachedData()
  {
    SystemProxySettings.getInstance().updateSystemProxySettings();
  }
  
  protected void afterLocalStop(SimEvent event)
  {
    try
    {
      // The finally block restores the refresh flag even if the parent or the teardown throws, so
      // the next canRun refreshes data sources again.
      LoadTestStatusIndicator.setLoadTesting(false);
      
      super.afterLocalStop(event);
      
      WebtoolApp app=WebtoolApp.getWebtoolApp();
      app.setUseErrorStream(true);
      
      TestSuite suite = getRootSuite();
      // Mirrors beforeLocalStart: teardown and clear happen only for execution type 1, and a null
      // suite skips them.
      if(suite != null && suite.getSetupTeardownOptions().getExecutionType() == 1)
      {
        machineSetupTeardownRunner.runTearDown(null);
        machineSetupTeardownRunner.clear();
      }
      LoadTestStatusIndicator.setSetupPerUserMode(false);
    }
    finally 
    {
      this.refreshDataSources[0] = true;
    }
  }
  
  protected void onProjectSave(SimEvent event)
  {
    Test test = getRootSuite();
    if (test != null)
    {
      // Only a dirty suite is saved. The XML format is chosen only when the suite already has a
      // file and that file is XML; a suite with no file is saved with the XML option off. An
      // IOException is logged and not rethrown.
      if (TestSaveUtil.isDirty(test))
      {
        BaseLocation file = test.getFile();
        try
        {
          boolean useXML = file != null && XMLSerializationUtil.isXMLFile(new File(file.getAbsolutePath()));
          TestSaveUtil.save(test, false, true, useXML);
        }
        catch (IOException e)
        {
	        AppLogger.logException(e);
        }
      }
    }
  }
  
  public SimRunnableConfigView getConfigView()
  {
    // Created once per instance and shared with prototypes; update runs on every call so the view
    // shows the current state.
    if (this.configView == null)
    {
      this.configView = new SoatestRunnableView(this);
    }
    
    configView.update();
    
    return configView;
  }
  
  protected CommonTestOutput createOutput(String parentName, int index, String name, Path outputPath)
  {
    // Every output is a TestReport, which doRun relies on when it casts "runnable.output".
    return new TestReport(parentName, index, name, null, outputPath);
  }

  public void populateSubProfileRunnables(PrivateContext context)
  {
    // With no agent group, nothing changes. Otherwise the list and descriptor are cleared, an
    // empty map gets the whole tree mapped, and the wrappers are collected in tree order. When
    // there is no project wrapper, the list stays empty and the previous event sequence is kept.
    ProfileRunnableMapProvider mp = (ProfileRunnableMapProvider) context.get("agent.group");
    if (mp != null)
    {
      ProfileRunnableMap map = mp.getProfileRunnableMap();
      subProfileRunnables.removeAllElements();
      descriptor = new StringBuffer();
      
      if (this.suiteWrapperProvider.projectWrapper != null)
      {
        if (map.isEmpty())
        {
          mapSuite(map, this.suiteWrapperProvider.projectWrapper);
        }
        
        SoatestTestSuiteEventSequenceBuilder builder = new SoatestTestSuiteEventSequenceBuilder();
        addSelectedProfileRunnables(this.suiteWrapperProvider.projectWrapper, map, builder);
        Engine engine = (Engine) context.get("engine");
        suiteEventSequence = builder.createEventSequence(engine);
      }
    }
  }

  protected void addSelectedProfileRunnables(SoatestTestSuiteWrapper root, ProfileRunnableMap map, SoatestTestSuiteEventSequenceBuilder builder)
  {


      // Recursive: each visited suite is bracketed by enteredTestSuite and exitedTestSuite, even
      // when it is outside the profile. A suite in the profile adds its display name to the
      // descriptor and then either its ready non-suite tests, one wrapper each, or, if it is a
      // data source iterator, itself as one wrapper under the root's parent.
      boolean inProfile = map.belongsToProfile(root);
    TestSuite suite = root.getTestSuite();
  
      builder.enteredTestSuite(suite);
      if (inProfile)
      {
        descriptor.append(suite.getDisplayName()+NL_NL);
        
        if(!suite.isDataSourceIterator())
        { 
          Iterator<Test> i = suite.getTests().iterator();
          while (i.hasNext())
          {
            Test t = i.next();
            if (!(t instanceof TestSuite))
            {
              if(t.isReady())
            {
                builder.addingTest(t);
              subProfileRunnables.add(new SoatestTestWrapper(t,root));
            }
            }
          }
        }
        else
        {
          builder.addingTest(suite);
        subProfileRunnables.add(new SoatestTestSuiteWrapper(suite,(SoatestTestSuiteWrapper)root.getParent()));
      }
        }

      // Children are skipped only for an in-profile data source iterator, so its nested suites are
      // never added separately. For example, a root with ready test A, unready test B and an
      // in-profile iterator child C yields A, then C as a single entry.
      if (!inProfile || !suite.isDataSourceIterator())
      {
        Iterator<SoatestTestSuiteWrapper> i = root.getProfileRunnables().iterator();
        while (i.hasNext())
      {
        SoatestTestSuiteWrapper w = i.next();
        addSelectedProfileRunnables(w, map, builder);
        }
      }
    


    
    builder.exitedTestSuite(suite.isDataSourceIterator());
    
  }

  public SimRunnableOutput run(PrivateContext context)
    throws InterruptedException
  {
    // The fresh output is stored before doRun because doRun falls back to it if the test fails
    // before writing its own report; whatever doRun leaves under the key is returned.
    CommonTestOutput output = (CommonTestOutput) createOutput(context);
    context.put("runnable.output", output);
    
    doRun(context);
    
    output = (CommonTestOutput) context.get("runnable.output");
    return output;
  }

  protected void doRun(PrivateContext context)
    throws InterruptedException
  {
    // With no sub-runnables, nothing runs and the initial output is returned. The cursor wraps
    // around: with three tests and a cursor of 3 it goes back to 0, and it advances only when the
    // current wrapper reports done, so one test repeats across calls until it is done.
    if (this.subProfileRunnables.size() > 0)
    {
      if (this.cursor >= this.subProfileRunnables.size())
      {
        this.cursor = 0;
      }

      SoatestTestWrapper spr = (SoatestTestWrapper) this.subProfileRunnables.elementAt(this.cursor);

      TestReport specificOutput = (TestReport) context.get("runnable.output");
      
      context.put(NL_JOB_START_MAP,jobStartMap);
      
      suiteEventSequence.testStarting(spr.getTest());
      
      // Wall-clock start is used for the execution time on error; the engine's run time becomes
      // the report's relative start.
      long startTime = System.currentTimeMillis();
      Engine engine = (Engine) context.get("engine");
      long engineStartTime = engine.getRunTimeMs();
      try
      {
        snapshot.setState(spr.getName());      
        spr.run(context);
        // The test writes its report under "test.report"; a start time that is not positive is
        // filled with the engine start.
        specificOutput = (TestReport) context.get("test.report");
        if (specificOutput.getRelativeStartTime() <= 0)
        {
          specificOutput.setRelativeStartTime(engineStartTime);
        }
        context.put("runnable.output", specificOutput);
      }
      catch (Exception e)
      {
        // OK, display the failure reason on the dashboard.
        if(e.getCause() instanceof SimInterrupt)
        {
          ComponentEventManager eventManager = (ComponentEventManager) context.get("event.manager");
          TestSuite suite = getRootSuite();
          String causeId = ((SimInterrupt)e.getCause()).getCauseId();
          ComponentEvent event = null;
          if(suite != null)
          {
            TestSuiteLoadTestOptions options = suite.getLoadTestOptions();
            if(options.getUseDataSourceLateStop())
            {
              event = ComponentEvent.createStopInstanceEvent();
            }
            else
            {
              event = ComponentEvent.createStopEvent();
            }
          }
          else
          {
            AppLogger.firewall("Root suite is null!");
            event = ComponentEvent.createStopEvent();
          }
          event.setCauseId(causeId);
          stopEvent =true;
          eventManager.post(event);
        }
        else if (e instanceof InterruptedException || e.getCause() instanceof InterruptedException)
        {
          processError(STR_VU_ACTIVITY_INTERRUPTED, specificOutput, engineStartTime, startTime);
        }
        else
        {
          // For any other exception, the full stack trace is captured into memory. The error
          // message is the unexpected-exception text, a space, and that trace.
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          PrintStream ps = new PrintStream(bos);
  
          
          try
          {
            e.printStackTrace(ps);
          }

          finally
          {
            try
            {
              if (bos != null)
              {
                bos.close();
              }
            }
            catch (Throwable t)
            {}
  
            try
            {
              if (ps != null)
              {
                ps.close();
              }
            }
            catch (Throwable t)
            {}
          }
  
          byte[] bytes = bos.toByteArray();
  
          if (bytes != null)
          {
            processError(STR_EXCEPTION + " " +  new String(bytes), specificOutput, engineStartTime, startTime);
          }
          else
          {
            processError(STR_EXCEPTION, specificOutput, engineStartTime, startTime);
          }
        }
      }
      finally
      {
        // Runs after every outcome, including the stop path. The order matters: first done and the
        // cursor, then wrapping by the test wrapper, then the sequence is told the report is ready
        // and the test is complete, and finally wrapping by the sequence, so the last wrapper sees
        // the updated sequence.
        boolean done = spr.done();
        if (done)
        {
          this.cursor++;
        }
        specificOutput = wrapReportIfNecessary(specificOutput, spr, context, engineStartTime);
        suiteEventSequence.reportInitialized(specificOutput, spr);
        suiteEventSequence.testComplete(spr.getTest(), done);
        specificOutput =  wrapReportIfNecessary(specificOutput, suiteEventSequence, context, engineStartTime);
        // The report's own path is preferred for its id and the wrapper's path is the fallback; a
        // container also gives every flattened child report that has a path its own id.
        if(specificOutput.getPathString()!=null)
        {
          setOutputId(specificOutput, specificOutput.getPathString());
        }
        else
        {
          setOutputId(specificOutput, spr.getPathString());
        }
        if(specificOutput instanceof TestReportContainer)
        {
          TestReportContainer<? extends TestReport> container = (TestReportContainer<? extends TestReport>) specificOutput;
          for (SimRunnableOutput report : container.getReportsFlat())
          {
            if(report instanceof TestReport)
            {
              String path = ((TestReport)report).getPathString();
              if( path!= null)
              {
                setOutputId(((TestReport)report),path);
              }
            }
          }
        }
        // The agent id must be a decimal integer, or parseInt throws NumberFormatException.
        String agentString=context.get("agent.id").toString();
        int vuId=Integer.parseInt(agentString);
        specificOutput.setVuId(vuId);
      }
    }
  }

  private TestReport wrapReportIfNecessary(TestReport report, TestReportWrapper wrapper, PrivateContext context, long engineStartTime)
  {
    // When the wrapper returns a different report, with difference judged by equals, its start
    // time is filled if missing and it replaces "runnable.output", so run returns the wrapped
    // report; an equal report comes back unchanged.
    TestReport wrapped = wrapper.wrapReportIfNecessary(report);
    if(!wrapped.equals(report))
    {
      if (wrapped.getRelativeStartTime() <= 0)
      {
        wrapped.setRelativeStartTime(engineStartTime);
      }
      context.put("runnable.output", wrapped);
      report = wrapped;
    }
    return report;
  }

  protected void processError(String errorMessage, TestReport specificOutput, long engineStartTime, long startTime)
  {
    // Marks the report as failed with one added failure. Elapsed wall time goes into the execution
    // time, for example a start of 1000 ms and an end of 1250 ms records 250, and the relative
    // start is overwritten with the engine start.
    specificOutput.setResult(new TextUsable(errorMessage));
    specificOutput.incrementFailureCount();
    specificOutput.setErrorString(errorMessage);
    long endTime = System.currentTimeMillis();
    specificOutput.getExecTime().newValue(endTime - startTime);    

    specificOutput.setRelativeStartTime(engineStartTime);
  }
  
  public void openSoaTestProject()
  {
    try
    {
      // A null path does nothing. A relative path needs the project set by onDeploy. A result that
      // is not a TestSuite, or any exception, which is logged, leaves the provider unchanged.
      String projectPath = this.saveableProps.getSoatestProjectFilePath();
      if (projectPath != null)
      {
        if (this.saveableProps.getSoatestProjectPathRelative())
        {
          projectPath = FileUtil.resolveFileName(false, new File(this.project.getProjectPath()), new File(projectPath));
        }
        File projectFile = new File(projectPath);
        Object suiteObj = new TstFileOpener().openFileIntoLoadTestProject(new BaseFile(projectFile));
        if (suiteObj instanceof TestSuite)
        {
          TestSuite rootSuite = (TestSuite) suiteObj;
          this.suiteWrapperProvider.rootSuite = rootSuite;
          this.suiteWrapperProvider.projectWrapper = SoatestTestSuiteWrapper.wrap(rootSuite, null);
        }
      }
    }
    catch (Exception exp)
    {
      AppLogger.logException(exp);
    }
  }
  
  /**
   * Each wrapper's path gets an id, then each of its load-test report names gets one as path plus
   * "/" plus name. For example, starting at 0, test P with reports r1 and r2 gives P=0, P/r1=1,
   * P/r2=2, and an unnumbered enclosing suite S gets 3. Suite wrappers recurse: iterator suites
   * into their flattened leaf tests, others into their child runnables.
   */
  protected void createNumericIds(Vector subProfileRunnables)
  {
    for (Iterator i = subProfileRunnables.iterator(); i.hasNext();)
    {
      SoatestTestWrapper spr = (SoatestTestWrapper) i.next();
      String subProfilePath = spr.getPathString();
      this.numericIds.put(subProfilePath, new Integer(this.lastNumericId++));
      Test test = spr.getTest();
      if (test instanceof LoadTestReportProvider)
      {
        LoadTestReportProvider reportProvider = (LoadTestReportProvider) test;
        List<String> reportNames = reportProvider.getLoadTestReportNames();
        for (String reportName : reportNames)
        {
          String fullPath = subProfilePath + "/" + reportName;
          this.numericIds.put(fullPath, this.lastNumericId++);
        }
      }
      if (spr instanceof SoatestTestSuiteWrapper)
      {
        SoatestTestSuiteWrapper testSuiteWrapper = (SoatestTestSuiteWrapper) spr;
        if (testSuiteWrapper.getTestSuite().isDataSourceIterator())
        {
          Vector sprs = new Vector();
          // For data source iterators, number the tests nested beneath the suite.
          addTempSubProfileRunnables(testSuiteWrapper, sprs);
          createNumericIds(sprs);
        }
        else
        {
          createNumericIds(((ProfileRunnable) spr).getProfileRunnables());
        }
      }

      // make sure every enclosing suite has a numeric id as well
      ProfileRunnable parent = spr.getParent();
      // Enclosing suites are numbered only when they have no id yet, unlike wrapper and report
      // paths, which are overwritten with a new id if seen again.
      while (parent instanceof SoatestTestSuiteWrapper)
      {
        SoatestTestSuiteWrapper parentSuite = (SoatestTestSuiteWrapper) parent;
        String suitePath = parentSuite.getPathString();
        if (this.numericIds.get(suitePath) == null)
        {
          this.numericIds.put(suitePath, this.lastNumericId++);
        }
        parent = parentSuite.getParent();
      }
    }
  }
  
  /**
   * Collects wrappers for all non-suite tests beneath the given suite wrapper.
   */
  public static void addTempSubProfileRunnables(SoatestTestSuiteWrapper parentWrapper, Vector sprs)
  {
    // Depth-first, in suite order. Nested suites get new wrappers that are never added themselves,
    // so each leaf's parent chain leads back to the given wrapper; unlike
    // addSelectedProfileRunnables, readiness is not checked.
    Iterator i = parentWrapper.getTestSuite().getTests().iterator();
    while (i.hasNext())
    {
      Test test = (Test) i.next();
      if (test instanceof TestSuite)
      {
        SoatestTestSuiteWrapper childWrapper = new SoatestTestSuiteWrapper((TestSuite) test, parentWrapper);
        addTempSubProfileRunnables(childWrapper, sprs);
      }
      else
      {
        sprs.add(new SoatestTestWrapper(test, parentWrapper));
      }
    }
  }
  
  protected void fillEmptyMapping()
  {
    // Uses the component's own context. The whole tree is mapped only after population finds no
    // tests, so the list stays empty until the next populate, which canRun performs right after
    // calling this.
    if (this.suiteWrapperProvider.projectWrapper != null)
    {
      populateSubProfileRunnables(this.context);
      
      if (this.subProfileRunnables.size() == 0)
      {
        ProfileRunnableMapProvider mp = (ProfileRunnableMapProvider) this.context.get("agent.group");
        ProfileRunnableMap map = mp.getProfileRunnableMap();
        mapSuite(map, this.suiteWrapperProvider.projectWrapper);
      }
    }
  }
  
  protected void mapSuite(ProfileRunnableMap prMap, SoatestTestSuiteWrapper suiteWrapper)
  {
    // An iterator suite is mapped itself, but its nested suites are not, matching
    // addSelectedProfileRunnables, which adds such a suite as a whole.
    prMap.addProfileRunnablePath(suiteWrapper);
    if(!suiteWrapper.getTestSuite().isDataSourceIterator())
    {
      Iterator i = suiteWrapper.getProfileRunnables().iterator();
      while (i.hasNext())
      {
        ProfileRunnable pr = (ProfileRunnable) i.next();
        if (pr instanceof SoatestTestSuiteWrapper)
        {
          SoatestTestSuiteWrapper nestedWrapper = (SoatestTestSuiteWrapper) pr;
          mapSuite(prMap, nestedWrapper);
        }
      }
    }
  }

  public SimRunnableProperties getSaveableProperties()
  {
    return this.saveableProps.getProperties();
  }

  public void setSaveableProperties(SimRunnableProperties saveableProps)
  {
    this.saveableProps.setProperties(saveableProps);
  }
  
  public SoatestRunnableSaveableProperties getSoatestSaveableProperties()
  {
    return this.saveableProps;
  }
  
  public Project getLoadTestProject()
  {
    return this.project;
  }
  
  public Hashtable<String, Properties> getTuningData()
  {
    // For every data source in the suite, used_row_count and row_count, the partition size, are
    // stored under the source's name; a repeated name, or a name already in the parent's data, is
    // overwritten.
    Hashtable<String, Properties> data = super.getTuningData();

    // If reporting row counts, report those by data source.
    TestSuite suite = getRootSuite();
    if (suite != null)
    {
      TestSuiteLoadTestOptions options = suite.getLoadTestOptions();
      if(options.getReportRows())
      {
        List<DataSource> datasources = suite.getAllDataSources();
        for (Iterator iter = datasources.iterator(); iter.hasNext();)
        {
          DataSource ds = (DataSource) iter.next();
          Properties props = new Properties();
          props.setProperty("used_row_count", Integer.toString(ds.getUsedRowCount()));
          props.setProperty("row_count", Integer.toString(ds.getPartitionSize()));
          data.put(ds.getName(), props);
        }
      }
    }
    
    return data;
  }
  
  public synchronized void writeExternal(SerializationOutput out)  
    throws IOException
  {
    // Failing before anything is written keeps the stream from holding a partial record.
    // readExternal must read in the same order: version, parent data, suite, partition id, count
    // and index, then the list of test paths, each with its data sources.
    if (this.suiteWrapperProvider.rootSuite == null)
    {
      final String NL_NO_ROOT_SUITE = "SoatestRunnable component has no rootSuite.";
      throw new IOException(NL_NO_ROOT_SUITE);
    }
    out.writeIntVersion(VERSION);
    
    super.writeExternal(out);
    
    // Stays at -1, -1 and an empty id unless the output carries a context with both the instance
    // count and the serial; for example, a count of 4 and a serial of 2 are passed on as the
    // partition values.
    int partitionCount = -1;
    int partitionIndex = -1;
    String partitionId = ""; //$NON-NLS-1$
    // A partition ID is written so the original partitioned DS definition is maintained
    // during compilation.
    if(out instanceof ContextSerializedOutput)
    {
      Hashtable context = ((ContextSerializedOutput)out).getContext();
      if(context.containsKey(ContextSerializedOutput.INSTANCE_COUNT)
        && context.containsKey(ContextSerializedOutput.INSTANCE_SERIAL))
      {
        partitionCount = (Integer)context.get(ContextSerializedOutput.INSTANCE_COUNT);
        partitionIndex = (Integer)context.get(ContextSerializedOutput.INSTANCE_SERIAL);
        partitionId = (String) context.get(ContextSerializedOutput.INSTANCE_ID);
      }
    }
    
    this.suiteWrapperProvider.rootSuite.writeOn(out);
    
    SoatestTestSuiteWrapper suiteWrapper = this.suiteWrapperProvider.projectWrapper;
    Map<String,List<DataSource>> dataSourceMap = new HashMap<String,List<DataSource>>();
    SoatestRunnable.dsHandler.extractDataSources(suiteWrapper, dataSourceMap, partitionCount, partitionIndex, partitionId);
    
    out.writeString(partitionId, "partitionId");
    out.writeInt(partitionCount,"partitionCount");
    out.writeInt(partitionIndex,"partitionIndex");

    out.startList("testDataSource", dataSourceMap.size());
    for(Map.Entry<String,List<DataSource>> entry:dataSourceMap.entrySet())
    {
      String testPath=entry.getKey();
      List<DataSource> tableDataSources = entry.getValue();

      out.prepareForListItem();
      out.writeUTF(testPath, "testPath");

      int dsSize = tableDataSources.size();
      out.writeInt(dsSize, "dsCount");

      for (DataSource ds : tableDataSources)
      {
        ds.writeOn(out);
      }
    }
    out.endList();
    
  }

  public synchronized void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    // The version comes first. A new provider is made so this instance stops sharing one with
    // earlier copies, and the wrapper is rebuilt from the suite that was read.
    int version = in.readIntVersion();
    
    super.readExternal(in);
    
    this.suiteWrapperProvider = new SoatestTestSuiteWrapperProvider();
    this.suiteWrapperProvider.rootSuite = (TestSuite) TestSuite.readFrom(in, null);
    this.suiteWrapperProvider.projectWrapper = SoatestTestSuiteWrapper.wrap(this.suiteWrapperProvider.rootSuite, null);
    
    int partitionCount = -1;
    int partitionIndex = -1;
    String partitionId = ""; //$NON-NLS-1$
    
    switch(version)
    {
      case 1:
        break;
      // Versions 3 to 5 read the partition id and then fall into the version 2 reads. Streams
      // below version 4 also hold a legacy external data source block, which is read only to move
      // past it; any other version throws UnsupportedVersion.
      case 3:
      case 4:
      case 5:
        partitionId = in.readString("partitionId");
        // falls through to read the partition count and index
      case 2:
        partitionCount = in.readInt("partitionCount");
        partitionIndex = in.readInt("partitionIndex");
        if(version < 4)
        {
          int extDSCount = in.readInt("externalDataSourcesSize");
          for (int dsIndx = 0; dsIndx < extDSCount; dsIndx++)
          {
            RelativeLocation.readFrom(in, suiteWrapperProvider.rootSuite);
            DataSource.readFrom(in, suiteWrapperProvider.rootSuite);
          }
        }
        break;
      default:
        throw new UnsupportedVersion(version);
    }
    
    int tstCount;
    // Version 5 streams open the list with a header; older ones store a plain count.
    if(version >= 5)
    {
      tstCount = in.startList("testDataSource");
    }
    else
    {
      tstCount = in.readInt("dataSourceMapSize");
    }
    for (int testIndx = 0; testIndx < tstCount; testIndx++)
    {
      in.prepareForListItem();
      String testPath = in.readUTF("testPath");
      int dsCount = in.readInt("dsCount");
      // Data sources are read under the suite at the test path when that path names a suite, and
      // under the root suite otherwise.
      Branch dsParent = getDSParentBranch(testPath);
      for (int dsIndx = 0; dsIndx < dsCount; dsIndx++)
      {
        // If refreshing a data source fails, reading stops with an IOException and the data source
        // from the suite is not replaced.
        DataSource ds = DataSource.readFrom(in, dsParent);

        try
        {
          // Each source is refreshed before it replaces the suite's copy for that path and
          // partition; a DataSourceException ends reading as an IOException.
          ds.refresh();

          SoatestRunnable.dsHandler.replaceDataSource(this.suiteWrapperProvider.projectWrapper, testPath, ds, partitionCount, partitionIndex, partitionId);
        }
        catch (DataSourceException e)
        {
          throw new IOException(e);
        }
      }
    }
    in.endList();
  }

  private Branch getDSParentBranch(String testPath)
  {
    // The root suite is the fallback when the path resolves to a plain test or to nothing that is
    // a suite wrapper.
    Branch parent = this.suiteWrapperProvider.rootSuite;
    SoatestTestWrapper testWrapper = this.suiteWrapperProvider.projectWrapper.getByPath(testPath);
    if(testWrapper instanceof SoatestTestSuiteWrapper)
    {
      parent = ((SoatestTestSuiteWrapper)testWrapper).getTestSuite();
    }
    return parent;
  }

  /**
   * Non-static inner holder keeping the root suite and its wrapper together; it is shared by
   * reference between an instance and its prototypes.
   */
  private class SoatestTestSuiteWrapperProvider
  {
    TestSuite rootSuite;
    SoatestTestSuiteWrapper projectWrapper;
  }
 
  
  /** 
   * @see SimRunnable#getDependencyDescriptions()
   */
  public List<String> getDependencyDescriptions() 
  {
    // Returns an empty list when no project wrapper exists; otherwise returns the descriptions the
    // file resource visitor gathers while walking the whole root suite.
    List<String> ret = new Vector<String>();
    if(this.suiteWrapperProvider != null && this.suiteWrapperProvider.projectWrapper != null)
    {
      SoatestTestSuiteWrapper wrapper = suiteWrapperProvider.projectWrapper;
      TestSuite suite = wrapper.getTestSuite();
      FileResourceVisitor frv = new FileResourceVisitor();
      suite.accept(frv);
      ret.addAll(frv.getResourceDecriptions());
    }
    return ret;
  }
  
}
