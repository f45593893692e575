/*
 * Runs the JavaScript found in parsed HTML on top of the FESI evaluator, and builds a
 * script-visible element tree while it walks the page's node list. Each browser container is
 * paired with its own ECMAWindow global object. A setup overload makes one window, its document
 * and the evaluator's global current before anything runs, and the evaluate and load overloads do
 * this for their callers. _load walks the HTMLNode chain, hands begin tags to visitTag to build
 * elements, runs inline and external scripts, and feeds document.write output back through
 * dynamicLoad. Timers from setTimeout and setInterval sit in one event list that handleTimeouts
 * drains, and a deadline set by updateTimeout lets checkTermination stop a script that runs too
 * long.
 */
package webtool.ecmascript.interpret;

import FESI.AST.SimpleNode;
import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ConstructedFunctionObject;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.GlobalObject;
import FESI.Data.GlobalObjectFactory;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.EcmaScriptInterruptedException;
import FESI.Interpreter.EvaluationSource;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.FileEvaluationSource;
import FESI.Interpreter.LineEvaluationSource;
import FESI.Interpreter.ScopeChain;

import com.ellelia.api.ScriptingContext;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.EndAnchor;
import com.ellelia.html.HTMLConstants;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLScript;
import com.ellelia.html.HTMLStyle;
import com.ellelia.html.HTMLText;
import com.ellelia.html.HTMLUtil;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLOpener;
import com.ellelia.net.URLUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.PreferencesDependentUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;
import com.ellelia.util.VariableResolverUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.browser.BrowserContextListener;
import webtool.browser.BrowserFrame;
import webtool.browser.BrowserWindow;
import webtool.html.HTMLLinkReader;
import webtool.link.LinkType;
import webtool.mime.MIMEType;
import webtool.project.WebProject;
import webtool.site.BooleanAuxData;
import webtool.site.CookieJar;
import webtool.site.DefaultHttpLoader;
import webtool.site.HttpCache;
import webtool.site.HttpLoader;
import webtool.site.NamedReference;
import webtool.site.ScriptItem;
import webtool.site.SiteLookupResult;
import webtool.site.SiteUtil;
import webtool.site.StaticItem;
import webtool.site.URLReference;
import webtool.site.WebItemReference;
import webtool.util.WebtoolCommonUtil;

/**
 * A class that interprets ECMAScript embedded in
 * <code>HTMLData</code>.
 */
