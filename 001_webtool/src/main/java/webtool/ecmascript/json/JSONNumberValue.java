/*
 * Models a JSON number as a primitive value whose serialized text is whatever getValue(eobc)
 * returns. It uses the primitive base for name, value and array flag, and writes its own version
 * byte ahead of the base class fields.
 */
package webtool.ecmascript.json;

import com.ellelia.data.DataSourceException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.tool.ErrorOutputBatchContext;

/**
 * Number value - corresponds to {@link JSONType#NUMBER}
 */
public class JSONNumberValue extends AbstractJSONPrimitiveValue {
  private static final int VERSION = 1;

  public JSONNumberValue() {
    // The default has an empty name and empty value text, and is not an array element.
    this("", "", false);
  }

  public JSONNumberValue(String name, String value, boolean isArray) {
    super(name, value, isArray);
  }

  protected String serializeValue(ErrorOutputBatchContext eobc) throws DataSourceException {
    // The value text is returned as given, with no numeric parsing or formatting.
    return getValue(eobc);
  }

  public JSONType getType() {
    return JSONType.NUMBER;
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    // Versions outside 1 to VERSION raise UnsupportedVersion before any base data is read.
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
