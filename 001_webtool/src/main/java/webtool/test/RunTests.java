/*
 * A batch tool that runs test suites. It accepts a test that can run standalone, or, when the SOAP
 * plug-in feature is registered, a URL or file source from which it builds a suite through the
 * TestSoapInterface feature. prepare picks the console's selected item, falling back to the wizard
 * target. doApply either runs the given test directly, or closes any open test tree panel and then
 * builds, shows and runs a new suite. A failed or refused run surfaces as InterruptedException.
 * Serialization writes a format version ahead of the superclass data and skips booleans left by
 * older formats.
 */
package webtool.test;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.help.WebBrowser;
import com.ellelia.reporting.AttributeHandler;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.PrepareContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.URLUsable;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.xml.sax.SAXParseException;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.TabsInterface;
import webtool.gui.WebtoolConsole;
import webtool.test.wizard.CreateFromWsdlOptions;
import webtool.tool.WebTool;

public class RunTests extends WebTool {
  // STR_*: Strings used in this file and located in definition file.
  private static final String STR_RUN_TESTS = WebtoolConstants.get("run.tests");
  private static final String STR_SEE_BROWSER_DETAILS = WebtoolConstants.get("see.browser.for.details");

  // NL_*: Non-localized Strings used in this file and not located in definition file.
  private static final String NL_RUN_TESTS = "RunTests";
  private static final String NL_REPORT_TYPE = "report_type";
  private static final String NL_TEST_SUITE = "TestSuite";
  private static final String NL_WEBTOOL_SOAP_SOAPPLUGIN = "webtool.soap.SOAPPlugIn";
  
  // Non-Serialized Fields
  public static final String DEFAULT_ICON = NL_RUN_TESTS;
  /**
   * Looked up once per instance and may be null here; doApply repeats the lookup before giving up.
   */
  private TestSoapInterface soapInterface = (TestSoapInterface) AppFeatureProvider.getAppFeature(TestSoapInterface.class);

  // Fields
  private static final int VERSION = 3;
  
  
  public RunTests() {
    this(STR_RUN_TESTS);
  }
  
  public RunTests(String name) {
    super(name, DEFAULT_ICON);
  }

  @Override
  public boolean accepts(BatchUsable usable) {
    // Batch items that are not ToolUsable are accepted unconditionally, while ToolUsable items
    // must pass both canAccept and the superclass check.
    if (usable instanceof ToolUsable) {
      return accepts((ToolUsable)usable);
    } 
    return true;
  }

  @Override
  public boolean accepts(ToolUsable usable) {
    if (canAccept(usable)) {
      if (super.accepts(usable)) {
        return true;
      }
    }
    return false;
  }

  /* 
   * Overrides
   */

  public boolean autoLog() { return false; }

  
  /**
   * Begins the batch and then releases the lock of the top batch context.
   *
   * @param usable the applicable entity
   * @param isRecursive true if this is a recursive application
   * @param finalResult the setup flags
   * @param context application context
   * @param relatedTest the related report test
   * @param batch the parent batch context
   * @return the setup context
   */
  @Override
  public BatchContext beginBatch(BatchUsable usable, boolean isRecursive, int finalResult, Context context, com.ellelia.reporting.Test relatedTest, BatchContext batch) throws InterruptedException {
    // The top batch context is unlocked only after the superclass has set up the batch, and the
    // context from the superclass is the one returned.
    BatchContext batchContext = super.beginBatch(usable, isRecursive, finalResult, context, relatedTest, batch);
    BatchContext topBatchContext = batchContext.getTopBatchContext();
    topBatchContext.unlock();
    return batchContext;
  }

  public static boolean canAccept(ToolUsable usable) {
    // A Test is decided solely by canRunStandalone; the SOAP plug-in check applies only to
    // non-Test usables, and a null usable yields false.
    if (usable instanceof Test) {
      return ((Test)usable).canRunStandalone();
    }
    
    if (AppFeatureProvider.getAppFeature(NL_WEBTOOL_SOAP_SOAPPLUGIN) != null &&
        ((usable instanceof URLUsable) || 
            (usable != null && usable.getSpecific() instanceof File))) {
      return true;
    }
    
    return false;
  }

  @Override
  public boolean doApply(ToolUsable usable, BatchContext lockContext, Context context) throws InterruptedException {
    if (usable instanceof Test) {
      runTestSuite((Test)usable);
    }
    
    else if (((usable instanceof URLUsable) || 
                     (usable != null && usable.getSpecific() instanceof File))) {
      // Both branches yield a URL string: either the URL itself or the file converted by
      // FileUtil.toURLString.
      String testSourceName = null;
      if (usable instanceof URLUsable) {
        testSourceName = ((URLUsable)usable).getURL().toString();
      } else if (usable != null && usable.getSpecific() instanceof File) {
        testSourceName = FileUtil.toURLString((File)usable.getSpecific());
      }
      try {
        if (soapInterface == null) {
          soapInterface = (TestSoapInterface) AppFeatureProvider.getAppFeature(TestSoapInterface.class);
          if (soapInterface == null) {
            String NL_ERROR = "Could not find TestSoapInterface";
            AppLogger.firewall(NL_ERROR);
            return false;
          }
        }
        // An open test tree panel must close first; if close returns false, the run is cancelled
        // with InterruptedException instead of returning false.
        TestTreePanel testPanel = TestOpenUtil.getOpenTestTreePanel();
        if (testPanel != null) {
          if (!testPanel.close()) {
            throw new InterruptedException();
          }
        }
        CreateFromWsdlOptions options = new CreateFromWsdlOptions(testSourceName, false);
        TestSuite suite = soapInterface.createSuite(options);
        suite.show();
        runTestSuite(suite);
      } catch (IOException e) {
        Throwable cause = e.getCause();
        // A SAXParseException cause means the source failed to parse. The message and browser view
        // are shown only when a browser exists; otherwise nothing is shown, but false is still
        // returned.
        if (cause instanceof SAXParseException) {
          WebBrowser browser = WebtoolApp.getBrowser();
          if (browser != null) {
            // display the WSDL file in a web browser to
            // show the parsing error
            browser.show(testSourceName);
            AppLogger.showMessage(WebtoolConstants.get("unable.to.open.compound6", testSourceName) + "\n" + 
            "  " + STR_SEE_BROWSER_DETAILS, 0);
          }
        } else {
          AppLogger.showMessage(WebtoolConstants.get("unable.to.open2.compound", testSourceName), 0);
          AppLogger.logException(e);
        }
        return false;
      }
    }

    // Reached for a Test, for a built suite that ran, and for any usable matching neither branch.
    return true;
  }
  
