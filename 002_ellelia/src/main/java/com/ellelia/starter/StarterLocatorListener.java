package com.ellelia.starter;

/**
 *  An interface for accepting UDP locate requests accross a
 * LAN segment.
 */
public interface StarterLocatorListener {

    /**
     * Called on the locator's receiver thread once for each starter whose locate response was
     * accepted.
     */
    public void foundStarter(Starter starter);
}
