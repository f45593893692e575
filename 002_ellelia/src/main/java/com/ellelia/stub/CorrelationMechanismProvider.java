package com.ellelia.stub;

/**
 * Provides access to appropriate {@link CorrelationMechanism}. 
 */
public interface CorrelationMechanismProvider
{
    public CorrelationMechanism getCorrelationMechanism();
    
    /**
     * Orders providers; the meaning of the result is left to implementations.
     */
    public int compare( CorrelationMechanismProvider object );
}
