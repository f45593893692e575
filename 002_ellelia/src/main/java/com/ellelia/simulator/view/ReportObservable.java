/*
 * Holds an on/off reporting flag and notifies observers each time it is set, even to the same
 * value.
 */
package com.ellelia.simulator.view;

import java.util.Observable;

public class ReportObservable extends Observable implements Reportable
{
	private boolean reportingStatus = false;

	public boolean getReportingStatus()
	{ return reportingStatus; }

	public void setReportingStatus(boolean reporting)
	{
		reportingStatus = reporting;
		// Observable only notifies when its changed flag is set, so this call must precede
		// notifyObservers.
		setChanged();		
		notifyObservers();
	}
}
