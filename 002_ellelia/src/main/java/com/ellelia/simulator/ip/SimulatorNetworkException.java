package com.ellelia.simulator.ip;

/**
 * SimulatorNetworkException is a simple exception that is thrown when errors
 * occur during network parameter handling
 * 
 */
public class SimulatorNetworkException extends Exception
{
    /**
     * Keeps the message only; use the other constructor to keep the cause.
     */
    public SimulatorNetworkException(String msg)
    {
        super(msg);
    }
    
    /**
     * Wraps another exception as the cause, so its stack trace is kept.
     */
    public SimulatorNetworkException(Exception e)
    {
        super(e);
    }
}
