/*
 * Models the JSON null literal as a primitive value whose text form is null whatever value it
 * stores. It reuses the primitive base for name and array flag, and adds only its own version byte
 * to the serialized form.
 */
package webtool.ecmascript.json;

import com.ellelia.data.DataSourceException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.tool.ErrorOutputBatchContext;

/**
 * Null value - corresponds to {@link JSONType#NULL}
 */
public class JSONNullValue extends AbstractJSONPrimitiveValue {
  private static final int VERSION = 1;

  public static final String NL_NULL = "null";

  public JSONNullValue() {
    // The default has an empty name and is not marked as an array element.
    this("", NL_NULL, false);
  }

  public JSONNullValue(String name, String value, boolean isArray) {
    super(name, value, isArray);
  }

  /**
   * Ignores the stored value, so a null value built with other text still serializes as null.
   */
  protected String serializeValue(ErrorOutputBatchContext eobc) throws DataSourceException {
    return NL_NULL;
  }

  public JSONType getType() {
    return JSONType.NULL;
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    // This class's version byte is read before the superclass data, matching the order in
    // writeExternal.
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
    switch (version) {
      case 1:
        break;
    }
  }

  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
  }
}
