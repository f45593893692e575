/*
 * Builds the project-related Swing actions of the web tool and registers each one with the
 * application, so it can be fired from a menu or from a script whose ScriptEvent carries an
 * argument list. The constructor keeps the application reference and calls setupActions, which
 * creates each AbstractAction, sets its display name and its "Command" word, and adds it under the
 * project or script key. The close, save, save-as, refresh, flush, publish and synchronize actions
 * start disabled, and enableProjectActions switches them, plus the path actions, on or off as a
 * project comes and goes. Without a console, the tree and path actions leave their result in
 * activeUsable for getActiveUsable, and the script actions parse their arguments in place or
 * through the private helpers at the end.
 */
package webtool.app;

import com.ellelia.app.ScriptEvent;
import com.ellelia.file.BaseFile;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolConstants;
import com.ellelia.tool.URLFileLoader;
import com.ellelia.tool.URLUsable;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.CancelException;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnreachableCodeException;
import com.ellelia.util.Util;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import webtool.gui.Configuration;
import webtool.gui.WebtoolConsole;
import webtool.path.PathCreationWizard;
import webtool.path.PathCreator;
import webtool.path.PathWalker;
import webtool.project.WebProject;
import webtool.project.gui.WebProjectAdaptor;
import webtool.project.gui.WebProjectPanel;
import webtool.report.StatisticCollector;
import webtool.site.BooleanAuxData;
import webtool.site.LimitedSiteLoader;
import webtool.site.Location;
import webtool.site.NamedReference;
import webtool.site.SiteLookupResult;
import webtool.site.WebItem;
import webtool.site.WebSite;
import webtool.site.WebSiteLoader;
import webtool.site.WebSitePublisher;
import webtool.site.gui.PublishChooser;
import webtool.sync.Synchronize;

/**
 * This class brings together all the actions that deal with the web project and its elements.
 * <p> Actions require an object reference to the application, the WebtoolApp, which is passed in on construction.
 *
 */
public class MelriRixActionManager {
    /**
     * Display names and user messages, each fetched once from WebtoolConstants when the class
     * loads; the ones stored under Action.NAME become the visible labels of the actions.
     */
    private static final String CLOSE = WebtoolConstants.get( "close" );
    private static final String EXPAND_PATHS = WebtoolConstants.get( "expand.paths" );
    private static final String FLUSH_EDITS = WebtoolConstants.get( "flush.edits" );
    private static final String NO_ACTIVE_SITE = WebtoolConstants.get( "no.active.site" );
    private static final String NO_TARGET = WebtoolConstants.get( "no.target" );
    private static final String NO_VALID_TARGET = WebtoolConstants.get( "there.is.no.valid" );
    private static final String PUBLISH = WebtoolConstants.get( "publish" );
    private static final String REFRESH = WebtoolConstants.get( "refresh" );
    private static final String SET_ANCHOR_NO_ARG = WebtoolConstants.get( "setanchor.no.arguments.specified" );
    private static final String SET_ANCHOR_NO_SITE = WebtoolConstants.get( "setanchor.no.active.site" );
    private static final String SET_PATH_DEPTH = WebtoolConstants.get( "set.path.depth" );
    private static final String SET_PATH_DEPTH_ERROR = WebtoolConstants.get( "setpathdepth.error.invalid.syntax" );
    private static final String SAVE = WebtoolConstants.get( "save" );
    private static final String SAVE_AS = WebtoolConstants.get( "save.as" );
    private static final String SYNCHRONIZE = WebtoolConstants.get( "synchronize" );
    private static final String VIEW_PATHS = WebtoolConstants.get( "view.paths" );
    private static final String VIEW_SITE_TREE = WebtoolConstants.get( "view.site.tree" );

    /**
     * Shown by addURLRestrictions, one after the other, when an -urlrestrictions argument yields
     * no URL at all.
     */
    private static final String STR_NOSITESPROVIDEDFORURLRESTRICTIONS =
            WebtoolConstants.get( "no.sites.provided.for.urlrestrictions" );
    private static final String STR_USETHEFORMAT = WebtoolConstants.get( "use.the.format" );

    /**
     * Literal script words. Those without a leading dash are the "Command" values that name the
     * actions, and the dashed ones are options read from a ScriptEvent's argument list. Options
     * ending in '=' are matched as prefixes and the rest of the argument is their value, so
     * "-depth=3" gives 3.
     */
    private static final String NL_URLRESTRICTIONS = "-urlrestrictions";
    private static final String NL_FOLLOW_NON_RESTRICTED_REDIRECT = "-follownonrestrictedredirect";
    private static final String NL_RESTRICTTODEEPESTDIR = "-restricttodeepestdir";
    private static final String NL_ALL_LINKS = "-alllinks";
    private static final String NL_CGI_DEPTH = "-cgidepth=";  
    private static final String NL_CLICK_DEPTH = "-clickdepth=";
    private static final String NL_CLOSE_PROJECT_CMD = "closeproject";
    private static final String NL_DEPTH_EQ = "-depth=";
    private static final String NL_DESELECT_TARGET = "deselecttarget";
    private static final String NL_DIRECTORY_DEPTH = "-directorydepth=";
    /**
     * Keys of the key:value pairs inside a -limit= option; "e" sets the error limit and "p" the
     * page limit.
     */
    private static final String NL_E = "e";
    private static final String NL_FTP = "ftp://";
    private static final String NL_FTP_USER = "-ftpuser=";
    private static final String NL_FTP_PASS = "-ftppass=";
    private static final String NL_FTP_PATH = "-ftppath=";
    private static final String NL_FULL = "full";
    private static final String NL_EXPAND_PATHS = "expandpaths";
    private static final String NL_HTTP = "http://";
    private static final String NL_HTTPS = "https://";
    private static final String NL_IGNORE_CASE = "-ignorecase";
    private static final String NL_LIMIT = "-limit=";
    private static final String NL_LOCAL = "-local=";
    private static final String NL_LOGSTATS = "-logstats";
    private static final String NL_NEW_PROJECT = "newproject";
    private static final String NL_NO_ROBOT = "-norobot";
    private static final String NL_P = "p";
    private static final String NL_PATH_TREE = "pathtree";
    private static final String NL_PUSH_CGI = "-pushcgi";
    private static final String NL_PUSH_FORMS = "-pushforms";
    private static final String NL_PROJECT_TREE = "projecttree";
    private static final String NL_PUBLISH = "publish";
    private static final String NL_REFRESH = "refresh";
    private static final String NL_ROBOT = "-robot";
    private static final String NL_SAVE_PROJECT = "saveproject";
    private static final String NL_SELECT_TARGET = "selecttarget";
    private static final String NL_SET_ANCHOR = "setanchor";
    private static final String NL_SET_HOST = "sethost";
    private static final String NL_SET_PATH_DEPTH = "setpathdepth";
    private static final String NL_SYNCHRONIZE = "synchronize";


