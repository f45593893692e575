package com.ellelia.xml.convert.fixedlen;

/**
 * Generates a value for a field.
 */
interface ValueGenerator {
  
  /**
   * 
   * @return a value for the given field
   */
  String generateValue(FieldDefinition fieldDef);

}
