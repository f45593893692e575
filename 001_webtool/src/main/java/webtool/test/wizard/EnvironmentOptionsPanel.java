/*
 * Builds a wizard page where the user decides whether to create an environment (or add endpoint
 * variables to existing ones), names it, picks a variable prefix and chooses which variables to
 * generate. The constructor reads the EnvironmentOptions and URL held by the shared state, builds
 * every component in initComponents, then lays them out; createOptionsPanel adds fields that
 * initComponents created, so that order is required. The checkbox drives the enabled state of the
 * other inputs, and edits to the prefix field refresh a preview label. apply() writes the current
 * selections back into the same EnvironmentOptions object the panel was initialised from.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardPanel;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import webtool.app.WebtoolConstants;

public class EnvironmentOptionsPanel extends WizardPanel implements ChangeListener {
  private static final String STR_ENVIRONMENT_DESCRIPTION = WebtoolConstants.get("soatest.can.automatically.decompose");
  private static final String STR_CREATE_NEW_ENVIRONMENT = WebtoolConstants.get("create.a.new.environment");
  private static final String STR_ADD_ENDPOINT_VARIABLES = WebtoolConstants.get("add.endpoint.variables");
  private static final String STR_ENVIRONMENT_NAME = WebtoolConstants.get("environment.name");
  private static final String STR_VARIABLE_PREFIX = WebtoolConstants.get("variable.prefix");
  private static final String STR_ADDITIONAL_INFORMATION = WebtoolConstants.get("additional.information");
  private static final String STR_GENERATE_ENVIRONMENT_VARIABLES_FOR = WebtoolConstants.get("generate.environment.variables.for");
  private static final String STR_CLIENT_ENDPOINTS = WebtoolConstants.get("client.endpoints");
  private static final String STR_WSDL_URI_FIELDS = WebtoolConstants.get("wsdl.uri.fields");
  private static final String STR_BOTH = WebtoolConstants.get("both");

  // Not visible to the user
  private static final String NL_WSDL = "WSDL";
  /**
   * Used only to build the preview text in updateExampleLabel.
   */
  private static final String NL_UNDERSCORE = "_";

  /**
   * apply() writes into the options object this state returns, so the settings reach whatever else
   * reads this state.
   */
  private EnvironmentOptionsState state;
  private JCheckBox createEnvironmentBox;
  private JLabel nameLabel;
  private JLabel variablePrefixLabel;
  private JLabel exampleLabel;
  private JTextField environmentNameField;
  private JTextField variablePrefixField;
  private JTextArea descriptionArea;
  private JLabel buttonLabel;
  private JRadioButton endpointButton;
  private JRadioButton wsdlButton;
  private JRadioButton bothButton;

  public EnvironmentOptionsPanel(EnvironmentOptionsState state) {
    super(new GridBagLayout());
    this.state = state;

    // The default name and prefix values are based on the URL under test.
    initComponents(state.getEnvironmentOptions(), state.getURL());
    GridBagLayout bag = (GridBagLayout) getLayout();
    GridBagConstraints c = new GridBagConstraints();

    // Component one: "Create environment" checkbox
    c.insets = new Insets(5, 5, 5, 10);
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.HORIZONTAL;
    // REMAINDER ends the row after each component, so the four top-level components stack
    // vertically in a single column.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;
    bag.setConstraints(createEnvironmentBox, c);
    add(createEnvironmentBox);

    // Component two: Panel for name, prefix, example, and button group
    JPanel panel = createOptionsPanel(state.getEnvironmentOptions());
    bag.setConstraints(panel, c);
    add(panel);

    // Component three: Glue
    Component glue = Box.createVerticalGlue();
    c.fill = GridBagConstraints.VERTICAL;
    // Only the glue gets vertical weight, so it takes all spare height and pushes the description
    // area to the bottom.
    c.weighty = 1.0;
    bag.setConstraints(glue, c);
    add(glue);

    // Component four: Description area
    c.fill = GridBagConstraints.HORIZONTAL;
    // Reset so the description area keeps its preferred height instead of sharing the spare space.
    c.weighty = 0.0;
    bag.setConstraints(descriptionArea, c);
    add(descriptionArea);
  }

  private void initComponents(EnvironmentOptions options, String wsdl) {
    String defaultName = EnvironmentWizardParser.extractNameFromWsdl(wsdl);

    // The label depends on whether environments already exist, and the initial tick comes from the
    // stored options.
    createEnvironmentBox = new JCheckBox(options.hasExistingEnvironments() ? STR_ADD_ENDPOINT_VARIABLES : STR_CREATE_NEW_ENVIRONMENT,
                                         options.shouldCreateEnvironment());
    createEnvironmentBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        setEnabledComponents(createEnvironmentBox.isSelected());
      }
    });

    nameLabel = new JLabel(STR_ENVIRONMENT_NAME);
    // The same parsed name seeds both the environment name (through the compound message) and the
    // variable prefix.
    environmentNameField = new JTextField(WebtoolConstants.get("default.environment.compound", defaultName));

    variablePrefixLabel = new JLabel(STR_VARIABLE_PREFIX);
    variablePrefixField = new JTextField(defaultName);
    // All three document callbacks refresh the preview, so typing, deleting and attribute changes
    // each update it.
    variablePrefixField.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        updateExampleLabel();
      }
      public void insertUpdate(DocumentEvent e) {
        updateExampleLabel();
      }
      public void removeUpdate(DocumentEvent e) {
        updateExampleLabel();
      }
    });

    descriptionArea = new JTextArea(STR_ENVIRONMENT_DESCRIPTION);
    descriptionArea.setEditable(false);
    descriptionArea.setWrapStyleWord(true);
    descriptionArea.setLineWrap(true);
    descriptionArea.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(STR_ADDITIONAL_INFORMATION), BorderFactory
        .createEmptyBorder(5, 5, 5, 5)));
    descriptionArea.setOpaque(false);
    // Takes the default label font in plain style so the read-only text area reads like label
    // text.
    descriptionArea.setFont(new JLabel().getFont().deriveFont(Font.PLAIN));

    exampleLabel = new JLabel();
    // Must come after variablePrefixField is created, because updateExampleLabel reads it. The
    // label is then disabled and setEnabledComponents never touches it, so it always stays greyed
    // out.
    updateExampleLabel();
    exampleLabel.setEnabled(false);
    buttonLabel = new JLabel(STR_GENERATE_ENVIRONMENT_VARIABLES_FOR);

    ButtonGroup group = new ButtonGroup();

    // Exactly one button is preselected when at most one flag is set: WSDL only selects this
    // button, endpoint only selects endpointButton, both flags select bothButton, and neither flag
    // leaves the group with no selection.
    wsdlButton = new JRadioButton(STR_WSDL_URI_FIELDS, options.shouldCreateWsdlVariables() && !options.shouldCreateEndpointVariables());
    group.add(wsdlButton);

    endpointButton = new JRadioButton(STR_CLIENT_ENDPOINTS, options.shouldCreateEndpointVariables() && !options.shouldCreateWsdlVariables());
    group.add(endpointButton);

    bothButton = new JRadioButton(STR_BOTH, options.shouldCreateWsdlVariables() && options.shouldCreateEndpointVariables());
    group.add(bothButton);

    // Brings the enabled state of the inputs in line with the initial checkbox value.
    setEnabledComponents(createEnvironmentBox.isSelected());
  }

  /**
   * Shows the WSDL variable name the prefix would produce; for example " myApp " becomes
   * "MYAPP_WSDL", and an empty prefix gives just "WSDL".
   */
  private void updateExampleLabel() {
    String example = NL_WSDL;

    String prefix = variablePrefixField.getText();

    // A prefix made only of whitespace counts as empty, so no leading underscore appears.
    if (prefix != null && prefix.trim().length() > 0) {
      example = prefix.toUpperCase().trim() + NL_UNDERSCORE + example;
    }
    
    exampleLabel.setText(WebtoolConstants.get("e.g.compound", example));
    exampleLabel.repaint();
  }

  private JPanel createOptionsPanel(EnvironmentOptions options) {
    GridBagLayout bag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    JPanel panel = new JPanel(bag);

    c.insets = new Insets(5, 5, 5, 5);
    c.gridheight = 1;
    c.gridy = 0;

    // The name row appears only when no environments exist. gridy advances only in that case, so
    // every later row moves up by one otherwise.
    if (!options.hasExistingEnvironments()) {
      c.gridwidth = 1;
      c.weightx = 0.0;
      bag.setConstraints(nameLabel, c);
      panel.add(nameLabel);
      c.weightx = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridwidth = GridBagConstraints.REMAINDER;
      bag.setConstraints(environmentNameField, c);
      panel.add(environmentNameField);
      c.gridy++;
    }

    c.gridwidth = 1;
    c.weightx = 0.0;
    bag.setConstraints(variablePrefixLabel, c);
    panel.add(variablePrefixLabel);
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    bag.setConstraints(variablePrefixField, c);
    panel.add(variablePrefixField);
    c.gridy++;

    c.gridwidth = 1;
    c.weightx = 0.0;
    // The empty cell under the prefix label puts the example label in the same column as the
    // prefix field.
    Component filler = Box.createGlue();
    bag.setConstraints(filler, c);
    panel.add(filler);

    // No top inset, so the example sits right under the prefix field.
    c.insets = new Insets(0, 5, 5, 5);
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.HORIZONTAL;
    bag.setConstraints(exampleLabel, c);
    panel.add(exampleLabel);
    c.gridy++;

    // gridwidth is still REMAINDER and fill is still HORIZONTAL from the example row, so this
    // label spans the whole row.
    c.insets = new Insets(5, 5, 5, 5);
    bag.setConstraints(buttonLabel, c);
    panel.add(buttonLabel);
    c.gridy++;

    // The 30-pixel left inset indents the radio buttons beneath their label. These constraints
    // carry over to the next two buttons.
    c.insets = new Insets(0, 30, 0, 0);
    bag.setConstraints(wsdlButton, c);
    panel.add(wsdlButton);
    c.gridy++;

    bag.setConstraints(endpointButton, c);
    panel.add(endpointButton);
    c.gridy++;

    bag.setConstraints(bothButton, c);
    panel.add(bothButton);

    return panel;
  }

  public void stateChanged(ChangeEvent e) {
  }

  /**
   * Text values are trimmed before storing. The environment name is written even when its row is
   * hidden, in which case it still holds the generated default. With bothButton selected both
   * flags become true, and with no button selected both become false.
   */
  public void apply() {
    EnvironmentOptions options = state.getEnvironmentOptions();

    options.setCreateEnvironment(createEnvironmentBox.isSelected());
    options.setEnvironmentName(environmentNameField.getText().trim());
    options.setVariablePrefix(variablePrefixField.getText().trim());
    options.setCreateWsdlVariables(wsdlButton.isSelected() || bothButton.isSelected());
    options.setCreateEndpointVariables(endpointButton.isSelected() || bothButton.isSelected());
  }

  /**
   * Toggles every input tied to the checkbox. The checkbox, the example label and the description
   * area are left untouched.
   */
  private void setEnabledComponents(boolean enabled) {
    nameLabel.setEnabled(enabled);
    environmentNameField.setEnabled(enabled);
    variablePrefixLabel.setEnabled(enabled);
    variablePrefixField.setEnabled(enabled);
    buttonLabel.setEnabled(enabled);
    wsdlButton.setEnabled(enabled);
    endpointButton.setEnabled(enabled);
    bothButton.setEnabled(enabled);
  }
}
