package webtool.path.gui;

import com.ellelia.gui.DescriptiveWizardControl;
import com.ellelia.swing.TreeUtil;
import com.ellelia.tool.Usable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.InputSelectionPanel;
import webtool.path.BrowserItem;
import webtool.path.BrowserItemAdaptor;
import webtool.path.PathCreationWizard;
import webtool.path.ProjectPathAdaptor;
import webtool.path.SelectablePathTree;
import webtool.project.WebProject;

/**
 * Use for path creation Additional components back-up input selection panel
 */
public class PathsWizardPanel extends InputSelectionPanel {

  
  /**
   * These names are CardLayout keys; each string passed to add must match the one passed to show.
   */
  private static final String NL_PATHS_NAME = "Paths Panel";

  
  private static final String NL_PATHS_WIZARD_MARK = "Paths Wizard Mark";

  
  private static final String NL_PATHS_TREE = "Paths Tree";

  
  private static final String NL_NO_PATHS = "No paths";

  /** Value of label if no paths are created yet */
  private JLabel noPaths;

  /**
   * Construct new paths panel, a specialized input selection panel
   * @param wizard containing wizard
   */
  public PathsWizardPanel(DescriptiveWizardControl wizard) {
    super(wizard);
    initComponents();
    layoutComponents();
  }

  /** Initialize all components */
  protected void initComponents() {
    super.initComponents();
    noPaths = new JLabel(WebtoolConstants.get("no.paths.created"));
    noPaths.setHorizontalAlignment(JLabel.CENTER);
  }

  /** Layout all components */
  protected void layoutComponent() {
    super.layoutComponents();
    centerLayout.show(centerPanel, NL_NO_PATHS);
  }

  /** Add all available trees where paths can be selected from */
  protected void layoutTree() {
    // Both cards are always added. Only the visibility depends on whether any paths exist.
    centerPanel.add(resourceTreePane, NL_PATHS_TREE);
    centerPanel.add(noPaths, NL_NO_PATHS);

    boolean pathsAvailable = resourceAvailable();
    if (pathsAvailable) {
      centerLayout.show(centerPanel, NL_PATHS_TREE);
    } else {
      centerLayout.show(centerPanel, NL_NO_PATHS);
    }
    selectAll.setEnabled(pathsAvailable);
    selectNone.setEnabled(pathsAvailable);
    //open up all the nodes
    ((SelectablePathTree) resourceTree).openNodes();
    //put correct node into listening
    resourceTree.setSelectionRow(0);

  }

