/*
 * Collects load-test results and turns them into the reports built from them. Running sessions
 * feed updateReport, updateTransactionReport and updateDetailedReport. These fill per-URL
 * PageStatusCollection slots, transaction reports and an optional zipped temp file of detailed
 * entries. Every slot array is laid out as machine index times profile count plus profile index.
 * mergeReport folds per-machine reports into a combined one, and finish closes the detailed
 * stream. The result can be saved in a versioned binary format and read back. Query methods sort,
 * average, histogram and export it as HTML, CSV and test attributes. The detailed stream is shared
 * state: writers open it lazily under the report's lock, and every reader closes it first.
 */
package webtool.monkey;

import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.ResultWindowUser;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.reporting.Test;
import com.ellelia.reporting.TestMessage;
import com.ellelia.simulator.output.view.MessageOutputView;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.Message;
import com.ellelia.util.MessageCollector;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringSorter;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Trunk;
import com.ellelia.util.UniqueNameProvider;
import com.ellelia.util.UnsupportedVersion;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JComponent;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorView;
import webtool.monkey.gui.HitsReport;
import webtool.monkey.gui.ProjectPanel;
import webtool.monkey.gui.ReportWindow;
import webtool.monkey.gui.TestInfo;
import webtool.path.BrowserItem;
import webtool.project.WebProject;
import webtool.site.SiteUtil;
import webtool.site.WebItemReference;

/**
 * Acts as a RelocatableBranch with a settable parent, and as a ResultWindowUser whose window ID is
 * the report instance itself.
 */
public class MonkeyReport implements RelocatableBranch, ResultWindowUser
{
  /**
   * Localized labels used by the HTML report and by the messages shown on export failures; each is
   * looked up once, when the class loads.
   */
  private static final String STR_DETAILED_REPORT_NOT = WebtoolConstants.get("detailed.report.is.not");
  private static final String STR_UNABLE_SAVE_REPORT = WebtoolConstants.get("unable.to.save.report");
  private static final String STR_LOAD_TEST_INFORMATION = WebtoolConstants.get("load.test.information");
  private static final String STR_DETAILED_RESULTS = WebtoolConstants.get("detailed.results");
  private static final String STR_REQUESTS_DISTRIBUTION = WebtoolConstants.get("requests.distribution");
  private static final String STR_PER_PAGE_INFORMATION = WebtoolConstants.get("per.page.information");
  private static final String STR_MINIMUM = WebtoolConstants.get("minimum");
  private static final String STR_AVERAGE = WebtoolConstants.get("average");
  private static final String STR_MAXIMUM = WebtoolConstants.get("maximum");
  private static final String STR_TOTAL = WebtoolConstants.get("total");
  private static final String STR_PAGES = WebtoolConstants.get("pages");
  private static final String STR_FIXED_PATHS = WebtoolConstants.get("fixed.paths");
  private static final String STR_FIXED_PATH = WebtoolConstants.get("fixed.path");
  private static final String STR_HITS = WebtoolConstants.get("hits");
  private static final String STR_TRANSACTION_TIME_MS = WebtoolConstants.get("transaction.time.ms");
  private static final String STR_TOTAL_RESPONSE_TIME_MS = WebtoolConstants.get("total.response.time.ms");
  private static final String STR_ERRORS = WebtoolConstants.get("errors2");
  private static final String STR_ERROR = WebtoolConstants.get("error");
  private static final String NL_MONKEY_REPORT_COLLECTION = "MonkeyReportCollection";
  private static final String NL_DETAILS = "details";
  private static final String NL_TMP = "tmp";
  private static final String NL_RPT = ".rpt";
  private static final String NL_CSV = ".csv";
  private static final String NL_INDEX = "index";
  /**
   * Raw HTML pieces concatenated by createHTMLReport, sectionHeader and footer; the opening and
   * closing pieces must be written in matching pairs for the page to nest correctly.
   */
  private static final String NL_HTML_HEAD = "<HTML><HEAD>";
  private static final String NL_TITLE_BEGIN = "<TITLE>";
  private static final String NL_TITLE_END = "</TITLE>\n";
  private static final String NL_META_ENCODING = "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/>";
  private static final String NL_STYLE_PRE_FONT = "<STYLE>\nPRE { font-family: \"Courier\"; font-size: 9pt; }\n</STYLE>";
  private static final String NL_HEAD_BODY = "</HEAD><BODY>\n";
  private static final String NL_ID = "<!-- ID:";
  private static final String NL_TABLE_WIDTH_100 = "<TABLE WIDTH=\"100%\"><TR BGCOLOR=#bedede><TH><FONT size=+1>";
  private static final String NL_FONT_TH_TR = "</FONT></TH></TR></TABLE>\n";
  private static final String NL_TABLE_WIDTH_1002 = "<TABLE WIDTH=\"100%\" BORDER=0><TR>";
  private static final String NL_TD_ALIGN_LEFT = "<TD ALIGN=LEFT VALIGN=TOP><PRE>\n";
  private static final String NL_PRE_TD = "\n</PRE></TD>";
  private static final String NL_TD_ALIGN_RIGHT = "<TD ALIGN=RIGHT VALIGN=TOP><IMG SRC=\"";
  private static final String NL_BR_TD = "\"><BR></TD>";
  private static final String NL_TR_TABLE = "</TR><TABLE>";
  private static final String NL_BR_IMG_SRC = "<BR><IMG SRC=\"";
  private static final String NL_BR = "\"><BR>\n";
  private static final String NL_P_TABLE_CELLSPACING = "<P><TABLE CELLSPACING=1 WIDTH=\"100%\">\n";
  private static final String NL_TR_BGCOLOR_D2D2D2 = "<TR BGCOLOR=#D2D2D2><TH COLSPAN=";
  private static final String NL_TH_TR = "</TH></TR>";
  private static final String NL_TR_BGCOLOR_D2D2D22 = "<TR BGCOLOR=#D2D2D2><TH ALIGN=LEFT WIDTH=52%>Page</TH>";
  private static final String NL_TH_ALIGN_RIGHT = "<TH ALIGN=RIGHT WIDTH=24%>";
  private static final String NL_TH = "</TH>";
  private static final String NL_TH_ALIGN_RIGHT2 = "<TH ALIGN=RIGHT WIDTH=16%>";
  private static final String NL_TR = "</TR>";
  private static final String NL_TR_BGCOLOR = "<TR BGCOLOR=";
  private static final String NL_EEEEEE = "#eeeeee";
  private static final String NL_CECECE = "#cecece";
  private static final String NL_TD = "<TD>";
  private static final String NL_TD2 = "</TD>\n";
  private static final String NL_TD_ALIGN_RIGHT2 = "<TD ALIGN=RIGHT>";
  private static final String NL_TR2 = "</TR>\n";
  private static final String NL_TR_TD = "<TR><TD>";
  private static final String NL_TD_TR = "</TD></TR>";
  private static final String NL_TABLE_BR = "</TABLE><BR>\n";
  private static final String NL_TR_BGCOLOR_D2D2D23 = "<TR BGCOLOR=#D2D2D2>";
  private static final String NL_TH_ALIGN_LEFT = "<TH ALIGN=LEFT WIDTH=52% ROWSPAN=2 VALIGN=BOTTOM>";
  private static final String NL_TH_ALIGN_RIGHT3 = "<TH ALIGN=RIGHT WIDTH=12% ROWSPAN=2 VALIGN=BOTTOM>";
  private static final String NL_TH_ALIGN_CENTER = "<TH ALIGN=CENTER COLSPAN=3>";
  private static final String NL_TR_TR_BGCOLOR = "</TR><TR BGCOLOR=#D2D2D2>";
  private static final String NL_TH_ALIGN_RIGHT4 = "<TH ALIGN=RIGHT WIDTH=12%>";
  private static final String NL_LT = "&lt;";
  private static final String NL_GT = "&gt;";
  private static final String NL_TR_BGCOLOR_D2D2D24 = "<TR BGCOLOR=#D2D2D2><TH>Page</TH><TH>Line</TH><TH>";
  private static final String NL_TR_BGCOLOR_D2D2D25 = "<TR BGCOLOR=#D2D2D2><TH COLSPAN=3>";
  private static final String NL_TD3 = "</TD>";
  private static final String NL_BODY_HTML = "</BODY></HTML>\n";
  private static final String NL_BR_TABLE_BORDER = "<BR><TABLE border=0 cellpadding=0 cellspacing=0 width=100%>";
  private static final String NL_TR_TD_ALIGN = "<TR><TD align=right><FONT size=-1><A href=#top>top</A>";
  private static final String NL_FONT_TD_TR = "</FONT></TD></TR></TABLE>";
  private static final String NL_TABLE_BGCOLOR_D2D2D2 = "<TABLE bgcolor=#D2D2D2 border=1 cellpadding=0 cellspacing=0 width=100%>";
  private static final String NL_TR_TD_ALIGN2 = "<TR><TD align=center><FONT size=+1><B>";
  private static final String NL_B_FONT_TD = "</B></FONT></TD></TR></TABLE><BR>\n";
  private static final String NL_BR_TABLE_WIDTH = "<BR><TABLE WIDTH=100% BORDER=1 CELLPADDING=0 CELLSPACING=0>";
  private static final String NL_TR_TD_ALIGN3 = "<TR><TD ALIGN=CENTER>";
  private static final String NL_TD_TD_ALIGN = "</TD><TD ALIGN=CENTER>";
  private static final String NL_TD_TR_TABLE = "</TD></TR></TABLE>";
  /**
   * Attribute names used by report(Test) for the summary values of the whole run.
   */
  private static final String NL_TOTAL_REQUESTS = "Total requests";
  private static final String NL_SUCCESSFUL_HITS = "Successful hits";
  private static final String NL_HITS_PER_SECOND = "Hits per second";
  private static final String NL_TOTAL_SIZE = "Total size";
  private static final String NL_AVERAGE_RESPONSE_TIME = "Average response time";
  private static final String NL_AVERAGE_LOADING_TIME = "Average loading time";
  private static final String NL_AVERAGE_LOADING_RATE = "Average loading rate";
  private static final String NL_FILE = "file";
  private static final String NL_TOP = "Top";
  /**
   * Written first by writeExternal; readExternal accepts versions 3 through this value and throws
   * UnsupportedVersion for anything else.
   */
  private static final int VERSION = 24;
  /**
   * Data key that finish clears from the project.
   */
  private static final String key = "MonkeyReportCollection";
  /**
   * Static, so one counter is shared by every report; each report built from a manager increments
   * it.
   */
  protected static int run = 0;
  String projectName, scenarioName;
  protected String title;
  /**
   * Sorted by URL because of the TreeMap; each collection holds one slot per machine and profile
   * pair, and a slot is null until that pair records a hit.
   */
  Map<String, PageStatusCollection> pageStatus = new TreeMap<String, PageStatusCollection>();
  /**
   * One entry per machine, in the order of info.machines; the index is the machine id used in the
   * slot layout and in mergeReport.
   */
  Vector<MachineReport> machineReports = new Vector<MachineReport>();
  /**
   * After merging, at most one report per tool name remains, because mergeReport drops incoming
   * reports whose tool name is already present.
   */
  Vector<ErrorReport> errorReports = new Vector<ErrorReport>();
  ErrorView errors = null;
  MonkeyInfo info;
  MachineManager manager;
  /**
   * Marked transient but written and read explicitly by writeExternal and readExternal; its size
   * is the profile count in the slot layout.
   */
  private final transient Vector<ProfileInfo> profiles = new Vector<ProfileInfo>();
  /**
   * Lazily filled cache of machine names for getMachines; it is not refreshed if machineReports
   * changes later.
   */
  transient Vector<String> machines = null;
  private transient Branch parentBranch;
  /**
   * endTime stays 0 until finish stamps it.
   */
  protected long startTime, endTime = 0;
  /**
   * Sum of the session counts copied from merged machine reports.
   */
  int nSessions = 0;
  MessageCollector collector = new MessageCollector();
  /**
   * Temp file holding the zipped detailed entries; null when details are not logged, so
   * hasDetailedReport is false and detailed queries return nothing.
   */
  private File detailedReport = null;
  /**
   * Kept open between writes, because reopening needs a full copy; null means closed, and the next
   * writer reopens it.
   */
  private SerializationOutput detailedReportOutputStream = null;
  Vector<TransactionReport> transactionReports = new Vector<TransactionReport>();
  int[] skippedColumns;
  transient WebProject project;
  /**
   * Running mean of every delay seen, updated per request and by mergeAverageDelays, using
   * delaysSum and delaysCt as its weight.
   */
  double averageDelay = 0;
  double delaysSum = 0;
  double delaysCt = 0;
  /**
   * These sums can be reset by getAverageThinkTime and getAverageLoadingTime, unlike the delay
   * totals above, so they give averages per sampling interval.
   */
  long thinkTimesSum = 0, thinkTimesCt = 0;
  long loadingTimesSum = 0, loadingTimesCt = 0;
  /**
   * Per machine-profile cache of (time, users) pairs built from the detailed report on the first
   * getUsers call.
   */
  transient SortableVector<int[]>[] users = null;
  boolean hasServerMetrics = false;
  private boolean hasRequestErrors = false;
  /**
   * Sorted, de-duplicated monitor titles, built once from the detailed report by getMonitorTitles.
   */
  transient SortableVector<String> monitorTitles = null;

