/*
 * Base64 encoding and decoding of strings through encoder and decoder objects created by
 * reflection from class names. Each call finds the method on those objects and invokes it
 * reflectively. Both objects are built once, in a static block shared by all instances. If
 * building them fails, they stay null, and every non-null input then yields the manager's error
 * string. Serialization carries only a byte version number.
 */
package webtool.encoder;

import com.ellelia.util.AppLogger;
import com.ellelia.util.ReflectionUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.lang.reflect.Method;

public class Base64Encoder extends Encoder {
  private static final int VERSION = 1;

  private static final String NL_SUN_MISC_BASE64_DECODER = "sun.misc.BASE64Decoder"; //$NON-NLS-1$
  private static final String NL_SUN_MISC_BASE64_ENCODER = "sun.misc.BASE64Encoder"; //$NON-NLS-1$
  private static final String NL_DECODE_BUFFER = "decodeBuffer"; //$NON-NLS-1$
  private static final String NL_ENCODE = "encode"; //$NON-NLS-1$

  /**
   * Null when the class could not be loaded or instantiated, which is why encode and decode check
   * it before each use.
   */
  private static Object _decoder;
  private static Object _encoder;

  static {
    try {
      _decoder = Class.forName(NL_SUN_MISC_BASE64_DECODER).newInstance();
      _encoder = Class.forName(NL_SUN_MISC_BASE64_ENCODER).newInstance();
    } catch (Throwable t) {
      AppLogger.logException(t);
    }
  }

  @Override
  public String encode(String s) {
    if (s == null) {
      return null;
    }
    String ret = EncoderManager.ENCODING_ERROR;
    if (_encoder != null) {
      try {
        // The method is looked up on every call rather than cached. Any Throwable from the lookup
        // or from invoke is logged, and the error string is returned.
        Method encodeMethod = 
          ReflectionUtil.getDeclaredMethod(_encoder.getClass(), NL_ENCODE, new Class[] { byte[].class });
        // getBytes uses the platform default charset, and decode rebuilds the text with that same
        // default.
        ret = (String)encodeMethod.invoke(_encoder, new Object[] { s.getBytes() });
      } catch (Throwable t) {
        AppLogger.logException(t);
      }
    }
    return ret;
  }

  @Override
  public String decode(String s) {
    if (s == null) {
      return null;
    }
    String ret = EncoderManager.DECODING_ERROR;
    if (_decoder != null) {
      try {
        Method decodeBufferMethod = 
          ReflectionUtil.getDeclaredMethod(_decoder.getClass(), NL_DECODE_BUFFER, new Class[] { String.class });
        byte[] decodedBytes = (byte[])decodeBufferMethod.invoke(_decoder, s);
        ret = new String(decodedBytes);
      } catch (Throwable t) {
        AppLogger.logException(t);
      }
    }
    return ret;
  }

  @Override
  public String toString() {
    return EncoderManager.BASE64_ENCODING;
  }
  
  protected void readExternal(SerializationInput in) throws
    UnsupportedVersion, IOException {
    // Only version 1 is accepted; any other value throws UnsupportedVersion.
    int version = in.readByteVersion();
    switch (version) {
      case VERSION:
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
  }
}
