/*
 * Analyses web server access logs, plain or gzip-compressed, to build traffic reports and browsing
 * paths. For files, startAnalysis first samples each log to find its date span and build an index
 * of (timestamp, byte offset) pairs. It may then ask the user for a date range, and processLogFile
 * replays the entries, merging several logs by timestamp. The replay feeds load, page-hit and
 * address-hit tables, and groups each address's requests into LogPath sequences. Those sequences
 * become BrowserItem trees in the project. For streams, createReport(InputStream[], ...) runs the
 * same replay in one headless pass. The report text goes to the console and, when a Test is set,
 * into summary messages. Fields such as format, first, last, counter, lastLine and the hit tables
 * are shared state across these steps, and finish empties the tables afterwards.
 */
package webtool.path.log;

import com.ellelia.app.App;
import com.ellelia.app.Lock;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowUser;
import com.ellelia.reporting.Test;
import com.ellelia.reporting.TestMessage;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.text.DateFormatSymbols;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.JOptionPane;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.WebtoolConsole;
import webtool.gui.WebtoolLockWatcher;
import webtool.path.BrowserItem;
import webtool.path.PathData;
import webtool.path.PathItem;
import webtool.path.PathManager;
import webtool.path.PathTree;
import webtool.path.PathWalker;
import webtool.path.Task;
import webtool.project.WebProject;
import webtool.site.AuxDataIntArray;
import webtool.site.AuxInteger;
import webtool.site.DynamicItem;
import webtool.site.ScriptItem;
import webtool.site.SiteLookupResult;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebSite;

/**
 * Serves as a ResultWindowUser: the console asks it for its window through createResultWindow,
 * which hands back the current LogReport, and identifies it by the reader object itself.
 */
public class LogFileReader implements ResultWindowUser, LogFileConstants {

    /**
     * Localized labels are looked up once when the class loads; the log-file delay and hits labels
     * also serve as the data keys under which delays and hit counts are stored on BrowserItem
     * nodes.
     */
    private static final String STR_LOG_FILE_DELAY =    WebtoolConstants.get("log.file.delay");
    private static final String STR_LOG_FILE_HITS =     WebtoolConstants.get("log.file.hits");
    private static final String STR_DATES_OUT_BOUNDS =  WebtoolConstants.get("dates.are.out.of");
    private static final String STR_APACHE_COMMON =     WebtoolConstants.get("apache.common");
    private static final String STR_APACHE_COMBINED =   WebtoolConstants.get("apache.combined");
    private static final String STR_OVERVIEW =          WebtoolConstants.get("overview");
    private static final String STR_PATH =              WebtoolConstants.get("path3");
    private static final String STR_EXIT_PAGES =        WebtoolConstants.get("exit.pages");
    private static final String STR_HITS_BY_PAGE =      WebtoolConstants.get("hits.by.page");
    private static final String STR_HITS_BY_ADDRESS =   WebtoolConstants.get("hits.by.address");

    /**
     * Literal markers used for matching and logging; ".html" is the default report extension and
     * ".htf" replaces it in the stream constructor.
     */
    private static final String NL_HTML =               ".html";
    private static final String NL_HTF =                ".htf";
    private static final String NL_FIELDS =             "#Fields:";
    private static final String NL_BAD_DATE =           "bad date: ";
    private static final String NL_ROBOTS_TXT =         "/robots.txt";
    private static final String NL_IIS =                "IIS";
    private static final String NL_PATH_TOO_LONG =      "path too long ";
    private static final String NL_CANNOT_CREATE_WEBITEM = "Cannot create webitem: ";
    private static final String NL_SUMMARY_TYPE =       "summary_type";
    private static final String NL_POSITION =           "position";
    private static final String NL_MM_DD_YYYY =         "MM/dd/yyyy HH:mm";
    private static final String NL_GZ =                 ".gz";

    AnalyzeServerLogTool tool;

    public static final String LOG_FILE_DELAY = STR_LOG_FILE_DELAY;
    public static final String LOG_FILE_HITS = STR_LOG_FILE_HITS;
    /**
     * Durations in milliseconds: MINUTE is 60,000, HOUR is 3,600,000 and DAY is 86,400,000; they
     * set load-report bin widths and range checks.
     */
    public static final long MINUTE = 60000;
    public static final long HOUR = 3600000;
    public static final long DAY = 24 * HOUR;

    /**
     * Entry limit for one pass, taken from the tool or the range dialog; a negative value means no
     * limit, and since the check is ct > maxEntries, a value of 0 still lets one entry through.
     */
    private int maxEntries;

    /**
     * Process-wide switches shared by every reader because they are static: forceReferrers makes
     * initFormat reject logs without referrer fields, and resolveAllPaths makes createPath run
     * each new path through a PathWalker.
     */
    public static boolean forceReferrers = false;
    public static boolean resolveAllPaths = false;
    /**
     * createPath gives up once its nesting counter reaches this value.
     */
    public static int maxPathLength = 40; // Prevents deep recursion errors
    /**
     * Delay cap in milliseconds; initFormat lowers it to 60,000 when a log in the shorter
     * seven-field format is detected, and since the field is static the lower value then holds for
     * later readers too.
     */
    public static int maxDelay =  300000; // 5 min

    String reportExt = NL_HTML;

    /**
     * One parser per input, either a MessageFormat for Apache-style lines or an IISFormat built
     * from a "#Fields:" header; an entry stays null until a line lets initFormat detect the
     * layout.
     */
    Format[] format;
    /**
     * Has two uses: in startAnalysis it is the byte position inside the file being sampled
     * (compared against the file length), and during processing it counts entries, which the
     * report receives through setEntries.
     */
    long counter;
    /**
     * Earliest and latest entry timestamps over all inputs; createReport needs both to be
     * non-null.
     */
    Date first;
    Date last;
    LogReport report;
    /**
     * Distinct LogPath sequences; savePath merges a repeat into its existing element through
     * indexOf and incrementHits, so hits accumulate here across incremental passes.
     */
    Vector allPaths;
    /**
     * Request counts keyed by requested file and by client address, each stored in an AuxInteger;
     * they are created only when the matching report is enabled.
     */
    Hashtable pageHits;
    Hashtable ipHits;
    /**
     * Addresses that requested /robots.txt, each listed once.
     */
    Vector robots;
    String title = null;
    /**
     * One look-ahead line per reader for the timestamp merge in nextLine; skipToStart may preload
     * it with the first line at or after the range start.
     */
    String[] lastLine;

    File[] logFile;
    String[] logFileNames = null;

    WebSite[] sites;

    /**
     * False for the stream constructor; it gates progress-bar updates and the Swing refresh of the
     * path tree.
     */
    boolean allowAWT = true;
    WebtoolLockWatcher watcher = null;
    /**
     * Number of usable inputs reported to LogReport; startAnalysis decrements it for each file
     * that fails to parse.
     */
    int logFilesCount;
    /**
     * Optional receiver for summary messages; when null, message does nothing.
     */
    Test test;

