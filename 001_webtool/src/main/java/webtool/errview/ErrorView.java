/*
 * Collects error records reported by tools into one ordered list, shows them in a Swing pane as a
 * table or as one of several trees, and exports them as text, CSV, XML, HTML, PDF, a binary report
 * file or a test-group report. report passes each error through the suppression manager.
 * displayError then inserts it into the shared context vector where the current sorter places it
 * and hands it to the slave, the table or tree that draws it. HTML and PDF exports write XML from
 * the root error summary, condense it into a summary file and apply a style sheet. writeOn and
 * readExternal handle the same fields in the same order.
 */
package webtool.errview;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.file.WriteContext;
import com.ellelia.grs.GRSContext;
import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.PopupUtil;
import com.ellelia.gui.ProgressDialog;
import com.ellelia.gui.ReportConfig;
import com.ellelia.gui.ReportConfigDialog;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowProvider;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.MiscPreferenceProvider;
import com.ellelia.reporting.TestGroup;
import com.ellelia.tool.ToolInputWrapper;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.ParaSystem;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.UnsupportedVersion;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.Fop;

import webtool.app.Communicator;
import webtool.app.SeverityAbbreviationProvider;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolAppUtil;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.gui.SiteResultWindow;
import webtool.gui.WebtoolConsole;
import webtool.path.BrowserItem;
import webtool.path.PathItem;
import webtool.project.WebProject;
import webtool.report.templates.DataSourceCell;
import webtool.report.templates.DataSourceColumnTitle;
import webtool.report.templates.ErrorRow;
import webtool.report.templates.FileTable;
import webtool.report.templates.Report;
import webtool.report.templates.SeverityCell;
import webtool.report.templates.SeverityColumnTitle;
import webtool.report.templates.Summary1;
import webtool.site.AuxInteger;
import webtool.site.AuxStrings;
import webtool.site.FileReference;
import webtool.site.SiteLookupResult;
import webtool.site.SiteUtil;
import webtool.site.WebItem;
import webtool.site.WebItemHandle;
import webtool.site.WebItemReference;
import webtool.site.WebSite;
import webtool.suppress.Suppression;
import webtool.suppress.SuppressionManager;
import webtool.suppress.gui.SuppressionManagerDialog;
import webtool.test.TestConstants;
import webtool.test.TestSummary;
import webtool.test.report.ReportSummary;
import webtool.test.report.MelriRixXMLReportSummarizer;
import webtool.test.report.XMLReportSummarizer;
import webtool.tfm.TempFile;
import webtool.util.LoadTestStatusIndicator;

/**
 * Holds the data and the export logic while the slave object does the drawing. Through its
 * interfaces it is at once the sink that tools report errors into, a window for the console, and
 * the object that getToolInput wraps.
 */
public class ErrorView extends ResultWindow implements ErrorOutput, SiteResultWindow, TreeConstants, ResultWindowProvider, ToolUsable
{
    /**
     * In writePDF, false keeps the summary XML file after the PDF is made. writeHTML also reads
     * this flag, but it deletes the summary file whenever that file exists.
     */
    public static boolean deleteXMLFiles = true;
    /**
     * writeExternal writes this as the first byte. readExternal accepts 1 through 10 and throws
     * UnsupportedVersion for anything else, so raising this value needs a matching case there.
     */
    private static final byte VERSION = (byte)10;
    /**
     * These localized labels are fetched once, when the class is initialized, and are never looked
     * up again.
     */
    private static final String STR_UNCATEGORIZED = WebtoolConstants.get("uncategorized");
    private static final String STR_XML_STRING = WebtoolConstants.get("xml.string");
    private static final String STR_ERROR = WebtoolConstants.get("error");
    private static final String STR_ALL_ERRORS = WebtoolConstants.get("all.errors");
    private static final String STR_ERROR2 = WebtoolConstants.get("error3");
    private static final String STR_ERRORS = WebtoolConstants.get("errors");
    private static final String STR_VIEW = WebtoolConstants.get("view");
    private static final String STR_AS_TABLE_BY2 = WebtoolConstants.get("as.table.by.location");
    private static final String STR_AS_TREE_BY2 = WebtoolConstants.get("as.tree.by.location");
    private static final String STR_AS_TREE_BY3 = WebtoolConstants.get("as.tree.by.path");
    private static final String STR_AS_TABLE_BY3 = WebtoolConstants.get("as.table.by.test");
    private static final String STR_AS_TREE_BY4 = WebtoolConstants.get("as.tree.by.test");
    private static final String STR_AS_TABLE_BY4 = WebtoolConstants.get("as.table.by.severity");
    private static final String STR_AS_TREE_BY5 = WebtoolConstants.get("as.tree.by.severity");
    private static final String STR_ALL_MESSAGES = WebtoolConstants.get("all.messages");
    private static final String STR_WEB_SITES = WebtoolConstants.get("web.sites");
    private static final String STR_SEVERITY = WebtoolConstants.get("severity");
    private static final String STR_PATHS = WebtoolConstants.get("paths");
    private static final String STR_FAILURES = WebtoolConstants.get("failures");
    private static final String STR_VIEW_REPORT = WebtoolConstants.get("view.report");
    protected static final String STR_REPORT = WebtoolConstants.get("report");
    private static final String STR_SHOW_SHORT_NAMES = WebtoolConstants.get("show.short.names");
    private static final String STR_SHOW_FULL_URLS = WebtoolConstants.get("show.full.urls");
    private static final String STR_EDIT_SUPPRESSIONS = WebtoolConstants.get("edit.suppressions");
    private static final String STR_RESTORE_ERRORS = WebtoolConstants.get("restore.all.suppressed.errors");
    private static final String STR_SEVERITY2 = WebtoolConstants.get("severity2");
    private static final String STR_MESSAGE = WebtoolConstants.get("message");
    private static final String STR_SUMMARY_REPORT = WebtoolConstants.get("summary.report");
    private static final String STR_NUMBER_ERRORS = WebtoolConstants.get("number.of.errors");
    private static final String STR_NO = WebtoolConstants.get("no");
    private static final String STR_INTERRUPTED_REPORT_LOADING = WebtoolConstants.get("interrupted.report.loading");
    private static final String STR_GENERATING_REPORT = WebtoolConstants.get("generating.report");
    private static final String STR_NEW_CONFIGURATION = WebtoolConstants.get("new.configuration");
    /**
     * Fixed, non-localized literals. Several methods below write the same values inline, such as
     * the date pattern in getHTMLPage and the class names in isReportFile, so editing a constant
     * here does not change those uses.
     */
    private static final String NL_BAD_VIEW_TYPE = "Bad viewType: ";
    private static final String NL_HTML = ".html";
    private static final String NL_DATA_SOURCE = "DataSource,";
    private static final String NL_FILE_LINE = "File,Line,";
    private static final String NL_MMM_D_YYYY = "MMM d, yyyy h:mm aaa";
    private static final String NL_WEBTOOL_ERRVIEW_ERROR_VIEW = "webtool.errview.ErrorView";
    private static final String NL_WEBTOOL_ERRVIEW_FIND_VIEW = "webtool.errview.FindView";
    private static final String NL_WEBTOOL_TEST_REGRESSION_VIEW = "webtool.test.RegressionView";
    private static final String NL_WEBTOOL_TOOL_ORPHAN_VIEW = "webtool.tool.OrphanView";
    private static final String NL_WEBTOOL_TEST_TEST_SUITE_ERROR_VIEW = "webtool.test.TestSuiteErrorView";
    private static final String NL_WEBTOOL_SYNC_SYNC_VIEW = "webtool.sync.SyncView";
    private static final String NL_RPT = ".rpt";
    protected static final String NL_XML = "xml";
    protected static final String NL_DOT_XML = ".xml";
    private static final String NL_LIGHT_ROW_COLOR = "#E2E2E2";
    private static final String NL_DARK_ROW_COLOR = "#D2D2D2";
    private static final String NL_LINE_SEPARATOR = "line.separator";
    private static final String NL_INSTALL_ROOT = "install.root";
	/**
	 * Column layout codes. The constructor sets columnLayout to 2, the value of
	 * TABLE_FILE_LINE_MSG, and getColumnLayout exposes it to the rest of the package.
	 */
	public static final int TABLE_FILE_MSG = 1;
	public static final int TABLE_FILE_LINE_MSG = 2;
	public static final int TABLE_SITE_FILE_MSG = 3;
	public static final int TABLE_SITE_FILE_LINE_MSG = 4;
	public static final int TABLE_TEST_TOOL_DATASOURCE_MSG = 5;
	public static final int TABLE_TEST_FILE_LINE_MSG = 6;
	/**
	 * Sort codes shared by sort(int), justSort(int) and getCurrentSort: 1 is location, 2 error, 3
	 * test, 4 severity, and 0 means no recognised sorter.
	 */
	public static final int BY_NONE = 0;
    public static final int BY_LOCATION = 1;
    public static final int BY_ERROR = 2;
    public static final int BY_TEST = 3;
    public static final int BY_SEVERITY = 4;
    /**
     * Output format codes. They are compared with equals, so any Integer of the same value
     * matches. isTransformableReportMode accepts TEXT and HTML, writeTransformedPDF acts on PDF
     * alone, and getStyleSheet picks a sheet by these codes.
     */
    public static final Integer TEXT = new Integer(0);
    public static final Integer HTML = new Integer(1);
    public static final Integer XML = new Integer(2);
    public static final Integer PDF = new Integer(3);
    /**
     * Public copies of two localized labels, for use outside the class.
     */
    public static final String UNCATEGORIZED = STR_UNCATEGORIZED;
    public static final String XML_STRING = STR_XML_STRING;
	/**
	 * The attribute name and the default value that writeGRS puts on a test group that has no
	 * report type yet.
	 */
	private static final String NL_REPORT_TYPE = "report_type";
	private static final String NL_ERROR_VIEW = "ErrorView";
    /**
     * Layout code from 0 to 9, as handled by initViewType. Codes 0, 1, 7 and 8 are tables sorted
     * by location, error, test and severity. Codes 2, 3, 5, 6 and 9 are trees by location, error,
     * path, test and severity. Code 4 means there is no slave.
     */
    protected int viewType;
    /**
     * True for views built by the constructors. readFrom sets it to false on a view loaded from a
     * file, and dependsOnSite returns it.
     */
    private boolean siteDependent;
    /**
     * One action per layout. Each action disables itself after it runs, and refreshView first
     * re-enables all nine, so the disabled entry in the View menu marks the current layout.
     */
    protected Action treePathSort;
    protected Action tableTestSort;
    protected Action treeTestSort;
    protected Action tableErrorSort;
    protected Action treeErrorSort;
    protected Action tableLocationSort;
    protected Action treeLocationSort;
    protected Action tableSeveritySort;
    protected Action treeSeveritySort;
    /**
     * The order kept in context. displayError inserts each new error where this sorter places it;
     * when the sorter is null, as in most tree layouts, new errors are appended. getCurrentSort
     * maps its class to a sort code.
     */
    protected Sorter<ErrorContext> sorter;
    /**
     * Labels set by the constructor. init reads itemDescription when it names the two by-error
     * actions, so that field must be set before init runs.
     */
    protected String errorTitle;
    protected String allErrors;
    protected String itemDescription;
    protected String itemsDescription;
    protected int columnLayout;
    /**
     * Set as soon as any displayed error refers to a PathItem, and reset by clear.
     */
    protected boolean containsPaths;
    /**
     * Decides which layouts the View menu offers. True adds the by-test entries and hides the
     * by-location ones unless isMelriRix() is true. The constructor and clear reset it to false.
     */
    protected boolean fromTest;
    /**
     * Root of the summary tree. The first report call creates it when it is missing, readExternal
     * replaces it, and setSummary nests named summaries under it. writeCSV, writeXML and
     * writeBinary log and write nothing while it is null.
     */
    protected ErrorSummary rootErrorSummary;
    /**
     * Suppression rules taken from the application in init. report skips the suppression check
     * while this is null.
     */
    private SuppressionManager sm;
    /**
     * Link lookup built from the current project in init. _find2 uses it to expand a missing page
     * into the chain of pages that leads to it.
     */
    private SiteLookupResult slr;
    private transient Object id;
    /**
     * Both flags turn on the first time an error with DataSource data, or a SeverityProvider
     * error, is displayed or loaded. They add the data-source and severity columns to the CSV,
     * HTML and table output, and clear turns them off again.
     */
    private transient boolean hasDataSourceErrors;
    private transient boolean usesSeverity;
    /**
     * Reused by every popup. The constructor leaves it null when no console is shown or load
     * testing is running.
     */
    protected JMenu view;
    protected JScrollPane component;
    /**
     * Master list of errors in sorter order. It is final and serves as the lock in displayError
     * and in the methods that build trees.
     */
    protected final transient SortableVector<ErrorContext> context;
    /**
     * The table or tree that draws the errors. It is null for layout 4 and when no console is
     * shown.
     */
    protected ErrorViewSlave slave;
    /**
     * When set through emulateErrorStream, report prints each error that is not suppressed to this
     * stream.
     */
    private PrintStream pStream;
    
