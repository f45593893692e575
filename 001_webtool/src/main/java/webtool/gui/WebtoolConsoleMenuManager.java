/*
 * Builds the console's menu bar and keeps it current: File, an Edit menu outside rule-wizard mode,
 * View, a Project menu only for the MelriRix app name, Tools, Window, Updates and Help. fillMenu
 * runs once to create the items, record insertion indexes and attach listeners. Most menus are
 * then refilled or re-enabled in menuSelected callbacks, so their state matches the lock, the open
 * project, the preferences and the selected tab at the moment the user opens them. The File menu
 * holds a block of selected-tab items that starts at tabCloseIndex; insertTabMenuItem,
 * insertTabMenuSeparator and removeTabMenuItems share tabMenuItemCount to fill and clear that
 * block. Plug-in features added later insert extra items at indexes that fillMenu recorded.
 */
package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.app.FeatureListener;
import com.ellelia.file.RecentFilesProvider;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.Closeable;
import com.ellelia.gui.Editor;
import com.ellelia.gui.Hideable;
import com.ellelia.gui.IconUtil;
import com.ellelia.gui.MultiCloseOrSaveable;
import com.ellelia.gui.OkDialog;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.Saveable;
import com.ellelia.gui.StatusBar;
import com.ellelia.gui.WindowWizard;
import com.ellelia.help.NSOnlineHelp;
import com.ellelia.help.OnlineHelp;
import com.ellelia.plugin.PlugInManager;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.cache.ReportCacheManager;
import com.ellelia.simulator.output.cache.view.ReportCacheManagerView;
import com.ellelia.simulator.view.OKCancelDialog;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Sorter;
import com.ellelia.util.VectorUtil;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import webtool.app.RecentFilesProviderMenuListener;
import webtool.app.WebBoxInterface;
import webtool.app.MelriRixActionManager;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.app.update.UpdatePrefsDialog;
import webtool.app.update.UpdateUtil;
import webtool.editor.Edit;
import webtool.errview.ErrorView;
import webtool.form.gui.FormWizard;
import webtool.loadtest.sim.file.ReportFileOpener;
import webtool.loadtest.sim.report.cache.ActiveReportDiskCacheFinderUtil;
import webtool.path.PathCreationWizard;
import webtool.project.StatisticsAction;
import webtool.project.WebProject;
import webtool.suppress.SuppressionManager;
import webtool.suppress.gui.SuppressionManagerDialog;
import webtool.tfm.TempFileManager;

/**
 * Owns every menu and item it creates and the index bookmarks into them. Only fillMenu creates the
 * menus, so callers must run it before any other method that touches a menu field.
 */
public class WebtoolConsoleMenuManager implements TabsInterface
{
  /**
   * Display labels are read from WebtoolConstants once, when the class loads. The NL_ constants
   * further down are fixed resource names, class names and keystroke strings that are never
   * translated.
   */
  private static final String STR_PREFERENCES = WebtoolConstants.get("preferences2");
  private static final String STR_CHECK_FOR_UPDATES = WebtoolConstants.get("check.for.updates");
  private static final String STR_UPDATES = WebtoolConstants.get("updates");
  private static final String STR_PROJECT_WITH_MNEMONIC = WebtoolConstants.get("project.mnemonic");
  private static final String STR_RECENT_PROJECTS = WebtoolConstants.get("recent.projects");
  private static final String STR_BOX = WebtoolConstants.get("box");
  private static final String STR_IMPORT_PROJECT = WebtoolConstants.get("import.project");
  private static final String STR_EXPORT_PROJECT = WebtoolConstants.get("export.project");
  private static final String STR_EDIT_PREFERENCES = WebtoolConstants.get("edit.preferences");
  private static final String STR_FLUSH_EDITS = WebtoolConstants.get("flush.edits");
  private static final String STR_CREATE_LOAD_TESTS = WebtoolConstants.get("create.load.tests");
  private static final String STR_CREATE_PATHS = WebtoolConstants.get("create.paths");
  private static final String STR_CREATE_TESTS = WebtoolConstants.get("create.tests");
  private static final String STR_OPEN_LAST_PROJECT = WebtoolConstants.get("open.last.project");
  private static final String STR_NO_RECENT_PROJECTS = WebtoolConstants.get("no.recent.projects.stored");
  private static final String STR_RECOVER_REPORT = WebtoolConstants.get("recover.report");
  private static final String STR_RECOVERED_REPORT = WebtoolConstants.get("recovered.report");
  private static final String STR_ACTIVE_REPORT = WebtoolConstants.get("active.report");
  private static final String NL_CLOSE_PROJECT = "CloseProject"; //$NON-NLS-1$
  private static final String NL_SAVE = "Save"; //$NON-NLS-1$
  private static final String NL_UPDATE = "update"; //$NON-NLS-1$
  /**
   * Plug-in class names. The first two are passed to findPlugIn in getLoadTestManager, in that
   * order. The third is compared with an added feature's class name in the feature listener.
   */
  private static final String NL_WEBTOOL_MONKEY_MONKEY_PLUG_IN = "webtool.monkey.MonkeyPlugIn"; //$NON-NLS-1$
  private static final String NL_WEBTOOL_LOADTEST_LOADTEST_PLUG_IN = "webtool.loadtest.LoadtestPlugIn"; //$NON-NLS-1$
  private static final String NL_MELRIRIX_PLUGIN = "webtool.melririx.MelriRixPlugIn"; //$NON-NLS-1$

  private static final String STR_FILE = WebtoolConstants.get("file");
  private static final String STR_EDIT = WebtoolConstants.get("edit");
  private static final String STR_CLOSE = WebtoolConstants.get("close");
  private static final String STR_SAVE = WebtoolConstants.get("save");
  private static final String STR_SAVE_AS = WebtoolConstants.get("save.as2");
  private static final String STR_TAB = WebtoolConstants.get("tab");
  private static final String STR_OPEN = WebtoolConstants.get("open2");
  private static final String STR_RECENT_FILES = WebtoolConstants.get("recent.files");
  private static final String STR_CUSTOMIZE_PREFERENCES = WebtoolConstants.get("customize.preferences2");
  private static final String STR_VIEW_PASSWORD = WebtoolConstants.get("view.password");
  private static final String STR_PRINT = WebtoolConstants.get("print");
  private static final String STR_PRINT_PREVIEW = WebtoolConstants.get("print.preview");
  private static final String STR_TOOLS = WebtoolConstants.get("tools");
  private static final String STR_WINDOW = WebtoolConstants.get("window2");
  private static final String STR_CLOSE_ALL = WebtoolConstants.get("close.all");
  private static final String STR_HELP = WebtoolConstants.get("help2");
  private static final String STR_DOCUMENTATION = WebtoolConstants.get("documentation");
  private static final String STR_API = WebtoolConstants.get("api");
  private static final String STR_SCRIPTING_API = WebtoolConstants.get("scripting.api");
  private static final String STR_COMPONENT_API = WebtoolConstants.get("component.api");
  private static final String STR_FORUM = WebtoolConstants.get("forum");
  private static final String STR_ABOUT = WebtoolConstants.get("about2");
  private static final String STR_IDE_INTEGRATION = WebtoolConstants.get("ide.integration");
  private static final String STR_CUSTOMIZE_ICONS = WebtoolConstants.get("customize.icons");
  private static final String STR_JAVA_SCRIPT_DOM = WebtoolConstants.get("javascript.dom");
  private static final String STR_STOP_TOOL = WebtoolConstants.get("stop.tool");
  private static final String STR_STOP = WebtoolConstants.get("stop");
  private static final String STR_DEFAULT_TOOL = WebtoolConstants.get("defaulttool");
  private static final String STR_CUSTOMIZE = WebtoolConstants.get("customize");
  private static final String STR_WINDOWS = WebtoolConstants.get("windows2");
  private static final String STR_VIEW = WebtoolConstants.get("view");
  private static final String STR_VIEW_GHOST_FILES = WebtoolConstants.get("view.ghost.files");
  private static final String STR_NO_OUTSTANDING_GHOST = WebtoolConstants.get("there.are.no.outstanding");
  private static final String STR_NO_GHOST_FILES = WebtoolConstants.get("no.ghost.files");
  private static final String STR_VIEW_SUPPRESSIONS = WebtoolConstants.get("view.suppressions");
  private static final String STR_FORM_WIZARD = WebtoolConstants.get("form.wizard");
  private static final String STR_TUTORIAL = WebtoolConstants.get("tutorial");
  private static final String STR_EXAMPLES = WebtoolConstants.get("examples");
  private static final String STR_RECENT_DATAFLOW_RULES = WebtoolConstants.get("recent.dataflow.rules");
  private static final String STR_RECENT_RULES = WebtoolConstants.get("recent.rules");
  private static final String STR_RECENT_REPORTS = WebtoolConstants.get("recent.reports");
  private static final String STR_TIPS = WebtoolConstants.get("tips");
  private static final String NL_DATAFLOW = "wizard.rule.dataflow"; //$NON-NLS-1$
  private static final String NL_FILE_OPEN = "FileOpen"; //$NON-NLS-1$
  private static final String NL_MELRIRIX = "MelriRix"; //$NON-NLS-1$
  private static final String NL_HELP_WEB = "HelpWeb"; //$NON-NLS-1$
  private static final String NL_HTTP = "http://"; //$NON-NLS-1$
  private static final String NL_PRINT = "Print"; //$NON-NLS-1$
  private static final String NL_FILE_CONFIG = "FileConfig"; //$NON-NLS-1$
  /**
   * Keystroke strings in the text form that KeyStroke.getKeyStroke(String) parses: optional
   * modifiers, then a key name.
   */
  private static final String NL_ALT_F2 = "alt F2"; //$NON-NLS-1$
  private static final String NL_ALT_F4 = "alt F4"; //$NON-NLS-1$
  private static final String NL_ALT_F8 = "alt F8"; //$NON-NLS-1$
  private static final String NL_F1 = "F1"; //$NON-NLS-1$
  private static final String NL_F3 = "F3"; //$NON-NLS-1$
  private static final String NL_F4 = "F4"; //$NON-NLS-1$
  private static final String NL_F5 = "F5"; //$NON-NLS-1$
  private static final String NL_F6 = "F6"; //$NON-NLS-1$
  private static final String NL_F7 = "F7"; //$NON-NLS-1$
  private static final String NL_CONTROL_F2 = "control F2"; //$NON-NLS-1$
  private static final String NL_CONTROL_F4 = "control F4"; //$NON-NLS-1$
  private static final String NL_CONTROL_F3 = "control F3"; //$NON-NLS-1$
  private static final String NL_CONTROL_F8 = "control F8"; //$NON-NLS-1$
  private static final String NL_CONTROL_SHIFT_E = "control shift E"; //$NON-NLS-1$
  private static final String NL_CONTROL_L = "control L"; //$NON-NLS-1$
  private static final String NL_CONTROL_M = "control M"; //$NON-NLS-1$
  private static final String NL_CONTROL_W = "control W"; //$NON-NLS-1$
  private static final String NL_CONTROL_Y = "control Y"; //$NON-NLS-1$
  private static final String NL_CONTROL_U = "control U"; //$NON-NLS-1$
  private static final String NL_SHIFT_F4 = "shift F4"; //$NON-NLS-1$
  private static final String NL_SHIFT_F6 = "shift F6"; //$NON-NLS-1$

