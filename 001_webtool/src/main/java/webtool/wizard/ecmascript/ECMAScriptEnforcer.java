/*
 * Parses JavaScript input into a Vector of statements and runs every enabled rule's single
 * enforcer over it, turning parser and lexer failures into reports. apply picks the source from
 * the input: a WebItem opened through the batch context, a File read with a smart reader, or a
 * DataProvider's reader. dispatchApply parses one text fragment after setting a line offset from
 * its starting line. check must follow a successful parse; it runs the rules and, when file
 * outputs are on, rebuilds source text from the Vector for the owning enforcer. Serialization
 * writes a version byte before the superclass state.
 */
package webtool.wizard.ecmascript;

import com.ellelia.file.FileUtil;
import com.ellelia.java.javacc.ParseException;
import com.ellelia.java.javacc.TokenMgrError;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.ecmascript.ECMAScriptParser;
import webtool.ecmascript.NodeReconstructor;
import webtool.mime.MIMEType;
import webtool.packet.SourceProvidingTextUsable;
import webtool.packet.TextUsable;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.tool.DataProvider;
import webtool.util.WebtoolCommonUtil;
import webtool.wizard.DispatchEnforcer;
import webtool.wizard.Enforcer;
import webtool.wizard.Engine;
import webtool.wizard.GenericEnforcer;
import webtool.wizard.RuleEnforcer;
import webtool.wizard.SingleEnforcer;
import webtool.wizard.WizardOutputFactory;

/**  This enforcer operates on JavaScripts.  It will take Rules authored 
  for JavaScripts, and Check them in a JavaScript file.
 */