    public int size() {
        return this.context.size();
    }
    
    public void setID(final Object id) {
        this.id = id;
    }
    
    public Object getID() {
        return this.id;
    }
    
    /**
     * Returns null instead of throwing for an index outside 0 to size()-1.
     */
    public ErrorContext getError(final int i) {
        if (i < 0 || i >= this.context.size()) {
            return null;
        }
        return this.context.elementAt(i);
    }
    
    /**
     * Passes skip as true, so init is not run. readFrom creates views through this constructor,
     * and readExternal calls init once the title and layout code are known.
     */
    public ErrorView() {
        this("", true);
    }
    
    /**
     * Unlike the no-argument form, this runs init at once.
     */
    public ErrorView(final String title) {
        this(title, false);
    }
    
    /**
     * Fields are assigned before init because init's actions read itemDescription and initViewType
     * reads viewType.
     */
    public ErrorView(final String title, final boolean skip) {
        super(title);
        this.siteDependent = true;
        this.errorTitle = ErrorView.STR_ERROR;
        this.allErrors = ErrorView.STR_ALL_ERRORS;
        this.itemDescription = ErrorView.STR_ERROR2;
        this.itemsDescription = ErrorView.STR_ERRORS;
        this.columnLayout = 2;
        this.containsPaths = false;
        this.fromTest = false;
        this.rootErrorSummary = null;
        this.slr = null;
        this.id = null;
        this.hasDataSourceErrors = false;
        this.usesSeverity = false;
        this.view = null;
        this.context = new SortableVector();
        this.pStream = null;
        // The preferred layout from preferences, or 4 when there are no preferences.
        this.viewType = this.getDefaultErrorView();
        if (!skip) {
            this.init();
        }
        // Built after init, so without a console, or during load testing, the View menu stays
        // null.
        if (!App.showAppConsole() || LoadTestStatusIndicator.isLoadTesting()) {
            this.view = null;
        }
        else {
            this.view = new JMenu(ErrorView.STR_VIEW);
        }
    }
    
    /**
     * Falls back to 4, the layout with no slave, when application preferences are unavailable.
     */
    protected int getDefaultErrorView() {
        int ret = 4;
        final WebtoolPreferences prefs = WebtoolApp.getWebtoolAppPreferences();
        if (prefs != null) {
            ret = prefs.getDefaultErrorView();
        }
        return ret;
    }
    
    /**
     * Factory hooks that let subclasses supply their own table or tree. Every layout switch in
     * this class goes through them.
     */
    protected ErrorViewTable createErrorViewTable() {
        return new ErrorViewTable(this);
    }
    
    protected ErrorViewTree createErrorViewTree(final int type) {
        return new ErrorViewTree(this, type);
    }
    
    private void initComponent() {
        this.component = new JScrollPane();
        // The popup check runs on both press and release because platforms differ on which mouse
        // event reports isPopupTrigger.
        this.component.addMouseListener(new MouseAdapter() {
            private void doPopup(final MouseEvent e) {
                // A fresh popup is built on each click, so the View and standard menus always
                // reflect the current flags and summary.
                final JPopupMenu menu = new JPopupMenu();
                ErrorView.this.addViewMenu(menu);
                ErrorView.this.addStandardMenu(menu);
                PopupUtil.show(menu, ErrorView.this.component, e.getX(), e.getY());
            }
            
            @Override
            public void mousePressed(final MouseEvent e) {
                if (e.isPopupTrigger()) {
                    this.doPopup(e);
                }
            }
            
            @Override
            public void mouseReleased(final MouseEvent e) {
                if (e.isPopupTrigger()) {
                    this.doPopup(e);
                }
            }
        });
    }
    
