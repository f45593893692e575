/*
 * Wraps a user-written script method as a batch tool, so each incoming item is passed to the
 * script and the script's return value is fed to the downstream output tools. beginBatch creates a
 * MethodToolContext and runs an optional beginBatch hook. applyTool then, for each item, unwraps
 * the input into a plain object, invokes the method with zero or one argument, and converts the
 * return value into a ToolUsable for the outputs. endBatch folds the context's finish result into
 * the batch result. Optional hook methods, looked up by name in the same user code, override
 * default answers for acceptance, silence, final success and data sources when present. The shared
 * state is the wrapped method and the flag that makes the return value count as success.
 */
package webtool.scripting;

import com.ellelia.api.Context;
import com.ellelia.api.Text;
import com.ellelia.api.UserMethodException;
import com.ellelia.api.tool.IToolInput;
import com.ellelia.app.App;
import com.ellelia.data.DataSource;
import com.ellelia.data.VirtualDataSourceColumnFilter;
import com.ellelia.data.VirtualDataSourceCreator;
import com.ellelia.data.VirtualDataSourceOwner;
import com.ellelia.extension.tool.InputToUsableFactory;
import com.ellelia.file.EncodingUtil;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.gui.ToolControl;
import com.ellelia.net.ByteStringWrapper;
import com.ellelia.reporting.Test;
import com.ellelia.scripting.EmptyUserCodeArguments;
import com.ellelia.scripting.ExpectedArgs;
import com.ellelia.scripting.ExpectedArgsOverrideProvider;
import com.ellelia.scripting.ScriptedUserCode;
import com.ellelia.scripting.ScriptingUtil;
import com.ellelia.scripting.SingleObjectUserCodeArguments;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserMethod;
import com.ellelia.scripting.UserMethodIdentifier;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.tool.BatchWrapper;
import com.ellelia.tool.IToolInputWrapper;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.tool.ObjectOutputReceiver;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderTool;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.DeserializationUtil;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.Replaceable;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.util.resources.ResourceVisitor;
import com.ellelia.xml.XMLUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.MenuElement;

import org.w3c.dom.Document;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorOutputManager;
import webtool.errview.ErrorProducer;
import webtool.errview.MiscError;
import webtool.mime.MIMEType;
import webtool.mime.MIMETypeUtil;
import webtool.packet.ScriptingFriendlyTextUsable;
import webtool.packet.TextUsable;
import webtool.test.ToolTest;
import webtool.tool.DomToolUsable;
import webtool.tool.InputUsable;
import webtool.tool.InputUsableDataSource;
import webtool.tool.ObjectUsable;
import webtool.tool.ToolVariableResolverUtil;
import webtool.tool.WebtoolUtil;

/** <p>
 * <code>MethodTool</code> is a general tool that is satisfied by the 
 * compounding of a user method.  We wrap the user method in this tool
 * to fit into webtool's framework.
 */
