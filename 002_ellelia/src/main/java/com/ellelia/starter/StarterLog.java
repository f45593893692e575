/*
 * Collects debug text into one shared console panel, which is created on first use. Exceptions are
 * logged as their message followed by their full stack trace.
 */
package com.ellelia.starter;

import com.ellelia.simulator.logger.ReadOnlyConsole;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JPanel;

/**
 *  A debug logger.
 * 
 */
public class StarterLog {
	
	/**
	 * Stays null until the first log call builds it, and stays null again if building it throws.
	 */
	static ReadOnlyConsole logView = null;
	
	public static synchronized void log(String message) {
		if (message != null)
			message = message.concat(new String("\n"));
		// Any Throwable from building the console is swallowed. That message is dropped, and the
		// next call tries again.
		if (logView == null) try {
			logView = new ReadOnlyConsole(300) {
				public Dimension getPreferredSize() {
					return new Dimension(600, 500);
				}
			};
		} catch (Throwable e) { }
		if (logView != null)
			logView.addMessage(message);
	}
	
	public static synchronized void log(Throwable th) {
		log(th.getMessage());
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(buffer);
		th.printStackTrace(out);
		log(new String(buffer.toByteArray()));
	}
	
	/**
	 * Not synchronized. Returns null until some message has been logged successfully.
	 */
	public static JPanel getView() {
		return logView;
	}
}
