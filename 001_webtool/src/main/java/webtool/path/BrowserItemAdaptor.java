/*
 * Wraps a BrowserItem as a mutable Swing tree node for the path tree and builds the right-click
 * menu for that node. Child adaptors are created lazily from the item's children. When the node is
 * statically expanded, PathItemAdaptor leaves come first in index order, ahead of the child
 * adaptors. The needsInit flag is shared state: load clears it, refresh sets it and drops the
 * children, and children(), getChildCount and getIndex call load while it is set. The popup
 * actions run path tests, manage regression controls, edit paths and add tests. Structural edits
 * through insert and remove change the BrowserItem tree and then ask the PathManager to update.
 */
package webtool.path;

import com.ellelia.app.App;
import com.ellelia.data.DataSourceException;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.ComponentProvider;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.ExpandableCell;
import com.ellelia.gui.ExpandableTreeNode;
import com.ellelia.gui.ToolUsableTreeNode;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.tool.ActionSet;
import com.ellelia.tool.ToolReference;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.EmptyEnumeration;
import com.ellelia.util.NamedObject;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.applet.BrowserApplet;
import webtool.applet.BrowserAppletContext;
import webtool.browser.BrowserContext;
import webtool.form.SignedFormData;
import webtool.gui.AddedLink;
import webtool.gui.SpecifyLinkDialog;
import webtool.gui.WebtoolConsole;
import webtool.imagetest.ImageTestCreatorDialog;
import webtool.imagetest.ImageVerifier;
import webtool.path.browser.BrowserRequester;
import webtool.path.gui.ExpandLinksDialog;
import webtool.path.gui.JSTest;
import webtool.path.log.LogFileReader;
import webtool.project.WebProject;
import webtool.security.test.SecurityOptions;
import webtool.security.test.SecurityTestCreator;
import webtool.site.AuxDataVector;
import webtool.site.AuxInteger;
import webtool.site.AuxStrings;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.test.AddTestSuiteDialog;
import webtool.test.TestSuite;
import webtool.test.ToolTest;
import webtool.tool.RegressionInfo;
import webtool.tool.TestPathTool;
import webtool.tool.WebtoolInputAdaptor;

/**
 *
 * Adaptor from BrowserItem to a tree node.
 *
 */
