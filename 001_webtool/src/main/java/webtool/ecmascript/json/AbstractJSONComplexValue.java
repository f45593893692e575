/*
 * Base for JSON containers that hold an ordered collection of child values. List edits, lookups,
 * data-source checks and search fields are all passed through to that collection. Equality, hash
 * code and the serialized form add the collection's contents to the parent's name and array flag.
 * Writing puts this class's version byte first, then the parent's fields, then the collection, and
 * reading expects that same order.
 */
package webtool.ecmascript.json;

import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

abstract public class AbstractJSONComplexValue extends AbstractJSONValue
                                               implements NamedObjectProvider
{
  /**
   * Format version for this class's own part of the stream; readExternal rejects any byte outside
   * 1 through this value.
   */
  private static final int VERSION = 1; // I/O Version
  /**
   * Child values in insertion order; the constructor starts it empty, and deserializing replaces
   * it with the collection read from the stream.
   */
  protected JSONValueCollection _values;
  
  public AbstractJSONComplexValue(String name, boolean isArray) {
    super(name, isArray);
    _values = new JSONValueCollection();
  }
  
  public void add(AbstractJSONValue value) {
    _values.add(value);
  }
  
  public void insert(AbstractJSONValue value, int index) {
    _values.insert(value, index);
  }
  
  public void remove(int index) {
    _values.remove(index);
  }
  
  public AbstractJSONValue get(int index) {
    return _values.get(index);
  }
  
  public int size() {
    return _values.size();
  }
  
  public Iterator<AbstractJSONValue> getValues() {
    return _values.getValues();
  }
  
  @Override
  public boolean isUsingDataSource(Set<String> columns, String dsName) {
    return _values.isUsingDataSource(columns, dsName);
  }
  
  /**
   * Children are served as this provider's named objects, through the same iterator getValues
   * returns.
   */
  @Override
  public Iterator<? extends NamedObject> getNamedObjects() {
    return getValues();
  }
  
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof AbstractJSONComplexValue)) {
      return false;
    }
    
    AbstractJSONComplexValue other = (AbstractJSONComplexValue) obj;
    if (super.equals(other) &&
        Util.equals(this._values, other._values)) {
      return true;
    }
    
    return false;
  }

  @Override
  public int hashCode() {
    int ret = super.hashCode();
    
    // The parent's hash already covers name and array flag; the collection's hash is added on top
    // of it.
    if (_values != null) {
      ret += _values.hashCode();
    }
    
    return ret;
  }
  
  @Override
  public List<SearchField> getSearchFields() {
    // Starts from the parent's list, which holds the element-name field, and appends the fields of
    // all children, so a search over a container reaches nested values.
    List<SearchField> searchFields = super.getSearchFields();
    searchFields.addAll(_values.getSearchFields());
    return searchFields;
  }

  @Override
  protected void readExternal(SerializationInput in) 
                                     throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    if (version < 1 || version > VERSION) {
      throw new UnsupportedVersion(version);
    }

    // Parent fields sit between this class's version byte and the collection, matching the order
    // writeExternal produces.
    super.readExternal(in);
    
    switch (version) {
      case 1 :
        _values = JSONValueCollection.readFrom(in);
      break;
    }
  }
  
  @Override
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    _values.writeOn(out);
  }

}
