/*
 * Holds the settings of a broker event subscription (host, broker name, client group, client id,
 * app name, event type and an optional filter), with defaults for most. readExternal accepts
 * versions 1 and 2 and reads the filter only for version 2, while writeExternal always writes
 * version 2 with the filter. getConnectionSettings turns only the host into a connection URL.
 */
package com.ellelia.event;

import com.ellelia.net.ConnectionSettings;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class WebMethodsBrokerEventSource extends EventSource
{
    public WebMethodsBrokerEventSource()
    {
        super();
    }


////////////////////////////////////////////////////////////////////////////////
// NL Constants
////////////////////////////////////////////////////////////////////////////////

    private static final int      VERSION = 2;

    private static final String NL_DESC         = "Software AG WebMethods Broker";
    private static final String NL_LABEL        = "Broker";
    private static final String NL_DEFAULT_HOST = "hostname:6849";
    private static final String NL_BROKER_NAME = "sample_broker";
    private static final String NL_DEFAULT_CLIENT_GROUP = "admin";
    private static final String NL_DEFAULT_EVENT_TYPE = "Broker::Trace::Publish";
    private static final String NL_DEFAULT_APP_NAME = "SOAtest";

    private String                _host = NL_DEFAULT_HOST;
    private String                _brokerName = NL_BROKER_NAME;
    private String                _clientGroup = NL_DEFAULT_CLIENT_GROUP;
    /**
     * No default, so this is null until set or read.
     */
    private String                _clientId;
    private String                _appName = NL_DEFAULT_APP_NAME;
    private String                _eventType = NL_DEFAULT_EVENT_TYPE;
    /**
     * Null until set; reading version-1 data leaves it unchanged.
     */
    private String                _filter;


////////////////////////////////////////////////////////////////////////////////
// EventSource Implementation
////////////////////////////////////////////////////////////////////////////////

    @Override
	public String getDescription()
    {
        return NL_DESC;
    }

    @Override
	public String getLabel()
    {
        return NL_LABEL;
    }

    @Override
	public boolean isReady()
    {
        // Always reports ready; none of the fields is checked.
        return true;
    }


////////////////////////////////////////////////////////////////////////////////
// Externalization
////////////////////////////////////////////////////////////////////////////////

    @Override
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        // Only versions 1 and 2 are accepted; anything else throws before the parent's fields are
        // read.
        if(version > VERSION || version < 1)
            throw new UnsupportedVersion(version);

        super.readExternal(in);

        // Stream order is version byte, parent fields, filter (version 2 only), then host, broker
        // name, client group, client id, app name and event type, which must match writeExternal.
        switch(version)
        {
        	// Version 1 data has no filter field.
        	case 1:
        		break;
            case 2:
            	_filter = in.readUTF("subscriptionFilterString");
            	break;
        }

        // Read in the same order writeExternal writes them; reordering either side would assign
        // values to the wrong fields.
        _host = in.readUTF("host");

        _brokerName = in.readUTF("brokerName");

        _clientGroup = in.readUTF("clientGroup");

        _clientId = in.readUTF("clientId");

        _appName = in.readUTF("appName");

        _eventType = in.readUTF("eventType");
    }

    @Override
	protected void writeExternal(SerializationOutput out) throws IOException
    {
        // Always writes VERSION 2, so the filter is always stored, right after the parent's fields
        // as readExternal expects.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);

        out.writeUTF(_filter, "subscriptionFilterString");

        out.writeUTF(_host, "host");

        out.writeUTF(_brokerName, "brokerName");

        out.writeUTF(_clientGroup, "clientGroup");

        out.writeUTF(_clientId, "clientId");

        out.writeUTF(_appName, "appName");

        out.writeUTF(_eventType, "eventType");
    }


////////////////////////////////////////////////////////////////////////////////
// Accessors
////////////////////////////////////////////////////////////////////////////////

    public ConnectionSettings getConnectionSettings()
    {
        // A new object is built on each call and holds only the host; with the default, the URL is
        // "hostname:6849". No other field is carried over.
        ConnectionSettings con = new ConnectionSettings();
        con.setUrl(_host);
        return con;
    }

    public String getHost()
    {
        return _host;
    }

    /**
     * Setters store values as given, with no null or format checks.
     */
    public void setHost(String host)
    {
        _host = host;
    }

    public String getBrokerName()
    {
        return _brokerName;
    }

    public void setBrokerName(String name)
    {
        _brokerName = name;
    }

    public String getClientGroup()
    {
        return _clientGroup;
    }

    public void setClientGroup(String group)
    {
        _clientGroup = group;
    }

    public String getClientId()
    {
        return _clientId;
    }

    public void setClientId(String id)
    {
        _clientId = id;
    }

    public String getAppName()
    {
        return _appName;
    }

    public void setAppName(String name)
    {
        _appName = name;
    }

    public String getEventType()
    {
        return _eventType;
    }

    public void setEventType(String type)
    {
        _eventType = type;
    }

    public String getFilter()
    {
        return _filter;
    }

    public void setFilter(String filterStr)
    {
        _filter = filterStr;
    }
}
