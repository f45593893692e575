/*
 * Receives edited point values and previous or next navigation requests.
 */
package com.ellelia.simulator.view;

public interface PointEditorListener {

	public void pointChanged(long newX,int newY);
	
	public void doSelectPrevious();
	public void doSelectNext();
	
}
