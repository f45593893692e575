/*
 * Defines a single correlation rule that decides whether an incoming message payload matches, and
 * carries an enabled flag and a link to the owning branch. Subclasses supply the name, text form,
 * clearing, XML output and search fields, while this class handles binary persistence. writeOn
 * frames the data with a start marker, an int version and the class name, then calls
 * writeExternal. The static readFrom reverses that frame, creates the named class reflectively and
 * calls readExternal on it.
 */
package com.ellelia.stub;

import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public abstract class CorrelationCondition
    implements Branch, CorrelationMechanism, ParasoftExternalizable
{
    /**
     * Shared with subclasses for building Entry elements in their XML output.
     */
    protected static final String 
        NL_ENTRY1 = "<Entry", 
        NL_ENTRY2 = "</Entry>", 
        NL_FACTOR = "factor"
    ;
    
    private static final String 
        NL_END     = ">", 
        NL_ENABLED = "enabled"
    ;

    private static final int VERSION = 1; 
    
    /**
     * Starts true, so a condition created without further setup is enabled;
     * CorrelationConditionSet switches its default conditions off explicitly.
     */
    private boolean enableCorrelation = true;
    private transient Branch parentBranch;
    
    /**
     * readFrom calls this through reflection, so every concrete subclass needs an accessible
     * no-argument constructor; parentBranch stays null here until readFrom assigns it.
     */
    @Deprecated
    public CorrelationCondition()
    {
        super();
    }

    public CorrelationCondition( Branch parent )
    {
        super();
        parentBranch = parent;
    }
    
    public Branch getParentBranch()
    {
        return parentBranch;
    }
    
    public abstract String getName();
    
    public abstract String getConditionAsString();
    
    public abstract void clearCondition();
    
    public abstract void writeXML( Writer out ) 
        throws IOException;
    
    /**
     * Returns all searchable fields. Searchable fields are all
     * fields that may represent a user-defined entity. For example: if the search field
     * represents a string in an XML message then that field should be exposed;
     * otherwise, it shouldn't be.
     * 
     * @param displayPrefix used for display name prefixing
     * @return a list of all searchable fields
     */
    public abstract List<SearchField> getSearchFields(String displayPrefix);
    
    protected void writeEnabledXML( Writer out ) 
        throws IOException
    {
        // Writes the enabled attribute and then closes the start tag with ">", so a caller must
        // already have written the tag name and any other attributes.
        out.write( XMLUtil.getAttribute( NL_ENABLED, getEnableCorrelation() ) );
        out.write( NL_END );
    }
    
    public static CorrelationCondition readFrom( 
        SerializationInput in, Branch branch )
            throws IOException, ClassNotFoundException
    {
        CorrelationCondition condition = null;
        in.startClass();
        int tver = in.readIntVersion();
        if (tver != VERSION) {
            throw new UnsupportedVersion( tver );
        }
        String name = in.readClassName();
        // Two stored class names are swapped for other class names before loading, so streams that
        // name either one still produce an instance.
        if ("com.ellelia.stub.DataSourceCorrelation".equals(name)) {
            name = "com.ellelia.stub.XMLDataSourceCorrelation";
        } else if ("com.ellelia.stub.ResourcePathCorrelationCondition".equals(name)) {
            name = "com.ellelia.stub.UrlPathCorrelationCondition";
        }
        
        try {
            Class<?> mappingClass = Class.forName( name );
            // A name that is not a CorrelationCondition subclass fails this cast with
            // ClassCastException, and a class that cannot be found surfaces as
            // ClassNotFoundException.
            condition = (CorrelationCondition)mappingClass.newInstance();
        }
        catch( InstantiationException e ) {
            throw new IOException( e.getMessage() );
        }
        catch( IllegalAccessException e ) {
            throw new IOException( e.getMessage() );
        }
        
        // The parent is set before readExternal, so subclass reading code can already reach the
        // owning branch.
        condition.parentBranch = branch;
        condition.readExternal( in );
        in.endClass();
        
        return condition;
    }
    
    public void readExternal( SerializationInput in) 
        throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        // Only byte version 1 is accepted here.
        if ((version > VERSION) || (version < VERSION)) {
            throw new UnsupportedVersion( version );
        }

        switch ( version ) 
        {
        default:
            throw new UnsupportedVersion( version );

        case 1:
            // The field name and trailing argument match those passed to writeBoolean in
            // writeExternal, and the two must stay in step.
            enableCorrelation = in.readBoolean("enableCorrelation", true);
            break;
        }
    }

    public final void writeOn( SerializationOutput out ) 
        throws IOException
    {
        // Final so the frame is identical for all subclasses; a subclass adds its own data by
        // overriding writeExternal and readExternal together.
        out.startClass( this );
        out.writeIntVersion( VERSION );
        out.writeClassName();
        writeExternal( out );
        out.endClass();
    }

    public void writeExternal( SerializationOutput out ) 
        throws IOException
    {
        out.writeByteVersion( VERSION );
        out.writeBoolean( enableCorrelation, "enableCorrelation", true );
    }

	/**
	 * @return Returns the enableCorrelation.
	 */
	public boolean getEnableCorrelation()
	{
		return enableCorrelation;
	}
	/**
	 * @param enableCorrelation The enableCorrelation to set.
	 */
	public void setEnableCorrelation(boolean enableCorrelation)
	{
		this.enableCorrelation = enableCorrelation;
	}
}