    /** reference to application itself */
    WebtoolApp wapp;

    /**
     * data object that may be created by a menu item; it will remain null unless the action starts a project
     * without a console
     */
    private Usable activeUsable = null;


    /**
     * Create a manager for actions related to web projects. This constructor forces us to pass in a reference to the
     * application, which then gets used to construct our actions.
     *
     * @param wapp reference to the application
     */
    public MelriRixActionManager( WebtoolApp wapp ) {
        // The reference must be stored before setupActions runs, because every action is
        // registered through wapp.addAction and their bodies read the project and console from it.
        this.wapp = wapp;
        setupActions();
    }

    /**
     * Each field is assigned exactly once in setupActions. enableProjectActions and the getters
     * read them, and NewSiteAction calls SiteTreeAction through its field once a new site is open.
     */
    private Action CloseSiteAction;
    private Action SaveSiteAction;
    private Action SaveSiteAsAction;
    private Action RefreshSiteAction;
    private Action FlushTextEdits;
    private Action PublishAction;
    private Action SynchronizeAction;
    private Action PathTreeAction;
    private Action ExpandPathsAction;
    private Action NewSiteAction;
    private Action SiteTreeAction;
    private Action SelectTargetAction;
    private Action DeselectTargetAction;
    private Action SetPathDepthAction;
    private Action SetAnchorAction;
    private Action SetHostAction;
    /**
     * Creates, labels and registers every action. An action without a "Command" value has no
     * script word, and the key it is registered under, projectKey or scriptKey, sets its group
     * within the application.
     */
    private void setupActions() {
        // CloseSiteAction
        CloseSiteAction = new AbstractAction() {
            public void actionPerformed( ActionEvent ae ) {
                wapp.closeProject( true );
            }
        };
        // Stays disabled until enableProjectActions(true) is called for an open project.
        CloseSiteAction.setEnabled( false );
        CloseSiteAction.putValue( Action.NAME, CLOSE );
        // The "Command" value is the word a script uses to fire this action, here "closeproject".
        CloseSiteAction.putValue( "Command", NL_CLOSE_PROJECT_CMD );

        // Registered under projectKey along with the other project actions; the three script-only
        // actions further down use scriptKey instead.
        wapp.addAction( WebtoolApp.projectKey, CloseSiteAction );

        // SaveSiteAction
        SaveSiteAction = new AbstractAction() {
            // Does nothing without a project. From a script it needs exactly one argument: a
            // non-blank one rebinds the project to that file before saving, and one that is blank
            // after trimming keeps the current file, so "saveproject site1" saves to a file named
            // site1.
            public void actionPerformed( ActionEvent ae ) {
                WebProject project = wapp.getProject();
                if( project == null ){
                    return;
                }
                // Casting through Object keeps the instanceof test valid Java whatever the
                // declared relation between ActionEvent and ScriptEvent; the same idiom appears in
                // every script-aware action here.
                if( (Object)ae instanceof ScriptEvent ) {
                    ScriptEvent event = (ScriptEvent)(Object)ae;
                    Vector args = event.getArgList();
                    if( args == null || args.size() != 1 ) {
                        final Object[] msgArgs = new Object[] {
                            event.getArgs() };
                        event.abort( WebtoolConstants.get( "bad.args.to.saveproject.compound", msgArgs ) );
                        return;
                    }
                    // The argument is trimmed first, so one made only of spaces counts as blank
                    // and the file is left unchanged.
                    String file = args.elementAt( 0 ).toString().trim();
                    if( file.length() > 0) {
                        project.setFile( new BaseFile( new File( file ) ) );
                    }
                }
                // The second argument is false here and true in SaveSiteAsAction, and that is the
                // only difference between the two save paths.
                project.save( wapp.getWebtoolConsole(), false );
            }
        };

        SaveSiteAction.setEnabled( false );
        SaveSiteAction.putValue( Action.NAME, SAVE );
        SaveSiteAction.putValue( "Command", NL_SAVE_PROJECT );

        wapp.addAction( WebtoolApp.projectKey, SaveSiteAction );

        // SaveSiteAsAction
        SaveSiteAsAction = new AbstractAction() {
            // Save As reads no script arguments and passes true to save, which sets it apart from
            // SaveSiteAction.
            public void actionPerformed( ActionEvent ae ) {
                WebProject project = wapp.getProject();
                project.save( wapp.getWebtoolConsole(), true );
            }
        };

        SaveSiteAsAction.setEnabled( false );
        SaveSiteAsAction.putValue( Action.NAME, SAVE_AS );

        wapp.addAction( WebtoolApp.projectKey, SaveSiteAsAction );

        // RefreshSiteAction
        RefreshSiteAction = new AbstractAction() {
            // Applies pending console edits, then refreshes the project on a new thread. With a
            // console the action returns at once and the refresh runs alongside it; without a
            // console it joins the thread, so a script continues only after the refresh is done.
            public void actionPerformed( ActionEvent ae ) {
                // apply all pending changes (sites, preferences, etc) before refresh starts
                WebtoolConsole.applyChanges();
                // start a separate thread to refresh
                Thread refreshThread = new Thread() {
                    public void run() {
                        try {
                            // The project is read on the refresh thread when it starts, not when
                            // the action fires.
                            final WebProject project = wapp.getProject();
                            project.refresh( wapp );
                            // The view update is handed back to the Swing event thread, because
                            // the refresh itself ran on the background thread.
                            SwingUtil.invokeSoonest( new Runnable() {
                                public void run() {
                                    WebtoolConsole console = wapp.getWebtoolConsole();
                                    // Only a console that is currently showing a WebProjectPanel
                                    // gets a new configuration built from the refreshed project;
                                    // any other view is left as it is.
                                    if( console != null
                                            && console.getCurrentConfiguration() instanceof WebProjectPanel ) {
                                        WebProjectAdaptor adaptor = new WebProjectAdaptor(project);
                                        console.showConfiguration( new Configuration(project.toString(),
                                                (JComponent)adaptor.createControl(),
                                                project), false );
                                    }
                                }
                            } );
                        } catch( InterruptedException e ) {
                        }
                    }
                };
                // The thread is started before the console check, so both modes refresh the same
                // way and differ only in whether they wait.
                refreshThread.start();
                // if not in console mode, wait for the refresh to finish up
                // before returning; otherwise, allow console to proceed concurrently with the refresh
                if( wapp.getConsole() == null ) {
                    // An interrupt during the join is swallowed, and the action then returns while
                    // the refresh may still be running.
                    try {
                        refreshThread.join();
                    } catch( InterruptedException e ) {
                    }
                }
            }
        };

        RefreshSiteAction.setEnabled( false );
        RefreshSiteAction.putValue( Action.NAME, REFRESH );
        RefreshSiteAction.putValue( "Command", NL_REFRESH );

        wapp.addAction( WebtoolApp.projectKey, RefreshSiteAction );

        // FlushTextEdits
        FlushTextEdits = new AbstractAction() {
            // Flushes pending text edits through the console; with no project it does nothing.
            public void actionPerformed( ActionEvent ae ) {
                WebProject project = wapp.getProject();
                if( project != null ) {
                    project.flushTextEdits( wapp.getWebtoolConsole() );
                }
            }
        };
        FlushTextEdits.putValue( Action.NAME, FLUSH_EDITS );

        FlushTextEdits.setEnabled( false );

        wapp.addAction( WebtoolApp.projectKey, FlushTextEdits );

        // PublishAction
        PublishAction = new AbstractAction() {
            // Publishes the project to its target. A script publishes on the calling thread and
            // picks a full publish only if some argument equals "full" exactly, case included.
            // From the menu a PublishChooser is shown in an OK/Cancel dialog, and OK publishes on
            // a new thread with the chooser's choice while Cancel does nothing.
            public void actionPerformed( ActionEvent ae ) {

                final WebProject project = wapp.getProject();
                final WebtoolConsole console = wapp.getWebtoolConsole();

                // isPublishable(false) is checked here, while SynchronizeAction and
                // enableProjectActions pass true.
                if( !project.isPublishable( false ) ) {
                    javax.swing.JOptionPane.showMessageDialog( console, NO_VALID_TARGET, NO_TARGET,
                            javax.swing.JOptionPane.INFORMATION_MESSAGE );
                    return;
                }

                if( (Object)ae instanceof ScriptEvent ) {
                    boolean full = false;
                    Vector args = ( (ScriptEvent)(Object)ae ).getArgList();
                    // Every argument is cast to String; the first one equal to NL_FULL stops the
                    // scan, and the others are ignored, so "publish x full" is a full publish.
                    for( Iterator it = args.iterator(); it.hasNext();) {
                        String arg = (String)it.next();
                        if( arg.equals( NL_FULL ) ) {
                            full = true;
                            break;
                        }
                    }
                    WebSitePublisher.publish( wapp, project, full );
                    return;
                }

                // The chooser is both the dialog's content and the source of the full-or-partial
                // choice read after OK.
                final PublishChooser chooser = new PublishChooser( wapp, project );
                if( JOptionPane.showConfirmDialog(
                        console, chooser, PUBLISH,
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE ) == JOptionPane.OK_OPTION ) {

                    // Publishing runs on its own thread so the event thread that showed the dialog
                    // is not held for the whole transfer.
                    Thread th = new Thread() {
                        public void run() {
                            WebSitePublisher.publish( wapp, project, chooser.fullPublish() );
                        }
                    };
                    th.start();
                }
            }
        };

        PublishAction.setEnabled( false );
        PublishAction.putValue( Action.NAME, PUBLISH );
        PublishAction.putValue( "Command", NL_PUBLISH );

        wapp.addAction( WebtoolApp.projectKey, PublishAction );

        // SynchronizeAction
        SynchronizeAction = new AbstractAction() {
            // Builds a Synchronize object for the application when the project is publishable; the
            // object is not kept, so building it is the whole action. Otherwise the same no-target
            // message as publishing is shown.
            public void actionPerformed( ActionEvent ae ) {

                final WebProject project = wapp.getProject();

                if( project.isPublishable( true ) ) {
                    new Synchronize( wapp );
                } else {
                    javax.swing.JOptionPane.showMessageDialog( wapp.getWebtoolConsole(), NO_VALID_TARGET, NO_TARGET,
                            javax.swing.JOptionPane.INFORMATION_MESSAGE );
                }
            }
        };

        SynchronizeAction.setEnabled( false );
        SynchronizeAction.putValue( Action.NAME, SYNCHRONIZE );
        SynchronizeAction.putValue( "Command", NL_SYNCHRONIZE );

        wapp.addAction( WebtoolApp.projectKey, SynchronizeAction );

        // PathTreeAction
        PathTreeAction = new AbstractAction() {
            // With a console the path tree is shown; without one the project's paths are stored in
            // activeUsable for the caller to fetch with getActiveUsable.
            public void actionPerformed( ActionEvent ae ) {
                WebProject project = wapp.getProject();
                if( project == null ) {
                    AppLogger.showMessage( NO_ACTIVE_SITE );
                } else {
                    WebtoolConsole console = wapp.getWebtoolConsole();
                    if( console != null ) {
                        console.showPathTree();
                    } else {
                        // This is the only effect in console-less mode, so a caller that never
                        // reads getActiveUsable sees nothing.
                        activeUsable = project.getPaths();
                    }
                }
            }
        };

        PathTreeAction.putValue( Action.NAME, VIEW_PATHS );
        PathTreeAction.putValue( "Command", NL_PATH_TREE );

        wapp.addAction( WebtoolApp.projectKey, PathTreeAction );

        // ExpandPathsAction
        ExpandPathsAction = new AbstractAction() {
            // Expands the paths of every site in the project. The depth starts at
            // PathWalker.DefaultMaxDepth, which SetPathDepthAction changes, and only new links are
            // followed unless -alllinks is given; for example "expandpaths -depth=4 -alllinks"
            // expands to depth 4 over all links.
            public void actionPerformed( ActionEvent ae ) {
                WebProject project = wapp.getProject();
                if( project == null ) {
                    AppLogger.showMessage( NO_ACTIVE_SITE );
                    return;
                }

                // Read on each run, so a setpathdepth issued earlier in the same script changes
                // the default here.
                int depth = PathWalker.DefaultMaxDepth;
                boolean newLinksOnly = true; // default to looking for only new links

                // Each argument must be a -depth= value, matched without regard to case, or
                // exactly "-alllinks"; anything else, or a depth that is not a number, aborts the
                // command before any path is created.
                if( (Object)ae instanceof ScriptEvent ) {
                    ScriptEvent e = (ScriptEvent)(Object)ae;
                    Vector args = e.getArgList();
                    for( Iterator it = args.iterator(); it.hasNext();) {
                        String arg = (String)it.next();
                        if( StringUtil.startsWithIgnoreCase( arg, NL_DEPTH_EQ ) ) {
                            String value = arg.substring( NL_DEPTH_EQ.length() );
                            try {
                                depth = Integer.parseInt( value );
                            } catch( NumberFormatException exc ) {
                                final Object[] msgArgs = new Object[] {
                                    e.getArgs() };
                                e.abort( WebtoolConstants.get( "bad.args.to.expandpaths.compound", msgArgs ) );
                                return;
                            }
                        } else if( !StringUtil.equals( arg, NL_ALL_LINKS ) ) {
                            final Object[] msgArgs = new Object[] {
                                e.getArgs() };
                            e.abort( WebtoolConstants.get( "bad.args.to.expandpaths.compound", msgArgs ) );
                            return;
                        } else {
                            // Any -alllinks argument turns off the new-links-only default for the
                            // whole run.
                            newLinksOnly = false;
                        }
                    }
                }
                // For each site, a PathCreator expands paths automatically from every page
                // returned by PathCreationWizard.getAnchorsVector, using the depth and link mode
                // parsed above.
                for( Iterator it = project.getSites(); it.hasNext();) {
                    WebSite site = (WebSite)it.next();

                    // create path branches...
                    final Vector anchors = PathCreationWizard.getAnchorsVector( site );
                    for( Iterator it2 = anchors.iterator(); it2.hasNext();) {
                        final String page = (String)it2.next();
                        final PathCreator pc = new PathCreator( project, site, page );
                        pc.createPathsExpandAutomatically( depth, newLinksOnly ); // ignore restrictions, expand
                        // everything
                    }
                }

                // The paths are stored in activeUsable even when a console exists, unlike
                // PathTreeAction, which stores them only without one.
                activeUsable = project.getPaths();
            }
        };

        ExpandPathsAction.putValue( Action.NAME, EXPAND_PATHS );
        ExpandPathsAction.putValue( "Command", NL_EXPAND_PATHS );

        wapp.addAction( WebtoolApp.projectKey, ExpandPathsAction );

        // NewSiteAction
        NewSiteAction = new AbstractAction() {

            // Script-only: any other event throws UnreachableCodeException. Builds a fresh
            // WebProject and WebSite, configures the site's source Location and the project's
            // scanning options from the arguments, checks that enough was given, then closes the
            // current project and opens the new one through a site loader.
            public void actionPerformed( ActionEvent ae ) {

                if( (Object)ae instanceof ScriptEvent ) {

                    ScriptEvent event = (ScriptEvent)(Object)ae;

                    Vector args = event.getArgList();
                    // A null argument list aborts at once; an empty one gets through here but
                    // fails the sawEnoughInfo check below.
                    if( args == null ) {
                        final Object[] msgArgs = new Object[] {
                            event.getArgs() };
                        event.abort( WebtoolConstants.get( "bad.args.to.newproject.compound", msgArgs ) );
                        return;
                    }

                    // create a site using the defaults
                    WebProject aProject = new WebProject();
                    // The site is built for the new project, and its source Location is changed in
                    // place by the options that follow.
                    WebSite site = new WebSite( aProject );
                    Location source = site.getSource();

                    // Becomes true once a local directory or a starting URL is read; the FTP check
                    // after the loop can still set it either way.
                    boolean sawEnoughInfo = false;

                    boolean logstats = false;

                    boolean restrictToDeepestDir = false;

                    // A limit of 0 means none: LimitedSiteLoader is used only when either limit is
                    // positive. The directory depth of -1 is applied only when positive, and the
                    // click depth is passed to the loader as it is.
                    int maxErrors = 0;
                    int maxPages = 0;
                    int directoryDepth = -1;
                    int clickDepth = -1;
                    int cgiDepth = 0;
                    boolean setCGIDepth = false;
                    Vector tools = null;
                    // The order of the tests matters: named options come first, any other dashed
                    // word is taken as a tool name, and anything else is a starting URL or
                    // URL-list file. For example "-cgidepth=2" is caught by its own prefix before
                    // it can reach the tool branch.
                    for( Iterator it = args.iterator(); it.hasNext();) {

                        String s = (String)it.next();

                        // Prefix match, so "-urlrestrictions=a.com,b.com" reaches
                        // addURLRestrictions with its value intact.
                        if( StringUtil.startsWithIgnoreCase( s, NL_URLRESTRICTIONS ) ) {
                            addURLRestrictions( s, aProject );

                        } else if( s.equalsIgnoreCase( NL_FOLLOW_NON_RESTRICTED_REDIRECT ) ) {
                            aProject.getScanningOptions().setFollowNonrestrictedRedirects( true );

                        } else if( s.equalsIgnoreCase( NL_RESTRICTTODEEPESTDIR ) ) {
                            // The flag is read while later URL arguments are parsed, so it affects
                            // the restriction inserted for a starting URL only if it comes before
                            // that URL in the list.
                            restrictToDeepestDir = true;
                            aProject.getScanningOptions().setRestrictToSubDir( true );

                        } else if( s.equalsIgnoreCase( NL_NO_ROBOT ) ) {
                            // -norobot and -robot set the same property, so the last of the two
                            // wins.
                            source.setIgnoreRobots( true );

                        } else if( s.equalsIgnoreCase( NL_ROBOT ) ) {
                            source.setIgnoreRobots( false );

                        } else if( s.equalsIgnoreCase( NL_IGNORE_CASE ) ) {
                            source.setCaseSensitive( false );

                        } else if( StringUtil.startsWithIgnoreCase( s, NL_CGI_DEPTH ) ) {
                            // setCGIDepth records that the option was given, so an explicit 0 is
                            // still applied to the preferences; without the option they are left
                            // alone.
                            try {
                                cgiDepth = Integer.parseInt( s.substring( NL_CGI_DEPTH.length() ) );
                                setCGIDepth = true;
                            } catch( NumberFormatException ex ) {
                                final Object[] msgArgs = new Object[] {
                                    s };
                                event.abort( WebtoolConstants.get( "bad.cgidepth.argument.compound", msgArgs ) );
                                return;
                            }

                        } else if( StringUtil.startsWithIgnoreCase( s, NL_DIRECTORY_DEPTH ) ) {
                            // A value that is not a number aborts the whole command; a depth of 0
                            // or below is accepted but later ignored.
                            try {
                                directoryDepth = Integer.parseInt( s.substring( NL_DIRECTORY_DEPTH.length() ) );
                            } catch( NumberFormatException ex ) {
                                final Object[] msgArgs = new Object[] {
                                    s };
                                event.abort( WebtoolConstants.get( "bad.depth.argument.compound", msgArgs ) );
                                return;
                            }

                        } else if( StringUtil.startsWithIgnoreCase( s, NL_CLICK_DEPTH ) ) {
                            try {
                                clickDepth = Integer.parseInt( s.substring( NL_CLICK_DEPTH.length() ) );
                            } catch( NumberFormatException ex ) {
                                final Object[] msgArgs = new Object[] {
                                    s };
                                event.abort( WebtoolConstants.get( "bad.depth.argument.compound", msgArgs ) );
                                return;
                            }

                        } else if( s.equalsIgnoreCase( NL_LOGSTATS ) ) {
                            logstats = true;

                        } else if( s.equalsIgnoreCase( NL_PUSH_CGI ) ) {
                            source.setInvokeMultipleCGI( true );

                        } else if( s.equalsIgnoreCase( NL_PUSH_FORMS ) ) {
                            source.setInvokeDefaultForm( true );

                        } else if( s.startsWith( NL_LIMIT ) ) {
                            // Unlike most options, "-limit=" is matched with its case. The value
                            // is a comma-separated list of key:value pairs, so "-limit=e:5,p:100"
                            // gives maxErrors 5 and maxPages 100. A pair without exactly one
                            // colon, an unknown key or a non-number aborts, and a repeated key
                            // keeps its last value.
                            String l = s.substring( NL_LIMIT.length() );
                            String[] limits = StringUtil.strtok( l, "," );
                            if( limits.length == 0 ) {
                                final Object[] msgArgs = new Object[] {
                                    s };
                                event.abort( WebtoolConstants.get( "bad.limit.argument.compound", msgArgs ) );
                                return;
                            }
                            for( int i = 0; i < limits.length; ++i ) {
                                String[] data = StringUtil.strtok( limits[i], ":" );
                                if( data.length != 2 ) {
                                    final Object[] msgArgs = new Object[] {
                                        s };
                                    event.abort( WebtoolConstants.get( "bad.limit.argument.compound", msgArgs ) );
                                    return;
                                }
                                if( data[0].equalsIgnoreCase( NL_E ) ) {
                                    try {
                                        maxErrors = Integer.parseInt( data[1] );
                                    } catch( NumberFormatException ex ) {
                                        final Object[] msgArgs = new Object[] {
                                            s };
                                        event.abort( WebtoolConstants.get( "bad.limit.argument.compound", msgArgs ) );
                                        return;
                                    }
                                } else if( data[0].equalsIgnoreCase( NL_P ) ) {
                                    try {
                                        maxPages = Integer.parseInt( data[1] );
                                    } catch( NumberFormatException ex ) {
                                        final Object[] msgArgs = new Object[] {
                                            s };
                                        event.abort( WebtoolConstants.get( "bad.limit.argument.compound", msgArgs ) );
                                        return;
                                    }
                                } else {
                                    final Object[] msgArgs = new Object[] {
                                        s };
                                    event.abort( WebtoolConstants.get( "bad.limit.argument.compound", msgArgs ) );
                                    return;
                                }
                            }

                        } else if( s.startsWith( NL_LOCAL ) ) {
                            // "-local=" with nothing after it is skipped silently, and a second
                            // non-empty one aborts. Surrounding quotes are stripped, so
                            // -local="site dir" gives site dir.
                            if( s.length() > NL_LOCAL.length() ) {
                                if( source.getLocalDirectory() != null ) {
                                    final Object[] msgArgs = new Object[] {
                                        event.getArgs() };
                                    event.abort( WebtoolConstants.get( "bad.args.to.newproject.compound", msgArgs ) );
                                    return;
                                }
                                String localDir = s.substring( NL_LOCAL.length() );
                                localDir = stripQuotes(localDir);
                                sawEnoughInfo = true;
                                source.setLocalDirectory( localDir );
                            }

                        } else if( StringUtil.startsWithIgnoreCase( s, NL_FTP ) ) {
                            // Each FTP setting may be given only once, and a second one aborts the
                            // command.
                            if( source.getFTPHost() != null ) {
                                final Object[] msgArgs = new Object[] {
                                    event.getArgs() };
                                event.abort( WebtoolConstants.get( "bad.args.to.newproject.compound", msgArgs ) );
                                return;
                            }
                            source.setFTPHost( s.substring( NL_FTP.length() ) );

                        } else if( StringUtil.startsWithIgnoreCase( s, NL_FTP_USER ) ) {
                            // The user, password and path options also abort when their value is
                            // empty, as in a bare "-ftpuser=".
                            if( source.getFTPUser() != null || s.length() <= NL_FTP_USER.length() ) {
                                final Object[] msgArgs = new Object[] {
                                    event.getArgs() };
                                event.abort( WebtoolConstants.get( "bad.args.to.newproject.compound", msgArgs ) );
                                return;
                            }
                            source.setFTPUser( s.substring( NL_FTP_USER.length() ) );

                        } else if( StringUtil.startsWithIgnoreCase( s, NL_FTP_PASS ) ) {
                            if( source.getFTPPassword() != null || s.length() <= NL_FTP_PASS.length() ) {
                                final Object[] msgArgs = new Object[] {
                                    event.getArgs() };
                                event.abort( WebtoolConstants.get( "bad.args.to.newproject.compound", msgArgs ) );
                                return;
                            }
                            source.setFTPPassword( s.substring( NL_FTP_PASS.length() ) );

                        } else if( StringUtil.startsWithIgnoreCase( s, NL_FTP_PATH ) ) {
                            if( source.getFTPDirectory() != null || s.length() <= NL_FTP_PATH.length() ) {
                                final Object[] msgArgs = new Object[] {
                                    event.getArgs() };
                                event.abort( WebtoolConstants.get( "bad.args.to.newproject.compound", msgArgs ) );
                                return;
                            }
                            source.setFTPDirectory( s.substring( NL_FTP_PATH.length() ) );

                        } else if( s.startsWith( "-" ) ) {
                            // The dash is stripped and the rest is looked up as a tool name; found
                            // tools are collected in order and added to the loader later, and an
                            // unknown name aborts.
                            s = s.substring( 1 );
                            Tool t = wapp.lookupTool( s );
                            if( t != null ) {
                                if( tools == null ) {
                                    tools = new Vector();
                                }
                                tools.add( t );
                            } else {
                                final Object[] msgArgs = new Object[] {
                                    s };
                                event.abort( WebtoolConstants.get( "unable.to.find.tool.compound", msgArgs ) );
                                return;
                            }

                        } else {
                            // Only one starting URL is allowed; once the source has a URL, a
                            // second one aborts.
                            if( source.getURL() != null ) {
                                final Object[] msgArgs = new Object[] {
                                    event.getArgs() };
                                event.abort( WebtoolConstants.get( "bad.args.to.newproject.compound", msgArgs ) );
                                return;
                            }

                            try {
                                // check for urls file first
                                if (URLFileLoader.isURLsFile(s)) {
                                     // A URL-list file adds each URL it holds as an allowed
                                     // restriction; a null result aborts with an invalid-file
                                     // message, and the source domain is not set on this branch.
                                     Vector urlUsables = URLFileLoader.getUrlUsables(s);
                                     if (urlUsables == null) {
                                         event.abort(ToolConstants.get("invalid.urls.file"));
                                         return;
                                     }
                                     for (Iterator usablesIter = urlUsables.iterator(); usablesIter.hasNext(); ) {
                                         String aUrl = ((URLUsable) usablesIter.next()).getURL();
                                         aProject.getScanningOptions().insertRestriction(aUrl, true, !restrictToDeepestDir, site.isCaseSensitive());
                                    }
                                } else {
                                    aProject.getScanningOptions().insertRestriction(s, true, !restrictToDeepestDir, site.isCaseSensitive());
                                    if (!s.startsWith(NL_HTTP) && !s.startsWith(NL_HTTPS)) {
                                        s = NL_HTTP + s;
                                    }
                                    source.setURLDomain(s);
                                }

                                // The starting reference is the prefixed URL or, for a list, the
                                // file name unchanged, which is how the loader choice below tells
                                // the two cases apart.
                                site.setStartingURLRef(new NamedReference(s));

                                sawEnoughInfo = true;
                            } catch (MalformedURLException me) {
                                final Object[] msgArgs = new Object[]{s};
                                event.abort(
                                        WebtoolConstants.get("malformed.url.compound", msgArgs));
                                return;
                            }
                        }
                    }

                    // If any FTP setting was given, all four are required: a host and user with no
                    // password or path fail, even when a URL or local directory was also supplied.
                    if( source.getFTPHost() != null || source.getFTPUser() != null ||
                            source.getFTPPassword() != null || source.getFTPDirectory() != null ) {
                        if( source.getFTPHost() != null && source.getFTPUser() != null &&
                                source.getFTPPassword() != null && source.getFTPDirectory() != null ) {
                            sawEnoughInfo = true;
                        } else {
                            sawEnoughInfo = false;
                        }
                    }

                    // Validation ends here, and nothing has touched the active project yet, so an
                    // aborted command leaves the current project open.
                    if( !sawEnoughInfo ) {
                        final Object[] msgArgs = new Object[] {
                            event.getArgs() };
                        event.abort( WebtoolConstants.get( "bad.args.to.newproject.compound", msgArgs ) );
                        return;
                    }

                    // The old project is closed only after every argument has been checked.
                    wapp.closeProject( false ); // close any currently active project

                    wapp.setActiveProject( aProject ); // prevent side effect: could have closed active project, which
                    // made us the active project; we need to undo!
                    WebSiteLoader wsl = null;

                    WebSite defaultSite = site;
                    // When the starting URL is a URL-list file, getLoaderForUrlsList builds the
                    // loader and supplies the default site; otherwise a plain or limited loader is
                    // built around the site made above.
                    if( !URLFileLoader.isURLsFile( site.getStartingURL() ) ) {
                        if( maxPages > 0 || maxErrors > 0 ) {
                            wsl = new LimitedSiteLoader( wapp, aProject, defaultSite, clickDepth, maxPages,
                                    maxErrors );
                        } else {
                            wsl = new WebSiteLoader( wapp, aProject, defaultSite, clickDepth );
                        }
                    } else {
                        wsl = WebSiteLoader.getLoaderForUrlsList(site, aProject, clickDepth, maxPages, maxErrors);
                        defaultSite = wsl.getDefaultSite();
                    }
                    // Only a positive -directorydepth= changes the loader's maximum depth.
                    if( directoryDepth > 0 ) {
                        wsl.setMaxDepth( directoryDepth );
                    }

                    if( setCGIDepth ) {
                        // The CGI limit goes to the shared scanning preference provider rather
                        // than to this project.
                        AppPreferenceProvider.getScanningPreferenceProvider().setTotalScriptItemsLimit( cgiDepth );
                    }

                    if( tools != null ) {
                        for( Iterator toolsIt = tools.iterator(); toolsIt.hasNext();) {
                            wsl.addTool( (Tool)toolsIt.next() );
                        }
                    }

                    // The statistics collector is added after any tools named in the arguments.
                    if( logstats ) {
                        final StatisticCollector tool = new StatisticCollector();
                        wsl.addTool( tool );
                    }

                    wapp.setActiveProject( null ); // for openSite() to work

                    try {
                        // The site is added before openSite is called. A cancel or an interrupt
                        // ends the command quietly, and only a successful open goes on to the
                        // site-tree action.
                        aProject.add( defaultSite );
                        wapp.openSite( wsl, aProject, defaultSite, true, -1 );
                        // Fired with a null event, which SiteTreeAction does not read, to show the
                        // tree or record the project in activeUsable.
                        SiteTreeAction.actionPerformed( null );
                    } catch( CancelException e ) {
                    } catch( InterruptedException ie ) {
                    }
                } else {
                    throw new UnreachableCodeException();
                }
            }
        };

        NewSiteAction.putValue( "Command", NL_NEW_PROJECT );

        wapp.addAction( WebtoolApp.projectKey, NewSiteAction );

        // SiteTreeAction
        SiteTreeAction = new AbstractAction() {
            // With a console the site tree is shown; without one the project itself is stored in
            // activeUsable.
            public void actionPerformed( ActionEvent ae ) {
                WebProject project = wapp.getProject();
                if( project == null ) {
                    AppLogger.showMessage( NO_ACTIVE_SITE );
                } else {
                    WebtoolConsole console = wapp.getWebtoolConsole();
                    if( console != null ) {
                        console.showSiteTree();
                    } else {
                        activeUsable = project;
                    }
                }
            }
        };

        SiteTreeAction.putValue( Action.NAME, VIEW_SITE_TREE );
        SiteTreeAction.putValue( "Command", NL_PROJECT_TREE );

        wapp.addAction( WebtoolApp.projectKey, SiteTreeAction );

        // SelectTargetAction
        SelectTargetAction = new SelectTargetAction();

        // Only the script word is set here; the action's name and behaviour belong to its own
        // class.
        SelectTargetAction.putValue( "Command", NL_SELECT_TARGET );

        wapp.addAction( WebtoolApp.projectKey, SelectTargetAction );

        // DeselectTargetAction
        DeselectTargetAction = new DeselectTargetAction();

        DeselectTargetAction.putValue( "Command", NL_DESELECT_TARGET );

        wapp.addAction( WebtoolApp.projectKey, DeselectTargetAction );

        // SetPathDepthAction
        SetPathDepthAction = new AbstractAction() {
            // Script-only: expects exactly one integer argument, as in "setpathdepth 5", and
            // stores it in the static PathWalker.DefaultMaxDepth used as the starting depth by
            // later expandpaths runs. A wrong count or a non-number shows a message without
            // aborting the script.
            public void actionPerformed( ActionEvent actionEvent ) {
                if( (Object)actionEvent instanceof ScriptEvent ) {
                    ScriptEvent scriptEvent = (ScriptEvent)(Object)actionEvent;
                    boolean flagError = false;
                    int totalPathDepth = 0;
                    Vector vectorArgs = scriptEvent.getArgList();
                    if( vectorArgs.size() != 1 ) {
                        flagError = true;
                    } else {
                        String stringArg = (String)vectorArgs.elementAt( 0 );
                        try {
                            totalPathDepth = Integer.parseInt( stringArg );
                        } catch( NumberFormatException exception ) {
                            flagError = true;
                        }
                    }
                    if( flagError ) {
                        AppLogger.showMessage( SET_PATH_DEPTH_ERROR );
                    } else {
                        // The value is not range-checked, so 0 or a negative number is stored as
                        // given.
                        PathWalker.DefaultMaxDepth = totalPathDepth;
                    }
                } else {
                    throw new UnreachableCodeException( WebtoolApp.EXPECTED_ACTION_EVENT );
                }
            }
        };

        SetPathDepthAction.putValue( Action.NAME, SET_PATH_DEPTH );
        SetPathDepthAction.putValue( "Command", NL_SET_PATH_DEPTH );

        // Registered under scriptKey, as are SetAnchorAction and SetHostAction.
        wapp.addAction( WebtoolApp.scriptKey, SetPathDepthAction );

        // SetAnchorAction
        SetAnchorAction = new AbstractAction() {
            // Passes the script's arguments to setAnchor. On failure the event is aborted with a
            // null message, since setAnchor has already shown its own, and a non-script event is
            // only reported through AppLogger.firewall.
            public void actionPerformed( ActionEvent ae ) {

                if( (Object)ae instanceof ScriptEvent ) {
                    ScriptEvent event = (ScriptEvent)(Object)ae;

                    Vector v = event.getArgList();

                    if( !setAnchor( v ) ) {
                        event.abort( null );
                    }

                } else {
                    AppLogger.firewall( "Unexpected event: " + Util.debugString( ae ) );
                }
            }
        };

        SetAnchorAction.putValue( "Command", NL_SET_ANCHOR );

        wapp.addAction( WebtoolApp.scriptKey, SetAnchorAction );

        // SetHostAction
        SetHostAction = new AbstractAction() {
            // Expects exactly two arguments, the old host then the new one, and hands them to the
            // static WebProject.updateHosts; any other count aborts the script.
            public void actionPerformed( ActionEvent ae ) {

                if( (Object)ae instanceof ScriptEvent ) {
                    ScriptEvent event = (ScriptEvent)(Object)ae;

                    Vector v = event.getArgList();
                    if( v == null || v.size() != 2 ) {
                        event.abort( WebtoolConstants.get( "sethost.expects.two.arguments" ) );
                        return;
                    }
                    String oldHost = (String)v.elementAt( 0 );
                    String newHost = (String)v.elementAt( 1 );
                    WebProject.updateHosts( oldHost, newHost );
                } else {
                    AppLogger.firewall( "Unexpected event: " + Util.debugString( ae ) );
                }
            }
        };

        SetHostAction.putValue( "Command", NL_SET_HOST );

        wapp.addAction( WebtoolApp.scriptKey, SetHostAction );
    }

    
    /**
     * Marks the item of each URL argument as an anchor by attaching BooleanAuxData(true) under the
     * key "anchor". It returns true only if every URL resolves to an item that is not a directory;
     * it stops at the first failure with a message, and items marked before that stay marked.
     */
    boolean setAnchor( Vector vectorArguments ) {
        if( vectorArguments == null || vectorArguments.size() == 0 ) {
            AppLogger.showMessage( SET_ANCHOR_NO_ARG );
            return false;
        }
        WebProject project = wapp.getProject();
        if( project == null ) {
            AppLogger.showMessage( SET_ANCHOR_NO_SITE );
            return false;
        }
        // One lookup object, tied to the current project, is reused for every URL, and getItem
        // reads the result of the latest lookup.
        SiteLookupResult siteLookupResult = new SiteLookupResult( project );
        for( int i = 0; i < vectorArguments.size(); i++ ) {
            String stringURL = (String)vectorArguments.elementAt( i );
            try {
                siteLookupResult.lookup( null, null, stringURL );
            } catch( MalformedURLException exception ) {
                final Object[] msgArgs = new Object[] {
                    stringURL };
                AppLogger.showMessage(
                        WebtoolConstants.get( "setanchor.the.following.is.compound", msgArgs ) );
                return false;
            }
            WebItem webItem = siteLookupResult.getItem();
            if( webItem == null ) {
                final Object[] msgArgs = new Object[] {
                    stringURL };
                AppLogger.showMessage( WebtoolConstants.get( "setanchor.web.item.compound", msgArgs ) );
                return false;
            }
            // Directories cannot be anchors, so a URL that names one fails the whole call.
            if( webItem.isDirectory() ) {
                final Object[] msgArgs = new Object[] {
                    stringURL };
                AppLogger.showMessage( WebtoolConstants.get( "setanchor.web.item.compound2", msgArgs ) );
                return false;
            }
            webItem.putData( "anchor", new BooleanAuxData( true ) );
        }
        return true;
    }

