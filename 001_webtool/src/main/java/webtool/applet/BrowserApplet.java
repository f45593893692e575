package webtool.applet;

import com.ellelia.net.URLConnectionHandle;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ImageIcon;

import webtool.app.WebtoolConstants;
import webtool.browser.BrowserContainer;
import webtool.ecmascript.interpret.ECMAWindow;
import webtool.site.SiteUtil;

/**
 * Maintain information about an applet loaded by the BrowserLoader and
 * provide an applet context for the applet to run in.
 */
public class BrowserApplet extends Thread implements AppletContext, AppletStub {
    /**
     * Applet lifecycle constant
     */
    static final int APPLET_CONSTRUCTED = 0;
    /**
     * Applet lifecycle constant
     */
    static final int APPLET_INITIALIZED = 1;
    /**
     * Applet lifecycle constant
     */
    static final int APPLET_STARTED = 2;
    /**
     * Applet lifecycle constant
     */
    static final int APPLET_STOPPED = 3;
    /**
     * Applet lifecycle constant
     */
    static final int APPLET_DESTROYED = 4;
    
    private final static String DOT_CLASS = ".class";
    private final static String SLASH_CLASS = "/class";
    
    private final static String CLASS_CHAR = "c";
    
    AppletViewer viewer = null;
    /**
     * The class loader for this applet
     */
    AppletClassLoader loader;
    /**
     * The container that applet was loaded in
     */
    BrowserContainer window;
    /**
     * The instance of the applet
     */
    Applet applet;
    /**
     * The parameters for the applet
     */
    Map params = new HashMap();
    /**
     * The applet name
     */
    String appletName = null;
    /**
     * The applet width
     */
    int width = 100;
    /**
     * The applet height
     */
    int height = 100;
    /**
     * The lifecycle state of the applet
     */
    int status = APPLET_CONSTRUCTED;
    
    /**
     * Maintain the streams in a hashtable
     * @see getStream setStream
     */
    Hashtable streams;

    /**
     * True if LiveConnect is enabled or disabled for this applet.
     */
    boolean liveConnect = false;
    /**
     * The context this applet is in
     */
    BrowserAppletContext context;
    /**
     * The codebase document
     */
    URL codebase;
    /**
     * The document base
     */
    URL docbase;
    
    /**
     * Set up the applet to be created. Create the class loader that
     * will be used for this applet.
     */
    BrowserApplet(BrowserAppletContext context, BrowserContainer window, boolean liveConnect) {
        this.context = context;
        this.window = window;
        this.liveConnect = liveConnect;
        loader = new AppletClassLoader(this);
    }

    /**
     * Add an archive that contains resources used by this applet
     */
    void addArchive(String archive) {
        loader.addArchive(archive);
    }
    
    /**
     * Create an instance of the applet to be used.
     */
    void createApplet(String appletClassName)
    throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        appletClassName = formatAppletClassName(appletClassName);
        // A name set earlier through setAppletName wins. Otherwise getApplet(String) finds this
        // applet by its formatted class name.
        if (appletName == null) {
            appletName = appletClassName;
        }
        
        Class appletClass = loader.loadClass(appletClassName);
        
