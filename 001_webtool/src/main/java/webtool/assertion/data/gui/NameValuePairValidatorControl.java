/*
 * Shows one editable name/value field as a row of a label, the input control and a validate
 * button. Pressing the button checks the control's current text with the supplied validator and
 * reports the result in a dialog. createValue hands the edited pair to callers such as the range
 * and difference editors. If the pair yields no control, the panel stays empty, setEnabled does
 * nothing and createValue returns null.
 */
package webtool.assertion.data.gui;

import com.ellelia.util.Branch;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import webtool.assertion.AssertionConstants;
import webtool.assertion.data.validator.DataInputValidator;
import webtool.data.NameValuePair;
import webtool.data.NameValuePairControl;

public class NameValuePairValidatorControl extends JPanel 
implements Branch {

  private static final String STR_VALIDATE
  = AssertionConstants.get("validate");

  private static final String STR_VALID_INPUT
  = AssertionConstants.get("valid.input");

  private static final String STR_INVALID_INPUT
  = AssertionConstants.get("invalid.input");

  private static final String STR_INPUTTED_VALUE_IS_CORRECTLY_FORMATTED
  = AssertionConstants.get("inputted.value.is.correctly.formatted");

  private JLabel label;

  private NameValuePairControl control;

  private JButton button;

  private Branch parentBranch;

  private DataInputValidator validator;

  private String name;

  public NameValuePairValidatorControl(String name, NameValuePair value, Branch parentBranch, DataInputValidator validator) {
    super(new GridBagLayout());

    NameValuePair nvp = value;
    // A missing value is replaced by an empty pair named after the label, so a control can still
    // be created.
    if(nvp == null) {
      nvp = new NameValuePair(name, "");
    }

    // A null label falls back to the pair's own name.
    this.name = name != null ? name : nvp.getName();
    control = (NameValuePairControl) nvp.createControl(parentBranch, false, false);
    this.parentBranch = parentBranch;
    this.validator = validator;

    init();
  }

  private void init() {
    GridBagLayout bag = (GridBagLayout) getLayout();
    GridBagConstraints c = new GridBagConstraints();

    c.insets = new Insets(0, 0, 0, 0);
    c.fill = GridBagConstraints.HORIZONTAL;

    JPanel panel = new JPanel(bag);
    // The label, control and button are created only with a control, so the other methods check
    // only control for null.
    if(control != null) {
      label = new JLabel(name);
      c.weightx = 0.0;
      c.gridwidth = 1;
      bag.setConstraints(label, c);
      panel.add(label);

      // The control alone stretches (weightx 1), and the label and button keep their natural
      // widths. The button's REMAINDER then ends the row.
      c.weightx = 1.0;
      bag.setConstraints(control, c);
      panel.add(control);

      button = new JButton(STR_VALIDATE);
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          validateInputAction();
        }
      });
      c.weightx = 0.0;
      c.gridwidth = GridBagConstraints.REMAINDER;
      bag.setConstraints(button, c);
      panel.add(button);
    }        
    c.weightx = 1.0;
    bag.setConstraints(panel, c);
    add(panel);
  }

  public void setEnabled(boolean enabled) {
    // label and button are non-null whenever control is, because init creates all three together.
    if(control != null) {
      label.setEnabled(enabled);
      control.setEnabled(enabled);
      button.setEnabled(enabled);
    }
  }

  public Branch getParentBranch() {
    return parentBranch;
  }

  /**
   * Returns null when there is no control, and callers store that result in the data unchanged.
   */
  public NameValuePair createValue() {
    NameValuePair ret = null;
    if(control != null) {
      ret = control.createValue();
    }
    return ret;
  }

  /**
   * This is reached only through the button, which exists only when control is non-null.
   */
  private void validateInputAction() {
    String input = control.getFixedValue();
    if(validator.validateInput(input)) {
      JOptionPane.showMessageDialog(this, STR_INPUTTED_VALUE_IS_CORRECTLY_FORMATTED,
          STR_VALID_INPUT, JOptionPane.INFORMATION_MESSAGE);
    } else {
      // The warning message combines the rejected input with the validator's example of valid
      // input.
      JOptionPane.showMessageDialog(this,
          AssertionConstants.get("data.validation.error.msg.compound", new Object[] {input, validator.getExample()}),
          STR_INVALID_INPUT, JOptionPane.WARNING_MESSAGE);
    }
  }
}
