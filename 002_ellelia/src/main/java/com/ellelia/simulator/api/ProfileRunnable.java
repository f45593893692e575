/*
 * Describes a runnable profile part whose children are themselves ProfileRunnables, so instances
 * can nest.
 */
package com.ellelia.simulator.api;

import java.util.Vector;

public interface ProfileRunnable extends SubProfileRunnable
{

	public Vector<? extends ProfileRunnable> getProfileRunnables();

}
