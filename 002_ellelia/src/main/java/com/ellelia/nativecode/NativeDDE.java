package com.ellelia.nativecode;

import com.ellelia.util.AppLogger;

/**
 * Sends DDE commands to running Windows programs (such as a web browser) through a native
 * library.
 */
public class NativeDDE
{
  private static final String DLL_NAME = "webtool";

  /**
   * The library is loaded on the first call that needs it.
   */
  public final static NativeDLL dll = new NativeDLL(DLL_NAME);

  protected native static boolean doIssueCommand(String service, String topic, String command);

  /**
   * Sends the command to the DDE service under the topic.
   * @return true when the service took the command
   * @throws NativeCodeException when the native library is not loaded or the call failed
   */
  public static boolean issueCommand(String service, String topic, String command) throws NativeCodeException
  {
    if (!dll.isLoaded())
    {
      throw new NativeCodeException("issueCommand");
    }
    try
    {
      return doIssueCommand(service, topic, command);
    }
    catch (LinkageError le)
    {
      AppLogger.logException(le);
    }
    catch (Exception e)
    {
      AppLogger.logException(e);
    }
    throw new NativeCodeException("issueCommand");
  }
}
