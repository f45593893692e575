package webtool.gui;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ConsoleComponent;
import com.ellelia.gui.Hideable;

import java.io.File;

import javax.swing.JScrollPane;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.file.RuleWizardFileTree;
import webtool.file.WebtoolFileTree;

/** A FileViewer shows the contents of a WebtoolFileTree.
 * This FileViewer can be hidden as appropriate.
 * Instances of this class can be contained as part of
 * a JTabbedPane, and can be hidden as appropriate. */
 public class FileViewer implements Hideable, TabsInterface
{
	private static final String STR_FILE_VIEWER = WebtoolConstants.get("file.viewer");
	private static final String STR_DIRECTORIES = WebtoolConstants.get("directories");

  protected ConsoleComponentManager consoleManager;

  protected JScrollPane scroller;
  protected WebtoolFileTree tree;
  protected boolean visible;

  /** Creates a new FileViewer. */
  public FileViewer(WebtoolApp app, ConsoleComponentManager consoleManager) {
    WebtoolPreferences prefs = app.getWebtoolPreferences();

    // The root comes from preferences. If that path does not exist, the parent of the current base
    // directory is used instead.
    String base = prefs.getFileViewerRoot();

    File f = new File(base);

    // fall back to the parent of the current base directory
    if ( ! f.exists()) {
      f = new File(FileUtil.getCurrentBaseParent());
    }
    this.consoleManager = consoleManager;

    // Rule-wizard mode uses its own tree type; both trees share the same scroller and help page.
    if (app.isRuleWizard()) {
    	this.tree = new RuleWizardFileTree(f);
    } else {
      this.tree = new WebtoolFileTree(f);
    }

    scroller = new JScrollPane(tree);
    App.setHelp(scroller, "filtree.htm");

    // The viewer starts hidden; no tab exists until setVisible(true).
    visible = false;
  }

  public String getName() {
    return STR_FILE_VIEWER;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean v) {
    // Acting only on a real change keeps repeated calls from inserting duplicate tabs or removing
    // a missing one.
    if (v != visible) {
      visible = v;
      if (visible) {
        // Insert, show and remove all use the STR_FILES key, so they must stay in step.
        consoleManager.insertTab(new ConsoleComponent(STR_FILES, null, scroller, STR_DIRECTORIES));
        consoleManager.showTab(STR_FILES);
      } else {
        consoleManager.removeTab(STR_FILES);
      }
    }
  }
  
  public int getIndex() {
    // This fixed position is returned for every instance.
    return 2;
  }	

  /** Returns the tree of this FileViewer */
  public WebtoolFileTree getTree() {
    return this.tree;
  }

  /** Updates the tree of this panel */
  public void update(File file) {
    tree.update(file);
  }

  // no button can be disabled
  public boolean disableHideable() {
	  // Returns false, matching the note above.
	  return false;
  }

public String getRoot() {
	return tree.getTreePath().getAbsolutePath();
}
}
