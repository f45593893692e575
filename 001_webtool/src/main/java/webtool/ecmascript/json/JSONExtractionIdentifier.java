/*
 * Holds one step of a path into a JSON value: the kind of node it names plus a string value, which
 * may be a property name or an index. Each node kind renders that value two ways, one for
 * interpreter syntax and one for display, so callers ask this object rather than switching on the
 * kind. Equality and hashing use both fields, and the value can be rewritten through the search
 * field.
 */
package webtool.ecmascript.json;

import com.ellelia.util.HashCodeUtil;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;

import java.util.ArrayList;
import java.util.List;

public final class JSONExtractionIdentifier implements Searchable {

  private final JSONNodeType _jsonNodeType;
  private String _identifierValue;

  public static enum JSONNodeType {
    PROPERTY_NAME {

      @Override
      String getIdentifierValueInterpreterSyntax(String value) {
        // Backslashes are escaped before quotes, so a"b becomes ["a\"b"]; reversed, the backslash
        // added for the quote would itself be doubled into a\\"b.
        return new StringBuilder("[\"").append(value.replace("\\", "\\\\").replace("\"", "\\\""))
            .append("\"]").toString();
      }

      @Override
      String getIdentifierValueDisplaySyntax(String value) {
        return value;
      }
    },
    OBJECT_ROOT {

      @Override
      String getIdentifierValueInterpreterSyntax(String value) {
        // Root kinds ignore the value and refer to the current object itself.
        return "this";
      }

      @Override
      String getIdentifierValueDisplaySyntax(String value) {
        return "{}";
      }
    },
    ARRAY_INDEX {

      @Override
      String getIdentifierValueInterpreterSyntax(String value) {
        // The index goes in unescaped, so "3" gives [3].
        return new StringBuilder("[").append(value).append("]").toString();
      }

      @Override
      String getIdentifierValueDisplaySyntax(String value) {
        return getIdentifierValueInterpreterSyntax(value);
      }
    },
    ARRAY_ROOT {

      @Override
      String getIdentifierValueInterpreterSyntax(String value) {
        return "this";
      }

      @Override
      String getIdentifierValueDisplaySyntax(String value) {
        return "[]";
      }
    };

    abstract String getIdentifierValueInterpreterSyntax(String value);

    abstract String getIdentifierValueDisplaySyntax(String value);
  }

  public JSONExtractionIdentifier(JSONNodeType jsonNodeType, String identifierValue) {
    _jsonNodeType = jsonNodeType;
    _identifierValue = identifierValue;
  }

  public String getJSONNodeIdentifierValue() {
    return _jsonNodeType.getIdentifierValueInterpreterSyntax(_identifierValue);
  }

  public String getDisplayJSONNodeValue() {
    return _jsonNodeType.getIdentifierValueDisplaySyntax(_identifierValue);
  }

  public JSONNodeType getJSONNodeType() {
    return _jsonNodeType;
  }

  public String getIdentifierValue() {
    return _identifierValue;
  }

  public void setIdentifierValue(String identifierValue) {
    _identifierValue = identifierValue;
  }

  public int hashCode() {
    // Combines both fields so equal objects hash alike; setIdentifierValue changes the hash of an
    // object already stored in a hash collection.
    return HashCodeUtil.hash(new Object[]{_jsonNodeType, _identifierValue});
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof JSONExtractionIdentifier)) {
      return false;
    }

    JSONExtractionIdentifier other = (JSONExtractionIdentifier) obj;

    // A null value on this object throws NullPointerException here, while a null on the other only
    // compares unequal.
    if (_identifierValue.equals(other._identifierValue)
        && _jsonNodeType.equals(other._jsonNodeType)) {
      return true;
    }

    return false;
  }

  @Override
  public List<SearchField> getSearchFields() {
    List<SearchField> fields = new ArrayList<SearchField>();
    // Exposes the value as the only search field; setValue writes through to this object.
    fields.add(new SearchField(IReplaceableConstants.EXTRACTED_PROPERTY) {

      public String getValue() {
        return getIdentifierValue();
      }

      public void setValue(String v) {
        setIdentifierValue(v);
      }

    });
    return fields;
  }
}
