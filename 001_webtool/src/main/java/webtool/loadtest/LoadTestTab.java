/*
 * Manages a console tab holding a tree of load-test data for the open project, which is shown and
 * hidden on demand. A lazily created static instance serves the static helpers, and the
 * constructor registers it with the app as both a project-open and a project-close listener.
 * Showing the tab loads the current project into the tree if needed and inserts the tab. Hiding it
 * clears the selection, closes matching configuration windows, removes the tab and clears two
 * kinds of project data. setVisible(boolean) posts its change through invokeSoonest rather than
 * applying it directly.
 */
package webtool.loadtest;

import com.ellelia.app.App;
import com.ellelia.gui.ConsoleComponent;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.GradientViewport;
import com.ellelia.gui.ResultWindow;
import com.ellelia.plugin.PlugInManager;
import com.ellelia.swing.SwingUtil;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.ConfigurationWindow;
import webtool.gui.TabsInterface;
import webtool.gui.WebtoolConsole;
import webtool.monkey.MonkeyPlugIn;
import webtool.monkey.MonkeyProfile;
import webtool.monkey.Scenario;
import webtool.monkey.gui.MachineProfilePanel;
import webtool.monkey.gui.MonkeyProfilePanel;
import webtool.monkey.gui.ProjectNode;
import webtool.monkey.gui.ScenarioPanel;
import webtool.project.ProjectCloseListener;
import webtool.project.ProjectOpenListener;
import webtool.project.WebProject;

/**
 * Console tab showing the load test tree.
 */
public class LoadTestTab implements ProjectCloseListener, ProjectOpenListener, TabsInterface
{
    /**
     * Labels looked up in WebtoolConstants by key; STR_SCENARIOS is passed as the last
     * ConsoleComponent argument.
     */
    private static final String STR_TESTS = WebtoolConstants.get("tests");
    private static final String STR_PATHS = WebtoolConstants.get("paths");
    private static final String STR_PROJECT = WebtoolConstants.get("project");
    private static final String STR_SCENARIOS = WebtoolConstants.get("scenarios");


    /**
     * The first two are class-name prefixes checked in setVisible; the last two are plug-in names
     * looked up in openingProject.
     */
    private static final String NL_WEBTOOL_MONKEY = "webtool.monkey"; //$NON-NLS-1$
    private static final String NL_WEBTOOL_LOADTEST = "webtool.loadtest"; //$NON-NLS-1$
    private static final String NL_WEBTOOL_MONKEY_MONKEY_PLUG_IN = "webtool.monkey.MonkeyPlugIn"; //$NON-NLS-1$
    private static final String NL_WEBTOOL_LOADTEST_LOADTEST_PLUG_IN = "webtool.loadtest.LoadtestPlugIn"; //$NON-NLS-1$

    WebtoolApp app;

    WebtoolConsole console;

    /**
     * Whether the tab is currently inserted in the console; setVisible(boolean, boolean) acts only
     * when the requested state differs from this.
     */
    boolean visible;

    LoadTestTree tree;

    private ConsoleComponent consoleComponent;

    /**
     * Shared instance, created on the first getTab call made while a console exists.
     */
    private static LoadTestTab tab;

    /**
     * The tab starts hidden; the tree is shown through a scroll pane whose viewport is a
     * GradientViewport.
     */
    public LoadTestTab( WebtoolApp app, WebtoolConsole console )
    {
        this.app = app;
        this.console = console;
        app.addProjectOpenListener( this );
        app.addProjectCloseListener( this );
        tree = new LoadTestTree( this );

        JScrollPane scroll = new JScrollPane();
        scroll.setViewport( new GradientViewport( tree ) );
        consoleComponent = new ConsoleComponent( STR_LOAD_TESTS, null, scroll, STR_SCENARIOS );

        visible = false;
    }

    public static LoadTestTab create( WebtoolApp app, WebtoolConsole console )
    {
        return new LoadTestTab( app, console );
    }

    public int getIndex()
    {
        return 4;
    }

    public LoadTestTree getTree()
    {
        return tree;
    }

    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Does nothing while hidden; otherwise asks the console to select the tab by the component's
     * name.
     */
    public void bringToFront()
    {
        if ( visible )
        {
            SwingUtil.invokeSoonest( new Runnable()
            {
                @Override
                public void run()
                {
                    console.showTab( consoleComponent.getName() );
                }
            } );
        }
    }

    /**
     * Looks through a JScrollPane to its view, then closes the result window only if it shows a
     * monkey-profile, machine-profile or scenario panel. A MonkeyProfile or Scenario on the app
     * clipboard is cleared, but only when the result window is a ConfigurationWindow. The tree's
     * configuration is then closed and the tab hidden.
     */
    public void close()
    {
        ResultWindow win = console.getResultWindow();
        if ( win instanceof ConfigurationWindow )
        {
            Component component = ( ( ConfigurationWindow )win ).getComponent();
            if ( component instanceof JScrollPane )
            {
                component = ( ( JScrollPane )component ).getViewport().getView();
            }
            if ( component instanceof MonkeyProfilePanel )
            {
                win.close();
            }
            else if ( component instanceof MachineProfilePanel )
            {
                win.close();
            }
            else if ( component instanceof ScenarioPanel )
            {
                win.close();
            }
            Object clipboard = App.getApp().getClipboard();
            if ( clipboard instanceof MonkeyProfile || clipboard instanceof Scenario )
            {
                App.getApp().setClipboard( null );
            }
        }
        console.closeConfiguration( tree );
        setVisible( false );
    }

