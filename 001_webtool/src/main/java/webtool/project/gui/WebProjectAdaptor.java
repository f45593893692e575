/*
 * Tree node for a web project that holds the project and an ordered list of child directory and
 * data-source adaptors, and serves them through the TreeNode-style accessors below. getPopupMenu
 * builds the project's context menu: find, new site, data source, paths, tests and load tests,
 * each added only when its condition holds and most disabled while the app is locked.
 * createControl and matches pair the node with a WebProjectPanel for the same project instance. As
 * a TerminalWizardStateFactory it yields wizard end states that create a data source of the chosen
 * type in the app's current project and select it in the site tree.
 */
package webtool.project.gui;

import com.ellelia.app.App;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceFactory;
import com.ellelia.gui.ComponentProvider;
import com.ellelia.gui.TerminalWizardState;
import com.ellelia.gui.TerminalWizardStateFactory;
import com.ellelia.plugin.PlugInManager;
import com.ellelia.tool.ActionSet;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.DataSourceWizardUtil;
import webtool.gui.FindTool;
import webtool.gui.NewFileWizard;
import webtool.gui.SiteTree;
import webtool.gui.TabsInterface;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.LoadTestTab;
import webtool.path.PathCreationWizard;
import webtool.project.ProjectCreator;
import webtool.project.WebProject;
import webtool.site.WebSite;
import webtool.site.gui.WebDirectoryAdaptor;
import webtool.site.gui.WebItemAdaptor;
import webtool.test.TestSuite;
import webtool.test.TestTreePanel;

/**
 * A Web project adaptor.
 */
//-------------------------------------------------------------------------
public class WebProjectAdaptor extends WebItemAdaptor
    implements TerminalWizardStateFactory
