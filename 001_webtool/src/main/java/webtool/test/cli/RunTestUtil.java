/*
 * Turns a list of command-line tokens into a CliOptions value, then applies those options to a
 * loaded test: host rewrites, URI search-and-replace, environments, browser settings and active
 * data sources. handleArgs walks the tokens with one shared index. Each flag branch consumes its
 * own operands and leaves the index on the last token it used, so the loop's increment moves on to
 * the next flag. Helpers such as checkForServer return the index unchanged when their optional
 * flag is absent, which lets optional modifiers be chained in a fixed order. Report paths are
 * resolved against the test file seen earliest before them in the token list, so token order
 * affects where reports go. The remaining public methods read the parsed options and change the
 * test, collect test files from a directory tree, or copy a report into a mail body.
 */
package webtool.test.cli;

import com.ellelia.app.App;
import com.ellelia.app.Preferences;
import com.ellelia.data.DataGroupImpl;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceUtil;
import com.ellelia.file.BaseFile;
import com.ellelia.file.PathExpander;
import com.ellelia.gui.ReportPreferences;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.ReportConfigPreferenceProvider;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.BrowserType;
import com.ellelia.util.BrowserVisibilityType;
import com.ellelia.util.FillwildException;
import com.ellelia.util.StringUtil;
import com.ellelia.xtest.common.ui.application.UUIApplication;
import com.ellelia.xtest.common.ui.dialogs.DialogSeverity;
import com.ellelia.xtest.common.ui.dialogs.IXMessageDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import webtool.app.CommandLineConstants;
import webtool.app.WebtoolConstants;
import webtool.environment.Environment;
import webtool.environment.EnvironmentConfiguration;
import webtool.environment.file.EnvironmentConfigurationException;
import webtool.errview.ErrorView;
import webtool.project.WebProject;
import webtool.test.Test;
import webtool.test.TestConstants;
import webtool.test.TestSoapInterface;
import webtool.test.TestSuite;
import webtool.test.TestSuiteBrowserTestingOptions;
import webtool.tool.DefaultCustomBrowserType;

/**
 * Holder of static methods only. All state lives in the CliOptions built by handleArgs and in the
 * Test objects passed to the apply methods.
 */
public class RunTestUtil implements CommandLineConstants {

  /**
   * Looked up once when the class loads and reused by both getAllTests and addAllFiles for every
   * not-a-directory error.
   */
  private static final String STR_NOT_A_DIRECTORY = WebtoolConstants.get("not.a.directory");

