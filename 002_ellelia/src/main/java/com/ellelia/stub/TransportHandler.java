package com.ellelia.stub;

import java.util.Iterator;
import java.util.Vector;

/**
 * Abstract class for transport handlers.
 */
public abstract class TransportHandler implements MessageErrorHandler
{
    /**
     * Debugging switch, defaults to <code>false</code>.
     */
    public static boolean DEBUG = false;

    /**
     * A list of the stubs registered with this transport.
     */
    private final Vector<String> stubs = new Vector<String>();

    /**
     * The transport configuration.
     */
    protected TransportConfiguration config;
    
    /*
     * The listener will stay running until stopping is explicitly requested
     */
    protected boolean global = false;
    

    /**
     * Construct by supplying a transport configuration.
     * @param config configuration
     */
    public TransportHandler(TransportConfiguration config)
    {
        this.config = config;
    }

    /**
     * Register a stub with this transport.
     * @param stubId stub ID
     */
    public void registerStub(final String stubId)
    {
        // Duplicates are kept. A stub registered twice stays registered until it is unregistered
        // twice, since remove drops one occurrence.
        stubs.add(stubId);
    }

    /**
     * Unregister a stub.
     * @param stubId stub ID
     */
    public void unregisterStub(final String stubId)
    {
        stubs.remove(stubId);
    }

    /**
     * Is any stub still registered with this transport?
     * @return <code>true</code> if any stub still registered with this
     * transport
     */
    public boolean isStillBeingUsed()
    {
        // A global handler reports in use even with no stubs registered.
        if(global || stubs.size() > 0) {
            return true;
        }
        return false;
    }

    public Iterator<String> getRegisteredStubs()
    {
        // The iterator walks the live list. Registering or unregistering while iterating makes it
        // throw ConcurrentModificationException.
        return stubs.iterator();
    }

    /**
     * Get the global flag for this transport.
     * <br>If true, never returns isStillBeingUsed false
     * @return global flag
     */
    public boolean isGlobal()
    {
        return global;
    }

    /**
     * Set the global flag for this transport.
     * <br>If true, never returns isStillBeingUsed false
     * @param global global flag
     */
    public void setGlobal(boolean global)
    {
        // Clearing the flag lets isStillBeingUsed return false once no stubs remain.
        this.global = global;
    }

    /**
     * Shuts down the transport handler resources. This must also remove any open connections.
     */
    public abstract void shutDown();
}
