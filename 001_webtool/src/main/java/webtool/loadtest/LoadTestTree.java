/*
 * Shows one web project at a time as a Swing tree of load test settings and turns tree actions
 * into changes on the console's configuration pane. add seeds the project's default machine and
 * user profiles, puts a ProjectNode at the root and attaches the test suite's load test
 * configuration. A selection change first applies edits pending in open configuration windows,
 * then doSelection picks the control, result window or blank configuration to show. remove resets
 * the root to an empty node and hides the tab. Nearly every method reads the model root, so their
 * results depend on which project add last loaded.
 */
package webtool.loadtest;

import com.ellelia.app.App;
import com.ellelia.gui.ActiveMutableTreeNode;
import com.ellelia.gui.ActiveTree;
import com.ellelia.gui.Closeable;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.MultiCloseOrSaveable;
import com.ellelia.gui.Pasteable;
import com.ellelia.gui.PopupUtil;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.ResultWindowProvider;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorConfigurationException;
import com.ellelia.simulator.view.ApplyableView;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.Configuration;
import webtool.gui.ConfigurationWindow;
import webtool.gui.EmptyConfiguration;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.app.LoadTestAppPlugIn;
import webtool.loadtest.sim.qos.QOS;
import webtool.loadtest.sim.view.tree.LoadTestTreeModel;
import webtool.loadtest.sim.view.tree.LoadTestTreeUtil;
import webtool.monkey.MachineProfile;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyPlugIn;
import webtool.monkey.MonkeyProfile;
import webtool.monkey.gui.MonkeyProfilePanel;
import webtool.monkey.gui.ProjectNode;
import webtool.project.WebProject;
import webtool.test.TestSoapInterface;
import webtool.test.TestSuite;

/**
 * getCloseables is the only member that offers anything for closing, and it offers at most the
 * root.
 */
public class LoadTestTree extends ActiveTree implements TreeSelectionListener, MultiCloseOrSaveable {

	/**
	 * Localized labels are looked up once, when the class is loaded.
	 */
	private static final String STR_DELETE_LOAD_TEST = WebtoolConstants.get("delete.load.test.data");
	private static final String STR_DEFAULT_PROFILE = WebtoolConstants.get("default.profile");
	private static final String STR_VIEW_STRUCTURE_REPORT = WebtoolConstants.get("view.structure.report");

	private static final String NL_LOCALHOST = "localhost"; //$NON-NLS-1$
	private static final String NL_DIDN_T_FIND = "Didn't find scenario: "; //$NON-NLS-1$
	private static final String NL_HTML = "HTML"; //$NON-NLS-1$
	private static final String NL_XML = "XML"; //$NON-NLS-1$

	/**
	 * Set once by the constructor; both remove methods hide this tab after emptying the tree.
	 */
	LoadTestTab tab; // used to toggle visibility
	/**
	 * Holds the ScenariosNode marked as default without keeping it alive; getDefaultConfig drops
	 * it once the node is no longer a child of the root.
	 */
	protected WeakReference defaultConfigRef;

