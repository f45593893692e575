/*
 * Extends the inherited starter view with an extra tab listing the application a WebtoolStarter
 * reports. addTabs places this tab first and then lets the superclass add its own tabs. The tab is
 * a read-only two-column name and value table with rows for application name, version and build
 * date.
 */
package webtool.starter.view;

import com.ellelia.starter.Starter;
import com.ellelia.starter.view.StarterView;
import com.ellelia.swing.UneditableTableModel;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import webtool.app.WebtoolConstants;
import webtool.starter.WebtoolStarter;

/** WebtoolStarterView is the view for a WebtoolStarter. */
public class WebtoolStarterView extends StarterView {
  private static final String STR_APPLICATION_ATTRIBUTES = WebtoolConstants.get("application.attributes");
  private static final String STR_NAME = WebtoolConstants.get("name2");
  private static final String STR_VALUE = WebtoolConstants.get("value");
  private static final String STR_APPLICATION = WebtoolConstants.get("application");
  private static final String STR_VERSION = WebtoolConstants.get("version4");
  private static final String STR_BUILD_DATE = WebtoolConstants.get("build.date2");

  public WebtoolStarterView(Starter starter, Vector filesToSync) {
    super(starter, filesToSync);
  }

  /**
   * Adding this tab before calling super.addTabs makes the application attributes the first tab.
   */
  protected void addTabs() {
    tabs.addTab(STR_APPLICATION_ATTRIBUTES, getAttributesTab());
    super.addTabs();

    // The preferred size is set after all tabs exist, and it sets the initial size of the whole
    // tab pane to 400 by 400.
    tabs.setPreferredSize(new Dimension(400, 400));
  }

  /**
   * Returns a table with the Webtool application name, version and build date
   * that this Starter is running.
   */
  protected JComponent getAttributesTab() {
    // The view assumes its starter is a WebtoolStarter, and the cast throws ClassCastException for
    // any other Starter.
    WebtoolStarter webtoolStarter = (WebtoolStarter) starter;
    UneditableTableModel appParamsTm = new UneditableTableModel(new String[] { STR_NAME, STR_VALUE }, 0);
    JTable appParamsT = new JTable(appParamsTm);
    // Column reordering is disabled so the name column always stays to the left of its value.
    appParamsT.getTableHeader().setReorderingAllowed(false);

    /** add application attributes **/
    appParamsTm.addRow(new Object[] { STR_APPLICATION, webtoolStarter.getAppName() });
    // Rows appear in insertion order: application, then version, then build date.
    appParamsTm.addRow(new Object[] { STR_VERSION, webtoolStarter.getVersion() });
    appParamsTm.addRow(new Object[] { STR_BUILD_DATE, webtoolStarter.getBuildDate() });

    return new JScrollPane(appParamsT);
  }
}
