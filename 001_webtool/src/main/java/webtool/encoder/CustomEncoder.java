/*
 * Holds a named encoder whose encode and decode steps are two user methods, each run with the text
 * as its single argument. Failures are logged and turned into the error markers of EncoderManager
 * rather than thrown. Encoders sort by name. The serialized form is a byte version, the name, then
 * the encode and decode methods, in that order; Encoder.readFrom sets the parent branch before
 * readExternal runs.
 */
package webtool.encoder;

import com.ellelia.file.FileUtil;
import com.ellelia.scripting.SingleObjectUserCodeArguments;
import com.ellelia.scripting.UserMethod;
import com.ellelia.scripting.ExpectedArgs;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.AppContext;

/**
 * A user-defined encoder of a test suite: two user methods (scripts) that turn a text into its
 * encoded form and back. It is known by its name, which is how values refer to it.
 */
public class CustomEncoder extends Encoder implements Branch, Comparable<CustomEncoder>
{
  private static final int VERSION = 1;

  private String name;

  private Branch parentBranch;

  private UserMethod encodeMethod;

  private UserMethod decodeMethod;

  /**
   * Used by readFrom.
   */
  public CustomEncoder()
  {
    // Starts with an empty name; readExternal replaces both the name and the two methods.
    this("");
  }

  public CustomEncoder(String name)
  {
    this.name = name;
    // Each encoder gets its own pair of methods, each created with this encoder.
    encodeMethod = new UserMethod(this);
    decodeMethod = new UserMethod(this);
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public Branch getParentBranch()
  {
    return parentBranch;
  }

  public void setParentBranch(Branch parent)
  {
    parentBranch = parent;
  }

  @Override
  protected void setParent(Branch parent)
  {
    setParentBranch(parent);
  }

  public UserMethod getEncodeMethod()
  {
    return encodeMethod;
  }

  public UserMethod getDecodeMethod()
  {
    return decodeMethod;
  }

  @Override
  public String encode(String s)
  {
    return run(encodeMethod, s, EncoderManager.ENCODING_ERROR);
  }

  @Override
  public String decode(String s)
  {
    return run(decodeMethod, s, EncoderManager.DECODING_ERROR);
  }

  /**
   * Runs the given method with the text as its single argument. A null text gives null; a
   * failing method gives the error marker.
   */
  private String run(UserMethod method, String s, String error)
  {
    if (s == null) {
      return null;
    }
    try {
      Object result = method.invoke(new SingleObjectUserCodeArguments(s),
                                    ExpectedArgs.UNSPECIFIED, new AppContext());
      // A null result stays null; any other result is turned into text with toString.
      return result == null ? null : result.toString();
    } catch (Throwable t) {
      AppLogger.logException(t);
      return error;
    }
  }

  public int compareTo(CustomEncoder other)
  {
    // String.valueOf turns a null name into "null", so a null name never makes the comparison
    // throw.
    return String.valueOf(name).compareTo(String.valueOf(other.name));
  }

  @Override
  public String toString()
  {
    return name;
  }

  @Override
  protected void readExternal(SerializationInput in) throws UnsupportedVersion, IOException
  {
    // Only version 1 is read; any other byte ends with UnsupportedVersion.
    int version = in.readByteVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    name = FileUtil.readUTF(in, "name");
    try {
      // Read in the order writeExternal writes them: encode first, then decode.
      encodeMethod = UserMethod.readFrom(in, this);
      decodeMethod = UserMethod.readFrom(in, this);
    } catch (ClassNotFoundException e) {
      // Only the message of the class error is kept in the IOException.
      throw new IOException(e.getMessage());
    }
  }

  @Override
  protected void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    FileUtil.writeUTF(out, name, "name");
    encodeMethod.writeOn(out);
    decodeMethod.writeOn(out);
  }
}
