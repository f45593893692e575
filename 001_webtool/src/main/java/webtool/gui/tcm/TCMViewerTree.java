/*
 * Shows a client's server resources as a tree grouped by category, and lets the user upload local
 * files into it or delete selected entries. Two static tables, groupCategories and fileCategories,
 * map each category's display name to a server path and an extension filter. For an upload, the
 * chosen table decides which files the chooser offers and how each file is sent: as an opened
 * master file or as raw contents. Uploads run on a worker thread started by the progress dialog.
 * The categories that received files are then fetched again, and their nodes are swapped on the
 * event thread. A delete removes the item on the server first and then from the model.
 */
package webtool.gui.tcm;

import com.ellelia.file.BaseFile;
import com.ellelia.gui.ActiveTree;
import com.ellelia.gui.PopupUtil;
import com.ellelia.scripting.ScriptedUserLanguage;
import com.ellelia.scripting.ScriptingLanguageManager;
import com.ellelia.scripting.UserLanguage;
import com.ellelia.simulator.qos.MetricSet;
import com.ellelia.swing.StickyFileChooser;
import com.ellelia.tcm.FileGroupNode;
import com.ellelia.tcm.FileTypeNode;
import com.ellelia.tcm.MasterFile;
import com.ellelia.tcm.ResourceNode;
import com.ellelia.tcm.TCMClient;
import com.ellelia.tcm.TCMTree;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.environment.EnvironmentSet;
import webtool.environment.file.EnvironmentConfigurationException;
import webtool.gui.ConsoleTestManager;
import webtool.policy.PolicyConfiguration;

import wizard.rule.EnforcerRuleSet;

