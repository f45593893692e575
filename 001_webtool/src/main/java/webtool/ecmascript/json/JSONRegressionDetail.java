package webtool.ecmascript.json;

import com.ellelia.app.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import webtool.diff.IgnoreDifference;
import webtool.diff.IgnoreDifferenceProvider;
import webtool.diff.IgnoreJSONDifference;
import webtool.site.WebItemReference;
import webtool.tool.RegressionDetail;

/**
 * Extends the RegressionDetail class to incorporate a JSON difference.
 */
public class JSONRegressionDetail extends RegressionDetail implements IgnoreDifferenceProvider {

  private transient IgnoreJSONDifference difference;

  /**
   * Constructor for serialization purposes.
   */
  public JSONRegressionDetail() {
    // nothing to do
  }

  /**
   * Constructor for JSONRegressionDetail.
   */
  public JSONRegressionDetail(WebItemReference ref, String msg, String propName, int diffType, JSONDiffer differ) {
    super(ref, 0, msg);
    this.difference = new IgnoreJSONDifference(propName, diffType, differ);
  }

  /**
   * Returns the propName attribute of the JSONRegressionDetail object
   * 
   * @return The propName value
   */
  public String getPropName() {
    String ret = null;
    if (this.difference != null) {
      ret = this.difference.getPropName();
    }
    return ret;
  }

  /**
   * Returns the diffType attribute of the JSONRegressionDetail object
   * 
   * @return The diffType value
   */
  public int getDiffType() {
    int ret = 0;
    if (this.difference != null) {
      ret = this.difference.getDiffType();
    }
    return ret;
  }

  /**
   * Adds a menu item to ignore this difference, followed by the inherited menu items.
   */
  @Override
  public boolean addMenu(JPopupMenu menu) {

    // Add a menu item and a listener to ignore this difference
    if (this.difference != null && this.difference.hasDiffer()) {
      JMenuItem item = new JMenuItem(this.difference.getName());
      item.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          JSONRegressionDetail.this.difference.ignoreDifference(null);
        }
      });
      item.setEnabled(!App.isAppLocked());
      menu.add(item);
    }

    super.addMenu(menu);

    return true;
  }

  @Override
  public IgnoreDifference getIgnoreDifference() {
    return this.difference;
  }

}