//-------------------------------------------------------------------------
{
    private static final String STR_TOOLS = WebtoolConstants.get("tools");

    private static final String STR_FIND = WebtoolConstants.get("find2");
    private static final String STR_ADD_NEW_SITE = WebtoolConstants.get("add.new.site");
    private static final String STR_CREATE_PATHS = WebtoolConstants.get("create.paths3");
    private static final String STR_CREATE_TESTS = WebtoolConstants.get("create.tests");
    private static final String STR_CREATE_LOAD_TESTS = WebtoolConstants.get("create.load.tests");
    private static final String STR_ADD_NEW_DATA = WebtoolConstants.get("add.new.data.source");
    private static final String STR_ADD_NEW_SITE2 = WebtoolConstants.get("add.new.site.to");
    private static final String STR_UNTITLED = WebtoolConstants.get("untitled2");
    private static final String STR_PATHS = WebtoolConstants.get("paths");

    /**
     * Plug-in class names looked up in the plug-in manager; finding either one allows the Create
     * Load Tests item.
     */
    private static final String NL_WEBTOOL_MONKEY_MONKEY_PLUG_IN =
        "webtool.monkey.MonkeyPlugIn";

    private static final String NL_WEBTOOL_LOADTEST_LOADTEST_PLUG_IN =
        "webtool.loadtest.LoadtestPlugIn";


    /**
     * Shared adaptor with no project, handed to the data-source wizard by the static
     * getNewDataSourceMenuItem; the wizard states it creates read the project from the app, not
     * from this field.
     */
    static WebProjectAdaptor factoryAdaptor = new WebProjectAdaptor(null);

    WebProject project;
    /**
     * One Vector backs getChildAt, children, getChildCount and getIndex, so child indices follow
     * the order in which add was called.
     */
    Vector children;

    public WebProjectAdaptor(WebProject project)
    {
        super(null, null);
        this.project = project;
        children = new Vector();
    }

    /**
     * No duplicate check: adding the same adaptor twice lists it twice, and getIndex then reports
     * the first position.
     */
    public void add(WebDirectoryAdaptor child)
    {
        children.add(child);
    }
    public void add(DataSourceAdaptor child)
    {
        children.add(child);
    }
    /**
     * Reported as a branch even when it has zero children.
     */
    public boolean isLeaf()
        { return false; }
    public TreeNode getChildAt(int index)
        { return (TreeNode)children.elementAt(index); }
    public Enumeration children()
        { return children.elements(); }
    public int getChildCount()
        { return children.size(); }
    /**
     * Returns -1 when obj is not a child; the match uses equals.
     */
    public int getIndex(TreeNode obj)
        { return children.indexOf(obj); }
    public String toString()
        { return project.toString(); }

    /**
     * These overrides opt out of added components, drops and actions; setFileAliasing just returns
     * the value it was given.
     */
    public Vector getAddedComponents(ComponentProvider provider) { return null; }
    public boolean setFileAliasing(boolean fileAliasing) { return fileAliasing; }
    public boolean acceptsDrop(Point p, Object obj)      { return false; }
    public void    acceptDrop(Point p, Object obj)       { ; }
    public ActionSet getActionSet()                      { return null; }

    /**
     * Conditions and enabled states are evaluated each time this runs, not when an item is
     * clicked. The superclass's tool popups are reused when present, otherwise an empty menu is
     * started.
     */
    protected JPopupMenu getPopupMenu()
    {
        JPopupMenu  menu = super.addPopups(STR_TOOLS); // Gets Add Tool popups
        if (menu == null) {
            menu = new JPopupMenu();
        }

        JMenuItem menuitem = new JMenuItem(STR_FIND);
        menuitem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                WebtoolApp app = WebtoolApp.getWebtoolApp();
                FindTool.search(app, project);
            }
        });
        menu.add(menuitem);

        menuitem = new JMenuItem(STR_ADD_NEW_SITE);
        menuitem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNewSite();
            }
        });
        menuitem.setEnabled(! App.isAppLocked());
        menu.add(menuitem);

        if (WebProject.getAllowDataSources()) {
            menuitem = getNewDataSourceMenuItem();
            menuitem.setEnabled(! App.isAppLocked());
            menu.add(menuitem);
        }

        // The console must exist, since it is dereferenced at once; it is also captured by the
        // test and load-test listeners below.
        final WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
        if (console.getTab(STR_PATHS) == null) {
            menuitem = new JMenuItem(STR_CREATE_PATHS);
            menuitem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The path wizard runs on its own thread so the click handler returns
                    // immediately; the item is offered only while no Paths tab exists.
                    new Thread() {
                        public void run() {
                            PathCreationWizard.createPaths();
                        }
                    }.start();
                }
            });
            menuitem.setEnabled(! App.isAppLocked());
            menu.add(menuitem);
        }

        // A null from getTests(false) means there is no suite yet; the listener passes true and
        // uses whatever suite comes back.
        if (project.getTests(false) == null) {
            // Only add "Create Tests" menu item if there are no tests yet.
            menuitem = new JMenuItem(STR_CREATE_TESTS);
            menuitem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    TestSuite suite = project.getTests(true);
                    TestTreePanel panel = suite.findTestTreePanel();
                    // If the suite already has a tree panel, the Tests tab is brought forward
                    // instead of showing the suite again.
                    if (panel != null) {
                        console.showTab(TabsInterface.STR_TESTS);
                    } else {
                        suite.show();
                    }
                }
            });
            menuitem.setEnabled(! App.isAppLocked());
            menu.add(menuitem);
        }

        PlugInManager pm = WebtoolApp.getWebtoolApp().getPlugInManager();

        // All three must hold: the load-test tab is hidden, a plug-in manager exists, and at least
        // one of the two plug-ins is installed. For example, with only the load-test plug-in
        // present and the tab hidden, the item is added.
        if (!LoadTestTab.getTab().isVisible() && pm != null
            &&
            (pm.findPlugIn(NL_WEBTOOL_MONKEY_MONKEY_PLUG_IN) != null
             || pm.findPlugIn(NL_WEBTOOL_LOADTEST_LOADTEST_PLUG_IN) != null))
        {
            menuitem = new JMenuItem(STR_CREATE_LOAD_TESTS);
            menuitem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        LoadTestTab tab = LoadTestTab.getTab();
                        // The tab is made visible before the console is asked to show it.
                        tab.setVisible(true);
                        console.showTab(TabsInterface.STR_LOAD_TESTS);
                    }
                });
            menuitem.setEnabled(! App.isAppLocked());
            menu.add(menuitem);
        }


        return menu;
    }

    /**
     * Static so it can be used without a project adaptor; the chosen data-source type comes back
     * through factoryAdaptor's createTerminalState.
     */
    public static JMenuItem getNewDataSourceMenuItem()
    {
        JMenuItem menuitem = new JMenuItem(STR_ADD_NEW_DATA);
        menuitem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DataSourceWizardUtil.createAddDataSourceWizard(factoryAdaptor, null);
            }
        });
        return menuitem;
    }


    public WebSite getSite()
    {
        return null;
    }

    public void doActivate() {}

    /**
     * Closes any open configuration first, then opens the new-file wizard with a single
     * ProjectCreator as its only choice.
     */
    void addNewSite()
    {
        WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
        if (console != null) {
            // close currently opened configuration.
            console.closeConfiguration();
        }

        Vector v = new Vector();
        v.add(new ProjectCreator(true));
        new NewFileWizard(WebtoolApp.getWebtoolApp().getWebtoolConsole(),
                          STR_ADD_NEW_SITE2, v).setVisible(true);
    }

    public WebProject getWebProject()
    {
        return project;
    }

    public Component createControl()
    {
        return new WebProjectPanel(this.project);
    }

    /**
     * Compares projects by reference, so a panel for a different but equal project object does not
     * match.
     */
    public boolean matches(Component control)
    {
        if (control instanceof WebProjectPanel) {
            if (project == ((WebProjectPanel)control).project) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Only type is captured for execute; description and iconName go to the wizard state. execute
     * does nothing when there is no app or no current project.
     */
    public TerminalWizardState createTerminalState(
            final String type, String description, String iconName) {
        TerminalWizardState newState = new TerminalWizardState(
                type, description, iconName) {
            public void execute() {
                WebtoolApp app = WebtoolApp.getWebtoolApp();
                if (app != null) {
                    WebProject project = app.getProject();
                    if (project != null) {
                        DataSource dataSource = new DataSource(STR_UNTITLED);
                        dataSource = DataSourceFactory.create(type, project);
                        // After the data source is stored in the project, the site tab is added
                        // and the console's site tree is pointed at the new data source.
                        project.updateDataSource(dataSource);
                        WebtoolConsole console = app.getWebtoolConsole();
                        console.addSiteTab(project);
                        SiteTree tree = console.getSiteTree();
                        tree.setTreePath(dataSource);
                    }
                }
            }
        };
        return newState;
    }
}
