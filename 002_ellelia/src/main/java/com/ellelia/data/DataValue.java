/*
 * Holds one string value, returned unchanged by all three accessors, plus an optional set of other
 * DataValues referenced by column name. The references live in a DataValueReference created on the
 * first addReference call. Until then getReference and getAllReferences return null, and
 * appendReferenceName does nothing.
 */
package com.ellelia.data;

import java.util.Map;

public class DataValue {
   private String str;
   
   public DataValue(String str) {
      this.str = str;
   }

   protected String getValue() {
      return str;
   }
   
   public String getValueAsString() {
      return str;
   }
   
   public String getValueForKey() {
      return str;
   }
   
   
   private DataValueReference _reference;
   
   public DataValueReference getReference() {
      return _reference;
   }
   
   /**
    * args
    * DataValue this is master data value which contains all info 
    *           of other which needs to be referenced
    * DataValue this is which is being merged to master data value
    */
   public void addReference(String columnName, DataValue dataValue, boolean decomposeMultipleRowDataValue) {
      if (_reference == null) {
         _reference = new DataValueReference();
      }
      
      _reference.addReference(columnName, dataValue);
   }
   
   public void appendReferenceName(String str) {
      if (_reference != null) {
         _reference.appendReferenceName(str);
      }      
   }
   
   public Map<String, DataValue> getAllReferences() {
      Map<String, DataValue> ret = null;
      if (_reference != null) {
         ret = _reference.getAllReferences();
      }
      
      return ret;
   }
   
   /**
    * Prints the value, then the referenced values, each nested level indented two more spaces.
    */
   public void debug(String indent) {
      String strLabel = "  str = ";
      System.out.println(indent + strLabel + str);
      if (_reference != null) {
         _reference.debug(indent);
      }
   }

   @Override
   public String toString() {
      // Appends the value to Object's default text.
      return super.toString() + ", " + getValue();
   }
}
