package com.ellelia.app;

import com.ellelia.api.Hook;
import com.ellelia.api.ScriptingContext;
import com.ellelia.file.BaseFile;
import com.ellelia.gui.Console;
import com.ellelia.gui.LockWatcher;
import com.ellelia.help.HelpCallback;
import com.ellelia.help.OnlineHelp;
import com.ellelia.plugin.PlugIn;
import com.ellelia.plugin.PlugInManager;
import com.ellelia.resource.ImageResource;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.ActionSet;
import com.ellelia.tool.ActionSetManager;
import com.ellelia.tool.Tool;
import com.ellelia.tool.Usable;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.Message;
import com.ellelia.util.MessageCollector;
import com.ellelia.util.MessageStrategy;
import com.ellelia.util.ParaSystem;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The base of the application. There is one current application (see {@link #getApp()}); the
 * static methods named App... reach it from anywhere. The application keeps the features
 * (service objects looked up by class), the actions that script commands run, the busy lock,
 * the exit listeners, the help and the images, and routes messages and logged exceptions.
 * Subclasses supply the name, console, preferences and message display. As a
 * {@link MessageStrategy} it takes the messages that tools post.
 */
public abstract class App implements Branch, MessageStrategy
{
  private static final String NL_COMMAND = "Command";
  private static final String NL_FIREWALL = "Firewall: ";
  private static final String NL_COMMENT = "#";
  private static final String NL_ECHO = "> ";

  /** GUI mode: not yet decided, or a library use with no GUI. */
  public static final int GUI_MODE_NONE = 0;
  /** GUI mode: a command line run, no window. */
  public static final int GUI_MODE_COMMAND_LINE = 1;
  /** GUI mode: the console window is shown. */
  public static final int GUI_MODE_CONSOLE = 2;

  /** The value a command gives back on success. */
  public static final Boolean TRUE = Boolean.TRUE;
  /** The value a command gives back on failure. */
  public static final Boolean FALSE = Boolean.FALSE;

  /** Whether exceptions and firewall messages are logged (the -logex option turns it on). */
  public static boolean loggingExceptions = false;

  /** Whether related tools are kept together in the action sets. */
  private static boolean groupRelatedTools = false;

  private static final AtomicInteger sessionIDs = new AtomicInteger(0);

  /** The current application. */
  private static App theApp = null;

  /** Whether the application runs inside another program. */
  protected boolean isEmbedded = false;

  /** The online help, or null where there is none. */
  protected OnlineHelp help = null;

  /** The lock that holds the application busy, or null while it is idle. */
  protected Lock locked = null;

  /** The actions that script commands and menus run. */
  protected ActionSetManager actions = new ActionSetManager();

  /** The package whose images folder holds the application's images. */
  protected String appPackage = "com/ellelia";

  /** Whether executed script commands are echoed to standard output. */
  protected boolean echoScriptCommands = false;

  private int guiMode = GUI_MODE_NONE;
  private final Vector<Object> features = new Vector<Object>();
  private final Vector<FeatureListener> featureListeners = new Vector<FeatureListener>();
  private final Vector<AppExitListener> exitListeners = new Vector<AppExitListener>();
  private ImageResource images = null;
  private ImageResource imagesNoDefault = null;
  private Transferable clipboard = null;
  private Invoker invoker = null;
  private int transactionDepth = 0;

  /**
   * Creates the application and makes it the current one.
   */
  public App()
  {
    this(true, false);
  }

  /**
   * @param makeCurrent whether this application becomes the current one
   */
  public App(boolean makeCurrent)
  {
    this(makeCurrent, false);
  }

  /**
   * @param makeCurrent whether this application becomes the current one
   * @param embedded whether the application runs inside another program
   */
  public App(boolean makeCurrent, boolean embedded)
  {
    this.isEmbedded = embedded;
    if (makeCurrent)
    {
      setApp(this);
    }
  }

  // ---- what subclasses supply ----

  /** Shows or records the message. */
  public abstract void post(Message message);

  /** The application's name. */
  public abstract String getName();

  /** Drops the application's state. */
  public abstract void clear();

  /** The application's preferences. */
  public abstract Preferences getPreferences();

  /** Where the preferences are stored. */
  public abstract BaseLocation getPreferencesFile();

  /** Gives back a licence taken from a licence server, if any. */
  public abstract void releaseLicenseServerLicense();

  /** The application's icon. */
  public abstract Image getAppIcon();

  /** The main window, or null where there is none. */
  public abstract Console getConsole();

  // ---- the current application ----

  public static App getApp()
  {
    return theApp;
  }

  /**
   * Makes the given application the current one; null clears it.
   */
  public static void setApp(App app)
  {
    theApp = app;
  }

  public static String getAppName()
  {
    App app = theApp;
    return app == null ? null : app.getName();
  }

  public static Console getAppConsole()
  {
    App app = theApp;
    return app == null ? null : app.getConsole();
  }

  /**
   * Returns true when the current application shows its console.
   */
  public static boolean showAppConsole()
  {
    App app = theApp;
    return app != null && app.showConsole();
  }

  /**
   * Returns the top scripting context of the current application.
   */
  public static ScriptingContext getAppContext()
  {
    App app = theApp;
    return app == null ? null : app.getContext();
  }

  /**
   * The scripting context at the top of the context chain. An application without scripting
   * variables has none (null); subclasses that keep one return it.
   */
  public ScriptingContext getContext()
  {
    return null;
  }

  public Branch getParentBranch()
  {
    return null;
  }

  /**
   * Returns the branch that objects created without a parent hang under. The application
   * itself, unless a subclass provides another.
   */
  public Branch provideParentBranch()
  {
    return this;
  }

  // ---- install folders ----

  /**
   * The installation folder, ending with a separator.
   */
  public static String getInstallRoot()
  {
    return ParaSystem.getInstallRoot();
  }

  /**
   * The application's home folder, ending with a separator. By default the installation folder.
   */
  public String getHome()
  {
    return getInstallRoot();
  }

  public String getAppPackage()
  {
    return appPackage;
  }

  /**
   * The home folder as a base location, against which relative locations resolve when nothing
   * closer gives one.
   */
  public BaseLocation getBaseLocation()
  {
    return new BaseFile(new File(getHome()));
  }

  /**
   * Finds one of the application's files by its path relative to the home folder: the file in
   * the home folder where it exists, else the resource of that path in the application's
   * package.
   * @return a File, a URL, or null when there is neither
   */
  public Object getFile(String name)
  {
    File file = new File(getHome(), name);
    if (file.exists())
      return file;
    String path = name.replace(File.separatorChar, '/');
    return getClass().getResource("/" + appPackage + (path.startsWith("/") ? "" : "/") + path);
  }

  /**
   * Whether the application as a whole counts as licensed, whatever the password says. It never
   * does: every licence decision goes through the password and the licence validator.
   */
  public boolean isValid()
  {
    return false;
  }

  public boolean isEmbedded()
  {
    return isEmbedded;
  }

  // ---- GUI mode ----

  /**
   * Sets the GUI mode: {@link #GUI_MODE_NONE}, {@link #GUI_MODE_COMMAND_LINE} or
   * {@link #GUI_MODE_CONSOLE}.
   */
  public void setGUIMode(int mode)
  {
    guiMode = mode;
  }

  public int getGUIMode()
  {
    return guiMode;
  }

  /**
   * Returns true when the application shows its console window.
   */
  public boolean showConsole()
  {
    return guiMode == GUI_MODE_CONSOLE;
  }

  /**
   * Returns true when the user can be asked through a window: the console is shown, or the
   * application runs inside another program's GUI.
   */
  public boolean hasUI()
  {
    return showConsole() || (isEmbedded && guiMode != GUI_MODE_COMMAND_LINE);
  }

  /**
   * Uses the system look and feel.
   */
  public static void setupGUIDefaults()
  {
    try
    {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e)
    {
      logException(e);
    }
  }

  /**
   * Uses the Motif look and feel, or the defaults where it is not available.
   */
  public static void setMotifLookAndFeel()
  {
    final String NL_MOTIF = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
    try
    {
      UIManager.setLookAndFeel(NL_MOTIF);
    }
    catch (Exception e)
    {
      setupGUIDefaults();
    }
  }

  /**
   * Centers the window on the console when it is shown, otherwise on the screen.
   */
  public static void centerDialog(Window dialog)
  {
    if (dialog == null)
      return;
    Console console = getAppConsole();
    Rectangle bounds;
    if (console != null && console.isShowing())
    {
      bounds = console.getBounds();
    }
    else
    {
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      bounds = new Rectangle(0, 0, screen.width, screen.height);
    }
    Dimension size = dialog.getSize();
    int x = bounds.x + (bounds.width - size.width) / 2;
    int y = bounds.y + (bounds.height - size.height) / 2;
    dialog.setLocation(Math.max(0, x), Math.max(0, y));
  }

  // ---- features ----

  /**
   * Adds a feature and tells the feature listeners.
   */
  public void addFeature(Object feature)
  {
    if (feature == null)
      return;
    features.add(feature);
    for (FeatureListener l : new ArrayList<FeatureListener>(featureListeners))
      l.addedFeature(feature);
  }

  /**
   * Removes a feature and tells the feature listeners.
   */
  public void removeFeature(Object feature)
  {
    if (features.remove(feature))
    {
      for (FeatureListener l : new ArrayList<FeatureListener>(featureListeners))
        l.removedFeature(feature);
    }
  }

  /**
   * Returns the first feature that is an instance of the class, or null.
   */
  public Object getFeature(Class<?> featureClass)
  {
    synchronized (features)
    {
      for (Object feature : features)
      {
        if (featureClass.isInstance(feature))
          return feature;
      }
    }
    return null;
  }

  /**
   * Returns the first feature that is an instance of the named class, or null.
   */
  public Object getFeature(String className)
  {
    synchronized (features)
    {
      for (Object feature : features)
      {
        for (Class<?> c = feature.getClass(); c != null; c = c.getSuperclass())
        {
          if (c.getName().equals(className) || implementsNamed(c, className))
            return feature;
        }
      }
    }
    return null;
  }

  private static boolean implementsNamed(Class<?> c, String name)
  {
    for (Class<?> i : c.getInterfaces())
    {
      if (i.getName().equals(name) || implementsNamed(i, name))
        return true;
    }
    return false;
  }

  /**
   * Iterates over a copy of the features.
   */
  public Iterator<Object> getFeatures()
  {
    return new ArrayList<Object>(features).iterator();
  }

  public void addFeatureListener(FeatureListener l)
  {
    if (!featureListeners.contains(l))
      featureListeners.add(l);
  }

  public void removeFeatureListener(FeatureListener l)
  {
    featureListeners.remove(l);
  }

  @SuppressWarnings("unchecked")
  public static <T> T getAppFeature(Class<T> featureClass)
  {
    App app = theApp;
    return app == null ? null : (T)app.getFeature(featureClass);
  }

  public static Object getAppFeature(String className)
  {
    App app = theApp;
    return app == null ? null : app.getFeature(className);
  }

  public static void addAppFeature(Object feature)
  {
    App app = theApp;
    if (app != null)
      app.addFeature(feature);
  }

  public static void removeAppFeature(Object feature)
  {
    App app = theApp;
    if (app != null)
      app.removeFeature(feature);
  }

  public static void addAppFeatureListener(FeatureListener l)
  {
    App app = theApp;
    if (app != null)
      app.addFeatureListener(l);
  }

  // ---- plug-ins and tools ----

  /**
   * The plug-in manager, or null for an application without plug-ins.
   */
  public PlugInManager getPlugInManager()
  {
    return null;
  }

  public static PlugInManager getAppPlugInManager()
  {
    App app = theApp;
    return app == null ? null : app.getPlugInManager();
  }

  /**
   * Returns the loaded plug-in of the given class, or null.
   */
  public static PlugIn getAppPlugIn(Class<?> plugInClass)
  {
    PlugInManager manager = getAppPlugInManager();
    return manager == null ? null : manager.findPlugIn(plugInClass);
  }

  /**
   * Returns the loaded plug-in whose class has the given name, or null.
   */
  public static PlugIn getAppPlugIn(String className)
  {
    PlugInManager manager = getAppPlugInManager();
    return manager == null ? null : manager.findPlugIn(className);
  }

  /**
   * The application's tools. An application without tools has none.
   */
  public Iterator<Tool> getTools()
  {
    return Collections.<Tool>emptyList().iterator();
  }

  /**
   * Returns the first tool that is an instance of the class, or null.
   */
  public Tool lookupTool(Class<?> toolClass)
  {
    for (Iterator<Tool> it = getTools(); it.hasNext(); )
    {
      Tool tool = it.next();
      if (toolClass.isInstance(tool))
        return tool;
    }
    return null;
  }

  /**
   * Loads a class by name, through the context class loader (which sees the plug-ins) and else
   * through the loader of this class.
   */
  public static Class<?> lookupClass(String name) throws ClassNotFoundException
  {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader != null)
    {
      try
      {
        return Class.forName(name, true, loader);
      }
      catch (ClassNotFoundException e)
      {
        // tried below
      }
    }
    return Class.forName(name);
  }

  /**
   * A named hook of the application, or null. An application keeps no hooks unless a subclass
   * does.
   */
  public Hook getHook(String name)
  {
    return null;
  }

  public static Hook getAppHook(String name)
  {
    App app = theApp;
    return app == null ? null : app.getHook(name);
  }

  /**
   * The objects the user has selected, or null. By default the console's selection.
   */
  public Usable getSelectedUsable()
  {
    Console console = getConsole();
    return console == null ? null : console.getSelectedUsable();
  }

  public static boolean groupRelatedTools()
  {
    return groupRelatedTools;
  }

  public static void groupRelatedTools(boolean group)
  {
    groupRelatedTools = group;
  }

  /**
   * Refreshes the references to named objects in the current application, when it keeps them.
   */
  public static void refreshAppNamedObjects()
  {
    App app = theApp;
    if (app instanceof NamedObjectHandler)
      ((NamedObjectHandler)app).refreshNamedObjects();
  }

  /**
   * Starts a group of changes; named objects are not refreshed until it ends.
   */
  public synchronized void beginTransaction()
  {
    transactionDepth++;
  }

  /**
   * Ends a group of changes; after the outermost one the named objects are refreshed.
   */
  public void endTransaction()
  {
    boolean refresh;
    synchronized (this)
    {
      if (transactionDepth > 0)
        transactionDepth--;
      refresh = transactionDepth == 0;
    }
    if (refresh && this instanceof NamedObjectHandler)
      ((NamedObjectHandler)this).refreshNamedObjects();
  }

  public synchronized boolean inTransaction()
  {
    return transactionDepth > 0;
  }

  /**
   * A new number identifying an editing session, unique within this run.
   */
  public static int createSessionID()
  {
    return sessionIDs.incrementAndGet();
  }

  // ---- application data and clipboard ----

  /**
   * Stores a value the application keeps for its components. The base application keeps none
   * and returns false; subclasses accept the keys they know.
   */
  public boolean putAppData(String key, Object value)
  {
    return false;
  }

  public Transferable getClipboard()
  {
    return clipboard;
  }

  public void setClipboard(Transferable contents)
  {
    clipboard = contents;
  }

  // ---- undo ----

  /**
   * The invoker that runs undoable commands. By default one that keeps nothing.
   */
  public synchronized Invoker getInvoker()
  {
    if (invoker == null)
      invoker = new NullInvoker();
    return invoker;
  }

  public void doCommand(AppCommand command)
  {
    getInvoker().doCommand(command);
  }

  // ---- busy lock ----

  /**
   * Holds the application busy with the given lock. A second lock while one is held is logged
   * and ignored.
   */
  public void lock(Lock theLock)
  {
    synchronized (this)
    {
      if (locked == null)
      {
        locked = theLock;
        return;
      }
    }
    firewall("Double locking: " + locked + " and " + theLock);
  }

  /**
   * Frees the application.
   */
  public synchronized void unlock()
  {
    locked = null;
  }

  public synchronized boolean isLocked()
  {
    return locked != null;
  }

  /**
   * The watcher that shows the progress of a job holding the lock. An application without a
   * console shows none (null); subclasses with a console return their own.
   */
  public LockWatcher getLockWatcher(String name)
  {
    return null;
  }

  public synchronized Lock getLock()
  {
    return locked;
  }

  public static boolean isAppLocked()
  {
    App app = theApp;
    return app != null && app.isLocked();
  }

  // ---- exit ----

  public void addExitListener(AppExitListener l)
  {
    if (!exitListeners.contains(l))
      exitListeners.add(l);
  }

  public void removeExitListener(AppExitListener l)
  {
    exitListeners.remove(l);
  }

  public static void addAppExitListener(AppExitListener l)
  {
    App app = theApp;
    if (app != null)
      app.addExitListener(l);
  }

  public static void removeAppExitListener(AppExitListener l)
  {
    App app = theApp;
    if (app != null)
      app.removeExitListener(l);
  }

  /**
   * Exits the application once every exit listener agrees: tells each listener, gives back a
   * licence-server licence and ends the program. An embedded application does not end the
   * program.
   */
  public void exit()
  {
    List<AppExitListener> listeners = new ArrayList<AppExitListener>(exitListeners);
    for (AppExitListener l : listeners)
    {
      if (!l.isReadyToExit())
        return;
    }
    for (AppExitListener l : listeners)
    {
      try
      {
        l.appExiting();
      }
      catch (RuntimeException e)
      {
        logException(e);
      }
    }
    releaseLicenseServerLicense();
    if (!isEmbedded)
      System.exit(0);
  }

  // ---- images ----

  public synchronized ImageResource getImageResource()
  {
    if (images == null)
    {
      images = new ImageResource();
      images.setApp(this);
    }
    return images;
  }

  /**
   * The named icon, or the "unknown" icon where there is none.
   */
  public Icon getIcon(String name)
  {
    return getIcon(name, true);
  }

  /**
   * The named icon.
   * @param useDefault whether the "unknown" icon stands in for a missing one (else null)
   */
  public Icon getIcon(String name, boolean useDefault)
  {
    if (name == null)
      return null;
    ImageResource resource;
    if (useDefault)
    {
      resource = getImageResource();
    }
    else
    {
      synchronized (this)
      {
        if (imagesNoDefault == null)
        {
          imagesNoDefault = new ImageResource();
          imagesNoDefault.setApp(this);
          imagesNoDefault.setDefault(false);
        }
        resource = imagesNoDefault;
      }
    }
    Object icon = resource.handleGetObject(name);
    return icon instanceof Icon ? (Icon)icon : null;
  }

  /**
   * The application's icons in the sizes it has; by default just {@link #getAppIcon()}.
   */
  public List<? extends Image> getAppIcons()
  {
    Image icon = getAppIcon();
    List<Image> ret = new ArrayList<Image>();
    if (icon != null)
      ret.add(icon);
    return ret;
  }

  public static Icon getAppIcon(String name)
  {
    App app = theApp;
    return app == null ? null : app.getIcon(name);
  }

  public static Icon getAppIcon(String name, boolean useDefault)
  {
    App app = theApp;
    return app == null ? null : app.getIcon(name, useDefault);
  }

  // ---- help ----

  public static void setHelp(JComponent c, String id)
  {
    App app = theApp;
    if (app != null && app.help != null && c != null)
      app.help.setHelp(c, id);
  }

  public static void setHelp(JComponent c, HelpCallback callback)
  {
    App app = theApp;
    if (app != null && app.help != null && c != null)
      app.help.setHelp(c, callback);
  }

  /**
   * Ties the dialog or window's root pane to the help topic.
   */
  public static void enableHelp(JRootPane pane, String id)
  {
    setHelp(pane, id);
  }

  public OnlineHelp getHelp()
  {
    return help;
  }

  public static void showHelp(String id)
  {
    App app = theApp;
    if (app != null && app.help != null)
      app.help.show(id);
  }

  // ---- messages and logging ----

  public static void showMessage(String msg)
  {
    showMessage(msg, JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Shows the message to the user.
   * @param type a JOptionPane message type
   */
  public static void showMessage(String msg, int type)
  {
    showMessage(msg, type, false);
  }

  /**
   * Shows the message to the user; with useEventQueue, it is posted later on the Swing thread.
   * Without an application the message goes to standard output.
   */
  public static void showMessage(String msg, int type, boolean useEventQueue)
  {
    final App app = theApp;
    if (app == null)
    {
      System.out.println(msg);
      return;
    }
    final Message m = new PopupMessage(msg, type);
    if (useEventQueue)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          app.post(m);
        }
      });
    }
    else
    {
      app.post(m);
    }
  }

  /**
   * Logs an exception, when exceptions are logged.
   */
  public static void logException(Throwable e)
  {
    App app = theApp;
    if (app != null)
      app._logException(e);
    else if (loggingExceptions)
      e.printStackTrace();
  }

  /**
   * Logs a message about a state that should not occur, when exceptions are logged.
   */
  public static void firewall(String str)
  {
    App app = theApp;
    if (app != null)
    {
      app._firewall(str);
    }
    else if (loggingExceptions)
    {
      System.err.println(NL_FIREWALL + str);
      new Exception().printStackTrace();
    }
  }

  /**
   * Logs the message only the first time it reaches the collector: it is posted to the
   * collector, which keeps each distinct message once, and logged (with the exception, if any)
   * only when the collector did not have it yet. Without a collector it is always logged.
   */
  public static void logUniqueMessage(MessageCollector collector, String mesg, Throwable ex)
  {
    boolean first = true;
    if (collector != null)
    {
      Message m = new TextMessage(mesg);
      synchronized (collector)
      {
        first = !collector.getMessages().contains(m);
        collector.post(m);
      }
    }
    if (first)
    {
      if (ex != null)
        logException(ex);
      else
        firewall(mesg);
    }
  }

  /** A message that is equal to any other with the same text. */
  private static final class TextMessage extends Message
  {
    private final String text;

    TextMessage(String text)
    {
      this.text = String.valueOf(text);
    }

    public Object lookup(String key)
    {
      final String NL_BODY = "body";
      return NL_BODY.equals(key) ? text : null;
    }

    public boolean equals(Object o)
    {
      return o instanceof TextMessage && ((TextMessage)o).text.equals(text);
    }

    public int hashCode()
    {
      return text.hashCode();
    }

    public String toString()
    {
      return text;
    }
  }

  /**
   * Writes the exception's trace to standard error.
   */
  protected void _logException(Throwable e)
  {
    if (loggingExceptions)
      e.printStackTrace();
  }

  /**
   * Writes the message with the caller's trace to standard error.
   */
  protected void _firewall(String str)
  {
    if (loggingExceptions)
    {
      System.err.println(NL_FIREWALL + str);
      new Exception().printStackTrace();
    }
  }

  /**
   * Records that the file was written, in the message log.
   */
  public static void logFile(File file)
  {
    App app = theApp;
    if (app != null && file != null)
      app.post(new FileMessage(file));
  }

  /** A message naming a written file; it is logged, never popped up. */
  private static final class FileMessage extends Message
  {
    private final File file;

    FileMessage(File file)
    {
      this.file = file;
    }

    public Object lookup(String key)
    {
      final String NL_BODY = "body";
      return NL_BODY.equals(key) ? file.getPath() : null;
    }
  }

  /**
   * Prints the Java, system and memory information.
   */
  public static void dumpSysInfo(PrintStream out)
  {
    Map<String, String> props = new TreeMap<String, String>();
    for (String key : System.getProperties().stringPropertyNames())
      props.put(key, System.getProperty(key));
    for (Map.Entry<String, String> e : props.entrySet())
      out.println(e.getKey() + "=" + e.getValue());
    Runtime rt = Runtime.getRuntime();
    out.println("processors=" + rt.availableProcessors());
    out.println("memory.max=" + rt.maxMemory());
    out.println("memory.total=" + rt.totalMemory());
    out.println("memory.free=" + rt.freeMemory());
  }

  // ---- actions and script commands ----

  public void addAction(ActionKey key, Action action)
  {
    actions.addAction(key, action);
  }

  public void removeAction(ActionKey key, Action action)
  {
    actions.removeAction(key, action);
  }

  /**
   * Removes every action filed under the key.
   */
  public void removeActions(ActionKey key)
  {
    actions.removeActionSet(key);
  }

  public ActionSetManager getActions()
  {
    return actions;
  }

  /**
   * Returns the action whose command (its "Command" value) is the given name, ignoring case, or
   * null.
   */
  public Action lookupAction(String name)
  {
    if (name == null)
      return null;
    for (Iterator<ActionSet> it = actions.getActionSets(); it.hasNext(); )
    {
      ActionSet set = it.next();
      for (int i = 0; i < set.size(); i++)
      {
        Action a = set.elementAt(i);
        Object command = a.getValue(NL_COMMAND);
        if (command != null && name.equalsIgnoreCase(command.toString()))
          return a;
      }
    }
    return null;
  }

  /**
   * Prints the script commands, sorted.
   * @param withNames whether each command's display name follows it
   */
  public void dumpActions(PrintStream out, boolean withNames)
  {
    Map<String, String> commands = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    for (Iterator<ActionSet> it = actions.getActionSets(); it.hasNext(); )
    {
      ActionSet set = it.next();
      for (int i = 0; i < set.size(); i++)
      {
        Action a = set.elementAt(i);
        Object command = a.getValue(NL_COMMAND);
        if (command != null)
        {
          Object name = a.getValue(Action.NAME);
          commands.put(command.toString(), name == null ? "" : name.toString());
        }
      }
    }
    for (Map.Entry<String, String> e : commands.entrySet())
    {
      if (withNames && e.getValue().length() > 0)
        out.println("  " + e.getKey() + " - " + e.getValue());
      else
        out.println("  " + e.getKey());
    }
  }

  /**
   * Runs one script command: its first word names the action, the rest are its arguments.
   * Empty lines and lines starting with # do nothing.
   * @return false when the command is unknown or was aborted
   */
  public boolean execute(String cmd)
  {
    if (cmd == null)
      return true;
    String line = cmd.trim();
    if (line.length() == 0 || line.startsWith(NL_COMMENT))
      return true;
    if (echoScriptCommands)
      System.out.println(NL_ECHO + line);
    int space = 0;
    while (space < line.length() && !Character.isWhitespace(line.charAt(space)))
      space++;
    String command = line.substring(0, space);
    String args = line.substring(space).trim();
    Action action = lookupAction(command);
    if (action == null)
    {
      showMessage(AppConstants.get("unknown.command", command));
      return false;
    }
    ScriptEvent event = new ScriptEvent(this, command, args);
    try
    {
      action.actionPerformed(event);
    }
    catch (RuntimeException e)
    {
      logException(e);
      event.abort(e.toString());
    }
    if (event.aborted())
    {
      if (event.getAbortMessage() != null)
        showMessage(event.getAbortMessage());
      return false;
    }
    return true;
  }

  /**
   * Runs the script file line by line, stopping at the first command that fails.
   * @return null on success, else the reason it failed
   */
  public String executeFile(File file)
  {
    BufferedReader in = null;
    try
    {
      in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
      String line;
      int lineNo = 0;
      while ((line = in.readLine()) != null)
      {
        lineNo++;
        if (!execute(line))
          return AppConstants.get("script.failed.at.line", Integer.toString(lineNo), line.trim());
      }
      return null;
    }
    catch (IOException e)
    {
      return e.getMessage() != null ? e.getMessage() : e.toString();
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
          // nothing more to do
        }
      }
    }
  }
}
