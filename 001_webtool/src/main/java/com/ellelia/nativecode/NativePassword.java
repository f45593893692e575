package com.ellelia.nativecode;

/**
 * Stand-in for the native part of the licence check (the machine identity that a licence is
 * bound to, and the check for a clock set back). No native licence library is part of this
 * build, so every call refuses: there is no machine identity to license, and nothing here can
 * make a licence check pass.
 */
public class NativePassword
{
  private static final String DLL_NAME = "webtool";

  /**
   * The native library that would hold the licence code; its name is set with the others.
   */
  public final static NativeDLL dll = new NativeDLL(DLL_NAME);

  /**
   * Set by the -debugclock option: report on the clock check.
   */
  public static boolean debugIsClockSetBack = false;

  private NativePassword()
  {
  }

  /**
   * The identity of this machine, as a licence names it.
   * @throws NativeCodeException always: the native licence code is not available
   */
  public static String getMachineID() throws NativeCodeException
  {
    throw new NativeCodeException("getMachineID");
  }
}
