/*
 * Builds a wizard page where the user picks a starting URL, which kinds of tests to generate, and,
 * on Windows, whether Internet Explorer or Firefox records, plus the Firefox executable path. The
 * constructor copies values from an AjaxTestConfiguration into Swing controls and then stacks them
 * in titled groups. Edits to the URL text and panelShown re-check isReady, which needs non-empty
 * URL text, and enable or disable the wizard's Next and Finish buttons together. apply writes the
 * controls back into the same configuration object that getConfigs returns.
 */
package webtool.gui.welcome;

import com.ellelia.file.FileUtil;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.DescriptiveWizardControl;
import com.ellelia.gui.DescriptiveWizardPanel;
import com.ellelia.gui.wizard.ReadyProvidingContainer;
import com.ellelia.gui.wizard.SwingWizardContainer;
import com.ellelia.help.WebBrowser;
import com.ellelia.net.URLUtil;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BrowserType;
import com.ellelia.util.Util;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

import webtool.app.WebtoolConstants;
import webtool.tool.gui.ExecutableFileChooserPanel;

public class AjaxTestCreationOptionsPanel
  extends DescriptiveWizardPanel
  implements Applyable, SwingWizardContainer, ReadyProvidingContainer
{
  private static final String STR_FUNCTIONAL_TEST_DESCRIPTION = WebtoolConstants.get("functional.test.description");
  private static final String STR_GENERATE_REQ_RESP_TESTS = WebtoolConstants.get("generate.asynchronous.request.tests");
  private static final String STR_GENERATE_FUNCTIONAL_TESTS = WebtoolConstants.get("generate.functional.tests");
  private static final String STR_GENERATION_OPTIONS = WebtoolConstants.get("generation.options");
  private static final String STR_AYSNC_REQ_TEST_DESCRIPTION = WebtoolConstants.get("asynchronous.request.test.description");
  private static final String STR_SELECT_TEST_OPTIONS = WebtoolConstants.get("select.test.suite.generation.options");
  private static final String STR_START_RECORDING_FROM = WebtoolConstants.get("start.recording.from");
  private static final String STR_TEST_TYPE = WebtoolConstants.get("test.type");
  private static final String STR_FIREFOX_PATH = WebtoolConstants.get("firefox.executable.path");
  private static final String STR_BROWSE_TO_FIREFOX_EXECUTABLE = WebtoolConstants.get("browse.to.firefox.executable");
  private static final String STR_FIREFOX = WebtoolConstants.get("firefox");
  private static final String STR_INTERNET_EXPLORER = WebtoolConstants.get("internet.explorer");
  private static final String STR_AUTO_GENERATE_RESPONSE_STUB = WebtoolConstants.get("auto.generate.response.stubs");
  
  private JCheckBox generateReqRespTests;
  private JCheckBox generateDOMTests;
  private JCheckBox generateSecurityTests;
  private JRadioButton useIEButton;
  private JRadioButton useFFButton;
  private JComboBox baseURLs;
  private JCheckBox autoGenerateStub;
  private ExecutableFileChooserPanel ffExPanel;
  /**
   * The configuration given to the constructor; it is read once to seed the controls and written
   * again by each apply call.
   */
  private AjaxTestConfiguration config;

  public AjaxTestCreationOptionsPanel(DescriptiveWizardControl panels, AjaxTestConfiguration config)
  {
    super(panels);
    this.config = config;
    // Layout adds the fields, so they must be created first.
    initComponents(config);
    layoutComponents();
  }

  private void initComponents(AjaxTestConfiguration config)
  {
    generateReqRespTests = new JCheckBox(STR_GENERATE_REQ_RESP_TESTS, 
        config.getGenerateReqRespTests());
    generateDOMTests = new JCheckBox(STR_GENERATE_FUNCTIONAL_TESTS, 
        config.getGenerateDOMTests());
    
    // The browser choice is offered only on Windows; elsewhere both radio buttons stay null and
    // apply always records with Firefox.
    if (FileUtil.usingWindows())
    {
      // Any stored browser other than IE selects the Firefox button.
      boolean recordWithIE = config.getRecordWithBrowser() == BrowserType.IE;
      useIEButton = new JRadioButton(WebtoolConstants.get("record.with.compound", 
          new String[] { STR_INTERNET_EXPLORER }), recordWithIE);
      
      // This listener and the Firefox one set the same state from opposite sides: the executable
      // chooser is usable only while Firefox is the recording browser.
      useIEButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          ffExPanel.setEnabled(!useIEButton.isSelected());
        }
      });
      useFFButton = new JRadioButton(WebtoolConstants.get("record.with.compound", 
          new String[] { STR_FIREFOX }), !recordWithIE);
      
      useFFButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          ffExPanel.setEnabled(useFFButton.isSelected());
        }
      });
    }
    // Editable, so a URL that is not in the stored list can be typed in.
    baseURLs = new JComboBox(config.getStartingUrls());
    baseURLs.setEditable(true);
    
    // Registered only after baseURLs exists, because addDocumentChangeListener does nothing while
    // it is null. Each insert, remove or change in the URL text re-runs isReady; getWizard can be
    // null before the panel is attached, so the buttons are left alone then.
    addDocumentChangeListener(new DocumentChangeListener(null)
    {
      public void changedUpdate(DocumentEvent e)
      {
        if (getWizard() != null)
        {
          getWizard().setEnabledNextButton(isReady());
          getWizard().setEnabledFinishButton(isReady());
        }
      }
      
      public void insertUpdate(DocumentEvent e)
      {
        if (getWizard() != null)
        {
          getWizard().setEnabledNextButton(isReady());
          getWizard().setEnabledFinishButton(isReady());
        }
      }
      
      public void removeUpdate(DocumentEvent e)
      {
        if (getWizard() != null)
        {
         getWizard().setEnabledNextButton(isReady());
         getWizard().setEnabledFinishButton(isReady());
        }
      }
    });
    // Gives the URL editor a clipboard menu when its editor is a text component.
    Component component = this.baseURLs.getEditor().getEditorComponent();
    if ((component instanceof JTextComponent)) {
      ClipboardUtil.addMenu((JTextComponent)component);
    }
    // With no stored executable, the Firefox path from WebBrowser becomes both the default and the
    // only list entry.
    String defaultChoice = config.getBrowserExecutable();
    if (defaultChoice == null) {
      defaultChoice = WebBrowser.getFirefoxPath();
    }
    Vector<String> executables = new Vector<String>();
    executables.add(defaultChoice);
    ffExPanel = new ExecutableFileChooserPanel(defaultChoice, executables, false, false);
    ffExPanel.setBorder(new TitledBorder(STR_FIREFOX_PATH));
    ffExPanel.setTitle(STR_BROWSE_TO_FIREFOX_EXECUTABLE);
    // The short-circuit never reads useFFButton off Windows, where it is null, so the chooser is
    // always enabled there. On Windows this needs the radio buttons created above.
    ffExPanel.setEnabled((!FileUtil.usingWindows()) || (useFFButton.isSelected()));
    
    autoGenerateStub = new JCheckBox(STR_AUTO_GENERATE_RESPONSE_STUB, 
        config.getAutoGenerateStub());

    // Stub generation depends on functional tests: unticking or disabling that box disables the
    // stub box and clears its tick as well.
    generateDOMTests.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        autoGenerateStub.setEnabled(generateDOMTests.isEnabled() && generateDOMTests.isSelected());
        if (!generateDOMTests.isEnabled() || !generateDOMTests.isSelected()) {
          autoGenerateStub.setSelected(false);
        }
      }});
    // Sets the starting state, e.g. a configuration with functional tests off and stubs on shows a
    // disabled but ticked stub box, and getAutoGenerateStub still returns false.
    autoGenerateStub.setEnabled(generateDOMTests.isEnabled() && generateDOMTests.isSelected());
  }

  private void layoutComponents()
  {
    setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    
    constraints.gridx = 0;
    constraints.gridy = 0;
    // 2 is GridBagConstraints.HORIZONTAL; with weightx 1.0 each group stretches across the full
    // width.
    constraints.fill = 2;
    constraints.insets = new Insets(0, 10, 0, 10);
    constraints.weightx = 1.0D;
    JPanel temp = new JPanel(new GridLayout(1, 2));
    temp.setBorder(new TitledBorder(STR_START_RECORDING_FROM));
    temp.add(this.baseURLs);
    add(temp, constraints);

    // Each group goes one row below the previous one in the single column.
    constraints.gridy += 1;
    temp = new JPanel(new GridBagLayout());
    constraints.insets = new Insets(15, 10, 0, 10);
    GridBagConstraints innerConstraints = new GridBagConstraints();
    innerConstraints.gridx = 0;
    innerConstraints.gridy = 0;
    innerConstraints.fill = 2;
    innerConstraints.insets = new Insets(0, 0, 0, 0);
    innerConstraints.weightx = 1.0D;
    temp.setBorder(new TitledBorder(STR_TEST_TYPE));
    temp.add(this.generateDOMTests, innerConstraints);
    innerConstraints.gridy += 1;
    // The left inset of 20 indents the stub box under the functional-test box it depends on.
    innerConstraints.insets = new Insets(0, 20, 0, 0);
    temp.add(this.autoGenerateStub, innerConstraints);
    temp.add(this.generateReqRespTests, innerConstraints);
    innerConstraints.gridy += 1;
    innerConstraints.insets = new Insets(0, 0, 0, 0);
    temp.add(this.generateReqRespTests, innerConstraints);
    // The security row is added only when that check box exists.
    if (generateSecurityTests != null) {
      innerConstraints.gridy += 1;
      innerConstraints.insets = new Insets(0, 0, 0, 0);
      temp.add(this.generateSecurityTests, innerConstraints);
    }
    add(temp, constraints);

    // The ButtonGroup keeps exactly one of the two recording buttons selected.
    if (FileUtil.usingWindows()) {
      constraints.gridy += 1;
      temp = new JPanel(new GridLayout(1, 2));
      temp.setBorder(new TitledBorder(WebtoolConstants.get("record.with")));
      ButtonGroup group = new ButtonGroup();
      group.add(this.useIEButton);
      temp.add(this.useIEButton);
      group.add(this.useFFButton);
      temp.add(this.useFFButton);
      add(temp, constraints);
    }
    constraints.gridy += 1;
    add(this.ffExPanel, constraints);
  }

  public String getStartingURL()
  {
    // Blank or whitespace-only input becomes null here; other text is trimmed and passed to
    // URLUtil to get a protocol.
    String url = (String)this.baseURLs.getSelectedItem();
    url = getComboBoxValue(url);
    return URLUtil.addProtocolIfNecessary(url);
  }

  public String getRecordingExecutable()
  {
    return getComboBoxValue(this.ffExPanel.getSelectedItem());
  }

  /**
   * Trims and maps empty to null, e.g. "  " gives null and " a " gives "a".
   */
  private String getComboBoxValue(String selectedItem)
  {
    if (selectedItem != null)
    {
      selectedItem = selectedItem.trim();
      return selectedItem.length() > 0 ? selectedItem : null;
    }
    return null;
  }

  public String getPanelName()
  {
    return STR_GENERATION_OPTIONS;
  }

  public String getDescriptionHeader()
  {
    // The header reuses the panel name.
    return getPanelName();
  }

  public void panelShown()
  {
    if (getWizard() != null)
    {
      getWizard().setEnabledNextButton(isReady());
      getWizard().setEnabledFinishButton(isReady());
    }
  }

  /**
   * A general prompt first, then the asynchronous request and functional test descriptions.
   */
  public String[] getDescriptionText()
  {
    return new String[] { STR_SELECT_TEST_OPTIONS, STR_AYSNC_REQ_TEST_DESCRIPTION, 
        STR_FUNCTIONAL_TEST_DESCRIPTION };
  }

  public boolean getGenerateReqRespTests()
  {
    return generateReqRespTests.isSelected();
  }

  public boolean getGenerateDOMTests()
  {
    return generateDOMTests.isSelected();
  }
  
  public boolean getGenerateSecurityTests() {
    if (generateSecurityTests != null) 
      return generateSecurityTests.isSelected();
    return false;
  }

  /**
   * True only when the box is both enabled and ticked, the same value that apply stores.
   */
  public boolean getAutoGenerateStub() {
    if (autoGenerateStub != null) 
      if (autoGenerateStub.isEnabled() && autoGenerateStub.isSelected())
        return true;
    return false;
  }
  
  public boolean getRecordWithIE()
  {
    // False off Windows, where there is no IE button.
    return useIEButton != null ? useIEButton.isSelected() : false;
  }

  public void apply() {
    config.setGenerateDOMTests(generateDOMTests.isSelected());
    config.setGenerateReqRespTests(generateReqRespTests.isSelected());
    config.setGenerateSecurityTests(generateSecurityTests != null ? 
        generateSecurityTests.isSelected() : false);
    // Off Windows the short-circuit picks Firefox without reading the null button.
    boolean recordWithIE = (FileUtil.usingWindows()) && (useIEButton.isSelected());
    BrowserType type = recordWithIE ? BrowserType.IE : BrowserType.FIREFOX;
    config.setRecordWithBrowser(type);
    String startURL = getStartingURL();
    // A missing URL is stored as an empty string, not null.
    config.setStartURL(startURL == null ? "" : startURL);
    // The first entry in the chooser's list is stored, not necessarily the selected one; an empty
    // list stores null.
    Vector<String> executables = this.ffExPanel.getAllItems();
    String browserExecutable = !executables.isEmpty() ? (String)executables.firstElement() : null;
    config.setBrowserExecutable(browserExecutable);
    config.setAutoGenerateStub(autoGenerateStub.isEnabled() && autoGenerateStub.isSelected());
  }
  
  public void addDocumentChangeListener(DocumentChangeListener listener) {
    if (baseURLs != null)
    {
      ComboBoxEditor editor = baseURLs.getEditor();
      Component c = editor.getEditorComponent();
      // Only a JTextField editor gets the listener; any other editor is logged and left unwatched,
      // so only panelShown then updates the buttons.
      if ((c instanceof JTextField)) {
        ((JTextField)c).getDocument().addDocumentListener(listener);
      } else {
        AppLogger.firewall(Util.debugString(c));
      }
    }
  }
  
  public boolean isReady()
  {
    // Reads the editor's current text rather than the selected item, so typing that has not yet
    // been committed already counts; any non-empty string makes the panel ready.
    ComboBoxEditor editor = baseURLs.getEditor();
    String url = (String)editor.getItem();
    if ((url != null) && (url.length() > 0)) {
      return true;
    }
    return false;
  }
  
  public AjaxTestConfiguration getConfigs()
  {
    return config;
  }
  
  public Component getComponent()
  {
    // The wizard shows the panel itself as its Swing component.
    return this;
  }
}