public class TCMViewerTree
  extends TCMTree
{
  private static final String STR_CANCEL = WebtoolConstants.get("cancel");
  private static final String STR_DELETE_RESOURCES = WebtoolConstants.get("delete.resources");
  private static final String STR_ERROR_DELETING_FILES = WebtoolConstants.get("error.while.deleting.file2");
  private static final String STR_ERROR_UPLOADING_FILES = WebtoolConstants.get("error.while.uploading.file2");
  private static final String STR_FILE_DOES_NOT_EXIST = WebtoolConstants.get("file.does.not.exist");
  private static final String STR_ILLEGAL_FILE_EXTENSION = WebtoolConstants.get("illegal.file.extension");
  private static final String STR_UPLOADING_FILES = WebtoolConstants.get("uploading.files");
  private static final String STR_UPLOADING_FILES_PRESS_CANCEL = WebtoolConstants.get("uploading.files.press.cancel");
  private static final String STR_PROJECT_FILES = WebtoolConstants.get("project.files");
  private static final String STR_PREFERENCE_FILES = WebtoolConstants.get("preference.files");
  private static final String STR_CODEWIZARD_RULES = WebtoolConstants.get("codewizard.rules");
  private static final String STR_SCRIPT_FILES = WebtoolConstants.get("script.files");
  private static final String STR_POLICY_CONFIGURATION = WebtoolConstants.get("policy.configuration");
  private static final String NL_RS = "rs";
  private static final String NL_POLICY = "policy";
  /**
   * Categories whose files are opened as master files before upload. refreshNodes and uploadFile
   * compare a table to this one with ==, so callers must pass this exact Vector.
   */
  private static Vector groupCategories = new Vector();
  /**
   * Built in the static block. Order matters, because getDisplayName returns the first category
   * whose filter accepts a file.
   */
  private static Vector fileCategories;
  
  public TCMViewerTree(TCMClient client)
    throws IOException
  {
    super(client, 0, true);
  }
  
  /**
   * Searches breadth-first from the root for the first FileTypeNode with this name. It logs and
   * returns null when none matches, and refreshNodes then skips that name.
   */
  private FileTypeNode getNode(String nodeName)
  {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
    Enumeration nodes = root.breadthFirstEnumeration();
    while (nodes.hasMoreElements())
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
      if (((node instanceof FileTypeNode)) && (((FileTypeNode)node).getName().equals(nodeName))) {
        return (FileTypeNode)node;
      }
    }
    AppLogger.firewall("Could not find node " + nodeName);
    
    return null;
  }
  
  /**
   * updatedNodes holds category display names. Each matching node's children are fetched from the
   * server into a detached node on the calling thread; on the event thread they then replace the
   * node's children and the model is told its structure changed.
   */
  private void refreshNodes(Vector updatedNodes, Vector categories)
    throws IOException
  {
    Iterator it = updatedNodes.iterator();
    while (it.hasNext())
    {
      String nodeName = (String)it.next();
      // Resolves the server path through the given table, not through the superclass lookup used
      // by deleteResource.
      String path = getClientPath(nodeName, categories);
      final FileTypeNode node = getNode(nodeName);
      if (node != null)
      {
        // Fetching into a detached node keeps the server calls off the event thread and leaves the
        // visible node unchanged until the swap.
        final DefaultMutableTreeNode fetched = new DefaultMutableTreeNode();
        // The same identity test as in uploadFile: group categories are fetched as file groups,
        // and the others as individual files.
        if (categories == groupCategories) {
          addFileGroups(fetched, path, true);
        } else {
          addIndividualFiles(fetched, path);
        }
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            node.removeAllChildren();
            // add() takes each child out of fetched, so the first child keeps changing and the
            // loop ends once fetched is empty.
            while (fetched.getChildCount() > 0) {
              node.add((MutableTreeNode)fetched.getFirstChild());
            }
            ((DefaultTreeModel)getModel()).nodeStructureChanged(node);
          }
        });
      }
    }
  }
  
  public void uploadFiles(boolean uploadGroup)
  {
    // true selects the group table and false the per-file table.
    uploadFiles(uploadGroup ? groupCategories : fileCategories);
  }
  
  private void uploadFiles(final Vector categories)
  {
    // One filter per category that has one. With accept-all turned off, the chooser offers only
    // these category filters.
    final JFileChooser chooser = new StickyFileChooser();
    Iterator it = categories.iterator();
    while (it.hasNext())
    {
      Category cat = (Category)it.next();
      ExtensionFileFilter filter = cat.getFileFilter();
      if (filter != null) {
        chooser.addChoosableFileFilter(filter);
      }
    }
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setMultiSelectionEnabled(true);
    int result = chooser.showOpenDialog(this);
    // 0 is JFileChooser.APPROVE_OPTION; cancelling the chooser does nothing.
    if (result == 0)
    {
      // Message type 1 is INFORMATION_MESSAGE and option type -1 is DEFAULT_OPTION, with a single
      // Cancel button as the only option.
      JOptionPane pane = new JOptionPane(STR_UPLOADING_FILES_PRESS_CANCEL, 
        1, -1, null, new String[] {STR_CANCEL });
      final JDialog dialog = pane.createDialog(this, STR_UPLOADING_FILES);
      
      // Uploads run in the background; closing the dialog interrupts the worker
      final Thread worker = new Thread()
      {
        public void run()
        {
          File[] files = chooser.getSelectedFiles();
          int i = 0;
          try
          {
            Vector uploadedNames = new Vector();
            // The interrupt flag is checked only between files, so a cancel lets the current
            // upload finish before the loop stops.
            while ((i < files.length) && (!interrupted()))
            {
              String updatedNode = TCMViewerTree.this.uploadFile(files[i], categories);
              // Each category is refreshed once however many files it received. For example, three
              // .rs files give one entry for the complete rule sets.
              if (!uploadedNames.contains(updatedNode)) {
                uploadedNames.add(updatedNode);
              }
              i++;
            }
            TCMViewerTree.this.refreshNodes(uploadedNames, categories);
            // If the dialog is no longer showing, the user has already closed it, and there is
            // nothing to dispose.
            if (dialog.isShowing()) {
              dialog.dispose();
            }
          }
          catch (IOException ex)
          {
            // Errors are reported only while the dialog is still up, so a failure after the user
            // cancelled stays silent.
            if (dialog.isShowing())
            {
              dialog.dispose();
              String msg = null;
              // If i equals files.length, every upload succeeded and the failure came from
              // refreshNodes, so a generic message is used. Otherwise files[i] is the file that
              // failed.
              if (i == files.length) {
                msg = TCMViewerTree.STR_ERROR_UPLOADING_FILES;
              } else {
                msg = WebtoolConstants.get("error.while.uploading.compound", 
                  files[i]);
              }
              msg = msg + ": " + ex.getMessage();
              AppLogger.showMessage(msg, 0);
            }
          }
          catch (InterruptedException localInterruptedException) {}
        }
      };
      // The worker starts once the dialog is up, so it cannot finish before the dialog shows and
      // leave it open, or drop its error message.
      dialog.addWindowListener(new WindowAdapter()
      {
        public void windowOpened(WindowEvent e)
        {
          worker.start();
        }
      });
      
      // The dialog from createDialog is modal, so this returns only when the worker disposes it or
      // the user presses Cancel or closes it.
      dialog.setVisible(true);
      // A worker that is still alive here means the user cancelled; the interrupt stops it at its
      // next check or makes uploadFile throw InterruptedException.
      if (worker.isAlive()) {
        worker.interrupt();
      }
    }
  }
  
  /**
   * Looks up the path through the superclass by display name. An unknown name is logged and mapped
   * to "", so callers never get null.
   */
  protected String getClientPath(String nodeName)
  {
    String path = getPathForDisplayName(nodeName);
    if (path == null)
    {
      AppLogger.firewall("Unexpected node: " + nodeName);
      path = "";
    }
    return path;
  }
  
  /**
   * Opens the file as the master type that belongs to the group category. If opening fails, the
   * user sees a message and null is returned, and uploadFile then skips the upload without an
   * error.
   */
  private MasterFile getMasterFile(BaseFile file, String nodeName)
  {
    if (nodeName.equals(STR_COMPLETE_RULESETS)) {
      return new EnforcerRuleSet(file, null);
    }
    if (nodeName.equals(STR_POLICIES)) {
      try
      {
        return PolicyConfiguration.open(file);
      }
      catch (IOException e)
      {
        AppLogger.showMessage(WebtoolConstants.get("unable.to.open.compound8", file.getName()));
        
        return null;
      }
    }
    if (nodeName.equals(STR_QOS_METRIC_SETS)) {
      return MetricSet.open(file, null);
    }
    if (nodeName.equals(STR_ENVIRONMENT_SETS)) {
      try
      {
        return EnvironmentSet.open(file);
      }
      catch (EnvironmentConfigurationException e)
      {
        AppLogger.showMessage(WebtoolConstants.get("unable.to.open.compound8", file.getName()));
        
        return null;
      }
    }
    AppLogger.firewall("Unexpected node: " + nodeName);
    return null;
  }
  
  /**
   * Returns the display name of the first category whose filter accepts the file. For example,
   * "a.policy" maps to the policies category, and a file no filter accepts gives null.
   */
  private String getDisplayName(File file, Vector categories)
  {
    Iterator it = categories.iterator();
    while (it.hasNext())
    {
      Category cat = (Category)it.next();
      ExtensionFileFilter filter = cat.getFileFilter();
      if ((filter != null) && (filter.accept(file))) {
        return cat.getDisplayName();
      }
    }
    AppLogger.firewall("File which fits into no categories: " + file);
    return null;
  }
  
  /**
   * The reverse of getDisplayName: finds the category by display name and returns its server path.
   */
  private String getClientPath(String displayName, Vector categories)
  {
    Iterator it = categories.iterator();
    while (it.hasNext())
    {
      Category cat = (Category)it.next();
      String name = cat.getDisplayName();
      if (StringUtil.equals(name, displayName)) {
        return cat.getTCMPath();
      }
    }
    AppLogger.firewall("displayName which fits into no categories: " + displayName);
    return null;
  }
  
  private String uploadFile(File file, Vector categories)
    throws IOException, InterruptedException
  {
    BaseFile baseFile = new BaseFile(file);
    String displayName = getDisplayName(file, categories);
    if (displayName != null)
    {
      String path = getClientPath(displayName, categories);
      // Group files are uploaded as a master file under the file's own name, and any other file as
      // raw contents into the category path.
      if (categories == groupCategories)
      {
        MasterFile master = getMasterFile(baseFile, displayName);
        if (master != null) {
          this.client.uploadMasterFile(master, path, baseFile.getName());
        }
      }
      else
      {
        this.client.uploadContents(baseFile, path);
      }
      return displayName;
    }
    // No category matched. The message tells a file with a wrong extension apart from a file that
    // does not exist.
    String msg = "";
    if (file.exists()) {
      msg = msg + STR_ILLEGAL_FILE_EXTENSION;
    } else {
      msg = msg + STR_FILE_DOES_NOT_EXIST;
    }
    throw new IOException(msg);
  }
  
  /**
   * Shows a one-item popup at the click point, and only when the selection holds at least one
   * resource.
   */
  protected void doMultiPopup(ActiveTree tree, MouseEvent event)
  {
    if (allowDelete())
    {
      JPopupMenu menu = new JPopupMenu();
      JMenuItem menuitem = new JMenuItem(STR_DELETE_RESOURCES);
      menuitem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          TCMViewerTree.this.deleteSelectedResources();
        }
      });
      menu.add(menuitem);
      PopupUtil.show(menu, this, event.getX(), event.getY());
    }
  }
  
  protected boolean allowDelete()
  {
    if (getSelectedResources().length > 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Deletes in selection order and stops at the first failure; resources deleted before it stay
   * deleted.
   */
  protected void deleteSelectedResources()
  {
    ResourceNode[] resources = getSelectedResources();
    int i = 0;
    try
    {
      while (i < resources.length)
      {
        deleteResource(resources[i]);
        i++;
      }
    }
    catch (IOException ex)
    {
      String msg = null;
      if (i == resources.length) {
        msg = STR_ERROR_DELETING_FILES;
      } else {
        // resources[i] is the resource whose deletion threw.
        msg = WebtoolConstants.get("error.while.deleting.compound", 
          resources[i].getName());
      }
      msg = msg + ": " + ex.getMessage();
      AppLogger.showMessage(msg, 0);
    }
  }
  
  protected void deleteResource(ResourceNode resource)
    throws IOException
  {
    // The parent is the category node, and its name gives the server path.
    FileTypeNode parent = (FileTypeNode)resource.getParent();
    String path = getClientPath(parent.getName());
    if ((resource instanceof FileGroupNode)) {
      // A group is removed by its full path, and a single file by its name within the category
      // path.
      this.client.deleteGroup(path + "/" + resource.getName());
    } else {
      this.client.deleteFile(resource.getName(), path);
    }
    // The index is taken before removal, because afterwards getIndex would no longer find the
    // node, and the model event needs its old position.
    int index = parent.getIndex(resource);
    resource.removeFromParent();
    ((DefaultTreeModel)getModel()).nodesWereRemoved(parent, new int[] { index }, new Object[] { this });
  }
  
  /**
   * The group table holds four fixed categories. The file table depends on the application mode
   * and on which optional features are present.
   */
  static
  {
    groupCategories.add(new Category(STR_COMPLETE_RULESETS, "completerulesets", new ExtensionFileFilter("rs", STR_CODEWIZARD_RULES)));
    groupCategories.add(new Category(STR_POLICIES, "policies", new ExtensionFileFilter("policy", STR_POLICY_CONFIGURATION)));
    
    groupCategories.add(new Category(STR_QOS_METRIC_SETS, "qos", new ExtensionFileFilter("ms", STR_QOS_METRIC_SETS)));
    
    groupCategories.add(new Category(STR_ENVIRONMENT_SETS, "environments", new ExtensionFileFilter("envs", STR_ENVIRONMENT_SETS)));
    
    ExtensionFileFilter filter = null;
    
    fileCategories = new Vector();
    // The project extensions depend on the mode or on the test manager. If neither applies, filter
    // stays null, and the projects category is neither offered in the chooser nor matched by
    // getDisplayName.
    if (WebtoolApp.isMelriRix())
    {
      filter = new ExtensionFileFilter(new String[] { "wkj", "site" }, STR_PROJECT_FILES);
    }
    else
    {
      ConsoleTestManager manager = (ConsoleTestManager)AppFeatureProvider.getAppFeature(ConsoleTestManager.class);
      if (manager != null)
      {
        String ext = manager.getTestExtension();
        filter = new ExtensionFileFilter(ext, STR_PROJECT_FILES);
      }
    }
    fileCategories.add(new Category(STR_PROJECTS, "projects", filter));
    WebtoolApp app = WebtoolApp.getWebtoolApp();
    filter = new ExtensionFileFilter(app.getPreferencesExtension(), STR_PREFERENCE_FILES);
    fileCategories.add(new Category(STR_PREFS, "prefs", filter));
    
    filter = new ExtensionFileFilter("rule", STR_CODEWIZARD_RULES);
    fileCategories.add(new Category(STR_RULES, "rules", filter));
    
    filter = new ExtensionFileFilter(new String[] { "metric" }, STR_QOS_METRICS);
    // "qos" and "environments" are also group paths. Which table the upload uses decides whether a
    // file is sent raw or as a master file.
    fileCategories.add(new Category(STR_QOS_METRICS, "qos", filter));
    
    filter = new ExtensionFileFilter(new String[] { "env" }, STR_ENVIRONMENTS);
    fileCategories.add(new Category(STR_ENVIRONMENTS, "environments", filter));
    ScriptingLanguageManager manager = (ScriptingLanguageManager)AppFeatureProvider.getAppFeature(ScriptingLanguageManager.class);
    if (manager != null)
    {
      // Starts with no extensions and adds those of each scripted language the manager lists.
      filter = new ExtensionFileFilter(new String[0], STR_SCRIPT_FILES);
      Iterator it = manager.getLanguageVector().iterator();
      while (it.hasNext())
      {
        UserLanguage lang = (UserLanguage)it.next();
        if ((lang instanceof ScriptedUserLanguage))
        {
          String[] ext = lang.getExtensions();
          for (int i = 0; i < ext.length; i++) {
            filter.addExtension(ext[i]);
          }
        }
      }
    }
    fileCategories.add(new Category(STR_SCRIPTS, "scripts", filter));
    
    filter = new ExtensionFileFilter(new String[] { "properties" }, STR_PROPERTIES);
    fileCategories.add(new Category(STR_PROPERTIES, "properties", filter));
  }
}
