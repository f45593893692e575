/*
 * JSON array container that keeps its children flagged as array elements and named by position:
 * [0], [1] and so on. It prints them as a bracketed, comma-separated list. Appending names the new
 * child from the current size, while insert and remove renumber every child afterward.
 */
package webtool.ecmascript.json;

import com.ellelia.data.DataSourceException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;

import webtool.tool.ErrorOutputBatchContext;

public class JSONArrayValue extends AbstractJSONComplexValue {

  private static final int VERSION = 1; // I/O Version
  
  public static final String NL_OPEN_BRACKET = "[";
  public static final String NL_CLOSED_BRACKET = "]";
  
  public JSONArrayValue() {
    this(null, false);
  }
  
  public JSONArrayValue(String name, boolean isArray) {
    super(name, isArray);
  }
  
  @Override
  public void add(AbstractJSONValue value) {
    if (value != null) {
      value.setIsArray(true);
      // The name comes from the size before adding; for example, with two children the new one
      // becomes [2].
      String name = generateArrayItemName();
      if (!name.equals(value.getName())) {
        value.setName(name);
      }
      super.add(value);
    }
  }
  
  @Override
  public void insert(AbstractJSONValue value, int index) {
    if (value != null) {
      value.setIsArray(true);
      super.insert(value, index);
      // Inserting shifts later children, so all names are rebuilt; for example, inserting at 0
      // into [0],[1] yields [0],[1],[2] with the new child first.
      reorderNames();
    }
  }
  
  @Override
  public void remove(int index) {
    super.remove(index);
    // Removing shifts later children down, so names are rebuilt to stay contiguous from [0].
    reorderNames();
  }
  
  @Override
  protected String serializeValue(ErrorOutputBatchContext eobc) 
                                                     throws DataSourceException {
    String body = "[\n";
    Iterator<AbstractJSONValue> it = _values.getValues();
    while (it.hasNext()) {
      // Children go one per line, with a comma after all but the last; an empty array gives an
      // opening and a closing bracket on separate lines.
      body += it.next().serialize(eobc) + ((it.hasNext()) ? ",\n" : "\n");
    }
    body += "]\n";
    
    return body;
  }
  
  @Override
  public JSONType getType() {
    return JSONType.ARRAY;
  }
  
  public String generateArrayItemName() {
    return "[" + _values.size() + "]"; //TODO: I18n
  }
  
  private void reorderNames() {
    Iterator<AbstractJSONValue> it = _values.getValues();
    int i = 0;
    while (it.hasNext()) {
      AbstractJSONValue value = it.next();
      value.setName("[" + i++ + "]"); //TODO: I18n
    }
  }

  @Override
  protected void readExternal(SerializationInput in) 
                                     throws IOException, ClassNotFoundException {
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
