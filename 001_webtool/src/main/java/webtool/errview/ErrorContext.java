/*
 * Models one reported error: where it occurred (a WebItemReference plus an ErrorContextSourceRange
 * holding line, column and file offsets), a timestamp, fatal and suppressed flags, optional
 * traffic and screenshot data, and a string-keyed table of auxiliary values. Subclasses supply the
 * message, ID, label, help text, comparison and copy logic. The same state feeds several outputs:
 * a text line for result windows, a Swing popup menu chosen by reference type, an XML Error
 * element, attributes on a TestMessage, and a versioned binary form that readFrom reads back.
 * Sorting and matching helpers compare errors by page description, line and subclass comparison.
 */
package webtool.errview;

import com.ellelia.app.App;
import com.ellelia.event.TestIdentifierData;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.help.OnlineHelp;
import com.ellelia.reporting.TestMessage;
import com.ellelia.swing.SwingUtil;
import com.ellelia.textedit.TextEdit;
import com.ellelia.tool.DefaultToolUsable;
import com.ellelia.tool.ScreenshotDetailProvider;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.NotYetImplementedException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SessionIDProvider;
import com.ellelia.util.SortableVector;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;

import webtool.app.Communicator;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.editor.EditorComponent;
import webtool.editor.EditorViewer;
import webtool.site.AuxData;
import webtool.site.AuxDataHelper;
import webtool.site.AuxInteger;
import webtool.site.AuxString;
import webtool.site.AuxStrings;
import webtool.site.EditableNamedReference;
import webtool.site.FileReference;
import webtool.site.IdentifiableErrorSource;
import webtool.site.InsertReference;
import webtool.site.Location;
import webtool.site.NamedReference;
import webtool.site.StaticItem;
import webtool.site.TransientAuxString;
import webtool.site.TransientByteArray;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemHandle;
import webtool.site.WebItemReference;
import webtool.site.WebSite;
import webtool.suppress.Suppression;
import webtool.test.Test;
import webtool.tool.ErrorBuffer;
import webtool.tool.Orphan;
import webtool.tool.WebTool;
import webtool.traffic.Invocation;
import webtool.traffic.NamedObjectUsable;
import webtool.traffic.TrafficResultWindow;

