package webtool.loadtest.tool;

import com.ellelia.api.Context;
import com.ellelia.gui.ResultWindow;
import com.ellelia.net.ConnectionPoolCompositeManager;
import com.ellelia.reporting.Test;
import com.ellelia.swing.TreeUtil;
import com.ellelia.tool.AssortedBatch;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.PrepareContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolCollector;
import com.ellelia.tool.ToolInputProvider;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolConstants;
import webtool.gui.TabsInterface;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.LoadTestNode;
import webtool.loadtest.LoadTestTab;
import webtool.loadtest.LoadTestTree;
import webtool.loadtest.ScenarioWizardDialog;
import webtool.loadtest.ScenariosNode;
import webtool.loadtest.SettingNode;
import webtool.loadtest.SettingsNode;
import webtool.monkey.MonkeyProfile;
import webtool.monkey.Scenario;
import webtool.monkey.gui.ProjectNode;

/**
 * Load test tool base class.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractLoadTestTool extends Tool {
  /**
   * The name of this tool.
   */
  private static final String LOAD_TEST_NAME = WebtoolConstants.get("load.test");

  /**
   * No scenarios message.
   */
  private static final String NO_SCENARIOS_MESSAGE = WebtoolConstants.get("you.do.not.have4");
  
  private static final String VUSER_ICON = "vuser";
  
  protected static final String NL_HTML = ".html";
  public static final String NL_INDEX_HTML = "index" + NL_HTML;

  /**
   * The default icon.
   */
  public static final String DEFAULT_ICON = VUSER_ICON;

  /**
   * The version.
   */
  private static final int VERSION = 1;

  /**
   * Creates a new instance of this tool with a default name.
   */
  protected AbstractLoadTestTool() {
    this(LOAD_TEST_NAME);
  }
  
  /**
   * Creates a new instance of this tool with the specified name.
   *
   * @param name The name.
   */
  protected AbstractLoadTestTool(final String name) {
    super(name, DEFAULT_ICON);
  }

  /**
   * Returns a result window.
   *
   * @return A result window for this tool.
   */
  public ResultWindow getResultWindow() {
    return null;
  }

  /**
   * Returns true if this tool accepts the specified batch  usable.
   *
   * @param usable The batch  usable.
   * @return True if this tool accepts the specified batch usable.
   */
  public boolean accepts(final BatchUsable usable) {
    // Anything other than an AssortedBatch, or a batch with a null or empty argument list, is
    // rejected before its arguments are checked.
    if (usable instanceof AssortedBatch) {
      final Vector args = usable.getArguments();
      if (args != null && args.size() > 0) {
        return LoadTestToolArgumentHandler.checkArguments(usable, null);
      }
    }
    return false;
  }

  /**
   * Wraps the specified batch  usable into an array of usables for this
   * tool, if it is compatible.
   *
   * @param usable The batch  usable.
   * @return True if this tool supports this batch usable.
   */
  public boolean wrapBatchUsable(final BatchUsable usable) {
    return accepts(usable);
  }

  /**
   * Returns the hashcode of this tool only.
   *
   * @return The tool hashcode.
   */
  public int hashCode() {
    // Only the name is hashed, so tools of the same name share a hash code.
    return name.hashCode();
  }

  /**
   * Compares this tool and the specified object.
   *
   * @param obj The object.
   * @return Returns true if the specified object is equal to this object.
   */
  public boolean equals(final Object obj) {
    // The exact classes must match, so two different subclasses are never equal, even with equal
    // tool state.
    if (obj != null && obj.getClass() == getClass() && toolEquals(obj)) {
      return true;
    }
    return false;
  }

  /**
   * The version byte is written before the superclass state, so readExternal must read it first,
   * in the same order.
   */
  protected void writeExternal(final SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
  }

  protected void readExternal(final SerializationInput in) throws IOException, ClassNotFoundException {
    final int version = in.readByteVersion();
    // Only version 1 is accepted. The superclass state is read before the switch, so fields added
    // by a later version would be read after it.
    if (version >= 1 && version <= 1) {
      super.readExternal(in);
      switch (version) {
        case 1:
          break;
        default:
          throw new UnsupportedVersion(version);
      }
    } else {
      throw new UnsupportedVersion(version);
    }
  }

  public boolean isSilent() {
    return true;
  }
  
  /**
   * A scenario already supplied is accepted as is. A MonkeyProfile is accepted but never made the
   * tree's default scenario.
   */
  protected final boolean confirm(final PrepareContext context, final Usable scenario) {
    final LoadTestTab tab = LoadTestTab.getTab();
    final LoadTestTree tree = tab.getTree();
    if (scenario != null) {
      if (!(scenario instanceof MonkeyProfile)) {
        tree.setDefaultScenario(scenario);
      }
      return true;
    }
    // count the scenario and scenarios
    int ct = 0;
    SettingNode defaultNode = null;
    final DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
    final LoadTestNode root = (LoadTestNode)model.getRoot();
    final Vector configs = new Vector();
    // The first pass counts children described as "Scenario" to size the scenarios array. The
    // second pass fills that array.
    int sct =0;
    for (int i = 0; i < root.getChildCount(); i++) {
      final SettingsNode sn = (SettingsNode)root.getChildAt(i);
      if (sn.getDescription().equals("Scenario")) {
       sct ++;
      }
    }
    final Vector[] scenarios = new Vector[sct];
    ScenariosNode defaultConfig = null;
    sct = 0;
    for (int i = 0; i < root.getChildCount(); i++) {
      if (root.getChildAt(i) instanceof ScenariosNode) {
        final ScenariosNode scenariosNode = (ScenariosNode)root.getChildAt(i);
        configs.add(scenariosNode);
        // A ScenariosNode beyond the counted size is still offered as a config, but its scenarios
        // are logged and left out.
        if (scenarios.length > sct) {
          scenarios[sct] = new Vector();
          if (scenariosNode != null) {
            for (int j = 0; j < scenariosNode.getChildCount(); j++) {
              ct ++;
              scenarios[sct].add(scenariosNode.getChildAt(j));
            }
          }
          sct ++;
          final SettingNode n = scenariosNode.getDefaultScenario();
          // The first default found is kept, except under a ProjectNode root, where the last one
          // wins.
          if (n != null && (defaultNode == null || root instanceof ProjectNode)) {
            defaultNode = n;
          }
        } else {
          AppLogger.firewall("Mismatched number of scenario nodes");
        }
      }
    }

    // If no group holds a scenario, the message is shown and nothing runs.
    if (ct == 0) {
      AppLogger.showMessage(NO_SCENARIOS_MESSAGE, 0);
      return false;
    }

    defaultConfig = tree.getDefaultConfig();
    if (defaultConfig == null) {
      // configs cannot be empty here, because ct > 0 needs at least one ScenariosNode.
      defaultConfig = (ScenariosNode)configs.elementAt(0);
    }

    SettingNode node;
    // With exactly one scenario the dialog is skipped. If its group has no default scenario, node
    // stays null and confirm returns false.
    if (ct == 1) {
      node = defaultNode;
    } else {
      node = ScenarioWizardDialog.getScenario(configs, scenarios, defaultConfig);
    }
    if (node != null) {
      final TreePath path = new TreePath(node.getPath());
      tree.setSelectionPath(path);
      TreeUtil.scrollToVisible(tree, path);
      // The chosen node's user object becomes the item to run and the tree's new default.
      context.setItem((Usable)node.getUserObject());
      tree.setDefaultScenario(node);
      return true;
    } else {
      return false;
    }
  }
  
  protected boolean prepareTab(final PrepareContext context, final WebtoolConsole console, final LoadTestTab tab) throws InterruptedException {
    try {
      // The tab is shown on the Swing event thread, and this thread waits so the tree is visible
      // before it is read.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          console.showTab(TabsInterface.STR_LOAD_TESTS);
        }
      });
    } catch (java.lang.reflect.InvocationTargetException e) {
      AppLogger.logException(e);
    }

    final LoadTestTree tree = tab.getTree();

    final Vector v = tree.getScenarioNodes();
    
    Usable usable = tree.getSelectedUsable();
    
    if (usable != null && !(usable instanceof Scenario) && !(usable instanceof com.ellelia.simulator.Scenario) && !(usable instanceof MonkeyProfile)) {
      tree.clearSelection();
      usable = null;
    }
    
    // A lone scenario is selected and scrolled into view, but confirm still receives null and goes
    // through the counting path.
    if (v.size() == 1 && usable == null) {
      final DefaultMutableTreeNode node = (DefaultMutableTreeNode)v.elementAt(0);
      final TreePath path = new TreePath(node.getPath());
      tree.setSelectionPath(path);
      TreeUtil.scrollToVisible(tree, path);
    }
    
    return confirm(context, usable);
  }

  /**
   * Returns an input provider for the specified usable
   *
   * @return The input provider for the specified usable, or null if the
   * tool has no input.
   */
  public ToolInputProvider getInputProvider() {
    return null;
  }

  public boolean isSwitch(String s) {
    return true;
  }
  
  protected BatchContext createBatchContext(final BatchUsable batch, final boolean isRecursive, final int setupFlags,
      final Context context, final Test test, final BatchContext parent) {
    // The context is created first so the argument handler can store the batch arguments into it.
    final LoadTestContext result = new LoadTestContext(isRecursive, context, test, parent, this);
    LoadTestToolArgumentHandler.checkArguments(batch, result);
    return result;
  }

  public int hasErrorOutput() {
    return 0;
  }

  public boolean hasNonErrorOutput() {
    return true;
  }

  public String getAnalysisType() {
    return "loadtest_analysis";
  }

  public String getToolCategory() {
    return "Performance";
  }

  public boolean isAggregatable(final ToolCollector collector) {
    return false;
  }

  public boolean endBatch(final BatchContext b, final Context context, final boolean toolResult) throws InterruptedException {
    // Pooled connections are purged before the default end-of-batch handling.
    ConnectionPoolCompositeManager.purgeConnectionPool();
    return ToolUtil.defaultEndBatch(b, context, toolResult);
  }
}
