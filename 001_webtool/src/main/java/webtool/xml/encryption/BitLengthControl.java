package webtool.xml.encryption;

import javax.swing.JComponent;

/**
 * Used by algorithms with a variable key length.
 * Allows GUI to obtain key length.
 */
public interface BitLengthControl
{
  /**
   * Get the bit length
   * @return the bit length
   */
  public int getBitLength();

  /**
   * Get the component GUI to allow the user to enter the bit length
   * @return The compnent used to obtain the bit length.
   */
  public JComponent getComponent();

  /**
   * Whether the entered length is acceptable. The implementations here always return true.
   */
  public boolean isValid();

  /**
   * Message describing an invalid length. It is null when the length is valid.
   */
  public String getErrorMessage();
}
