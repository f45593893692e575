package webtool.traffic;

import java.util.Collection;

/**
 * Provides column names and row information.
 */
public interface TableTrafficModel {

  int getColumnCount();

  String getColumnName(int i);

  int getRowCount();

  /**
   * Rows come back as a Collection, so callers get no index access to single cells.
   */
  Collection<String> getRow(int i);

}
