package com.ellelia.simulator.stop;

/**
 * Callback receiving the seconds left after each tick of the forced-stop countdown.
 */
public interface ForcedStopTimerListener {
	public void update(int remainingSec);
}
