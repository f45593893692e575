package com.ellelia.app;

import com.ellelia.util.Logger;
import com.ellelia.util.MessageCollector;

/**
 * Wrapper for {@link App} to implement the {@link Logger}
 * interface.
 */
public class AppLoggerImpl implements Logger {

	/**
	 * Each method forwards to the matching static method on App, so App's logging can be passed
	 * wherever a Logger instance is required.
	 */
	@Override
    public void firewall(String mesg) {	
		App.firewall(mesg);
	}

	@Override
    public void logException(Throwable ex) {
		App.logException(ex);
	}

	@Override
    public void showMessage(String msg) {
		App.showMessage(msg);
	}

	@Override
    public void showMessage(String msg, String level) {
		App.showMessage(msg);
	}

	@Override
    public void showMessage(String msg, int type) {
		App.showMessage(msg, type);
	}

    @Override
    public void logUniqueMessage(MessageCollector collector, String mesg, Throwable ex) {
        App.logUniqueMessage(collector, mesg, ex);        
    }
}