  /**
   * readFrom creates instances through this constructor and then fills every field through
   * readExternal.
   */
  protected MonkeyReport()
  {
    title = "Load Test";
  }

  public MonkeyReport(MachineManager manager, WebProject project)
  {
    this.manager = manager;
    this.project = project;
    // If CopyUtil.copy fails, the report falls back to holding manager.info itself.
    try
    {
      info = (MonkeyInfo)CopyUtil.copy(manager.info);
    }
    catch (CopyFailedException e)
    {
      AppLogger.logException(e);
      info = manager.info;
    }
    this.scenarioName = manager.scenario.getName();
    skippedColumns = new int[0];
    projectName = project.toString();
    run++;
    title = WebtoolConstants.get("virtual.users.compound2", "Load Test", info.getLastExecuted());
    // The machine count and the profile count fixed here set the size of every
    // PageStatusCollection created later.
    for (MachineProfile profile : info.machines)
    {
      machineReports.addElement(new MachineReport(profile));
    }
    for (MonkeyProfile profile : info.profiles)
    {
      profiles.addElement(new ProfileInfo(profile.getName(), profile.getType()));
    }
    startTime = manager.startTime;
    // The temp file exists only when details are logged; if creating it fails, detailedReport
    // stays null and later detailed writes fail with a logged IOException.
    if (info.getLogDetails())
    {
      try
      {
        detailedReport = File.createTempFile("details", "tmp");
        detailedReport.deleteOnExit();
      }
      catch (IOException e)
      {
        AppLogger.logException(e);
      }
    }
  }

  /**
   * Stores the choice in info, so it is saved and restored together with the MonkeyInfo.
   */
  public void setSkippedColumns(int[] ids, boolean barGraph)
  {
    if (barGraph)
    {
      info.skippedBarGraphTableColumns = ids;
    }
    else
    {
      info.skippedTextTableColumns = ids;
    }
  }

  /**
   * Linear scan of the matching array in info; with an empty array nothing is skipped.
   */
  public boolean isSkipped(int id, boolean barGraph)
  {
    if (barGraph)
    {
      for (int i = 0; i < info.skippedBarGraphTableColumns.length; i++)
      {
        if (info.skippedBarGraphTableColumns[i] == id)
        {
          return true;
        }
      }
      return false;
    }
    for (int i = 0; i < info.skippedTextTableColumns.length; i++)
    {
      if (info.skippedTextTableColumns[i] == id)
      {
        return true;
      }
    }
    return false;
  }

  public Branch getParentBranch()
  {
    return parentBranch;
  }

  public void setParentBranch(Branch parent)
  {
    parentBranch = parent;
  }

  public MonkeyInfo getMonkeyInfo()
  {
    return info;
  }

  public Scenario getScenario()
  {
    // Looks the scenario up by the stored name, so it resolves against the info held by this
    // report.
    return info.getScenario(scenarioName);
  }

  /**
   * Merges in the report from a single machine.
   */
  public synchronized void mergeReport(int id, MonkeyReport monkeyReport)
  {
    /*
     * add machine report
     */
    MachineReport machineReport = (MachineReport)machineReports.elementAt(id);
    // The incoming report carries a single machine's data; id selects that machine's
    // MachineReport, and its session count is added to the total.
    machineReport.nSessions = monkeyReport.nSessions;
    nSessions += machineReport.nSessions;

    // The incoming report's slots are numbered by profile only, so they are shifted into this
    // machine's block; with 3 profiles, machine 2 fills slots 6, 7 and 8.
    int offset = id * profiles.size();

    /*
     * merge page stats
     */
    for (Map.Entry<String, PageStatusCollection> entry : monkeyReport.pageStatus.entrySet())
    {
      PageStatusCollection dest = pageStatus.get(entry.getKey());
      if (dest == null)
      {
        // A page first seen from this machine gets a fresh collection sized for every machine and
        // profile pair.
        dest = new PageStatusCollection(machineReports.size() * profiles.size());
        pageStatus.put(entry.getKey(), dest);
      }
      PageStatusCollection src = entry.getValue();
      for (int j = 0; j < profiles.size(); j++)
      {
        // Slot references are copied as they are, and a null source slot overwrites the
        // destination with null.
        dest.data[offset + j] = src.data[j];
      }
    }
    /*
     * extract detailed report, if any
     */
    File f = monkeyReport.detailedReport;
    // The machine's detailed entries are streamed one by one into this report's own zip, opening
    // that stream lazily.
    if (f != null)
    {
      SerializationInput in = null;
      ZipInputStream zis = null;
      try
      {
        if (detailedReportOutputStream == null)
        {
          detailedReportOutputStream = getDetailedReportOutputStream();
        }
        zis = new ZipInputStream(new FileInputStream(f));
        // Positions at the single entry the detailed zip holds.
        zis.getNextEntry();
        in = new ObjectSerializationInputStream(zis);
        try
        {
          // DetailedEntry.readFrom signals the end of the data by throwing EOFException, which
          // ends this loop.
          while (true)
          {
            DetailedEntry entry = DetailedEntry.readFrom(in);
            entry.writeOn(detailedReportOutputStream);
          }
        }
        catch (EOFException e)
        {
          // end of file
        }
      }
      catch (IOException e)
      {
        AppLogger.logException(e);
      }
      finally
      {
        // The wrapper is closed when it was created; otherwise only the zip stream exists and is
        // closed on its own.
        if (in != null)
        {
          try
          {
            in.close();
          }
          catch (IOException e)
          {
          }
        }
        else
        {
          FileUtil.close(zis);
        }
      }
    }

    /*
     * merge the errors
     */
    for (ErrorReport report : monkeyReport.errorReports)
    {
      // Errors are de-duplicated by tool name: an incoming report whose tool already has an entry
      // is dropped entirely, not added to it.
      for (ErrorReport r2 : errorReports)
      {
        if (r2.getToolName().equals(report.getToolName()))
        {
          report = null;
          break;
        }
      }
      if (report != null)
      {
        errorReports.addElement(report);
      }
    }
    // Individual error contexts are merged only when both reports carry an ErrorView.
    if (monkeyReport.errors != null && errors != null)
    {
      Iterator<ErrorContext> it = monkeyReport.errors.getErrors();
      while (it.hasNext())
      {
        ErrorContext ec = (ErrorContext)it.next();
        errors.report(ec);
      }
    }
    addMessages(monkeyReport.collector);
    /*
     * merge transaction reports
     */
    for (TransactionReport report : monkeyReport.transactionReports)
    {
      // Appended unmerged; equal fixed paths from different machines are combined later, by
      // getTransactionReports, when no machine is selected.
      transactionReports.add(report);
    }

    /*
     * add think times
     */
    mergeAverageDelays(monkeyReport);
  }

  public void updateTransactionReport(BasicSession session, BrowserItem fixedPath, long startTime,
      long transactionTime, long totalResponseTime, int vuID, int threadID)
  {
    MonkeyManager mm = session.getManager();
    // Results that arrive after the manager stops running are ignored.
    if (!mm.running)
    {
      return;
    }
    /*
     * log detailed?
     */
    if (fixedPath != null && transactionTime >= 0)
    {
      // Only a fixed path with a non-negative transaction time is recorded.
      int id = session.getID();
      String fixedPathID = fixedPath.getFixedPathID();
      String machine = mm.machine.getLabel();
      if (info.getLogDetails())
      {
        int[] u = mm.activity2();
        // The time field is whole seconds since the report started, so a start 5,500 ms in becomes
        // 5; the -1 values fill the per-request fields a transaction does not have.
        DetailedReportEntry entry = new DetailedReportEntry((int)((startTime - this.startTime) / 1000), id,
            fixedPathID, -1, -1, -1, -1, -1, -1, -1, (int)transactionTime, (int)totalResponseTime, u, machine,
            new Vector<CounterValue>(), vuID, threadID, -1);
        // Sessions report from several threads and share one output stream, so the lazy open and
        // the write happen together under the report's lock.
        synchronized (this)
        {
          try
          {
            if (detailedReportOutputStream == null)
            {
              detailedReportOutputStream = getDetailedReportOutputStream();
            }
            entry.writeOn(detailedReportOutputStream);
          }
          catch (IOException e)
          {
            AppLogger.logException(e);
          }
        }
      }
      /*
       * log transaction
       */
      synchronized (this)
      {
        // The first report matching the session id and path absorbs the timing; a new report is
        // added only when none matches.
        for (TransactionReport tr : transactionReports)
        {
          if (tr.matches(id, fixedPath))
          {
            tr.update(transactionTime, totalResponseTime);
            return;
          }
        }
        transactionReports.add(new TransactionReport(machine, id, fixedPath, transactionTime, totalResponseTime));
      }
    }
  }

  /**
   * Unless argument reporting is on, the URL is cut at the index SiteUtil.findURLArguments
   * returns, so requests differing only after that point share one page entry.
   */
  private String getReportingURL(String url)
  {
    if (!info.getReportArgs())
    {
      int idx = SiteUtil.findURLArguments(url);
      if (idx > -1)
      {
        url = url.substring(0, idx);
      }
    }
    return url;
  }

  public void updateReport(BasicSession session, String url, long startTime,
      int responseCode, long networkTime, long responseTime, long processTime, long loadingTime, 
      long loadingTimeAll, long byteSize, long byteSizeAll, long totalResponseTime, int subitems, boolean _dynamic, 
      boolean isTop, int vuID, int threadID, long delay)
  {
    // The URL is normalized before anything else, so the detailed entry and the page statistics
    // use the same key.
    url = getReportingURL(url);
    MonkeyManager mm = session.getManager();
    if (!mm.running)
    {
      return;
    }

    // The session ID doubles as the slot index into each page's data array.
    int id = session.getID();

    /*
     * Log delay
     */
    synchronized(this)
    {
      // Negative delays are not counted; each counted delay feeds both the cumulative average and
      // the resettable think-time sums.
      if(delay>=0)
      {     
        delaysSum += delay;
        delaysCt++;
        thinkTimesSum += delay;
        thinkTimesCt++;
        averageDelay = delaysSum / delaysCt;
      }
      // Only positive full loading times count toward getAverageLoadingTime.
      if (loadingTimeAll>0)
      {
        loadingTimesSum += loadingTimeAll;
        loadingTimesCt++;
      }
    }
    /*
     * Report inconsistent timings.
     */
    if (responseTime>totalResponseTime)
    {
      // Inconsistent timings are only logged; the request is still recorded below.
      AppLogger.firewall("Response time is greater than total response time.  Response time: "+responseTime+", total response time: "+totalResponseTime);
    }
    /*
     * add to fixed path
     */
    if (session instanceof FixedMonkeySession && responseTime>0)
    {
      ((FixedMonkeySession)session).addToResponseTime(responseTime);
    }
    
    // With details on, each request gets its own entry, stamped with the seconds elapsed at
    // logging time rather than the request start.
    if (info.getLogDetails())
    {
      Vector<CounterValue> monitors = new Vector<CounterValue>();
      if (manager != null)
      {
        // Server metrics are captured only while the manager is still attached, which finish ends
        // by clearing it.
        Iterator<CounterValue> it = manager.getServerMetrics();
        while (it.hasNext())
        {
          monitors.add((CounterValue)it.next());
        }
      }
      int[] u = mm.activity2();
      String machine = mm.machine.getLabel();
      DetailedReportEntry entry = new DetailedReportEntry((int)((System.currentTimeMillis() - this.startTime) / 1000),
          id, url, (int)byteSize, responseCode, (int)networkTime, (int)responseTime, (int)processTime, (int)loadingTime, 
          (int)byteSizeAll,  (int)loadingTimeAll,  (int)totalResponseTime,  u, machine, monitors, vuID, threadID, (int)delay);
      synchronized (this)
    	{
        try
        {
          if (detailedReportOutputStream == null)
          {
            detailedReportOutputStream = getDetailedReportOutputStream();
          }
          entry.writeOn(detailedReportOutputStream);
        }
        catch (IOException e)
        {
          AppLogger.logException(e);
        }
      }
    }
    /*
     * get page status
     */
    PageStatusCollection status = getPageStatus(id, url);
    // isTop is sticky: once any request marks the page as top level, it stays so.
    status.isTop |= isTop;
    // Negative times are clamped to zero before logging, while the byte sizes are passed through
    // unchanged.
    status.data[id].log(byteSize, responseCode, networkTime, Math.max(0, responseTime), Math.max(0, processTime), Math.max(0, loadingTime),
    		byteSizeAll, Math.max(0, loadingTimeAll), Math.max(0, totalResponseTime));
  }

