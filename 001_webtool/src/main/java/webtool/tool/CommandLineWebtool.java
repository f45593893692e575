/*
 * Runs an external command-line program as a batch tool: it builds an argument vector from an
 * executable template plus configured name/value pairs, launches it through the superclass, and
 * turns the program's console text and exit status into two usables that feed two named output
 * providers. Input is filtered by matching its MIME type against the configured keys, unless
 * ignoreArguments() says the input is irrelevant. applyTool and endBatch cast their batch context
 * to ErrorOutputBatchContext, so they rely on createBatchContext having built it. writeExternal
 * and readExternal persist the providers, keys, arguments and output MIME name in a versioned
 * layout, and the two providers are exposed through getOutputProviders.
 */
package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.data.DataSource;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.ToolControl;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.CommandLineTool;
import com.ellelia.tool.NamedToolOutputProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderBatchContext;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.ProcessInfo;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Argv;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.data.NameValuePair;
import webtool.errview.MiscError;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.site.WebItem;
import webtool.tool.gui.CommandLineWebtoolControl;

public class CommandLineWebtool extends CommandLineTool implements OutputProviderProvider {
    
    private final static String STR_EXIT_CODE = WebtoolConstants.get( "exit.code" );
    private final static String STR_CONSOLE_OUTPUT = WebtoolConstants.get( "console.output" );
    private final static String NL_NO_EXECUTABLE = "No Executable Specified";
    private final static String STR_TOOL_OUTPUT = WebtoolConstants.get("tool.output");
    
    
    /* (non-Javadoc)
     * @see com.ellelia.tool.Tool#hasErrorOutput()
     */
	public int hasErrorOutput() {
        return 1;
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.tool.Tool#hasNonErrorOutput()
     */
    @Override
	public boolean hasNonErrorOutput() {
        return false;
    }
    
    private final static String NL_EXECUTABLE = "executable";
    private final static String NL_OUTPUT_MIME_TYPE = "outputMIMEType";
    private final static String NL_EXIT_VALUE_INDICATES_SUCCESS = "exitSuccess";
    public final static String DEFAULT_ICON = "DefaultTool";
    
    public Vector<String> getKeys() {
    	return keys;
    }
    
    public void setKeys(Vector<String> newKeys) {
    	keys = newKeys;
    }
    
    @SuppressWarnings("unchecked")
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // The version is validated before super.readExternal runs, so an unreadable stream fails
        // before the superclass consumes anything.
        int version = in.readIntVersion();
        if (version<1 || version>VERSION) {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);
        // Cases deliberately fall through: a version-7 stream runs the 7, 6, 5/4 and 3 blocks in
        // order and stops at the break in case 2, reading exactly what writeExternal wrote.
        switch (version) {
            default:
                throw new UnsupportedVersion(version);
            case 7: {
            	stdoutProvider = (NamedToolOutputProvider) NamedToolOutputProvider.readFrom(in,this);
            	retcodeProvider = (NamedToolOutputProvider) NamedToolOutputProvider.readFrom(in,this);
            }
            case 6: {
                // From version 6 the keys are stored as one UTF list; older streams store them as
                // a count plus objects, read after the switch.
                in.readUTF("key",keys);
            }
            case 5:
            case 4:{
            	// Only version-4 streams carry the data source name at this position.
            	if (version<5) {
            		setDataSourceName(FileUtil.readUTF(in,"dataSourceName"));
            	}
            	
                // Cleared first so that reading replaces the argument list instead of appending to
                // it.
                args.clear();
                int argSize = in.readInt("argsSize");
                for(int i = 0; i < argSize; i++)
                {
                    NameValuePair value = NameValuePair.readFrom(in,this);
                    args.add(value);
                }
            }
            case 3: {
            	outputMime = FileUtil.readUTF(in,"outputMime",DEFAULT_OUTPUT_MIME);
            	// Before version 7 the output tools were a plain list; they are appended to
            	// stdoutProvider, which must already be non-null here (the no-argument constructor
            	// creates it).
            	if( version < 7 ) {
                	int size = in.readInt("outputToolsSize");
					for( int i = 0; i < size; i++ ) {
                		stdoutProvider.addOutput( Tool.readFrom(in,this) );
					}
            	}
            }
            case 2:
                break;
            // Version-1 streams end here, so the legacy keys block below is skipped.
            case 1:
                return;
        }
        // Versions 2 to 5 reach this point and append their keys to the existing list.
        if( version < 6 ) {
        	int count = in.readInt("keysSize");
        	for( int i = 0; i < count; ++i ) {
                keys.add( (String)in.readObject("key") );
        	}
        }
    }
    
