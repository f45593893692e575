package com.ellelia.simulator;

/**
 * Thrown when a test run by the simulator refers to something that cannot be
 * resolved where it runs (for example a global reference on a remote machine).
 * It carries the name of the test and, once known, the machine.
 */
public class UnresolvedReferenceException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private final String testName;
  private String machineName;

  public UnresolvedReferenceException(String testName) {
    this(testName, null);
  }

  public UnresolvedReferenceException(String testName, String machineName) {
    super(testName);
    this.testName = testName;
    this.machineName = machineName;
  }

  public String getTestName() {
    return testName;
  }

  public String getMachineName() {
    return machineName;
  }

  public void setMachineName(String machineName) {
    this.machineName = machineName;
  }

  public String getMessage() {
    return machineName == null ? testName : testName + " (" + machineName + ")";
  }
}
