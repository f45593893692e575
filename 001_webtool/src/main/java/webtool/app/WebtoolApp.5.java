package webtool.app;
import com.ellelia.api.UserMethodException;
import com.ellelia.app.App;
import com.ellelia.app.AttributeProvider;
import com.ellelia.app.NamedObjectHandler;
import com.ellelia.app.PopupMessage;
import com.ellelia.data.DataSourceNameChangeListener;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileOpener;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.net.FTPEchoFactory;
import com.ellelia.plugin.PlugInManager;
import com.ellelia.scripting.DefaultHook;
import com.ellelia.swing.SwingWorker;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.CancelException;
import com.ellelia.util.Message;
import com.ellelia.util.MessageStrategy;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.StickyDirectoryManager;
import com.ellelia.util.URLConnectionTwig;
import com.ellelia.util.ValidFeaturesDiscriminator;

import java.awt.AWTEventMulticaster;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import org.xml.sax.EntityResolver;
import webtool.app.update.Version;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorView;
import webtool.errview.OpenReportProgress;
import webtool.gui.WebtoolConsole;
import webtool.help.HelpFile;
import webtool.project.ProjectCloseListener;
import webtool.project.ProjectContext;
import webtool.project.ProjectOpenListener;
import webtool.project.WebProject;
import webtool.site.AuxData;
import webtool.site.SiteContext;
import webtool.site.StaticItem;
import webtool.site.WebDirectoryCache;
import webtool.site.WebSite;
import webtool.site.WebSiteLoader;
import webtool.tfm.TempFile;
import webtool.tfm.TempFileManager;
import webtool.xml.IdentifierMapProvider;

