/*
 * Runs recorded browser paths from the project's path tree through a path walker, and can also
 * check controls at each path item by adding a short-lived helper child to a shared combo tool.
 * prepare picks the input: a wizard selection when there is no project or no paths, otherwise the
 * console's selected item or, after the user confirms, the whole PathManager. createBatchContext
 * builds a TestPathContext and uses up the one-shot createControls flags. doApply then walks each
 * BrowserItem and begins a combo batch for it, and endBatch ends that batch, writes messages and
 * refreshes the GUI once. The pw field carries the current walker from doApply to endBatch, and
 * options persist through a versioned format.
 */
package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultIDProvider;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.gui.ToolCounter;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.reporting.Test;
import com.ellelia.tool.AssortedBatch;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.BatchWrapper;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.PrepareContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolCollector;
import com.ellelia.tool.ToolInputProvider;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.tool.Usable;
import com.ellelia.tool.UsableProvider;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.Refreshable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SingleIterator;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorProducer;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewOutputProvider;
import webtool.errview.ErrorViewUser;
import webtool.form.Form;
import webtool.gui.WebtoolConsole;
import webtool.path.BrowserItem;
import webtool.path.ErrorReportingPathWalker;
import webtool.path.PathCreationWizard;
import webtool.path.PathItem;
import webtool.path.PathManager;
import webtool.path.PathWalker;
import webtool.project.WebProject;
import webtool.site.WebItem;
import webtool.tool.gui.TestPathWizardControl;

/**
 * Tool for testing paths in site trees
 */