    /**
     * Order matters here. The actions must exist before initViewType runs, because it disables the
     * action for the current layout. The suppression manager and site lookup are filled only when
     * the application exists.
     */
    protected void init() {
        final WebtoolApp wapp = WebtoolApp.getWebtoolApp();
        if (wapp != null) {
            this.attachMailingList(wapp.getMailingList());
        }
        // Without a console, or during load testing, there is no pane; errors are still stored and
        // can still be exported.
        if (App.showAppConsole() && !LoadTestStatusIndicator.isLoadTesting()) {
            this.initComponent();
        }
        else {
            this.component = null;
        }
        // Every table action follows the same steps: install a sorter, reuse or create a table,
        // reset its selected column, re-sort context, re-enable all actions through refreshView,
        // then disable itself and record the layout code. Disabling must come after refreshView,
        // because refreshView enables everything.
        this.tableErrorSort = new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                ErrorView.this.sorter = new ErrorSorter();
                if (!(ErrorView.this.slave instanceof ErrorViewTable)) {
                    ErrorView.this.slave = ErrorView.this.createErrorViewTable();
                }
                ((ErrorViewTable)ErrorView.this.slave).resetSelectedColumn();
                ErrorView.this.sort(ErrorView.this.sorter);
                ErrorView.this.refreshView();
                ErrorView.this.tableErrorSort.setEnabled(false);
                ErrorView.this.setViewType(1);
            }
        };
        this.tableErrorSort.putValue("Name", WebtoolConstants.get("as.table.by.compound", this.itemDescription));
        // Tree actions drop the sorter so that later errors are appended. They clear any column
        // header left by a table, then either build a new tree in the chosen mode or switch the
        // existing tree to that mode.
        this.treeErrorSort = new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (!(ErrorView.this.slave instanceof ErrorViewTree)) {
                    ErrorView.this.sorter = null;
                    if (ErrorView.this.component != null) {
                        ErrorView.this.component.setColumnHeaderView(null);
                    }
                    ErrorView.this.slave = ErrorView.this.createErrorViewTree(3);
                }
                else {
                    ((ErrorViewTree)ErrorView.this.slave).setMode(3);
                }
                ErrorView.this.refreshView();
                ErrorView.this.treeErrorSort.setEnabled(false);
                ErrorView.this.setViewType(3);
            }
        };
        this.treeErrorSort.putValue("Name", WebtoolConstants.get("as.tree.by.compound", this.itemDescription));
        this.tableLocationSort = new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                ErrorView.this.sorter = new LocationSorter();
                if (!(ErrorView.this.slave instanceof ErrorViewTable)) {
                    ErrorView.this.slave = ErrorView.this.createErrorViewTable();
                }
                ((ErrorViewTable)ErrorView.this.slave).resetSelectedColumn();
                ErrorView.this.sort(ErrorView.this.sorter);
                ErrorView.this.refreshView();
                ErrorView.this.tableLocationSort.setEnabled(false);
                // The location table is layout 0, although BY_LOCATION is 1; layout codes and sort
                // codes are separate sets.
                ErrorView.this.setViewType(0);
            }
        };
        this.tableLocationSort.putValue("Name", STR_AS_TABLE_BY2);
        this.treeLocationSort = new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (!(ErrorView.this.slave instanceof ErrorViewTree)) {
                    ErrorView.this.sorter = null;
                    if (ErrorView.this.component != null) {
                        ErrorView.this.component.setColumnHeaderView(null);
                    }
                    ErrorView.this.slave = ErrorView.this.createErrorViewTree(2);
                }
                else {
                    ((ErrorViewTree)ErrorView.this.slave).setMode(2);
                }
                ErrorView.this.refreshView();
                ErrorView.this.treeLocationSort.setEnabled(false);
                ErrorView.this.setViewType(2);
            }
        };
        this.treeLocationSort.putValue("Name", ErrorView.STR_AS_TREE_BY2);
        this.treePathSort = new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (!(ErrorView.this.slave instanceof ErrorViewTree)) {
                    ErrorView.this.sorter = null;
                    if (ErrorView.this.component != null) {
                        ErrorView.this.component.setColumnHeaderView(null);
                    }
                    ErrorView.this.slave = ErrorView.this.createErrorViewTree(5);
                }
                else {
                    ((ErrorViewTree)ErrorView.this.slave).setMode(5);
                }
                ErrorView.this.refreshView();
                ErrorView.this.treePathSort.setEnabled(false);
                ErrorView.this.setViewType(5);
            }
        };
        this.treePathSort.putValue("Name", ErrorView.STR_AS_TREE_BY3);
        this.tableTestSort = new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                ErrorView.this.sorter = new TestSorter();
                if (!(ErrorView.this.slave instanceof ErrorViewTable)) {
                    ErrorView.this.slave = ErrorView.this.createErrorViewTable();
                }
                ((ErrorViewTable)ErrorView.this.slave).resetSelectedColumn();
                ErrorView.this.sort(ErrorView.this.sorter);
                ErrorView.this.refreshView();
                ErrorView.this.tableTestSort.setEnabled(false);
                ErrorView.this.setViewType(7);
            }
        };
        this.tableTestSort.putValue("Name", ErrorView.STR_AS_TABLE_BY3);
        // Unlike the other tree actions, this one keeps a TestSorter and re-sorts context before
        // refreshing, so new errors are still inserted in test order.
        this.treeTestSort = new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                ErrorView.this.sorter = new TestSorter();
                if (!(ErrorView.this.slave instanceof ErrorViewTree)) {
                    if (ErrorView.this.component != null) {
                        ErrorView.this.component.setColumnHeaderView(null);
                    }
                    ErrorView.this.slave = ErrorView.this.createErrorViewTree(6);
                }
                else {
                    ((ErrorViewTree)ErrorView.this.slave).setMode(6);
                }
                ErrorView.this.sort(ErrorView.this.sorter);
                ErrorView.this.refreshView();
                ErrorView.this.treeTestSort.setEnabled(false);
                ErrorView.this.setViewType(6);
            }
        };
        this.treeTestSort.putValue("Name", ErrorView.STR_AS_TREE_BY4);
        this.tableSeveritySort = new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                ErrorView.this.sorter = new SeveritySorter<>();
                if (!(ErrorView.this.slave instanceof ErrorViewTable)) {
                    ErrorView.this.slave = ErrorView.this.createErrorViewTable();
                }
                ((ErrorViewTable)ErrorView.this.slave).resetSelectedColumn();
                ErrorView.this.sort(ErrorView.this.sorter);
                ErrorView.this.refreshView();
                ErrorView.this.tableSeveritySort.setEnabled(false);
                ErrorView.this.setViewType(8);
            }
        };
        this.tableSeveritySort.putValue("Name", ErrorView.STR_AS_TABLE_BY4);
        this.treeSeveritySort = new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (!(ErrorView.this.slave instanceof ErrorViewTree)) {
                    ErrorView.this.sorter = null;
                    if (ErrorView.this.component != null) {
                        ErrorView.this.component.setColumnHeaderView(null);
                    }
                    ErrorView.this.slave = ErrorView.this.createErrorViewTree(9);
                }
                else {
                    ((ErrorViewTree)ErrorView.this.slave).setMode(9);
                }
                ErrorView.this.refreshView();
                ErrorView.this.treeSeveritySort.setEnabled(false);
                ErrorView.this.setViewType(9);
            }
        };
        this.treeSeveritySort.putValue("Name", ErrorView.STR_AS_TREE_BY5);
        this.initViewType();
        if (wapp != null) {
            this.sm = wapp.getSuppressionManager();
            final WebProject project = wapp.getProject();
            if (project != null) {
                this.slr = new SiteLookupResult(project);
            }
        }
    }
    
    /**
     * Takes the codes BY_LOCATION to BY_SEVERITY; any other value, including BY_NONE, does
     * nothing. It sorts through sort(Sorter), so the slave is refreshed as well.
     */
    public void sort(final int method) {
        if (method == 1) {
            this.sort(new LocationSorter());
        }
        else if (method == 2) {
            this.sort(new ErrorSorter());
        }
        else if (method == 3) {
            this.sort(new TestSorter());
        }
        else if (method == 4) {
            this.sort(new SeveritySorter());
        }
    }
    
    /**
     * Builds the sorter and slave for viewType and disables the matching action. Table layouts get
     * a sorter; tree layouts get none, so new errors are appended. Without a console, the list is
     * still kept in error order for text output.
     */
    protected void initViewType() {
        if (App.showAppConsole() && !LoadTestStatusIndicator.isLoadTesting()) {
            switch (this.viewType) {
                case 1: {
                    this.sorter = new ErrorSorter();
                    this.slave = this.createErrorViewTable();
                    this.tableErrorSort.setEnabled(false);
                    break;
                }
                case 0: {
                    this.sorter = new LocationSorter();
                    this.slave = this.createErrorViewTable();
                    this.tableLocationSort.setEnabled(false);
                    break;
                }
                case 2: {
                    this.sorter = null;
                    this.slave = this.createErrorViewTree(2);
                    this.treeLocationSort.setEnabled(false);
                    break;
                }
                case 3: {
                    this.sorter = null;
                    this.slave = this.createErrorViewTree(3);
                    this.treeErrorSort.setEnabled(false);
                    break;
                }
                case 4: {
                    this.sorter = null;
                    this.slave = null;
                    break;
                }
                case 5: {
                    this.sorter = null;
                    this.slave = this.createErrorViewTree(5);
                    this.treePathSort.setEnabled(false);
                    break;
                }
                case 6: {
                    this.sorter = null;
                    this.slave = this.createErrorViewTree(6);
                    this.treeTestSort.setEnabled(false);
                    break;
                }
                case 7: {
                    this.sorter = new TestSorter();
                    this.slave = this.createErrorViewTable();
                    this.tableTestSort.setEnabled(false);
                    break;
                }
                case 8: {
                    this.sorter = new SeveritySorter<>();
                    this.slave = this.createErrorViewTable();
                    this.tableSeveritySort.setEnabled(false);
                    break;
                }
                case 9: {
                    this.sorter = null;
                    this.slave = this.createErrorViewTree(9);
                    this.treeSeveritySort.setEnabled(false);
                    break;
                }
                // An unknown code is logged and leaves the sorter and slave as they were.
                default: {
                    AppLogger.firewall("Bad viewType: " + this.viewType);
                    break;
                }
            }
        }
        else {
            this.sorter = new ErrorSorter();
            this.slave = null;
        }
    }
    
    /**
     * Layout 4 is never saved as the default, so a view with no slave does not make later views
     * open empty. readExternal also calls this method, so opening a saved report updates the
     * stored default.
     */
    protected void setViewType(final int type) {
        this.viewType = type;
        if (type != 4) {
            final WebtoolPreferences prefs = WebtoolApp.getWebtoolAppPreferences();
            if (prefs != null) {
                prefs.setDefaultErrorView(type);
            }
        }
    }
    
    /**
     * Enables all nine actions; the caller then disables the current one.
     */
    protected void refreshView() {
        this.tableLocationSort.setEnabled(true);
        this.treeLocationSort.setEnabled(true);
        this.tableErrorSort.setEnabled(true);
        this.treeErrorSort.setEnabled(true);
        this.treePathSort.setEnabled(true);
        this.tableTestSort.setEnabled(true);
        this.treeTestSort.setEnabled(true);
        this.tableSeveritySort.setEnabled(true);
        this.treeSeveritySort.setEnabled(true);
        if (this.component != null) {
            this.component.revalidate();
        }
    }
    
    /**
     * Resets the data and flags, notifies Communicator under this view's title, and empties
     * context and the slave. A table is then updated so it can drop the data-source and severity
     * columns, after which the console refreshes its tree.
     */
    public void clear() {
        this.containsPaths = false;
        this.fromTest = false;
        this.rootErrorSummary = null;
        Communicator.clear(this.getTitle());
        if (this.context != null) {
            // Truncates the list in place. context is final and shared as a lock, so it is emptied
            // rather than replaced.
            this.context.setSize(0);
        }
        if (this.slave != null) {
            this.slave.clear();
        }
        this.usesSeverity = false;
        this.hasDataSourceErrors = false;
        if (this.slave instanceof ErrorViewTable) {
            ((ErrorViewTable)this.slave).updateTable();
        }
        final WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
        if (console != null) {
            console.refreshCurrentlyVisibleTree();
        }
    }
    
    public void close() {
        super.close();
        final WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
        if (console != null) {
            console.refreshCurrentlyVisibleTree();
        }
    }
    
    /**
     * Builds the pane on first request when a console is shown. Any slave that is not a table,
     * including null, is then replaced by a table.
     */
    public JComponent getComponent() {
        if (this.component == null && App.showAppConsole() && !LoadTestStatusIndicator.isLoadTesting()) {
            this.view = new JMenu(ErrorView.STR_VIEW);
            this.initComponent();
            if (!(this.slave instanceof ErrorViewTable)) {
                this.slave = this.createErrorViewTable();
            }
        }
        return this.component;
    }
    
    /**
     * The column sorter is also stored in sorter, so errors reported later are inserted in column
     * order.
     */
    public void sort(final boolean reversed, final String columnName) {
        this.sort(this.sorter = new ErrorTableColumnSorter(reversed, columnName, this.getErrorTitle()));
    }
    
    /**
     * If the slave's refresh returns false, the slave is cleared and refilled by reporting each
     * error together with its index.
     */
    public void sort(final Sorter<ErrorContext> sorter) {
        this.context.mergesort(sorter);
        if (this.slave != null && !this.slave.refresh()) {
            this.slave.clear();
            for (int i = 0; i < this.context.size(); ++i) {
                this.slave.report(this.context.elementAt(i), i);
            }
        }
    }
    
    /**
     * Walks from the top of the reference's parent chain down. For a reference of depth 2 it
     * recurses twice to the depth-0 ancestor, which yields top, and each return step descends one
     * level through find. A null reference or a depth of 0 yields top itself; a PathItem then
     * descends further through findPath.
     */
    protected ErrorTreeNode _find(ErrorTreeNode top, final WebItemReference item) {
        ErrorTreeNode ret = null;
        if (item == null || item.depth() == 0) {
            ret = top;
        }
        else {
            top = this._find(top, item.getReferenceParent());
            ret = top.find(item);
        }
        if (item instanceof PathItem) {
            ret = ret.findPath((PathItem)item);
        }
        return ret;
    }
    
    /**
     * Descends into the site node first when the reference names a site. It then follows the
     * reference's location and finally picks the data-source child for the error.
     */
    public ErrorTreeNode find(ErrorTreeNode top, final WebItemReference item, final ErrorContext error) {
        if (top != null && item != null) {
            final String siteName = item.getSiteName();
            if (siteName != null) {
                top = top.find(siteName, 0);
            }
        }
        return this._find(top, item).findDataSourceChild(error);
    }
    
    protected ErrorTreeNode find(final ErrorTreeNode top, final ErrorContext error) {
        return this._find2(top, error).findDataSourceChild(error);
    }
    
    /**
     * Places an error in the by-error tree, always first under a category node for its label. A
     * MissingPage then goes along the link path from its referring page to the missing URL, or
     * under the URL itself when no path is found. Other errors go through their own inserter,
     * their target page, or a node for their message.
     */
    private ErrorTreeNode _find2(final ErrorTreeNode top, final ErrorContext error) {
        ErrorTreeNode category;
        if (error instanceof MissingPage) {
            category = top.find(error.getLabel(), 2);
            Vector<String> v = null;
            String missingURL = ((MissingPage)error).getMissingURL();
            // A null missing URL becomes an empty string before the lookup. Without a site lookup
            // or a referring page, v stays null and the else branch below is used.
            if (this.slr != null && error.getReferringPage() != null) {
                if (missingURL == null) {
                    missingURL = "";
                }
                v = this.slr.getPath(error.getReferringPage(), missingURL);
            }
            if (v != null) {
                final Iterator<String> it = v.iterator();
                while (it.hasNext()) {
                    String s = it.next();
                    // Each path segment is cut at the first occurrence of character code 35 when
                    // that occurrence is past position 0. Two links that differ only after that
                    // character therefore share one node.
                    final int c = s.indexOf(35);
                    if (c > 0) {
                        s = s.substring(0, c);
                    }
                    // Inner segments become nodes of type 0 and the last segment becomes a node of
                    // type 1, which sets the end of the path apart from the pages on the way.
                    if (it.hasNext()) {
                        category = category.find(s, 0);
                    }
                    else {
                        category = category.find(s, 1);
                    }
                }
            }
            else {
                category = category.find(missingURL, 2);
            }
            return category;
        }
        category = top.find(error.getLabel(), 2);
        if (error instanceof ErrorNodeInserter) {
            return ((ErrorNodeInserter)error).find(category);
        }
        if (error instanceof MissingAnchor) {
            final WebItemReference handle = ((MissingAnchor)error).getTargetPage();
            return this.find(category, handle, error);
        }
        // Newlines in the message become spaces, so a multi-line message gets a one-line node
        // label and equal messages share a node.
        return category.find(error.getMessage().replace('\n', ' '), 2);
    }
    
    /**
     * Builds the by-error tree under a root labelled allErrors. It holds the context lock so that
     * reports cannot change the list during the walk.
     */
    public ErrorTreeNode createNodeTreeByError(final DefaultTreeModel model) {
        final ErrorTreeNode top = new ErrorTreeNode(this, model, this.allErrors, 2);
        synchronized (this.context) {
            for (final ErrorContext error : this.context) {
                // For an error with no referring page, the node that find returns only marks a
                // place. The error is added to that node's parent, and the node is removed if it
                // ends up with no children. If that node has no ErrorTreeNode parent, the error is
                // not added at all.
                if (error.getReferringPage() == null) {
                    final ErrorTreeNode node = this.find(top, error);
                    final TreeNode parent = node.getParent();
                    if (parent instanceof ErrorTreeNode) {
                        ((ErrorTreeNode)parent).add(this, error);
                        if (node.getChildCount() != 0) {
                            continue;
                        }
                        node.removeFromParent();
                    }
                }
                else {
                    this.find(top, error).add(this, error);
                }
            }
            return top;
        }
    }
    
    /**
     * The root label depends on isMelriRix(). Every error is then filed under its site and page
     * through find.
     */
    public ErrorTreeNode createNodeTreeByLocation(final DefaultTreeModel model) {
        String topNodeName = null;
        if (WebtoolApp.isMelriRix()) {
            topNodeName = ErrorView.STR_WEB_SITES;
        }
        else {
            topNodeName = ErrorView.STR_ALL_MESSAGES;
        }
        final ErrorTreeNode top = new ErrorTreeNode(this, model, topNodeName, 0);
        synchronized (this.context) {
            for (final ErrorContext error : this.context) {
                final WebItemReference handle = error.getReferringPage();
                this.find(top, handle, error).add(this, error);
            }
            return top;
        }
    }
    
    /**
     * Tree mode codes match the layout codes; any other mode, such as 4, returns null.
     */
    public ErrorTreeNode createErrorTreeNode(final DefaultTreeModel model, final int mode) {
        ErrorTreeNode ret = null;
        switch (mode) {
            case 5: {
                ret = this.createNodeTreeByPath(model);
                break;
            }
            case 9: {
                ret = this.createNodeTreeBySeverity(model);
                break;
            }
            case 6: {
                ret = this.createNodeTreeByTest(model);
                break;
            }
            case 3: {
                ret = this.createNodeTreeByError(model);
                break;
            }
            case 2: {
                ret = this.createNodeTreeByLocation(model);
                break;
            }
        }
        return ret;
    }
    
    public ErrorTreeNode createNodeTreeBySeverity(final DefaultTreeModel model) {
        final ErrorTreeNode top = new ErrorTreeNode(this, model, ErrorView.STR_SEVERITY, 0);
        synchronized (this.context) {
            for (final ErrorContext error : this.context) {
                final ErrorTreeNode node = this.findSeverity(top, error);
                node.add(this, error);
            }
            return top;
        }
    }
    
    /**
     * Builds three levels: severity (null for errors with none), then the message with newlines
     * turned into spaces, then the data source.
     */
    public ErrorTreeNode findSeverity(final ErrorTreeNode top, final ErrorContext error) {
        final ErrorTreeNode node = top.findSeverityChild(getSeverity(error));
        return node.find(error.getMessage().replace('\n', ' '), 2).findDataSourceChild(error);
    }
    
    /**
     * Null for any error that does not implement SeverityProvider.
     */
    public static String getSeverity(final ErrorContext error) {
        String severity = null;
        if (error instanceof SeverityProvider) {
            severity = ((SeverityProvider)error).getSeverity();
        }
        return severity;
    }
    
    private String getSeverityAbbr(final ErrorContext error) {
        if (error instanceof SeverityAbbreviationProvider) {
            return ((SeverityAbbreviationProvider)error).getSeverityAbbr();
        }
        return null;
    }
    
    /**
     * The browser-item chain of a PathItem is collected from the leaf upward, then walked from the
     * outermost parent down. For a chain where C's parent is B and B's parent is A, the vector
     * holds C, B, A, and the loop descends A, then B, then C. Any other reference, including null,
     * gets a single level through findPathChild1.
     */
    public static ErrorTreeNode findPath(ErrorTreeNode top, final WebItemReference item) {
        if (item instanceof PathItem) {
            BrowserItem path = ((PathItem)item).getBrowserItem();
            final Vector<BrowserItem> nodes = new Vector<BrowserItem>();
            while (path != null) {
                nodes.add(path);
                path = path.getParent();
            }
            for (int i = nodes.size() - 1; i >= 0; --i) {
                top = top.findPathChild(nodes.elementAt(i));
            }
        }
        else {
            top = top.findPathChild1(item);
        }
        return top;
    }
    
    public ErrorTreeNode createNodeTreeByPath(final DefaultTreeModel model) {
        final ErrorTreeNode top = new ErrorTreeNode(this, model, ErrorView.STR_PATHS, 0);
        synchronized (this.context) {
            for (final ErrorContext error : this.context) {
                final WebItemReference handle = error.getReferringPage();
                findPath(top, handle).add(this, error);
            }
            return top;
        }
    }
    
    /**
     * The Test error data holds a sequence of test names, and each name adds one level. The data
     * source name, when present, adds a last level. An error with no Test data stays at top.
     */
    public static ErrorTreeNode findTest(ErrorTreeNode top, final ErrorContext ec) {
        final AuxStrings tests = (AuxStrings)ec.getErrorData("Test");
        if (tests == null) {
            return top;
        }
        final Iterator<String> it = tests.iterator();
        while (it.hasNext()) {
            final String testName = it.next();
            top = top.findTestChild(testName);
        }
        final String s = ec.getDataSourceName();
        if (s != null) {
            top = top.findTestChild(s);
        }
        return top;
    }
    
    public ErrorTreeNode createNodeTreeByTest(final DefaultTreeModel model) {
        final ErrorTreeNode top = new ErrorTreeNode(this, model, ErrorView.STR_FAILURES, 6);
        synchronized (this.context) {
            for (final ErrorContext error : this.context) {
                findTest(top, error).add(this, error);
            }
            return top;
        }
    }
    
    /**
     * Runs on its own thread so the report is written without blocking the event thread.
     * ReportWriter shows progress and opens the result.
     */
    public void viewReport(final ReportConfig config) {
        final ReportWriter writeReport = new ReportWriter(config);
        writeReport.start();
    }
    
    /**
     * The View menu object is reused for every popup, so it is emptied first. Test views appear
     * only for errors that come from tests. Location views are hidden for test results unless
     * isMelriRix() is true. Severity views appear only once a severity error has been seen. The
     * whole menu is greyed out when there is no summary.
     */
    private void addTableTreeViewMenu(final JPopupMenu menu) {
        this.view.removeAll();
        if (this.fromTest) {
            this.view.add(this.tableTestSort);
        }
        this.view.add(this.tableErrorSort);
        if (WebtoolApp.isMelriRix() || !this.fromTest) {
            this.view.add(this.tableLocationSort);
        }
        if (this.usesSeverity) {
            this.view.add(this.tableSeveritySort);
        }
        if (this.fromTest) {
            this.view.add(this.treeTestSort);
        }
        this.view.add(this.treeErrorSort);
        if (WebtoolApp.isMelriRix() || !this.fromTest) {
            this.view.add(this.treeLocationSort);
        }
        if (this.usesSeverity) {
            this.view.add(this.treeSeveritySort);
        }
        menu.add(this.view);
        this.view.setEnabled(this.hasSummary());
    }
    
    /**
     * Returns a JMenu, so the report configurations added by the add...ItemActionListeners methods
     * appear as a submenu.
     */
    protected JMenuItem getJMenuItem(final String title) {
        return new JMenu(title);
    }
    
    /**
     * Adds one entry per report configuration, skipping structure reports. Each entry is wired to
     * the HTML action for its configuration.
     */
    protected void addHTMLItemActionListeners(final JMenuItem item) {
        final Iterator<ReportConfig> configIt = this.getReportConfigs();
        while (configIt.hasNext()) {
            final ReportConfig reportConfig = configIt.next();
            if (!reportConfig.isStructureReport()) {
                final String name = reportConfig.getName();
                final JMenuItem reportConfigItem = new JMenuItem(name);
                item.add(reportConfigItem);
                this.addHTMLItemActionListener(reportConfigItem, reportConfig);
            }
        }
    }
    
    /**
     * With no preferences there are no configurations, so the report submenus come out empty.
     */
    private Iterator<ReportConfig> getReportConfigs() {
        final WebtoolPreferences wp = WebtoolApp.getWebtoolAppPreferences();
        if (wp != null) {
            return wp.getReportPreferences().getConfigurations();
        }
        return new EmptyIterator();
    }
    
    protected void addPDFItemActionListeners(final JMenuItem item) {
        final Iterator<ReportConfig> configIt = this.getReportConfigs();
        while (configIt.hasNext()) {
            final ReportConfig reportConfig = configIt.next();
            if (!reportConfig.isStructureReport()) {
                final String name = reportConfig.getName();
                final JMenuItem reportConfigItem = new JMenuItem(name);
                item.add(reportConfigItem);
                this.addPDFItemActionListener(reportConfigItem, reportConfig);
            }
        }
    }
    
    /**
     * The item asks for a file and writes the view there as a PDF report of the configuration.
     */
    protected void addPDFItemActionListener(final JMenuItem item, final ReportConfig config) {
        item.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
                chooser.setSelectedFile(new File(ErrorView.this.getTitle() + ".pdf"));
                if (chooser.showSaveDialog(App.getAppConsole()) != javax.swing.JFileChooser.APPROVE_OPTION) {
                    return;
                }
                // The write context passes the configuration's traffic and summary flags, plus the
                // isMelriRix() result, to the XML writer and to the choice of style sheet.
                final WriteContext writeContext = new WriteContext();
                writeContext.setReportAllTraffic(config.reportAllTraffic());
                writeContext.setManagerReport(config.isSummaryReport());
                writeContext.setMelriRixDevelopmentReport(WebtoolApp.isMelriRix());
                // try-with-resources closes the chosen file even when writePDF throws. An
                // IOException is shown to the user rather than passed on.
                try (OutputStream out = new FileOutputStream(chooser.getSelectedFile())) {
                    ErrorView.this.writePDF(out, writeContext);
                }
                catch (IOException ex) {
                    AppLogger.showMessage(WebtoolConstants.get("error.creating.report.compound", ex.getMessage()), 0);
                }
            }
        });
    }
    
    /**
     * Fills the popup with the layout submenu, the report submenu, a full/short URL toggle, and
     * entries to edit suppressions and restore suppressed errors; each part is added only when it
     * can apply.
     */
    protected void addViewMenu(final JPopupMenu menu) {
        this.addTableTreeViewMenu(menu);
        // The report submenu appears only when format 1 (HTML) is supported and a browser is
        // available to show the result.
        if (this.supports(1) && WebtoolApp.getBrowser() != null) {
            final JMenu viewMenu = new JMenu(ErrorView.STR_VIEW_REPORT);
            final WebtoolPreferences wp = WebtoolApp.getWebtoolAppPreferences();
            if (wp != null) {
                final Iterator<ReportConfig> configIt = wp.getReportPreferences().getConfigurations();
                while (configIt.hasNext()) {
                    final ReportConfig reportConfig = configIt.next();
                    if (!reportConfig.isStructureReport()) {
                        final String name = reportConfig.getName();
                        final JMenuItem item = new JMenuItem(name);
                        item.addActionListener(new ActionListener() {
                            public void actionPerformed(final ActionEvent e) {
                                ErrorView.this.viewReport(reportConfig);
                            }
                        });
                        // Summary reports need summary type data (canWriteSummary) and detailed
                        // reports need a summary; other kinds stay enabled. All of them are
                        // disabled while the application is locked.
                        if (reportConfig.isSummaryReport()) {
                            item.setEnabled(!App.isAppLocked() && this.canWriteSummary());
                        }
                        else if (reportConfig.isDetailedReport()) {
                            item.setEnabled(!App.isAppLocked() && this.hasSummary());
                        }
                        viewMenu.add(item);
                    }
                }
                viewMenu.addSeparator();
            }
            JMenuItem item = new JMenuItem(ErrorView.STR_NEW_CONFIGURATION);
            // A new configuration is edited in a dialog and used for a report only if the dialog
            // is confirmed.
            item.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    final WebtoolPreferences prefs = WebtoolApp.getWebtoolAppPreferences();
                    if (prefs != null) {
                        final ReportConfig config = new ReportConfig();
                        final ReportConfigDialog dialog = new ReportConfigDialog(config, prefs.getReportPreferences());
                        if (dialog.isOk()) {
                            ErrorView.this.viewReport(config);
                        }
                    }
                    else {
                        AppLogger.firewall("Unable to get preferences");
                    }
                }
            });
            viewMenu.add(item);
            menu.add(viewMenu);
        }
        // The label offers the opposite of the current setting.
        final String str = ErrorContext.showFullURL ? ErrorView.STR_SHOW_SHORT_NAMES : ErrorView.STR_SHOW_FULL_URLS;
        JMenuItem item = new JMenuItem(str);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // showFullURL is static, so the toggle changes every view, and the new value is
                // saved in preferences.
                ErrorContext.showFullURL = !ErrorContext.showFullURL;
                WebtoolApp.getWebtoolApp().getWebtoolPreferences().setShowFullURL(ErrorContext.showFullURL);
                if (ErrorView.this.slave instanceof ErrorViewTree) {
                    ((ErrorViewTree)ErrorView.this.slave).updateTreeUI();
                }
                else if (ErrorView.this.slave instanceof ErrorViewTable) {
                    ((ErrorViewTable)ErrorView.this.slave).updateTableUI();
                }
            }
        });
        // The toggle is offered only when at least one error's referring page is a handle or
        // resolves to a web item. The loop stops at the first such error.
        for (final ErrorContext error : this.context) {
            final WebItemReference page = error.getReferringPage();
            if (page != null && (page instanceof WebItemHandle || page.getWebItem() != null)) {
                menu.add(item);
                break;
            }
        }
        if (this.sm.size() > 0) {
            item = new JMenuItem(ErrorView.STR_EDIT_SUPPRESSIONS);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    new SuppressionManagerDialog(ErrorView.this.sm);
                }
            });
            item.setEnabled(!App.isAppLocked());
            menu.add(item);
        }
        // Restored errors go through displayError, which does not consult the suppression manager,
        // so they reappear even if a matching rule still exists.
        if (this.rootErrorSummary != null && this.rootErrorSummary.hasSuppressedErrors()) {
            item = new JMenuItem(ErrorView.STR_RESTORE_ERRORS);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    final Vector<ErrorContext> suppressedErrors = ErrorView.this.rootErrorSummary.getSuppressedErrors();
                    if (suppressedErrors == null) {
                        return;
                    }
                    for (final ErrorContext suppedError : suppressedErrors) {
                        ErrorView.this.displayError(suppedError);
                        suppedError.setSuppressed(false);
                    }
                }
            });
            item.setEnabled(!App.isAppLocked());
            menu.add(item);
        }
    }
    
    public ErrorViewSlave getSlave() {
        return this.slave;
    }
    
    /**
     * Falls back to the general results help page for either slave kind. With no slave and no help
     * on the error, it returns null.
     */
    String getHelp(final ErrorContext error) {
        String ret = null;
        if (error != null) {
            ret = error.getHelp();
        }
        if (ret == null) {
            if (this.slave instanceof ErrorViewTree) {
                ret = "results.htm";
            }
            else if (this.slave instanceof ErrorViewTable) {
                ret = "results.htm";
            }
        }
        return ret;
    }
    
    protected String getErrorTitle() {
        return this.errorTitle;
    }
    
    String getItemsDescription() {
        return this.itemsDescription;
    }
    
    int getColumnLayout() {
        return this.columnLayout;
    }
    
    /**
     * Without a slave, the other overload writes the plain table text that getTableOutputText
     * produces; with a slave, the slave writes its own form.
     */
    public void write(final Writer out) throws IOException {
        this.write(out, new WriteContext());
    }
    
    public void write(final Writer out, final WriteContext writeContext) throws IOException {
        if (this.slave != null) {
            this.slave.write(out);
        }
        else {
            final PrintWriter pw = new PrintWriter(out);
            this.getTableOutputText(pw);
        }
    }
    
    /**
     * Commas become semicolons instead of being quoted, so each value stays one column: "a,b"
     * becomes "a;b". A value with no commas is returned unchanged.
     */
    protected static String createCSV(final String in) {
        if (in.indexOf(44) != -1) {
            final StringBuffer out = new StringBuffer();
            for (int i = 0; i < in.length(); ++i) {
                final char c = in.charAt(i);
                if (c == ',') {
                    out.append(';');
                }
                else {
                    out.append(c);
                }
            }
            return out.toString();
        }
        return in;
    }
    
    /**
     * Header and rows must agree. First come the fixed columns from getCustomizableCSVTitles and
     * writeCSV(out, ec), then a data-source column only if some error had a data source, a
     * severity column only if some error had a severity, and the message last. A missing data
     * source or severity becomes an empty field, so the columns stay aligned.
     */
    public void writeCSV(final Writer out) throws IOException {
        if (this.rootErrorSummary == null) {
            AppLogger.firewall("There is no Error Summary");
            return;
        }
        out.write(this.getCustomizableCSVTitles());
        if (this.hasDataSourceErrors) {
            out.write("DataSource,");
        }
        if (this.usesSeverity) {
            out.write(ErrorView.STR_SEVERITY2);
        }
        out.write(String.valueOf(ErrorView.STR_MESSAGE) + "\n");
        for (int i = 0; i < this.context.size(); ++i) {
            final ErrorContext ec = this.context.elementAt(i);
            this.writeCSV(out, ec);
            if (this.hasDataSourceErrors) {
                String dsInfo = ec.getDataSourceName();
                if (dsInfo == null) {
                    dsInfo = "";
                }
                out.write(createCSV(dsInfo));
                out.write(",");
            }
            if (this.usesSeverity) {
                String severity = getSeverity(ec);
                if (severity == null) {
                    severity = "";
                }
                out.write(createCSV(severity));
                out.write(",");
            }
            out.write(createCSV(ec.getMessage()));
            out.write("\n");
        }
    }
    
    public String getCustomizableCSVTitles() {
        return "File,Line,";
    }
    
    /**
     * Writes the two fields named by getCustomizableCSVTitles, so a subclass that changes one
     * should change the other. The line field is empty when the line is 0 or less: an error with
     * no line gives "page.html,,".
     */
    public void writeCSV(final Writer out, final ErrorContext ec) throws IOException {
        final String pageDesc = ec.getPageDescription();
        out.write((pageDesc == null) ? "" : createCSV(pageDesc));
        out.write(",");
        if (ec.getLine() > 0) {
            out.write(Integer.toString(ec.getLine()));
        }
        out.write(",");
    }
    
    public void writeXML(final Writer out) throws IOException {
        this.writeXML(out, new WriteContext());
    }
    
    /**
     * Stamps orderIndex on each error first, so the XML keeps the displayed order. tallyStats runs
     * before the counts are read. When only the body is written, the header and the test summary
     * start are skipped, but the closing tags are still written.
     */
    public void writeXML(final Writer out, final WriteContext writeContext) throws IOException {
        if (this.rootErrorSummary == null) {
            AppLogger.firewall("There is no Error Summary!");
            return;
        }
        this.tagErrorContexts();
        if (!writeContext.getWriteXMLBodyOnly()) {
            if (!writeContext.getTransform()) {
                WebtoolAppUtil.startXML(out);
            }
            else {
                WebtoolAppUtil.startXMLTransformed(out, false, writeContext);
            }
            this.rootErrorSummary.tallyStats();
            ReportUtil.startXMLTestSummary(out, this.rootErrorSummary.getTestRan(), this.rootErrorSummary.getTestFailed(), this.rootErrorSummary.getTestSkipped(), this.rootErrorSummary.getPercentage(), this.context.size(), this.rootErrorSummary.getDuration(), false);
        }
        // Extra report data is compiled only when both the manager flag and the MelriRix
        // development flag are set.
        if (writeContext.getMelriRixDevelopmentReport() && writeContext.getManagerReport()) {
            this.rootErrorSummary.compileMelriRixReportInfo();
        }
        this.rootErrorSummary.writeSuppressions(out, writeContext);
        this.rootErrorSummary.writeXML(out, writeContext);
        WebtoolAppUtil.endXMLTestSummary(out);
        WebtoolAppUtil.endXML(out);
    }
    
    public void writeHTML(final Writer out) throws IOException, InterruptedException {
        this.writeHTML(out, new WriteContext());
    }
    
    /**
     * Requires a root summary; getHTMLPage checks for one before calling.
     */
    public String getSummaryReportTitle() {
        return this.rootErrorSummary.toString();
    }
    
    /**
     * Builds the report DOM from templates. The summary may render itself; when its show method
     * returns true, the default block that only counts errors is skipped.
     */
    public Report getHTMLPage() {
        final WebtoolApp app = WebtoolApp.getWebtoolApp();
        final Report page = Report.create();
        boolean showDefaultSummary = true;
        String title = ErrorView.STR_SUMMARY_REPORT;
        if (this.rootErrorSummary != null) {
            title = String.valueOf(title) + ": " + this.getSummaryReportTitle();
            showDefaultSummary = !this.rootErrorSummary.show(page);
        }
        if (showDefaultSummary) {
            final Summary1 sum = Summary1.create(page.getDocument());
            sum.setTextCount(Integer.toString(this.context.size()));
            sum.setTextDescription(ErrorView.STR_NUMBER_ERRORS);
            page.getElementSummary().appendChild(sum.getFragment());
        }
        page.setTextTitle(title);
        page.setTextTitle2(title);
        final String info = WebtoolConstants.get("version3.compound", app.getFullTitle(), app.getVersion());
        page.setTextVersion(info);
        final SimpleDateFormat fmt = new SimpleDateFormat("MMM d, yyyy h:mm aaa");
        final Date now = new Date();
        page.setTextDate(fmt.format(now));
        // Zero errors shows the localized word for no instead of 0. For exactly one error, the
        // element from getElementS is emptied.
        page.setTextNErr((this.context.size() == 0) ? ErrorView.STR_NO : Integer.toString(this.context.size()));
        if (this.context.size() == 1) {
            Report.clearNode(page.getElementS());
        }
        // Rows are grouped by page, which needs location order. When another order is active, the
        // list is sorted by location for rendering and then restored from the clone, so the view's
        // own order is unchanged.
        if (this.getCurrentSort() != 1) {
            final SortableVector<ErrorContext> contextClone = (SortableVector<ErrorContext>)this.context.clone();
            this.context.sort(new LocationSorter());
            this.showErrorResults(page);
            this.context.clear();
            this.context.addAll(contextClone);
        }
        else {
            this.showErrorResults(page);
        }
        return page;
    }
    
    /**
     * Groups each run of neighbouring errors with the same referring page, or each run of
     * page-less errors, into one file table. Pages A, A, B in that order give two tables with
     * counts 2 and 1. Only neighbours are grouped, so unsorted input can split one page across
     * several tables.
     */
    protected void showErrorResults(final Report page) {
        int i = 0;
        while (i < this.context.size()) {
            ErrorContext ec = this.context.elementAt(i);
            final WebItemReference wiRef = ec.getReferringPage();
            int j = i + 1;
            if (wiRef == null) {
                while (j < this.context.size()) {
                    final ErrorContext e2 = this.context.elementAt(j);
                    final WebItemReference w = e2.getReferringPage();
                    if (w != null) {
                        break;
                    }
                    ++j;
                }
            }
            else {
                while (j < this.context.size()) {
                    final ErrorContext e2 = this.context.elementAt(j);
                    final WebItemReference w = e2.getReferringPage();
                    if (!wiRef.matches(w)) {
                        break;
                    }
                    ++j;
                }
            }
            final FileTable table = FileTable.create(page.getDocument());
            final String pageDesc = ec.getPageDescription();
            table.setTextFile((pageDesc == null) ? "" : pageDesc);
            table.setTextCount(Integer.toString(j - i));
            final String textFileName = (wiRef == null) ? "" : wiRef.displayString();
            // Every row in a table shows the first error's page name, but each row's link comes
            // from its own reference.
            while (i < j) {
                ec = this.context.elementAt(i);
                final ErrorRow row = ErrorRow.create(page.getDocument());
                table.getElementErrorRows().appendChild(row.getFragment());
                final WebItemReference pg = ec.getReferringPage();
                final String url = this.getURLFromReference(pg);
                if (url == null) {
                    row.getElementFilename().removeAttribute("href");
                }
                else {
                    row.getElementFilename().setHref(url);
                }
                row.setTextFilename(textFileName);
                if (ec.getLine() > 0) {
                    row.setTextLine(Integer.toString(ec.getLine()));
                }
                else {
                    ErrorRow.clearNode(row.getElementLocation());
                }
                row.setTextMessage(ec.getMessage());
                final SeverityCell sCell = SeverityCell.create(page.getDocument());
                // Severity and data-source cells are created for every row but attached only when
                // the view uses them.
                if (this.usesSeverity) {
                    row.getElementSeverityCellSpace().appendChild(sCell.getFragment());
                    sCell.setTextSeverity(this.getSeverityAbbr(ec));
                }
                final DataSourceCell dsCell = DataSourceCell.create(page.getDocument());
                if (this.hasDataSourceErrors) {
                    row.getElementDataSourceCellSpace().appendChild(dsCell.getFragment());
                    dsCell.setTextDataSource(ec.getDataSourceName());
                }
                // Row colours alternate on the overall index i, not per table, so a table may
                // start on either colour.
                String colorString = null;
                if (i % 2 == 0) {
                    colorString = "#E2E2E2";
                }
                else {
                    colorString = "#D2D2D2";
                }
                row.getElementMessageRow().setBgColor(colorString);
                row.getElementLineRow().setBgColor(colorString);
                row.getElementFileRow().setBgColor(colorString);
                if (this.hasDataSourceErrors) {
                    dsCell.getElementDataSourceCell().setBgColor(colorString);
                }
                if (this.usesSeverity) {
                    sCell.getElementSeverityCell().setBgColor(colorString);
                }
                ++i;
            }
            // The matching column titles are added once per table, so headers and cells agree.
            if (this.usesSeverity) {
                final SeverityColumnTitle scTitle = SeverityColumnTitle.create(page.getDocument());
                table.getElementSeverityColumnTitleSpace().appendChild(scTitle.getFragment());
            }
            if (this.hasDataSourceErrors) {
                final DataSourceColumnTitle dscTitle = DataSourceColumnTitle.create(page.getDocument());
                table.getElementDataSourceColumnTitleSpace().appendChild(dscTitle.getFragment());
            }
            page.getElementErrors().appendChild(table.getFragment());
        }
    }
    
    /**
     * A malformed URL is caught and, like a reference with no URL, yields null, which leaves the
     * row as plain text.
     */
    private String getURLFromReference(final WebItemReference ref) {
        URL realURL = null;
        try {
            realURL = SiteUtil.getURL(ref);
        }
        catch (MalformedURLException ex) {}
        return (realURL != null) ? realURL.toString() : null;
    }
    
    /**
     * Delegates to the slave when there is one; otherwise returns the plain table text.
     */
    public String getText() {
        if (this.slave != null) {
            return this.slave.getText();
        }
        return this.getTableOutputText();
    }
    
    /**
     * Format codes 0 to 5 are all accepted here. addViewMenu asks for 1 before offering HTML
     * reports, and subclasses can narrow the set.
     */
    protected boolean supports(final int format) {
        return format == 0 || format == 1 || format == 2 || format == 3 || format == 4 || format == 5;
    }
    
    /**
     * Reads only the class header that writeOn puts first and accepts six known class names. Any
     * failure, including a file in another format, is logged and gives false. Both streams are
     * closed in the finally block.
     */
    public static boolean isReportFile(final File file) {
        FileInputStream fis = null;
        SerializationInput in = null;
        try {
            fis = new FileInputStream(file);
            in = new ObjectSerializationInputStream(new BufferedInputStream(fis));
            in.startClass();
            final String className = in.readClassName();
            return className.equals("webtool.errview.ErrorView") || className.equals("webtool.errview.FindView") || className.equals("webtool.test.RegressionView") || className.equals("webtool.tool.OrphanView") || className.equals("webtool.test.TestSuiteErrorView") || className.equals("webtool.sync.SyncView");
        }
        catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e2) {
                    AppLogger.logException(e2);
                }
            }
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e2) {
                    AppLogger.logException(e2);
                }
            }
        }
    }
    
    public boolean dependsOnSite() {
        return this.siteDependent;
    }
    
    /**
     * Both methods return the live list, not a copy.
     */
    public Iterator<ErrorContext> getErrors() {
        return this.context.iterator();
    }
    
    public Collection<ErrorContext> getErrorCollection() {
        return this.context;
    }
    
    /**
     * A sorter of none of these classes, or null, yields 0.
     */
    public int getCurrentSort() {
        if (this.sorter instanceof LocationSorter) {
            return 1;
        }
        if (this.sorter instanceof ErrorSorter) {
            return 2;
        }
        if (this.sorter instanceof TestSorter) {
            return 3;
        }
        if (this.sorter instanceof SeveritySorter) {
            return 4;
        }
        return 0;
    }
    
    /**
     * Unlike sort(Sorter), this reorders context only and leaves the slave and the sorter field
     * untouched.
     */
    public void justSort(final Sorter<ErrorContext> sorter) {
        this.context.sort(sorter);
    }
    
    public void justSort(final int method) {
        if (method == 1) {
            this.justSort(new LocationSorter());
        }
        else if (method == 2) {
            this.justSort(new ErrorSorter());
        }
        else if (method == 3) {
            this.justSort(new TestSorter());
        }
        else if (method == 4) {
            this.justSort(new SeveritySorter());
        }
    }
    
    /**
     * Null when the error has no referring page.
     */
    static String getSiteContext(final ErrorContext error) {
        final WebItemReference ref = error.getReferringPage();
        if (ref == null) {
            return null;
        }
        return ref.getSiteName();
    }
    
    public boolean report(final ErrorContext error) {
        return this.report(error, false);
    }
    
    /**
     * Returns false only when the error is suppressed. With toBeRestored set, ownership,
     * suppression, stream echo and Communicator are all skipped, and the error is simply
     * displayed. Either way, the root summary is created first.
     */
    public boolean report(final ErrorContext error, final boolean toBeRestored) {
        this.createRootErrorSumamryIfNeeded(error);
        if (!toBeRestored) {
            // An error already owned by another view keeps that owner.
            if (error.getErrorView() == null) {
                error.setErrorView(this);
            }
            if (this.sm != null && this.sm.suppress(error)) {
                error.setSuppressed(true);
                return false;
            }
            if (this.pStream != null) {
                this.pStream.println(error);
            }
            Communicator.report(this.getTitle(), error);
        }
        this.displayError(error);
        return true;
    }
    
    /**
     * Adds one error to context and to the slave. The first data-source error and the first
     * severity error each make a table rebuild its columns once. The sorter then picks the
     * position, or the error is appended when there is no sorter.
     */
    private void displayError(final ErrorContext error) {
        if (!this.hasDataSourceErrors && error.getErrorData("DataSource") != null) {
            this.hasDataSourceErrors = true;
            if (this.slave instanceof ErrorViewTable) {
                ((ErrorViewTable)this.slave).updateTable();
            }
        }
        if (!this.usesSeverity && error instanceof SeverityProvider) {
            this.usesSeverity = true;
            if (this.slave instanceof ErrorViewTable) {
                ((ErrorViewTable)this.slave).updateTable();
            }
        }
        final WebItemReference ref = error.getReferringPage();
        if (ref instanceof PathItem) {
            this.containsPaths = true;
        }
        int idx = -1;
        synchronized (this.context) {
            // Inside the lock, an equal error already in the list is dropped when preferences say
            // not to report duplicates; contains scans the whole list on each call.
            if (this.context.contains(error) && this.isRemovingDuplicates()) {
                return;
            }
            if (this.sorter != null) {
                idx = this.context.insert(this.sorter, error);
            }
            else {
                this.context.add(error);
                idx = this.context.size();
            }
        }
        if (this.slave != null) {
            this.slave.report(error, idx);
        }
    }
    
	/**
	 * Reads the duplicate preference on every call, so a change applies to the next error without
	 * reopening the view.
	 */
	private boolean isRemovingDuplicates() {
		MiscPreferenceProvider miscProvider = AppPreferenceProvider.getMiscPreferenceProvider();
		return !miscProvider.getReportDuplicateErrors();
	}
    
    /**
     * Removes the first equal entry and tells the slave its former index. Returns false when no
     * such entry exists.
     */
    public boolean remove(final ErrorContext error) {
        final int i = this.context.indexOf(error);
        if (i >= 0) {
            this.context.removeElementAt(i);
            if (this.slave != null) {
                this.slave.remove(error, i);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Includes the error itself when it is in the list, plus every error for which matches returns
     * true.
     */
    public Vector<ErrorContext> getRelatedErrors(final ErrorContext error) {
        final Vector<ErrorContext> ret = new Vector<ErrorContext>();
        for (int i = 0; i < this.context.size(); ++i) {
            final ErrorContext err = this.context.elementAt(i);
            if (err == error || err.matches(error)) {
                ret.addElement(err);
            }
        }
        return ret;
    }
    
    /**
     * The check ignores case: "site" becomes "site.rpt", while "site.RPT" is returned unchanged.
     */
    private File fixExtension(final File file) {
        final String ext = ".rpt";
        final String name = file.getName();
        if (name.toLowerCase().endsWith(ext)) {
            return file;
        }
        return new File(file.getParentFile(), String.valueOf(name) + ext);
    }
    
    /**
     * Nothing is written while there is no summary. The extension is fixed first, so the saved
     * message, Communicator and the recent-report list all see the final name. Those three steps
     * run only when writeOn and flush succeed, because an exception leaves through the finally
     * block.
     */
    public void writeBinary(File file) throws IOException {
        if (this.rootErrorSummary == null) {
            AppLogger.firewall("There is no Error Summary!");
            return;
        }
        FileOutputStream fos = null;
        SerializationOutput out = null;
        try {
            file = this.fixExtension(file);
            fos = new FileOutputStream(file);
            out = new ObjectSerializationOutputStream(fos);
            this.writeOn(out);
            out.flush();
            WebtoolApp.showSavedMessage(file);
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
        }
        Communicator.save(this, file);
        final WebtoolApp app = WebtoolApp.getWebtoolApp();
        if (app != null) {
            app.addRecentReport(file);
        }
    }
    
    /**
     * A file reference is written with persistAsRelativePath turned off, and its earlier setting
     * is restored afterwards. Other references are written unchanged.
     */
    public static void writeErrorContext(final ErrorContext ec, final SerializationOutput out, final StrCacheWriter scw) throws IOException {
        final WebItemReference wiRef = ec.getReferringPage();
        if (wiRef instanceof FileReference) {
            final FileReference fiRef = (FileReference)wiRef;
            final boolean bak = fiRef.persistAsRelativePath();
            fiRef.setPersistAsRelativePath(false);
            ec.writeOn(out, scw);
            fiRef.setPersistAsRelativePath(bak);
        }
        else {
            ec.writeOn(out, scw);
        }
    }
    
    /**
     * The field order must match readExternal: version byte, summary flag and summary, title,
     * layout code. Errors are not written separately, so version 10 readers rebuild them from the
     * summary. orderIndex is stamped first so it is saved with the errors.
     */
    protected void writeExternal(final SerializationOutput out, final StrCacheWriter scw) throws IOException {
        out.writeByteVersion(VERSION);
        this.tagErrorContexts();
        if (this.rootErrorSummary == null) {
            out.writeBoolean(false, "rootErrorSummary");
        }
        else {
            out.writeBoolean(true, "rootErrorSummary");
            this.rootErrorSummary.writeOn(out, scw);
        }
        out.writeUTF(this.getTitle(), "title");
        out.writeInt(this.viewType, "viewType");
    }
    
    /**
     * The class name lets readFrom and isReportFile identify the subclass. Each write gets a fresh
     * string cache.
     */
    public final void writeOn(final SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeClassName();
        final StrCacheWriter scw = new StrCacheWriter();
        this.writeExternal(out, scw);
        out.endClass();
    }
    
    protected void readExternal(final SerializationInput in, final OpenReportProgress orp, final ErrorContextLoader loader) throws IOException, ClassNotFoundException {
        final SortableVector<ErrorContext> errors = new SortableVector<ErrorContext>();
        final SortableVector<OriginalError> originalErrors = new SortableVector<OriginalError>();
        final int version = in.readByteVersion();
        // versions 1-3 store no summary data; version 4 stores a summary but no original errors
        skipSummary: {
            skipOriginalErrors: {
                // Versions 1 to 3 read no summary data and version 4 reads only the summary.
                // Version 5 reads original errors and then the summary. Versions 6 and 7 read
                // suppressed errors before those. Versions 8 to 10 read only the summary.
                switch (version) {
                    case 1:
                    case 2:
                    case 3: {
                        break skipSummary;
                    }
                    case 4: {
                        break skipOriginalErrors;
                    }
                    case 5: {
                        break;
                    }
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10: {
                        // Suppressed errors from versions 6 and 7 are marked suppressed and owned
                        // by this view. They are kept for the summary and not added to context.
                        if (version < 8) {
                            final int suppErrSize = in.readInt("suppErrSize");
                            for (int i = 0; i < suppErrSize; ++i) {
                                final ErrorContext error = ErrorContext.readFrom(loader, in);
                                error.setSuppressed(true);
                                error.setErrorView(this);
                                errors.add(error);
                            }
                            break;
                        }
                        break;
                    }
                    default: {
                        throw new UnsupportedVersion(version);
                    }
                }
                if (version < 8) {
                    final int size = in.readInt("originalErrorsSize");
                    for (int j = 0; j < size; ++j) {
                        final OriginalError origError = OriginalError.readFrom(in, loader);
                        originalErrors.addElement(origError);
                    }
                }
            }
            if (in.readBoolean("rootErrorSummary")) {
                // Summaries written before version 7 use the old layout and are read through
                // oldReadFrom.
                if (version < 7) {
                    this.rootErrorSummary = ErrorSummary.oldReadFrom(in);
                }
                else {
                    this.rootErrorSummary = (ErrorSummary)TestSummary.readFrom(in, loader);
                }
            }
        }
        // Versions 1 and 2 pass the switch but are logged as unexpected.
        if (version < 3) {
            AppLogger.firewall("Unexpected version: " + version);
        }
        this.setTitle(in.readUTF("title"));
        this.setViewType(in.readInt("viewType"));
        // init runs only now, once the title and layout code are known, because this view was
        // built without it.
        this.init();
        // Before version 10, the errors follow the header together with a count; version 10 takes
        // them from the summaries.
        if (version < 10) {
            final int ct = in.readInt("errorsCt");
            final Thread thread = Thread.currentThread();
            // Progress calls are posted to the event thread, and yield gives that thread a chance
            // to run.
            if (orp != null) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        orp.setSize(ct);
                    }
                });
                Thread.yield();
            }
            for (int k = 0; k < ct; ++k) {
                final ErrorContext error2 = ErrorContext.readFrom(loader, in);
                error2.win = this;
                this.context.addElement(error2);
                // Errors from files older than version 7 are also passed to the summary at the
                // end, together with the old-format data.
                if (version < 7) {
                    errors.add(error2);
                }
                // Only a table receives errors one by one during loading; trees are built later by
                // doRefreshByViewType.
                if (this.slave instanceof ErrorViewTable) {
                    this.slave.report(error2, k);
                }
                if (error2.getErrorData("DataSource") != null) {
                    this.hasDataSourceErrors = true;
                }
                if (error2 instanceof SeverityProvider) {
                    this.usesSeverity = true;
                }
                // Progress is shown at every tenth error: for 25 errors it shows 1, 11 and 21. An
                // interrupt noticed at one of these points aborts the load with an IOException.
                if (orp != null && k % 10 == 0) {
                    final int displayCount = k + 1;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            orp.display(displayCount);
                        }
                    });
                    Thread.yield();
                    if (thread.isInterrupted()) {
                        throw new IOException(ErrorView.STR_INTERRUPTED_REPORT_LOADING);
                    }
                }
            }
        }
        else {
            this.insertErrorsFromSummaries();
        }
        if (this.slave instanceof ErrorViewTable) {
            ((ErrorViewTable)this.slave).updateTable();
        }
        if (orp != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    orp.done();
                }
            });
            Thread.yield();
        }
        this.doRefreshByViewType();
        // A file without a summary gets an empty one, so the old-format suppressed and original
        // errors always have somewhere to go.
        if (this.rootErrorSummary == null) {
            this.setRootErrorSummary(new ErrorSummary("", this));
        }
        this.rootErrorSummary.addOldSerializedErrors(originalErrors, errors);
    }
    
    /**
     * Tree layouts rebuild from context first; table layouts only re-enable the actions and
     * revalidate; layout 4 does nothing. The cast relies on initViewType having made a tree for
     * those codes.
     */
    protected void doRefreshByViewType() {
        if (App.showAppConsole() && !LoadTestStatusIndicator.isLoadTesting()) {
            switch (this.viewType) {
                case 1:
                case 7:
                case 8: {
                    this.refreshView();
                    break;
                }
                case 0: {
                    this.refreshView();
                    break;
                }
                case 5:
                case 6:
                case 9:
                case 2:
                case 3: {
                    ((ErrorViewTree)this.slave).refresh();
                    this.refreshView();
                    break;
                }
            }
        }
    }
    
    public void emulateErrorStream(final PrintStream ps) {
        this.pStream = ps;
    }
    
    public ResultWindow getResultWindow() {
        if (this.slave instanceof ResultWindow) {
            return (ResultWindow)this.slave;
        }
        return null;
    }
    
    public String getKeyValue(final char key) {
        return null;
    }
    
    public Object getSpecific() {
        return this;
    }
    
    public boolean setFileAliasing(final boolean arg) {
        return false;
    }
    
    /**
     * Ignored when a summary of the same name already exists. The first summary becomes the root,
     * and parentName is not used for it. Later summaries are nested under the summary named
     * parentName and are dropped when that summary is missing or not an ErrorSummary.
     */
    public void setSummary(final ErrorSummary newSummary, final String parentName) {
        if (this.findSummary(newSummary.getName()) == null) {
            if (this.rootErrorSummary == null) {
                this.rootErrorSummary = newSummary;
            }
            else {
                final TestSummary parent = this.findSummary(parentName);
                if (parent instanceof ErrorSummary) {
                    newSummary.setParentSummary((ErrorSummary)parent);
                    ((ErrorSummary)parent).addNestedSummary(newSummary);
                }
            }
        }
    }
    
    private TestSummary findSummary(final String name) {
        if (this.rootErrorSummary != null) {
            return this.rootErrorSummary.findSummary(name);
        }
        return null;
    }
    
    public ErrorSummary getSummary() {
        return this.rootErrorSummary;
    }
    
    /**
     * Sorts a copy by location, so the view's own order is unchanged. Each line holds the message
     * alone, or file, line and message, or file and message, depending on what the error carries.
     */
    public String getOutputText() {
        final StringBuffer buf = new StringBuffer();
        final SortableVector<ErrorContext> sorted = (SortableVector<ErrorContext>)this.context.clone();
        sorted.sort(new LocationSorter());
        for (final ErrorContext errorContext : sorted) {
            if (errorContext.getPageDescription() == null) {
                buf.append(String.valueOf(errorContext.getMessage()) + System.getProperty("line.separator"));
            }
            else if (errorContext.getLine() > 0) {
                buf.append(String.valueOf(WebtoolConstants.get("file.compound", errorContext.getPageDescription(), Integer.toString(errorContext.getLine()), errorContext.getMessage())) + System.getProperty("line.separator"));
            }
            else {
                buf.append(String.valueOf(WebtoolConstants.get("file.compound2", errorContext.getPageDescription(), errorContext.getMessage())) + System.getProperty("line.separator"));
            }
        }
        return buf.toString();
    }
    
    public String getTableOutputText() {
        final StringWriter out = new StringWriter();
        final PrintWriter pw = new PrintWriter(out);
        this.getTableOutputText(pw);
        return out.toString();
    }
    
    public void getTableOutputText(final PrintWriter pw) {
        for (final ErrorContext errorContext : this.context) {
            if (errorContext.getPageDescription() == null) {
                pw.println(errorContext.getMessage());
            }
            else {
                String errorSummary = String.valueOf(errorContext.getPageDescription()) + "  ";
                if (errorContext.getLine() > 0) {
                    errorSummary = String.valueOf(errorSummary) + errorContext.getLine() + "  ";
                }
                final String severity = this.getSeverityAbbr(errorContext);
                if (severity != null) {
                    errorSummary = String.valueOf(errorSummary) + severity + "  ";
                }
                errorSummary = String.valueOf(errorSummary) + errorContext.getMessage();
                pw.println(errorSummary);
            }
        }
    }
    
    /**
     * Joins errors with " | ", and each error with a data source is prefixed by that name and a
     * comma. An error with data source ds1 and message m1, followed by a plain m2, gives "ds1, m1
     * | m2". A null message leaves only the prefix.
     */
    public String getErrorString() {
        final StringBuffer buf = new StringBuffer();
        for (final ErrorContext errorContext : this.context) {
            if (buf.length() > 0 && this.context.size() > 1) {
                buf.append(" | ");
            }
            final String dataSourceName = errorContext.getDataSourceName();
            final String message = errorContext.getMessage();
            if (dataSourceName != null && dataSourceName.length() > 0) {
                buf.append(String.valueOf(dataSourceName) + ", ");
            }
            if (message == null) {
                continue;
            }
            buf.append(message);
        }
        return buf.toString();
    }
    
    /**
     * The index advances only when an error is kept, because a removal shifts the later errors
     * down. Removed errors are flagged as suppressed so the restore entry can bring them back, and
     * the rule is recorded in the summary.
     */
    protected void removeRelatedErrors(final Suppression criteria) {
        int i = 0;
        while (i < this.context.size()) {
            final ErrorContext err = this.context.elementAt(i);
            if (criteria.suppress(err)) {
                this.context.removeElementAt(i);
                err.setSuppressed(true);
                if (this.slave != null) {
                    this.slave.remove(err, i);
                }
            }
            else {
                ++i;
            }
        }
        if (this.slave instanceof ErrorViewTable) {
            ((ErrorViewTable)this.slave).layoutColumns();
        }
        if (this.rootErrorSummary != null) {
            this.rootErrorSummary.addSuppression(criteria);
        }
    }
    
    /**
     * Changes only this view. suppress, below, also stores the rule in the suppression manager, so
     * report filters later errors with it.
     */
    public void hide(final Suppression s) {
        this.removeRelatedErrors(s);
    }
    
    public void suppress(final WebProject project, final Suppression s) {
        this.removeRelatedErrors(s);
        this.sm.add(project, s);
    }
    
    /**
     * Each step can yield null: no project, no referring page, or no site name.
     */
    public static WebSite getSite(final ErrorContext error) {
        final WebtoolApp wapp = WebtoolApp.getWebtoolApp();
        final WebProject project = wapp.getProject();
        if (project == null) {
            return null;
        }
        final WebItemReference ref = error.getReferringPage();
        if (ref == null) {
            return null;
        }
        final String name = ref.getSiteName();
        if (name == null) {
            return null;
        }
        return project.lookup(name);
    }
    
    /**
     * Null when the error has no referring page or the page has no web item.
     */
    public static WebProject getProject(final ErrorContext error) {
        final WebItemReference ref = error.getReferringPage();
        if (ref == null) {
            return null;
        }
        final WebItem item = ref.getWebItem();
        if (item != null) {
            return item.getProject();
        }
        return null;
    }
    
    public static WebSite getSite(final WebItemReference ref) {
        if (ref == null) {
            return null;
        }
        final String name = ref.getSiteName();
        if (name == null) {
            return null;
        }
        final WebtoolApp wapp = WebtoolApp.getWebtoolApp();
        final WebProject project = wapp.getProject();
        if (project == null) {
            return null;
        }
        return project.lookup(name);
    }
    
    /**
     * Instantiates the class named in the stream through its no-argument constructor, which skips
     * init. readExternal then reads the data and calls init. A loaded view is marked as not
     * site-dependent.
     */
    public static ErrorView readFrom(final SerializationInput in, final OpenReportProgress orp) throws IOException, ClassNotFoundException {
        in.startClass();
        final String name = in.readClassName();
        ErrorView ev;
        try {
            final Class<?> whatClass = Class.forName(name);
            ev = (ErrorView)whatClass.newInstance();
        }
        catch (IllegalAccessException e1) {
            throw new IOException(name);
        }
        catch (InstantiationException e2) {
            throw new IOException(name);
        }
        final ErrorContextLoader loader = new ErrorViewLoader();
        ev.readExternal(in, orp, loader);
        in.endClass();
        ev.siteDependent = false;
        return ev;
    }
    
    public static ErrorView readFrom(final SerializationInput in) throws IOException, ClassNotFoundException {
        return readFrom(in, null);
    }
    
    public boolean hasDataSourceErrors() {
        return this.hasDataSourceErrors;
    }
    
    public boolean usesSeverity() {
        return this.usesSeverity;
    }
    
    /**
     * Works in three stages: raw XML into the temporary file, a summary file made from it, then
     * the PDF made from the summary. The temporary XML file is deleted on every exit, and the file
     * variable decides whether the summary file is deleted as well.
     */
    public final void writePDF(final OutputStream out, final WriteContext writeContext) throws IOException {
        if (writeContext.getTransformedReportFile() == null) {
            writeContext.setTransformedReportFile(this.getHtmlReportFile());
        }
        File tempXMLFile = writeContext.getTempXMLReportFile();
        File file;
        File summaryXMLFile = file = writeContext.getSummaryXMLReportFile();
        final Writer xmlOut = FileUtil.createUTF8FileWriter(tempXMLFile);
        try {
            writeContext.setTransform(true);
            this.writeXML(xmlOut, writeContext);
            xmlOut.close();
            file = tempXMLFile;
            writeSummary(tempXMLFile, summaryXMLFile, writeContext);
            file = summaryXMLFile;
            writeTransformedPDF(file, out, ErrorView.PDF, writeContext);
        }
        finally {
            xmlOut.close();
            tempXMLFile.delete();
            if (file != tempXMLFile && ErrorView.deleteXMLFiles) {
                file.delete();
            }
        }
    }
    
    /**
     * Writes raw XML, summarizes it, then applies the style sheet into out. The interrupt flag is
     * checked between stages, so a cancelled report stops with InterruptedException. Returns the
     * summarizer result, which is null when both the manager and MelriRix development flags are
     * set.
     */
    public final Object writeHTML(final Writer out, final WriteContext writeContext) throws IOException, InterruptedException {
        File tempXMLFile = null;
        File summaryXMLFile = null;
        File file = null;
        Writer xmlOut = null;
        try {
            // Keeps a report file the caller has already chosen; ReportWriter sets one before
            // calling.
            if (writeContext.getTransformedReportFile() == null) {
                writeContext.setTransformedReportFile(this.getHtmlReportFile());
            }
            tempXMLFile = writeContext.getTempXMLReportFile();
            summaryXMLFile = writeContext.getSummaryXMLReportFile();
            xmlOut = FileUtil.createUTF8FileWriter(tempXMLFile);
            writeContext.setTransform(true);
            this.writeXML(xmlOut, writeContext);
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            xmlOut.close();
            file = tempXMLFile;
            final ReportSummary summary = writeSummary(tempXMLFile, summaryXMLFile, writeContext);
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            file = summaryXMLFile;
            // A missing summary file is only logged here; writeTransformed then logs it again and
            // writes nothing.
            if (file == null) {
                Logger.getLogger().errorTrace("XML report file is null");
            }
            else if (!file.exists()) {
                Logger.getLogger().errorTrace("XML report file does not exist: " + file.getCanonicalPath());
            }
            // Dumps the whole summary XML to the debug log.
            Logger.getLogger().debug("XML Report File Contents:\n" + FileUtil.getContents(file));
            writeTransformed(file, out, ErrorView.HTML, writeContext);
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            return summary;
        }
        finally {
            // The temporary and summary files are removed on every exit, whether the method
            // succeeds, fails or is interrupted.
            if (xmlOut != null) {
                xmlOut.close();
            }
            if (tempXMLFile != null && tempXMLFile.exists()) {
                tempXMLFile.delete();
            }
            if (summaryXMLFile != null && summaryXMLFile.exists()) {
                summaryXMLFile.delete();
            }
            if (file != null && file != tempXMLFile && ErrorView.deleteXMLFiles) {
                file.delete();
            }
        }
    }
    
    /**
     * A temporary HTML file from the application, named with the localized report word.
     */
    private File getHtmlReportFile() throws IOException {
        return WebtoolApp.getWebtoolApp().getTempFilename(WebtoolConstants.get("report"), ".html").getFile();
    }
    
    /**
     * MelriRixXMLReportSummarizer returns nothing here, so that case yields null.
     */
    public static final ReportSummary writeSummary(final File inFile, final File outFile, final WriteContext writeContext) throws IOException {
        if (writeContext.getManagerReport() && writeContext.getMelriRixDevelopmentReport()) {
            MelriRixXMLReportSummarizer.transformReport(inFile, outFile, writeContext);
            return null;
        }
        return XMLReportSummarizer.transformReport(inFile, outFile, writeContext);
    }
    
    /**
     * Style sheet paths are appended to the install root (ParaSystem.getInstallRoot). When
     * isSOAtest() is true, HTML uses the management or development sheet, PDF their _pdf forms,
     * and any other mode the text sheet. Otherwise, HTML uses wk_management or
     * wk_development_list, and all other modes use the MelriRix text sheet.
     */
    private static String getStyleSheet(final Integer mode, final WriteContext writeContext) {
        String xmlFileName = null;
        if (WebtoolApp.isSOAtest()) {
            if (ErrorView.HTML.equals(mode)) {
                if (writeContext.getManagerReport()) {
                    xmlFileName = "/reports/management.xsl";
                }
                else {
                    xmlFileName = "/reports/development.xsl";
                }
            }
            else if (ErrorView.PDF.equals(mode)) {
                if (writeContext.getManagerReport()) {
                    xmlFileName = "/reports/management_pdf.xsl";
                }
                else {
                    xmlFileName = "/reports/development_pdf.xsl";
                }
            }
            else {
                xmlFileName = "/reports/TextReports.xsl";
            }
        }
        else {
            xmlFileName = "/reports/wk_development_list.xsl";
            if (!ErrorView.HTML.equals(mode)) {
                xmlFileName = "/reports/MelriRixTextReports.xsl";
            }
            else if (writeContext.getManagerReport()) {
                xmlFileName = "/reports/wk_management.xsl";
            }
        }
        return xmlFileName;
    }
    
    /**
     * Acts only in PDF mode. The style sheet's output is fed as SAX events into FOP, which renders
     * the PDF into out. Transformer and FOP errors are logged, not thrown.
     */
    public static void writeTransformedPDF(final File xmlFile, final OutputStream out, final Integer mode, final WriteContext writeContext) throws FileNotFoundException, IOException {
        try {
            if (ErrorView.PDF.equals(mode)) {
                final Fop fop = new Fop("application/pdf");
                fop.setOutputStream(out);
                final TransformerFactory factory = TransformerFactory.newInstance();
                final Source xml = new StreamSource(xmlFile.getPath());
                final String xmlFileName = getStyleSheet(mode, writeContext);
                final Source xsl = new StreamSource(new File(ParaSystem.getInstallRoot() + xmlFileName).getAbsoluteFile());
                final Transformer transformer = factory.newTransformer(xsl);
                final Source src = xml;
                final Result res = new SAXResult(fop.getDefaultHandler());
                transformer.transform(src, res);
            }
        }
        catch (TransformerException e1) {
            AppLogger.logException(e1);
        }
        catch (FOPException e) {
            AppLogger.logException(e);
        }
    }
    
    /**
     * Acts only in HTML and TEXT modes. A null file shows a failure message, a missing file is
     * only logged, and transformer errors are logged rather than thrown. Once the reader is
     * opened, it is closed in every case.
     */
    public static void writeTransformed(final File xmlFile, final Writer out, final Integer mode, final WriteContext writeContext) throws FileNotFoundException, IOException {
        Logger.getLogger().debug("Mode: " + mode);
        try {
            if (isTransformableReportMode(mode)) {
                final TransformerFactory tFactory = TransformerFactory.newInstance();
                if (xmlFile == null) {
                    Logger.getLogger().errorTrace("XML report file is null!");
                    AppLogger.showMessage(WebtoolConstants.get("failed.to.generate.report"));
                }
                else if (xmlFile.exists()) {
                    Logger.getLogger().debug("XML report file found at: " + xmlFile.getCanonicalPath());
                    final Reader reader = FileUtil.createUTF8FileReader(xmlFile);
                    try {
                        final Source xml = new StreamSource(reader);
                        final String styleSheetFileName = getStyleSheet(mode, writeContext);
                        final File file = new File(ParaSystem.getInstallRoot() + styleSheetFileName).getAbsoluteFile();
                        Logger.getLogger().debug("XSLT File: " + file.getCanonicalPath());
                        final Source xsl = new StreamSource(file);
                        final Result target = new StreamResult(out);
                        final Transformer processor = tFactory.newTransformer(xsl);
                        processor.transform(xml, target);
                    }
                    finally {
                        reader.close();
                    }
                }
                else {
                    Logger.getLogger().errorTrace("XML report file NOT found at: " + xmlFile.getCanonicalPath());
                }
            }
        }
        catch (TransformerException e) {
            AppLogger.logException(e);
        }
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public Vector<ErrorContext> getContexts() {
        return this.context;
    }
    
    /**
     * Needs a root summary. The summary writes itself into the group, and report_type is set to
     * ErrorView only when the group has none yet.
     */
    public void writeGRS(final TestGroup currentTestGroup) {
        this.rootErrorSummary.report(currentTestGroup, false);
        if (currentTestGroup.getAttribute("report_type") == null) {
            currentTestGroup.setAttribute("report_type", "ErrorView");
        }
        this.rootErrorSummary.writeGRSReport(currentTestGroup, new GRSContext());
    }
    
    public void setRootErrorSummary(final ErrorSummary rootErrorSummary) {
        this.rootErrorSummary = rootErrorSummary;
    }
    
    /**
     * With a summary, the menu gets the inherited entries plus the registry entry. Without one, it
     * gets only a close and a clear entry, each only when allowed, after a separator.
     */
    public void addStandardMenu(final JPopupMenu menu) {
        if (this.hasSummary()) {
            super.addStandardMenu(menu);
            this.addRegistryMenu(menu);
        }
        else if (this.allowDelete() || this.showClearMenuItem()) {
            menu.addSeparator();
            if (this.allowDelete()) {
                final JMenuItem item = new JMenuItem(GuiConstants.get("close"));
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        ErrorView.this.close();
                    }
                });
                menu.add(item);
            }
            if (this.showClearMenuItem()) {
                final JMenuItem item = new JMenuItem(GuiConstants.get("clear"));
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        ErrorView.this.clear();
                    }
                });
                menu.add(item);
            }
        }
    }
    
    /**
     * Added only when isSOAtest() is true. Its enabled state comes from enableRegistryMenu, which
     * returns false in this class.
     */
    protected void addRegistryMenu(final JPopupMenu menu) {
        if (WebtoolApp.isSOAtest()) {
            final JMenuItem registryMenu = new JMenuItem(TestConstants.get("send.toregistry"));
            menu.add(registryMenu);
            registryMenu.setEnabled(this.enableRegistryMenu());
        }
    }
    
    protected boolean enableRegistryMenu() {
        return false;
    }
    
    protected boolean hasSummary() {
        return this.rootErrorSummary != null;
    }
    
    public Vector<ErrorContext> getSelectedErrors() {
        if (this.slave != null) {
            return this.slave.getSelectedErrors();
        }
        return null;
    }
    
    /**
     * Numbers the errors from 1 in display order: the tree's depth-first order when the slave is a
     * tree, otherwise context order. With three errors the indexes are 1, 2 and 3. With a tree,
     * errors that appear in no node keep any earlier index.
     */
    protected void tagErrorContexts() {
        Iterator<ErrorContext> it = null;
        if (this.slave instanceof ErrorViewTree) {
            final ErrorViewTree newSlave = (ErrorViewTree)this.slave;
            final ErrorTreeNode root = newSlave.getRoot();
            final Vector<ErrorContext> errorContexts = this.getErrorContextsFromNode(root);
            it = errorContexts.iterator();
        }
        else {
            it = this.context.iterator();
        }
        if (it != null) {
            int index = 1;
            while (it.hasNext()) {
                final ErrorContext error = it.next();
                error.putErrorData("orderIndex", new AuxInteger(index));
                ++index;
            }
        }
    }
    
    /**
     * Collects into a new vector, which stays empty when there is no summary.
     */
    public Vector<OriginalError> getOriginalErrors(final ErrorContext currentError) {
        final Vector<OriginalError> collector = new Vector<OriginalError>();
        if (this.rootErrorSummary != null) {
            this.rootErrorSummary.getOriginalErrors(collector, currentError);
        }
        return collector;
    }
    
    /**
     * Sorts with ReportSorter even when there is no summary, so the existing list is reordered as
     * well.
     */
    public void insertErrorsFromSummaries() {
        if (this.rootErrorSummary != null) {
            this.insertErrorsFromSummaries(this.rootErrorSummary);
        }
        final ReportSorter sorter = new ReportSorter();
        this.context.sort(sorter);
    }
    
    public static boolean isTransformableReportMode(final Integer mode) {
        return ErrorView.HTML.equals(mode) || ErrorView.TEXT.equals(mode);
    }
    
    /**
     * Adds every error the summary tree holds, claims the ones without a view, and turns on the
     * severity and data-source flags. Here a data-source error is recognised by its data source
     * name, not by DataSource data as in displayError.
     */
    protected void insertErrorsFromSummaries(final TestSummary rootSummary) {
        final Vector<ErrorContext> v = rootSummary.getAllErrors();
        this.context.addAll(v);
        for (final ErrorContext ec : v) {
            if (ec.getErrorView() == null) {
                ec.setErrorView(this);
            }
            if (ec instanceof SeverityProvider) {
                this.usesSeverity = true;
            }
            if (ec.getDataSourceName() != null) {
                this.hasDataSourceErrors = true;
            }
        }
    }
    
    /**
     * True when the root summary has a non-empty type, or else when its first nested summary does;
     * later nested summaries are not checked.
     */
    protected boolean canWriteSummary() {
        boolean ret = false;
        if (this.rootErrorSummary != null) {
            String type = this.rootErrorSummary.getType();
            if (type != null && type.length() > 0) {
                ret = true;
            }
            else {
                final Vector<ErrorSummary> summaries = this.rootErrorSummary.getSummaries();
                if (summaries != null && summaries.size() > 0) {
                    final ErrorSummary exampleSummary = summaries.elementAt(0);
                    type = exampleSummary.getType();
                    ret = (type != null && type.length() > 0);
                }
            }
        }
        return ret;
    }
    
    /**
     * The root summary takes the view's title at the time of the first report.
     */
    private void createRootErrorSumamryIfNeeded(final ErrorContext error) {
        if (this.rootErrorSummary == null) {
            this.rootErrorSummary = new ErrorSummary(this.getTitle(), this);
        }
    }
    
    /**
     * Walks the tree depth-first in child order. ErrorNode leaves supply the errors; other kinds
     * of children are ignored.
     */
    private Vector<ErrorContext> getErrorContextsFromNode(final ErrorTreeNode node) {
        final Vector<ErrorContext> ret = new Vector<ErrorContext>();
        for (int i = 0; i < node.getChildCount(); ++i) {
            final Object child = node.getChildAt(i);
            if (child instanceof ErrorTreeNode) {
                ret.addAll(this.getErrorContextsFromNode((ErrorTreeNode)child));
            }
            else if (child instanceof ErrorNode) {
                ret.add((ErrorContext)((ErrorNode)child).getUserObject());
            }
        }
        return ret;
    }
    
    public IToolInput getToolInput() {
        return new ToolInputWrapper(this);
    }
    
    /**
     * Writes the HTML report into a temporary file on a background thread, animates a progress
     * dialog from a second thread, and opens the file in the browser once writing has finished.
     */
    private class ReportWriter extends Thread
    {
        /**
         * Lock and wait target shared with the animator thread; notifyAll on it wakes the animator
         * once writing is done.
         */
        private final Object blockingObject;
        private boolean finished;
        ProgressDialog dialog;
        private TempFile file;
        private ReportConfig config;
        
        public ReportWriter(final ReportConfig config) {
            this.blockingObject = new Object();
            this.finished = false;
            this.config = config;
        }
        
        public void run() {
            this.writeReport();
        }
        
        private void writeReport() {
            Writer out = null;
            Thread progressAnimator = null;
            try {
                this.dialog = new ProgressDialog(ErrorView.STR_GENERATING_REPORT, App.getAppConsole());
                // Steps the bar by 10 every 200 ms and wraps to 0 after 100, giving 0, 10, and so
                // on up to 100, then 0 again. When setValue returns false, the dialog was
                // cancelled and the writer thread is interrupted, which writeHTML notices between
                // its stages.
                progressAnimator = new Thread() {
                    public void run() {
                        double percent = 0.0;
                        try {
                            synchronized (ReportWriter.this.blockingObject) {
                                while (!ReportWriter.this.finished) {
                                    if (!ReportWriter.this.dialog.setValue(percent)) {
                                        ReportWriter.this.interrupt();
                                    }
                                    // wait releases the lock, so the writer can take it in order
                                    // to notify.
                                    ReportWriter.this.blockingObject.wait(200L);
                                    percent += 10.0;
                                    if (percent > 100.0) {
                                        percent = 0.0;
                                    }
                                }
                            }
                        }
                        catch (InterruptedException ex) {}
                    }
                };
                this.dialog.setVisible(true);
                progressAnimator.start();
                String title;
                if (ErrorView.this.rootErrorSummary == null) {
                    title = ErrorView.STR_REPORT;
                }
                else {
                    title = WebtoolConstants.get("report2.compound", ErrorView.this.rootErrorSummary.toString());
                }
                // Named after the summary when there is one; the same file is also passed as the
                // transformed report file.
                this.file = WebtoolApp.getWebtoolApp().getTempFilename(title, ".html");
                out = FileUtil.createUTF8FileWriter(this.file.getFile());
                final WriteContext writeContext = new WriteContext();
                writeContext.setReportAllTraffic(this.config.reportAllTraffic());
                writeContext.setManagerReport(this.config.isSummaryReport());
                if (WebtoolApp.isMelriRix()) {
                    writeContext.setMelriRixDevelopmentReport(true);
                }
                writeContext.setTransformedReportFile(this.file.getFile());
                ErrorView.this.writeHTML(out, writeContext);
                // finished is set before notifying, so the animator's loop ends when it wakes.
                this.finished = true;
                synchronized (this.blockingObject) {
                    this.blockingObject.notifyAll();
                }
            }
            catch (IOException ex) {
                AppLogger.showMessage(WebtoolConstants.get("error.creating.report.compound", ex.getMessage()), 0);
            }
            catch (InterruptedException ex2) {}
            finally {
                if (progressAnimator != null) {
                    progressAnimator.interrupt();
                }
                // A cancelled dialog is left as it is; otherwise the dialog is closed.
                if (!this.dialog.isCancelled()) {
                    this.dialog.dispose();
                }
                if (out != null) {
                    try {
                        out.close();
                    }
                    catch (IOException ioe) {
                        AppLogger.logException(ioe);
                    }
                }
                if (this.finished) {
                    // The browser opens the report only after a complete write.
                    WebtoolApp.getBrowser().show(this.file.getFile());
                }
            }
        }
    }
}