public class ECMAScriptEnforcer extends GenericEnforcer
                                implements DispatchEnforcer
{
    /**
     * Message prefix looked up once, when the class loads, and put in front of every parse error
     * report.
     */
    private static final String STR_PARSE_ERROR =
        WebtoolConstants.get( "parse.error" );
    
    /**
     * These two strings are compared exactly, case included, against type.toString() in accepts.
     */
    private static final String NL_TEXT_JAVASCRIPT = "text/javascript";
    private static final String NL_APPLICATION_X_JAVASCRIPT = "application/x-javascript";
    private static final String NL_JAVASCRIPT = "JavaScript";
    /**
     * Written by writeExternal; readExternal rejects any stored version outside 1..VERSION.
     */
    private static final int VERSION = 1;
    
    
    public ECMAScriptEnforcer( Engine e, RuleEnforcer ec )
    {
        super( e, ec );
        // The creator field is bound to this enforcer instance.
        creator = new ECMAScriptCreator( this );
    }

    /** JavaScript enforcers do support JavaScript files */
    public boolean accepts( ToolUsable usable, MIMEType type )
    {
        // A null type gives false; the usable itself is never looked at.
        if ( type != null && (type.toString().equals( NL_TEXT_JAVASCRIPT )
             || type.toString().equals( NL_APPLICATION_X_JAVASCRIPT )) )
            return true;
            
        return false;
    }
    
    protected void readExternal( SerializationInput in )
    throws IOException, ClassNotFoundException
    {
        // The version byte comes before the superclass state, matching writeExternal; changing
        // either order breaks reading of stored data.
        int version = in.readByteVersion();
        if ( version < 1 || version > VERSION )
            throw new UnsupportedVersion( version );

        super.readExternal( in );
        
        // Version 1 stores nothing beyond the superclass state.
        switch ( version )
        {
            case 1:
                break;
            default:
                throw new UnsupportedVersion( version );
        }
    }
    
    protected void writeExternal( SerializationOutput out )
    throws IOException
    {
        out.writeByteVersion( VERSION );
        super.writeExternal( out );
    }

    /** Apply the enforcer to the given file. */
    public boolean apply( ToolUsable input, BatchContext bc )
    throws InterruptedException
    {
        // Sets the offset back to zero so a whole-file parse does not keep the shift left by an
        // earlier dispatchApply.
        offset = 0;
        // The branch is chosen from getSpecific(): WebItem first, then File; the DataProvider test
        // is made on the input itself, not on this item.
        Object item = input.getSpecific();
        if ( item instanceof WebItem ) {
            InputStreamConnection in = null;
            try {
                WebItem wi = (WebItem)item;                
                in = wi.open( bc );
                ECMAScriptParser parser =
                    new ECMAScriptParser( in.getStream() );
                Vector v = parser.Program();
                return check( v );
            }
			catch ( ParseException e )
			{
                // No return here, so a ParseException falls through to the final return true.
                handleParsingError( e );
			}
			catch ( TokenMgrError e )
			{
			    handleParsingError( e );
			    return true;
			}
			catch( IOException e )
			{
			    AppLogger.logException( e );
			    return true;		        		    
			}
			catch( Error e )
			{
			    AppLogger.logException( e );
			    return true;
			}
			finally {
			    // in is still null if open threw, so it is closed only when it was opened.
			    if ( in != null )
			        in.close();
			}
		}
		else if ( item instanceof File ) {
    		Reader reader = null;
    		try {
    			reader = WebtoolCommonUtil.createSmartReader((File)item);
    			ECMAScriptParser parser = new ECMAScriptParser(
    					reader );
    			Vector v = parser.Program();
    			return check( v );
    		}
			catch ( ParseException e )
			{
			    handleParsingError( e );
			    return true;
			}
			catch ( TokenMgrError e )
			{
			    handleParsingError( e );
			    return true;
			}
			catch( IOException e )
			{
			    AppLogger.logException( e );
			    return true;		        		    
			}
			catch( Error e )
			{
			    AppLogger.logException( e );
			    return true;
			}
			finally {
			    // reader may still be null if createSmartReader threw.
			    FileUtil.close( reader );
			}
		} 
		else if ( input instanceof DataProvider ) {
		    DataProvider provider = (DataProvider)input;
    		try {
    			ECMAScriptParser parser =
    			    new ECMAScriptParser(
    			        provider.getReader( bc ) );
    			Vector v = parser.Program();
    			return check( v );
    		}
			catch ( ParseException e )
			{
			    handleParsingError( e );
			    return true;
		    }
			catch ( TokenMgrError e )
			{
			    handleParsingError( e );
			    return true;
			}
			catch( IOException e )
			{
			    AppLogger.logException( e );
			    return true;		        		    
			}
			catch( Error e )
			{
			    AppLogger.logException( e );
			    return true;
			}
        }

		// Inputs of any other kind are not checked at all and count as success.
		return true;
    }

    /** Apply the enforcer to the given dispatch request. */
    public void dispatchApply( ToolUsable usable, 
                               int line, 
                               int col, 
                               String text )
    throws InterruptedException
    {
        setOffset( line - 1 );
        try {
            ECMAScriptParser parser = new ECMAScriptParser(
                        new StringReader( text ) );
            Vector v = parser.Program();
            // The result is dropped; no IOException is caught because the text comes from a
            // StringReader.
            check( v );
        }
        catch ( ParseException ecse ) {            
            handleParsingError( ecse );            
        }
        catch ( TokenMgrError tme ) {
            handleParsingError( tme );
        }
        catch( Error e )
		{
		    AppLogger.logException( e );		    
		}
    }

    /** Check each applicable rule with the provided Vector (of Statements) */
    public boolean check( Vector v )
    throws InterruptedException
    {
        // bootstrap runs before getEnforcers; enforcers[i] belongs to rules[i], so the two arrays
        // share indexes.
        bootstrap();
        SingleEnforcer[] enforcers = getEnforcers();            
        for ( int i=0; i<rules.length; i++ ) {
            if ( rules[i] != null && rules[i].isEnabled() ) {
                try {
                    // Set first so that reports and the error message below name this rule's file.
                    setCurrentRule( rules[i] );                
                    Enforcer singleEnforcer = enforcers[i];
                    // reset clears state from the previous input, then search walks the statements
                    // and doCollectors runs last.
                    singleEnforcer.reset();
                    singleEnforcer.search( v );
                    singleEnforcer.doCollectors();
                }
                catch ( InterruptedException ie ) {
                    // Interruption is passed up to stop the batch, while any other exception is
                    // shown and logged and the loop moves on to the next rule.
                    throw ie;
                }
                catch( Exception ex )
			    {
    			    AppLogger.showMessage(
    			        WebtoolConstants.get
    			        (
					        "exception.evaluating.rule.compound",
					        getCurrentRule().getFile().getName(), ex
					    ) );
				    AppLogger.logException( ex );
			    }               
            }
        }
        
        boolean ret = true;
        
        // Should we output files from this enforcer?
        if ( enforcer.useFileOutputs() ) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                NodeReconstructor r = new NodeReconstructor();
                // The Vector may have been changed by the rules' search, so the text written here
                // can differ from the input.
                r.reconstruct( new PrintStream( out ), v );
                out.close();
                String text = out.toString();
                WebItemReference ref = enforcer.currPage();
                // With no current page, or a page of unknown type, the output is marked as
                // TEXT_JAVASCRIPT.
                MIMEType type = MIMEType.CONTENT_UNKNOWN;
                if ( ref != null )
                    type = ref.getMIMEType();
                if ( type.equals( MIMEType.CONTENT_UNKNOWN ) )
                    type = MIMEType.TEXT_JAVASCRIPT;
                TextUsable textUsable =
                    new SourceProvidingTextUsable( ref, text, type );
                // The output gets an identifier only when a page is known.
                if ( ref != null )
                    textUsable.setIdentifier(
                            WebtoolConstants.get
                            (
					            "transformed.compound",getName(),
					            ref.getName()
					        ) );
                ret = enforcer.doFileOutputs( textUsable, ret );
            }
            catch ( IOException io ) {
                // A failure here is logged and ret stays true.
                AppLogger.logException( io );
            }
        }           
        
        return ret;
    }        

    public String getName()
    {
        return NL_JAVASCRIPT;
    }

	/**
	 * Builds a new factory on every call.
	 */
	public static WizardOutputFactory getWizardOutputFactory()
	{
		return new JavaScriptOutputFactory();
	}

    public MIMEType getDefaultType()
    {
        return MIMEType.TEXT_JAVASCRIPT;        
	}

    private void handleParsingError( Throwable e )
    {
        /** This will be the line number for TokenMgrError */
    	int line = 0;
    	
        if ( e instanceof TokenMgrError )
        {
            line = ((TokenMgrError)e).getLine();
        }

        /** Replace whitespace characters in the message with plain spaces */
        String message = e.getMessage();
        // For example, a message with a line break becomes one line, the break replaced by a
        // space, after the prefix and one space.
        StringBuffer sb = new StringBuffer( STR_PARSE_ERROR + " " );
        for ( int i=0; i<message.length(); i++ )
        {
            char c = message.charAt( i );
            if ( Character.isWhitespace( c ) ) sb.append( ' ' );
            else sb.append( c );
        }
        report( line,sb.toString() );
	}
}
