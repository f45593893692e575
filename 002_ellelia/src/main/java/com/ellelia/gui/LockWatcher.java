package com.ellelia.gui;


/**
 * Watches locks.
 */
public interface LockWatcher {
}