public class WebtoolApp extends App 
    implements EntityResolver, FTPEchoFactory, HelpFile, ErrorOutputFactory, 
    StickyDirectoryManager, IdentifierMapProvider, NamedObjectHandler, ValidFeaturesDiscriminator,
    AttributeProvider, DataSourceNameChangeListener
{
    private static final String BOOLEAN_SHOULD_NOT =
        WebtoolConstants.get("boolean.should.not.be");
    private static final String FILE_REQUIRES_MELRIRIX =
        WebtoolConstants.get("this.file.requires.melririx");
    private static final String FILE_DOES_NOT_EXIST =
        WebtoolConstants.get("file.does.not.exist");
        
    private String name;
    String preferencesExtension;

    public boolean openLastProject() {
        if (isMelriRix()) {
            if (preferences.getRecentSitesSize() > 0) {
                try {
                    if (project != null) {
                        if (preferences.getRecentSitesSize() > 1)
                            openProject(preferences.getRecentSiteAt(1));
                    } else
                        openProject(preferences.getRecentSiteAt(0));
                } catch (CancelException ce) {
                    //ignore
                }
                return true;
            }
        } else {
            AppTestManager testManager = (AppTestManager)AppFeatureProvider.getAppFeature(AppTestManager.class);
            if (testManager != null) return testManager.openMostRecentTest();
        }
        return false;
    }
    
    public Image getAppIcon() {
        if (appIcons != null && appIcons.size() > 0)
            return appIcons.get(0);
        return null;
    }
    
    public List<? extends Image> getAppIcons() {
        return (appIcons != null) ? new Vector(appIcons) : new ArrayList();
    }

    private final DefaultHook
        postOpenProjectHook = new DefaultHook("OpenProject"),
        preCloseProjectHook = new DefaultHook("CloseProject");
        
    private transient String configFileName;

    public static boolean showStartupTime = false;
    boolean hideMessages = false;

    PrintStream messageLog = null, messageLog_html = null;
    Version version = new Version(0, 0);
    private String buildDate;
    int build;
    
    private MelriRixActionManager melririxActionManager;

    private WebProject project;
    private TempFileManager tempManager;
    private boolean loggingMessages = false;
    private WebtoolConsole console = null;
    private static transient boolean isMelriRix = false;
    private BaseLocation preferencesFile = null;
    private WebtoolPreferences preferences;
    PlugInManager plugInManager;

    private Vector<Image> appIcons;
    private final Vector<ProjectCloseListener> projectCloseListeners =
        new Vector<ProjectCloseListener>();

    private final Vector<ProjectOpenListener> projectOpenListeners =
        new Vector<ProjectOpenListener>();

    private boolean keepAlive = false;

    private static final Stack<MessageStrategy> messageCollectors = new Stack();
    private static final Stack<MessageStrategy> exceptionCollectors = new Stack();

    /**
     * Pushes the specified message collector to the top of the collector stack.
     * The pushed message collector will receive all messages posted through the messsage
     * passing system until it is popped.
     */
    public static
    void pushMessageCollector(
        MessageStrategy strategy )
    {
        messageCollectors.push( strategy );
    }

    /**
     * Pops the message collector off from the top of the collector stack.
     * @return the collector at the top of the collector stack.
     */
    public static
    MessageStrategy popMessageCollector()
        throws EmptyStackException
    {
        return messageCollectors.pop();
    }

    /**
     * Pushes the specified exception collector to the top of the collector stack.
     * The pushed exception collector will handle all exceptions thrown through the exception handling
     * system until it is popped.
     */
    public static
    void pushExceptionCollector(
        MessageStrategy exCollector )
    {
        exceptionCollectors.push( exCollector );
    }

    /**
     * Pops the exception collector off from the top of the collector stack.
     * @return the collector at the top of the collector stack.
     */
    public static
    MessageStrategy popExceptionCollector()
        throws EmptyStackException
    {
        return exceptionCollectors.pop();
    }

    /**
     * Posts the message to the GUI for display. If there is an active message collector on the
     * top of the collector stack, it will receive the message. 
     * <P>This data is preserved in messageLog, and posted to the 
     * console if one is attached and queued if not.
     */
    public void post(Message m) {
        if (messageCollectors.empty() == false &&
            (!showConsole() || !(m instanceof PopupMessage))
        ) {
            MessageStrategy strategy = messageCollectors.peek();
            strategy.post( m );
            return;
        }

        if (hideMessages && !(m instanceof PopupMessage))
            return;
        if (loggingMessages) {
            Object msgArgs[] = {m.lookup("body")};
            System.out.println(WebtoolConstants.get("incoming.message.compound", msgArgs));
            Thread.dumpStack();
        }

        String
            s = (String)m.lookup("body");

        if (s != null) {
            if (messageLog != null)
                messageLog.println(s);
            if (messageLog_html != null) {
                messageLog_html.print("<li>");
                messageLog_html.print(s);
                messageLog_html.println("<br>");
            }
        }

        if (console != null)
            console.post(m);
        else if (showConsole())
            WebtoolConsole.delayPost(m);
        else if (s != null) {
            PrintStream ps = getNonConsoleOutput();
            if (ps != null)
                ps.println(s);
        }
    }

    public String getConfigFileName() {
        return configFileName;
    }

    public int getMajorVersion() {
        return version.getMajor();
    }

    public int getMinorVersion() {
        return version.getMinor();
    }

    public int getSubminorVersion() {
        return version.getSubminor();
    }

    public String getVersion() {
        return getVersion( false/*withServicePack*/ );
    }
    
    public String getVersion(boolean withServicePack) {
        StringBuffer buf = new StringBuffer( version.toString() );

        String servicePackVersion = ServicePack.getVersion();

        buf.append( " (" );
        if (buildDate != null && buildDate.length() > 0) {
            Object msgArgs[] = {buildDate};
            buf.append(WebtoolConstants.get("build.date.compound", msgArgs));
        }  else {
            Object msgArgs[] = {Integer.toString(build)};
            buf.append(WebtoolConstants.get("build.compound", msgArgs));
        }
        
        if (withServicePack && servicePackVersion != null) {
            buf.append( " - " ); 
            Object spArgs[] = {servicePackVersion};
            buf.append( WebtoolConstants.get("service.pack.version.compound", spArgs) );
        }
        buf.append(")");
        
        return buf.toString();
    }
    
    public String getCompatibilityVersion() {
        final String NL_SEP = ".";
        StringBuffer machineVersion = new StringBuffer();
        Version appVersion = getVersionObject();
        machineVersion.append( appVersion.getMajor() );
        machineVersion.append( NL_SEP + appVersion.getMinor() );
        if (appVersion.getSubminor() > 0) {
            machineVersion.append(NL_SEP);
            machineVersion.append( appVersion.getSubminor() );
        } else {
            String spVersion = ServicePack.getVersion();
            if (spVersion != null) {
	            machineVersion.append(NL_SEP);
	            machineVersion.append( spVersion );
            }
        }
        return machineVersion.toString();
    }

    public Version getVersionObject() {
        return version;
    }

    public String getAgentVersion() {
        if (version.getExtra() != null && version.getExtra().length() > 0)
            return version.getMajor() + "." + version.getMinor() + "." + build + "b";

        return version.getMajor() + "." + version.getMinor() + "." + build;
    }

    public int getBuild() {
        return build;
    }

    public File getInstallDir() {
        return new File(getHome());
    }

    public BaseLocation getPreferencesFile() { return getPreferencesFile( false ); }

    public BaseLocation getPreferencesFile(boolean export) {
        if (preferencesFile != null && !export)
            return preferencesFile;

        String
            user = System.getProperty("user.name"),
            prefFileString = "default.";

        if (user != null && !user.equals("?"))
            prefFileString = user + ".";

        prefFileString += (export ? "exp" : preferencesExtension);

        File file = new File(getHome() + prefFileString);
        BaseLocation location = null;
        if (file.exists()) {
            if (file.canWrite())
                location = new BaseFile(file);
            else
                location = new BaseFile(
                    new File(FileSystemView.getFileSystemView().getHomeDirectory(), prefFileString) );
        } else {
            try {
                if (file.createNewFile()) {
                    file.delete();
                    location = new BaseFile(file);
                } else
                    location = new BaseFile(
                        new File(FileSystemView.getFileSystemView().getHomeDirectory(), prefFileString) );
            } catch (IOException ioe) {
                location = new BaseFile(
                    new File(FileSystemView.getFileSystemView().getHomeDirectory(), prefFileString) );
            }
        }

        if (!export)
            preferencesFile = location;

        return location;
    }

    public String getPreferencesExtension() {
        return preferencesExtension;
    }

    public static void main(String[] args) {
        final long T0 = System.currentTimeMillis();
        //send all error output to standard output
        System.setErr(System.out);
        
        try {            
            startup();
          WebtoolApp  app = new WebtoolApp(args);
            long T1 = System.currentTimeMillis();
            if (showStartupTime) {
                final String NL_STARTUP_TIME = "Startup time: ";
                AppLogger.showMessage(NL_STARTUP_TIME + (T1 - T0));
            }
            if (app.console == null && app.keepAlive == false)
                System.exit( 0 );
        } catch(Throwable t) {
            t.printStackTrace();
        }
    } //main
    
    public static void startup(){
    	//disables caching in all URLConnections that don't use an explicit twig
    	URLConnectionTwig.setDefaultUseCachesTwig(false);
    	
        NativeLibraryUtil.loadCommonLibraries();
        String osName = System.getProperty("os.name");
        
        final String NL_MAC = "Mac"; //don't translate
        if (osName.startsWith(NL_MAC)) {
            final String NL_APPLE_LAF = "apple.laf.useScreenMenuBar"; //don't translate
            System.setProperty( NL_APPLE_LAF, "true" );

            final String NL_APPLE_NAME = "com.apple.mrj.application.apple.menu.about.name"; //don't translate
            System.setProperty( NL_APPLE_NAME, "Parasoft Load Test" );
        }
    }

    /**
     * Returns a temp file created for the given requester.
     * <p>The accessor is responsible for closing the file if it has been opened.
     */
    public TempFile getTempFilename(String forWhom)
        throws IOException
    {
        return tempManager.createTemp(forWhom);
    }

    public TempFile getTempFilename(String forWhom, String extension)
        throws IOException
    {
        if (extension == null) {
            AppLogger.firewall("!");
            return getTempFilename(forWhom);
        }
        TempFile tempFile =
            tempManager.createTemp(forWhom, extension, true);
        if (tempFile != null)
            tempFile.setAlwaysDelete(true);
        return tempFile;
    }

    public File getTempFilename()
        throws IOException
    {
      return tempManager.createTemp();
    }
    
    public WebProject getProject() {
        return project;
    }
    
    public void setActiveProject( WebProject wp ) {
        project = wp;
    }

    /**
     * Enables or disables the project actions.
     */
    public final void setProjectActions(boolean value) {
        if (melririxActionManager != null)
            melririxActionManager.enableProjectActions(value);
        if (console != null)
            console.setProjectActions(value);
        ProjectActionManager p = (ProjectActionManager)plugInManager.findPlugIn(ProjectActionManager.class);
        if (p != null)
            p.setProjectActions(value);
    }

    /**
     * Closes the current project.
     * @param flagPrompt  true if the user should be asked whether or not a dirty
     *                    project should be saved
     * @return true if the project was successfully closed and false if it was not
     */
    public final boolean closeProject(boolean flagPrompt) {
        if (project != null) {
            if (flagPrompt && !saveProjectIfDirty())
                return false;

            for (int i = projectCloseListeners.size() - 1; i >=0; i--) {
                ProjectCloseListener listener = (ProjectCloseListener)projectCloseListeners.elementAt(i);
                if (!listener.isReadyToClose(project)) {
                    return false;
                }
            }

            if (preCloseProjectHook != null) {
                try {
                    preCloseProjectHook.invoke(new Object[]{project}, getContext());
                } catch (UserMethodException ume) {
                    Object msgArgs[] = {preCloseProjectHook.getName()};
                    ume.showMessage( WebtoolConstants.get("hook.failed.compound", msgArgs), 0 );
                }
            }

            for (int i = projectCloseListeners.size() - 1; i >=0; i--) {
                ProjectCloseListener listener = (ProjectCloseListener)projectCloseListeners.elementAt(i);
                listener.closingProject(project);
            }

            project.shutdown(this);
            Iterator<WebSite> it = project.getSites();
            while (it.hasNext()) {
                WebSite site = (WebSite)it.next();
                site.shutdown(this);
            }
            project = null;

            setProjectActions(false);
            if (console != null)
                console.closeProject();
            if (StaticItem.storedCache != null) {
                StaticItem.storedCache.reset();
            }
            WebDirectoryCache.manager.reset();
            System.gc();
        }
        return true;
    }

    public final boolean saveProjectIfDirty() {
        Boolean b = saveProjectIfDirty(null, false);

        if (b == null) {
            AppLogger.firewall(BOOLEAN_SHOULD_NOT);
            return true;
        } else
            return b.booleanValue();
    }

    public final Boolean saveProjectIfDirty(
        String extraMessage,
        boolean returnOnNo )
    {
        if (project != null) {
            if (!tempManager.cleanup())
                return FALSE;

            if (console != null) {
                String toAdd = (extraMessage == null) ? "" : (extraMessage + "\n");
                if (project.isDirty()) {
                    Object msgArgs[] = {toAdd, project.toString(), name};
                    int codeSave =
                        JOptionPane.showConfirmDialog
                        (
                            console,
                            WebtoolConstants.get("do.you.want.compound", msgArgs),
                            name,
                            JOptionPane.YES_NO_CANCEL_OPTION
                        );
                    if (codeSave == JOptionPane.CLOSED_OPTION ||
                        codeSave == JOptionPane.CANCEL_OPTION)
                        return FALSE;
                    if (codeSave == JOptionPane.YES_OPTION) {
                        if (!project.save( console, false/*saveAs*/ ))
                            return FALSE;
                    } else if (codeSave == JOptionPane.NO_OPTION && returnOnNo)
                        return null;
                }
            }
        }

        return TRUE;
    }

    /**
     * Opens a site in an existing project, which implicitly adds the site to the project.
     */
    public final void openSiteInProject(WebProject project, WebSite site, int depth)
        throws CancelException, InterruptedException
    {
        project.add(site);
        openSite(null, project, site, false/*wait*/, depth);
    }

    /**
     * Opens a web site. 
     * 
     * @return false if the site is not opened successfully, true otherwise.
     */
    public final boolean
    openSite(
        WebSiteLoader wsl,
        WebProject p,
        WebSite site,
        boolean waitUntilFinished,
        int depth)
    throws CancelException, InterruptedException
    {
        if (p != project) {
            if (!saveProjectIfDirty())
                return false;
            if (!closeProject(false))
                throw new CancelException();
        }
        project = p;
        
        setProjectActions( !isAppLocked() );

        site.load(wsl, this, waitUntilFinished, depth);
        Iterator<AuxData> it = site.getSiteData();
        while (it.hasNext()) {
            Object o = it.next();

            if (o instanceof SiteContext)
                ((SiteContext)o).startup(this, site);
        }

        project.startup(this);
        for (int i = projectOpenListeners.size() - 1; i >=0; i--) {
            ProjectOpenListener listener = projectOpenListeners.elementAt(i);
            listener.openingProject(project);
        }

        return true;
    }

    /**
     * Opens the specified project or site file.
      * @param f the file to open
     */
    public final Object openProject(File f) throws CancelException {
        return openProject(new BaseFile(f));
    }

    /**
     * Opens the specified project or site file.
     * @param f the file to open
     */
    public final Object openProject(BaseLocation f) throws CancelException {
        return openProject(f, true);
    }

    /**
     * Opens the specified project or site file.
     * @param f the file to open
     */
    public final Object openProject(BaseLocation f, boolean prompt)
        throws CancelException
    {
        if (f.exists()) {
            if (!isMelriRix()) {
                Object msgArgs[] = {f.toString()};
                AppLogger.showMessage(WebtoolConstants.get("unable.to.open.compound", msgArgs)
                                      + '\n' + FILE_REQUIRES_MELRIRIX,
                                      0);
                return null;
            }
            if (WebProject.isProjectFile(f)) {
                if (!closeProject(true/*flagPrompt*/))
                    throw new CancelException();
                WebProject p = WebProject.load(this, f);
                if (p != null) {
                    return (openProject(p, prompt)) ? p : null;
                }
            } else if (WebSite.isSiteFile(f)) {
                if (!closeProject(true/*flagPrompt*/))
                    throw new CancelException();
                WebProject p = new WebProject();
                WebSite site = WebSite.loadFile(this, p, f);
                if (site != null) {
                    p.setFile(f);
                    return (openProject(p, prompt)) ? site : null;
                }
            }
        } else {
            Object msgArgs[] = {f.toString()};
            AppLogger.showMessage( WebtoolConstants.get("unable.to.open.compound", msgArgs)
                + '\n' + FILE_DOES_NOT_EXIST, 0);
        }

        return null;
    }
    
    public final boolean openProject(WebProject p) throws CancelException {
        return openProject(p, true);
    }

    public final boolean openProject(WebProject p, boolean prompt)
        throws CancelException
    {
        if (prompt && !saveProjectIfDirty())
            return false;
        if (!closeProject(false/*flagPrompt*/))
            throw new CancelException();
        project = p;
        
        //todo: this should be a plugin property, etc
        setProjectActions(!isAppLocked());
        
        if (console != null)
            console.connectProject(project);

        Iterator<WebSite> it = project.getSites();
        while (it.hasNext()) {
            WebSite site = (WebSite)it.next();
            site.startup(this);
        }

        Vector<ProjectContext> todo = null;
        Iterator<AuxData> dataIt = project.getProjectData();
        while (dataIt.hasNext()) {
            AuxData auxData = (AuxData)dataIt.next();
            if (auxData instanceof ProjectContext) {
                if (todo == null)
                    todo = new Vector<ProjectContext>();
                todo.add((ProjectContext)auxData);
            }
        }

        if (todo != null)
            for (ProjectContext pc : todo)
                pc.startup(this, project);

        project.startup(this);
        for (int i = projectOpenListeners.size() - 1; i >=0; i--) {
            ProjectOpenListener listener = (ProjectOpenListener)projectOpenListeners.elementAt(i);
            listener.openingProject(project);
        }

        if (postOpenProjectHook != null) {
            try {
                postOpenProjectHook.invoke(new Object[]{project}, getContext());
            } catch (UserMethodException ume) {
                Object msgArgs[] = {postOpenProjectHook.getName()};
                ume.showMessage( WebtoolConstants.get("hook.failed.compound", msgArgs), 0 );
            }
        }
        return true;
    }
    
    private ActionListener postOpenReport = null;
    
    public void addPostOpenReportListener(ActionListener l) {
        postOpenReport = AWTEventMulticaster.add(postOpenReport, l);
    }
    
    public void removePostOpenReportListener(ActionListener l) {
        postOpenReport = AWTEventMulticaster.remove(postOpenReport, l);
    }
    
    public ActionListener getPostOpenReportListener() {
        return postOpenReport;
    }
    
    //adds a file to the recent report collection
    public void addRecentReport( File file ) {
        addRecentReport( new BaseFile( file ) );
    }

    public void addRecentReport( BaseLocation file ) {
        preferences.addRecentReport( file );
    }

    public final void openReport( BaseLocation file ) {
        if( file.exists() )
            addRecentReport( file );
        
        if (console != null) {
            final OpenReportProgress orp = new OpenReportProgress(file);
            SwingWorker worker = new SwingWorker() {
                @Override
                public Object construct() {
                    orp.setWorker(this);
                    _openReport(file, orp);
                    return null;
                }
            
                @Override
                public void finished() {
                    orp.close();
                }
            };
            worker.start();
        } else
            _openReport( file, null );
    }

    ErrorView _openReport(BaseLocation file, OpenReportProgress orp) {
        ErrorView newView = null;
        try {
            FileOpener opener = FileTypeInfo.getOpener(this, file);
            if (opener != null)
                opener.openFile(file);
            else {
                InputStream is = null;
                SerializationInput in = null;
                try {
                    is = file.openInputStream();
                    in = new ObjectSerializationInputStream(new BufferedInputStream(is));
                    newView = ErrorView.readFrom(in, orp);
                    Object msgArgs[] = {file.getName()};
                    newView.setTitle(WebtoolConstants.get("loaded.report.compound", msgArgs));
                    newView.showClearMenuItem(false);
                } finally {
                    if (is != null) try { is.close(); } catch (IOException ioe) { AppLogger.logException(ioe); }
                    if (in != null) try { in.close(); } catch (IOException ioe) { AppLogger.logException(ioe); }
                }

                if (console != null) {
                    final ErrorView view = newView;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            ResultWindowManager rwm = console.getResultWindowManager();
                            rwm.addWindow(view, view);
                            console.showResults(view);
                        }
                    });
                }
                if (postOpenReport != null){
                    postOpenReport.actionPerformed(new ActionEvent(newView, 0, null));
                }
            }
        } catch (IOException ioe) {
            Object msgArgs[] = {ioe.toString()};
            AppLogger.showMessage(WebtoolConstants.get("error.opening.report.compound", msgArgs));
            AppLogger.logException(ioe);
        } catch (ClassNotFoundException cnf) {
            Object msgArgs[] = {cnf.toString()};
            AppLogger.showMessage(WebtoolConstants.get("error.opening.report.compound", msgArgs));
        }
        return newView;
    }
}
