/*
 * Builds a Swing panel for editing a NameValuePair, laid out with a GridBagLayout: an optional
 * name label and text field, an optional value label, an optional name-as-label, then a
 * parameterized value control. An encoding label and combo box follow only when the pair's
 * MultiValue is an EncodedMultiValue and a NameValuePairCreator is found in the given branch. The
 * constructor finds the data-source user and the creator through BranchUtil, and it must build the
 * encoding box before it creates the value control, which receives the box. createValue turns the
 * edited name and value into a new pair, and the validation methods inspect the fixed value only
 * while selected index -1 is active.
 */
package webtool.data;

import com.ellelia.data.DataSourceChangedListener;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URI;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import webtool.encoder.EncoderManager;

public class NameValuePairControl extends JPanel implements DataSourceChangedListener {

  private static final String STR_NAME = DataConstants.get("name2");
  private static final String STR_VALUE = DataConstants.get("value");
  private static final String STR_ENCODING = DataConstants.get("encoding2");
  private static final String STR_PLEASE_CHECK_INPUTS = DataConstants.get("please.check.your.inputs");
  private static final String STR_INALID_INPUT_FOR_LOCALPART = DataConstants.get("invalid.input.for.localpart");
  private static final String NL_NAMESPACE = "Namespace";

  private JLabel nameLabel;
  private JLabel valueLabel;
  private JLabel nameAsLabel;
  private JTextField nameField;

  /** when null, no encoding controls are added */
  protected JComboBox encodingBox = null;

  protected NameValuePair pair;

  protected ParameterizedValueControl control;

  protected NameValuePairCreator creator;

  /**
   * Read only by isValidNamespace: when false, an empty fixed value fails validation while the
   * fixed option is selected.
   */
  private boolean allowEmpty = true;

  public NameValuePairControl(final NameValuePair pair, final Branch creatorAndUser,
                              final boolean showName, final boolean showLabel) {
    this(pair, creatorAndUser, showName, showLabel, false);
  }

  public NameValuePairControl(final NameValuePair pair, final Branch creatorAndUser,
                              final boolean showName, final boolean showLabel, final boolean showNameAsLabel) {

    super(new GridBagLayout());

    this.pair = pair;
    // One constraints object is reused for every component, so each block resets the fields it
    // relies on before calling setConstraints.
    GridBagLayout bag = (GridBagLayout) this.getLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(2, 2, 2, 2);

    // Show name (label) if desired
    if (showName) {
      nameLabel = new JLabel(NameValuePairControl.STR_NAME);
      bag.setConstraints(nameLabel, c);
      add(nameLabel);
      nameField = new JTextField(pair.getName(), 35);
      c.weightx = 1.0;
      // REMAINDER ends the row, so the next component starts on a new line.
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.insets = new Insets(2, 4, 2, 4);
      bag.setConstraints(nameField, c);
      add(nameField);
    }

    // Show label if desired
    if (showLabel) {
      valueLabel = new JLabel(NameValuePairControl.STR_VALUE);
      c.weightx = 0.0;
      c.gridwidth = 1;
      c.insets = new Insets(2, 2, 2, 2);
      bag.setConstraints(valueLabel, c);
      add(valueLabel);
    }

    // Show name as part of control if desired
    if (showNameAsLabel) {
      // Insets are not reset here, so this label keeps whatever insets the earlier block last set.
      nameAsLabel = new JLabel(pair.getName());
      c.weightx = 0.0;
      c.gridwidth = 1;
      bag.setConstraints(nameAsLabel, c);
      add(nameAsLabel);
    }

    // From here the value control takes the rest of the row and absorbs extra horizontal space.
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;

    // Create the parameter value control
    // first, check for a valid user
    Branch userBranch = BranchUtil.getBranch(creatorAndUser, ToolControlDataSourceUser.class);
    // Stays null when no ToolControlDataSourceUser is found in the branch, and null is then passed
    // to the value control.
    List<String> columnNames = null;
    if (userBranch instanceof ToolControlDataSourceUser) {
      columnNames = ((ToolControlDataSourceUser) userBranch).getColumnNames();
    }

    // The creator stays null if none is found. That suppresses the encoding controls, and
    // createValue then builds a plain NameValuePair.
    userBranch = BranchUtil.getBranch(creatorAndUser, NameValuePairCreator.class);
    if (userBranch instanceof NameValuePairCreator) {
      creator = (NameValuePairCreator) userBranch;
    }

    MultiValue multiValue = pair.getMultiValue();

    boolean encodingEnabled = multiValue instanceof EncodedMultiValue;

    if (creator != null && encodingEnabled) {
      // The combo lists base encodings first and any custom encodings after them.
      Vector base = EncoderManager.getBaseEncodings(true);

      List<String> custom = ((EncodedMultiValue) pair.getMultiValue()).getCustomEncodings();
      Vector<String> v = new Vector<String>();
      v.addAll(base);
      if (custom != null) {
        v.addAll(custom);
      }
      encodingBox = new JComboBox<String>(v);

      String enc = ((EncodedMultiValue) pair.getMultiValue()).getEncoding();
      // A null encoding is shown as NO_ENCODING so the box always has a selection.
      if (enc == null) {
        enc = EncoderManager.NO_ENCODING;
      }
      encodingBox.setSelectedItem(enc);
    }

    // Must follow the encoding box setup, because the box, or null, is handed to the value
    // control.
    control = createParameterizedValueControl(multiValue, columnNames, encodingEnabled);

    bag.setConstraints(control, c);
    add(control);

    // If there is a creator, then we may need to have a more elaborate set of controls
    if (creator != null && encodingEnabled) {
      // Setup encoding controls
      JLabel encLabel = new JLabel(NameValuePairControl.STR_ENCODING);
      c.weightx = 0.0;
      c.gridwidth = 1;
      c.insets = new Insets(2, 2, 2, 2);
      bag.setConstraints(encLabel, c);
      add(encLabel);

      // encodingEnabled is already required by the enclosing check, so the box is added whenever
      // the encoding label is.
      if (encodingEnabled) {
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(2, 4, 2, 4);
        bag.setConstraints(encodingBox, c);
        add(encodingBox);
      }
    }
  }

