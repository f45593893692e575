package webtool.encoder;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Base class of the encoders a value can be passed through before it is sent: the built-in
 * encodings of {@link EncoderManager} and the user-defined {@link CustomEncoder}s. Encoders are
 * written with {@link #writeOn} and read back with {@link #readFrom}.
 */
public abstract class Encoder
{
  private static final int VERSION = 1;

  /**
   * Encodes the given text.
   * @param s the text to encode
   * @return the encoded text
   */
  public abstract String encode(String s);

  /**
   * Decodes the given text.
   * @param s the text to decode
   * @return the decoded text
   */
  public abstract String decode(String s);

  protected abstract void readExternal(SerializationInput in) throws UnsupportedVersion, IOException;

  protected abstract void writeExternal(SerializationOutput out) throws IOException;

  /**
   * Called by readFrom before readExternal, so that the encoder knows its place in the branch.
   * @param parent the parent branch, may be null
   */
  protected void setParent(Branch parent)
  {
  }

  public void writeOn(SerializationOutput out) throws IOException
  {
    out.startClass(this);
    out.writeIntVersion(VERSION);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  public static Encoder readFrom(SerializationInput in, Branch parent)
    throws IOException, ClassNotFoundException
  {
    in.startClass();
    int version = in.readIntVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    String className = in.readClassName();
    try {
      Encoder encoder = (Encoder)Class.forName(className).newInstance();
      encoder.setParent(parent);
      encoder.readExternal(in);
      in.endClass();
      return encoder;
    } catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }
  }
}
