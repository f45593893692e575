package webtool.applet;

import com.ellelia.html.BeginAnchor;
import com.ellelia.util.AppLogger;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import webtool.browser.BrowserContainer;
import webtool.browser.BrowserFrame;
import webtool.ecmascript.interpret.ECMAWindow;
import webtool.link.LinkType;
import webtool.link.UserLink;
import webtool.path.AuxScript;
import webtool.path.BrowserItem;
import webtool.path.ContextLoader;
import webtool.path.PathWalker;
import webtool.site.AuxDataVector;

/**
 * Maintain a context from the perspective of the applet. This acts as the layer between
 * the applets and the java.applet system.
 */
public class BrowserAppletContext {
    /**
     * The attribute to look for in the applet tag that represents that application is
     * enabled for live connect via liveconnect or mayscript.
     */
    private static final String MAYSCRIPT_ATTR = "mayscript";
	/**
	 * The attribute to look for in the applet tag that represents the actual class name of
     * the applet to be loaded.
	 */
	private static final String CODE_ATTR = "code";
	/**
	 * The codebase attribute indicates the location that the applet tag is contained in
	 * on the remote server. That location is used to find the archived files if there are any
	 * as well as the loader resources.
	 */
	private static final String CODEBASE_ATTR = "codebase";
	/**
	 * The name attribute provides an optional name for applet to talk to it.
	 */
	private static final String NAME_ATTR = "name";
	/**
	 * The height attribute provides a visual height for the applet.
	 */
	private static final String HEIGHT_ATTR = "height";
	/**
	 * The width attribute provides a visual width for the applet.
	 */
	private static final String WIDTH_ATTR = "width";
	/**
	 * The archive attribute specifies a list of archive files that may be used for local loading
     * of resources.
	 */
	private static final String ARCHIVE_ATTR = "archive";
    /**
     * The key to where the Vector of BrowserApplet objects is kept for a specific container.
     */
    private static final String APPLET_VECTOR_KEY = "AppletVector";
    /**
     * Prefix of an action that represents a location.href = url.
     */
    private static final String LOCATION_HREF_PREFIX = "location.href = ";
    /**
     * Prefix of an action that represents opening a url in an unmapped window.
     */
    private static final String OPEN_PREFIX = "open(";
	/**
	 * The separator characters of the archive attribute list.
	 */
	public static String ArchiveSeparator = " ,";
	ContextLoader loader;
    /**
     * Active, undestroyed threads. This is a list of all the BrowserApplet objects that
     * currently exist.
     */
    Vector<BrowserApplet> threads = new Vector<BrowserApplet>();
    /**
     * Any unprocessed actions that are destined for the browser itself (they can be ignored by an applet). The
     * browser will pick up the actions and process them.
     */
    Vector<AppletLoadAction> actions = new Vector<AppletLoadAction>();
    
    /**
     * Static, so every context shares this one monitor; it guards threads and actions. Java
     * monitors are reentrant, so hasApplets can call cleanup while holding it.
     */
    private static final Object lock = new Object();
    
