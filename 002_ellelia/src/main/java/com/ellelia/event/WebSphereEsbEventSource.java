/*
 * Event source for WebSphere ESB. It builds JMS connection settings on a WebSphereDefaultProvider,
 * loads that provider from a given class loader, and wraps each incoming JMS message in a
 * WebSphereCEIEvent that shares the provider. That event can then decode its payload through the
 * provider's handler. Persistence writes a one-byte version ahead of the parent's fields.
 */
package com.ellelia.event;

import com.ellelia.api.IEvent;
import com.ellelia.net.NetConstants;
import com.ellelia.net.jms.JMSConnectionSettings;
import com.ellelia.net.jms.WebSphereDefaultProvider;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import javax.jms.Message;

public class WebSphereEsbEventSource extends JMSEventSource
{
    private static final int VERSION = 1;


    ////////////////////////////////////////////////////////////////////////////
    // NL Tokens
    ////////////////////////////////////////////////////////////////////////////

	public static final String NL_LABEL         = "IBM WebSphere ESB";
    private static final String NL_DESC         = "IBM WebSphere Enterprise Service Bus";

    public WebSphereEsbEventSource()
    {
        _provider = new WebSphereDefaultProvider();
        _con = new JMSConnectionSettings(_provider);
    }

    @Override
	public void initProvider(ClassLoader cl)
        throws DetailedMessageException
    {
        // Catches Throwable, so errors such as a missing class also surface as a
        // DetailedMessageException with a localized message.
        try
        {
            _provider.init(cl);
        }
        catch (Throwable e)
        {
            throw new DetailedMessageException(e, NetConstants.get(
              "could.not.create.was.classpath.compound", new Object[] { e.getMessage() }), null);
        }
    }

    @Override
	public String getLabel()
    {
        return NL_LABEL;
    }

    @Override
	public String getDescription()
    {
        return NL_DESC;
    }

    public IEvent createEvent(Message msg)
    {
        // Passing the same provider lets the event pick up its handler.
        return new WebSphereCEIEvent(msg, _provider);
    }

    @Override
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        // Only version 1 is accepted; any other value throws before the parent's fields are read.
        if(version > VERSION || version < 1)
            throw new UnsupportedVersion(version);

        super.readExternal(in);

        switch(version)
        {
            case 1:
                // No new fields as of version 1
        }
    }

    @Override
	protected void writeExternal(SerializationOutput out) throws IOException
    {
        // Version byte first, matching the check in readExternal.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
    }
}
