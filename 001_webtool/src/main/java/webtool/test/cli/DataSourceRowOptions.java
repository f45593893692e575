/*
 * Collects DataSourceCliOptions in insertion order in a Vector created on the first add.
 * getDataSourceOptions returns null until then, and afterwards it returns the stored Vector
 * itself.
 */
package webtool.test.cli;

import java.util.Vector;

public class DataSourceRowOptions
{
  public DataSourceRowOptions()
  {
  }
  
  public Vector<DataSourceCliOptions> getDataSourceOptions()
  {
    return this.dataSourceOptions;
  }
  
  public void addDataSourceOptions( DataSourceCliOptions testNameOptions )
  {
    if( this.dataSourceOptions == null )
    {
      this.dataSourceOptions = new Vector<DataSourceCliOptions>();
    }
    
    this.dataSourceOptions.add( testNameOptions );
  }
  
  private Vector<DataSourceCliOptions> dataSourceOptions;
}