  public void writeExternal(SerializationOutput out) throws IOException
  {
    // Field order here must mirror the version 24 path in readExternal exactly, since the stream
    // carries no field markers the reader checks.
    out.writeByteVersion(VERSION);
    out.writeDouble(averageDelay, "averageDelay");
    out.writeBoolean(hasRequestErrors, "hasRequestErrors");
    out.writeBoolean(hasServerMetrics, "hasServerMetrics");
    FileUtil.writeUTF(out, title, "title");
    {
      out.writeInt(transactionReports.size(), "transactionReportsSize");
      for (TransactionReport report : transactionReports)
      {
        report.writeOn(out);
      }
    }
    {
      out.writeInt(collector.size(), "collectorSize");
      for (Message m : collector.getMessages())
      {
        m.writeOn(out);
      }
    }
    FileUtil.writeUTF(out, scenarioName, "scenarioName");
    if (hasDetailedReport())
    {
      // The file length is written as an int, and the bytes follow one at a time; readExternal
      // copies exactly that many bytes back into a new temp file.
      out.writeInt((int)detailedReport.length(), "detailedReportSize");
      InputStream in = new BufferedInputStream(new FileInputStream(detailedReport));
      try
      {
        int b;
        while ((b = in.read()) != -1)
        {
          out.writeByte((byte)b, "b");
        }
      }
      finally
      {
        in.close();
      }
      // delete on server side
      if (WebtoolApp.getWebtoolApp().isServer())
      {
        // On a server the temp file is removed once its bytes are written, after which
        // hasDetailedReport is false.
        deleteDetailedReport();
      }
    }
    else
    {
      out.writeInt(0, "detailedReportSize");
    }
    // Profiles are written before info, and the machine reports later, because the reader needs
    // both lists to size the page collections.
    out.writeInt(profiles.size(), "profilesSize");
    for (ProfileInfo pi : profiles)
    {
      FileUtil.writeUTF(out, pi.name, "profileName");
      out.writeInt(pi.type, "profileType");
    }
    info.writeOn(out);

    out.writeInt(nSessions, "nSessions");

    // A boolean marks whether an ErrorView follows.
    if (errors == null)
    {
      out.writeBoolean(false, "errors");
    }
    else
    {
      out.writeBoolean(true, "errors");
      errors.writeOn(out);
    }
    {
      // Only tool names and error counts are saved, so a reloaded ErrorReport keeps the count but
      // not the individual errors.
      out.writeInt(errorReports.size(), "errorReportsSize");
      for (ErrorReport er : errorReports)
      {
        FileUtil.writeUTF(out, er.getToolName(), "reportName");
        out.writeInt(er.nErrors(), "reportErrorCount");
      }
    }
    out.writeLong(startTime, "startTime");
    out.writeLong(endTime, "endTime");

    out.writeInt(machineReports.size(), "machineReportsSize");
    for (MachineReport mr : machineReports)
    {
      mr.writeOn(out);
    }

    FileUtil.writeUTF(out, projectName, "projectName");

    // The slot count is not written: each page gets an isTop flag, then a presence flag per slot,
    // and the reader rebuilds the count as machines times profiles.
    out.writeInt(pageStatus.size(), "pageStatusSize");
    for (Map.Entry<String, PageStatusCollection> entry : pageStatus.entrySet())
    {
      FileUtil.writeUTF(out, entry.getKey(), "key");
      PageStatusCollection c = entry.getValue();
      out.writeBoolean(c.isTop, "isTop");
      for (int j = 0; j < c.size(); j++)
      {
        if (c.data[j] == null)
        {
          out.writeBoolean(false, "data");
        }
        else
        {
          out.writeBoolean(true, "data");
          c.data[j].writeOn(out);
        }
      }
    }
  }

  public void writeOn(SerializationOutput out) throws IOException
  {
    out.startClass(this);
    // The class name lets readFrom create the matching class before reading the fields.
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    int ver = in.readByteVersion();
    // newer versions read their leading fields here; older versions start further down
    switch (ver)
    {
      // Versions 3 to 13 have none of the leading fields and go straight to the shared tail below.
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
        break;
      // Version 14 stored only the scenario name at the front.
      case 14:
      {
        scenarioName = FileUtil.readUTF(in, "scenarioName");
        break;
      }
      // Cases 24 down to 15 have no break, so a stream reads every leading field of its version
      // and below; version 22 reads hasServerMetrics, title, a long averageDelay, transactions,
      // messages, then scenarioName.
      case 24:
      {
        averageDelay = in.readDouble("averageDelay");
      }
      case 23:
      {
        hasRequestErrors = in.readBoolean("hasRequestErrors");
      }
      case 22:
      {
        hasServerMetrics = in.readBoolean("hasServerMetrics");
      }
      case 21:
      {
        title = FileUtil.readUTF(in, "title");
      }
      case 20:
      {
        // Before version 24 the average delay was stored as a long.
        if (ver < 24) averageDelay = in.readLong("averageDelay");
      }
      case 17:
      case 18:
      case 19:
      {
        int size = in.readInt("transactionReportsSize");
        while (size > 0)
        {
          transactionReports.add(TransactionReport.readFrom(in));
          size--;
        }
      }
      case 16:
      {
        int size = in.readInt("collectorSize");
        while (size > 0)
        {
          Message m = Message.readFrom(in);
          collector.post(m);
          size--;
        }
      }
      case 15:
      {
        // Streams older than version 22 hold server-metric records that are read field by field
        // and discarded; only the fact that any existed is kept, in hasServerMetrics.
        if (ver < 22)
        {
          int size = in.readInt("size");
          while (size > 0)
          {
            // Before version 19 each of those records began with a class name and a byte version.
            if (ver < 19)
            {
              in.readClassName();
              in.readByteVersion();
            }
            in.readUTF("");
            in.readUTF("");
            in.readByte("");
            in.readInt("");
            in.readInt("");
            in.readInt("");
            in.readInt("");
            in.readInt("");
            in.readInt("");
            in.readInt("");
            hasServerMetrics = true;
            size--;
          }
        }
        scenarioName = FileUtil.readUTF(in, "scenarioName");
        break;
      }
      default:
        throw new UnsupportedVersion(ver);
    }

    // Versions 13 to 17 carry one extra object, which is read and discarded.
    if (ver >= 13 && ver < 18)
    {
      in.readObject("");
    }
    if (ver >= 11)
    {
      int detailedReportSize = in.readInt("detailedReportSize");
      if (detailedReportSize > 0)
      {
        // The embedded detailed bytes are copied into a fresh temp file, removed when the JVM
        // exits.
        detailedReport = File.createTempFile("details", "tmp");
        detailedReport.deleteOnExit();
        OutputStream out = new BufferedOutputStream(new FileOutputStream(detailedReport));
        try
        {
          for (int i = 0; i < detailedReportSize; i++)
          {
            out.write(in.readByte("b"));
          }
        }
        finally
        {
          out.close();
        }
      }
    }
    if (ver >= 10)
    {
      int size = in.readInt("profilesSize");
      while (size > 0)
      {
        String s = FileUtil.readUTF(in, "profileName");
        // Before version 12 a profile type was a boolean, mapped to 1 for true and 0 for false.
        if (ver < 12)
        { // old boolean storage type
          boolean b = in.readBoolean("profileType");
          profiles.addElement(new ProfileInfo(s, b ? 1 : 0));
        }
        else
        {
          int t = in.readInt("profileType");
          profiles.addElement(new ProfileInfo(s, t));
        }
        size--;
      }
    }
    if (ver >= 9)
    {
      info = MonkeyInfo.readFrom(in, this);
      // Version 9 had no separate profile list, so the list is derived from the profiles in info,
      // all with type 0.
      if (ver == 9)
      {
        Enumeration<MonkeyProfile> en = info.getProfiles();
        while (en.hasMoreElements())
        {
          MonkeyProfile profile = (MonkeyProfile)en.nextElement();
          profiles.addElement(new ProfileInfo(profile.getName(), 0));
        }
      }
    }
    if (ver >= 8)
    {
      nSessions = in.readInt("nSessions");
    }
    if (ver >= 6)
    {
      if (in.readBoolean("errors"))
      {
        errors = ErrorView.readFrom(in, null);
      }
    }
    if (ver >= 5)
    {
      int size = in.readInt("errorReportsSize");
      while (size > 0)
      {
        String toolName = FileUtil.readUTF(in, "reportName");
        int numberOfErrors = in.readInt("reportErrorCount");
        errorReports.addElement(new ErrorReport(toolName, numberOfErrors));
        size--;
      }
    }
    startTime = in.readLong("startTime");
    endTime = in.readLong("endTime");
    {
      int size = in.readInt("machineReportsSize");
      while (size > 0)
      {
        // Before version 7 a machine was stored as a name plus, from version 5, a user count.
        if (ver >= 7)
        {
          machineReports.addElement(MachineReport.readFrom(in));
        }
        else
        {
          String machineName = FileUtil.readUTF(in, "machineName");
          int numberOfUsers = 0;
          if (ver > 4)
          {
            numberOfUsers = in.readInt("numberOfUsers");
          }
          MachineReport mr = new MachineReport();
          mr.oldSet(machineName, numberOfUsers);
          machineReports.addElement(mr);
        }
        size--;
      }
    }
    // Before version 9 the profile names came after the machines, and the MonkeyInfo is built from
    // them with default profiles.
    if (ver < 9)
    {
      int size = in.readInt("profilesSize");
      while (size > 0)
      {
        profiles.addElement(new ProfileInfo(FileUtil.readUTF(in, "profile"), 0));
        size--;
      }
      info = new MonkeyInfo();
      for (ProfileInfo profileInfo : profiles)
      {
        MonkeyProfile prof = new MonkeyProfile();
        prof.setName(profileInfo.name);
        info.addProfile(prof);
      }
    }
    projectName = FileUtil.readUTF(in, "projectName");

    // The machine and profile lists must both be complete at this point, because their product
    // sizes every page collection.
    int len = machineReports.size() * profiles.size();
    int size = in.readInt("pageStatusSize");
    while (size > 0)
    {
      String key = FileUtil.readUTF(in, "key");
      PageStatusCollection c = new PageStatusCollection(len);
      // Streams before version 4 had no isTop flag, so every page is treated as top level.
      if (ver > 3)
      {
        c.isTop = in.readBoolean("isTop");
      }
      else
      {
        c.isTop = true;
      }
      for (int j = 0; j < c.size(); j++)
      {
        if (in.readBoolean("data"))
        {
          c.data[j] = PageStatus.readFrom(in);
        }
      }
      pageStatus.put(key, c);
      size--;
    }
  }

  public static MonkeyReport readFrom(SerializationInput in, Branch parent)
      throws IOException, ClassNotFoundException
  {
    // The class name read here selects the class to create, so saved subclasses come back as
    // themselves.
    in.startClass();
    String className = in.readClassName();
    try
    {
      Class<?> theClass = Class.forName(className);
      MonkeyReport report = (MonkeyReport)theClass.newInstance();
      // The parent branch is set before readExternal runs, so it is already in place while the
      // fields are read.
      report.setParentBranch(parent);
      report.readExternal(in);
      in.endClass();
      return report;
    }
    catch (InstantiationException e)
    {
      // Reflection failures are rethrown as IOException carrying only the message.
      throw new IOException(e.getMessage());
    }
    catch (IllegalAccessException e)
    {
      throw new IOException(e.getMessage());
    }
  }

