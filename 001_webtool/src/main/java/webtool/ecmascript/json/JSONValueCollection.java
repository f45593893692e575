package webtool.ecmascript.json;

import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class JSONValueCollection implements Searchable {

  public JSONValueCollection() {}

  /**
   * Add the JSONValue into this Collection. If value is null, it will not be
   * added.
   * 
   * @param value
   *          JSONValue that will be added
   */
  public void add(AbstractJSONValue value) {
    if (value != null)
      _values.add(value);
  }

  /**
   * Insert the JSONValue into index. If index is not in between 0 and size,
   * then no action will be invoked.
   * 
   * @param value
   *          JSONValue that will be added
   * @param index
   *          Position of the JSONValue will be inserted
   */
  public void insert(AbstractJSONValue value, int index) {
    if ((index > -1) && (index <= _values.size()))
      _values.insertElementAt(value, index);
  }

  /**
   * Remove the JSONValue that located at the index from the collection. If
   * index is not in between 0 and size - 1, then no action will be invoked.
   * 
   * @param index
   *          Position of the JSONValue will be removed
   */
  public void remove(int index) {
    if ((index > -1) && (index < _values.size()))
      _values.remove(index);
  }

  /**
   * Get the JSONValue that located at the index. If index is not in between 0
   * and size - 1, then returns null.
   * 
   * @param index
   *          Position of the JSONValue that will be returned
   * @return JSONValue - the value at the given index or null
   */
  public AbstractJSONValue get(int index) {
    AbstractJSONValue ret = null;
    if ((index > -1) && (index < _values.size()))
      ret = _values.get(index);
    return ret;
  }

  /**
   * Get the number of JSONValue in the collection
   * 
   * @return integer - number of values in the collection.
   */
  public int size() {
    return _values.size();
  }

  /**
   * Get iterator of the JSONValues in this collection
   * 
   * @return Iterator<JSONValue> iterator of JSONValue in this collection.
   */
  public Iterator<AbstractJSONValue> getValues() {
    return _values.iterator();
  }

  /**
   * Returns true if this collection or any of its children is associated to
   * data source
   * 
   * @param columns
   *          List of columns to be checked
   * @param dsName
   *          Data source name
   * @return true if one or more columns are using data source
   */
  public boolean isUsingDataSource(Set<String> columns, String dsName) {
    boolean ret = false;

    Iterator<AbstractJSONValue> it = getValues();
    AbstractJSONValue value;
    while (it.hasNext()) {
      value = (AbstractJSONValue) it.next();
      ret = value.isUsingDataSource(columns, dsName);

      if (ret) {
        break;
      }
    }
    return ret;
  }

  /*
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof JSONValueCollection == false)
      return false;
    JSONValueCollection other = (JSONValueCollection) obj;
    return Util.equals(_values, other._values);
  }
  
  /*
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    int ret = 0;
    if(_values != null) ret = _values.hashCode();
    return ret;
  }
  
  /*
   * @see com.ellelia.util.Searchable#getSearchFields()
   */
  @Override
  public List<SearchField> getSearchFields() {
    List<SearchField> searchFields = new ArrayList<SearchField>();
    Iterator<AbstractJSONValue> it = getValues();
    while(it.hasNext()) {
      searchFields.addAll(it.next().getSearchFields());
    }
    return searchFields;
  }
  
  public static JSONValueCollection readFrom(SerializationInput in)
      throws IOException, ClassNotFoundException {
    in.startClass();
    String name = in.readClassName();
    try {
      @SuppressWarnings("unchecked")
      Class<JSONValueCollection> clazz = (Class<JSONValueCollection>) Class.forName(name);
      JSONValueCollection value = clazz.newInstance();
      value.readExternal(in);
      in.endClass();
      return value;
    } catch(InstantiationException e) {
      throw new IOException(e.getMessage());
    } catch(IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    if(version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    switch(version) {
      case 1: {
        // Read and discard the legacy cached values
        int size = in.startList("cachedValues");
        for(int i=0; i<size; i++) {
          in.prepareForListItem();
          int innerSize = in.startList("entry");
          for(int j=0; j<innerSize; j++) {
            in.prepareForListItem();
            AbstractJSONValue.readFrom(in);
          }
          in.endList();
        }
        in.endList();
        // Proceed with reading _values
        size = in.startList("values");
        for(int i = 0; i < size; i++) {
          in.prepareForListItem();
          AbstractJSONValue value = AbstractJSONValue.readFrom(in);
          _values.add(value);
        }
        in.endList();
        break;
      }
      case 2: {
        int size = in.startList("values");
        for(int i = 0; i < size; i++) {
          in.prepareForListItem();
          AbstractJSONValue value = AbstractJSONValue.readFrom(in);
          _values.add(value);
        }
        in.endList();
        break;
      }
      default: throw new UnsupportedVersion(version);
    }
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    out.startList("values", _values.size());
    Iterator<AbstractJSONValue> it = _values.iterator();
    while(it.hasNext()) {
      out.prepareForListItem();
      AbstractJSONValue value = it.next();
      value.writeOn(out);
    }
    out.endList();
  }

  /** Serialization constants */
  private static final int VERSION = 2;

  /** Collection of JSONValue */
  private Vector<AbstractJSONValue> _values = new Vector<AbstractJSONValue>();
  
}
