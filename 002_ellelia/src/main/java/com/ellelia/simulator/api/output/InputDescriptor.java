/*
 * Holds a data source name and a row number for one input, and serializes them in a versioned
 * format. writeOn writes a class marker and the class name before the fields, and readFrom reads
 * them back in the same order. readFrom creates the named class by reflection and lets its
 * readExternal fill the fields. Equality and hashing use only the data source name, so two
 * descriptors that differ only in row compare equal.
 */
package com.ellelia.simulator.api.output;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Stores information about an individual input.
 */
public class InputDescriptor implements ParasoftExternalizable  {

    /**
     * Written first by writeExternal; readExternal accepts only version 1 and throws
     * UnsupportedVersion for any other value.
     */
    private static final int VERSION = 1;
    
    private static final String NL_EMPTY = "";
    
    protected String dataSourceName = NL_EMPTY;
    protected int row;

    public InputDescriptor() {
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName( String dataSourceName ) {
        this.dataSourceName = dataSourceName;
    }

    public int getRow() {
        return row;
    }

    public void setRow( int row ) {
        this.row = row;
    }

    public boolean equals( Object other ) {
        if ( !( other instanceof InputDescriptor ) ) {
            return false;
        }
        InputDescriptor odd = (InputDescriptor)other;
        // Row is not compared, which keeps this consistent with hashCode, which also uses only the
        // name.
        return dataSourceName.equals( odd.getDataSourceName() );
    }

    public int hashCode() {
        return dataSourceName.hashCode();
    }

    public void writeExternal( SerializationOutput out ) throws IOException {
        out.writeIntVersion( VERSION );
        // The field order here must match the read order in readExternal's case 1.
        out.writeUTF( dataSourceName, "dataSourceName", NL_EMPTY );
        out.writeInt(row, "row");
    }

    public void readExternal( SerializationInput in )
        throws IOException, ClassNotFoundException {
        int version = in.readIntVersion();
        switch ( version ) {
            case 1:
                dataSourceName = in.readUTF( "dataSourceName", NL_EMPTY );
                row = in.readInt( "row" );
                break;
            default:
                throw new UnsupportedVersion( version );
        }
    }

    /**
     * Read InputDescriptor
     */
    public static InputDescriptor readFrom( SerializationInput in )
        throws IOException, ClassNotFoundException {
        InputDescriptor dd = null;
        in.startClass();
        String className = in.readClassName();
        try {
            // The named class needs a no-argument constructor and must be InputDescriptor or a
            // subclass; any reflection or cast failure becomes an IOException that keeps only the
            // message.
            dd = (InputDescriptor) Class.forName( className ).newInstance();
        } catch( Exception e ) {
            throw new IOException( e.getMessage() );
        }
        // Calls the runtime class's override, so a subclass can add its own fields to the stream.
        dd.readExternal( in );
        in.endClass();
        return dd;
    }

    /**
     * Writes an InputDescriptor instance
     */
    public void writeOn( SerializationOutput out ) throws IOException {
        out.startClass(this);
        out.writeClassName();
        writeExternal( out );
        out.endClass();
    }
    
}