    /**
     * Create an applet context loading relative loads into the specified
     * directory.
     *
     * @param loader The loader being used for this context
     */
    public BrowserAppletContext(ContextLoader loader) {
        this.loader = loader;
    }
    /**
     * Create an applet within this viewer context. The user of this method can
     * run the startApplet method on this object if the return value is not null.
     *
     * @param docbase The document base for this applet
     * @param w The container the applet is loaded in
     * @param appletTag The tag for the applet.
     */
    public BrowserApplet createApplet(URL docbase, BrowserContainer w, String appletTag) {
        boolean liveConnect = BeginAnchor.getBooleanTokenValue(appletTag, MAYSCRIPT_ATTR);
        String code = BeginAnchor.getTokenValue(appletTag, CODE_ATTR);
        // Without a code attribute nothing is created or registered.
        if (code == null) {
            return null;
        }

        BrowserApplet thread = new BrowserApplet(this, w, liveConnect);
        Dimension winSize = w.getSize(640, 480);

        thread.setDocBase(docbase);
        String codebase = BeginAnchor.getTokenValue(appletTag, CODEBASE_ATTR);
        if (codebase != null) {
            if (codebase.length() > 0) {
                int c = codebase.charAt(codebase.length() - 1);
                if (c != '/' && c != '\\') {
                    codebase = codebase + "/";
                }
            }
            try {
                thread.setCodeBase(new URL(docbase, codebase));
            } catch (MalformedURLException e) {
                AppLogger.logException(e);
                thread.setCodeBase(docbase);
            }
        } else {
            thread.setCodeBase(docbase);
        }

        String name = BeginAnchor.getTokenValue(appletTag, NAME_ATTR);
        if (name != null) {
            thread.setAppletName(name);
        }

        String txt = BeginAnchor.getTokenValue(appletTag, HEIGHT_ATTR);
        // A trailing '%' scales by the container size using integer division: "50%" of a 480-pixel
        // height gives 240. A value that does not parse keeps the default of 100.
        if (txt != null && txt.trim().length() > 0) {
            boolean percent = false;
            if (txt.charAt(txt.length() - 1) == '%') {
                percent = true;
                txt = txt.substring(0, txt.length() - 1);
            }
            try {
                thread.height = Integer.parseInt(txt);
                if (percent) {
                    thread.height = (thread.height * winSize.height) / 100;
                }
            } catch (Exception exception) {
            }
        }

        txt = BeginAnchor.getTokenValue(appletTag, WIDTH_ATTR);
        if (txt != null && txt.trim().length() > 0) {
            boolean percent = false;
            if (txt.charAt(txt.length() - 1) == '%') {
                percent = true;
                txt = txt.substring(0, txt.length() - 1);
            }
            try {
                thread.width = Integer.parseInt(txt);
                if (percent) {
                    thread.width = (thread.width * winSize.width) / 100;
                }
            } catch (Exception exception) {
            }
        }

        // Archive names may be separated by spaces or commas. Blank entries are skipped.
        txt = BeginAnchor.getTokenValue(appletTag, ARCHIVE_ATTR);
        if (txt != null) {
            String[] zips = StringUtil.strtok(txt, ArchiveSeparator);

            for (int i = 0; i < zips.length; i++) {
                String arc = zips[i].trim();
                if (arc.length() > 0) {
                    thread.addArchive(arc);
                }
            }
        }

        try {
            // Registration happens only after the applet instance exists, so a failed load leaves
            // no entry in either list.
            thread.createApplet(code);
				
            // This per-container list is what stopApplets walks. It is kept outside the lock,
            // unlike the context-wide threads list.
            Vector<BrowserApplet> applets = (Vector<BrowserApplet>)w.getData(APPLET_VECTOR_KEY);
            if (applets == null) {
                applets = new Vector<BrowserApplet>();
                w.putData(APPLET_VECTOR_KEY, applets);
            }
            applets.add(thread);
            
            synchronized (lock) {
            	if (threads != null) {
            		threads.add(thread);
            	}
			}
			
            return thread;
        } catch (NoClassDefFoundError err) {
            AppLogger.logException(err);
            return null;
        } catch (ClassNotFoundException ex) {
            AppLogger.logException(ex);
            return null;
        } catch (InstantiationException ex) {
            AppLogger.logException(ex);
            return null;
        } catch (IllegalAccessException ex) {
            AppLogger.logException(ex);
            return null;
        }
    }
    /**
     * Load a URL directly. This would happen when a URL is being loaded and not
     * in the context of an applet.
     *
     * @param url The URL to the window.
     * @param ut The type of the link.
     */
    void load(URL url, LinkType ut) {
        // Queued only. Nothing is loaded until a consumer drains the list through getActions.
        synchronized (lock) {
            AppletLoadAction action = new AppletLoadAction(url, ut);
            actions.add(action);
        }
    }

