/*
 * Builds the configuration panel for an XML assertion tool: an optional data source row above a
 * three-tab pane. The tabs hold a summary of the tool's assertions, the details view and the
 * expected XML message. Rows are stacked with the GridBag fields inherited from the superclass by
 * bumping gridy each time. Switching tabs applies pending edits from the details and message
 * panels and refreshes the summary, so it reflects what the other tabs just changed. The selected
 * tab index lives in a static field, so a new control opens on the tab last used by any instance.
 */
package webtool.xml.assertion.gui;

import com.ellelia.gui.HelpfulToolControl;
import com.ellelia.gui.ImageUtil;
import com.ellelia.swing.LazyJTabbedPane;

import java.awt.GridBagConstraints;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import webtool.xml.ExpectedXMLMessage;
import webtool.xml.XMLConstants;
import webtool.xml.assertion.XMLAssertionTool;

public class XMLAssertionToolControl extends HelpfulToolControl
{
  private static final String STR_SUMMARY = XMLConstants.get("summary"); //$NON-NLS-1$
  private static final String STR_EXPECTED_XML = XMLConstants.get("expected.xml"); //$NON-NLS-1$
  private static final String STR_CONFIGURATION = XMLConstants.get("configuration"); //$NON-NLS-1$
  
  private static final String NL_SUMMARY_ICON = "BrowserTest"; //$NON-NLS-1$
  private static final String NL_CONFIGURATION_ICON = "qos-details"; //$NON-NLS-1$
  private static final String NL_EXPECTED_XML_ICON = "XMLTransformer"; //$NON-NLS-1$

  /**
   * Shared by every instance: written in apply and read once when the tab pane is built.
   */
  private static int lastTabIndex = 0;

  private AssertionSummaryPanel summaryView;
  private AssertionDetailsView detailsView;
  private AssertionExpectedXMLPanel messagePanel;
  private LazyJTabbedPane tabbedPane;

  public XMLAssertionToolControl(XMLAssertionTool tool)
  {
    super(tool, "xmlass.htm"); //$NON-NLS-1$

    this.tool = tool;
    // The data source row stretches only horizontally, with weighty 0, so the tab pane below takes
    // all spare vertical space.
    if (isDataSourceAvailable()) {
      JPanel dataSourcePanel = getDataSourcePanel(nameField);
      c.gridy++;
      c.weightx = 1;
      c.weighty = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      bag.setConstraints(dataSourcePanel, c);
      add(dataSourcePanel);
    }

    initTabbedPane(tool);
    
    c.gridy++;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    bag.setConstraints(tabbedPane, c);
    add(tabbedPane, true);    
  }
  
  private void initTabbedPane(XMLAssertionTool tool)
  {
    tabbedPane = new LazyJTabbedPane(SwingConstants.TOP);

    summaryView = new AssertionSummaryPanel(tool.getAssertions().getVector());
    tabbedPane.addTab(STR_SUMMARY, summaryView);
    // The icon indexes 0, 1 and 2 follow the addTab order, so adding or reordering a tab means
    // updating these indexes too.
    tabbedPane.setIconAt(0, ImageUtil.getIcon(ImageUtil.getImageResource(), NL_SUMMARY_ICON));

    detailsView = new AssertionDetailsView(tool, this);
    tabbedPane.addTab(STR_CONFIGURATION, detailsView);
    tabbedPane.setIconAt(1, ImageUtil.getIcon(ImageUtil.getImageResource(), NL_CONFIGURATION_ICON));
    
    messagePanel = new AssertionExpectedXMLPanel((ExpectedXMLMessage) tool.getExpectedMessage(), tool);
    tabbedPane.addTab(STR_EXPECTED_XML, messagePanel);
    tabbedPane.setIconAt(2, ImageUtil.getIcon(ImageUtil.getImageResource(), NL_EXPECTED_XML_ICON));

    // The listener is attached before setSelectedIndex below. A saved index other than 0 can
    // therefore trigger apply and refresh while the control is still being built.
    tabbedPane.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e)
      {
        apply();
        summaryView.refresh();
      }
    });
   
    tabbedPane.setSelectedIndex(lastTabIndex);
  }

  /**
   * Pushes edits from the details and message panels after the superclass's own apply, then
   * remembers the current tab for the next control.
   */
  public void apply()
  {
    super.apply();
    detailsView.apply();
    messagePanel.apply();
    lastTabIndex = tabbedPane.getSelectedIndex();
  }

  public boolean embedInScrollPane()
  {
    return false;
  }

  /**
   * Only the tab pane and its three panels are toggled; super.setEnabled is not called.
   */
  public void setEnabled(boolean enabled)
  {
    tabbedPane.setEnabled(enabled);
    summaryView.setEnabled(enabled);
    detailsView.setEnabled(enabled);
    messagePanel.setEnabled(enabled);
  }
}
