/*
 * Holds the list of MQ manager settings and converts it to and from the versioned serialization
 * stream and an XML string. writeOn and readFrom mirror each other. Each writes a class marker, an
 * int version, the class name, and then the body. In the body, writeExternal/readExternal handle a
 * byte version, a short count and each MQManagerSettings in list order. readFrom rebuilds the
 * object from the stored class name, so a subclass is restored as itself. toXML drives writeOn
 * through an XML output and falls back to an empty root element on failure.
 */
package com.ellelia.stub.connection;

import com.ellelia.net.mq.MQManagerSettings;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLSerializationOutput;
import com.ellelia.xml.XMLSerializationOutputCreator;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConnectionConfigurations
{

    /**
     * Current serialization version.
     */
    private static final int VERSION = 1;
    private static final String NL_MQMANAGER_SETTINGS_COUNT = "MQManagerSettingsCount";

    /**
     * The list is shared with callers: getMQManagers returns it, and setMQManagers swaps in the
     * caller's own list object, so outside changes show up in later serialization.
     */
    private List<MQManagerSettings> mqManagerSettings = new ArrayList<MQManagerSettings>();

    /**
     * Returns list of {@link MQManagerSettings}
     * 
     * @return list of {@link MQManagerSettings}
     */
    public List<MQManagerSettings> getMQManagers()
    {
        return this.mqManagerSettings;
    }

    /**
     * Sets list of {@link MQManagerSettings}
     * 
     * @param managers list of {@link MQManagerSettings}
     */
    public void setMQManagers( List<MQManagerSettings> managers )
    {
        this.mqManagerSettings = managers;
    }

    /**
     * By specific id of MQ Manager returns {@link MQManagerSettings}
     * 
     * @param name id of MQ Manager
     * @return {@link MQManagerSettings}
     */
    public MQManagerSettings getMQManager( String name )
    {
        // Linear scan that returns the first entry whose id equals name, or null when none does;
        // with duplicate ids the later entries are never found.
        for( MQManagerSettings manager : this.mqManagerSettings )
        {
            if( StringUtil.equals( name, manager.getId() ) )
            {
                return manager;
            }
        }
        return null;
    }

    /**
     * Reads {@link ConnectionConfigurations} from given input stream
     */
    public static ConnectionConfigurations readFrom( SerializationInput ssin )
            throws IOException, ClassNotFoundException
    {
        ssin.startClass();
        int tver = ssin.readIntVersion();
        // The outer version must be exactly VERSION (1); any other value aborts before the class
        // name is read.
        if( tver != VERSION )
        {
            throw new UnsupportedVersion( tver );
        }

        ConnectionConfigurations cc;
        String name = ssin.readClassName();
        try
        {
            // A ClassNotFoundException from Class.forName passes to the caller. The named class
            // needs an accessible no-argument constructor. Instantiation errors are rewrapped as
            // IOException carrying only the message.
            Class<ConnectionConfigurations> clazz = (Class<ConnectionConfigurations>)Class.forName( name );
            cc = clazz.newInstance();
        }
        catch( InstantiationException e )
        {
            throw new IOException( e.getMessage() );
        }
        catch( IllegalAccessException e )
        {
            throw new IOException( e.getMessage() );
        }
        // readExternal appends to the new instance's list, which starts empty, so the result holds
        // exactly the stored entries.
        cc.readExternal( ssin );
        ssin.endClass();
        return cc;
    }

    protected void readExternal( SerializationInput ssin ) throws IOException, ClassNotFoundException
    {
        int version = ssin.readByteVersion();
        // Accepts body versions 1 through VERSION, and each accepted version has its own case in
        // the switch below.
        if( version > VERSION || version < 1 )
        {
            throw new UnsupportedVersion( version );
        }
        switch( version )
        {
            case 1:
                // The count is read under the same key and default (0) that writeExternal uses,
                // then drives that many MQManagerSettings.readFrom calls.
                int managersCount = ssin.readShort( NL_MQMANAGER_SETTINGS_COUNT, 0 );
                for( int i = 0; i < managersCount; i++ )
                {
                    this.mqManagerSettings.add( MQManagerSettings.readFrom( ssin ) );
                }
                break;
            default:
                throw new UnsupportedVersion( version );
        }
    }

    /**
     * Writes {@link ConnectionConfigurations} to given output stream
     */
    public void writeOn( SerializationOutput ssout ) throws IOException
    {
        // The order here (class marker, int version, class name, body) must match readFrom step
        // for step, or reading fails.
        ssout.startClass( this );
        ssout.writeIntVersion( VERSION );
        ssout.writeClassName();

        writeExternal( ssout );
        ssout.endClass();
    }

    protected void writeExternal( SerializationOutput ssout ) throws IOException
    {
        ssout.writeByteVersion( VERSION );
        // The count goes before the entries so readExternal knows how many settings objects to
        // read back.
        ssout.writeShort( mqManagerSettings.size(), NL_MQMANAGER_SETTINGS_COUNT, 0 );
        for( MQManagerSettings settings : this.mqManagerSettings )
        {
            settings.writeOn( ssout );
        }
    }

    /**
     * synchronized, so concurrent toXML calls on one instance run one at a time.
     */
    public synchronized String toXML()
    {
        SerializationOutput out = null;
        // Both version strings given to the output context are fixed at "0".
        String productVersion = "0";
        String spVersion = "0";

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        SerializationOutputContext soc = new SerializationOutputContext( productVersion, spVersion,
                new XMLSerializationOutputCreator(), "connectionConfigurations" );

        try
        {
            out = new XMLSerializationOutput( os, soc );
            writeOn( out );
            out.flush();
            // The root closing tag is appended to the flushed text before the XML prolog is
            // stripped.
            String xml = os.toString() + XMLUtil.closeElement( "connectionConfigurations" );
            return XMLUtil.stripXMLProlog( xml );
        }
        catch( IOException e )
        {
            ParasoftLogger.getLogger().error( "Failed to serialize " + Util.debug( this ), e );
        }
        // Reached only after a logged IOException; callers then get an empty
        // connectionConfigurations element instead of an exception.
        return XMLUtil.createElement( "connectionConfigurations", null );
    }
}
