/*
 * Lets callers read whether reporting is switched on.
 */
package com.ellelia.simulator.view;

public interface Reportable
{
	public boolean getReportingStatus();
}