  /**
   * Process arguments
   * @param argList arguments to process
   * @return CliOptions
   * @exception IOException if there have a error while process
   */
  public static CliOptions handleArgs(List<String> argList) throws IOException {
    // Most values are collected in locals and copied into ret after the loop. Some branches, such
    // as the management, mail, host and environment ones, call setters on ret directly.
    CliOptions ret = new CliOptions();
    // Holds the last test file location seen so far. Report branches read it in the middle of the
    // loop, so a report listed before any test file is resolved against "." instead of against the
    // test file.
    BaseLocation testFile = null;
    List<SearchReplaceValue> searchAndReplaceValues = new ArrayList<>();
    // Stays null until a report-producing flag appears. -mail tests this null to require that a
    // report flag came earlier.
    List<ReportOptions> reportOptions = null;
    TestNameOptions testNameOptions = null;
    DataSourceRowOptions dataSourceRowOptions = null;
    BrowserOptions browserOptions = null;
    // Raised by either traffic flag and applied to every report after the loop, so the flag may
    // appear before or after the reports it affects.
    boolean reportAllTrafficFound = false;

    for (int i = 0; i < argList.size(); i++) {
      String arg = argList.get(i);
      // A null token ends parsing without error. Later tokens are ignored and what was parsed so
      // far is returned.
      if (arg == null) {
        break;
      } else if (("-report").equalsIgnoreCase(arg)) {
        if (reportOptions == null) {
          reportOptions = new ArrayList<>();
        }
        ReportOptions ro = new ReportOptions();
        reportOptions.add(ro);
        //check for options:-output-Errors/-server
        i++;
        if (i < argList.size()) {
          arg = argList.get(i);
          if (arg.equalsIgnoreCase("-outputErrors")) {
            ro.setOutputErrors(true);
            i++;
          }
        }
        if (i < argList.size()) {
          // Modifiers are recognised only in this order. For example, "-report -server
          // -outputErrors out.html -html" fails: -outputErrors is taken as the file name and
          // "out.html" as the type.
          i = checkForServer(i, argList, ro);
        }
        if (i < argList.size()) {
          i = checkForManagement(i, argList, ro);
        }
        if (i >= argList.size()) {
          throw new IOException(WebtoolConstants.get("report.file.not.specified"));
        }
        // Here the returned index is kept, so i now points at the type token that must follow the
        // file name.
        i = checkReportFile(i, argList, ro, testFile);
        // at this point we only have HTML, XML and Text reports available
        if (i >= argList.size()) {
          // error
          Object[] msgArgs = { "-report", "-outputErrors", "-html", "-xml", "-text" };
          throw new IOException(WebtoolConstants.get("expected.cli.format.report", msgArgs));
        }
        // type
        arg = argList.get(i);
        // Type tokens are compared case-sensitively, unlike the flag names.
        if ("-text".equals(arg)) {
          ro.setMode(ErrorView.TEXT);
        } else if ("-html".equals(arg)) {
          ro.setMode(ErrorView.HTML);
        } else if ("-xml".equals(arg)) {
          ro.setMode(ErrorView.XML);
        } else {
          // error, invalid report option set
          Object[] msgArgs = { "-report", "-outputErrors", "-html", "-xml" };
          throw new IOException(WebtoolConstants.get("expected.cli.format.report", msgArgs));
        }
      } else if (("-reportXML").equalsIgnoreCase(arg) ||
          ("-reportHTML").equalsIgnoreCase(arg) ||
          ("-reportPDF").equalsIgnoreCase(arg)) {
        if (reportOptions == null) {
          reportOptions = new ArrayList<>();
        }
        Integer mode;
        if (("-reportXML").equalsIgnoreCase(arg)) {
          mode = ErrorView.XML;
        } else if (("-reportHTML").equalsIgnoreCase(arg)) {
          mode = ErrorView.HTML;
        } else
          mode = ErrorView.PDF;
        ReportOptions ro = new ReportOptions(true, mode);
        reportOptions.add(ro);
        //check for options:-server/-config:/-management
        i++;
        if (i < argList.size()) {
          i = checkForServer(i, argList, ro);
        }
        if (i < argList.size()) {
          // A -config: token is consumed only when the named report configuration exists.
          // Otherwise it stays in place and is then taken as the report file name.
          i = checkForReportConfiguration(i, argList, ro);
        }
        if (i < argList.size()) {
          i = checkForManagement(i, argList, ro);
        }
        if (i >= argList.size()) {
          throw new IOException(WebtoolConstants.get("report.file.not.specified"));
        }
        // The returned index is discarded, so i stays on the file name and the loop's own
        // increment steps past it. Unlike -report, no type token follows in this form.
        checkReportFile(i, argList, ro, testFile);
      } else if (("-VSTS").equalsIgnoreCase(arg)) {
        //check for option:project path
        i++;
        // -VSTS <project file> <summary file>: the project path also becomes the test file. The
        // summary path is used both for a detailed HTML error report and for the management
        // options.
        if (i < argList.size()) {
          String str = argList.get(i);
          testFile = BaseLocationFactory.getLocation(str);

          //check for option:summary report
          i++;
          if (i >= argList.size()) {
            Object[] msgArgs = { "-VSTS <\"LocationOfProjectFile\\ProjectFileName.tst\"> <\"Location of Visual Studio Team System summary results file for generic test types\">" };
            throw new IOException(WebtoolConstants.get("expected.cli.format.compound", msgArgs));
          } else {
            ReportOptions ro = new ReportOptions();
            ro.setMode(ErrorView.HTML);
            ro.setOutputErrors(true);
            str = argList.get(i);
            // The report name appends ".details.html" to the summary path. For example,
            // "run/summary" becomes "run/summary.details.html", resolved against the project just
            // read.
            File reportFile = getReportFile(testFile, str + ".details" + ".html");
            if (reportFile != null) {
              ro.setReportFile(reportFile);
              if (reportOptions == null) {
                reportOptions = new ArrayList<>();
              }
              reportOptions.add(ro);
            } else {
              Object[] msgArgs = { str };
              throw new IOException(WebtoolConstants.get("cannot.write.report.compound", msgArgs));
            }
            TestManagementOptions testManagementOptions = new TestManagementOptions(3, str);
            ret.setTestManagementOptions(testManagementOptions);
          }
        }
      } else if (("-visualStudio").equalsIgnoreCase(arg)) {
        //check for option:summary report
        i++;
        // -visualStudio <summary file> builds the same kind of management options as -VSTS, but
        // adds no report and leaves the test file untouched.
        if (i >= argList.size()) {
          Object[] msgArgs = { "-visualStudio <\"Location of Visual Studio Team System summary results file for generic test types\">" };
          throw new IOException(WebtoolConstants.get("expected.cli.format.compound", msgArgs));
        } else {
          String str = argList.get(i);
          TestManagementOptions testManagementOptions = new TestManagementOptions(3, str);
          ret.setTestManagementOptions(testManagementOptions);
        }
      } else if (("-CentraSite").equalsIgnoreCase(arg)) {
        // -CentraSite takes no operand.
        TestManagementOptions testManagementOptions = new TestManagementOptions(4);
        ret.setTestManagementOptions(testManagementOptions);
      } else if (("-mail").equalsIgnoreCase(arg)) {
        // Grammar: -mail [-attach] [from:sender] to:first,second. This flag must follow at least
        // one report flag.
        if (reportOptions == null) {
          throw new IOException(WebtoolConstants.get("report.file.not.specified"));
        }
        MailOptions mailOptions = new MailOptions();
        //check for attach flag
        i++;
        if (i < argList.size()) {
          arg = argList.get(i);
          if (StringUtil.equals(arg, "-attach")) {
            i++;
            mailOptions.setAttachFile(true);
          } else {
            // Without -attach, the mail still gets an attachment when any report requested so far
            // is PDF; the scan stops at the first PDF found. Reports requested after -mail are not
            // seen here.
            if (reportOptions != null) {
              boolean makePDFReport = false;
              int x = 0;
              while (x < reportOptions.size() && !makePDFReport) {
                ReportOptions temp = (ReportOptions) reportOptions.get(x);
                makePDFReport = ErrorView.PDF.equals(temp.getMode());
                x++;
              }
              if (makePDFReport) {
                mailOptions.setAttachFile(true);
              }
            }
          }
        }

        //check for from address
        if (i < argList.size()) {
          arg = argList.get(i);
          // The sender prefix is matched ignoring case. The text after "from:" must parse as an
          // internet address, or parsing stops with an IOException.
          if (StringUtil.startsWithIgnoreCase(arg, "from:")) {
            i++;
            try {
              mailOptions.setFrom(new InternetAddress(arg.substring("from:".length())));
            }
            catch (AddressException ae) {
              throw new IOException(WebtoolConstants.get("could.not.parse.email.address"));
            }
          }
        }
        //check for to address(es)
        if (i >= argList.size()) {
          Object[] msgArgs = { "-mail", "-attach", "from:", "to:" };
          throw new IOException(WebtoolConstants.get("expected.cli.format.mail", msgArgs));
        }
        arg = argList.get(i);
        // The recipient token is required and must start with "to:". For example,
        // "to:first,second" yields two recipients split on commas.
        if (!StringUtil.startsWithIgnoreCase(arg, "to:")) {
          throw new IOException(WebtoolConstants.get("no.mail.recipients.specified"));
        }
        mailOptions.setTo(StringUtil.strtok(arg.substring("to:".length()), ","));

        //see if user had email options set up
        if (AppPreferenceProvider.getSMTPHost() == null) {
          throw new IOException(WebtoolConstants.get("you.do.not.have.email"));
        }
        ret.setMailOptions(mailOptions);
      } else if (("-router").equalsIgnoreCase(arg)) {
        final String NL_ERROR_ARGS = "-router [-matchWhole] <\"searchURI\"> <\"replaceURI\">";
        SearchReplaceValue value = new SearchReplaceValue();
        //check for match whole flag
        i++;
        if (i >= argList.size()) {
          Object[] msgArgs = { NL_ERROR_ARGS };
          throw new IOException(WebtoolConstants.get("expected.cli.format.router", msgArgs));
        }
        String str = argList.get(i);
        // -matchWhole is optional and matched case-sensitively. Without it, this token is taken as
        // the search URI.
        if (str.equals("-matchWhole")) {
          value.setMatchWhole(true);
          i++;
        }
        //check for search
        if (i >= argList.size()) {
          Object[] msgArgs = { NL_ERROR_ARGS };
          throw new IOException(WebtoolConstants.get("expected.cli.format.router", msgArgs));
        }
        value.setSearch(argList.get(i));
        //check for replace
        i++;
        if (i >= argList.size()) {
          Object[] msgArgs = { NL_ERROR_ARGS };
          throw new IOException(WebtoolConstants.get("expected.cli.format.router", msgArgs));
        }
        value.setReplace(argList.get(i));
        searchAndReplaceValues.add(value);
      } else if (("-setHost").equalsIgnoreCase(arg)) {
        // -setHost <oldHost> <newHost>. Both operands are required, and a missing one raises the
        // set-host format error.
        final String NL_ERROR_ARGS = "-setHost <\"oldHost\"> <\"newHost\">";
        SetHostOptions hostOptions = new SetHostOptions();
        //check for oldHost
        i++;
        if (i >= argList.size()) {
          Object[] msgArgs = { NL_ERROR_ARGS };
          throw new IOException(WebtoolConstants.get("expected.cli.format.set.host", msgArgs));
        }
        hostOptions.setOldHost(argList.get(i));
        //check for newHost
        i++;
        if (i >= argList.size()) {
          Object[] msgArgs = { NL_ERROR_ARGS };
          throw new IOException(WebtoolConstants.get("expected.cli.format.set.host", msgArgs));
        }
        hostOptions.setNewHost(argList.get(i));
        ret.setHostOptions(hostOptions);
      } else if (("-environment").equals(arg)) {
        //check for environment name
        i++;
        // Matched case-sensitively, like -all, -ignore and -imports. The single operand names the
        // environment that applyRuntimeEnvironment later activates.
        if (i >= argList.size()) {
          Object[] msgArgs = { "-environment \"Environment Name\"" };
          throw new IOException(WebtoolConstants.get("expected.cli.format.compound", msgArgs));
        }
        String str = argList.get(i);
        ret.setEnvironmentOptions(new EnvironmentOptions(str));
      } else if (("-environmentConfig").equalsIgnoreCase(arg)) {
        //check for option:path to environment file
        i++;
        if (i >= argList.size()) {
          Object[] msgArgs = { "-environmentConfig <\"LocationOfEnvironmentConfigFile\">" };
          throw new IOException(WebtoolConstants.get("expected.cli.format.compound", msgArgs));
        } else {
          String str = argList.get(i);
          // Only the file location is stored here. The environment it describes is looked up per
          // workspace in applyEnvironment.
          ret.setEnvironmentConfig(new EnvironmentConfig(BaseLocationFactory.getLocation(str)));
        }
      } else if (("-testManager").equalsIgnoreCase(arg)) {
        // -testManager takes an optional -v. The helper is called with i + 1 and its result is
        // reduced by one, so the loop's increment lands correctly. With -v it returns i + 2,
        // giving i + 1, and the loop moves past -v. Without -v it returns i + 1, giving i, so the
        // next token is parsed as a flag.
        TestManagementOptions testManagementOptions = new TestManagementOptions(1);
        ret.setTestManagementOptions(testManagementOptions);
        if (i + 1 < argList.size()) {
          i = checkForVerbose(i + 1, argList, testManagementOptions) - 1;
        }
      } else if (("-dataSourceRow").equalsIgnoreCase(arg)) {
        // All -dataSourceRow occurrences share one DataSourceRowOptions, registered on ret the
        // first time, so each occurrence adds another row entry.
        if (dataSourceRowOptions == null) {
          dataSourceRowOptions = new DataSourceRowOptions();
          ret.setDataSourceRowOptions(dataSourceRowOptions);
        }
        // Consumes the row number and an optional -dataSourceName <name>, and leaves i on the last
        // token used.
        i = addDataSourceCliOptions(i, dataSourceRowOptions, argList, null,
            "-dataSourceRow", "-dataSourceName");
      } else if (("-dataGroupConfig").equalsIgnoreCase(arg)) {
        //check for option:path to data group config file
        i++;
        // The config file is parsed immediately, so problems with it surface during argument
        // handling. When no path follows, nothing is set.
        if (i < argList.size()) {
          DataGroupCliOptions dataGroupCliOptions = getDataGroupCliOptions(argList.get(i));
          ret.setDataGroupCliOptions(dataGroupCliOptions);
        }
      } else if (("-qualityCenter").equalsIgnoreCase(arg)) {
        //check for option:result report path
        i++;
        if (i >= argList.size()) {
          Object[] msgArgs = { "-qualityCenter <\"LocationToWriteReport\\reportFile\"> [-qualityCenterReportAllTraffic]" };
          throw new IOException(WebtoolConstants.get("expected.cli.format.compound", msgArgs));
        }
        String str = argList.get(i);

        ReportOptions ro = new ReportOptions();
        ro.setMode(ErrorView.XML);
        ro.setOutputErrors(true);
        // Unlike -VSTS and -testDirector, this path is used exactly as given and is not resolved
        // through getReportFile.
        File reportFile = new File(str);
        ro.setReportFile(reportFile);
        if (reportOptions == null) {
          reportOptions = new ArrayList<>();
        }
        reportOptions.add(ro);
        TestManagementOptions testManagementOptions = new TestManagementOptions(2);
        ret.setTestManagementOptions(testManagementOptions);
      } else if (("-testDirector").equalsIgnoreCase(arg)) {
        //check for option:project path and result report path
        i++;
        // -testDirector <project file> <report file>: the project becomes the test file, and the
        // XML error report path is resolved against it.
        if (i >= argList.size()) {
          Object[] msgArgs = { "-testDirector <\"LocationOfProjectFile\\ProjectFileName.tst\"> <\"LocationToWriteReport\\reportFile\">" };
          throw new IOException(WebtoolConstants.get("expected.cli.format.compound", msgArgs));
        }
        String str = argList.get(i);
        testFile = BaseLocationFactory.getLocation(str);
        i++;
        if (i >= argList.size()) {
          Object[] msgArgs = { "-testDirector <\"LocationOfProjectFile\\ProjectFileName.tst\"> <\"LocationToWriteReport\\reportFile\">" };
          throw new IOException(WebtoolConstants.get("expected.cli.format.compound", msgArgs));
        }
        ReportOptions ro = new ReportOptions();
        ro.setMode(ErrorView.XML);
        ro.setOutputErrors(true);
        str = argList.get(i);
        File reportFile = getReportFile(testFile, str);
        if (reportFile != null) {
          ro.setReportFile(reportFile);
          if (reportOptions == null) {
            reportOptions = new ArrayList<>();
          }
          reportOptions.add(ro);
        } else {
          Object[] msgArgs = { str };
          throw new IOException(WebtoolConstants.get("cannot.write.report.compound", msgArgs));
        }
        TestManagementOptions testManagementOptions = new TestManagementOptions(2);
        ret.setTestManagementOptions(testManagementOptions);
      } else if ("-testName".equalsIgnoreCase(arg)) {
        // -testName [-match] <name> [dataSourceRow: <row> [dataSourceName: <name>]] may repeat,
        // and all occurrences share one TestNameOptions. With -match, the operand is added as a
        // match pattern rather than an exact name.
        final String NL_ERROR_ARGS = "-testName [-match] <\"newTestName\">";
        //check for test name
        i++;
        if (i >= argList.size()) {
          Object[] msgArgs = { NL_ERROR_ARGS };
          throw new IOException(WebtoolConstants.get("expected.cli.format.test.name", msgArgs));
        }
        String testName = argList.get(i);
        if (testNameOptions == null) {
          testNameOptions = new TestNameOptions();
          ret.setTestNameOptions(testNameOptions);
        }

        // Now that we have a new test name, lets see if this is a full name or a regular expression match
        if ("-match".equalsIgnoreCase(testName)) {
          i++;
          if (i >= argList.size()) {
            Object[] msgArgs = { NL_ERROR_ARGS };
            throw new IOException(WebtoolConstants.get("expected.cli.format.test.name", msgArgs));
          }
          String testMatchName = argList.get(i);
          testNameOptions.addMatch(testMatchName);
        } else {
          testNameOptions.addTest(testName);
        }
        //check for data source options
        i++;
        if (i < argList.size()) {
          String str = argList.get(i);
          if (("dataSourceRow:").equalsIgnoreCase(str)) {
            i = addDataSourceCliOptions(i, testNameOptions, argList, testName,
                "dataSourceRow:", "dataSourceName:");
          } else {
            // The token is not a data source option, so i steps back and the loop's increment
            // revisits it as the next flag.
            i--;
          }
        }
      } else if (("-firefoxpath").equalsIgnoreCase(arg)) {
        // Browser options are created on first use and shared by all browser flags. The path
        // operand must exist on the file system, or parsing fails.
        browserOptions = createBrowserOptionsIfNecessary(browserOptions);
        i = setBrowserPath(browserOptions, argList, i, BrowserType.FIREFOX);
      } else if (("-chromepath").equalsIgnoreCase(arg)) {
        browserOptions = createBrowserOptionsIfNecessary(browserOptions);
        i = setBrowserPath(browserOptions, argList, i, BrowserType.CHROME);
      } else if (("-browserTestsVisible").equalsIgnoreCase(arg)) {
        // Takes no operand.
        browserOptions = createBrowserOptionsIfNecessary(browserOptions);
        browserOptions.setBrowserVisibilityType(BrowserVisibilityType.VISIBLE);
      }
      // add files to the list
      else if (acceptFile(arg)) {
        // Any token ending in .tst, .wkj or .site (case-sensitive) becomes the test file, and a
        // later one replaces an earlier one.
        testFile = BaseLocationFactory.getLocation(arg);
      }
      // do all files
      else if ("-all".equals(arg)) {
        // -all [location] turns on running every test. The location is optional and, when present,
        // becomes the test file location.
        ret.setRunAll(true);
        //make sure there is a location next
        i++;
        if (i < argList.size()) {
          String str = argList.get(i);
          testFile = BaseLocationFactory.getLocation(str);
        }
      }
      // do not run the following test
      else if ("-ignore".equals(arg)) {
        // -ignore is accepted only after -all. Each occurrence stores one operand through
        // addIgnore.
        if (!ret.getRunAll()) {
          Object[] msgArgs = { "-all <\"LocationOfProjectFiles\">",
              "-ignore <\"LocationOfProjectFile\\ProjectFileName.tst\">" };
          throw new IOException(WebtoolConstants.get("expected.cli.format.compound2", msgArgs));
        }
        //make sure there is a path next
        i++;
        if (i >= argList.size()) {
          Object[] msgArgs = { "-all <\"LocationOfProjectFiles\">",
              "-ignore <\"LocationOfProjectFile\\ProjectFileName.tst\">" };
          throw new IOException(WebtoolConstants.get("expected.cli.format.compound2", msgArgs));
        }
        String str = argList.get(i);
        ret.addIgnore(str);
      } else if ("-imports".equals(arg)) {
        //** check to make sure there are some imports specified
        i++;
        if (i >= argList.size()) {
          throw new IOException(WebtoolConstants.get("import.file.not.specified"));
        }
        String str = argList.get(i);
        // -imports <value> wraps the operand in BpelTestOptions with no further checks here.
        ret.setBpelTestOptions(new BpelTestOptions(str));
      } else if ("-reportAllTraffic".equals(arg)) {
        reportAllTrafficFound = true;
      } else if ("-qualityCenterReportAllTraffic".equals(arg)) {
        // Same effect as -reportAllTraffic: both only raise the flag that is read after the loop.
        reportAllTrafficFound = true;
      } else {
        // invalid argument format
        throw new IOException(WebtoolConstants.get("expected.cli.format"));
      }
    }
    if (reportAllTrafficFound) {
      setReportAllTraffic(reportOptions);
    }

    // populate return value
    ret.setTestFile(testFile);
    ret.setReportOptions(reportOptions);
    ret.setSearchAndReplaceValues(searchAndReplaceValues);
    ret.setBrowserOptions(browserOptions);
    return ret;
  }

