/*
 * A regression detail for an XML difference. It can offer a popup menu entry that ignores the
 * difference's XPath, and it asks the user to confirm ignored XPaths, handling repeated elements
 * through a shared Swing handler. The ignore logic sits in an IgnoreXPath built from the element,
 * the XPath and the differ; the detail passes itself to it so the confirmation and
 * repeated-element callbacks come back here.
 */
package webtool.diff;

import com.ellelia.app.App;
import com.ellelia.util.AppLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jdom.Element;

import webtool.site.WebItemReference;
import webtool.tool.RegressionDetail;

public class DiffRegressionDetail extends RegressionDetail implements IgnoreDifferenceProvider, IgnoreDifferenceConfirmer
{
  /**
   * Transient, so Java serialization leaves it out. It is also null after the no-arg constructor,
   * which is why every use checks for null first.
   */
  private transient IgnoreXPath ignoreXPath;

  public DiffRegressionDetail()
  {
  }

  public DiffRegressionDetail(WebItemReference ref, int line, String msg, String detail, String xpath,
                              Element e, XMLDiffer xmlDiffer)
  {
    super(ref, line, msg, detail);
    ignoreXPath = new IgnoreXPath(e, xpath, xmlDiffer);
  }

  /**
   * Returns false, so this detail never asks for the suppress menu.
   */
  public boolean showSuppressMenu()
  {
    return false;
  }

  public boolean addMenu(JPopupMenu menu)
  {
    // The ignore entry is added only when an IgnoreXPath exists and has a differer. It is greyed
    // out while the application is locked. The inherited menu entries are always added after it,
    // and true is returned in every case.
    if(ignoreXPath != null && ignoreXPath.hasDiffer())
    {
      JMenuItem item = new JMenuItem(ignoreXPath.getName());
      item.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          ignoreXPath.ignoreDifference(DiffRegressionDetail.this);
        }
      });
      item.setEnabled(!App.isAppLocked());
      menu.add(item);
    }
    super.addMenu(menu);
    return true;
  }

  /**
   * Delegates to the IgnoreXPath, and returns null when none exists.
   */
  public IgnoredXPath getIgnoredXPath(IgnoredXPath ip)
  {
    IgnoredXPath ret = null;
    if(ignoreXPath != null)
    {
      ret = ignoreXPath.getIgnoredXPath(ip);
    }
    return ret;
  }

  protected void showRegressionDetails()
  {
    AppLogger.showMessage(detail, -1);
  }

  public IgnoreDifference getIgnoreDifference()
  {
    return ignoreXPath;
  }

  /**
   * Only IgnoredXPath values can be confirmed. A dialog is shown for them, and true is returned
   * only when it reports user action 1.
   */
  public boolean confirm(IgnoredDiff ignoredDiff)
  {
    if(!(ignoredDiff instanceof IgnoredXPath)) {
      return false;
    }
    IgnoredXPathControl ixc = new IgnoredXPathControl(null, (IgnoredXPath)ignoredDiff, true);
    if(ixc.getUserAction() == 1) {
      return true;
    }
    return false;
  }

  /**
   * Delegates to the single shared Swing handler and returns its result unchanged.
   */
  public int handleRepeatedElements(String selectedXPath, String[] elementNameAndIndex,
                                    String[] elementAllIndices, String elementXPath)
  {
    SwingRepeatedIgnoredXPathHandler handler = SwingRepeatedIgnoredXPathHandler.getInstance();
    return handler.handleRepeatedElements(selectedXPath, elementNameAndIndex,
                                            elementAllIndices, elementXPath);
  }
}
