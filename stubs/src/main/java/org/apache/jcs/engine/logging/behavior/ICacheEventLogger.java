// Stand-in: replaces org.apache.jcs.engine.logging.behavior.ICacheEventLogger (a later JCS API
// than the served jcs 1.3). Written from the callers (webtool.util.ObjectCache).
package org.apache.jcs.engine.logging.behavior;

import java.io.Serializable;

/**
 * Receives the events of a cache.
 */
public interface ICacheEventLogger
{
    /** Makes an event to pass to logICacheEvent when the operation is done. */
    ICacheEvent createICacheEvent(String source, String region, String eventName, String optionalDetails,
        Serializable key);

    void logICacheEvent(ICacheEvent event);

    void logApplicationEvent(String source, String eventName, String optionalDetails);

    void logError(String source, String eventName, String errorMessage);
}
