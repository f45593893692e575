/*
 * Keeps schema history in the SchemaVectorProvider plug-in found in the preferences' plug-in set,
 * looked up again on every call. Without one, reads return false or a new empty vector and writes
 * do nothing. insertUniqueSchema and setSchemaVector change the provider's own vector in place.
 */
package webtool.app;

import com.ellelia.app.Preferences;
import com.ellelia.preferences.SchemaHistoryPreferenceProvider;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;

import java.util.Vector;

/**
 * Schema history preferences, backed by the SchemaVectorProvider plug-in
 * when one is installed.
 */
public class SchemaHistoryPreferences
        implements SchemaHistoryPreferenceProvider
{
    private Preferences preferences;

    public SchemaHistoryPreferences( Preferences preferences )
    {
        this.preferences = preferences;
    }

  public boolean getSaveSchemasUsedInProjects()
  {
    SchemaVectorProvider schemaProvider = getSchemaVectorProvider();
    return schemaProvider != null ? schemaProvider.schemaDirectUpdate() : false;
  }

  public SortableVector<String> getSchemaVector()
  {
    SchemaVectorProvider schemaProvider = getSchemaVectorProvider();
    // The empty vector is new on each call and not kept, so anything added to it is lost.
    return schemaProvider != null ? schemaProvider.getSchemaVector() : new SortableVector<String>();
  }

  public void insertUniqueSchema( String schemaUrl )
  {
    SchemaVectorProvider schemaProvider = getSchemaVectorProvider();
    if( schemaProvider != null ){
      SortableVector<String> schemaVector = schemaProvider.getSchemaVector();
      Sorter<String> sorter = new Sorter<String>() {
        public int compare( String first, String second ) {
          return first.compareToIgnoreCase( second );
        }
      };
      schemaVector.insertUnique( sorter, schemaUrl );
    }
  }

  public void setSaveSchemasUsedInProjects( boolean b )
  {
    SchemaVectorProvider schemaProvider = getSchemaVectorProvider();
    if( schemaProvider != null ){
      schemaProvider.allowSchemaDirectUpdate( b );
    }
  }

  public void setSchemaVector(Vector<String> schemaVector)
  {
    SchemaVectorProvider schemaProvider = getSchemaVectorProvider();
    if( schemaProvider != null ) {
    SortableVector<String> currentVector = schemaProvider.getSchemaVector();
    // Cleared and refilled rather than replaced, so the provider keeps the same vector object and
    // the argument's later changes do not reach it.
    currentVector.clear();
    currentVector.addAll( schemaVector );
  } }

  private SchemaVectorProvider getSchemaVectorProvider()
  {
    // findPlugIn may return null, which every caller above checks before use.
    return (SchemaVectorProvider)preferences.getPlugInSet().findPlugIn( SchemaVectorProvider.class );
  }
}