  /**
   * cfgMultiMenu replaces fileCustomize at the same File-menu position whenever the current
   * preferences have a parent. The File menu listener swaps the two back and forth.
   */
  private JMenu fileMenu, editMenu, viewMenu, projectMenu, toolsMenu, winMenu, updateMenu, helpMenu,
                cfgMultiMenu;
  /**
   * Created in fillMenu but not added there; the File menu listener inserts or removes it each
   * time the menu opens, following the box-enabled preference.
   */
  private JMenu boxMenu;
  private FileNewJMenu fileNewJMenu;
  private JMenuItem fileClose;
  private JMenuItem fileSave;
  private JMenuItem fileSaveAs;
  private JMenuItem fileCustomize;
  private JMenuItem filePrint;
  private JMenuItem filePrintPreview;
  private JMenuItem boxImportProject, boxExportProject, boxEditPrefs;
  /**
   * Positions in fileMenu for the selected-tab Close, Save and Save As entries. They are recorded
   * once in fillMenu and reused for every later insertion, so the block must stay at the same
   * place.
   */
  private int tabCloseIndex, tabSaveIndex, tabSaveAsIndex;
  /**
   * Number of components now in the tab block, separators included. removeTabMenuItems removes
   * exactly this many at tabCloseIndex and then resets it to zero.
   */
  private int tabMenuItemCount = 0;
  private JMenuItem tabClose;
  private JMenuItem tabSave;
  private JMenuItem tabSaveAs;
  private JMenu recentProjects;
  private JMenu recentDataFlow;
  private JMenu recentFiles;
  private JMenu recentReports;
  private JMenu recentRules;
  private JMenuItem viewGhostFiles;
  private JMenuItem viewSuppressions;
  private JMenuItem flushEdits;
  private JMenuItem formWizard;
  private JMenuItem projectRefresh;
  private JMenuItem projectStatistics;
  private JMenuItem projectPublish;
  private JMenuItem projectSynchronize;
  private JMenuItem createPaths;
  private JMenuItem createLoadTests;
  private JMenuItem createTests;
  private JMenuItem openLastProject;
  private JMenuItem recoverReport;
  private JMenuItem activeReport;
  private JMenuItem winClose, winCloseAll;
  /**
   * Item count of viewMenu just after the built-in hideable items. The feature listener inserts
   * the customize-icons item at this position.
   */
  private int viewIndex;
  private WebtoolConsole console;
  private WebtoolApp app;

  /**
   * Stores the console and caches its app. No menu exists until fillMenu runs.
   */
  public WebtoolConsoleMenuManager(WebtoolConsole webtoolConsole) {
    this.console = webtoolConsole;
    this.app = console.getApp();
  }

  /**
   * This dereferences the project menu items, so it is valid only after fillMenu has built the
   * project menu, which happens only when the app name is MelriRix. Create Paths is also kept off
   * while a paths tab exists. Open Last Project ignores the value and follows only the lock.
   */
  public void setProjectActions(boolean value) {
    flushEdits.setEnabled(value);
    formWizard.setEnabled(value);
    projectStatistics.setEnabled(value);
    createPaths.setEnabled(value && console.getTab(STR_PATHS) == null);
    createLoadTests.setEnabled(value);
    createTests.setEnabled(value);
    // Disable open last project action if locked
    openLastProject.setEnabled(!app.isLocked());
  }

