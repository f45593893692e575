package webtool.xml.encryption;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Provides GUI to obtain bit length of AES algorithm.
 * Returns the length selected in the combo box.
 */
public class AESBitLengthControl implements BitLengthControl
{
  private static final String NL_128 = "128";

  private static final String NL_192 = "192";

  private static final String NL_256 = "256";

  protected JComboBox box;

  /** Creates a new instance of AESBitLengthControl */
  public AESBitLengthControl()
  {
    Vector<String> choices = new Vector<String>();
    choices.add(new String(NL_128));
    choices.add(new String(NL_192));
    choices.add(new String(NL_256));
    // A combo box built from a non-empty list starts with its first entry, 128, selected.
    box = new JComboBox(choices);
  }

  public int getBitLength()
  {
    int length = 0;
    try {
      // Every choice is a fixed numeric string, so parsing succeeds. 0 is returned only if it does
      // not.
      length = Integer.parseInt(box.getSelectedItem().toString());
    }
    catch (NumberFormatException nfe) {
    }
    return length;
  }

  public JComponent getComponent()
  {
    return box;
  }

  public boolean isValid()
  {
    // The choices are fixed, so there is nothing to reject.
    return true;
  }

  public String getErrorMessage()
  {
    return null;
  }
}
