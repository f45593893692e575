package com.ellelia.scripting.cpython;

/**
 * The native bridge to the CPython interpreter. Its methods are implemented by the native
 * scripting libraries that {@link CPythonLoader} loads first; they are called only once those
 * libraries have loaded.
 */
public final class CPython {

  private CPython() {
  }

  /** Initializes the native library (on platforms other than Windows). */
  public static native void initializeDLL();

  /** Turns the interpreter's own output on stdout and stderr off or on. */
  public static native void suppressPythonOutput(boolean suppress);

  /** Sets the installation home under which the interpreter finds its modules. */
  public static native void setParasoftHome(String home);

  /** Starts the embedded interpreter. */
  public static native void initializePython();
}
