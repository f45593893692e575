/*
 * Declares the schema settings: catalog locations and namespaces that skip validation, both set
 * from Object arrays and read back as Vectors, plus namespace-to-location pairs read through an
 * immediate Map and a complete GroupMap.
 */
package com.ellelia.preferences;

import com.ellelia.util.GroupMap;
import java.util.Map;
import java.util.Vector;

/**
 * The XML schema settings (schema locations and namespaces).
 */
public interface SchemaPreferenceProvider
{
  Vector<Object> getCatalogLocations();
  void setCatalogLocations(Object[] catLocs);
  GroupMap<Object> getCompleteSchemaMap();
  Map<Object,Object> getImmediateSchemaMap();
  Vector<Object> getNamespacesToSkipValidation();
  void setNamespacesToSkipValidation(Object[] nsToSkipLocs);
  void addNamespaceToSkipValidation(String namespace);
  void putSchemaLocationPairs(Object ns, Object loc);
}
