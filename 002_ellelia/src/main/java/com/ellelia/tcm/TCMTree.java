package com.ellelia.tcm;

import com.ellelia.gui.ActiveTree;
import com.ellelia.gui.GuiConstants;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;

import java.io.IOException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/** This class represents the TCM Tree in various Dialogs used for working with resources in TCM. */

public class TCMTree extends ActiveTree
{
  private static final String STR_PROBLEM_CONNECTING_TCM =
    TCMConstants.get("problem.connecting.tcm");
  /** Group categories to display in the expanded group tree node */
  private static final String STR_FILE_GROUPS = GuiConstants.get("file.groups");
  /** Group categories to display in the individual files tree node */
  private static final String STR_INDIVIDUAL_FILES = GuiConstants.get("individual.files");
  
  protected static final String STR_COMPLETE_RULESETS =
    GuiConstants.get("complete.rulesets");
  protected static final String STR_PROJECTS = GuiConstants.get("projects");
  protected static final String STR_PREFS = GuiConstants.get("preferences");
  protected static final String STR_RULES = GuiConstants.get("rules");
  protected static final String STR_SCRIPTS = GuiConstants.get("scripts");
  protected static final String STR_POLICIES = GuiConstants.get("policies");
  protected static final String STR_QOS_METRIC_SETS = GuiConstants.get("qos.metric.sets");
  protected static final String STR_QOS_METRICS = GuiConstants.get("qos.metrics");
  protected static final String STR_ENVIRONMENT_SETS = GuiConstants.get("environment.sets");
  protected static final String STR_ENVIRONMENTS = GuiConstants.get("environments");
  protected static final String STR_PROPERTIES = GuiConstants.get("properties");

  /** File extensions for groups. WKP: File Group; XTP: XML Tool File Group;
      SITE: Site File Group; WKJ: Suite File Group; tst, py, js: SOAtest File Group */
  protected static final String NL_WKP = "wkp";
  protected static final String NL_XTP = "xtp";
  protected static final String NL_SITE = "site";
  protected static final String NL_WKJ = "wkj";
  protected static final String NL_TST = "tst";
  protected static final String NL_PY = "py";
  protected static final String NL_JS = "js";
  /** Rules (like Coding Conventions XML rules) have this file extension */
  protected static final String NL_RULE = "rule";
  /** Metrics file.  The extension is used both for files stored in TCM in the metrics dir
      and appears as a resource chooser option when selecting a local metrics file */
  protected static final String NL_METRIC = "metric";
  protected static final String NL_MS = "ms";
  /** Browser test environment XML rule */
  protected static final String NL_ENV = "env";
  protected static final String NL_ENVS = "envs";
  protected static final String NL_PROPERTIES = "properties";

  protected TCMClient client;
  
  /**
   * Any type not listed in the constructor, including ALL_TYPE, shows every group and every
   * individual file type.
   */
  public static final int ALL_TYPE = 0;
  public static final int PROJECT_TYPE = 1;
  public static final int RULE_TYPE = 2;
  public static final int POLICY_TYPE = 3;
  public static final int METRIC_TYPE = 4;
  public static final int ENVIRONMENT_TYPE = 5;
  public static final int PROPERTIES_TYPE = 6;

  public static final int ALL_MELRIRIX_FILES_TYPE = 20;
  public static final int ALL_SOATEST_FILES_TYPE = 21;


  /**
   * Group type constants are row indexes into groupTypes, so their values must follow the row
   * order there.
   */
  public static final int RULESET_GROUP_TYPE = 0;
  private static final int POLICIES_GROUP_TYPE = 1;
  private static final int METRICS_GROUP_TYPE = 2;
  private static final int ENVIRONMENTS_GROUP_TYPE = 3;
  
  /** Add new group type here  STR_*,  path */
  protected String[][] groupTypes =
  {
    /* RULESETS are stored in a single directory in TCM */
    {STR_COMPLETE_RULESETS, "completerulesets"},
    { STR_POLICIES, "policies"},
    { STR_QOS_METRIC_SETS, "qos"},
    /* BrowserTest Environment sets are stored in a single directory */
    { STR_ENVIRONMENT_SETS, "environments"},
  };
  