public class MethodTool extends OutputProviderTool
    implements NamedOutputProvider,
        VirtualDataSourceCreator,
        ObjectOutputReceiver, ErrorProducer, Replaceable
{

    /**
     * Localized label that getOutputProviderName reports for this tool's output.
     */
    private static final String STR_RETURN_VALUE =
            WebtoolConstants.get ("return.value");
    private static final String STR_REPORT_CATEGORY =
            WebtoolConstants.get ("report.category.misc");

    /**
     * Also serves as the default icon name through DEFAULT_ICON, and readExternal restores it for
     * old data.
     */
    private static final String NL_METHOD = "Method";
    /**
     * Names of optional hook methods looked up by name in the user code; all eight are listed in
     * SPECIAL_METHODS, so isSpecial can tell hooks apart from the main method.
     */
    private static final String NL_ACCEPTS = "accepts"; //$NON-NLS-1$
    private static final String NL_BEGIN_BATCH = "beginBatch"; //$NON-NLS-1$
    private static final String NL_ADD_DATA_SOURCES = "addDataSources"; //$NON-NLS-1$
    private static final String NL_ADD_WRITABLE_DATA_SOURCES = "addWritableDataSources"; //$NON-NLS-1$
    private static final String NL_WRAP_BATCH_USABLE = "wrapBatchUsable"; //$NON-NLS-1$
    private static final String NL_IS_SILENT = "isSilent"; //$NON-NLS-1$
    private static final String NL_FINAL_SUCCESS = "finalSuccess"; //$NON-NLS-1$
    private static final String NL_IS_TRANSFORMATION = "isTransformation"; //$NON-NLS-1$
    /**
     * Default tool name for the no-argument constructor; also returned as the replaceable name.
     */
    private static final String NL_METHOD_TOOL = "Extension Tool"; //$NON-NLS-1$
    public static final String DEFAULT_ICON = NL_METHOD;

    private static final String NL_LANGUAGE = "language"; //$NON-NLS-1$
    private static final String NL_METHOD_ATTRIBUTE = "method"; //$NON-NLS-1$
    /**
     * Identifier given to usables built from byte-array and fallback text return values.
     */
    private static final String NL_EXTENSION_TOOL_OUTPUT = "Extension Tool Output"; //$NON-NLS-1$
    private static final String NL_APPLICATION_OCTET_STREAM = "application/octet-stream"; //$NON-NLS-1$

    // Version
    private static final int VERSION                = 5;

    // Special methods
    private static final List<String> SPECIAL_METHODS = Arrays.asList(
	NL_ACCEPTS, NL_WRAP_BATCH_USABLE, NL_IS_SILENT, NL_FINAL_SUCCESS,
	NL_IS_TRANSFORMATION, NL_BEGIN_BATCH,
	NL_ADD_DATA_SOURCES, NL_ADD_WRITABLE_DATA_SOURCES);

    /** returned by getToolUsableObject when the data source cannot be read */
    private static final Object READ_FAILED = new Object();

    /** the method that filled the tool */
    private UserMethod method;

    /** whether we should take the return value as success indication */
    private boolean returnValueMeansSuccess;

    /**
     * Starts with the default name and an empty UserMethod; returnValueMeansSuccess defaults to
     * false through the two-argument constructor.
     */
    public MethodTool ()
    {
	this (NL_METHOD_TOOL, new UserMethod());
    }

    public MethodTool (String name, UserMethod method)
    {
	this (name, method, false);
    }

    /** constructor */
    public MethodTool (String name, UserMethod method,
	    boolean returnValueMeansSuccess)
    {
	super (name, DEFAULT_ICON);
	this.method = method;
	this.returnValueMeansSuccess = returnValueMeansSuccess;
	// Links the method back to this tool as its parent branch; setUserMethod repeats this so a
	// replacement method is linked too.
	method.setParentBranch (this);
    }

    /* (non-Javadoc)
     * @see com.ellelia.util.Branch#equals(java.lang.Object)
     */
    public boolean equals (Object obj)
    {
	// An exact class check rather than instanceof keeps equality symmetric between MethodTool and
	// any subclass.
	if (obj == null || obj.getClass() != this.getClass())
	{
	    return false;
	}
	MethodTool other = (MethodTool) obj;
	return this.method.equals (other.method) &&
		this.returnValueMeansSuccess == other.returnValueMeansSuccess &&
		super.equals (obj);
    }

    /* (non-Javadoc)
     * @see com.ellelia.util.Branch#hashCode()
     */
    public int hashCode ()
    {
	// Uses only the method, which equals also compares, so equal tools always produce equal
	// hashes.
	return this.method.hashCode();
    }

    /** settor for the wrapped <code>UserMethod</code>
     * @param method the object */
    public void setUserMethod (UserMethod method)
    {
	this.method = method;
	method.setParentBranch (this);
    }

    /** gettor for the <code>UserMethod</code>
     * @return the object  */
    public UserMethod getUserMethod()
    {
	return this.method;
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.Tool#isSuccessIndicator()
     */
    public boolean isSuccessIndicator ()
    {
	return this.returnValueMeansSuccess;
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.Tool#shouldCreateRegressionControl()
     */
    public boolean shouldCreateRegressionControl ()
    {
        // Creates a regression control only while the inherited enabled flag is set.
        return super.enabled;
    }

    /** will take the return value of the method and use it to stand in
     *  as the success indicator if necessary
     * @return whether the return value indicates success */
    public boolean returnValueMeansSuccess()
    {
	return this.returnValueMeansSuccess;
    }

    /** settor for return value as success indicator
     * @param value set the return value as success indicator? */
    public void setReturnValueMeansSuccess (boolean value)
    {
	this.returnValueMeansSuccess = value;
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.Tool#getNewControl()
     */
    public ToolControl getNewControl ()
    {
	return new MethodToolControl (this);
    }

    public boolean isReady()
    {
	// Ready only when a method is present and that method reports itself ready.
	if (this.method != null && this.method.isReady())
	{
	    return true;
	}
	return false;
    }

    public ResultWindow getResultWindow()
    {
	// Prefers the application console's result window; without a console it falls back to the
	// ResultWindowManager feature.
	Console console = App.getAppConsole();
	if (console != null)
	{
	    return console.getResultWindow(this, false);
	}
	ResultWindowManager rwm = (ResultWindowManager)
		AppFeatureProvider.getAppFeature (ResultWindowManager.class);
	return rwm.getWindow (this, false);
    }

    protected final BatchContext createBatchContext (BatchUsable batch,
	    boolean isRecursive, int setupFlags,
	    Context context, Test test, BatchContext bc)
	    throws InterruptedException
    {
	// Always builds a MethodToolContext; because this method is final, beginBatch, endBatch and
	// applyTool can safely cast their contexts to that type.
	return new MethodToolContext (this, context, isRecursive, test, bc);
    }

    public BatchContext beginBatch (BatchUsable batch, boolean isRecursive,
		int setupFlags, Context context, Test test,
		BatchContext parent) throws InterruptedException 
    {
	MethodToolContext methodToolContext = (MethodToolContext)
	   super.beginBatch (batch, isRecursive, setupFlags, context,
		test, parent);
	ErrorOutput output = null;
	// When setupFlags has bit 0x10 set and the parent is an ErrorOutputManager, the manager's
	// output is used; otherwise a parent that is itself an ErrorOutput is used; in every other
	// case output stays null.
	if ((setupFlags & 0x10) != 0 &&
		parent instanceof ErrorOutputManager)
	{
	    output = ((ErrorOutputManager) parent).getOutput();
	}
	else if (parent instanceof ErrorOutput)
	{
	    output = (ErrorOutput) parent;
	}
	WebtoolUtil.initBatch (this, methodToolContext, batch,
		setupFlags, context, output);
	try
	{
	    // The beginBatch hook is optional and is resolved against the parent's batch variables. It
	    // receives the new context both as input and as context. A script failure is reported as
	    // fatal, but the context is still returned.
	    UserCode code = this.method.getUserCode();
	    UserMethodIdentifier mid =
		code.getMethodIdentifier (NL_BEGIN_BATCH,
		    new BatchVariableResolver (parent));
	    if (mid != null)
	    {
		ScriptingUtil.evalMethod (mid, methodToolContext,
		    methodToolContext, this.method);
	    }
	}
	catch (UserMethodException e)
	{
	    methodToolContext.reportFatalError (e);
	}

	return methodToolContext;
    }

    public boolean endBatch (BatchContext b, Context context,
	    boolean toolResult) throws InterruptedException 
    {
	MethodToolContext mtc = (MethodToolContext) b;
	// The &= operator always evaluates finish(), even when toolResult is already false; a failed
	// finish turns a true result false.
	toolResult &= mtc.finish();
	return super.endBatch (b, context, toolResult);
    }

    /**
     * Unwraps the incoming usable step by step, and the order matters. An InputUsable gives its
     * inner usable, with text resolved against batch variables. Wrappers give their specific
     * object. A data source is read fully into its contents. Byte strings become text. If reading
     * the data source throws IOException, the error is logged and reported, and READ_FAILED is
     * returned.
     */
    private Object getToolUsableObject (ToolUsable toolUsable, BatchContext bc)
    {
	Object arg = toolUsable;
	if (toolUsable instanceof InputUsable)
	{
	    InputUsable inputUsable = (InputUsable) toolUsable;
	    arg = inputUsable.getToolUsable();
	    if (arg instanceof TextUsable)
	    {
		// Text is resolved against the batch variables before any later step sees it, so the
		// script receives the substituted string.
		arg = ToolVariableResolverUtil.resolve (
			((TextUsable) arg).getText(), bc);
	    }
	}
	if (arg instanceof BatchWrapper)
	{
	    arg = ((BatchWrapper) arg).getSpecific();
	}
	if (arg instanceof InputUsableDataSource)
	{
	    try
	    {
		// The whole data source is read into memory as one string.
		arg = FileUtil.getContents (
			new BufferedReader (
				((InputUsableDataSource)
					arg).getReader (bc)));
	    }
	    catch (IOException e)
	    {
		AppLogger.logException (e);
		((MethodToolContext) bc).report (
			new MethodToolExceptionError (e), true);
		// READ_FAILED is compared by identity in applyTool; it differs from null, which the script
		// may legitimately receive.
		return READ_FAILED;
	    }
	}
	// Runs after the data-source step, so it only unwraps values that are still tool usables at
	// this point.
	if (arg instanceof ToolUsable)
	{
	    arg = ((ToolUsable) arg).getSpecific();
	}
	if (arg instanceof ByteStringWrapper)
	{
	    ByteStringWrapper bsw = (ByteStringWrapper) arg;
	    // Raw bytes with no known encoding are decoded as ISO-8859-1, which maps each of the 256
	    // byte values to exactly one character, so no byte is dropped. Other values go through
	    // getString.
	    if (bsw.getCurrentObject() instanceof byte[] &&
		    bsw.getCharacterEncoding() == null)
	    {
		arg = EncodingUtil.getEncodedString (
			bsw.getBytes(),
			"ISO-8859-1"); //$NON-NLS-1$
	    }
	    else
	    {
		arg = bsw.getString();
	    }
	}

	return arg;
    }


    protected Object applyTool (ToolUsable toolUsable, BatchContext batchContext,
	    Context context) throws InterruptedException
    {
        MethodToolContext bc = (MethodToolContext) batchContext;
	boolean success = true;
    	try
    	{
    	    Object arg = getToolUsableObject (toolUsable, bc);
    	    // A read failure skips the invocation entirely, but the finalSuccess hook can still
    	    // turn the false result into true.
    	    if (arg == READ_FAILED)
    	    {
    	        return finalSuccess (false, bc) ? App.TRUE : App.FALSE;
    	    }
    	    Object ret;
    	    // A zero-argument method ignores the unwrapped input; otherwise the input is passed as
    	    // the single argument. Either way the expected arguments come from getExpectedArgs.
    	    if (this.method.getArgumentCount() == 0)
    	    {
    	        Logger.getLogger().debug ("Invoking with no arguments");
        	    ret = this.method.invoke (new EmptyUserCodeArguments(),
        	            getExpectedArgs(), bc);
    	    }
    	    else
    	    {
    	        Logger.getLogger().debug ("Invoking with " +
    	                this.method.getArgumentCount() + " arguments");
    	        Logger.getLogger().debug (arg);
        	    ret = this.method.invoke (new SingleObjectUserCodeArguments (arg),
        	            getExpectedArgs(), bc);
    	    }
    	    Logger.getLogger().debug ("invoked and returned:");
    	    Logger.getLogger().debug (ret);
    	    // Only in success-indicator mode is the return value judged by isSuccess. A false
    	    // result is reported as a misc error, but the outputs below still run.
    	    if (this.returnValueMeansSuccess)
    	    {
    		success = isSuccess (ret);
    		Logger.getLogger().debug ("script success status: " + success);
    		if (!success)
    		{
    		    bc.report (MiscError.create (toolUsable, 0,
    			    WebtoolConstants.get ("method.returned.false.compound", //$NON-NLS-1$
    				    getName()), null, null));
    		}
    	    }
    	    ToolUsable usable = getToolUsable (ret);
    	    
    	    // Outside success-indicator mode, each non-null result is stored under
    	    // "TransformedXML" in the top batch context, replacing the previous item's value.
    	    if (!this.returnValueMeansSuccess && null != ret)
    	    {
    		bc.getTopBatchContext().putLocal ("TransformedXML", ret);
    	    }

    	    // Outputs attached to the batch context run first, then this tool's own outputs; each
    	    // pass receives the current success and may replace it.
    	    OutputProvider batchContextOutputProvider =
    		    getBatchContextOutputProvider (bc);
    	    if (batchContextOutputProvider != null)
    	    {
    		success = invokeOutputs (batchContextOutputProvider,
    			usable, toolUsable, bc, context, success);
    	    }

    	    success = invokeOutputs (getOutputProvider(),
    		    usable, toolUsable, bc, context, success);
    	}
    	catch (UserMethodException e)
    	{
    	    // An interrupt hidden as the cause, or as the target of an InvocationTargetException,
    	    // is rethrown so that cancellation propagates instead of being reported as a script
    	    // error.
    	    Throwable t = e.getCause();
            Logger.getLogger().debug ("Exception thrown when executing script", e);
    	    if (t instanceof InterruptedException)
    	    {
    		throw (InterruptedException) t;
    	    }
    	    else if (t instanceof InvocationTargetException)
    	    {
    	        Throwable te = ((InvocationTargetException) t).getTargetException();
                if (te instanceof InterruptedException)
                {
                    throw (InterruptedException) te;
                }
    	    }
    	    // Reports the underlying cause when there is one; otherwise it reports the wrapper
    	    // exception itself. Either way the item fails.
    	    if (t != null)
    	    {
                MethodToolExceptionError error = new MethodToolExceptionError (t);
                bc.report (error, true);
    	    }
    	    else
    	    {
                MethodToolExceptionError error = new MethodToolExceptionError (e);
                bc.report (error, true);
    	    }
    	    success = false;
    	}

        // The finalSuccess hook gets the last word; the boolean is returned as App.TRUE or
        // App.FALSE.
        return finalSuccess (success, bc) ? App.TRUE : App.FALSE;
    }

    /**
     * Runs each output that is a Tool and ignores any other output. An output that rejects the
     * usable or is not ready is reported and forces false. An accepted output counts toward the
     * result only when both this tool and that output are success indicators. If no output
     * affected the result, the incoming success is returned unchanged. Example: success is true
     * and one indicator output fails, so the result is false; if only non-indicator outputs run,
     * the result stays true.
     */
    private boolean invokeOutputs (OutputProvider op, ToolUsable usable,
	    ToolUsable toolUsable, MethodToolContext bc, Context context,
	    boolean success)
    throws InterruptedException
    {
	boolean ret = true;
	boolean modifySuccess = false;
	for (Iterator<?> iterator = op.getOutputs();
		iterator.hasNext();)
	{
	    Object obj = iterator.next();
	    if (obj instanceof Tool)
	    {
		Tool tool = (Tool) obj;
		if (tool.accepts (usable) && tool.isReady())
		{
		    // Each output runs with its own entry from this context, obtained through
		    // bc.get(tool).
		    boolean outputSuccess = ToolUtil.isSuccess(
			    tool, usable, bc.get(tool), context);
		    if (returnValueMeansSuccess && tool.isSuccessIndicator())
		    {
			ret &= outputSuccess;
			modifySuccess = true;
		    }
		}
		else
		{
		    bc.report (MiscError.create (toolUsable, 0,
			    WebtoolConstants.get ("tool.did.not.compound", //$NON-NLS-1$
				    tool.getName(), getName()), null, null),
			    true);
		    ret = false;
		    modifySuccess = true;
		}
	    }
	}
	return modifySuccess ? ret : success;
    }

    /**
     * Checks are made in order, so a value that is both a ToolUsable and Text is used as is.
     * Anything unmatched, null included, becomes text through StringUtil.getNotNullString, with
     * its MIME type guessed from its content.
     */
    private ToolUsable getToolUsable (Object ret)
    {
	ToolUsable usable = null;
	if (ret instanceof ToolUsable)
	{
	    usable = (ToolUsable) ret;
	}
	else if (ret instanceof IToolInputWrapper)
	{
	    usable = ((IToolInputWrapper) ret).getToolUsable();
	}
	else if (ret instanceof IToolInput)
	{
	    usable = InputToUsableFactory.createToolUsable (
		    (IToolInput) ret);
	}
	else if (ret instanceof Text)
	{
	    Text text = (Text) ret;
	    usable = new TextUsable (text.getBody(),
		    MIMETypeUtil.getMimeType(text.getType()));
	}
	else if (ret instanceof byte[])
	{
	    usable = new ObjectUsable (ret,
		    MIMETypeUtil.getMimeType (NL_APPLICATION_OCTET_STREAM),
		    null, NL_EXTENSION_TOOL_OUTPUT);
	}
	else if (ret instanceof Document)
	{
	    usable = new DomToolUsable ((Document) ret);
	}
	else
	{
	    String body = StringUtil.getNotNullString (ret);
	    usable = new ScriptingFriendlyTextUsable (body,
		    getBasicMimeType(body));

	    ((ScriptingFriendlyTextUsable) usable).setIdentifier (
		    MethodTool.NL_EXTENSION_TOOL_OUTPUT);
	}

	return usable;
    }

    /**
     * Looks only at the first and last non-blank characters. For example, "<a/>" gives XHTML,
     * "{\"x\":1}" and "[1]" give JSON, and "hi" gives HTML. Trimmed strings of length 0 or 1
     * return HTML early, which also keeps charAt in range.
     */
    private static MIMEType getBasicMimeType(String input)
    {
	String trimmed = input.trim();
	int length = trimmed.length();

	if (length <= 1)
	{
	    return MIMEType.TEXT_HTML;
	}

	char first = trimmed.charAt(0);
	char last = trimmed.charAt(length-1);

	if ((first == '<') && (last == '>'))
	{
	    return MIMEType.TEXT_XHTML;
	}

	if (((first == '{') && (last == '}')) ||
	    ((first == '[') && (last == ']')))
	{
	    return MIMEType.APPLICATION_JSON;
	}

	return MIMEType.TEXT_HTML;
    }

    /* (non-Javadoc)
     * @see com.ellelia.tool.Tool#isSuccess(java.lang.Object)
     */
    public boolean isSuccess (Object obj)
    {
	// Booleans are judged by the superclass. Other values are judged by the method's own truth
	// rule. A script error is logged and shown, and the value then counts as false.
	boolean success = false;
	if (obj instanceof Boolean)
	{
	    success = super.isSuccess (obj);
	}
	else
	{
	    try
	    {
		success = this.method.isTrue (obj);
	    }
	    catch (UserMethodException e)
	    {
		Logger.getLogger().warnTrace (e);
		e.showMessage();
	    }
	}
	return success;
    }

    /* (non-Javadoc)
     * @see com.ellelia.util.Branch#readExternal(com.ellelia.util.SerializationInput)
     */
    protected void readExternal (SerializationInput in) 
    	throws IOException, ClassNotFoundException 
    {
        // Accepts versions 1 to 5; anything else is rejected before any field is read.
        byte version = in.readByteVersion();
        if (version < 1 || version > 5)
        {
            throw new UnsupportedVersion (version);
        }
        boolean useDataSource = false;
        // The superclass fields come first, matching the order in writeExternal.
        super.readExternal (in);
        switch (version)
        {
        case 1:
            break;
        case 4:
        case 5:
            // Only version 4 stores useDataSource. Versions 4 and 5 then fall through to read
            // returnValueMeansSuccess, as versions 2 and 3 do. Version 1 leaves the flag at its
            // current value.
            if (version == 4)
            {
                useDataSource = in.readBoolean ("useDataSource"); //$NON-NLS-1$
            }

        case 2:
        case 3:
            this.returnValueMeansSuccess = 
                    in.readBoolean ("returnValueMeansSuccess"); //$NON-NLS-1$
            break;
        default:
            throw new UnsupportedVersion (version);
        }

        // Final, common version-dependent section

        this.method = UserMethod.readFrom (in, this);

        // Registers this object only after its method has been read, so it is complete when it is
        // recorded.
        DeserializationUtil.createdObject (in, this);

	// useDataSource can only be applied here, after the method that stores it has been read.
	if (version == 4)
	{
	    this.method.setUsingDataSource (useDataSource);
	}
	// Data older than version 3 gets the default icon name.
	if (version < 3)
	{
	    // make sure pointer to resource
	    setIconName (DEFAULT_ICON);
	}
    }

    /* (non-Javadoc)
     * @see com.ellelia.util.Branch#writeExternal(com.ellelia.util.SerializationOutput)
     */
    protected void writeExternal (SerializationOutput out) throws IOException 
    {
        // Always writes version 5, so useDataSource is never written. The order is version,
        // superclass, flag, then method, which is the order readExternal expects.
        out.writeByteVersion (VERSION);
        super.writeExternal (out);
        out.writeBoolean (this.returnValueMeansSuccess, "returnValueMeansSuccess"); //$NON-NLS-1$
        this.method.writeOn (out);
    }

    public boolean ignoreArguments()
    {
        // True exactly when applyTool would take its zero-argument path.
        if (this.method != null && this.method.getArgumentCount() == 0)
        {
            return true;
        }
        return false;
    }

    protected boolean evalIsTrue (Object input, String name)
    {
	// Missing or failing hooks answer false, and the hook name is resolved with this tool's
	// variable resolver.
	return evalIsTrue (input, name, false, 
		VariableResolverUtil.getVariableResolver (this));
    }


    protected boolean evalIsTrue (Object input, String name, boolean defaultResult,
    VariableResolver vr)
    {
	// Returns defaultResult when there is no user code, when no method has that name, or when
	// evaluation throws. Otherwise it applies the code's truth rule to the hook's return value.
	// Hooks run with the application context, not a batch context.
	UserCode code = this.method.getUserCode();

	boolean result = defaultResult;
	if (code != null)
	{
	    UserMethodIdentifier mid =
	        code.getMethodIdentifier (name, vr);
	    if (mid != null)
	    {
		try
		{
		    result = code.isTrue (ScriptingUtil.evalMethod (
			    mid, input, App.getAppContext(),
			    this.method));
		}
		catch (UserMethodException e)
		{
		    Logger.getLogger().warnTrace (e);
		    e.showMessage();
		}
	    }
	}

	return result;
    }

    public boolean accepts (BatchUsable usable)
    {
	// When an accepts hook exists, its verdict replaces the superclass rule entirely; evalIsTrue
	// looks the hook up a second time.
	if (this.method.getUserCode().getMethodIdentifier (
            NL_ACCEPTS, VariableResolverUtil.getVariableResolver (this)) != null)
	{
	    return evalIsTrue (usable, NL_ACCEPTS);
	}
	else
	{
	    return super.accepts (usable);
	}
    }

    public boolean accepts (ToolUsable usable)
    {
	if (this.method.getUserCode().getMethodIdentifier (
		NL_ACCEPTS, VariableResolverUtil.getVariableResolver (this)) != null)
	{
	    return evalIsTrue (usable, NL_ACCEPTS);
	}
	else
	{
	    return super.accepts (usable);
	}
    }

    public boolean wrapBatchUsable (BatchUsable group)
    {
	// Without a wrapBatchUsable hook, the answer is false.
	return evalIsTrue (group, NL_WRAP_BATCH_USABLE);
    }


    public boolean finalSuccess (boolean result, MethodToolContext bc)
    {
	// The hook receives the computed result as a Boolean and defaults to it. For example, with no
	// hook a false result stays false; a hook that returns true turns the failure into success.
	return evalIsTrue (new Boolean (result), NL_FINAL_SUCCESS, result,
		new BatchVariableResolver (bc));
    }


    public boolean isSilent()
    {
	// The hook is called with null input; without a hook, the answer is false.
	return evalIsTrue (null, NL_IS_SILENT);
    }


    public boolean isTransformation()
    {
	return evalIsTrue (null, NL_IS_TRANSFORMATION);
    }

    public static boolean isSpecial (UserMethodIdentifier id)
    {
	// Matches only by method name against the eight hook names.
	return SPECIAL_METHODS.contains (id.getMethodName());
    }

    public int hasErrorOutput() {
	return 1;
    }

    public boolean hasNonErrorOutput() {
	return false;
    }

    public String getOutputProviderName() {
	return STR_RETURN_VALUE;
    }


    public void addDataSources (TopBatchContext context) 
    {
	// In data-source mode, the named source is added if it can be found. Otherwise the scripted
	// path may return a name, which is stored as this tool's data source name. The superclass step
	// always runs afterward.
	if (this.method.getUsingDataSource())
	{
	    DataSource ds = getDataSource (getDataSourceName());
	    if (ds != null)
	    {
		context.addDataSource (ds);
	    }
	}
	else
	{
	    String dsName = WebtoolUtil.addDataSourcesScripted (context, this,
		    this.method);
	    if (dsName != null)
	    {
		setDataSourceName (dsName);
	    }
	}
	super.addDataSources (context);
    }

    public boolean directlyUsesDataSource (String name)
    {
	// Follows the same split between data-source mode and the scripted check as addDataSources.
	if (this.method.getUsingDataSource ())
	{
	    return StringUtil.equals (name, getDataSourceName());
	}
	else
	{
	    return ScriptingUtil.isUsingDataSourcesDirectly (this.method, name);
	}
    }

    public boolean isUsingDataSource (Set<String> columns) {
	return this.method.isUsingDataSource (columns);
    }

    private Branch getTopTest()
    {
	// The nearest ToolTest ancestor; its index identifies this tool's entry for the owner.
	return BranchUtil.getBranch (this,
		ToolTest.class); 
    }

    public void updateOwner() {
	// Only tools whose addWritableDataSources hook yields columns update the nearest
	// VirtualDataSourceOwner ancestor.
	if (isActive()) {
	    VirtualDataSourceOwner owner= 
		    (VirtualDataSourceOwner) BranchUtil.getBranch (this,
			VirtualDataSourceOwner.class);
	    if (owner != null) {
		owner.updateVirtualDataSource (this,
			owner.getIndex (getTopTest()));
	    } else {
		Logger.getLogger().warn ("");
	    }
	}
    }

    public boolean isActive() {
	// Runs the addWritableDataSources hook on every call, so each check costs a script evaluation.
	if (getColumnNames (null).size () > 0) {
	    return true;
	}
	else{
	    return false;
	}
    }

    /**
     * The filter is not consulted. A String return gives one column, and a Collection keeps only
     * its String elements: for example ["a", 3, "b"] gives [a, b]. Any other return shows a
     * message. Script errors are shown, and the vector stays empty.
     */
    public Vector<String> getColumnNames (VirtualDataSourceColumnFilter filter) {
	Vector<String> vec = new Vector<String>();

	try
	{
	    UserCode code = this.method.getUserCode();
	    UserMethodIdentifier mid =
		code.getMethodIdentifier (NL_ADD_WRITABLE_DATA_SOURCES,
		    VariableResolverUtil.getVariableResolver (this));
	    if (mid != null)
	    {
		// The hook runs with both input and context set to null.
		Object ret = ScriptingUtil.evalMethod (mid, null, null,
			this.method);
		if (ret instanceof String)
		{
		    vec.add ((String) ret);
		}
		else if (ret instanceof Collection)
		{
		    for (Iterator<?> it = ((Collection) ret).iterator();
			    it.hasNext();)
		    {
			Object obj = it.next();
			if (obj instanceof String)
			{
			    vec.add ((String) obj);
			}
		    }
		} else {
		    AppLogger.showMessage (
			WebtoolConstants.get ("return.object.of.compound",
			NL_ADD_WRITABLE_DATA_SOURCES));
		}
	    }
	} catch (UserMethodException e) {
	    AppLogger.showMessage (
		WebtoolConstants.get ("could.not.execute.compound",
		NL_ADD_WRITABLE_DATA_SOURCES) +
		"\n" + e.getMessage());
	}
	return vec;
    }

	public Vector<String> getColumnNamesExcludingDataSource(VirtualDataSourceColumnFilter filter) {
		return null;
	}

    public void refresh() {}

    public String getReportType() {
	return STR_REPORT_CATEGORY;
    }

    public void writeConfigurationAttributes (Writer out, WriteContext wc)
	    throws IOException
    {
	// Writes the script language and the method name followed by "()" as XML attributes.
	out.write (XMLUtil.getAttribute (NL_LANGUAGE,
		this.method.getUserCode().getLanguage().getName()));
	out.write (XMLUtil.getAttribute (NL_METHOD_ATTRIBUTE,
		this.method.getName() + "()")); //$NON-NLS-1$
    }

    public void writeAuxiliaryData (Writer out, WriteContext wc)
	    throws IOException
    {
	// Only scripted user code has a body; an empty or missing body writes no Script element.
	String request = null;
	UserCode code = this.method.getUserCode();
	if (code instanceof ScriptedUserCode)
	{
	    request = ((ScriptedUserCode) code).getCodeBody (
		    VariableResolverUtil.getVariableResolver (this));
	}
	if (request != null && request.length() > 0)
	{
	    // The body is passed through XMLUtil.toXML before being placed inside the Script element.
	    out.write (XMLUtil.createElement ("Script", XMLUtil.toXML (request, true))); //$NON-NLS-1$
	}
    }

    public OutputProvider getMessageOutputs () {
		// The tool acts as its own provider of message outputs.
		return this;
	}

	public boolean getShowMessages() {
		return false;
	}

	public void setShowMessages( boolean show ) {
	}

    public void addSpecificPopupMenuItems (MenuElement menu)
    {
    }

	public boolean canAcceptDataSource() {
		return true;
	}

	public ExpectedArgs getExpectedArgs() {
	    // An OutputProvider ancestor that also implements ExpectedArgsOverrideProvider supplies
	    // the expected arguments; otherwise the shared ExpectedArgsExtensionTool instance is used.
	    OutputProvider outputProvider = (OutputProvider) BranchUtil.getBranch(parentBranch, OutputProvider.class);
	    if (outputProvider instanceof ExpectedArgsOverrideProvider) {
	        return ((ExpectedArgsOverrideProvider) outputProvider).getExpectedArgs();
	    }
	    
	    return ExpectedArgsExtensionTool.getInstance();
	}
	
	public void accept(ResourceVisitor visitor) {
		// Resources are visited through the wrapped method, and nothing is visited when no method
		// is set.
		if(method != null)
			method.accept(visitor);
	}

	public List<SearchField> getSearchFields() {
		// Search and replace work on the script text, under the SCRIPT field name that
		// getSearchFieldNames reports.
		return method.getSearchFields(IReplaceableConstants.SCRIPT, IReplaceableConstants.SCRIPT);
	}
	
	public List<String> getSearchFieldNames() {
		return Arrays.asList(new String[]{IReplaceableConstants.SCRIPT});
	}

	public String getReplaceableName() {
		return NL_METHOD_TOOL;
	}

	public boolean isDataSource() {
		return false;
	}

	public List<String> getReplaceHistory() {
		return null;
	}

}
