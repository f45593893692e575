/*
 * Holds what SchemaGenerator writes for one field: the built-in schema type name without a prefix,
 * and the facets, each a name and value, that become children of the xs:restriction element.
 */
package com.ellelia.xml.convert.fixedlen;

import java.util.List;

final class ValueTypeSchemaInfo {

  private final String _type;
  private final List<Restriction> _restrictions;
  
  ValueTypeSchemaInfo(String type, List<Restriction> restrictions) {
    _type = type;
    // The list is kept as given, not copied.
    _restrictions = restrictions;
  }
  
  String getType() {
    return _type;
  }
  
  List<Restriction> getRestrictions() {
    return _restrictions;
  }
  

  static final class Restriction {
    
    private final String _name;
    private final String _value;
    
    Restriction(String name, String value) {
      _name = name;
      _value = value;
    }
    
    String getName() {
      return _name;
    }
    
    String getValue() {
      return _value;
    }
  }
  
}
