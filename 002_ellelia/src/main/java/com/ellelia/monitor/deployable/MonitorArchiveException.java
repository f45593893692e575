package com.ellelia.monitor.deployable;

/**
 * An exception that can be thrown to indicate problems or a warning about loading a monitor component.
 */
public class MonitorArchiveException extends Exception {

  /**
   * processArchive records this exception's message as an archive error, or the class name when
   * the message is empty.
   */
  public MonitorArchiveException( String message ) {
    super(message);
  }

  public MonitorArchiveException( Throwable cause ) {
    super(cause);
  }

  public MonitorArchiveException( String message, Throwable cause ) {
    super(message, cause);
  }

}
