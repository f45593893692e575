package com.ellelia.simulator;

/**
 * Thrown from inside a running virtual user to stop the simulation, for
 * example when a data source runs out of rows. The cause ID names what
 * stopped it (such as the data source).
 */
public class SimInterrupt extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private final String causeId;

  public SimInterrupt(String causeId, String message) {
    super(message);
    this.causeId = causeId;
  }

  public String getCauseId() {
    return causeId;
  }
}
