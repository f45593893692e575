package com.ellelia.simulator.util;

/**
 * Thrown when there is no possibility to dump Thread stack, like
 * ThreadMXBean.class doesnt exists.
 */
public class ThreadDumpException extends Exception {

    public ThreadDumpException(String message) {
        super(message);
    }

    /**
     * Keeps the original cause so that callers can see which reflective step failed.
     */
    public ThreadDumpException(String message, Throwable cause) {
        super(message, cause);
    }
}
