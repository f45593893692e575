/*
 * Sets up a TIBCO JMS provider and connection settings, and loads the provider's classes from a
 * supplied class loader. It is persisted as a one-byte version header followed by the parent JMS
 * event source's fields. All JMS handling beyond label and description comes from JMSEventSource.
 */
package com.ellelia.event;

import com.ellelia.net.NetConstants;
import com.ellelia.net.jms.JMSConnectionSettings;
import com.ellelia.net.jms.TibcoProvider;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class TibcoEmsEventSource extends JMSEventSource
{
    private static final int VERSION = 1;


    ////////////////////////////////////////////////////////////////////////////
    // NL Tokens
    ////////////////////////////////////////////////////////////////////////////

	public static final String NL_LABEL         = "TIBCO EMS";
    private static final String NL_DESC         = "TIBCO Enterprise Message Service";

    /**
     * The provider has to exist first because the connection settings are built around it.
     */
    public TibcoEmsEventSource()
    {
        _provider = new TibcoProvider();
        _con = new JMSConnectionSettings(_provider);
    }

    @Override
	public void initProvider(ClassLoader cl)
        throws DetailedMessageException
    {
        try
        {
            // Any Exception from init is rethrown with a localized message that carries the
            // cause's message.
            _provider.init(cl);
        }
        catch (Exception e)
        {
            throw new DetailedMessageException(e, NetConstants.get(
              "could.not.create.tibjms.classpath.compound", new Object[] { e.getMessage() }), null);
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

    @Override
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        // Only version 1 is accepted; a stream tagged 0 or 2 is refused with UnsupportedVersion
        // before the parent's fields are read.
        int version = in.readByteVersion();
        if(version > VERSION || version < 1)
            throw new UnsupportedVersion(version);

        super.readExternal(in);

        // Place for fields added in later versions, read after the parent's data.
        switch(version)
        {
            case 1:
                // No new fields as of version 1
        }
    }

    @Override
	protected void writeExternal(SerializationOutput out) throws IOException
    {
        // The version byte goes first so readExternal can check it before super reads anything.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
    }
}
