/*
 * Implements SchemaLocationProvider by passing every call to the application's schema preference
 * provider, fetched anew each time; nothing is cached here.
 */
package webtool.app;

import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.util.GroupMap;
import com.ellelia.xml.SchemaLocationProvider;

import java.util.Vector;

public class SchemaPreferencesLocationProvider implements SchemaLocationProvider
{
  public Vector<Object> getCatalogLocations()
  {
    return AppPreferenceProvider.getSchemaPreferenceProvider().getCatalogLocations();
  }

  public Vector<Object> getNamespacesToSkipValidation()
  {
    return AppPreferenceProvider.getSchemaPreferenceProvider().getNamespacesToSkipValidation();
}

  public GroupMap<Object> getSchemaMap()
  {
    // Returns the complete map from getCompleteSchemaMap, not only the default schemas.
    return AppPreferenceProvider.getSchemaPreferenceProvider().getCompleteSchemaMap();
  }

  public void addNamespaceToSkipValidation( String namespace )
  {
    AppPreferenceProvider.getSchemaPreferenceProvider().addNamespaceToSkipValidation( namespace );
  }
}
