/*
 * Maps column names to DataValues for one master DataValue. The map is created on the first
 * addReference, so lookups and getAllReferences return null before that. A later addReference for
 * the same column replaces the earlier value.
 */
package com.ellelia.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataValueReference {
   private Map<String, DataValue> _references;
   
   public void debug(String indent) {
      debugReference(indent);
   }

   protected void debugReference(String indent) {
      if (_references != null) {
         Iterator<Map.Entry<String, DataValue>> it = _references.entrySet().iterator();
         String entryKeyLabel = "  entry.getKey() = ";
         while(it.hasNext()) {
            Map.Entry<String, DataValue> entry = it.next();
            System.out.println(indent + entryKeyLabel + entry.getKey());
            entry.getValue().debug(indent + "  ");
         }
      }
   }   
   
   public void addReference(String columnName, DataValue dataValue) {
      if (_references == null) {
         _references = new HashMap<String, DataValue>();
      }
      _references.put(columnName, dataValue);
   }
   
   public DataValue getReference(String columnName) {
      DataValue ret = null;
      if (_references != null) {
         ret = _references.get(columnName);
      }
   
      return ret;
   }

   /**
    * Returns the internal map itself, so changes made through it alter this object.
    */
   public Map<String, DataValue> getAllReferences() {
      return _references;
   }
      
   /**
    * Prefixes every key with str. Keys cannot be renamed in place while iterating, so the renamed
    * entries are built in a copy, then the map is cleared and refilled. Example: keys "id" and
    * "name" with str "user." become "user.id" and "user.name".
    */
   public void appendReferenceName(String str) {

      if (_references != null) {
         Map<String, DataValue> copy = new HashMap<String, DataValue>();
         Iterator<Map.Entry<String, DataValue>> it = _references.entrySet().iterator();
         while(it.hasNext()) {
            Map.Entry<String, DataValue> entry = it.next();
            String key = str + entry.getKey();
            copy.put(key, entry.getValue());         
         }
         
         _references.clear();
         _references.putAll(copy);
      }
   }
}
