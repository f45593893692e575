package webtool.ecmascript.json;

import com.ellelia.data.DataSourceException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.tool.ErrorOutputBatchContext;

/**
 * Represents a primitive String in a JSON object.
 */
public class JSONStringValue extends AbstractJSONPrimitiveValue {

  private static final int VERSION = 1;

  /**
   * default constructor - needed by the serializer
   */
  public JSONStringValue() {
    this("", "", false);
  }

  /**
   * Constructs a JSONStringValue for the specified property name and value
   */
  public JSONStringValue(String name, String value, boolean isArray) {
    super(escapeSpecialCharacters(name), value, isArray);
  }

  /**
   * Serialize out the value of the string property. Example: <b>"name_string"</b>
   * 
   * @param context
   *          The container of the error output indexer where the referenced value should be found.
   */
  @Override
  protected String serializeValue(ErrorOutputBatchContext context) throws DataSourceException {
    String ret = getValue(context);
    if (ret == null) {
      return "\"" + ret + "\"";
    }
    ret = ret.replaceAll("\\\\", "\\\\\\\\");
    ret = ret.replaceAll("\\\n", "\\\\n");
    ret = ret.replaceAll("\\\r", "\\\\r");
    ret = ret.replaceAll("\"", "\\\\\"");
    return "\"" + ret + "\"";
  }

  @Override
  public JSONType getType() {
    return JSONType.STRING;
  }

  @Override
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
    switch (version) {
      case 1:
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  @Override
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
  }

  /**
   * escape characters as required by JSON specification
   * @param text the text to escape
   * @return the escaped text
   */
  private static String escapeSpecialCharacters(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder builder = new StringBuilder(text);
    for (int i = 0; i < builder.length(); i++) {
      char c = builder.charAt(i);
      if ( // control characters
      c == '"' || // quotation mark
          c == '\\' || // reverse solidus
          c == '\n' || // line feed
          c == '\r' // carriage return
      ) {
        builder.insert(i, '\\');
        i++; // account for added \
        if (c == '\n') {
          builder.setCharAt(i, 'n');
        } else if (c == '\r') {
          builder.setCharAt(i, 'r');
        }
      }
    }

    return builder.toString();
  }
}