/**
 * Information about an error, with data useful for accessing the error.
 *
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class ErrorContext
    extends DefaultToolUsable
    implements MelriRixError
{
    // Attribute names under which addTrafficAttributes sets the formatted request and response
    // text on a TestMessage.
    private static final String NL_RESPONSE = "Response";
    private static final String NL_REQUEST  = "Request";

    public static final String  STR_XML_STRING = WebtoolConstants.get("xml.string");
    // Menu labels are looked up by key from WebtoolConstants once, when the class loads, and
    // reused by addMenu, addEditMenu, addSuppressMenu and addOriginalErrorEditMenu.
    private static final String STR_VIEW_HELP_FILE = WebtoolConstants.get("view.help.file");

    private static final String STR_EDIT = WebtoolConstants.get("edit");
    private static final String STR_SUPPRESS = WebtoolConstants.get("suppress");
	private static final String STR_EDIT_ORIGINAL_FILE = WebtoolConstants.get("edit.original.file");
    // Used both as the title of the traffic window and as the key showTraffic checks to see
    // whether such a window is already open.
    private static final String STR_TRAFFIC_TITLE = WebtoolConstants.get("traffic.associated.with.the.error");
    private static final String STR_SHOW_TRAFFIC = WebtoolConstants.get("show.associated.traffic");
    private static final String NL_BROWSER           = "Browser";
    private static final String NL_DATA_SOURCE       = "DataSource";
    private static final String NL_TOOL              = "Tool";
    // NL_TOOL_CHAIN_PATH is the auxiliary-data key under which setToolChainPath stores the tool
    // chain list.
    private static final String NL_TOOL_CHAIN_PATH   = "ToolChainPath";
    private static final String NL_TEST              = "Test";
    private static final String NL_TEST_ID           = "TestId";
    private static final String NL_LINKABLE_ID       = "LinkableId";
    private static final String NL_HTML              = "HTML";

    // Default severity attribute value, returned by getGRSSeverityLevel unless a subclass
    // overrides it.
    private static final String NL_SEVERE_VIOLATION  = "Severe Violation";
    private static final String NL_EXPECTED_RESULT   = "Expected Result";
    private static final String NL_ACTUAL_RESULT     = "Actual Result";
    // Attribute name for the combined details text set by addErrorDetails; protected so subclasses
    // can use the same name.
    protected static final String NL_ERROR_DETAILS    = "error_details";
    
    // Fragments written by writeXMLError. The Error and Message lines carry their own indentation
    // and newline, while the ErrorSource and DetailedMessage tags carry neither, so their content
    // runs on into the next element.
    private static final String NL_ERROR             = "    <Error>\n";
    private static final String NL_DATA_SOURCE2      = "      <DataSource>";
    private static final String NL_DATA_SOURCE3      = "</DataSource>\n";
    private static final String NL_MESSAGE           = "      <Message>";
    private static final String NL_MESSAGE2          = "</Message>\n";
    private static final String NL_DETAILS           = "<DetailedMessage>";
    private static final String NL_DETAILS2          = "</DetailedMessage>";
    private static final String NL_ERROR2            = "    </Error>\n";
    private static final String NL_SOURCE            = "<ErrorSource>";
    private static final String NL_SOURCE2           = "</ErrorSource>";

    // Report related tags
    private static final String NL_TESTNAME          = "<TestName>";
    // These opening tags have no indentation; writeXMLError adds six spaces before some of them,
    // and each closing tag ends its line.
    private static final String NL_TESTNAME2         = "</TestName>\n";
    protected static final String NL_PAGE              = "<Page>";
    protected static final String NL_PAGE2             = "</Page>\n";
    protected static final String NL_LINE              = "<Line>";
    protected static final String NL_LINE2             = "</Line>\n";
    private static final String NL_COLUMN            = "<Column>";
    private static final String NL_COLUMN2           = "</Column>\n";
    private static final String NL_ORDER             = "<Order>";
    private static final String NL_ORDER2            = "</Order>\n";
    private static final String NL_EXPECTED          = "<Expected>";
    private static final String NL_EXPECTED2         = "</Expected>\n";
    private static final String NL_ACTUAL            = "<Actual>";
    private static final String NL_ACTUAL2           = "</Actual>\n";

    // Index of the current error in the ordered table, for xml reports
    public static final String NL_ORDER_INDEX          = "orderIndex";

    // Prefix placed before the page description when getGRSErrorDetails builds the details text.
    private static final String PAGE_SOURCE          = WebtoolConstants.get("page.source");

    public static final String NL_ORIGINAL_ERROR_FILE_LOCATION   = "ORIGINAL_ERROR_FILE_LOCATION";
    public static final String NL_ORIGINAL_ERROR_LINE_NUMBER   = "ORIGINAL_ERROR_LINE_NUMBER";
    public static final String NL_ORIGINAL_ERROR_OFFSET = "ORIGINAL_ERROR_OFFSET";

    // Format version written by writeExternal. readExternalErrorContext accepts 1 through this
    // value (10) and throws UnsupportedVersion for anything else.
    private static final byte VERSION = 0x0a;

    // Separator placed between page, line and message by append and toString.
    protected final String NL_COLON = ":";

    // non-serialized static data
    public static int MISSINGANCHOR_ID      = 0;
    // Type IDs that subclasses return from getID; they name the kind of error, not the instance.
    // The values leave gaps, running 0 to 20, then 100 to 107, then 200. The fields are static but
    // not final.
    public static int MISSINGPAGE_ID        = 1;
    public static int BADURL_ID             = 2;
    public static int MISCERROR_ID          = 3;
    public static int HTMLERROR_ID          = 4;
    public static int MISSINGHOST_ID        = 5;
    public static int SPECIFICBADURL_ID     = 6;
    public static int PAGEBEYONDSITETREE_ID = 7;
    public static int XMLERROR_ID           = 8;
    public static int PAGEBEYONDROOT_ID     = 9;
    public static int HOSTNOTREACHED_ID     = 10;
    public static int SERVERCONNECTERROR_ID = 11;
    public static int ECMASCRIPTERROR_ID    = 12;
    public static int EXCEPTION_ID          = 13;
    public static int WSIASSERTIONERROR_ID  = 14;
    public static int PENTESTERROR_ID       = 15;
    public static int PARAMPENTESTERROR_ID  = 16;
    public static int SECURITYSTATICERROR_ID = 17;
    public static int SEARCHTOOLERROR_ID    = 18;
    public static int WAITCONDITIONERROR_ID = 19;
    public static int CHANGEIMPACT_ID = 20;
    public static int MISSPELLING_ID        = 100;
    public static int FIND_ID               = 101;
    public static int ORPHAN_ID             = 102;
    public static int SYNC_ID               = 103;
    public static int REGRESS_ID            = 104;
    public static int CLEANUP_ERROR_ID      = 105;
    public static int CLEANUP_INFO_ID       = 106;
    public static int IMAGEVERIFIER_ID      = 107;
    public static int USER_ID               = 200;

    // Auxiliary-data keys. getDataSourceName, getToolName, getTestName, getExpectedResult and
    // getActualResult read their values under these keys, and the constructor stores cached page
    // HTML under HTML.
    public static final String BROWSER         = "Browser";
    public static final String DATASOURCE      = "DataSource";
    public static final String TOOL            = "Tool";
    public static final String TEST            = "Test";
    public static final String HTML            = "HTML";
    public static final String TEST_ID         = "TestId";
    public static final String LINKABLE_ID     = "LinkableId";
    public static final String EXPECTED_RESULT = "Expected Result";
    public static final String ACTUAL_RESULT   = "Actual Result";

    /**
     * Set this to true to refer to pages as full URLs, such as
     * http://localhost/index.html, instead of listing them as
     * /index.html http://localhost.
     */
    public static boolean showFullURL = false;

    // The page or file the error points at. It may be null, which changes the output of append,
    // toString, getSpecific and the comparison methods.
    protected WebItemReference page;
    // Never null once set through setSourceRange, which substitutes an empty range for null. All
    // positional getters delegate here.
    private ErrorContextSourceRange range = new ErrorContextSourceRange();
    private boolean fatal = false;
    // Transient, so writeExternal does not write it. It is set by the view that shows the error
    // and used by the menus and by fix. clone resets it to null.
    protected transient ErrorView win = null;
    // Passed to StaticItem.addTextEdit in fix and written last in the serialized form.
    protected long timestamp;
    // Created lazily on the first put. A null table means no data, and getErrorData and
    // clearErrorData both handle that case. putDisposableErrorData admits any Object here, such as
    // the tool chain list, while putErrorData admits only AuxData.
    private Hashtable<String, Object> auxilliaryData = null;
    // Recorded traffic. Null means none, and readExternalErrorContext turns an empty traffic map
    // into null, so the menu and attribute code only needs to test for null.
    protected NamedObjectUsable traffic = null;
    private ScreenshotDetailProvider screenshotDetails = null;
    protected boolean isSuppressed = false;

    /*
     * Identifies the linkable object associated with this error.
     */
    private transient TestIdentifierData testIdentifierData;

    // Bare constructor for subclasses. readFrom and clone create instances reflectively through
    // newInstance and then fill in the fields.
    protected ErrorContext(){
    }
    
    // A WebItem passed in directly is wrapped in a WebItemHandle, so page always holds a handle
    // for that case. When WebItem.storeExtraData is set and ErrorBuffer.useBuffer() is true, the
    // live item's cached HTML and its Extra Data entry are copied into the auxiliary table. Values
    // that are absent are skipped.
    protected ErrorContext(WebItemReference handle, ErrorContextSourceRange range, long stamp){
        if(handle instanceof WebItem)
            handle = WebItemHandle.create((WebItem)handle);
        page = handle;
        setSourceRange(range);
        timestamp = stamp;
        if(WebItem.storeExtraData && page != null && ErrorBuffer.useBuffer()){
            WebItem item = page.getWebItem();
            if(item != null){
                String html = item.getCachedHTML();
                if(html != null)
                    putErrorData(HTML, new TransientAuxString(html));
                TransientByteArray data = 
                    (TransientByteArray)item.getData("Extra Data");
                if(data != null)
                    putErrorData("Extra Data", data);
            }
        }
    }

    // Copies only page, range and timestamp. The range object is shared rather than duplicated.
    // Auxiliary data, flags, traffic and screenshot details keep their defaults.
    protected ErrorContext(ErrorContext source){
        page = source.page;
        setSourceRange(source.range);
        timestamp = source.timestamp;
    }

    // The view serves as the dialog owner in addSuppressMenu, as the source of original errors in
    // addOriginalErrorEditMenu, and as the list that fix removes the error from. showSuppressMenu
    // hides the suppress entry while the view is null.
    public void setErrorView(ErrorView view){
        win = view;
    }

    public ErrorView getErrorView(){
        return win;
    }

    public boolean isFatal(){
        return fatal;
    }

    public void setFatal (boolean fatal){
        this.fatal = fatal;
    }

    public abstract String getMessage();



    public void append (TextResultWindow out){
        if(page == null)
            out.append (getMessage() + "\n");
        else if (getLine() > 0)
            out.append (
                   getPageDescription() 
                   + NL_COLON + getLine()
                   + NL_COLON
                   + " " + getMessage() + "\n");
        else
            out.append (
                   getPageDescription() 
                   + NL_COLON
                   + " " + getMessage() + "\n");
    }

    // Hook that addMenu calls right after a reference's standard popup entries; the default adds
    // nothing.
    public void addSpecialMenuItem( JPopupMenu menu ) {}

    // Builds the popup in a fixed order. First come the original-error edit entries. Next is an
    // identify-in-tree entry when the page's item is an IdentifiableErrorSource. Then come entries
    // chosen by the reference type, tested in the order FileReference, URLReference,
    // NamedReference, InsertReference, then a plain web item. Last come the show-traffic,
    // view-details and help entries. Always returns true.
    public boolean addMenu(JPopupMenu menu){

        WebItem webitem = null;

		addOriginalErrorEditMenu(menu);

        if (page!=null) {
        	// Held as final so the listener acts on the item that was resolved when the menu was
        	// built.
        	final WebItem errSource = page.getWebItem();
            if ( errSource instanceof IdentifiableErrorSource )
            {
                JMenuItem item =
                    new JMenuItem(WebtoolConstants.get("identify.page.in.tree"));
                item.addActionListener(
                    new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        WebtoolApp.getWebtoolApp().getWebtoolConsole().identifyPage((IdentifiableErrorSource) errSource, true);
                    }
                });
                menu.add(item);
            }            
        }

        // Source: Testing object
        if(page instanceof FileReference){
            SwingUtil.addSeparator(menu);
            ((FileReference)page).standardPopup(menu, this);
            addSpecialMenuItem( menu );
            SwingUtil.addSeparator(menu);
            addSuppressMenu(menu);
        }
        // Source: Testing object
        else if(page instanceof URLReference){
            SwingUtil.addSeparator(menu);
            ((URLReference)page).standardPopup(menu, this);
            addSpecialMenuItem( menu );
            SwingUtil.addSeparator(menu);
            addSuppressMenu(menu);
        }
        else if (page instanceof NamedReference) {
            // Only editable named references add standard entries, but every named reference gets
            // the suppress entry.
            if (page instanceof EditableNamedReference)
                ((EditableNamedReference)page).standardPopup(menu, this);
            SwingUtil.addSeparator(menu);
            addSuppressMenu(menu);
        }
        else if (page instanceof InsertReference) {
            // An insert reference decides separately whether it wants the standard entries and
            // whether it wants the suppress entry.
            InsertReference insertRef = (InsertReference)page;
            if (insertRef.needsStandardPopup()) {
                SwingUtil.addSeparator(menu);
                insertRef.standardPopup(menu, this);
                addSpecialMenuItem(menu);
            }
            if (insertRef.needsSuppressMenu()) {
                SwingUtil.addSeparator(menu);
                addSuppressMenu(menu); 
            }
        } else {
            // Source: Web pages
            if(page != null)
                webitem = page.getWebItem();
            // With no live item, the only possible entry is Edit, and only when the reference
            // supplies a session ID that matches an open result window.
            if(webitem == null){
                if(page instanceof SessionIDProvider)
                    addEditMenu((SessionIDProvider)page, menu);
            }
            else{
                // The leading separator is skipped for redirects and for Orphan errors, but the
                // item's standard entries are still added.
                if(!webitem.isRedirect() && !(this instanceof Orphan))
                    SwingUtil.addSeparator(menu);
                webitem.standardPopup(menu, this);
                addSpecialMenuItem( menu );
                SwingUtil.addSeparator(menu);
                addSuppressMenu(menu);
            }
        }
        // The show-traffic entry appears only when traffic was recorded for this error.
        if (traffic!=null) {
              JMenuItem trafficItem = new JMenuItem(STR_SHOW_TRAFFIC);
              trafficItem.addActionListener(new ActionListener() {
                 public void actionPerformed(ActionEvent e) {
                     showTraffic(); 
                 }
              });
              menu.add(trafficItem);
        }
        addViewDetailsMenu( menu );
        // The help entry needs both a topic from getHelp and an OnlineHelp instance. getHelp is
        // called again when the entry is chosen.
        if ( getHelp() != null )
        {
            final OnlineHelp help = WebtoolApp.getWebtoolApp().getHelp();
            if ( help != null )
            {
                JMenuItem item = new JMenuItem(STR_VIEW_HELP_FILE);
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) { help.show(getHelp()); }
                    });
                menu.add(item);
            }
        }
        return true;
    }

    // Looks for an open result window whose session ID equals the reference's. A session ID of 0
    // or a missing window manager adds nothing. The first matching window gets an Edit entry.
    // Choosing it shows that window and, for an EditorViewer, moves to the error's line, also
    // using the column when it is positive. The entry is disabled while the app is locked.
    private void addEditMenu(SessionIDProvider provider, JPopupMenu menu ){
        int suid = provider.getSessionID();
        if(suid == 0)
            return;
        ResultWindowManager manager = (ResultWindowManager)
            AppFeatureProvider.getAppFeature(ResultWindowManager.class);
        if(manager == null)
            return;
        for(Iterator<ResultWindow> i = manager.iterator(); i.hasNext();){
            ResultWindow win = i.next();
            
            if((win instanceof SessionIDProvider) &&
                ( ((SessionIDProvider)win).getSessionID() == suid))
            {
                final ResultWindow editWin = win;
                JMenuItem item = new JMenuItem(STR_EDIT);
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        Console console = App.getAppConsole();
                        console.showResults(editWin);
                        // A line of 0 still moves the editor; only a negative line skips
                        // positioning.
                        if (getLine() >= 0 &&
                            editWin instanceof EditorViewer)
                        {
                            EditorComponent ec =
                                ((EditorViewer)editWin).getEditorComponent();
                            if(getOffset() > 0)
                                ec.goToLinePos(getLine(), getOffset());
                            else
                            ec.goToLine(getLine());
                        }
                    }
                });   
                item.setEnabled(!App.isAppLocked());
                menu.add(item);
                // Stops after the first match so the menu holds a single Edit entry.
                break;
            }
        }
    }

    // Hook for subclasses to add a details entry; addMenu calls it after the traffic entry.
    protected void addViewDetailsMenu(JPopupMenu menu)
    {
    }

	// Opens a result window, titled STR_TRAFFIC_TITLE, that shows the traffic through an
	// Invocation control. If a window with that title is already open, it returns without opening
	// another. Any exception while building or showing the window is logged, not thrown.
	public void showTraffic () {
		ResultWindowManager manager = (ResultWindowManager)
				AppFeatureProvider.getAppFeature(ResultWindowManager.class);
		if(manager.getWindow(STR_TRAFFIC_TITLE) != null) {
			return;
		}
		try {
			Invocation inv = new Invocation(traffic);
			TrafficResultWindow win
			= new TrafficResultWindow(STR_TRAFFIC_TITLE, (JComponent)inv.createControl());
			WebtoolApp.getWebtoolApp().getWebtoolConsole().showResults(win);
		} catch(Exception e) {
			AppLogger.logException(e);
		}
		
	}

    // Adds a Suppress entry unless showSuppressMenu returns false. The entry opens a
    // SuppressionDialog owned by the current view and is disabled while the app is locked.
    private void addSuppressMenu(JPopupMenu menu){
        if(!showSuppressMenu()) return;
        JMenuItem item = new JMenuItem(STR_SUPPRESS);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JDialog d = new SuppressionDialog(ErrorContext.this.win, ErrorContext.this);
                d.setVisible(true);
            }
        });   
        item.setEnabled(!App.isAppLocked());
        menu.add(item);   
    }

    /**
     * ID associated with this error.
     * This ID indicates the type of error, not the specific instance. There
     * are many IDs defined in ErrorContext (e.g. USER_ID).
     */
    public abstract int getID();

    // Implementation of ToolUsable method
    public String getKeyValue(char key){
        // The superclass value wins. Only when it is null does the page answer. A URLReference
        // returns its temp file path for any key, other references delegate to their live item,
        // and a missing page or item gives null.
        String str = super.getKeyValue(key);
        if(str == null){
            if(page == null)
                return null;
            if(page instanceof URLReference)
                return ((URLReference)page).getTempFilePath();
            WebItem wi = page.getWebItem();
            if(wi == null)
                return null;
            return wi.getKeyValue(key);
        }
        else
            return str;
    }

    public WebItemReference getReferringPage(){
        return page;
    }

    // Stores the reference as given. Unlike the constructor, it does not wrap a bare WebItem in a
    // handle.
    public void setReferringPage(WebItemReference ref){
        page = ref;
    }

    // Start and end are file offsets, while getLine and getOffset give line and column. All four
    // read the current source range.
    public int getStart(){
        return range.getStartFileOffset();
    }

    public int getEnd(){
        return range.getEndFileOffset();
    }

    public int getLine(){
        return range.getLine();
    }

    public int getOffset(){
        return range.getLineOffset();
    }

    /**
     * Returns 0 if this error matches the one indicated. If the appropriate
     * values do not match, A negative or positive integer is returned.
     */
    public abstract int compareTo(ErrorContext page);

    /**
     * Returns true if the errors match, and false otherwise.
     *
     * @return a boolean indicating whether or not the errors match
     */
    public final boolean matches(ErrorContext e){
        // Relies entirely on the subclass compareTo, so line and page count only if that method
        // checks them.
        if(compareTo(e) == 0) return true;
        return false;
    }

    // Two errors are equal when matchesExactly holds and Util.equals finds their auxiliary tables
    // equal.
    public boolean equals(Object obj) {
        if (obj instanceof ErrorContext) {
            ErrorContext ec = (ErrorContext)obj;
            if (matchesExactly(ec) && Util.equals(auxilliaryData, ec.auxilliaryData)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        return getLine() ^ getOffset();
    }

    /**
     * Returns true if the errors match exactly and false otherwise.
     *
     * @return a boolean indicating whether or not the errors match exactly
     */
    public final boolean matchesExactly(ErrorContext e){
        // Runs the tests in order: identity, line, the subclass comparison through matches, then
        // the references. Two null pages match and a single null page does not. Otherwise
        // WebItemReference.matches decides.
        if(e == this) return true;
        if(getLine() != e.getLine()) return false;
        if(!matches(e)) return false;
        if(page == null)
            if(e.page == null) return true;
            else return false;
        if(e.page == null) return false;
        return page.matches(e.page);
    }

    // Null when there is no page. Otherwise it is the reference's display string, shown as a full
    // URL or not according to the static showFullURL flag.
    public String getPageDescription(){
        if(page != null)
            return page.displayString(showFullURL);
        else
            return null;
    }

    public String toString(){
        if(page != null){
            if(getLine() > 0)
                return getLine() + " " +
                    NL_COLON +
                    " " + getMessage();
            else
                return getMessage();
        }
        else
            return getMessage();
    }

    // Returns an absolute path only for a FileReference, or for a page whose item is a StaticItem.
    // A null item fails the instanceof test and gives null.
    public String getPathname(){
        if(page == null)
            return null;
        if(page instanceof FileReference)
            return ((FileReference)page).getFile().getAbsolutePath();
        WebItem item = page.getWebItem();
        if(!(item instanceof StaticItem))
            return null;
        return ((StaticItem)item).getPathname();
    }

    // Returns the bare file name for a FileReference, otherwise the live item's name. Returns null
    // when there is no page or no item.
    public String getFilename(){
        if(page == null)
            return null;
        if(page instanceof FileReference)
            return ((FileReference)page).getFile().getName();
        WebItem item = page.getWebItem();
        if(item == null)
            return null;
        return item.getName();
    }

    // Always a number string, even 0 or a negative value when no line is known.
    public String getLineNumber(){
        return Integer.toString(getLine());
    }

    // Null unless the page resolves to a live item, whose display URL is returned.
    public final String getSourceURL(){
        if(page == null)
            return null;
        WebItem item = page.getWebItem();
        if(item == null)
            return null;
        return item.getDisplayURL();
    }

    public String getSource(){
        return getPageDescription();
    }

    // Returns the most specific object behind the error, tried in order: the error itself when
    // there is no page, the File of a FileReference, the URL of a URLReference, a non-null object
    // from an InsertReference, the live WebItem, and finally the error itself.
    public Object getSpecific(){
        if(page == null)
            return this;
        if(page instanceof FileReference)
            return ((FileReference)page).getFile();
        if(page instanceof URLReference)
            return ((URLReference)page).getURL();
        Object ret;
        if(page instanceof InsertReference){
            ret = ((InsertReference)page).getSpecific();
            if(ret != null)
                return ret;
        }
        ret = page.getWebItem();
        if(ret == null)
            ret = this;
        return ret;
    }

    public abstract String getHelp();

    /**
     * Returns a summary of the message.
     */
    public abstract String getLabel();

    /**
     * Returns a description of the error, useful for error displays.
     */
    public String getErrorDescription(){
        return getLabel();
    }

    // Suppression Handling

    public JRadioButton[] getSpecificSuppressions(){
        // Null means there are no type-specific suppression choices; subclasses can return their
        // own buttons.
        return null;
    }

    public Suppression createSuppression(int type){
        throw new NotYetImplementedException();
    }

    public TextEdit createTextEdit(AutoFixOptions options){
        throw new NotYetImplementedException();
    }

    // Queues the subclass's text edit on a StaticItem, tagged with this error's timestamp, then
    // removes the error from its view. For other item types no edit is made, but the error is
    // still removed. It needs a page and a view; isFixable checks that the page and an editable
    // range exist.
    public void fix(AutoFixOptions options){
        WebItem item = page.getWebItem();
        if ( item instanceof StaticItem )
        {
            ((StaticItem)item).addTextEdit(createTextEdit(options), timestamp);
        }
        win.remove(this);
    }

    // Returns false when no ErrorView is attached or when WebtoolApp's app-mode check returns
    // true; addSuppressMenu consults it.
    public boolean showSuppressMenu(){
        if (win==null || WebtoolApp.isSOAtest()) return false;
        return true;
    }

    // Passes the file aliasing preference on to the referenced item.
    public boolean setFileAliasing(boolean arg){
        if(page == null)
            return false;
        WebItem item = page.getWebItem();
        if(item == null)
            return false;
        return item.setFileAliasing(arg);
    }

    public final int compareRefTo(ErrorContext b){
        if(page != b.page){
            if(page == null)
                return -1;
            if(b.page == null)
                return 1;
            String aStr = getPageDescription();
            String bStr = b.getPageDescription();
            int diff = aStr.compareToIgnoreCase(bStr);
            if(diff != 0)
                return diff;
        }
        return getLine() - b.getLine();
    }

    // Reads the base fields by default. Subclasses override it and reach the base logic through
    // readExternalErrorContext.
    protected void readExternal(ErrorContextLoader loader, SerializationInput in)
        throws IOException, ClassNotFoundException 
    {
        readExternalErrorContext( loader, in );
    }
    
    /**
     * This function is provided in order to expose the readExternal
     * mechanism within the ErrorContext class.
     */
    protected final void readExternalErrorContext(ErrorContextLoader loader, SerializationInput in)
        throws IOException, ClassNotFoundException 
    {
        // Reads the version byte, then relies on switch fall-through: each newer version reads its
        // own extra fields and then everything older versions stored. Version 10 reads screenshot
        // flag and details, auxiliary table, range, traffic, fatal, suppressed, then page flag and
        // handle, then the timestamp. This is exactly writeExternal's order, so the two methods
        // must change together.
        byte version = in.readByteVersion();
        switch (version) {
            case 10:
                if(in.readBoolean("screenshotDetails")) {
                    screenshotDetails = ScreenshotDetailProvider.readFrom(in);
                } else {
                    screenshotDetails = null;
                }

                // fallthrough
            case 9:
                Hashtable<String, AuxData> readData = new Hashtable<String, AuxData>();
                AuxDataHelper.readAuxData(in, readData, null);
                for(Map.Entry<String,AuxData> entry : readData.entrySet()) {
                    putErrorData(entry.getKey(), entry.getValue());
                }
                // fallthrough
            case 8:
                // From version 8 on, the range is stored as a unit; older versions read four ints
                // after the page instead.
                range = ErrorContextSourceRange.readFrom(in);
                // fallthrough
            case 7:
                traffic = NamedObjectUsable.readTraffic(in);
                // fallthrough
            case 6:
                fatal = in.readBoolean("fatal");
                // fallthrough
            case 5:
                isSuppressed = in.readBoolean("isSuppressed");
                // fallthrough
            case 4:
                // Versions 4 to 6 reach this point without having read traffic, so they use the
                // deprecated traffic reader; versions 7 and later read traffic above. A traffic
                // map with no entries is kept as null.
                if(version < 7)
                    traffic = NamedObjectUsable.readTrafficDeprecated(in);
                if(traffic.getMap().size() == 0)
                    traffic = null;
                // fallthrough
            case 3:
                // Versions 3 to 8 stored the auxiliary table as a byte count followed by key and
                // value pairs. Entries whose value reads as null are dropped.
                if(version < 9){
                    int n = in.readByte("auxDataSize");
                    for (int i=0; i<n; i++){
                        String key = in.readUTF("key");
                        AuxData aux = AuxDataHelper.readFrom(in, false, null);
                        if(aux != null) putErrorData(key, aux);
                    }
                }
                // fallthrough
            case 2:
                // Versions 2 to 10 store a presence flag and a handle read through the loader's
                // string cache. Version 1 stored the page as a plain UTF string instead.
                if(in.readBoolean("page")) {
                    page = WebItemHandle.readFrom(in,
                        loader.getStrCacheReader());
                } else {
                    page = null;
                }
                break;
            case 1:
                page = WebItemHandle.create(in.readUTF("page"));
                break;
            default:
                throw new UnsupportedVersion(version);
        }
        // Before version 8, the stream holds line, start, end and offset as four ints in that
        // order, matching the constructor's argument order.
        if(version < 8){
            int line = in.readInt("line");
            int start = in.readInt("start");
            int end = in.readInt("end");
            int offset = in.readInt("offset");
            range = new ErrorContextSourceRange(line, start, end, offset);
        }
        // Every version ends with the timestamp.
        timestamp = in.readLong("timestamp");
    }

    // Reads the concrete class name through the loader, creates an instance with its no-argument
    // constructor, and lets that instance read its fields, all between startClass and endClass.
    // Reflection access and instantiation failures are rethrown as IOException, while an unknown
    // class name surfaces from Class.forName as ClassNotFoundException.
    public static ErrorContext readFrom(
        ErrorContextLoader loader, SerializationInput in)
        throws IOException, ClassNotFoundException 
    {
        in.startClass();
        String str = loader.readUTF(in);
        ErrorContext error;
        try{
            Class<?> toolClass = Class.forName(str);
            error = (ErrorContext)toolClass.newInstance();
        }
        catch(IllegalAccessException e){
            throw new IOException(e);
        }
        catch(InstantiationException e){
            throw new IOException(e);
        }
        error.readExternal(loader, in);
        in.endClass();
        return error;
    }

    // Writes the version 10 layout. Field order must stay in step with case 10 of
    // readExternalErrorContext. The view and the test identifier data are transient and are not
    // written.
    protected void writeExternal(SerializationOutput out, StrCacheWriter scw)
        throws IOException 
    {
        out.writeByteVersion(VERSION);

        if (screenshotDetails == null) {
            out.writeBoolean(false, "screenshotDetails");
        } else {
            out.writeBoolean(true, "screenshotDetails");
            screenshotDetails.writeOn(out);
        }
        AuxDataHelper.writeAuxData(out, auxilliaryData);
        range.writeOn(out);
        NamedObjectUsable.writeTraffic(traffic, out);
        out.writeBoolean(fatal, "fatal");
        out.writeBoolean(isSuppressed, "isSuppressed");
        if (page == null) {
            out.writeBoolean(false, "page");
        } else {
            out.writeBoolean(true, "page");
            page.writeHandle(out, scw);
        }
        out.writeLong(timestamp, "timestamp");
    }

    // Writes the class name through the string cache writer, then the fields. readFrom reads them
    // back in the same order.
    public final void writeOn(SerializationOutput out, StrCacheWriter scw)
        throws IOException
    {
        out.startClass(this);
        out.startBufferingWrites();
        scw.write(out, getClass().getName());
        out.stopBufferingWrites();
        writeExternal(out, scw);
        out.endClass();
    }

    // Returns the failed-leaf icon only for obsolete errors; otherwise returns null.
    public Icon getIcon(){
        if(isObsolete())
            return ErrorViewTreeCellRenderer.getErrorLeafFail();
        return null;
    }

    // An error is obsolete when it has a page reference whose item no longer resolves. Errors
    // without a page are never obsolete.
    public boolean isObsolete(){
        if((page != null) && (page.getWebItem() == null))
            return true;
        return false;
    }

    // Requires a live page item whose source Location is known and is either local or has an FTP
    // connection. The range must also be non-empty, with start before end. For example, start 40
    // and end 52 qualifies, while start 40 and end 40 does not.
    public boolean isFixable(){
        if(page == null || isObsolete())
            return false;
        Location source = null;
        WebItem wi = page.getWebItem();
        if (wi != null)
        {
            source = wi.getSource();
        }
        if (source == null) {
            return false;
        }
        if ( (source.isLocal() || source.hasFTPConnection()) &&
            getStart() < getEnd())
        {
            return true;
        }
        return false;
    }

	/**
	 * Whether suppressing all errors in this error's file is offered.
	 */
	public boolean showSuppressAllErrorsInFile()
	{ return true; }

    private void addGRSSeverity(TestMessage msg)
    {
        // The severity level comes from getGRSSeverityLevel, so subclasses change it by overriding
        // that method.
        msg.setAttribute("severity", getGRSSeverityLevel());
    }

    /**
     * If a subclass of ErrorContext wants a custom severity level, override
     * this method. The default GRS severity level is "Severe Violation".
     */
    protected String getGRSSeverityLevel()
    {
        return NL_SEVERE_VIOLATION;
    }

    /**
     * Subclasses can override this to add their own attributes to the message.
     */
    protected void addProperties(TestMessage msg) {
    }


    /**
     * Adds the error details string, if any, to the message, prefixed
     * with the data source name when one is set.
     */
    protected final void addErrorDetails(TestMessage msg) {
        // If the details are non-empty and a data source name exists, the name is prefixed:
        // details X with data source DS give DS - X. Without a data source the details are set
        // unchanged, and empty or null details set nothing.
        String errorDetails = getGRSErrorDetails();
        if(errorDetails != null && errorDetails.length() > 0) {
            // put the data source into the details
            String dsPosition = getDataSourceName();
            if(dsPosition != null && dsPosition.length() > 0) {
                StringBuffer buf = new StringBuffer(dsPosition);
                buf.append(" - ");
                buf.append(errorDetails);
                errorDetails = buf.toString();
            }
            msg.setAttribute(NL_ERROR_DETAILS, errorDetails);
        }
    }

    /**
     * Extra information that will be appended to message to form
     * full GRS details
     */
    protected String getDetails()
    {
        return null;
    }
    
    // Combines the subclass details with the page description, which is prefixed by PAGE_SOURCE.
    // When both have content, the result is the details, a newline, then the prefixed page. When
    // only one has content, the result is that one. When neither does, no branch applies and null
    // is returned, which writeXMLError and addErrorDetails treat as no details.
    public final String getGRSErrorDetails()
    {
        String pageDescription = getPageDescription();
        String details = getDetails();
        String pageDescriptionWithSource = PAGE_SOURCE + pageDescription;
        String ret = null;
        if (StringUtil.hasContent(pageDescription) && StringUtil.hasContent(details))
            ret = details + "\n" + pageDescriptionWithSource;
        else if (StringUtil.isWhitespace(pageDescription) && StringUtil.hasContent(details))
            ret = details;
        else if (StringUtil.hasContent(pageDescription) && StringUtil.isWhitespace(details))
            ret = pageDescriptionWithSource;
        
        return ret;
    }

    // Does nothing by default; subclasses can override it.
    public void doActivate(){
    }

    // Typed entry point that restricts values to AuxData. Both put methods store into the same
    // lazily created table and replace any earlier value under the key.
    public final void putErrorData(String key, AuxData value){
        putDisposableErrorData(key, value);
    }

    public void putDisposableErrorData(String key, Object value){
        if(auxilliaryData == null)
            auxilliaryData = new Hashtable<String, Object>();
        auxilliaryData.put(key, value);
    }

    public final Object getErrorData(String key){
        return auxilliaryData == null ? null : auxilliaryData.get(key);
    }

    // Iterates over values only, in Hashtable order. With no table it returns an empty iterator
    // rather than null.
    public final Iterator<Object> getErrorData(){
        if(auxilliaryData == null)
            return new EmptyIterator();
        return auxilliaryData.values().iterator();
    }

    public final void clearErrorData(String key){
        if(auxilliaryData != null)
            auxilliaryData.remove(key);
    }

    // Drops the whole table; the next put creates a fresh one.
    public final void clearErrorData(){
        auxilliaryData = null;
    }

    /**
     * Returns the DataSource.
     * @return String value pointing to the datasource that was
     * being used when the error occured.
     */
    public String getDataSourceName()
    {
        // Like getToolName, getExpectedResult and getActualResult, this reads through
        // getErrorValue, so it returns the stored value's string form or null.
        return getErrorValue(DATASOURCE);
    }
    

    public String getToolName()
    {
        return getErrorValue(TOOL);
    }
     
    /**
     * Returns the name of the failing test.
     * @return String containing the name of the failed test.
     */
    public String getTestName() 
    {
        // The TEST entry must be an AuxStrings or the cast fails. Test.getTestsString turns it
        // into the returned text.
        AuxStrings tests = (AuxStrings)getErrorData(TEST);
        if ( tests != null )
        {
            return Test.getTestsString(tests);
        } else {
            return null;
        }
    }
    
    /**
     * Returns the expected result.
     * @return String value containing what needed to happen in order
     * for this test to pass.
     */
    public String getExpectedResult()
    {
        return getErrorValue(EXPECTED_RESULT);
    }
    
    /**
     * Returns the actual result.
     * @return String value containing what actually happened.
     */
    public String getActualResult()
    {
        return getErrorValue(ACTUAL_RESULT);
    }
    
    /**
     * @param key name of the error value key in the hashtable.
     * @return the value of the key specified.
     */
    public String getErrorValue( String key )
    {
        // Converts the stored value with toString, so any value type works. Returns null only when
        // the key is absent or maps to nothing.
        String ret = null;
        Object obj = getErrorData( key );
        if ( obj != null )
        {
            ret = obj.toString();
        }
        return ret;
    }

    // clone calls this after setting the base fields, so a subclass copies only its own state.
    protected abstract void copyFrom(ErrorContext copy);

    // Replaces the page and sets only the line of the current range; start, end and offset keep
    // their old values.
    public void updateSourceInfo(WebItemReference ref, int line) {
        this.page = ref;
        this.range.setLine(line);
    }

    public void setTrafficData(NamedObjectUsable trafficData){
        this.traffic = trafficData;
    }

    // Null when there is no traffic; otherwise the text is formatted by ErrorTrafficFormater, as
    // in getResponseTraffic.
    public String getRequestTraffic(){
        return traffic != null ? ErrorTrafficFormater.getRequestString(traffic) : null;
    }

    public String getResponseTraffic(){
        return traffic != null ? ErrorTrafficFormater.getResponseString(traffic) : null;
    }

    public NamedObjectUsable getTrafficData(){
        return traffic;
    }
    
    public void setScreenshotDetailProvider(ScreenshotDetailProvider provider){
        screenshotDetails = provider;
    }
    
    public ScreenshotDetailProvider getScreenshotDetailProvider(){
        return screenshotDetails;
    }

    // Creates a new instance of the same concrete class, copies page, range, timestamp and every
    // auxiliary entry into a fresh table, and leaves the view null. Then copyFrom adds the
    // subclass's state. The fatal, suppressed, traffic and screenshot fields are not copied here.
    // If the class cannot be instantiated, it logs the failure and returns null.
    public final Object clone(){
        try{
            ErrorContext clone = (ErrorContext)getClass().newInstance();
            clone.page = page;
            clone.range = range;
            clone.win = null;
            clone.timestamp = timestamp;
            if(auxilliaryData != null)
                for(Map.Entry<String, Object> entry : auxilliaryData.entrySet())
                    clone.putDisposableErrorData(entry.getKey(), entry.getValue());
            clone.copyFrom(this);
            return clone;
        }
        catch(InstantiationException e){
            AppLogger.logException(e);
        }
        catch(IllegalAccessException e){
            AppLogger.logException(e);
        }
        return null;
    }

    // Each InsertReference is first replaced by its source reference. Display strings are then
    // compared through WebSite.compare, or source URLs when showFullURL is on and both errors are
    // inserts. On a tie, plain references sort before inserts, and two inserts fall back to their
    // own compareTo. Passing reversed negates the result.
    public int compareLocation(ErrorContext error, boolean reversed){
        WebItemReference refA = page;
        WebItemReference refB = error.page;

        InsertReference insertRefA = null;
        InsertReference insertRefB = null;
        if(refA instanceof InsertReference){
            insertRefA = (InsertReference)refA;
            refA = insertRefA.getSourceReference();
        }
        if(refB instanceof InsertReference){
            insertRefB = (InsertReference)refB;
            refB = insertRefB.getSourceReference();
        }

        int diff = 0;
        if(showFullURL && insertRefA != null && insertRefB != null)
            diff = compareLocation(getSourceURL(), error.getSourceURL());
        else{
            String displayA = null;
            if(refA != null)
                displayA = refA.displayString();
            String displayB = null;
            if(refB != null)
                displayB = refB.displayString();
            diff = compareLocation(displayA, displayB);
        }
        if(diff == 0){
            if(insertRefA == null){
                if(insertRefB != null)
                    diff = -1;
            }
            else if(insertRefB == null)
                diff = 1;
            else
                diff = insertRefA.compareTo(insertRefB);
        }

        if(reversed)
            return -diff;
        return diff;
    }

    // Null sorts before any string, and two nulls tie.
    private int compareLocation(String a, String b){
        if(a == null){
            if(b != null)
                return -1;
        }
        else if(b == null)
            return 1;
        else{
            int diff = WebSite.compare(a, b);
            if(diff != 0)
                return diff;
        }
        return 0;
    }

    // Builds the element in a buffer first, so writeXMLError can drop it by clearing the buffer
    // before anything reaches the writer.
    public void writeXML(Writer out, WriteContext wc) throws IOException{
        StringBuffer sb = new StringBuffer();
        writeXMLError(sb, wc);
        out.write( sb.toString() );
    }
    
    public void writeSpecificXMLError(StringBuffer sb, WriteContext wc) throws IOException
    {
         // Default implementation doesn't write anything.
    }

    // Writes an Error element with children in a fixed order: test name, order index, page, line,
    // column, error source, data source, subclass content, message, details, expected and actual
    // results, then traffic. A null WriteContext writes page information but no test name, order
    // index, or expected and actual results.
    public void writeXMLError(StringBuffer sb, WriteContext wc) throws IOException
    {
        sb.append(NL_ERROR);
        
        if(wc != null && wc.getReportTestName()){
            sb.append("      ").append(NL_TESTNAME)
                .append(createXML(getTestName(), wc))
                .append(NL_TESTNAME2);
        }

        // In this report mode every error must carry an orderIndex entry. Without one, a firewall
        // message is logged, the buffer is cleared and the method returns, so nothing is written
        // for this error. The mode also sets the page-information flag on the context before the
        // check below reads it.
        if (wc != null && wc.getMelriRixDevelopmentReport()) {
            wc.setShouldWritePageInformation(true);
            // order index of the current error
            AuxInteger orderIndex = (AuxInteger)getErrorData(NL_ORDER_INDEX);
            if (orderIndex == null) {
                AppLogger.firewall("Trying to write an error with no order index");
                sb.setLength(0);
                return;
            }
            String index = String.valueOf(orderIndex.getValue());
            sb.append(NL_ORDER).append(createXML(index, false)).append(NL_ORDER2);
        }

        if(wc == null || wc.getShouldWritePageInformation()){
            String pageDesc = getPageDescription();
            if(pageDesc != null)
                sb.append("      ").append(NL_PAGE)
                    .append(createXML(pageDesc, wc))
                    .append(NL_PAGE2);

            // Line and column are written only when they are positive.
            if(getLine() > 0)
                sb.append("      ").append(NL_LINE).append(getLine()).append(NL_LINE2);
            if(getOffset() > 0)
                sb.append("      ").append(NL_COLUMN).append(getOffset()).append(NL_COLUMN2);
        }
        // TOOL
        if(getToolName() != null)
            sb.append(NL_SOURCE)
                .append(createXML(getToolName(),wc))
                .append(NL_SOURCE2);
        // DataSource
        if(getDataSourceName() != null)
            sb.append(NL_DATA_SOURCE2)
                .append(createXML(getDataSourceName(), wc))
                .append(NL_DATA_SOURCE3);

        writeSpecificXMLError(sb, wc);

        sb.append(NL_MESSAGE)
                .append(createXML(getMessage(), wc))
                .append(NL_MESSAGE2); 
        
        // Detailed Error Message
        if( getGRSErrorDetails() != null )
        {
            // The details always use the boolean overload with forced encoding and wrapping,
            // whatever the context says.
            sb.append(NL_DETAILS);
            sb.append(createXML(getGRSErrorDetails(), true));
            sb.append(NL_DETAILS2);
        }
        
        // Expected and actual results are written only as a pair, when the context asks for them
        // and both values are present.
        if ( wc != null && wc.getShowExpectedActualResults() && getExpectedResult() != null && getActualResult() != null){
            sb.append(NL_EXPECTED)
                .append(createXML(getExpectedResult(), wc))
                .append(NL_EXPECTED2);      
            sb.append(NL_ACTUAL)
                .append(createXML(getActualResult(), wc))
                .append(NL_ACTUAL2);                 
        }         
                                    
        // The formatter is called even when traffic is null, and its output is appended as
        // returned.
        String trafficXML = ErrorTrafficFormater.getXML(traffic, getDataSourceName());
        sb.append(trafficXML);
        
        sb.append(NL_ERROR2);
    }

    // Both overloads pass true, true to ReportUtil.createXML. One takes its remaining option from
    // the WriteContext, the other from an explicit flag.
    protected String createXML(String in, WriteContext wc)
    {
        return ReportUtil.createXML(in, true, true, wc);
    }

    protected String createXML(String in, boolean forceEncodingAndWrap){
        return ReportUtil.createXML(in, true, true, forceEncodingAndWrap);
    }

    // Fills a TestMessage in a fixed order: severity, subclass properties, details, then traffic.
    public void addGRSAttributes(TestMessage msg)
    {
        addGRSSeverity(msg);
        addProperties(msg);
        addErrorDetails(msg);
        addTrafficAttributes(msg);
    }

    // Adds request and response text only when a WebtoolApp is running, its preferences have
    // traffic enabled, and traffic exists. Each attribute is skipped when its formatted string is
    // null.
    public void addTrafficAttributes(TestMessage msg){

        boolean loggingTraffic = (WebtoolApp.getWebtoolApp() != null && WebtoolApp.getWebtoolApp()
                .getWebtoolPreferences().isTrafficEnabled());

        if (loggingTraffic) {
            if(traffic != null){

                String request = ErrorTrafficFormater.getRequestString(traffic);
                if(request != null){
                    msg.setAttribute(NL_REQUEST, request);
                }
                String response = ErrorTrafficFormater.getResponseString(traffic);
                if(response != null){
                    msg.setAttribute(NL_RESPONSE, response);
                }
            }
        }
    }

    public boolean isSuppressed (){
        return isSuppressed;
    }
    
    public void setSuppressed (boolean suppressThisError){
        this.isSuppressed = suppressThisError;
    }

    public void setToolName(String toolName)
    {
        // Stored as an AuxString under TOOL, so getToolName and the XML ErrorSource element read
        // it back.
        putErrorData(TOOL, new AuxString(toolName));
    }
    

    
	public void setToolChainPath(List<String> toolChainPath)
	{
		// The list is stored as given through the untyped put, and getToolChainPath casts it back.
		putDisposableErrorData(NL_TOOL_CHAIN_PATH, toolChainPath);
	}
	
	
    public List<String> getToolChainPath()
    {
    	return (List)getErrorData(NL_TOOL_CHAIN_PATH);
    }
	

    /**
	 * Allows the tool to set the TestIdentifierData
	 * @param testIdentifierData
	 */
    public void setTestIdentifierData(TestIdentifierData testIdentifierData)   
    {
    	this.testIdentifierData = testIdentifierData;
    }
	/**
	 * Gets the testIdentifierData.
	 * @return Returns the testIdentifierData.
	 */
    public TestIdentifierData getTestIdentifierData()
    {
    	return testIdentifierData;
    }

	/*
	 * Method to add the original error edit menu.
	 */
	private void addOriginalErrorEditMenu(JPopupMenu menu)
	{
		// Original errors are looked up through the view. Without a view, or when the view returns
		// null, no submenu is added.
		if (win == null)
			return;

		Vector<OriginalError> match = win.getOriginalErrors(this);
		if (match != null)
		{
			JMenu viewMenu = new JMenu(STR_EDIT_ORIGINAL_FILE);

			SortableVector<ErrorContext> sourceErrors = new SortableVector<ErrorContext>();

			Iterator<OriginalError> i = match.iterator();

			while (i.hasNext())
			{
				OriginalError origError = i.next();
				sourceErrors.add(origError.getErrorContext());
			}

			// Original errors are listed sorted by LocationSorter. Only those whose referring page
			// is itself a WebItem get an entry, labelled with the page description plus the line
			// when the line is non-zero.
			sourceErrors.sort(new LocationSorter());
			Iterator<ErrorContext> sourceErrorsIterator = sourceErrors.iterator();

			while (sourceErrorsIterator.hasNext())
			{
				ErrorContext se = (ErrorContext)sourceErrorsIterator.next();
				ErrorContext sourceError = (ErrorContext)se;
				if (sourceError.getReferringPage() instanceof WebItem)
				{
					String itemName = sourceError.getPageDescription();

					if (sourceError.getLine() != 0)
					{
						itemName = WebtoolConstants.get("line.compound", itemName, String.valueOf(sourceError.getLine()));
					}

					JMenuItem item = new JMenuItem(itemName);

					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e)
						{
							// Queues the error for editing and also passes it to
							// Communicator.edit.
							WebTool.editLater(sourceError);
							Communicator.edit(sourceError);
						}
					});
					viewMenu.add(item);
				}
			}
			// An empty submenu is not added to the popup.
			if (viewMenu.getItemCount() > 0)
			{
				menu.add(viewMenu);
			}
		}
	}

    /**
     * Whether data source information should be shown for this error
     * (true by default).
     */
    public boolean shouldShowDataSourceInfo() {
        return true;
    }
    
    public ErrorContextSourceRange getSourceRange() {
        return range;
    }

    protected void setSourceRange(ErrorContextSourceRange range) {
        // Null is replaced by an empty range so the positional getters never see null. A non-null
        // range is stored as given, not copied.
        if (range == null) {
            range = new ErrorContextSourceRange();
        }
        this.range = range;
    }
}
