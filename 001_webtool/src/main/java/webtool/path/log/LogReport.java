/*
 * Holds the results of a server log analysis and shows them either as Swing tabs or as HTML,
 * depending on allowAWT. A caller fills the raw vectors through the constructor and the addTo*
 * methods, then calls a showReport overload. Its show* steps derive arrays such as serverHits,
 * durations and users, and each step either adds a tab or returns an HTML fragment or graph title.
 * getHTMLReport joins those strings into an index page, with the sections either inline or in
 * separate files. writeExternal and readExternal save the derived results in a versioned stream,
 * so a saved report can be shown again without the raw data.
 */
package webtool.path.log;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.HitsHistogram;
import com.ellelia.gui.PopupUtil;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.TableResultWindow;
import com.ellelia.gui.TreeResultWindow;
import com.ellelia.swing.DecoratedSortableTableHeader;
import com.ellelia.swing.TreeUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyPlugIn;
import webtool.project.WebProject;
import webtool.tfm.TempFile;

/**
 * The window's content is the tab pane built by init; with allowAWT false there is no tab pane,
 * and the show* methods return HTML fragments or graph titles instead of adding tabs.
 */
public class LogReport extends ResultWindow {
	/**
	 * Localized labels are looked up once when the class loads and are used as tab titles, table
	 * column headers and summary row labels.
	 */
	private static final String STR_LOG_ANALYSIS = WebtoolConstants.get("log.analysis"); //$NON-NLS-1$
	private static final String STR_EXIT_PAGES = WebtoolConstants.get("exit.pages"); //$NON-NLS-1$
	private static final String STR_PAGE = WebtoolConstants.get("page2"); //$NON-NLS-1$
	private static final String STR_HITS = WebtoolConstants.get("hits"); //$NON-NLS-1$
	private static final String STR_MOST_COMMON_PATHS = WebtoolConstants.get("most.common.paths"); //$NON-NLS-1$
	private static final String STR_PATHS = WebtoolConstants.get("paths"); //$NON-NLS-1$
	private static final String STR_TIME = WebtoolConstants.get("time2"); //$NON-NLS-1$
	private static final String STR_HITS_PER_MINUTE = WebtoolConstants.get("hits.per.minute"); //$NON-NLS-1$
	private static final String STR_HITS_PER_HOUR = WebtoolConstants.get("hits.per.hour"); //$NON-NLS-1$
	private static final String STR_HITS_DISTRIBUTION = WebtoolConstants.get("hits.distribution"); //$NON-NLS-1$
	private static final String STR_HITS_BY_PAGE = WebtoolConstants.get("hits.by.page"); //$NON-NLS-1$
	private static final String STR_HITS_BY_ADDRESS = WebtoolConstants.get("hits.by.address"); //$NON-NLS-1$
	private static final String STR_ADDRESS = WebtoolConstants.get("address"); //$NON-NLS-1$
	private static final String STR_COMMENTS = WebtoolConstants.get("comments"); //$NON-NLS-1$
	private static final String STR_RESOLVE_ADDRESS = WebtoolConstants.get("resolve.address"); //$NON-NLS-1$
	private static final String STR_CONCURRENT_USERS = WebtoolConstants.get("concurrent.users"); //$NON-NLS-1$
	private static final String STR_NUMBER_PATHS = WebtoolConstants.get("number.of.paths"); //$NON-NLS-1$
	private static final String STR_DURATION_SECONDS = WebtoolConstants.get("duration.seconds"); //$NON-NLS-1$
	private static final String STR_PATHS_DURATION = WebtoolConstants.get("paths.duration"); //$NON-NLS-1$
	private static final String STR_NUMBER_PAGES = WebtoolConstants.get("number.of.pages"); //$NON-NLS-1$
	private static final String STR_DELAY_SECONDS = WebtoolConstants.get("delay.seconds"); //$NON-NLS-1$
	private static final String STR_PAGE_DELAYS = WebtoolConstants.get("page.delays"); //$NON-NLS-1$
	private static final String STR_VIEW_REPORT = WebtoolConstants.get("view.report"); //$NON-NLS-1$
	private static final String STR_SUMMARY = WebtoolConstants.get("summary2"); //$NON-NLS-1$
	private static final String STR_MOST_COMMON_PATH = WebtoolConstants.get("most.common.path"); //$NON-NLS-1$
	private static final String STR_MOST_COMMON_EXIT = WebtoolConstants.get("most.common.exit.page"); //$NON-NLS-1$
	private static final String STR_MOST_COMMONLY_ACCESSED = WebtoolConstants.get("most.commonly.accessed.page"); //$NON-NLS-1$
	private static final String STR_MOST_COMMON_IP = WebtoolConstants.get("most.common.ip.address"); //$NON-NLS-1$
	private static final String STR_NUMBER_LOG_FILES = WebtoolConstants.get("number.of.log.files"); //$NON-NLS-1$
	private static final String STR_LOG_FILE_FORMAT = WebtoolConstants.get("log.file.format"); //$NON-NLS-1$
	private static final String STR_START_DATE = WebtoolConstants.get("start.date"); //$NON-NLS-1$
	private static final String STR_END_DATE = WebtoolConstants.get("end.date"); //$NON-NLS-1$
	private static final String STR_TOTAL_NUMBER_ENTRIES = WebtoolConstants.get("total.number.of.entries"); //$NON-NLS-1$
	private static final String STR_TOTAL_NUMBER_UNIQUE = WebtoolConstants.get("total.number.of.unique"); //$NON-NLS-1$
	private static final String STR_TOTAL_NUMBER_UNIQUE2 = WebtoolConstants.get("total.number.of.unique2"); //$NON-NLS-1$
	private static final String STR_TOTAL_NUMBER_PATHS = WebtoolConstants.get("total.number.of.paths"); //$NON-NLS-1$
	private static final String STR_AVERAGE_THINK_TIME = WebtoolConstants.get("average.think.time"); //$NON-NLS-1$
	private static final String STR_SECONDS = WebtoolConstants.get("seconds"); //$NON-NLS-1$
	private static final String STR_AVERAGE_PATH_LENGTH = WebtoolConstants.get("average.path.length"); //$NON-NLS-1$
	private static final String STR_PAGES = WebtoolConstants.get("pages"); //$NON-NLS-1$
	private static final String STR_MIN = WebtoolConstants.get("min2"); //$NON-NLS-1$
	private static final String STR_AVG = WebtoolConstants.get("avg"); //$NON-NLS-1$
	private static final String STR_MAX = WebtoolConstants.get("max"); //$NON-NLS-1$
	private static final String STR_NUMBER_CONCURRENT_USERS = WebtoolConstants.get("number.of.concurrent.users"); //$NON-NLS-1$
	private static final String STR_NUMBER_CONCURRENT_USERS2 = WebtoolConstants.get("number.of.concurrent.users2"); //$NON-NLS-1$
	private static final String STR_MIN2 = WebtoolConstants.get("min3"); //$NON-NLS-1$
	private static final String STR_MIN_AVG_MAX = WebtoolConstants.get("min.avg.max"); //$NON-NLS-1$
	private static final String STR_NUMBER_CONCURRENT_USERS3 = WebtoolConstants.get("number.of.concurrent.users3"); //$NON-NLS-1$
	private static final String STR_MIN3 = WebtoolConstants.get("min"); //$NON-NLS-1$
	/**
	 * The NL_ constants are fixed literals rather than translated text: date patterns, the class
	 * name that readFrom accepts, icon and file base names, anchor names and HTML fragments.
	 */
	private static final String NL_M_D_H = "M/d H:mm";
	private static final String NL_MMM_D_HA = "MMM d, ha";
	/**
	 * readFrom compares the class name read from a stream against this value and rejects any other
	 * name with ClassNotFoundException.
	 */
	private static final String NL_WEBTOOL_PATH_LOG = "webtool.path.log.LogReport";
	private static final String NL_TR_BGCOLOR = "<TR BGCOLOR=";
	private static final String NL_EEEEEE = "#eeeeee";
	private static final String NL_CECECE = "#cecece";
	private static final String NL_TD = "><TD>";
	private static final String NL_PRE = "<PRE>";
	private static final String NL_PRE2 = "</PRE>\n";
	private static final String NL_TD_TD_VALIGN = "</TD><TD VALIGN=TOP>";
	private static final String NL_TD_TR = "</TD></TR>\n";
	private static final String NL_TABLE_P = "</TABLE><P>\n";
	private static final String NL_ROBOT = "robot";
	private static final String NL_TIME = "Time";
	private static final String NL_RPT = ".rpt";
	/**
	 * Icon names used by the path tree renderer: the two directory icons for the root row,
	 * expanded and collapsed, and the item icon for every other row.
	 */
	private static final String NL_WEBDIR_EXP = "webdir_exp";
	private static final String NL_WEBDIR = "webdir";
	private static final String NL_WEBITEM = "webitem";
	private static final String NL_LOG_FILE_ANALYSIS = "Log File Analysis report";
	private static final String NL_HTML = ".html";
	private static final String NL_INDEX = "index";
	private static final String NL_HTML_HEAD_TITLE = "<HTML><HEAD><TITLE>";
	private static final String NL_TITLE_HEAD_BODY = "</TITLE></HEAD><BODY>\n";
	private static final String NL_ID = "<!-- ID:";
	private static final String NL_TABLE_WIDTH_100 = "<TABLE WIDTH=\"100%\"><TR BGCOLOR=#bedede><TH><FONT size=+1>";
	private static final String NL_FONT_TH_TR = "</FONT></TH></TR></TABLE>\n";
	private static final String NL_PATHS = "paths";
	private static final String NL_MOST_COMMON_PATHS = "Most Common Paths";
	private static final String NL_P_HREF_PATHS = "<P><A HREF=#paths>";
	private static final String NL_BR = "</A><BR>\n";
	/**
	 * Used only when sections go to separate files named from these bases plus the extension; the
	 * compound message written after it is given the extension so the link can name that file.
	 */
	private static final String NL_P_HREF_PATHS2 = "<P><A HREF=paths";
	private static final String NL_I = "<I>";
	private static final String NL_I2 = "</I>";
	private static final String NL_BR2 = "<BR>";
	private static final String NL_NBSP_NBSP_NBSP = "&nbsp;&nbsp;&nbsp;&nbsp;";
	private static final String NL_NOBR = "<NOBR>";
	private static final String NL_NOBR_BR = "</NOBR><BR>\n";
	private static final String NL_EXIT_PAGES = "exit_pages";
	private static final String NL_EXIT_PAGES2 = "Exit Pages";
	private static final String NL_P_HREF_EXIT_PAGES = "<P><A HREF=#exit_pages>";
	private static final String NL_P_HREF_EXIT_PAGES2 = "<P><A HREF=exit_pages";
	private static final String NL_I_BR = "</I><BR>";
	private static final String NL_BR3 = "<BR>\n";
	private static final String NL_PAGE_HITS = "page_hits";
	private static final String NL_HITS_BY_PAGE = "Hits by Page";
	private static final String NL_P_HREF_PAGE_HITS = "<P><A HREF=#page_hits>";
	private static final String NL_P_HREF_PAGE_HITS2 = "<P><A HREF=page_hits";
	private static final String NL_IP_HITS = "ip_hits";
	private static final String NL_HITS_BY_ADDRESS = "Hits by Address";
	private static final String NL_P_HREF_IP_HITS = "<P><A HREF=#ip_hits>";
	private static final String NL_P_HREF_IP_HITS2 = "<P><A HREF=ip_hits";
	private static final String NL_P = "<P>\n";
	private static final String NL_GIF = ".gif";
	private static final String NL_NAME = "<A NAME=";
	private static final String NL_A_TAG = "></A>";
	private static final String NL_IMG_SRC = "<IMG SRC=\"";
	private static final String NL_GIF_BR = ".gif\"><BR>\n";
	/**
	 * These anchors match the "#paths", "#exit_pages", "#page_hits" and "#ip_hits" links written
	 * at the top of a one-page report.
	 */
	private static final String NL_NAME_PATHS = "<A NAME=paths></A>\n";
	private static final String NL_NAME_EXIT_PAGES = "<A NAME=exit_pages></A>\n";
	private static final String NL_NAME_PAGE_HITS = "<A NAME=page_hits></A>\n";
	private static final String NL_NAME_IP_HITS = "<A NAME=ip_hits></A>\n";
	private static final String NL_BODY_HTML = "</BODY></HTML>\n";
	private static final String NL_TABLE_WIDTH_1002 = "<TABLE WIDTH=\"100%\"><TR BGCOLOR=#D2D2D2>";
	private static final String NL_TH_COLSPAN_4 = "<TH COLSPAN=4><FONT size=+1>";
	private static final String NL_FONT_TH_TR2 = "</FONT></TH></TR>\n";
	private static final String NL_TABLE_BR = "</TABLE><BR>\n";
	private static final String NL_TITLE_HEAD_BODY2 = "</TITLE></HEAD><BODY>";
	private static final String NL_TABLE_WIDTH_1003 = "<TABLE WIDTH=100% CELLSCPACING=1 BGCOLOR=#bedede>";
	private static final String NL_TR_TH = "<TR><TH>";
	private static final String NL_TH_TR_TABLE = "</TH></TR></TABLE><BR>";
	private static final String NL_TR = "<TR>";
	private static final String NL_ALIGN_RIGHT = " ALIGN=RIGHT";
	private static final String NL_COLSPAN = " COLSPAN=";
	private static final String NL_BGCOLOR = " BGCOLOR=";
	private static final String NL_TH = "<TH";
	private static final String NL_TD2 = "<TD";
	private static final String NL_HREF = "<A HREF=#";
	private static final String NL_A_TAG2 = "</A>";
	private static final String NL_TH2 = "</TH>";
	private static final String NL_TD3 = "</TD>";
	private static final String NL_TR2 = "</TR>";
	private static final String NL_BR_TABLE_BORDER = "<BR><TABLE border=0 cellpadding=0 cellspacing=0 width=100%>";
	private static final String NL_TR_TD_ALIGN = "<TR><TD align=right><FONT size=-1><A href=#top>top</A>";
	private static final String NL_FONT_TD_TR = "</FONT></TD></TR></TABLE>";
	private static final String NL_TABLE_BGCOLOR_D2D2D2 = "<TABLE bgcolor=#D2D2D2 border=1 cellpadding=0 cellspacing=0 width=100%>";
	private static final String NL_TR_TD_ALIGN2 = "<TR><TD align=center><FONT size=+1><B>";
	private static final String NL_B_FONT_TD = "</B></FONT></TD></TR></TABLE><BR>\n";
	private static final String NL_TABLE_WIDTH_1004 = "<TABLE WIDTH=\"100%\" CELLSPACING=1>\n";
	private static final String NL_TR_BGCOLOR_D2D2D2 = "<TR BGCOLOR=#D2D2D2>\n";
	private static final String NL_TH3 = "<TH>";
	private static final String NL_TH4 = "</TH>\n";
	private static final String NL_TR3 = "</TR>\n";
	private static final String NL_TD4 = "<TD>";
	private static final String NL_TD5 = "</TD>\n";
	private static final String NL_TABLE_WIDTH_1005 = "<TABLE WIDTH=100% BORDER=1 CELLPADDING=0 CELLSPACING=0>";
	private static final String NL_TR_TD_ALIGN3 = "<TR><TD ALIGN=CENTER>";
	private static final String NL_TD_TD_ALIGN = "</TD><TD ALIGN=CENTER>";
	private static final String NL_TD_TR_TABLE = "</TD></TR></TABLE>";
	
