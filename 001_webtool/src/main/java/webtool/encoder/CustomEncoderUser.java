package webtool.encoder;

/**
 * Implemented by objects that refer to a {@link CustomEncoder} by name.
 */
public interface CustomEncoderUser
{
  /**
   * Called when the CustomEncoder named <code>oldName</code> is renamed to <code>newName</code>.
   */
  void customEncoderNameChanged(String oldName, String newName);

  /**
   * @param name the name of a CustomEncoder
   * @return true if the CustomEncoder with the given name is used
   */
  boolean usesCustomEncoder(String name);
}
