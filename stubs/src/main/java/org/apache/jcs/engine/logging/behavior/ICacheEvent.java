// Stand-in: replaces org.apache.jcs.engine.logging.behavior.ICacheEvent (a later JCS API than
// the served jcs 1.3). Written from the callers (webtool.util.ObjectCache).
package org.apache.jcs.engine.logging.behavior;

import java.io.Serializable;

/**
 * One event of a cache (an update, a removal, an error ...), for an ICacheEventLogger.
 */
public interface ICacheEvent extends Serializable
{
    void setSource(String source);

    String getSource();

    void setRegion(String region);

    String getRegion();

    void setEventName(String eventName);

    String getEventName();

    void setOptionalDetails(String optionalDetails);

    String getOptionalDetails();

    void setKey(Serializable key);

    Serializable getKey();
}