public class TestPathTool extends WebTool
  implements ToolInputProvider, ErrorViewUser,
	     ErrorProducer, OutputProviderProvider, Refreshable
{

  private static final String STR_MESSAGES =
    WebtoolConstants.get("messages"); 


  private static final String STR_TEST_FUNCTIONALITY =
    WebtoolConstants.get("test.functionality"); 


  public static final String STR_REQUIRES_PROJECT_WITH =
    WebtoolConstants.get("requires.a.project.with"); 


  private static final String STR_YOU_READY_BEGIN =
    WebtoolConstants.get("are.you.ready.to"); 


  private static final String STR_BEGIN_TESTING =
    WebtoolConstants.get("begin.testing"); 


  private static final String STR_REPORT_CATEGORY =
    WebtoolConstants.get("report.category.navigation"); 


  private static final String
    NL_TEST_PATH = "TestPath",
    NL_UNEXPECTED = "Unexpected: ",
    NL_USABLE = "usable is ",
    NL_INPUT = "input is ";
  private static final int VERSION = 9;
  public static final String DEFAULT_ICON = NL_TEST_PATH;

  /**
   * Defaults to true. While true, doApply adds the control-checking helper for every path, even if
   * the batch context did not ask for controls to be created.
   */
  private boolean checkControls = true;
  private boolean ignoreWhitespace = true;
  boolean showMessages = false;
  private ComboTool comboTool;
  ErrorViewOutputProvider messageOutputs;
  /**
   * One-shot request flags set by createControls(...). They are copied into the next
   * TestPathContext and cleared in createBatchContext's finally block, so a request affects only
   * one batch.
   */
  private transient boolean createControls = false;
  private transient boolean multipleControls = false;
  /**
   * Kept across doApply calls so each new walker can inherit the previous walker's form-skip
   * choices. It is cleared in endBatch and at the start of prepareTestPathRun.
   */
  private transient PathWalker pw = null; // the current path walker

  /**
   * Returns the tool the application has registered for this class when there is one. Otherwise it
   * builds a new, unregistered tool whose result window ID is its own name.
   */
  public static TestPathTool getTestPathTool()
  {
    TestPathTool toolBarTool =
      (TestPathTool)WebtoolApp.getWebtoolApp().lookupTool(TestPathTool.class);

    if (toolBarTool != null)
      return toolBarTool;

    final TestPathTool tool = new TestPathTool();

    tool.setResultIDProvider(
        new ResultIDProvider()
        {
          public Object getResultWindowID()
          {
            return tool.getName();
          }
        });

    return tool;
  }

  public TestPathTool()
  {
    super(STR_TEST_FUNCTIONALITY, NL_TEST_PATH);
    // Messages are routed through this provider. It is serialized, compared in equals and exposed
    // as the only output provider.
    messageOutputs = new ErrorViewOutputProvider(STR_MESSAGES, this);
    comboTool = new ComboTool();
    // Links the combo tool back to this tool, so that doApply can use it as the parent of the
    // per-path helper.
    comboTool.setParentBranch(this);
  }

  public static boolean canAccept(ToolUsable usable)
  {
    return usable instanceof PathManager;
  }

  /**
   * An AssortedBatch is accepted as soon as it contains one BrowserItem, even if other elements
   * are of other types. An empty batch is rejected.
   */
  public boolean accepts(BatchUsable input)
  {
    if (input instanceof BrowserItem || input instanceof PathManager)
      return true;
    else if (input instanceof AssortedBatch)
    {
      Object o;

      for (Iterator it = ((AssortedBatch)input).iterator(); 
        it.hasNext();
        )
      {
        o = it.next();
        if (o instanceof BrowserItem)
          return true;
      }
    }  
    return false;
  }

  public boolean accepts(ToolUsable input)
  {
    // Only a BatchWrapper is unwrapped and checked. Any other ToolUsable is rejected.
    if (input instanceof BatchWrapper)
      return accepts((BatchUsable)((BatchWrapper)input).getSpecific());
    else
      return false;
  }

  protected PathWalker createPathWalker(
    final TestPathContext pathContext,
    Context context, WebProject project)
  {
    // Counts each accepted page into pathContext.numPages before the normal error-reporting
    // handling runs.
    PathWalker walker =
        new ErrorReportingPathWalker(project, context, pathContext)
      {
        /* TestPathTool.PathWalker.accept()
         */
        protected void accept(WebItem item, URLConnectionHandle handle)
          throws IOException, InterruptedException
        {
          pathContext.numPages++;
          super.accept(item, handle);
        }
      };

    // Refresh on finish is turned off here so that endBatch can refresh the GUI once after all
    // paths are done.
    walker.setRefreshGUIOnFinish(false);
    return walker;
  }

  /* TestPathTool.doApply()
   */
  protected boolean doApply(
    ToolUsable input, BatchContext batchContext, Context context)
    throws InterruptedException
  {
    boolean success = true;
    final TestPathContext pathContext = (TestPathContext)batchContext;

    pathContext.clearDataUsed();
    // Error count from before this path. isSuccess receives it so that errors reported earlier in
    // the batch can be told apart from this run's.
    int count = pathContext.getErrors();

    if (input instanceof BatchWrapper)
    {
      BatchUsable usable = (BatchUsable)((BatchWrapper)input).getSpecific();

      if (usable instanceof BrowserItem) {
        pathContext.numPaths++;

        BrowserItem bi = (BrowserItem)usable;
	// Clears the regression status of this item and all of its ancestors before the walk.
	resetStatus(bi);

	PathWalker oldPW = pw;

	// The new walker inherits the previous one's skip-all-forms setting and every form marked to
	// skip, so those choices carry over across the paths of one batch.
	pw = createPathWalker(pathContext, context, bi.getProject());
	if (oldPW != null) {
	  if (oldPW.getSkipAllForms())
	    pw.setSkipAllForms();
	  for (Iterator it = oldPW.getFormsToSkip(); it.hasNext(); )
	    pw.addFormToSkip((Form)it.next());
	}
	Tool cb = null;
	// The combo tool's own showMessages setting is saved here and restored in finally after this
	// tool's setting was used for the run.
	boolean comboShowMessages = comboTool.getShowMessages();
	try {
          // The helper is created when checkControls is set or when the context asks for controls.
          // Without it, the combo tool runs with no control check.
          if (checkControls || pathContext.createControls())
          {
            cb = new TestPathToolHelper()
            {

              protected Object applyTool(
                ToolUsable usable, BatchContext batchContext, Context context)
                throws InterruptedException
              {
                // Only PathItems are checked. Anything else is logged, and a result is still
                // returned.
                if (usable instanceof PathItem)
                    pathContext.checkControl((PathItem)usable);
                else
                  AppLogger.firewall(NL_UNEXPECTED + Util.debugString(usable));

                // Reports success only while the context has seen no failed check so far in this
                // batch.
                return new Boolean(pathContext.numFailed == 0);
              }

              public boolean endBatch(BatchContext b, Context context, boolean success)
                throws InterruptedException
              {
                return super.endBatch(b, context, success);
              }
            };

            // The helper is a child only for this one path. The finally block removes it, so
            // children do not build up across paths.
            comboTool.addChild(cb);
          }

          comboTool.setShowMessages(showMessages);

          // Starts from 80 and copies bit 0x20 from the parent context's setup flag when that bit
          // is set; for example, a parent flag of 0x21 gives 80 | 0x20 = 112.
          int comboToolSetupFlag = 80;
          if (batchContext instanceof TestPathContext) {
              int parentFlag =
                  ((TestPathContext)batchContext).getSetupFlag();
	      if ((parentFlag & 0x20) != 0)
                  comboToolSetupFlag |= 0x20;
          }

          ComboContext bc =
            (ComboContext)
              comboTool.beginBatch(
                usable, false, comboToolSetupFlag, context, null, batchContext);

          // Stored on the context so that endBatch can later end this combo batch.
          pathContext.setComboContext(bc);
	  pw.setToolHook(comboTool, bc);

          success = pw.applyPath((BrowserItem)usable);
        }
        finally 
        {
          if (cb != null)
            comboTool.removeChild(cb);
          comboTool.setShowMessages(comboShowMessages);
        }
      }
      else
        AppLogger.firewall(NL_USABLE + usable.getClass().getName());
    }
    else
      AppLogger.firewall(NL_INPUT + input.getClass().getName());

    // This result also holds when the input had an unexpected type and was only logged.
    return pathContext.isSuccess(null, null, success, false, count);
  }

  public int hashCode()
  {
    // Depends only on the name, while equals also compares showMessages, messageOutputs,
    // checkControls and ignoreWhitespace.
    return getName().hashCode();
  }

  public boolean equals(Object obj)
  {
    if (! (obj instanceof TestPathTool))
      return false;
	
    if (obj == this)
      return true;

    if (toolEquals(obj) &&
        ((TestPathTool)obj).showMessages == showMessages &&
	((TestPathTool)obj).messageOutputs.equals(messageOutputs) &&
	((TestPathTool)obj).checkControls == checkControls &&
	((TestPathTool)obj).ignoreWhitespace == ignoreWhitespace)
    {
      return true;
    }
    else
      return false;
  }

  public boolean wrapBatchUsable(BatchUsable group)
  {
      return group instanceof BrowserItem;
  }

  public boolean isSuccessIndicator()
  {
    return true;
  }

  public ToolControl getNewControl()
  {
    return new TestPathToolControl(this);
  }

  /* @param in should contain the following stuff in the same order as written:
      1) if version >= 9 <br/>
         ignoreWhitespace<br/>
      2) if version >= 7 <br/>
         comboTool <br/>
      3) if version is 6 or 7 <br/>
         an obsolete boolean <br/>
      4) showMessages <br/>
      5) messageOutputs <br/>
      6) checkControls
   */ 
  protected void readExternal(SerializationInput in)
    throws IOException,ClassNotFoundException
  {
    // The version byte comes before the superclass data. Versions outside 1..VERSION are rejected
    // before anything else is read.
    byte version = in.readByteVersion();

    if (version < 1 || version > VERSION)
      throw new UnsupportedVersion(version);

    super.readExternal(in);

    // Entry is at the stored version, and each case falls through to the older ones. So a stream
    // reads exactly the fields its version wrote, in write order. For example, version 7 reads
    // comboTool, the obsolete boolean, showMessages, messageOutputs and checkControls. Fields a
    // version lacks keep their constructor values.
    switch(version)
    {
      default:
        {
          throw new UnsupportedVersion(version);
        }
  
      case 9: 
        {
          ignoreWhitespace = in.readBoolean("ignoreWhitespace", true);
        }
        // Fall through

      case 7:
      case 8:
        {
          comboTool = (ComboTool)ComboTool.readFrom(in, this);
        }
        // Fall through

      case 6:
        {
	  // obsolete value, read and discarded
          if (version < 8)
          {
            // Only versions 6 and 7 wrote this value. A version 8 stream also enters this case,
            // but skips the read.
            in.readBoolean("");
	  }
        }
	// Fall through

      case 5:
        {
          showMessages = in.readBoolean("showMessages");
        }
	// Fall through

      case 4:
        {
          messageOutputs =
            (ErrorViewOutputProvider)ToolOutputProvider.readFrom(in, this);
        }

	// Fall through
      case 3:
      case 2:
        {
	  checkControls = in.readBoolean("checkControls", true);
        }
	// Fall through
      case 1: 
        break;
    }

    // Older streams get false here instead of the field's default of true.
    if (version < 9)
      ignoreWhitespace = false;

    // Versions before 3 stored no usable icon name, so the default one is set.
    if (version < 3)
      setIconName(NL_TEST_PATH);
  }

  /* @param out contains the following stuff in the same order as written:
      1) ignoreWhitespace<br/>
      2) comboTool <br/>
      3) showMessages <br/>
      4) messageOutputs <br/>
      5) boolean checkControls
   */
  protected void writeExternal(SerializationOutput out) throws IOException
  {
    // The order must match the version-9 branch of readExternal. Any change in layout needs a
    // higher VERSION and a matching new case.
    out.writeByteVersion(VERSION);

    super.writeExternal(out);
    out.writeBoolean(ignoreWhitespace, "ignoreWhitespace", true);
    comboTool.writeOn(out);
    out.writeBoolean(showMessages, "showMessages");
    messageOutputs.writeOn(out);
    out.writeBoolean(checkControls, "checkControls", true);
  }

  public ToolInputProvider getInputProvider()
  {
    return this;
  }

  public Usable getInput(Tool tool)
  {
    // Uses the project's PathManager as input. It gives null when no project is open.
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    WebProject project = app.getProject();
    if (project != null)
      return project.getPaths();
    else
      return null;
  }

  public java.util.Iterator getOutputProviders()
  {
    return new SingleIterator(messageOutputs);
  }

  public void createControls()
  {
      createControls(false);
  }

  public void createControls(boolean multiple)
  {
      createControls = true;
      // Both flags stay set only until the next createBatchContext call.
      multipleControls = multiple;
  }

  void resetStatus(BrowserItem b)
  {
    // Walks from the given item up through its parents. Every path item on the way that has
    // regression info has its status reset; items without it are skipped.
    for (; b != null; b = b.getParent()) {
      PathItem[] items = b.getPathItems();
      if (items != null) {
        for (int i = 0; i < items.length; i++) {
          RegressionInfo info = RegressionInfo.getInfo(items[i], false);
          if (info != null)
            info.resetStatus();
	}
      }
    }
  }

  protected BatchContext createBatchContext(
    BatchUsable batch, boolean isRecursive, int setupFlags, Context context,
    Test test, BatchContext parent)
    throws InterruptedException
  {
    try
    {
      return
        new TestPathContext(
          isRecursive, context, test, parent,
          this, createControls, multipleControls, setupFlags);
    }
    finally
    {
      // The flags are reset even when the constructor throws, so a failed batch does not pass its
      // request on to the next one.
      createControls = false;
      multipleControls = false;
    }
  }

  public boolean endBatch(BatchContext b, Context context, boolean toolResult)
    throws InterruptedException
  {
    TestPathContext bc = (TestPathContext)b;

    // Each step ANDs into toolResult. A failed combo batch or a failed context finish makes the
    // result false.
    toolResult &= comboTool.endBatch(bc.getComboContext(), context, toolResult);
    toolResult &= bc.finish();

    boolean success = messageOutputs.writeToOutputs(bc, context, toolResult);

    // Ending the context's remaining batches can still turn a successful write into a failure.
    if (!bc.endBatches(context, success))
      success = false;

    // The walker's deferred GUI refresh is done once here, then the walker is dropped so the next
    // run starts fresh. A run that walked no path has no walker.
    if (pw != null) {
      pw.refreshGUI(false);
      pw = null;
    }

    return success;
  }

  public ResultWindow createResultWindow(Console console)
  {
    return createErrorView(console);
  }

  public ErrorView createErrorView(Console console)
  {
    ErrorOutputFactory factory =
      (ErrorOutputFactory)AppFeatureProvider.getAppFeature(ErrorOutputFactory.class);
    // The error-view factory comes from the app's feature registry. The view is named after this
    // tool.
    return factory.createErrorView(name);
  }
  
  /**
   * This helper method determines if the path tool accepts the specified usable.
   * @param usable The usable which will be used to run the test.
   * @return true if it accepts otherwise false.
   */
  private boolean doesAccept(Usable usable) {
      if (usable instanceof ToolUsable) {
          return accepts((ToolUsable)usable);
      } else if (usable instanceof BatchUsable) {
          return accepts((BatchUsable)usable);
      } else {
          // Usables that are neither tool nor batch usables are logged and treated as not
          // accepted.
          AppLogger.firewall(Util.debugString(usable));
          return false;
      }
  }

  /** TestPathTool.prepare()
   */
  public boolean prepare(PrepareContext context)
    throws InterruptedException 
  {        
    WebProject project = WebtoolApp.getWebtoolApp().getProject();

    // With no project, or a project without paths, the items come from the wizard instead. They
    // are collected into an AssortedBatch and set as the prepare item. Returning false when
    // nothing was selected stops the run.
    if (project == null || project.getPaths().size() == 0) {
      TestPathWizardControl wizard = new TestPathWizardControl(STR_TEST_FUNCTIONALITY);
      wizard.setVisible(true);
      Iterator browserItems = wizard.getSelectedItems().iterator();
      AssortedBatch batch = new AssortedBatch();
      boolean browserItemsPresent = browserItems.hasNext();
      while (browserItems.hasNext()) {
          BrowserItem bItem = (BrowserItem)browserItems.next();
          batch.add(bItem);
      }
      context.setItem(batch);
      wizard.dispose();
      return browserItemsPresent;
    } else
      return prepareTestPathRun(context);
      
  }

  private boolean prepareTestPathRun(PrepareContext context)
    throws InterruptedException 
  {
    final WebtoolApp app = WebtoolApp.getWebtoolApp();
    final WebtoolConsole console = app.getWebtoolConsole();
    WebProject project = app.getProject();
    // Drops any walker left from an earlier run, so the first path of this run starts without
    // inherited form-skip settings.
    pw = null;

    // A project without an HTTP connection is refused unless local paths are enabled in the
    // console.
    if (!project.hasHTTPConnection() && !WebtoolConsole.enableLocalPaths) {
      AppLogger.showMessage
        (WebtoolConstants.get("requires.a.project.compound", getName()),
	 1);
      return false;
    }

    if (console != null) {
      try {
        // The console's path tree is shown on the Swing event thread, and this call waits for it
        // to finish before going on.
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            console.showPathTree();
          }
        });
      } catch (InvocationTargetException e) {
        AppLogger.logException(e);
      }
    }

    PathManager manager = project.getPaths();
    // A missing manager is only logged, and preparation still reports success.
    if (manager == null) {
      AppLogger.firewall("");
      return true;
    }

    // With no root paths, the path creation wizard runs once. If there are still no roots after
    // it, preparation fails.
    if (! manager.getRoots().hasNext()) {
	PathCreationWizard.createPaths();
	if (! manager.getRoots().hasNext())
	    return false;
    }

    // A selection is taken from the selected console tab, looking through a JScrollPane to its
    // view. A selection this tool does not accept is logged and dropped.
    Usable selected = null;
    if (console != null) {
      Component c = console.getSelectedTab();
      if (c instanceof JScrollPane)
        c = ((JScrollPane)c).getViewport().getView();
        
      if (c instanceof UsableProvider) {
        selected = ((UsableProvider)c).getSelectedUsable();
        if (selected != null && !doesAccept(selected))
        {
          AppLogger.firewall("");
          selected = null;
        }
      }
    }

    // When nothing was chosen, ct counts the manager's leaves and ct2 is the count that
    // ToolCounter reports after each leaf is iterated with a tool that does nothing.
    if (context.getItem() == null && selected == null) {
      int ct = 0;

      Tool acceptAll = new Tool() {
          protected Object applyTool(ToolUsable toolUsable, BatchContext batchContext, Context context) throws InterruptedException { return null; }
          public int hashCode() { return 0; }
          public boolean equals(Object o) { if (this == o) return true; return false; }
          public int hasErrorOutput() { return 0; }
          public boolean hasNonErrorOutput() { return false; }
          public boolean endBatch(BatchContext b, Context context, boolean toolResult) throws InterruptedException { return ToolUtil.defaultEndBatch(b, context, toolResult); }
      };
      ToolCounter tct =
        new ToolCounter(acceptAll);
      BatchContext b =
          acceptAll.beginBatch(
          new AssortedBatch(), true, 0, App.getAppContext(), null,
          TopBatchContext.create());
      for (Iterator it = manager.getLeaves(); it.hasNext(); ct++) {
        ((BrowserItem)it.next()).iterate(tct, b, App.getAppContext());
      }
      acceptAll.endBatch(b, App.getAppContext(), true);
      int ct2 = tct.getCount();

      String message;
      // The message is chosen by singular or plural. For example, ct = 3 and ct2 = 1 uses the
      // compound2 text with "3".
      if (ct == 1) {
        if (ct2 == 1)
          message = WebtoolConstants.get("your.project.currently.contains");
        else
          message =
            WebtoolConstants.get(
              "your.project.currently.compound", Integer.toString(ct2));
      }
      else {
        if (ct2 == 1)
          message =
            WebtoolConstants.get(
              "your.project.currently.compound2", Integer.toString(ct));
        else
          message =
            WebtoolConstants.get(
              "your.project.currently.compound3",
	      Integer.toString(ct), Integer.toString(ct2));
      }

      // The run goes on only when the user answers Yes. Then the whole path manager becomes the
      // input.
      if (JOptionPane.showConfirmDialog(
            App.getAppConsole(),
            message + "\n" + STR_YOU_READY_BEGIN,
            STR_BEGIN_TESTING, JOptionPane.YES_NO_OPTION) !=
           JOptionPane.YES_OPTION)
        return false;

      context.setItem(manager);
    }

    return true;
  }

  public int hasErrorOutput()
  {
    // Returns 1 only when messages are hidden and at least one message output is configured. In
    // every other case it returns 2.
    if(!showMessages)
    {
      if(getMessageOutputs().getOutputs().hasNext())
        return 1;
  
      return 2;
    }
    
    return 2;
  }

  public boolean hasNonErrorOutput()
  {
    // The tool never reports output that is not an error.
    return false;
  }

  public OutputProvider getMessageOutputs()
  {
    return messageOutputs;
  }

  public boolean getShowMessages()
  {
    return showMessages;
  }
    
  public void setShowMessages(boolean b)
  {
    showMessages = b;
  }

  public void addSpecificPopupMenuItems(MenuElement menu)
  {
    addSpecificPopupMenuItems(this, menu);
  }
  
  /** The ignoreWhitespace option.
  */
  public boolean getIgnoreWhitespace()
  {
      return ignoreWhitespace;
  }

  /** @see #getIgnoreWhitespace()
   */
  public void setIgnoreWhitespace(boolean ignoreWhitespace)
  {
      this.ignoreWhitespace = ignoreWhitespace;
  }

  public boolean getCheckControls()
  {
    return checkControls;
  }

  public void setCheckControls(boolean b)
  {
    checkControls = b;
  }

  public ComboTool getComboTool()
  {
    return comboTool;
  }

  public void refresh(NamedObjectProvider provider)
  {
    // Only the combo tool takes part in refresh. This tool's own options are not affected.
    comboTool.refresh(provider);
  }

  public boolean isAggregatable(ToolCollector collector)
  {
    // Never aggregatable, whatever the collector.
    return false;
  }

  public String getReportType()
  {
    return STR_REPORT_CATEGORY;
  }
}
