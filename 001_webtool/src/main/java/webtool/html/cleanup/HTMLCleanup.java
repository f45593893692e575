/*
 * Applies an HTML cleanup pass as a batch tool. It parses each input (a web item, parsed HTMLData,
 * a file, a URL or a DataProvider) into HTMLData and passes it to an HTMLCleanupContext, which
 * does the work and collects the messages. When the pass succeeds and source outputs are attached,
 * the rewritten text is sent on as XHTML or HTML. The order is: createBatchContext makes the
 * context, doApply runs once per input, and endBatch finishes the context and writes the collected
 * messages. The settings (doc type, DTD identifiers and flags) are saved and loaded with a byte
 * version number, so older saved tools can still be read.
 */
package webtool.html.cleanup;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.html.DefaultErrorLogger;
import com.ellelia.html.HTMLComment;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.html.HTMLErrorLogger;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLText;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLUtil;
import com.ellelia.reporting.Test;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.NamedToolOutputProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.OutputProviderUtil;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.tool.ToolReference;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.MenuElement;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorProducer;
import webtool.errview.ErrorStream;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewOutputProvider;
import webtool.errview.ErrorViewUser;
import webtool.errview.MiscError;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEMatcher;
import webtool.mime.MIMEType;
import webtool.packet.SourceProvidingTextUsable;
import webtool.packet.TextUsable;
import webtool.site.FileReference;
import webtool.site.NamedReference;
import webtool.site.SiteUtil;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.tool.DataProvider;
import webtool.tool.ErrorBuffer;
import webtool.tool.MIMESpecificNamedToolOutputProvider;
import webtool.tool.WebTool;

public class HTMLCleanup extends WebTool implements CleanupConstants, OutputProviderProvider, ErrorViewUser, ErrorProducer, DefaultMIMETypeProvider {
	private static final String STR_ANONYMOUS = WebtoolConstants.get("anonymous2");
	private static final String STR_CLEANUP_HTML = WebtoolConstants.get("cleanup.html");
	private static final String STR_MESSAGES = WebtoolConstants.get("messages");
	private static final String STR_TRANSFORMED_SOURCE = WebtoolConstants.get("transformed.source");
	private static final String STR_REPORT_CATEGORY = WebtoolConstants.get("report.category.browser.compatibility");

	private final static String NL_HTMLCLEANUP = "HTMLCleanup";
	private final static String NL_W3C_DTD_XHTML = "-//W3C//DTD XHTML 1.0 Transitional//EN";
	private final static String NL_HTTP_WWW_W3 = "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd";
	private final static String NL_CANNOT_NORMALIZE_HTML = "Cannot normalize HTML";

	/**
	 * Format number written by writeExternal; readExternal rejects anything outside 1 to this
	 * value, so any new saved field needs this raised and a new top case added.
	 */
	private final int VERSION = 11;

	boolean addVersionHeader = true;

	private static final int DEFAULT_DOC_TYPE = 5;

	/**
	 * Chosen processing mode, also returned by getMode. Doc types 0 and 5 send their output as
	 * HTML, and every other value sends it as XHTML.
	 */
	int docType = DEFAULT_DOC_TYPE;
	boolean verbose = true;

	public final static String DEFAULT_ICON = NL_HTMLCLEANUP;
	/**
	 * Receives the rewritten source in doApply; it is the last item in the saved data.
	 */
	ToolOutputProvider sourceOutputs;
	/**
	 * Receives the messages collected by the context, written out once per batch in endBatch.
	 */
	ErrorViewOutputProvider messageOutputs;

	private boolean showMessages = false;
	private boolean acceptPseudoHTML = false;
	private boolean keepEmbededScripts = false;
	private boolean removeSpecialCharacters = false;
	private boolean updateDTD = false;
	/**
	 * The two DTD identifier defaults also serve as the fallback values when these fields are read
	 * back and as the defaults when they are written.
	 */
	private String publicURL = NL_W3C_DTD_XHTML;
	private String systemURL = NL_HTTP_WWW_W3;