  /** Create all available paths in a tree */
  protected JTree createTree() {
    final WebProject project = WebtoolApp.getWebtoolApp().getProject();
    final ProjectPathAdaptor top = new ProjectPathAdaptor(project.getPaths());
    final SelectablePathTree newPathTree = new SelectablePathTree(top, new Mark(
        NL_PATHS_WIZARD_MARK), true, false);
    newPathTree.addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
          popup(newPathTree, e);
        }
      }
    });
    newPathTree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        newPathSelected(e.getNewLeadSelectionPath(), newPathTree);
      }
    });
    newPathTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // Single selection keeps getLastSelectedPathComponent unambiguous for the select button and
    // popup.
    TreeUtil.expand(newPathTree);
    return newPathTree;
  }

  /** Method called when a new node is selected */
  private void newPathSelected(TreePath lastPath, SelectablePathTree newTree) {
    if (lastPath != null) {
      Object newPath = lastPath.getLastPathComponent();
      
      // The root adaptor cannot be marked. A cleared selection (null path) also disables the
      // button.
      if (newPath instanceof ProjectPathAdaptor) {
        useSource.setEnabled(false);
      } else if (newPath instanceof BrowserItemAdaptor) {
        useSource.setEnabled(true);
        BrowserItem bItem = ((BrowserItemAdaptor) newPath).getItem();
        // The label reflects the current mark, so the button reads Deselect for a marked item. For
        // a null item the button is enabled but keeps its old label.
        if (bItem != null && newTree.getItemMark(bItem).isUsed()) {
          useSource.setText(WebtoolConstants.get("deselect"));
        } else if (bItem != null) {
          useSource.setText(WebtoolConstants.get("select"));
        }
      }
    } else {
      useSource.setEnabled(false);
    }
  }

  /**
   * Recursively selects all children. Call with root node.
   */
  private void recurseSelect(Object root) {
    if (root instanceof BrowserItemAdaptor) {
      BrowserItem item = ((BrowserItemAdaptor) root).getItem();
      // Vetoed items stay unmarked, but their children are still visited below.
      if (item != null && ((PathsWizardControl) getWizard()).allowSelection(item, true)) {
        ((SelectablePathTree) resourceTree).setMark(item, true, true);
      }
    }
    TreeModel model = resourceTree.getModel();
    if (model.isLeaf(root)) {
      return;
    }
    for (int i = 0; i < model.getChildCount(root); i++) {
      recurseSelect(model.getChild(root, i));
    }
  }

  /**
   * Show pop-up menu for the paths tree.
   */
  private void popup(JTree paths, MouseEvent e) {
    JPopupMenu menu = new JPopupMenu();
    Usable selectedItem = ((SelectablePathTree) resourceTree).getSelectedUsable();
    // Only a BrowserItem can be marked, so other nodes get just collapse and expand.
    if (selectedItem != null && selectedItem instanceof BrowserItem) {
      menu.add(createSelectMenuItem(selectedItem));
      menu.addSeparator();
    }
    menu.add(createCollapseAllItem());
    menu.add(createExpandAllItem());

    menu.show(paths, e.getX(), e.getY());

  }

  private JMenuItem createSelectMenuItem(Usable selectedItem) {
    String pathName = null;
    BrowserItem bItem = (BrowserItem) selectedItem;
    // The label is fixed when the menu is built. The action toggles whatever is selected at click
    // time.
    if (((SelectablePathTree) resourceTree).getItemMark(bItem).isUsed()) {
      pathName = WebtoolConstants.get("deselect");
    } else {
      pathName = WebtoolConstants.get("select");
    }
    JMenuItem item = new JMenuItem(pathName);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        toggleSelectedItem();
      }
    });
    return item;
  }

  private JMenuItem createCollapseAllItem() {
    JMenuItem item = new JMenuItem(WebtoolConstants.get("collapse.all"));
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        TreeUtil.collapse(resourceTree);
      }
    });
    return item;
  }

  private JMenuItem createExpandAllItem() {
    JMenuItem item = new JMenuItem(WebtoolConstants.get("expand.all"));
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        TreeUtil.expand(resourceTree);
      }
    });
    return item;
  }

  /** Mark (or unmark) the selected path in the paths tree */
  protected void toggleSelectedItem() {
    Object item = resourceTree.getLastSelectedPathComponent();
    if (item instanceof BrowserItemAdaptor) {
      BrowserItem bi = ((BrowserItemAdaptor) item).getItem();
      boolean allowToggle = ((PathsWizardControl) getWizard()).allowSelection(bi, false);
      if (allowToggle) {
        ((SelectablePathTree) resourceTree).toggleMark(bi);
      }
    }
    // Runs even when the toggle is refused, keeping Next in step with the mark count.
    enableButtons();
  }

  /** Determine if enough items are selected to continue */
  protected boolean isReady() {
    // Ready means at least one marked path.
    if (getSelectedPaths().size() > 0) {
      return true;
    }
    return false;
  }

  /** Create new paths and rebuild the paths tree if any exist */
  protected void addNewNode() {
    // Path creation runs off the calling thread. The tree is swapped only if the rebuilt one has
    // paths; otherwise the old tree and current card stay.
    new Thread() {
      public void run() {
        PathCreationWizard.createPaths(getWizard());
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            JTree newPaths = createTree();
            if (newPaths instanceof SelectablePathTree
                && ((SelectablePathTree) newPaths).getNumberOfPaths() > 0) {
              // The old pane is removed from both the panel and the layout before the new pane is
              // added under the same card name.
              centerPanel.remove(resourceTreePane);
              centerLayout.removeLayoutComponent(resourceTreePane);
              resourceTree = newPaths;
              resourceTreePane = wrapTree(resourceTree);
              centerPanel.add(resourceTreePane, NL_PATHS_TREE);
              centerPanel.validate();
              centerLayout.show(centerPanel, NL_PATHS_TREE);
              selectAll.setEnabled(true);
              selectNone.setEnabled(true);
            }
          }
        });
      }
    }.start();
  }

  /** Determines if any paths are available */
  protected boolean resourceAvailable() {
    // A tree that has not been built yet counts as no paths.
    if (resourceTree != null) {
      if (((SelectablePathTree) resourceTree).getNumberOfPaths() > 0) {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Enable or disable the controls depending on the boolean passed in.
   * @param enable true if the controls are to be enabled, false to be disabled
   */
  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    // Requires the tree to be built.
    resourceTree.setEnabled(enable);
    noPaths.setEnabled(enable);

    useSource.setEnabled(enable);
    selectAll.setEnabled(enable);
    selectNone.setEnabled(enable);
    addSource.setEnabled(enable);
  }

  /**
   * Get name of panel used to recognize it.
   * @return the name of this panel
   */
  public String getPanelName() {
    return NL_PATHS_NAME;
  }

  /**
   * Get the currently selected paths
   * @return vector of paths
   */
  public Vector getSelectedPaths() {
    if (resourceTree != null) {
      return ((SelectablePathTree) resourceTree).getMarkedPaths();
    }
    // Returns an empty vector, not null, before the tree exists.
    return new Vector(0);
  }

  /**
   * Remove the marks from all selected paths.
   */
  public void removeMarks() {
    if (resourceTree != null) {
      ((SelectablePathTree) resourceTree).removeAllMarkedPaths();
    }
  }

  /**
   * Method to retrieve the "header" description text for the paths panel.
   * @return a description of the options in this panel
   */
  public String getDescriptionHeader() {
    return WebtoolConstants.get("select.paths");
  }

  /**
   * Give description of what should be selected to continue
   * @return the description text for this panel
   */
  public String[] getDescriptionText() {
    return ((PathsWizardControl) getWizard()).getPathsPanelDescriptionText();
  }

  /** Reset buttons */
  public void panelShown() {
    super.panelShown();
    enableButtons();
  }

  /** The specified item is preselected, i.e. show as already selected */
  public void preSelectPath(BrowserItem bi) {
    if (bi != null) {
      // Builds the tree lazily so an item can be preselected before the panel is shown. toggleMark
      // unmarks an already marked item.
      if (resourceTree == null) {
        initTree();
        layoutTree();
      }
      ((SelectablePathTree) resourceTree).toggleMark(bi);
    }
  }

  /** Select all paths visible in tree */
  protected void selectAllNodes() {
    recurseSelect(resourceTree.getModel().getRoot());
    if (resourceTree instanceof SelectablePathTree) {
      ((SelectablePathTree) resourceTree).refresh();
    }
    enableButtons();
  }

  /** Unselect all paths visible in tree */
  protected void removeAllSelections() {
    if (resourceTree instanceof SelectablePathTree) {
      ((SelectablePathTree) resourceTree).removeAllMarkedPaths();
      ((SelectablePathTree) resourceTree).refresh();
    }
    enableButtons();
  }

  /** Return selected items as a generic vector */
  public Vector getSelectedItems() {
    return getSelectedPaths();
  }

  /** Enables buttons when necessary */
  public void enableButtons() {
    DescriptiveWizardControl wizard = getWizard();
    // The wizard decides whether this enables Next or Finish.
    wizard.setEnabledNextButton(isReady());
  }
}