	/**
	 * Written first by writeExternal. readExternal accepts versions 1 to 4 and reads the fields
	 * added by newer versions before the fields shared with older ones.
	 */
	public static final int VERSION = 4;
	/**
	 * Besides being date patterns, HOURS and DAYS act as a two-way switch. A dateFormat equal to
	 * HOURS means per-minute hit data; anything else means per-hour data. Only that choice is
	 * saved, as isHours, so any other pattern is reloaded as DAYS.
	 */
	public static final String HOURS = NL_M_D_H;
	public static final String DAYS = NL_MMM_D_HA;

	/**
	 * These are static, so they are shared by every report. maxRows caps the rows kept for exit
	 * pages, page hits and address hits; maxPaths caps how many paths mostCommonPaths keeps.
	 */
	public static int maxRows = 100;
	public static int maxPaths = 20;

	/**
	 * Default for timeout, counted in minutes: getConcurrentUsers adds it to a path's last bin
	 * index, and each bin is sixty seconds wide.
	 */
	private final static int DEFAULT_TIMEOUT = 15;

	/**
	 * Created only by init, so it stays null when the report was built with allowAWT false.
	 */
	JTabbedPane tabPane;
	/**
	 * A single popup listener is attached to the tab pane, the tables, the path tree and the
	 * summary area, so that every tab offers the same menu.
	 */
	MouseListener mouseListener;
	/**
	 * Chooses what each show* method produces. true adds Swing tabs; false makes them return HTML
	 * or graph titles. The no-argument getHTMLReport turns it off for the length of the call.
	 */
	boolean allowAWT = true;
	/**
	 * Handed to every HitsHistogram. The no-argument getHTMLReport points it at the temporary
	 * report's folder and restores it afterwards.
	 */
	File outDir = null;

	String dateFormat, title;
	/**
	 * Rows ready for display, all saved by writeExternal. mostCommonPaths holds String[] paths
	 * whose first page carries a " [hits]" tag. endPages and pageHits hold {page, hits}, ipHits
	 * holds {address, hits, comment}, and load holds long[] {time, hits}.
	 */
	Vector mostCommonPaths = null, endPages = null, pageHits = null, ipHits = null, load = null;
	/**
	 * A value of -1 means the figure was never computed; getReportSummary prints only values above
	 * zero.
	 */
	int totalPaths = -1, totalPages = -1, totalIPs = -1;
	/**
	 * Average delay between pages in seconds, taken from the 2-second delay histogram by
	 * showPageDelaysHistogram; it is computed only while it is still negative.
	 */
	long thinkTime = -1;
	/**
	 * Mean number of pages per path over every sorted path, including paths beyond maxPaths.
	 */
	double pathLength = -1;
	/**
	 * Each array is {min, avg, max} as returned by getLimits, for hits, concurrent users and users
	 * counted with timeout; a null array hides its summary row.
	 */
	long[] serverHits= null, concurrentUsers = null, usersWithDelay = null;
	/**
	 * Histogram counts. delays[i] counts page delays that round to i*2 seconds, and durations[i]
	 * counts paths whose length rounds to i*5 seconds.
	 */
	int[] delays = null, durations = null;
	/**
	 * Series of long[] {time, users} per minute bin, without and with the timeout. Once set, they
	 * are reused rather than recomputed from pathDuration.
	 */
	Vector users = null, users2 = null;
	/**
	 * Raw data: long[] {start, end, key} per path, and long[] {delay} per page. writeExternal
	 * never writes them; they are read back only from streams older than version 3.
	 */
	transient Vector pathDuration = null, pageDelays = null;
	
	/**
	 * Figures about the log input that appear only in the summary; zero or negative values are
	 * left out of it.
	 */
	long startTime = -1, endTime = -1;
	long entries = -1;
	String format = null;
	int timeout = DEFAULT_TIMEOUT;
	int filesCount = -1;

	/**
	 * SimpleDateFormat pattern used to print startTime and endTime; when it is null, neither date
	 * is printed.
	 */
	String fileDateFormat = null;

	/**
	 * Used by readFrom. No raw vector is allocated here, so addToLoad, addToPathDuration and
	 * addToPageDelays must not be called on a report built this way.
	 */
	public LogReport(boolean allowAWT) {
		super(STR_LOG_ANALYSIS);
		showClearMenuItem(false);
		this.allowAWT = allowAWT;
		if(allowAWT) init();
	}
	
	/**
	 * Allocates only the raw vectors for the reports the tool asks for. pathDuration feeds both
	 * the duration histogram and the concurrent user counts, so either flag creates it. An addTo*
	 * call for a report that was not requested has no vector to add to.
	 */
	public LogReport(AnalyzeServerLogTool tool, String title, String dateFormat, boolean allowAWT, File outDir) {
		super(WebtoolConstants.get("log.analysis.compound", title)); //$NON-NLS-1$
		showClearMenuItem(false);
		this.title = title;
		this.dateFormat = dateFormat;
		this.allowAWT = allowAWT;
		this.outDir = outDir;
		if(tool.createLoadReport) load = new Vector();
		if(tool.createPathDurationReport || tool.createUsersReport) pathDuration = new Vector();
		if(tool.createDelaysReport) pageDelays = new Vector();
		if(allowAWT) init();
	}
	
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getTitle() {return title;}
	public int getTotalPaths() {return totalPaths;}
	public int getTotalPages() {return totalPages;}
	public int getTotalIPs() {return totalIPs;}
	public long getAverageThinkTime() {return thinkTime;}
	public double getAveragePathLength() {return pathLength;}
	public long[] getServerHits() {return serverHits;}
	public long[] getUsers() {return concurrentUsers;}
	public long[] getUsers2() {return usersWithDelay;}

	/**
	 * Shows every stored section again, for example after readFrom. Each show* returns at once
	 * when its data is absent. showSummary runs last because it reads the values the earlier steps
	 * compute and puts its tab first.
	 */
	public void showReport(AnalyzeServerLogTool tool) {
		showEndPages();
		showPathTree();
		showPageHits();
		showIPHits();
		showHitsHistogram();
		showUsersCount(tool);
		showUsersCount2(tool);
		showPathDurationHistogram();
		showPageDelaysHistogram();
		showSummary();
	}

