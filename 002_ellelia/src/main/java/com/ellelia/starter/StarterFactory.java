package com.ellelia.starter;

/**
 * StarterFactory creates Starters.
 *
 */
public interface StarterFactory {
    
    /**
     * Creates new Starter
     */
    Starter createStarter(String host, int tcpPort);
}
