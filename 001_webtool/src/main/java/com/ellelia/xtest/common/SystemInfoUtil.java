package com.ellelia.xtest.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Facts about the machine the application runs on.
 */
public final class SystemInfoUtil
{
  private static final String NL_LOCALHOST = "localhost";

  private SystemInfoUtil()
  {
  }

  /**
   * The name of this machine, or "localhost" when it cannot be found.
   */
  public static String getHostName()
  {
    try
    {
      return InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException e)
    {
      return NL_LOCALHOST;
    }
  }
}
