/*
 * Background thread that sweeps a ProgressDialog's value upward by a fixed step each interval,
 * wrapping to 0, until marked finished or the dialog is cancelled.
 */
package com.ellelia.gui;

import com.ellelia.util.AppLogger;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class ProgressDialogAnimator extends Thread {

	private ProgressDialog dialog;
	private double increment;
	private long interval;
	private volatile boolean finished = false;
	
	public ProgressDialogAnimator(ProgressDialog dialog) {
		// The defaults step by 10 every 200 ms, so one sweep shows 0 through 100 in eleven
		// updates, about 2.2 seconds.
		this(dialog, 10, 200);
	}
	
	public ProgressDialogAnimator(ProgressDialog dialog, double increment, long interval) {
		this.dialog = dialog;
		this.increment = increment;
		this.interval = interval;
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 *
	 */
	public void run() {
		double percent = 0;
		try {
			while (!finished && !dialog.isCancelled()) {
				updateDialog(percent);
				Thread.sleep(interval);
				percent += increment;
				// Using > keeps 100 itself on screen before the next step, 110, resets it.
				if (percent > 100) {
					percent = 0;
				}
			}
		} catch (InterruptedException ex) {}
	}
	
	private void updateDialog(final double percent) {
		try {
			// invokeAndWait blocks until the event thread has run setValue, so updates never pile
			// up.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					dialog.setValue(percent);
				}
			});
		}
		catch (InterruptedException ex) {AppLogger.logException(ex); Thread.currentThread().interrupt();}
		catch (InvocationTargetException ex) {AppLogger.logException(ex);}
	}
	
	public synchronized void setFinished(boolean finished) {
		this.finished = finished;
	}
	
}
