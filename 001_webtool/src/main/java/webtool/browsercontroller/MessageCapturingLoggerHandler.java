package webtool.browsercontroller;

import com.ellelia.xtest.logging.api.ILoggerHandler;
import com.ellelia.xtest.logging.api.ILoggerHandlerFactory;
import com.ellelia.xtest.logging.api.ParasoftLevel;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.util.Iterator;
import java.util.Vector;

/**
 * A logger handler factory that wraps another factory and captures every message
 * logged through it. Pass the previous factory as the constructor argument and
 * install the MessageCapturingLoggerHandler with ParasoftLogger.setCurrentFactory.
 * Once it is current, you can call getXXX() to find out what's been logged.
 * <code>
 *    ILoggerHandlerFactory currentFactory = ParasoftLogger.getCurrentFactory();
 *    MessageCapturingLoggerHandler capturingFactory =
 *        new MessageCapturingLoggerHandler(currentFactory);
 *    ParasoftLogger.setCurrentFactory(capturingFactory);
 * </code>
 */
public class MessageCapturingLoggerHandler implements ILoggerHandler,
    ILoggerHandlerFactory {
    
    /**
     * Conveniance method for installing this class as the current
     * Parasoft logger.  If no message capturing logger is installed, then create one
     * and wrap the existing one with it.  If a capturing logger is already installed,
     * then return that one.
     * @return	The installed message logger.
     */
    public static MessageCapturingLoggerHandler installMessageCapturingLogger() {
    	    // An existing capturing factory is reused instead of wrapped again. Nested wrappers
    	    // would make uninstall restore only one level, and messages would be split across
    	    // instances.
    	    ILoggerHandlerFactory factory = ParasoftLogger.getCurrentFactory();
    	    
    	    MessageCapturingLoggerHandler mcFactory = null;
    	    // A null current factory also lands here, because instanceof is false for null. It is
    	    // then wrapped as it is, and a later getHandler call would throw NullPointerException.
    	    if (! (factory instanceof MessageCapturingLoggerHandler)) {
    	    		mcFactory = new MessageCapturingLoggerHandler(factory); 
                ParasoftLogger.setCurrentFactory(mcFactory);
        	    } else {
                mcFactory = (MessageCapturingLoggerHandler)factory;
            }
    	    
    	    return mcFactory;
    }
    
    /**
     * Conveniance method for uninstalling this class as the current
     * Parasoft logger.  This class wraps the previous loggger, and that logger will 
     * be reinstalled as the current logger. 
     */
    public static void uninstallMessageCapturingLogger() {
	    	ILoggerHandlerFactory factory = ParasoftLogger.getCurrentFactory();

	    	// This removes only the outermost wrapper. If some other factory has been installed on
	    	// top since, nothing changes.
	    	if (factory instanceof MessageCapturingLoggerHandler) {
	    		factory = ((MessageCapturingLoggerHandler)factory).getWrappedFactory();
            ParasoftLogger.setCurrentFactory(factory);
	    	}
    }

    /**
     * We'll keep track of the logger that we've wrapped so that we can both have its
     * work done and guarantee the delivery of a handler on getHandler()
     */
	private ILoggerHandlerFactory _wrappedFactory;
	/**
	 * This is set only by getHandler or getHandler(name). Until one of them has run, log throws
	 * NullPointerException.
	 */
	private ILoggerHandler _wrappedHandler;
    
    /**
     * Here's where we keep track of everything that's been logged since this
     * object was instantiated or the messages were last reset.
     */
	private Vector<String> _debug = new Vector<String>();
	/**
	 * There is one list per level, each in arrival order. Vector gives per-call synchronization,
	 * but iterating while another thread logs is still unsafe.
	 */
	private Vector<String> _info  = new Vector<String>();
	private Vector<String> _warn  = new Vector<String>();
	private Vector<String> _error = new Vector<String>();
	private Vector<String> _fatal = new Vector<String>();

    /**
     * Creates a logger handler factory that creates a logger handler that also
     * capturs all messages delivered to it in a way that they can be examined
     * after the fact.
     *
     * @param factory the logger factory that will be wrapped. this class adds
     * message capture capabilities to this otherwise conventional logger.
     */
	public MessageCapturingLoggerHandler(ILoggerHandlerFactory factory) {
		_wrappedFactory = factory;
	}

    /**
     * Get the default name.
     *
     * @return the name
     */
	public String getDefaultName() {
		return "MessageCapturingLoggerHandler";
	}

    /**
     * Get something that we can use as a handle to log our messages to.
     *
     * @return a handler for capturing and forwarding messages for logging
     */
	public ILoggerHandler getHandler() {
		// Every call replaces the forwarding target. The most recent getHandler call decides where
		// all messages go, including those from callers that got this object earlier.
		_wrappedHandler = _wrappedFactory.getHandler();
		return this;
	}

    /**
     * Get the same handler, wrapping the wrapped factory's handler of the given name.
     *
     * @return this handler
     */
	public ILoggerHandler getHandler(String name) {
		_wrappedHandler = _wrappedFactory.getHandler(name);
		return this;
	}

    /**
     * Looks initialized to me.  Always.
     *
     * @return yes, always yes.
     */
	public boolean isInitialized() {
		return true;
	}
    
    /**
     * Switching logging off or on has no effect here: capture and forwarding both continue.
     */
    public void switchLoggingOff() {
    }
    public void switchLoggingOn() {
    }

    /**
     * Name our logger using the default name.
     *
     * @return good ol' default name.
     */
	public String getName() {
		return getDefaultName();
	}

    /**
     * Pass the arguments to the wrapped logger and capture the message
     * under its level.
     *
     * @param wrapperClassName the class that triggered this log message
     * @param level what level is it we gonna log.
     * @param object what object are we logging, if there is one.
     * @param throwable what throwable needs a spot in our logger?
     */
	public void log(String wrapperClassName, ParasoftLevel level,
			Object object, Throwable throwable) {
		// Messages are forwarded before they are captured. If the wrapped handler throws, the
		// message is not recorded.
		_wrappedHandler.log(wrapperClassName, level, object, throwable);
		// Level values 8, 16, 32, 64 and 128 go to debug, info, warn, error and fatal. Any other
		// level is forwarded but not captured.
		switch (level.getLevel()) {
            case 8: log(object, throwable, _debug); break;
            case 16: log(object, throwable, _info);  break;
            case 32: log(object, throwable, _warn);  break;
            case 64: log(object, throwable, _error); break;
            case 128: log(object, throwable, _fatal); break;
        }
	}
	
    /**
     * Load up the specified vector with the throwable's toString(), or the
     * object's toString() when there is no throwable.
     *
     * @param object the logged message object.
     * @param throwable in case we got an exception logged.
     * @param messages a place to put the captured message.
     */
	private void log(Object object, Throwable throwable, Vector<String> messages) {
        // When a throwable is present, only its toString is kept and the message object is
        // dropped. A null object without a throwable throws NullPointerException.
        if (throwable != null) {
            messages.add(throwable.toString());
        } else {
            messages.add(object.toString());
        }
	}

    /**
     * Hand out what has been logged for DEBUG and higher: DEBUG, INFO, WARN,
     * ERROR, and FATAL. These don't tell the difference between messages that
     * came in at different levels. If you need that, use the <code>getXXX</code>
     * method.
     * 
     * @return all captured messages.
     */
    public Iterator<String> getDebugAndHigher() {
        // Results are grouped by level from lowest to highest, not in the order they were logged.
        return combine(_debug, _info, _warn, _error, _fatal).iterator();
    }
    
    /**
     * Extract the INFO messages and everything above that.
     *
     * @return whatever was up there.
     *
     * @see #getDebugAndHigher
     * @see #getInfo
     * @see #getWarnAndHigher
     * @see #getErrorAndHigher
     * @see #getDebug
     * @see #getWarn
     * @see #getError
     * @see #getFatal
     */
    public Iterator<String> getInfoAndHigher() {
        return combine(_info, _warn, _error, _fatal).iterator();
    }

    /**
     * Get the WARN messages and everything above that.
     *
     * @return the WARN, ERROR and FATAL messages.
     *
     * @see #getDebugAndHigher
     * @see #getInfoAndHigher
     * @see #getErrorAndHigher
     * @see #getDebug
     * @see #getInfo
     * @see #getWarn
     * @see #getError
     * @see #getFatal
     */
    public Iterator<String> getWarnAndHigher() {
        return combine(_warn, _error, _fatal).iterator();
    }

    /**
     * Get the ERROR and FATAL messages.
     *
     * @return the ERROR and FATAL messages.
     *
     * @see #getDebugAndHigher
     * @see #getInfoAndHigher
     * @see #getWarnAndHigher
     * @see #getDebug
     * @see #getInfo
     * @see #getWarn
     * @see #getError
     * @see #getFatal
     */
    public Iterator<String> getErrorAndHigher() {
        return combine(_error, _fatal).iterator();
    }

    /**
     * Send back whatever's sitting around at DEBUG.
     *
     * @return the DEBUG messages.
     *
     * @see #getDebugAndHigher
     * @see #getInfoAndHigher
     * @see #getWarnAndHigher
     * @see #getErrorAndHigher
     * @see #getInfo
     * @see #getWarn
     * @see #getError
     * @see #getFatal
     */
    public Iterator<String> getDebug() {
        // This iterates the live list. Logging or resetMessages during iteration makes the Vector
        // iterator throw ConcurrentModificationException. The combined getters return copies and
        // are not affected.
        return _debug.iterator();
    }

    /**
     * Send back whatever's sitting around at INFO.
     *
     * @return whatever we've got from INFO.
     *
     * @see #getDebugAndHigher
     * @see #getInfoAndHigher
     * @see #getWarnAndHigher
     * @see #getErrorAndHigher
     * @see #getDebug
     * @see #getWarn
     * @see #getError
     * @see #getFatal
     */
    public Iterator<String> getInfo() {
        return _info.iterator();
    }

    /**
     * Returns a live iterator over the WARN messages only.
     */
    public Iterator<String> getWarn() {
        return _warn.iterator();
    }

    /**
     * Send back whatever's sitting around at ERROR.
     *
     * @return the ERROR messages.
     *
     * @see #getDebugAndHigher
     * @see #getInfoAndHigher
     * @see #getWarnAndHigher
     * @see #getErrorAndHigher
     * @see #getDebug
     * @see #getInfo
     * @see #getWarn
     * @see #getFatal
     */
    public Iterator<String> getError() {
        return _error.iterator();
    }

    /**
     * Returns a live iterator over the FATAL messages only.
     */
    public Iterator<String> getFatal() {
        return _fatal.iterator();
    }
	
    /**
     * Mashes the messages of several levels together into a single vector.
     *
     * @param vectors the captured messages of each level to combine.
     * @return a new vector with all the given messages.
     */
    private Vector<String> combine(Vector<String> ... vectors) {
      // A fresh vector is built on every call, so the returned iterator is a snapshot that later
      // logging does not change.
      Vector<String> combined = new Vector<String>();
      // put all the vector pools into a single vector for blending
      for (Vector<String> vector : vectors) {
        combined.addAll(vector);
      }
      return combined;
    }

	public ILoggerHandlerFactory getWrappedFactory() {
		return _wrappedFactory;
	}

	public ILoggerHandler getWrappedHandler() {
		return _wrappedHandler;
	}
    
    /**
     * Clears only the captured messages. The wrapped factory and handler stay in place, and
     * forwarding continues.
     */
    public void resetMessages() {
      _debug.clear();
      _error.clear();
      _fatal.clear();
      _info.clear();
      _warn.clear();
    }
}