    /**
     * Stream-oriented setup: no File objects are made and sites stay unset, since
     * createReport(InputStream[], ...) supplies the sites and streams, and AWT use is turned off
     * for headless runs.
     */
    public LogFileReader(AnalyzeServerLogTool _tool, String title, String[] logFileNames, Test test) {
        this.tool = _tool;
        this.title = title;
        this.logFileNames = logFileNames;
        this.test = test;
        logFile = null;
        allowAWT = false;
        allPaths = new Vector();
        reportExt = NL_HTF;
        logFilesCount = logFileNames.length;
    }

    /**
     * File-oriented setup for startAnalysis: title stays null so it is built from the file names
     * later, and allowAWT keeps its default of true.
     */
    public LogFileReader(AnalyzeServerLogTool _tool, String[] logs,
                         WebSite[] sites, Test test) {
        this.tool = _tool;
        this.sites = sites;
        this.test = test;
        logFile = new File[logs.length];
        for (int i = 0; i < logs.length; i++) {
            logFile[i] = new File(logs[i]);
        }
        logFilesCount = logs.length;
    }

    /**
     * First phase for files: samples each log to learn its format and its first and last dates,
     * then either shows the range dialog or processes the full span. Returns false when the thread
     * is interrupted, when no file parses, when no last date is found or on any Throwable.
     * Otherwise it returns true, even if the dialog is later cancelled.
     */
    public boolean startAnalysis() {
        allPaths = new Vector();
        Vector[] dates = new Vector[logFile.length];
        format = new Format[logFile.length];

        try {

            int totalSize = 0;
            for (int i = 0; i < logFile.length; i++)
                totalSize += logFile[i].length();
            int total = 0;

            // Marks files whose dates could not be parsed; such files are dropped from the later
            // reading passes.
            boolean[] failed = new boolean[logFile.length];

            for (int i = 0; i < logFile.length; i++) {
                // Reset per file because here counter is the byte offset within the current file,
                // compared against that file's length.
                counter = 0;
                dates[i] = new Vector();
                long sz = logFile[i].length();
                InputStream in = null;
                try {
                    in = getInputStream(logFile[i]);
                    StringBuffer sb = new StringBuffer();
                    int c;
                    // Read past the header lines to the first log entry
                    while ((c = in.read()) >= 0) {
                        counter++;
                        total++;
                        if ((char) c != '\n')
                            sb.append((char) c);
                        else if (sb.length() == 0)
                            ;
                        else if (sb.charAt(0) == '#'){
                            if (sb.toString().startsWith(NL_FIELDS))
                                format[i] = new IISFormat(sb.toString(), this);
                            sb = new StringBuffer();
                        }
                        else
                            break;
                    }

                    // Parsing the first data line also detects the format when none came from a
                    // header; a ParseException marks the whole file as failed in the handler
                    // below.
                    Date date = getDate(i, sb.toString());
                    if (date != null) {
                        if (first == null || first.after(date))
                            first = date;
                    }

                    // Sampling stops 10,000 bytes before the end of the file, and the remainder is
                    // scanned line by line afterwards to find the final entry.
                    long tail = 10000;
                    while (counter < sz - tail) {
                        // After a skip, the position is usually in the middle of a line, so
                        // characters are dropped up to the first newline and only the next
                        // complete line is kept.
                        boolean saving = false;
                        sb = new StringBuffer();
                        while ((c = in.read()) >= 0) {
                            counter++;
                            total++;
                            if ((char) c != '\n') {
                                if (saving)
                                    sb.append((char) c);
                            }
                            else if (saving)
                                break;
                            else
                                saving = true;
                        }
                        // Each sample stores {timestamp in ms, byte offset just past the sampled
                        // line}; skipToStart later jumps to such an offset. Samples whose date
                        // fails to parse are left out without any message.
                        try {
                            dates[i].addElement(new long[]{
                                getDate(i, sb.toString()).getTime(),
                                counter});
                        } catch (ParseException pe) {
                        }
                        // Sampling fills the first tenth of the progress bar, scaled against the
                        // combined size of all files.
                        if (allowAWT)
                            updateWatcher((int)(.1 * total), totalSize);

                        // The step is a thousandth of the file, giving roughly 1,000 samples,
                        // never less than 1 and never past the tail boundary. Example: for a
                        // 5,000,000-byte file with counter at 4,987,000, the bound is 5,000,000 −
                        // 4,987,000 − 10,000 + 1 = 3,001, so the step is 3,001 rather than 5,000
                        // and the loop then ends.
                        long sk = Math.max(1, Math.min(sz - counter - tail + 1,
                            sz / 1000));
                        // skip may move fewer bytes than asked, so the counters advance by the
                        // amount actually skipped.
                        long skip = in.skip(sk);
                        counter += skip;
                        total += skip;
                        // Thread.interrupted also clears the interrupt flag; the finally block
                        // below still closes the stream.
                        if (Thread.interrupted())
                            return false;
                    }

                    // The last line
                    String s = null;
                    // Reads to the end of the file, remembering the last non-blank complete line
                    // in s; s2 holds any text after the final newline.
                    sb = new StringBuffer();
                    while ((c = in.read()) >= 0) {
                        counter++;
                        total++;
                        if ((char) c == '\n') {
                            String s1 = sb.toString().trim();
                            if (s1.length() > 0)
                                s = s1;
                            sb = new StringBuffer();
                        }
                        else
                            sb.append((char) c);
                    }
                    String s2 = sb.toString().trim();
                    date = null;
                    try {
                        // The one-argument getDate detects a format from this line alone, so
                        // format[i] is left unchanged; a failure here is tolerated and falls back
                        // to the last sample.
                        date = getDate(s2.length() > 0 ? s2 : s);
                    } catch (ParseException pe) {
                        // This is a parse where one would expect the possibility
                        // of failure
                        date = null;
                    }
                    if (date == null && dates[i].size() > 0)
                        date = new Date(((long[])dates[i].lastElement())[0]);
                    // date might be still null here

                    if (date != null && (last == null || last.before(date)))
                        last = date;

                    failed[i] = false;
                }
                catch (ParseException pe) {
                    AppLogger.logException(pe);
                    String message = WebtoolConstants.get(
                        "unable.to.parse.compound6",
                        logFile[i].toString());
                    AppLogger.showMessage(message);
                    if (test != null)
                        test.message(message, 1);
                    failed[i] = true;
                }
                finally {
                    if (in != null)
                        in.close();
                }
            }

            // At least one file must have been sampled successfully, and a last date must be
            // known, before any processing starts.
            boolean ok = false;

            for (int i = 0; i < failed.length; i++) {
                if (failed[i] == false) {
                    ok = true;
                    break;
                }
            }

            if (ok == false || last == null)
                return false;

            // Failed files are set to null here so that skipToStart opens only good ones. The
            // title joins the good file names and is cut to 57 characters plus "..." when longer
            // than 60; for example, a 75-character list becomes 60 characters.
            if (title == null) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < logFile.length; i++) {
                    if (failed[i]) {
                        logFile[i] = null;
                        logFilesCount--;
                    }
                    else {
                        if (sb.length() > 0)
                            sb.append(", ");
                        sb.append(logFile[i].getName());
                    }
                }
                if (sb.length() > 60)
                    title = sb.substring(0, 57) + "...";
                else
                    title = sb.toString();
            }
            // With askRange set, processing happens inside the dialog handler, and this method
            // returns true whether or not the user confirms.
            if (tool.askRange) {
                askForRange(dates, null);
                return true;
            }