    /**
     * Load a URL directly. This would happen when a URL is being loaded and in the
     * context of an applet. The target is an existing window, a name of a mapped
     * frame if there were frames or _top.
     *
     * @param w The window to be loaded onto.
     * @param url The URL to the window.
     * @param target The target of the link in the current context.
     */
    void load(URL url, BrowserContainer w, String target) {
        synchronized (lock) {
            AppletLoadAction action = new AppletLoadAction(url, w, target);
            actions.add(action);
        }
    }
    public ECMAWindow getAppletWindow(BrowserApplet applet) {
        try {
            // Any failure, including errors, is logged and reported as null.
            return loader.getInterpreter().lookup(applet.window);
        } catch (Throwable t) {
            AppLogger.logException(t);
            return null;
        }
    }
    /**
     * Given the name passed in, return the applet if one can be found.
     */
    public BrowserApplet getApplet(String name) {
        synchronized (lock) {
            if (threads == null) {
                return null;
            }
            // The first applet in creation order with a matching name wins.
            for (BrowserApplet ba: threads) {
                if (Util.equals(ba.getAppletName(), name)) {
                    return ba;
                }
            }
        }
        return null;
    }

    /**
     * Return all the applets that are active in this viewer context.
     */
    public Enumeration<Applet> getApplets() {
        synchronized (lock) {
            // A snapshot, so the caller can enumerate after the lock is released while applets are
            // added or removed.
            Vector<Applet> v = new Vector<Applet>();
            if (threads == null) {
                return v.elements();
            }
            for (BrowserApplet applet: threads) {
                v.add(applet.getApplet());
            }
            return v.elements();
        }
        
    }
    
    /**
     * LiveConnect allows access to the applet itself.
     */
    public Enumeration<BrowserApplet> getBrowserApplets() {
        synchronized (lock) {
            Vector<BrowserApplet> v = new Vector<BrowserApplet>();
            if (threads == null) {
                return v.elements();
            }
            for (BrowserApplet applet: threads) {
                v.add(applet);
            }
            return v.elements();
        }
        
    }

    /**
     * Remove all applets from the thread list that have been destroyed
     * or stopped.
     */
    void cleanup() {
        synchronized (lock) {
            // The list is null once destroy has run.
            if (threads == null) {
                return;
            }
            Iterator<BrowserApplet> it = threads.iterator();
            while (it.hasNext()) {
                BrowserApplet at = it.next();
                // Stopped applets are destroyed and dropped, and destroyed ones are only dropped.
                // Constructed, initialized and started applets stay.
                switch (at.status) {
                    case BrowserApplet.APPLET_STOPPED:
                        at.appletDestroy();
                        it.remove();
                        break;
    
                    case BrowserApplet.APPLET_DESTROYED:
                        it.remove();
                        break;
    
                    default:
                        break;
                }
            }
        }
    }
    
    protected void finalize() throws Throwable
    {
    	try {
			destroy();
		}finally {
			super.finalize();
		}
    }
    
    public void destroy()
    {
    	Vector<BrowserApplet> list;
        synchronized (lock) {
            // The list is detached under the lock and the lifecycle calls run outside it. A second
            // call finds null and does nothing.
            list = threads;
            threads = null;
        }
    	if( list != null )
    	{
    		//stop all applets first, then destroy them.
    		for (BrowserApplet applet: list) {
				applet.appletStop();
			}
    		for (BrowserApplet applet: list) {
				// Each applet is STOPPED by now, so appletDestroy does not call stop again.
				applet.appletDestroy();
			}
    	}
    }

    /**
     * Return the pending actions and start a new action list. Other processes
     * can still add actions to the new list while these are processed.
     *
     * @return an iterator over the AppletLoadAction objects, empty if there are no new
     * actions. By using a new vector each time this updates through here, the
     * calling process can still access the actions, but at the same time, the
     * lock does not extend over processing.
     */
    public Iterator<AppletLoadAction> getActions() {
        synchronized (lock) {
            // Without pending actions the list is not swapped.
            if (actions.size() == 0) {
                return new EmptyIterator();
            }
            Iterator<AppletLoadAction> ret = actions.iterator();
            // The returned iterator walks the detached list, so later load calls cannot disturb
            // it.
            actions = new Vector<AppletLoadAction>();
            return ret;
        }
    }