	/**
	 * Creates the load test tree shown in the given tab.
	 */
	public LoadTestTree(LoadTestTab _tab) {
		super(new LoadTestTreeModel(), true);
		setCellRenderer(new LoadTestRenderer(this));
		setRootVisible();
		tab = _tab;

		addPopupListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The popup listener passes the triggering mouse event as the action source, and
				// its coordinates place the menu.
				MouseEvent e = (MouseEvent) ae.getSource();

				// The menu is rebuilt on every popup, so the lock state and the current root are
				// read fresh each time.
				JPopupMenu menu = new JPopupMenu();

				//create an expand/collapse menu
				addExpandCollapsePopup(menu);

				DefaultTreeModel model = (DefaultTreeModel) getModel();
				final DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

				// The close entry appears only when the root is Closeable.
				if (root instanceof Closeable) {
					final Closeable c = (Closeable) root;

					JMenuItem item = new JMenuItem(WebtoolConstants.get("close.compound", c.getCloseableName()));
					if (isLocked()) {
						item.setEnabled(false);
					}
					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							c.close();
						}
					});
					menu.add(item);
				}

				//offer HTML or XML reports
				menu.addSeparator();
				addStructureReportItem(menu);

				menu.addSeparator();
				JMenuItem item = new JMenuItem(STR_DELETE_LOAD_TEST);
				if (isLocked()) {
					item.setEnabled(false);
				}
				// The delete action casts the root as it stands at click time and calls delete on
				// it.
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						LoadTestNode node = (LoadTestNode) root;
						node.delete();
					}
				});
				menu.add(item);

				PopupUtil.show(menu, LoadTestTree.this, e.getX(), e.getY());
			}
		});

		addTreeSelectionListener(this);
		App.setHelp(this, "lttool.htm");
	}

	// the root is shown only when the SOAP or load test plug-in is installed
	private void setRootVisible()
	{
		// The plug-ins are looked up by class name string, and the root is shown when either one
		// is installed.
		String NL_ST = "webtool.soap.SOAPPlugIn"; //$NON-NLS-1$
		String NL_LT = "webtool.loadtest.app.LoadTestAppPlugIn"; //$NON-NLS-1$

		boolean isSoatest = (App.getAppPlugIn(NL_ST) != null);
		boolean isLoadTest = (App.getAppPlugIn(NL_LT) != null);

		setRootVisible(isSoatest || isLoadTest);
	}

	private void addStructureReportItem(JPopupMenu menu) {
		// The report submenu is left out when isMelriRix returns true. Each click builds a fresh
		// report, and configuration errors are only logged.
		if (!WebtoolApp.isMelriRix()){
			JMenu structureReportMenu = new JMenu(STR_VIEW_STRUCTURE_REPORT);
			JMenuItem htmlItem = new JMenuItem(NL_HTML);
			JMenuItem xmlItem = new JMenuItem(NL_XML); //$NON-NLS-1$

			structureReportMenu.add(htmlItem);
			structureReportMenu.add(xmlItem);

			htmlItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						LoadTestConfigurationReport.getNewReport().newHTMLReport();
					} catch (SimulatorConfigurationException e1) {
						AppLogger.logException(e1);
					}
				}
			});
			xmlItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						LoadTestConfigurationReport.getNewReport().newXMLReport();
					} catch (SimulatorConfigurationException e1) {
						AppLogger.logException(e1);
					}
				}
			});

			menu.add(structureReportMenu);
		}
	}

	/*
	  * Get the height of the rows in this tree.
	  * @return the height of the rows in this tree
	  */
	public int getRowHeight() {
		return rowHeight;
	}

	/**
	 * Lets processKey handle key presses before the default JTree handling.
	 */
	protected void processKeyEvent(KeyEvent e) {
		// Masking the event id with KEY_PRESSED (401) maps KEY_TYPED (400) and KEY_RELEASED (402)
		// to 400, so only presses reach processKey.
		switch (e.getID() & KeyEvent.KEY_PRESSED) {
		case KeyEvent.KEY_PRESSED:
			// A true result consumes the key and skips JTree's own handling. While the app is
			// locked, processKey returns true, so every key press, arrow keys included, is
			// swallowed.
			if (processKey(e)) {
				return;
			}
			break;
		}

		super.processKeyEvent(e);
	}

	public void add(WebProject project) {
		// The defaults are added to the project's settings before its node is built, so the tree
		// shows at least one machine and one profile.
		addDefaults(MonkeyPlugIn.getInfo(project));

		DefaultTreeModel model = (DefaultTreeModel) getModel();

		ProjectNode proj = new ProjectNode(this, project);
		// Replacing the root drops any project that was shown before.
		model.setRoot(proj);

		if (WebProject.getAllowTestSuiteLT()) {
			//get the test suite
			TestSuite test = project.getTests(false);
			if (test != null) {
				SimulatorConfiguration config = test.getLoadTestConfig();
				// An existing configuration is added to the tree; when there is none, the suite is
				// asked to create one instead.
				if (config == null) {
					test.createLoadTestConfig();
				} else {
					LoadTestTreeUtil.addConfigToTree(config);
				}
			}

			//expand the scenario nodes
			for (int i = 0; i < proj.getChildCount(); i++) {
				// Every child of the project node is assumed to be a SettingsNode; only the groups
				// described as "Scenario" are expanded.
				SettingsNode node = (SettingsNode) proj.getChildAt(i);
				if (node.getDescription().equals("Scenario")) {
					setExpandedState(new TreePath(node.getPath()), true);
				}
			}
		}

		updateUI();
	}

	/**
	 * Gives a project's load test settings the local machine with the default scenarios and the
	 * default user profile where they have none, as the tab shows the project; headless runs get
	 * the same.
	 */
	public static void addDefaults(MonkeyInfo info) {
		// The localhost machine (port 0) and the default scenarios are created together, only when
		// there are no machine profiles. A project that has machines but no scenarios gets no
		// scenarios here.
		if (info.getMachineProfilesCount() == 0) {
			MachineProfile mp = new MachineProfile();
			mp.setName(NL_LOCALHOST);
			mp.setPort(0);
			info.addMachineProfile(mp);
			info.createDefaultScenarios();
		}

		// The default user profile is checked separately from the machines.
		if (info.getProfilesCount() == 0) {
			MonkeyProfile prof = new MonkeyProfile();
			prof.setName(STR_DEFAULT_PROFILE);
			info.addProfile(prof);
		}
	}

	/**
	 * The project argument is not consulted: whatever is shown is cleared, and the console's
	 * configuration for this tree is closed.
	 */
	public void remove(WebProject project) {
		DefaultTreeModel model = (DefaultTreeModel) getModel();

		model.setRoot(new DefaultMutableTreeNode("")); //$NON-NLS-1$
		tab.setVisible(false);

		WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
		console.closeConfiguration(this);
	}

	/**
	 * Same reset as remove(WebProject), but the console's configuration is left open.
	 */
	public void remove(LoadTestNode node) {
		DefaultTreeModel model = (DefaultTreeModel) getModel();

		model.setRoot(new DefaultMutableTreeNode("")); //$NON-NLS-1$
		tab.setVisible(false);
	}

	public boolean isLoaded(WebProject project) {
		if (getProject(project) != null) {
			return true;
		}
		return false;
	}

	public ProjectNode getProject(WebProject project) {
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

		// Projects are compared by identity, so an equal but distinct WebProject object is not
		// reported as loaded.
		if (root instanceof ProjectNode && ((ProjectNode) root).getProject() == project) {
			return (ProjectNode) root;
		}
		return null;
	}

	protected void doMousePressed(MouseEvent event) {
		TreePath mousePath = getPathForLocation(event.getX(), event.getY());

		if (mousePath == null) {
			return;
		}

		ActiveMutableTreeNode mouseNode = (ActiveMutableTreeNode) mousePath.getLastPathComponent();
		ActiveMutableTreeNode node = (ActiveMutableTreeNode) getLastSelectedPathComponent();
		// Clicking the already selected node fires no selection event, so the view is refreshed
		// here instead.
		if (node != null && node.equals(mouseNode)) {
			doSelection();
		}

		// When the SOAP feature is present, its project actions are refreshed after every press
		// that lands on a row.
		TestSoapInterface soap = (TestSoapInterface) AppFeatureProvider.getAppFeature(TestSoapInterface.class);
		if (soap != null) {
			soap.updateTestProjectActions();
		}
	}

	public void valueChanged(TreeSelectionEvent e) {
		ResultWindowManager mgr = WebtoolApp.getWebtoolApp().getWebtoolConsole().getResultWindowManager();
		Iterator iter = mgr.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			// Edits are applied before the selection replaces the view, otherwise values typed
			// into the old view would be lost.
			if (obj instanceof ConfigurationWindow) { //apply values entered
				Component c = ((ConfigurationWindow) obj).getComponent();
				if (c instanceof ApplyableView) {
					((ApplyableView) c).apply();
				}
			}
		}

		try {
			// doSelection runs through invokeAndWait, so this listener returns only after the new
			// view is shown. Interruption and failure are logged and not rethrown.
			SwingUtil.invokeAndWait(new Runnable() {
				public void run() {
					doSelection();
				}
			});
		} catch (InterruptedException ie) {
			AppLogger.logException(ie);
		} catch (InvocationTargetException ite) {
			AppLogger.logException(ite);
		}
	}

	private void doSelection() {
		WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
		if (getSelectionCount() > 1) {
			// A multiple selection shows an empty configuration instead of one node's control.
			console.showConfiguration(new Configuration("", new EmptyConfiguration(), this)); //$NON-NLS-1$
			return;
		}

		Object node = getLastSelectedPathComponent();
		if (node == null) {
			return;
		}

		JComponent component = console.getCurrentConfiguration();
		if (node instanceof ControlFactory && component != null) { //check whether the current control already matches
			Object obj = node;
			// This climbs from the node through its parents to the nearest LoadTestNode. If that
			// node says the current component already represents this factory, the same view is
			// shown again and its state is kept.
			while (obj != null && !(obj instanceof LoadTestNode)) {
				if (obj instanceof DefaultMutableTreeNode) {
					obj = ((DefaultMutableTreeNode) obj).getParent();
				} else {
					obj = null;
				}
			}
			if (obj instanceof LoadTestNode && ((LoadTestNode) obj).matches(component, (ControlFactory) node)) {
				console.showConfiguration();
				return; //don't change selection!!
			}
		}

		boolean set = false;

		// With a profile panel showing, a title-only configuration is shown first; a control or
		// result window below may replace it.
		if (component instanceof MonkeyProfilePanel) {
			set = true;
			console.showConfiguration(new Configuration(node.toString(), null, this));
		}

		if (node instanceof ControlFactory) {
			// A control that is not a JComponent is reported to the log and not shown. A null
			// control falls through to the title-only view.
			Component c = ((ControlFactory) node).createControl();
			if (c instanceof JComponent) {
				set = true;
				console.showConfiguration(new Configuration(node.toString(), (JComponent) c, this));
			} else if (c != null) {
				AppLogger.firewall(Util.debugString(c));
			}
		} else if (node instanceof ResultWindowProvider) {
			set = true;
			console.showResults(((ResultWindowProvider) node).getResultWindow());
		}

		if (!set) {
			console.showConfiguration(new Configuration(node.toString(), null, this));
		}

		// The load test plug-in's actions are refreshed after each selection that reaches this
		// point.
		LoadTestAppPlugIn app = (LoadTestAppPlugIn) AppFeatureProvider.getAppFeature(LoadTestAppPlugIn.class);
		if (app != null) {
			app.updateConfigProjectActions();
		}
	}

	protected Usable createUsable(Object o) {
		if (o instanceof DefaultMutableTreeNode) {
			// A node is unwrapped to its user object. A QOS user object is replaced by its
			// scenario, so selecting a QOS entry yields the scenario it belongs to.
			o = ((DefaultMutableTreeNode) o).getUserObject();

			if (o instanceof QOS) {
				o = ((QOS) o).getScenario();
			}
		}
		if (o instanceof Usable) {
			return ((Usable) o);
		} else {
			return null;
		}
	}

	public Vector<SettingNode> getScenarioNodes() {
		return getNodes("Scenario");
	}

	public Vector<SettingNode> getMachineNodes() {
		return getNodes("Machine");
	}

	/**
	 * Only when the root is a LoadTestNode, the children of every group whose description equals
	 * type are collected in order. Any other root gives an empty vector.
	 */
	public Vector<SettingNode> getNodes(String type) {
		Vector<SettingNode> nodes = new Vector<SettingNode>();

		DefaultTreeModel model = (DefaultTreeModel) getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

		if (root instanceof LoadTestNode) {
			LoadTestNode node = (LoadTestNode) root;

			//scenarios and machines are held in separate nodes
			for (int i = 0; i < node.getChildCount(); i++) {
				SettingsNode sn = (SettingsNode) node.getChildAt(i);
				if (sn.getDescription().equals(type)) {
					for (int j = 0; j < sn.getChildCount(); j++) {
						nodes.add((SettingNode) sn.getChildAt(j));
					}
				}
			}
			return nodes;
		} else {
			return nodes;
		}
	}

	//retrieve the currently selected node
	private DefaultMutableTreeNode getSelectedNode() {
		DefaultMutableTreeNode node = null;
		TreePath selection = getSelectionPath();

		if (selection != null) {
			node = (DefaultMutableTreeNode) selection.getLastPathComponent();
		}
		return node;
	}

	public boolean processKey(KeyEvent e) {
		// Returning true here consumes every key while the app is locked.
		if (isLocked()) {
			return true;
		}

		if (e.isControlDown()) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_C:
				DefaultMutableTreeNode node = getSelectedNode();
				if (node != null) {
					Object o = node.getUserObject();
					if (o instanceof Pasteable) {
						// Pending console edits are applied first so the clipboard copy reflects
						// values not yet saved.
						WebtoolConsole.applyChanges();
						App.getApp().setClipboard(((Pasteable) o).getClipboardCopy());
					}
				}
				break;

			case KeyEvent.VK_V: //get clipboard of current SettingNode
				//retrieve the containing SettingsNode
				node = getSelectedNode();
				// With nothing selected, the search starts at the project root; it then climbs to
				// the enclosing LoadTestNode.
				if (node == null) {
					node = (DefaultMutableTreeNode) getProject();
				}
				while (node != null && !(node instanceof LoadTestNode)) {
					node = (DefaultMutableTreeNode) node.getParent();
				}
				if (node instanceof LoadTestNode) {
					//get a list of all children to check for the type
					for (int i = 0; i < node.getChildCount(); i++) {
						// Each group is asked separately, so one clipboard content can be pasted
						// into every group that accepts it.
						SettingsNode n = (SettingsNode) node.getChildAt(i);
						ControlFactory cf = n.canPaste();
						if (cf != null) {
							n.paste(cf);
						}
					}
				}
				break;

			case KeyEvent.VK_X: //set node as cut
				node = getSelectedNode();
				// Only a deletable SettingNode with a Pasteable user object is marked as cut.
				if (node instanceof SettingNode) {
					Object o = node.getUserObject();
					if (o instanceof Pasteable) {
						SettingNode n = (SettingNode) node;
						if (n.isDeletable()) {
							n.cut();
						}
					}
				}
				break;

			default:
				// Other Ctrl combinations return false and go to the default JTree handling.
				return false;
			}
			return true;
		} else {

			//support DEL key
			if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				// Every deletable SettingNode in the selection is deleted. DEL is consumed even
				// when nothing is selected.
				TreePath[] paths = getSelectionPaths();
				if (paths != null) {
					for (int i = 0; i < paths.length; i++) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
						if (node instanceof SettingNode) {
							SettingNode n = (SettingNode) node;
							if (n.isDeletable()) {
								n.delete();
							}
						}
					}
				} else {
					return true;
				}
				return true;
			} else {
				return false;
			}
		}
	}

	public ProjectNode getProject() {
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		if (root instanceof ProjectNode) {
			return (ProjectNode) root;
		} else {
			return null;
		}
	}

	/**
	 * Searches from the root for the SettingNode whose user object is this exact factory; null
	 * when none matches.
	 */
	public SettingNode getNode(ControlFactory factory) {
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

		SettingNode sn = getNode(factory, root);
		return sn;
	}

	protected SettingNode getNode(ControlFactory factory, DefaultMutableTreeNode root) {
		SettingNode theNode = null;

		int count = root.getChildCount();
		// Depth first: only SettingsNode children are descended into, and the first match found is
		// returned at once.
		for (int i = 0; i < count; i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) root.getChildAt(i);
			if (childNode instanceof SettingsNode) {
				theNode = getNode(factory, childNode);
				if (theNode != null) {
					return theNode;
				}
			} else if (childNode instanceof SettingNode) {
				if (childNode.getUserObject() == factory) {
					theNode = (SettingNode) childNode;
					if (theNode != null) {
						return theNode;
					}
				}
			}
		}
		return theNode;
	}

	public Iterator getCloseables() {
		Vector results = new Vector();

		DefaultTreeModel model = (DefaultTreeModel) getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

		// The iterator yields at most one element, the root, and only when it is a LoadTestNode.
		if (root instanceof LoadTestNode) {
			results.add(root);
		}

		return results.iterator();
	}

	public ScenariosNode getDefaultConfig() {
		if (defaultConfigRef != null && defaultConfigRef.get() != null) {
			DefaultTreeModel model = (DefaultTreeModel) getModel();
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
			// Only direct children of the current root count. After the project changes, the stale
			// reference is cleared, so later calls return null without searching.
			for (int i = 0; i < root.getChildCount(); i++) {
				if (defaultConfigRef.get() == root.getChildAt(i)) {
					return (ScenariosNode) defaultConfigRef.get();
				}
			}
			defaultConfigRef = null;
			return null;
		} else {
			return null;
		}
	}

	public void setDefaultConfig(ScenariosNode config) {
		defaultConfigRef = new WeakReference(config);
	}

	public void setDefaultScenario(Usable usable) {
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		// The root must be a LoadTestNode. The user object is matched by identity under each
		// ScenariosNode, and the first hit becomes its group's default.
		LoadTestNode root = (LoadTestNode) model.getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof ScenariosNode) {
				ScenariosNode s = (ScenariosNode) root.getChildAt(i);
				for (int j = 0; j < s.getChildCount(); j++) {
					SettingNode n = (SettingNode) s.getChildAt(j);
					if (n.getUserObject() == usable) {
						s.setDefaultScenario(n);
						return;
					}
				}
			}
		}
		// Reached only when no scenario node holds the given object; the miss is logged and
		// nothing changes.
		AppLogger.firewall(NL_DIDN_T_FIND + usable);
	}

	public void setDefaultScenario(SettingNode node) {
		// The node's user object must be Usable, or the cast fails.
		setDefaultScenario((Usable) (node.getUserObject()));
	}

	public boolean isLocked() {
		// The lock is application wide, so every tree that asks sees the same state.
		return App.isAppLocked();
	}

	public void expandNonEmptyChildren() {
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		LoadTestNode root = (LoadTestNode) model.getRoot();
		// Only direct children of the root that have children are expanded; deeper levels keep
		// their state.
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
				if (node.getChildCount() > 0) {
					expandPath(new TreePath(node.getPath()));
				}
			}
		}
	}
}
