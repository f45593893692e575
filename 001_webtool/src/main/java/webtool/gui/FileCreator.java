package webtool.gui;

import com.ellelia.gui.IconUtil;
import com.ellelia.util.Sorter;
import com.ellelia.util.VectorUtil;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/** Defines a file that can create different types of WebTool
 * files as a new item of the File menu.
 * @see NewFileWizard */
 public abstract class FileCreator
{
  /** Descriptive label of this file */
  String type;

  /** Creates a new file creator. */
  public FileCreator(String type) {
    this.type = type;
  }

  private static final String STR_TEST_SUITE = WebtoolConstants.get("test.suite");
  private static final String STR_PROJECT = WebtoolConstants.get("project");

  /** Shows a NewFileWizard for this file creator */
  public void doWizard() {
    // The wizard gets a one-element list that holds only this creator.
    Vector v = new Vector();
    v.add(this);

    new NewFileWizard(WebtoolApp.getWebtoolApp().getWebtoolConsole(), getWizardTitle(), v).setVisible(true);
  }

  /** Modifies the menu item that represents this file */
  public void modifyMenuItem(JMenuItem item, JMenu menu) {
    item.setIcon(IconUtil.emptySquare(16));
  }

  /** Returns a component to prompt the user for parameters */
  public JComponent getComponent(NewFileWizard w) {
    // By default there is no parameter component.
    return null;
  }

  /** Returns a descriptive title of this type of file */
  public abstract String getWizardTitle();

  /** Creates the file from the user parameters */
  public abstract boolean create(JComponent options);

  /** Determines if the page is ready */
  public boolean isReady(JComponent options) {
    return true;
  }

  public String toString() {
    // The label is also the sort key used by getCreators().
    return type;
  }

  /** Returns a collection of all the FileCreators in use. */
  static Vector getCreators() {
    WebtoolApp app = WebtoolApp.getWebtoolApp();

    // Get creators plugged in by app
    Vector results = new Vector();
    Iterator it = app.getFeatures();
    while (it.hasNext()) {
      Object o = it.next();
      if (o instanceof FileCreator) {
        results.add(o);
      }
    }

    // If rule wizard, stop here
    if (app.isRuleWizard()) {
    	return results;
    } 

    // Add basic implementation
    if (!WebtoolApp.isELT()) {
        // SimpleFileCreator is added unless WebtoolApp.isELT() is true.
        results.add(new SimpleFileCreator());
    }

    // Sort vector with test suite and project wizards at the front.
    VectorUtil.sort(results, new Sorter() {
      // a is checked first, so when both items are test-suite or project creators, -1 is returned
      // and they are not ordered by name.
      public int compare(Object a, Object b) {
        // The project check is a substring match, so any label containing the project text moves
        // to the front.
        if (STR_TEST_SUITE.equals(a.toString()) || a.toString().indexOf(STR_PROJECT) >= 0)
          return -1;
        if (STR_TEST_SUITE.equals(b.toString()) || b.toString().indexOf(STR_PROJECT) >= 0)
          return 1;

        // All other creators are ordered by label, ignoring case.
        return a.toString().compareToIgnoreCase(b.toString());
      }
    });

    // Return results
    return results;
  }
  
  public boolean acceptedByApp() {
  	return true;
  }
}
