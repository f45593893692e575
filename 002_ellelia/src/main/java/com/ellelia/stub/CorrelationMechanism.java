package com.ellelia.stub;

import java.util.Map;

/**
 * Defines common correlation mechanism. The main responsibility of the
 * correlation mechanism is to decouple the correlation mechanisms from the
 * data source provider. Supporting a new correlation mechanism only requires
 * implementing this interface.
 */
public interface CorrelationMechanism
{
    /**
     * Returns whether the payload satisfies this mechanism; subs is handed to every condition.
     */
    public boolean matches( IMessageCorrelationPayload messageCorrelation, Map<String, String> subs );
}
