package com.ellelia.preferences;

import com.ellelia.util.GroupMap;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The 'Schemas' default impl. You are not expected to extend this class.
 * 
 * (Implementation note: Add new lines to the file in alphabetical order by
 * method name, please.)
 */

public class DefaultSchemaPreferenceProvider implements SchemaPreferenceProvider
{
  
  /**
   * Map from the namespace name to the location of the schema for that namespace.
   * Note: the location could actually be just the name of a schema that is within
   * the schema search path.
   * 
   */
  
  private Map<Object,Object> schemaMap;
  
  /**
   * List of catalog (jar|zip|cat) files to use to resolve schemas.
   */
  
  private Vector<Object> catalogLocations;
  
  /**
   * List of namespace names for which validation should be skipped.
   */
  
  private Vector<Object> namespacesToSkipValidation;
  
  /**
   * Creates a new DefaultSchemaPreferenceProvider object.
   */
  
  public DefaultSchemaPreferenceProvider()
  {
    super();
    
    // A TreeMap sorts namespaces by natural order, so keys must be mutually comparable, and a null
    // key throws NullPointerException.
    schemaMap = new TreeMap<Object,Object>();
    catalogLocations = new Vector<Object>();
    namespacesToSkipValidation = new Vector<Object>();   
  } // constructor &initialization
	  
  
  /**
   * Get the entire catalog file locations list. A "catalog file" can be a zip, jar,
   * or cat (text file of locations to resolve). This method will provide the complete
   * list of all catalog locations.
   *
   * @return  Vector of java.lang.Object items.
   */
  
  public Vector<Object> getCatalogLocations()
  {
    // Returns the live list, so changes by the caller alter this provider; the same holds for the
    // other two getters.
    return(catalogLocations);
  } // getCatalogLocations
	  
  /**
   * Get the entire schema map. This method will provide the complete list
   * of all namespace/schema location pairs.
   *
   * @return  Map which associates namespace names with schema locations
   */
  
  public Map<Object,Object> getImmediateSchemaMap()
  {
    
    return(schemaMap);
  } // getImmediateSchemaMap
  
	  
  /**
   * Get the entire namespace location list. This method will provide the complete
   * list of all namespace names for which schema validation should be skipped.
   *
   * @return  Vector of java.lang.Object items.
   */
  
  public Vector<Object> getNamespacesToSkipValidation()
  {
    return(namespacesToSkipValidation);
  } // getNamespacesToSkipValidation
	  
  /**
   * Add a new namespace-location to the map of namespaces and paths. This method will
   * take the parameter information and add it to the schema map for later access.
   *
   * @param   ns the namespace name
   * @param   loc the schema location
   */
  
  public void putSchemaLocationPairs(Object ns, Object loc)
  {
    // A namespace already present keeps a single entry, with its location replaced.
    schemaMap.put(ns, loc);
  } // putSchemaLocationPairs
  
	  
  /**
   * Set the entire catalog file locations list. A "catalog file" can be a zip, jar,
   * or cat (text file of locations to resolve).
   *
   * @param   catLocs array of catalog locations
   */
  
  public void setCatalogLocations(Object[] catLocs)
  {
    // The old list is cleared before the loop, so a null array leaves it empty and then throws
    // NullPointerException.
    catalogLocations.clear();
    for (int ii = 0; ii < catLocs.length; ii++) {
      
      Object obj = catLocs[ii];
      catalogLocations.addElement(obj);
    }
  } // setCatalogLocations
	  
  /**
   * Set the entire Namespaces To Skip Validation list.
   *
   * @param   nsToSkipLocs array of namespace names
   */
  
  public void setNamespacesToSkipValidation(Object[] nsToSkipLocs)
  {
    // Cleared first, as in setCatalogLocations. Duplicates in the array are kept; only
    // addNamespaceToSkipValidation skips repeats.
    namespacesToSkipValidation.clear();
    for (int ii = 0; ii < nsToSkipLocs.length; ii++) {
      
      Object obj = nsToSkipLocs[ii];
      namespacesToSkipValidation.addElement(obj);
    }
  } // setNamespacesToSkipValidation


  public GroupMap<Object> getCompleteSchemaMap()
  {
    // Built from the immediate map alone; this provider holds no other schema source.
    Map<Object,Object> schemas = getImmediateSchemaMap();
    return new GroupMap<Object>("", schemas, false);
  }
  
  public void addNamespaceToSkipValidation(String namespace)
  {
    // contains compares with equals, so the repeat check is case-sensitive.
    if (!namespacesToSkipValidation.contains(namespace))
    {
      namespacesToSkipValidation.addElement(namespace);
    }
  }
}
