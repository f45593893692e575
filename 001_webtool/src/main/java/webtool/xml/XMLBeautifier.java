package webtool.xml;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.net.URLUtil;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.OutputProviderUtil;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.tool.ToolReference;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLUtil;
import com.ellelia.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.MenuElement;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorProducer;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewOutputProvider;
import webtool.errview.ErrorViewUser;
import webtool.errview.ExceptionError;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.packet.SourceProvidingTextUsable;
import webtool.packet.TextUsable;
import webtool.site.FileReference;
import webtool.site.NamedReference;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.tool.DataProvider;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.WebTool;

/**
 * Tool that parses XML input and writes it back out re-indented (XMLUtil.attemptBeautify). The
 * rewritten text goes to sourceOutputs and reported problems go to messageOutputs. Input that
 * does not parse as XML is passed on unchanged.
 */
public class XMLBeautifier extends WebTool
	implements OutputProviderProvider,
	ErrorViewUser,
	ErrorProducer,
	DefaultMIMETypeProvider
{
	public static final String DEFAULT_ICON="DefaultTool";
	private static final String STR_MESSAGES=WebtoolConstants.get("messages");
	private static final String STR_TRANSFORMED_SOURCE=WebtoolConstants.get("transformed.source");

	private static final String NL_XML_BEAUTIFIER= "XML Beautifier";
	private static final int VERSION= 1;

	//attributes
	boolean showMessages = false;

	ErrorViewOutputProvider messageOutputs = new ErrorViewOutputProvider(
		STR_MESSAGES, this);
	ToolOutputProvider sourceOutputs = new ErrorViewOutputProvider(
		STR_TRANSFORMED_SOURCE, this);

    public XMLBeautifier(){
        super(NL_XML_BEAUTIFIER, DEFAULT_ICON);
    }
	
	/**
	 * The transformed source is attached to the MIME manager's editor only when configured under
	 * the application itself, and only if that feature is present.
	 */
	public void configure(Branch parent){
		if( parent==App.getApp() ){
			MIMEManager mimeManager= AppFeatureProvider.getAppFeature(MIMEManager.class);
			if( mimeManager != null ){
				OutputProviderUtil.attach(sourceOutputs, new ToolReference(mimeManager.getEditor()));
			}
		}
	}

	public boolean equals(Object obj){
		if(obj == this){
			return true;
		}else if(!(obj instanceof XMLBeautifier)){
			return false;
		}else{
			XMLBeautifier other= (XMLBeautifier)obj;
			return toolEquals(obj) &&
				showMessages == other.showMessages &&
				sourceOutputs.equals(other.sourceOutputs) &&
				messageOutputs.equals(other.messageOutputs);
		}
	}

	/**
	 * Only the name feeds the hash, so any two tools with the same name land in the same bucket
	 * whatever their settings.
	 */
	public int hashCode(){
		return getName().hashCode();
	}

	public boolean accepts(ToolUsable item){
		if(canAccept(item) && super.accepts(item)){
			return true;
		}else{
			return false;
		}
	}

	public static boolean canAccept(ToolUsable usable){
		return getType(usable).isXMLFormat();
	}

	/**
	 * The input is read according to what it wraps: a WebItem, File or URL, or the usable itself
	 * when it is a DataProvider. For any other kind, no data is read and the method reports
	 * success with no source output.
	 */
	public boolean doApply( ToolUsable input, 
		BatchContext batchContext, Context context )
		throws java.lang.InterruptedException
    {
		ErrorOutputBatchContext bc=
			(ErrorOutputBatchContext)batchContext;
		// Error count before this item. isSuccess gets it so it can tell whether this item added
		// errors.
		int ct=bc.getErrors();
		boolean failed=false;

		Object item=input.getSpecific();
		String data=null;
		WebItemReference ref = null;
		
		if(item instanceof WebItem){
			ref = (WebItem)item; 
			try{
				data=FileUtil.getContents(((WebItem)item).getReader(batchContext));
			}catch(java.io.IOException e){
				bc.report(
					new ExceptionError(getWebItemReference(input), e));
				failed=true;
			}
		}else if(item instanceof File){
			File file=(File)item;
			ref = FileReference.create(file, input, this);
			
			try{
				data=FileUtil.getContents(file);
			}catch(java.io.IOException e){
				bc.report(
					new ExceptionError(getWebItemReference(input), e));
				failed=true;
			}
		}else if(item instanceof URL){
			URL url = (URL) item;
			ref = new URLReference(url);

			try{
				data=FileUtil.getContents(URLUtil.createReader(url));
			}catch(java.io.IOException e){
				bc.report(
					new ExceptionError(getWebItemReference(input), e));
				failed=true;
			}
		}else if(input instanceof DataProvider){
			DataProvider provider=(DataProvider)input;

			ref = new NamedReference(provider);
			
			try{
				data=FileUtil.getContents(provider.getReader(batchContext));
			}catch(java.io.IOException e){
				bc.report(
					new ExceptionError(getWebItemReference(input), e));
				failed=true;
			}
		}
		
		// Stays true when nothing was read, so read failures are carried by failed rather than
		// by this flag.
		boolean success=true;

		if(data != null){
			// Text that does not parse as XML comes back unchanged from the beautifier.
			String text=XMLUtil.attemptBeautify(data);

			// The text and its usable are built only when at least one output will consume them.
			if( !sourceOutputs.isEmpty() ){
				// Without a reference, the output is typed as unknown content rather than XML.
				MIMEType type=MIMEType.CONTENT_UNKNOWN;
				if( ref != null ){
					type = ref.getMIMEType();
				}
					
				TextUsable textUsable=
					new SourceProvidingTextUsable(ref, text, type);
		
				// The identifier combines this tool's name with the item's name, for example the
				// tool name and the name of the processed document.
				if( ref != null ){
					Object[] msgArgs={ getName(), ref.getName() };
					textUsable.setIdentifier(
						WebtoolConstants.get("transformed.compound", msgArgs) );
				}
		
				success=bc.doFileOutputs(
					sourceOutputs, textUsable, context, success);
			}
		}
		
		return bc.isSuccess(	sourceOutputs.getOutputs(),
								messageOutputs.getOutputs(), 
								success,
                            	failed,
                            	ct);
	}

	/**
	 * doApply and endBatch cast the batch context to ErrorOutputBatchContext, so this must keep
	 * returning that type.
	 */
	protected BatchContext createBatchContext(BatchUsable batch,
		boolean isRecursive, int setupFlags, Context context,
		Test test,BatchContext parent)
		throws InterruptedException
	{
		return new ErrorOutputBatchContext(isRecursive, 
			context, test, parent, this, this);
	}
 
	/**
	 * The batch's finish result is combined into toolResult before messages are written. A failing
	 * endBatches call makes the whole batch fail.
	 */
	public boolean endBatch(BatchContext b,
		Context thisContext, boolean toolResult)
		throws InterruptedException
	{
		ErrorOutputBatchContext rec=(ErrorOutputBatchContext)b;

		toolResult&=rec.finish();
		boolean success= messageOutputs.writeToOutputs(rec, thisContext, toolResult);

		if( ! rec.endBatches(thisContext, success)){
			success=false;
		}

		return success;
	}

	/**
	 * Accepts stream version 1 only. Reads must follow the same order as writeExternal.
	 */
	protected void readExternal(SerializationInput in)
		throws IOException, ClassNotFoundException{
		int version=in.readByteVersion();

		if(version==1){
			super.readExternal(in);
			showMessages=in.readBoolean("showMessages");

			sourceOutputs = ToolOutputProvider.readFrom(in, this);
			// The message provider is written from an ErrorViewOutputProvider, so it is read back
			// as one.
			messageOutputs= (ErrorViewOutputProvider) ToolOutputProvider.readFrom(in, this);

		}else{
			throw new UnsupportedVersion(version);
		}
	}

	/**
	 * Always writes version 1. The field order here is the order readExternal expects.
	 */
	protected void writeExternal(SerializationOutput out)
		throws IOException{
		out.writeByteVersion(VERSION);
		super.writeExternal(out);

		out.writeBoolean(showMessages, "showMessages");
		sourceOutputs.writeOn(out);
		messageOutputs.writeOn(out);
    }

	public ErrorView createErrorView(Console console) {
		ErrorOutputFactory factory= AppFeatureProvider.getAppFeature(ErrorOutputFactory.class);
		return factory.createErrorView(name);
	}

	public ResultWindow createResultWindow(Console console) {
		return createErrorView(console);
	}

	/**
	 * Message outputs are listed before source outputs.
	 */
	public Iterator getOutputProviders(){
		Vector providers=new Vector();
		providers.addElement(messageOutputs);
		providers.addElement(sourceOutputs);
		return providers.iterator();
	}

	//only for DefaultMIMETypeProvider
	public MIMEType getDefaultMIMEType() {
		return MIMEType.TEXT_XML;
	}

	public boolean isSuccessIndicator(){
		return true;
	}

	// 1: only error output, 2: default output
	public int hasErrorOutput() {
		if(!showMessages && getMessageOutputs().getOutputs().hasNext()) {
			return 1;
		} else { 
			return 2;
		}
	}

	public boolean hasNonErrorOutput() {
		return false;
	}
	
	public OutputProvider getMessageOutputs() {
		return messageOutputs;
	}

	public boolean getShowMessages() {
		return showMessages;
	}

	public void setShowMessages(boolean b) {
		showMessages= b;
	}

	public void addSpecificPopupMenuItems(MenuElement menu) {
		addSpecificPopupMenuItems(this, menu);
	}
}
