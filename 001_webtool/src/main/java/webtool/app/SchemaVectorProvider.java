/*
 * Contract for the plug-in SchemaHistoryPreferences looks up: it owns the schema URL vector, which
 * callers change in place, and a direct-update flag.
 */
package webtool.app;

import com.ellelia.util.SortableVector;

public interface SchemaVectorProvider
{
  public SortableVector<String> getSchemaVector();
  public void allowSchemaDirectUpdate( boolean allow );
  public boolean schemaDirectUpdate();
}