	/**
	 * Batch form. Each section runs only when its tool flag is set, and path-based sections also
	 * need hasProj. paths[0] holds the exit-page HTML and paths[1] the path table. HTML goes to
	 * dir only when dir is non-null, and an IOException from writing it is logged and put before
	 * the text summary instead of being thrown.
	 */
	public String showReport(AnalyzeServerLogTool tool, Vector sortedPaths, Vector pageHitsReport, Vector ipHitsReport, Vector robots,
		boolean hasProj, File dir, int jobID, String ext) {
		// showMostCommonPaths empties sortedPaths before it returns, so the caller cannot read it
		// again afterwards.
		String[] paths = tool.createPaths && hasProj? showMostCommonPaths(sortedPaths) : null;
		String pageHitsTable = tool.createPageHitsReport? showPageHits(pageHitsReport) : null;
		String ipHitsTable = tool.createIPHitsReport? showIPHits(ipHitsReport, robots) : null;
		String hits = tool.createLoadReport? showHitsHistogram() : null;
		String usersCount = tool.createUsersReport && hasProj? showUsersCount(tool) : null;
		String usersCount2 = tool.createUsersReport && hasProj? showUsersCount2(tool) : null;
		String duration = tool.createPathDurationReport && hasProj? showPathDurationHistogram() : null;
		String delay = tool.createDelaysReport && hasProj? showPageDelaysHistogram() : null;
		// Runs after the graphs so that serverHits, concurrentUsers, usersWithDelay and thinkTime
		// are already set; with allowAWT false it does nothing.
		showSummary();
		StringBuffer sb = new StringBuffer();
		if(dir != null) {
			try {
				getHTMLReport(dir, null, jobID, ext, paths, pageHitsTable, ipHitsTable, hits, usersCount, usersCount2, duration, delay);
			} catch(IOException ex) {
				AppLogger.logException(ex);
				sb.append("\n" + ex.toString() + "\n");
			}
		}
		// The returned text is always the plain summary, with any HTML write error placed before
		// it.
		sb.append(getReportSummary(false));
		return sb.toString();
	}

	/**
	 * Empties the data before the window closes, so a closed report keeps no rows or raw samples.
	 */
	public void close() {
		clear();
		super.close();
	}