  public boolean isSilent() {
    return true;
  }
  

  private void runTestSuite(Test suite) throws InterruptedException {
    try {
      // A false result from TestExecutor.run and an IOException both become InterruptedException,
      // so the caller's batch stops either way; only the IOException also shows a message.
      if (TestExecutor.run(suite, suite.findTestTreePanel(), TestExecutor.NO_REGRESSION, null, false))
      {
        return;
      } else {
        throw new InterruptedException();
      }
    } catch (IOException e) {
      AppLogger.showMessage(WebtoolConstants.get("error.running.test.compound", Util.getMessage(e)), 0);
      throw new InterruptedException();
    }
  }

  public boolean prepare(PrepareContext context) throws InterruptedException {
    WebtoolConsole console = (WebtoolConsole)App.getAppConsole();

    // With no console, prepare returns true without setting an item on the context.
    if (console != null) {
      try {
        // invokeAndWait blocks until the Tests tab is shown before the selection is read. Only
        // InvocationTargetException is caught; InterruptedException from the wait propagates.
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            console.showTab(TabsInterface.STR_TESTS);
          }});
      } catch (InvocationTargetException e) {
        AppLogger.logException(e);
      }
      
      Usable usable = console.getSelectedUsable();
      
      // A rejected selection gets a second chance after pending console changes are applied. If it
      // is still rejected, the wizard target replaces it, and a non-Usable target makes prepare
      // return false.
      if (!BatchExecutor.toolAccepts(this, usable)) {
        WebtoolConsole.applyChanges();
        if (!BatchExecutor.toolAccepts(this, usable)) {
          Object target = TestWizard.getTarget(this);
          if (target instanceof Usable) {
            usable = (Usable)target;
          } else {
            return false;
          }
        }
      }
        
      context.setItem(usable);
    }
    return true;
  }

  /* 
   * Associations
   */

  /**
   * Returns true if obj is a RunTests object and is logically equal
   * to this one.
   *
   * @param obj the object to test for equality
   * @return true if obj is a RunTests object and they are logically equivalent
   */
  public boolean equals(Object obj) {
    if ((obj instanceof RunTests) && toolEquals(obj)) return true;
    return false;
  }

  /**
   * Overrides java.lang.Object.hashCode.
   * @return the hash code for this Object
   */
  public int hashCode() {
    // Depends only on the tool name, so objects that toolEquals treats as equal must share a name
    // to keep hashing consistent.
    return getName().hashCode();
  }

  /* 
   * Serialization:  Externalizable
   */
  
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int formatVersion = in.readIntVersion();
    // Rejects versions newer than VERSION and anything below 1 before any superclass data is read.
    if (formatVersion > VERSION || formatVersion < 1) throw new UnsupportedVersion(formatVersion);

    super.readExternal(in);
    // older versions stored booleans that are read and discarded
    switch (formatVersion) {
      case 3: break;
      // Case 2 falls through into case 1, so a version-2 stream discards two booleans and a
      // version-1 stream one; version 3 stores none.
      case 2: in.readBoolean("");
      case 1: in.readBoolean("");
      default:
    }
  }

  protected void writeExternal(SerializationOutput out) throws IOException {
    // The version goes first, matching the order in which readExternal reads it before the
    // superclass data.
    out.writeIntVersion(VERSION);
    super.writeExternal(out);
  }

  public int hasErrorOutput() {
    return 0;
  }
  
  public boolean hasNonErrorOutput() {
    return false;
  }

  /* 
   * Overrides (Reporting)
   */

  /**
   * Sets the report attributes of this tool.
   *
   * @param attrs the attribute handler
   */
  public void setAttributes(AttributeHandler attrs) {
    super.setAttributes(attrs);

    // Set after the superclass attributes, so this report_type value is the one left on the
    // handler.
    attrs.setAttribute(NL_REPORT_TYPE, NL_TEST_SUITE);
  }

  public boolean isProjectExecutionTool() {
    return true;
  }
  
  public boolean isSingleton() {
    return true;
  }

  @Override
  public boolean endBatch(BatchContext batchContext, Context applicationContext, boolean finalResult) throws InterruptedException {
    // Delegates batch completion to ToolUtil's shared default, passing the final result through
    // unchanged.
    return ToolUtil.defaultEndBatch(batchContext, applicationContext, finalResult);
  }
  
}
