package webtool.test.wizard;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.WizardChangeListener;
import com.ellelia.util.ReadyProvider;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import webtool.app.WebtoolConstants;
import webtool.tool.InputUsable;
import webtool.tool.InputUsableControl;

/**
 * The panel displays UDDI parameters in a test wizard.
 * 
 */
public class UDDIPanel extends JPanel implements ReadyProvider, UDDIConstants, Applyable {
  
  //
  // Constants
  //
  private static final String STR_NAME_QUERY = WebtoolConstants.get("name.query");
  private static final String STR_KEY_LOOKUP = WebtoolConstants.get("key.lookup");
  private static final String STR_XML_QUERY = WebtoolConstants.get("xml.query");

  //
  // Members
  //
  private UDDIEndpointPanel endpointPanel;
  private UDDIQueryPanel namePanel;
  private UDDIQueryPanel keyPanel;
  private InputUsableControl inputUsableControl;
  private UDDIOptionsPanel optionsPanel;
  private JTabbedPane tabPane;
  private UDDIProperties uddiProperties;

  //
  // Implementation
  //

  /** Constructs the panel. */
  public UDDIPanel(UDDIProperties uddiProperties, ToolControlDataSourceUser dataUser) {
    // Kept so apply() can write the query mode and the XML input back after the child panels
    // apply.
    this.uddiProperties = uddiProperties;

    // REMAINDER gives each child its own full-width row, so the order of add() calls is the
    // top-to-bottom order on screen.
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    this.setLayout(bag);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1;

    endpointPanel = new UDDIEndpointPanel(uddiProperties.getEndpointProperties());
    bag.setConstraints(endpointPanel, c);
    this.add(endpointPanel);

    JPanel cardPanel = getCardPanel(dataUser);
    bag.setConstraints(cardPanel, c);
    this.add(cardPanel);

    // The options panel is told whether a data source user is absent.
    optionsPanel = new UDDIOptionsPanel(uddiProperties.getOptionsProperties(), dataUser == null);
    bag.setConstraints(optionsPanel, c);
    this.add(optionsPanel);
    
    // Set proper enabled states
    this.setEnabled(true);
  }


  /**
   * Gets the panel that displays the query controls.
   *
   * @return A JPanel.
   */
  private JPanel getCardPanel(ToolControlDataSourceUser dataUser) {
    JPanel ret = null; 

    namePanel = new UDDIQueryPanel(uddiProperties.getNameProperties(), dataUser, true);
    // Without a data user only the name query is shown, with no tabs. keyPanel, tabPane and
    // inputUsableControl then stay null, and every later use must check for that.
    if (dataUser == null) {
      ret = namePanel;
    }
    else {
      tabPane = new JTabbedPane();
      tabPane.add(STR_NAME_QUERY, namePanel);
      keyPanel = new UDDIQueryPanel(uddiProperties.getKeyProperties(), dataUser, false);
      tabPane.add(STR_KEY_LOOKUP, keyPanel);
      inputUsableControl = (InputUsableControl) uddiProperties.getInputUsable().createControl();
      tabPane.add(STR_XML_QUERY, inputUsableControl);
      // The stored query mode is used directly as a tab index. The tabs must therefore be added in
      // mode order: 0 name, 1 key, 2 XML.
      tabPane.setSelectedIndex(uddiProperties.getQueryMode());
    
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(tabPane, BorderLayout.CENTER);
      ret = panel;
    }
    return ret;
  }


  /**
   * Enables the wizard panel.
   * @param enabled True to enable things, false to disable things.
   */
  public void setEnabled(boolean enabled) {
    endpointPanel.setEnabled(enabled);
    namePanel.setEnabled(enabled);
    if (keyPanel != null) {
      keyPanel.setEnabled(enabled);
    }
    if (inputUsableControl != null) {
      inputUsableControl.setEnabled(enabled);
    }
    optionsPanel.setEnabled(enabled);
    if (tabPane != null) {
      tabPane.setEnabled(enabled);
    }
  }


  /**
   * Reviews whether the panel is completed. This is an implementation of the <code>ReadyProvider</code> interface.
   * @return True if the panel is completed; false otherwise.
   */
  public boolean isReady() {
    // Whitespace alone counts as an endpoint; only null or "" fail.
    if (endpointPanel.getEndpoint() != null && !endpointPanel.getEndpoint().equals("") && isQueryReady()) {
      return true;
    }
    else {
      return false;
    }
  }
  
  private boolean isQueryReady() {
    // Any mode other than 0, including the XML tab, is judged by the key panel. Without tabs the
    // mode is always 0, so a null keyPanel is never reached.
    if (getQueryMode() == 0) {
      return namePanel.isReady();
    }
    else {
      return keyPanel.isReady();
    }
  }
  

  /**
   * Adds a listener that will listen to the UDDI panel. It can receive callbacks when something is changed.
   *
   * @param listener A <b>WizardChangeListener</b> object.
   */
  public void addChangeListener(WizardChangeListener listener) {
    endpointPanel.addChangeListener(listener);
    namePanel.addChangeListener(listener);
    if (keyPanel != null) {
      keyPanel.addChangeListener(listener);
    }
  }


  public void apply() {
    endpointPanel.apply();
    namePanel.apply();
    if (keyPanel != null) {
      keyPanel.apply();
    }
    // Without the XML tab, the stored InputUsable is kept.
    if (inputUsableControl != null) {
      uddiProperties.setInputUsable(getInputUsable());
    }
    optionsPanel.apply();
    uddiProperties.setQueryMode(getQueryMode());
  }
 

  private InputUsable getInputUsable() {
    if (inputUsableControl != null) {
      return inputUsableControl.createInputUsable();
    }
    else {
      return new InputUsable();
    }
  }
  

  /** Maps the selected tab to a query mode: 0 name, 1 key, 2 XML. */
  private int getQueryMode() {
    // Tabs are matched by title rather than position. With no tab pane the mode is always 0.
    if (tabPane != null && tabPane.getSelectedIndex() != tabPane.indexOfTab(STR_NAME_QUERY)) {
      if (tabPane.getSelectedIndex() == tabPane.indexOfTab(STR_KEY_LOOKUP)) {
        return 1;
      }
      else {
        return 2;
      }
    }
    else {
      return 0;
    }
  }
}
