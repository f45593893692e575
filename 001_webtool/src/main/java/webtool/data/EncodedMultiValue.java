package webtool.data;

import com.ellelia.file.FileUtil;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.encoder.CustomEncoder;
import webtool.encoder.CustomEncoderOwner;
import webtool.encoder.Encoder;
import webtool.encoder.EncoderManager;

/**
 * An extension multi-value that has an encoding attached to it.
 * It will make use of {@link EncoderManager} to handle base or custom encoders.
 *
 */
public class EncodedMultiValue extends MultiValue
{
  /**
   * Create an encoded multi-value
   */
  public EncodedMultiValue()
  {}

  /**
   * Create an encoded multi-value
   */
  public EncodedMultiValue(Vector<DualControlOption> options)
  {
    super(options);
  }

  /**
   * Create an encoded multi-value
   * @param fixed fixed typed value
   * @param prm parameterized typed value
   * @param additional any additional options
   * @param selected which option is selected
   * @param encoding how are the values encoded, currently, it could be base encoding {@link EncoderManager} or an encoder object <br>
   *   from {@link CustomEncoderOwner}
   */
  public EncodedMultiValue(TestValue fixed,
                           ParameterizedTestValue prm,
                           List<TestValue> additional,
                           int selected,
                           String encoding)
  {
    super(fixed, prm, additional, selected);
    this.encoding = encoding;
  }

  /**
   * Get custom encoders belong to this multi-value
   * @return custom encoders or null if there is none
   */
  public List<CustomEncoder> getCustomEncoders()
  {
    // A new list is returned, so callers can change it without touching the owner's list.
    final CustomEncoderOwner owner = (CustomEncoderOwner)BranchUtil.getBranch(getParentBranch(),
                                                                              CustomEncoderOwner.class);
    if (owner != null)
    {
      return new ArrayList<CustomEncoder>(owner.getCustomEncoders());
    }
    return null;
  }

  /**
   * Get all custom encoding names of this multi-value
   * @return encoding names or null if there is no custom encoder owner
   */
  public List<String> getCustomEncodings()
  {
    List<CustomEncoder> encoders = getCustomEncoders();
    if (encoders == null)
    {
      // Returning null rather than an empty list tells apart "no owner" from "owner with no
      // encoders".
      return null;
    }
    final List<String> ret = new ArrayList<String>();
    for (Iterator<CustomEncoder> iterator = encoders.iterator(); iterator.hasNext();)
    {
      final CustomEncoder encoder = iterator.next();
      // The names are toString() values, the same key getEncoder matches against.
      ret.add(encoder.toString());
    }
    return ret;
  }

  /**
   * See {@link MultiValue#getValue(com.ellelia.tool.IBatchContext)}
   */
  public String getValue(IBatchContext context)
  {
    // The selected value is resolved first and then encoded.
    return encode(getSelectedTestValue().getValue(context));
  }

  /**
   * Get encoding chosen, it could be a one of base encodings or a custom encoding
   * @return encoding chosen
   */
  public String getEncoding()
  {
    return encoding;
  }

  /**
   * Get current encoder
   * @return current encoder, or null if there is no encoding or the selected
   *     one cannot be found
   */
  public Encoder getEncoder()
  {
    // A null encoding and NO_ENCODING both mean the text is left as it is.
    if (encoding != null && !encoding.equals(EncoderManager.NO_ENCODING))
    {
      //base encodings
      final Encoder encoder = EncoderManager.getBaseEncoder(encoding);
      if (encoder != null)
      {
        return encoder;
      }
      //custom encodings
      final List<CustomEncoder> customEncoders = getCustomEncoders();
      if (customEncoders != null)
      {
        for (Iterator<CustomEncoder>iterator = customEncoders.iterator(); iterator.hasNext();)
        {
          final CustomEncoder encoder1 = iterator.next();
          // The first custom encoder whose toString() equals the name is used.
          if (encoder1.toString().equals(encoding))
          {
            return encoder1;
          }
        }
      }
    }
    return null;
  }

  /**
   * Encode a string
   * @param text to be encoded
   * @return encoded text
   */
  protected String encode(final String text)
  {
    final Encoder encoder = getEncoder();
    if (encoder == null)
    {
      return text;
    }
    else
    {
      return encoder.encode(text);
    }
  }

  /**
   * Set encoding, it could be a one of base encodings or a custom encoding
   * @param encoding encoding to be set
   */
  public void setEncoding(String encoding)
  {
    this.encoding = encoding;
  }

  /**
   * See {@link MultiValue#update(MultiValue)}
   */
  public void update(MultiValue value)
  {
    super.update(value);
    if (value instanceof EncodedMultiValue)
    {
      EncodedMultiValue encodedMultiValue = (EncodedMultiValue)value;
      // The encoding is copied only from another encoded value; otherwise the current one is kept.
      encoding = encodedMultiValue.encoding;
    }
  }

  public void writeExternal(SerializationOutput out) throws IOException
  {
    // The stream order is version byte, then superclass data, then encoding, and readExternal
    // reads in that order.
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    FileUtil.writeUTF(out, encoding, "encoding");
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    if (version >= 1 && version <= VERSION)
    {
      super.readExternal(in);
      switch (version)
      {
        case 1:
        {
          encoding = FileUtil.readUTF(in, "encoding");
          break;
        }
        default:
          throw new UnsupportedVersion(version);
      }
    }
    else
    {
      throw new UnsupportedVersion(version);
    }

  }

  private final int VERSION = 1;

  /**
   * encoding names,
   * it could be base encodings or custom encoders' string representation
   */
  private String encoding;
}
