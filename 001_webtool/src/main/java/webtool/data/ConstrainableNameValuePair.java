package webtool.data;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

/**
 * This class is used to hold the value(s) of test tool parameters and facilitate the control of these parameters.
 */
@Deprecated
public class ConstrainableNameValuePair extends EnumNameValuePair
{
  public ConstrainableNameValuePair()
  {}

  public ConstrainableNameValuePair(String name, String value, boolean required, boolean repeatable)
  {
    this(name, value, null, required, repeatable);
  }

  /**
   * Initializes a new instance of the ConstrainableNameValuePair class with a value, and if desired,
   * a set of default values.
   *
   * @param	name		name associated with the value
   * @param	value		the parameter's value or <code>null</code>
   * @param	items		a vector of default values
   * @param	required	whether the parameter is required
   * @param	repeatable	whether the parameter is repeatable
   */
  public ConstrainableNameValuePair(String name, String value, Vector<String> items, boolean required, boolean repeatable)
  {
    super(name, items);

    setValue(value);
    _required = required;
    _repeatable = repeatable;
  }

  public void setRequired(boolean required)
  {
    _required = required;
  }

  public boolean isRequired()
  {
    return _required;
  }

  public void setRepeatable(boolean repeatable)
  {
    _repeatable = repeatable;
  }

  public boolean isRepeatable()
  {
    return _repeatable;
  }

  @Override
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);

    // The superclass data comes first in the stream, then this class's version byte and then its
    // two flags, so reading must follow that order.
    int version = in.readByteVersion(); // throws IOException
    // Only version 1 exists, so anything from 0 to 255 other than 1 is rejected before any flag is
    // read.
    if (version > VERSION || version < 1)
    {
      throw new UnsupportedVersion(version);
    }
    switch (version)
    {
    case 1:
      // The flags are read in the order writeExternal writes them, and each falls back to false.
      _required = in.readBoolean("required", false);
      _repeatable = in.readBoolean("repeatable", false);
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  @Override
  public void writeExternal(SerializationOutput out) throws IOException
  {
    // The superclass data is written inside a buffered section that ends before this class's own
    // version byte.
    out.startBufferingWrites();
    super.writeExternal(out);
    out.stopBufferingWrites();

    out.writeByteVersion(VERSION);
    out.writeBoolean(_required, "required", false);
    out.writeBoolean(_repeatable, "repeatable", false);
  }

  private boolean _required = false;
  private boolean _repeatable = false;

  static private final int VERSION = 1;
}
