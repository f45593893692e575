/*
 * Sends the results of a finished test suite run to an external test management target chosen by
 * an integer mode. report finds the result window registered for the suite and then takes one of
 * three paths. It can send pass, fail and skip messages through a RationalResult connection, write
 * a summary file through VSTSReportWriter, or submit results to a CentraSite registry using
 * credentials read from preferences. Two recursive helpers walk nested suite summaries down to
 * tool-level summaries, and any other mode value, TestDirector included, makes report do nothing.
 */
package webtool.test.cli;

import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.SOARegistryPreferenceProvider;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xtest.common.progress.depr.IParasoftProgressMonitor;

import java.io.IOException;
import java.util.Iterator;

import webtool.softwareag.registry.CSConnection;
import webtool.softwareag.registry.ServiceDescription;
import webtool.softwareag.registry.SoftwareAGClientException;
import webtool.softwareag.registry.SoftwareAgRegistry;
import webtool.test.TestConstants;
import webtool.test.TestSuite;
import webtool.test.TestSuiteErrorView;
import webtool.test.TestSuiteSummary;
import webtool.test.TestSummary;
import webtool.test.ToolTestSummary;
import webtool.test.management.RationalResult;
import webtool.test.management.VSTSReportWriter;
import webtool.test.wizard.softwareag.CentraSiteUtil;

public class TestManagementOptions
{
  /**
   * Mode codes compared against the mode field in report and the is... methods; the constructors
   * store whatever int they are given without checking it against these.
   */
  public static final int TestManager = 1;
  public static final int TestDirector = 2;
  public static final int VSTS = 3;
  public static final int CENTRASITE = 4;

  public static final String NL_DETAILED_REPORT_POSTFIX = ".details.html"; //$NON-NLS-1$
  private static final String NL_TEST = " test";
  private static final String NL_SUCCEEDED = " succeeded";
  private static final String NL_SKIPPED = " skipped";
  private static final String NL_S = "s";

  private boolean verbose = false;
  /**
   * Both constructors overwrite this default, so it only matters if the field is read before
   * construction finishes.
   */
  private int mode = 1;
  /**
   * A new instance is created on each TestManager report; reportTMTestSuiteError returns at once
   * while this is still null.
   */
  private RationalResult rationalResult;
  /**
   * Created only when a summary result file is given; without one, VSTS mode logs a warning and
   * reports nothing.
   */
  private VSTSReportWriter vstsWriter = null;

  public TestManagementOptions(int mode) {
    this(mode, null);
  }

