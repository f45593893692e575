package webtool.xml.encryption;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Concrete class supports only 112 and 168 bit lengths for the
 * TripleDES algorithm.
 */
public class TripleDESBitLengthControl implements BitLengthControl {

  // local static properties
  private final static String NL_112 = "112";
  private final static String NL_168 = "168";

  // local instance properties
  protected JComboBox box;

  /** Constructor.  */
  public TripleDESBitLengthControl() {
    Vector choices = new Vector();
    choices.add(new String(NL_112));
    choices.add(new String(NL_168));

    box = new JComboBox(choices);
  }

  /**
   * Gets the bit length for the encryption panel.
   *
   * @return The length of the encryption keys (in number of bits)
   */
  @Override
  public int getBitLength() {
    int length = 0;

    // we can safely pass-in to an integer because we're forcing
    // the values to be one of the choices in the GUI control

    try {
      length = Integer.parseInt(box.getSelectedItem().toString());
    } catch (NumberFormatException nfExc) {}

    return length;
  }

  /** The GUI component representing the object. */
  @Override
  public JComponent getComponent() {
    return box;
  }

  /**
   * Indicates whether the object's fields are each valid (true)
   * or not valid (false).
   */
  @Override
  public boolean isValid() {
    return true;
  }

  /**
   * Reveal what the problem with this object's fields may be.
   * Returns <code>null</code> if <code>isValid()</code> is <code>true</code>,
   * otherwise, a string will be provided revealing what needs to be changed
   * in order for <code>isValid()</code> to be <code>true</code>.
   */
  @Override
  public String getErrorMessage() {
    return null;
  }
}
