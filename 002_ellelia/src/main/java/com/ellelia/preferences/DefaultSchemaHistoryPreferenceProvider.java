/*
 * Keeps a history of schema URLs in a SortableVector and a flag for saving the schemas used in
 * projects. New URLs go through insertUniqueSchema, which passes a case-insensitive comparator to
 * the vector.
 */
package com.ellelia.preferences;

import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;

import java.util.Vector;

/**
 * The 'History' default impl. You are  not expected to extend this class.
 */

public class DefaultSchemaHistoryPreferenceProvider implements SchemaHistoryPreferenceProvider
{
  /**
   * Created empty in the constructor and replaced only by setSchemaVector.
   */
  private SortableVector schemaVector;
  
  private boolean saveSchemasUsedInProjects = true;
  
  public DefaultSchemaHistoryPreferenceProvider()
      {
        // create the Schema Vector
	    schemaVector =  new SortableVector();
      }
	  
  public boolean getSaveSchemasUsedInProjects() 
      { 
        return saveSchemasUsedInProjects; 
      }
	  
  public SortableVector getSchemaVector()
      {
        return schemaVector;
      } 
	  
  /**
   * The comparator ignores case, so "A.xsd" and "a.xsd" compare as 0; what counts as unique is
   * decided by SortableVector.insertUnique.
   */
  public void insertUniqueSchema(String schemaUrl)
      {
        final Sorter sorter = new Sorter()
        { 
          public int compare(Object o1, Object o2)
          { 
            return ((String)o1).compareToIgnoreCase((String)o2);
          }
        };

        schemaVector.insertUnique(sorter, schemaUrl);
      } // insertUniqueSchema
 
  public void setSaveSchemasUsedInProjects(boolean b) 
      { 
        saveSchemasUsedInProjects = b; 
      }
	  
  /**
   * A Vector that is not a SortableVector makes this cast throw ClassCastException.
   */
  public void setSchemaVector(Vector schemaVector) 
      { 
        this.schemaVector = (SortableVector) schemaVector; 
      }  
}
