/*
 * Models a JSON object whose members live in the inherited _values collection and are printed as
 * braces around comma-separated lines. Each non-null member added or inserted first gets a name
 * that UniqueNameProvider makes unique within this object. A member flagged as an array element
 * loses that flag and takes a generated NewProperty-based name instead of its own. Serialization
 * writes a version byte before the base class data.
 */
package webtool.ecmascript.json;

import com.ellelia.data.DataSourceException;
import com.ellelia.util.NamedObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UniqueNameProvider;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;

import webtool.tool.ErrorOutputBatchContext;

/**
 * Object value - corresponds to {@link JSONType#OBJECT}
 */
public class JSONObjectValue extends AbstractJSONComplexValue {
  private static final int VERSION = 1;

  private static final String NL_NEW_PROPERTY = "NewProperty";

  public JSONObjectValue() {
    // The default object has a null name and is not marked as an array element.
    this(null, false);
  }

  public JSONObjectValue(String name, boolean isArray) {
    super(name, isArray);
  }

  public void add(AbstractJSONValue value) {
    if (value != null) {
      configureValueBeforeAddingToCollection(value);
      super.add(value);
    }
  }

  public void insert(AbstractJSONValue value, int index) {
    if (value != null) {
      configureValueBeforeAddingToCollection(value);
      super.insert(value, index);
    }
  }

  protected String serializeValue(ErrorOutputBatchContext eobc) throws DataSourceException {
    String body = "{\n";
    Iterator<AbstractJSONValue> it = _values.getValues();
    while (it.hasNext()) {
      // A comma follows every member except the last; members a and b produce an opening brace
      // line, a with a comma, b, then a closing brace.
      body += it.next().serialize(eobc) + (it.hasNext() ? ",\n" : "\n");
    }
    body += "}";

    return body;
  }

  public JSONType getType() {
    return JSONType.OBJECT;
  }

  private void configureValueBeforeAddingToCollection(AbstractJSONValue value) {
    if (value != null) {
      UniqueNameProvider unp = new UniqueNameProvider(this);
      // The NewProperty-based name is computed first but kept only for array-flagged values; other
      // values instead get their own name made unique by the provider.
      String name = unp.getUniqueName(NL_NEW_PROPERTY, (NamedObject) null, "");

      // An element moving from an array into an object needs a property name, so it takes the
      // generated name and is no longer marked as an array element.
      if (value.isArray()) {
        value.setIsArray(false);
      } else {
        name = unp.getUniqueName(value.getName(), (NamedObject) null, "");
      }

      value.setName(name);
    }
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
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
