package webtool.data;

import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * A parameterized value control that can create values carrying an encoding.
 *
 */
public class EncodedParameterizedValueControl extends ParameterizedValueControl
{
  /**
   * Create an encoded parameterized value control
   * @param combo indicated which encoding is selected currently
   * @param isEncoded indicate if the control is encoded
   * @param value indicated which value is selected currently
   * @param columnNames all available column names
   * @param creator provide new {@link NameValuePair} in the control
   */
  public EncodedParameterizedValueControl(JComboBox combo,
                                          boolean isEncoded,
                                          MultiValue value,
                                          List<String> columnNames,
                                          final NameValuePairCreator creator)
  {
    // These fields are set only after the superclass constructor returns, so an override it calls
    // sees encodingBox as null and isEncoded as false.
    super(value, columnNames, creator);
    encodingBox = combo;
    this.isEncoded = isEncoded;
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    if (encodingBox != null)
    {
      // The encoding combo is enabled and disabled together with the rest of the control.
      encodingBox.setEnabled(enabled);
    }
  }

  protected MultiValue createValue(TestValue fixed,
                                   ParameterizedTestValue param,
                                   Vector v,
                                   int index)
  {
    // Non-encoded controls make a plain MultiValue and ignore the encoding combo.
    if (isEncoded)
    {
      String encoding = null;
      if (encodingBox != null)
      {
        // The encoding is read when the value is created. With no combo it stays null, which
        // EncodedMultiValue treats as no encoding.
        encoding = (String)encodingBox.getSelectedItem();
      }
      return new EncodedMultiValue(fixed, param, v, index, encoding);
    }
    return new MultiValue(fixed, param, v, index);
  }

  /** the combo box of encoding */
  private JComboBox encodingBox;
  
  /**
   * whether this control creates a value that supports encoding.
   */
  private boolean isEncoded;
}
