package com.ellelia.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides a Map interface for ISerializationDataProvider interface. If a
 * parent ISerializationDataProvider is set, puts into that data provider.
 * Otherwise uses a Map.
 */
public class SerializationDataProviderImpl
{
   private ISerializationDataProvider _parent;
   private Map<Object, Object>        _map = new HashMap<Object, Object>();

   /**
    * Stores value into this data provider
    * 
    * @param key Key under which the value is stored.
    * @param value Value to be stored
    */
   public void put(Object key, Object value)
   {
      // A null key or value is dropped without notice.
      if (key != null && value != null)
      {
         // With a parent set, values go only to the parent and the local map is left unchanged.
         if (_parent != null)
         {
            _parent.put(key, value);
         }
         else
         {
            _map.put(key, value);
         }
      }
   }

   /**
    * Gets a value from this data provider
    * 
    * @param key Key whose associated value is to be returned.
    * @return Value for specified key
    */
   public Object get(Object key)
   {
      Object ret = null;
      // A null key gives null.
      if (key != null)
      {
         //get from parent first; if nothing is found there
         //fall back to the local map
         if (_parent != null)
         {
            ret = _parent.get(key);
         }
         if (ret == null)
         {
            ret = _map.get(key);
         }
      }
      return ret;
   }

   /**
    * Sets the parent data provider data to be stored there until serialization is
    * complete.
    * 
    * @param parent The parent data provider that we should store data into.
    */
   public void setParent(ISerializationDataProvider parent)
   {
      // Values put before this call stay in the local map and remain reachable through get.
      _parent = parent;
   }
}
