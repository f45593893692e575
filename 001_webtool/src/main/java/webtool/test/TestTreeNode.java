package webtool.test;

import com.ellelia.app.App;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.gui.DefaultWizardModel;
import com.ellelia.gui.OutputMutableTreeNode;
import com.ellelia.gui.ToolUserWizardCommand;
import com.ellelia.gui.TreePanel;
import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.wizard.CompositeWizardContainerFactory;
import com.ellelia.gui.wizard.SwingBranchingWizardContainerFactory;
import com.ellelia.gui.wizard.SwingExectuableConfigurationWizardContainerFactory;
import com.ellelia.property.Property;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.RestorableState;
import com.ellelia.wspolicy.WSPolicyBank;

import java.awt.Component;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import webtool.encoder.CustomEncoder;
import webtool.security.KeyStoreData;
import webtool.test.wizard.DataSourceWizardModel;
import webtool.test.wizard.TestSuiteWizardModel;
import webtool.test.wizard.output.ParameterRegressionWizard;
import webtool.test.wizard.output.SwingValidationWizardModel;
import webtool.tool.NamedInputUsable;

/**
 * A node of a test suite's tree. Its user object is a test, a tool, an output provider or one
 * of the global objects of a suite (properties, inputs, data sources...). Besides showing the
 * object, the node carries the edits that the tree offers on it: the wizards that add tests,
 * data sources, global objects and regression controls, running a test, and cut, copy and paste
 * of tests. A node inside a referenced suite is marked referenced and offers no edits.
 */
public class TestTreeNode extends OutputMutableTreeNode {
	private static final String NL_COPY_FAILED = "Could not copy test: ";

	/** The test last cut or copied, shared by all test trees. */
	private static Test clipboard = null;

	private boolean isReferenced = false;

	public TestTreeNode(Object userObject, TreePanel panel, String identifier) {
		super(userObject, panel, identifier);
	}

	public TestTreeNode(Object userObject, TreePanel panel, Component control, String identifier) {
		super(userObject, panel, control, identifier);
	}

	public boolean getIsReferenced() {
		return isReferenced;
	}

	public void setIsReferenced(boolean referenced) {
		this.isReferenced = referenced;
	}

	/**
	 * @return the suite this node shows or lies in; null when there is none above it
	 */
	public TestSuite getSuite() {
		TestTreeNode node = getSuiteNode();
		return (node == null) ? null : (TestSuite) node.getUserObject();
	}

	/**
	 * @return the nearest node, this one included, whose user object is a test suite
	 */
	public TestTreeNode getSuiteNode() {
		TreeNode node = this;
		while (node instanceof TestTreeNode) {
			if (((TestTreeNode) node).getUserObject() instanceof TestSuite) {
				return (TestTreeNode) node;
			}
			node = node.getParent();
		}
		return null;
	}

	/**
	 * Adds a node for each test of the suite this node shows: set-ups, tests, then tear-downs.
	 * Nodes of other objects get no test children.
	 */
	public void addTests() {
		if (!(userObject instanceof TestSuite)) {
			return;
		}
		TestSuite suite = (TestSuite) userObject;
		addTestNodes(suite.getSetUps());
		addTestNodes(suite.getTests());
		addTestNodes(suite.getTearDowns());
	}

	private void addTestNodes(List<Test> tests) {
		for (Test test : tests) {
			add(treePanel.createNode(test));
		}
	}