  public TestManagementOptions(int mode, String summaryResultFile)
  {
    this.mode = mode;
    rationalResult = null;
    if (summaryResultFile != null)
    {
      vstsWriter = new VSTSReportWriter(summaryResultFile);
    }
  }
  public void report( TestSuite suite, IParasoftProgressMonitor monitor )
  {
    if( mode==TestManager )
    {
      TestSuiteErrorView tsev = getErrorView(suite);
      if (tsev == null)
      {
        Logger.getLogger().warnTrace("Unexpected null!  Very bad!!!"); //$NON-NLS-1$
        return;
      }
      int failed = tsev.getTestsFailed();
      int skipped = tsev.getTestsSkipped(); 
      int ran = tsev.getTestsRan();
      rationalResult = new RationalResult();
      // Nothing is sent, and no warning is logged here, when connect returns false.
      if (rationalResult.connect())
      {
        if (failed > 0)
        {
          TestSummary ts = tsev.getRootTestSummary();
          if (ts instanceof TestSuiteSummary)
          {
            reportTMTestSuiteError((TestSuiteSummary)ts);
          }
          else
          {
            Logger.getLogger().warnTrace("Unexpected TestSummary"); //$NON-NLS-1$
          }
        }
        else
        {
          // Builds the message from the count, e.g. ran 1 gives "1 test succeeded", ran 3 gives "3
          // tests succeeded", and ran 0 gives "0 test succeeded".
          String plural = ran > 1 ? NL_S : "";
          rationalResult.sendTestPassedToRational(ran + NL_TEST + plural + NL_SUCCEEDED);
        }
        // Skips are sent independently of the pass/fail branch above, so a run with both failures
        // and skips sends both kinds of message.
        if (skipped > 0)
        {
          String plural = skipped > 1 ? NL_S : "";
          rationalResult.sendTestSkippedToRational(skipped + NL_TEST + plural + NL_SKIPPED);
        }
      }
    }
    else if( mode==VSTS )
    {
      if (vstsWriter == null)
      {
        Logger.getLogger().warnTrace("Failed to generate VSTS summary result file: vstsWriter is null!"); //$NON-NLS-1$
        return;
      }
      TestSuiteErrorView tsev = getErrorView(suite);
      if (tsev == null)
      {
        Logger.getLogger().warnTrace("Unexpected null! nooooooooooo!"); //$NON-NLS-1$
        return;
      }
      TestSummary ts = tsev.getRootTestSummary();
      if (ts instanceof TestSuiteSummary)
      {
        try
        {
          // The second argument is true only when the root suite has zero failed tests.
          vstsWriter.init(ts.getName(), ts.getTestFailed() == 0);
        }
        catch (IOException e)
        {
          Logger.getLogger().warn(e);
          return;
        }
        // finish sits in the finally so the writer is finished even when a write throws; an init
        // failure returns earlier, so finish is not called in that case.
        try {
          reportVSTSTestSuiteError((TestSuiteSummary)ts);
        }
        catch (IOException e) {
          Logger.getLogger().warn(e);
          return;
        }
        finally {
          vstsWriter.finish();
        }
      }
      else
      {
        Logger.getLogger().warnTrace("Unexpected TestSummary"); //$NON-NLS-1$

      }
    }
    else if( mode==CENTRASITE )
    {
      TestSuiteErrorView tsev = getErrorView(suite);
      if ( tsev == null )
      {
        AppLogger.showMessage(TestConstants.get("results.not.sent.centrasite.nonroot.test.run")); //$NON-NLS-1$
        return;
      }

      String key = tsev.getCentraSiteKey();
      
      boolean abort = false;
      // Each missing value shows its own message and only sets abort, so the user sees every
      // missing setting at once rather than only the first.
      if ( ! StringUtil.hasContent( key ) )
      {
        AppLogger.showMessage( TestConstants.get("the.provided.project.file.does.not.have.a.centrasite.service.uddi.key") ); //$NON-NLS-1$
        abort = true;
      }
      
      SOARegistryPreferenceProvider prefs = AppPreferenceProvider.getSOARegistryPreferenceProvider(); 

      if ( ! StringUtil.hasContent( prefs.getCentraSiteUrl() ))
      {
        AppLogger.showMessage( TestConstants.get("no.centrasite.url.specified.in.preferences" ), 0 ); //$NON-NLS-1$
        abort = true;
      }
      if ( ! StringUtil.hasContent( prefs.getCentraSiteUsername() ))
      {
        AppLogger.showMessage( TestConstants.get("no.centrasite.username.specified.in.preferences"  ), 0 ); //$NON-NLS-1$
        abort = true;
      }
      if ( ! StringUtil.hasContent( prefs.getCentraSitePassword() ))
      {
        AppLogger.showMessage( TestConstants.get("no.centrasite.password.specified.in.preferences" ), 0 ); //$NON-NLS-1$
        abort = true;
      }
      
      if ( abort )
      {
        return;
      }
           
      AppLogger.showMessage( TestConstants.get("sending.results.to.centrasite") ); //$NON-NLS-1$
      if ( monitor != null )
      {
        monitor.subTask( TestConstants.get("sending.results.to.centrasite") ); //$NON-NLS-1$
      }
      
      // Uses the same three preference values that were checked for content above.
      CSConnection con = new CSConnection( prefs.getCentraSiteUrl(), prefs.getCentraSiteUsername(), prefs.getCentraSitePassword() );
      SoftwareAgRegistry registry = new SoftwareAgRegistry(con);
      
      try
      {
        con.connect();
        ServiceDescription desc = registry.getServiceByKey( key );
        CentraSiteUtil.reportToCentraSite( registry, desc, tsev );
      } 
      catch ( SoftwareAGClientException e )
      {
        // A submission failure is shown to the user and logged but not rethrown, so report still
        // returns normally.
        AppLogger.showMessage(
        TestConstants.get("failed.to.submit.results.to.centrasite.compound", e.getMessage() ),
        0 );
        Logger.getLogger().warn( e );
      }
      finally
      {
        // Closing runs even when connect or the key lookup fails; a failure to close is only
        // logged.
        try
        {
          registry.close();
        }
        catch ( SoftwareAGClientException e )
        {
          Logger.getLogger().warn( e );
        }
      }
    }
  }

