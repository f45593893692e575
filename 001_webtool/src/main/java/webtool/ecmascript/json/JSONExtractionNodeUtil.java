package webtool.ecmascript.json;

import webtool.ecmascript.json.JSONExtractionIdentifier.JSONNodeType;

/**
 * Utility for interpreting the various nodes of objects into a common model.
 */
public class JSONExtractionNodeUtil {

  private JSONExtractionNodeUtil() {
    // Should not instantiate.
  }

  /**
   * Creates a JSONExtractionNode by examining the properties of a JSONValue and an optional parent of
   * the JSONValue node.
   */
  public static JSONExtractionIdentifier createJSONExtractionNode(AbstractJSONValue node,
      AbstractJSONValue parent) {
    // A root node has no name, so its DOM name is used instead.
    String name = node.getName();

    // Transform root objects and arrays
    if (name == null) {
      name = node.getDOMName();
    }

    // A node under an object parent stays a property name.
    JSONNodeType jsonNodeType = JSONNodeType.PROPERTY_NAME;

    if (parent instanceof JSONArrayValue) {
      jsonNodeType = JSONNodeType.ARRAY_INDEX;

      // An array child's name may already carry brackets. They are stripped so that ARRAY_INDEX
      // adds them back only once: "[3]" gives "3", which renders as "[3]".
      if (name.startsWith("[") && name.endsWith("]")) {
        name = name.substring(1, name.length() - 1);
      }

    } else if (parent == null) {
      jsonNodeType = JSONNodeType.OBJECT_ROOT;

      if (node instanceof JSONArrayValue) {
        jsonNodeType = JSONNodeType.ARRAY_ROOT;
      }
    }

    return new JSONExtractionIdentifier(jsonNodeType, name);
  }

}