  /**
   * Menus join the bar in the order they are created here, which fixes their left-to-right order.
   * Call this once: a second call would add a second set of menus.
   */
  final void fillMenu() {
    configureFileMenu();
    App.setHelp(fileMenu, "menus.htm"); //$NON-NLS-1$
    fileMenu.setMnemonic('f');
    console.getMenu().add(fileMenu);

    // File New sub menu
    fileNewJMenu = new FileNewJMenu();
    fileMenu.add(fileNewJMenu);

    // File Open
    JMenuItem item = getFileOpenMenuItem();
    fileMenu.add(item);
    fileClose = getFileCloseMenuItem();
    fileMenu.add(fileClose);
    fileSave = getFileSaveMenuItem();
    fileMenu.add(fileSave);
    fileSaveAs = getFileSaveAsMenuItem();
    fileMenu.add(fileSaveAs);
    fileMenu.addSeparator();

    tabClose = getTabCloseMenuItem();
    // getItemCount counts separators. At this point the menu holds New, Open, Close, Save, Save As
    // and a separator, so tabCloseIndex is 6. Each insert raises the count, giving tabSaveIndex 7
    // and tabSaveAsIndex 8. The block separator lands at 9 and tabMenuItemCount ends at 4.
    tabCloseIndex = fileMenu.getItemCount();
    insertTabMenuItem(tabClose, tabCloseIndex);
    tabSave = getTabSaveMenuItem();
    tabSaveIndex = fileMenu.getItemCount();
    insertTabMenuItem(tabSave, tabSaveIndex);
    tabSaveAs = getSaveTabAsMenuItem();
    tabSaveAsIndex = fileMenu.getItemCount();
    insertTabMenuItem(tabSaveAs, tabSaveAsIndex);
    insertTabMenuSeparator(fileMenu.getItemCount());

    configureFileCustomizeMenuItem();
    fileMenu.add(fileCustomize);
    // add(Action) returns the JMenuItem it builds from the action, which is why item is reused
    // here to set the accelerator.
    item = fileMenu.add(app.getSavePreferencesAction());
    item.setAccelerator(KeyStroke.getKeyStroke(NL_CONTROL_F2));
    // In rule-wizard mode the password item is left out, along with the tools, updates, API,
    // tutorial and tips entries further down.
    if (!app.isRuleWizard()) {
      item = new JMenuItem(STR_VIEW_PASSWORD);
      item.setMnemonic('v');
      item.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          new WebtoolPasswordDialog(app.getWebtoolPreferences().getPassword(), app);
        }
      });
      fileMenu.add(item);
    }

    // Recorded before the separator above Print is added, so inserting at fileMenuIndex later puts
    // the IDE submenu just above that separator.
    int fileMenuIndex = fileMenu.getItemCount();
    fileMenu.addSeparator();

    configureFilePrintMenuItem();
    fileMenu.add(filePrint);

    configureFilePrintPreviewMenuItem();
    fileMenu.add(filePrintPreview);

    fileMenu.addSeparator();
    configureRecentMenus();

    fileMenu.addSeparator();
    // Returns true only when the report items were added, so a separator goes in only when there
    // is a group for it to close.
    if(configureReportRecoveryMenu())
    {
      fileMenu.addSeparator();
    }

    item = fileMenu.add(app.getExitAction());
    item.setMnemonic('x');
    item.setAccelerator(KeyStroke.getKeyStroke(NL_ALT_F4));

    /////////////////////BOX////////////////////////
    boxMenu = new JMenu(STR_BOX);

    boxImportProject = new JMenuItem(STR_IMPORT_PROJECT);
    boxImportProject.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The interface is looked up when the item is clicked, so a WebBoxInterface feature
        // registered after fillMenu is still found. When none is registered, the click only logs
        // through AppLogger.firewall.
        final WebBoxInterface boxInterface = (WebBoxInterface)AppFeatureProvider.
                                                 getAppFeature(WebBoxInterface.class);
        if(boxInterface == null) {
          final String NL_WEBBOX_INTERFACE_NOT_FOUND = "WebBoxInterface not found";
          AppLogger.firewall(NL_WEBBOX_INTERFACE_NOT_FOUND);
        } else {
          boxInterface.importProject();
        }
      }
    });
    boxMenu.add(boxImportProject);

    boxExportProject = new JMenuItem(STR_EXPORT_PROJECT);
    boxExportProject.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Same click-time lookup as Import, but calls exportProject. Whether the item can be
        // clicked is decided by the menu listener below.
        final WebBoxInterface boxInterface = (WebBoxInterface)AppFeatureProvider.
                                                 getAppFeature(WebBoxInterface.class);
        if(boxInterface == null) {
          final String NL_WEBBOX_INTERFACE_NOT_FOUND = "WebBoxInterface not found";
          AppLogger.firewall(NL_WEBBOX_INTERFACE_NOT_FOUND);
        } else {
          boxInterface.exportProject();
        }
      }
    });
    boxMenu.add(boxExportProject);

    boxEditPrefs = new JMenuItem(STR_EDIT_PREFERENCES);
    boxEditPrefs.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Same click-time lookup, calling editPreferences. The menu listener keeps this item
        // enabled only for administrators.
        final WebBoxInterface boxInterface = (WebBoxInterface)AppFeatureProvider.
                                                 getAppFeature(WebBoxInterface.class);
        if(boxInterface == null) {
          final String NL_WEBBOX_INTERFACE_NOT_FOUND = "WebBoxInterface not found";
          AppLogger.firewall(NL_WEBBOX_INTERFACE_NOT_FOUND);
        } else {
          boxInterface.editPreferences();
        }
      }
    });
    boxMenu.add(boxEditPrefs);
    boxMenu.addMenuListener(new MenuListener() {
      @Override
      public void menuCanceled(MenuEvent e) { }
      @Override
      public void menuDeselected(MenuEvent e) { }
      @Override
      public void menuSelected(MenuEvent e) {
        final String NL_SOAP_PLUG_CLASS = "webtool.soap.SOAPPlugIn"; //$NON-NLS-1$
        // With the SOAP plug-in feature registered, Export needs an open test in the
        // ConsoleTestManager and stays off if that manager is absent. Without that plug-in, Export
        // needs an open project.
        if(AppFeatureProvider.getAppFeature(NL_SOAP_PLUG_CLASS) != null) {
          final ConsoleTestManager testManager = (ConsoleTestManager)AppFeatureProvider.
                                                                     getAppFeature(ConsoleTestManager.class);
          if(testManager == null) {
            boxExportProject.setEnabled(false);
          } else {
            boxExportProject.setEnabled(testManager.hasOpenTest());
          }
        } else {
          WebProject project = app.getProject();
          boxExportProject.setEnabled(project != null);
        }
        WebtoolPreferences prefs = app.getWebtoolPreferences();
        WebBoxInterface boxInterface = (WebBoxInterface)AppFeatureProvider.
                                                        getAppFeature(WebBoxInterface.class);
        // Edit Preferences is on only when the preferences ask to connect, the interface answers
        // ping and isAdministrator returns true. The && skips isAdministrator when ping fails. The
        // ping is repeated on every opening of this submenu.
        boolean admin = false;
        if(boxInterface != null && prefs.connectToBox()) {
          admin = boxInterface.ping() && boxInterface.isAdministrator();
        }
        boxEditPrefs.setEnabled(admin);
      }
    });
    /////////////////////////////////////////////////
    cfgMultiMenu = new JMenu(STR_CUSTOMIZE_PREFERENCES);

    addEditMenu();
    addViewMenu();
    // setProjectActions and updateProjectMenu dereference items that addProjectMenu creates, so
    // they rely on this branch having run.
    if(app.getName().equalsIgnoreCase("MelriRix")) { //$NON-NLS-1$
      addProjectMenu();
    }

    if (!app.isRuleWizard()) {
      toolsMenu = new JMenu(STR_TOOLS);
      toolsMenu.setMnemonic('t');
      console.getMenu().add(toolsMenu);
      // The Tools menu keeps no fixed items. updateToolsMenu rebuilds it completely on each
      // opening.
      toolsMenu.addMenuListener(new MenuListener() {
        @Override
        public void menuCanceled(MenuEvent e) {}

        @Override
        public void menuDeselected(MenuEvent e) {}

        @Override
        public void menuSelected(MenuEvent e) {
          updateToolsMenu();
        }
      });
    }

    // The first three components, Close, Close All and the separator, are fixed. updateWinMenu
    // keeps exactly these three and rebuilds everything after them.
    winMenu = new JMenu(STR_WINDOW);
    winMenu.setMnemonic('w');
    console.getMenu().add(winMenu);
    winClose = new JMenuItem(STR_CLOSE);
    winClose.setMnemonic('c');
    winClose.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // updateWinMenu enables this item only when a result window exists and allows deletion.
        // isReadyToClose still has the final say before close.
        if (console.getResultWindow().isReadyToClose()) {
          console.getResultWindow().close();
        }
      }
    });
    winMenu.add(winClose);
    winCloseAll = new JMenuItem(STR_CLOSE_ALL);
    winCloseAll.setMnemonic('a');
    winCloseAll.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // All or nothing: deletable windows are only collected during the scan, and the first one
        // that is not ready to close ends the action with nothing closed. Example: deletable ready
        // A, non-deletable B, deletable unready C leaves all three open. Without C, A closes and B
        // is shown.
        Vector toDelete = new Vector();
        ResultWindow top = null, win;
        Iterator it = console.getResultWindowManager().sorted();
        while (it.hasNext()) {
          win = (ResultWindow) it.next();
          if (win.allowDelete()) {
            if (win.isReadyToClose()) {
              toDelete.add(win);
            } else {
              return;
            }
          } else if (top == null) {
            // top is the first window, in sorted order, that cannot be deleted. It is the one
            // brought forward after the closes and is null when every window was deletable.
            top = win;
          }
        }
        it = toDelete.iterator();
        while (it.hasNext()) {
          ((ResultWindow) it.next()).close();
        }
        console.showResults(top);
      }
    });
    winMenu.add(winCloseAll);
    winMenu.addSeparator();
    winMenu.addMenuListener(new MenuListener() {
      @Override
      public void menuCanceled(MenuEvent e) {}

      @Override
      public void menuDeselected(MenuEvent e) {}

      @Override
      public void menuSelected(MenuEvent e) {
        updateWinMenu();
      }
    });

    // Updates are left out in rule-wizard mode and whenever WebtoolApp.isELT() is true.
    if (!app.isRuleWizard() && !WebtoolApp.isELT()) {
      updateMenu = new JMenu(STR_UPDATES);
      updateMenu.setMnemonic('u');
      console.getMenu().add(updateMenu);
      item = new JMenuItem(STR_CHECK_FOR_UPDATES, App.getAppIcon(NL_UPDATE));
      item.setMnemonic('c');
      item.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          UpdateUtil.runUpdateWizard();
        }
      });
      updateMenu.add(item);

      item = new JMenuItem(STR_PREFERENCES, App.getAppIcon(NL_FILE_CONFIG));
      item.setMnemonic('p');
      item.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          new UpdatePrefsDialog(console);
        }
      });
      updateMenu.add(item);
    }

    helpMenu = new JMenu(STR_HELP);
    helpMenu.setMnemonic('h');
    App.setHelp(helpMenu, "menus.htm"); //$NON-NLS-1$
    // Documentation is added only when the app is not embedded. addHelp inserts at index 1, so in
    // that case its items come right after Documentation.
    if (!app.isEmbedded()) {
      item = new JMenuItem(STR_DOCUMENTATION);
      item.setMnemonic('o');
      item.setAccelerator(KeyStroke.getKeyStroke(NL_F1));
      item.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          WebtoolApp.getMainHelpAction().actionPerformed(e);
        }
      });
      helpMenu.add(item);
    }
    if (!app.isRuleWizard()) {
      JMenuItem scriptingApiItem = new JMenuItem(STR_SCRIPTING_API);
      scriptingApiItem.setMnemonic('s');
      scriptingApiItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          App.showHelp("api/index.html"); //$NON-NLS-1$
        }
      });
      // Under isELT the scripting and component API pages are grouped in an API submenu. Otherwise
      // only the scripting item is added, followed by a separator.
      if (WebtoolApp.isELT()) {
        JMenuItem componentApiItem = new JMenuItem(STR_COMPONENT_API);
        componentApiItem.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            App.showHelp("componentapi/index.html"); //$NON-NLS-1$
          }
        });
        JMenu apiMenu = new JMenu(STR_API);
        apiMenu.add(scriptingApiItem);
        apiMenu.add(componentApiItem);
        helpMenu.add(apiMenu);
      } else {
        helpMenu.add(scriptingApiItem);
        helpMenu.addSeparator();
      }
    }
    if (!app.isRuleWizard()) {
      item = new JMenuItem(STR_TUTORIAL);
      item.setMnemonic('t');
      item.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // The path is chosen at click time. It first matches one specific app name, then the
          // isELT flag, and falls back to Tutorial.pdf. App.showHelp receives the relative path.
          String tutorial = null;
          if (app.getName().equals("SOAtest")) {
            tutorial = "baggage/Tutorial.pdf"; //$NON-NLS-1$
          } else if (WebtoolApp.isELT()) {
            tutorial = "Load Test/tut_loadtest.html"; //$NON-NLS-1$
          } else {
            tutorial = "Tutorial.pdf"; //$NON-NLS-1$
          }
          App.showHelp(tutorial);
        }
      });
      helpMenu.add(item);
    }
    // Examples is added only for the same app name that the first tutorial branch matches.
    if (app.getName().equals("SOAtest")) {
      item = new JMenuItem(STR_EXAMPLES);
      item.setMnemonic('e');
      item.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          App.showHelp("/../examples/tests/ExampleTestSuites.xml"); //$NON-NLS-1$
        }
      });
      helpMenu.add(item);
    }
    // Captured before the forum and home-page items, so the item the feature listener inserts
    // later goes above them and below the tutorial and examples entries.
    final int helpIndex = helpMenu.getItemCount();
    final OnlineHelp help = app.getHelp();
    final String homePage = app.getHomePage();
    final String forumPage = app.getForumPage();
    // Forum and home-page items exist only when the help object is an NSOnlineHelp and the page is
    // non-empty. Page values are used as host-and-path text and prefixed with NL_HTTP.
    if (help instanceof NSOnlineHelp) {
      if (forumPage != null && forumPage.length() > 0) {
        item = new JMenuItem(STR_FORUM);
        item.setMnemonic('f');
        item.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {

            // The help object is fetched and type-checked again at click time. If it is no longer
            // an NSOnlineHelp, the click does nothing.
            OnlineHelp view = app.getHelp();
            if (view instanceof NSOnlineHelp) {
              ((NSOnlineHelp) view).showURL(NL_HTTP + forumPage);
            }
          }
        });
        helpMenu.add(item);
      }
      if (homePage != null && homePage.length() > 0) {
        // The label is the home.page.compound format filled with the app name.
        item = new JMenuItem(
          WebtoolConstants.get("home.page.compound",app.getName()),
                App.getAppIcon(NL_HELP_WEB));
        item.setMnemonic('h');
        item.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            OnlineHelp view = app.getHelp();
            if (view instanceof NSOnlineHelp) {
              ((NSOnlineHelp) view).showURL(NL_HTTP + homePage);
            }
          }
        });
        helpMenu.add(item);
      }
    }
    if (!app.isRuleWizard()) {
      helpMenu.addSeparator();
      item = new JMenuItem(STR_TIPS);
      item.setMnemonic('t');
      item.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          new TipsDialog(app, new TipsPanel());
        }
      });
      helpMenu.add(item);
    }
    // Tips is added only outside rule-wizard mode; this separator and About are always added.
    helpMenu.addSeparator();
    item = new JMenuItem(STR_ABOUT);
    item.setMnemonic('a');
    item.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        new AboutDialog(app);
      }
    });
    helpMenu.add(item);
    console.getMenu().add(helpMenu);
    // Each added feature is tested against the SOAP and MelriRix plug-ins and may insert items at
    // fileMenuIndex, viewIndex and helpIndex. removedFeature is empty, so this listener never
    // takes those items out again.
    app.addFeatureListener(new FeatureListener() {
      @Override
      public void addedFeature(Object o) {
        Class soapPlugClass = null;
        final String NL_SOAP_PLUG_CLASS = "webtool.soap.SOAPPlugIn"; //$NON-NLS-1$
        // The SOAP plug-in class may not be on the classpath. Both errors are caught so that
        // soapPlugClass stays null and the MelriRix branch can still match.
        try {
          soapPlugClass = Class.forName(NL_SOAP_PLUG_CLASS);
        } catch (ClassNotFoundException|NoClassDefFoundError ex) {
        }

        if (soapPlugClass != null && soapPlugClass.isInstance(o)) {
          // The IDE submenu is added for the SOAP plug-in only when the console's ideIntegration
          // flag is set. For the MelriRix plug-in it is added unconditionally.
          if (WebtoolConsole.ideIntegration) {
            JMenu ideMenu = new JMenu(STR_IDE_INTEGRATION);
            ideMenu.setMnemonic('i');
            ideMenu.add(WSADPlugInInstaller.getMenu());
            fileMenu.insert(ideMenu, fileMenuIndex);
          }
        } else if (o != null && NL_MELRIRIX_PLUGIN.equals(o.getClass().getName())) {
          JMenu ideMenu = new JMenu(STR_IDE_INTEGRATION);
          ideMenu.setMnemonic('i');
          ideMenu.add(WSADPlugInInstaller.getMenu());
          fileMenu.insert(ideMenu, fileMenuIndex);
          //view menu item
          JMenuItem item = new JMenuItem(STR_CUSTOMIZE_ICONS);
          item.setMnemonic('C');
          item.setAccelerator(KeyStroke.getKeyStroke(NL_F3));
          item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              new ViewIconsDialog(app);
            }
          });
          // viewIndex points just past the file viewer and message-log items, so Customize Icons
          // lands before the ghost-files and suppressions items.
          viewMenu.insert(item, viewIndex);
          //help menu item
          item = new JMenuItem(STR_JAVA_SCRIPT_DOM);
          item.setMnemonic('j');
          item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              App.showHelp("jsdom/index.html");
            }
          });
          helpMenu.insert(item, helpIndex);
        }
      }

      @Override
      public void removedFeature(Object o) {}
    });
    SwingUtil.alignMenuItems(console.getMenu());
  }

  /**
   * Print and Print Preview both go through console.printContents; the boolean is true only for
   * preview.
   */
  private void configureFilePrintPreviewMenuItem() {
    filePrintPreview = new JMenuItem(STR_PRINT_PREVIEW);
    filePrintPreview.setMnemonic('r');
    filePrintPreview.setAccelerator(KeyStroke.getKeyStroke(NL_ALT_F8));
    filePrintPreview.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        console.printContents(true);
      }
    });
  }

  private void configureFilePrintMenuItem() {
    filePrint = new JMenuItem(STR_PRINT, App.getAppIcon(NL_PRINT));
    filePrint.setMnemonic('p');
    filePrint.setAccelerator(KeyStroke.getKeyStroke(NL_CONTROL_F8));
    filePrint.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        console.printContents(false);
      }
    });
  }

  /**
   * Opens the preferences dialog with no argument. When the preferences have a parent, the File
   * menu listener swaps this item for cfgMultiMenu, whose entries pass a specific preferences
   * object.
   */
  private void configureFileCustomizeMenuItem() {
    fileCustomize = new JMenuItem(STR_CUSTOMIZE_PREFERENCES, App.getAppIcon(NL_FILE_CONFIG));
    fileCustomize.setAccelerator(KeyStroke.getKeyStroke(NL_ALT_F2));
    fileCustomize.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        app.showPreferencesDialog();
      }
    });
  }

  /**
   * Hands the app's console to ActiveReportDiskCacheFinderUtil and returns the dialog it gives
   * back. The Active Report menu action ignores that return value.
   */
  public OkDialog           showActiveReportDialog()
  {
    return(ActiveReportDiskCacheFinderUtil.startFindActiveReportCacheAction(app.getConsole()));
  }

  /**
   * Builds a view over the simulator's report cache and shows it as a dialog. The apply runnable
   * opens whatever report the user recovers.
   */
  public OKCancelDialog showReportRecoveryDialog()
  {
    ReportCacheManager rcm = Simulator.instance().getSimulationOutputManager().getReportCacheManager();

    final ReportCacheManagerView rcmView = new ReportCacheManagerView(rcm, console);

    // recoverSelected runs when the dialog applies. A null result opens nothing; otherwise a
    // ReportFileOpener shows the output under the recovered-report title.
    Runnable  applyRunnable = new Runnable() {
      @Override
      public void run()
      {
        ReportFileOpener fileOpener = new ReportFileOpener(true);
        SimulationOutput so         = rcmView.recoverSelected();

        if(so != null) {
          fileOpener.displayReport(so, STR_RECOVERED_REPORT);
        }
      }
    };

    // Attached before showDialog, so the runnable is in place however soon the dialog applies.
    rcmView.setApplyRunnable(applyRunnable);

    OKCancelDialog    reportRecoveryDialog = rcmView.showDialog();

    return(reportRecoveryDialog);
  }

  /**
   * Adds Recover Report and Active Report only when isELT is true, and returns whether it did.
   * fillMenu uses the result to decide on the trailing separator.
   */
  private boolean configureReportRecoveryMenu()
  {
    boolean   configured = false;

    if(WebtoolApp.isELT())
    {
      recoverReport = new JMenuItem(STR_RECOVER_REPORT);

      recoverReport.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          showReportRecoveryDialog();
        }
      });
      fileMenu.add(recoverReport);
      configured = true;

      activeReport = new JMenuItem(STR_ACTIVE_REPORT);

      activeReport.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          showActiveReportDialog();
        }
      });
      fileMenu.add(activeReport);
    }

    return(configured);
  }

  /**
   * Creates the empty File menu. Its listener does all the per-opening work: New enablement,
   * window and tab items, box and preferences placement, and recent submenus.
   */
  private void configureFileMenu() {
    fileMenu = new JMenu(STR_FILE);
    fileMenu.addMenuListener(new MenuListener() {
      @Override
      public void menuCanceled(MenuEvent e) { }
      @Override
      public void menuDeselected(MenuEvent e) { }
      @Override
      public void menuSelected(MenuEvent e) {
        // Enable/Disable FileNew menu
        boolean fileCreatorExists = false;
        // Stops at the first FileCreator feature. The New submenu is disabled when the app has
        // none.
        Iterator creators = app.getFeatures();
        while (creators.hasNext()) {
          if (creators.next() instanceof FileCreator) {
            fileCreatorExists = true;
            break;
          }
        }
        fileNewJMenu.setEnabled(fileCreatorExists);

        // Enable/Disable close/save/saveAs
        ResultWindow w = console.getResultWindow();
        // A lock or the lack of a result window disables all three items. Save also needs a
        // Saveable whose allowSave is true, while Save As needs only Saveable.
        if (!App.isAppLocked() && w != null) {
          fileClose.setEnabled(w.allowDelete());
          fileSave.setEnabled(w instanceof Saveable && ((Saveable) w).allowSave());
          fileSaveAs.setEnabled(w instanceof Saveable);
        } else {
          fileClose.setEnabled(false);
          fileSave.setEnabled(false);
          fileSaveAs.setEnabled(false);
        }

        // Must come before any reinsertion. It clears the block left by the last opening, so the
        // indexes below again address an empty slot.
        removeTabMenuItems();

        // A tab that is a JScrollPane and is neither Closeable nor MultiCloseOrSaveable is
        // replaced by its viewport's view, so a wrapped component is found. The three tab item
        // listeners repeat this unwrapping.
        Component c = console.getSelectedTab();
        if (!(c instanceof Closeable) && !(c instanceof MultiCloseOrSaveable) &&
            c instanceof JScrollPane) {
          c = ((JScrollPane) c).getViewport().getView();
        }
        Object co = c;
        // A multi container holding exactly one closeable is treated as that single closeable and
        // gets plain items. With two or more it keeps submenus. With none, ct is 0, co stays the
        // container and the submenus come out empty.
        if (co instanceof MultiCloseOrSaveable) {
          //count the # of results.

          Iterator it = ((MultiCloseOrSaveable) c).getCloseables();
          Object o = null;
          int ct = 0;
          while (it.hasNext()) {
            ++ct;
            o = it.next();
          }
          if (ct == 1) {
            co = o;
          }
        }
        if (co instanceof MultiCloseOrSaveable) {

          // The submenus take the same three slots plus a separator, four components in all,
          // matching what removeTabMenuItems clears on the next opening.
          JMenu close = new JMenu(STR_CLOSE);
          JMenu save = new JMenu(STR_SAVE);
          JMenu saveAs = new JMenu(STR_SAVE_AS);
          insertTabMenuItem(close, tabCloseIndex);
          insertTabMenuItem(save, tabSaveIndex);
          insertTabMenuItem(saveAs, tabSaveAsIndex);
          insertTabMenuSeparator(tabSaveAsIndex + 1);
          // hasProjects becomes true only when some Closeable entry's name equals STR_PROJECT.
          // Entries that are not Closeable are skipped in this scan.
          boolean hasProjects = false;
          Iterator it = ((MultiCloseOrSaveable) c).getCloseables();
          while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof Closeable) {
              String name = ((Closeable) o).getCloseableName();
              if (name.equals(STR_PROJECT)) {
                hasProjects = true;
                break;
              }
            } else {
              continue;
            }
          }
          it = ((MultiCloseOrSaveable) c).getCloseables();
          while (it.hasNext()) {
            final Object o = it.next();
            // An entry that is not Closeable is labelled STR_TAB and logged, and its Close item is
            // disabled below. That keeps the Closeable cast in its listener from being reached.
            String name = STR_TAB;
            if (o instanceof Closeable) {
              name = ((Closeable) o).getCloseableName();
            } else {
              AppLogger.firewall(""); //$NON-NLS-1$
            }

            JMenuItem item = new JMenuItem(name);
            if (hasProjects && name.equals(STR_PROJECT)) {
              item.setIcon(App.getAppIcon(NL_CLOSE_PROJECT));
            }
            item.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                ( (Closeable) o).close();
              }
            });
            item.setEnabled(o instanceof Closeable);
            close.add(item);
            item = new JMenuItem(name);
            if (hasProjects && name.equals(STR_PROJECT)) {
              item.setIcon(App.getAppIcon(NL_SAVE));
            }
            item.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                ( (Saveable) o).save();
              }
            });
            // Save is enabled only for a Saveable that allows saving and Save As for any Saveable,
            // so the Saveable casts in their listeners run only on matching entries.
            item.setEnabled(o instanceof Saveable && ( (Saveable) o).allowSave());
            save.add(item);
            item = new JMenuItem(name);
            item.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                ( (Saveable) o).saveAs();
              }
            });
            item.setEnabled(o instanceof Saveable);
            saveAs.add(item);
          }

        } else if (co instanceof Closeable) {
          // A Saveable tab gets Close, Save, Save As and a separator, four components. Any other
          // Closeable gets Close and a separator at tabCloseIndex + 1, two components. For example
          // with tabCloseIndex 6, the separator goes to 7.
          insertTabMenuItem(tabClose, tabCloseIndex);
          if (co instanceof Saveable) {
            insertTabMenuItem(tabSave, tabSaveIndex);
            insertTabMenuItem(tabSaveAs, tabSaveAsIndex);
            insertTabMenuSeparator(tabSaveAsIndex + 1);
          } else {
            insertTabMenuSeparator(tabCloseIndex+1);
          }

          String name = ( (Closeable) co).getCloseableName();
          // The project icons are set only when the tab's closeable name equals STR_PROJECT.
          if (name.equals(STR_PROJECT)) {
            tabClose.setIcon(App.getAppIcon(NL_CLOSE_PROJECT));
            tabSave.setIcon(App.getAppIcon(NL_SAVE));
          }

          // A lock turns all three off even though they were just inserted. The labels are rebuilt
          // each time from the compound formats with the tab's closeable name.
          tabClose.setEnabled(!App.isAppLocked()&&co instanceof Closeable);
          tabSave.setEnabled(!App.isAppLocked() && co instanceof Saveable && ( (Saveable) co).allowSave());
          tabSaveAs.setEnabled(!App.isAppLocked() && co instanceof Saveable);
          tabClose.setText(WebtoolConstants.get("close.compound", name));
          tabSave.setText(WebtoolConstants.get("save.compound",name));
          tabSaveAs.setText(WebtoolConstants.get("save.as.compound",name));
        }

        // The box submenu is placed only when missing and removed only when present, so repeated
        // openings never duplicate it.
        if (app.getWebtoolPreferences().isBoxEnabled()) {
          if(!SwingUtil.contains(fileMenu,boxMenu)) {
            // The search starts at fileCustomize, or at cfgMultiMenu when the two have been
            // swapped.
            int x = SwingUtil.indexOf(fileMenu, fileCustomize);
            if (x < 0) {
              x = SwingUtil.indexOf(fileMenu, cfgMultiMenu);
            }
            // getItem returns null for a separator, so x walks past the rest of the preferences
            // group. With the four-item tab block, Customize sits at 10, Save Preferences at 11
            // and View Password at 12. x stops at the separator at 13 and the box submenu goes in
            // just above it.
            while(fileMenu.getItem(x) != null) {
              ++x;
            }
            String boxName = app.getExternalName();
            boxMenu.setText(boxName);
            fileMenu.insert(boxMenu, x);
          }
        } else {
          if (SwingUtil.contains(fileMenu,boxMenu)) {
            fileMenu.remove(boxMenu);
          }
        }

        // A parent on the current preferences means a chain of preference levels, so the single
        // Customize item is swapped for the submenu at the same index.
        if (app.getWebtoolPreferences().getParent() != null) {

          int x = SwingUtil.indexOf(fileMenu, fileCustomize);
          if (x >= 0) {
            fileMenu.remove(x);
            fileMenu.insert(cfgMultiMenu, x);
          }
          // Refilled on every opening by walking from the current preferences up through getParent
          // until null. A chain of three levels gives three items, nearest first; only the first
          // gets the config icon, and read-only levels use the read.only.compound label.
          cfgMultiMenu.removeAll();

          WebtoolPreferences p = app.getWebtoolPreferences();
          while (p != null) {
            final WebtoolPreferences thisPref = p;
            String label = p.getPreferencesName();
            if (p.isReadOnly()) {
              label = WebtoolConstants.get("read.only.compound",label);
            }
            JMenuItem item = new JMenuItem(label + "...");
            item.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                app.showPreferencesDialog(thisPref);
              }
            });
            if (cfgMultiMenu.getItemCount() == 0) {
              item.setIcon(App.getAppIcon(NL_FILE_CONFIG));
            }
            cfgMultiMenu.add(item);
            p = (WebtoolPreferences) p.getParent();
          }
        } else
        {
          // Without a parent the swap is undone, so fileCustomize returns to the position the
          // submenu held.
          int x = SwingUtil.indexOf(fileMenu, cfgMultiMenu);
          if (x >= 0) {
            fileMenu.remove(x);
            fileMenu.insert(fileCustomize, x);
          }

        }
        // Recent Projects anchors the other recent submenus, and configureRecentMenus adds it only
        // outside rule-wizard mode.
        int x = SwingUtil.indexOf(fileMenu, recentProjects);
        if (x >= 0) {
          Iterator it = App.getApp().getFeatures();
          while (it.hasNext()) {
            Object o = it.next();
            // Providers with a null or empty list are skipped, so a recent submenu appears only
            // once it has something to show.
            if (o instanceof RecentFilesProvider) {
              RecentFilesProvider rfp = (RecentFilesProvider) o;
              Vector files = rfp.getRecentFiles();
              if (files == null || files.isEmpty()) {
                continue;
              }
              // provider types: 2 = rules, 3 = files, 4 = reports
              if (rfp.getType() == 3) {
                if (SwingUtil.indexOf(fileMenu, recentFiles) < 0) {
                  // ++x places each new submenu after the previous one, in provider order, and x
                  // does not move for a submenu already present. Example with Recent Projects at
                  // R: new Files goes to R+1 and new Reports to R+2. If Files is already present,
                  // new Reports goes to R+1, above it.
                  fileMenu.insert(recentFiles, ++x);
                }
              }
              else if (rfp.getType() == 4) {
                if (SwingUtil.indexOf(fileMenu, recentReports) < 0) {
                  fileMenu.insert(recentReports, ++x);
                }
              }
              else if (rfp.getType() == 2) {
                if (SwingUtil.indexOf(fileMenu, recentRules) < 0) {
                  fileMenu.insert(recentRules, ++x);
                }
              }
            }
          }
        }

      }
    });
  }

  /**
   * Each recent submenu is filled by its own RecentFilesProviderMenuListener with a provider type:
   * 1 projects, 2 rules, 3 files, 4 reports, 5 dataflow rules.
   */
  private void configureRecentMenus() {
    recentRules = new JMenu(STR_RECENT_RULES);
    recentRules.setIcon(IconUtil.emptySquare(16));
    StatusBar status = console.getStatusBar();
    recentRules.addMenuListener(new RecentFilesProviderMenuListener(recentRules,
            2, status
    ));

    // Outside rule-wizard mode only Recent Projects is added here. The files, reports and rules
    // submenus are built but inserted later by the File menu listener once a matching provider has
    // entries.
    if(!app.isRuleWizard()) {
      recentProjects = new JMenu(STR_RECENT_PROJECTS);
      recentProjects.setIcon(IconUtil.emptySquare(16));
      recentProjects.addMenuListener(new RecentFilesProviderMenuListener(recentProjects,
              1, status
      ));
      fileMenu.add(recentProjects);

      recentFiles = new JMenu(STR_RECENT_FILES);
      recentFiles.setIcon(IconUtil.emptySquare(16));
      recentFiles.addMenuListener(new RecentFilesProviderMenuListener(recentFiles,
              3, status
      ));

      recentReports = new JMenu(STR_RECENT_REPORTS);
      recentReports.setIcon(IconUtil.emptySquare(16));
      recentReports.addMenuListener(new RecentFilesProviderMenuListener(recentReports,
              4, status
      ));
    }
    else {
      // In rule-wizard mode recent rules are listed directly. The dataflow submenu is added only
      // when the NL_DATAFLOW system property is set to any value.
      fileMenu.add(recentRules);
      if(System.getProperty(NL_DATAFLOW) != null) {
        recentDataFlow = new JMenu(STR_RECENT_DATAFLOW_RULES);
        recentDataFlow.setIcon(IconUtil.emptySquare(16));
        recentDataFlow.addMenuListener(new RecentFilesProviderMenuListener(recentDataFlow,
                5, status
        ));
        fileMenu.add(recentDataFlow);
      }
    }
  }

  /**
   * Save As for the selected tab. The selected component is resolved the same way as in the File
   * menu listener. After saveAs returns, the site tree is refreshed when isMelriRix is true.
   */
  private JMenuItem getSaveTabAsMenuItem() {
    JMenuItem ret = new JMenuItem(STR_SAVE_AS);
    ret.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Component c = console.getSelectedTab();
        if (!(c instanceof Closeable) && !(c instanceof MultiCloseOrSaveable) &&
            c instanceof JScrollPane) {
          c = ((JScrollPane) c).getViewport().getView();
        }
        Object o = c;
        // A multi container falls back to its first closeable. This item is in the menu for such a
        // container only when it holds exactly one closeable, so that one is the target.
        if(o instanceof MultiCloseOrSaveable) {
          Iterator it = ((MultiCloseOrSaveable) o).getCloseables();
          if(it.hasNext()) {
            o =  it.next();
          }
        }
        if (o instanceof Saveable) {
          ( (Saveable) o).saveAs();
          if (WebtoolApp.isMelriRix()) {
            console.refreshSiteTree(null);
          }
        }
      }
    });
    return ret;
  }

  /**
   * Save for the selected tab, resolved like Save As but with no tree refresh afterwards.
   */
  private JMenuItem getTabSaveMenuItem() {
    JMenuItem ret = new JMenuItem(STR_SAVE);
    ret.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Component c = console.getSelectedTab();
        if (!(c instanceof Closeable) && !(c instanceof MultiCloseOrSaveable) &&
            c instanceof JScrollPane) {
          c = ((JScrollPane) c).getViewport().getView();
        }
        Object o = c;
        if(o instanceof MultiCloseOrSaveable) {
          Iterator it = ((MultiCloseOrSaveable) o).getCloseables();
          if(it.hasNext()) {
            o =  it.next();
          }
        }
        if (o instanceof Saveable) {
          ( (Saveable) o).save();
        }
      }
    });
    return ret;
  }

  /**
   * Close for the selected tab, resolved the same way. The target is closed only when it is
   * Closeable.
   */
  private JMenuItem getTabCloseMenuItem() {
    JMenuItem ret = new JMenuItem(STR_CLOSE);
    ret.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Component c = console.getSelectedTab();
        if (!(c instanceof Closeable) && !(c instanceof MultiCloseOrSaveable) &&
            c instanceof JScrollPane) {
          c = ((JScrollPane) c).getViewport().getView();
        }
        Object o = c;
        if(o instanceof MultiCloseOrSaveable) {
          Iterator it = ((MultiCloseOrSaveable) o).getCloseables();
          if(it.hasNext()) {
            o =  it.next();
          }
        }
        if (o instanceof Closeable) {
          ( (Closeable) o).close();
        }
      }
    });
    return ret;
  }

  private JMenuItem getFileSaveAsMenuItem() {
    JMenuItem ret = new JMenuItem(STR_SAVE_AS);
    ret.setMnemonic('a');
    // Underlines the character at index 5 of the label instead of the first occurrence of the
    // mnemonic letter.
    SwingUtil.setDisplayedMnemonicIndex(ret, 5);
    ret.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Acts on the console's current result window, unlike the tab items, which act on the
        // selected tab.
        ResultWindow win = console.getResultWindow();
        if (win instanceof Saveable) {
          ( (Saveable) win).saveAs();
        }

      }
    });
    return ret;
  }

  private JMenuItem getFileSaveMenuItem() {
    JMenuItem ret = new JMenuItem(STR_SAVE);
    ret.setMnemonic('s');
    // The platform's menu shortcut mask is Ctrl on most systems and Command on macOS, so the same
    // code gives each platform its native save shortcut.
    ret.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                                              Toolkit.getDefaultToolkit().
                                              getMenuShortcutKeyMask()));
    ret.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {

        ResultWindow win = console.getResultWindow();
        if (win instanceof Saveable) {
          ( (Saveable) win).save();
        }
      }
    });
    return ret;
  }

  private JMenuItem getFileCloseMenuItem() {
    JMenuItem ret = new JMenuItem(STR_CLOSE);
    ret.setMnemonic('c');
    ret.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {

        ResultWindow win = console.getResultWindow();
        // The File menu listener enables this item only when a result window exists. allowDelete
        // is checked before isReadyToClose, so a window that cannot be deleted is never asked.
        if (win.allowDelete() && win.isReadyToClose()) {
          win.close();
        }
      }
    });
    return ret;
  }

  private JMenuItem getFileOpenMenuItem() {

    JMenuItem item = new JMenuItem(STR_OPEN, App.getAppIcon(NL_FILE_OPEN));
    item.setMnemonic('o');
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                                               Toolkit.getDefaultToolkit().
                                               getMenuShortcutKeyMask()));
    item.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Opening files is handled entirely by WebtoolApp.open, which receives the event.
        WebtoolApp.getWebtoolApp().open(e);
      }
    });
    return item;
  }

  private void insertTabMenuItem(JMenuItem item, int index) {
    insertTabMenuItem(item, index, null);
  }

  /**
   * Each insert raises tabMenuItemCount, and that count is how removeTabMenuItems finds the block
   * again. Any tab-block entry added another way would be left behind. New entries start enabled
   * only when the app is unlocked, and callers may change that afterwards.
   */
  private void insertTabMenuItem(JMenuItem item, int index, Icon icon) {
    fileMenu.insert(item, index);
    if(icon != null) {
      item.setIcon(icon);
    }
    item.setEnabled(!App.isAppLocked());
    ++tabMenuItemCount;
    SwingUtil.alignMenuItems(fileMenu);
  }

  /**
   * Separators count as block components too, so they are removed along with the items.
   */
  private void insertTabMenuSeparator(int index) {
    fileMenu.insertSeparator(index);
     ++tabMenuItemCount;
  }

  /**
   * The block is contiguous from tabCloseIndex, so each removal shifts the next entry into that
   * index. With a count of 4 and index 6, four removals at 6 clear positions 6 to 9.
   */
  private void removeTabMenuItems() {
    for(int i=0;i<tabMenuItemCount;++i) {
      fileMenu.remove(tabCloseIndex);
    }
    tabMenuItemCount = 0;
  }

  /**
   * Inserted at index 1, just after the first Help entry. The help menu is then aligned again.
   */
  public void addHelp(JMenuItem item) {
    helpMenu.insert(item, 1);
    SwingUtil.alignMenuItems(helpMenu);
  }

  /**
   * Inserted at index 1, directly after the file viewer entry added first in addViewMenu.
   */
  public void addHideable(Hideable hideable) {
    JMenuItem item = console.getHideableMenuItem(hideable);
    viewMenu.add(item, 1);
  }

  /**
   * The item to remove is taken from the console's hideable-to-menu map rather than from a fresh
   * getHideableMenuItem call.
   */
  public void removeHideable(Hideable hideable) {
    viewMenu.remove((JMenuItem)console.getHideableMenus().get(hideable));
  }

  /**
   * Rebuilt from scratch on every opening of the Project menu, so the entries shown follow the
   * current project, tabs and plug-ins. Items are only re-added here; their actions are set once
   * in addProjectMenu.
   */
  public void updateProjectMenu() {
    projectMenu.removeAll();

    WebProject project = app.getProject();

    // The app-wide enable state is applied first; the project-specific setEnabled calls below
    // refine it and must come after it.
    app.setProjectActions(!App.isAppLocked() && project != null);
    if (project != null) {
      if (!project.hasTextEdits()) {
        flushEdits.setEnabled(false);
      }
      // Create Paths is listed only while no paths tab exists. It is enabled when the app is
      // unlocked and the project has an HTTP connection or WebtoolConsole.enableLocalPaths is set.
      if (console.getTab(STR_PATHS) == null) {
        createPaths.setEnabled(!App.isAppLocked()&&(project.hasHTTPConnection() || WebtoolConsole.enableLocalPaths));
        projectMenu.add(createPaths);
      }
      // Create Tests is listed only when getTests(false) returns null.
      if (project.getTests(false) == null) {
        projectMenu.add(createTests);
      }
      LoadTestManager loadManager = getLoadTestManager();

      // Create Load Tests is listed only when a load-test plug-in exists and its tab is hidden. It
      // is enabled when the app is unlocked and the project has an HTTP connection or tests.
      if (loadManager != null && !loadManager.tabIsVisible()) {
        createLoadTests.setEnabled(
          !App.isAppLocked() && (project.hasHTTPConnection() ||
                    project.getTests(false) != null));
        projectMenu.add(createLoadTests);
      }

    }
    // These entries and Open Last Project appear on every rebuild, with or without a project.
    projectMenu.add(projectRefresh);
    projectMenu.add(projectStatistics);
    projectMenu.add(formWizard);
    projectMenu.add(projectPublish);
    projectMenu.add(projectSynchronize);
    projectMenu.add(flushEdits);
    projectMenu.addSeparator();
    projectMenu.add(openLastProject);
  }

  /**
   * Rebuilt on every opening. While the app is locked the menu holds only a Stop Tool item, which
   * forwards to the app's stop action, and nothing else is built.
   */
  void updateToolsMenu() {
    toolsMenu.removeAll();
    if (app.isLocked()) {
      JMenuItem item = new JMenuItem(STR_STOP_TOOL,App.getAppIcon(STR_STOP));
      item.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          app.getStopAction().actionPerformed(e);
        }
      });
      toolsMenu.add(item);
      return;
    }
    Vector tools = new Vector();
    Tool tool = null;
    Iterator it = app.getTools();
    while (it.hasNext()) {
      tool = (Tool) it.next();
      ToolDescriptor d = tool.getDescriptor();
      // tools with toolbar constraint 2 are grouped under their descriptor
      if (d == null || d.getToolBarConstraints() != 2) {
        tools.add(tool);
      } else {
        // A tool stays a plain entry until a second tool with an equal descriptor arrives; then
        // the first tool's slot becomes the descriptor itself. Example: A then B sharing
        // descriptor d gives one entry, d. A later tool whose descriptor is that same object finds
        // d and is skipped. A lone member stays a plain item.
        boolean add = true;
        for (int i = 0; i < tools.size(); ++i) {
          Object o = tools.elementAt(i);
          if (o == d) {
            add = false;
            break;
          } else if (o instanceof Tool) {
            ToolDescriptor d2 = ( (Tool) o).getDescriptor();
            if (d2 != null && d.equals(d2)) {
              tools.setElementAt(d, i);
              add = false;
              break;
            }
          }
        }
        if (add) {
          tools.add(tool);
        }
      }
    }

    // Plain tools and groups are ordered together by name, ignoring case. Groups use the
    // descriptor's toString, which is also the submenu label.
    VectorUtil.sort(tools, new Sorter() {
      String getName(Object a) {
        if (a instanceof Tool) {
          return ( (Tool) a).getName();
        } else {
          return ( (ToolDescriptor) a).toString();
        }
      }

      @Override
      public int compare(Object a, Object b) {
        return getName(a).compareToIgnoreCase(getName(b));
      }
    });

    it = tools.iterator();
    while (it.hasNext()) {
      Object o = it.next();
      if (o instanceof Tool) {
        tool = (Tool) o;
        Icon icon = App.getAppIcon(tool.getIconName());
        if (icon == null) {
          icon = App.getAppIcon(STR_DEFAULT_TOOL);
        }
        JMenuItem item = new JMenuItem(tool.getName(), icon);
        final Tool tool2 = tool;
        item.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            BatchExecutor.doActionPerformed(tool2, e);
          }
        });
        toolsMenu.add(item);
      } else {
        // A group becomes a submenu. Its members are ordered by the toolbar configuration's
        // compareTools, not by name.
        ToolDescriptor d = (ToolDescriptor) o;
        Vector v = new Vector();
        Iterator toolIterator = app.getTools();
        while (toolIterator.hasNext()) {
          tool = (Tool) toolIterator.next();
          // Members are collected by descriptor equality, matching how the group was formed
          // above, so a tool whose descriptor is an equal but distinct object is listed too.
          if (d.equals(tool.getDescriptor())) {
            v.add(tool);
          }
        }

        final ToolBarConfiguration config = app.getWebtoolPreferences().
                                          getToolBarConfiguration();
        VectorUtil.sort(v, new Sorter() {
          @Override
          public int compare(Object t1, Object t2) {
            return config.compareTools( (Tool) t1, (Tool) t2);
          }
        });

        // The submenu shows the icon of its first member after sorting. When that member's icon is
        // missing, or the group is empty, the default tool icon is used.
        Icon icon = null;
        if (v.size() > 0) {
          icon = App.getAppIcon( ( (Tool) v.elementAt(0)).getIconName());
        }
        if (icon == null) {
          icon = App.getAppIcon(STR_DEFAULT_TOOL);
        }

        JMenu sub = new JMenu(d.toString());
        sub.setIcon(icon);
        toolsMenu.add(sub);

        Iterator it2 = v.iterator();
        while (it2.hasNext()) {
          tool = (Tool) it2.next();

          JMenuItem subItem = new JMenuItem(tool.getName());
          final Tool tool2 = tool;
          subItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              BatchExecutor.doActionPerformed(tool2, e);
            }
          });
          sub.add(subItem);
        }
      }
    }
    // The separator is added only when tools were listed. Customize is always the last entry.
    if (tools.size() > 0) {
      toolsMenu.addSeparator();
    }
    JMenuItem custom = new JMenuItem(STR_CUSTOMIZE);
    custom.setMnemonic('C');
    custom.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        new CustomizeTools(console);
      }
    });
    toolsMenu.add(custom);
  }

  void updateWinMenu() {
    // Drops every component after the first three fixed ones, which removes the window list and
    // Windows entry from the last opening.
    while (winMenu.getMenuComponentCount() > 3) {
      winMenu.remove(winMenu.getMenuComponentCount() - 1);
    }
    winClose.setEnabled(!App.isAppLocked()&&console.getResultWindow() != null &&
                        console.getResultWindow().allowDelete());
    // Windows are numbered from 1, and the loop stops once ct reaches 10, so at most nine are
    // listed, labelled 1 to 9.
    int ct = 1;
    Iterator it = console.getResultWindowManager().sorted();
    boolean hasCloseable = false;
    while (it.hasNext()) {
      final ResultWindow win = (ResultWindow) it.next();
      if (win.allowDelete()) {
        hasCloseable = true;
      }
      final JMenuItem item = new JMenuItem(ct + " " + win.toString());
      // 48 is the character code of '0', so ct from 1 to 9 gives the digit keys '1' to '9' as
      // mnemonics.
      item.setMnemonic(48 + ct);
      item.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          console.showResults(win);
          // After an ErrorView is shown, the visible tree is refreshed as well.
          if (win instanceof ErrorView) {
            console.refreshCurrentlyVisibleTree();
          }
        }
      });
      winMenu.add(item);
      if (++ct == 10) {
        break;
      }
    }
    // hasCloseable is set only from the windows listed, which are at most nine.
    winCloseAll.setEnabled(!App.isAppLocked()&&hasCloseable);
    JMenuItem item = new JMenuItem(STR_WINDOWS);
    item.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        new WindowWizard(console);
      }
    });
    // The Windows entry is enabled whenever the manager holds any window, including windows beyond
    // the nine listed.
    item.setEnabled(console.getResultWindowManager().iterator().hasNext());
    winMenu.add(item);
  }

  /**
   * Refilled on every opening from the current editor, or from the Edit feature when no editor is
   * current. When neither exists the menu stays empty.
   */
  protected void addEditMenu() {
    if(!app.isRuleWizard()) {
      editMenu = new JMenu(STR_EDIT);
      editMenu.setMnemonic(KeyEvent.VK_E);
      editMenu.addMenuListener(new MenuListener() {
        @Override
        public void menuCanceled(MenuEvent e) { }
        @Override
        public void menuDeselected(MenuEvent e) { }
        @Override
        public void menuSelected(MenuEvent e) {
          editMenu.removeAll();
          Editor editor = console.getCurrentEditor();
          if (editor == null) {
            editor = (Edit) app.getFeature(Edit.class);
          }
          if (editor != null) {
            editor.addMenuItems(editMenu);
          }
        }
      });
      console.getMenu().add(editMenu);
    }
  }

  /**
   * Builds the hideable toggles first, records viewIndex, then adds the items that exist only for
   * the MelriRix app name. The listener refreshes their enabled state on each opening.
   */
  protected void addViewMenu() {
    viewMenu = new JMenu(STR_VIEW);
    viewMenu.addMenuListener(new MenuListener() {
      @Override
      public void menuCanceled(MenuEvent e) {}
      @Override
      public void menuDeselected(MenuEvent e) {}
      @Override
      public void menuSelected(MenuEvent e) {
        TempFileManager tfm = app.getTempFileManager();
        // These items exist only in MelriRix, hence the null checks.
        if (viewGhostFiles != null) {
          // A lock disables both items. Ghost files also need the temp file manager to report
          // pending cleanup, and suppressions need at least one entry.
          viewGhostFiles.setEnabled(!App.isAppLocked()&&tfm.requiresCleanup());
        }
        if (viewSuppressions != null) {
          SuppressionManager sm = app.getSuppressionManager();
          viewSuppressions.setEnabled(!App.isAppLocked()&&sm.size() > 0);
        }
      }
    });

    App.setHelp(viewMenu, "menus.htm"); //$NON-NLS-1$
    viewMenu.setMnemonic('v');
    console.getMenu().add(viewMenu);

    //File Viewer
    JMenuItem showHideFileViewerMenuItem = console.getHideableMenuItem(console.getFileViewer());
    showHideFileViewerMenuItem.setAccelerator(KeyStroke.getKeyStroke(NL_CONTROL_F3));
    viewMenu.add(showHideFileViewerMenuItem);

    //Message Log
    Hideable messageLog = console.getMessageLog();
    // The message-log toggle is added only when the log does not disable hiding, so viewIndex is
    // one smaller without it.
    if(!messageLog.disableHideable()) {
      JMenuItem showHideMessageLogMenuItem = console.getHideableMenuItem(messageLog);
      showHideMessageLogMenuItem.setAccelerator(KeyStroke.getKeyStroke(NL_CONTROL_M));
      viewMenu.add(showHideMessageLogMenuItem);
    }
    viewIndex = viewMenu.getItemCount();

    if (app.getName().equals(NL_MELRIRIX)) {
      viewGhostFiles = new JMenuItem(STR_VIEW_GHOST_FILES);
      viewGhostFiles.setMnemonic('G');
      viewGhostFiles.setAccelerator(KeyStroke.getKeyStroke(NL_SHIFT_F6));
      viewGhostFiles.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          TempFileManager tfm = app.getTempFileManager();
          // When nothing needs cleaning, the user gets an information message; otherwise cleanup
          // runs at once.
          if (!tfm.requiresCleanup()) {
            JOptionPane.showMessageDialog(console,
                                          STR_NO_OUTSTANDING_GHOST,
                                          STR_NO_GHOST_FILES,
                                          JOptionPane.INFORMATION_MESSAGE);
          } else {
            tfm.cleanup();
          }
        }
      });
      viewMenu.add(viewGhostFiles);
    }

    if (app.getName().equals(NL_MELRIRIX)) {
      viewSuppressions = new JMenuItem(STR_VIEW_SUPPRESSIONS);
      viewSuppressions.setMnemonic('S');
      viewSuppressions.setAccelerator(KeyStroke.getKeyStroke(NL_F7));
      viewSuppressions.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          new SuppressionManagerDialog(app.getSuppressionManager());
        }
      });
      viewMenu.add(viewSuppressions);
    }
  }

  /**
   * Creates the project items and their actions. The listener below calls updateProjectMenu, which
   * clears and refills the menu on every opening, so the items added here only matter until the
   * menu is first opened.
   */
  protected void addProjectMenu() {
    projectMenu = new JMenu(STR_PROJECT_WITH_MNEMONIC);

    projectMenu.setMnemonic('p');
    App.setHelp(projectMenu, "menus.htm"); //$NON-NLS-1$
    console.getMenu().add(projectMenu);
    projectMenu.addMenuListener(new MenuListener() {
      @Override
      public void menuSelected(MenuEvent event) {
        updateProjectMenu();
      }

      @Override
      public void menuDeselected(MenuEvent event) {}

      @Override
      public void menuCanceled(MenuEvent event) {}

    });
    // Refresh, Publish and Synchronize are built from actions supplied by the app's
    // MelriRixActionManager.
    final MelriRixActionManager actionManager = app.getMelriRixActionManager();
    projectRefresh = new JMenuItem(actionManager.getRefreshSiteAction());
    projectRefresh.setMnemonic('R');
    projectRefresh.setAccelerator(KeyStroke.getKeyStroke(NL_F5));
    projectMenu.add(projectRefresh);
    projectStatistics = new JMenuItem(new StatisticsAction(app));
    projectStatistics.setAccelerator(KeyStroke.getKeyStroke(NL_F6));
    projectStatistics.setMnemonic('S');

    formWizard = new JMenuItem(STR_FORM_WIZARD);
    formWizard.setMnemonic('F');
    formWizard.setAccelerator(KeyStroke.getKeyStroke(NL_CONTROL_W));
    formWizard.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        FormWizard.display(app.getProject());
      }
    });
    flushEdits = new JMenuItem(STR_FLUSH_EDITS);
    flushEdits.setMnemonic('E');
    flushEdits.setAccelerator(KeyStroke.getKeyStroke(NL_CONTROL_SHIFT_E));

    flushEdits.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        actionManager.getFlushTextEditsAction().actionPerformed(e);
      }
    });
    projectPublish = new JMenuItem(actionManager.getPublishAction());
    projectPublish.setMnemonic('u');
    projectPublish.setAccelerator(KeyStroke.getKeyStroke(NL_CONTROL_U));
    projectMenu.add(projectPublish);
    projectSynchronize = new JMenuItem(actionManager.getSynchronizeAction());
    projectSynchronize.setMnemonic('y');
    projectSynchronize.setAccelerator(KeyStroke.getKeyStroke(NL_CONTROL_Y));
    createLoadTests = new JMenuItem(STR_CREATE_LOAD_TESTS);
    createLoadTests.setMnemonic('l');
    final String NL_UNEXPECTED = "Unexpected null LoadTestManager!";
    createLoadTests.setAccelerator(KeyStroke.getKeyStroke(NL_CONTROL_F4));
    createLoadTests.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Shows the load-test tab and switches to it. getLoadTestManager returning null is only
        // logged.
        LoadTestManager loadManager = getLoadTestManager();
        if (loadManager != null) {
          loadManager.setTabVisible(true);
          console.showTab(STR_LOAD_TESTS);
        } else {
          AppLogger.firewall(NL_UNEXPECTED);
        }
      }
    });

    createPaths = new JMenuItem(STR_CREATE_PATHS);
    createPaths.setMnemonic('p');
    createPaths.setAccelerator(KeyStroke.getKeyStroke(NL_F4));
    createPaths.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The project and paths tab are checked again at click time. With no project, or with a
        // paths tab already present, the click does nothing.
        WebProject project = WebtoolApp.getWebtoolApp().getProject();
        if (project == null) {
          return;
        }
        if (console.getTab(STR_PATHS) != null) {
          return;
        }
        // Path creation runs on a new thread, so the event-dispatch thread returns as soon as it
        // starts.
        new Thread() {
          @Override
          public void run() {
            PathCreationWizard.createPaths();
          }
        }.start();
      }
    });

    if (console.getTab(STR_PATHS) == null) {
      projectMenu.add(createPaths);
    }

    createTests = new JMenuItem(STR_CREATE_TESTS);
    createTests.setMnemonic('t');
    createTests.setAccelerator(KeyStroke.getKeyStroke(NL_SHIFT_F4));
    SwingUtil.setDisplayedMnemonicIndex(createTests,7);
    createTests.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Tests are created through the ConsoleTestManager feature. When that feature is absent
        // the click does nothing.
        final ConsoleTestManager testManager = (ConsoleTestManager)AppFeatureProvider.getAppFeature(ConsoleTestManager.class);
        if(testManager != null) {
          testManager.createTests();
        }
      }
    });

    openLastProject = new JMenuItem(STR_OPEN_LAST_PROJECT);
    openLastProject.setMnemonic('l');
    openLastProject.setAccelerator(KeyStroke.getKeyStroke(NL_CONTROL_L));
    openLastProject.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // openLastProject returns false when it opens nothing, and the user is then shown an error
        // message.
        if(!app.openLastProject()) {
          AppLogger.showMessage(STR_NO_RECENT_PROJECTS,
                                JOptionPane.ERROR_MESSAGE);
        }
      }
    });
  }

  /**
   * Tries the monkey plug-in first and the load-test plug-in second. Returns null when there is no
   * plug-in manager or neither is found; any plug-in found is cast to LoadTestManager.
   */
  private LoadTestManager
                 getLoadTestManager()
  {
    LoadTestManager loadManager = null;
    PlugInManager   pm          = app.getPlugInManager();

    if(pm != null) {
      loadManager = (LoadTestManager)pm.findPlugIn(NL_WEBTOOL_MONKEY_MONKEY_PLUG_IN);

      if(loadManager == null) {
        loadManager = (LoadTestManager)
                                  pm.findPlugIn(NL_WEBTOOL_LOADTEST_LOADTEST_PLUG_IN);
      }
    }

    return(loadManager);
  }

  /**
   * Both fileCustomize and cfgMultiMenu are set because either may be in the File menu at the
   * time. Print and Print Preview follow the same flag.
   */
  void setReadOnly(boolean readOnly) {
    fileCustomize.setEnabled(!readOnly);
    cfgMultiMenu.setEnabled(!readOnly);
    filePrint.setEnabled(!readOnly);
    filePrintPreview.setEnabled(!readOnly);
  }

  /**
   * Returns null until fillMenu has run.
   */
  public JMenu getFileMenu() {
    return(fileMenu);
  }
  
}
