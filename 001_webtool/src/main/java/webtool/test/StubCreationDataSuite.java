/*
 * Groups child stub creation data under one name with an environment configuration, and keeps the
 * children in insertion order. The suite counts as ready only when it has at least one child and
 * every child is ready.
 */
package webtool.test;

import java.util.Iterator;
import java.util.Vector;

import webtool.environment.EnvironmentConfiguration;

public class StubCreationDataSuite extends StubCreationData
{  
  private Vector<StubCreationData> _children = new Vector<StubCreationData>();
  
  private EnvironmentConfiguration _environmentConfiguration;
 
  
  public StubCreationDataSuite( String name )
  {
    super( name );
  }
  
  public EnvironmentConfiguration getEnvironmentConfiguration()
  {
    return _environmentConfiguration;
  }
  
  public void setEnvironmentConfiguration( EnvironmentConfiguration environmentConfiguration )
  {
    _environmentConfiguration = environmentConfiguration;
  }

  public void addStubCreationData( StubCreationData stubCreationData )
  {
    _children.add( stubCreationData );
  }
  
  public Iterator<StubCreationData> getStubCreationData()
  {
    return _children.iterator();
  }
  
  /**
   * An empty suite is not ready. With three children where the second is not ready, the loop
   * returns false at the second child without checking the third.
   */
  public boolean isReady()
  {
    if ( _children.isEmpty() ) {
      return false;
    }

    for ( StubCreationData child : _children ) {
      if ( !child.isReady() ) {
        return false;
      }
    }
    
    return true;
  }
}
