/*
 * Declares one callback that receives an old host and a new host.
 */
package webtool.test.cli;

public interface HostUpdateable
{
  public abstract void updateHost( String oldHost, String newHost );
}
