package webtool.tool;

import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;

import java.util.Vector;

import webtool.data.VirtualDataSourceCreatorImpl;
import webtool.data.WritableColumn;
import webtool.util.LoadTestStatusIndicator;
import webtool.xml.TextToDataSourceContext;

// Utilities for writing values to writable columns and data sources.
public class DataBankUtil {
  /**
   * Mode 1 stores the value as a virtual position under the custom name. Mode 3 stores it as a
   * test variable on the top batch context. Any other mode writes it to a data source column.
   */
  public static void writeValue( WritableColumn column, String s, TextToDataSourceContext bc,
    VirtualDataSourceCreatorImpl creator ) throws DataSourceException
  {
    if ( column.getMode() == 1 )
    {
      bc.addVirtualPosition( column.getCustomName(), s );
    }
    // If the writable column is a test variable
    else if ( column.getMode() == 3 )
    {
      bc.getTopBatchContext().addVirtualValue( column.getTestVariableName(), s );
    }
    else {
      String writableColumnName = column.getDataSourceName();
      writeToDataSource(writableColumnName, s, bc, creator);
    }
	}

  /**
   * Writes a value to the column named by "dataSource: column".
   *
   * @pre writableColumnName != null
   */

  public static void writeToDataSource(String writableColumnName, String s,
                                       BatchContext bc, VirtualDataSourceCreatorImpl creator)
                                       throws DataSourceException
  {
    // The name is split at the first ": ", for example "Books: Title" gives data source "Books"
    // and column "Title". The data source part must have at least two characters.
    int index = writableColumnName.indexOf(": ");
    if (index > 1 && index < writableColumnName.length()) {
      String dsName = writableColumnName.substring(0, index);
      String columnName = writableColumnName.substring(index + 2);
      creator.writeValue(bc, dsName, columnName, s);
    } else {
      // A bad name is reported, and no exception is thrown.
      final String NL_BAD_NAME = "Bad Writable Column Name";
      AppLogger.firewall(NL_BAD_NAME);
    }

  }

  /**
   * This method returns a vector of names of writable datasources used in the
   * databank.
   *
   * @param creator the creator for which to return the writable data source
   * names
   * @return a vector of names of data sources used as write targets in columns
   */
  public static Vector<String> getUsedWritableDataSourceNames(VirtualDataSourceCreatorImpl creator)
  {
    Vector<String> names = new Vector<String>();
    for (int i = 0; i < creator.getWritableColumnSize(); i++) {
      WritableColumn column = creator.getWritableColumn(i);
      // Only mode-2 columns count. Each name is cut at its last ':', so "Books: Title" gives
      // "Books". Duplicates are dropped, and the first-seen order is kept.
      if (column.getMode() == 2) {

        Vector<String> v = column.getColumnNames();
        if (v != null) {
          for (String str : v) {
            if (str != null) {
              int index = str.lastIndexOf(":");
              if (index > 0) {
                String candidate = str.substring(0, index);
                if (!names.contains(candidate)) {
                  names.add(candidate);
                }
              }
            }
          }
        }
      }
    }
    return names;
  }

  public static void resetStandardModeWritableDataSources( BatchContext bc, String dataSourceName )
  throws DataSourceException
  {
    TopBatchContext tbc = bc.getTopBatchContext();
    DataSource ds = bc.resolveDataSource( dataSourceName );
    // Data sources that reset on each iteration use overwrite-mode reset and are checked with
    // isWritableMode(2). Others, including data sources that do not resolve, go through the
    // standard reset and are checked with isWritableType(2). Data is never cleared during load
    // testing.
    if ( ds != null && ds.getResetPerIteration() )
    {
      tbc.resetStandardOverwriteModeWritableDataSource( dataSourceName );
      if ( !LoadTestStatusIndicator.isLoadTesting() &&
        ds != null &&
        ds.isWritableMode( 2 ) )
          ds.resetData();
    }
    else {
      tbc.resetStandardModeWritableDataSource( dataSourceName );
      if ( !LoadTestStatusIndicator.isLoadTesting() &&
        ds != null &&
        ds.isWritableType( 2 ) )
          ds.resetData();
    }
  }


}
