/*
 * Wraps a string value whose display text is a localized message built around that value. Its
 * serialized form writes a version byte first and then the parent's fields.
 */
package webtool.data;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * A class for representing special dynamic values that come from other tool values.
 *
 *
 */
public class DynamicTestValue extends StringTestValue {

  public DynamicTestValue()
  {}

  public DynamicTestValue(String value)
  {
    super(value);
  }

  public String displayString()
  {
    // The raw value is inserted into the "dynamic.current.value" message.
    return DataConstants.get("dynamic.current.value", this.value);
  }

  protected void readExternal(SerializationInput in, String externalName) throws IOException, ClassNotFoundException
  {
    // The version byte comes before the parent's fields, matching the order in writeExternal;
    // version 1 is the only one accepted.
    int version = in.readByteVersion(); // throws IOException
    if (version < 1 || version > VERSION)
    {
      throw new UnsupportedVersion(version);
    }
    switch (version)
    {
    case 1:
      super.readExternal(in, externalName);
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  protected void writeExternal(SerializationOutput out, String externalName) throws IOException
  {
    // Written before the parent's fields so that readExternal can check the version first.
    out.writeByteVersion(VERSION);
    super.writeExternal(out, externalName);
  }

  private static final int VERSION = 1;
}