  private static int setBrowserPath(BrowserOptions options, List<String> argList, int index,
      BrowserType type) throws IOException {
    // The localized browser name is used only in the two error messages.
    String browserName = "";
    if (type == BrowserType.FIREFOX) {
      browserName = WebtoolConstants.get("firefox");
    } else if (type == BrowserType.CHROME) {
      browserName = WebtoolConstants.get("chrome");
    }
    // Moves to the path operand. The returned index points at it, so the caller's loop increment
    // steps past it.
    index++;
    if (index < argList.size()) {
      String browserPath = argList.get(index);
      File path = new File(browserPath);
      // File.exists is also true for directories, so any existing file system entry passes this
      // check.
      if (path.exists()) {
        // set the browser path
        if (type == BrowserType.FIREFOX) {
          options.setFirefoxPath(browserPath);
        } else if (type == BrowserType.CHROME) {
          options.setChromePath(browserPath);
        }
      } else {
        throw new IOException(WebtoolConstants.get("path.to.browser.not.valid", browserName));
      }
    } else {
      throw new IOException(WebtoolConstants.get("expected.path.to.browser", browserName));
    }
    return index;
  }

  /**
   * Returns the given options, or a new empty one when null. Callers must assign the result back,
   * as handleArgs does.
   */
  private static BrowserOptions createBrowserOptionsIfNecessary(BrowserOptions options) {
    BrowserOptions ret = options;
    if (ret == null) {
      ret = new BrowserOptions();
    }
    return ret;
  }