  public Vector<String> getMachines()
  {
    // Built on first call and then reused; later changes to machineReports are not reflected.
    if (machines == null)
    {
      machines = new Vector<String>();
      for (MachineReport report : machineReports)
      {
        machines.addElement(report.getMachineName());
      }
    }
    return machines;
  }

  public Vector<MachineReport> getMachineReports()
  {
    return machineReports;
  }

  public Vector<String> getProfileNames()
  {
    Vector<String> v = new Vector<String>();
    for (ProfileInfo info : profiles)
    {
      v.addElement(info.name);
    }
    return v;
  }

  public Vector<ErrorReport> getErrorReports()
  {
    return errorReports;
  }

  /**
   * True only when some tool report holds at least one error.
   */
  public boolean hasErrors()
  {
    if (errorReports != null)
    {
      for (ErrorReport report : errorReports)
      {
        if (report.nErrors() > 0)
          return true;
      }
    }
    return false;
  }

  public boolean hasRequestErrors()
  {
    return hasRequestErrors;
  }

  public int getProfileType(String name)
  {
    // Throws IllegalArgumentException for an unknown profile name.
    for (int i = 0; i < profiles.size(); i++)
    {
      ProfileInfo pi = (ProfileInfo)profiles.elementAt(i);
      if (pi.name.equals(name))
      {
        return pi.type;
      }
    }
    throw new IllegalArgumentException(name);
  }

  public synchronized void addErrorReport(ErrorReport report)
  {
    errorReports.addElement(report);
  }

  public int getMachineId(String name)
  {
    // Throws ArrayIndexOutOfBoundsException for an unknown name, which getKeys turns into an
    // IllegalArgumentException.
    for (int i = 0; i < machineReports.size(); i++)
    {
      if (((MachineReport)machineReports.elementAt(i)).getMachineName().equals(name))
      {
        return i;
      }
    }
    throw new ArrayIndexOutOfBoundsException();
  }

  public int getProfileId(String name)
  {
    for (int i = 0; i < profiles.size(); i++)
    {
      if (((ProfileInfo)profiles.elementAt(i)).name.equals(name))
      {
        return i;
      }
    }
    throw new ArrayIndexOutOfBoundsException();
  }

  public int[] getKeys(String profileName, String machineName)
  {
    int[] keys;
    /*
     * both null -> all keys; machineName null -> one profile on all machines;
     * profileName null -> all profiles of one machine; both set -> one element
     */
    try
    {
      if (machineName == null)
      {
        if (profileName == null)
        {
          /*
           * all the keys
           */
          int[] keys1 = new int[machineReports.size() * profiles.size()];
          // With 2 machines and 3 profiles this yields slots 0 to 5.
          for (int i = 0; i < keys1.length; i++)
          {
            keys1[i] = i;
          }
          return keys1;
        }
        // One profile across machines: with 3 profiles, profile 1 gives slots 1 and 4.
        int id = getProfileId(profileName);
        keys = new int[machineReports.size()];
        for (int i = 0; i < keys.length; i++)
        {
          keys[i] = i * (profiles.size()) + id;
        }
        return keys;
      }
      // One machine: with 3 profiles, machine 1 gives slots 3, 4 and 5, or slot 5 alone when
      // profile 2 is named.
      int id = getMachineId(machineName);
      if (profileName == null)
      {
        /*
         * total for machine
         */
        keys = new int[profiles.size()];
        for (int i = 0; i < keys.length; i++)
        {
          keys[i] = id * (profiles.size()) + i;
        }
        return keys;
      }
      int pid = getProfileId(profileName);
      keys = new int[1];
      keys[0] = id * (profiles.size()) + pid;
      return keys;
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      // Either an unknown machine or an unknown profile ends up here.
      throw new IllegalArgumentException(
          WebtoolConstants.get("unknown.option.compound2", profileName, machineName));
    }
  }

  public Vector<PreparedPageReport> getPreparedReports(String profileName, String machineName,
      int type, boolean reversed, int modemSpeed)
  {
    PreparedPageReport ppr;
    String page;
    PageStatusCollection c;

    // Builds one aggregated row per page over the selected slots.
    int[] keys = getKeys(profileName, machineName);
    SortableVector<PreparedPageReport> preparedReports = new SortableVector<PreparedPageReport>();

    // Each row is inserted at its sorted position, so the vector is ordered by the requested
    // column on return.
    PageReportSorter sorter = new PageReportSorter(type, reversed);

    for (Map.Entry<String, PageStatusCollection> e : pageStatus.entrySet())
    {
      page = e.getKey();
      c = e.getValue();
      ppr = getPageReport(keys, page, c, modemSpeed);
      // Pages with no hits in the selected slots are left out.
      if (ppr != null)
      {
        preparedReports.insert(sorter, ppr);
      }
    }
    return preparedReports;
  }

  private PreparedPageReport getPageReport(int[] keys, String page, PageStatusCollection c, int modemSpeed)
  {
    PageStatus status;
    // Index 0 holds hits, 1 no-response hits and 2 successful hits; 3 to 28 hold the size, time
    // and rate statistics, and each average, minimum or maximum is computed over this page's
    // selected slots.
    long[] data = new long[29];

    // reset the hit counters
    data[0] = 0;
    data[2] = 0;

    // The type numbers match those getValue understands, so each statistic is filled by the
    // matching helper.
    for (int type=0; type<29; type++)
    {
      switch (type)
      {
        case 3: // bytes size avg
        case 4: // bytes size (include unsuccessfull) avg
        case 6: // network avg
        case 9: // response avg
        case 12: // response avg
        case 15: // loading avg
        case 18: // loading avg
        case 21: // processing avg
        case 24: // loading rate avg
        case 27: // processing rate avg
        	data[type] = (long)getAverage(c, keys, type, modemSpeed);
        	break;
        case 5: // network min
        case 8: // response min
        case 11: // response min
        case 14: // loading min
        case 17: // loading min
        case 20: // processing min
        case 23: // loading rate min
        case 26: // processing rate min
        	data[type] = getMin(c, keys, type, modemSpeed);
        	break;
        case 7: // network max
        case 10: // response max
        case 13: // response max
        case 16: // loading max
        case 19: // loading max
        case 22: // processing max
        case 25: // loading rate max
        case 28: // processing rate max
        	data[type] = getMax(c, keys, type, modemSpeed);
        	break;
      }
    }

    // The hit counts are summed over every selected slot that has data.
    for (int i = 0; i < keys.length; i++)
    {
      status = c.data[keys[i]];
      if (status != null)
      {
        data[0] += status.getHits();
        data[2] += status.getSuccessfulHits();
        data[1] += status.getNoResponseHits();
      }
    }
    // A page with no hits yields null, so callers can drop it.
    if (data[0] == 0)
    {
      return null;
    }
    return new PreparedPageReport(page, data);
  }

  public boolean hasData(String profileName)
  {
    // Counts hits for one profile across all machines, or for everything when the name is null.
    if (getHits(profileName, null) > 0)
      return true;
    return false;
  }

  public int getHits(String profileName, String machineName)
  {
    return getHits(getKeys(profileName, machineName));
  }

  public int getHits(int[] keys)
  {
    PageStatus ps;
    PageStatusCollection c;
    int ct = 0;
    // Sums over every page and every selected slot; empty slots are skipped.
    for (Iterator<PageStatusCollection> i = pageStatus.values().iterator(); i.hasNext();)
    {
      c = (PageStatusCollection)i.next();
      for (int j = 0; j < keys.length; j++)
      {
        ps = c.data[keys[j]];
        if (ps != null)
        {
          ct += ps.getHits();
        }
      }
    }
    return ct;
  }

  public int getSuccessfulHits(String profileName, String machineName)
  {
    return getSuccessfulHits(getKeys(profileName, machineName));
  }

  public int getSuccessfulHits(int[] keys)
  {
    PageStatus ps;
    PageStatusCollection c;
    int ct = 0;
    for (Iterator<PageStatusCollection> i = pageStatus.values().iterator(); i.hasNext();)
    {
      c = (PageStatusCollection)i.next();
      for (int j = 0; j < keys.length; j++)
      {
        ps = c.data[keys[j]];
        if (ps != null)
        {
          ct += ps.getSuccessfulHits();
        }
      }
    }
    return ct;
  }

  public double getAverage(String profileName, String machineName, int type, int modemSpeed)
  {
    return getAverage(getKeys(profileName, machineName), type, modemSpeed);
  }

  /**
   * Pools the totals across all pages before dividing, so busy pages weigh more than quiet ones.
   */
  public double getAverage(int[] keys, int type, int modemSpeed)
  {
    PageStatus ps;
    PageStatusCollection c;
    double total = 0, total2 = 0, ct = 0, ct2 = 0;
    for (Iterator<PageStatusCollection> i = pageStatus.values().iterator(); i.hasNext();)
    {
      c = (PageStatusCollection)i.next();
      for (int j = 0; j < keys.length; j++)
      {
        ps = c.data[keys[j]];
        if (ps != null)
        {
         
        	switch (type)
            {
              case 3: // size
                total += ps.getTotalSize(false);
                break;
              case 4: // size including unsuccessful
                total += ps.getTotalSize(true);
                break;
              case 6: // network
                total += ps.getTotalNetworkTime();
                break;
              case 9: // response
                total += ps.getTotalResponseTime(false);
                break;
              case 12: // response including unsuccessful
                total += ps.getTotalResponseTime(true);
                break;
              case 15: // loading
                total += ps.getTotalTime(false);
                break;
              case 18: // loading including unsuccessful
                total += ps.getTotalTime(true);
                break;
              case 21: // processing
                total += ps.getTotalProcessTime();
                break;
              case 24: // loading rate
                total += ps.getTotalTime(false);
                total2 += ps.getTotalSize(false);
                break;
              case 27: // processing rate
                total += ps.getTotalProcessTime();
                total2 += ps.getTotalSize(false);
                break;
              default:
                throw new IllegalArgumentException(WebtoolConstants.get("type.compound", Integer.toString(type)));
            }
            // Here every hit counts for per-hit averages; the collection-level version subtracts
            // no-response hits instead.
            ct += ps.getHits();
            ct2 += ps.getSuccessfulHits();
        }
      }
    }
    // c is passed as null, so the modem-speed scaling of loading times in the final step is
    // skipped for whole-run averages.
    return getAverage(null, keys, type, modemSpeed, total, total2, ct, ct2);
  }

  public double getAverage( PageStatusCollection c, int[] keys, int type, int modemSpeed )
 {
    PageStatus ps;
    double total = 0, total2 = 0, ct = 0, ct2 = 0, ct3 = 0;
    for (int j = 0; j < keys.length; j++)
    {
      ps = c.data[keys[j]];
      if (ps != null)
        {
          // Same type handling as the whole-run version, but limited to a single page.
          switch( type )
          {
            case 3: // size
				total += ps.getTotalSize(false);
				break;
			case 4: // size including unsuccessful
				total += ps.getTotalSize(true);
				break;
            case 6: // network
              total += ps.getTotalNetworkTime();
              break;
            case 9: // response
              total += ps.getTotalResponseTime(false);
              break;
            case 12: // response including unsuccessful
            	total += ps.getTotalResponseTime(true);
            	break;
            case 15: // loading
              total += ps.getTotalTime(false);
              break;
            case 18: // loading including unsuccessful
				total += ps.getTotalTime(true);
				break;				
            case 21: // processing
				total += ps.getTotalProcessTime();
				break;				
            case 24: // loading rate
              total += ps.getTotalTime(false);
              total2 += ps.getTotalSize(false);
              break;
            case 27: // processing rate
				total += ps.getTotalProcessTime();
				total2 += ps.getTotalSize(false);
				break;				
            default:
              throw new IllegalArgumentException(WebtoolConstants.get("type.compound", Integer.toString(type)));
          }
          ct += ps.getHits();
          ct2 += ps.getSuccessfulHits();
          // No-response hits are subtracted from the per-hit count; 10 hits with 2 no-response and
          // 800 ms of network time give an average of 100.
          ct3 += ps.getNoResponseHits();
        }
    }
    return getAverage(c, keys, type, modemSpeed, total, total2, ct - ct3, ct2);
  }

