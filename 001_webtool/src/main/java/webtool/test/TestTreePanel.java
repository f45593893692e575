/*
 * Shows a test as a Swing tree and routes what the user does in that tree to the test's nodes and
 * to the console. The constructor builds the root node from the test, adds popup, key and mouse
 * listeners, then restores any saved tree state. Selection and clicks resolve a TestTreeNode and
 * ask the console to show its configuration or result window. Shortcuts, wizards, clipboard
 * actions, undoable deletion and regression runs all start from the selected node or nodes. The
 * panel also saves the test, asks about unsaved changes before closing, and builds structure
 * reports by writing XML to a temporary file and turning it into HTML.
 */
package webtool.test;

import com.ellelia.app.App;
import com.ellelia.app.AppCommand;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceUtil;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ActiveTree;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.OutputMutableTreeNode;
import com.ellelia.gui.PopupUtil;
import com.ellelia.gui.ReferenceableObject;
import com.ellelia.gui.ReportConfig;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowUser;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.gui.TreePanel;
import com.ellelia.swing.SwingUtil;
import com.ellelia.swing.TreeState;
import com.ellelia.swing.TreeUtil;
import com.ellelia.tool.OutputProvider;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.RestorableState;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.StickyDirectoryManager;
import com.ellelia.util.ThreadUtil;
import com.ellelia.util.Util;
import com.ellelia.wspolicy.WSPolicyBank;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.diff.RegressionOptions;
import webtool.gui.Configuration;
import webtool.gui.EmptyConfiguration;
import webtool.gui.TabsInterface;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.LoadTestTab;
import webtool.project.WebProject;
import webtool.project.gui.DataSourceAdaptor;

/**
 * Provides a GUI view of a test.
 */