public class BrowserItemAdaptor extends ToolUsableTreeNode implements ExpandableCell, ExpandableTreeNode,
		NamedObject, MutableTreeNode, ControlFactory
{
	/**
	 * Menu labels are looked up in WebtoolConstants once, when the class is loaded; changes made
	 * to the constants later are not picked up.
	 */
	private static final String STR_MODIFY_URL = WebtoolConstants.get("modify.url");
	private static final String STR_TEST_PATH = WebtoolConstants.get("test.path");
	private static final String STR_CREATE_REGRESSION_CONTROL = WebtoolConstants.get("create.regression.control");
	private static final String STR_UPDATE_REGRESSION_CONTROL = WebtoolConstants.get("update.regression.control");
	private static final String STR_CREATE_REGRESSION_CONTROLS = WebtoolConstants.get("create.regression.controls");
	private static final String STR_UPDATE_REGRESSION_CONTROLS = WebtoolConstants.get("update.regression.controls");
	private static final String STR_ONE_DATA_SOURCE = WebtoolConstants.get("one.data.source.row");
	private static final String STR_ALL_DATA_SOURCE = WebtoolConstants.get("all.data.source.rows");
	private static final String STR_DELETE_REGRESSION_CONTROL = WebtoolConstants.get("delete.regression.control");
	private static final String STR_VIEW_RECREATED_PAGE = WebtoolConstants.get("view.recreated.page");
	private static final String STR_VIEW_RECREATED_PATH = WebtoolConstants.get("view.recreated.path");
	private static final String STR_LAST_PAGE = WebtoolConstants.get("last.page");
	private static final String STR_ALL_PAGES = WebtoolConstants.get("all.pages");
	private static final String STR_EXPORT_TEST = WebtoolConstants.get("export.test");
	private static final String STR_ADD_FORM_TEST = WebtoolConstants.get("add.form.test");
	private static final String STR_FRAME = WebtoolConstants.get("frame");
	private static final String STR_WINDOW = WebtoolConstants.get("window2");
	private static final String STR_EXPAND_LINKS = WebtoolConstants.get("expand.links");
	private static final String STR_RECORD_USING_BROWSER = WebtoolConstants.get("record.using.browser");
	private static final String STR_AUTOCONFIGURE_FUNCTIONALITY_TESTS = WebtoolConstants.get("auto.configure.functionality.tests");
	private static final String STR_CREATE_FUNCTIONALITY_TESTS = WebtoolConstants.get("create.functionality.tests");
	private static final String STR_RECORD_ONLY = WebtoolConstants.get("record.only");
	private static final String STR_TOOLS = WebtoolConstants.get("tools");
	private static final String STR_PATH_EXPANSION_CANCELED = WebtoolConstants.get("path.expansion.canceled");
	private static final String STR_EDIT_JAVA_SCRIPT_TEST = WebtoolConstants.get("edit.javascript.test");
	private static final String STR_QUICK = WebtoolConstants.get("quick");
	private static final String STR_COMPREHENSIVE = WebtoolConstants.get("comprehensive");
	private static final String STR_ADD_JAVA_SCRIPT_TEST = WebtoolConstants.get("add.javascript.test");
	private static final String STR_EXPAND_USING_APPLET = WebtoolConstants.get("expand.using.applet");
	private static final String STR_CANNOT_FIND_APPLET = WebtoolConstants.get("cannot.find.applet");
	private static final String STR_ADD_PATH = WebtoolConstants.get("add.path");
	private static final String STR_EDIT_PATH = WebtoolConstants.get("edit.path");
	private static final String STR_CUT_PATH = WebtoolConstants.get("cut.path");
	private static final String STR_COPY_PATH = WebtoolConstants.get("copy.path");
	private static final String STR_PASTE_PATH = WebtoolConstants.get("paste.path");
	private static final String STR_DELETE_PATH = WebtoolConstants.get("delete.path");
	private static final String STR_ADD_TO_TEST_SUITE = WebtoolConstants.get("add.to.test.suite");
    protected static final String STR_CREATE_SECURITY_TESTS = WebtoolConstants.get("create.security.tests");
    private static final String STR_FUNCTIONALITY_TESTS = WebtoolConstants.get("functionality.tests");
    private static final String STR_GLOBAL_TOOL = WebtoolConstants.get("global.tool");    
	private static final String STR_CREATE_PATHS = WebtoolConstants.get("create.paths4");

	/**
	 * The NL_ constants are a system property key, a prefix tested against it, icon names passed
	 * to app.getIcon, and the data key that flags static expansion.
	 */
	private static final String NL_OS_NAME = "os.name";
	private static final String NL_WINDOWS = "Windows";
	private static final String NL_BROWSERTOOL = "browsertool";
	private static final String NL_LAYOUT = "layout";
	private static final String NL_JUMPLINK = "jumplink";
	private static final String NL_APPLET = "applet";
	private static final String NL_FORM = "form";
	private static final String NL_COOKIE = "cookie";
	private static final String NL_PATHBLOCK = "pathblock";
    private static final String NL_EXPANDED = "Expanded";

	/**
	 * One shared instance is returned by children() whenever this node has neither child adaptors
	 * nor path nodes.
	 */
	protected static final Enumeration EMPTY_ENUMERATION = new EmptyEnumeration();

	/**
	 * The wrapped item; several methods check it for null before use, but the popup, toString and
	 * load code dereference it directly.
	 */
	BrowserItem item;

	/**
	 * The adaptor above this one, or null at the root; getTreePath walks it, and delete and
	 * doEditPathPopup depend on it.
	 */
	BrowserItemAdaptor parent;

	/**
	 * Built by load, one adaptor per child BrowserItem; null when the item has no children or
	 * after refresh until the next load.
	 */
	protected BrowserItemAdaptor[] children;

	/**
	 * Non-null exactly when the node is statically expanded; isExpanded tests only this field, and
	 * every index calculation places these nodes before the children.
	 */
	protected PathItemAdaptor[] pathNodes;

	/**
	 * True from construction and again after refresh; the next children(), getChildCount or
	 * getIndex call then rebuilds the children.
	 */
	protected boolean needsInit;

	/**
	 * Child adaptors are not built here; needsInit defers that to the first call that needs them.
	 */
	public BrowserItemAdaptor(BrowserItemAdaptor parent, BrowserItem item)
	{
		this.item = item;
		this.parent = parent;
		needsInit = true;
	}

	@Override
	public TreeNode getParent()
	{
		return parent;
	}

	/**
	 * Delegates to the item's key PathItem, giving null when the item has no key item.
	 */
	public String getKeyValue(char key)
	{
		PathItem pi = item.getKeyItem();
		if (pi != null)
		{
			return pi.getKeyValue(key);
		}
		return null;
	}

	/**
	 * Returns null both when no item is wrapped and when the item has no key PathItem.
	 */
	public ActionSet getActionSet()
	{
		if (item == null)
		{
			return null;
		}
		PathItem pi = item.getKeyItem();
		if (pi != null)
		{
			return pi.getActionSet();
		}
		return null;
	}

	/**
	 * The specific object for this tool-usable node is the wrapped BrowserItem itself.
	 */
	@Override
	public Object getSpecific()
	{
		return item;
	}

	/**
	 * Get the tree path to this node.
	 * 
	 * @return the tree path.
	 */
	public TreeNode[] getTreePath()
	{
		// Collects this node and each ancestor, then reverses the order so the root comes first.
		// Example: with root R, a child A, and this node below A, the vector is [this, A, R] and
		// the array is [R, A, this].
		Vector path = new Vector();
		TreeNode add = this;
		while (add != null)
		{
			path.add(add);
			add = add.getParent();
		}
		int lengthPath = path.size();
		TreeNode array[] = new TreeNode[lengthPath];
		for (int i = 0; i < lengthPath; i++)
		{
			// When i is 0 this reads the last element collected, which is the root.
			array[i] = (TreeNode) path.elementAt(lengthPath - i - 1);
		}
		return array;
	}

	public BrowserItem getItem()
	{
		return item;
	}

	// browser context pupup menu
	protected JPopupMenu getPopupMenu()
	{
		JMenuItem menuitem = null;
		JPopupMenu menu = new JPopupMenu();
		menuitem = new JMenuItem(STR_TEST_PATH);
		// Runs the shared TestPathTool through BatchExecutor, with this node's item as the input.
		menuitem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				TestPathTool tool = TestPathTool.getTestPathTool();
				BatchExecutor.doActionPerformed(tool, this, item);
			}
		});
		if (App.isAppLocked()) {
			menuitem.setEnabled(false);
		}
		menu.add(menuitem);
		String menuString = null;
		// One listener serves both the plain create/update entry and the one-data-source-row
		// entry. It resets the item's regression info and switches the tool to creating controls
		// before the run, so the run records new controls.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				resetRegressionInfo();
				TestPathTool tool = TestPathTool.getTestPathTool();
				tool.createControls();
				BatchExecutor.doActionPerformed(tool, this, item);
			}
		};
		// Paths that depend on a data source get a submenu with a choice between one row and all
		// rows. Other paths get a single entry.
		if (item.dependsOnDataSource())
		{
			// The label reads "create" when path items exist and none of them has regression info
			// yet; otherwise it reads "update".
			if (showCreateMenu(item))
			{
				menuString = STR_CREATE_REGRESSION_CONTROLS;
			} else
			{
				menuString = STR_UPDATE_REGRESSION_CONTROLS;
			}
			JMenu jMenu = new JMenu(menuString);
			menuitem = new JMenuItem(STR_ONE_DATA_SOURCE);
			menuitem.addActionListener(listener);
			jMenu.add(menuitem);
			menuitem = new JMenuItem(STR_ALL_DATA_SOURCE);
			menuitem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The all-rows action runs on its own thread, so the event thread is not
					// blocked. A DataSourceException is logged and shown with a text that depends
					// on whether the exception has a message; an interrupt simply ends the thread.
					new Thread()
					{
						public void run()
						{
							try
							{
								resetRegressionInfo();
								PathUtil.createAllRegressionControls(item);
							} catch (DataSourceException dse)
							{
								AppLogger.logException(dse);
								AppLogger.showMessage(dse.getMessage() == null ? WebtoolConstants.get("unable.to.create.controls2")
										: WebtoolConstants.get("unable.to.create.compound3", dse.getMessage()),
										0);
							} catch (InterruptedException e)
							{
							}
						}
					}.start();
				}
			});
			jMenu.add(menuitem);
			menuitem = jMenu;
		} else
		{
			if (showCreateMenu(item))
			{
				menuString = STR_CREATE_REGRESSION_CONTROL;
			} else
			{
				menuString = STR_UPDATE_REGRESSION_CONTROL;
			}
			menuitem = new JMenuItem(menuString);
			menuitem.addActionListener(listener);
		}
		// menuitem now holds either the data-source submenu or the single entry, so this lock
		// check disables whichever one was built.
		if (App.isAppLocked()) {
			menuitem.setEnabled(false);
		}
		menu.add(menuitem);
		// Deletion is offered only when at least one path item has regression info. The action
		// removes the controls that belong to the console's current configuration.
		if (hasControls(item))
		{
			menuitem = new JMenuItem(STR_DELETE_REGRESSION_CONTROL);
			menuitem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					JComponent c = WebtoolApp.getWebtoolApp().getWebtoolConsole().getCurrentConfiguration();
					deleteRegressionControl(c);
				}
			});
			if (App.isAppLocked()) {
				menuitem.setEnabled(false);
			}
			menu.add(menuitem);
		}
		// A root item, one with no parent, gets a single view entry. Other items get a submenu for
		// the last page or all pages, where the boolean passed to viewPath is true for all pages.
		// An item that has EMPTYBROWSERCONTEXT data gets no view entry at all.
		if (item.getParent() == null)
		{
			menuitem = new JMenuItem(STR_VIEW_RECREATED_PAGE);
			menuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					PathUtil.viewPath(item, false);
				}
			});
			if (App.isAppLocked()) {
				menuitem.setEnabled(false);
			}
			menu.add(menuitem);
		} else if (item.getData("EMPTYBROWSERCONTEXT") == null)
		{
			JMenu menu2 = new JMenu(STR_VIEW_RECREATED_PATH);
			menuitem = new JMenuItem(STR_LAST_PAGE);
			menuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					PathUtil.viewPath(item, false);
				}
			});
			if (App.isAppLocked()) {
				menuitem.setEnabled(false);
			}
			menu2.add(menuitem);
			menuitem = new JMenuItem(STR_ALL_PAGES);
			menuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					PathUtil.viewPath(item, true);
				}
			});
			if (App.isAppLocked()) {
				menuitem.setEnabled(false);
			}
			menu2.add(menuitem);
			menu.add(menu2);
		}
		// Adds the Edit Path submenu; doEditPathPopup adds nothing when this adaptor has no
		// parent.
		doEditPathPopup(menu);
		// Blocked items skip all the add, form, JavaScript, expand, applet and recording entries.
		if (!item.isBlocked())
		{
			menu.addSeparator();
			addAddMenu(menu);
			// Each form with fields gets its own entries. When the form list holds exactly one
			// form, its entries go straight into the Add Form Test menu; otherwise each form gets
			// a submenu labelled as a frame or a window, with the signature's name when it has
			// one.
			if (item.hasForms())
			{
				AuxDataVector vec = (AuxDataVector) item.getFormList();
				JMenu addMenu = new JMenu(STR_ADD_FORM_TEST);
				Iterator enumr = vec.iterator();
				while (enumr.hasNext())
				{
					SignedFormData data = (SignedFormData) enumr.next();
					if (data.size() > 0)
					{
						// vec.size() counts every form, including empty ones that are skipped, so
						// a list of one empty form and one filled form still uses the submenu
						// layout.
						if (vec.size() == 1)
						{
							WebItem.doOneFormPopup(item, addMenu, data);
							continue;
						}
						String sig = data.getSignature();
						String name = BrowserContext.getSignatureName(sig);
						String text;
						if (BrowserContext.isFrameSignature(sig))
						{
							if (name == null)
							{
								text = STR_FRAME;
							} else
							{
								text = WebtoolConstants.get("frame.compound", name);
							}
						} else
						{
							if (name == null)
							{
								text = STR_WINDOW;
							} else
							{
								text = WebtoolConstants.get("window.compound", name);
							}
						}
						JMenu subMenu = new JMenu(text);
						WebItem.doOneFormPopup(item, subMenu, data);
						addMenu.add(subMenu);
					}
				}
				menuitem = menu.add(addMenu);
				if (App.isAppLocked()) {
					menuitem.setEnabled(false);
				}
			}
			// JavaScript test entries appear only when the scanning preferences load JavaScript.
			if (AppPreferenceProvider.getScanningPreferenceProvider().getLoadJavaScript())
			{
				addJSTest(menu);
			}
			menuitem = new JMenuItem(STR_EXPAND_LINKS);
			menuitem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// invokeLater opens the expand dialog after the current menu event has
					// finished.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							ExpandLinksDialog.expand(item);
						}
					});
				}
			});
			if (App.isAppLocked()) {
				menuitem.setEnabled(false);
			}
			menu.add(menuitem);
			if (item.getData("APPLETS") != null)
			{
				expandUsingApplet(menu);
			}
			// The recording submenu appears only when the os.name property starts with "Windows"
			// and the item is a root item. It is disabled while a browser is open or the app is
			// locked. Its three entries pass record modes 2, 1 and 0.
			if (System.getProperty(NL_OS_NAME, "").startsWith(NL_WINDOWS)
					&& item.getParent() == null)
			{
				JMenu recordMenu = new JMenu(STR_RECORD_USING_BROWSER);
				recordMenu.setEnabled(!BrowserRequester.isBrowserOpen());
				if (App.isAppLocked()) {
					recordMenu.setEnabled(false);
				}
				menu.add(recordMenu);
				menuitem = new JMenuItem(STR_AUTOCONFIGURE_FUNCTIONALITY_TESTS);
				menuitem.addActionListener(createActionListener(2));
				recordMenu.add(menuitem);
				menuitem = new JMenuItem(STR_CREATE_FUNCTIONALITY_TESTS);
				menuitem.addActionListener(createActionListener(1));
				recordMenu.add(menuitem);
				menuitem = new JMenuItem(STR_RECORD_ONLY);
				menuitem.addActionListener(createActionListener(0));
				recordMenu.add(menuitem);
			}
		}
		// self referential path item
		PathItem key = item.getKeyItem();
		// Tool and path-item entries are added only when a key item exists, the item is not
		// expandable, and the key is not broken. The Tools submenu is attached only if the action
		// set added at least one item to it.
		if (key != null && !item.isExpandable() && !key.isBroken())
		{
			menu.addSeparator();
			ActionSet actions = key.getActionSet();
			if (actions != null)
			{
				JMenu tools = new JMenu(STR_TOOLS);
				if (App.isAppLocked()) {
					tools.setEnabled(false);
				}
				actions.addMenuItems(tools, key);
				if (tools.getItemCount() > 0)
				{
					menu.add(tools);
				}
			}
			PathItemAdaptor.piPopup(menu, item, key, this);
		}
		// The image-check entry toggles. With no verifier, where getImageVerifier is called with
		// false, it opens the creation dialog; otherwise it clears the "ImageCheck" data.
		ImageVerifier verifier = item.getImageVerifier(false);
		if (verifier == null)
		{
			String STR_CREATE_IMAGE_CHECK = WebtoolConstants.get("create.image.check");
			menuitem = new JMenuItem(STR_CREATE_IMAGE_CHECK);
			menuitem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					new ImageTestCreatorDialog(item);
				}
			});
		} else
		{
			String STR_REMOVE_IMAGE_CHECK = WebtoolConstants.get("remove.image.check");
			menuitem = new JMenuItem(STR_REMOVE_IMAGE_CHECK);
			menuitem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					item.clearData("ImageCheck");
				}
			});
		}
		menu.addSeparator();
		// Applies the lock state to whichever image-check entry was built above.
		menuitem.setEnabled(!App.isAppLocked());
	    menu.add(menuitem);
        // Every menu ends with these two entries, whatever branches were taken above.
        addAddToTestSuiteMenu(menu);
        addCreateTestMenu(menu);
		return menu;
	}

    /**
     * The Create Tests menu is always added to the popup, but it stays empty when no
     * SecurityTestCreator feature is registered.
     */
    private void addCreateTestMenu(JPopupMenu menu) {
        final SecurityTestCreator creator = 
            (SecurityTestCreator) AppFeatureProvider.getAppFeature(SecurityTestCreator.class);
        String CREATE_TESTS = WebtoolConstants.get("create.tests3");
        JMenu createTestMenu = new JMenu(CREATE_TESTS);
        if (creator != null)
        {
            String CREATE_HTTP_CLIENT = WebtoolConstants.get("create.http.client");  
            JMenuItem testMenuItem = new JMenuItem(CREATE_HTTP_CLIENT);
            testMenuItem.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    creator.addPathHttpClientTest(item);
                }
            });
            createTestMenu.add(testMenuItem);
            addSecurityTestsMenu(createTestMenu, creator);
        }
        menu.add(createTestMenu);
    }

    /**
     * Builds options with both constructor flags true and setAllMelriRixTests(true), then passes
     * them to createPenTests for this item.
     */
    private void addSecurityTestsMenu(JMenu menu, final SecurityTestCreator creator)
    {
        JMenuItem menuitem;
        menuitem = new JMenuItem(STR_CREATE_SECURITY_TESTS);
        menuitem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                SecurityOptions options = new SecurityOptions(true, true);
                options.setAllMelriRixTests(true);
                creator.createPenTests(item, options);
            }
        });
        menuitem.setEnabled(!App.isAppLocked());
        menu.add(menuitem);
    }

    /**
     * When the project already has tests, the first TestPathTool among them is reused, and the
     * user picks a target suite in a dialog; a null choice adds nothing. With no tests, the
     * collection returned by getTests(true) is named and used as the target. A global tool is
     * created when none was found, and the test panel is shown only after a test is added.
     */
    private void addAddToTestSuiteMenu(JPopupMenu menu) {
        JMenuItem menuItem;
        menuItem = new JMenuItem(STR_ADD_TO_TEST_SUITE);
        menuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) 
            {
                WebProject project = WebtoolApp.getWebtoolApp().getProject();
                TestSuite global = project.getTests(false);
                TestSuite suite = null;
                TestPathTool globalTPT = null;
                boolean showTestPanel = false;
                if (global != null)
                {
                    globalTPT = hasGlobalTool(global);
                    suite = global.getTopTestSuite();   
                    AddTestSuiteDialog dialog = new AddTestSuiteDialog(suite);
                    suite = dialog.getChoice();
                    if (suite != null)
                    {
                        // The project's tests are reset to the top suite of the chosen suite.
                        project.setTests(suite.getTopTestSuite());
                    }
                }
                else 
                {
                    // Reached only when getTests(false) returned null; the true argument is used
                    // to obtain a collection here.
                    global = project.getTests(true);
                    global.setName(STR_FUNCTIONALITY_TESTS); 
                    suite = global;

                }
                if (suite != null)
                {
                    if (globalTPT == null)
                    {
                        globalTPT = new TestPathTool();
                        globalTPT.setName(STR_GLOBAL_TOOL);
                        // The new tool is registered on the project's top-level tests, not on the
                        // chosen suite, so later calls find it through hasGlobalTool.
                        project.getTests(false).addTool(globalTPT); 
                    }
                    addTestToSuite(suite, globalTPT);
                    showTestPanel = true;
                }
                displayTestPanelIfNecessary(showTestPanel);
            }
        });
        menu.add(menuItem);
    }

    /**
     * The test refers to the tool, takes this item as its input, and is named with this node's
     * display text from toString. It is added without refreshing the suite.
     */
    private void addTestToSuite(TestSuite target, TestPathTool tpt) 
    {
        ToolTest test = new ToolTest(new ToolReference(tpt), target);
        test.setInput(new WebtoolInputAdaptor(item));
        String testName = toString();
        test.setName(testName);
        test.registerPRs();
        target.addTestWithoutRefresh(test);
    }

    /**
     * Returns the first TestPathTool in the suite's tool iterator, or null when there is none.
     */
    private TestPathTool hasGlobalTool(TestSuite global) 
    {
        TestPathTool globalTPT = null;
        Iterator it = global.getTools();
        while (it.hasNext())
        {
            Object temp = it.next();
            if (temp instanceof TestPathTool)
            {
                globalTPT = (TestPathTool) temp;
                break;
            }
        }
        return globalTPT;
    }

	/**
	 * The panel is shown and compressed only when the app console is showing and a test was
	 * actually added.
	 */
	private void displayTestPanelIfNecessary(boolean showTestPanel) 
    {
        TestSuite global = WebtoolApp.getWebtoolApp().getProject().getTests(false);
        if (App.showAppConsole() && showTestPanel)
        {
            global.show(true);
            global.getTestTreePanel().compress();
        }
    }

	/**
	 * Each click starts a thread that opens the browser recorder for this item in the given mode.
	 * An interrupt shows the cancelled message and closes the browser, passing false; an interrupt
	 * during that close is ignored.
	 */
	private ActionListener createActionListener(final int recordMode) {
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new Thread()
				{
					public void run()
					{
						try
						{
							BrowserRequester.open(item, recordMode);
						} catch (InterruptedException e2)
						{
							AppLogger.showMessage(STR_PATH_EXPANSION_CANCELED, 0);
							try
							{
								BrowserRequester.close(false);
							} catch (InterruptedException e1)
							{
							}
						}
					}
				}.start();
			}
		};
	}

	/**
	 * The edit submenu exists only when the item has PATHSCRIPT data. Its Quick entry appears only
	 * when at least one AuxScript in that data is custom; Comprehensive is always present. The add
	 * entry is omitted for items that have EMPTYBROWSERCONTEXT data.
	 */
	protected void addJSTest(JPopupMenu menu) {
		AuxDataVector v = (AuxDataVector) item.getData("PATHSCRIPT");
		if (v != null)
		{
			boolean hasUserDefinedScripts = false;
			Iterator it = v.iterator();
			// The scan stops at the first custom script found; entries that are not AuxScript are
			// passed over.
			while (it.hasNext()) {
				Object o = it.next();
				if (o instanceof AuxScript) {
				    if (((AuxScript) o).isCustom()) {
				        hasUserDefinedScripts = true;
				        break;
				    }
				}
			}
			JMenu jmenu = new JMenu(STR_EDIT_JAVA_SCRIPT_TEST);
			if (hasUserDefinedScripts) {
				JMenuItem menuitem = new JMenuItem(STR_QUICK);
				menuitem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						JSTest.edit(item, false);
					}
				});
				jmenu.add(menuitem);
			}
			JMenuItem menuitem = new JMenuItem(STR_COMPREHENSIVE);
			menuitem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					JSTest.edit(item, true);
				}
			});
			jmenu.add(menuitem);
			menuitem = menu.add(jmenu);
			if (App.isAppLocked()) {
				menuitem.setEnabled(false);
			}
		}
		if (item.getData("EMPTYBROWSERCONTEXT") == null)
		{
			JMenuItem menuitem = new JMenuItem(STR_ADD_JAVA_SCRIPT_TEST);
			menuitem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					JSTest.createTest(item);
				}
			});
			if (App.isAppLocked()) {
				menuitem.setEnabled(false);
			}
			menu.add(menuitem);
		}
	}

	/**
	 * The caller checks that APPLETS data exists; it is cast to AuxStrings here. Each applet name
	 * gets one entry, and an empty list adds no submenu.
	 */
	protected void expandUsingApplet(JPopupMenu menu) {
		AuxStrings applets = (AuxStrings) item.getData("APPLETS");
		if (applets.size() > 0)
		{
			JMenu addTestMenu = new JMenu(STR_EXPAND_USING_APPLET);
			for (int i = 0; i < applets.size(); i++)
			{
				// The name is captured as final so the nested action can look the applet up by it
				// later.
				final String name = applets.elementAt(i);
				JMenuItem menuitem = new JMenuItem(name);
				menuitem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// The path is visited with a walker that is kept alive (autoDestroy false)
						// and builds the DOM, so the applet can be found afterwards. On success
						// the applet is looked up by name and expanded through the walker's applet
						// context; a missing applet shows a message at level 1.
						KnowledgeablePathAction action = new KnowledgeablePathAction()
						{
							public void endAction(boolean success)
							{
								if (success)
								{
									PathWalker pw = getPathWalker();
									BrowserApplet ba = pw.getApplet(name);
									if (ba != null)
									{
										BrowserAppletContext context = pw.appletContext;
										context.expandUsingApplet(ba, pw, item);
									} else
									{
										AppLogger.showMessage(STR_CANNOT_FIND_APPLET, 1);
									}
								}
							}

							public void everyPageAction()
							{
							}
						};
						PathWalkerCreationOptions options = new PathWalkerCreationOptions();
						options.setAutoDestroy(false);
						options.setBuildDOM(true);
						PathUtil.visitPath(item, action, options, STR_EXPAND_USING_APPLET, true);
					}
				});
				addTestMenu.add(menuitem);
			}
			if (App.isAppLocked()) {
				addTestMenu.setEnabled(false);
			}
			menu.add(addTestMenu);
		}
	}

	/**
	 * A null link from the dialog cancels the action. Otherwise a new BrowserItem is created under
	 * this item, or as a root when item is null, and linked to the chosen StaticItem with its
	 * argument when one is given. It is flagged as added manually, registered with the PathManager
	 * only when it is a root, and then visited to create the path.
	 */
	protected void addAddMenu(JPopupMenu menu) {
		JMenuItem menuitem = new JMenuItem(STR_ADD_PATH);
		menuitem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				WebtoolApp app = WebtoolApp.getWebtoolApp();
				WebProject project = app.getProject();
				AddedLink link = SpecifyLinkDialog.specifyLink(project, item, true);
				if (link == null)
				{
					return;
				}
				StaticItem si = link.getItem();
				String arg = link.getArg();
				BrowserItem bi = item == null ? new BrowserItem(si.getProject()) : new BrowserItem(item);
				PathItem pi = new PathItem(bi, si);
				if (arg != null)
				{
					pi.setArg(arg);
				}
				bi.setAddedManually();
				if (item == null)
				{	
					PathManager paths = project.getPaths();
					paths.add(bi);
				}
				PathUtil.visitPath(bi, null, STR_CREATE_PATHS, true);
			}
		});
		if (App.isAppLocked()) {
			menuitem.setEnabled(false);
		}
		menu.add(menuitem);
	}

	/**
	 * Returns the menu unchanged for a root adaptor or a null item, and creates a menu when none
	 * is passed. Modify URL is offered only for items that are not form tests, not scripted, and
	 * have no valid link identifier.
	 */
	protected JPopupMenu doEditPathPopup(JPopupMenu menu) {
		if (parent == null || item == null)
			return menu;
		if (menu == null)
			menu = new JPopupMenu();
		WebProject project = item.getProject ();
		final PathManager paths = project.getPaths();
		JMenu editMenu = new JMenu(STR_EDIT_PATH);
		if (!item.isFormTest() && !item.isScripted() && !item.hasValidLinkIdentifier()) {
			JMenuItem menuitem = new JMenuItem(STR_MODIFY_URL);
			menuitem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// An interrupt during the URL change ends the action with no further handling.
					try {
						changeSource();
					} catch (InterruptedException e1) {
					}
				}
			});
			editMenu.add(menuitem);
			editMenu.addSeparator();
		}
		JMenuItem menuitem = new JMenuItem(STR_CUT_PATH);
		menuitem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cut is copy followed by delete, so the clipboard holds the item before it is
				// removed from the tree.
				App.getApp().setClipboard(item.getClipboardCopy());
				delete();
			}
		});
		editMenu.add(menuitem);
		menuitem = new JMenuItem(STR_COPY_PATH);
		menuitem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				App.getApp().setClipboard(item.getClipboardCopy());
			}
		});
		editMenu.add(menuitem);
		// The clipboard is read when the menu is built. Paste uses that snapshot and is disabled
		// when the clipboard held no path.
		final BrowserItem copy = BrowserItem.getClipboardItem();
		menuitem = new JMenuItem(STR_PASTE_PATH);
		menuitem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				item.paste(copy);
				// so paste is seen
				paths.update();
			}
		});
		editMenu.add(menuitem);
		menuitem.setEnabled(!App.isAppLocked() && copy != null);
		menuitem = new JMenuItem(STR_DELETE_PATH);
		menuitem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				delete();
			}
		});
		editMenu.add(menuitem);
		menuitem = menu.add(editMenu);
		if (App.isAppLocked()) {
			menuitem.setEnabled(false);
		}
		return menu;
	}

	/**
	 * Creates the vector on first use and returns it, so callers must reassign the result.
	 */
	private static Vector addComponent(Vector components, Object o) {
		if (components == null)
			components = new Vector();
		components.addElement(o);
		return components;
	}

	/**
	 * Get the additional components to display next to an item's text.
	 * 
	 * @param provider
	 *            object to call back to for external components. May be null.
	 * @return a vector of Icon and String objects specifying additional
	 *         components.
	 */
	public Vector getAddedComponents(ComponentProvider provider) {
		Object o = item.getData("component");
		if (o != null) {
			Vector components = (o instanceof Vector) ? (Vector) ((Vector) o)
					.clone() : null;
			if (provider != null) {
				Vector extra = provider.provideComponents(this);
				if (extra != null) {
					Iterator it = extra.iterator();
					while (it.hasNext()) {
						components = addComponent(components, it.next());
					}
					return components;
				}
			}
			return components;
		}
		Vector components = null;
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		WebtoolPreferences prefs = app.getWebtoolPreferences();
		// The icons are added in a fixed order: tool, layout for frames on non-root items, jump
		// link for manual non-root items, applet, form if the preference is set, cookie, and
		// block.
		if (item.getTools() != null && item.getTools().useTools()) {
			components = addComponent(components, app.getIcon(NL_BROWSERTOOL));
		}
		Object data = item.getData("frames");
		if (data != null) {
			if (item.getParent() != null) {
				components = addComponent(components, app.getIcon(NL_LAYOUT));
			}
		}
		if (item.isAddedManually()) {
			if (item.getParent() != null) {
				components = addComponent(components, app.getIcon(NL_JUMPLINK));
			}
		}
		if (item.getData("APPLETS") != null) {
			components = addComponent(components, app.getIcon(NL_APPLET));
		}
		if (prefs.getShowForms()) {
			if (item.hasForms()) {
				components = addComponent(components, app.getIcon(NL_FORM));
			}
		}
		if (item.getData("cookie") != null) {
			components = addComponent(components, app.getIcon(NL_COOKIE));
		}
		if (item.isBlocked()) {
			components = addComponent(components, app.getIcon(NL_PATHBLOCK));
		}
		// With no icons, TRANSIENT_FALSE is stored so later calls skip the scan. Otherwise the
		// vector is stored as disposable data.
		if (components == null) {
			item.putData("component", WebItem.TRANSIENT_FALSE);
		} else {
			item.putDisposableData("component", components);
		}
		if (provider != null) {
			Vector extra = provider.provideComponents(this);
			if (extra != null) {
				// The freshly cached vector is cloned before extras are appended, so the cache
				// keeps only this item's icons.
				components = components == null ? null : (Vector) components
						.clone();
				Iterator it = extra.iterator();
				while (it.hasNext()) {
					components = addComponent(components, it.next());
				}
				return components;
			}
		}
		return components;
	}

	/**
	 * Sets the current {@link FileAliasing} machinery to be in effect for
	 * comparisons for this path item.
	 * 
	 * @param arg
	 *            true always sets file aliasing, false unsets file aliasing.
	 * @return true if this item may use file aliasing, else false.
	 */
	public boolean setFileAliasing(boolean arg) {
		PathItem pi = item.getKeyItem();
		if (pi != null) {
			return pi.setFileAliasing(arg);
		} else {
		    return false;
		}
	}

    /**
	 * Get the displayed name of this item.
	 * 
	 * @return the displayed name.
	 */
	public String toString() {
		String ret = item.displayString(PathTree.displayURL);
		if (ret == null)
			ret = "";
		if (PathTree.showWeights) {
			AuxInteger hits = (AuxInteger) item.getData(LogFileReader.LOG_FILE_HITS);
			if (hits != null)
				ret += " [" + hits.getValue() + "] ";
		}
		if (PathTree.showComments)
			ret = item.appendDisplayComment(ret);
		return ret;
	}

	/**
	 * Tell if we can accept a drop here.
	 * 
	 * @param p
	 *            the point at which the drop occurs.
	 * @param obj
	 *            the object being dropped.
	 * 
	 * @return true if we can accept this drop.
	 */
	public boolean acceptsDrop(Point p, Object obj) {
		PathItem pi = item.getKeyItem();
		if (pi != null) {
			return pi.acceptsDrop(p, obj);
		}
		return false;
	}

	/**
	 * Accept a drop.
	 * 
	 * @param p
	 *            the point at which the drop occurs.
	 * @param obj
	 *            the object being dropped.
	 */
	public void acceptDrop(Point p, Object obj) {
		PathItem pi = item.getKeyItem();
		if (pi != null) {
			pi.acceptDrop(p, obj);
		}
	}

	// implementation of TreeNode

	/**
	 * Get all children of this node.
	 * 
	 * @return an Enumeration iterating over all children.
	 */
	public Enumeration children() {
		if (needsInit)
		{
			load();
		}
		if (children == null && pathNodes == null)
		{
			return EMPTY_ENUMERATION;
		}
		return new Enumeration()
		{
			int ct = 0;

			public boolean hasMoreElements()
			{
				// The length is recomputed on each call rather than captured once, so it matches
				// nextElement's arithmetic.
				int length = isExpanded() ? pathNodes.length : 0;
				if (children != null)
				{
					length += children.length;
				}
				if (ct < length)
				{
					return true;
				} else
				{
					return false;
				}
			}

			public Object nextElement()
			{
				Object o = null;
				int length = isExpanded() ? pathNodes.length : 0;
				if (ct < length)
				{
					o = pathNodes[ct];
				} else
				{
					o = children[ct - length];
				}
				ct++;
				return o;
			}
		};
	}

	/**
	 * Get the indexth child of this node.
	 * 
	 * @param index
	 *            the index of the child, 0 based.
	 * @return the child.
	 */
	public TreeNode getChildAt(int index) {
		int length = isExpanded() ? pathNodes.length : 0;
		if (index < length)
		{
			return pathNodes[index];
		}
		return children[index - length];
	}

	/**
	 * needsInit is cleared before the build. Each call replaces the array with new adaptors
	 * parented to this node; equals compares the wrapped items, so the new adaptors still match
	 * the old ones. A null or empty child vector leaves children null.
	 */
	protected void load() {
		needsInit = false;
		Vector v = item.getChildren();
		if (v == null || v.size() == 0)
		{
			children = null;
			return;
		}
		int ct = v.size();
		children = new BrowserItemAdaptor[ct];
		Iterator it = item.getChildren().iterator();
		int i = 0;
		while (it.hasNext()) {
			BrowserItem b = (BrowserItem) it.next();
			children[i] = new BrowserItemAdaptor(this, b);
			i++;
		}
	}

	/**
	 * Get the child count.
	 * 
	 * @return the number of children.
	 */
	public int getChildCount() {
		if (needsInit) {
			load();
		}
		int length = isExpanded() ? pathNodes.length : 0;
		return children == null ? length : length + children.length;
	}

	/**
	 * Tell if this entry needs refresh.
	 * 
	 * @return true if we need refresh.
	 */
	public boolean refresh() {
		if (!needsInit)
		{
			needsInit = true;
			children = null;
			return true;
		}
		return false;
	}

	/**
	 * Get the index of the given node.
	 * 
	 * @param obj
	 *            the node.
	 * @return its index, 0 based, or -1 if it is not in this node.
	 */
	public int getIndex(TreeNode obj) {
		// induce a load if necessary
		if (needsInit)
			load();
		int length = isExpanded() ? pathNodes.length : 0;
		for (int i = 0; i < length; i++)
		{
			if (pathNodes[i] == obj)
			{
				return i;
			}
		}
		if (children == null)
		{
			return -1;
		}
		for (int i = 0; i < children.length; i++)
		{
			if (children[i] == obj)
			{
				return i + length;
			}
		}
		return -1;
	}

	/**
	 * Tell if this node is a leaf.
	 * 
	 * @return true if this node is a leaf (does not allow any children), else
	 *         we allow children.
	 */
	public boolean isLeaf() {
		return false;
	}

	/**
	 * Find the given child.
	 * 
	 * @param item
	 *            the child.
	 * @return the index of the child in our scheme.
	 */
	public int find(BrowserItem item) {
		if (children == null)
			throw new IllegalArgumentException();
		for (int i = 0; i < children.length; i++)
		{
			if (children[i].item == item)
			{
				return i;
			}
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Get if this node allows children.
	 * 
	 * @return true if this node allows children
	 */
	public boolean getAllowsChildren() {
		return !isLeaf();
	}

	/**
	 * Remove an item from this node at the given index. This removes the link
	 * from the parent, but not the reference from the item. If the item should
	 * also be removed, then it should be deleted from the item's parent's
	 * collection of children first by calling {@link BrowserItem#remove remove}
	 * on it's parent.
	 * 
	 * @param index
	 *            the index to remove at.
	 */
	public void remove(int index) {
		children[index].refresh();
		if (children.length == 1) {
			children = null;
		} else {
			BrowserItemAdaptor old[] = children;
			children = new BrowserItemAdaptor[old.length - 1];
			int i = 0;
			for (; i < index; i++)
				children[i] = old[i];
			for (; i < children.length; i++)
				children[i] = old[i + 1];
		}
	}

	/**
	 * Remove an item from this node. This removes the link from the parent, but
	 * not the reference from the item. If the item should also be removed, then
	 * it should be deleted from the item's parent's collection of children
	 * first by calling {@link BrowserItem#remove remove} on it's parent.
	 * 
	 * @param item
	 *            the item to remove.
	 */
	public void remove(BrowserItem item) {
		remove(find(item));
	}

	/**
	 * Tell if this item is loaded.
	 * 
	 * @return true if this item is loaded.
	 */
	public boolean isLoaded() {
		return !needsInit;
	}

	// end of TreeNode

	/**
	 * Delete this item.
	 */
	public void delete() {
		delete(true);
	}

    /**
     * Requires a key item. The dialog is opened in non-add mode; a null link or a null StaticItem
     * leaves everything unchanged. A broken key is restored before its type, item and argument are
     * retargeted, and the PathManager is then told that this node changed.
     */
    private void changeSource() throws InterruptedException
    {
        if (item == null)
        {
            return;
        }
        PathItem key = item.getKeyItem();
        if (key != null)
        {
            WebtoolApp app = WebtoolApp.getWebtoolApp();
            WebProject project = app.getProject();
            AddedLink link = SpecifyLinkDialog.specifyLink(project, item, false);
            if (link != null)
            {
                StaticItem si = link.getItem();
                String arg = link.getArg();
                if (si != null)
                {
                    if (key.isBroken())
                    {
                        key.restoreItem(false);
                    }
                    key.setType(si);
                    key.setItem(si);
                    key.setArg(arg);
                    PathManager paths = project.getPaths();
                    paths.updateOnChange(this);
                }
            }
        }
    }

	/**
	 * Delete this item.
	 * 
	 * @param update
	 *            false to avoid updating tree.
	 */
	public void delete(boolean update) {
		if (item == null)
			return;
		WebProject project = item.getProject();
		PathManager paths = project.getPaths();
		// This goes through find, so the parent adaptor must have this item among its loaded
		// children, or an IllegalArgumentException is thrown.
		parent.remove(item);
		if (item.getParent() == null)
			paths.remove(item);
		else
			item.getParent().remove(item);
		if (update)
			paths.update();
		WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
		if (console != null)
		{
			console.closeConfiguration(item);
		}
	}

	/**
	 * Test if our children are statically expanded.
	 * 
	 * @return true if children are statically expanded.
	 */
	public boolean isExpanded() {
		if (pathNodes == null) {
			return false;
		}
		return true;
	}

	/**
	 * Expand nodes for this item. Called by routines that know the user has
	 * explicitly chosen to statically expand an item.
	 * 
	 * @param expand
	 *            true to expand, false if we want collapse the node.
	 */
	public void expandNodes(boolean expand) {
		if (expand && item != null && item.getData(NL_EXPANDED) == null)
		{
			setPathNodes(item.getPathItems());
		} else if (!expand && item != null && item.getData(NL_EXPANDED) != null)
		{
			setPathNodes(null);
		}
	}

	/**
	 * Get the number of nodes directly expanded from this item.
	 * 
	 * @return the number of PathItems expanded. Unspecified if this node is not
	 *         a request node.
	 */
	public int getExpandedNodesCount() {
		return isExpanded() ? pathNodes.length : 0;
	}

	/**
	 * Set expanded nodes. This sets the actual path nodes, and also marks the
	 * browser item's {@link BrowserItem#isExpanded expanded} status.
	 * 
	 * @param pi
	 *            an array of expanded nodes, or null if we are reverting to a
	 *            dynamic view of the path.
	 */
	public void setPathNodes(PathItem[] pi) {
		if (pi == null)
		{
			pathNodes = null;
			if (item != null)
			{
				item.clearData(NL_EXPANDED);
			}
			return;
		}
		pathNodes = new PathItemAdaptor[pi.length];
		for (int i = 0; i < pi.length; i++)
		{
			pathNodes[i] = new PathItemAdaptor(this, pi[i]);
		}
		if (item != null)
		{
			item.putData(NL_EXPANDED, WebItem.TRANSIENT_TRUE);
		}
	}

	/**
	 * Reset statically expanded children.
	 */
	public void resetPathNodes() {
		if (item != null && item.getData(NL_EXPANDED) != null)
		{
			PathItem pi[] = item.getPathItems();
			setPathNodes(pi);
		} else
		{
			setPathNodes(null);
		}
	}

	/**
	 * Get the display text nodes.
	 * 
	 * @return this node's path text leaves.
	 */
	public PathItemAdaptor[] getPathNodes() {
		return pathNodes;
	}

	/**
	 * Get the subitems of this item.
	 * 
	 * @return the children, or null if we have no children.
	 */
	public BrowserItemAdaptor[] getChildren() {
		return children;
	}

	/**
	 * Gets the maximum width needed to display this node and its children (if
	 * expanded).
	 * 
	 * @param metrics
	 *            the FontMetrics to use to measure string size
	 * @return the maximum width of this expanded node
	 */
	public int getMaxWidth(ComponentProvider provider, FontMetrics metrics) {
		int maxWidth = 0;
		if (pathNodes != null) {
			for (int i = 0; i < pathNodes.length; i++) {
				maxWidth = Math.max(maxWidth, pathNodes[i].getWidth(provider, metrics));
			}
			return maxWidth;
		} else {
		    return maxWidth;
		}
	}

	/**
	 * Get the user object (the BrowserItem corresponding to this object).
	 * 
	 * @return the user object
	 */
	public Object getUserObject() {
		return item;
	}

	/**
	 * False when the item has no path items. Otherwise true only when none of them has regression
	 * info.
	 */
	static boolean showCreateMenu(BrowserItem bi) {
		PathItem items[] = bi.getPathItems();
		if (items == null)
			return false;
		return !hasControls(bi);
	}

	/**
	 * Returns true at the first path item whose RegressionInfo, looked up with false, is non-null.
	 */
	static boolean hasControls(BrowserItem bi) {
		PathItem items[] = bi.getPathItems();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				RegressionInfo info = RegressionInfo
						.getInfo(items[i], false);
				if (info != null)
					return true;
			}
			return false;
		} else {
		    return false;
		}
	}

	/**
	 * Create a control component for this object.
	 * 
	 * @return the component.
	 */
	public Component createControl() {
		return new BrowserItemPanel(item, this);
	}

	/**
	 * Tell if a component matches us.
	 * 
	 * @param control
	 *            a control to be tested.
	 * 
	 * @return true if control matches this control factory.
	 */
	public boolean matches(Component control) {
		if (control instanceof BrowserItemPanel) {
			if (this == ((BrowserItemPanel) control).adaptor)
				return true;
			return false;
		}
		return false;
	}

	/**
	 * Do popup yes or no.
	 * 
	 * @param invoker
	 *            the invoker.
	 * @param event
	 *            the event that only occurrs when we want to pop up.
	 */
	public void doPopup(Component invoker, MouseEvent event) {
		if (invoker instanceof PathTree && ((PathTree) invoker).isEmbedded)
			return;
		super.doPopup(invoker, event);
	}

	/**
	 * Removes the controls for configuration c from every path item, and refreshes the tree only
	 * while regressions are displayed.
	 */
	protected void deleteRegressionControl(JComponent c) {
		// delete PathItem's controls
		BrowserItem bi = getItem();
		PathItem pi[] = bi.getPathItems();
		if (pi != null) {
			for (int j = 0; j < pi.length; j++) {
				PathUtil.removeControl(pi[j], c);
			}
		}
		if (PathTree.showRegressions) {
			PathUtil.updateTree(bi);
		}
	}

	/**
	 * Reset this item's {@link RegressionInfo}.
	 */
	protected void resetRegressionInfo() {
		if (item != null) {
			item.resetRegressionInfo();
		}
	}

	/**
	 * Update this item's node.
	 * 
	 * @param item
	 *            the item.
	 * @param adaptor
	 *            may be null. If not-null, then items are cleared and updated
	 *            in the path tree.
	 */
	public static void updateNode(BrowserItem item, BrowserItemAdaptor adaptor) {
		item.clearData("component");
		if (adaptor != null) {
			WebProject project = item.getProject();
			PathManager paths = project.getPaths();
			if (paths.tree != null)
				paths.tree.refresh(adaptor);
		}
	}

	@SuppressWarnings("resource")
	public void insert(MutableTreeNode child, int index) {
		BrowserItemAdaptor adaptor = (BrowserItemAdaptor)child;
		BrowserItem childItem = adaptor.item;
		childItem.setParent(item);
		addToDataStructure(childItem, index);
		add(adaptor, index);
		load();
		update();
		childItem.iconStateChanged();
	}

	void add(BrowserItemAdaptor a, int index) {
	    // intentionally does nothing
	}
	
	/**
	 * A non-null child is first removed from the adaptor array through find and detached from its
	 * parent. It is then removed from this item's children, after which the PathManager is
	 * updated.
	 */
	public void remove(MutableTreeNode node) {
		BrowserItem child = ((BrowserItemAdaptor) node).item;
		if (child != null) {
			remove(child);
			child.setParent(null);
		}
		removeFromDataStructure(child);
		update();
	}

	/**
	 * Protected hooks, so subclasses can change where children are stored; the defaults edit this
	 * item's child list.
	 */
	protected void removeFromDataStructure(BrowserItem child) {
	    item.remove(child);
	}

	protected void addToDataStructure(BrowserItem child, int index) {
	    item.add(child, index);
	}

	/**
	 * Delegates to the parent's remove(MutableTreeNode); a root adaptor does nothing.
	 */
	public void removeFromParent() {
		MutableTreeNode parent = (MutableTreeNode)getParent();
		if (parent != null) {
			parent.remove(this);
		}
	}

	/**
	 * The cast throws ClassCastException for a parent that is not a BrowserItemAdaptor.
	 */
	public void setParent(MutableTreeNode newParent) {
		parent = (BrowserItemAdaptor) newParent;
	}

	public void setUserObject(Object object) {
	}

	@SuppressWarnings("resource")
	private void update() {
	    PathManager paths = getPathManager();
	    if (paths != null) {
	        paths.update();
	    }
	}

	
	protected PathManager getPathManager() {
	    if (item != null) {
            return item.getProject().getPaths();	        
	    }
	    return null;
	}

	/**
	 * Uses the item's description as the name, or null when no item is wrapped.
	 */
	public String getName() {
		if (item != null) {
			return item.getDescription();
		}
		return null;
	}

	public void setName(String name) {
		if (item != null) {
			item.setDescription(name);
		}
	}
	
	/**
	 * Two adaptors are equal when they wrap the same BrowserItem instance, so adaptors rebuilt by
	 * load equal the ones they replace.
	 */
	public boolean equals(Object obj)
	{
	    if (!(obj instanceof BrowserItemAdaptor))
	    {
	        return false;
	    }
	    BrowserItemAdaptor adaptor = (BrowserItemAdaptor) obj;
	    if (this.item == adaptor.item)
	    {
	        return true;
	    } else 
	    {
	        return false;
	    }
	}

	/**
	 * Uses the identity hash of the wrapped item, which keeps it consistent with the identity test
	 * in equals.
	 */
	public int hashCode()
	{
	    return System.identityHashCode(item);
	}
}