  /**
   * Null-safe: with no report flags, the traffic flags have no effect.
   */
  private static void setReportAllTraffic(List<ReportOptions> reportOptions) {
    if (reportOptions != null) {
      for (ReportOptions ro : reportOptions) {
        ro.setReportAllTraffic(true);
      }
    }
  }

  /**
   * Precondition: i is inside argList. Returns i + 1 when the token is -v (any case), else i
   * unchanged.
   */
  private static int checkForVerbose(int i, List<String> argList, TestManagementOptions options) {
    String arg = argList.get(i);
    if (("-v").equalsIgnoreCase(arg)) {
      options.setVerbose(true);
      i++;
    }
    return i;
  }

  /**
   * Caller must ensure i < argList.size(). Advances one token only when that token is -server.
   */
  private static int checkForServer(int i, List<String> argList, ReportOptions ro) {
    String arg = argList.get(i);
    if (arg.equalsIgnoreCase("-server")) {
      ro.setIsHosted(true);
      i++;
    }
    return i;
  }

  /**
   * Both summary spellings set management to true and both detailed spellings set it to false.
   * With neither, the ReportOptions keeps its constructor default and i is unchanged.
   */
  private static int checkForManagement(int i, List<String> argList, ReportOptions ro) {
    String arg = argList.get(i);
    if ("-management".equalsIgnoreCase(arg) ||
        "-summary".equalsIgnoreCase(arg)) {
      ro.setManagement(true);
      i++;
    } else if ("-detailed".equalsIgnoreCase(arg) ||
        "-details".equalsIgnoreCase(arg)) {
      ro.setManagement(false);
      i++;
    }
    return i;
  }

