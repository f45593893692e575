package webtool.ecmascript.json;

/**
 * Enum class to represent the possible types a JSON property can have.
 */
public enum JSONType {

  STRING("String"), // $NON-NLS-1$
  NUMBER("Number"), // $NON-NLS-1$
  BOOLEAN("Boolean"), // $NON-NLS-1$
  NULL("Null"), // $NON-NLS-1$
  OBJECT("Object"), // $NON-NLS-1$
  ARRAY("Array"); // $NON-NLS-1$

  private String _type;

  private JSONType(String type) {
    _type = type;
  }

  @Override
  public String toString() {
    return _type;
  }

  /**
   * Returns the names of all JSON types as an array.
   */
  public static String[] toArray() {
    String[] ret = { STRING.toString(), NUMBER.toString(), BOOLEAN.toString(), NULL.toString(), OBJECT.toString(), ARRAY.toString() };
    return ret;
  }

  /**
   * Returns the JSONType for a given string.
   * 
   * @param s
   *          Name of the value type.
   * @return The JSONType for the given string.
   */
  public static JSONType toJSONType(final String s) {
    JSONType ret = STRING;
    if (NUMBER.toString().equals(s)) {
      ret = NUMBER;
    } 
    else if (BOOLEAN.toString().equals(s)) {
      ret = BOOLEAN;
    } 
    else if (NULL.toString().equals(s)) {
      ret = NULL;
    } 
    else if (OBJECT.toString().equals(s)) {
      ret = OBJECT;
    } 
    else if (ARRAY.toString().equals(s)) {
      ret = ARRAY;
    }
    return ret;
  }

}
