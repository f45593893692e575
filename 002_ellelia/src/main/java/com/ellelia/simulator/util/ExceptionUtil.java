package com.ellelia.simulator.util;

import com.ellelia.simulator.component.archive.ComponentArchiveException;

import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * Handy exception helpers.
 */
public class ExceptionUtil {
    
    /**
     * Converts one exception object to another by creating an instance of the
     * given class and passing the message of the source exception into it.
     * Falls back to a plain Exception if no String constructor can be used.
     */
    public static Throwable convert(Throwable from, Class to) {
        // Only the message is carried over; the cause and stack trace of the source exception are
        // not.
        Throwable toInstance = null;
        String msg = getMessage(from);

        try {
            Constructor[] cs = to.getConstructors();
            for (int i=0; i < cs.length; i++) {
                Constructor c = cs[i];
                Class[] params = c.getParameterTypes();
                // Only public constructors taking exactly one String are used.
                if (params.length == 1 && params[0].getName().equals(String.class.getName())) {
                    toInstance = (Throwable)c.newInstance(new Object[] { msg });
                }
            }
        } catch (Throwable t) {
            // ignore
        }
        if (toInstance == null) {
            toInstance = new Exception(msg);
        }
        return toInstance;
    }
    
    public static IOException convertToIOException(Throwable t) {
        return new IOException(getMessage(t));
    }
    
    public static ComponentArchiveException toComponentArchiveException(Throwable t) {
        return new ComponentArchiveException(getMessage(t));
    }
    
    /**
     * A null or empty message is replaced by the class name, e.g. a bare NullPointerException
     * gives "java.lang.NullPointerException".
     */
    public static String getMessage(Throwable t) {
        String msg = t.getMessage();
        if (msg == null 
            || (msg != null && msg.length() == 0)) {
            msg = t.getClass().getName();
        }
        return msg;
    }
}