	/**
	 * @return the first node below this one (breadth first) whose user object is of the given
	 *         class; null when there is none
	 */
	public TestTreeNode getFirst(Class<?> userObjectClass) {
		Enumeration e = breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if (o != this && o instanceof TestTreeNode
					&& userObjectClass.isInstance(((TestTreeNode) o).getUserObject())) {
				return (TestTreeNode) o;
			}
		}
		return null;
	}

	/**
	 * Saves where this node stands, so that the node, and the test it shows, can be put back
	 * there after a delete or a move.
	 */
	public RestorableState getState() {
		return new NodeState(this);
	}

	/**
	 * Adds a new empty suite at the end of the given suite and shows it below this node.
	 */
	public void createEmptyTestSuite(TestSuite suite) {
		TestSuite newSuite = new TestSuite(TestConstants.get("empty"), suite);
		suite.addTest(newSuite);
		addNode(newSuite);
	}

	/**
	 * Runs the test on its own thread, with no regression controls made.
	 */
	public void runTest(final Test test) {
		final TestTreePanel panel = (treePanel instanceof TestTreePanel) ? (TestTreePanel) treePanel : null;
		Thread thread = new Thread() {
			public void run() {
				try {
					TestExecutor.run(test, panel, TestExecutor.NO_REGRESSION, null);
				} catch (DataSourceException e) {
					AppLogger.showMessage(e.getMessage());
				} catch (InterruptedException e) {
					// the user stopped the run
				} catch (IOException e) {
					AppLogger.logException(e);
				}
			}
		};
		thread.start();
	}

	/**
	 * @return true when the test of this node uses a data source
	 */
	public boolean usesDataSource(Test test) {
		return ParameterRegressionWizard.usesDataSource(test);
	}

	/**
	 * Regression controls are made through the wizard for tool tests only.
	 */
	public boolean canRunRegressionWizard() {
		return userObject instanceof ToolTest && !isReferenced;
	}

	/**
	 * Tests can be added below suites only.
	 */
	public boolean canRunWizard() {
		return userObject instanceof TestSuite && !(userObject instanceof TestSuiteReference) && !isReferenced;
	}

	/**
	 * Shows the wizard that adds validations and regression controls to this node's tool test.
	 */
	public void showRegressionWizard() {
		if (canRunRegressionWizard()) {
			SwingValidationWizardModel model = new SwingValidationWizardModel((ToolTest) userObject);
			new WizardDialog(App.getAppConsole(), userObject.toString(), model,
					new CompositeWizardContainerFactory(new SwingBranchingWizardContainerFactory()));
		}
	}

	/**
	 * Shows the wizard that adds a test suite below this node's suite.
	 */
	public void showTestSuiteWizard() {
		TestSuite suite = getSuite();
		if (suite != null) {
			TestSuiteWizardModel model = new TestSuiteWizardModel(suite);
			new WizardDialog(App.getAppConsole(), TestConstants.get("create.new.empty.suite"), model,
					TestSuiteWizardModel.createContainerFactory());
		}
	}

	/**
	 * Shows the wizard that makes data sources; the ones made are added to this node's suite.
	 */
	public void showDataSourceWizard() {
		final TestSuite suite = getSuite();
		final TestTreeNode suiteNode = getSuiteNode();
		if (suite == null) {
			return;
		}
		DataSourceWizardModel model = new DataSourceWizardModel() {
			public void show(Vector<DataSource> datasources) {
				for (DataSource dataSource : datasources) {
					suite.addDataSourceWithNotify(dataSource);
					suiteNode.addNode(dataSource);
				}
			}
		};
		new WizardDialog(App.getAppConsole(), suite.toString(), model);
	}

	/**
	 * Shows the wizard that adds global objects (properties, key stores, tools, inputs,
	 * encodings, policy banks) to this node's suite.
	 *
	 * @param isRoot true when the suite is the root of its test file; only a root suite holds
	 *               policy banks
	 */
	public void showGlobalWizard(boolean isRoot) {
		TestSuite suite = getSuite();
		if (suite == null) {
			return;
		}
		TreeGlobalPropertiesManager manager = new TreeGlobalPropertiesManager(getSuiteNode(), isRoot);
		CompositeWizardContainerFactory factory = new CompositeWizardContainerFactory(new SwingBranchingWizardContainerFactory());
		factory.addFactory(new SwingExectuableConfigurationWizardContainerFactory());
		new WizardDialog(App.getAppConsole(), suite.toString(), new DefaultWizardModel(manager.createState()), factory);
	}

	/**
	 * Puts the test of this node on the clipboard and removes it from its suite.
	 */
	public void cutObject() {
		if (copyTest()) {
			TestSuite parent = ((Test) userObject).getParentTestSuite();
			if (parent != null) {
				parent.removeTest((Test) userObject);
			}
			delete();
		}
	}

	/**
	 * Puts a copy of the test of this node on the clipboard.
	 */
	public void copyObject() {
		copyTest();
	}

	private boolean copyTest() {
		if (!(userObject instanceof Test) || isReferenced || getParent() == null) {
			return false;
		}
		try {
			clipboard = CopyUtil.copy((Test) userObject, (Test) userObject);
			return true;
		} catch (CopyFailedException e) {
			AppLogger.logException(e);
			AppLogger.firewall(NL_COPY_FAILED + userObject);
			return false;
		}
	}

	/**
	 * Adds a copy of the clipboard's test at the end of this node's suite.
	 */
	public void pasteObject() {
		TestSuite suite = getSuite();
		TestTreeNode suiteNode = getSuiteNode();
		if (clipboard == null || suite == null || isReferenced) {
			return;
		}
		try {
			Test test = CopyUtil.copy(clipboard, suite);
			suite.addTest(test);
			suiteNode.addNode(test);
		} catch (CopyFailedException e) {
			AppLogger.logException(e);
			AppLogger.firewall(NL_COPY_FAILED + clipboard);
		}
	}

	/**
	 * Where a node stood: its parent node, its index there and, for a test, its index in the
	 * parent suite. Restoring puts the test back into the suite and the node back into the tree.
	 */
	private static class NodeState implements RestorableState {
		private final TestTreeNode node;
		private final OutputMutableTreeNode parent;
		private final int index;
		private final TestSuite suite;
		private final int testIndex;

		NodeState(TestTreeNode node) {
			this.node = node;
			this.parent = (OutputMutableTreeNode) node.getParent();
			this.index = (parent == null) ? -1 : parent.getIndex(node);
			Object obj = node.getUserObject();
			this.suite = (obj instanceof Test) ? ((Test) obj).getParentTestSuite() : null;
			this.testIndex = (suite == null) ? -1 : suite.indexOf((Test) obj);
		}

		public void restore() {
			if (parent == null) {
				return;
			}
			if (suite != null && testIndex >= 0 && suite.indexOf((Test) node.getUserObject()) < 0) {
				suite.addTest(Math.min(testIndex, suite.getTests().size()), (Test) node.getUserObject());
			}
			if (node.getParent() != null) {
				node.removeFromParent();
			}
			int at = Math.min(index, parent.getChildCount());
			node.getPanel().getTreeModel().insertNodeInto(node, parent, at);
			node.getPanel().updateTree();
		}

		public int getIndex() {
			return index;
		}
	}

	/**
	 * Adds the global objects the wizard makes to the suite node's subtree.
	 */
	private static class TreeGlobalPropertiesManager extends GlobalPropertiesManager {
		private final TestTreeNode suiteNode;
		private final boolean isRoot;

		TreeGlobalPropertiesManager(TestTreeNode suiteNode, boolean isRoot) {
			this.suiteNode = suiteNode;
			this.isRoot = isRoot;
		}

		public boolean getAllowDataSources() {
			return true;
		}

		public boolean getAllowKeystores() {
			return true;
		}

		public boolean getAllowNamedReferences() {
			return true;
		}

		public boolean getAllowEncodings() {
			return true;
		}

		public boolean getAllowPolicyBanks() {
			return isRoot;
		}

		public TestSuite getSuite() {
			return (TestSuite) suiteNode.getUserObject();
		}

		public boolean allowsTool(Class toolClass) {
			return true;
		}

		protected void addPropertyToTree(Property property) {
			suiteNode.addNode(property);
		}

		protected void addKeyStoreToTree(KeyStoreData keyStore) {
			suiteNode.addNode(keyStore);
		}

		protected void addInputToTree(NamedInputUsable input) {
			suiteNode.addNode(input);
		}

		protected void addEncoderToTree(CustomEncoder encoder) {
			suiteNode.addNode(encoder);
		}

		protected void addPolicyBankToTree(WSPolicyBank policyBank) {
			suiteNode.addNode(policyBank);
		}

		protected ToolUserWizardCommand getToolWizardCommand() {
			return new ToolUserWizardCommand() {
				private Tool tool;

				public void setTool(Tool tool) {
					this.tool = tool;
				}

				public void execute() {
					if (tool != null) {
						getSuite().addTool(tool);
						suiteNode.addNode(tool);
					}
				}

				public void undo(Object o) {
					if (tool != null) {
						getSuite().removeTool(tool);
					}
				}
			};
		}
	}
}
