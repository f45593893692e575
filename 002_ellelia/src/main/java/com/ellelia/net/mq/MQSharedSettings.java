/*
 * Holds a pair of MQ manager identifiers, one for putting and one for getting, and round-trips
 * them through the project's serialization streams, including an XML string form. isInUse is true
 * only when both ids have content and neither equals DEFAULT_ID. readFrom and writeOn mirror each
 * other: an int version and a class name, then a nested block (readExternal/writeExternal) with a
 * byte version and the two ids in fixed order. toXML drives writeOn into an XML output over a byte
 * buffer and returns the text.
 */
package com.ellelia.net.mq;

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

public class MQSharedSettings
{

    private String putManagerId;

    private String getManagerId;


    public String getPutManagerId() {
        return putManagerId;
    }


    public void setPutManagerId( String putManagerId ) {
        this.putManagerId = putManagerId;
    }


    public String getGetManagerId() {
        return getManagerId;
    }


    public void setGetManagerId( String getManagerId ) {
        this.getManagerId = getManagerId;
    }


    public boolean isInUse() {
        // Example: put "QM1" with get "[default]" yields false, because either id equal to
        // DEFAULT_ID counts as not in use; an id without content also yields false.
        if ( StringUtil.hasContent( putManagerId ) &&
             StringUtil.hasContent( getManagerId ) &&
             !StringUtil.equals( DEFAULT_ID, putManagerId ) &&
             !StringUtil.equals( DEFAULT_ID, getManagerId ) ) {
            return true;
        }
        return false;
    }


    @Override
    public boolean equals( Object obj ) {
        boolean ret = false;
        if ( this == obj ) {
            return true;
        } else if ( obj instanceof MQSharedSettings ) {
            MQSharedSettings other = (MQSharedSettings) obj;
            ret = !StringUtil.areDifferentStrings( putManagerId, other.putManagerId ) &&
                  !StringUtil.areDifferentStrings( getManagerId, other.getManagerId );
        }
        return ret;
    }

    /**
     * The version for reading and writing purposes.
     */
    private final static int VERSION = 1;

    /** Value of the shared settings element name. */
    public final static String NL_MQ_SHARED_SETTINGS = "mqSharedSettings";

    /** Default identifier. */
    public static final String DEFAULT_ID = "[default]";


    /**
     * Reads the content of this object using the supplied input.
     * 
     * @param in The input where data is read from. Cannot be null.
     */
    public static MQSharedSettings readFrom( SerializationInput in )
        throws IOException, ClassNotFoundException {
        in.startClass();
        // The outer version must equal VERSION exactly; any other value throws UnsupportedVersion
        // before the class name is read.
        int tver = in.readIntVersion();
        if ( tver != VERSION ) {
            throw new UnsupportedVersion( tver );
        }
        String name = in.readClassName();
        MQSharedSettings shared;
        try {
            // The class to build is named by the stream, so it needs an accessible no-arg
            // constructor; instantiation failures are rethrown as IOException carrying only the
            // message, while ClassNotFoundException propagates as declared.
            Class<MQSharedSettings> clazz = (Class<MQSharedSettings>) Class.forName( name );
            shared = clazz.newInstance();
        } catch ( InstantiationException e ) {
            throw new IOException( e.getMessage() );
        } catch ( IllegalAccessException e ) {
            throw new IOException( e.getMessage() );
        }
        // The nested block is read between readClassName and endClass, the same position writeOn
        // writes it in.
        shared.readExternal( in );
        in.endClass();
        return shared;
    }

    /**
     * @param in the input object control.
     * @throws IOException
     */
    private void readExternal( SerializationInput in )
        throws IOException {
        int version = in.readByteVersion();
        // The inner byte version accepts 1 up to VERSION; with VERSION at 1 only 1 passes, so the
        // switch default is reached only if VERSION is raised without adding a case.
        if ( version > VERSION || version < 1 ) {
            throw new UnsupportedVersion( version );
        }
        switch ( version ) {
            case 1:
                // The read order must match writeExternal: putManagerId, then getManagerId, each
                // with the same name and "" argument used on write.
                putManagerId = in.readString( "putManagerId", "" );
                getManagerId = in.readString( "getManagerId", "" );
                break;
            default:
                throw new UnsupportedVersion( version );
        }
    }


    /**
     * Writes this object according to the protocol expected by the serialization.
     * 
     * @param out The output where data is written to.
     */
    public void writeOn( SerializationOutput out )
        throws IOException {
        out.startClass( this );
        // Writes the layout readFrom expects: int version, class name, nested block, then
        // endClass.
        out.writeIntVersion( VERSION );
        out.writeClassName();
        writeExternal( out );
        out.endClass();
    }

    /**
     * @param out the output object control.
     * @throws IOException
     */
    private void writeExternal( SerializationOutput out )
        throws IOException {
        out.writeByteVersion( VERSION );
        out.writeString( putManagerId, "putManagerId", "" );
        out.writeString( getManagerId, "getManagerId", "" );
    }


    /**
     * Serializes this object using XML and returns the result.
     */
    public synchronized String toXML() {
        SerializationOutput out = null;
        String productVersion = "0";
        String spVersion = "0";
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Product and service-pack versions are fixed at "0", and the root element is named
        // NL_MQ_SHARED_SETTINGS.
        SerializationOutputContext soc = new SerializationOutputContext( productVersion, spVersion, new XMLSerializationOutputCreator(), NL_MQ_SHARED_SETTINGS );
        try {
            out = new XMLSerializationOutput( os, soc );
            this.writeOn( out );
            out.flush();
            // flush runs first so buffered output reaches os before toString; the root's closing
            // tag is appended here and the XML prolog is stripped from the result.
            String xml = os.toString() + XMLUtil.closeElement( NL_MQ_SHARED_SETTINGS );
            return XMLUtil.stripXMLProlog( xml );
        } catch ( IOException e ) {
            ParasoftLogger.getLogger().error( "Failed to serialize " + Util.debug( this ), e );
            // On IOException the failure is logged and an element named NL_MQ_SHARED_SETTINGS,
            // built with null content, is returned instead of throwing.
            return XMLUtil.createElement( NL_MQ_SHARED_SETTINGS, null );
        }
    }

}