  /**
   * Descends only into suites with failures, so a child suite with none returns at once and its
   * passing tools are never sent. Inside a failing suite, a tool with failures sends an error
   * result, a tool that ran with none sends a success result, and a tool that ran zero tests sends
   * nothing.
   */
  private void reportTMTestSuiteError(TestSuiteSummary ts )
  {
    if (rationalResult == null)
      return;
    int failed = ts.getTestFailed();
    if ( failed > 0 )
    {
      Iterator<TestSummary> it = ts.getTestSummaries().iterator();
      while (it.hasNext())
      {
        Object obj = it.next();
        if( obj instanceof TestSuiteSummary )
        {
          reportTMTestSuiteError( ( TestSuiteSummary )obj );
        }
        else if( obj instanceof ToolTestSummary )
        {
          ToolTestSummary tts = ( ToolTestSummary )obj;
          if (tts.getTestFailed() > 0)
          {
            rationalResult.sendErrorTestResultToRational(tts, verbose);
          }
          else if (tts.getTestRan() > 0 && tts.getTestFailed() == 0)
          {
            rationalResult.sendSuccessTestResultToRational(tts, verbose);
          }
        }
      }
    }
  }

  /**
   * Unlike the Rational walk, this visits every nested suite whatever its failure count. An
   * IOException from a write stops the whole walk and reaches the catch in report.
   */
  private void reportVSTSTestSuiteError(TestSuiteSummary ts) throws IOException
  {
    if (vstsWriter == null)
      return;
      
    Iterator<TestSummary> it = ts.getTestSummaries().iterator();
    while (it.hasNext())
    {
      Object obj = it.next();
      if( obj instanceof TestSuiteSummary )
      {
        reportVSTSTestSuiteError( ( TestSuiteSummary )obj );
      }
      else if (obj instanceof ToolTestSummary)
      {
        ToolTestSummary tts = (ToolTestSummary)obj;
        // A tool is written only when some of its run tests were not skipped, e.g. ran 3 and
        // skipped 2 is written, while ran 3 and skipped 3 is left out.
        if (tts.getTestRan() > tts.getTestSkipped())
        {
          vstsWriter.report(tts);
        }
      }
    }
  }

  /**
   * Returns null when there is no ResultWindowManager, no window is registered under the suite, or
   * the window is not a TestSuiteErrorView. The window is the one the run registered under its
   * suite, not one found by its title, which an earlier run of the same file shares.
   */
  private TestSuiteErrorView getErrorView( TestSuite suite )
  {
    // The feature lookup can return null, for example when no result window manager is registered,
    // and that case yields null below.
    ResultWindowManager manager = (ResultWindowManager)AppFeatureProvider.getAppFeature( ResultWindowManager.class );
    ResultWindow window = null;
    if ( manager != null )
    {
      window = manager.getWindow( suite );
    }
    if( window instanceof TestSuiteErrorView )
    {
      return( TestSuiteErrorView )window;
    }
    return null;
  }

  // returns true if test management features are enabled
  public boolean isTestManager()
  {
    // Compares against the TestManager code 1, which is also the mode report uses for the Rational
    // path.
    if (mode == TestManager)
    {
      return true;
    }
    return false;
  }

  // returns true if test director features are enabled
  public boolean isTestDirector()
  {
    // No branch in report acts on this mode, so it only affects callers that check it.
    if (mode == TestDirector)
    {
      return true;
    }
    return false;
  }

  // returns an integer that indicates the current test management tool being
  // used
  public int getMode()
  {
    return mode;
  }

  /**
   * Only the Rational per-tool messages read this flag, so it must be set before report is called
   * to take effect.
   */
  public void setVerbose(boolean value)
  {
    verbose = value;
  }
  public boolean getVerbose()
  {
    return verbose;
  }
}