  private double getAverage( PageStatusCollection c, int[] keys, int type, int modemSpeed, double total, double total2, double ct, double ct2 )
  {
	// No hits or a zero total gives 0, which also keeps the rate divisions below from dividing by
	// zero.
	if (ct == 0 || total == 0)  // if there were no hits or response time, return 0
		return 0;
		
    if( type == 24 )
    {
      // Rate in bytes per second: 50,000 bytes over 2,000 ms gives 25,000, capped at the modem
      // speed when one is given.
      double value = total2 * 1000 / total;
      if( modemSpeed < 0 )
      {
        return value;
      }
      return Math.min( modemSpeed, value );
    }
    if( type == 27 )
    {
      return total2 * 1000 / total;
    }
    // Network and response averages divide by every counted hit, not just the successful ones.
    if( type == 6 ||
        type == 9 ||
        type == 12)
    {
      return total / ct;
    }
    // Every remaining type is averaged over successful hits only.
    if (ct2 == 0)   // if there were no hits that were successful, return 0
    	return 0;
    	
    // The loading time is scaled to the modem speed: 200 ms with a largest average page size of
    // 10,000 bytes implies 50,000 B/s, so with a 5,000 B/s modem it becomes 200 times 50,000
    // divided by 5,000, which is 2,000 ms.
    if( type == 15 )
    {
      double value = total / ct2;
      if( modemSpeed <= 0 || c == null || value <= 0 )
      {
        return value;
      }
      double rate = Math.max( modemSpeed, getMax( c, keys, 3, modemSpeed )
          * 1000 / value );
      return (long)( value * rate / modemSpeed );
    }
    if( type == 18 )
    {
      // Same scaling, using the size average that includes unsuccessful hits.
      double value = total / ct2;
      if( modemSpeed <= 0 || c == null || value <= 0 )
      {
        return value;
      }
      double rate = Math.max( modemSpeed, getMax( c, keys, 4, modemSpeed )
          * 1000 / value );
      return (long)( value * rate / modemSpeed );
    }
    return total / ct2;
  }

  public long getMin(String profileName, String machineName, int type, int modemSpeed)
  {
    return getMin(getKeys(profileName, machineName), type, modemSpeed);
  }

  public long getMin(int[] keys, int type, int modemSpeed)
  {
    PageStatusCollection c;
    // Long.MAX_VALUE marks no value yet; a page without data for these keys contributes 0, which
    // then becomes the overall minimum.
    long min = Long.MAX_VALUE;
    for (Iterator<PageStatusCollection> i = pageStatus.values().iterator(); i.hasNext();)
    {
      c = (PageStatusCollection)i.next();
      min = Math.min(min, getMin(c, keys, type, modemSpeed));
    }
    if (min == Long.MAX_VALUE)
    {
      return 0;
    }
    return min;
  }

  public long getMin( PageStatusCollection c, int[] keys, int type, int modemSpeed )
  {
    PageStatus ps;
    long min = Long.MAX_VALUE, value;
    for (int j = 0; j < keys.length; j++)
    {
      ps = c.data[keys[j]];
      if (ps != null)
      {
        value = getValue( ps, type, modemSpeed );
        // A value equal to Long.MIN_VALUE is skipped.
        if( value > Long.MIN_VALUE )
        {
          min = Math.min(min, value);
        }
      }
    }
    if( min == Long.MAX_VALUE )
    {
      return 0;
    }
    return min;
  }

  public long getMax(String profileName, String machineName, int type, int modemSpeed)
  {
    return getMax(getKeys(profileName, machineName), type, modemSpeed);
  }

  public long getMax(int[] keys, int type, int modemSpeed)
  {
    PageStatusCollection c;
    // Starting at 0 means negative values never become the maximum, and 0 is returned when there
    // is no data.
    long max = 0;
    for (Iterator<PageStatusCollection> i = pageStatus.values().iterator(); i.hasNext();)
    {
      c = (PageStatusCollection)i.next();
      max = Math.max(max, getMax( c, keys, type, modemSpeed ));
    }
    return max;
  }

  public long getMax(PageStatusCollection c, int[] keys, int type, int modemSpeed )
  {
    PageStatus ps;
    long max = 0, value;
    for (int j = 0; j < keys.length; j++)
    {
      ps = c.data[keys[j]];
      if (ps != null)
      {
        value = getValue( ps, type, modemSpeed );
        // A value equal to Long.MAX_VALUE is skipped.
        if( value < Long.MAX_VALUE )
        {
          max = Math.max(max, getValue( ps, type, modemSpeed ));
        }
      }
    }
    return max;
  }

  /**
   * The bin index is (value - min) / bandwidth; with min 0, bandwidth 100 and 10 bins, 250 goes to
   * bin 2 and 1,000 is dropped, while negative values are never counted. The bandwidth must be
   * non-zero, or the integer division throws.
   */
  public int[] getHistogram(String profileName, String machineName, long min, int bandwidth, int bins, int type, int modemSpeed)
  {
    PageStatus ps;
    PageStatusCollection c;
    int[] keys = getKeys(profileName, machineName);
    int[] histogram = new int[bins];
    for (int i = 0; i < bins; i++)
    {
      histogram[i] = 0;
    }
    for (Iterator<PageStatusCollection> i = pageStatus.values().iterator(); i.hasNext();)
    {
      c = (PageStatusCollection)i.next();
      for (int j = 0; j < keys.length; j++)
      {
        ps = c.data[keys[j]];
        if( ps != null )
        {
          long value = getValue( ps, type, modemSpeed );
          int n = (int)(value - min) / bandwidth;
          if( value>=0 && n >= 0 && n < bins )
          {
            histogram[n]++;
          }
        }
      }
    }
    return histogram;
  }

  protected long getValue( PageStatus ps, int type, int modemSpeed )
  {
    long value = getValue( ps, type );
    // Scaling applies only with a positive modem speed and a positive value.
    if (modemSpeed > 0 && value > 0)
    {
      switch( type )
      {
        case 14: // loading times
        case 15:
        case 16:
        case 103:
        {
          // A page that loaded faster than the modem is slowed down: 400 ms for 20,000 bytes is
          // 50,000 B/s, so with a 10,000 B/s modem it becomes 2,000 ms; a page already slower than
          // the modem keeps its time.
          long rate = Math.max(modemSpeed, 1000L * getValue( ps, 3 ) / value);
          return (long)( (double)( value * rate ) / modemSpeed );
        }
        case 17: // loading times including unsuccessful
        case 18:
        case 19:
        case 104:
        {
          long rate = Math.max(modemSpeed, 1000L * getValue( ps, 4 ) / value);
          return (long)( (double)( value * rate ) / modemSpeed );
        }
        case 23: // loading rates
        case 24:
        case 25:
        case 106:
        {
          // Rates are simply capped at the modem speed.
          return Math.min( value, modemSpeed );
        }
      }
    }
    return value;
  }

  protected long getValue( PageStatus ps, int type )
  {
    // Types 3 to 28 are the statistics from getPageReport, and 100 to 107 are alternate codes for
    // the per-page maxima; any other type yields 0.
    switch( type )
    {
      case 3:
        return ps.getAverageSize(false);
      case 4:
    	  return ps.getAverageSize(true);
      case 5:
        return ps.netMin;
      case 6:
        return ps.getAverageNetworkTime();
      case 7:
        return ps.netMax;
      case 8:
        return ps.respMin;
      case 9:
        return ps.getAverageResponseTime(false);
      case 10:
        return ps.respMax;
      case 11:
        return ps.respAllMin;
      case 12:
        return ps.getAverageResponseTime(true);
      case 13:
        return ps.respAllMax;
      case 14:
        return ps.tMin;
      case 15:
        return ps.getAverageTime(false);
      case 16:
        return ps.tMax;
      case 17:
        return ps.tAllMin;
      case 18:
        return ps.getAverageTime(true);
      case 19:
        return ps.tAllMax;
      case 20:
          return ps.procMin;
      case 21:
          return ps.getAverageProcessTime();
      case 22:
          return ps.procMax;
      case 23:
        return ps.rateMin;
      case 24:
        return ps.getRate(false);
      case 25:
        return ps.rateMax;
      case 26:
          return ps.procRateMin;
      case 27:
          return ps.getProcessingRate();
      case 28:
          return ps.procRateMax;
      case 100:
        return ps.netMax;
      case 101:
        return ps.respMax;
      case 102:
        return ps.respAllMax;
      case 103:
        return ps.tMax;
      case 104:
        return ps.tAllMax;
      case 105:
          return ps.procMax;
      case 106:
        return ps.rateMax;
      case 107:
          return ps.procRateMax;
    }
    return 0;
  }

  public String getText(String profileName, String machineName, boolean all)
  {
    return getText(getKeys(profileName, machineName), all);
  }

  public String getText(int[] keys, boolean all)
  {
    PageStatus ps;
    PageStatusCollection c;
    // The returned text is the localized heading built from the project name.
    String s = WebtoolConstants.get("report.for.compound", "Load Test", projectName);
    for (Iterator<PageStatusCollection> i = pageStatus.values().iterator(); i.hasNext();)
    {
      c = (PageStatusCollection)i.next();
      for (int j = 0; j < keys.length; j++)
      {
        ps = c.data[keys[j]];
      }
    }
    return s;
  }

  public String reportTitle()
  {
    // The duration is rounded down to whole minutes, with at least 1; 125 minutes becomes 2 hours
    // 5 minutes, and exactly 60 uses the single-hour text without minutes.
    int min = (int)(endTime - startTime) / ( 60 * 1000 );
    if (min < 1)
    {
      min = 1;
    }
    int hrs = min / 60;
    min %= 60;
    String s;
    Date start = new Date(startTime);
    DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    if (hrs > 0)
    {
      if (hrs == 1)
      {
        if (min > 0)
        {
          s = WebtoolConstants.get("hr.min.compound", fmt.format(start), projectName,
              Integer.toString(hrs), Integer.toString(min));
        }
        else
        {
          s = WebtoolConstants.get("hr.compound", fmt.format(start), projectName, Integer.toString(hrs));
        }
      }
      else
      {
        if (min > 0)
          s = WebtoolConstants.get("hrs.min.compound", fmt.format(start), projectName,
              Integer.toString(hrs), Integer.toString(min));
        else
          s = WebtoolConstants.get("hrs.compound2", fmt.format(start), projectName, Integer.toString(hrs));
      }
    }
    else
    {
      s = WebtoolConstants.get("min.compound2", fmt.format(start), projectName, Integer.toString(min));
    }
    return s;
  }

  public void finish(WebtoolApp wapp)
  {
    // Marks the end of the run, clears the project's data under the report key, refreshes info
    // from the manager and detaches the manager.
    this.endTime = System.currentTimeMillis();
    if (project != null)
    {
      project.clearData(key);
    }
    if (manager != null)
    {
      try
      {
        info = (MonkeyInfo)CopyUtil.copy(manager.info);
      }
      catch (CopyFailedException e)
      {
        AppLogger.logException(e);
        info = manager.info;
      }
      manager = null;
    }
    // Closing the stream finishes the zip so the detailed file can be read.
    closeDetailedReportOutputStream();
  }

  public Object getResultWindowID()
  {
    return this;
  }

  public ResultWindow createResultWindow(Console console)
  {
    // The title is made unique among open result windows, and the unique form is stored back as
    // the report's title.
    ResultWindow win = new ReportWindow(this, title);
    ResultWindowManager rwm = console.getResultWindowManager();
    UniqueNameProvider nameProvider = new UniqueNameProvider(rwm);
    title = nameProvider.getUniqueName(title, win);
    win.setName(title);
    return win;
  }

  public void setTitle(String s)
  {
    title = s;
  }

  public String getTitle()
  {
    return title;
  }

  public String getProject()
  {
    return projectName;
  }

  public long getStart()
  {
    return startTime;
  }

  public String getStartTime()
  {
    Date date = new Date(startTime);
    // Uses a medium date and time, unlike reportTitle, which uses a short time.
    DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    return fmt.format(date);
  }

  public long getEnd()
  {
    return endTime;
  }

  public String getEndTime()
  {
    Date date = new Date(endTime);
    DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    return fmt.format(date);
  }

  public int getErrorCt()
  {
    if (errors == null)
    {
      return 0;
    }
    return errors.size();
  }

  public JComponent getErrorComponent()
  {
    // Callable only when errors is non-null.
    return errors.getComponent();
  }

  /**
   * Writes the report to the file, adding ".rpt" when missing, then records the written file as a
   * recent report. The parent branch is set to a trunk on that file before writing.
   */
  public void writeBinary(File file) throws IOException
  {
    SerializationOutput out = null;
    // The extension is applied first, so the trunk and the recent-report entry both name the real
    // file.
    file = fixExtention(file, NL_RPT);
    try
    {
      setParentBranch(new Trunk(new BaseFile(file), this));
      out = new ObjectSerializationOutputStream(new FileOutputStream(file));
      writeOn(out);
    }
    finally
    {
      if (out != null)
      {
        out.close();
      }
    }
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    if (app != null)
    {
      app.addRecentReport(file);
    }
  }

