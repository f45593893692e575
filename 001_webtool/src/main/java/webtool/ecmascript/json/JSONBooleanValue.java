/*
 * JSON boolean leaf whose source text, whether fixed, from a column or from a script, is turned
 * into the literal true or false on output. The fixed text defaults to true.
 */
package webtool.ecmascript.json;

import com.ellelia.data.DataSourceException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.tool.ErrorOutputBatchContext;

public class JSONBooleanValue extends AbstractJSONPrimitiveValue {

  private static final int VERSION = 1; // I/O Version
  
  public static final String NL_TRUE = "true";
  public static final String NL_FALSE = "false";
  
  public JSONBooleanValue() {
    this("", NL_TRUE, false);
  }
  
  public JSONBooleanValue(String name, String value, boolean isArray) {
    super(name, value, isArray);
  }
  
  @Override
  protected String serializeValue(ErrorOutputBatchContext eobc) 
                                                     throws DataSourceException {
    // Only text equal to true, ignoring case, prints true; for example, TRUE gives true, while
    // yes, 1 or null give false.
    return NL_TRUE.equalsIgnoreCase(getValue(eobc)) ? NL_TRUE : NL_FALSE;
  }
  
  @Override
  public JSONType getType() {
    return JSONType.BOOLEAN;
  }

  @Override
  protected void readExternal(SerializationInput in) 
                                     throws IOException, ClassNotFoundException {
    // The version check comes before the parent's fields; this class adds nothing beyond its own
    // version byte.
    int version = in.readByteVersion();
    if (version < 1 || version > VERSION) {
      throw new UnsupportedVersion(version);
    }

    super.readExternal(in);
    
    switch (version) {
      case 1 :
      break;
    }
  }
  
  @Override
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
  }

}
