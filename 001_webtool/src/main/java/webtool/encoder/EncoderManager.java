package webtool.encoder;

import java.util.Vector;

/**
 * Knows the built-in ("base") encodings by name. Custom encodings come from the
 * {@link CustomEncoderOwner} of a branch.
 */
public class EncoderManager
{
  /** Name of the entry that leaves the text as it is. */
  public static final String NO_ENCODING = "None"; //$NON-NLS-1$

  /** Name of the Base64 encoding. */
  public static final String BASE64_ENCODING = "Base64"; //$NON-NLS-1$

  /** Returned by an encoder when encoding fails. */
  public static final String ENCODING_ERROR = "<encoding error>"; //$NON-NLS-1$

  /** Returned by an encoder when decoding fails. */
  public static final String DECODING_ERROR = "<decoding error>"; //$NON-NLS-1$

  private EncoderManager()
  {
  }

  /**
   * @param includeNone whether the no-encoding entry comes first
   * @return the names of the base encodings
   */
  public static Vector<String> getBaseEncodings(boolean includeNone)
  {
    Vector<String> v = new Vector<String>();
    if (includeNone) {
      v.add(NO_ENCODING);
    }
    v.add(BASE64_ENCODING);
    return v;
  }

  /**
   * @param name the name of an encoding
   * @return a new encoder for the given base encoding, or null if the name is not a base encoding
   */
  public static Encoder getBaseEncoder(String name)
  {
    if (BASE64_ENCODING.equals(name)) {
      return new Base64Encoder();
    }
    return null;
  }
}