  private static int checkForReportConfiguration(int i, List<String> argList, ReportOptions ro) {
    String arg = argList.get(i);
    // The "-config:" prefix is case-sensitive. "-config:Nightly" looks up a configuration named
    // Nightly.
    if (arg.startsWith("-config:")) {
      String configName = arg.substring("-config:".length());
      final Preferences preferences = App.getApp().getPreferences();
      // With no preferences or an unknown name, the token is not consumed and falls through to the
      // report file check.
      if (preferences != null) {
        final ReportPreferences reportPreferences = preferences.getReportPreferences();
        ReportConfigPreferenceProvider config = reportPreferences.getConfiguration(configName);
        if (config != null) {
          ro.setReportAttributes(config);
          i++;
        }
      }
    }
    return i;
  }

  private static int checkReportFile(int i, List<String> argList, ReportOptions ro,
      BaseLocation testFile) throws IOException {
    // Precondition: i < argList.size(). The token at i is always taken as the file name, even when
    // it looks like a flag.
    String fileName = argList.get(i);
    File reportFile = getReportFile(testFile, fileName);
    if (reportFile != null) {
      ro.setReportFile(reportFile);
      i++;
    } else {
      Object[] msgArgs = { fileName };
      throw new IOException(WebtoolConstants.get("cannot.write.report.compound", msgArgs));
    }
    return i;
  }

