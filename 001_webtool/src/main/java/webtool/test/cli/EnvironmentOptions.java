/*
 * Holds the name of the environment chosen for a run. It is set at construction and can be
 * replaced later, and nothing checks it for null.
 */
package webtool.test.cli;

public class EnvironmentOptions
{
  public EnvironmentOptions( String activeEnvironmentName )
  {
    this.activeEnvironmentName = activeEnvironmentName;
  }
  
  public String getActiveEnvironmentName()
  {
    return this.activeEnvironmentName;
  }
  
  public void setActiveEnvironmentName( String activeEnvironmentName )
  {
    this.activeEnvironmentName = activeEnvironmentName;
  }
  
  private String activeEnvironmentName;
}