            maxEntries = tool.maxEntries;
            processLogFile(dates, first.getTime(), last.getTime());
            return true;
        }
        catch (Throwable e) {
            AppLogger.logException(e);
            AppLogger.showMessage(e.getMessage(), 0);
            return false;
        }
    }

    /**
     * Shows the statistics panel and processes the chosen range on OK. An invalid or unparseable
     * range re-opens the dialog with an error message, and this repeats until the input is valid
     * or the user cancels.
     */
    private void askForRange(Vector[] dates, String error) {
        StatisticsPanel p = new StatisticsPanel(
            this, title, first, last, tool.maxEntries, error);
        if (JOptionPane.showConfirmDialog(App.getApp().getConsole(), p, title,
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)
            == JOptionPane.OK_OPTION) {

            try {
                long start = p.getStart().getTime();
                // Adding MINUTE − 1 makes the end cover the whole chosen minute; an end of 10:15
                // becomes 10:15:59.999.
                long end = p.getEnd().getTime() + MINUTE - 1;
                // The range is rejected when it is reversed, when it starts after the last entry
                // or when it ends before the first entry.
                if (end < start || start > last.getTime() || end < first.getTime()) {
                    askForRange(dates, STR_DATES_OUT_BOUNDS);
                }
                else {
                    maxEntries = p.getMaxEntries();
                    processLogFile(dates, start, end);
                }
            }
            catch (ParseException pe) {
                askForRange(dates, pe.getMessage());
            }
        }
    }

    /**
     * Spans under ten days (864,000,000 ms) get per-minute load bins and longer spans get hourly
     * bins; a 3-day range uses MINUTE.
     */
    private long getBinWidth(long duration) {
        if (duration < DAY * 10)
            return MINUTE;
        return HOUR;
    }

    /**
     * Chart date patterns that match the bin widths above, with minutes for short spans and hours
     * for long ones.
     */
    private String getDateFormat(long duration) {
        if (duration < DAY * 10)
            return "M/d H:mm";
        return "MMM d, ha";
    }

    /**
     * Drives the processing passes. In incremental mode each pass reopens the files at the current
     * start, processes entries, shows a partial report and continues from where that pass stopped,
     * until the end of the range is reached. Otherwise one pass covers the range. finish empties
     * the tables in every case.
     */
    private void processLogFile(Vector[] dates, long start, long end) {

        try {
            // Sorts paths by descending hit count.
            Sorter sorter = new Sorter() {
                public int compare(Object a, Object b) {
                    return ((LogPath)b).hits - ((LogPath)a).hits;
                }
            };

            long bin = getBinWidth(end - start);
            report = new LogReport(tool, title, getDateFormat(end - start), allowAWT, null);
            if (tool.createPageHitsReport)
                pageHits = new Hashtable();
            if (tool.createIPHitsReport) {
                ipHits = new Hashtable();
                robots = new Vector();
            }

            // From here on counter counts processed entries, not bytes, and it keeps growing
            // across incremental passes.
            counter = 0;
            do {
                BufferedReader[] br = skipToStart(dates, start);
                long actualEnd;
                try {
                    actualEnd = processLogFile(br, start, end, bin);
                }
                finally {
                    closeReaders(br);
                }

                // The sorted list is rebuilt each pass from allPaths, which keeps accumulating
                // between passes.
                SortableVector sortedPaths = new SortableVector();
                for (Enumeration en = allPaths.elements(); en.hasMoreElements(); )
                    sortedPaths.insert(sorter, en.nextElement());

                // Hit counts are attached to browser items only on the final pass, whether
                // non-incremental or having reached end, when allPaths holds the totals; earlier
                // passes build the trees with zero hits.
                if (tool.createPaths && sites != null)
                    processPaths(sortedPaths,
                        !tool.useIncrementalUpdate || actualEnd >= end);
                showReport(sortedPaths);

                // Thread.interrupted clears the flag as it tests it.
                if (!tool.useIncrementalUpdate || Thread.interrupted())
                    break;
                // The next pass starts at the timestamp where this one stopped, for example after
                // maxEntries was exceeded; entries dated before that are skipped as before start.
                start = actualEnd;

            } while (start < end);
        }
        catch (ParseException pe) {
            AppLogger.logException(pe);
            AppLogger.showMessage(WebtoolConstants.get(
                "unable.to.parse.compound8", title),
                0);
        }
        catch (Throwable e) {
            AppLogger.logException(e);
            AppLogger.showMessage(e.getMessage(), 0);
        }
        finally {
            finish();
        }
    }

    /**
     * Returns end time
     */
    private long processLogFile(
        BufferedReader[] br, long start, long end, long bin) throws ParseException, IOException {

        long ct = 0;
        int bad = 0;
        long lastDate = 0;
        long hits = 0;
        long t0 = 0;
        long entryDate = end;

        LogEntry entry = null;
        String line = null;
        Hashtable paths = new Hashtable();
        StringAndInt si;

        // Reading stops once the merge has no more lines, shown by a null holder or a null line.
        while ((si = nextLine(br)) != null && si.s != null) {
            line = si.s;
            if (line != null && line.length() == 0)
                continue;

            try {
                // A null entry, such as a comment or an entry rejected by isOk, still falls
                // through to the counters at the bottom of the loop.
                entry = parse(si.i, line, paths);
                if (entry != null) {
                    entryDate = entry.date;
                    // Entries before the range are skipped without being counted.
                    if (entryDate < start)
                        continue;
                    // These fill in when the caller gave no known range, as the stream-based
                    // createReport does with start 0.
                    if (first == null)
                        first = new Date(entryDate);
                    if (start == 0)
                        start = entryDate;
                    // An entry past the range end is logged and skipped if it is also later than
                    // the known last date; otherwise the range is finished and the loop stops.
                    // When last is unknown, the loop stops as well.
                    if (entryDate > end) {
                        if (last != null && entryDate > last.getTime())
                            AppLogger.firewall(NL_BAD_DATE + entryDate + " > " + last.getTime());
                        else
                            break;
                        continue;
                    }

                    long theDate = entryDate;
                    long t1 = System.currentTimeMillis();
                    // Progress is updated at most every 500 ms, mapping the position in the time
                    // range onto 20–100% of the bar. Example: in a 100-minute range, an entry 50
                    // minutes in gives 40 + 20 = 60 of 100.
                    if (allowAWT && (t1 - t0) >= 500) {
                        t0 = t1;
                        int total = (int)((end - start)/MINUTE);
                        int now = (int)((theDate - start)/MINUTE);
                        updateWatcher((int)(.8 * now) + (int)(.2 * total), total);
                    }
                    if (maxEntries >= 0 && ct > maxEntries)
                        break;

                    // Entries are counted per bin, with the start rounded down to a multiple of
                    // bin. When the bin changes, the finished bin is emitted and any empty bins in
                    // between are emitted as zero. Example with bin = MINUTE: entries at 10:00:10,
                    // 10:00:40 and 10:03:05 give 10:00 → 2, then 10:01 → 0 and 10:02 → 0, and
                    // 10:03 starts at 1.
                    if (tool.createLoadReport) {
                        long currentDate = bin * (entry.date/bin);
                        if (lastDate != 0 && lastDate != currentDate) {
                            report.addToLoad(lastDate, hits);
                            hits = 1;
                            long diff = (currentDate - lastDate)/bin;
                            if (diff > 1) {
                                for (long l = 1; l < diff; l++)
                                    report.addToLoad(lastDate + bin * l, 0);
                            }
                        }
                        else
                            hits++;
                        lastDate = currentDate;
                    }

                    if (tool.createPageHitsReport) {
                        AuxInteger ai = (AuxInteger)pageHits.get(entry.file);
                        if (ai == null)
                            pageHits.put(entry.file, new AuxInteger(1));
                        else
                            ai.setValue(ai.getValue() + 1);
                    }
                    if (tool.createIPHitsReport) {
                        AuxInteger ai = (AuxInteger)ipHits.get(entry.ip);
                        if (ai == null)
                            ipHits.put(entry.ip, new AuxInteger(1));
                        else
                            ai.setValue(ai.getValue() + 1);
                        if (entry.file.equals(NL_ROBOTS_TXT) && !robots.contains(entry.ip))
                            robots.addElement(entry.ip);
                    }
                }
                // On interrupt, entryDate is set to end so the returned time tells the incremental
                // loop to stop.
                if (Thread.interrupted()) {
                    entryDate = end;
                    break;
                }
                // counter runs across passes while ct only limits this pass.
                counter++;
                ct++;
            }
            catch (ParseException pe) {
                // Up to 10,000 unparseable lines are tolerated; the 10,001st logs its exception
                // and ends the pass.
                if (bad < 10000)
                    bad++;
                else {
                    AppLogger.logException(pe);
                    break;
                }
            }
        }

        // The bin still open at the end of the loop is flushed here.
        if (tool.createLoadReport && lastDate != 0)
            report.addToLoad(lastDate, hits);

        // One notice per pass, in the singular or plural wording.
        if (bad > 0) {
            AppLogger.showMessage(
                bad == 1
                ? WebtoolConstants.get("unable.to.parse.entry")
                : WebtoolConstants.get("unable.to.parse.compound7", Integer.toString(bad)));
        }

        // In the stream case last may still be unset, so the date of the last entry read stands
        // in.
        if (last == null)
            last = new Date(entryDate);

        // Sequences still open per address when the pass ends are saved too; an interrupt here
        // returns end.
        for (Enumeration en = paths.elements(); en.hasMoreElements(); ) {
            savePath((Vector)en.nextElement());
            if (Thread.interrupted())
                return end;
        }

        // Returns the date of the last entry read, or end when interrupted or at the end of the
        // input, so the incremental loop stops.
        return (si == null || si.s == null) ? end : entryDate;
    }

    /**
     * The first input's format stands for all of them when the report's file date pattern is
     * chosen.
     */
    public Format getFormat() {
        return format[0];
    }

    /**
     * Classifies each detected format. A MessageFormat with the seven-field pattern counts as
     * common, any other MessageFormat as combined and an IISFormat as IIS, while null entries are
     * ignored. Example: common plus IIS yields the common label followed by ", IIS". An empty
     * format array yields null.
     */
    public String getFormatDescription() {
        if (format.length == 0)
            return null;

        boolean common = false;
        boolean combined = false;
        boolean iis = false;
        for (int i = 0; i < format.length; i++) {
            if (format[i] instanceof MessageFormat) {
                if (((MessageFormat)format[i]).toPattern().equals(
                    "{0} {1} {2} {3} \"{4}\" {5,number,integer} {6}"))
                    common = true;
                else
                    combined = true;
            }
            else if (format[i] instanceof IISFormat)
                iis = true;
        }

        String s = "";
        if (common)
            s = STR_APACHE_COMMON;
        if (combined) {
            if (common)
                s = WebtoolConstants.get("apache.combined.compound", s);
            else
                s = STR_APACHE_COMBINED;
        }
        StringBuffer sb = new StringBuffer(s);
        if (iis) {
            if (common || combined)
                sb.append(", ");
            sb.append(NL_IIS);
        }
        return sb.toString();
    }

    /**
     * Stores the format detected from the line. For the seven-field format, forceReferrers raises
     * an unchecked IllegalArgumentException, which the ParseException handlers do not catch;
     * otherwise the shared delay cap is lowered to 60,000 ms.
     */
    private void initFormat(int i, String line) throws ParseException {
        format[i] = initFormat(line);
        if (format[i] instanceof MessageFormat) {
            if (((MessageFormat)format[i]).toPattern().equals(
                "{0} {1} {2} {3} \"{4}\" {5,number,integer} {6}")) {
                if (forceReferrers)
                    throw new IllegalArgumentException(WebtoolConstants.get(
                        "no.referrer.information.compound", line));
                maxDelay = 60000;
            }
        }
    }

    /**
     * Returns null for empty lines and '#' comments and an IISFormat for a "#Fields:" header.
     * Otherwise it tries four Apache-style patterns in turn: the nine-field one with quoted
     * arguments 7 and 8, two variants with an extra token {9} after the date or after the first
     * field, and the seven-field pattern. It throws a ParseException if none parses.
     */
    private Format initFormat(String line) throws ParseException {
        if (line == null || line.length() == 0)
            return null;
        if (line.startsWith(NL_FIELDS))
            return new IISFormat(line, this);
        if (line.startsWith("#"))
            return null;
        MessageFormat mf = null;

        for (int n = 0; n < 4; n++) {
            switch (n) {
                default:
                case 0:
                    mf = new MessageFormat("{0} {1} {2} {3} \"{4}\" {5,number,integer} {6} \"{7}\" \"{8}\"");
                    break;
                case 1:
                    mf = new MessageFormat("{0} {1} {2} {3} {9} \"{4}\" {5,number,integer} {6} \"{7}\" \"{8}\"");
                    break;
                case 2:
                    mf = new MessageFormat("{0} {9} {1} {2} {3} \"{4}\" {5,number,integer} {6} \"{7}\" \"{8}\"");
                    break;
                case 3:
                    mf = new MessageFormat("{0} {1} {2} {3} \"{4}\" {5,number,integer} {6}");
                    break;
            }
            // The bracketed timestamp is parsed by a SimpleDateFormat set on argument 3.
            mf.setFormatByArgumentIndex(3, new SimpleDateFormat("[dd/MMM/yyyy:HH:mm:ss z]"));
            if (checkFormat(mf, line))
                return mf;
            if (n >= 3)
                throw new ParseException(WebtoolConstants.get("unable.to.parse.compound5", line), 0);
        }
        return null;
    }

    // This method does a few extra gyrations to guess at the correct format
    // according to locales
    private boolean checkFormat(MessageFormat mf, String line) {
        if (mf == null)
            return false;
        try {
            mf.parse(line);
            return true;
        }
        catch (ParseException pe) {
            Locale[] loc = Locale.getAvailableLocales();
            for (int i = 0; i < loc.length; i++) {
                SimpleDateFormat dateFormat = (SimpleDateFormat)mf.getFormatsByArgumentIndex()[3];
                dateFormat.setDateFormatSymbols(new DateFormatSymbols(loc[i]));
                try {
                    mf.parse(line);
                    return true;
                }
                catch (ParseException pe2) {
                }
            }
        }
        return false;
    }

    /**
     * Detects a format from this line alone without touching format[]; returns null when the line
     * is empty or a comment.
     */
    private Date getDate(String line) throws ParseException {
        Format fmt = initFormat(line);
        if (fmt == null)
            return null;
        if (fmt instanceof MessageFormat)
            return (Date)((MessageFormat)fmt).parse(line)[3];
        else
            return ((IISFormat)fmt).getDate(line);
    }

    /**
     * Detects and stores format[i] on first use. It returns null for a null line, and for a
     * comment or blank line while no format is known. Element 3 of the parsed array is a Date
     * because of the SimpleDateFormat set on argument 3.
     */
    private Date getDate(int i, String line) throws ParseException {
        if (line == null)
            return null;
        if (format[i] == null)
            initFormat(i, line);
        if (format[i] == null)
            return null;
        if (format[i] instanceof MessageFormat)
            return (Date)((MessageFormat)format[i]).parse(line)[3];
        else
            return ((IISFormat)format[i]).getDate(line);
    }

    /**
     * Turns a line into a LogEntry with the detected parser, passing the input index along with
     * the entry.
     */
    private LogEntry parse(int i, String line) throws ParseException {
        if (format[i] instanceof MessageFormat)
            return new LogEntry(((MessageFormat)format[i]).parse(line), this, i);
        else
            return ((IISFormat)format[i]).parse(line, i);
    }

    /**
     * Parses one entry and, when paths are built, appends it to its client address's sequence. A
     * new entry that does not continue the open sequence (isSamePath false) closes it through
     * savePath and starts a fresh one. Returns null for comments and for entries rejected by isOk.
     */
    private LogEntry parse(int i, String line, Hashtable paths) throws ParseException {

        if (format[i] == null)
            initFormat(i, line);

        LogEntry lastEntry;
        try {
            if (line.startsWith("#"))
                return null;
            LogEntry entry = parse(i, line);
            if (!entry.isOk())
                return null;

            if (!tool.createPaths || sites == null)
                return entry;

            Vector path = (Vector)paths.get(entry.ip);
            if (path == null) {
                path = new Vector();
                paths.put(entry.ip, path);
            }
            else if (path.size() > 0) {
                lastEntry = (LogEntry)path.lastElement();
                if (!entry.isSamePath(lastEntry)) {
                    savePath(path);
                    path.removeAllElements();
                }
                else if (lastEntry.file.equals(entry.file)
                         && (entry.code == 304 || entry.size == lastEntry.size)) {
                    // Same file again, either not modified (304) or with the
                    // same data length -> drop the repeated entry
                    path.removeElementAt(path.size() - 1);
                }
                else if (tool.createDelaysReport && sites != null) {
                    // Otherwise the gap to the previous entry feeds the page-delay report when it
                    // is positive.
                    long delay = entry.getDelay();
                    if (delay > 0)
                        report.addToPageDelays(delay);
                }
            }

            // Only entries accepted by checkExt join the path, but every valid entry is returned
            // so that it still counts toward load and hit tables.
            if (entry.checkExt())
                path.addElement(entry);
            return entry;
        }
        catch (ParseException pe) {
            throw pe;
        }
        catch (Throwable th) {
            throw new ParseException(th.getMessage(), 0);
        }
    }

    /**
     * Turns a finished request sequence into a LogPath. The duration data is always recorded, even
     * for single-page paths. One-page paths are kept in allPaths only when saveOnePagePaths is
     * set, and an equal path already in the list gets its hits incremented instead of a duplicate
     * being added.
     */
    private void savePath(Vector path) {
        if (sites == null || path == null || path.size() == 0)
            return;
        LogPath logPath = new LogPath(path);
        if (tool.createPathDurationReport || tool.createUsersReport) {
            long[] dates = logPath.getDates();
            report.addToPathDuration(new long[] {dates[0], dates[1],
                logPath.getRoot().getIp()});
        }
        if (!tool.saveOnePagePaths && path.size() == 1)
            return;
        // indexOf scans the whole list using LogPath equality, so each save costs time in
        // proportion to the number of distinct paths.
        int idx = allPaths.indexOf(logPath);
        if (idx >= 0)
            ((LogPath)allPaths.elementAt(idx)).incrementHits(logPath);
        else
            allPaths.addElement(logPath);
    }

    /**
     * All original HTTP defaults are read before any is changed, so the finally block restores
     * each site's own value even when building the paths throws.
     */
    private void processPaths(Vector sortedPaths, boolean setHits) {

        String[] httpDefault = new String[sites.length];
        for (int i = 0; i < sites.length; i++) {
            httpDefault[i] = sites[i].getSource().getHTTPDefault();
        }

        // Use "*" as the HTTP default while the paths are built;
        // the original settings are restored afterwards
        for (int j = 0; j < sites.length; j++) {
            sites[j].getSource().setHTTPDefault("*");
        }

        try {
            _processPaths(sortedPaths, setHits);
        }
        finally {
            for (int i = 0; i < sites.length; i++) {
                sites[i].getSource().setHTTPDefault(httpDefault[i]);
            }
        }
    }

    /**
     * Builds at most maxPaths of the most-hit paths (negative means all) into BrowserItem trees.
     * Only newly created roots are added to the PathManager, because createPath returns null when
     * a path merges into an existing root. An IOException skips one path, while an interrupt stops
     * the loop.
     */
    private void _processPaths(Vector sortedPaths, boolean setHits) {
        final WebProject project = WebtoolApp.getWebtoolApp().getProject();
        PathManager pathManager = project.getPaths();
        BrowserItem bi;
        boolean unresolved = false;
        int sz = (tool.maxPaths < 0 ? sortedPaths.size()
                  : Math.min(tool.maxPaths, sortedPaths.size()));

        for (int ct = 0; ct < sz; ct++) {
            if (Thread.interrupted())
                break;
            LogPath logPath = (LogPath)sortedPaths.elementAt(ct);

            // Records whether any path is unresolved, which decides between running the PathWalker
            // and refreshing the GUI below.
            if (!unresolved && !logPath.isResolved())
                unresolved = true;

            try {
                bi = createPath(0, pathManager, null, logPath.getRoot(),
                    resolveAllPaths && !logPath.isResolved(),
                    setHits ? logPath.hits : 0);
                if (bi != null)
                    pathManager.add(bi);
            }
            catch (InterruptedException ie) {
                break;
            }
            catch (IOException ie) {
                AppLogger.logException(ie);
            }
        }

        // With resolveAllPaths set and at least one unresolved path, a PathWalker finishes the
        // project's paths; otherwise the site and path trees are refreshed on the Swing thread
        // when AWT use is allowed.
        if (resolveAllPaths && unresolved) {
            PathWalker pw = new PathWalker(project);
            try {
                pw.finish(true);
            }
            catch (InterruptedException e) { }
        }
        else {
            final WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
            if (allowAWT && console != null) {
                SwingUtil.invokeSoonest(new Runnable() {
                    public void run() {
                        console.refreshSiteTree(null);
                        console.showPathTree();
                        PathTree tree = console.getPathTree();
                        if (tree != null)
                            tree.updateUI();
                    }
                });
            }
        }
    }

    /**
     * Recursively turns a LogEntry and its children into BrowserItem nodes below parent, or at the
     * top level when parent is null. A node that already matches gets its hits and delays merged
     * in. Returns the new node, or null when the entry is null, too deep, could not be mapped to
     * an item, merged into an existing node, or is a subitem attached under a parent.
     */
    private BrowserItem createPath(int nested, PathManager pathManager, BrowserItem parent,
                                   LogEntry entry, boolean resolve, int hits) throws IOException, InterruptedException {

        if (entry == null)
            return null;
        if (nested >= maxPathLength) {
            AppLogger.firewall(NL_PATH_TOO_LONG + nested);
            return null;
        }

        boolean setHits = hits > 0;

        // Maps the request onto a site item, creating it when needed; "/" falls back to the site
        // root when no item results.
        WebItem wi = createItemIfNecessary(entry.id, entry.file);
        if (wi == null || wi.getItem() == null) {
            if (entry.file.equals("/"))
                wi = sites[entry.id].getRoot();
            else {
                AppLogger.firewall(NL_CANNOT_CREATE_WEBITEM + entry.file);
                return null;
            }
        }
        StaticItem item = wi.getItem();
        String arg = wi instanceof DynamicItem ? ((DynamicItem)wi).getArg()
                     : null;
        BrowserItem bi = null;
        boolean exists = false;

        // Page entries get their own node; subitem entries, handled in the else branch, are
        // attached as PathItems to the parent's node.
        if (!entry.isSubitem()) {
            // A top-level entry reuses the first existing root that matches the item and argument,
            // adding hits to it.
            if (parent == null) {
                for (Iterator it = pathManager.getRoots(); it.hasNext(); ) {
                    BrowserItem root = (BrowserItem)it.next();
                    if (!PathData.matches(root, item, arg))
                        continue;
                    bi = root;
                    exists = true;
                    if (setHits) {
                        AuxInteger auxHits = (AuxInteger)bi.getData(LOG_FILE_HITS);
                        if (auxHits != null)
                            auxHits.setValue(auxHits.getValue() + hits);
                        else
                            bi.putData(LOG_FILE_HITS, new AuxInteger(hits));
                    }
                    break;
                }
                if (!exists) {
                    bi = new BrowserItem(sites[entry.id].getProject());
                    if (setHits)
                        bi.putData(LOG_FILE_HITS, new AuxInteger(hits));
                    createPathItem(bi, item, arg);
                }
            }
            else {
                // This will only find the same item if it is a child of the
                // same level
                bi = PathData.find(parent, item, arg, false);

                if (bi == null) {
                    bi = new BrowserItem(parent);
                    if (setHits) {
                        bi.putData(LOG_FILE_HITS, new AuxInteger(hits));
                        bi.putData(LOG_FILE_DELAY,
                                   new AuxDataIntArray(entry.getDelays()));
                    }
                    createPathItem(bi, item, arg);
                    // New non-root nodes are flagged as untested, and POST requests are also
                    // flagged as unresolved form tests.
                    bi.putData("UNTESTED", WebItem.PERSISTENT_TRUE);
                    if (entry.isPost())
                        bi.putData("UNRESOLVED_FORMTEST", WebItem.PERSISTENT_TRUE);
                }
                else {
                    if (setHits) {
                        AuxInteger auxHits = (AuxInteger)bi.getData(LOG_FILE_HITS);
                        if (auxHits != null)
                            auxHits.setValue(auxHits.getValue() + hits);
                        else
                            bi.putData(LOG_FILE_HITS, new AuxInteger(hits));
                        // Delay data holds {min, average, max}. The average is weighted by hits,
                        // and auxHits already includes the new hits. Example: 30 earlier hits
                        // averaging 200 ms plus 10 new hits at 400 ms gives (200·30 + 400·10) / 40
                        // = 250 ms.
                        AuxDataIntArray auxDelay = (AuxDataIntArray)bi.getData(LOG_FILE_DELAY);
                        int[] delays;
                        if (auxDelay != null && (delays = auxDelay.getData()) != null) {
                            int delay;
                            if (auxHits != null)
                                delay = (int)((delays[1] * (auxHits.getValue() - hits) + entry.getDelay() * hits) /
                                              auxHits.getValue());
                            else
                                delay = (int)entry.getDelay();

                            int minDelay = Math.min(delays[0],
                                                    (int)entry.getMinDelay());
                            int maxDelay = Math.max(delays[2],
                                                    (int)entry.getMaxDelay());
                            auxDelay.setData(new int[] {minDelay, delay,
                                                        maxDelay});
                        }
                        else
                            bi.putData(LOG_FILE_DELAY,
                                       new AuxDataIntArray(entry.getDelays()));
                    }
                    exists = true;
                }
            }

            if (!exists) {
                // A new node that the PathWalker cannot process is removed again. If the entry has
                // children, its first child takes the entry's place under the entry's parent and
                // is tried one level deeper; otherwise the path ends here.
                if (resolve) {
                    HttpURLConnection.setFollowRedirects(false);
                    PathWalker pw = new PathWalker(bi.getProject());
                    boolean success = pw.processTask(new Task(bi), false);
                    if (!success) {
                        bi.getParent().remove(bi);
                        if (entry.children.size() > 0) {
                            LogEntry newEntry = (LogEntry)entry.children.elementAt(0);
                            LogEntry parentEntry = entry.getParent();
                            if (parentEntry != null) {
                                newEntry.setParent(parentEntry);
                                entry.removeFromParent();
                            }
                            nested++;
                            return createPath(nested, pathManager, parent, newEntry, resolve, hits);
                        }
                        return null;
                    }
                }
            }

            // nested is incremented for every child visited, not once per level, so the nth child
            // is created at nested + n and a wide path can also reach maxPathLength.
            for (Enumeration en = entry.getChildren(); en.hasMoreElements(); ) {
                LogEntry next = (LogEntry)en.nextElement();
                nested++;
                createPath(nested, pathManager, bi, next, resolve, hits);
            }
        }
        else {
            // A subitem with no parent becomes a root node of its own; below a parent, its hits
            // are added to the parent's node and the item is attached there, with any redirect
            // recorded.
            if (parent == null) {
                bi = new BrowserItem(sites[entry.id].getProject());
                if (setHits)
                    bi.putData(LOG_FILE_HITS, new AuxInteger(hits));
                PathItem pi = createPathItem(bi, item, arg);
                if (entry.isRedirect())
                    pi.putRedirect(entry.getRedirect());
            }
            else {
                if (setHits) {
                    AuxInteger auxHits = (AuxInteger)parent.getData(LOG_FILE_HITS);
                    if (auxHits != null)
                        auxHits.setValue(auxHits.getValue() + hits);
                    else
                        parent.putData(LOG_FILE_HITS, new AuxInteger(hits));
                }
                PathItem pi = createPathItem(parent, item, arg);
                if (entry.isRedirect())
                    pi.putRedirect(entry.getRedirect());
            }
        }

        return exists ? null : bi;
    }

    /**
     * Splits the request at the first '?'. The path part is looked up or created under site i's
     * root, flagged when a query is present. With a query, the matching ScriptItem is returned and
     * created if absent; the argument keeps the '?'. Example: "/search?q=x" gives path "/search"
     * and argument "?q=x". Returns null when a query is present but no static item was found.
     */
    public WebItem createItemIfNecessary(int i, String file) throws MalformedURLException, InterruptedException {
        int q = file.indexOf('?');
        String arg = q < 0 ? null : file.substring(q);

        SiteLookupResult slr = new SiteLookupResult(WebtoolApp.getWebtoolApp().getProject());
        slr.createIfNecessary(sites[i].getRoot(), sites[i].getRoot(),
                              q < 0 ? file : file.substring(0, q), q >= 0);
        StaticItem item1 = slr.getItem();
        if (arg == null)
            return item1;
        if (item1 != null) {
            ScriptItem script = item1.lookupScript(arg);
            if (script == null) {
                script = new ScriptItem(item1, arg);
                item1.addScriptItem(script);
            }
            return script;
        }
        else
            return null;
    }

    /**
     * The argument is set only for requests that had a query string.
     */
    private PathItem createPathItem(BrowserItem parent, StaticItem item, String arg) {
        PathItem pi = new PathItem(parent, item);
        if (arg != null)
            pi.setArg(arg);
        return pi;
    }

    /**
     * Reverse lookup of an address; on UnknownHostException the input is returned unchanged.
     */
    public String resolveIPAddress(String ip) {
        try {
            return InetAddress.getByName(ip).getHostName();
        }
        catch (UnknownHostException e) {
            // Ignore
        }
        return ip;
    }

    /**
     * Converts a count table into StringAndInt pairs sorted by descending count; a table that was
     * never created because its report is off yields null.
     */
    private Vector createHitsReport(Hashtable hash) {
        if (hash == null)
            return null;

        SortableVector sv = new SortableVector();
        Sorter sorter = new Sorter() {
            public int compare(Object a, Object b) {
                return ((StringAndInt)b).i - ((StringAndInt)a).i;
            }
        };

        String s;
        for (Enumeration en = hash.keys(); en.hasMoreElements(); ) {
            s = (String)en.nextElement();
            int i = ((AuxInteger)hash.get(s)).getValue();
            sv.insert(sorter, new StringAndInt(s, i));
        }

        return sv;
    }

    /**
     * With a console, the report is fetched from the console's result window on the Swing thread
     * and built, sent to the test and shown there; invokeAndWait blocks until that is done.
     * Without a console the text is only built and passed to message.
     */
    private void showReport(final Vector sortedPaths) {
        final WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
        if (console != null) {
            try {
                SwingUtil.invokeAndWait(new Runnable() {
                    public void run() {
                        report =
                            (LogReport)console.getResultWindow(LogFileReader.this,
                                true);
                        String response = createReport(sortedPaths, null, -1);
                        message(response, report);
                        console.showResults(report);
                    }
                });
            }
            catch (InvocationTargetException ite) {
                AppLogger.logException(ite);
            }
            catch (InterruptedException ie) {
                AppLogger.logException(ie);
            }
        }
        else {
            String response = createReport(sortedPaths, null, -1);
            message(response, null);
        }
    }

    /**
     * Converts the report into test messages. The overview message takes each "key: value" line of
     * the text as an attribute, and a line without ": " becomes a key with an empty value, so
     * "Hits: 50" sets Hits to 50. With a LogReport, further messages follow for each common path
     * (numbered from 1), exit pages, page hits and address hits.
     */
    private void message(String response, LogReport report) {
        if (test == null || response == null)
            return;
        TestMessage message = test.beginMessage(1, "Other");
        message.setAttribute(NL_SUMMARY_TYPE, STR_OVERVIEW);
        StringTokenizer st = new StringTokenizer(response, "\n");
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            int idx = s.indexOf(": ");
            String key = idx < 0 ? s : s.substring(0, idx);
            String value = idx < 0 ? "" : s.substring(idx + 2);
            message.setAttribute(key, value);
        }
        message.end();

        if (report == null)
            return;

        Vector v = report.mostCommonPaths;
        if (v != null && v.size() > 0) {
            int pos = 1;
            for (Iterator it = v.iterator(); it.hasNext(); ) {
                String[] path = (String[])it.next();
                message = test.beginMessage(1, "Other");
                message.setAttribute(NL_SUMMARY_TYPE, STR_PATH);
                message.setAttribute(NL_POSITION, pos);
                for (int i = 0; i < path.length; i++) {
                    message.setAttribute(Integer.toString(i), path[i]);
                }
                message.end();
                pos++;
            }
        }

        v = report.endPages;
        if (v != null && v.size() > 0) {
            message = test.beginMessage(1, "Other");
            message.setAttribute(NL_SUMMARY_TYPE, STR_EXIT_PAGES);
            for (Iterator it = v.iterator(); it.hasNext(); ) {
                String[] data = (String[])it.next();
                message.setAttribute(data[0], data[1]);
            }
            message.end();
        }

        v = report.pageHits;
        if (v != null && v.size() > 0) {
            message = test.beginMessage(1, "Other");
            message.setAttribute(NL_SUMMARY_TYPE, STR_HITS_BY_PAGE);
            for (Iterator it = v.iterator(); it.hasNext(); ) {
                String[] data = (String[])it.next();
                message.setAttribute(data[0], data[1]);
            }
            message.end();
        }

        v = report.ipHits;
        if (v != null && v.size() > 0) {
            message = test.beginMessage(1, "Other");
            message.setAttribute(NL_SUMMARY_TYPE, STR_HITS_BY_ADDRESS);
            for (Iterator it = v.iterator(); it.hasNext(); ) {
                String[] data = (String[])it.next();
                message.setAttribute(data[0], data[1] + ": " + data[2]);
            }
            message.end();
        }
    }

    /**
     * Fills the report with the range, entry count, format description, timeout and input count,
     * then renders it. IIS logs supply their own file date pattern, and others use month/day/year
     * with hours and minutes. first and last must be set before this is called.
     */
    private String createReport(Vector sortedPaths, File outDir, int jobID) {
        report.clearTab();
        report.setFileDateFormat(
            getFormat() instanceof IISFormat
            ? ((IISFormat)getFormat()).getDateFormat() :
            NL_MM_DD_YYYY);
        report.setStartTime(first.getTime());
        report.setEndTime(last.getTime());
        report.setEntries(counter);
        report.setFormat(getFormatDescription());
        report.setTimeout(tool.serverTimeout);
        report.setFilesCount(logFilesCount);
        return report.showReport(tool, sortedPaths,
                                 createHitsReport(pageHits),
                                 createHitsReport(ipHits),
                                 robots, sites != null, outDir, jobID, reportExt);
    }

    /**
     * Empties the per-run tables but keeps the objects and the report, so later calls find empty
     * tables, not null ones.
     */
    void finish() {
        if (ipHits != null)
            ipHits.clear();
        if (pageHits != null)
            pageHits.clear();
        if (allPaths != null)
            allPaths.clear();
        if (robots != null)
            robots.clear();
    }

    public ResultWindow createResultWindow(Console console) {
        return report;
    }

    public Object getResultWindowID() {
        return this;
    }

    /**
     * Opens every file that was not dropped and skips to the offset recorded after the last sample
     * dated before start, searching the samples from the end. When inc is below that offset, lines
     * are read until one dated at or after start, and that line is kept in lastLine so nextLine
     * returns it first. With no earlier sample the offset is 0, and reading starts at the top of
     * the file.
     */
    private BufferedReader[] skipToStart(Vector[] dates, long start) throws IOException {
        BufferedReader[] br = new BufferedReader[logFile.length];
        for (int j = 0; j < logFile.length; j++) {
            if (logFile[j] != null) {
                InputStream in = getInputStream(logFile[j]);
                long skip = 0;
                for (int i = dates[j].size() - 1; i >= 0; i--) {
                    long[] l = (long[])dates[j].elementAt(i);
                    if (l[0] < start) {
                        skip = l[1];
                        break;
                    }
                }
                in.skip(skip);
                br[j] = new BufferedReader(new InputStreamReader(in));

                // inc is the file length times 1,000 divided by the span from first to last in
                // milliseconds, and is at least 1.
                long inc = Math.max(1, (long)((double)(1000 * logFile[j].length())/
                                              ((double)(last.getTime() - first.getTime()))));
                if (inc < skip) {
                    long ct = 0;
                    String line;
                    while ((line = br[j].readLine()) != null) {
                        if (ct % inc == 0) {
                            try {
                                long curr = getDate(j, line).getTime();
                                if (curr >= start) {
                                    if (lastLine == null)
                                        lastLine = new String[logFile.length];
                                    lastLine[j] = line;
                                    break;
                                }
                                if (start - curr < 5*MINUTE)
                                    inc = 1;
                            }
                            catch (ParseException pe) { }
                        }
                    }
                }
            }
        }
        return br;
    }

    /**
     * Merges several logs by timestamp: each reader keeps one buffered line in lastLine, and the
     * earliest one is returned with its file index. A single reader with no buffered line
     * bypasses this and returns every raw line, blank and comment lines included.
     */
    private StringAndInt nextLine(BufferedReader[] readers) throws IOException {
        // With a single reader and nothing buffered, the raw line is returned together with index
        // 0.
        if (readers.length == 1 && (lastLine == null || lastLine[0] == null))
            return new StringAndInt(readers[0].readLine(), 0);

        if (lastLine == null)
            lastLine = new String[readers.length];

        long earliest = Long.MAX_VALUE;
        int idx = -1;
        for (int i = 0; i < readers.length; i++) {
            if (readers[i] == null)
                continue;
            // Refills this reader's look-ahead. While its format is still unknown, lines are read
            // until one lets initFormat detect a layout, ignoring lines that fail to parse.
            if (lastLine[i] == null) {
                lastLine[i] = readers[i].readLine();
                if (format[i] == null) {
                    while (lastLine[i] != null) {
                        try {
                            initFormat(i, lastLine[i]);
                        }
                        catch (ParseException pe) { }
                        if (format[i] != null)
                            break;
                        lastLine[i] = readers[i].readLine();
                    }
                }
            }
            if (lastLine[i] != null) {
                try {
                    Date date = getDate(i, lastLine[i]);
                    if (date != null) {
                        long l = date.getTime();
                        // The comparison is strict, so among equal timestamps the reader with the
                        // lowest index is chosen.
                        if (earliest > l){
                            earliest = l;
                            idx = i;
                        }
                    }
                }
                catch (ParseException pe) {
                    // An unparseable line is dropped and i is stepped back, so the same reader is
                    // refilled and tested again in the next iteration.
                    lastLine[i] = null;
                    i--;
                }
            }
        }

        // No reader has a dated line left, which ends the calling loop.
        if (idx < 0)
            return null;

        StringAndInt ret = new StringAndInt(new String(lastLine[idx]), idx);
        // Clearing the buffer makes the next call read the following line from that reader.
        lastLine[idx] = null;
        return ret;
    }

    /**
     * Closes every reader slot through FileUtil, including the slots of files that were dropped.
     */
    private void closeReaders(BufferedReader[] br) {
        for (int i = 0; i < br.length; i++)
            FileUtil.close(br[i]);
    }

    /**
     * Chooses gzip decompression only by the ".gz" file-name suffix.
     */
    InputStream getInputStream(File file) throws IOException {
        if (file.getName().endsWith(NL_GZ))
            return new GZIPInputStream(new FileInputStream(file));
        else
            return new FileInputStream(file);
    }

    /**
     * Its meaning depends on the phase: bytes read while sampling, and entries processed
     * afterwards.
     */
    public long getCounterValue() {
        return counter;
    }

    /**
     * Covers the whole input; a start of 0 makes the processing loop take the first entry's date
     * as the start.
     */
    public String createReport(InputStream[] in, WebSite[] sites, File outDir,
                               int jobID) throws IOException, ParseException {
        return createReport(in, sites, outDir, jobID, 0, Long.MAX_VALUE);
    }

    /**
     * Headless single-pass analysis of streams. Formats are detected lazily from the lines, the
     * load uses one-minute bins, and paths are built with hits set. Returns the report text, or
     * null when no input is given, and finish runs even on failure.
     */
    public String createReport(InputStream[] in, WebSite[] sites, File outDir,
                               int jobID, long start, long end) throws
        IOException, ParseException {

        this.sites = sites;
        if (in == null || in.length == 0)
            return null;

        format = new Format[in.length];

        if (outDir != null)
            outDir.mkdirs();
        maxEntries = tool.maxEntries;
        // The report is created before the range is known, so it starts with the minute-level
        // pattern and gets the matching one below once first and last are set.
        report = new LogReport(tool, title, "M/d H:mm", allowAWT, outDir);
        try {
            if (tool.createPageHitsReport)
                pageHits = new Hashtable();
            if (tool.createIPHitsReport) {
                ipHits = new Hashtable();
                robots = new Vector();
            }

            counter = 0;
            BufferedReader[] br = new BufferedReader[in.length];
            for (int i = 0; i < in.length; i++) {
                br[i] = new BufferedReader(new InputStreamReader(in[i]));
            }

            try {
                processLogFile(br, start, end, MINUTE);
            }
            finally {
                closeReaders(br);
            }
            report.setDateFormat(
                getDateFormat(last.getTime() - first.getTime()));

            Sorter sorter = new Sorter() {
                public int compare(Object a, Object b) {
                    return ((LogPath)b).hits - ((LogPath)a).hits;
                }
            };

            SortableVector sortedPaths = new SortableVector();
            for (Enumeration en = allPaths.elements(); en.hasMoreElements(); )
                sortedPaths.insert(sorter, en.nextElement());

            if (tool.createPaths && sites != null)
                processPaths(sortedPaths, true);

            return createReport(sortedPaths, outDir, jobID);
        }
        finally {
            finish();
        }
    }

    /**
     * Finds the progress watcher through the application lock on first use; without a lock the
     * update does nothing.
     */
    void updateWatcher(int val, int max) {
        if (watcher == null) {
            Lock lock = WebtoolApp.getWebtoolApp().getLock();
            if (lock != null)
                watcher = (WebtoolLockWatcher)lock.getWatcher();
        }
        if (watcher != null)
            watcher.setProgressBar(val, max);
    }
}