    /**
     * The close, save, save-as, refresh and flush actions follow value directly. Publish and
     * synchronize also need isPublishable(true), and the two path actions need an HTTP connection
     * or WebtoolConsole.enableLocalPaths, so value true for a local-only project with local paths
     * off leaves the path actions disabled. The other actions are not touched.
     */
    public void enableProjectActions( boolean value ) {
        CloseSiteAction.setEnabled( value );
        SaveSiteAction.setEnabled( value );
        SaveSiteAsAction.setEnabled( value );
        RefreshSiteAction.setEnabled( value );
        FlushTextEdits.setEnabled( value );

        WebProject project = wapp.getProject();
        // With no project both flags are false, so only disabling is possible until a project
        // exists.
        boolean isPublishable = project != null && project.isPublishable( true );
        PublishAction.setEnabled( value && isPublishable );
        SynchronizeAction.setEnabled( value && isPublishable );

        boolean b = ( project != null && (project.hasHTTPConnection() || WebtoolConsole.enableLocalPaths) );
        PathTreeAction.setEnabled( value && b );
        ExpandPathsAction.setEnabled( value && b );
    }
    
    /**
     * Null until a console-less path-tree, expand-paths or site-tree run, or a new project, stores
     * a value; later runs replace it.
     */
    public Usable getActiveUsable() {
        return activeUsable;
    }
    