    public void writeExternal(SerializationOutput out) throws IOException {
        // Always writes the version-7 layout, in the same order the case 7 → case 3 path of
        // readExternal reads it: providers, keys, argument count and pairs, output MIME name.
        out.writeIntVersion(VERSION);
        super.writeExternal(out);
        stdoutProvider.writeOn(out);
        retcodeProvider.writeOn(out);
        out.writeUTF(keys,"key");
        int argSize = args.size();
        out.writeInt(argSize,"argsSize");
        for(Iterator iterator = args.iterator(); iterator.hasNext(); )
        {
            NameValuePair value = (NameValuePair)iterator.next();
            value.writeOn(out);
        }        
        FileUtil.writeUTF(out,outputMime,"outputMime",DEFAULT_OUTPUT_MIME);
    }
        
    /* (non-Javadoc)
     * @see com.ellelia.tool.Tool#applyTool(com.ellelia.tool.ToolUsable, com.ellelia.tool.BatchContext, com.ellelia.api.Context)
     */
	protected Object applyTool( ToolUsable input,
                                BatchContext batchContext,
                                Context context )
        throws InterruptedException
    {
        Object ret = null;
        ProcessInfo pinfo;
        // The cast holds because createBatchContext always builds an ErrorOutputBatchContext for
        // this tool.
        ErrorOutputBatchContext bc = (ErrorOutputBatchContext)batchContext;
        
        if (ignoreArguments() || accepts(input)) {
            // When arguments do not depend on the input, the input is dropped and the program runs
            // without a specific item.
            if (ignoreArguments()) {
                input = null;
            }
            ret = null;
            pinfo = new ProcessInfo();
            
            // Cloned because addArgsFromTable empties and rebuilds the vector, and argvTemplate is
            // reused on every call.
            Argv args = (Argv)argvTemplate.clone();
            if (addArgsFromTable(bc, args)) {
                ret = super.applyTool(input, bc, context, pinfo, args);
                // App.FALSE means the launch failed; the message from pinfo is reported if
                // present, otherwise a generic unknown-error message.
                if (ret == App.FALSE) {
                    String error = pinfo.getErrMsg();
                    if (error == null) {
                        bc.report( new MiscError(null, -1, WebtoolConstants.get("unknown.error"), null, null), true );
                    } else {
                        String error_detail = pinfo.getErrDetails();
                        bc.report( new MiscError(null, -1, error, error_detail, null), true );
                    }
                } else if (ret instanceof ProcessInfo) {
                    // A ProcessInfo result means the program ran and counts as success unless
                    // exitValueMeansSuccess is set and the status is nonzero, e.g. status 2
                    // reports "failed with exit code" with detail "2" and yields App.FALSE.
                    ProcessInfo info = (ProcessInfo)ret;
                    ret = App.TRUE;
                    int exitStatus = info.getExitStatus();
                    if (exitValueMeansSuccess && exitStatus != 0) {
                        bc.report( new MiscError(null, -1, WebtoolConstants.get("failed.with.exit.code"), Integer.toString(exitStatus), null), false);
                        ret = App.FALSE;
                    }
                }
            } else {
                // Reached when the template is empty or its first element is blank.
                bc.report( new MiscError(null, -1, NL_NO_EXECUTABLE, null, null), true );
            }
        } else {
            // Unaccepted input returns Integer 0 at once, so no output tools run for it.
            return new Integer(0);
        }
        
        String myOutput = null;
        // Console text is captured only when waiting for the program; stdout is preferred, and
        // stderr is used only when stdout has no content.
        if( waitForExecutable ) {
	        myOutput = pinfo.getStdout().toString();
	        if( !StringUtil.hasContent(myOutput) ) {
	        	myOutput = pinfo.getStderr().toString();
	        }
        }
        // Both usables are tagged with the type resolved from outputMime; null or blank text
        // becomes an empty string.
        MIMEManager manager = (MIMEManager)App.getApp().getFeature(MIMEManager.class);
        MIMEType type = manager.getType( outputMime );
        ToolUsable stdoutUsable = StringUtil.hasContent(myOutput) ? new ObjectUsable( myOutput, type, STR_TOOL_OUTPUT ) :
           												           new ObjectUsable( "", type, STR_TOOL_OUTPUT );
        // The exit-code text is an Integer result if there is one, otherwise pinfo's exit status,
        // e.g. "0" for a clean run.
        if( ret instanceof Integer ) {
        	myOutput = ret.toString();
        } else {
        	myOutput = Integer.toString(pinfo.getExitStatus());
        }
        ToolUsable retcodeUsable = StringUtil.hasContent(myOutput) ? new ObjectUsable( myOutput, type, STR_TOOL_OUTPUT ) :
			                                                         new ObjectUsable( "", type, STR_TOOL_OUTPUT );
        
        // Looks for any output tool that accepts its usable and is an enabled success indicator;
        // the stdout scan runs first, and the exit-code scan is skipped once one is found.
        boolean hasResponseSuccessIndicatorOutputs = false;
        Iterator<Tool> it = stdoutProvider.getOutputs();
        while( !hasResponseSuccessIndicatorOutputs && it.hasNext() ) {
        	Tool tool = (Tool)it.next();
        	if( tool.accepts(stdoutUsable) && tool.isEnabledSuccessIndicator() ) {
        		hasResponseSuccessIndicatorOutputs = true;
        	}
        }
        
        it = retcodeProvider.getOutputs();
        while( !hasResponseSuccessIndicatorOutputs && it.hasNext() ) {
        	Tool tool = (Tool)it.next();
        	if( tool.accepts(retcodeUsable) && tool.isEnabledSuccessIndicator() ) {
        		hasResponseSuccessIndicatorOutputs = true;
        	}
        }
        
        // The non-short-circuiting &= makes the exit-code outputs run even when the stdout outputs
        // failed.
        boolean success = bc.doFileOutputs(stdoutProvider, stdoutUsable, context, true);
        success &= bc.doFileOutputs(retcodeProvider, retcodeUsable, context, true);
        
        // Output results change the return value only when an indicator output exists; a null
        // result then becomes App.FALSE, otherwise the Boolean result is ANDed with output
        // success.
        if( hasResponseSuccessIndicatorOutputs ) {
        	ret = ret != null && ((Boolean)ret).booleanValue() && success ? App.TRUE : App.FALSE;
        }
        
        return ret;
    }
    
    
    /**
     * Rebuilds args as the resolved executable followed by the flattened pairs from getKeyValue,
     * with whitespace-only values dropped; e.g. template ["tidy"] and pairs ("-o","out.html"),
     * ("","x") give ["tidy","-o","out.html","x"]. Returns false when there is no usable
     * executable.
     */
    private boolean addArgsFromTable(ErrorOutputBatchContext bc, Argv args) {
        if (args == null || args.size() <= 0) {
            return false;
        }
        
        String executable = (String)args.firstElement();
        if (!StringUtil.hasContent(executable)) {
            return false;
        }
        
        // Every template element after the first is discarded; only the executable survives the
        // rebuild.
        args.removeAllElements();
        args.addArg(ToolVariableResolverUtil.resolve(executable, bc));
        Vector<String> values = getKeyValue(bc);
        for (Iterator<String> iterator = values.iterator(); iterator.hasNext(); ) {
            String val = (String)iterator.next();
            if (val.trim().length() > 0) {
                args.addArg(val);	
            }            
        }  
        
        return true;
    }
    
    
    /**
     * The names of the MIME types this tool accepts as input.
     */
    protected Vector<String> keys = new Vector<String>();
    
    
    /**
     * Name of the MIME type given to both output usables and returned by getTargetMimeType;
     * defaults to the plain-text type's name.
     */
    protected String outputMime = DEFAULT_OUTPUT_MIME;
    
