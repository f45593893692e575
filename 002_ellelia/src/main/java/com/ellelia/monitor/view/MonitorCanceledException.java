package com.ellelia.monitor.view;

/**
 * Thrown when a monitor has been aborted by the user.
 */
public class MonitorCanceledException extends RuntimeException {
}
