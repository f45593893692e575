package webtool.xml.encryption;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Provides GUI to obtain bit length of DES algorithm.
 * Currently always returns 56.
 */
public class DESBitLengthControl implements BitLengthControl
{
  private static final String NL_56 = "56";

  protected JLabel label;

  {
    // The instance initializer creates the label before any constructor body runs.
    label = new JLabel(NL_56);
  }

  public DESBitLengthControl()
  {
  }

  public int getBitLength()
  {
    // Fixed at 56 to match the label text. There is no choice to validate.
    return 56;
  }

  public JComponent getComponent()
  {
    return label;
  }

  public boolean isValid()
  {
    return true;
  }

  public String getErrorMessage()
  {
    return null;
  }
}
