/*
 * Pairs a data source row number with an optional source name. The one-argument constructor leaves
 * the name null, and both values are fixed at construction.
 */
package webtool.test.cli;

public class DataSourceCliOptions
{
  public DataSourceCliOptions( int row )
  {
    this( row, null );
  }
  
  public DataSourceCliOptions( int row, String name )
  {
    this.dataSourceRow = row;
    this.dataSourceName = name;
  }
  
  public int getRow()
  {
    return this.dataSourceRow;
  }
  
  public String getName()
  {
    return this.dataSourceName;
  }
  
  private int dataSourceRow;
  private String dataSourceName;
}
