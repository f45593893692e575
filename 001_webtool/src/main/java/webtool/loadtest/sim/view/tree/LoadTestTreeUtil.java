/*
 * Static helpers that find, insert and remove a simulator configuration in the load test tab's
 * tree. Most methods start from LoadTestTab.getTab(), take its tree and read the root of its
 * DefaultTreeModel. That root is either a LoadTestConfigNode that holds the configuration as its
 * user object, or a ProjectNode that may own such a node. Each method that needs the tab returns
 * null or does nothing when it is absent, and some lookups make the tab visible as a side effect.
 */
package webtool.loadtest.sim.view.tree;

import com.ellelia.simulator.SimulatorConfiguration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolApp;
import webtool.loadtest.LoadTestNode;
import webtool.loadtest.LoadTestTab;
import webtool.loadtest.LoadTestTree;
import webtool.loadtest.SettingsNode;
import webtool.loadtest.sim.DetailedReportConfiguration;
import webtool.loadtest.sim.EltConfigNode;
import webtool.monkey.gui.ProjectNode;

/**
 * Utility function for LoadTestTree
 */
public class LoadTestTreeUtil {

	/**
	 * Returns the settings node's parent when that parent is a LoadTestConfigNode, or the
	 * project's config node when the parent is a ProjectNode. A null argument or any other parent
	 * type gives null, and a parent that is not a LoadTestNode makes the cast throw
	 * ClassCastException.
	 */
	public static LoadTestConfigNode getLoadTestConfigNode(SettingsNode settings) {
		LoadTestConfigNode configNode = null;
		if(settings != null) {
			LoadTestNode parent = (LoadTestNode)settings.getParent();
			if (parent instanceof LoadTestConfigNode) {
				configNode = (LoadTestConfigNode)parent;
			} else if(parent instanceof ProjectNode){
				configNode = (((ProjectNode)parent).getLoadTestConfigNode());

			}
		}

		return configNode;
	}

	/**
	 * Returns the EltConfigNode if the TAB and TREE exists, and the root is a EltConfigNode.
	 */
	public static EltConfigNode getEltConfigNode() {
		// Only a root that is itself an EltConfigNode counts, so a ProjectNode root gives null
		// here.
		EltConfigNode configNode = null;
		LoadTestTab tab = LoadTestTab.getTab();
		if (tab != null) {
			LoadTestTree ltTree = (LoadTestTree)tab.getTree();
			Object root = ltTree.getModel().getRoot();
			if (root instanceof EltConfigNode) {
				configNode = (EltConfigNode)root;
			}
		}

		return configNode;
	}

    /**
     * Puts a configuration into the tree unless isConfigInTree already finds it there. A
     * ProjectNode root adds it to the project; any other root is replaced by a new config node,
     * which is an EltConfigNode when WebtoolApp.isELT() is true. Monitors and report display are
     * switched on before the tab is looked up, so this happens even when no tab exists.
     */
    public static void addConfigToTree(SimulatorConfiguration config) {
		if(WebtoolApp.isSOAtest() || WebtoolApp.isELT()) {
			LoadTestNode.enableMonitors();
			LoadTestNode.setShowReports(true);
		}
        LoadTestTab tab = LoadTestTab.getTab();
        if (tab != null) {
            final LoadTestTree ltTree = (LoadTestTree)tab.getTree();
            tab.setVisible(true);
            DefaultTreeModel model = (DefaultTreeModel)ltTree.getModel();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();

            // Make sure a raw output configuration is present.
            if (config.getRawOutputConfiguration() == null) {
                // This runs before the membership check, so a configuration that is already in the
                // tree also gets a default; an existing one is left as it is.
                config.setRawOutputConfiguration(new DetailedReportConfiguration());
            }

            // The check compares by identity, so an equal but separate configuration object is
            // treated as new.
            if (! LoadTestTreeUtil.isConfigInTree(config, root)) {
                if (root instanceof ProjectNode) {
                    ProjectNode projectRoot = (ProjectNode)root;
                    projectRoot.add(config);
                } else {
                	LoadTestConfigNode configNode = null;
                	if(WebtoolApp.isELT()) {
                		configNode = new EltConfigNode(ltTree, config, false);
                	} else {
                		configNode = new LoadTestConfigNode(ltTree, config, false);
                	}
                    // Replacing the root drops whatever tree was shown before; expanding the
                    // children and calling updateUI then refresh the display.
                    model.setRoot(configNode);
                    ltTree.expandNonEmptyChildren();
                    ltTree.updateUI();
                }
            }
        }
    }