  /**
   * File type constants are row indexes into individualFileTypes and must follow its row order.
   */
  private static final int PROJECTS_FILE_TYPE = 0;
  private static final int PREFS_FILE_TYPE = 1;
  private static final int RULES_FILE_TYPE = 2;
  private static final int SCRIPTS_FILE_TYPE = 3;
  private static final int METRIC_FILE_TYPE = 4;
  private static final int ENV_FILE_TYPE = 5;
  private static final int PROPERTIES_FILE_TYPE = 6;
  
  /** Add new individual file type here STR_*, path */
  protected String[][] individualFileTypes =
  {
    {STR_PROJECTS, "projects"},
    {STR_PREFS, "prefs"},
    /* RULES are stored in a single directory in TCM */
    {STR_RULES, "rules"},
    {STR_SCRIPTS, "scripts"},
    /* METRICS are stored in the qos directory in TCM */
    { STR_QOS_METRICS,"qos"},
    /* Environment XML rules are stored in a single directory */
    { STR_ENVIRONMENTS, "environments"},
    {STR_PROPERTIES, "properties"}
  };
 
  public TCMTree(TCMClient client, int type, boolean expandFilesGroup)
  {
    super(new DefaultMutableTreeNode(GuiConstants.get("team.configuration.manager.files")));
    this.client = client;
    int[] groupsToAdd = null;
    int[] individualsToAdd = null;
    if (type == PROJECT_TYPE)
    {
      individualsToAdd = new int[]{PROJECTS_FILE_TYPE};
    }
    else if (type == POLICY_TYPE)
    {
      groupsToAdd = new int[]{POLICIES_GROUP_TYPE};
    }
    else if (type == RULE_TYPE)
    {
      groupsToAdd = new int[]{RULESET_GROUP_TYPE};
      individualsToAdd = new int[]{RULES_FILE_TYPE};
    }
    else if (type == METRIC_TYPE)
    {
      groupsToAdd = new int []{METRICS_GROUP_TYPE};
      individualsToAdd = new int[]{METRIC_FILE_TYPE};
    }
    else if (type == ENVIRONMENT_TYPE)
    {
      groupsToAdd = new int []{ENVIRONMENTS_GROUP_TYPE};
      individualsToAdd = new int[]{ENV_FILE_TYPE};
    }
    else if (type == PROPERTIES_TYPE)
    {
      individualsToAdd = new int[]{PROPERTIES_FILE_TYPE};
    }
    else if (type == ALL_MELRIRIX_FILES_TYPE)
    {
      individualsToAdd = new int[]
        {
         PROJECTS_FILE_TYPE,
         RULES_FILE_TYPE
        };
    }
    else if (type == ALL_SOATEST_FILES_TYPE)
    {
      groupsToAdd = new int[]
        {
         POLICIES_GROUP_TYPE
        };
      individualsToAdd = new int[]
        {
         PROJECTS_FILE_TYPE,
         RULES_FILE_TYPE
        };
    }
    else
    {
      // In the default branch, every row of both tables is added, in table order.
      groupsToAdd = new int[groupTypes.length];
      for (int i = 0; i < groupTypes.length; i++)
      {
        groupsToAdd[i] = i;
      }
      individualsToAdd = new int[individualFileTypes.length];
      for (int i = 0; i < individualFileTypes.length; i++)
      {
        individualsToAdd[i] = i;
      }
    }
    // An IOException from the client stops any further nodes from being added. The partly built
    // tree is still shown, together with the message.
    try
    {
      if (groupsToAdd != null)
      {
        addFilesGroupByTypes(groupsToAdd, expandFilesGroup);
      }
      if (individualsToAdd != null)
      {
        addIndividualFilesByTypes(individualsToAdd);
      }
    }
    catch(IOException ioe)
    {
      AppLogger.showMessage(STR_PROBLEM_CONNECTING_TCM + " " + ioe.getMessage());
    }
    ((DefaultTreeModel)getModel()).nodeStructureChanged((DefaultMutableTreeNode)getModel().getRoot());
    allowMultipleSelections();
    setCellRenderer(new TCMTreeCellRenderer());
  }

  private void addFilesGroupByTypes(int[] types, boolean expand)
    throws IOException
  {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
    DefaultMutableTreeNode group = new DefaultMutableTreeNode(STR_FILE_GROUPS);
    root.add(group);
    for (int i = 0; i < types.length; i++)
    {
      int type = types[i];
      // type must be a valid row index of groupTypes.
      FileTypeNode newNode = new FileTypeNode(groupTypes[type][0]);
      group.add(newNode);
      addFileGroups(newNode, groupTypes[type][1], expand);
    }
  }
  