	/**
	 * The order of writes mirrors readExternal: first the fields added in version 4, then those of
	 * versions 3 and 2, then the tail that every version shares. Each nullable array is preceded
	 * by a boolean saying whether it follows.
	 */
	public void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		FileUtil.writeUTF(out, fileDateFormat, "fileDateFormat"); //$NON-NLS-1$
		out.writeLong(startTime, "startTime", -1); //$NON-NLS-1$
		out.writeLong(endTime, "endTime", -1); //$NON-NLS-1$
		out.writeLong(entries, "entries", -1); //$NON-NLS-1$
		FileUtil.writeUTF(out, format, "format"); //$NON-NLS-1$
		out.writeInt(timeout, "timeout", DEFAULT_TIMEOUT); //$NON-NLS-1$
		out.writeInt(filesCount, "filesCount", -1); //$NON-NLS-1$
		if(delays == null) out.writeBoolean(false, "writeDelays"); //$NON-NLS-1$
		else {
			out.writeBoolean(true, "writeDelays"); //$NON-NLS-1$
			out.writeObject(delays, "delays"); //$NON-NLS-1$
		}
		if(durations == null) out.writeBoolean(false, "writeDurations"); //$NON-NLS-1$
		else {
			out.writeBoolean(true, "writeDurations"); //$NON-NLS-1$
			out.writeObject(durations, "durations"); //$NON-NLS-1$
		}
		// writeVector writes a null vector as size 0, and readVector turns size 0 back into null,
		// so an empty vector comes back as null.
		writeVector(users, out);
		writeVector(users2, out);
		out.writeInt(totalPaths, "totalPaths", -1); //$NON-NLS-1$
		out.writeInt(totalPages, "totalPages", -1); //$NON-NLS-1$
		out.writeInt(totalIPs, "totalIPs", -1); //$NON-NLS-1$
		out.writeLong(thinkTime, "thinkTime", -1); //$NON-NLS-1$
		out.writeDouble(pathLength, "pathLength", -1); //$NON-NLS-1$
		if(serverHits == null) out.writeBoolean(false, "writeServerHits"); //$NON-NLS-1$
		else {
			out.writeBoolean(true, "writeServerHits"); //$NON-NLS-1$
			out.writeObject(serverHits, "serverHits"); //$NON-NLS-1$
		}
		if(concurrentUsers == null) out.writeBoolean(false, "writeConcurrentUsers"); //$NON-NLS-1$
		else {
			out.writeBoolean(true, "writeConcurrentUsers"); //$NON-NLS-1$
			out.writeObject(concurrentUsers, "concurrentUsers"); //$NON-NLS-1$
		}
		if(usersWithDelay == null) out.writeBoolean(false, "writeUsersWithDelay"); //$NON-NLS-1$
		else {
			out.writeBoolean(true, "writeUsersWithDelay"); //$NON-NLS-1$
			out.writeObject(usersWithDelay, "usersWithDelay"); //$NON-NLS-1$
		}
		// dateFormat must be set before saving, because equals is called on it; only the
		// HOURS/DAYS choice is stored.
		out.writeBoolean(dateFormat.equals(HOURS), "isHours"); //$NON-NLS-1$
		out.writeUTF(title, "title"); //$NON-NLS-1$
		writeVector(mostCommonPaths, out);
		writeVector(endPages, out);
		writeVector(pageHits, out);
		writeVector(ipHits, out);
		writeVector(load, out);
	}

	/**
	 * The cases fall through on purpose. A version 4 stream reads its own fields and then
	 * continues through the version 3 and version 2 blocks. Version 1 reads none of them. Fields
	 * that an older stream lacks keep their constructor values.
	 */
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int ver = in.readByteVersion();
		switch(ver) {
		case 4:
			fileDateFormat = FileUtil.readUTF(in, "fileDateFormat"); //$NON-NLS-1$
			startTime = in.readLong("startTime", -1); //$NON-NLS-1$
			endTime = in.readLong("endTime", -1); //$NON-NLS-1$
			entries = in.readLong("entries", -1); //$NON-NLS-1$
			format = FileUtil.readUTF(in, "format"); //$NON-NLS-1$
			timeout = in.readInt("timeout", DEFAULT_TIMEOUT); //$NON-NLS-1$
			filesCount = in.readInt("filesCount", -1); //$NON-NLS-1$
		case 3:
			if(in.readBoolean("writeDelays")) //$NON-NLS-1$
				delays = (int[])in.readObject("delays"); //$NON-NLS-1$
			if(in.readBoolean("writeDurations")) //$NON-NLS-1$
				durations = (int[])in.readObject("durations"); //$NON-NLS-1$
			users = readVector(in);
			users2 = readVector(in);
		case 2:
			totalPaths = in.readInt("totalPaths", -1); //$NON-NLS-1$
			totalPages = in.readInt("totalPages", -1); //$NON-NLS-1$
			totalIPs = in.readInt("totalIPs", -1); //$NON-NLS-1$
			thinkTime = in.readLong("thinkTime", -1); //$NON-NLS-1$
			pathLength = in.readDouble("pathLength", -1); //$NON-NLS-1$
			if(in.readBoolean("writeServerHits")) //$NON-NLS-1$
				serverHits = (long[])in.readObject("serverHits"); //$NON-NLS-1$
			if(in.readBoolean("writeConcurrentUsers")) //$NON-NLS-1$
				concurrentUsers = (long[])in.readObject("concurrentUsers"); //$NON-NLS-1$
			if(in.readBoolean("writeUsersWithDelay")) //$NON-NLS-1$
				usersWithDelay = (long[])in.readObject("usersWithDelay"); //$NON-NLS-1$
			break;
		// Version 1 streams hold only the shared tail read after the switch.
		case 1: break;
		default: throw new UnsupportedVersion(ver);
		}
		// Every version ends with the same tail: the hour flag, the title and the five display
		// vectors.
		boolean isHours = in.readBoolean("isHours"); //$NON-NLS-1$
		dateFormat = isHours? HOURS : DAYS;
		title = in.readUTF("title"); //$NON-NLS-1$
		// The window title is rebuilt from the stored title, because the no-argument constructor
		// used by readFrom sets only a generic label.
		setTitle(WebtoolConstants.get("log.analysis.compound", title)); //$NON-NLS-1$
		mostCommonPaths = readVector(in);
		endPages = readVector(in);
		pageHits = readVector(in);
		ipHits = readVector(in);
		load = readVector(in);
		// Streams before version 3 stored the raw pathDuration and pageDelays in place of the
		// finished histograms and user series, so those are recomputed from the raw data the next
		// time they are shown.
		if(ver < 3) {
			pathDuration = readVector(in);
			pageDelays = readVector(in);
		}
	}

	/**
	 * Writes the element count followed by each element; null is written as a count of zero.
	 */
	private void writeVector(Vector v, SerializationOutput out) throws IOException {
		if(v != null) {
			out.writeInt(v.size(), "dataSize"); //$NON-NLS-1$
			Iterator it = v.iterator();
			while(it.hasNext()) out.writeObject(it.next(), "data"); //$NON-NLS-1$
		} else out.writeInt(0, "dataSize"); //$NON-NLS-1$
	}

	/**
	 * Any count of zero or less returns null rather than an empty vector.
	 */
	private Vector readVector(SerializationInput in) throws IOException, ClassNotFoundException {
		int sz = in.readInt("dataSize"); //$NON-NLS-1$
		if(sz <= 0) return null;
		Vector v = new Vector();
		while(sz > 0) {
			v.addElement(in.readObject("data")); //$NON-NLS-1$
			sz--;
		}
		return v;
	}

	/**
	 * Wraps writeExternal in a class frame that carries the class name, which readFrom checks
	 * before it reads the fields.
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	/**
	 * The loaded report gets Swing components only when an application console exists, so a
	 * headless caller gets an HTML-only report.
	 */
	public static LogReport readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		in.startClass();
		String className = in.readClassName();
		if(className.equals(NL_WEBTOOL_PATH_LOG)) {
			LogReport report = new LogReport(App.getAppConsole() != null);
			report.readExternal(in);
			in.endClass();
			return report;
		}
		throw new ClassNotFoundException(className);
	}

	/**
	 * Time bins are expected to arrive in order, and only the last row is checked. Example:
	 * addToLoad(t, 5) followed by addToLoad(t, 3) leaves one row {t, 8}, while a later time starts
	 * a new row. load exists only when the tool asked for the load report.
	 */
	public void addToLoad(long time, long hits) {
		// An incremental pass that stops inside a bin has added its first part already.
		if (!load.isEmpty() && ((long[])load.lastElement())[0] == time)
			((long[])load.lastElement())[1] += hits;
		else
			load.addElement(new long[] {time, hits});
	}

	/**
	 * dates is long[] {start, end, key}; getConcurrentUsers reads all three values and
	 * getDurations reads the first two.
	 */
	public void addToPathDuration(long[] dates) {
		pathDuration.addElement(dates);
	}

	/**
	 * getDelays divides each value by 2000 to get 2-second bins, so the delay is read as
	 * milliseconds.
	 */
	public void addToPageDelays(long delay) {
		pageDelays.addElement(new long[] {delay});
	}

	/**
	 * Expects paths already ordered, since it keeps the first rows it meets. It sets totalPaths
	 * and pathLength over every path. It sums hits per exit page, the last page of each path,
	 * until maxRows distinct pages are found, and keeps the first maxPaths paths, cut to
	 * LogFileReader.maxPathLength pages. It returns {exit-page HTML, path HTML}, with null entries
	 * in Swing mode or when paths is empty.
	 */
	public String[] showMostCommonPaths(Vector paths) {
		String[] ret = new String[2];
		if(paths != null && paths.size() > 0) {
			totalPaths = paths.size();
			// A double sum keeps the average fractional. Example: paths of 2, 3 and 3 pages give 8
			// / 3, about 2.67.
			double x = 0;
			Iterator it = paths.iterator();
			while(it.hasNext()) {
				LogPath logPath = (LogPath)it.next();
				x += logPath.getPath().length;
			}
			pathLength = x / totalPaths;
			Vector data = new Vector();
			it = paths.iterator();
			while(it.hasNext() && data.size() < maxRows) {
				LogPath logPath = (LogPath)it.next();
				String[] path = logPath.getPath();
				if(path != null && path.length > 0) {
					// When indexOf finds an equal StringAndInt already in data, this path's hits
					// are added to it; otherwise a new exit-page row starts.
					StringAndInt si = new StringAndInt(path[path.length - 1], logPath.getHits());
					int idx = data.indexOf(si);
					if(idx < 0) data.addElement(si);
					else ((StringAndInt)data.elementAt(idx)).i += logPath.getHits();
				}
			}
			endPages = new SortableVector();
			// Compares the hit column in reverse (ib - ia), so 3 against 7 returns 4. Text that is
			// not a number compares as equal. The report later treats element 0 of endPages as the
			// most common exit page.
			Sorter sorter = new Sorter() {
				public int compare(Object a, Object b) {
					try {
						int ia = Integer.parseInt(((Object[])a)[1].toString());
						int ib = Integer.parseInt(((Object[])b)[1].toString());
						return ib - ia;
					} catch(NumberFormatException e) {
						return 0;
					}
				}
			};
			it = data.iterator();
			while(it.hasNext()) {
				StringAndInt si = (StringAndInt)it.next();
				((SortableVector)endPages).insert(sorter, new String[] {si.s, String.valueOf(si.i)});
			}
			ret[0] = showEndPages();
			mostCommonPaths = new Vector();
			it = paths.iterator();
			while(it.hasNext() && mostCommonPaths.size() < maxPaths) {
				LogPath logPath = (LogPath)it.next();
				String[] path = logPath.getPath();
				// The page list is cut to LogFileReader.maxPathLength; pages past that limit are
				// dropped from the stored path.
				String[] s = new String[Math.min(LogFileReader.maxPathLength, path.length)];
				if(path != null && path.length > 0) {
					// The hit count is appended to the first page as " [n]". createHTMLPathsTable
					// parses it back out with lastIndexOf(" [") and "]", so the two formats must
					// change together.
					s[0] = path[0] + " [" + logPath.getHits() + "]";
					for(int i = 1; i < s.length; i++) s[i] = path[i];
					mostCommonPaths.addElement(s);
				}
			}
			ret[1] = showPathTree();
		}
		// The caller's vector is emptied even when nothing was shown, which releases the LogPath
		// objects.
		if(paths != null) paths.clear();
		return ret;
	}

	/**
	 * Returns null when there is nothing to show or when a tab was added; otherwise it returns a
	 * full HTML table of every row.
	 */
	public String showEndPages() {
		if(endPages == null) return null;
		if(allowAWT) {
			showHits(STR_EXIT_PAGES, new String[] {STR_PAGE, STR_HITS}, endPages);
			return null;
		} else return createHTMLTable(STR_EXIT_PAGES, new String[] {STR_PAGE, STR_HITS}, endPages, -1);
	}

	/**
	 * Swing mode adds a tree tab; HTML mode returns every stored path as a table.
	 */
	public String showPathTree() {
		if(mostCommonPaths == null) return null;
		if(allowAWT) {
			JTree tree = createPaths();
			JScrollPane scroll = new JScrollPane(tree);
			tabPane.addTab(STR_MOST_COMMON_PATHS, scroll);
			return null;
		} else return createHTMLPathsTable(-1);
	}

	/**
	 * A negative rows value means every path. Each path goes in a PRE block with each page
	 * indented three spaces per level. The hit count is parsed back from the tag on the first
	 * page: "home [42]" prints "home" in the first cell and "42" in the second.
	 */
	public String createHTMLPathsTable(int rows) {
		StringBuffer buffer = new StringBuffer(tableHeader(STR_MOST_COMMON_PATHS, new String[] {STR_PATHS, STR_HITS}));
		Iterator it = mostCommonPaths.iterator();
		for(int ct = 0; it.hasNext() && (rows < 0 || ct < rows); ct++) {
			String[] path = (String[])it.next();
			buffer.append(NL_TR_BGCOLOR + (ct % 2 == 0? NL_EEEEEE : NL_CECECE) + NL_TD);
			int idx0 = path[0].lastIndexOf(" ["); //$NON-NLS-1$
			int idx1 = path[0].lastIndexOf("]"); //$NON-NLS-1$
			buffer.append(NL_PRE + escapeHTML(path[0].substring(0, idx0)));
			for(int i = 1; i < path.length; i++) {
				buffer.append("\n"); //$NON-NLS-1$
				for(int j = 0; j < i; j++) buffer.append("   ");  //$NON-NLS-1$
				buffer.append(escapeHTML(path[i]));
			}
			buffer.append(NL_PRE2); 
			buffer.append(NL_TD_TD_VALIGN + path[0].substring(idx0 + 2, idx1) + NL_TD_TR);
		}
		buffer.append(NL_TABLE_P);
		return buffer.toString();
	}

	/**
	 * Sets serverHits and returns the y-axis title even in Swing mode. getHTMLReport uses that
	 * title as the .gif base name and the anchor name. The title reads per minute when dateFormat
	 * is HOURS and per hour otherwise.
	 */
	public String showHitsHistogram() {
		if(load == null) return null;
		String xTitle = STR_TIME;
		String yTitle = dateFormat.equals(HOURS)? STR_HITS_PER_MINUTE : STR_HITS_PER_HOUR;
		serverHits = getLimits(load);
		HitsHistogram hh = new HitsHistogram(outDir, allowAWT, mouseListener, dateFormat, load, xTitle, yTitle, title);
		if(allowAWT) {
			JScrollPane scroll = new JScrollPane(hh);
			tabPane.addTab(STR_HITS_DISTRIBUTION, scroll);
		}
		return yTitle;
	}

	/**
	 * totalPages counts every entry of v, but rows whose name ends, ignoring case, with one of
	 * LogEntry.subitemExt are skipped. i moves forward on both branches, and the loop stops after
	 * maxRows kept rows or when v runs out.
	 */
	public String showPageHits(Vector v) {
		totalPages = v.size();
		pageHits = new Vector();
		int i = 0;
		while(pageHits.size() < maxRows && i < v.size()) {
			StringAndInt si = (StringAndInt)v.elementAt(i);
			int j = 0;
			for(; j < LogEntry.subitemExt.length; j++) {
				if(si.s.toLowerCase().endsWith(LogEntry.subitemExt[j])) {
					i++;
					break;
				}
			}
			if(j >= LogEntry.subitemExt.length) {
				String[] obj = new String[] {si.s, String.valueOf(si.i)};
				pageHits.addElement(obj);
				i++;
			}
		}
		return showPageHits();
	}

	/**
	 * Same output contract as showEndPages: a tab and null, or an HTML table.
	 */
	public String showPageHits() {
		if(pageHits == null) return null;
		if(allowAWT) {
			showHits(STR_HITS_BY_PAGE, new String[] {STR_PAGE, STR_HITS}, pageHits);
			return null;
		} else return createHTMLTable(STR_HITS_BY_PAGE, new String[] {STR_PAGE, STR_HITS}, pageHits, -1);
	}

	/**
	 * Keeps the first maxRows addresses and marks those listed in robots in the comment column;
	 * totalIPs counts them all.
	 */
	public String showIPHits(Vector v, Vector robots) {
		totalIPs = v.size();
		ipHits = new Vector();
		for(int i = 0; i < maxRows && i < v.size(); i++) {
			StringAndInt si = (StringAndInt)v.elementAt(i);
			String r = robots.contains(si.s)? NL_ROBOT : ""; //$NON-NLS-1$
			String[] obj = new String[] {si.s, String.valueOf(si.i), r};
			ipHits.addElement(obj);
		}
		return showIPHits();
	}

	/**
	 * In Swing mode the shared listener is swapped for one that also offers address resolution, so
	 * this table's popup comes from the adapter below.
	 */
	public String showIPHits() {
		if(ipHits == null) return null;
		if(allowAWT) {
			JTable table = showHits(STR_HITS_BY_ADDRESS, new String[] {STR_ADDRESS, STR_HITS, STR_COMMENTS}, ipHits);
			table.removeMouseListener(mouseListener);
			table.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if(e.isPopupTrigger()) doPopup(e);
				}

				public void mouseReleased(MouseEvent e) {
					if(e.isPopupTrigger()) doPopup(e);
				}

				void doPopup(MouseEvent e) {
					JPopupMenu menu = getPopupMenu(e);
					// The row is fixed when the popup opens, and the menu action uses that row
					// later.
					final int row = table.rowAtPoint(e.getPoint());
					if(row >= 0) {
						String s = (String)table.getValueAt(row, 2);
						// Only rows with an empty comment or the robot mark get the resolve item.
						// After a lookup the comment holds the host name, so the item is no longer
						// offered for that row.
						if(s == null || s.length() == 0 || s.equals(NL_ROBOT)) {
							JMenuItem item = new JMenuItem(STR_RESOLVE_ADDRESS);
							item.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									try {
										String ip = (String)table.getValueAt(row, 0);
										// This runs on the event thread. getHostName returns the
										// address text when no name is found, and an
										// UnknownHostException, which is an IOException, is
										// ignored and leaves the row as it was.
										String host = InetAddress.getByName(ip).getHostName();
										// The robot mark is kept as a suffix, giving for example
										// "crawler-host (robot)".
										if(s != null && s.length() > 0) host += " (" + s + ")"; //$NON-NLS-1$ //$NON-NLS-2$
										table.setValueAt(host, row, 2);
										// The matching ipHits entry, found by address, is also
										// updated so that HTML output and saved reports show the
										// resolved name.
										Iterator it = ipHits.iterator();
										while(it.hasNext()) {
											String[] v = (String[])it.next();
											if(v[0].equals(ip)) {
												v[2] = host;
												break;
											}
										}
									} catch(IOException e1) {}
								}
							});
							menu.add(item);
						}
					}
					PopupUtil.show(menu, table, e.getX(), e.getY());
				}
			});
			return null;
		} else return createHTMLTable(STR_HITS_BY_ADDRESS, new String[] {STR_ADDRESS, STR_HITS, STR_COMMENTS}, ipHits, -1);
	}

	/**
	 * Uses the stored users series when there is one, as in a loaded report; otherwise it computes
	 * the series from pathDuration with no timeout. A load scenario is built only when a tool is
	 * given and it asks for one. The returned title names the graph file and anchor.
	 */
	public String showUsersCount(AnalyzeServerLogTool tool) {
		if(pathDuration == null && users == null) return null;
		String yTitle = STR_CONCURRENT_USERS;
		if(users == null) users = getConcurrentUsers();
		if(tool != null) if(tool.createScenario) createScenario(tool, users);
		concurrentUsers = getLimits(users);
		HitsHistogram hh = new HitsHistogram(outDir, allowAWT, mouseListener, dateFormat, users, NL_TIME, yTitle, title);
		if(allowAWT) {
			JScrollPane scroll = new JScrollPane(hh);
			tabPane.addTab(STR_CONCURRENT_USERS, scroll);
		}
		return yTitle;
	}

	/**
	 * Same as showUsersCount, except each path stays counted for timeout extra minutes; both the
	 * title and the tab label include that number.
	 */
	public String showUsersCount2(AnalyzeServerLogTool tool) {
		if(pathDuration == null && users2 == null) return null;
		String yTitle = WebtoolConstants.get("concurrent.users.compound", Integer.toString(timeout)); //$NON-NLS-1$
		if(users2 == null) users2 = getConcurrentUsers(timeout);
		usersWithDelay = getLimits(users2);
		HitsHistogram hh = new HitsHistogram(outDir, allowAWT, mouseListener, dateFormat, users2, NL_TIME, yTitle, title);
		if(allowAWT) {
			JScrollPane scroll = new JScrollPane(hh);
			tabPane.addTab(WebtoolConstants.get("concurrent.users.compound2", Integer.toString(timeout)), scroll); //$NON-NLS-1$
		}
		return yTitle;
	}

	/**
	 * Bin 0 is left out, and bin i is plotted at i*5 seconds. Example: a 12-second path gives
	 * round(12000 / 5000.) = 2, so it is counted at 10 seconds. The null date format gives a plain
	 * numeric x axis.
	 */
	public String showPathDurationHistogram() {
		if(pathDuration == null && durations == null) return null;
		if(durations == null) durations = getDurations();
		Vector v = new Vector();
		for(int i = 1; i < durations.length; i++) v.addElement(new long[] {i*5, durations[i]});
		String yTitle = STR_NUMBER_PATHS;
		HitsHistogram hh = new HitsHistogram(outDir, allowAWT, mouseListener, null, v, STR_DURATION_SECONDS, yTitle, title);
		if(allowAWT) {
			JScrollPane scroll = new JScrollPane(hh);
			tabPane.addTab(STR_PATHS_DURATION, scroll);
		}
		return yTitle;
	}

	/**
	 * Bins are 2 seconds wide and bin 0 is left out. Example: a 3000 ms delay rounds 1.5 up to bin
	 * 2, plotted at 4 seconds. Unlike the other graph methods, this returns null in Swing mode.
	 */
	public String showPageDelaysHistogram() {
		if(pageDelays == null && delays == null) return null;
		String yTitle = STR_NUMBER_PAGES;
		if(delays == null) delays = getDelays();
		Vector v = new Vector();
		for(int i = 1; i < delays.length; i++) v.addElement(new long[] {i*2, delays[i]});
		// getAverageDelay uses the plotted bins, so delays that round to zero do not count.
		// Example: 3 pages at 2 s and 1 page at 4 s give 10 / 4, which is 2 seconds in integer
		// division.
		if(thinkTime < 0) thinkTime = getAverageDelay(v);
		HitsHistogram hh = new HitsHistogram(outDir, allowAWT, mouseListener, null, v, STR_DELAY_SECONDS, yTitle, title);
		if(allowAWT) {
			JScrollPane scroll = new JScrollPane(hh);
			tabPane.addTab(STR_PAGE_DELAYS, scroll);
			return null;
		} else return yTitle;
	}
	
	/**
	 * Null when the report was built without Swing.
	 */
	public JComponent getComponent() {return tabPane;}

	/**
	 * Empties every vector in place and drops the derived user series and histograms. The scalar
	 * totals and the min/avg/max arrays are left as they are.
	 */
	public void clear() {
		if(mostCommonPaths != null) mostCommonPaths.clear();
		if(endPages != null) endPages.clear();
		if(pageHits != null) pageHits.clear();
		if(ipHits != null) ipHits.clear();
		if(load != null) load.clear();
		if(pathDuration != null) pathDuration.clear();
		if(pageDelays != null) pageDelays.clear();
		if(users != null) users.clear();
		if(users2 != null) users2.clear();
		users = users2 = null;
		delays = null;
		durations = null;
		clearTab();
	}
	
	public void clearTab() {
		if(tabPane == null) return;
		tabPane.removeAll();
		tabPane.revalidate();
	}

	/**
	 * No plain text is returned here; export goes through write and writeHTML, which work on the
	 * selected tab.
	 */
	public String getText() {
		return null;
	}

	/**
	 * Only table and tree tabs are exported; a graph or the summary tab writes nothing.
	 */
	public void write(Writer out) throws IOException {
		Component c = getSelectedComponent();
		if(c instanceof JTable)
			TableResultWindow.write(out, ((JTable)c).getModel());
		else if(c instanceof JTree)
			TreeResultWindow.write(out, ((JTree)c).getModel());
	}

	public void writeHTML(Writer out) throws IOException {
		Component c = getSelectedComponent();
		// The selected tab's title, joined to the report title, becomes the heading of the
		// exported HTML.
		String s = tabPane.getTitleAt(tabPane.getSelectedIndex());
		if(c instanceof JTable)
			TableResultWindow.writeHTML(out, ((JTable)c).getModel(), s + " - " + title); //$NON-NLS-1$
		else if(c instanceof JTree)
			TreeResultWindow.writeHTML(out, ((JTree)c).getModel(), s + " - " + title); //$NON-NLS-1$
	}

	/**
	 * Adds ".rpt" unless the name already ends with it in any case. The file is added to the
	 * recent reports only after writeOn succeeds, and the stream is closed in every case.
	 */
	public void writeBinary(File file) throws IOException {
		SerializationOutput out = null;
		try {
			String rpt = file.getName();
			if(!rpt.toLowerCase().endsWith(NL_RPT))
				file = new File(file.getParentFile(), rpt + NL_RPT);
			out = new ObjectSerializationOutputStream(new FileOutputStream(file));
			writeOn(out);
			WebtoolApp app = WebtoolApp.getWebtoolApp();
			if(app != null) app.addRecentReport(file);
		} finally {
			if(out != null) out.close();
		}
	}

	/**
	 * With a table or tree selected, the values 0, 1 and 2 are supported; for any other tab only 2
	 * is.
	 */
	public boolean supports(int n) {
		Component c = getSelectedComponent();
		if((c instanceof JTree) || (c instanceof JTable)) {
			if(n == 2 || n == 0 || n == 1) return true;
			return false;
		}
		if(n == 2) return true;
		return false;
	}

	/**
	 * Checks the popup trigger on both press and release, since Swing platforms differ in which of
	 * the two events reports it.
	 */
	private void init() {
		tabPane = new JTabbedPane();
		App.setHelp(tabPane, "logrep.htm"); //$NON-NLS-1$
		mouseListener = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if(e.isPopupTrigger()) popup(e);
			}

			public void mouseReleased(MouseEvent e) {
				if(e.isPopupTrigger()) popup(e);
			}
		};
		tabPane.addMouseListener(mouseListener);
	}
	
	/**
	 * A graph tab adds its own save-graph entry to the shared menu before it is shown.
	 */
	private void popup(MouseEvent e) {
		JPopupMenu menu = getPopupMenu(e);
		Component c = getSelectedComponent();
		if(c instanceof HitsHistogram)
			((HitsHistogram)c).doSaveGraphPopup(menu);
		PopupUtil.show(menu, (Component)e.getSource(), e.getX(), e.getY());
	}

	/**
	 * The item appears only when a browser is available. It builds a temporary one-page HTML
	 * report and opens it, reporting any IOException in a message and in the log.
	 */
	public void addStandardMenu(JPopupMenu menu) {
		if(WebtoolApp.getBrowser() != null) {
			JMenuItem item = new JMenuItem(STR_VIEW_REPORT);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						WebtoolApp.getBrowser().show(getHTMLReport());
					} catch(IOException ex) {
						AppLogger.showMessage(WebtoolConstants.get("unable.to.create.compound", Util.getMessage(ex)), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
						AppLogger.logException(ex);
					}
				}
			});
			menu.add(item);
		}
		super.addStandardMenu(menu);
	}

	/**
	 * Each tab wraps its view in a scroll pane. Unwrapping it lets instanceof checks see the
	 * JTable, JTree or HitsHistogram itself.
	 */
	private Component getSelectedComponent() {
		Component sel = tabPane.getSelectedComponent();
		if(sel instanceof JScrollPane) return ((JScrollPane)sel).getViewport().getView();
		return sel;
	}

	/**
	 * Each stored path becomes its own chain under the root, with no merging of shared prefixes.
	 * Example: {"home [5]", "a", "b"} gives root, then "home [5]", then "a", then "b".
	 */
	private JTree createPaths() {
		if(!allowAWT) return null;
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(WebtoolConstants.get("most.common.paths.compound", Integer.toString(mostCommonPaths.size()))); //$NON-NLS-1$
		Iterator it = mostCommonPaths.iterator();
		while(it.hasNext()) {
			String[] path = (String[])it.next();
			DefaultMutableTreeNode node = root;
			for(int i = 0; i < path.length; i++) {
				DefaultMutableTreeNode child = new DefaultMutableTreeNode(path[i]);
				node.add(child);
				node = child;
			}
		}
		JTree tree = new JTree(root);
		tree.setOpaque(true);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree,
				Object value, boolean sel, boolean expanded, boolean leaf,
				int row, boolean hasFocus) {
				JLabel label = (JLabel)super.getTreeCellRendererComponent(
					tree, value, sel, expanded, leaf, row, hasFocus);
				// Row 0 is the root and gets the directory icon matching its expanded state; every
				// other row gets the item icon.
				if(row == 0) {
					if(expanded) label.setIcon(App.getAppIcon(NL_WEBDIR_EXP));
					else label.setIcon(App.getAppIcon(NL_WEBDIR));
				} else label.setIcon(App.getAppIcon(NL_WEBITEM));
				return label;
			}
		});
		TreeUtil.expand(tree);
		tree.addMouseListener(mouseListener);
		return tree;
	}

	/**
	 * Builds a read-only table tab from data and returns the table so the caller can change its
	 * listeners. Clicking the header re-sorts a copy into the model, so the order of data itself
	 * never changes.
	 */
	private JTable showHits(String name, String[] columnTitles, Vector data) {
		if(!allowAWT) return null;
		DefaultTableModel model = new DefaultTableModel() {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		JTable table = new JTable(model);
		table.setOpaque(true);
		model.setColumnIdentifiers(columnTitles);
		Iterator it = data.iterator();
		while(it.hasNext()) model.addRow((Object[])it.next());

		JScrollPane scroll = new JScrollPane(table);
		tabPane.addTab(name, scroll);
		table.addMouseListener(mouseListener);
		table.setTableHeader(new DecoratedSortableTableHeader(table.getColumnModel()) {
			Sorter sorter = new Sorter() {
				public int compare(Object a, Object b) {
					// Cells are first compared as integers. If either cell fails to parse, they
					// are compared as IP values through IPFilter.parseIP, and as a last resort as
					// strings ignoring case. reversed flips each comparison, and out-of-range
					// columns or non-array rows compare as equal.
					if (a instanceof Object[] && b instanceof Object[] &&
							selectedColumn >= 0 && selectedColumn < ((Object[])a).length &&
							selectedColumn < ((Object[])b).length) {
						String sa = ((Object[]) a)[selectedColumn].toString().trim();
						String sb = ((Object[]) b)[selectedColumn].toString().trim();
						try {
							int ia = Integer.parseInt(sa);
							int ib = Integer.parseInt(sb);
							return reversed? ia - ib : ib - ia;
						} catch (NumberFormatException e) {
							try {
								long la = IPFilter.parseIP(sa);
								long lb = IPFilter.parseIP(sb);
								if (lb > la)
									return reversed? -1 : 1;
								else if (lb < la)
									return reversed? 1 : -1;
								else return 0;
							} catch (NumberFormatException e1) {
								if (reversed)
									return StringUtil.compareTo(sb, sa, true);
								else
									return StringUtil.compareTo(sa, sb, true);
							}
						}
					}
					return 0;
				}
			};

			protected void sortBy() {
				// The model rows are cleared and every data row is inserted into a new sorted
				// vector, which then refills the model.
				model.getDataVector().clear();
				SortableVector v = new SortableVector();
				Iterator it = data.iterator();
				while(it.hasNext())
					v.insert(sorter, it.next());
				it = v.iterator();
				while(it.hasNext())
					model.addRow((Object[])it.next());
			}
		});
		return table;
	}

	/**
	 * The summary tab is inserted at index 0 so it is always the first tab.
	 */
	public void showSummary() {
		if(!allowAWT) return;
		JTextArea summary = new JTextArea(getReportSummary(false));
		JScrollPane scroll = new JScrollPane(summary);
		tabPane.insertTab(STR_SUMMARY, null, scroll, null, 0);
		summary.addMouseListener(mouseListener);
	}

	/**
	 * A timeout of zero counts each path only from its start minute to its end minute.
	 */
	private Vector getConcurrentUsers() {return getConcurrentUsers(0);}

	/**
	 * Makes one bin per minute from the earliest to the latest path start and counts each path in
	 * every bin from its start minute to its end minute plus timeOut. A path is not added to a bin
	 * that already holds a path with the same key whose interval does not overlap it. Series with
	 * more than 800 bins are averaged into groups, and the first timeOut bins are left out.
	 */
	private Vector getConcurrentUsers(int timeOut) {
		long start = -1L;
		long end = -1L;
		Iterator it = pathDuration.iterator();
		while(it.hasNext()) {
			long[] l = (long[])it.next();
			start = start == -1? l[0] : Math.min(start, l[0]);
			end = Math.max(end, l[0]);
		}
		long minute = 60000;
		// Example: starts from 10:00:00 to 10:05:30 span 330000 ms, which is 5 whole minutes and
		// so gives 6 bins.
		Vector[] bins = new Vector[(int)((end - start)/minute) + 1];
		for(int i = 0; i < bins.length; i++)
			bins[i] = new Vector(1, 0);
		it = pathDuration.iterator();
		while(it.hasNext()) {
			long[] l = (long[])it.next();
			int i0 = (int)((l[0] - start)/minute);
			int i1 = (int)((l[1] - start)/minute);
			if(timeOut > 0) i1 += timeOut;
			if(i0 < 0) i0 = 0;
			// Bins past the last index are dropped, so paths ending after the latest start are cut
			// off there.
			for(int i = i0; i <= i1 && i < bins.length; i++) {
				boolean add = true;
				Iterator binIt = bins[i].iterator();
				while(binIt.hasNext()) {
					long[] x = (long[])binIt.next();
					if(x[2] == l[2] && ((l[0] >= x[1]) || (l[1] <= x[0]))) {
						add = false;
						break;
					}
				}
				if(add) bins[i].add(l);
			}
		}
		Vector v = new Vector();
		// Example: 2000 bins give coef 3, so each point averages three minutes with integer
		// division of the summed count.
		int coef = bins.length/800 + 1;
		for(int i = timeOut; i < bins.length; i += coef) {
			int ct = 0;
			for(int j = i; j < (i+coef) && j < bins.length; j++)
				ct += bins[j].size();
			v.addElement(new long[] {start + i*minute, ct/coef});
		}
		return v;
	}

	/**
	 * Example: with a longest path of 23 s, round(4.6) = 5 gives 6 bins. An empty pathDuration
	 * leaves max at -1, which rounds to 0 and gives a single bin.
	 */
	private int[] getDurations() {
		long max = -1L;
		Iterator it = pathDuration.iterator();
		while(it.hasNext()) {
			long[] l = (long[])it.next();
			long d = l[1] - l[0];
			max = Math.max(max, d);
		}
		int[] bins = new int[(int)Math.round(max/5000.) + 1];
		it = pathDuration.iterator();
		while(it.hasNext()) {
			long[] l = (long[])it.next();
			int i = (int)Math.round((l[1] - l[0])/5000.);
			bins[i]++;
		}
		return bins;
	}

	/**
	 * Delays are rounded to 2-second bins; an empty pageDelays gives one bin for zero.
	 */
	private int[] getDelays() {
		long max = 0L;
		Iterator it = pageDelays.iterator();
		while(it.hasNext()) {
			long[] d = (long[])it.next();
			max = Math.max(max, d[0]);
		}
		int[] bins = new int[(int)Math.round(max/2000.) + 1];
		it = pageDelays.iterator();
		while(it.hasNext()) {
			long[] d = (long[])it.next();
			int i = (int)Math.round(d[0]/2000.);
			bins[i]++;
		}
		return bins;
	}

	/**
	 * Scans the second element of each row. Example: counts 4, 7 and 1 give {1, 4, 7}, with the
	 * average cut to a whole number. A null or empty series returns null, which hides its summary
	 * row.
	 */
	private long[] getLimits(Vector v) {
		if(v == null || v.size() == 0) return null;
		long[] ret = new long[3];
		ret[0] = Long.MAX_VALUE;
		ret[1] = 0;
		ret[2] = Long.MIN_VALUE;
		Iterator it = v.iterator();
		while(it.hasNext()) {
			long[] l = (long[])it.next();
			ret[0] = Math.min(ret[0], l[1]);
			ret[1] += l[1];
			ret[2] = Math.max(ret[2], l[1]);
		}
		ret[1] /= v.size();
		return ret;
	}

	/**
	 * Each row is {seconds, count}, so the result is the count-weighted mean in whole seconds; it
	 * is -1 when there is no data or every count is zero.
	 */
	private long getAverageDelay(Vector v) {
		if(v == null || v.size() == 0) return -1L;
		long x = 0L;
		long ct = 0L;
		Iterator it = v.iterator();
		while(it.hasNext()) {
			long[] l = (long[])it.next();
			x += l[0]*l[1];
			ct += l[1];
		}
		return ct > 0? x/ct : -1L;
	}

	// v elements: long[] {time, users}
	public void createScenario(AnalyzeServerLogTool tool, Vector v) {
		WebProject project = WebtoolApp.getWebtoolApp().getProject();
		MonkeyInfo info = (project == null? null : MonkeyPlugIn.getInfo(project));
		// Returns without a scenario when there is no project, no plug-in info, or fewer than two
		// points.
		if(project == null || info == null || v == null || v.size() < 2) return;
		Vector scenario = new Vector();
		int pts = Math.min(120, Math.max(v.size()/3, 2));
		Iterator it = v.iterator();
		long start = Long.MAX_VALUE;
		long end = Long.MIN_VALUE;
		while(it.hasNext()) {
			long[] l = (long[])it.next();
			start = Math.min(start, l[0]);
			end = Math.max(end, l[0]);
		}
		// A series whose points all share one time has no span to scale.
		if(start >= end) return;
		double timeCompression = tool.scenarioTimeCompression;
		int duration = timeCompression < 0? tool.scenarioDuration : (int)(timeCompression*(end - start)/1000);
		double[] u = new double[pts + 1];
		double[] ct = new double[pts + 1];
		it = v.iterator();
		while(it.hasNext()) {
			long[] l = (long[])it.next();
			// Example: with pts 120, a point halfway through the span maps to bucket 60, and the
			// last point maps to 120, which is why the arrays hold pts + 1 entries.
			int t = (int)(pts*(l[0] - start)/(end - start));
			if(t >= 0 && t <= pts) {
				// Keeps a running mean of every point in the bucket; buckets that get no point
				// stay at zero users.
				u[t] = (u[t]*ct[t] + l[1])/(ct[t] + 1.);
				ct[t]++; 
			}
		}
		for(int i = 0; i <= pts; i++)
			scenario.add(new GraphPoint(i*duration/pts, u[i]*tool.scenarioUsersCompression));
		info.createWeightedPathsScenario(duration, scenario);
	}
	
	public void setStartTime(long t) {startTime = t;}
	public long getStartTime() {return startTime;}
	public void setEndTime(long t) {endTime = t;}
	public long getEndTime() {return endTime;}
	public void setEntries(long ct) {entries = ct;}
	public long getEntries() {return entries;}
	public void setFormat(String s) {format = s;}
	public String getFormat() {return format;}
	public void setTimeout(int to) {timeout = to;}
	public int getTimeout() {return timeout;}
	public void setFilesCount(int ct) {filesCount = ct;}
	public int getFilesCount() {return filesCount;}
	public void setFileDateFormat(String s) {fileDateFormat = s;}
	public String getFileDateFormat() {return fileDateFormat;}
	
	/**
	 * Builds a temporary one-page report. allowAWT is turned off so each show* returns HTML and
	 * draws its graphs into the temporary folder, and the finally block restores allowAWT and
	 * outDir. User, duration and delay graphs are drawn only when their derived data exists, and
	 * no scenario is created.
	 */
	public File getHTMLReport() throws IOException {
		allowAWT = false;
		File backup = outDir;
		try {
			TempFile file = WebtoolApp.getWebtoolApp().getTempFilename(NL_LOG_FILE_ANALYSIS, NL_HTML);
			File index = file.getFile();
			outDir = index.getParentFile();
			String[] paths = new String[2];
			paths[0] = showEndPages();
			paths[1] = showPathTree();
			String pageHitsTable = showPageHits();
			String ipHitsTable = showIPHits();
			String hits = showHitsHistogram();
			String usersCount = users == null? null : showUsersCount(null);
			String usersCount2 = users2 == null? null : showUsersCount2(null);
			String duration = durations == null? null : showPathDurationHistogram();
			String delay = delays == null? null : showPageDelaysHistogram();
			return getHTMLReport(null, index, -1, NL_HTML, paths, pageHitsTable, ipHitsTable, hits,
				usersCount, usersCount2, duration, delay);
		} finally {
			allowAWT = true;
			outDir = backup;
		}
	}

	/**
	 * When index is given, the report is one page with inline sections. Otherwise index+ext is
	 * written in dir and each table goes to its own file, and null is returned when dir is also
	 * null. The graph titles serve as anchor and image names.
	 */
	public File getHTMLReport(File dir, File index, int jobID, String ext, String[] paths,
		String pageHitsTable, String ipHitsTable, String hits,
		String usersCount, String usersCount2, String duration, String delay) throws IOException {
		boolean onePage = index != null;
		if(index == null) {
			if(dir == null) return null;
			index = new File(dir, NL_INDEX + ext);
		}
		FileWriter out = new FileWriter(index);
		try {
			out.write(NL_HTML_HEAD_TITLE + WebtoolConstants.get("log.file.analysis.compound", title) + NL_TITLE_HEAD_BODY); //$NON-NLS-1$
			if(jobID >= 0) out.write(NL_ID + jobID + " -->"); //$NON-NLS-1$
			out.write(NL_TABLE_WIDTH_100 + WebtoolConstants.get("log.file.analysis.compound", title) + NL_FONT_TH_TR); //$NON-NLS-1$
			if(onePage) out.write(getReportSummary(true, hits, usersCount, usersCount2, duration, delay));
			else out.write(getReportSummary(true));
			// Each section is listed only when its HTML exists and its rows are non-empty; the
			// first stored path is printed as the most common one.
			if(paths != null && paths.length > 1 && paths[1] != null && mostCommonPaths != null && mostCommonPaths.size() > 0) {
				if(!onePage) {
					FileWriter out2 = new FileWriter(new File(dir, NL_PATHS + ext));
					externalFile(out2, NL_MOST_COMMON_PATHS, paths[1]);
				}
				int sz = mostCommonPaths.size();
				String[] path = (String[])mostCommonPaths.elementAt(0);
				if(onePage) out.write(NL_P_HREF_PATHS + WebtoolConstants.get("most.common.paths.compound", Integer.toString(sz)) + NL_BR); //$NON-NLS-1$
				else out.write(NL_P_HREF_PATHS2 + WebtoolConstants.get("most.common.paths.compound2", ext, Integer.toString(sz)) + NL_BR); //$NON-NLS-1$
				out.write(NL_I + STR_MOST_COMMON_PATH + NL_I2);
				out.write(NL_PRE);
				for(int i = 0; i < path.length; i++) {
					for(int j = 0; j < i; j++) out.write("   "); //$NON-NLS-1$
					out.write(escapeHTML(path[i]) + "\n"); //$NON-NLS-1$
				}
				out.write(NL_PRE2);
			}
			if(paths != null && paths.length > 0 && paths[0] != null && endPages != null && endPages.size() > 0) {
				if(!onePage) {
					FileWriter out2 = new FileWriter(new File(dir, NL_EXIT_PAGES + ext));
					externalFile(out2, NL_EXIT_PAGES2, paths[0]);
				}
				int sz = endPages.size();
				String[] str = (String[])endPages.elementAt(0);
				if(onePage) out.write(NL_P_HREF_EXIT_PAGES + WebtoolConstants.get("exit.pages.compound", Integer.toString(sz)) + NL_BR); //$NON-NLS-1$
				else out.write(NL_P_HREF_EXIT_PAGES2 + WebtoolConstants.get("exit.pages.compound2", ext, Integer.toString(sz)) + NL_BR); //$NON-NLS-1$
				out.write(NL_I + STR_MOST_COMMON_EXIT + NL_I_BR);
				out.write(WebtoolConstants.get("hits.compound2", escapeHTML(str[0]), escapeHTML(str[1])) + NL_BR3); //$NON-NLS-1$
			}
			if(pageHitsTable != null && pageHits != null && pageHits.size() > 0) {
				if(!onePage) {
					FileWriter out2 = new FileWriter(new File(dir, NL_PAGE_HITS + ext));
					externalFile(out2, NL_HITS_BY_PAGE, pageHitsTable);
				}
				int sz = pageHits.size();
				String[] str = (String[])pageHits.elementAt(0);
				if(onePage) out.write(NL_P_HREF_PAGE_HITS + WebtoolConstants.get("hits.by.page.compound", Integer.toString(sz)) + NL_BR); //$NON-NLS-1$
				else out.write(NL_P_HREF_PAGE_HITS2 + WebtoolConstants.get("hits.by.page.compound2", ext, Integer.toString(sz)) + NL_BR); //$NON-NLS-1$
				out.write(NL_I + STR_MOST_COMMONLY_ACCESSED + NL_I_BR);
				out.write(WebtoolConstants.get("hits.compound2", escapeHTML(str[0]), escapeHTML(str[1])) + NL_BR3); //$NON-NLS-1$
			}
			if(ipHitsTable != null && ipHits != null && ipHits.size() > 0) {
				if(!onePage) {
					FileWriter out2 = new FileWriter(new File(dir, NL_IP_HITS + ext));
					externalFile(out2, NL_HITS_BY_ADDRESS, ipHitsTable);
				}
				int sz = ipHits.size();
				String[] str = (String[])ipHits.elementAt(0);
				if(onePage) out.write(NL_P_HREF_IP_HITS + WebtoolConstants.get("hits.by.address.compound", Integer.toString(sz)) + NL_BR); //$NON-NLS-1$
				else out.write(NL_P_HREF_IP_HITS2 + WebtoolConstants.get("hits.by.address.compound2", ext, Integer.toString(sz)) + NL_BR); //$NON-NLS-1$
				out.write(NL_I + STR_MOST_COMMON_IP + NL_I_BR);
				out.write(WebtoolConstants.get("hits.compound2", escapeHTML(str[0]), escapeHTML(str[1])) + NL_BR3); //$NON-NLS-1$
			}
			out.write(NL_P);
			if(hits != null) {
				// In the temporary one-page case, each graph image is marked for deletion when the
				// JVM exits. Spaces in the anchor become underscores to match the links that
				// tableRow builds.
				if(onePage) new File(index.getParentFile(), hits + NL_GIF).deleteOnExit();
				out.write(NL_NAME + hits.replace(' ', '_') + NL_A_TAG);
				out.write(sectionHeader(hits, onePage));
				out.write(NL_IMG_SRC + hits + NL_GIF_BR);
			}
			if(usersCount != null) {
				if(onePage) new File(index.getParentFile(), usersCount + NL_GIF).deleteOnExit();
				out.write(NL_NAME + usersCount.replace(' ', '_') + NL_A_TAG);
				out.write(sectionHeader(usersCount, onePage));
				out.write(NL_IMG_SRC + usersCount + NL_GIF_BR);
			}
			if(usersCount2 != null) {
				if(onePage) new File(index.getParentFile(), usersCount2 + NL_GIF).deleteOnExit();
				out.write(NL_NAME + usersCount2.replace(' ', '_') + NL_A_TAG);
				out.write(sectionHeader(usersCount2, onePage));
				out.write(NL_IMG_SRC + usersCount2 + NL_GIF_BR);
			}
			if(duration != null) {
				if(onePage) new File(index.getParentFile(), duration + NL_GIF).deleteOnExit();
				out.write(NL_NAME + duration.replace(' ', '_') + NL_A_TAG);
				out.write(sectionHeader(duration, onePage));
				out.write(NL_IMG_SRC + duration + NL_GIF_BR);
			}
			if(delay != null) {
				if(onePage) new File(index.getParentFile(), delay + NL_GIF).deleteOnExit();
				out.write(NL_NAME + delay.replace(' ', '_') + NL_A_TAG);
				out.write(sectionHeader(delay, onePage));
				out.write(NL_IMG_SRC + delay + NL_GIF_BR);
			}
			// Only the one-page report carries the full tables inline; the multi-file form links
			// to the separate files written above.
			if(onePage) {
				if(paths != null && paths.length > 1 && paths[1] != null && mostCommonPaths != null && mostCommonPaths.size() > 0) {
					out.write(NL_NAME_PATHS + sectionHeader(STR_MOST_COMMON_PATHS, onePage));
					out.write(paths[1] + "\n"); //$NON-NLS-1$
				}
				if(paths != null && paths.length > 0 && paths[0] != null && endPages != null && endPages.size() > 0) {
					out.write(NL_NAME_EXIT_PAGES + sectionHeader(STR_EXIT_PAGES, onePage));
					out.write(paths[0] + "\n"); //$NON-NLS-1$
				}
				if(pageHitsTable != null && pageHits != null && pageHits.size() > 0) {
					out.write(NL_NAME_PAGE_HITS + sectionHeader(STR_HITS_BY_PAGE, onePage));
					out.write(pageHitsTable + "\n"); //$NON-NLS-1$
				}
				if(ipHitsTable != null && ipHits != null && ipHits.size() > 0) {
					out.write(NL_NAME_IP_HITS + sectionHeader(STR_HITS_BY_ADDRESS, onePage));
					out.write(ipHitsTable + "\n"); //$NON-NLS-1$
				}
			}
			if(onePage) out.write(footer());
			out.write(NL_BODY_HTML);
		} finally {
			out.close();
		}
		return index;
	}

	/**
	 * Gives the summary without graph links.
	 */
	public String getReportSummary(boolean html) {
		return getReportSummary(html, null, null, null, null, null);
	}

	/**
	 * A row is added only for a positive or non-null value, and ct alternates the row colours. In
	 * HTML the think time, path length and min/avg/max rows link to their graph anchors when the
	 * matching title is given. Text form gives "label: value" lines and triplets such as "1/4/7".
	 */
	public String getReportSummary(boolean html,
		String hits, String usersCount, String usersCount2, String duration, String delay) {
		StringBuffer sb = new StringBuffer();
		int ct = 0;
		if(html) sb.append(NL_TABLE_WIDTH_1002 + NL_TH_COLSPAN_4 + STR_SUMMARY + NL_FONT_TH_TR2);
		if(filesCount > 0)
			sb.append(tableRow(new String[] {STR_NUMBER_LOG_FILES, String.valueOf(filesCount)}, html, ct++));
		if(format != null)
			sb.append(tableRow(new String[] {STR_LOG_FILE_FORMAT, String.valueOf(format)}, html, ct++));
		if(fileDateFormat != null) {
			DateFormat fmt = new SimpleDateFormat(fileDateFormat);
			if(startTime > 0) sb.append(tableRow(new String[] {STR_START_DATE, fmt.format(new Date(startTime))}, html, ct++));
			if(endTime > 0) sb.append(tableRow(new String[] {STR_END_DATE, fmt.format(new Date(endTime))}, html, ct++));
		}
		if(entries > 0)
			sb.append(tableRow(new String[] {STR_TOTAL_NUMBER_ENTRIES, StringUtil.l2ac(entries)}, html, ct++));
		if(totalPages > 0)
			sb.append(tableRow(new String[] {STR_TOTAL_NUMBER_UNIQUE, StringUtil.l2ac(totalPages)}, html, ct++));
		if(totalIPs > 0)
			sb.append(tableRow(new String[] {STR_TOTAL_NUMBER_UNIQUE2, StringUtil.l2ac(totalIPs)}, html, ct++));
		if(totalPaths > 0)
			sb.append(tableRow(new String[] {STR_TOTAL_NUMBER_PATHS, StringUtil.l2ac(totalPaths)}, html, ct++));
		if(thinkTime > 0)
			sb.append(tableRow(new String[] {STR_AVERAGE_THINK_TIME, StringUtil.l2ac(thinkTime) + " " + STR_SECONDS}, html, ct++, false, delay)); //$NON-NLS-1$
		if(pathLength > 0)
			sb.append(tableRow(new String[] {STR_AVERAGE_PATH_LENGTH, (((long)(pathLength*100))/100.0) + " " + STR_PAGES}, html, ct++, false, duration)); //$NON-NLS-1$
		if(html) {
			if(serverHits != null || concurrentUsers != null || usersWithDelay != null)
				sb.append(tableRow(new String[] {"" , STR_MIN, STR_AVG, STR_MAX}, html, ct++, true, null)); //$NON-NLS-1$
			if(serverHits != null) {
				String hpm = dateFormat.equals(HOURS)? STR_HITS_PER_MINUTE : STR_HITS_PER_HOUR;
				sb.append(tableRow(new String[] {hpm, StringUtil.l2ac(serverHits[0]), StringUtil.l2ac(serverHits[1]),
					StringUtil.l2ac(serverHits[2])}, html, ct++, false, hits));
			}
			if(concurrentUsers != null) {
				sb.append(tableRow(new String[] {STR_NUMBER_CONCURRENT_USERS, StringUtil.l2ac(concurrentUsers[0]),
					StringUtil.l2ac(concurrentUsers[1]), StringUtil.l2ac(concurrentUsers[2])}, html, ct++, false, usersCount));
			}
			if(usersWithDelay != null) {
				sb.append(tableRow(new String[] {STR_NUMBER_CONCURRENT_USERS2 + " " +  //$NON-NLS-1$
					timeout +" " + STR_MIN2, //$NON-NLS-1$
					StringUtil.l2ac(usersWithDelay[0]),
					StringUtil.l2ac(usersWithDelay[1]), StringUtil.l2ac(usersWithDelay[2])}, html, ct++, false, usersCount2));
			}
			sb.append(NL_TABLE_BR);
		} else if(serverHits != null || concurrentUsers != null || usersWithDelay != null) {
			String s = " " + STR_MIN_AVG_MAX + " ";  //$NON-NLS-1$//$NON-NLS-2$
			if(serverHits != null) {
				String hpm = dateFormat.equals(HOURS)? STR_HITS_PER_MINUTE : STR_HITS_PER_HOUR;
				sb.append(hpm + s +
					StringUtil.l2ac(serverHits[0]) + "/" +  //$NON-NLS-1$
					StringUtil.l2ac(serverHits[1]) + "/" +  //$NON-NLS-1$
					StringUtil.l2ac(serverHits[2]) + "\n");  //$NON-NLS-1$
			}
			if(concurrentUsers != null) {
				sb.append(STR_NUMBER_CONCURRENT_USERS + s +
					StringUtil.l2ac(concurrentUsers[0]) + "/" +  //$NON-NLS-1$
					StringUtil.l2ac(concurrentUsers[1]) + "/" +  //$NON-NLS-1$
					StringUtil.l2ac(concurrentUsers[2]) + "\n");  //$NON-NLS-1$
			}
			if(usersWithDelay != null) {
				sb.append(STR_NUMBER_CONCURRENT_USERS3 + " " + //$NON-NLS-1$
					timeout + " " + STR_MIN3 + s +  //$NON-NLS-1$
					StringUtil.l2ac(usersWithDelay[0]) + "/" +  //$NON-NLS-1$
					StringUtil.l2ac(usersWithDelay[1]) + "/" +  //$NON-NLS-1$
					StringUtil.l2ac(usersWithDelay[2]) + "\n");  //$NON-NLS-1$
			}
		}
		return sb.toString();
	}

	/**
	 * Writes a complete HTML page around str and always closes the writer, even when a write
	 * fails.
	 */
	private void externalFile(FileWriter out2, String name, String str) throws IOException {
		try {
			out2.write(NL_HTML_HEAD_TITLE + name + NL_TITLE_HEAD_BODY2);
			out2.write(NL_TABLE_WIDTH_1003 + NL_TR_TH + title + " - " + name + NL_TH_TR_TABLE); //$NON-NLS-1$
			out2.write(str);
			out2.write(NL_BODY_HTML);
		} finally {
			out2.close();
		}
	}

	private String tableRow(String[] s, boolean html, int ct) {return tableRow(s, html, ct, false, null);}

	/**
	 * The last cell spans the rest of four columns as 4 - i: a two-cell row gives its second cell
	 * COLSPAN=3, and a four-cell row gives its last cell COLSPAN=1. In text mode the first cell is
	 * followed by ": " and the others by a space.
	 */
	private String tableRow(String[] s, boolean html, int ct, boolean header, String link) {
		StringBuffer buffer = new StringBuffer();
		if(html) buffer.append(NL_TR);
		for(int i = 0; i < s.length; i++) {
			if(html) {
				String align = i == 0? "" : NL_ALIGN_RIGHT; //$NON-NLS-1$
				String colspan = i == s.length -1? NL_COLSPAN + (4 - i) : ""; //$NON-NLS-1$
				String bgcolor = NL_BGCOLOR + (ct % 2 == 0? NL_EEEEEE : NL_CECECE);
				buffer.append((header? NL_TH : NL_TD2) + align + colspan + bgcolor + ">"); //$NON-NLS-1$
				if(link != null && i == 0)
					buffer.append(NL_HREF + link.replace(' ', '_') + ">"); //$NON-NLS-1$
			}
			buffer.append(s[i]);
			if(html && link != null && i == 0)
				buffer.append(NL_A_TAG2);
			if(html)
				buffer.append(header? NL_TH2 : NL_TD3);
			else if(i == 0) buffer.append(": "); //$NON-NLS-1$
			else buffer.append(" "); //$NON-NLS-1$
		}
		if(html) buffer.append(NL_TR2);
		buffer.append("\n"); //$NON-NLS-1$
		return buffer.toString();
	}

	/**
	 * With top set, a right-aligned link back to the page top comes before the grey title bar.
	 */
	private String sectionHeader(String name, boolean top) {
		StringBuffer sb = new StringBuffer();
		if(top) sb.append(NL_BR_TABLE_BORDER + NL_TR_TD_ALIGN + NL_FONT_TD_TR);
		sb.append(NL_TABLE_BGCOLOR_D2D2D2 + NL_TR_TD_ALIGN2 + name + NL_B_FONT_TD);
		return sb.toString();
	}
	
	private String tableHeader(String name, String[] columnTitles) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(NL_TABLE_WIDTH_1004);
		buffer.append(NL_TR_BGCOLOR_D2D2D2);
		for(int i = 0; i < columnTitles.length; i++)
			buffer.append(NL_TH3 + columnTitles[i] + NL_TH4);
		buffer.append(NL_TR3);
		return buffer.toString();
	}
	
	/**
	 * Every cell is printed through toString and escaped; rows alternate between two background
	 * colours, and a negative rows value prints them all.
	 */
	private String createHTMLTable(String name, String[] columnTitles, Vector data, int rows) {
		StringBuffer buffer = new StringBuffer(tableHeader(name, columnTitles));
		Iterator it = data.iterator();
		for(int ct = 0; it.hasNext() && (rows < 0 || ct < rows); ct++) {
			buffer.append(NL_TR_BGCOLOR + (ct % 2 == 0? NL_EEEEEE : NL_CECECE) + ">\n"); //$NON-NLS-1$
			Object[] o = (Object[])it.next();
			for(int i = 0; i < o.length; i++)
				buffer.append(NL_TD4 + escapeHTML(o[i].toString()) + NL_TD5);
			buffer.append(NL_TR3);
		}
		buffer.append(NL_TABLE_P);
		return buffer.toString();
	}

	/**
	 * Escapes the five characters that are special in HTML text and attributes; null is returned
	 * unchanged.
	 */
	private static String escapeHTML(String s) {
		if(s == null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
			case '&': sb.append("&amp;"); break; //$NON-NLS-1$
			case '<': sb.append("&lt;"); break; //$NON-NLS-1$
			case '>': sb.append("&gt;"); break; //$NON-NLS-1$
			case '"': sb.append("&quot;"); break; //$NON-NLS-1$
			case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Needs a running WebtoolApp for the title and version; the generation time is the moment of
	 * the call.
	 */
	public String footer() {
		WebtoolApp app = WebtoolApp.getWebtoolApp(); 
		String info = WebtoolConstants.get("version3.compound", app.getFullTitle(), app.getVersion()); //$NON-NLS-1$
		String date = WebtoolConstants.get("report.generated.on.compound", new Date()); //$NON-NLS-1$
		return NL_TABLE_WIDTH_1005 +
			NL_TR_TD_ALIGN3 + info + NL_TD_TD_ALIGN + date + NL_TD_TR_TABLE;
	}
}
