/*
 * Receives synchronization progress: a percentage and the file just sent.
 */
package com.ellelia.starter;

public interface StarterListener {
    public void syncProgress(int completed, String message);
}