    /**
     * Ordered name/value pairs appended after the executable on each run, and also scanned for '%'
     * by ignoreArguments and for column use by isUsingDataSource.
     */
    protected Vector<NameValuePair> args = new Vector<NameValuePair>();
    /**
     * Receives the program's console text; created by the no-argument constructor and replaced by
     * readExternal for version-7 streams.
     */
    private NamedToolOutputProvider stdoutProvider;

    /**
     * Receives the program's exit-status text, with the same lifecycle as stdoutProvider.
     */
    private NamedToolOutputProvider retcodeProvider;
    
    /**
     * Unlike the no-argument constructor, this one and the Argv one leave both output providers
     * unset.
     */
    public CommandLineWebtool(String aName) {
        super(aName);        
    }

    public CommandLineWebtool(Argv arg) {
        super(arg);        
    }
    
    public CommandLineWebtool() {
        super( "External Tool", DEFAULT_ICON );
        stdoutProvider = new NamedToolOutputProvider( STR_CONSOLE_OUTPUT );
        // Both providers get localized labels as their names.
        retcodeProvider = new NamedToolOutputProvider( STR_EXIT_CODE );
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.tool.Tool#getNewControl()
     */
    @Override
	public ToolControl getNewControl(){
        return new CommandLineWebtoolControl(this);
    }
    
    /** (non-Javadoc)
     * @see com.ellelia.tool.Tool#accepts(com.ellelia.tool.ToolUsable)
     */
    @Override
	public boolean accepts( ToolUsable usable )
    {
        // When arguments ignore the input, every usable, including null, is accepted.
        if (ignoreArguments()) {
            return true;
        }
        if (usable == null) {
            // A null usable is logged through the firewall logger and rejected.
            AppLogger.firewall("");
            return false;
        }
        Object obj = usable.getSpecific();
        // A WebItem can exclude this particular tool.
        if (obj != null && obj instanceof WebItem && ((WebItem)obj).ignoreTool(this)) {
            return false;
        }
        
        // Now, check to see if the MIME type is correct!
        MIMEManager manager = (MIMEManager) AppFeatureProvider.getAppFeature(MIMEManager.class);
        // Accepts when the usable's MIME type equals the type resolved for any key; with no
        // MIMEManager registered nothing is accepted.
        if( manager != null )
        {
            MIMEType type = WebTool.getType(usable);
            for (int i=0; i<keys.size(); i++) {
                MIMEType t = manager.getType( keys.elementAt(i) );
                if( type.equals(t) ) {
                	return true;
                }
            }            
            return false;
        }
        
        return false;
    }
    
    /** (non-Javadoc)
     * @see com.ellelia.tool.Tool#beginBatch
     */
    @Override
	public BatchContext beginBatch(BatchUsable batch, boolean isRecursive, int setupFlags,
                                   Context thisContext, Test test, BatchContext parent) throws InterruptedException {
        // The superclass builds the context through createBatchContext; WebtoolUtil.initBatch runs
        // only when that context is an OutputProviderBatchContext.
        BatchContext result = super.beginBatch(batch, isRecursive, setupFlags, thisContext, test, parent);
        if (result instanceof OutputProviderBatchContext) {
	        WebtoolUtil.initBatch(this, (OutputProviderBatchContext)result, batch, setupFlags, parent, thisContext);
        }
        return result;
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.tool.Tool#createBatchContext
     */
    @Override
	protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive, int setupFlags, Context context, Test test, BatchContext parent) throws InterruptedException {
        return new ErrorOutputBatchContext(isRecursive, context, test, parent, null, this );
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.tool.Tool#endBatch(com.ellelia.tool.BatchContext, com.ellelia.api.Context, boolean)
     */
    @Override
	public boolean endBatch(BatchContext b, Context context, boolean success) throws InterruptedException {
    	ErrorOutputBatchContext bc = (ErrorOutputBatchContext)b;

    	// finish() runs first, and endBatches runs whatever it returned; either failing makes the
    	// overall result false.
    	success &= bc.finish();
        
        if (!bc.endBatches( context, success )) {
            success = false;
        }
        return success;
    }
    
    /* (non-Javadoc)
     * @see com.ellelia.tool.Tool#addDataSources(com.ellelia.tool.TopBatchContext)
     */
    @Override
	public void addDataSources(TopBatchContext context) {
        // The tool's own data source is added only when something references it, then the writable
        // ones, then those the superclass adds.
        String dataSourceName = getDataSourceName();
        if (dataSourceName != null && isUsingGivenDataSource(dataSourceName)) {
            DataSource source = getDataSource(dataSourceName);
            if (source != null) {
                context.addDataSource(source);
            }
        }
        
        addWritableDataSources( context );
        
        super.addDataSources(context);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ellelia.tool.Tool#directlyUsesDataSource(java.lang.String)
     */
    @Override
	public boolean directlyUsesDataSource(String name) {
        // True when the own data source has this name and is referenced by the executable or
        // arguments, or when the superclass reports direct use.
        if( (isUsingMyDataSource() && StringUtil.equals(name, getDataSourceName())) || super.directlyUsesDataSource(name) ) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the MIME type of this webtool, if it is used at the top of a
     * chain.
     * 
     * @return the MIME type this webtool expects to create.
     */
    public MIMEType getTargetMimeType() {
    	MIMEManager mimeManager = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);
    	return mimeManager.getType(outputMime);
    }
    
    public void setTargetMimeType(MIMEType type) {
        // Only the type's name is kept; getTargetMimeType resolves it again through the
        // MIMEManager.
        outputMime = type.getName();
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
	public boolean equals(Object obj) {
        // The same instance is always equal; any other CommandLineWebtool is equal only when
        // toolEquals agrees.
        if( !(obj instanceof CommandLineWebtool) ) {
            return false;
        }
        if( obj != this && !toolEquals(obj) ) {
            return false;
        }
        return true;
    }
    
    public Vector<NameValuePair> getArgsVector() {
        return args;
    }
    
    public void setArgsVector(Vector<NameValuePair> newArgs) {
        args = newArgs;
    }    
    
    /**
     * Retrieve whether the given data source is used as a writable data source
     * by the current webtool.
     * 
     * @param name
     *            the name of the data source.
     * @return true if used as a writable data source.
     */
    public boolean usesWritableDataSource( String name ) {
    	// An unknown data source name yields false; otherwise true when the executable or any
    	// argument references one of its writable columns.
    	DataSource ds = getDataSource( name );
    	if( ds != null ) {
            if( isUsingDataSource(new TreeSet(ds.getWritableColumnNames())) ) {
                return true;
            }
    	}
    	return false;
    } 
    
    private boolean isUsingMyDataSource() {
        return isUsingGivenDataSource(getDataSourceName());
    }
    
    protected boolean isUsingDataSource(Set<String> columns) {
        // Now, does this write to existing data source columns?
        if (!argvTemplate.isEmpty()) {
            String executable = (String)argvTemplate.firstElement();
            if (StringUtil.hasContent(executable) && VariableResolverUtil.isUsingAccessorForColumns(columns, executable)) {
                return true;
            }
        }
        
        for (Iterator iterator1 = getArgsVector().iterator(); iterator1.hasNext();) {
            NameValuePair arg = (NameValuePair)iterator1.next();
            if (arg.getUseDataSource(columns)) {
                return true;
            }
        }        
        return false;
    }    
    
    /**
     * Retrieve a vector where elements are i and i+1 of this to create a true
     * arg/value pair.
     * @return the key/value vector.
     */
    private Vector<String> getKeyValue(ErrorOutputBatchContext context) {
        // A pair's name is added only when it is non-blank, but its value, resolved against the
        // batch context, is always added; e.g. ("", "file.txt") contributes just "file.txt".
        Vector<String> values = new Vector<String>();
        if( args.size() > 0 ) {
            for( Iterator<NameValuePair> iter = args.iterator(); iter.hasNext(); ) {
            	NameValuePair value = (NameValuePair)iter.next();
                String flag = value.getName();
                if (flag != null && flag.trim().length() > 0) {
				
                    values.add( flag );	
				}
                values.add( value.getValue(context) );
            }	
        }
        return values;
    }
    
    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
	public int hashCode() {
        return getName().hashCode();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see webtool.tool.WebTool#writeConfigurationAttributes(java.io.Writer,
     *      com.ellelia.file.WriteContext)
     */
	public void writeConfigurationAttributes( Writer out, WriteContext wc ) throws IOException {
        // Writes four XML attributes: the display form of the command line, the output MIME name,
        // the typed data source name, and the exit-status success flag.
        out.write( XMLUtil.getAttribute( NL_EXECUTABLE, getPrettyExecutable() ) );
        out.write( XMLUtil.getAttribute( NL_OUTPUT_MIME_TYPE, outputMime ) );
        out.write( XMLUtil.getAttribute( "dataSource", getDataSourceNameWithType() ) );
        out.write( XMLUtil.getAttribute( NL_EXIT_VALUE_INDICATES_SUCCESS, exitValueMeansSuccess ) );
    }
    
    private String getPrettyExecutable() {
        // With no argument pairs this returns the placeholder text even when an executable is set.
        if (argvTemplate.isEmpty() || args == null || args.size() <= 0) {
            return NL_NO_EXECUTABLE;
        }
        
        // Builds the first template element followed by " name value" for each pair, e.g. "tidy -o
        // out.html"; names are appended even when blank.
        StringBuilder buf = new StringBuilder(argvTemplate.getArg(0));
        for (Iterator iterator = args.iterator(); iterator.hasNext();) {
            NameValuePair pair = (NameValuePair)iterator.next();
            
            buf.append(" ");
            buf.append(pair.getName());
            buf.append(" ");
            buf.append(pair.getValue(null, true));
            
        }
        return buf.toString();
    }
    
    /**
     * Written by writeExternal; readExternal accepts versions 1 through this value.
     */
    private static final int VERSION = 7;
    private static final String DEFAULT_OUTPUT_MIME = MIMEType.TEXT_PLAIN.getName();
    
    /*
     * (non-Javadoc)
     * 
     * @see webtool.ui.CanAcceptDataSource#canAcceptDataSource()
     */
    @Override
	public boolean canAcceptDataSource() {
        return true;
    }
    
    @Override
	public boolean ignoreArguments() {
        // A '%' in any argument name or fixed value forces false, so applyTool checks accepts()
        // and keeps the input instead of nulling it; otherwise the superclass decides.
        if (args != null) {
            for (Iterator iterator = args.iterator(); iterator.hasNext();) {
                NameValuePair arg = (NameValuePair)iterator.next();
                if ((arg.getName() != null && arg.getName().indexOf('%') >= 0) ||
                        (arg.getMultiValue() != null && arg.getMultiValue().isFixed() &&
                                   arg.getMultiValue().getFixedValue() != null &&
                                   arg.getMultiValue().getFixedValue().indexOf('%') >= 0)
                        ) {
                    return false;
                }
            }
        }
        return super.ignoreArguments();
    }
    
    @Override
	public Iterator<OutputProvider> getOutputProviders() {
        // A new vector is built on each call, with the console-output provider first and the
        // exit-code provider second.
        Vector<OutputProvider> providers = new Vector<OutputProvider>();
        providers.add(stdoutProvider);
        providers.add(retcodeProvider);
        return providers.iterator();
    }
}