  /**
   * Set if this NameValuePair can have an empty string as a valid value.
   * Default is <code>true</code>.
   *
   * @param b
   *          If <code>true</code> an empty String can be used as a value.
   */
  public void setAllowEmpty(final boolean b) {
    this.allowEmpty = b;
  }

  /**
   * Set the enabled state of this GUI element.
   *
   * @param flag <code>true</code> to enable the GUI elements or
   *        <code>false</code> to disable the GUI elements.
   */
  @Override
  public void setEnabled(final boolean flag) {
    super.setEnabled(flag);
    if (nameLabel != null) {
      nameLabel.setEnabled(flag);
    }
    if (valueLabel != null) {
      valueLabel.setEnabled(flag);
    }
    if (nameAsLabel != null) {
      nameAsLabel.setEnabled(flag);
    }
    if (nameField != null) {
      nameField.setEnabled(flag);
    }
    // Unlike the optional labels and field, which stay null when their flags were false, control
    // is always set by the constructor.
    control.setEnabled(flag);
  }

  /**
   * Create a new NameValuePair based off the current selected name and value.
   *
   * @return A new NameValuePair based off the current selected name and value.
   */
  public NameValuePair createValue() {
    // Uses the trimmed field text when the name field was shown, for example "  id " becomes "id";
    // otherwise it keeps the pair's current name.
    String nvpName = nameField != null ? nameField.getText().trim() : pair.getName();
    return NameValuePair.createNameValuePair(creator, nvpName, control.createValue());
  }

  public boolean isValidLocalPart() {
    boolean retVal = true;
    // Only the fixed-value selection (-1) is checked. A blank value or one starting with a digit,
    // such as "1abc", shows an error dialog and returns false; "abc1" passes.
    if (control.getSelectedIndex() == -1) {
      String val = control.getFixedValue();
      if ((val.trim().length() == 0) || (Character.isDigit(val.charAt(0)))) {
        retVal = false;

        JOptionPane.showMessageDialog(this, NameValuePairControl.STR_INALID_INPUT_FOR_LOCALPART,
                                      NameValuePairControl.STR_PLEASE_CHECK_INPUTS, JOptionPane.ERROR_MESSAGE);
      }
    }
    return retVal;
  }

  public boolean isValidNamespace() {
    boolean retVal = true;
    if (control.getSelectedIndex() == -1) {
      try {
        // The URI constructor throws on malformed text, which triggers the error dialog.
        new URI(control.getFixedValue());
      } catch (Exception e) {
        JOptionPane.showMessageDialog(this,
                                      DataConstants.get("malformed.uri.compound",
                                                        new String[] { NameValuePairControl.NL_NAMESPACE }),
                                      NameValuePairControl.STR_PLEASE_CHECK_INPUTS, JOptionPane.ERROR_MESSAGE);
        retVal = false;
      }
    }
    // An empty string parses as a URI, so emptiness is decided here: with allowEmpty false, index
    // -1 and "" the result is false without any dialog.
    return retVal && (allowEmpty || control.getSelectedIndex() != -1 || control.getFixedValue().length() > 0);
  }

  public String getFixedValue() {
    return control.getFixedValue();
  }

  public boolean isFixedSelected() {
    return (control.getSelectedIndex() == -1) ? true : false;
  }

  @Override
  public void updateColumnNames(final ToolControlDataSourceUser user) {
    // Passes data-source column updates straight to the value control.
    control.updateColumnNames(user);
  }

  /**
   * Subclasses can override this hook. The default reads the encodingBox and creator fields, so it
   * relies on the constructor having set them first.
   */
  protected ParameterizedValueControl createParameterizedValueControl(final MultiValue multiValue,
                                                                      final List<String> columnNames,
                                                                      final boolean encodingEnabled) {
    return new EncodedParameterizedValueControl(encodingBox, encodingEnabled, multiValue, columnNames, creator);
  }

}
