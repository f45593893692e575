package com.ellelia.xtest.common.nativecode;

/**
 * Stand-in for the loader of the native licence library. No native licence library is part of
 * this build, so loading always fails: nothing here can make a licence check pass.
 */
public final class NativeDLL
{
  private NativeDLL()
  {
  }

  /**
   * Loads the native licence library from the given folder.
   * @throws UnsatisfiedLinkError always: the native licence library is not available
   */
  public static void loadLibrary(String path)
  {
    throw new UnsatisfiedLinkError("native licence library not available: " + path);
  }
}