public final class TestTreePanel extends TreePanel
		implements TabsInterface {
	/**
	 * Display strings looked up once, when the class loads, from the webtool and GUI string
	 * tables.
	 */
	private static final String STR_CONFIRM = WebtoolConstants.get("confirm");
	private static final String STR_FIND = WebtoolConstants.get("find2");
	private static final String STR_NAME_TEST = WebtoolConstants.get("name.of.test");
	private static final String STR_FIND_TEST = WebtoolConstants.get("find.test");
	private static final String STR_SINGLE_CONTROL = WebtoolConstants.get("single.control");
	private static final String STR_MULTIPLE_CONTROLS = WebtoolConstants.get("multiple.controls");
	private static final String STR_KEEP_EXISTING_CONTROLS = WebtoolConstants.get("keep.existing.controls");
	private static final String STR_REMOVE_EXISTING_CONTROLS = WebtoolConstants.get("remove.existing.controls");
	private static final String STR_UPDATE_REGRESSION_CONTROLS = WebtoolConstants.get("update.regression.controls");
	private static final String STR_VIEW_STRUCTURE_REPORT = WebtoolConstants.get("view.structure.report");
	private static final String STR_SAVE_AS = GuiConstants.get("save.as");
	/**
	 * Literal strings used as they stand; NL_SOAPPLUGIN is the plug-in name that
	 * addRegressionsMenu checks to decide between a single item and a submenu.
	 */
	private static final String NL_MISSING_TEST_PLUG_IN = "Missing TestPlugIn!";
	private static final String NL_HTML = "HTML";
	private static final String NL_XML = "XML";
	private static final String NL_HTML_EXT = ".html";
	private static final String NL_XML_EXT = ".xml";
	private static final String NL_SOAPPLUGIN = "webtool.soap.SOAPPlugIn";

	/**
	 * The test this panel shows, set in the constructor; closeAll sets it to null, so later calls
	 * that use it need the panel still open.
	 */
	private Test test;

	/**
	 * Panel returned by addTree, kept here for getPanelTree and for repaints after a selection;
	 * closeAll drops it.
	 */
	private JPanel panelTree;
	/**
	 * Set only by closeAll; once true, close neither prompts nor queues another closeAll but still
	 * returns true.
	 */
	private boolean closing = false;
	/**
	 * Root node built from the test itself; structure reports read the root TestSuite from its
	 * user object.
	 */
	private TestTreeNode rootNode = null; 
	/** 
	 * Creates a new TreePanel using a test.
	 *
	 * @param theTest the test for this panel
	 * @param treeState the tree state for the panel
	 * @param setSelection true to select the test, false otherwise
	 */
	public TestTreePanel(Test theTest, TreeState treeState, boolean setSelection) {
		super(new BorderLayout());
		// The inherited updating counter is raised while the nodes are built and lowered again
		// before updateTree runs below.
		updating++;

		this.test = theTest;
		setName(test.getDisplayName());
		// The root node gets the test's own control and a new identifier, and the test is pointed
		// back at it, so getNode and selectNode can find it later.
		this.rootNode = new TestTreeNode(test, this, test.createControl(), getNewIdentifier());
		test.setNode(rootNode);

		// init must run before the outputs and child tests are added, because it also installs the
		// TestTreeRenderer through the init override below.
		init(rootNode);
		rootNode.addOutputs();
		rootNode.addTests();

		// Doubles only the preferred width; for example 250x400 becomes 500x400.
		Dimension d = getPreferredSize();
		d = new Dimension(d.width * 2, d.height);
		setPreferredSize(d);

		if (setSelection) {
			toolTree.setSelectionPath(new TreePath(rootNode));
		}
		// The popup is rebuilt on each right-click: expand/collapse items, the test plug-in's
		// items, structure report items, Find, and a load-test item when one is available.
		toolTree.addPopupListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				MouseEvent e = (MouseEvent) ae.getSource();
				JPopupMenu menu = new JPopupMenu();
				toolTree.addExpandCollapsePopup(menu);
		
				// The plug-in is looked up each time the menu opens; if it is missing, a firewall
				// message is logged and the rest of the menu is still shown.
				TestPlugIn pin = (TestPlugIn) App.getApp().getPlugInManager().findPlugIn(TestPlugIn.class);
				if (pin == null) {
					AppLogger.firewall(NL_MISSING_TEST_PLUG_IN);
				} else {
					pin.addMenuItems(menu);
				}
				menu.addSeparator();
				addStructureReportItem(menu);
				addFindMenuItem(menu);
				JMenuItem createLoadTestsItem = LoadTestCreationUtil.getCreateLoadTestsItem(test);

				if (createLoadTestsItem != null) {
					menu.add(createLoadTestsItem);
				}

				SwingUtil.alignMenuItems(menu);
				PopupUtil.show(menu, toolTree, e.getX(), e.getY());
			}
		});

		toolTree.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				processKey(e);
			}
		});
		// Removes the tree's Swing transfer handler, so clipboard work goes only through the Ctrl
		// key handling in processKey and the node's cut, copy and paste methods.
		toolTree.setTransferHandler(null);
		addTreeMouseListener();
		updating--;

		// Both branches refresh the tree; with a saved state, everything is collapsed first so
		// that only the paths the state records end up expanded.
		if (treeState == null) {
			updateTree();
		} else {
			updateTree();
			TreeUtil.collapse(toolTree);
			treeState.apply(toolTree);
		}

		// The SOAP feature, when present, follows console tab changes, but only when the app
		// console is shown.
		TestSoapInterface soap = (TestSoapInterface) AppFeatureProvider.getAppFeature(TestSoapInterface.class);
		if (soap != null) {
			if (App.showAppConsole()) {
				WebtoolApp.getWebtoolApp().getWebtoolConsole().addTabChangeListener(soap);
			}
		}
	}

	/**
	 * With several nodes selected, the console shows an empty configuration for the test; with
	 * one, the node's window is shown later on the event thread.
	 */
	protected void addTreeSelectionListener() {
		toolTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent event) {
				// The SOAP feature's project actions are refreshed on every selection change,
				// before the count is checked.
				TestSoapInterface soap = (TestSoapInterface) AppFeatureProvider.getAppFeature(TestSoapInterface.class);
				if (soap != null) {
					soap.updateTestProjectActions();
				}
				if (toolTree.getSelectionCount() > 1) {
					WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
					console.showConfiguration(new Configuration("", new EmptyConfiguration(), test));
					return;
				}

				// A null lead path, such as after clearSelection, leaves the console as it is.
				TreePath newPath = event.getNewLeadSelectionPath();
				if (newPath == null) {
					return;
				}

				final TestTreeNode node = (TestTreeNode) newPath.getLastPathComponent();
				if (node != null) {
					// Deferred with invokeLater so the window is built after the selection change
					// has been fully handled.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							showResultWindowForNode(node);
							if (panelTree != null) {
								panelTree.repaint();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Returns true when the console already shows this node's control, after bringing that
	 * configuration forward; it also returns true when there is no console, so nothing is created.
	 */
	protected boolean alreadyShowing(TestTreeNode node) {
		boolean ret = false;
		WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
		if (console != null) {
			Component component = console.getCurrentConfiguration();
			if (component != null) { 
		 		// Configurations may be wrapped in a scroll pane, so the view inside is compared
		 		// with the node instead of the pane.
		 		if (component instanceof JScrollPane) {
					component = ((JScrollPane) component).getViewport().getView();
				}
	           	if (TestTreeUtil.isControlOf(component, node)) {
	           		console.showConfiguration();
	           		ret = true;
	           	}
			}
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Uses the first selected path; does nothing when nothing is selected.
	 */
	protected void showResultWindowForNode() {
		TestTreeNode node = getSelectedNode();
		if (node != null) {
			showResultWindowForNode(node);
		}
	}
	/**
	 * Builds a new window only when alreadyShowing says the node's control is not on screen.
	 */
	protected void showResultWindowForNode(TestTreeNode node) {
		if (alreadyShowing(node)) {
			return;
		}
		createNewResultWindowForNode(node);
	}

	/**
	 * Creates a new ResultWindow that is appropriate for the node provided
	 * @param node the node belonging to the test
	 */
	protected void createNewResultWindowForNode(TestTreeNode node) {
		WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
		
		// Called before the new TestTreeNodeConfiguration is built and shown.
		WebtoolConsole.applyChanges();
		
		Configuration configuration = new TestTreeNodeConfiguration(node, test);
		// A node with no configuration component whose user object is a ResultWindowUser gets its
		// result window instead; any other node gets its configuration, even one with a null
		// component.
		if (configuration.getComponent() == null && node.getUserObject() instanceof ResultWindowUser) {
			ResultWindowUser user = (ResultWindowUser)node.getUserObject();
			ResultWindow window = console.getResultWindow(user, false);
			console.showResults(window);
		} else {
			console.showConfiguration(configuration, false);
		}
	}

	protected void addTreeMouseListener() {
		// A click on the node that is already selected does not change the selection, so the
		// selection listener would not fire; this listener shows the node's window again in that
		// case.
		toolTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TreePath mousePath = toolTree.getPathForLocation(e.getX(), e.getY());
				if (mousePath == null) {
					return;
				}
				TestTreeNode mouseNode = (TestTreeNode) mousePath.getLastPathComponent();
				TestTreeNode node = (TestTreeNode) toolTree.getLastSelectedPathComponent();
				// Clicks on empty space or on a node other than the selected one are left to the
				// selection listener.
				if (node != null && node.equals(mouseNode)) {
					showResultWindowForNode(node);
				}
			}
		});
	}

	public Branch getParentBranch() {
		return test;
	}

	/**
	 * Collects named objects from the scope of the selected node's suite when that suite is a
	 * Test; otherwise it falls back to all named objects of the whole test.
	 */
	protected final SortableVector getNamedObjectsVector() {
		SortableVector vector = new SortableVector();
		Iterator it = null;
		TestTreeNode node = (TestTreeNode) toolTree.getLastSelectedPathComponent();
		if (node != null) {
			TestTreeNode suiteNode = node.getSuiteNode();
			if (suiteNode != null) {
				Object obj = suiteNode.getUserObject();
				if (obj instanceof Test) {
					it =  ((Test)obj).getAllToolsInScope();
				} 
			}
		}
		if (it == null) {
			it = test.getNamedObjects();
		}
		while (it.hasNext()) {
			vector.add(it.next());
		}
		return vector;
	}

	/**
	 * Only a TestSuite stores the tree's expansion state; save and saveAs call this first so the
	 * state is saved along with the test.
	 */
	public void setTreeState() {
		if (test instanceof TestSuite) {
			((TestSuite) test).setTreeState(new TreeState(toolTree));
		}
	}

	/**
	 * Returns true only when the user approves the dialog and the test is written; cancelling or
	 * an IOException returns false, after a message and a log entry in the IOException case.
	 */
	protected boolean saveAs() {
		WebtoolConsole.applyChanges();
		setTreeState();

		String dirPath = null;
		// The sticky directory, when the feature exists, is both where the chooser starts and
		// where the chosen file's parent folder is stored.
		StickyDirectoryManager manager = (StickyDirectoryManager) AppFeatureProvider.getAppFeature(StickyDirectoryManager.class);

		if (manager != null) {
			dirPath = manager.getStickyDirectory();
		}
		JFileChooser chooser = new JFileChooser(dirPath);
		ExtensionFileFilter filter = TestOpenUtil.createFileFilter();
		chooser.setFileFilter(filter);

		if (chooser.showSaveDialog(App.getAppConsole()) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();

			if (manager != null) {
				manager.setStickyDirectory(file.getParent());
			}
			// Adds the test extension when the chosen name lacks it, so a name entered without the
			// extension still saves as a test file.
			file = FileUtil.addMissingExtension(file, Test.NL_EXTENSION, true);

			try {
				TestSaveUtil.saveAs(test, file);
				WebtoolApp.getWebtoolApp().getWebtoolConsole().updateTitle();
			} catch (IOException e) {
				AppLogger.showMessage(WebtoolConstants.get("unable.to.save.compound5", Util.getMessage(e)), JOptionPane.ERROR_MESSAGE);
				AppLogger.logException(e);
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	public void checkForCycles() {
   }

	protected String getDefaultHelp() {
		return "test.htm";
	}

	/**
	 * A test with no file yet goes through saveAs; otherwise it is written to its current file.
	 */
	protected boolean save() {
		setTreeState();

		try {
			if (test.getFile() == null) {
				return saveAs();
			} else {
				TestSaveUtil.save(test, false);
				return true;
			}
		} catch (IOException e) {
			AppLogger.showMessage(WebtoolConstants.get("unable.to.save.compound5", Util.getMessage(e)), JOptionPane.ERROR_MESSAGE);
			AppLogger.logException(e);
			return false;
		}
	}

	public void init(OutputMutableTreeNode node) {
		super.init(node);
		toolTree.setCellRenderer(new TestTreeRenderer(getTree()));
	}

	public JPanel addTree() {
		panelTree = super.addTree();
		remove(panelTree); 
		return panelTree;
	}

	public ActiveTree createActiveTree(OutputMutableTreeNode node) {
		return new TestDndActiveTree(node, this);
	}

	protected OutputMutableTreeNode createNode(Object source, String idStr) {
		TestTreeNode node = new TestTreeNode(source, this, idStr);
		if (source instanceof ReferenceableObject && !(source instanceof TestSuiteReference)) {
			ReferenceableObject ref = (ReferenceableObject)source;
			node.setIsReferenced(ref.getIsReferenced()); 		
		}
		if (source instanceof Test) {
			((Test) source).setNode(node);
		} else if (source instanceof DataSource) {
			((DataSource) source).setNode(node);
		}
		node.addOutputs();
		node.addTests();
		return node;
	}

	/**
	 * A test whose parent branch is a WebProject never prompts. A dirty test asks yes/no/cancel:
	 * yes needs a successful save, no discards, and cancel or closing the dialog returns false.
	 */
	public boolean isReadyToClose() {
		//always ready to close a WebProject embedded test
		if(test.getParentBranch() instanceof WebProject) {
			return true;
		}
		
		if (TestSaveUtil.isDirty(test)) {
			int confirm = JOptionPane.showConfirmDialog(App.getAppConsole(),
							WebtoolConstants.get("save.compound2", test.getDisplayName()),
							App.getAppName(), JOptionPane.YES_NO_CANCEL_OPTION);
			switch (confirm) {
			case JOptionPane.YES_OPTION:
				if (!save()) {
					return false;
				}
				break;
			case JOptionPane.NO_OPTION:
				break;
			case JOptionPane.CANCEL_OPTION:
			default:
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns false only when the user keeps the panel open; otherwise closeAll is queued with
	 * invokeSoonest and this returns true at once.
	 */
	public boolean close() {
		if (!closing) {
			WebtoolConsole.applyChanges();
			if (!isReadyToClose()) {
				return false;
			}

    		SwingUtil.invokeSoonest(new Runnable() {
	            public void run() {
	            	closeAll();
	            }
    		});
		}
		return true;
	}

	/**
	 * Clears the selection first, so the selection listener does not try to show a node of a test
	 * that is being closed.
	 */
	protected void closeAll() {
		toolTree.clearSelection();

		WebtoolApp app = WebtoolApp.getWebtoolApp();
		WebtoolConsole console = app.getWebtoolConsole();
		// Set before test.close so a close call made during teardown skips the prompt and the
		// queueing.
		closing = true;
		test.close();

		if (console != null) {
			console.removeTab(STR_TESTS);

			if (panelTree != null) {
				panelTree = null;
			}

			console.closeConfiguration(test);

			// The load test tab is closed only when no project is open.
			LoadTestTab tab = LoadTestTab.getTab();
			if (tab != null) {
				if (app.getProject() == null) {
					tab.close();
				}
			}

			TextResultWindow messageArea = console.getMessageLog(false);
			if (messageArea != null) {
				messageArea.clear();
			}
		}

		// Drops references to the test and the cycle finder and removes all child components; the
		// panel is not meant to be used again.
		test = null;
		cycleFinder = null;

		removeAll();

		TestSoapInterface soap = (TestSoapInterface) AppFeatureProvider.getAppFeature(TestSoapInterface.class);
		if (soap != null) {
			soap.updateTestProjectActions();
		}
		if (console != null) {
			console.getToolBar().updateProjectActions(false);
		}
	}

	public JPanel getPanelTree() {
		return panelTree;
	}

	public TestTreeNode getRootNode() {
		return rootNode;
	}

	public Test getTest() {
		return test;
	}

	public String toString() {
		return test.toString();
	}

	/**
	 * Ctrl+Shift+T adds a suite, Ctrl+Shift+N an empty suite, Ctrl+Shift+H an HTTP client tool
	 * test; Ctrl+T adds a test, Ctrl+X/C/V cut, copy and paste, and Ctrl+R runs a test; Delete
	 * removes the selection.
	 */
	private void processKey(KeyEvent e) {
		if (e.isControlDown()) {
			if (e.isShiftDown()) {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_T:
					showAddTestSuiteWizard();
					break;
				case KeyEvent.VK_N:
					// The suite is read from the selected node before node is replaced by its
					// suite node, and the empty suite is created only when both are found.
					TestTreeNode node = getSelectedNode();	
					if (node != null) {
						TestSuite suite = node.getSuite();
						node = node.getSuiteNode();
						if (node != null && suite != null) {
							node.createEmptyTestSuite(suite);
						}
					}
					break;
				case KeyEvent.VK_H:
					node = getSelectedNode();	
					if (node != null) {
						Object userObject = node.getUserObject();
						if (userObject instanceof HTTPClientToolTestCreator) {
							HTTPClientToolTestCreator creator = (HTTPClientToolTestCreator)userObject;
							TestSuite suite = node.getSuite();
							ToolTest toolTest = creator.createHTTPClientToolTest(suite);
							suite.addTest(toolTest);
							// The new test is added both to the suite model and to the suite node,
							// so the tree shows it without a full rebuild.
							node.getSuiteNode().addNode(toolTest);
						}
					}
					break;
				}
			} else {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_T:
					showAddTestWizard();
					break;
				case KeyEvent.VK_X:
					cutSelection();
					break;
				case KeyEvent.VK_C:
					copySelection();
					break;
				case KeyEvent.VK_V:
					pasteSelection();
					break;
				case KeyEvent.VK_R:
					TestTreeNode node = getSelectedNode();
					if (node != null) {
						Object userObject = node.getUserObject(); 	
						if (userObject instanceof Test) {
							// Runs only tests that can run standalone, and only while the app is
							// not locked.
							if (((Test) userObject).canRunStandalone() && !App.getApp().isLocked()) {
								node.runTest((Test)userObject);
							}
						}
					}
					break;
				}
			}
		} else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			deleteSelection();
		}
	}

	public void showRegressionWizard() {
		TestTreeNode node = getSelectedNode();
		if (node != null) {
			node.showRegressionWizard();
		}
	}
	/**
	 * Like the other wizard entry points below, this does nothing on a referenced node or on a
	 * TestSuiteReference node.
	 */
	public void showAddTestWizard() {
		TestTreeNode node = getSelectedNode();
		if (node != null && !node.getIsReferenced() && !(node.getUserObject() instanceof TestSuiteReference)) {
			node.showAddMenu();
		}
	}

	public void showAddTestSuiteWizard() {
		TestTreeNode node = getSelectedNode();
		if (node != null && !node.getIsReferenced() && !(node.getUserObject() instanceof TestSuiteReference)) {
			node.showTestSuiteWizard();
		}
	}

	public void showAddDataSourceWizard() {
		TestTreeNode node = getSelectedNode();
		if (node != null && !node.getIsReferenced() && !(node.getUserObject() instanceof TestSuiteReference))  {
			node.showDataSourceWizard();
		}
	}

	public void showAddGlobalWizard() {
		TestTreeNode node = getSelectedNode();
		if (node != null && !node.getIsReferenced() && !(node.getUserObject() instanceof TestSuiteReference))  {
			boolean isRoot = false;
			Object userObject = node.getUserObject();
			// Only a TestSuite can be the root suite; for any other user object the global wizard
			// opens with isRoot false.
			if (userObject instanceof TestSuite) {
				isRoot = ((TestSuite)userObject).isRootTestSuite();
			}
			node.showGlobalWizard(isRoot);
		}
	}

	public void showCreateSecurityTestsDialog() {
		TestTreeNode node = getSelectedNode();

		if (canShowCreateSecurityTestsDialog(node)) {
			SecurityTestCreationUtil.showCreateSecurityTestsDialog(node);
		}
	}

	public void cutSelection() {
		TestTreeNode node = getSelectedNode();
		if (node != null) {
			node.cutObject();
		}
	}

	public void copySelection() {
		TestTreeNode node = getSelectedNode();
		if (node != null) {
			node.copyObject();
		}
	}

	public void pasteSelection() {
		TestTreeNode node = getSelectedNode();

		if (node != null) {
			node.pasteObject();
		}
	}

	/**
	 * Deletes the selected nodes after any needed confirmation. Updating is disabled around the
	 * scan and the Delete command, then the tree is refreshed.
	 */
	public void deleteSelection() {
		TreePath[] paths = getTree().getSelectionPaths();

		// if no nodes selected, return
		if (paths == null) {
			return;
		}

		// Cleared before deletion so the selection listener does not show windows for nodes about
		// to be removed.
		getTree().clearSelection();
		disableUpdating();

		boolean inUse = false;
		boolean isPolicy = false;
		int dataSourceCt = 0;

		// Referenced nodes are skipped. The scan counts data source nodes, notes whether any is in
		// use by the test, and notes whether a policy bank or its folder is selected.
		scan:
		for (int i=0; i<paths.length; i++) {
			TestTreeNode node = (TestTreeNode) paths[i].getLastPathComponent();

			if (!node.getIsReferenced()) {
				Object obj = node.getUserObject();
				if (obj == "Data Sources") {
					// A selected "Data Sources" folder counts as 2, so the confirmation treats it
					// as several data sources; the scan ends at the first child in use, or after
					// all children.
					dataSourceCt = 2;
					Enumeration children = node.children();
					while (children.hasMoreElements()) {
						TestTreeNode child = (TestTreeNode) children.nextElement();
						DataSource source = (DataSource) child.getUserObject();
						if (DataSourceUtil.usesDataSource(source.getName(), test)) {
							inUse = true;
							break scan;
						}
					}
					break scan;
				} else if (obj instanceof DataSource) {
					dataSourceCt++;
					if (DataSourceUtil.usesDataSource(((DataSource)obj).getName(), test)) { 
						inUse = true;
					}
				} else if (obj == "WS-Policy Banks") {
					isPolicy = true;
				} else if (obj instanceof WSPolicyBank) {
					isPolicy = true;
				}
			}
		}
		// Data sources and policy banks together delete nothing. Policies alone need
		// shouldDeletePolicyBank; otherwise data sources need shouldDeleteDataSource. Example: one
		// unused data source asks with inUse false and a single-item flag.
		if ((dataSourceCt == 0 && isPolicy && shouldDeletePolicyBank())
		 || ((!isPolicy && (dataSourceCt == 0 || DataSourceAdaptor.shouldDeleteDataSource(inUse, dataSourceCt > 1))))) {
			
			// Delete registers itself through doCommand when built, so this call needs no
			// variable.
			new Delete(paths, this);
		}
		enableUpdating();
		clear();
		updateTree();
	}

	private final static String MSG_DELETE_POLICY_BANK =
		"<html><body>You are about to delete a WS-Policy Registry. All test configurations based on these policies will not be removed. <p>Would you like to continue?</p></body></html>";

	/**
	 * Returns true only for the first dialog option (YES_OPTION is 0); No or closing the dialog
	 * returns false.
	 */
	public static boolean shouldDeletePolicyBank() {
		final String s = MSG_DELETE_POLICY_BANK;
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		if (JOptionPane.showConfirmDialog(app.getWebtoolConsole(), s, STR_CONFIRM, JOptionPane.YES_NO_OPTION) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Adds the regression control items to the given menu.
	 * @param menu the popup menu
	 */
	public void addRegressionsMenu(JPopupMenu menu) {
		// The checks run on the current selection when the menu is built, not when an item is
		// picked.
		boolean usesDataSource = usesDatasource();
		JMenuItem singleRegression = new JMenuItem(STR_SINGLE_CONTROL);
		JMenu multipleRegressionMenu = new JMenu(STR_MULTIPLE_CONTROLS);
		JMenuItem keepExisting = new JMenuItem(STR_KEEP_EXISTING_CONTROLS);
		JMenuItem runNew = new JMenuItem(STR_REMOVE_EXISTING_CONTROLS);
		JMenuItem item;
		
		// Without a data source or without the SOAP plug-in, a single item runs regressions with
		// the same options as the single-control choice in the submenu.
		if (!usesDataSource || App.getAppPlugIn(NL_SOAPPLUGIN) == null) { 
			item = new JMenuItem(STR_UPDATE_REGRESSION_CONTROLS);
	        
			item.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent event) {
					runRegressions(new RegressionOptions(0, 5));
	            }
			});
			
		} else {
			item = new JMenu(STR_UPDATE_REGRESSION_CONTROLS);
			
			singleRegression.addActionListener(new ActionListener() {
			         public void actionPerformed(ActionEvent event) {
						runRegressions(new RegressionOptions(0, 5));
			         }
			});
			
	        keepExisting.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent event) {
					runRegressions(new RegressionOptions(1, 5));
	            }
	        });
	        
	        runNew.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent event) {
					runRegressions(new RegressionOptions(2, 5));
	            }
	        });
	
	        // Remove-existing is listed before keep-existing in the multiple-controls submenu.
	        multipleRegressionMenu.add(runNew);
	        multipleRegressionMenu.add(keepExisting);
	        item.add(singleRegression);
	        item.add(multipleRegressionMenu);
		}
		menu.add(item);
		menu.addSeparator();
	}

	/**
	 * The selection is read on the new thread when it starts, so it reflects the tree at that
	 * moment; an IOException from creating regression tests is shown to the user and logged.
	 */
	public synchronized void runRegressions(final RegressionOptions regOptions) { 
		Thread thread = new Thread() {
			public void run() {
				try {
					TreePath[] paths = getTree().getSelectionPaths();
				
					if (paths == null) {
						return;
					}
				
					TestTreeNode[] node =  new TestTreeNode[paths.length];
					for (int i=0;i<paths.length;i++) {
						node[i] = (TestTreeNode) paths[i].getLastPathComponent();
					}
					TestExecutor.createRegressionTests(node, TestTreePanel.this, paths.length, regOptions);
				} catch (IOException e) {
					AppLogger.showMessage(Util.getMessage(e), JOptionPane.ERROR_MESSAGE);
					AppLogger.logException(e);
				}
			}
		};
		
		thread.start(); 
	}

	/**
	 * Casts each selected node's user object to Test and returns true at the first one that uses a
	 * data source; with no selection it returns false.
	 */
	private boolean usesDatasource() {
		TreePath[] paths = getTree().getSelectionPaths();
		if (paths == null) {
			return false;
		}
		TestTreeNode[] node =  new TestTreeNode[paths.length];
		for (int i=0;i<paths.length;i++) {
			node[i] = (TestTreeNode) paths[i].getLastPathComponent();
			Object obj = node[i].getUserObject();
			Test aTest = (Test)obj;
			if (node[i].usesDataSource(aTest)) {
				return true;
			}
		}
		return false;
	}
	public boolean canRunRegressionWizard() {
		TestTreeNode node = getSelectedNode();
		if (node != null && !node.getIsReferenced() && node.canRunRegressionWizard()) {
			return true;
		}
		return false;
	}

	/**
	 * Needs everything canRunAddTestSuiteWizard checks, including a single selected node, and also
	 * the node's own canRunWizard.
	 */
	public boolean canRunAddTestWizard() {
		TestTreeNode node = getSelectedNode();
		
		if (canRunAddTestSuiteWizard() &&  node != null && node.canRunWizard()){
			return true;
		}
		return false;
	}

	public boolean canRunAddTestSuiteWizard() {
		TestTreeNode node = getSelectedNode();

		if (node != null && !node.getIsReferenced() && !(node.getUserObject() instanceof TestSuiteReference) && toolTree.getSelectionCount() == 1) {
			return true;
		}
		return false;
	}

	public boolean canShowCreateSecurityTestsDialog() {
		TestTreeNode node = getSelectedNode();

		return canShowCreateSecurityTestsDialog(node);
	}

	private boolean canShowCreateSecurityTestsDialog(TestTreeNode node) {
		if (node != null && !node.getIsReferenced() && !(node.getUserObject() instanceof TestSuiteReference) && SecurityTestCreationUtil.hasCreateSecurityTestsOption(node)) {
			return true;
		}
		return false;
	}

	/**
	 * With several nodes selected, getSelectionPath returns the first path, so single-node actions
	 * use that node.
	 */
	private TestTreeNode getSelectedNode() {
		TestTreeNode node = null;
		TreePath selection = toolTree.getSelectionPath();
		if (selection != null) {
			node = (TestTreeNode) selection.getLastPathComponent();
		}
		return node;
	}

	private void addFindMenuItem(JPopupMenu menu) {
		menu.addSeparator();
		JMenuItem item = new JMenuItem(STR_FIND);
		item.setMnemonic('F');
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null result (cancel) or a name that is blank after trimming starts no search.
				final String name = JOptionPane.showInputDialog(App.getApp().getConsole(), STR_NAME_TEST, STR_FIND_TEST, JOptionPane.PLAIN_MESSAGE);
				if (name != null && name.trim().length() > 0) {
					// After a 100 ms pause on a new thread, the search runs on the event thread
					// and the match count is reported, singular only when it is exactly 1.
					Thread th = new Thread(){
						public void run() {
							ThreadUtil.sleep(100);
							SwingUtil.invokeSoonest(new Runnable() {
								public void run() {
									int ct = TreeUtil.search(toolTree, name);
									AppLogger.showMessage((ct == 1) ? WebtoolConstants.get("found.match.compound", Integer.toString(ct)) : WebtoolConstants.get("found.matches.compound", Integer.toString(ct)));
								}
							});
						} 
					};
					th.start();
				}
			}
		});
		menu.add(item);
	}

	private void addStructureReportItem(JPopupMenu menu) {
		// Structure report items are added only when isMelriRix() is false.
		if (!WebtoolApp.isMelriRix()) {
			addViewStructureReportOptions(menu);
			addSaveAsStructureReportOptions(menu);
		}
	}

	/**
	 * Adds one item per structure report configuration; the submenu is added even when no
	 * configuration qualifies, and then it is empty.
	 */
	private void addViewStructureReportOptions(JPopupMenu menu) {
		JMenu structureReportMenu = new JMenu(STR_VIEW_STRUCTURE_REPORT);
		Iterator configIt = WebtoolApp.getWebtoolAppPreferences().getReportPreferences().getConfigurations();
		if (configIt.hasNext()) {
			while (configIt.hasNext()) {
				ReportConfig reportConfig = (ReportConfig)configIt.next();
				if (reportConfig.isStructureReport()) {
					final String name = reportConfig.getName();

					JMenuItem item = new JMenuItem(name);
					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							FileWriter htmlOut = null;
							FileWriter xmlOut = null;
							// Writes the XML structure to a temporary file, closes it so the
							// transform can read it, transforms that into a temporary HTML file
							// and opens it in the browser.
							try {
								File htmlFile = getHtmlReportFile();
								htmlOut = new FileWriter(htmlFile);

								File tempXMLFile = getXMLReportFile();
								xmlOut = new FileWriter(tempXMLFile);

								Object rootObject = rootNode.getUserObject();

								// When the root user object is not a TestSuite, no XML is written,
								// but the empty file is still transformed and shown.
								if (rootObject != null && rootObject instanceof TestSuite) {
									WebtoolConsole.applyChanges();
									TestSuite testSuite = (TestSuite) rootObject;
									StructureReportUtil.writeXMLStructureFile(xmlOut, name, 
											testSuite, WebtoolApp.getWebtoolApp().getName(), WebtoolApp.getWebtoolApp().getVersion());
								}
								xmlOut.close();

								StructureReportUtil.writeTransformedHTML(tempXMLFile, htmlOut);
								htmlOut.close();
								WebtoolApp.getBrowser().show(htmlFile);

							} catch (IOException ioe) {
								AppLogger.logException(ioe);
							} finally {
								FileUtil.close(xmlOut);
								FileUtil.close(htmlOut);
							}
						}
					});
					structureReportMenu.add(item);
				}
			}
		}

		menu.add(structureReportMenu);
	}

	/**
	 * With custom structure configurations, HTML and XML become submenus with one item per
	 * configuration; otherwise they are plain items that use the "Structure" name.
	 */
	private void addSaveAsStructureReportOptions(JPopupMenu menu) {
		JMenu saveAsMenu = new JMenu(STR_SAVE_AS);

		boolean hasCustomStructureConfig = WebtoolApp.getWebtoolAppPreferences().getReportPreferences().hasCustomStructureConfigurations();
		Iterator configIt = WebtoolApp.getWebtoolAppPreferences().getReportPreferences().getConfigurations();

		JMenuItem htmlMenu;
		JMenuItem xmlMenu;

		if (hasCustomStructureConfig) {
			htmlMenu = new JMenu(NL_HTML);
			xmlMenu = new JMenu(NL_XML);
		}
		else {
			htmlMenu = new JMenuItem(NL_HTML);
			xmlMenu = new JMenuItem(NL_XML);
		}

		saveAsMenu.add(htmlMenu);
		saveAsMenu.add(xmlMenu);

		if (hasCustomStructureConfig) {
			while (configIt.hasNext()) {
				ReportConfig reportConfig = (ReportConfig)configIt.next();
				if (reportConfig.isStructureReport()) {
					final String name = reportConfig.getName();

					JMenuItem htmlItem = new JMenuItem(name);
					addSaveAsHTMLActionListener(htmlItem, name);
					htmlMenu.add(htmlItem);

					JMenuItem xmlItem = new JMenuItem(name);
					addSaveAsXMLActionListener(xmlItem, name);
					xmlMenu.add(xmlItem);
				}
			}
		}
		else if (configIt.hasNext()) {
			addSaveAsHTMLActionListener(htmlMenu, "Structure");	
			addSaveAsXMLActionListener(xmlMenu, "Structure");
		}

		menu.add(saveAsMenu);
	}

	private void addSaveAsHTMLActionListener(JMenuItem item, final String configName) {
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAsHTML(configName);
			}
		});
	}

	private void addSaveAsXMLActionListener(JMenuItem item, final String configName) {
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAsXML(configName);
			}
		});
	}

	/**
	 * Writes the chosen HTML file as UTF-8 by going through a temporary XML file, and stores the
	 * chosen folder as the app data value "ResultWindow.HTMLDirectory".
	 */
	private void saveAsHTML(String name) {
		App app = App.getApp();
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(GuiConstants.get("save.as.html"));

		String htmlExt = "html";
		FileFilter html = new ExtensionFileFilter(htmlExt, GuiConstants.get("html.files"));
		fileChooser.addChoosableFileFilter(html);

		if (fileChooser.showSaveDialog(app.getConsole()) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			// The extension is added only when missing, so "report" becomes "report.html" and
			// "report.html" is kept.
			file = FileUtil.addMissingExtension(file, htmlExt, false);
			app.putAppData("ResultWindow.HTMLDirectory", file.getParent());

			Writer out = null;
			FileWriter xmlOut = null;
			try {
				out = FileUtil.createUTF8FileWriter(file);
				File tempXMLFile = getXMLReportFile();
				xmlOut = new FileWriter(tempXMLFile);

				Object rootObject = rootNode.getUserObject();
				if (rootObject != null && rootObject instanceof TestSuite) {
					WebtoolConsole.applyChanges();
					TestSuite testSuite = (TestSuite) rootObject;
					StructureReportUtil.writeXMLStructureFile(xmlOut, name, testSuite, WebtoolApp.getWebtoolApp().getName(), WebtoolApp.getWebtoolApp().getVersion());
				}
				// The XML writer is closed before the transform so the transform reads the
				// complete file.
				xmlOut.close();
				StructureReportUtil.writeTransformedHTML(tempXMLFile, out);

			} catch (IOException exception) {
				AppLogger.logException(exception);
			} finally {
				FileUtil.close(xmlOut);
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException ioe) {
					AppLogger.logException(ioe);
				}
			}

			// The file is logged only if it exists on disk, which can still be the case after a
			// failed write.
			if (file.exists()) {
				App.logFile(file);
			}
		}
	}

	/**
	 * Writes the structure XML directly to the chosen file as UTF-8; when the root is not a
	 * TestSuite the file is created but stays empty.
	 */
	private void saveAsXML(String name) {
		App app = App.getApp();
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(GuiConstants.get("save.as.xml"));

		String xmlExt = "xml";

		FileFilter xml = new ExtensionFileFilter(xmlExt, GuiConstants.get("xml.files"));
		fileChooser.addChoosableFileFilter(xml);

		if (fileChooser.showSaveDialog(app.getConsole()) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			file = FileUtil.addMissingExtension(file, xmlExt, false);

			Writer out = null;
			try {
				out = FileUtil.createUTF8FileWriter(file);

				Object rootObject = rootNode.getUserObject();
				if (rootObject != null && rootObject instanceof TestSuite) {
					WebtoolConsole.applyChanges();
					TestSuite testSuite = (TestSuite) rootObject;
					StructureReportUtil.writeXMLStructureFile(out, name, testSuite, WebtoolApp.getWebtoolApp().getName(), WebtoolApp.getWebtoolApp().getVersion());
				}
				out.close();

			} catch (IOException exception) {
				AppLogger.logException(exception);
			} finally {
				FileUtil.close(out);
			}

			if (file.exists()) {
				App.logFile(file);
			}
		}
	}

	/**
	 * Both report files are new temporary files named from the "report" string; each call gives a
	 * separate file.
	 */
	private File getHtmlReportFile() throws IOException {
		return WebtoolApp.getWebtoolApp().getTempFilename(WebtoolConstants.get("report"), NL_HTML_EXT).getFile();
	}

	private File getXMLReportFile() throws IOException {
		return WebtoolApp.getWebtoolApp().getTempFilename(WebtoolConstants.get("report"), NL_XML_EXT).getFile();
	}

	/**
	 * With no selection it logs a firewall message instead of adding the output.
	 */
	public void addNewOutputToSelectedNode(OutputProvider provider, RelocatableBranch output) {
		TestTreeNode node = getSelectedNode();
		if (node == null) {
			AppLogger.firewall("Null Node!");
		} else {
			node.addNewOutput(provider, output);
		}
	}

	public JPanel createTreePanel() {
		return new TestTreePanelUsableProvider(new BorderLayout(), this);
	}

	public void clear() {
		revalidate();
		repaint();
	}

	/**
	 * After the base removal, the console, when shown, closes the test's configuration and
	 * switches to the "Tests" tab.
	 */
	protected void removed(OutputMutableTreeNode node) {
		super.removed(node);
		String NL_TESTS = "Tests";

		if (WebtoolApp.showAppConsole()) {
			WebtoolApp.getWebtoolApp().getWebtoolConsole().closeConfiguration(test);
			WebtoolApp.getWebtoolApp().getWebtoolConsole().showTab(NL_TESTS);
		}
	}

	public Component createControl(ControlFactory factory, String name) {
		return factory.createControl();
	}
	
	/**
	 * Undoable deletion of the given tree paths, sharing the panel for refreshing after an undo.
	 */
	static class Delete implements AppCommand {
		private TestTreePanel panel;
		private TreePath[] paths;
		private SortableVector savedStates;

		/**
		 * The paths array is kept as passed, so it must not be changed after construction.
		 */
		public Delete(TreePath[] paths, TestTreePanel panel) {
			this.paths = paths;
			this.panel = panel;
			savedStates = new SortableVector();
			App.getApp().doCommand(this);
		}
		
		public void execute() {
			// Cleared first so a repeated execute holds only the states of its own deletions.
			savedStates.clear();
			for (int i = 0; i < paths.length; i++) {
				TestTreeNode node = (TestTreeNode) paths[i].getLastPathComponent();
				// Nodes that are not removable or that are referenced are skipped and saved no
				// state, so undo does not restore them.
				if (node.isRemovable() && !node.getIsReferenced()) {
					savedStates.add(node.getState());
					node.delete();
				}
			}
		}

		public void undo(Object arg) {
			// States are restored in ascending getIndex order; for example indexes 4, 1 and 3 are
			// restored as 1, 3, 4.
			savedStates.sort(new Sorter() {
				public int compare(Object obj1, Object obj2) {
					return ((RestorableState) obj1).getIndex() - ((RestorableState) obj2).getIndex();
				}
			});
			Iterator it = savedStates.iterator();
			while (it.hasNext()) {
				RestorableState state = (RestorableState) it.next();
				if (state != null) {
					state.restore();
				}
			}
			panel.clear();
			panel.updateTree();
		}
	}
	/**
	 * On the event thread, collapses every row and then expands each TestSuite node in preorder,
	 * so suites stay open and other branches closed.
	 */
	public void compress() {
		SwingUtil.invokeSoonest(new Runnable() {
            public void run() {

        		ActiveTree tree = getTree();
        		// Collapses from the last row upward, so rows not yet visited keep their index
        		// while the rows below them are collapsed.
        		for (int row = tree.getRowCount() - 1; row >= 0; --row) {
        		    tree.collapseRow(row);
        		}
                
        		Enumeration enumr = getRootNode().preorderEnumeration();
        		int rowInd = 0;
        		while (enumr.hasMoreElements()) {	
        			TestTreeNode ttn = (TestTreeNode) enumr.nextElement();
        			Object o = ttn.getUserObject();
        			if (o instanceof TestSuite) { 
        				tree.expandPath(new TreePath(ttn.getPath()));	
        			}
        			rowInd++;
                }
            }
		});   	
    }
	/**
	 * Does nothing for a test that has no node in this tree.
	 */
	public void selectNode(Test test) {
		TestTreeNode matchingNode = test.getNode();
		if (matchingNode != null) {
			TreePath path = createPath(matchingNode);
			ActiveTree tree = getTree();
			tree.setSelectionPath(path);
		}
	}
	public void expandNode(Test test) {
		TestTreeNode matchingNode = test.getNode();
		if (matchingNode != null) {
			TreePath path = createPath(matchingNode);
			ActiveTree tree = getTree();
			tree.expandPath(path);
			TreeUtil.scrollToVisible(tree, path);
		}
	}
	/**
	 * Walks up through getParent and inserts each node at the front; for root, suite and test this
	 * gives the path [root, suite, test].
	 */
	private TreePath createPath(TestTreeNode node) {
		Vector parents = new Vector();
		do {
			parents.insertElementAt(node, 0);
			node = (TestTreeNode)node.getParent();
		} while (node != null);
		TreePath path = new TreePath(parents.toArray());
		return path;
	}
	
}