public class ECMAInterpreter extends Evaluator implements ECMAConstants,
                                                          HTMLConstants,
                                                          BrowserContextListener {
    private static final String STR_ERROR_IN_GENERATED =
        WebtoolConstants.get("error.in.generated.html");
    private static final String STR_BAD_PARM_1 =
        WebtoolConstants.get("bad.parm.1");
    private static final String STR_BAD_PARM_2 =
        WebtoolConstants.get("bad.parm.2");
    
//BEGIN APPLET STRINGS
    private static final String NL_START_INTERPRETER = 
        "START INTERPRETER";
    private static final String NL_DEFAULT_TBODY = 
        "_DefaultTBody";
    private static final String NL_TBODY = 
        "<tbody>";
//END APPLET STRINGS    
    private static final String NL_FESI_EXTENSIONS_OPTIONAL_REG_EXP = 
        "FESI.Extensions.OptionalRegExp";
//BEGIN APPLET STRINGS    
    private static final String NL_FESI_EXTENSIONS_JAVA_ACCESS = 
        "FESI.Extensions.JavaAccess";
//END APPLET STRINGS    
    private static final String NL_ECMAWINDOW = 
        "ECMAWindow";
    private static final String NL_MISSING_WINDOW = 
        "Missing window";
    private static final String NL_OPENER = 
        "Opener";
    private static final String NL_BAD_SIGNATURE = 
        "Bad signature: ";
    private static final String NL_BAD_WINDOW = 
        "Bad window";
    private static final String NL_EVALUATE = 
        "EVALUATE:\n";
    private static final String NL_GENERATED_HTML = 
        "Generated HTML";
    private static final String NL_CHILD = 
        " child";
//BEGIN APPLET STRINGS    
    private static final String NL_FOR = 
        "for";
    private static final String NL_SRC = 
        "src";
    private static final String NL_EVENT = 
        "event";
    private static final String NL_LANGUAGE = 
        "language";
    private static final String NL_VBSCRIPT = 
        "vbscript";
//END APPLET STRINGS    
    private static final String NL_INTERNAL = 
        "INTERNAL:\n";
    private static final String NL_LOADING_DATA_WITH = 
        "Loading data with no URL";
    private static final String NL_UNEXPECTED_STATUS = 
        "Unexpected status: ";
    private static final String NL_ONLOAD = 
        "onload";
    private static final String NL_UNLOADING_WITH_EXPIRED = 
        "Unloading with expired timer: ";
    private static final String NL_MS = 
        " ms";
    private static final String NL_ONUNLOAD = 
        "onunload";
    private static final String NL_EXTERNAL = 
        "EXTERNAL:\n";
    private static final String NL_UNSUPPORTED_TAG = 
        "Unsupported tag: ";
//BEGIN APPLET STRINGS    
    private static final String NL_JAVASCRIPT = 
        "javascript";
//END APPLET STRINGS    
    private static final String NL_FILE = 
        "file";
    private static final String NL_FILE2 = 
        "file://";
    private static final String NL_REFERRER = 
        "Referrer";
    private static final String NL_TIMEOUT_READING = 
        "Timeout reading";
    private static final String NL_ARCHIVE = 
        "ARCHIVE";
    private static final String NL_UNSUPPORTED = 
        "Unsupported!";
//BEGIN APPLET STRINGS    
    private static final String NL_JAVASCRIPT2 = 
        "javascript:";
//END APPLET STRINGS    
    private static final String NL_ADD_EVENT = 
        "ADD EVENT: ";
    private static final String NL_CLEAR_EVENTS = 
        "CLEAR EVENTS: ";
    private static final String NL_REMOVING_EVENT = 
        "REMOVING EVENT";
    private static final String NL_TIMEOUT2 = 
        "TIMEOUT:\n";
    private static final String NL_MS__ID= 
        "ms__id";
    
    /**
     * Flag for debug
     */
    public static boolean debug = false;

    /**
     * Flag to show all scripts
     */
    public static boolean showAll = false;
    
    /**
     * Flag to show events
     */
    public static boolean showEvents = false;

    /**
     * Flag to enable active user interface behavior
     */
    public static boolean useBehaviors = true;
    
    /**
     * Flag to enable caching
     */
    public static boolean enableCaching = true;
    /**
     * Flag to enable memory caching
     */
    public static boolean memoryCaching = false;

    /**
     * Flag to add items to site tree
     */
    public static boolean addItemToSiteTree = false;

    /**
     * Receives callbacks for added HTML, new frames, rewrites, location changes and nested loads,
     * and may be null. When it also implements CurrentTimeProvider, it supplies the clock for
     * timers and for the script deadline.
     */
    ECMAHandler handler;
    DOMContent  content;
    /**
     * Pending timers for every window this interpreter serves. addEvent creates the list on first
     * use, so null means no timer was ever added.
     */
    Vector<TimedEvent> events = null;
    /**
     * Opener that _getReader passes to SiteUtil. The constructor sets it only when the application
     * and its project exist; setURLOpener can replace it later.
     */
    protected URLOpener loader = null;

    Navigator     navigator;
    Screen        screen;

    /**
     * The window and document that evaluation and tag building act on. setup(ECMAWindow) changes
     * both together with the evaluator's global object, and most methods here read them without
     * taking a window argument.
     */
    ECMADocument  currentDocument;
    ECMAWindow    currentWindow;
    ScriptingContext scriptContext = null;
    BrowserContext context         = null;
    GlobalObjectFactory factory;
    /**
     * True only while a load overload is inside _load; the finally blocks reset it.
     */
    boolean       loading          = false;
    ESValue       defaultEmpty;
    String        encoding;
    boolean       showAlerts = true;

    BuiltinFunctionObject  javaEnabled;
    BuiltinFunctionObject  toStringMethod;
    BuiltinFunctionObject  getAttribute;
    BuiltinFunctionObject  attachEvent;
    BuiltinFunctionObject  detachEvent;
    BuiltinFunctionObject  insertAdjacentHTML;
    BuiltinFunctionObject  click;
    BuiltinFunctionObject  simpleClick;
    BuiltinFunctionObject  imageClick;
    BuiltinFunctionObject  radioClick;
    BuiltinFunctionObject  checkboxClick;
    BuiltinFunctionObject  submitClick;
    BuiltinFunctionObject  resetClick;
    BuiltinFunctionObject  stubClick;
    BuiltinFunctionObject  reset;
    BuiltinFunctionObject  submit;
    BuiltinFunctionObject  add;
    BuiltinFunctionObject  navigate;
    BuiltinFunctionObject  showModalDialog;
    BuiltinFunctionObject  showModelessDialog;
    BuiltinFunctionObject  createTextRange;
    BuiltinFunctionObject  addBehavior;
    BuiltinFunctionObject  removeBehavior;
    BuiltinFunctionObject  createPopup;
    BuiltinFunctionObject  show;
    BuiltinFunctionObject  hide;
    BuiltinFunctionObject  addRule;
    BuiltinFunctionObject  removeRule;
    BuiltinFunctionObject  isHomePage;
    BuiltinFunctionObject  navigateHomePage;
    BuiltinFunctionObject  setHomePage;

    FunctionStub    blur;
    FunctionStub    focus;
    FunctionStub    moveby;
    FunctionStub    moveto;
    FunctionStub    print;
    FunctionStub    resizeby;
    FunctionStub    resizeto;
    FunctionStub    scroll;
    FunctionStub    scrollby;
    FunctionStub    scrollto;
    FunctionStub    select;
    FunctionStub    refresh;
    FunctionStub    addEventListener;

    BuiltinFunctionObject  substringData;
    BuiltinFunctionObject  appendData;
    BuiltinFunctionObject  deleteData;
    BuiltinFunctionObject  insertData;
    BuiltinFunctionObject  replaceData;
    BuiltinFunctionObject  splitText;

    BuiltinFunctionObject  deleteCell;
    BuiltinFunctionObject  insertCell;
    BuiltinFunctionObject  createCaption;
    BuiltinFunctionObject  createTFoot;
    BuiltinFunctionObject  createTHead;
    BuiltinFunctionObject  deleteCaption;
    BuiltinFunctionObject  deleteRow;
    BuiltinFunctionObject  deleteTFoot;
    BuiltinFunctionObject  deleteTHead;
    BuiltinFunctionObject  insertRow;

    BuiltinFunctionObject  onMouseOut;
    BuiltinFunctionObject  onMouseOver;

    BuiltinFunctionObject  selectAdd;
    BuiltinFunctionObject  selectRemove;

    BuiltinFunctionObject  forward;
    BuiltinFunctionObject  back;
    BuiltinFunctionObject  go;
    BuiltinFunctionObject  item;
    BuiltinFunctionObject  namedItem;
    BuiltinFunctionObject  arrayItem;

    BuiltinFunctionObject  clearInterval;
    BuiltinFunctionObject  clearTimeout;
    BuiltinFunctionObject  close;
    BuiltinFunctionObject  prompt;
    BuiltinFunctionObject  confirm;
    BuiltinFunctionObject  open;
    BuiltinFunctionObject  setInterval;
    BuiltinFunctionObject  setTimeout;
    BuiltinFunctionObject  alert;
    BuiltinFunctionObject  getDebugAddress;
    BuiltinFunctionObject  majorVersion;
    BuiltinFunctionObject  minorVersion;
    BuiltinFunctionObject  captureEvents;

    BuiltinFunctionObject  namedNodeMapItem;
    BuiltinFunctionObject  getNamedItem;
    BuiltinFunctionObject  setNamedItem;
    BuiltinFunctionObject  removeNamedItem;

    BuiltinFunctionObject  docClose;
    BuiltinFunctionObject  docOpen;
    BuiltinFunctionObject  getElementById;
    BuiltinFunctionObject  getElementsByName;
    BuiltinFunctionObject  write;
    BuiltinFunctionObject  writeln;
    BuiltinFunctionObject  createElement;
    BuiltinFunctionObject  createTextNode;
    BuiltinFunctionObject  createStyleSheet;

    BuiltinFunctionObject  getContext;
    BuiltinFunctionObject  assign;
    BuiltinFunctionObject  reload;
    BuiltinFunctionObject  replace;
    BuiltinFunctionObject  linkToString;

    BuiltinFunctionObject  getElementsByTagName;
    BuiltinFunctionObject  normalize;
    BuiltinFunctionObject  setAttribute;

    BuiltinFunctionObject  appendChild;
    BuiltinFunctionObject  cloneNode;
    BuiltinFunctionObject  hasChildNodes;
    BuiltinFunctionObject  insertAdjacentElement;
    BuiltinFunctionObject  insertBefore;
    BuiltinFunctionObject  removeChild;
    BuiltinFunctionObject  removeNode;
    BuiltinFunctionObject  replaceChild;
    
    public ECMAInterpreter(DOMContent c, ECMAHandler aHandler)
      throws EcmaScriptException {
        this(c, aHandler, new ECMAFactory());
    }
    
    /**
     * The cast further down requires the factory to produce ECMAWindow global objects; the public
     * constructor supplies an ECMAFactory for this.
     */
    protected ECMAInterpreter(DOMContent c, ECMAHandler aHandler, GlobalObjectFactory f)
      throws EcmaScriptException {
        super(f);

        factory      = f;
        handler      = aHandler;
        content      = c;
        defaultEmpty = new ESString("");
        init();

        navigator = new Navigator(this);
        screen    = new Screen(this);

        // The evaluator's own global serves as the first window. init(null) and createDocument
        // give it a document before any setup call, so evaluation works even when no browser
        // context is attached.
        currentWindow = (ECMAWindow)getGlobalObject();
        currentWindow.init(null);
        currentDocument = currentWindow.createDocument();

        WebtoolApp wapp = WebtoolApp.getWebtoolApp();

        // Without a running application or project, loader stays null until setURLOpener is
        // called.
        if (wapp != null) {
            WebProject project = wapp.getProject();

            if (project != null) {
                loader = new DefaultHttpLoader(project);
            }
        }
        
        if (showAll) {
            System.out.println(NL_START_INTERPRETER);
        }
    }

    /**
     * Registers for browser context events and binds the startup window to the context's top
     * window. lookup(String) finds nothing and getWindows logs and returns an empty iterator until
     * this has run.
     */
    public void setup(BrowserContext aContext) {
        context = aContext;
        context.addListener(this);

        BrowserWindow top = context.getTop();
        currentWindow.setBrowser(top);
    }

    void init() throws EcmaScriptException {
        // Make JavaAccess and OptionalRegExp extensions mandatory
        addMExtension(NL_FESI_EXTENSIONS_OPTIONAL_REG_EXP);
//BEGIN APPLET CHECK FOR
        addMExtension(NL_FESI_EXTENSIONS_JAVA_ACCESS);
//END APPLET CHECK FOR
        ESObject obj = getGlobalObject();

        // Add object constructors that are not enumerated for each object (so they are not included as properties)
        obj.putHiddenProperty("Image", ECMAUtil.createConstructor(this));
        obj.putHiddenProperty("object", ECMAUtil.createConstructor(this));
    }
    
    /**
     * Builds a fresh global object for a new window. init() installs the extensions and hidden
     * constructors on getGlobalObject(), so the new global is made current just long enough for
     * that, and then the caller's global and window are put back. Skipping the restore would leave
     * the caller running in the wrong window.
     */
    GlobalObject makeGlobalObject() throws EcmaScriptException {
        GlobalObject global = 
            GlobalObject.makeGlobalObject(this, factory);
        //Initialize the global object
        GlobalObject old = getGlobalObject();
        ECMAWindow oldWin = currentWindow;
        setGlobalObject(global);
        currentWindow = (ECMAWindow)global;
        init();
        setGlobalObject(old);
        currentWindow = oldWin;
        return global;
    }

    /**
     * Return the current browser
     */
    public BrowserContainer currentBrowser() {
        return currentWindow.getBrowser();
    }

    /**
     * Finds a top-level window by name, comparing against the script window stored under the
     * ECMAWindow data key of each browser window in the context. Returns null when there is no
     * context or no match.
     */
    ECMAWindow lookup(String name) {
        if (context != null) {
            Enumeration<BrowserWindow> enumr = context.elements();

            while (enumr.hasMoreElements()) {
                BrowserWindow window = enumr.nextElement();
                ECMAWindow win = (ECMAWindow)window.getData(NL_ECMAWINDOW);

                if (win != null) {
                    if (StringUtil.equals(name, win.getName())) {
                        return win;
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Returns the script window attached to a container, and builds one when the container has
     * none stored under the ECMAWindow key. A null container is logged unless errors are expected,
     * and falls back to the current window.
     */
    public ECMAWindow lookup(BrowserContainer window) 
      throws EcmaScriptException {
        if (window == null) {
            if (!expectErrors) {
                AppLogger.firewall(NL_MISSING_WINDOW);
            }

//BEGIN APPLET FIREWALL
            return currentWindow;
//END APPLET FIREWALL
        }

        // A new window gets the container's name, its browser and a document whose URL is set to
        // "".
        ECMAWindow win = (ECMAWindow)window.getData(NL_ECMAWINDOW);

        if (win == null) {
            win = (ECMAWindow)makeGlobalObject();
            win.init(null);
            win.setName(window.getName());
            win.setBrowser(window);

            ECMADocument doc = win.createDocument();

            try {
                doc.setURL("", true);
            }
            catch (InterruptedException e) {
                throw new EcmaScriptInterruptedException(e);
            }
            
            // An opener signature left on the container is decoded to the opening window. When the
            // signature or its window cannot be resolved, the new window becomes its own opener.
            // The data is cleared afterwards so the opener is applied only once.
            String opener = (String)window.getData(NL_OPENER);

            if (opener != null) {
                ECMAWindow openerWindow = win;
                BrowserContainer bc = context.decodeSignature(opener, false);

                if (bc == null) {
                    AppLogger.firewall(NL_BAD_SIGNATURE + opener);
                }
                else {
                    ECMAWindow op = (ECMAWindow)bc.getData(NL_ECMAWINDOW);

                    if (op != null) {
                        openerWindow = op;
                    }
                    else {
                        AppLogger.firewall(NL_BAD_WINDOW);
                    }
                }
                
                window.clearData(NL_OPENER);
                win.putProperty("opener", openerWindow);
            }
        }

        return win;
    }

    /**
     * Makes the container's window current. When reset is true and the status is not 1, the window
     * first gets onunload through unload(). Interruptions propagate; other errors are logged
     * unless errors are expected. The status always ends at 2, which finishLoading checks for.
     */
    void setup(BrowserContainer window, boolean reset) 
      throws EcmaScriptException {
        ECMAWindow win = lookup(window);
        setup(win);

        if (reset && win.status != 1) {
            try {
                unload();
            }
            catch (EcmaScriptException e) {
                if (e instanceof EcmaScriptInterruptedException) {
                    throw e;
                }
                else if ( ! isExpectingErrors() ) {
                    ECMAUtil.logException(e);
                }
//BEGIN APPLET CATCH EXCEPTION
                // Don't log exception if expecting errors
//END APPLET CATCH EXCEPTION 
            }

            // reset() may hand back a different window object; in that case the replacement is
            // made current and carries on.
            ECMAWindow nw = win.reset();

            if (nw != win) {
                setup(nw);
                win = nw;
            }
        }

        win.status = 2;
    }

    /**
     * Switches the current window, its document and the evaluator's global together. Every global
     * name a script resolves depends on this state.
     */
    public void setup(ECMAWindow window) 
      throws EcmaScriptException {
        currentWindow   = window;
        currentDocument = currentWindow.document;
        setGlobalObject(currentWindow);
    }

    /**
     * Goes straight to FESI, so there is no window setup, deadline reset or clearing of pending
     * output.
     */
    ESValue eval(String script) throws EcmaScriptException {
        return super.evaluate(script);
    }

    @Override
    public ESValue evaluate(String script) throws EcmaScriptException {
        return evaluate(null, script);
    }
    
    public ESValue evaluate(BrowserContainer frame, String script) 
      throws EcmaScriptException {
        return evaluate(frame, null, script);
    }
    
    public ESValue evaluate(BrowserContainer frame, 
                            String script,
                            EvaluationSource source)
      throws EcmaScriptException {
        return evaluate(frame, null, null, script, source);
    }
    
    public ESValue evaluate(BrowserContainer frame, 
                            ScopeChain scope,  
                            String script) 
      throws EcmaScriptException {
        return evaluate(frame, scope, null, script);
    }
    
    public ESValue evaluate(BrowserContainer frame, 
                            ScopeChain scope,  
                            ESObject thisObj, 
                            String script) 
      throws EcmaScriptException {
        return evaluate(frame, scope, thisObj, script, null);
    }
    
    public ESValue evaluate(BrowserContainer frame, 
                            ScopeChain scope,  
                            ESObject thisObj, 
                            String script,
                            EvaluationSource source) 
      throws EcmaScriptException {
        return evaluate(frame, scope, thisObj, script, source, false);
    }
    
    /**
     * Every evaluate overload above ends here. Passing false to setup only makes the frame's
     * window current; it never unloads or resets it.
     */
    public ESValue evaluate(BrowserContainer frame, 
                            ScopeChain scope,  
                            ESObject thisObj, 
                            String script,
                            EvaluationSource source,
                            boolean loadUserJSFiles) 
      throws EcmaScriptException {
        setup(frame, false);
        
        if (loadUserJSFiles) {
            loadUserJSFiles();
        }
        
        if (showAll) {
            System.out.println(NL_EVALUATE + script);
        }

        // Restarts the run-time deadline and drops document.write output left over from earlier
        // code, so only this script's writes are pending afterwards.
        updateTimeout();
        currentDocument.DocumentOutput = null;
        
        try {
            ESValue     value;

            // Picks one of four FESI evaluate forms: with or without an explicit scope chain, and
            // through a newline-terminated reader when a source description is given, so errors
            // name that source.
            if (scope != null) {
                if (source != null) {
                    StringReader reader = getReader(script);
                    value = evaluate(reader, thisObj, scope, source, true);
                }
                else {
                    value = evaluate(script, thisObj, scope, true);
                }
            }
            else {
                if (source != null) {
                    StringReader reader = getReader(script);
                    value = evaluate(reader, thisObj, source, true);
                }
                else {
                    value = evaluate(script, thisObj, true);
                }
            }
            
            return value;
        }
        catch (ClassCastException e) {
            ECMAUtil.logException(e);
            throw new EcmaScriptException("", e);
        }
        catch (NullPointerException e) {
            ECMAUtil.logException(e);
            throw new EcmaScriptException("", e);
        }
    }

//BEGIN APPLET UNUSED CODE
    public ESValue evaluate2(ECMAWindow win, 
                            ScopeChain scope,
                            ESObject thisObj,
                            String script,
                            EvaluationSource source)
      throws EcmaScriptException {
        // Follows the same steps as the six-argument evaluate, but takes the window directly, so
        // there is no container lookup and no loading of user script files. handleTimeouts uses it
        // to run string timers in the window that set them. Only NullPointerException is wrapped
        // here.
        setup(win);
        
        if (showAll) {
            System.out.println(NL_EVALUATE + script);
        }

        updateTimeout();
        currentDocument.DocumentOutput = null;
        
        try {
            ESValue     value;

            if (scope != null) {
                if (source != null) {
                    StringReader reader = getReader(script);
                    value = evaluate(reader, thisObj, scope, source, true);
                }
                else {
                    value = evaluate(script, thisObj, scope, true);
                }
            }
            else {
                if (source != null) {
                    StringReader reader = getReader(script);
                    value = evaluate(reader, thisObj, source, true);
                }
                else {
                    value = evaluate(script, thisObj, true);
                }
            }
            
            return value;
        }
        catch (NullPointerException e) {
            ECMAUtil.logException(e);
            throw new EcmaScriptException("", e);
        }
    }
//END APPLET UNUSED CODE

    public static String toString(ESValue value) {
        // Both Java null and an ECMAScript undefined value give null; any other value uses its own
        // toString.
        if (value != null && !(value instanceof ESUndefined)) {
            return value.toString();
        }
        return null;
    }

    /**
     * Collects the HTMLData that document.write produces during a modifying load, so _load can
     * splice it into the node chain. It is null while the active _load is not modifying, and each
     * _load saves and restores it.
     */
    Vector<HTMLData> dynamicTags = null;

//BEGIN APPLET UNUSED CODE
    void dynamicLoad(WriteOutput output, boolean resumable) 
      throws EcmaScriptException, InterruptedException {
        // Parses text written by a script as HTML, passes it to the handler, and loads it into the
        // current document under the body element when there is one. The nested _load modifies
        // only when the enclosing load is collecting dynamicTags; the parsed data is then added to
        // that list for splicing. In resumable mode, unparsed text and parser state become new
        // pending output.
        try {
            HTMLDataReader reader = HTMLDataReader.getReader(null);   
            int     state = -1;
            
            if (resumable) {
                reader.setResumable();
                state = output.getState();
            }
            
            String text = output.getText();
            HTMLData data = 
                reader.parse(new StringReader(text), 
                             NL_GENERATED_HTML,
                             state);                  
            HTMLNode lastParsedNode = output.getLastParsedNode();
            
            // Must run before the parsed nodes are loaded, so the body of a non-JavaScript script
            // left open by the previous write is not run.
            stripNonJSScriptText(data, lastParsedNode);
            HTMLNode    node = data.top();
            
            // The tail of the new chain becomes the last parsed node that a resumed write
            // continues from.
            if (node != null) {
                while (node.getNext() != null) {
                    node = node.getNext();
                }
                lastParsedNode = node;
            }

            if (handler != null) {
                handler.addHTML(data);
            }
            
            ESValue val = currentDocument.getProperty("body");
            BodyTag body = null;
            
            if (val instanceof BodyTag) {
                body = (BodyTag)val;
            }
            
            _load(data, (dynamicTags != null), true, body);

            if (dynamicTags != null) {
                dynamicTags.addElement(data);
            }
            
            if (resumable) {
                int leftOver = reader.getLeftover();
                int resumableState = reader.getResumableState();

                // A non-negative leftover is the offset where parsing stopped. The text from there
                // on is queued as the next WriteOutput with the parser's resumable state.
                if (leftOver >= 0) {
                    String resume = text.substring(leftOver);
                    currentDocument.DocumentOutput = 
                        new WriteOutput(resume, resumableState, lastParsedNode);
                }
            }
        }
        catch (IOException io) {
            throw new EcmaScriptException(STR_ERROR_IN_GENERATED, io);
        }
    }
//END APPLET UNUSED CODE
    
    private void stripNonJSScriptText(HTMLData data, HTMLNode lastParsedNode) {
        // Acts only when the new data starts with a script node that has a successor, and the
        // previous parse ended on a begin tag with ID 137 whose language fails isJavaScript. The
        // data's top then moves past the script text, so that text is never evaluated.
        HTMLNode node = data.top();

        if (node instanceof HTMLScript) {
            if (node.getNext() != null) {
                if (lastParsedNode instanceof BeginAnchor) {
                    BeginAnchor ba = (BeginAnchor)lastParsedNode;
                    
                    //Continue dangling javascript if not found, but if
                    //we have a begin anchor end javascript tag, don't
                    //evaluate script without text or source!
                    if (ba.getID() == 137 && !isJavaScript(ba)) {
                        //Skip script contents if non-javascript and not
                        //ending an existing script tag.
                        //TODO: Would be better to use script.end tag!
                        data.setTop(node.getNext());
                    }
                }
            }
        }
    }
    
//BEGIN APPLET UNUSED CODE
    void clean(ECMADocument doc, ECMANode node) 
      throws EcmaScriptException {
        // Walks a sibling chain depth-first through each node's child property and unrecords every
        // tag from the document before its subtree is replaced.
        for (; node != null; node = node.next) {
            ESValue child = node.getProperty(NL_CHILD);
//BEGIN IDS
            if (child instanceof ECMANode) {
                clean(doc, (ECMANode)child);
            }
            if (node instanceof ECMATag) {
                // Handle mapping or remove for ID
                doc.unrecordElement((ECMATag) node);
            }
//END IDS 
        }
    }
//END APPLET UNUSED CODE

//BEGIN APPLET UNUSED CODE
    void updateHTML(ECMATag tag, HTMLData data) 
      throws EcmaScriptException, IOException, InterruptedException {
        // Replaces a tag's content. Old descendants are unrecorded and the child and children
        // properties are deleted. The new data is then loaded with the tag as parent, inside the
        // window that owns the tag's document. The previous window comes back in finally even when
        // loading fails.
        ECMADocument doc    = (ECMADocument)tag.getProperty("document");
        ESValue      child  = tag.getProperty(NL_CHILD);

//BEGIN IDS
        if (child instanceof ECMANode) {
            clean(doc, (ECMANode)child);
        }
//END IDS
        
        tag.deleteProperty(NL_CHILD,    (NL_CHILD).hashCode());
        tag.deleteProperty("children",  ("children").hashCode());
        
        ECMAWindow old = currentWindow;
        
        try {
            ECMAWindow win = 
                (ECMAWindow)doc.getProperty("window", "window".hashCode());
            setup(win);
            _load(data, true, true, tag);
        }
        finally {
            setup(old);
        }
    }
//END APPLET UNUSED CODE

    private void _load(HTMLData data, boolean modify, 
                       boolean nested, ECMATag inParent)
      throws EcmaScriptException, IOException, InterruptedException {
        // Saves the outer collection list so a nested load started by document.write can gather
        // its own output; the finally block restores it.
        Vector<HTMLData>     oldTags = dynamicTags;
        
        if (modify) {
            dynamicTags = new Vector<>();
        }
        else {
            dynamicTags = null;
        }
        
        try {
            boolean             dirty  = false;
            ECMATag             lastTag = null;
            HTMLNode            prev   = null;
            HTMLNode            node   = data.top();
            // In a top-level load, the first element built becomes the document's documentElement.
            boolean             first  = !nested;
            Stack<Object>             tags   = new Stack<>();
            ECMATag             parent = inParent;
            EndAnchor           parentEnd = null;

            // start and curr are 1-based character offsets of the current node within all node
            // bodies laid end to end. For bodies of length 10 and then 5, the first node spans
            // 1..10 and the second 11..15. visitTag passes them on for fetch error reports.
            int                 start = 0;
            int                 curr  = 0;

            while (node != null) {
                // Checked once per node, so a long page load can be cancelled between nodes.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                
                start = curr + 1;
                curr += node.getBody().length();

                if (node instanceof BeginAnchor) {
                    BeginAnchor tag = (BeginAnchor)node;
                    ECMATag     obj = visitTag(parent, tag, true, start, curr);
                    lastTag = obj;

//BEGIN IDS
                    if (first && obj != null) {
                        first = false;
                        currentDocument.putProperty("documentElement", obj);
                    }
//END IDS

                    if (obj != null) {
                        if (useBehaviors) {
                            StyleSheet.applyStyles(this, obj, tag);
                        }
                        // Each container begin tag pushes the previous parent and its end anchor
                        // (two entries) and becomes the parent until its own end anchor arrives.
                        switch (tag.getID()) {
                            // Special cases that are non-container tags but
                            // need parent set prematurely so that insertions
                            // will go to the correct parent
                        case 27:
                        case 67:
                        case 70:
                            // These IDs are the ones visitTag builds with addBody, addHead and
                            // addHTML; they become parent even when tag.getEnd() is null. Nothing
                            // is pushed while parent is null, which is why an empty stack on close
                            // restores inParent.
                            if (parent != null) {
                                tags.push(parent);
                                tags.push(parentEnd);
                            }

                            parent = obj;
                            parentEnd = tag.getEnd();
                            break;
                            
                        default:
                            if (tag.getEnd() != null) {
                                if (parent != null) {
                                    tags.push(parent);
                                    tags.push(parentEnd);
                                }

                                parent = obj;
                                parentEnd = tag.getEnd();
                            }
                            break;
                        }
                    }
                }
                else if (node instanceof EndAnchor) {
                    EndAnchor tag = (EndAnchor)node;
                    visit(tag);
                    // Only the end anchor paired with the current parent closes it. Other end tags
                    // still pop the form, map and table stacks in visit but leave parent alone.
                    if (parentEnd == tag) {
                        if (tags.isEmpty()) {
                            parent = inParent;
                            parentEnd = null;
                        }
                        else {
                            // Popped in reverse push order: the end anchor first, then its parent.
                            parentEnd = (EndAnchor)tags.pop();
                            parent    = (ECMATag)tags.pop();
                        }
                    }
                }
                else if (node instanceof HTMLScript) {
                    // The script body node follows its begin tag. Scripts with for, src or event
                    // attributes, a vbscript language, or an ancestor with tag ID 115 are blanked
                    // here. A src script was already run from visitTag through processScript when
                    // its begin tag was visited.
                    String  script = removeHTMLComments(node.getBody());
                    if (prev instanceof BeginAnchor) {
                        BeginAnchor tag = (BeginAnchor)prev;
//BEGIN APPLET IGNORE SCRIPTS
                        if (tag.tokenValue(NL_FOR) != null) {
                            script = "";
                        }
                        if (tag.tokenValue(NL_SRC) != null) {
                            script = "";
                        }
                        if (tag.tokenValue(NL_EVENT) != null) {
                            script = "";
                        }
                        String  lang = tag.tokenValue(NL_LANGUAGE);
                        if (lang != null) {
                            if (lang.equalsIgnoreCase(NL_VBSCRIPT)) {
                                script = "";
                            }
                        }
                        if (tag.isChildOfTag(115)) {
                            script = "";
                        }
//END APPLET IGNORE SCRIPTS
                    }

                    // Whitespace-only bodies are not evaluated.
                    if ( script.trim().length() > 0 ) {
                        currentDocument.DocumentOutput = null;
                        
                        // removeHTMLComments has just set htmloffset for this body, so the
                        // reported line is the node's line plus the leading lines that were
                        // dropped.
                        EvaluationSource es =
                           new LineEvaluationSource(node.getLine() + htmloffset, null);
                        
                        es = new URLEvaluationSource(currentDocument.getURL(), es);

                        if (showAll) {
                            System.out.println(NL_INTERNAL + script);
                        }

                        updateTimeout();
                        // patch joins backslash-continued lines before FESI parses the text.
                        script = patch(script);
                        StringReader reader = getReader(script);

                        int oldLine = 0;
                        
                        // An HTMLLinkReader handler is pointed at the script's line during
                        // evaluation, and the finally block puts its previous line back even when
                        // the script throws.
                        if (handler instanceof HTMLLinkReader) {
                            oldLine = ((HTMLLinkReader)handler).getLine();
                            ((HTMLLinkReader)handler).setLine(node.getLine());
                        }
                        
                        try {
                            evaluate(reader, getGlobalObject(), es, false);
                        }
                        catch (NullPointerException e) {
                            ECMAUtil.logException(e);
                            throw new EcmaScriptException("", e);
                        }
                        finally {
                            if (handler instanceof HTMLLinkReader) {
                                ((HTMLLinkReader)handler).setLine(oldLine);
                            }
                        }
                    }
                }
                else if (node instanceof HTMLStyle) {
                    // Inline style sheets apply to the most recently built element, and only when
                    // behaviors are enabled.
                    if (useBehaviors) {
                        String  style = removeHTMLComments(node.getBody());

                        if (style.trim().length() > 0) {
                            StyleSheet sheet = new StyleSheet(this);
                            sheet.processInlineStyleSheet(lastTag, style);
                        }
                    }
                }
                else if (node instanceof HTMLText) {
                }

                // Runs any document.write output produced while this node was handled before
                // moving on. Each dynamicLoad can queue more output, so the loop repeats until
                // nothing is pending.
                while (currentDocument.hasData()) {
                    WriteOutput output = currentDocument.DocumentOutput;
                    currentDocument.DocumentOutput = null;
                    dynamicLoad(output, false);

                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                }
                    
                // In a modifying load, the HTMLData pieces collected from writes are chained into
                // one run of nodes, from top to last.
                if (modify && dynamicTags.size() > 0) {
                    HTMLNode    top  = null;
                    HTMLNode    last = null;

                    for (HTMLData newData : dynamicTags) {
                        if ( top == null ) {
                            top = newData.top();
                            if ( top != null ) {
                                last = top.getLast();
                            }
                        }
                        else {
                            last.setNext(newData.top());
                            last = last.getLast();
                        }
                    }
                        
                    if ( top != null ) {
                        // After a script, the run is inserted after the script's end tag, or right
                        // after the script, and the walk resumes at the run's last node. The
                        // generated nodes were already loaded by dynamicLoad, so they are not
                        // visited again.
                        if ( node instanceof HTMLScript ) {
                            if ( node.getNext() instanceof EndAnchor ) {
                                // Splice the generated nodes in after the
                                // script end tag and continue after them
                                node = node.getNext();
                                last.setNext(node.getNext());
                                node.setNext(top);
                                node = last;
                            }
                            else {
                                AppLogger.firewall("!");
                                // Splice the generated nodes in after the
                                // script and continue after them
                                last.setNext(node.getNext());
                                node.setNext(top);
                                node = last;
                            }
                        }
                        else {
                            // For any other node the run goes in before it, and the walk then
                            // continues past the current node.
                            if ( prev == null ) {
                                data.setTop(top);
                            }
                            else {
                                prev.setNext(top);
                            }
                            last.setNext(node);
                        }
                        
                            
                        dirty = true;
                    }
                    
                    // Emptied so the next node's writes start a new run.
                    dynamicTags.setSize(0);
                }
                
                prev = node;
                node = node.getNext();
            }
            
            // rebuild is needed only when nodes were spliced into the chain.
            if ( dirty ) {
                data.rebuild();
            }
        }
        finally {
            dynamicTags = oldTags;

            // Only the outermost load clears the six element stacks, because nested loads share
            // them with the load that started them.
            if (!nested) {
                forms.clear();
                maps.clear();
                rows.clear();
                tables.clear();
                sections.clear();
                selects.clear();
            }
        }
    }
    
    /**
     * Loads into whichever window is current, with no setup or reset. FESI's interrupt wrapper is
     * unwrapped so callers see a plain InterruptedException.
     */
    public void load(URL url, HTMLData data)
      throws EcmaScriptException, IOException, InterruptedException {
        load(url, data, false);
    }
  
    public void load(URL url, HTMLData data, boolean modify)
      throws EcmaScriptException, IOException, InterruptedException {
        setURL(url);

        try {
            loading = true;
            _load(data, modify, false, null);
        }
        catch (EcmaScriptInterruptedException e) {
            throw e.getInterrupt();
        }
        finally {
            loading = false;
        }
    }
    
    public void load(BrowserContainer window, URL url, HTMLData data) 
      throws EcmaScriptException, IOException, InterruptedException {
        load(window, url, data, false);
    }
  
    /**
     * Full page load into a container. setup with reset true makes the window current, which can
     * fire onunload and replace the window first; then the document URL is set and the page is
     * built and run. Use finishLoading afterwards to fire onload.
     */
    public void load(BrowserContainer window, URL url, HTMLData data, 
                     boolean modify) 
      throws EcmaScriptException, IOException, InterruptedException {
        // A null URL is only logged; the load goes on with a null document URL.
        if (url == null) {
            AppLogger.firewall(NL_LOADING_DATA_WITH);
        }
         
        setup(window, true);
        setURL(url);         

        try {
            loading = true;
            _load(data, modify, false, null);
        }
        catch (ClassCastException e) {
            ECMAUtil.logException(e);
            throw new EcmaScriptException("", e);
        }
        catch (NullPointerException e) {
            ECMAUtil.logException(e);
            throw new EcmaScriptException("", e);
        }
        catch (EcmaScriptInterruptedException e) {
            throw e.getInterrupt();
        }
        finally {
            loading = false;
        }
    }
    
    /**
     * Second phase after load. It requires status 2 (anything else is logged), moves the window to
     * 3 and fires the window's onload. For a window hosted in a frame or iframe element, it marks
     * that element complete and fires its events. Finally, documents that still hold written text
     * are handed to the handler.
     */
    public void finishLoading(BrowserContainer window)
      throws EcmaScriptException, InterruptedException {
        setup(window, false);

        if (currentWindow.status != 2) {
            AppLogger.firewall(NL_UNEXPECTED_STATUS + 
                               currentWindow.status);
        }

        currentWindow.status = 3;

        try {
            ECMATag.fireEvent(currentWindow, NL_ONLOAD);

            // frameElement is the element that visitTag linked to this child window when it built
            // the frame.
            ESValue tag = currentWindow.getProperty("frameElement","frameElement".hashCode());

            if (tag instanceof FrameTag || tag instanceof IFrameTag) {
                ECMATag frameTag = (ECMATag)tag;
                frameTag.putProperty("readyState", 
                                     new ESString("complete"),
                                     "readyState".hashCode());
//BEGIN IE EXTENSIONS
                ECMATag.fireEvent(frameTag, "onreadystatechange");
//END IE EXTENSIONS
                ECMATag.fireEvent(frameTag, NL_ONLOAD);
            }

            // Runs after onload, so text written by onload handlers is included.
            handleRewrites();
        }
        catch (NullPointerException e) {
            ECMAUtil.logException(e);
            throw new EcmaScriptException("", e);
        }
    }

    /**
     * Frames are finished before top-level windows, and in each branch the children finish before
     * their container.
     */
    public void finishLoadingAll(Vector<BrowserContainer> windows)
      throws EcmaScriptException, InterruptedException {
        // Do Frames first so they load first
        for ( BrowserContainer container : windows ) {
            if ( container instanceof BrowserFrame ) {
                finishLoadingAll(container);
            }
        }
        for ( BrowserContainer container : windows ) {
            if ( container instanceof BrowserWindow ) {
                finishLoadingAll(container);
            }
        }
    }
    
    /**
     * Depth-first: children finish before their parent. Only windows still at status 2 are
     * finished, and finishLoading moves them to 3, so a window reached twice is not fired twice.
     */
    void finishLoadingAll(BrowserContainer bc)
      throws EcmaScriptException, InterruptedException {
        Enumeration<BrowserFrame>  enumr = bc.getChildren();
        
        while (enumr.hasMoreElements()) {
            BrowserContainer    child = enumr.nextElement();
            finishLoadingAll(child);
        }
        
        ECMAWindow win = (ECMAWindow)bc.getData(NL_ECMAWINDOW);
        
        if ( win != null && win.status == 2 ) {
            finishLoading(bc);
        }
    }
    
    /**
     * Fires onunload on the current window and sets status 4. A pending timer that is already past
     * due is only logged; nextTimeout returns 0 when there are none, hence the > 0 test. Timers
     * are not removed here.
     */
    public void unload()
      throws EcmaScriptException {
        try {
            long next = nextTimeout();
    
            if (next > 0) {
                long now = getCurrentTimeoutTime();
    
                if (next < now) {
                    AppLogger.firewall(NL_UNLOADING_WITH_EXPIRED +
                                       (next-now) + NL_MS);
                }
            }
    
            ECMATag.fireEvent(currentWindow, NL_ONUNLOAD);
        }
        catch (NullPointerException e) {
            ECMAUtil.logException(e);
            throw new EcmaScriptException("", e);
        }
        
        currentWindow.status = 4;
    }
    
    /**
     * Gives the current document the URL's string form, or a null URL when none is given.
     */
    private void setURL(URL url) 
      throws EcmaScriptException, InterruptedException {
        if (url == null) {
            currentDocument.setURL((String)null, true);
        }
        else {
            currentDocument.setURL(url.toString(), true);
        }
    }
    
    /**
     * Stacks of the innermost open containers while a page is built. visitTag pushes on begin tags
     * and visit(EndAnchor) pops on end tags, so forms, maps, tables, sections, rows and selects
     * receive their own children.
     */
    Stack<ECMAForm>            forms  = new Stack<>();
    Stack<MapTag>              maps   = new Stack<>();
    Stack<TableRowTag>         rows   = new Stack<>();
    Stack<TableTag>            tables = new Stack<>();
    Stack<TableSectionTag>     sections = new Stack<>();
    Stack<SelectTag>           selects = new Stack<>();
    /**
     * Number of leading lines that removeHTMLComments dropped from the last text it cleaned; _load
     * adds it to the script's line number.
     */
    int                        htmloffset;
    
    /**
     * Creates the script object for one begin tag, chosen by tag ID, and returns it so _load can
     * make it the parent. Null means no object: ignored IDs, a second form while one is open, an
     * option with no open select, and unsupported IDs. start and end are the tag's character
     * offsets, used only in fetch error reports.
     */
    ECMATag visitTag(ECMATag parent, BeginAnchor tag, boolean sideEffects, 
                     int start, int end)
      throws EcmaScriptException, InterruptedException {
        ECMATag     ret = null;
        int         id  = tag.getID();
        
        switch (id) {
        case 2:
            ret = currentDocument.addUnknown(parent, tag);
            break;

        case 3:
            ret = currentDocument.addA(parent, tag);
            break;

        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 12:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 28:
        case 29:
        case 32:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 41:
        case 42:
        case 43:
        case 45:
        case 50:
        case 51:
        case 54:
        case 55:
        case 57:
        case 68:
        case 71:
        case 72:
        case 90:
        case 91:
        case 92:
        case 94:
        case 97:
        case 99:
        case 101:
        case 102:
        case 104:
        case 105:
        case 106:
        case 109:
        case 110:
        case 111:
        case 112:
        case 113:
        case 114:
        case 115:
        case 116:
        case 117:
        case 123:
        case 126:
        case 127:
        case 129:
        case 131:
        case 132:
        case 133:
        case 134:
        case 135:
        case 136:
        case 139:
        case 140:
        case 141:
        case 142:
        case 143:
        case 144:
        case 146:
        case 147:
        case 148:
        case 150:
        case 151:
        case 152:
        case 157:
        case 163:
        case 164:
        case 166:
        case 167:
        case 168:
            ret = currentDocument.addTag(parent, tag);
            break;

        case 11:
            ret = currentDocument.addApplet(parent, tag);
            break;
            
        case 13:
            {
                AreaTag area = currentDocument.addArea(parent, tag);
                ret = area;
                
                // An area joins the innermost open map, if there is one.
                if (maps.size() > 0) {
                    MapTag map = maps.peek();
                    map.add(area);
                }
            }
            break;
            
        case 19:
            ret = currentDocument.addBase(parent, tag);
            break;
            
        case 20:
            ret = currentDocument.addBaseFont(parent, tag);
            break;
            
        case 26:
            ret = currentDocument.addBlockquote(parent, tag);
            break;

        case 27:
            {
                // The body tag's onload and onunload attributes are installed on the window, where
                // finishLoading and unload fire them.
                ECMATag.putEventHandler(this, currentWindow, tag, NL_ONLOAD);
                ECMATag.putEventHandler(this, currentWindow, tag, NL_ONUNLOAD);
                ECMATag body = currentDocument.addBody(parent, tag);
                ret = body;
            }
            break;
            
        case 30:
            ret = currentDocument.addBreak(parent, tag);
            break;
            
        case 31:
        case 77:
        case 78:
        case 79:
        case 80:
        case 81:
        case 82:
        case 83:
        case 84:
        case 85:
        case 86:
        case 87:
        case 138:
        case 156:
            {
                // Form controls join the innermost open form, or are created with no form. Only ID
                // 138 producing a SelectTag is pushed on selects, so the options that follow
                // attach to it.
                if (forms.size() > 0) {
                    ECMAForm        form    = forms.peek();
                    ECMAFormElement element = form.addElement(currentDocument, parent, tag);
                    if (id == 138 && element instanceof SelectTag) {
                        selects.push((SelectTag) element);
                    }
                    ret = element;
                }
                else {
                    ECMAFormElement element =
                        ECMAForm.createElement(currentDocument, parent, null, tag);
                    if (id == 138 && element instanceof SelectTag) {
                        selects.push((SelectTag) element);
                    }
                    ret = element;
                }
            }
            break;

        case 33:
            ret = currentDocument.addCaption(parent, tag);
            
            // The caption also becomes the caption property of the innermost open table.
            if (tables.size() > 0) {
                TableTag    table = tables.peek();
                table.putProperty("caption", ret);
            }
            break;

        case 39:
            ret = currentDocument.addColumn(parent, tag);
            break;

        case 40:
            ret = currentDocument.addTag(parent, tag);
            break;
            
        case 44:
            ret = currentDocument.addMod(parent, tag);
            break;

        case 46:
            ret = currentDocument.addDir(parent, tag);
            break;
            
        case 47:
            ret = currentDocument.addDiv(parent, tag);
            break;

        case 48:
            ret = currentDocument.addDefinitionList(parent, tag);
            break;

        // These IDs build nothing and return null, so they never become a parent.
        case 49:
        case 173:
            break;
            
        case 52:
            ret = currentDocument.addEmbed(parent, tag);
            break;

        case 53:
            {
                ECMAForm form = null;

                if (forms.size() > 0) {
                    form = forms.peek();
                }
                ret = currentDocument.addFieldSet(parent, form, tag);
            }
            break;
            
        case 56:
            ret = currentDocument.addFont(parent, tag);
            break;
            
        case 58:
            // Only the first form is built and pushed; a form tag met while another is open
            // returns null, and its controls keep going to the outer form.
            if (forms.size() == 0) {
                ECMAForm        form = currentDocument.addForm(parent, tag);
                forms.push(form);
                ret = form;
            }
            break;

        case 59:
            {
                // Each frame gets a child window, named from the name attribute and exposed as a
                // property of the parent window, with its own document and a handler notification.
                // frameElement links the child back to the element for finishLoading.
                ECMAWindow win = currentWindow.createWindow();
                String name = tag.tokenValue("name");
                win.setName(name);

                if (name != null) {
                    currentWindow.putProperty(name, win);
                }
                
                win.createDocument();
                currentWindow.addFrame(win);
                
                if (handler != null) {
                    handler.createFrame(win);
                }
                
                ret = currentDocument.addFrame(parent, tag, win);
                // The frame's onload, and onreadystatechange when the configuration reports isIE,
                // run in a scope chain built from the parent window.
                ScopeChain sc = new ScopeChain(currentWindow, null);
                ECMATag.putEventHandler(this, ret, tag, NL_ONLOAD, sc);
//BEGIN IE EXTENSIONS
                if (getConfiguration().isIE()) {
                    ECMATag.putEventHandler(this, ret, tag, "onreadystatechange", sc);
                }
//END IE EXTENSIONS
                win.putProperty("frameElement",  (ret));
            }
            break;
            
        case 60:
            ECMATag.putEventHandler(this, currentWindow, tag, NL_ONLOAD);
            ECMATag.putEventHandler(this, currentWindow, tag, NL_ONUNLOAD);
            ret = currentDocument.addFrameSet(parent, tag);
            break;
        
        case 61:
        case 62:
        case 63:
        case 64:
        case 65:
        case 66:
            ret = currentDocument.addHeading(parent, tag);
            break;

        case 67:
            ret = currentDocument.addHead(parent, tag);
            break;
            
        case 69:
            ret = currentDocument.addHR(parent, tag);
            break;

        case 70:
            ret = currentDocument.addHTML(parent, tag);
            break;

        case 73:
            {
                ECMAWindow win = currentWindow.createWindow();
                String name = tag.tokenValue("name");

                // An iframe without a name falls back to its id; the id is also copied onto the
                // child window.
                if (name == null) {
                    name = tag.tokenValue("id");
                }
                win.setName(name);

                if (name != null) {
                    currentWindow.putProperty(name, win);
                }
                
                currentWindow.addFrame(win);
                win.createDocument();
                
                if (handler != null) {
                    handler.createFrame(win);
                }

                ECMAUtil.putStringProperty(win, tag, "id", "id", null);
                ret = currentDocument.addIFrame(parent, tag, win);
                ScopeChain sc = new ScopeChain(currentWindow, null);
                ECMATag.putEventHandler(this, ret, tag, NL_ONLOAD, sc);
//BEGIN IE EXTENSIONS
                if (getConfiguration().isIE()) {
                    ECMATag.putEventHandler(this, ret, tag, "onreadystatechange", sc);
                }
//END IE EXTENSIONS
                win.putProperty("frameElement",  (ret));
            }
            break;

        case 74:
        case 95:
            ret = currentDocument.addLayer(parent, tag);
            break;

        case 75:
        case 76:
            {
                ECMAForm        form = null;

                if (forms.size() > 0) {
                    form = forms.peek();
                }
                ret = currentDocument.addImage(parent, tag, form);
            }
            break;

        case 88:
            ret = currentDocument.addMod(parent, tag);
            break;

        case 89:
            {
                ECMAForm        form = null;

                if (forms.size() > 0) {
                    form = forms.peek();
                }
                ret = currentDocument.addIsIndex(parent, form, tag);
            }
            break;
            
        case 93:
            {
                ECMAForm        form = null;

                if (forms.size() > 0) {
                    form = forms.peek();
                }
                ret = currentDocument.addLabel(parent, form, tag);
            }
            break;
            
        case 96:
            {
                ECMAForm        form = null;

                if (forms.size() > 0) {
                    form = forms.peek();
                }
                ret = currentDocument.addLegend(parent, form, tag);
            }
            break;
            
        case 98:
            ret = currentDocument.addListElement(parent, tag);
            break;

        case 100:
            ret = currentDocument.addLink(parent, tag);
            break;

        case 103:
            {
                MapTag  map = currentDocument.addMap(parent, tag);
                maps.push(map);
                ret = map;
            }
            break;

        case 107:
            ret = currentDocument.addMenu(parent, tag);
            break;

        case 108:
            ret = currentDocument.addMeta(parent, tag);
            break;

        case 118:
            {
                ECMAForm        form = null;

                if (forms.size() > 0) {
                    form = forms.peek();
                }
                ret = currentDocument.addObject(parent, form, tag);
            }
            break;
            
        case 119:
            ret = currentDocument.addOrderedList(parent, tag);
            break;
            
        case 121:
            ret = currentDocument.addOptGroup(parent, tag);
            break;
            
        case 122:
            // Options are added to the innermost open select, and the select itself is returned.
            // With no open select, nothing is built.
            if (selects.size() > 0) {
                SelectTag element = selects.peek();
                if (element != null) {
                    element.addOption(parent, tag);
                }
                ret = element;
            }
            break;

        case 124:
            ret = currentDocument.addP(parent, tag);
            break;

        case 125:
            ret = currentDocument.addParameter(parent, tag);
            break;

        case 128:
            ret = currentDocument.addPre(parent, tag);
            break;
            
        case 130:
            ret = currentDocument.addQ(parent, tag);
            break;

        case 137:
            {
                // processScript fetches a src script and returns null in every other case. A
                // returned script runs now, unless it reports a for attribute, with a source that
                // records the tag and the script's URL. The script element is created whether or
                // not anything ran.
                ScriptInfo  script = processScript(tag, start, end);
                
                if (script != null) {
                    if (!script.hasFor()) {
                        if (showAll) {
                            System.out.println(NL_EXTERNAL + script.text);
                        }

                        updateTimeout();
                        
                        try {
                            EvaluationSource es = new HTMLEvaluationSource(tag, null);
                            es = new URLEvaluationSource(script.url, es);
                            StringReader is =  null;
                            try {
                                String text = script.text;
                                // A trailing newline is added and continuations are joined before
                                // FESI parses the text.
                                if (!text.endsWith("\n")) {
                                    text = text + "\n";
                                }

                                text = patch(text);

                                is = new StringReader(text);
                                evaluate(is, getGlobalObject(), es, false);
                            }
                            finally {
                                // The reader is closed even when evaluation throws.
                                if (is != null) {
                                    is.close();
                                }
                            }
                        }
                        catch (NullPointerException e) {
                            ECMAUtil.logException(e);
                            throw new EcmaScriptException("", e);
                        }
                    }
                }
                ret = currentDocument.addScript(parent, tag);
            }
            break;

        case 145:
            ret = currentDocument.addTag(parent, tag);
            break;

        case 149:
            ret = currentDocument.addStyle(parent, tag);
            break;
            
        case 153:
            {
                TableTag        table  = currentDocument.addTable(parent, tag);
                tables.push(table);
                ret = table;
            }
            break;
            
        case 154:
        case 158:
        case 160:
            {
                // Before a thead, tbody or tfoot is pushed, an implicit tbody still open on the
                // innermost table is popped, so the new section sits directly under the table.
                TableTag        table  = null;
                
                if (tables.size() > 0) {
                    table = tables.peek();
                    popDefaultTBody(table);
                }
                
                TableSectionTag tst = currentDocument.addTableSection(parent, tag);
                sections.push(tst);
                ret = tst;

                if (table != null) {
                    switch (id) {
                    case 154:
                        table.addBody(tst);
                        break;
                    case 158:
                        table.putProperty("tFoot", tst);
                        break;
                    
                    case 160:
                        table.putProperty("tHead", tst);
                        break;
                    }
                }
            }
            break;

        case 155:
        case 159:
            {
                TableCellTag td = currentDocument.addTableCell(parent, tag);
                ret = td;

                // A cell joins the innermost open row, and cellIndex is the index that row.add
                // returns.
                if (rows.size() > 0) {
                    TableRowTag row = rows.peek();
                    int         index;
                    
                    index = row.add(td);
                    td.putProperty("cellIndex", new ESNumber(index));
                }
            }
            break;

        case 161:
            {
                // The title text is taken only when the next node is a text node.
                HTMLNode title = tag.getNext();

                if (title instanceof HTMLText) {
                    currentDocument.setTitle(title.getBody());
                }                
                
                ret = currentDocument.addTitle(parent, tag);
            }
            break;
            
        case 162:
            {
                TableTag        table  = null;
                TableSectionTag section = null;
                
                // A row whose table has no current explicit section gets an implicit tbody, marked
                // with the hidden _DefaultTBody flag so popDefaultTBody can close it later. The
                // row is then parented to that section. rowIndex and sectionRowIndex come from the
                // table's and the section's add calls.
                if (tables.size() > 0) {
                    table = tables.peek();
                    section = table.getLastBody();

                    if (section == null || 
                        sections.size() == 0 || 
                        section != sections.peek()) {
                        section = currentDocument.addTableSection(parent, 
                                      new BeginAnchor(null, NL_TBODY, 0, 0));
                        section.putHiddenProperty(NL_DEFAULT_TBODY, ESBoolean.makeBoolean(true));
                        sections.push(section);
                        table.addBody(section);
                    }
                }

                if (section != null) {
                    parent = section;
                }

                TableRowTag     tr = currentDocument.addTr(parent, tag);
                int             index;
                ret = tr;
                rows.push(tr);

                if (table != null) {
                    index = table.addRow(tr);
                    tr.putProperty("rowIndex", new ESNumber(index));
                }
                if (section != null) {
                    index = section.addRow(tr);
                    tr.putProperty("sectionRowIndex", new ESNumber(index));
                }
            }
            break;

        case 165:
            ret = currentDocument.addUnorderedList(parent, tag);
            break;

        case 174:
            ret = currentDocument.addXML(parent, tag);
            break;
            
        default:
            // Unknown IDs are logged and yield null.
            AppLogger.firewall(NL_UNSUPPORTED_TAG + tag);
            break;
        }
        
        return ret;
    }

    private void visit(EndAnchor endAnchor)
      throws EcmaScriptException {
        // Closes the innermost open container for the end tag's ID; an end tag with nothing open
        // is ignored. Closing a table also pops an implicit tbody left open for that table.
        int id = HTMLNode.getTagID(endAnchor.getTag());

        switch (id) {
            case 58:
                if (forms.size() > 0) {
                    forms.pop();
                }
                break;
                
            case 103:
                if (maps.size() > 0) {
                    maps.pop();
                }
                break;
                
            case 138:
                if (selects.size() > 0) {
                    selects.pop();
                }
                break;
                
            case 153:
                if (tables.size() > 0) {
                    TableTag tag = tables.pop();
                    popDefaultTBody(tag);
                }
                break;
                
            case 154:
            case 158:
            case 160:
                if (sections.size() > 0) {
                    sections.pop();
                }
                break;
                
            case 162:
                if (rows.size() > 0) {
                    rows.pop();
                }
                break;
                
            default:
                break;
        }
    }
    
    private void popDefaultTBody(TableTag currentTable) 
      throws EcmaScriptException {
        // Pops the top section only when it carries the _DefaultTBody flag and belongs to the
        // given table. Explicit sections close only on their own end tags.
        if (sections.size() > 0) {
            TableSectionTag tag = sections.peek();
            boolean         isDefault;

            isDefault = tag.getProperty(NL_DEFAULT_TBODY, 
                                        NL_DEFAULT_TBODY.hashCode()).booleanValue();
            
            if (isDefault) {
                if (currentTable.containsBody(tag)) {
                    sections.pop();
                }
            }
        }
    }
    
    /**
     * A tag with no language attribute counts as JavaScript. Otherwise the value must start with
     * "javascript", ignoring case, so "JavaScript1.2" passes and "vbscript" does not.
     */
    public static boolean isJavaScript(BeginAnchor tag) {
//BEGIN IGNORE VBSCRIPT
        String lang = tag.tokenValue(NL_LANGUAGE);

        if (lang != null) {
            if (!StringUtil.startsWithIgnoreCase(lang, NL_JAVASCRIPT)) {
                return false;
            }
        }
//END IGNORE VBSCRIPT

        return true;
    }

    protected URL createURL(String source)
      throws MalformedURLException {
        return createURL(getStrippedBase(), source);
    }
    
    private URL createURL(URL base, String source) 
      throws MalformedURLException {
        URL url = null;

        // With no base, source must be an absolute URL or a MalformedURLException follows.
        if (base == null) {
            url = new URL(source);
        } else if (base.getProtocol().equals(NL_FILE) && 
                   source.indexOf(':') < 0) {
            File    f = new File(base.getFile());
            f = new File(f.getParent(), source);
            url = new URL(NL_FILE2 + 
                        f.getAbsolutePath().replace('\\','/'));
        }
        else {
            url = new URL(base, source);
        }

        return url;
    }

    private URL getStrippedBase()
      throws MalformedURLException {
        // Cuts the base off at the index SiteUtil.findURLArguments returns, so relative script
        // paths resolve without the page's arguments; -1 leaves the base as it is.
        URL base = currentDocument.getBase();

        if ( base != null ) {
            String s = base.toString();
            int idx = SiteUtil.findURLArguments(s);
            
            if ( idx != -1 ) {
                s = s.substring(0, idx);
                base = new URL(s);
            }
        }

        return base;
    }

    
    /**
     * Returns the fetched text of an external JavaScript file. It returns null when the tag fails
     * isJavaScript, has for or event attributes, sits under a tag with ID 115, has no src, the
     * content is blank, or the fetch fails.
     */
    private ScriptInfo processScript(BeginAnchor tag, 
                                     int start, int end) 
      throws InterruptedException {
//BEGIN IGNORE VBSCRIPT
        if (!isJavaScript(tag)) {
            return null;
        }
//END IGNORE VBSCRIPT
            
        if ((tag.tokenValue(NL_FOR) != null) || 
            (tag.tokenValue(NL_EVENT) != null)) {
            return null;
        }

        if (tag.isChildOfTag(115)) {
            return null;
        }

        String  source = tag.tokenValue(NL_SRC);
        
        if (source != null) {
            URL url = null;
            
            try {
                source = HTMLUtil.processCharacterEntities(source);
                URL base = getStrippedBase();
                url = createURL(base, source);
                // The stripped base is sent as the Referrer property when there is one.
                Hashtable<String, String> props = new Hashtable<>();
                
                if (base != null) {
                    props.put(NL_REFERRER, base.toString());
                }
            
                Reader br = getReader(url, props);
                String script;
                
//BEGIN APPLET OVERWRITTEN CODE 
                if (wasCached) {
                    script = FileUtil.getContents(br);
                }
                else {
                    script = FileUtil.getContentsWithTimeout(br, AppPreferenceProvider.getDefaultTimeout());
                }
//END APPLET OVERWRITTEN CODE

                if (script.trim().length() > 0) {
                    return new ScriptInfo(script, source, url, tag);
                }
            }
            catch (InterruptedException ie) {
                // Only the read timeout is absorbed and shown to the user; any other interruption
                // propagates and stops the load.
                String message = ie.getMessage();
                
                if (message == null || !message.equals(NL_TIMEOUT_READING)) {
                    throw ie;
                }
                AppLogger.showMessage(message + " " + url.toString());
            }
            catch (IOException e) {
                // I/O failures go to report with the tag's line and character offsets instead of
                // failing the load.
                String urlString = url != null ? url.toString() : "";
                report(e, tag.getLine(), start, end, urlString);
            }
        }

        // The ARCHIVE attribute is only logged as unsupported.
        String  archive = tag.tokenValue(NL_ARCHIVE);

        if (archive != null) {
            AppLogger.firewall(NL_UNSUPPORTED);
        }

        return null;
    }

    /**
     * Cleans script or style text in two passes and sets htmloffset. The backward pass removes a
     * trailing comment close: for "foo();\n//-->" it reads '>', two dashes, two slashes and then
     * the newline, and cuts the text to "foo();\n". A single slash before the dashes is kept, and
     * a trailing "<!--" ... "-->" holding only dashes or whitespace is removed whole. Setting i to
     * -1 ends the scan.
     */
    String removeHTMLComments(String s) {
        /* Javascript content should not contain "X-->" for any message X.
           So we can safely instead remove an end HTML comment if it occurs in the code.
           However we cannot safely remove a start HTML comment if it occurs in the code.
        */

        int state = 0;

        for (int i = s.length()-1; i > 0; i--) {
            switch (state) {
            case 0: // Whitespace start
                if ( !Character.isWhitespace(s.charAt(i))) {
                    if ( s.charAt(i) == '>') {
                        state = 1;
                    }
                    else {
                        i = -1;
                    }
                }
                break;

            case 1: // End Tag
                if (s.charAt(i) == '-') {
                    state = 2;
                }
                else if( !Character.isWhitespace(s.charAt(i))) {
                    i = -1;
                }                
                break;
            case 2: // First Dash
                if (s.charAt(i) == '-') {
                    state = 3;
                }
                else {
                    i = -1;
                }
                break;
            case 3: // Second Dash
                if (s.charAt(i) == '-') {
                    // Further dashes are skipped
                }
                else if ( !Character.isWhitespace(s.charAt(i))) {
                    if ( s.charAt(i) == '!' ) {
                        state = 4;
                    }
                    else if ( s.charAt(i) == '/' ) {
                        state = 5;
                    }
                    else {
                        // Cuts just after the last code character, dropping the dashes, the '>'
                        // and any whitespace between them.
                        s = s.substring(0,i+1);
                        i = -1;
                    }
                }
                break;
            case 4: // Need Bang
                if (s.charAt(i) == '<' ) {
                    s = s.substring(0, i);
                }
                i = -1;
                break;
            case 5: // Need Slash 1
                if (s.charAt(i) == '/' ) {
                    state = 6;
                }
                else {
                    // i+2 keeps the single slash at i+1 and drops the dashes after it.
                    s = s.substring(0,i+2);
                    i = -1;
                }
                break;
            case 6: // Need Slash 2
                if (s.charAt(i) != '/' ) {
                    // Drops the run of two or more slashes along with everything after it.
                    s = s.substring(0,i+1);
                    i = -1;
                }
                break;
            }
        }

        htmloffset = 0;

        // Forward pass: leading whitespace is skipped while its newlines are counted. For
        // "\n<!--\nfoo()" it counts one newline, finds "<!--" at index 1, drops that line and
        // returns "foo()" with htmloffset 2.
        for ( int i = 0; i < s.length(); i++ ) {
            char c = s.charAt(i);

            if (!Character.isWhitespace(c)) {
                if ( c == '<' && (i+3) < s.length() ) {
                    if ( s.charAt(i+1) == '!' && 
                         s.charAt(i+2) == '-' && 
                         s.charAt(i+3) == '-' ) {
                        // Drop the line holding the start comment
                        for ( ; i < s.length(); i++) {
                            // After a '\r' the text is returned without counting that line. If it
                            // was a CRLF, the '\n' stays at the front and still produces the line
                            // when the script is evaluated.
                            if ( s.charAt(i) == '\r') {
                                s = s.substring(i+1);
                                return s;
                            }
                            else if ( s.charAt(i) == '\n') {
                                htmloffset++;
                                s = s.substring(i+ 1);
                                return s;
                            }
                        }
                        // The opening comment runs to the end without a line break, so nothing is
                        // left to run.
                        if ( i == s.length() ) {
                            return "";
                        }
                    }
                    break;
                    
                }
                else {
                    break;
                }
            }
            
            if ( c == '\n' ) {
                htmloffset++;
            }
        }
        // Without a leading "<!--", the offset goes back to 0 and the text is returned with its
        // leading whitespace intact.
        htmloffset = 0;
        return s;
    }

    /**
     * Prints each property value of the object to standard error; script errors while reading are
     * logged.
     */
    public static void dump(ESObject object) {
        try {
            Enumeration<String> en = object.getAllProperties();

            while (en.hasMoreElements()) {
                String key = (String)en.nextElement();

                System.err.println(object.getProperty(key, key.hashCode()));
            }
        }
        catch (EcmaScriptException e) {
            ECMAUtil.logException(e);
        }
    }

    /**
     * Trims the action, drops a leading "javascript:" in any case (its 11 characters), then
     * processes character entities. For example, " JavaScript:go() " becomes "go()" before entity
     * processing. Null stays null.
     */
    static String decode(String action) {
        if (action == null) {
            return null;
        }

        action = action.trim();

        if (StringUtil.startsWithIgnoreCase(action, NL_JAVASCRIPT2)) {
            action = action.substring(11);
        }
         
        return HTMLUtil.processCharacterEntities(action);
    }
    
    protected void addMExtension(String name) throws EcmaScriptException {
        addMandatoryExtension(name, true);        
    }
    
    /**
     * Backs both setTimeout and setInterval, and needs at least a code argument and a delay. The
     * delay is truncated to a whole number and added to the current clock: 250.7 at clock 1000
     * gives runAt 1250 and, for an interval, a period of 250. Returns the new timer's id.
     */
    int setTimeout(ESValue[] args, boolean interval) 
      throws EcmaScriptException {
        if (args.length < 2) {
            throw new EcmaScriptException(interval 
                  ?  WebtoolConstants.get("not.enough.args.to2")
                  :  WebtoolConstants.get("not.enough.args.to3"));
        }
        
        Object  script;
        
        // Only a string or a constructed function is accepted as the code to run.
        if (args[0] instanceof ESString) {
            script = args[0].toString();
        }
        else if (args[0] instanceof ConstructedFunctionObject) {
            script = args[0];
        }
        else {
            throw new EcmaScriptException(STR_BAD_PARM_1);
        }

        // A delay that is not a number is rejected even when it could be converted.
        if (args[1] instanceof ESNumber) {
            long delay = (long)((ESNumber)args[1]).doubleValue();
            long ms = getCurrentTimeoutTime() + delay;
            
            TimedEvent  t = new TimedEvent(currentWindow, script, ms);
            
            if (interval) {
                t.setInterval(delay);
            }

            addEvent(t);

            return t.getID();
        }

        throw new EcmaScriptException(STR_BAD_PARM_2);
    }

    /**
     * Appends without checking for duplicates; handleTimeouts also re-adds interval timers through
     * here.
     */
    void addEvent(TimedEvent t) {
        if (events == null) {
            events = new Vector<>();
        }
        
        if (showEvents) {
            System.out.println(NL_ADD_EVENT + t);
        }
        
        events.add(t);
    }

    int clearEvents(ECMAWindow window) {
        return clearEvents(window, showEvents);
    }

    /**
     * Removes the window's timers, then its child windows' timers recursively, and returns the
     * total. The loop runs from the end so removeElementAt never shifts an unvisited element.
     * Child calls pass false, so only the outermost call prints a count.
     */
    private int clearEvents(ECMAWindow window, boolean showEvents) {
        int ct = 0;

        if (events != null) {
            for (int i = events.size()-1; i >= 0; i--) {
                TimedEvent event = events.elementAt(i);

                if (event.window == window) {
                    events.removeElementAt(i);
                    ct++;
                }
            }

            Vector<ECMAWindow> children = window.getChildren();

            if (children != null) {
                for ( ECMAWindow child : children ) {
                    ct += clearEvents(child, false);
                }
            }
        }

        if (showEvents) {
            System.out.println(NL_CLEAR_EVENTS + ct);
        }
        
        return ct;
    }

    /**
     * Removes every timer whose id matches, usually zero or one, and returns how many were
     * removed.
     */
    int clearEvents(int id) {
        int ct = 0;

        if (events != null) {
            for (int i = events.size()-1; i >= 0; i--) {
                TimedEvent event = events.elementAt(i);

                if (event.id == id) {
                    events.removeElementAt(i);
                    ct++;
                }
            }
        }

        if (showEvents) {
            System.out.println(NL_CLEAR_EVENTS + ct);
        }
        
        return ct;
    }
    
    /**
     * Collects every script window reachable from the context's browser windows through addTo;
     * containers without a script window are skipped.
     */
    public Iterator<ECMAWindow> getWindows() {
        if (context == null) {
            AppLogger.firewall("!");
            return new EmptyIterator();
        }
        
        Vector<ECMAWindow>         v = new Vector<>();
        Enumeration<BrowserWindow> enumr = context.elements();

        while (enumr.hasMoreElements()) {
            BrowserWindow win = enumr.nextElement();
            ECMAWindow eWin = (ECMAWindow)win.getData(NL_ECMAWINDOW);
            
            if (eWin != null) {
                eWin.addTo(v);
            }
        }
        
        return v.iterator();
    }
    
    public void dumpTimeouts() {
        if (events != null) {
            for (TimedEvent event : events) {
                System.out.println(event);
            }
        }
    }

    public boolean hasTimeouts() {
        if (events != null && events.size() > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Earliest runAt across all timers, or 0 when there are none, which is why callers test for a
     * value above 0.
     */
    public long nextTimeout() {
        long next = 0;
        
        if (events != null) {
            for (TimedEvent event : events) {
                if (next == 0 || event.runAt < next) {
                    next = event.runAt;
                }
            }
        }
        
        return next;
    }

    /**
     * Runs the timers that are due and returns true when any ran. Due timers are moved to a
     * separate list first, so timers added while running, including rescheduled intervals, wait
     * for a later call.
     */
    public boolean handleTimeouts()
      throws InterruptedException {
        if (events != null) {
            Vector<TimedEvent> todo = null;
            long now = getCurrentTimeoutTime();
                
            for (int i = 0; i < events.size(); i++) {
                TimedEvent event = events.elementAt(i);

                if (event.isReady(now)) {
                    if (todo == null) {
                        todo = new Vector<>();
                    }
                    todo.add(event);

                    if (showEvents) {
                        System.out.println(NL_REMOVING_EVENT);
                    }
                    // Stepping i back keeps the element that moved into slot i from being skipped.
                    events.removeElementAt(i);
                    i--;
                }
            }

            if (todo != null) {
                for (TimedEvent event : todo) {
                    Object  code = event.getCode();
                     
                    try {
                        if (showAll) {
                            System.out.println(NL_TIMEOUT2 +
                                               code);
                        }
        
                        updateTimeout();

                        if (code instanceof String) {
                            // String code runs in the window that created the timer; function code
                            // is called with a null this and no arguments.
                            evaluate2(event.window, null, null, (String)code, null);
                        }
                        else if (code instanceof ConstructedFunctionObject) {
                            ConstructedFunctionObject f = 
                                (ConstructedFunctionObject)code;
                            f.callFunction(null, new ESValue[0]);
                        }
                        else {
                            AppLogger.firewall(
                                "Unexpected: " + Util.debug(code));
                        }
                    }
                    catch (EcmaScriptException e) {
                        // report rethrows an interrupted script as an interruption and only logs
                        // other script errors.
                        report(e);
                    }
                    
                    // An interval is rescheduled from the time it finished, not from its planned
                    // time: a period of 100 finishing at 5030 runs next at 5130.
                    if (event.getInterval() > 0) {
                        event.setTime(getCurrentTimeoutTime() + event.getInterval());
                        addEvent(event);
                    }
                }
                
                return true;
            }
        }                
        
        return false;
    }

    private long getCurrentTimeoutTime() {
        // Timers and the script deadline share this clock, so a handler that supplies the time
        // controls both.
        if (handler instanceof CurrentTimeProvider) {
            return ((CurrentTimeProvider)handler).getCurrentTime();
        }

        return System.currentTimeMillis();
    }

    /**
     * Adds a trailing newline when it is missing, so "x=1" is read as "x=1\n".
     */
    static StringReader getReader(String script) {
        if (!script.endsWith("\n")) {
            script = script + "\n";
        }
        
        return new StringReader(script);
    }

    /**
     * When true, modifiedImage returns at once without notifying the handler.
     */
    static boolean hookSuppress = false;

    public void associate(BeginAnchor tag, ESObject obj) {
        if (handler != null) {
            handler.associate(tag, obj);
        }
    }

    public void setupEvent(ESObject scope, String name, ESObject element)
      throws EcmaScriptException {
//BEGIN IE EXTENSIONS
        setupIEEvent(scope, name, element);
//END IE EXTENSIONS
    }

    public void clearEvent(ESObject scope) {
        try {
            scope.deleteProperty("event",  ("event").hashCode());
        }
        catch (EcmaScriptException e) {
            ECMAUtil.logException(e);
        }
    }

//BEGIN IE EXTENSIONS
    public void setupIEEvent(ESObject scope, String name, ESObject element)
      throws EcmaScriptException {
        // Puts a new event object on the scope, with srcElement when an element is given;
        // clearEvent deletes it again.
        ECMAEvent    event = new ECMAEvent(this);
        scope.putProperty("event", event, "event".hashCode());

        if (element != null) {
            event.putProperty("srcElement", element);
        }
    }
//END IE EXTENSIONS

    public CookieJar getCookieJar() {
        if (content == null) {
            return null;
        }

        return content.getCookieJar();
    }

    /**
     * For each window whose document still holds written text, hands the text to the handler along
     * with the document's DocumentBase, or its base string when that is null. Returns how many
     * windows were handed over.
     */
    public int handleRewrites()
      throws InterruptedException {
        int     ct   = 0;
        
        Iterator<ECMAWindow> it = getWindows();
                
        while (it.hasNext()) {
            ECMAWindow      window       = it.next();
            ECMADocument    document     = window.getDocument();

            if (document != null && document.hasData()) {
                ct++;
                
                String          base         = document.DocumentBase;
                
                if (base == null) {
                    base = document.getBaseString();
                }
                
                handler.documentRewrite(window, base, document.getTextData());
            }
        }         
        
        return ct;
    }

    @Override
    public boolean closeWindow(BrowserWindow window) {
        return true;
    }

    @Override
    public void stopApplets(BrowserContainer container) {
    }

    public ECMAHandler getHandler() {
        return handler;
    }

    public void setHandler(ECMAHandler handler) {
        this.handler = handler;
    }

    public ECMAConfiguration getConfiguration() {
        return content.getConfiguration();
    }

    boolean isLoading() {
        return loading;
    }

    /**
     * Resolves a target name relative to the window's browser container. It returns null when the
     * window has no browser, the name matches nothing, or building the script window fails; that
     * failure is logged unless errors are expected.
     */
    public ECMAWindow getTarget(ECMAWindow win, String target) {
        try {
            BrowserContainer c =  win.getBrowser();
    
            if (c == null) {
                return null;
            }
            
            BrowserContainer c2 = c.lookup(target);
    
            if (c2 == null) {
                return null;
            }
    
            return lookup(c2);
        }
        catch (EcmaScriptException e) {
            if (!expectErrors) {
                AppLogger.logException(e);
            }
            
            return null;
        }
    }

    /**
     * Set by expectErrors() and not cleared by any method here. It silences the missing-window
     * log, the unload failure log and target lookup error logs.
     */
    boolean     expectErrors = false;

    public void expectErrors() {
        expectErrors = true;
    }

    public boolean isExpectingErrors() {
        return expectErrors;
    }
    
    /**
     * An explicitly set scripting context wins; otherwise the running application's context is
     * used, or null when there is no application.
     */
    public ScriptingContext getContext() {
        if (scriptContext != null) {
            return scriptContext;
        }

        WebtoolApp app = WebtoolApp.getWebtoolApp();

        if (app != null) {
            return app.getContext();
        }

        return null;
    }

    public void setContext(ScriptingContext context) {
        scriptContext = context;
    }
    
//BEGIN APPLET UNUSED METHODS
    public void report(EcmaScriptException e) 
      throws InterruptedException {
        // An interrupted-script exception goes to rethrow() so the interruption reaches the
        // caller; other script errors are only logged.
        if (e instanceof EcmaScriptInterruptedException) {
            ((EcmaScriptInterruptedException)e).rethrow();
        }
    
        ECMAUtil.logException(e);
    }

    /**
     * Empty body, so the fetch failures processScript reports here are dropped unless a subclass
     * overrides it.
     */
    public void report(IOException e, int line, int start, int end, 
            String url) {
    }

    public void report(String msg) {
        AppLogger.firewall("Expected ReportingECMAInterpreter, but got " +
                           getClass().getName());
    }

    public void warn(String message) throws EcmaScriptException {
    }

    /**
     * A string that does not parse as a URL is logged and kept as a named reference.
     */
    public WebItemReference createReference(String url) {
        try {
            return new URLReference(new URL(url));
        }
        catch (MalformedURLException e) {
            AppLogger.logException(e);
            return new NamedReference(url);
        }
    }
//END APPLET UNUSED METHODS
    
    public static boolean inBody(ECMATag tag) {
        // Walks up the parent chain, including the tag itself. It returns true when a tag has ID
        // 27, the ID that visitTag builds with addBody.
        for ( ; tag != null; tag = (ECMATag)tag.parent ) {
            if ( tag.tag.getID() == 27 ) {
                return true;
            }
        }
        return false;
    }
//BEGIN APPLET USING PORTING
    ESValue modifiedImage(ESValue value, LinkType type)
      throws InterruptedException {
        // Tells the handler about a URL assigned through script, resolved against the current
        // document's base, and returns the value unchanged. Null or undefined values, a missing
        // handler or hookSuppress skip the notification.
        if (handler == null || hookSuppress) {
            return value;
        }

        if (value instanceof ESNull || value instanceof ESUndefined) {
            return value;
        }

        String base = currentDocument.getBaseString();
        String text = value.toString();

        handler.locationChanged(currentWindow, base, text, null, type);
        return value;
    }
//END APPLET USING PORTING
    public static boolean useScriptCache = false;

    /**
     * Joins lines that end in a backslash, as in "a\\\nb\n" (a, backslash, newline, b, newline),
     * which becomes "ab\n\n". The removed newline is added back at the next real line end, so
     * later lines keep their numbers for error reports.
     */
    public static String patch(String script) {
        boolean     change = false;

        // Quick scan: when no backslash is directly followed by CR or LF, the text is returned as
        // it is and nothing is copied.
        for (int offset = 0; offset+1 < script.length(); ) {
          int i = script.indexOf('\\', offset);

          if (i < 0) {
              break;
          }

          offset = i + 1;

          if (offset < script.length()) {
              char  c = script.charAt(offset);

              if (c == '\n' || c == '\r') {
                  change = true;
                  break;
              }
          }
        }

        if (!change) {
            return script;
        }

        // nAdd counts removed line breaks that have not been written back yet.
        boolean     inComment = false;
        int         nAdd = 0;
        StringBuffer copy = new StringBuffer();

        for (int pos = 0; pos < script.length(); pos++) {
            char    c = script.charAt(pos);

            switch (c) {
            // Inside a // comment backslashes are copied verbatim; the comment ends at the next
            // line break.
            case '/':
                if (!inComment) {
                    if (pos+1 < script.length()) {
                        if (script.charAt(pos+1) == '/') {
                            inComment = true;
                        }
                    }
                }
                copy.append(c);
                break;

            case '\n':
                inComment = false;

                // Line breaks removed by continuations are written out here, before the real one,
                // so line numbers after this point match the input.
                while (nAdd > 0)  {
                    copy.append('\n');
                    nAdd--;
                }

                copy.append(c);
                break;

            case '\r':
                inComment = false;

                while (nAdd > 0)  {
                    copy.append('\n');
                    nAdd--;
                }

                copy.append(c);
                break;

            case '\\':
                if (inComment || pos+1 >= script.length()) {
                    copy.append(c);
                    break;
                }

                c = script.charAt(pos+1);

                // A backslash before LF, CR or CRLF is removed together with the break and counted
                // in nAdd.
                if (c == '\n') {
                    pos++;
                    nAdd++;
                    break;
                }
                else if (c == '\r') {
                    pos++;
                    nAdd++;

                    if (pos+1 < script.length()) {
                        if (script.charAt(pos+1) == '\n') {
                            pos++;
                        }
                    }
                    break;
                }

                // Any other backslash is copied as is; the character after it is handled on the
                // next pass of the loop.
                copy.append('\\');
                break;

            default:
                copy.append(c);
                break;

            }
        }

        return copy.toString();
    }

//BEGIN APPLET USING PORTING
    public Vector<Behavior> getBehaviors(BrowserContainer win) {
        // Gathers the HTC behavior handlers of every element in the document's all collection and
        // then of the document itself, pairing each with its owner. Returns null when behaviors
        // are off, the window or document is missing, nothing is found, or a script error occurs.
        if (!useBehaviors) {
            return null;
        }
        
        try {
            ECMAWindow  eWin = lookup(win);
    
            if (eWin == null) {
                return null;
            }
            
            ECMADocument doc = eWin.getDocument();
            if (doc == null) {
                return null;
            }
            
            Vector<Behavior> result = null;
            
            // TODO: Could do the same thing to the frames
            ESObject  all = doc.getAll();
            int len = ECMAUtil.getArrayLength(all);
            for ( int i = 0; i < len; i++ ) {
                ESValue val = all.getProperty(i);
                if ( val instanceof ECMATag ) {
                    ECMATag tag = (ECMATag)val;

                    Vector<EventHandler> tagBehaviors = HTCBehaviors.getBehaviors(tag);
                    if ( tagBehaviors != null ) {
                        if (result == null) {
                            result = new Vector<>();
                        }
                        
                        for (EventHandler eh : tagBehaviors) {
                            result.add(new Behavior(tag, eh));
                        }
                    }
                }
            }
            
            //Now we're on the document
            Vector<EventHandler> tagBehaviors = HTCBehaviors.getBehaviors(doc);
            if ( tagBehaviors != null ) {
                if (result == null) {
                    result = new Vector<>();
                }
                
                for (EventHandler eh : tagBehaviors) {
                    result.add(new Behavior(doc, eh));
                }
            }
            
            return result;
        }    
        catch (EcmaScriptException e) {
            ECMAUtil.logException(e);
            return null;
        }    
    }

    public void fireEvent(BrowserContainer win, ECMATag tag, String event) 
      throws EcmaScriptException {
        fireEvent(lookup(win), tag, event);
    }
    
    public void fireEvent(ECMAWindow win, ESObject tag, String event) 
      throws EcmaScriptException {
        // Runs each behavior handler of the object whose event name matches, ignoring case.
        Vector<EventHandler> tagBehaviors = HTCBehaviors.getBehaviors(tag);
        if ( tagBehaviors != null ) {
            for (EventHandler eh : tagBehaviors) { 
                if ( eh.getEvent().equalsIgnoreCase(event) ) {
                    eh.execute(tag);
                }
            }
        }
    }

    public static void warn(ESObject o, String msg) 
      throws EcmaScriptException {
        // The object's evaluator must be an ECMAInterpreter, or the cast fails.
        ECMAInterpreter i = (ECMAInterpreter)o.getEvaluator();
        i.warn(msg);
    }
//END APPLET USING PORTING
    
    protected HttpCache cache = createCache();
    /**
     * True while the cache came from createCache for this instance. setCache clears it so that
     * finalize leaves a cache supplied from outside alone.
     */
    protected boolean   clearCache = true;

    /**
     * Replaces the cache; passing null turns caching off for later fetches.
     */
    public void setCache(HttpCache cache) {
        this.cache = cache;
        clearCache = false;
    }
    
    /**
     * Set on each getReader(URL, ...) call and read by processScript right after it; it describes
     * only the most recent fetch.
     */
    private boolean     wasCached = false;
    
    /**
     * Opens a script source and sets wasCached for this fetch.
     */
    public Reader getReader(URL url, Hashtable<String, String> props)
      throws IOException, InterruptedException {
        wasCached = false;  
        // file URLs are read straight from disk, with no handler notification and no cache.
        if (url.getProtocol().equals(NL_FILE)) {
            return new BufferedReader(new FileReader(url.getFile()));
        }

        if (handler != null) {
            handler.nestedLoad(url);
        }

        // With useScriptCache, a file in the working directory named after the URL's last path
        // segment takes precedence: /js/lib/a.js looks for a.js.
        if (useScriptCache) {
            String  source = url.getFile();
            int x = source.lastIndexOf('/');
    
            if (x >= 0) {
                source = source.substring(x + 1);
            }
    
            File    file = new File(source);

            if (file.exists()) {
                return new FileReader(file);
            }
        }

        // A cache hit returns before anything is fetched and sets wasCached.
        if (cache != null) {
            Reader  reader = cache.getReader(url);

            if (reader != null) {
                wasCached = true;
                return reader;
            }
        }
        
        return _getReader(url, props);   
    }
    
    /**
     * Fetches through the URL opener, following redirects, and records the URL in the site tree
     * when that is enabled.
     */
    public Reader _getReader(URL url, Hashtable<String, String> props) 
      throws IOException, InterruptedException {
        // We now have URLConnectionHandles, so we can get read whatever is
        // returned!
        URLConnectionHandle handle =
            SiteUtil.openConnectionThroughRedirect(loader, url, props);
        addItemToSiteTree(url, handle);
        
        // With a cache, the whole response is read into memory in 1024-byte chunks, checking for
        // interruption after each chunk. It is then stored with its encoding and content type, and
        // returned as a reader over those bytes.
        if (cache != null) {
            String            encoding = 
                WebtoolCommonUtil.getEncodingFromConnectionHandle(handle);
            InputStream         in = handle.getInputStream();
            String              contentType = handle.getContentType();

            ByteArrayOutputStream   out = new ByteArrayOutputStream();
            byte[]                  data = new byte[1024];
            int                     len;
            
            try {
                while ((len = in.read(data)) != -1) {
                    out.write(data, 0, len);
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                }
            }
            finally {
                in.close();
            }
            
            byte[]  result = out.toByteArray();

            cache.store(url, result, encoding, contentType);
            
            return FileUtil.createReader(new ByteArrayInputStream(result), encoding);
        }
        else {
            return URLUtil.createReader(handle);
        }
    }
    
    int uid = 1;
    
    /**
     * Yields "ms__id1", "ms__id2" and so on, numbered per interpreter.
     */
    ESValue getUniqueID() {
        String s = NL_MS__ID + Integer.toString(uid);
        uid++;
        return new ESString(s);
    }
    
    @Override
    protected void finalize() throws Throwable {
        // The cache is cleared only when this instance created it; a cache supplied through
        // setCache is left as it is.
        try {
            if (cache != null && clearCache) {
                cache.clear();
            }
        }
        finally {
            super.finalize();
        }
    }
    
    public static HttpCache createCache() {
        // Reads the static flags at construction time: caching disabled yields null, and
        // memoryCaching chooses between the two HttpCache configurations.
        if (enableCaching) {
            if (memoryCaching) {
                return new HttpCache(true, false);
            }
            else {
                return new HttpCache(false, true);
            }
        }

        return null;
    }
    
    /**
     * Calls to checkTermination since the last clock check or updateTimeout.
     */
    int   termCt = 0;
    /**
     * Deadline on the getCurrentTimeoutTime clock. It stays at Long.MAX_VALUE until the first
     * updateTimeout, so no script is stopped before then.
     */
    long  timeout          = Long.MAX_VALUE;
    /**
     * Milliseconds a script may run after updateTimeout; zero or less leaves the previous deadline
     * in place.
     */
    public static int useTimeout        = 30000;
    
    /**
     * At clock 10000 with useTimeout 30000, the deadline becomes 40000 and the call counter
     * restarts.
     */
    void updateTimeout() {
        if (useTimeout > 0) {
            termCt = 0;
            timeout = getCurrentTimeoutTime() + useTimeout;
        }
    }

    @Override
    protected void checkTermination(SimpleNode node) {
        // FESI's own check runs first. The clock is tested only when bit 0x400 of the incremented
        // counter is set: counts 1 to 1023 return at once, and 1024 triggers the test and resets
        // the counter. Past the deadline the running script is terminated.
        super.checkTermination(node);

        if (((++termCt) & 0x400) == 0) {
            return;
        }

        termCt = 0;

        if (getCurrentTimeoutTime() > timeout) {
            terminate(node, true);
        }
    }

    private void addItemToSiteTree(URL url, URLConnectionHandle handle) 
      throws IOException, InterruptedException {
        // Runs only when the static flag is set and the current project already knows the URL. The
        // URL is split at its arguments; the base becomes an unrestricted static item, and the
        // arguments, if any, become an unrestricted script item under it. The response's content
        // type is applied to whichever item matches.
        if (!addItemToSiteTree) {
            return;
        }

        WebProject project = WebtoolApp.getWebtoolApp().getProject();

        if (project == null || project.lookup(url) == null) {
            return;
        }

        SiteLookupResult slr = new SiteLookupResult(project);
        String   urlString = url.toString();
        int     idx = SiteUtil.findURLArguments(urlString);
        String  base = null;
        String  arg = null;

        if (idx == -1) {
            base = urlString;
        }
        else {
            base = urlString.substring(0, idx);
            arg = urlString.substring(idx);
        }
        
        StaticItem      item;
        try {
            item = slr.createIfNecessary(null, null, base, arg != null);
        
            if (item == null) {
                item = slr.getItem();

            }
    
            if (item != null) {
                item.putData("do not restrict", new BooleanAuxData(true));

                if (arg == null) {
                    HttpLoader.applyContentType(item, handle);
                }
                else {
                    ScriptItem  si = item.lookupScript(arg);

                    if (si == null) {
                        si = new ScriptItem(item, arg);
                        si.putData("do not restrict", new BooleanAuxData(true));
                        item.addScriptItem(si);
                        
                    }
    
                    HttpLoader.applyContentType(si, handle);
                }
            }
        }
        catch (MalformedURLException e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public ESObject getFunctionPrototype() {
        // Each window can carry its own built-in prototypes, so objects created by a frame's
        // scripts use that frame's prototypes. The evaluator's shared ones are the fallback, and
        // the other prototype getters below follow the same rule.
        ESObject prototype = null;

        if (currentWindow != null) {
            prototype = currentWindow.getFunctionPrototype();
        }

        if (prototype == null) {
            prototype = super.getFunctionPrototype();
        }

        return prototype;
    }

    @Override
    public ESObject getStringPrototype() {
        ESObject prototype = null;

        if (currentWindow != null) {
            prototype = currentWindow.getStringPrototype();
        }

        if (prototype == null) {
            prototype = super.getStringPrototype();
        }

        return prototype;
    }
    
    @Override
    public ESObject getNumberPrototype() {
        ESObject prototype = null;

        if (currentWindow != null) {
            prototype = currentWindow.getNumberPrototype();
        }

        if (prototype == null) {
            prototype = super.getNumberPrototype();
        }

        return prototype;
    }

    @Override
    public ESObject getBooleanPrototype() {
        ESObject prototype = null;

        if (currentWindow != null) {
            prototype = currentWindow.getBooleanPrototype();
        }

        if (prototype == null) {
            prototype = super.getBooleanPrototype();
        }

        return prototype;
    }

    @Override
    public ESObject getArrayPrototype() {
        ESObject prototype = null;

        if (currentWindow != null) {
            prototype = currentWindow.getArrayPrototype();
        }

        if (prototype == null) {
            prototype = super.getArrayPrototype();
        }

        return prototype;
    }

    @Override
    public ESObject getObjectPrototype() {
        ESObject prototype = null;

        if (currentWindow != null) {
            prototype = currentWindow.getObjectPrototype();
        }

        if (prototype == null) {
            prototype = super.getObjectPrototype();
        }

        return prototype;
    }

    @Override
    public ESObject getDatePrototype() {
        ESObject prototype = null;

        if (currentWindow != null) {
            prototype = currentWindow.getDatePrototype();
        }

        if (prototype == null) {
            prototype = super.getDatePrototype();
        }

        return prototype;
    }
    
    public boolean returnNullForUndefinedGlobal(String propertyName) {
        // Only "event", and only when the configuration reports isIE, reads as null rather than
        // undefined when the global is missing.
        if (NL_EVENT.equals(propertyName)) {
            if (getConfiguration().isIE()) {
                return true;
            }
        }
        return false;
    }

    public void setURLOpener(URLOpener opener) {
        loader = opener;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return encoding;
    }
 
//BEGIN APPLET OVERWRITTEN CODE 
    boolean acceptJS(MIMEType type) {
        // Accepts only the text/javascript and application/javascript types; null is rejected.
        if (type == null) {
            return false;
        }
        else if (type.equals(MIMEType.TEXT_JAVASCRIPT) ||
            type.equals(MIMEType.APPLICATION_JAVASCRIPT)) {
            return true;
        }
        
        return false;
    }
//END APPLET OVERWRITTEN CODE 
    
    protected void loadUserJSFiles() {
        // Loads the JavaScript files at the test location set in the preferences, resolved through
        // the default variable resolver; nothing happens when no location is set.
        RelativeLocation loc =
            AppPreferenceProvider.getMiscPreferenceProvider().getJsTestLocation();
        
        if (loc != null) {
            BaseLocation baseLoc = loc.getFile(VariableResolverUtil.getDefaultResolver());
            loadJSFiles(baseLoc);
        }
    }
    
//BEGIN APPLET OVERWRITTEN CODE 
    void loadJSFiles(BaseLocation baseLoc) {
        // Recurses into directories. A plain file is loaded only when its MIME type passes
        // acceptJS, while a location that is not a BaseFile is loaded without that check.
        if (baseLoc == null) {
            return;
        }

        if (baseLoc instanceof BaseFile) {
            String pathName = baseLoc.toString();
            if (pathName != null) {
                File baseFile = new File(pathName);

                if (baseFile.isFile()) {
                    if (baseFile.exists()) {
                        if (acceptJS(WebtoolApp.getMIMEType(baseFile))) {
                            doLoadJSFile(baseLoc);
                        }
                    }
                }
                else if (baseFile.isDirectory()) {
                    File [] dirFiles = baseFile.listFiles();

                    if (dirFiles != null) {
                        for (int i = 0; i < dirFiles.length; i++) {
                            loadJSFiles(new BaseFile(dirFiles[i]));
                        }
                    }
                }
            }
        }
        else {
            doLoadJSFile(baseLoc);
        }
    }
//END APPLET OVERWRITTEN CODE 
    
    void doLoadJSFile(BaseLocation baseLoc) {
        // Reads the file in the preferences encoding, adds a trailing newline, joins continued
        // lines and runs it in the current global with the file's path as source. Script errors
        // are shown to the user and I/O errors are logged; neither is thrown.
        if (baseLoc != null) {
            try {
                String script = 
                    FileUtil.getContents(baseLoc.openReader(PreferencesDependentUtil.getPreferencesEncoding(false)));

                if (!script.endsWith("\n")) {
                    script = script + "\n";
                }

                script = patch(script);
                StringReader is = new StringReader(script);
                EvaluationSource es = 
                    new FileEvaluationSource(baseLoc.toString(), null);
                evaluate(is, getGlobalObject(), es, false);
            } 
            catch (EcmaScriptException e) {
                AppLogger.showMessage(Util.getMessage(e));
            }
            catch (IOException e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Return the current settings of whether or not alerts should be shown
     * 
     * @return True, if alerts should be displayed. False, otherwise.
     */
    public boolean getShowAlerts() {
        return showAlerts;
    }

    /**
     * Set the current boolean value of whether or not alerts should be shown
     * 
     * @param b True, if alerts should be displayed. False, otherwise.
     */
    public void setShowAlerts(boolean b) {
        this.showAlerts = b;
    }
}
