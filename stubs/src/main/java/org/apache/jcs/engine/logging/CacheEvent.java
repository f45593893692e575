// Stand-in: replaces org.apache.jcs.engine.logging.CacheEvent (a later JCS API than the served
// jcs 1.3). Written from the callers (webtool.util.ObjectCache).
package org.apache.jcs.engine.logging;

import java.io.Serializable;
import java.util.Date;

import org.apache.jcs.engine.logging.behavior.ICacheEvent;

/**
 * A plain cache event; it records when it was made.
 */
public class CacheEvent implements ICacheEvent
{
    private static final long serialVersionUID = 1L;

    private final long createTime = System.currentTimeMillis();

    private String source;

    private String region;

    private String eventName;

    private String optionalDetails;

    private Serializable key;

    public void setSource(String source)
    {
        this.source = source;
    }

    public String getSource()
    {
        return source;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }

    public String getRegion()
    {
        return region;
    }

    public void setEventName(String eventName)
    {
        this.eventName = eventName;
    }

    public String getEventName()
    {
        return eventName;
    }

    public void setOptionalDetails(String optionalDetails)
    {
        this.optionalDetails = optionalDetails;
    }

    public String getOptionalDetails()
    {
        return optionalDetails;
    }

    public void setKey(Serializable key)
    {
        this.key = key;
    }

    public Serializable getKey()
    {
        return key;
    }

    public String toString()
    {
        return "CacheEvent: " + eventName + " Created: " + new Date(createTime) + " source: " + source
            + " region: " + region + " key: " + key + " details: " + optionalDetails;
    }
}
