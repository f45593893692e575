package com.ellelia.tool;

/**
 * What a command line tool's process produced: its standard output and
 * error, exit status, and the error message if it could not be run.
 */
public class ProcessInfo {

  private final StringBuffer stdout = new StringBuffer();
  private final StringBuffer stderr = new StringBuffer();
  private int exitStatus = 0;
  private String errMsg = null;
  private String errDetails = null;

  public ProcessInfo() {
  }

  /**
   * Returns the buffer holding the process's standard output.
   */
  public StringBuffer getStdout() {
    return stdout;
  }

  /**
   * Returns the buffer holding the process's standard error.
   */
  public StringBuffer getStderr() {
    return stderr;
  }

  public int getExitStatus() {
    return exitStatus;
  }

  public void setExitStatus(int status) {
    exitStatus = status;
  }

  /**
   * Returns the message of the error that kept the process from running, or null.
   */
  public String getErrMsg() {
    return errMsg;
  }

  public void setErrMsg(String msg) {
    errMsg = msg;
  }

  public String getErrDetails() {
    return errDetails;
  }

  public void setErrDetails(String details) {
    errDetails = details;
  }
}