  private void addIndividualFilesByTypes(int[] types)
    throws IOException
  {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
    DefaultMutableTreeNode individual = new DefaultMutableTreeNode(STR_INDIVIDUAL_FILES);
    root.add(individual);
    for (int i = 0; i < types.length; i++)
    {
      int type = types[i];
      FileTypeNode newNode = new FileTypeNode(individualFileTypes[type][0]);
      individual.add(newNode);
      addIndividualFiles(newNode, individualFileTypes[type][1]);
    }
  }
  
  /**
   * Add the file groups from this directory to the tree.
   *
   * @param node the node representing this directory
   * @param path the path of directory to add - relative path
   * @param expand should files be retrieved for nodes that represent file groups
   */
  protected void addFileGroups(DefaultMutableTreeNode node, String path, boolean expand)
    throws IOException
  {
    // This makes one client request per group directory. client must be non-null.
    FileGroup[] groups = client.getFileGroups(path);
    for (int i = 0; i < groups.length; i++)
    {
      String groupName = groups[i].getName();
      String baseFileName = groups[i].getBaseFile();
      FileGroupNode groupNode = new FileGroupNode(groupName, baseFileName);
      node.add(groupNode);
      String[] files = groups[i].getFiles();
      // When expand is false, the file names are still fetched from the client but are not added
      // as child nodes.
      if (expand)
      {
       for (int j = 0; j < files.length; j++)
        {
          groupNode.add(new DefaultMutableTreeNode(files[j]));
        }
      }
    }
  }
  
  /** Returns the selected resource nodes, or an empty array if any selected node is not a resource. */
  protected ResourceNode[] getSelectedResources()
  {
    // getSelectionPaths returns null when nothing is selected, which yields an empty array.
    TreePath[] paths = getSelectionPaths();
    int len = 0;
    if (paths != null)
    {
      len = paths.length;
    }
    ResourceNode[] resources = new ResourceNode[len];
    for (int i = 0; i < len; i++)
    {
      Object obj = paths[i].getLastPathComponent();
      if (obj instanceof ResourceNode)
      {
        resources[i] = (ResourceNode)obj;
      }
      else
      {
        // The selection is all or nothing. If any selected node is not a ResourceNode, no
        // resources are returned.
        return new ResourceNode[0];
      }
    }
    return resources;
  }

  public Vector<BaseLocation> getSelectedTCMLocations()
  {
    // Returns null, not an empty Vector, when nothing is selected or no selected path contains
    // '/'.
    Vector<BaseLocation> ret = null;
    ResourceNode[] selectedNodes = getSelectedResources();
    for (int i = 0; i < selectedNodes.length; i++)
    {
      String path = selectedNodes[i].getFullPath();
      int lastSlash = path.lastIndexOf('/');
      if (lastSlash >= 0)
      {
        // The cache prefix comes from the client, so these locations can fall back to the local
        // cache later.
        TCMLocation location = new TCMLocation(path.substring(0, lastSlash), path.substring(lastSlash + 1), client.getCachePathPrefix());
        if (ret == null)
        {
          ret = new Vector<BaseLocation>();
        }
        ret.addElement(location);
      }
    }
    return ret;
  }
  
  /**
   * Add all ordered files in this directory to the tree.
   */
  protected void addIndividualFiles(DefaultMutableTreeNode node, String path)
    throws IOException
  {
    String[] values = client.getOrderedFiles(path);
    for (int i = 0; i < values.length; i++)
    {
      node.add(new ResourceNode(values[i]));
    }
  }
  
  /**
   * Returns the path in TCM that corresponds to the given display name.
   */
  protected String getPathForDisplayName(String displayName)
  {
    // Individual file types are checked first. A display name present in both tables resolves to
    // the individual file directory.
    for (int i = 0; i < individualFileTypes.length; i++)
    {
      if (individualFileTypes[i][0].equals(displayName))
      {
        return individualFileTypes[i][1];
      }
    }
    for (int i = 0; i < groupTypes.length; i++)
    {
      if (groupTypes[i][0].equals(displayName))
        return groupTypes[i][1];
    }
    // The display name is not associated with any path in TCM
    return null;
  }

}
