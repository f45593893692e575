package com.ellelia.simulator;

/**
 * The load test limits the simulator runs under, and the messages shown when
 * a scenario exceeds them.
 */
public interface License {

  public boolean hasServantLicense();

  /**
   * Returns the most virtual users allowed.
   */
  public int getMaxAgents();

  /**
   * Returns the most hits per second allowed; 0 if hit-per-second mode is not allowed.
   */
  public int getMaxHitsPerSecond();

  public String getTooManyAgentsString(int maxConfiguredAgents);

  public String getTooManyHpsString(int maxConfiguredHps);

  public String getHpsModeNotAllowedString();
}
