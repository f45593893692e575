package com.ellelia.simulator;

import com.ellelia.simulator.observer.MethodObserver;

/**
 * Told when the simulator or one of its instances changes state.
 */
public interface SimulatorObserver extends MethodObserver {

  public void instanceStateChanged(InstanceInfo instanceInfo);

  public void simulatorStateChanged(int newState);
}
