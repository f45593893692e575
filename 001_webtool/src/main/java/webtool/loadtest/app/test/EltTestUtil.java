package webtool.loadtest.app.test;

import com.ellelia.gui.BranchingWizardPanel;
import com.ellelia.gui.LockableScroll;
import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.Scenario;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.util.VectorUtil;

import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolApp;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.LoadTestTree;
import webtool.loadtest.SettingNode;
import webtool.loadtest.SettingsNode;
import webtool.loadtest.sim.test.TestConstants;
import webtool.loadtest.sim.view.tree.LoadTestTreeUtil;

/**
 * Perform useful functions for the EnterpriseLT test.
 *  
 */
public class EltTestUtil implements TestConstants
{

  /**
   * Select the Machines Node.
   * @return the Machines Node, or null if not found
   */
  public static SettingsNode selectMachinesNode()
  {
    // The "Machine", "Profile" and "Scenario" keys are passed unchanged to
    // LoadTestTreeUtil.getNode.
    return selectNode("Machine");
  }

  /**
   * Select the Profiles Node.
   * @return the Profiles Node, or null if not found
   */
  public static SettingsNode selectProfilesNode()
  {
    return selectNode("Profile");
  }

  /**
   * Select the Scenarios Node.
   * @return the Scenarios Node, or null if not found
   */
  public static SettingsNode selectScenariosNode()
  {
    return selectNode("Scenario");
  }

  /**
   * Gets the Profiles Node.
   * @return the Profiles Node
   */
  public static SettingsNode getProfilesNode()
  {
    // Unlike selectProfilesNode, this leaves the tree selection unchanged.
    return LoadTestTreeUtil.getNode("Profile");
  }

  /**
  * Gets the Machines Node.
  * @return the Machines Node
  */
  public static SettingsNode getMachinesNode()
  {
    return LoadTestTreeUtil.getNode("Machine");
  }

  /**
   * Selects the FIRST Profile Node under the Profiles Node.
   *
   */
  public static void selectFirstProfileNode()
  {
    // Each step guards against null or empty. With no configuration, no profiles, or a null first
    // profile, nothing is selected.
    SimulatorConfiguration config = SimulatorConfiguration.getCurrentConfiguration();
    if (config != null) {
      Vector profiles = config.getProfiles();
      if (VectorUtil.hasContent(profiles)) {
        AgentGroup ag = (AgentGroup)profiles.firstElement();
        if (ag != null) {
          selectProfileNode(ag.getName());
        }
      }
    }
  }

  /**
   * Iterates through the Profiles Node's children looking for the
   * profile node with the given name.  If found, it is selected.
   * 
   * @param profileName the name of the AgentGroup. 
   */
  public static void selectProfileNode(String profileName)
  {
    LoadTestTree tree = LoadTestTreeUtil.getLoadTestTree();
    if (tree != null) {
      SettingsNode node = LoadTestTreeUtil.getNode("Profile");
      if (node != null) {
        // The loop does not stop at a match. If several profiles share the name, each is selected
        // in turn and the last one stays selected.
        for (int i = 0; i < node.getChildCount(); ++i) {
          SettingNode n = (SettingNode)node.getChildAt(i);
          AgentGroup ag = (AgentGroup)n.getNamedObject();
          if (ag != null && ag.getName().equals(profileName)) {
            TreePath path = new TreePath(n.getPath());
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
          }
        }
      }
    }
  }

  /**
   * Iterates through the Scenarios Node's children looking for the
   * scenario node with the given name.
   * 
   * @param scenarioName the name of the Scenario. 
   */
  public static SettingNode getScenarioNode(String scenarioName)
  {
    // Returns the first match. It returns null when the tree is not open, the Scenarios node is
    // missing, or no name matches.
    SettingNode foundNode = null;
    LoadTestTree tree = LoadTestTreeUtil.getLoadTestTree();
    if (tree != null) {
      SettingsNode node = LoadTestTreeUtil.getNode("Scenario");
      if (node != null) {
        for (int i = 0; i < node.getChildCount(); ++i) {
          SettingNode n = (SettingNode)node.getChildAt(i);
          Scenario s = (Scenario)n.getNamedObject();
          if (s != null && s.getName().equals(scenarioName)) {
            foundNode = n;
            break;
          }
        }
      }
    }
    return foundNode;
  }

  /**
   * Iterates through the Scenarios Node's children looking for the
   * scenario node with the given name.  If found, it is selected.
   * 
   * @param scenarioName the name of the Scenario. 
   */
  public static SettingNode selectScenarioNode(String scenarioName)
  {
    LoadTestTree tree = LoadTestTreeUtil.getLoadTestTree();
    // The lookup runs even with no tree, so the returned node can be non-null while nothing was
    // selected.
    SettingNode sn = getScenarioNode(scenarioName);
    if (tree != null && sn != null) {
      TreePath path = new TreePath(sn.getPath());
      tree.setSelectionPath(path);
      tree.scrollPathToVisible(path);
    }
    return sn;
  }

  /**
   * Selects the Qos Node for the given Scenario Name.
   * 
   * @param scenarioName the name of the scenario.
   */
  public static void selectScenarioQoSNode(String scenarioName)
  {
    LoadTestTree tree = LoadTestTreeUtil.getLoadTestTree();
    SettingNode sn = getScenarioNode(scenarioName);
    if (tree != null && sn != null) {
      // The scenario's first child is taken to be its QoS node.
      SettingNode qosNode = (SettingNode)sn.getFirstChild();
      TreePath path = new TreePath(qosNode.getPath());
      tree.setSelectionPath(path);
      tree.scrollPathToVisible(path);
    }
  }