    /**
     * These getters return the same action instances that enableProjectActions enables and
     * disables.
     */
    public Action getRefreshSiteAction() {
        return RefreshSiteAction;
    }
    

    public Action getPublishAction() {
        return PublishAction;
    }
    

    public Action getSynchronizeAction() {
        return SynchronizeAction;
    }
    

    public Action getFlushTextEditsAction() {
        return FlushTextEdits;
    }

    
    /**
      * Adds the comma-separated URLs after the '=' as scanning restrictions of the project.
      * A URL may be prefixed with a + or -.  + means allow.  - means do not allow.
      * <p>example: map.weather.com, maps.yahoo.com, -maps.yahoo.com/aerial.htm </p>
     */
    private void addURLRestrictions( String arg, WebProject aProject ) {
        // ct counts the tokens added. Only the text after the first '=' is read, with surrounding
        // quotes removed, so -urlrestrictions="a.com,-a.com/x.htm" allows a.com and disallows
        // a.com/x.htm. With no '=' nothing is added and both usage messages are shown.
        int ct = 0;

        int index = arg.indexOf( '=' );
        if( index > 0 ) {
            String sites = arg.substring( index + 1 );
            sites = stripQuotes(sites);

            StringTokenizer tokenizer = new StringTokenizer( sites, "," );
            while( tokenizer.hasMoreTokens() ) {
                String url = tokenizer.nextToken().trim();
                boolean allowed;
                // A leading '-' disallows the URL, and a leading '+' or no sign allows it; one
                // sign character at most is removed.
                if( url.startsWith( "-" ) ) {
                    allowed = false;
                    url = url.substring( 1 );

                } else {
                    allowed = true;
                    if( url.startsWith( "+" ) ) {
                        url = url.substring( 1 );
                    }
                }

                aProject.getScanningOptions().addRestriction( url, allowed );
                ++ct;
            }
        }

        if( ct == 0 ) {
           AppLogger.showMessage( STR_NOSITESPROVIDEDFORURLRESTRICTIONS );
           AppLogger.showMessage( STR_USETHEFORMAT );
        }
    }


    /**
     * removes quotes around text
     */
    private String stripQuotes(String arg) {
        // Removes one pair of matching quotes, both double or both single, from the ends: 'abc'
        // becomes abc, but "abc' and a lone quote are returned unchanged, and two quotes alone
        // become an empty string.
        int lastIndex = arg.length() - 1;
        if (arg.length() >= 2
            && ((arg.charAt(0) == '"' && arg.charAt(lastIndex) == '"')
            || (arg.charAt(0) == '\'' && arg.charAt(lastIndex) == '\''))) {
                arg = arg.substring(1, lastIndex);
        }            
        return arg;
    }

}
