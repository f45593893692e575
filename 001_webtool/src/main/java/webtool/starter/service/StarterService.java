/*
 * Java front end to a native service library. The constructor binds to a named service through
 * init, and the plain getters and setters pass settings straight to native code. Each lifecycle
 * operation calls a native do method that reports success as a boolean. When that result is false,
 * the wrapper reads getLastError() and throws it as the message of a StarterServiceException, so
 * callers see failures only as exceptions.
 */
package webtool.starter.service;

/**
 * This class invokes the Starter native service library.
 *
 */
public class StarterService {
  public StarterService(String name) throws StarterServiceException {
    // No object is returned if native init fails, so every other method runs on a service that was
    // bound successfully.
    if (!init(name)) throw new StarterServiceException(getLastError());
  }
  public native String getName();
  public native void setName(String name);
  public native boolean getAdaptivePortAllocation();
  public native void setAdaptivePortAllocation(boolean adaptivePortAllocation);
  public native boolean getAllowSynchronization();
  public native void setAllowSynchronization(boolean allowSynchronization);
  public native int getFixedPort();
  public native void setFixedPort(int fixedPort);
  public native int getLowerPort();
  public native void setLowerPort(int lowerPort);
  public native int getUpperPort();
  public native void setUpperPort(int upperPort);
  public native int getPortStep();
  public native void setPortStep(int portStep);
  public native boolean isInstalled();
  public void install(String externalAppPath) throws StarterServiceException {
    if (!doInstall(externalAppPath)) throw new StarterServiceException(getLastError());
  }
  public void start() throws StarterServiceException {
    if (!doStart()) throw new StarterServiceException(getLastError());
  }
  public void stop() throws StarterServiceException {
    if (!doStop()) throw new StarterServiceException(getLastError());
  }
  public void remove() throws StarterServiceException {
    if (!doRemove()) throw new StarterServiceException(getLastError());
  }
  public void readExternal() throws StarterServiceException {
    if (!doReadExternal()) throw new StarterServiceException(getLastError());
  }
  public void writeExternal() throws StarterServiceException {
    if (!doWriteExternal()) throw new StarterServiceException(getLastError());
  }
  /**
   * These natives return true on success; after a false result, getLastError() is read at once to
   * describe the failure.
   */
  protected native boolean init(String name);
  protected native boolean doInstall(String externalAppPath);
  protected native boolean doStart();
  protected native boolean doStop();
  protected native boolean doRemove();
  protected native boolean doReadExternal();
  protected native boolean doWriteExternal();
  protected native String getLastError();
}