  private File fixExtention(File file, String ext)
  {
    String name = file.getName();

    // The check ignores case, so "run.RPT" is kept as it is, while "run" becomes "run.rpt".
    if (name.toLowerCase().endsWith(ext))
    {
      return file;
    }
    return new File(file.getParentFile(), name + ext);
  }

  public MachineReport getMachineReport(int id)
  {
    return (MachineReport)machineReports.elementAt(id);
  }

  public boolean hasDetailedReport()
  {
    if (detailedReport != null)
      return true;
    return false;
  }

  public void exportDetailedReport(File toFile)
  {
    if (!hasDetailedReport())
    {
      // Without a detailed report only a message is shown, and no file is created.
      AppLogger.showMessage(STR_DETAILED_REPORT_NOT, 0);
      return;
    }
    PrintWriter out = null;
    SerializationInput in = null;
    try
    {
      // The target gets a ".csv" extension when it lacks one.
      out = new PrintWriter(new FileWriter(fixExtention(toFile, NL_CSV)));
      in = getDetailedReportInputStream();
      // Reading the monitor titles for the header scans the detailed file once before the export
      // reads it again.
      writeHeader(out);
      try
      {
        // Each call reads and writes entries until the input signals its end with EOFException.
        while (true)
        {
          DetailedReportEntry.exportToCSV(this, in, out);
        }
      }
      catch (EOFException e)
      {
        // done
      }
    }
    catch (IOException e)
    {
      AppLogger.logException(e);
      AppLogger.showMessage(STR_UNABLE_SAVE_REPORT, 0);
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
          AppLogger.logException(e);
        }
      }
      if (out != null)
      {
        out.close();
      }
    }
  }

  private void writeHeader(PrintWriter out)
  {
    StringBuffer sb = new StringBuffer();
    String STR_HEADER1 = WebtoolConstants.get("cvs.headers1");
    sb.append(STR_HEADER1);
    // The monitor titles become extra CSV columns between the two fixed header parts, each
    // preceded by a comma.
    Vector<String> titles = getMonitorTitles();
    if (titles != null && titles.size() > 0)
    {
      for (String title : monitorTitles)
      {
        sb.append("," + title);
      }
    }
    
    String STR_HEADER2 = WebtoolConstants.get("cvs.headers2");
    
    sb.append(STR_HEADER2);
    out.println(sb.toString());
  }

  public void deleteDetailedReport()
  {
    // The reference is cleared even if the delete fails, so later detailed writes fail with
    // IOException and queries return no data.
    if (detailedReport != null)
    {
      detailedReport.delete();
    }
    detailedReport = null;
  }

  /**
   * Closing the writer first finishes the zip entry, so the reader sees every entry written so
   * far. A write after this reopens the file and keeps those entries. Throws IOException when there is no
   * detailed report.
   */
  public SerializationInput getDetailedReportInputStream() throws IOException
  {
    if (!hasDetailedReport())
      throw new IOException();
    closeDetailedReportOutputStream();
    ZipInputStream zis = new ZipInputStream(new FileInputStream(detailedReport));
    // The zip holds one entry, so positioning at the first entry exposes all the data.
    zis.getNextEntry();
    return new ObjectSerializationInputStream(zis);
  }

  /**
   * Opens the detailed report for writing as a zip with one entry named after the title.
   * FileOutputStream replaces the file, so the stream is kept open across writes. Reopening it
   * after a close copies the entries already written into a fresh file first.
   */
  private ObjectSerializationOutputStream getDetailedReportOutputStream() throws IOException
  {
    if (!hasDetailedReport())
      throw new IOException();
    // An open writer is closed first, so the existing file is a complete zip that can be copied.
    closeDetailedReportOutputStream();
    File previous = null;
    // A non-empty file already holds finished entries, so writing continues in a new temp file,
    // and those entries are copied in first.
    if (detailedReport.length() > 0)
    {
      previous = detailedReport;
      detailedReport = File.createTempFile(NL_DETAILS, NL_TMP);
      detailedReport.deleteOnExit();
    }
    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(detailedReport));
    // The single entry is named after the report's title.
    zos.putNextEntry(new ZipEntry(title));
    ObjectSerializationOutputStream out = new ObjectSerializationOutputStream(zos);
    if (previous != null)
    {
      ZipInputStream zis = new ZipInputStream(new FileInputStream(previous));
      try
      {
        zis.getNextEntry();
        SerializationInput in = new ObjectSerializationInputStream(zis);
        while (true)
        {
          // Entries are copied one at a time until the old file signals its end with EOFException.
          DetailedEntry.readFrom(in).writeOn(out);
        }
      }
      catch (EOFException e)
      {
        // all earlier entries copied
      }
      catch (IOException e)
      {
        // On a failed copy the partial new file is removed, and the old file becomes the detailed
        // report again, so no entries are lost.
        out.close();
        detailedReport.delete();
        detailedReport = previous;
        throw e;
      }
      finally
      {
        zis.close();
      }
      // The old file is removed only after every entry has been copied.
      previous.delete();
    }
    return out;
  }

  private void closeDetailedReportOutputStream()
  {
    if (detailedReportOutputStream != null)
    {
      try
      {
        // Close errors are ignored; clearing the field still marks the stream as closed.
        detailedReportOutputStream.close();
      }
      catch (IOException e)
      {
        // ignored
      }
      detailedReportOutputStream = null;
    }
  }

  public void createHTMLReport(File index) throws IOException
  {
    // Puts the assets next to the index file, with the histogram and tables on, no job id, and
    // every generated file removed when the JVM exits.
    createHTMLReport(index.getParentFile(), index, title, true, true, -1, true, null);
  }
  
  public void createHTMLReport(File index, File[] details) throws IOException
  {
    createHTMLReport(index.getParentFile(), index, title, true, true, -1, true, details);
  }

  public void createHTMLReport(File dir, String reportTitle, boolean doHistogram, boolean doTable,
      String reportExt, int jobID) throws IOException
  {
    // The index is named "index" plus the given extension, and the generated files are kept after
    // exit.
    createHTMLReport(dir, new File(dir, NL_INDEX + reportExt), reportTitle, doHistogram, doTable,
        jobID, false, null);
  }

  public void createHTMLReport(File dir, File index, String reportTitle, boolean doHistogram,
      boolean doTable, int jobID, boolean deleteOnExit) throws IOException
  {
    createHTMLReport(dir, index, reportTitle, doHistogram, doTable, jobID, deleteOnExit, null);
  }
  
  public void createHTMLReport(File dir, File index, String reportTitle, boolean doHistogram,
      boolean doTable, int jobID, boolean deleteOnExit, File[] details) throws IOException
  {
    // The directory and the writer must exist before any section is written; the writer is closed
    // in the finally block even if a section fails.
    dir.mkdirs();
    Writer fw = FileUtil.createUTF8FileWriter(index);
    try
    {
    if (reportTitle == null)
    {
      reportTitle = title;
    }
    fw.write(NL_HTML_HEAD);
    fw.write(NL_META_ENCODING);
    fw.write(NL_TITLE_BEGIN + reportTitle + NL_TITLE_END);
    fw.write(NL_STYLE_PRE_FONT);
    fw.write(NL_HEAD_BODY);
    // A non-negative job id is embedded as an HTML comment right after the body opens.
    if (jobID >= 0)
      fw.write(NL_ID + jobID + " -->");
    fw.write(NL_TABLE_WIDTH_100 + reportTitle + NL_FONT_TH_TR);

    fw.write(sectionHeader(STR_LOAD_TEST_INFORMATION, false));
    fw.write(NL_TABLE_WIDTH_1002);
    fw.write(NL_TD_ALIGN_LEFT + TestInfo.getInfo(this) + NL_PRE_TD);
    // The scenario picture goes to the right of the info block only when one could be produced.
    File thumbnail = TestInfo.getScenarioThumbnail(this, dir);
    if (thumbnail != null)
    {
      if (deleteOnExit)
        thumbnail.deleteOnExit();
      fw.write(NL_TD_ALIGN_RIGHT + thumbnail.getName() + NL_BR_TD);
    }
    fw.write(NL_TR_TABLE);

    // Each non-null detail image is linked by file name, so the images must sit in the same
    // directory as the index.
    if (details != null)
    {
      fw.write(sectionHeader(STR_DETAILED_RESULTS, true));
      for (int i=0; i<details.length; i++)
      {
        if (details[i] != null)
        {
          if (deleteOnExit)
            details[i].deleteOnExit();
          fw.write(NL_BR_IMG_SRC + details[i].getName() + NL_BR);
        }
      }
    }

    // The histogram needs the detailed report; a failure here is logged and the rest of the page
    // is still written.
    if (doHistogram && detailedReport != null)
    {
      try
      {
        File file = new HitsReport(dir, 0, this, null, null, null).getFile();
        if (file != null)
        {
          if (deleteOnExit)
            file.deleteOnExit();
          fw.write(sectionHeader(STR_REQUESTS_DISTRIBUTION, true));
          fw.write(NL_BR_IMG_SRC + file.getName() + NL_BR);
        }
      }
      catch (IOException e)
      {
        AppLogger.logException(e);
      }
    }

    /*
     * tables
     */
    if (doTable)
    {
      fw.write(sectionHeader(STR_PER_PAGE_INFORMATION, true));
      int n = 5;
      int maxRows = 20;
      // Five tables in a fixed order, each selected by the type its switch assigns; the default
      // branch is never reached for these indexes.
      for (int i = 0; i < n; i++)
      {
        int type;
        switch (i)
        {
          case 0: 
          	type = 104;
          	break;
          case 1: 
          	type = 103;
          	break;
          case 2: 
          	type = 101;
          	break;
          case 3: 
          	type = 3;
          	break;
          case 4: 
          	type = 0;
          	break;
          default: 
          	continue;
        }
        // The table's columns are the IDs ProjectPanel lists for the type, plus the page column.
        int[] id = ProjectPanel.getIDs(type);
        int colspan = id.length + 1;
        fw.write(NL_P_TABLE_CELLSPACING);
        fw.write(NL_TR_BGCOLOR_D2D2D2 + colspan + ">"
            + ProjectPanel.getStringWithUnits(type, false) + NL_TH_TR);
        fw.write(NL_TR_BGCOLOR_D2D2D22);
        // The size and hit tables head each column with its own name, while the timing tables use
        // minimum, average and maximum.
        if (type == 3
            || type == 0)
        {
          for (int j = 0; j < id.length; j++)
          {
            fw.write(NL_TH_ALIGN_RIGHT
                + ProjectPanel.getString(id[j]) + NL_TH);
          }
        }
        else
        {
          fw.write(NL_TH_ALIGN_RIGHT2 + STR_MINIMUM + NL_TH);
          fw.write(NL_TH_ALIGN_RIGHT2 + STR_AVERAGE + NL_TH);
          fw.write(NL_TH_ALIGN_RIGHT2 + STR_MAXIMUM + NL_TH);
        }
        fw.write(NL_TR);
        
        // Rows are sorted by the table's last column in reverse order, with no modem scaling, so
        // the largest values come first.
        Vector<PreparedPageReport> v = getPreparedReports(null, null, id[id.length - 1], true, -1);
        Iterator<PreparedPageReport> it = v.iterator();

        // At most 20 rows are written, and the row color alternates between the two grays.
        for (int ct = 0; it.hasNext() && ct < maxRows; ct++)
        {
          PreparedPageReport ppr = (PreparedPageReport)it.next();
          fw.write(NL_TR_BGCOLOR + (ct % 2 == 0 ? NL_EEEEEE : NL_CECECE)
              + ">\n");
          fw.write(NL_TD + escapeHTML(ppr.getName()) + NL_TD2);
          for (int j = 0; j < id.length; j++)
          {
            if (!isSkipped(id[j], false))
            {
              fw.write(NL_TD_ALIGN_RIGHT2
                  + StringUtil.l2ac(ppr.getData(id[j])) + NL_TD2);
            }
          }
          fw.write(NL_TR2);
        }
        // When rows were cut off, a closing line gives the total number of pages.
        if (v.size() > maxRows)
        {
          fw.write(NL_TR_TD + STR_TOTAL + " " + v.size() + " " + STR_PAGES + NL_TD_TR);
        }
        fw.write(NL_TABLE_BR);
      }
      if (hasTransactionReports())
      {
        fw.write(sectionHeader(STR_FIXED_PATHS, true));
        fw.write(NL_P_TABLE_CELLSPACING);
        fw.write(NL_TR_BGCOLOR_D2D2D23);
        fw.write(NL_TH_ALIGN_LEFT + STR_FIXED_PATH + NL_TH);
        fw.write(NL_TH_ALIGN_RIGHT3 + STR_HITS + NL_TH);
        fw.write(NL_TH_ALIGN_CENTER + STR_TRANSACTION_TIME_MS + NL_TH);
        fw.write(NL_TH_ALIGN_CENTER + STR_TOTAL_RESPONSE_TIME_MS + NL_TH);
        fw.write(NL_TR_TR_BGCOLOR);
        fw.write(NL_TH_ALIGN_RIGHT4 + STR_MINIMUM + NL_TH);
        fw.write(NL_TH_ALIGN_RIGHT4 + STR_AVERAGE + NL_TH);
        fw.write(NL_TH_ALIGN_RIGHT4 + STR_MAXIMUM + NL_TH);
        fw.write(NL_TH_ALIGN_RIGHT4 + STR_MINIMUM + NL_TH);
        fw.write(NL_TH_ALIGN_RIGHT4 + STR_AVERAGE + NL_TH);
        fw.write(NL_TH_ALIGN_RIGHT4 + STR_MAXIMUM + NL_TH);
        fw.write(NL_TR);
        // Transactions from all profiles and machines are merged and sorted by maximum transaction
        // time, largest first.
        Iterator<TransactionReport> it = getTransactionReports(null, null, true, 2, 300);
        int ct = 0;
        while (it.hasNext())
        {
          TransactionReport tr = (TransactionReport)it.next();
          fw.write(NL_TR_BGCOLOR + (ct % 2 == 0 ? NL_EEEEEE : NL_CECECE)
              + ">\n");
          // Only angle brackets are escaped in the fixed path, unlike the page names, which go
          // through escapeHTML.
          fw.write(NL_TD
              + StringUtil.replace(StringUtil.replace(tr
                  .getFixedPathID(), "<", NL_LT), ">", NL_GT)
              + NL_TD2);
          fw.write(NL_TD_ALIGN_RIGHT2 + StringUtil.l2ac(tr.getHits())
              + NL_TD2);
          fw.write(NL_TD_ALIGN_RIGHT2
              + StringUtil.l2ac(tr.getMinTime()) + NL_TD2);
          fw.write(NL_TD_ALIGN_RIGHT2
              + StringUtil.l2ac(tr.getAvgTime()) + NL_TD2);
          fw.write(NL_TD_ALIGN_RIGHT2
              + StringUtil.l2ac(tr.getMaxTime()) + NL_TD2);
          fw.write(NL_TD_ALIGN_RIGHT2
              + StringUtil.l2ac(tr.getMinRespTime()) + NL_TD2);
          fw.write(NL_TD_ALIGN_RIGHT2
              + StringUtil.l2ac(tr.getAvgRespTime()) + NL_TD2);
          fw.write(NL_TD_ALIGN_RIGHT2
              + StringUtil.l2ac(tr.getMaxRespTime()) + NL_TD2);
          fw.write(NL_TR2);
          ct++;
        }
        fw.write(NL_TABLE_BR);
      }
    }

    // The error section appears only when the tool reports hold at least one error in total.
    int errorCount = 0;
    if (errorReports != null && errorReports.size() > 0)
    {
      for (ErrorReport er : errorReports)
      {
        errorCount += er.nErrors();
      }
    }
    if (errorCount > 0)
    {
      fw.write(sectionHeader(STR_ERRORS, true));
      fw.write(NL_P_TABLE_CELLSPACING);
      fw.write(NL_TR_BGCOLOR_D2D2D24 + STR_ERROR + NL_TH_TR);
      int ct = 0;
      for (ErrorReport er : errorReports)
      {
        if (er.nErrors() > 0)
        {
          fw.write(NL_TR_BGCOLOR_D2D2D25 + er.getToolName() + NL_TH_TR);
          for (int i = 0; i < er.nErrors(); i++)
          {
            ErrorContext error = er.getError(i);
            // Null entries are skipped and do not advance the row coloring.
            if (error != null)
            {
              fw.write(NL_TR_BGCOLOR + (ct % 2 == 0 ? NL_EEEEEE : NL_CECECE)
                  + ">\n");
              String page = error.getPageDescription();
              int line = error.getLine();
              fw.write(NL_TD + (page == null ? "" : escapeHTML(page)) + NL_TD3);
              fw.write(NL_TD_ALIGN_RIGHT2 + (line > 0 ? String.valueOf(line) : "") + NL_TD3);
              fw.write(NL_TD + escapeHTML(error.getMessage()) + NL_TD3);
              fw.write(NL_TR2);
              ct++;
            }
          }
        }
      }
      fw.write(NL_TABLE_BR);
    }

    fw.write(footer());
    fw.write(NL_BODY_HTML);
    }
    finally
    {
      fw.close();
    }
  }

  private static String escapeHTML(String s)
  {
    if (s == null)
    {
      return null;
    }
    // The ampersand is replaced first, so the entities added afterwards are not escaped again;
    // "a<b" becomes "a&lt;b".
    s = StringUtil.replace(s, "&", "&amp;");
    s = StringUtil.replace(s, "<", NL_LT);
    s = StringUtil.replace(s, ">", NL_GT);
    return StringUtil.replace(s, "\"", "&quot;");
  }

  public static String sectionHeader(String name, boolean top)
  {
    StringBuffer sb = new StringBuffer();
    // With top set, a right-aligned link back to the page top comes before the section's title
    // bar.
    if (top)
    {
      sb.append(NL_BR_TABLE_BORDER);
      sb.append(NL_TR_TD_ALIGN);
      sb.append(NL_FONT_TD_TR);
    }
    sb.append(NL_TABLE_BGCOLOR_D2D2D2);
    sb.append(NL_TR_TD_ALIGN2);
    sb.append(name);
    sb.append(NL_B_FONT_TD);
    return sb.toString();
  }

  public static String footer()
  {
    // Requires a running WebtoolApp, since its title and version are read for the footer.
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    String ver = WebtoolConstants.get("version3.compound", app.getFullTitle(), app.getVersion());
    String date = WebtoolConstants.get("report.generated.on.compound", new Date());
    return NL_BR_TABLE_WIDTH + NL_TR_TD_ALIGN3 + ver + NL_TD_TD_ALIGN
        + date + NL_TD_TR_TABLE;
  }

  public void addMessages(MessageCollector c)
  {
    // Messages are posted one by one into this report's own collector.
    for (Message m : c.getMessages())
    {
      collector.post(m);
    }
  }

  public int getMessageCt()
  {
    return collector.size();
  }

  public JComponent getMessageComponent()
  {
    MessageOutputView view = new MessageOutputView(collector);
    return view;
  }

  public boolean hasTransactionReports()
  {
    if (transactionReports.size() > 0)
    {
      return true;
    }
    return false;
  }

  public Iterator<TransactionReport> getTransactionReports(String profileName, String machineName, boolean reversed,
      final int sortType, final int currentId)
  {

    Sorter<TransactionReport> sorter = new Sorter<TransactionReport>()
    {

      public int compare(TransactionReport ta, TransactionReport tb)
      {
        // The sign is flipped for reverse order; currentId chooses the fixed path, hit or time
        // column, and sortType chooses minimum, average or maximum within the time columns.
        int n = reversed ? -1 : +1;
        switch (currentId)
        {
          case -1: // fixed path
            return n * ta.getFixedPathID().compareTo(tb.getFixedPathID());
          case 0: // hits
            return n * (ta.getHits() - tb.getHits());
          case 300: // time ms
            switch (sortType)
            {
              case 0: // min
                return n * ((int)ta.getMinTime() - (int)tb.getMinTime());
              case 1: // avg
                return n * ((int)ta.getAvgTime() - (int)tb.getAvgTime());
              case 2: // max
                return n * ((int)ta.getMaxTime() - (int)tb.getMaxTime());
              default:
                return 0;
            }
          case 301: // total response time ms
            switch (sortType)
            {
              case 0: // min
                return n * ((int)ta.getMinRespTime() - (int)tb.getMinRespTime());
              case 1: // avg
                return n * ((int)ta.getAvgRespTime() - (int)tb.getAvgRespTime());
              case 2: // max
                return n * ((int)ta.getMaxRespTime() - (int)tb.getMaxRespTime());
              default:
                return 0;
            }
        }
        return 0;
      }
    };
    // A null profile name gives -1, which turns off the profile filter.
    int profileID = profileName == null ? -1 : info.getProfileId(profileName);
    SortableVector<TransactionReport> sv = new SortableVector<TransactionReport>();
    for (Iterator<TransactionReport> it = transactionReports.iterator(); it.hasNext();)
    {
      TransactionReport tr = (TransactionReport)it.next();
      if ((profileID >= 0 && tr.getProfileID() != profileID) ||
          (machineName != null && !tr.getMachine().equals(machineName)))
      {
        continue;
      }
      // With no machine selected, an equal report already collected is removed and merged with
      // this one, so each fixed path appears once across machines.
      if (machineName == null)
      {
        int idx = sv.indexOf(tr);
        if (idx >= 0)
        {
          TransactionReport old = (TransactionReport)sv.remove(idx);
          tr = old.merge(tr);
        }
      }
      // Inserting at the sorted position keeps the result ordered as it is built.
      sv.insert(sorter, tr);
    }
    return sv.iterator();
  }

  public WebProject getWebProject()
  {
    return project;
  }

  public long[] getDetailedValues(String profileName, String machineName, int type,
      int modemSpeed) throws IOException
  {
    // Returns null rather than an empty array when no detailed report exists.
    if (detailedReport == null) return null;
    SerializationInput ois = null;
    try
    {
      ois = getDetailedReportInputStream();
      int profileId = profileName == null ? -1 : getProfileId(profileName);
      Vector<Long> v = new Vector<Long>();
      try
      {
        while (true)
        {
          DetailedEntry de = DetailedEntry.readFrom(ois);
          // With no machine named, entries whose machine has no profile in info are skipped.
          if ((machineName != null && !machineName.equals(de.getMachine())) ||
              (machineName == null && info.getMachineProfileId(de.getMachine()) < 0))
          {
            continue;
          }
          // type 400 collects error entries
          if (de instanceof DetailedValueProvider && type != 400)
          {
            // Value entries are filtered by profile id, and negative values are dropped.
            DetailedValueProvider entry = (DetailedValueProvider)de;
            if (profileId >= 0 && profileId != entry.getId()) continue;
            long value = entry.getValue(type, modemSpeed);
            if (value >= 0) v.add(new Long(value));
          }
          else if (de.getClass() == DetailedErrorEntry.class &&
              type == 400 &&
              (profileId < 0 || profileId == de.getId()))
          {
            // Type 400 collects the time of each error entry whose class is exactly
            // DetailedErrorEntry, so subclasses such as FailedRequestEntry are left out.
            v.add(new Long(de.getTime()));
          }
        }
      }
      catch (EOFException e)
      {
        // continue
      }
      // The collected Longs are unboxed into a plain array in read order.
      long[] data = new long[v.size()];
      for (int i = 0; i < v.size(); i++)
      {
        data[i] = ((Long)v.elementAt(i)).longValue();
      }
      return data;
    }
    finally
    {
      if (ois != null)
      {
        try
        {
          ois.close();
        }
        catch (IOException e)
        {
          AppLogger.logException(e);
        }
      }
    }
  }

  public Vector<?> getAllDetailedReportEntries() throws IOException {
    Vector<Object> ret = new Vector<Object>();
    SerializationInput ois = null;
    try
    {
      // Throws IOException when no detailed report exists; only DetailedReportEntry instances are
      // returned, and error entries are left out.
      ois = getDetailedReportInputStream();
      try
      {
        while (true)
        {
          DetailedEntry de = DetailedEntry.readFrom(ois);
          if (de instanceof DetailedReportEntry) {
            ret.add(de);
          }
        }
      }
      catch (EOFException e)
      {
        // continue
      }
    }
    finally
    {
      if (ois != null)
      {
        try
        {
          ois.close();
        }
        catch (IOException e)
        {
          AppLogger.logException(e);
        }
      }
    }
    return ret;
  }
  
  public Vector<?> getMatchingEntries(String profileName, String machineName, int type, int modemSpeed,
       long min, long max) throws IOException
  {
    Vector<Object> v = new Vector<Object>();
    // Returns an empty vector when no detailed report exists, and otherwise keeps the entries
    // whose value lies in the half-open range [min, max).
    if (detailedReport == null) return v;
    SerializationInput ois = null;
    try
    {
      ois = getDetailedReportInputStream();
      int profileId = profileName == null ? -1 : getProfileId(profileName);
      try
      {
        while (true)
        {
          DetailedEntry de = DetailedEntry.readFrom(ois);
          if ((machineName != null && !machineName.equals(de.getMachine())) ||
              (machineName == null && info.getMachineProfileId(de.getMachine()) < 0))
          {
            continue;
          }
          if (de instanceof DetailedValueProvider && type != 400)
          {
            DetailedValueProvider entry = (DetailedValueProvider)de;
            if (profileId >= 0 && profileId != entry.getId()) continue;
            long value = entry.getValue(type, modemSpeed);
            if (value >= 0 && value >= min && value < max) v.add(entry);
          }
          else if (de.getClass() == DetailedErrorEntry.class &&
              type == 400)
          {
            // Error entries are matched by their time, under the same exact-class rule as
            // getDetailedValues.
            long value = ((DetailedErrorEntry)de).getTime();
            if (value >= 0 && value >= min && value < max && (profileId < 0 || profileId == de.getId()))
            {
              v.add(de);
            }
          }
        }
      }
      catch (EOFException e)
      {
        // continue
      }
    }
    finally
    {
      if (ois != null)
      {
        try
        {
          ois.close();
        }
        catch (IOException e)
        {
          AppLogger.logException(e);
        }
      }
    }
    return v;
  }

  public void report(Test test)
  {
    test.getGroup().setAttribute("analysis_type", "loadtest_analysis");
    test.getGroup().setAttribute("loadtest_type", "Virtual Users");
    test.setAttribute("testcase_count", 1L);

    String s = null;

    // Null profile and machine select every slot.
    int hits = getHits(s, s);
    test.setAttribute(NL_TOTAL_REQUESTS, hits);

    int success = getSuccessfulHits(s, s);
    test.setAttribute(NL_SUCCESSFUL_HITS, success);

    // The duration is in whole seconds, and the rate is skipped for runs shorter than one second.
    long duration = (getEnd() - getStart()) / 1000;
    if (duration > 0)
    {
      // Two decimals are kept by integer division: 1,234 hits in 60 s gives 123,400 / 60 = 2,056,
      // which is 20.56.
      test.setAttribute(NL_HITS_PER_SECOND, Double.toString((100 * hits / duration) / 100.0));
    }

    // The total size is estimated as successful hits times the average successful size.
    double sz = success * getAverage(s, s, 3, -1);
    test.setAttribute(NL_TOTAL_SIZE, (long)sz);

    test.setAttribute(NL_AVERAGE_RESPONSE_TIME, (long)getAverage(s, s, 9, -1));

    test.setAttribute(NL_AVERAGE_LOADING_TIME, (long)getAverage(s, s, 15, -1));

    test.setAttribute(NL_AVERAGE_LOADING_RATE, (long)getAverage(s, s, 24, -1));

    // Every slot is included, so each page's figures cover the whole run.
    int[] keys = getKeys(null, null);
    Iterator<Map.Entry<String, PageStatusCollection>> i = pageStatus.entrySet().iterator();
    // A run with no pages still produces one Performance message, with status 1.
    if (!i.hasNext())
    {
      // no data
      TestMessage message = test.beginMessage(1, "Performance");
      message.setAttribute("testcase_name", test.getName());
      message.setAttribute("status", 1L);
    }
    for (; i.hasNext();)
    {
      Map.Entry<String, PageStatusCollection> entry = i.next();
      String page = entry.getKey();
      PageStatusCollection c = entry.getValue();
      TestMessage message = test.beginMessage(1, "Performance");
      message.setAttribute(NL_FILE, page);
	  
      // Each page reports the same 29 values as the page tables, named by ProjectPanel.getString.
      PreparedPageReport ppr = getPageReport( keys, page, c, -1 );
      long data[] = ppr.getData();
      if (c.isTop)
      {
        message.setAttribute(NL_TOP, "");
      }

      for (int j = 0; j < 29; j++)
      {
        message.setAttribute(ProjectPanel.getString(j), data[j]);        
      }
    }
  }

  public void updateDetailedReport(MonkeyManager mm, Tool tool, ErrorContext error, String url, int id)
  {
    // Nothing is recorded without an error context.
    if (error == null) return;
    WebItemReference page = error.getReferringPage();
    String pageName = page == null ? "" : page.displayString();
    Vector<CounterValue> monitors = new Vector<CounterValue>();
    if (manager != null)
    {
      Iterator<CounterValue> it = manager.getServerMetrics();
      while (it.hasNext())
      {
        monitors.add((CounterValue)it.next());
      }
    }
    // The users active at the time of the error are summed over the activity array, which may be
    // null.
    int[] u = mm.activity2();
    int totalUsers = 0;
    if (u != null)
    {
      for (int i=0; i<u.length; i++)
      {
        totalUsers += u[i];
      }
    }
    // The time is in whole seconds since the report started.
    int time = (int)((System.currentTimeMillis() - startTime) / 1000);
    int line = error.getLine();
    String message = error.getMessage();
    String toolName = tool == null ? "" : tool.getName();
    String label = mm.machine.getLabel();
    DetailedErrorEntry entry;
    // An error with no tool but with a URL is a failed request; it is written as a
    // FailedRequestEntry and sets hasRequestErrors.
    if (tool == null && url != null)
    {
      hasRequestErrors = true;
      entry = new FailedRequestEntry(time, pageName, line, message, toolName,
          totalUsers, label, monitors, url, id);
    }
    else
    {
      entry = new DetailedErrorEntry(time, pageName, line, message, toolName,
          totalUsers, label, id, monitors);
    }
    // The entry is written even after the manager stops; when no detailed file exists, the open
    // fails with an IOException that is only logged.
    synchronized (this)
    {
      try
      {
        if (detailedReportOutputStream == null)
        {
          detailedReportOutputStream = getDetailedReportOutputStream();
        }
        entry.writeOn(detailedReportOutputStream);
      }
      catch (IOException e)
      {
        AppLogger.logException(e);
      }
    }
    // Only page statistics are skipped once the manager has stopped.
    if (!mm.running) return;
    if (tool == null && url != null)
    {
      // A failed request counts as a no-response hit on its normalized URL, in the slot given by
      // id.
      getPageStatus(id, getReportingURL(url)).data[id].logNoResponse();
    }
  }

  private PageStatusCollection getPageStatus(int id, String url)
  {
    PageStatusCollection status = null;
    // Lookup and creation share one lock, so concurrent sessions never create two collections for
    // one URL or two status objects for one slot.
    synchronized (this) {
      status = pageStatus.get(url);
      if (status == null)
      {
        status = new PageStatusCollection(machineReports.size() * profiles.size());
        pageStatus.put(url, status);
      }
      if (status.data[id] == null) 
      {
        status.data[id] = new FixedPageStatus();
      }
    }
    return status;
  }

  public double getAverageDelay()
  {
    return averageDelay;
  }

  public void mergeAverageDelays(MonkeyReport mr)
  {
    // The merge needs the old weight: 4 delays averaging 100 plus 1 averaging 200 give (400 + 200)
    // / 5 = 120, and only then are the counts added.
    if (mr.delaysCt<=0) return;
    averageDelay = (averageDelay * delaysCt + mr.averageDelay * mr.delaysCt) / (delaysCt + mr.delaysCt);
    delaysSum += mr.delaysSum;
    delaysCt += mr.delaysCt;
  }

  public synchronized long getAverageThinkTime(boolean clear)
  {
    // Integer average, so a sum of 1,000 over 3 gives 333; clearing starts a new sampling
    // interval.
    long avg = thinkTimesCt > 0 ? thinkTimesSum / thinkTimesCt : 0;
    if (clear)
    {
      thinkTimesCt = 0;
      thinkTimesSum = 0;
    }
    return avg;
  }

  public synchronized long getAverageLoadingTime(boolean clear)
  {
    // Same as the think-time average, over full loading times only.
    long avg = loadingTimesCt > 0 ? loadingTimesSum / loadingTimesCt : 0;
    if (clear)
    {
      loadingTimesCt = 0;
      loadingTimesSum = 0;
    }
    return avg;
  }

  @SuppressWarnings("unchecked")
  public int getUsers(int time, int machineId)
  {
    // The cache is built from the detailed report on first use; if the report cannot be read, the
    // lists stay empty and every query returns 0.
    if (users == null)
    {
      int sz = info.getMachineProfilesCount();
      users = new SortableVector[sz];
      for (int i=0; i<sz; i++)
      {
        users[i] = new SortableVector<int[]>();
      }
      Sorter<int[]> sorter = new Sorter<int[]>()
      {
        public int compare(int[] first, int[] second)
        {
          return first[0] - second[0];
        }
      };
      SerializationInput ois = null;
      try
      {
        ois = getDetailedReportInputStream();
        try
        {
          while (true)
          {
            DetailedEntry de = DetailedEntry.readFrom(ois);
            int id = info.getMachineProfileId(de.getMachine());
            if (id >= 0 && id < sz)
            {
              // Pairs are kept sorted by time, with the sorter comparing times only when deciding
              // uniqueness.
              users[id].insertUnique(sorter, new int[] {de.getTime(), de.getUsers()});
            }
          }
        }
        catch (EOFException e)
        {
          // continue
        }
      }
      catch (IOException e)
      {
        AppLogger.logException(e);
      }
      finally
      {
        if (ois != null)
        {
          try
          {
            ois.close();
          }
          catch (IOException e)
          {
            AppLogger.logException(e);
          }
        }
      }
    }
    // A negative machineId sums every machine profile; otherwise only that one is counted.
    int ret = 0;
    for (int i = 0; i < users.length; i++)
    {
      if (machineId >= 0 && i != machineId) continue;
      int imin = -1;
      int imax = users[i].size();
      if (imax == 0) continue;
      // binary search for the time, interpolating between neighbours
      for (;;)
      {
        // Binary search with exclusive bounds: for times 10, 20, 30 with users 4, 8, 12, a query
        // for 25 ends between 20 and 30 and interpolates 8 + 4 * 5 / 10 = 10.
        int idx = (imax + imin) / 2;
        int[] x = (int[])users[i].elementAt(idx);
        if (time == x[0])
        {
          ret += x[1];
          break;
        }
        if (time > x[0])
        {
          imin = idx;
        }
        else
        {
          imax = idx;
        }
        if (imax - imin <= 1)
        {
          // A time before the first sample takes the first count, and a time after the last sample
          // takes the last count.
          if (imax == 0)
          {
            ret += ((int[])users[i].elementAt(imax))[1];
          }
          else if (imax == users[i].size())
          {
            ret += ((int[])users[i].elementAt(imax - 1))[1];
          }
          else
          {
            int[] x0 = (int[])users[i].elementAt(imax - 1);
            int[] x1 = (int[])users[i].elementAt(imax);
            // Two samples at the same time would divide by zero, so the earlier count is used
            // instead.
            if (x0[0] == x1[0])
            {
              ret += x0[1];
            }
            else
            {
              ret += x0[1] + (x1[1] - x0[1]) * (time - x0[0]) / (x1[0] - x0[0]);
            }
          }
          break;
        }
      }
    }
    return ret;
  }

  public Vector<String> getMonitorTitles()
  {
    if (monitorTitles == null)
    {
      // Built once from every value entry's monitors; if the report cannot be read, the list stays
      // empty and the error is ignored.
      monitorTitles = new SortableVector<String>();
      StringSorter sorter = new StringSorter();
      SerializationInput ois = null;
      try
      {
        ois = getDetailedReportInputStream();
        try
        {
          while (true)
          {
            DetailedEntry de = DetailedEntry.readFrom(ois);
            if (de instanceof DetailedValueProvider)
            {
              DetailedValueProvider entry = (DetailedValueProvider)de;
              Iterator<CounterValue> it = entry.getMonitors();
              while (it.hasNext())
              {
                CounterValue cv = (CounterValue)it.next();
                monitorTitles.insertUnique(sorter, cv.getTitle());
              }
            }
          }
        }
        catch (EOFException e)
        {
          // finished
        }
      }
      catch (IOException e) {}
      finally
      {
        try
        {
          if (ois != null)
          {
            ois.close();
          }
        }
        catch (IOException e) {}
        ois = null;
      }
    }
    return monitorTitles;
  }
}
