/*
 * Supplies a stub response read from a file whose location is held as a RelativeLocation tied to
 * the owning branch. getResponse resolves that location through the branch's variable resolver,
 * then loads and caches the file bytes on first successful use. Only the location is persisted, in
 * the same framed format as the correlation types: start marker, int version, class name, then
 * readExternal or writeExternal.
 */
package com.ellelia.stub;

import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;

import java.io.File;
import java.io.IOException;

/**
 * Takes the contents of the file specified by a relativeLocation and uses that
 * as the response.
 */
public class FileStubResponse implements Branch, StubResponse
{
    private static final int VERSION = 1; 
    private static final String NL_FILE_ENCODING = "file.encoding";
    
    private transient Branch parentBranch;
    /**
     * Cache filled by getResponse; it is never written, so a freshly read instance loads the file
     * again on first use.
     */
    private transient ByteStringWrapper fileResponse;
    private RelativeLocation relativeLocation;
    
    public FileStubResponse()
    {
        super();
    }
    
    /**
     * Builds a location relative to the branch's base location; the no-argument constructor leaves
     * relativeLocation null until readExternal or setRelativeLocation supplies one.
     */
    public FileStubResponse( Branch branch )
    {
        super();
        parentBranch = branch;
        relativeLocation = 
            new RelativeLocation( BranchUtil.getBaseLocation( branch ), 
                branch, true );
    }
    /**
     * @return Returns the file contents, or null if the location is not a file.
     * @throws IOException if the file cannot be read
     */
    public ByteStringWrapper getResponse() throws IOException 
    {
        // Only a null cache triggers a read; once it is set, later calls return the same wrapper
        // without touching the file again, even if the file has changed.
        if (fileResponse == null) {
            BaseLocation fileLocation = relativeLocation.getFile( VariableResolverUtil.getVariableResolver(this) );
            // A resolved location that is not a BaseFile leaves the cache null, so the method
            // returns null and the next call tries resolution again.
            if (fileLocation instanceof BaseFile) {
                File file = ((BaseFile)fileLocation).getFile();
                byte[] bytes = FileUtil.getContentBytes(file);
                // The bytes are paired with the JVM's file.encoding system property, not with any
                // encoding recorded for the file itself.
                String encoding = System.getProperty(NL_FILE_ENCODING); 
                fileResponse = new ByteStringWrapper( bytes, encoding );
            }
        }
        return fileResponse;
    }
    
    public Branch getParentBranch()
    {
        return parentBranch;
    }
    
    public static FileStubResponse readFrom( 
        SerializationInput in, Branch branch )
    throws IOException, ClassNotFoundException
    {
        FileStubResponse response = null;
        in.startClass();
        int tver = in.readIntVersion();
        if (tver != VERSION) {
            throw new UnsupportedVersion( tver );
        }
        String name = in.readClassName();
        try {
            Class<?> responseClass = Class.forName( name );
            response = (FileStubResponse)responseClass.newInstance();
        }
        catch( InstantiationException e ) {
            throw new IOException( e.getMessage() );
        }
        catch( IllegalAccessException e ) {
            throw new IOException( e.getMessage() );
        }
        
        // The parent is set before readExternal, so RelativeLocation.readFrom receives an instance
        // that already has its branch.
        response.parentBranch = branch;
        response.readExternal( in );
        in.endClass();
        
        return response;
    }
    
    protected void readExternal( SerializationInput in ) 
    throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        // Only byte version 1 is accepted.
        if ((version > VERSION) || (version < VERSION)) {
            throw new UnsupportedVersion( version );
        }
        
        switch ( version ) 
        {
        default:
            throw new UnsupportedVersion( version );

        case 1:
            relativeLocation = RelativeLocation.readFrom(in, this);
            break;
        }
    }
    
    public final void writeOn( SerializationOutput out ) 
    throws IOException
    {
        out.startClass( this );
        out.writeIntVersion( VERSION );
        out.writeClassName();
        writeExternal( out );
        out.endClass();
    }
    
    protected void writeExternal( SerializationOutput out ) 
    throws IOException
    {
        out.writeByteVersion( VERSION );
        // Writes only the location; the cached response is never part of the stream.
        relativeLocation.writeOn( out );
    }

    /**
     * @return Returns the location.
     */
    public RelativeLocation getRelativeLocation()
    {
        return relativeLocation;
    }
    /**
     * @param location The location to set.
     */
    public void setRelativeLocation( RelativeLocation location )
    {
        this.relativeLocation = location;
    }

}
