/*
 * Groups four correlation conditions of fixed kinds (header, XML message, URL parameter and URL
 * path) and treats them as one rule for an owning branch. matches runs them in that order and
 * requires each non-null one to pass. Clearing, XML output and search-field collection fan out to
 * the same four fields. Persistence writes each condition behind an isNull flag through its own
 * writeOn. readExternal reads versions 1 to 4 of that layout, and any condition absent from the
 * stream keeps the disabled default the constructor built.
 */
package com.ellelia.stub;

import com.ellelia.util.Branch;
import com.ellelia.util.Replaceable;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CorrelationConditionSet
    implements ICorrelationConditionSet, Branch
{
    private static final String 
        NL_RESPONDER_CORRELATION = "Responder Correlation";

    private static final String 
        NL_CORRELATION1 = "<Correlation>", 
        NL_CORRELATION2 = "</Correlation>";

    /**
     * Byte version written by writeExternal; readExternal still accepts 1 through this value,
     * while the outer int version written by writeOn stays 1.
     */
    private static final int VERSION = 4;
    private HeaderCorrelationCondition 
        headerCorrelationCondition;
    private XMLMessageCorrelationCondition 
        messageCorrelationCondition;
    private UrlParamCorrelationCondition 
        urlParamCorrelationCondition;
    private UrlPathCorrelationCondition 
        _resourcePathCorrelationCondition;
    
    /**
     * Not persisted; readFrom sets it from its branch argument.
     */
    private transient Branch parentBranch;

    /**
     * readFrom instantiates this form reflectively, so a freshly read set starts with a null
     * parent and four disabled conditions before readExternal runs.
     */
    public CorrelationConditionSet()
    {
        this( null );
    }
    
    public CorrelationConditionSet( Branch parent )
    {
        super();      
        parentBranch = parent;
        // Each condition gets this set as its parent and is then disabled, so a new set starts
        // with all four kinds present but switched off.
        headerCorrelationCondition = 
            new HeaderCorrelationCondition( this );
        headerCorrelationCondition.setEnableCorrelation( false );
        messageCorrelationCondition = 
            new XMLMessageCorrelationCondition( this );
        messageCorrelationCondition.setEnableCorrelation( false );
        urlParamCorrelationCondition = 
            new UrlParamCorrelationCondition( this );
        urlParamCorrelationCondition.setEnableCorrelation( false );
        _resourcePathCorrelationCondition = 
            new UrlPathCorrelationCondition( this );
        _resourcePathCorrelationCondition.setEnableCorrelation( false );
    }
    
    public Branch getParentBranch()
    {
        return parentBranch;
    }
    
    public boolean matches( IMessageCorrelationPayload messageCorrelation, Map<String, String> subs )
    {
        // Starts true, so a set whose four fields are all null matches every message. Each later
        // condition is checked only while the earlier ones passed; for example, if the header
        // condition fails, the XML message, URL parameter and URL path conditions are never
        // called.
        boolean matches = true;
        if (headerCorrelationCondition != null)
        {
            matches = headerCorrelationCondition.matches( messageCorrelation, subs );
        }
        if (matches && messageCorrelationCondition != null)
        {
            matches = messageCorrelationCondition.matches( messageCorrelation, subs );
        }
        if( matches && urlParamCorrelationCondition != null )
        {
            matches = urlParamCorrelationCondition.matches( messageCorrelation, subs );
        }
        if( matches && _resourcePathCorrelationCondition != null )
        {
            matches = _resourcePathCorrelationCondition.matches( messageCorrelation, subs );
        }
        return matches;
    }
    
    public void clearConditions()
    {
        if (headerCorrelationCondition != null)
        {
            headerCorrelationCondition.clearCondition();
        }
        if (messageCorrelationCondition != null)
        {
            messageCorrelationCondition.clearCondition();
        }
        if (urlParamCorrelationCondition != null)
        {
            urlParamCorrelationCondition.clearCondition();
        }
        if (_resourcePathCorrelationCondition != null)
        {
            _resourcePathCorrelationCondition.clearCondition();
        }
    }
    
    public Iterator<CorrelationCondition> iterator()
    {
        // A new list is built on each call, so removing through the iterator leaves the fields
        // untouched; a null field appears as a null element.
        List<CorrelationCondition> ret = 
            new ArrayList<CorrelationCondition>( 4 );
        ret.add( headerCorrelationCondition );
        ret.add( messageCorrelationCondition );
        ret.add( urlParamCorrelationCondition );
        ret.add( _resourcePathCorrelationCondition );
        return ret.iterator();
    }

    /**
     * @return Returns the messageCorrelationCondition.
     */
    public XMLMessageCorrelationCondition getMessageCorrelationCondition()
    {
        return messageCorrelationCondition;
    }
    /**
     * @param condition The messageCorrelationCondition to set.
     */
    public void setMessageCorrelationCondition( 
        XMLMessageCorrelationCondition condition )
    {
        this.messageCorrelationCondition = condition;
    }
    
    public void setUrlParameterCondition(
        UrlParamCorrelationCondition urlCondition )
    {
        this.urlParamCorrelationCondition = urlCondition;
    }

    public UrlParamCorrelationCondition getUrlParameterCorrelationCondition() {
        return this.urlParamCorrelationCondition;
    }
    
    public UrlPathCorrelationCondition getUrlPathCorrelationCondition() 
    {
        return this._resourcePathCorrelationCondition;
    }
    
    public void setResourcePathCorrelationCondition( 
        UrlPathCorrelationCondition condition )
    {
        this._resourcePathCorrelationCondition = condition;
    }
    
    /**
     * A condition counts as present only when it is non-null and enabled, so the disabled defaults
     * from the constructor report false; the two methods below follow the same rule.
     */
    public boolean hasMessageCorrelationCondition()
    {
    	if(messageCorrelationCondition != null && messageCorrelationCondition.getEnableCorrelation())
    		return true;
    	return false;
    }
    
    public boolean hasUrlParameterCorrelationCondition()
    {
        if(urlParamCorrelationCondition != null && urlParamCorrelationCondition.getEnableCorrelation())
            return true;
        return false;
    }
    
    public boolean hasResourcePathCorrelationCondition()
    {
        if( _resourcePathCorrelationCondition != null && 
            _resourcePathCorrelationCondition.getEnableCorrelation() )
        {
            return true;
        }
        return false;
    }
	/**
	 * @param condition The transportCorrelation to set.
	 */
	public void setTransportCorrelation(HeaderCorrelationCondition condition)
	{
		this.headerCorrelationCondition = condition;
	}
	
	public void addTransportCorrelation( String name, String value )
	{
	    // A condition created here is not disabled, unlike in setTransportCorrelation, so it keeps
	    // the enabled default from CorrelationCondition.
	    if (headerCorrelationCondition == null)
	    {
	        headerCorrelationCondition = new HeaderCorrelationCondition( this );
	    }
	    headerCorrelationCondition.addCondition( name, value );
	}
    public void setTransportCorrelation( String name, String value )
    {
        if (headerCorrelationCondition == null)
        {
            headerCorrelationCondition = new HeaderCorrelationCondition( this );
            // Created disabled, matching the constructor's defaults, before the header name and
            // value are set.
            headerCorrelationCondition.setEnableCorrelation( false );
        }
        headerCorrelationCondition.setCondition( name, value );
    }
	
    public void setMessageCorrelation( String xpath )
    {
        // As in addTransportCorrelation, a condition created here is left enabled.
        if (messageCorrelationCondition == null)
        {
            messageCorrelationCondition = new XMLMessageCorrelationCondition( this );
        }
        messageCorrelationCondition.setXPathExpression( xpath );
    }

	/**
	 * @return Returns the transportCorrelation.
	 */
	public HeaderCorrelationCondition getTransportCorrelation()
	{
		return headerCorrelationCondition;
	}

    public static CorrelationConditionSet readFrom(
        SerializationInput in, Branch branch ) 
            throws IOException, ClassNotFoundException
    {
        CorrelationConditionSet conditionSet = null;
        in.startClass();
        int tver = in.readIntVersion();
        // The outer frame version is fixed at 1 and does not depend on VERSION, which governs only
        // the inner byte version read in readExternal.
        if (tver != 1) {
            throw new UnsupportedVersion( tver );
        }
        String name = in.readClassName();
        try {
            Class<?> setClass = Class.forName( name );
            conditionSet = (CorrelationConditionSet)setClass.newInstance();
        }
        catch( InstantiationException e ) {
            throw new IOException( e.getMessage() );
        }
        catch( IllegalAccessException e ) {
            throw new IOException( e.getMessage() );
        }
        // Set before readExternal, in the same order as CorrelationCondition.readFrom.
        conditionSet.parentBranch = branch;
        conditionSet.readExternal( in );
        in.endClass();
        
        return conditionSet;
    }
    
    protected void readExternal( SerializationInput in ) 
        throws IOException, ClassNotFoundException 
    {
        int version = in.readByteVersion();
        // Accepts 1 to 4; each value selects the layout that was written under that version.
        if ((version > VERSION) || (version < 1)) {
            throw new UnsupportedVersion( version );
        }

        switch( version )
        {
        default:
            throw new UnsupportedVersion( version );
        
        // The cases fall through on purpose. Version 4 reads the URL path condition, then
        // continues into the version 3 URL parameter read, then into the version 2 header and
        // message reads before the break. For example, a version 3 stream enters at case 3 and
        // reads URL parameter, header and message, leaving the URL path condition as the
        // constructor built it.
        case 4:
            // Each flag is true when the writer had a null field; on true nothing is read and the
            // field keeps its current value instead of becoming null.
            if( !in.readBoolean( "isNull" ) )
            {
                _resourcePathCorrelationCondition = 
                    (UrlPathCorrelationCondition)CorrelationCondition.readFrom( in, this );
            }
            
        case 3:
            if( !in.readBoolean( "isNull" ) )
            {
                urlParamCorrelationCondition = 
                    (UrlParamCorrelationCondition)CorrelationCondition.readFrom( in, this );
            }
        
        case 2:
            if( !in.readBoolean( "isNull" ) )
            {
                headerCorrelationCondition = 
                    (HeaderCorrelationCondition)CorrelationCondition.readFrom( in, this );
            }
            if (!in.readBoolean( "isNull" ) )
            {
                messageCorrelationCondition = 
                    (XMLMessageCorrelationCondition)CorrelationCondition.readFrom( in, this );
            }
            break;
            
        // Version 1 stored a counted list of conditions. Only header and XML message instances are
        // kept; a later instance of the same kind replaces an earlier one, and instances of other
        // subclasses are read but dropped. The URL parameter and URL path fields keep their
        // constructor defaults.
        case 1:
            int size = in.readInt( "size" );
            for (int i = 0; i < size; i++) 
            {
                CorrelationCondition cc = CorrelationCondition.readFrom( in, this );
                if (cc instanceof HeaderCorrelationCondition)
                {
                    headerCorrelationCondition = (HeaderCorrelationCondition)cc;
                }
                else if (cc instanceof XMLMessageCorrelationCondition)
                {
                    messageCorrelationCondition = (XMLMessageCorrelationCondition)cc;
                }
            }
            break;
        }
    }

    public final void writeOn( SerializationOutput out ) 
        throws IOException
    {
        out.startClass( this );
        // Must stay 1 because readFrom rejects any other outer version.
        out.writeIntVersion( 1 );
        out.writeClassName();
        writeExternal( out );
        out.endClass();
    }
    
    protected void writeExternal( SerializationOutput out ) 
        throws IOException
    {
        out.writeByteVersion( VERSION );
        // The write order (URL path, URL parameter, header, message) must match the version 4 read
        // order in readExternal, since the fields are told apart only by position.
        boolean isNull = _resourcePathCorrelationCondition == null;
        out.writeBoolean( isNull, "isNull" );
        if( !isNull ) 
        {
            _resourcePathCorrelationCondition.writeOn( out );
        }
        
        isNull = urlParamCorrelationCondition == null;
        out.writeBoolean( isNull, "isNull" );
        if( !isNull ) 
        {
            urlParamCorrelationCondition.writeOn( out );
        }
        
        isNull = headerCorrelationCondition == null;
        out.writeBoolean( isNull, "isNull" );
        if (!isNull) 
        {
            headerCorrelationCondition.writeOn( out );
        }
        
        isNull = messageCorrelationCondition == null;
        out.writeBoolean( isNull, "isNull" );
        if( !isNull ) 
        {
            messageCorrelationCondition.writeOn( out );
        }
    }
    
    public void writeXML( Writer out )
        throws IOException
    {
        // The XML order differs from the binary order: header, message, URL parameter, URL path,
        // all wrapped in one Correlation element, with null conditions left out.
        out.write( NL_CORRELATION1 );
        if (headerCorrelationCondition != null)
        {
            headerCorrelationCondition.writeXML( out );
        }
        if (messageCorrelationCondition != null)
        {
            messageCorrelationCondition.writeXML( out );
        }
        if (urlParamCorrelationCondition != null) 
        {
            urlParamCorrelationCondition.writeXML( out );
        }
        if( _resourcePathCorrelationCondition != null )
        {
            _resourcePathCorrelationCondition.writeXML( out );
        }
        out.write( NL_CORRELATION2 );
        
    }
    
    /**
     * Static list of field names from the four condition classes, in the same order
     * getSearchFields uses; it does not depend on which conditions any instance holds.
     */
    public static List<String> getSearchFieldNames()
    {
        List<String> names = new LinkedList<String>();
        names.addAll( HeaderCorrelationCondition.getSearchFieldNames() );
        names.addAll( XMLMessageCorrelationCondition.getSearchFieldNames() );
        names.addAll( UrlParamCorrelationCondition.getSearchFieldNames() );
        names.addAll( UrlPathCorrelationCondition.getSearchFieldNames() );
        return names;
    }

    public List<SearchField> getSearchFields( boolean isVirtualize )
    {
        List<SearchField> fields = new ArrayList<SearchField>();
        
        String displayName;
        // The display prefix is the parent's replaceable name when the parent is Replaceable;
        // otherwise it is the fixed "Responder Correlation" label.
        if (parentBranch instanceof Replaceable)
        {
            Replaceable replaceable = (Replaceable)parentBranch;
            displayName = replaceable.getReplaceableName();
        }
        else
        {
            displayName = NL_RESPONDER_CORRELATION;
        }
        
        fields.addAll( 
            headerCorrelationCondition.getSearchFields( displayName ) );
        fields.addAll( 
            messageCorrelationCondition.getSearchFields( displayName ) );
        fields.addAll( 
            urlParamCorrelationCondition.getSearchFields( displayName ) );
        // URL path fields are included only when isVirtualize is true; the other three kinds are
        // always collected.
        if( isVirtualize )
        {
            fields.addAll( 
                _resourcePathCorrelationCondition.getSearchFields( displayName ) );   
        }
        
        return fields;
    }
}