        // Checked before newInstance, so a class that is not an applet is never instantiated.
        if (!java.applet.Applet.class.isAssignableFrom(appletClass)) {
            Object[] msgArgs = new Object[1];
            msgArgs[0] = appletClass.toString();
            throw new InstantiationException(WebtoolConstants.get("bad.class.compound",msgArgs));
        }
        applet = (Applet)appletClass.newInstance();
        // From here on the applet's getParameter, getCodeBase and getAppletContext calls land on
        // this object.
        applet.setStub(this);
    }
    
    /**
     * Format the specified applet class name
     * 
     * @param appletClassName
     * @return Returns formatted stirng, Eg. if appletClassName == org.company.HelloWorldApplet.class, 
     *         then will return org/company/HelloWorldApplet.class . 
     */
    public static String formatAppletClassName(String appletClassName)
    {
        // Worked cases: "org.company.Hello.class" becomes "org/company/Hello.class"; "a/b/Hello"
        // and "Hello" gain ".class"; "Hello/class" becomes "Hello.class". A dotted name without a
        // class suffix, such as "org.company.Hello", or any other extension is returned unchanged.
        // A null name throws.
        int indexLastExt = appletClassName.lastIndexOf(".");
        int indexLastSlash = appletClassName.lastIndexOf("/");
        
        // Is this a good class file name? We don't support resources (.properties etc)
        if( indexLastSlash < indexLastExt )
        {
            String extStr = appletClassName.substring(indexLastExt);
            if( !extStr.equalsIgnoreCase(DOT_CLASS) )
            {
                return appletClassName;
            }
        }
        
        String endStr = null;
        if( StringUtil.endsWithIgnoreCase(appletClassName, SLASH_CLASS) || 
            StringUtil.endsWithIgnoreCase(appletClassName, DOT_CLASS) )
        {
            // The last 'c' is the first letter of the class suffix, since "lass" holds none. The
            // suffix keeps its original case, so "Hello.CLASS" ends in ".CLASS".
            int lastIndex = appletClassName.toLowerCase().lastIndexOf(CLASS_CHAR);
            endStr = "." + appletClassName.substring(lastIndex);
            
            // lastIndex - 1 also drops the '.' or '/' in front of the suffix.
            appletClassName = appletClassName.substring(0, lastIndex - 1);
        }
        else
        {
            endStr = DOT_CLASS;
        }

        // Only the name part is converted here. The suffix is appended afterwards so that its dot
        // survives.
        appletClassName = appletClassName.replace('.', '/');
        
        appletClassName += endStr;
        
        return appletClassName;
    }

    /**
     * Add a parameter for the applet.
     * 
     * @param name The name of the parameter.
     * @param value The value of the parameter.
     */
    public void addParam(String name, String value) {
        // Keys are stored lower-case and getParameter lower-cases its argument too, so lookups
        // ignore case. A null name throws.
        params.put(name.toLowerCase(), value);
    }

    /**
     * Call init on the applet. All parameters must be setup by the time this
     * is called. The applet must exist and be instantiated before this is called.
     */
    public boolean appletInit() {
        try {
            // Set before init, so the state reads initialized even when init throws and false is
            // returned.
            status = APPLET_INITIALIZED;
            applet.init();
            return true;
        }
        catch (Exception exception) {
            AppLogger.logException(exception);
            return false;
        }
    }

    /**
     * Start the applet running. This is called when the applet is run in the
     * thread for this instance.
     */
    public void run() {
        // Runs on this thread once startApplet calls start(). Exceptions from the applet's start
        // are not caught here.
        status = APPLET_STARTED;
        applet.start();
    }

    /**
     * Stop the applet by calling its stop method.
     */
    public void appletStop() {
        try {
            status = APPLET_STOPPED;
            applet.stop();
        }
        catch (Exception exception) {
            AppLogger.logException(exception);
        }
        // The STOPPED state set above is what lets cleanup destroy this applet later.
        interrupt();
    }

    /**
     * Call the destroy method for the applet.
     */
    public void appletDestroy() {
        try {
            // A running applet is stopped before destroy. An applet that is already stopped or
            // never started goes straight to destroy.
            if (status == APPLET_STARTED) {
                try {
                    status = APPLET_STOPPED;
                    applet.stop();
                }
                catch (Exception exception) {
                    AppLogger.logException(exception);
                }
            }
            status = APPLET_DESTROYED;
            applet.destroy();
        }
        catch (Exception exception) {
            AppLogger.logException(exception);
        }
        if (viewer != null) {
            try {
                viewer.dispose();
            } finally {
                viewer = null;
            }
        }
    }

    /**
     * Resize the applet. This only records the new size.
     *
     * @param width The new width for the applet.
     * @param height The new height for the applet.
     */
    public void appletResize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Called if the applet is running in a web client context.
     */
    public AppletContext getAppletContext() {
        return this;
    }

    /**
     * Get the URL to the codebase for this applet
     */
    public URL getCodeBase() {
        return codebase;
    }

    /**
     * Get the document base for this applet
     */
    public URL getDocumentBase() {
        return docbase;
    }

    /**
     * Get the specified parameter. This looks at the parameter
     * specified in the parameter array.
     * @param name The name to look for.
     */
    public String getParameter(String name) {
        return (String)params.get(name.toLowerCase());
    }

    /**
     * Always return true. This is called by Applet.isActive.
     */
    public boolean isActive() {
        return true;
    }

    /**
     * Get the constructed applet.
     */
    public Applet getApplet() {
        return applet;
    }

    /**
     * Set the tag specified name of the applet
     */
    public void setAppletName(String appletName) {
        this.appletName = appletName;
    }

    /**
     * Return the specified name case-sensitively or null if not specified
     */
    public String getAppletName() {
        return appletName;
    }

    /**
     * Get another applet within this context. Given the name passed in, return
     * the applet with the specified name or null if it is not found.
     *
     * @param name The name of the applet to find. This is the name of the tag
     * which may be null.
     */
    public Applet getApplet(String name) {
        BrowserApplet ba = context.getApplet(name);
        if (ba != null) {
            return ba.getApplet();
        }
        return null;
    }

   /**
    * Get an enumeration of applets within this viewer context.
    */
    public Enumeration getApplets() {
        return context.getApplets();
    }

    /**
     * Return an audio clip to be used from the specified location.
     *
     * @param url The URL to get the audio data from.
     */
    public AudioClip getAudioClip(URL url) {
        BrowserAudioClip clip = new BrowserAudioClip(context.loader, url);
        return clip;
    }

    /**
     * Return an image object that can be displayed in an applet.
     *
     * Check if the data for this URL is contained in the applet's
     * archives. If it is, return that image, otherwise,
     * use the url connection to get the image.
     *
     * @param url The to the image location. This will be
     * a relatively specified URL usually but it goes wherever
     * it needs to.
     */
    public Image getImage(URL url) {
        // Archive contents take precedence over the network. On a read failure null is returned
        // and the error is only logged.
        byte[] imageData = loader.getArchiveData(url);
        if (imageData != null) {
            ImageIcon icon = new ImageIcon(imageData);
            return icon.getImage();
        }
        try {
            URLConnectionHandle handle = SiteUtil.openConnection(context.loader, context.loader, url);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream in = handle.getInputStream();
            try {
                byte[] data = new byte[1024];
                int len;
                while ((len = in.read(data)) != -1) {
                    baos.write(data,0, len);
                }
            }
            finally {
                try {
                    in.close();
                }
                catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
            ImageIcon icon = new ImageIcon(baos.toByteArray());
            return icon.getImage();
        }
        catch (InterruptedException e) {
            AppLogger.logException(e);
        }
        catch (IOException e) {
            AppLogger.logException(e);
        }
        return null;
    }

    /**
     * Show the specified document
     *
     * @param url The URL to load.
     */
    public void showDocument(URL url) {
        context.load(url, window, null);
    }

    /**
     * Show a document at the specified location.
     *
     * @param url The URL to load.
     * @param target The name of the frame to replace.
     */
    public void showDocument(URL  url, String target) {
        context.load(url, window, target);
    }

    /**
     * Show the status. Not doing anything. If you care, you
     * will need to implement the status display.
     */
    public void showStatus(String status) {
    }

    public void click(int x, int y) {
        // Replays one full click through the AWT 1.0 callbacks: enter, down, up, exit. All four
        // use the same point and one shared event of id 0.
        Event event = new Event(applet,0,null);
        applet.mouseEnter(event,x,y);
        applet.mouseDown(event,x,y);
        applet.mouseUp(event,x,y);
        applet.mouseExit(event,x,y);
    }

    /**
     * Set the codebase URL. Setting it here makes it not need to be reset in two
     * separate locations, viewer and loader.
     */
    void setCodeBase(URL url) {
        codebase = url;
    }

    /**
     * Set the document base URL. Setting it here makes it not need to be reset in two
     * separate locations, viewer and loader.
     */
    void setDocBase(URL url) {
        docbase = url;
    }

    /**
     * Get the document base that was set.
     */
    URL getDocBase() {
        return docbase;
    }
    
    public void setStream(String key, InputStream stream) {
        // The table is created on first use. Hashtable rejects null keys and values.
        if (streams == null) {
            streams = new Hashtable();
        }
        streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        if (streams == null) {
            return null;
        }
        return (InputStream)streams.get(key);
    }

    public Iterator getStreamKeys() {
        // Returns null, not an empty iterator, when no stream was ever set.
        if (streams == null) {
            return null;
        }
        return streams.keySet().iterator();
    }
    
    public void startApplet(boolean gui ) {
        // In GUI mode a viewer is created and init is not called here. Otherwise init runs
        // synchronously on the caller before the applet thread starts.
        if (gui) {
            viewer = new AppletViewer(this);
            start();
        }
        else {
            appletInit();
            start();
        }
    }
    
    /**
     * If this applet is in Live Connect mode, then this allows
     * one way to script it.
     */
    public ECMAWindow getWindow() {
        return context.getAppletWindow(this);
    }
}