  /**
   * Iterates through the Machines Node's children looking for the
   * instance node.  If found, it is selected.
   * 
   * @param ii Instance info for the instance to find
   */
  public static boolean selectInstanceNode(InstanceInfo ii)
  {
    // Every matching child is selected in turn. The result is true if at least one child matched.
    boolean isSelected = false;
    LoadTestTree tree = LoadTestTreeUtil.getLoadTestTree();
    if (tree != null) {
      SettingsNode node = LoadTestTreeUtil.getNode("Machine");
      if (node != null) {
        for (int i = 0; i < node.getChildCount(); ++i) {
          SettingNode n = (SettingNode)node.getChildAt(i);
          InstanceInfo nii = (InstanceInfo)n.getNamedObject();
          if (nii != null && nii.equals(ii)) {
            TreePath path = new TreePath(n.getPath());
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
            isSelected = true;
          }
        }
      }
    }
    return isSelected;
  }

  /**
   * Finds the node in the load test tree with the given name,
   * selects it if it exists.
   * 
   * @param newName the name of the node.
   */
  public static SettingsNode selectNode(String newName)
  {
    SettingsNode node = null;
    LoadTestTree tree = LoadTestTreeUtil.getLoadTestTree();
    if (tree != null) {
      node = LoadTestTreeUtil.getNode(newName);
      if (node != null) {
        // getPath gives the full root-to-node path, so the node can be selected wherever it sits
        // in the tree.
        TreePath path = new TreePath(node.getPath());
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
      }
    }
    return node;
  }

  /**
   * Selects the given node in the JTree.
   * @param node the node to select.
   */
  public static void selectNode(TreeNode node)
  {
    LoadTestTree tree = LoadTestTreeUtil.getLoadTestTree();
    if (tree != null) {
      TreePath path = new TreePath(((DefaultTreeModel) tree.getModel()).getPathToRoot(node));
      tree.expandPath(path.getParentPath());
      tree.expandPath(path);
      tree.setSelectionPath(path);
      tree.scrollPathToVisible(path);
    }
  }

  /**
   * Gets the current element on the loadtest configuration panel.
   * 
   * @return the UI on the loadtest configuration panel.
   */
  public static Component getCurrentConfigurationView()
  {
    Component rc = null;
    WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
    rc = console.getCurrentConfiguration();
    // A view inside a LockableScroll is unwrapped to the viewport's view, so callers can cast
    // straight to the view class.
    if (rc instanceof LockableScroll) {
      LockableScroll scroll = (LockableScroll)rc;
      rc = scroll.getViewport().getView();
    }
    return rc;
  }

  /**
   * Find the first Component with the given name or the name of one of its children.
   * @param comp
   * @param name
   * @return the Component, otherwise null
   */
  public static Component findComponent(Component comp, String name)
  {
    Component rc = null;

    // Search is depth-first and checks the component itself before its children. The name must not
    // be null.
    if (name.equals(comp.getName())) {
      rc = comp;
    }
    else if (comp instanceof Container) {
      Container cont = (Container)comp;
      Component[] elts = cont.getComponents();
      for (int i = 0; i < elts.length; ++i) {
        rc = findComponent(elts[i], name);
        if (rc != null) {
          break;
        }
      }
    }

    return rc;
  }

  /**
   * Click the Button with the given name.
   * @param comp
   * @param name
   * @return true if the button was found and clicked
   */
  public static boolean clickButton(Component comp, String name)
  {
    boolean rc = false;
    AbstractButton b = findButton(comp, name);
    if (b != null) {
      // doClick fires the button's action listeners before returning.
      b.doClick();
      rc = true;
    }
    return rc;
  }

  /**
   * Find the first Button with the given name.
   * @param comp
   * @param name
   * @return the button, if found, otherwise null
   */
  public static AbstractButton findButton(Component comp, String name)
  {
    AbstractButton rc = null;

    // Buttons are matched on getText, not getName as in findComponent. A button that does not
    // match ends the search on that branch.
    if (comp instanceof AbstractButton) {
      AbstractButton b = (AbstractButton)comp;
      if (name.equals(b.getText())) {
        rc = b;
      }
    }
    else if (comp instanceof Container) {
      Container cont = (Container)comp;
      Component[] elts = cont.getComponents();
      for (int i = 0; i < elts.length; ++i) {
        rc = findButton(elts[i], name);
        if (rc != null) {
          break;
        }
      }
    }

    return rc;
  }

  /**
   * Gets the LoadTestTree. 
   * @return the LoadTestTree if opened, otherwise null
   */
  public static LoadTestTree getLoadTestTree()
  {
    return LoadTestTreeUtil.getLoadTestTree();
  }

  /**
   * Changes the wizard state to the one requested by <code>index</code>.
   *
   * @param index the wizard state index
   * @param wizard the WizardDialog
   */
  public static void selectState(int index, WizardDialog wizard)
  {
    WizardModel wizModel = wizard.getWizardModel();
    WizardModelState state = wizModel.getCurrentState();

    state = wizModel.getCurrentState();
    Component c = wizard.getCurrentPanel();
    // Only checked when assertions are enabled. Otherwise a non-branching panel fails at the cast
    // below with a ClassCastException.
    assert c instanceof BranchingWizardPanel;

    // index selects among the current state's next states. An out-of-range index throws
    // IndexOutOfBoundsException from List.get.
    List<WizardModelState> nextStates = state.getNextStates();
    ((BranchingWizardPanel)c).selectState(nextStates.get(index));
  }

}
