package com.ellelia.nativecode;

/**
 * Native file operations. Its library is named together with the other native parts when the
 * application picks its native library (see webtool.app.NativeLibraryUtil).
 */
public class NativeFile
{
  private static final String DLL_NAME = "webtool";

  /**
   * The library is loaded on the first call that needs it.
   */
  public final static NativeDLL dll = new NativeDLL(DLL_NAME);
}
