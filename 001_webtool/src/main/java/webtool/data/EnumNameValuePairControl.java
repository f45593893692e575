package webtool.data;

import com.ellelia.util.Branch;

import java.util.Vector;

import javax.swing.JComboBox;

/**
 * This class allows tool parameters to be edited via string enumeration.
 *
 */
public class EnumNameValuePairControl extends NameValuePairControl
{
  /**
   * Initializes a new instance of the EnumNameValuePairControl class with a tool parameter and its labels.
   *
   * @param	pair	the NameValuePair containing the value
   * @param   parent	the parent branch's ContatinerUser, if any
   * @param	includeName	whether to include the tag for the name
   * @param	includeLabel	whether to include the tag for the label
   *
   */
  public EnumNameValuePairControl(NameValuePair pair,
                                  Branch parent, boolean includeName, boolean includeLabel)
  {
    super(pair, parent, includeName, includeLabel);
  }

  public EnumNameValuePairControl(NameValuePair pair, Branch parent,
                                  boolean includeName, boolean includeLabel,
                                  boolean nameAsLabel)
  {
    super(pair, parent, includeName, includeLabel, nameAsLabel);
  }

  /**
   * Creates and returns a new EnumNameValuePair object with all of the editted values.
   *
   * @return	a new pair
   */
  public EnumNameValuePair createEnumValue()
  {
    NameValuePair pair = createValue();

    // The edited plain pair is wrapped as an EnumNameValuePair.
    return new EnumNameValuePair(pair);
  }

  public JComboBox getValueControl()
  {
    JComboBox box = null;
    if (control != null)
    {
      // The cast assumes the text option control is a JComboBox.
      box = (JComboBox)control.getTextOptionControl();
    }
    return box;
  }

  protected ParameterizedValueControl createParameterizedValueControl(MultiValue value,
                                                                      Vector columnNames,
                                                                      boolean isEncoded)
  {
    // The free-text fixed control is replaced by a combo listing the pair's items, while the
    // encoding combo and creator are passed through unchanged.
    return new EncodedParameterizedValueControl(encodingBox, isEncoded, value, columnNames, creator) {
      protected TextOption createTextOption(boolean isPassword, boolean createTextArea)
      {
        // The cast assumes the edited pair is an EnumNameValuePair; any other pair type throws
        // ClassCastException.
        Vector items = ((EnumNameValuePair)EnumNameValuePairControl.this.pair).getItems();
        return new TextEnumOption(DualControlOption.STR_FIXED, items);
      }
    };
  }
}