  /**
   * obj must be a DataSourceRowOptions or a TestNameOptions; other types are parsed but nothing is
   * stored. i enters on the flag and leaves on the last token consumed. For example,
   * [-dataSourceRow, 3, -dataSourceName, Users] from 0 returns 3, and [-dataSourceRow, 3, x.tst]
   * returns 1.
   */
  private static int addDataSourceCliOptions(int i, Object obj, List<String> argList,
      String testName,
      String dataSourceRowArg, String dataSourceNameArg)
      throws IOException {
    //check for row number next
    String NL_DATA_SOURCE_ROW_ERROR_ARGS = dataSourceRowArg + " <\"row number\">";
    String NL_DATA_SOURCE_NAME_ERROR_ARGS = dataSourceNameArg + " <\"data source name\">";
    Integer value;
    i++;
    if (i < argList.size()) {
      String str = argList.get(i);
      String dataSourceName = null;

      try {
        // The row is trimmed before parsing, so " 4 " gives 4. A non-numeric value ends parsing
        // with an IOException.
        value = new Integer(str.trim());
      }
      catch (NumberFormatException e) {
        Object[] msgArgs = { NL_DATA_SOURCE_ROW_ERROR_ARGS };
        throw new IOException(WebtoolConstants.get("expected.cli.format.test.name", msgArgs));
      }

      //check to see if there is a specified data source name
      i++;
      if (i < argList.size()) {

        str = argList.get(i);
        if (dataSourceNameArg.equalsIgnoreCase(str)) {
          //get the source name
          i++;
          if (i >= argList.size()) {
            Object[] msgArgs = { NL_DATA_SOURCE_NAME_ERROR_ARGS };
            throw new IOException(WebtoolConstants.get("expected.cli.format.test.name", msgArgs));
          }
          dataSourceName = argList.get(i);
        } else {
          // The next token belongs to another flag, so step back onto the row number and let the
          // caller's loop revisit it.
          i--;
        }
      } else {
        // No tokens remain, so step back to leave i on the row number, inside the list.
        i--;
      }

      if (obj instanceof DataSourceRowOptions) {
        if (dataSourceName == null) {
          ((DataSourceRowOptions) obj).addDataSourceOptions(new DataSourceCliOptions(value.intValue()));
        } else {
          ((DataSourceRowOptions) obj).addDataSourceOptions(
              new DataSourceCliOptions(value.intValue(), dataSourceName));
        }
      }
      if (obj instanceof TestNameOptions) {
        if (dataSourceName == null) {
          ((TestNameOptions) obj).addDataSourceOptions(testName, new DataSourceCliOptions(value.intValue()));
        } else {
          ((TestNameOptions) obj).addDataSourceOptions(
              testName, new DataSourceCliOptions(value.intValue(), dataSourceName));
        }
      }
    } else {
      Object[] msgArgs = { NL_DATA_SOURCE_ROW_ERROR_ARGS };
      throw new IOException(WebtoolConstants.get("expected.cli.format.test.name", msgArgs));
    }
    return i;
  }

  /**
   * Accepts by suffix only and case-sensitively, so "a.TST" is rejected. addAllFiles uses the same
   * check when scanning directories.
   */
  private static boolean acceptFile(String fileName) {
    // check for possible test file extensions:
    if (fileName.endsWith(".tst") ||
        fileName.endsWith(".wkj") ||
        fileName.endsWith(".site")) {
      return true;
    }
    return false;
  }

  /**
   * Get report file by the given parms.
   * @param testFile test file
   * @param fileName report file name
   * @return File report file
   * @throws java.io.IOException if there have something wrong with file.
   */
  protected static File getReportFile(BaseLocation testFile, String fileName)
      throws IOException {
    // Without a test file, the name is expanded from "." instead of the test file's name.
    // Expansion failures become an IOException carrying the file name and the cause. Callers turn
    // a null result into their own error.
    File reportFile = null;
    try {
      if (testFile != null) {
        reportFile = (new PathExpander(testFile.getName())).createFile(fileName);
      } else {
        reportFile = (new PathExpander(".")).createFile(fileName);
      }
    } catch (FillwildException fe) {
      throw new IOException(WebtoolConstants.get("unable.to.expand.compound2", fileName,
          fe.getMessage()));
    }
    return reportFile;
  }

  /**
   * Apply the global host values to the project.
   * @param cliOptions parameter options
   */
  public static void applyHostOptions(CliOptions cliOptions) {
    // Runs only when host options were given and report themselves valid. The update goes through
    // WebProject's static updateHosts, not through a particular test.
    final SetHostOptions hostOptions = cliOptions.getHostOptions();
    if (hostOptions != null && hostOptions.isValid()) {
      WebProject.updateHosts(hostOptions.getOldHost(), hostOptions.getNewHost());
    }
  }

  /**
   * Apply the search and replace values.
   * @param test test to process
   * @param cliOptions parameter options
   */
  public static void applySearchAndReplace(Test test, CliOptions cliOptions) {
    // Only TestSuite tests are changed; other Test types are left alone. Pairs are applied in
    // command-line order.
    if (test instanceof TestSuite) {
      List<SearchReplaceValue> searchAndReplaceValues = cliOptions.getSearchAndReplaceValues();
      if (searchAndReplaceValues != null) {
        Iterator<SearchReplaceValue> list = searchAndReplaceValues.iterator();
        // use soap feature to perform the service
        TestSoapInterface soap = (TestSoapInterface) AppFeatureProvider.getAppFeature(
            TestSoapInterface.class);
        // When the SOAP feature is not available, the replacements are skipped without error.
        if (soap != null) {
          while (list.hasNext()) {
            SearchReplaceValue value = list.next();
            soap.replaceAll((TestSuite) test,
                value.getSearch(), value.getReplace(), value.getMatchWhole());
          }
        }
      }
    }
  }

  /**
   * Apply the environment values to the project
   * @param test test indicated to run
   * @param cliOptions paramter options
   * @throws EnvironmentConfigurationException
   */
  private static void applyRuntimeEnvironment(Test test, CliOptions cliOptions)
      throws EnvironmentConfigurationException {
    // Needs an environment configuration that already exists on the test. None is created here,
    // unlike the transient path in applyEnvironment.
    EnvironmentOptions envOptions = cliOptions.getEnvironmentOptions();
    if (envOptions != null) {
      String environmentName = envOptions.getActiveEnvironmentName();
      if (environmentName != null && test != null) {
        EnvironmentConfiguration config = test.getEnvironmentConfig();
        if (config != null) {
          config.setRuntimeEnvironmentName(environmentName);
        }
      }
    }
  }