    public boolean isEmpty() {
        synchronized (lock) {
            return actions.isEmpty();
        }
    }

    /**
     * Return true if there are any active applets in the list.
     */
    public boolean hasApplets() {
        synchronized (lock) {
            cleanup();
            return threads != null && threads.size() > 0;
        }
    }
    
    /**
     * Expand this applet using the user interface provided by the applet itself. When the applet window
     * is closed, the user links the applet directed somewhere are turned into scripts and the path
     * is visited with them in a new thread.
     */
    public void expandUsingApplet(final BrowserApplet ba, final PathWalker pw, final BrowserItem item) {
        final AppletViewer viewer = ba.viewer;
        // Only applets started with a GUI have a viewer. Otherwise no listener is added.
        if (viewer == null) {
            return;
        }
        viewer.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                actions.size();
                
                final BrowserItem b = new BrowserItem(item);
                
                // The scripts are attached under the key PATHSCRIPT to a new item built from the
                // given one.
                AuxDataVector scripts = new AuxDataVector();
                b.putData("PATHSCRIPT", scripts);
                
                /*
                 * After an applet is closed, there should be no interaction from it, so we have to go with it
                 * as it was given on the client side.
                 */
                
                Iterator<AppletLoadAction> it = ba.context.getActions();
                // The whole context's queue is drained here, so actions from every applet in it
                // are consumed. Only user links become scripts.
                while (it.hasNext()) {
                    AppletLoadAction al = (AppletLoadAction)it.next();
                    LinkType ut = al.getType();
                    if (!(ut instanceof UserLink)) {
                        continue;
                    }
                    String url = al.url.toString();
                    AuxScript script;
                    // With no target, the script is location.href = "url" on the applet's window.
                    // A target that resolves gets the same script on that window. An unknown
                    // target such as "main" gives open("url", "main").
                    if (al.target == null) {
                        script = new AuxScript(ba.window, LOCATION_HREF_PREFIX + "\"" + url + "\"");
                    }
                    else {
                        BrowserContainer win = ba.window.lookup(al.target);
                        if (win == null) {
                            script = new AuxScript(ba.window, OPEN_PREFIX + "\"" + url + "\"" + ", " + "\"" + escapeScriptString(al.target) + "\"" + ")");
                        }
                        else {
                            script = new AuxScript(win, LOCATION_HREF_PREFIX + "\"" + url + "\"");
                        }
                    }
                    scripts.add(script);
                }
                //And off we go.
                if (pw == null) {
                    // Without a walker nothing is visited, and the drained actions are not put
                    // back.
                    AppLogger.firewall("");
                    return;
                }
                // The path is walked on its own thread so window closing does not wait for it. The
                // walker is destroyed afterwards, even when interrupted, so it serves one visit.
                Thread n = new Thread() {
                    public void run() {
                        try {
                            pw.visitPath(b, null, false);
                        } catch (InterruptedException e) {
                        } finally {
                            pw.destroy();
                        }
                    }
                };
                n.start();
            }
        });
    }
    /**
     * Escape a value for use inside a quoted script string literal.
     */
    private static String escapeScriptString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '"' || c == '\'') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == '\u2028' || c == '\u2029') {
                sb.append(c == '\u2028' ? "\\u2028" : "\\u2029");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    /**
     * Stop the applets currently running
     */
    public void stopApplets(BrowserContainer container) {
        // Stops the applets of this container and, recursively, of every child frame. They are not
        // removed, so a later cleanup destroys them.
        Vector<BrowserApplet> applets = (Vector<BrowserApplet>)container.getData(APPLET_VECTOR_KEY);
        if (applets != null) {
            for (BrowserApplet applet : applets) {
                applet.appletStop();
            }
        }
        Enumeration<BrowserFrame> enum1 = container.getChildren();
        while (enum1.hasMoreElements()) {
            BrowserContainer c = enum1.nextElement();
            stopApplets(c);
        }
    }
}
