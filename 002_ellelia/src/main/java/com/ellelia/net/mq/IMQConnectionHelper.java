package com.ellelia.net.mq;

/** Implementations depend on the MQ client classes, so loading them
 * may fail with NoClassDefFoundError if those classes are missing.
 */
public interface IMQConnectionHelper
{
  /**
   * Tries the named queue manager with the given host, port and channel.
   */
  public String testQueueManagerConnection( String qmgr,
                                            String host,
                                            int    port,
                                            String channel );
}
