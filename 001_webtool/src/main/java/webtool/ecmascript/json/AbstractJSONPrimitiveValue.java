/*
 * Base for leaf JSON values whose text comes from one of three sources chosen by the mode: the
 * stored fixed string, a data-source column looked up through the batch context, or a user script.
 * getValue(eobc) picks the source at serialization time and falls back to the stored string when
 * the context or script is missing; subclasses format that string. The mode also decides which
 * search fields are offered and whether the value counts as using a data source. The serialized
 * state is the mode, fixed value, column name and an optional script, written after the parent's
 * fields.
 */
package webtool.ecmascript.json;

import com.ellelia.api.UserMethodException;
import com.ellelia.data.DataSourceException;
import com.ellelia.scripting.EmptyUserCodeArguments;
import com.ellelia.scripting.ExpectedArgs;
import com.ellelia.scripting.ExpectedArgsProvider;
import com.ellelia.scripting.ScriptingUtil;
import com.ellelia.scripting.UserMethod;
import com.ellelia.util.Branch;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import webtool.app.WebtoolConstants;
import webtool.errview.MiscError;
import webtool.tool.ErrorOutputBatchContext;

abstract public class AbstractJSONPrimitiveValue extends AbstractJSONValue
                                        implements Branch, ExpectedArgsProvider
{
  private static final int VERSION = 1; // I/O Version
  /**
   * Mode codes for setMode and the serialized form. getValue treats an unknown code like FIXED and
   * returns the stored string, but getSearchFields offers no field of its own for it.
   */
  private static final int FIXED = 0;
  private static final int SCRIPT = 1;
  private static final int PARAMETERIZED = 2;
  
  private int _mode = FIXED;
  protected String _value;
  private String _columnName;
  /**
   * Script used in SCRIPT mode; getValueUserMethod creates it lazily, and it is only serialized
   * when non-null.
   */
  private UserMethod _valueMethod;
  
  public AbstractJSONPrimitiveValue() {
    this("", "", false);
  }
  
  public AbstractJSONPrimitiveValue(String name, String value, boolean isArray) {
    super(name, isArray);
    _value = value;
  }
  
  public void setMode(int mode) {
    _mode = mode;
  }
  
  public int getMode() {
    return _mode;
  }
  
  public void setValue(String value) {
    _value = value;
  }
  
  public String getValue() {
    return _value;
  }
  
  public String getValue(ErrorOutputBatchContext eobc) 
                                                     throws DataSourceException {
    // Starts as the stored string, so a branch that cannot run, or a script that throws, still
    // yields the fixed value.
    String ret = _value;
    
    try {
      if (_mode == FIXED) {
        ret = _value;
      } else if (_mode == PARAMETERIZED && eobc != null) {
        ret = eobc.getDataSourceValueAsString(_columnName);
      } else if (_mode == SCRIPT && _valueMethod != null && eobc != null) {
        // The script runs with no arguments. A null result is passed on as null rather than as the
        // stored string, so for example the boolean subclass then prints false.
        Object result = _valueMethod.invoke(new EmptyUserCodeArguments(), 
                                                     getExpectedArgs(), eobc);
        ret = (result == null)? null : result.toString();
      } else {
        ret = _value;
      }
    } catch (UserMethodException e) {
      // The failure is reported through the context with the stored string as a prefix, so stored
      // text x and message m give "x: m", and the method then returns the stored string.
      String newMessage = getValue() + ": " + e.getMessage();
      eobc.report(new MiscError(null, -1, newMessage, null, null), true);
    }
    
    return ret;
  }
  
  public void setColumnName(String columnName) {
    _columnName = columnName;
  }
  
  public String getColumnName() {
    return _columnName;
  }

  /**
   * Creates and keeps an empty script bound to this value on first request, so callers can edit
   * it; once kept, the script is serialized, hashed and compared in equals.
   */
  public UserMethod getValueUserMethod() {
    if (_valueMethod == null) {
      _valueMethod = new UserMethod(this);
    }
    return _valueMethod;
  }
  
  public void setValueUserMethod(UserMethod valueMethod) {
    _valueMethod = valueMethod;
  }
  
  @Override
  public ExpectedArgs getExpectedArgs() {
    // The script takes zero or one argument; getValue(eobc) passes this when invoking it.
    return ExpectedArgs.ZERO_OR_ONE;
  }
  
  @Override
  public boolean isUsingDataSource(Set<String> columns, String dsName) {
    // True when a column is bound in PARAMETERIZED mode, narrowed to that column being in columns
    // when a set is given. If that test fails, a script that reads dsName directly also counts,
    // even when the mode is not SCRIPT.
    boolean ret = isParameterized();
    if (ret && columns != null) {
      ret &= columns.contains(_columnName);
    }
    if (!ret && _valueMethod != null) {
      ret = ScriptingUtil.isUsingDataSourcesDirectly(_valueMethod, dsName);
    }
    return ret;
  }
  
  public boolean isParameterized() {
    if (_mode == PARAMETERIZED && _columnName != null) {
      return true;
    }
    return false;
  }
  
  @Override
  public Branch getParentBranch() {
    // Always null: no enclosing branch is exposed for the script owned by this value.
    return null;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof AbstractJSONPrimitiveValue)) {
      return false;
    }
    
    AbstractJSONPrimitiveValue other = (AbstractJSONPrimitiveValue) obj;
    if (super.equals(other) &&
        this._mode == other._mode &&
        Util.equals(this._value, other._value) &&
        Util.equals(this._columnName, other._columnName) &&
        Util.equals(this._valueMethod, other._valueMethod)) {
      return true;
    }
    
    return false;
  }
  
  @Override
  public int hashCode() {
    int ret = super.hashCode();
    
    // The mode is added as its raw code; null fields add nothing to the sum.
    ret += _mode;
    
    if (_value != null) {
      ret += _value.hashCode();
    }
    if (_columnName != null) {
      ret += _columnName.hashCode();
    }
    if (_valueMethod != null) {
      ret += _valueMethod.hashCode();
    }
    
    return ret;
  }
  
  @Override
  public List<SearchField> getSearchFields() {
    List<SearchField> searchFields = super.getSearchFields();
    // Only the source the current mode uses is searchable. The anonymous fields read and write the
    // live fields, so a replace through them edits this value in place.
    if (_mode == FIXED) {
      searchFields.add(new SearchField(IReplaceableConstants.FORM_JSON,
          WebtoolConstants.get("form.json.fixed.value", getName())) {
        @Override
        public String getValue() {
          return _value;
        }
        @Override
        public void setValue(String s) {
          _value = s;
        }});
    } else if (_mode == PARAMETERIZED) {
      searchFields.add(new SearchField(IReplaceableConstants.FORM_JSON,
          WebtoolConstants.get("form.json.column.name", getName())) {
        @Override
        public String getValue() {
          return _columnName;
        }
        @Override
        public void setValue(String s) {
          _columnName = s;
        }});
    } else if (_mode == SCRIPT && _valueMethod != null) {
      // In SCRIPT mode the script supplies its own fields; with no script yet, only the parent's
      // name field is returned.
      searchFields.addAll(_valueMethod.getSearchFields(IReplaceableConstants.FORM_JSON, 
          WebtoolConstants.get("form.json.script", getName())));
    }
    return searchFields;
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
        // Mode, value, column name, presence flag and script must be read in the order
        // writeExternal writes them. The script is read only when the flag says one was written;
        // otherwise _valueMethod stays as it was, which is null on a fresh instance from readFrom.
        _mode = in.readInt("mode", FIXED);
        _value = in.readString("value");
        _columnName = in.readString("columnName");
        boolean hasValueUserMethod = in.readBoolean("hasValueUserMethod");
        if (hasValueUserMethod) {
          _valueMethod = UserMethod.readFrom(in, this);
        }
      break;
    }
  }
  
  @Override
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    // FIXED is passed as the default for mode, the same default readExternal uses.
    out.writeInt(_mode, "mode", FIXED);
    out.writeString(_value, "value");
    out.writeString(_columnName, "columnName");
    boolean hasValueUserMethod = (_valueMethod != null);
    out.writeBoolean(hasValueUserMethod, "hasValueUserMethod");
    if (hasValueUserMethod) {
      _valueMethod.writeOn(out);
    }
  }

}