	/**
	 * Not written by writeExternal, so it is never saved with the tool.
	 */
	private transient boolean reportErrors = true;

	public HTMLCleanup() {
		super(STR_CLEANUP_HTML, NL_HTMLCLEANUP);
		messageOutputs = new ErrorViewOutputProvider(STR_MESSAGES, this);
		sourceOutputs = new MIMESpecificNamedToolOutputProvider(STR_TRANSFORMED_SOURCE, MIMEType.TEXT_XHTML, this);
	}

	public void configure(Branch parent) {
		// Editor output is attached only when the tool is configured directly under the
		// application and a MIMEManager feature exists; otherwise the source outputs are left
		// unchanged.
		if (parent ==App.getApp()) {
			MIMEManager mm = (MIMEManager)AppFeatureProvider.getAppFeature(MIMEManager.class);
			if (mm!=null) {
				OutputProviderUtil.attach(sourceOutputs, new ToolReference(mm.getEditor()));
			}
		}
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof HTMLCleanup)) return false;
		HTMLCleanup x = (HTMLCleanup)o;
		// Besides what toolEquals checks, only showMessages and the two output providers are
		// compared; the other settings do not affect equality.
		if (    toolEquals(o) &&
						showMessages == x.showMessages &&
						sourceOutputs.equals(x.sourceOutputs) &&
						messageOutputs.equals(x.messageOutputs)
						) {
			return true;
		} else {
			return false;
		}
	}

	public int hashCode() {
		return getName().hashCode();
	}

	public ToolControl getNewControl() {
		return new HTMLCleanupControl(this);
	}

	/**
	 * Not ready when doc type 1 is selected and neither a system nor a public DTD identifier is set.
	 */
	public boolean isReady() {
		if (!super.isReady())
			return false;
		if (docType == 1 && (
					(systemURL == null || systemURL.length() == 0) &&
					(publicURL == null || publicURL.length() == 0))) {
			return false;
		} else {
			return true;
		}
	}

	public boolean accepts(ToolUsable item) {
		if (super.accepts(item)) {
			return accepts(getType(item));
		} else {
			return false;
		}
	}
	/**
	 * HTML types are always accepted; pseudo-HTML types are accepted only while acceptPseudoHTML
	 * is set.
	 */
	public boolean accepts(MIMEType type) {
		if (type.isHTML()) {
			return true;
		} else if (acceptPseudoHTML) {
			return type.isPseudoHTML();
		}
		return false;
	}

	/**
	 * Unlike accepts, this ignores the acceptPseudoHTML flag, so any pseudo-HTML type passes.
	 */
	public static boolean canAccept(ToolUsable usable) {
		MIMEType type = getType(usable);
		if (!type.isHTML() && !type.isPseudoHTML()) return false;
		return true;
	}

	public boolean doApply(ToolUsable input, BatchContext batchContext, Context context) throws InterruptedException {
		HTMLCleanupContext bc = (HTMLCleanupContext)batchContext;
		// Error count recorded before this input is processed; isSuccess receives it together with
		// the result flags.
		int ct = bc.getErrors();
		boolean failed = false;
		boolean success = false;
		Object item = input.getSpecific();
		HTMLData data = null;
		WebItemReference ref = null;
		URLConnectionHandle handle = null;
		// Stays CONTENT_UNKNOWN for the HTMLData branch, because that branch has no source from
		// which to read a type.
		MIMEType type = MIMEType.CONTENT_UNKNOWN;
		try {
			// The branches are tried in order, and the DataProvider check applies to the input
			// wrapper rather than the specific item. If nothing matches, data stays null, nothing
			// is applied and isSuccess is still reached with success false.
			if (item instanceof WebItem) {
				ref = (WebItem) item;
				type = ref.getMIMEType();
				data = ((WebItem)item).getHTML(bc, true);
				if (data==null) {
					AppLogger.showMessage(WebtoolConstants.get("unable.to.get.compound", item));
					return false;
				}
			} else if (item instanceof HTMLData) {
				ref = new NamedReference(STR_ANONYMOUS);
				data = (HTMLData) item;
			} else if (item instanceof File) {
				File file = (File) item;
				ref = FileReference.create(file, input, this);
				type = getType(file);
				data = getReader(type).parse(file, true);
				if (data==null) {
					AppLogger.showMessage(WebtoolConstants.get("unable.to.get.compound", file.getName()));
					return false;
				}
			} else if (item instanceof URL) {
				URL url = (URL)item;
				ref = new URLReference(url);
				// Only this branch opens a connection, so handle is null for every other kind of
				// input when it reaches storeExtraData.
				handle = SiteUtil.openConnection(url);
				reportConnectionProblem(handle);
				type = WebtoolApp.getWebtoolApp().getMIME().getType(handle);
				data = getReader(type).parse(URLUtil.createReader(handle), url.toString(), FileUtil.getFile(url));
				if (data==null) {
					AppLogger.showMessage(WebtoolConstants.get("unable.to.get.compound", url));
					return false;
				}
			} else if (input instanceof DataProvider) {
				DataProvider provider = (DataProvider)input;
				ref = WebTool.getWebItemReference(input);
				type = getType(input);
				HTMLDataReader reader = getReader(type);
				data = reader.parse(provider.getReader(batchContext), provider.getIdentifier(), (File)provider.getSpecific(File.class));
				if (data==null) {
					AppLogger.showMessage(WebtoolConstants.get("unable.to.get.compound", provider.getIdentifier()));
					return false;
				}
			}
			if (data != null) {
				try {
					// A failure while storing extra data is reported as a message but does not
					// stop the cleanup. A failure elsewhere in the try block reaches the outer
					// catch and marks the item as failed.
					ErrorBuffer.storeExtraData(bc, data, ref, handle);
				} catch (IOException ex) {
					String msg = ExceptionUtil.getRootMessage(ex);
					bc.report(new MiscError(ref, 0, msg, null, null), true);
				}
				success = bc.apply(input, ref, data, type);
				if (success && !sourceOutputs.isEmpty()) {
					String file = data.getData();
					TextUsable textUsable;
					// For example, docType 3 gives TEXT_XHTML output, while docType 0 or 5 gives
					// TEXT_HTML.
					if (docType != 5 && docType != 0) {
						textUsable = new SourceProvidingTextUsable(ref, file, MIMEType.TEXT_XHTML);
					} else {
						textUsable = new SourceProvidingTextUsable(ref, file, MIMEType.TEXT_HTML);
					}
					if (ref != null) {
						textUsable.setIdentifier(WebtoolConstants.get("transformed.compound", getName(), ref.getName()));
					}
					// The output step can turn a successful cleanup into a failure through its
					// returned value.
					success = bc.doFileOutputs(sourceOutputs, textUsable, context, success);
				}
			}
		} catch (IOException io) {
			String msg = ExceptionUtil.getRootMessage(io);
			bc.report(new MiscError(ref, 0, msg, null, null), true);
			failed = true;
		}
		return bc.isSuccess(sourceOutputs.getOutputs(), messageOutputs.getOutputs(), success, failed, ct);
	}

	/**
	 * Runs a one-off cleanup outside a batch, using a fresh top-level context. If logger is null,
	 * the context itself receives the errors.
	 */
	public boolean cleanup(HTMLData data, HTMLErrorLogger logger) throws BadHTMLException, InterruptedException {
		HTMLCleanupContext c = new HTMLCleanupContext(false, null, null, TopBatchContext.create(), this);
		return c.cleanup(data, logger==null?c:logger);
	}

	protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive, int setupFlags, Context context, Test test, BatchContext parent) throws InterruptedException {
		return new HTMLCleanupContext(isRecursive ,context, test, parent, this);
	}

	public boolean endBatch(BatchContext b, Context thisContext, boolean toolResult) throws InterruptedException {
		HTMLCleanupContext rec = (HTMLCleanupContext)b;
		// A failure in finish makes the result false but still lets the collected messages be
		// written.
		toolResult &= rec.finish();
		boolean success = messageOutputs.writeToOutputs(rec, thisContext, toolResult);
		// Ending the nested batches runs even after a failed write, and its own failure also makes
		// the result false.
		if (!rec.endBatches(thisContext, success)) success = false;
		return success;
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		if (version < 1 || version > VERSION) throw new UnsupportedVersion(version);
		super.readExternal(in);
		// newer versions fall through to read the fields of all older versions
		switch (version) {
			case 11:
				updateDTD = in.readBoolean("updateDTD");
			case 10:
				showMessages = in.readBoolean("showMessages");
			case 9:
			case 8:
			case 7:
				publicURL = in.readString("publicURL", NL_W3C_DTD_XHTML);
				systemURL = in.readString("systemURL", NL_HTTP_WWW_W3);
			case 6:
				keepEmbededScripts = in.readBoolean("keepEmbededScripts");
			case 5:
				acceptPseudoHTML = in.readBoolean("acceptPseudoHTML");
			case 4:
				verbose = in.readBoolean("verbose", true);
			case 3:
				messageOutputs = (ErrorViewOutputProvider)ToolOutputProvider.readFrom(in, this);
			case 2:
				addVersionHeader = in.readBoolean("addVersionHeader", true);
				docType = in.readInt("docType", DEFAULT_DOC_TYPE);
			case 1:
		}
		// sourceOutputs is read in every version, after the switch, which matches its last place
		// in writeExternal.
		sourceOutputs = ToolOutputProvider.readFrom(in, this);

		// Before version 8 the source output provider was saved as a plain named provider, so it
		// is wrapped here to send XHTML.
		if (version<8) {
			sourceOutputs = new MIMESpecificNamedToolOutputProvider((NamedToolOutputProvider)sourceOutputs, MIMEType.TEXT_XHTML);
		}

		// For versions 8 to 10 the cast relies on the saved provider already being MIME-specific,
		// since only versions below 8 pass through the wrapping step above.
		if (version<11) ((MIMESpecificNamedToolOutputProvider)sourceOutputs).setType(MIMEType.TEXT_XHTML);
		if (version<9) {
			setIconName(DEFAULT_ICON);
		}
	}
	/**
	 * The fields are written in the same order that readExternal reads them for version 11, and
	 * the two methods must stay in step.
	 */
	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		out.writeBoolean(updateDTD, "updateDTD");
		out.writeBoolean(showMessages, "showMessages");
		out.writeString(publicURL, "publicURL", NL_W3C_DTD_XHTML);
		out.writeString(systemURL, "systemURL", NL_HTTP_WWW_W3);
		out.writeBoolean(keepEmbededScripts, "keepEmbededScripts");
		out.writeBoolean(acceptPseudoHTML, "acceptPseudoHTML");
		out.writeBoolean(verbose, "verbose", true);
		messageOutputs.writeOn(out);
		out.writeBoolean(addVersionHeader, "addVersionHeader", true);
		out.writeInt(docType, "docType", DEFAULT_DOC_TYPE);
		sourceOutputs.writeOn(out);
	}

	public Iterator getOutputProviders() {
		Vector v = new Vector();
		v.addElement(messageOutputs);
		v.addElement(sourceOutputs);
		return v.iterator();
	}

	public ErrorView createErrorView(Console console) {
		ErrorOutputFactory f = (ErrorOutputFactory)AppFeatureProvider.getAppFeature(ErrorOutputFactory.class);
		// Uses the tool name from the superclass as the view's name; it relies on the
		// ErrorOutputFactory feature being registered.
		return f.createErrorView(name);
	}

	public ResultWindow createResultWindow(Console console) {
		return createErrorView(console);
	}

	public MIMEType getDefaultMIMEType() {
		return MIMEType.TEXT_HTML;
	}

	public boolean isSuccessIndicator() {
		return true;
	}

	public void setDocType(int docType_) {
		docType = docType_;
	}

	/**
	 * Comments and text nodes that hold only whitespace (for example "  \n") count as empty; every
	 * other node type does not.
	 */
	static boolean isEmpty(HTMLNode node) {
		if (node instanceof HTMLComment)
			return true;
		if ((node instanceof HTMLText) &&
				node.getBody().trim().length() == 0)
			return true;
		return false;
	}

	/**
	 * Command-line entry point. It parses each argument as a file and cleans it with doc type 5,
	 * printing change messages to standard output and errors to standard error. An exception for
	 * one file is printed and the loop moves on to the next file.
	 */
	public static void main(String[] args) {
		for (int i = 0; i < args.length; i++) {
			try {
				File file = new File(args[i]);
				HTMLData data = HTMLDataReader.getReader(null).parse(file);
				HTMLCleanup h = new HTMLCleanup();
				h.setDocType(5);
				// A context of its own, whose output prints the change messages
				HTMLCleanupContext c = new HTMLCleanupContext(false, null, null, TopBatchContext.create(), h);
				c.setOutput(new ErrorStream(System.out));
				if (c.cleanup(data, new DefaultErrorLogger(System.err))) {
					data.reconstruct();
				} else {
					System.err.println(NL_CANNOT_NORMALIZE_HTML);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Returns 1 only when messages are hidden and at least one message output is attached; in
	 * every other case it returns 2.
	 */
	public int hasErrorOutput() {
		if (!showMessages && getMessageOutputs().getOutputs().hasNext()) {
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
		showMessages = b;
	}

	public void addSpecificPopupMenuItems(MenuElement menu) {
		addSpecificPopupMenuItems(this, menu);
	}

	public void setVerbose(boolean b) {
		verbose = b;
	}

	public boolean getVerbose() {
		return verbose;
	}

	public void setAcceptPseudoHTML(boolean b) {
		acceptPseudoHTML = b;
	}

	public void setKeepEmbededScripts(boolean b) {
		keepEmbededScripts = b;
	}

	public void setAddVersionHeader(boolean b) {
		addVersionHeader = b;
	}

	public ActionKey[] getManagerKeys() {
		MIMEManager mm = (MIMEManager)App.getApp().getFeature(MIMEManager.class);
		// The matcher calls the instance accepts method, so the keys reflect the acceptPseudoHTML
		// value at the moment this is called.
		return mm.getManagerKeys(new MIMEMatcher() {
			public boolean accept(MIMEType mimeType) {
				return HTMLCleanup.this.accepts(mimeType);
			}
		});
	}

	public String getReportType() {
		return STR_REPORT_CATEGORY;
	}

	public void setReportErrors(boolean report){
		this.reportErrors = report;
	}

	protected boolean getReportErrors() {
		return reportErrors;
	}
	/**
	 * Returns the doc type setting used by the context and by doApply.
	 */
	public int getMode(){
		return this.docType;
	}
	public boolean getAcceptPseudoHTML() {
		return acceptPseudoHTML;
	}
	public boolean getAddVersionHeader() {
		return addVersionHeader;
	}
	public void setUpdateDTD(boolean update){
		this.updateDTD = update;
	}
	public boolean getUpdateDTD(){
		return updateDTD;
	}
	public boolean getKeepEmbededScripts() {
		return keepEmbededScripts;
	}
	public void setSystemURL(String id){
		systemURL = id;
	}
	public String getSystemURL(){
		return systemURL;
	}
	public void setPublicURL(String id){
		publicURL = id;
	}
	public String getPublicURL(){
		return publicURL;
	}

	/**
	 * This flag is neither saved nor loaded by writeExternal and readExternal, so a reloaded tool
	 * starts with false.
	 */
	public boolean isRemoveSpecialCharacters() {
		return this.removeSpecialCharacters;
	}
	public void setRemoveSpecialCharacters(boolean removeSpecialCharacters){
		this.removeSpecialCharacters = removeSpecialCharacters;
	}
}