  /**
   * Apply the environment configuration to the project
   * @param test test that may have environment config
   * @param cliOptions commandline options
   * @throws EnvironmentConfigurationException
   */
  public static void applyEnvironment(Test test, CliOptions cliOptions)
      throws EnvironmentConfigurationException {
    // Without a workspace path the environment config file is never consulted, so only the
    // -environment name can apply.
    applyEnvironment(test, null, cliOptions);
  }

  /**
   * Apply the environment configuration to the project
   * @param test test that may have environment config
   * @param workspacePath path to workspace
   * @param cliOptions commandline options
   * @throws EnvironmentConfigurationException
   */
  public static void applyEnvironment(Test test, String workspacePath, CliOptions cliOptions)
      throws EnvironmentConfigurationException {
    if (test == null) {
      return;
    }
    // An environment found for this workspace in the config file wins: it becomes the transient
    // environment, and the -environment name is not applied. With no entry for the workspace, the
    // code falls back to the name.
    EnvironmentConfig envConfig = cliOptions.getEnvironmentConfig();
    if (envConfig != null && workspacePath != null) {
      Environment env = envConfig.getEnvironment(workspacePath);
      if (env != null) {
        EnvironmentConfiguration config = test.createEnvironmentConfig();
        config.setTransientEnvironment(env);
        return;
      }
    }
    applyRuntimeEnvironment(test, cliOptions);
  }

  /**
   * Sets the runtime and transient environments to null
   * @param test contains environment configuration
   */
  public static void resetRuntimeEnvironment(Test test) {
    // Clears both values set by applyEnvironment. Any exception while clearing is ignored.
    if (test != null) {
      EnvironmentConfiguration config = test.getEnvironmentConfig();
      if (config != null) {
        try {
          config.setTransientEnvironment(null);
          config.setRuntimeEnvironmentName(null);
        } catch (EnvironmentConfigurationException e) {
          // ignore since only called for resetting
        }
      }
    }
  }

  /**
   * Looks up a TestSuite branch for the test through BranchUtil, climbs to its top suite and
   * changes that suite's browser settings. If the suite, top suite or settings are missing,
   * nothing changes.
   */
  public static void applyBrowserOptions(Test test, CliOptions cliOptions) {
    BrowserOptions browserOptions = cliOptions.getBrowserOptions();

    // browser options given so we must apply them
    if (browserOptions != null) {
      TestSuite topSuite = null;
      TestSuite suite = (TestSuite) BranchUtil.getBranch(test, TestSuite.class);
      if (suite != null) {
        topSuite = suite.getTopTestSuite();
      }
      if (topSuite != null) {
        TestSuiteBrowserTestingOptions options = topSuite.getBrowserTestingOptions();
        if (options != null) {
          applyBrowserType(browserOptions, options);
        }
      }
    }
  }

  private static void applyBrowserType(BrowserOptions bOptions,
      TestSuiteBrowserTestingOptions suiteOptions) {
    // BrowserType.NONE leaves the suite's setting untouched. Any other type is stored and the
    // use-default switch is turned off, so the given type takes effect.
    BrowserType type = bOptions.getBrowserType();
    if (type != BrowserType.NONE) {
      DefaultCustomBrowserType browserTypeSetting = suiteOptions.getDefaultCustomBrowserType();
      browserTypeSetting.setValue(type);
      browserTypeSetting.setUseDefault(false);
    }
  }

  /**
   * Get all tests from a given starting location.
   * @param baseLocation location to get tests from
   * @param ignore list of file fragments to ignore
   * @return List of Base Files
   * @throws IOException if there was a problem
   */
  public static List<BaseFile> getAllTests(BaseLocation baseLocation, List<String> ignore)
      throws IOException {
    List<BaseFile> ret = new ArrayList<>();
    // Only file locations that are existing directories are accepted. Anything else raises the
    // not-a-directory error.
    if (baseLocation instanceof BaseFile) {
      BaseFile bf = (BaseFile) baseLocation;
      File f = bf.getFile();
      if (f.exists() && f.isDirectory()) {
        addAllFiles(f, ret, ignore);
        return ret;
      } else {
        throw new IOException(STR_NOT_A_DIRECTORY);
      }
    } else {
      throw new IOException(STR_NOT_A_DIRECTORY);
    }
  }

  private static void addAllFiles(File f, List<BaseFile> ret, List<String> ignore)
      throws IOException {
    if (f.exists() && f.isDirectory()) {
      // Recurses into every subdirectory. Files are kept when their name has a test extension and
      // their absolute path contains none of the ignore fragments. Order follows listFiles, which
      // guarantees no order.
      File[] files = f.listFiles();
      for (File file : files) {
        if (file.isDirectory()) {
          addAllFiles(file, ret, ignore);
        } else if (acceptFile(file.toString())) {
          String fileName = file.getAbsolutePath();
          boolean include = true;
          if (ignore != null) {
            for (String str : ignore) {
              // Plain substring match, so the fragment "old" also excludes a path containing
              // "folder".
              if (fileName.indexOf(str) != -1) {
                include = false;
                break;
              }
            }
          }
          if (include) {
            ret.add(new BaseFile(file));
          }
        }
      }
    } else {
      throw new IOException(STR_NOT_A_DIRECTORY);
    }
  }