    /**
     * Acts only when the root is a LoadTestConfigNode holding this exact object. A ProjectNode
     * root or a different configuration leaves the tree unchanged. saveBeforeClose chooses close()
     * over unconditionallyClose().
     */
    public static void removeConfigFromTree(SimulatorConfiguration config, boolean saveBeforeClose) {
        LoadTestTab tab = LoadTestTab.getTab();
        if (tab != null) {
            final LoadTestTree ltTree = (LoadTestTree)tab.getTree();
            DefaultTreeModel model = (DefaultTreeModel)ltTree.getModel();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
            if (root instanceof LoadTestConfigNode) {
                LoadTestConfigNode configNode = (LoadTestConfigNode)root;
                if (configNode.getConfig() == config) {
                	if(saveBeforeClose) {
                		configNode.close();
                	}
                	else {
                		configNode.unconditionallyClose();
                	}
                }
            }
        }
    }
    /**
     * Gets the configuration from the tree. If the root is a load test config node, it is
     * the root's configuration; if the root is a project node, it is the configuration of
     * the project's load test config node.
     * @return UserObject of LoadConfigNode
     */
    public static SimulatorConfiguration getConfigFromTree() {
        LoadTestTab tab = LoadTestTab.getTab();
        if (tab != null) {
            final LoadTestTree ltTree = (LoadTestTree)tab.getTree();
            // This makes the tab visible even though the method only reads. It returns null when
            // there is no tab, when a project root has no config node, or when the root is of
            // another type.
            tab.setVisible(true);
            DefaultTreeModel model = (DefaultTreeModel)ltTree.getModel();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();

            if (root instanceof LoadTestConfigNode) {
                return (SimulatorConfiguration)root.getUserObject();
            }
            else if (root instanceof ProjectNode) {
                LoadTestConfigNode ltNode =
                    ((ProjectNode)root).getLoadTestConfigNode();
                if (ltNode != null) {
                    return (SimulatorConfiguration)ltNode.getUserObject();
                }
            }
        }
        return null;
    }

    /**
     * Searches only the direct children of a LoadTestConfigNode root and returns the first child
     * whose description equals nodeName. A ProjectNode root or no match gives null, and each child
     * is cast to SettingsNode.
     */
    public static SettingsNode getNode(String nodeName) {
        SettingsNode node = null;
        LoadTestTab tab = LoadTestTab.getTab();
        if (tab != null) {
            final LoadTestTree ltTree = (LoadTestTree)tab.getTree();
            tab.setVisible(true);
            DefaultTreeModel model = (DefaultTreeModel)ltTree.getModel();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();

            if (root instanceof LoadTestConfigNode) {
                int nodeCount = root.getChildCount();
                for (int i = 0; i < nodeCount; i++) {
                    SettingsNode settingsNode = (SettingsNode) root.getChildAt(i);
                    if (settingsNode.getDescription().equals(nodeName)) {
                        node = settingsNode;
                        break;
                    }
                }
            }
        }
        return node;
    }

    /**
     * Expands the node provided
     */
    public static void expandNode(String nodeName) {
        // Does nothing unless both the tree and the named node exist; getNode also makes the tab
        // visible.
        final LoadTestTree ltTree = getLoadTestTree();
        SettingsNode node = getNode(nodeName);
        if (ltTree != null && node != null) {
            ltTree.expandPath(new TreePath(node.getPath()));
        }
    }

    /**
     * Returns null when no load test tab exists.
     */
    public static LoadTestTree getLoadTestTree() {
        LoadTestTree ltTree = null;
        LoadTestTab tab = LoadTestTab.getTab();
        if (tab != null) {
            ltTree = (LoadTestTree)tab.getTree();
        }
        return ltTree;
    }

	/**
	 * Compares by identity with the root's user object, or with the user object of the project's
	 * config node when the root is a ProjectNode. A null root or any other type gives false.
	 */
	public static boolean isConfigInTree(SimulatorConfiguration config, DefaultMutableTreeNode root) {
		if (root instanceof LoadTestConfigNode) {
			if (root.getUserObject() == config) {
				return true;
			}
		} else if (root instanceof ProjectNode) {
			LoadTestConfigNode ltNode =
				((ProjectNode)root).getLoadTestConfigNode();
			if (ltNode != null && ltNode.getUserObject() == config) {
				return true;
			}
		}
		return false;
	}
}