    /**
     * Passes true for bringForwardIfNew, so a tab shown this way is also selected.
     */
    public void setVisible( final boolean show )
    {
        SwingUtil.invokeSoonest( new Runnable()
        {
            @Override
            public void run()
            {
                setVisible( show, true );
            }
        } );

    }

    /**
     * Returns without effect when show equals the current state, so repeated calls neither insert
     * nor remove the tab twice.
     */
    public void setVisible( boolean show, boolean bringForwardIfNew )
    {
        if ( show != visible )
        {
            visible = show;
            WebProject project = app.getProject();
            if ( visible )
            {
                // The isLoaded check keeps the same project from being added to the tree again.
                if ( project != null && !tree.isLoaded( project ) )
                {
                    tree.add( project );
                }
                console.insertTab( consoleComponent );
                if ( bringForwardIfNew )
                {
                    console.showTab( consoleComponent.getName() );
                }
            }
            else
            {
                tree.clearSelection();
                ResultWindow win = console.getResultWindow();
                if ( win instanceof ConfigurationWindow )
                {
                    JComponent component = ( ( ConfigurationWindow )win ).getComponent();
                    // Matching is by class-name prefix: for example, a panel class in
                    // webtool.monkey.gui starts with "webtool.monkey", so its window is closed.
                    String className = component.getClass().getName();
                    if ( className.startsWith( NL_WEBTOOL_MONKEY ) || className.startsWith( NL_WEBTOOL_LOADTEST ) )
                    {
                        win.close();
                    }
                }
                console.removeTab( STR_LOAD_TESTS );
                if ( project != null )
                {
                    // Drops the project data stored under these two keys whenever the tab is
                    // hidden.
                    project.clearProjectData( "MonkeyInfo" ); //$NON-NLS-1$
                    project.clearProjectData( "MonkeyPaths" ); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Applies pending console changes and never vetoes the close.
     */
    @Override
    public boolean isReadyToClose( WebProject project )
    {
        WebtoolConsole.applyChanges();
        return true;
    }

    @Override
    public void closingProject( WebProject project )
    {
        // Closes open editors and hides the tab before the project's node is removed from the
        // tree.
        close();
        tree.remove( project );
    }

    @Override
    public void openingProject( final WebProject project )
    {
        // Returns early unless at least one of the two plug-ins is found.
        PlugInManager plugInManager = app.getPlugInManager();
        if ( plugInManager.findPlugIn( NL_WEBTOOL_MONKEY_MONKEY_PLUG_IN ) == null
            && plugInManager.findPlugIn( NL_WEBTOOL_LOADTEST_LOADTEST_PLUG_IN ) == null )
        {
            return;
        }

        // If the tab is already visible, the new project is added to the tree later through
        // invokeSoonest. If the tab is hidden, it is shown without being selected, and only when
        // the project has monkey info.
        if ( isVisible() )
        {
            if ( !tree.isLoaded( project ) )
            {
                SwingUtil.invokeSoonest( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tree.add( project );
                    }
                } );
            }
        }
        else if ( MonkeyPlugIn.hasInfo( project ) )
        {
            setVisible( true, false );
        }

    }

    public Component getComponent()
    {
        return consoleComponent.getComponent();
    }

    public ProjectNode getProject( WebProject project )
    {
        return tree.getProject( project );
    }

    public void add( WebProject project )
    {
        tree.add( project );
    }

    public SettingNode getNode( ControlFactory factory )
    {
        return tree.getNode( factory );
    }

    /**
     * Forces the shared tab's tree to relayout and repaint, creating the tab through getTab if
     * possible. It does nothing when no tab can be made.
     */
    public static void refreshTree()
    {
        LoadTestTab tab = getTab();
        if ( tab != null )
        {
            LoadTestTree loadTestTree = tab.getTree();
            if ( loadTestTree != null )
            {
                loadTestTree.revalidate();
                loadTestTree.repaint();
            }
        }
    }

    /**
     * Returns null while the app has no WebtoolConsole, and tries again on the next call.
     */
    public static LoadTestTab getTab()
    {
        if ( tab == null )
        {
            WebtoolApp app = ( WebtoolApp )App.getApp();
            WebtoolConsole console = app.getWebtoolConsole();
            if ( console != null )
            {
                tab = create( app, console );
            }
        }
        return tab;
    }

    /**
     * Calls getTab first so the shared tab exists when possible, and reports false when it still
     * does not.
     */
    public static boolean tabIsVisible()
    {
        getTab();
        return LoadTestTab.tab != null ? LoadTestTab.tab.isVisible() : false;
    }

    public static void setTabVisible( boolean value )
    {
        // Does nothing if no tab could be created.
        getTab();
        if ( LoadTestTab.tab != null )
        {
            LoadTestTab.tab.setVisible( value );
        }
    }

    public static Component getTabComponent()
    {
        // Returns null if no tab could be created.
        getTab();
        if ( LoadTestTab.tab != null )
        {
            return LoadTestTab.tab.getComponent();
        }
        return null;
    }
}
