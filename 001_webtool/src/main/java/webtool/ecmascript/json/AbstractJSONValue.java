/*
 * Base type for named JSON values. Subclasses supply the value text, the type and the data-source
 * check, while this class adds the quoted name prefix, equality on name and array flag, a
 * searchable name field and versioned persistence. writeOn stores the concrete class name ahead of
 * the fields, and readFrom loads that class by name, builds it with its no-argument constructor,
 * then lets readExternal restore the fields. Subclasses therefore need a public no-argument
 * constructor and must read fields in the order they write them.
 */
package webtool.ecmascript.json;

import com.ellelia.data.DataSourceException;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.NamedObject;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import webtool.app.WebtoolConstants;
import webtool.tool.ErrorOutputBatchContext;

abstract public class AbstractJSONValue implements NamedObject, Searchable {

  /**
   * Highest stream version readExternal accepts; writeExternal always stamps this value.
   */
  private static final int VERSION = 1; // I/O Version

  // I18N
  private static final String NL_CURLY_BRACES = "{}";

  /**
   * The JSON Name
   */
  private String _name = null;
  /**
   * When true, serialize writes only the value text, with no name prefix, even if a name is set.
   */
  private boolean _isArray = false;
  
  public AbstractJSONValue() {}
  
  public AbstractJSONValue(String name, boolean isArray) {
    _name = name;
    _isArray = isArray;
  }
  
  public String serialize(ErrorOutputBatchContext eobc) 
                                                     throws DataSourceException {
    // Example: name id with value text 1 gives "id": 1, while a null name or a set array flag
    // gives just 1.
    return ((_name == null || _isArray)? "" : "\"" + _name + "\": ")
    + serializeValue(eobc);
  }
  
  @Override
  public String getName() {
    return _name;
  }
  
  @Override
  public void setName(String name) {
    _name = name;
  }
  
  public String getDOMName() {
    // An unnamed value reports "{}", which isRoot depends on.
    return (_name != null) ? _name : NL_CURLY_BRACES;
  }
  
  public boolean isArray() {
    return _isArray;
  }
  
  public void setIsArray(boolean isArray) {
    _isArray = isArray;
  }
  
  public String getDisplayString() {
    String ret = "";
    try {
      // Passes a null context, so subclass serializeValue code must tolerate null. A
      // DataSourceException leaves the empty string.
      ret = serialize(null);
    } catch (DataSourceException e) {}
    return ret;
  }
  
  public boolean isRoot() {
    // A value whose name is literally "{}" also counts as root, because the comparison uses the
    // DOM name.
    return NL_CURLY_BRACES.equals(getDOMName());
  }
  
  abstract protected String serializeValue(ErrorOutputBatchContext eobc) 
                                                     throws DataSourceException;
  
  abstract public JSONType getType();
  
  abstract public boolean isUsingDataSource(Set<String> columns, String dsName);
  
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof AbstractJSONValue)) {
      return false;
    }

    AbstractJSONValue other = (AbstractJSONValue) obj;
    // hashCode uses the same two fields, so equal values hash alike.
    if (Util.equals(this._name, other._name) &&
        this._isArray == other._isArray) {
      return true;
    }

    return false;
  }
  
  @Override
  public int hashCode() {
    int ret = 0;
    if (_name != null) {
      ret += _name.hashCode();
    }
    if (_isArray) {
      // Adds 1 for arrays, so an unnamed array hashes to 1.
      ret += 1;
    }
    return ret;
  }
  
  @Override
  public List<SearchField> getSearchFields() {
    List<SearchField> searchFields = new ArrayList<SearchField>();
    // The anonymous field reads and writes _name directly, so a search-and-replace renames this
    // value in place.
    searchFields.add(new SearchField(IReplaceableConstants.FORM_JSON,
        WebtoolConstants.get("form.json.element.name")) {
      @Override
      public String getValue() {
        return _name;
      }
      @Override
      public void setValue(String s) {
        _name = s;
      }});
    return searchFields;
  }

  
  public static AbstractJSONValue readFrom(SerializationInput in) 
                                  throws IOException, ClassNotFoundException {
    in.startClass();
    String name = in.readClassName();

    try {
      @SuppressWarnings("unchecked")
      Class<AbstractJSONValue> clazz = 
                                    (Class<AbstractJSONValue>) Class.forName(name);
      // Needs an accessible no-argument constructor. Failures become an IOException that carries
      // only the message.
      AbstractJSONValue value = clazz.newInstance();
      value.readExternal(in);

      in.endClass();
      return value;
    }
    catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    }
    catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }
  }
  
  protected void readExternal(SerializationInput in) 
                                     throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    // Versions outside 1 to VERSION are refused before the switch runs.
    if (version < 1 || version > VERSION) {
      throw new UnsupportedVersion(version);
    }

    switch (version) {
      case 1 :
        // The flag precedes the string so that a null name reads back as null rather than as some
        // string.
        boolean nameIsNull = in.readBoolean("nameIsNull");
        if (!nameIsNull) {
          _name = in.readString("name");
        } else {
          _name = null;
        }
        _isArray = in.readBoolean("isArray");
      break;
    }
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    // The class name goes first so readFrom can choose which subclass to instantiate before
    // reading fields.
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }
  
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    boolean nameIsNull = (_name == null);
    out.writeBoolean(nameIsNull, "nameIsNull");
    if (!nameIsNull) {
      out.writeString(_name, "name");
    }
    out.writeBoolean(_isArray, "isArray");
  }

}