  /**
   * Copies the content of the report file into the mail body.
   * @param reportFile report file
   * @param mailOut output mail stream
   * @exception IOException if there have something wrong while read
   */
  public static void convertToEmailBody(File reportFile, StringWriter mailOut) throws IOException {
    // Returns without writing when the file or writer is null, or the file is missing or empty.
    if (reportFile == null || mailOut == null || !reportFile.exists() || (reportFile.length() <= 0)) {
      return;
    }
    // The buffer is sized from the file length in bytes. One read call fills at most that many
    // characters, and only the count actually read is written.
    Long length = new Long(reportFile.length());
    BufferedReader reportStr = null;
    try {
      reportStr = new BufferedReader(new FileReader(reportFile), (length.intValue()));
      char[] buffer = new char[(length).intValue()];
      int read = reportStr.read(buffer, 0, (length).intValue());
      if (read > 0) {
        mailOut.write(buffer, 0, read);
      }
    } finally {
      // The reader is closed even when reading fails.
      if (reportStr != null) {
        reportStr.close();
      }
    }
  }

  /**
   * Set up active data sources
   *
   * @param test test to set up data groups
   * @param workspacePath workspace of test
   * @param cliOptions parameter options
   * @throws EnvironmentConfigurationException
   */
  public static void applyDataGroupCliOptions(Test test, String workspacePath, CliOptions cliOptions)
      throws EnvironmentConfigurationException {
    // Requires both a test and a workspace path; if either is missing, nothing is applied.
    if (test == null || workspacePath == null) {
      return;
    }
    DataGroupCliOptions dataGroupOptions = cliOptions.getDataGroupCliOptions();
    if (dataGroupOptions != null) {
      applyDataGroupCliOptions(test, workspacePath, dataGroupOptions);
    }
  }

  private static void applyDataGroupCliOptions(Test test, String workspacePath,
      DataGroupCliOptions dataGroupOptions) {
    Map<String, DataGroupImpl> dataGroups = DataSourceUtil.getAllDataGroups(test);
    if (dataGroups == null || dataGroups.isEmpty() || dataGroupOptions == null) {
      return;
    }
    // Options map workspace path to a map of data group name to the data source to activate. Only
    // entries whose key equals workspacePath are used. For example, {"/ws": {"Group1": "Prod"}}
    // activates Prod in Group1 when workspacePath is "/ws".
    Map<String, Map<String, String>> options = dataGroupOptions.getDataGroupOptions();
    Set<Map.Entry<String, Map<String, String>>> entries = options.entrySet();
    for (Map.Entry<String, Map<String, String>> entry : entries) {
      if (workspacePath.equals(entry.getKey())) {
        // contains options for this specific workspace
        Set<Map.Entry<String, String>> optionEntries = entry.getValue().entrySet();
        for (Map.Entry<String, String> optionEntry : optionEntries) {
          String dataGroupName = optionEntry.getKey();
          String activeDataSourceName = optionEntry.getValue();
          DataGroupImpl dataGroupImpl = getDataGroupbyName(dataGroups.values(), dataGroupName,
              workspacePath);
          // A group changes only if it exists and contains the named source. Both lookups report
          // their own errors, so a bad entry is skipped while the other entries still apply.
          if (dataGroupImpl != null &&
              validateDataSourceInDataGroup(dataGroupImpl, activeDataSourceName,
                  workspacePath)) {
            dataGroupImpl.setActive(activeDataSourceName);
          }
        }
      }
    }
  }

  private static DataGroupCliOptions getDataGroupCliOptions(String dataGroupPath)
      throws IOException {
    // Returns null only for a null path; otherwise it returns whatever the parser built from the
    // file.
    if (dataGroupPath != null) {
      DataGroupParser parser = new DataGroupParser();
      parser.parse(BaseLocationFactory.getLocation(dataGroupPath));
      return parser.getDataGroupCliOptions();
    }
    return null;
  }

  private static DataGroupImpl getDataGroupbyName(Collection<DataGroupImpl> dataGroups,
      String specifiedName, String testName) {
    DataGroupImpl dataGroupImpl = null;
    Iterator<DataGroupImpl> iter = dataGroups.iterator();
    // Linear search that stops at the first group whose data source name exactly equals the wanted
    // name.
    while (dataGroupImpl == null && iter.hasNext()) {
      DataGroupImpl possibleDataGroupImpl = iter.next();
      String actualName = DataSourceUtil.getDataSourceName(possibleDataGroupImpl);

      if (specifiedName.equals(actualName)) {
        dataGroupImpl = possibleDataGroupImpl;
      }
    }
    // On a miss, the error is logged and shown in an asynchronous error dialog, and the caller
    // receives null. The third argument, named testName, receives the workspace path from the
    // caller.
    if (dataGroupImpl == null) {
      String errorMessage = TestConstants.get("datagroup.wrong.data.name", specifiedName, testName);
      Logger.getLogger().error(errorMessage);
      // pop up messag dialog let user know error
      IXMessageDialog dialog = UUIApplication.get().getXDialogsFactory().createMessageDialog();
      dialog.setMessage(errorMessage);
      dialog.setAsync(true);
      dialog.setSeverity(DialogSeverity.Error);
      dialog.open();
    }
    return dataGroupImpl;
  }

  /**
   * Checks that the data group contains a data source with the given name,
   * reporting an error otherwise.
   * @param dataGroup data group to search
   * @param dataSourceName name of the data source
   * @param testName name used in the error message
   * @return true if the data source was found
   */
  private static boolean validateDataSourceInDataGroup(DataGroupImpl dataGroup,
      String dataSourceName, String testName) {
    // Searches the resolved data sources by exact key. On a miss, the error is logged and shown in
    // an asynchronous dialog, as in getDataGroupbyName.
    Map<String, DataSource> dataSources = dataGroup.getResolvedDataSources();
    for (String name : dataSources.keySet()) {
      if (dataSourceName.equals(name)) {
        return true;
      }
    }
    String errorMessage = TestConstants.get("datagroup.wrong.datasource.name", dataSourceName,
        testName);
    Logger.getLogger().error(errorMessage);
    // pop up messag dialog let user know error
    IXMessageDialog dialog = UUIApplication.get().getXDialogsFactory().createMessageDialog();
    dialog.setMessage(errorMessage);
    dialog.setAsync(true);
    dialog.setSeverity(DialogSeverity.Error);
    dialog.open();
    return false;
  }

}
