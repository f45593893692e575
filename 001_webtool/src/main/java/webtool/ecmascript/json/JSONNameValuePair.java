/*
 * Pairs an optional property name with a JSON value and handles both its text and its binary
 * serialization. serialize adds a "name": prefix only when a name is set, so the same pair can
 * stand for an object member or a bare element. setJSONValue never stores null; it falls back to
 * an empty JSONStringValue. writeOn and readFrom handle the class name, a version byte, the name
 * and the nested value, in that order.
 */
package webtool.ecmascript.json;

import com.ellelia.data.DataSourceException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;

import webtool.tool.ErrorOutputBatchContext;

/**
 * JSON does not provide a separate name-value pair object. This object is more information that is
 * attached to a JSONValue.
 */
public class JSONNameValuePair {
  private static final int VERSION = 1;
  private static final String NL_THIS = "this";
  private String _name;
  private AbstractJSONValue _value;

  public JSONNameValuePair() {
    super();
  }

  public JSONNameValuePair(String name, AbstractJSONValue value) {
    super();
    setName(name);
    setJSONValue(value);
  }

  public void setName(String name) {
    _name = name;
  }

  public String getName() {
    // When _name lacks content as judged by StringUtil.hasContent, callers see this instead of the
    // stored name.
    return StringUtil.hasContent(_name) ? _name : NL_THIS;
  }

  public void setJSONValue(AbstractJSONValue value) {
    if (value != null) {
      _value = value;
    } else {
      Logger.getLogger().error("AbstractJSONValue is null!");
      _value = new JSONStringValue();
    }
  }

  public AbstractJSONValue getValue() {
    return this._value;
  }

  public String serialize(ErrorOutputBatchContext eobc) throws DataSourceException {
    // Uses the raw _name, not getName, so an unnamed pair yields only the value with no this
    // prefix; a pair named a gives "a": followed by the value's text.
    return ((_name != null) ? "\"" + _name + "\": " : "") + _value.serialize(eobc);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof JSONNameValuePair)) {
      return false;
    } else {
      JSONNameValuePair other = (JSONNameValuePair) obj;

      if (Util.equals(_name, other._name) && Util.equals(_value, other._value)) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Sums the hashes of name and value, treating a null part as 0.
   */
  public int hashCode() {
    int ret = 0;

    if (_name != null) {
      ret += _name.hashCode();
    }

    if (_value != null) {
      ret += _value.hashCode();
    }

    return ret;
  }

  public static JSONNameValuePair readFrom(SerializationInput in) throws IOException,
      ClassNotFoundException {
    // The class name is read first and instantiated by reflection, so a subclass written by
    // writeOn is restored as that subclass; it needs an accessible no-argument constructor, and
    // instantiation failures are rethrown as IOException.
    in.startClass();
    String name = in.readClassName();
    try {
      @SuppressWarnings("unchecked")
      Class<JSONNameValuePair> clazz = (Class<JSONNameValuePair>) Class.forName(name);
      JSONNameValuePair value = clazz.newInstance();
      value.readExternal(in);
      in.endClass();
      return value;
    } catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    // Only versions 1 through VERSION are accepted, so data written by a newer format fails
    // instead of being misread.
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    switch (version) {
      case 1:
        _name = in.readString("name");
        _value = AbstractJSONValue.readFrom(in);
    }
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  /**
   * The order must match readExternal: version, then name, then the nested value.
   */
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    out.writeString(_name, "name");
    _value.writeOn(out);
  }
}
