package webtool.linktool;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.reporting.Test;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.AssortedBatch;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.tool.ToolManager;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.MenuElement;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorLog;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorProducer;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewUser;
import webtool.file.FileAdaptor;
import webtool.gui.WebtoolConsole;
import webtool.link.LinkEngine;
import webtool.link.LinkType;
import webtool.linktool.gui.LinkToolControl;
import webtool.linktool.gui.RelativeLinkDialog;
import webtool.mail.ActiveMessage;
import webtool.mail.ActiveMessage2;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.path.BrowserItem;
import webtool.path.PathManager;
import webtool.project.WebProject;
import webtool.site.FileReference;
import webtool.site.Location;
import webtool.site.ScanningEngineUser;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemHandle;
import webtool.site.WebItemReference;
import webtool.site.WebSite;
import webtool.site.WebSiteCollectionManipulator;
import webtool.tool.DataProvider;
import webtool.tool.FileDataProvider;
import webtool.tool.ObjectUsable;
import webtool.tool.URLDataProvider;
import webtool.tool.WebTool;

/**
 * The Links tool, which manages processing and output for HTML item
 *  verification.
 *  
 *  @see webtool.linktool.gui.LinkToolControl      GUI to control settings of LinkTool
 *  
 */
public final class LinkTool
	extends WebTool
	implements ErrorViewUser, ErrorProducer, NamedOutputProvider
{
	private static final String STR_CHECK_LINKS
		= WebtoolConstants.get("check.links");
	private static final String STR_MESSAGES = WebtoolConstants.get("messages");
	private static final String RELATIVE_LINK_INFO_NAME = "RelativeLinkInfo";
	private static final String CHECK_LINKS_ICON = "CheckLinks";
	private static final String STR_REPORT_CATEGORY =
		WebtoolConstants.get("report.category.navigation");


	private static final String LINK_PATTERN = "([^:]*):([0-9]*)";
	private static final String PATTERN_KEYS = "Fl";

	private static final String UNEXPECTED_PREFIX = "Unexpected: ";




	// arguments to linktool
	private static final String SWITCH_ROOT = "-root";
	private static final String SWITCH_SITE = "-site";
	private static final String SWITCH_SITE_IGNORE = "-site=ignore";
	private static final String SWITCH_SITE_ERROR = "-site=error";
	private static final String SWITCH_CHECKMAIL = "-checkmail";
	private static final String SWITCH_CHECKMAIL_OFF = "-checkmail=off";
	private static final String SWITCH_LOG = "-log";
	private static final String RAW_LOG_PATH = "c:\\linktool.raw";
	private static final String SWITCH_MISSINGPAGES = "-missingpages";
	private static final String SWITCH_SKIPFORMS = "-skipforms";

	private static final int DEFAULT_REFRESH_DELAY = 60;

	boolean retryMissingPages = true;
	boolean checkMailTo = false;
	String fromAddress = null;
	boolean verifyMissingPage = true;
	boolean followMetaRefresh = false;
	int refreshDelay = DEFAULT_REFRESH_DELAY;
	boolean checkFile = true;
	boolean checkDuplicates = false;
	boolean reportBadFileURL = false;
	boolean missingPagesOnly = false;
	boolean checkBadURL = true;
	boolean checkHostNotReached = true;
	boolean checkMissingAnchor = true;
	boolean checkMissingHost = true;
	boolean checkMissingPage = true;
	boolean checkPageBeyondRoot = true;
	boolean checkPageBeyondSiteTree = true;
	boolean checkServerConnect = true;
	boolean processForms = true;



	private static final int VERSION = 13;
	// Version 13: the obsolete checkExternalLinks flag is no longer stored
	// Version 12: badURLs stored as a list of BrokenLinkURL
	static final String RELATIVE_LINK_INFO = "RelativeLinkInfo";

	/** Icon to use as default for linktool tools. */
	public static final String DEFAULT_ICON = "CheckLinks";

	private boolean showMessages = false;
	private final List<Tool> outputTools = new ArrayList<Tool>();
	private transient ToolManager toolManager;
	private final Vector<BrokenLinkURL> badURLs = new Vector<BrokenLinkURL>();

	public LinkTool() {
		super(STR_CHECK_LINKS, CHECK_LINKS_ICON);
		// With this pattern, "page.html:42" splits into "page.html" and "42". Either group may be
		// empty.
		setPattern(LINK_PATTERN, false);
		setPatternKeys(PATTERN_KEYS);
		checkMailTo = false;
		this.toolManager = null;
	}

	public final boolean getCheckMailTo() {
		return checkMailTo;
	}

	public final void setCheckMailTo(boolean b) {
		checkMailTo = b;
	}

	public final boolean getVerifyMissingPage() {
		return verifyMissingPage;
	}

	public final void setVerifyMissingPage(boolean b) {
		this.verifyMissingPage = b;
	}

	public final boolean getFollowMetaRefresh() {
		return followMetaRefresh;
	}

	public final void setFollowMetaRefresh(boolean b) {
		this.followMetaRefresh = b;
	}

	/**
	 * Set the delay that is used to wait until refresh is requested.
	 * @param delay  the refresh delay
	 */
	public final void setRefreshDelay(final int delay){
		refreshDelay = delay;
	}

	/**
	 * Get the delay that is used to wait until refresh is requested.
	 * @return the refresh delay
	 */
	public final int getRefreshDelay(){
		return refreshDelay;
	}


	public boolean getCheckBadURL() {
		return checkBadURL;
	}

	public boolean getCheckHostNotReached() {
		return checkHostNotReached;
	}

	public boolean getCheckMissingAnchor() {
		return checkMissingAnchor;
	}

	public boolean getCheckMissingHost() {
		return checkMissingHost;
	}

	public boolean getCheckMissingPage() {
		return checkMissingPage;
	}

	public boolean getCheckPageBeyondRoot() {
		return checkPageBeyondRoot;
	}

	public boolean getCheckPageBeyondSiteTree() {
		return checkPageBeyondSiteTree;
	}

	public boolean getCheckServerConnect() {
		return checkServerConnect;
	}

	public void setCheckBadURL(boolean b) {
		this.checkBadURL = b;
	}

	public void setCheckHostNotReached(boolean b) {
		this.checkHostNotReached = b;
	}

	public void setCheckMissingAnchor(boolean b) {
		this.checkMissingAnchor = b;
	}

	public void setCheckMissingHost(boolean b) {
		this.checkMissingHost = b;
	}

	public void setCheckMissingPage(boolean b) {
		this.checkMissingPage = b;
	}

	public void setCheckPageBeyondRoot(boolean b) {
		this.checkPageBeyondRoot = b;
	}

	public void setCheckPageBeyondSiteTree(boolean b) {
		this.checkPageBeyondSiteTree = b;
	}

	public void setCheckServerConnect(boolean b) {
		this.checkServerConnect = b;
	}



	/**
	 *  Wrapper call for LinkChecker on a web item.
	 * 
	 * @param checker the LinkChecker to process the URL data
	 * @param item the item
	 * @return <b>true</b> if the operation completes.
	 * @throws InterruptedException if the thread is interrupted   
	 * 
	 */
	boolean doCheck(LinkChecker checker, WebItem item)
		throws InterruptedException
	{
		return checker.checkLinks(item);
	}

	/**
	 * Wrapper call for LinkChecker that turns off missing page verification
	 * and form processing while the data is checked.
	 * 
	 * @param checker the LinkChecker to process the URL data
	 * @param ref the reference to the URL data
	 * @param provider the provider of the URL data
	 * @return true if the operation completes normally, false otherwise
	 * @throws InterruptedException if the thread is interrupted   
	 */
	boolean doCheck(
		LinkChecker checker,
		WebItemReference ref,
		DataProvider provider)
		throws InterruptedException
	{
		// Both flags are fields of the tool, so any code reading them during this call sees them
		// off. The finally block restores them even when checkLinks throws or is interrupted.
		boolean oldVerify = verifyMissingPage;
		boolean oldProcessForms = processForms;
		try {
			verifyMissingPage = false;
			processForms = false;
			return checker.checkLinks(ref, provider);
		} finally {
			verifyMissingPage = oldVerify;
			processForms = oldProcessForms;
		}
	}

	@Override
	public boolean doApply(
		ToolUsable usable,
		BatchContext batchContext,
		Context context)
		throws InterruptedException
	{
		// A missing context is logged and reported as success rather than failing the batch. All
		// branches below assume the context is a LinkContext created by createBatchContext.
		if (batchContext == null) {
			AppLogger.firewall("");
			return true;
		}

		// setFollowRedirects is a static, JVM-wide setting that applies to every HttpURLConnection
		// opened afterwards, not just this tool's. The previous value is restored in the finally
		// block, so the change lasts only for this call.
		boolean followRedirects = HttpURLConnection.getFollowRedirects();
		HttpURLConnection.setFollowRedirects(true);
		try {
			boolean ret = true;
			Object item = usable.getSpecific();
			if (item instanceof WebItem) {
				WebItem page = (WebItem) item;
				((LinkContext) batchContext).setOriginatingItemRef(
					WebItemHandle.create(page));
				if (page.isHTML()) {
					ret =
						this.doCheck(
							((LinkContext) batchContext).checker,
							page);
				} else if (page.isRedirect()) {
					((LinkContext) batchContext).checker.checkRedirect(page);
				} else {
					ret =
						this.doCheck(
							((LinkContext) batchContext).checker,
							(WebItem) page);
				}
			} else if (item instanceof URL) {
				URL url = (URL) item;
				URLReference urlRef = new URLReference(url);
				((LinkContext) batchContext).setOriginatingItemRef(urlRef);
				ret =
					this.doCheck(
						((LinkContext) batchContext).checker,
						urlRef,
						new URLDataProvider(url));
			} else if (item instanceof File) {
				FileReference ref;
				File file = (File) item;

				if (usable instanceof FileAdaptor) {
					ref = new FileReference((FileAdaptor) usable);
				} else {
					ref = new FileReference(file);
				}
				((LinkContext) batchContext).setOriginatingItemRef(ref);
				file = file.getAbsoluteFile();
				ret =
					doCheck(
						((LinkContext) batchContext).checker,
						ref,
						new FileDataProvider(file));
			} else if (
				item instanceof ActiveMessage
					|| item instanceof ActiveMessage2
					|| item instanceof TextUsable
					) {
				DataProvider data = (DataProvider) item;
				WebItemReference ref = data.getReference();
				((LinkContext) batchContext).setOriginatingItemRef(ref);
				ret =
					doCheck(
						((LinkContext) batchContext).checker,
						ref,
						data);
			} else if (usable instanceof ObjectUsable) {
				// checked last, after the specific result types above
				DataProvider data = (DataProvider) usable;
				WebItemReference ref = data.getReference();
				((LinkContext) batchContext).setOriginatingItemRef(ref);
				ret =
					doCheck(
						((LinkContext) batchContext).checker,
						ref,
						data);
			} else {
				AppLogger.firewall(
					UNEXPECTED_PREFIX + Util.debugString(item));
			}
			return ret;
		} finally {
			HttpURLConnection.setFollowRedirects(followRedirects);
		}
	}



	/**
	 * Returns whether or not the MIMEType of the usable is acceptable by the LinkTool
	 */
	public static boolean canAccept(ToolUsable usable) {
		MIMEType type = getType(usable);
		// The engine exists only to ask accepts(). Its callbacks are empty because no content is
		// parsed here.
		LinkEngine engine = new LinkEngine() {
			@Override
			public void processForm(String id) {
			}

			@Override
			public void processLink(String l, LinkType t) {
			}
		};
		return engine.accepts(type);
	}



	/**
	 * Returns whether or not the MIMEType is acceptable by LinkTool. 
	 */
	public boolean accepts(MIMEType type) {
		// A null MIME type is rejected without consulting the engine.
		if (type != null) {
			LinkEngine engine = new LinkEngine() {
				@Override
				public void processForm(String id) {
				}
				@Override
				public void processLink(String l, LinkType t) {
				}
			};
			return engine.accepts(type);
		} else {
			return false;
		}
	}



	/**
	 * Returns true if this tool can operate on this type of usable.
	 *
	 * @param item  the item to operate on
	 * @return whether this tool can operate on this item
	 */
	public boolean accepts(ToolUsable item) {
		// The WebItem rules mirror the branches in doApply: HTML, an accepted MIME type, or a
		// redirect.
		if (item != null && super.accepts(item)) {
			Object obj = item.getSpecific();
			if (obj instanceof WebItem) {
				WebItem wi = (WebItem) obj;
				if (wi.isHTML())
					return true;
				if (this.accepts(wi.getMIMEType()))
					return true;
				return wi.isRedirect();
			} else if (obj instanceof URL) {
				MIMEType type = getType((URL) obj);
				return accepts(type);
			} else if (obj instanceof File) {
				MIMEType type = getType((File) obj);
				return accepts(type);
			} else if (
				obj instanceof ActiveMessage
					|| obj instanceof ActiveMessage2
					|| obj instanceof TextUsable
					|| obj instanceof ObjectUsable) {
				return accepts(((DataProvider) obj).getType());
			} else if (item instanceof ObjectUsable) {
				return accepts(((DataProvider) item).getType());
			}
		}
		return false;
	}

	/**
	 * Returns true if this tool can be applied to the batch.
	 *
	 * @param batch the Usable to get info from
	 * @return true if the tool can be applied to the batch
	 */
	@Override
	public boolean accepts(BatchUsable batch) {
		if (!super.accepts(batch)) {
			return false;
		} else if (
			batch instanceof WebItem
				|| batch instanceof BrowserItem
				|| batch instanceof WebProject
				|| batch instanceof PathManager) {
			return true;
		} else if (batch instanceof FileAdaptor || batch instanceof FileUsable) {
			return true;
		} else if (batch instanceof AssortedBatch) {
			Iterator<?> it = ((AssortedBatch) batch).iterator();
			while (it.hasNext()) {
				Usable usable = (Usable) it.next();
				if (usable instanceof BatchUsable) {
					if (accepts((BatchUsable) usable)){
						return true;
					}
				}
				if (usable instanceof ToolUsable) {
					if (accepts((ToolUsable) usable)) {
						return true;
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * See if a given string represents an argument of this class.  This method is called 
	 * with each command line argument.  It is the responsibility of the implementor to determine
	 * what arguments it knows.  For the LinkTool, it sets the link checking characteristics.
	 *
	 * @param s a string to test
	 * @return true if these is a command line argument for this class.
	 */
	public boolean isSwitch(String s) {
		// Matching is by prefix, so any argument that starts with one of these counts. For
		// example, "-checkmail=off" already matches "-checkmail".
		String[] switches = {
			SWITCH_ROOT,
			SWITCH_SITE,
			SWITCH_SITE_IGNORE,
			SWITCH_SITE_ERROR,
			SWITCH_CHECKMAIL,
			SWITCH_CHECKMAIL_OFF,
			SWITCH_LOG,
			SWITCH_MISSINGPAGES,
			SWITCH_SKIPFORMS };
		for (int i = 0; i < switches.length; i++) {
			if (s.startsWith(switches[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Create the context needed to process the input usable.  
	 * @param batch the batch being processed
	 * @param isRecursive true if the tool is considered to be processings a series of related
	 * 		   different input items, but can aggregate those into the same pass & context.
	 * @param setupFlags context flags are set up within this batch.
	 * @param context the overall context
	 * @param test the test
	 * @param parent any parent context, or <b>null</b>
	 * @return  batch context
	 * @throws InterruptedException if the relative link dialog is cancelled
	 */
	protected BatchContext createBatchContext(
		BatchUsable batch,
		boolean isRecursive,
		int setupFlags,
		Context context,
		Test test,
		BatchContext parent)
		throws InterruptedException
		{
		ScanningEngineUser user = null;

		if (batch instanceof FileAdaptor || batch instanceof FileUsable) {
			user = null;
		} else {
			// Only the first collected site supplies the scanning engine user. File batches never
			// get one, which also skips the relative-link setup below.
			Iterator<WebSite> it = WebSite.collectSites(batch); 
			while (it.hasNext()) {
				WebSite site = it.next();
				WebSiteCollectionManipulator container = site.getContainer();
				if (container != null) {
					user = container.getScanningEngineUser();
				}
				break;
			}
		}

		ErrorOutput output = null;
		RelativeLinkInfo info = null;
		Vector<String> args = null;
		if (batch != null){
			args = batch.getArguments();
		}

		if (args != null) {
			// Arguments apply in order, so a later relative-link or checkmail switch overrides an
			// earlier one.
			for (String arg : args) {
				// "-root" or "-root=" alone is shorter than 7 characters and gives a root-less
				// info. For "-root=C:/site", substring(6) yields "C:/site". The character at index
				// 5 is skipped whatever it is.
				if (arg.startsWith(SWITCH_ROOT)) {
					// "-root=<path>": anything after the '=' is the root
					if (arg.length() < SWITCH_ROOT.length() + 2) {
						info = new RelativeLinkInfo(0);
					} else {
						info =
							new RelativeLinkInfo(
								0,
								arg.substring(SWITCH_ROOT.length() + 1));
					}
				} else if (arg.equals(SWITCH_SITE_IGNORE)) {
					info = new RelativeLinkInfo(2);
				} else if (arg.equals(SWITCH_SITE_ERROR)) {
					info = new RelativeLinkInfo(1);
				} else if (arg.equals(SWITCH_CHECKMAIL)) {
					this.checkMailTo = true;
				} else if (arg.equals(SWITCH_CHECKMAIL_OFF)) {
					this.checkMailTo = false;
				} else if (arg.equals(SWITCH_LOG)) {
					try {
						if (output instanceof ErrorLog) {
							((ErrorLog) output).close();
						}
						output = new ErrorLog(RAW_LOG_PATH);
					} catch (IOException io) {
						AppLogger.showMessage(
							WebtoolConstants.get("linktool.log.failed.compound", io.getMessage()));
					}
				} else if (arg.equals(SWITCH_MISSINGPAGES)) {
					missingPagesOnly = true;
					// endBatch resets both missingPagesOnly and processForms, so forms stay off
					// only for this batch.
					processForms = false;
				} else if (arg.equals(SWITCH_SKIPFORMS)) {
					processForms = false;
				} else {
					AppLogger.showMessage(
						WebtoolConstants.get(
							"unrecognized.argument.linkcheck.compound",
							arg));
				}
			}
		}
		boolean showDialog = App.getAppConsole() != null;
		// Info from an argument is stored on each site below, where the checker reads it.
		boolean fromArgument = info != null;
		// Once info is set, whether by an argument or by the first site, every following site
		// reuses that same object instead of its own stored data.
		if (user != null) {
			Iterator<WebSite> it = WebSite.collectSites(batch);
			while (it.hasNext()) {
				WebSite site = it.next();
				Location location = site.getLocation(this.getSelection());
				if (!location.hasHTTPConnection()) {
					boolean setDefault = false;
					if (info == null) {
						info =
							(RelativeLinkInfo) site.getSiteData(
								RELATIVE_LINK_INFO_NAME);
					}
					if (info == null) {
						setDefault = true;
						info = new RelativeLinkInfo();
						site.putSiteData(RELATIVE_LINK_INFO_NAME, info);
					}
					if (fromArgument) {
						site.putSiteData(RELATIVE_LINK_INFO_NAME, info);
					}
					// The dialog only appears when an application console exists. Headless runs go
					// ahead with the stored or default info, and cancelling the dialog aborts
					// batch creation with InterruptedException.
					if (showDialog) {
						// Only a freshly created default gets selection 0. Info from an argument
						// or from site data keeps its own selection.
						if (setDefault) {
							info.setSelection(0);
						}
						RelativeLinkDialog rld =
							new RelativeLinkDialog(info, location);
						if (!rld.getOK()) {
							if (output instanceof ErrorLog) {
								((ErrorLog) output).close();
							}
							throw new InterruptedException();
						}
					}
				} else if (location.isLocal()) {
					if (info == null) {
						info =
							(RelativeLinkInfo) site.getSiteData(
								RELATIVE_LINK_INFO_NAME);
					}
					// A local site without an HTTP root gets the same selection as "-site=error",
					// which is 1. Otherwise the root is used. In both cases the result is stored
					// on the site for later runs.
					if (info == null) {
						String root = location.getHTTPRoot();
						if (root == null)
							info = new RelativeLinkInfo(1);
						else
							info = new RelativeLinkInfo(0, root);
						site.putSiteData(RELATIVE_LINK_INFO_NAME, info);
					}
					if (fromArgument) {
						site.putSiteData(RELATIVE_LINK_INFO_NAME, info);
					}
				}
			}
		}

		return new LinkContext(
			isRecursive,
			context,
			test,
			parent,
			output,
			this,
			user,
			batch);
	}

	/**
	 * Finishes batch processing.  
	 * @param b the batch context
	 * @param context the overall context
	 * @param toolResult success/failure of prior steps
	 * @return result of this batch processing
	 * @throws InterruptedException
	 */
	public boolean endBatch(
		BatchContext b,
		Context context,
		boolean toolResult)
		throws InterruptedException
	{
		LinkContext lc = (LinkContext) b;
		// &= does not short-circuit, so finish() always runs even when earlier steps failed.
		toolResult &= lc.finish();
		// missingPagesOnly and processForms are set per batch by "-missingpages" or "-skipforms"
		// and are restored here so the next batch starts without them.
		missingPagesOnly = false;
		processForms = true;
		ErrorOutput out = lc.getOutput();
		if (out instanceof ErrorLog) {
			((ErrorLog) out).close();
		}

		if (this.verifyMissingPage) {
			WebtoolApp app = WebtoolApp.getWebtoolApp();
			WebProject project = (app == null) ? null : app.getProject();
			if (project != null) {
				project.cleanTemps(true);
				WebtoolConsole console = app.getWebtoolConsole();
				if (console != null) {
					console.connectProject(project, false);
				}
			}
		}

		// Outputs are written only after the log is closed and the temporary project data has been
		// cleaned. A failure in endBatches turns the whole result into failure.
		boolean success = lc.writeToOutputs(outputTools, context, toolResult);
		if (!lc.endBatches(context, success)) {
			success = false;
		}
		return success;
	}

	/**
	 * Determine if this LinkTool is equal to another object.
	 * @param obj object to test for equivalence
	 * @return true if equivalent LinkTool
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof LinkTool))
			return false;
		LinkTool other = (LinkTool) obj;
		// Both output lists are locked while they are compared, so neither can change during the
		// comparison.
		synchronized (other.outputTools) {
			synchronized (this.outputTools) {
				return verifyMissingPage == other.verifyMissingPage
					&& checkMailTo == other.checkMailTo
					&& showMessages == other.showMessages
					&& outputTools.equals(other.outputTools)
					&& toolEquals(obj);
			}
		}

	}

	/**
	 * hashCode
	 *
	 * @return the hashcode of this LinkTool
	 */
	public int hashCode() {
		// Uses only the name. This agrees with equals only as long as equal tools always have
		// equal names.
		return getName().hashCode();
	}

	/** Get the GUI component associated with this engine. */
	public ToolControl getNewControl() {
		return new LinkToolControl(this);
	}

	/**
	 * Reads the settings of this tool; every stream version up to VERSION is accepted.
	 *
	 * @param in the input to read from
	 *
	 * @exception IOException if reading fails or the version is not supported
	 * @exception ClassNotFoundException if an output tool class cannot be found
	 */
	protected void readExternal(SerializationInput in)
		throws IOException, ClassNotFoundException {

		// The version byte is checked before the superclass data is read, so an unsupported stream
		// fails without changing any state.
		int version = in.readByteVersion();
		if (version < 1 || version > VERSION) {
			throw new UnsupportedVersion(version);
		}

		super.readExternal(in);
		// newer versions fall through to read the fields of the older ones
		switch (version) {
			// Each case deliberately falls through to the older ones, so a stream of version N
			// reads every field from N down to 1. This is the reverse of the order in which the
			// fields were added, and it matches the order writeExternal uses. A new field must be
			// written first in writeExternal, get a new top case here, and raise VERSION.
			case 13:
			case 12:
				// Entries are appended to whatever badURLs already holds. The same goes for
				// outputTools below.
				int size = in.startList("badURL");
				for (int i = 0; i<size; ++i){
					in.prepareForListItem();
					int type = in.readInt("badURLType");
					String url = in.readUTF("badURL");
					this.badURLs.add(new BrokenLinkURL( url, type));
				}
				in.endList();
			case 11:
			case 10:
				this.showMessages = in.readBoolean("showMessages");
			case 9:
			case 8:
				this.followMetaRefresh = in.readBoolean("followMetaRefresh");
				this.refreshDelay = in.readInt("refreshDelay", DEFAULT_REFRESH_DELAY);
			case 7:
				// Streams from 7 to 11 store the bad URLs as a plain count plus entries. Streams
				// from 12 on use the list read above, so this block must not run a second time for
				// them. Before 11 no type was stored, and every entry gets type 0.
				if ( version < 12 ){
					int count = in.readInt("badURLsSize");
					for ( ; count>0; --count){
						int type = ( version < 11 ? 0 : in.readInt("badURLType"));
						String url = in.readUTF("badURL");
						this.badURLs.add(new BrokenLinkURL( url, type));
					}
				}
			case 6:
				this.checkBadURL = in.readBoolean("checkBadURL", true);
				this.checkHostNotReached = in.readBoolean("checkHostNotReached", true);
				this.checkMissingAnchor = in.readBoolean("checkMissingAnchor", true);
				this.checkMissingHost = in.readBoolean("checkMissingHost", true);
				this.checkMissingPage = in.readBoolean("checkMissingPage", true);
				this.checkPageBeyondRoot = in.readBoolean("checkPageBeyondRoot", true);
				this.checkPageBeyondSiteTree = in.readBoolean("checkPageBeyondSiteTree", true);
				this.checkServerConnect = in.readBoolean("checkServerConnect", true);
			case 5:
				this.fromAddress = FileUtil.readUTF(in, "fromAddress");
			case 4:
				int numOutputs = in.readInt("outputToolsSize");
				for (int i = 0; i < numOutputs; i++) {
					this.outputTools.add(Tool.readFrom(in, this));
				}
			case 3:
				this.verifyMissingPage = in.readBoolean("verifyMissingPage", true);
			case 2:
				checkMailTo = in.readBoolean("checkMailTo");
			case 1:
				break;

			default:
				throw new UnsupportedVersion(version);
		}


		// Streams before 13 still carry this flag after the other fields, so it has to be read to
		// keep the stream position right, even though the value is dropped.
		if ( version < 13 ){
			// obsolete checkExternalLinks flag, skipped
			in.readBoolean("checkExternalLinks", true);
		}
		
		// Streams before 9 get the default icon regardless of what super.readExternal restored.
		if (version < 9) {
			setIconName(DEFAULT_ICON);
		}
	}

	// end deserialization code

	// serialization code
	/**
	 * Writes the settings of this tool in the current VERSION format.
	 *
	 * @param out the output to write to
	 *
	 * @exception IOException if writing fails
	 */
	protected void writeExternal(SerializationOutput out) throws IOException {
		// The write order must stay exactly the reverse of readExternal's fall-through for
		// VERSION. Any reordering makes older and newer readers misread every later field.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		// version 12
		out.startList("badURL", this.badURLs.size());
		for (BrokenLinkURL badURL : badURLs){
			out.prepareForListItem();
			out.writeInt( badURL.getType(), "badURLType");
			out.writeUTF( badURL.getURL(), "badURL");
		}
		out.endList();
		out.writeBoolean(this.showMessages, "showMessages");  // Version 10
		out.writeBoolean(followMetaRefresh, "followMetaRefresh");
		out.writeInt(refreshDelay, "refreshDelay", DEFAULT_REFRESH_DELAY);  // Version 8
		out.writeBoolean(this.checkBadURL, "checkBadURL", true);  // Version 6
		out.writeBoolean(this.checkHostNotReached, "checkHostNotReached", true);  // Version 6
		out.writeBoolean(this.checkMissingAnchor, "checkMissingAnchor", true);  // Version 6
		out.writeBoolean(this.checkMissingHost, "checkMissingHost", true);  // Version 6
		out.writeBoolean(this.checkMissingPage, "checkMissingPage", true);  // Version 6
		out.writeBoolean(this.checkPageBeyondRoot, "checkPageBeyondRoot", true);  // Version 6
		out.writeBoolean(this.checkPageBeyondSiteTree, "checkPageBeyondSiteTree", true);  // Version 6
		out.writeBoolean(this.checkServerConnect, "checkServerConnect", true);  // Version 6
		FileUtil.writeUTF(out, fromAddress, "fromAddress"); // Version 5
		out.writeInt(outputTools.size(), "outputToolsSize"); // Version 4
		for (Tool tool : outputTools) {
			tool.writeOn(out);
		}
		out.writeBoolean(verifyMissingPage, "verifyMissingPage", true); // Version 3
		out.writeBoolean(checkMailTo, "checkMailTo");
	}

	// end serialization code

	/**
	 * Creates a result view for displaying the output of this tool.
	 *
	 * @param console
	 *            the console to which the view is added when it has new
	 *            results
	 * @return new result error view
	 */
	public ResultWindow createResultWindow(Console console) {
		return createErrorView(console);
	}

	/**
	 * Creates a error view for displaying the output of this tool.
	 *
	 * @param console
	 *            the console to which the view is added when it has new
	 *            results
	 * @return created {@link ErrorView}
	 */
	public ErrorView createErrorView(Console console) {
		ErrorOutputFactory factory = (ErrorOutputFactory) AppFeatureProvider.getAppFeature(ErrorOutputFactory.class);
		return factory.createErrorView(name);
	}

	/**
	 * Without a console, selection 0 is used.
	 */
	int getSelection() {
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		WebtoolConsole console =
			(app == null) ? null : app.getWebtoolConsole();
		if (console == null) {
			return 0;
		} else {
			return console.getSelection();
		}
	}


	public ActionKey[] getManagerKeys() {
		return new ActionKey[] { MIMEType.TEXT_HTML };
	}

	public boolean isSuccessIndicator() {
		return true;
	}

	/**
	 * The manager is transient and is fetched lazily. A deserialized tool therefore looks it up
	 * again on first use.
	 */
	private ToolManager getToolManager() {
		if (this.toolManager == null) {
			this.toolManager = (ToolManager)AppFeatureProvider.getAppFeature(ToolManager.class);
		}
		return this.toolManager;
	}


	@Override
	public void addOutput(RelocatableBranch output) {
		// Only Tool instances are kept, and an output already in the list is ignored.
		if (output instanceof Tool && !outputTools.contains(output)) {
			outputTools.add((Tool) output);
		}
	}

	public void addOutput(RelocatableBranch output, int index) {
		if (output instanceof Tool && !outputTools.contains(output)) {
			// List.add throws IndexOutOfBoundsException when index is negative or greater than the
			// current size.
			outputTools.add(index, (Tool) output);
		}
	}

	@Override
	public RelocatableBranch createOutput(Object outputType) {
		return getToolManager().createTool(outputType);
	}

	@Override
	public Iterator<Tool> getOutputs() {
		return outputTools.iterator();
	}

	@Override
	public Iterator<ToolDescriptor> getPossibleOutputs(Vector<?> currentOutputs) {
		return this.getToolManager()
			.getToolDescriptors();

	}

	public boolean isValidOutput(Object output) {
		return getToolManager().canCreateToolFrom(output);
	}

	public void removeOutput(RelocatableBranch output) {
		outputTools.remove(output);
	}

	public void removeOutputs() {
		outputTools.clear();
	}




	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String address) {
		// Blank or whitespace-only input is stored as null. Otherwise surrounding whitespace is
		// trimmed, so " x " becomes "x".
		if (address != null) {
			address = address.trim();
			if (address.length() == 0)
				address = null;
		}
		this.fromAddress = address;
	}




	/**
	 * Add an entry to the list of BrokenLinkURLs
	 *
	 * @param bad the entry to add
	 */
	public void addBadURL(BrokenLinkURL bad) {
		badURLs.add(bad);
	}

	/**
	 * Get the list of BrokenLinkURLs for the LinkTool
	 * @return the list of BrokenLinkURLs
	 */
	public Iterator<BrokenLinkURL> getBadURLs() {
		return this.badURLs.iterator();
	}

	/**
	 * Get the number of BrokenLinkURLs held by this LinkTool
	 *
	 * @return the number of BrokenLinkURLs
	 */
	public int getBadURLCount() {
		return this.badURLs.size();
	}

	/**
	 * Clears this LinkTool's list of BrokenLinkURLs
	 */
	public void clearBadURLs() {
		this.badURLs.clear();
	}



	public boolean hasNonErrorOutput() {
		// the linktool will never have non error output, but the
		// messages output will be an ErrorView
		return false;
	}

	public int hasErrorOutput() {
		// Returns 1 only when messages are hidden and at least one output tool exists. Every other
		// case returns 2.
		if (!showMessages && getMessageOutputs().getOutputs().hasNext())
			return 1;
		return 2;
	}

	public OutputProvider getMessageOutputs() {
		return this;
	}


	/**
	 * Get the setting for whether messages should be shown.
	 * 
	 *
	 * @return The showMessages value
	 */
	public boolean getShowMessages() {
		return this.showMessages;
	}

	/**
	 * Set the showMessages attribute.
	 *
	 * @param b true if the messages should be shown
	 */
	public void setShowMessages(boolean b) {
		this.showMessages = b;
	}

	/**
	 * Get the name of this output provider
	 *
	 * @return the Name of this OutputProvider
	 */
	public String getOutputProviderName() {
		return STR_MESSAGES;
	}

	public void addSpecificPopupMenuItems(MenuElement menu) {
		addSpecificPopupMenuItems(this, menu);
	}

	public boolean showHTMLItems() {
		if (Util.equals(App.getAppName(), "SOAtest")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * gets the name of the type of report created.
	 */
	public String getReportType() {
		return STR_REPORT_CATEGORY;
	}

	public void writeConfigurationAttributes (Writer out, WriteContext wc)
		throws IOException {
		out.write( XMLUtil.getAttribute( ATTR_VERIFY_MISSING_PAGES, verifyMissingPage));
		out.write( XMLUtil.getAttribute( ATTR_MALFORMED_URL, checkBadURL));
		out.write( XMLUtil.getAttribute( ATTR_BAD_ANCHORS, checkMissingAnchor));
		out.write( XMLUtil.getAttribute( ATTR_BROKEN_LINK, checkMissingPage));
		out.write( XMLUtil.getAttribute( ATTR_UNREACHABLE_HOST, checkHostNotReached));
		out.write( XMLUtil.getAttribute( ATTR_MISSING_HOST, checkMissingHost));
		out.write( XMLUtil.getAttribute( ATTR_SERVER_CONNECTION_ERROR, checkServerConnect));
	}



	// tags

	private static final String ATTR_VERIFY_MISSING_PAGES
		= "verifyMissingPages";
	private static final String ATTR_MALFORMED_URL
		= "malformedURL";
	private static final String ATTR_BAD_ANCHORS
		= "badAnchors";
	private static final String ATTR_BROKEN_LINK
		= "brokenLink";
	private static final String ATTR_UNREACHABLE_HOST
		= "unreachableHost";
	private static final String ATTR_MISSING_HOST
		= "missingHost";
	private static final String ATTR_SERVER_CONNECTION_ERROR
		= "serverConnnectionError";

	public void writeAuxiliaryData(Writer out, WriteContext wc) throws IOException {
		writeBrokenLinkURLs( out);
		
	}
	
	private static final String TAG_LINK_ERRORS_OPEN
		= "<LinkErrors>";
	private static final String TAG_LINK_ERRORS_CLOSE
		= "</LinkErrors>";
	private static final String TAG_LINK_OPEN
		= "<Link";
	private static final String TAG_LINK_CLOSE
		= "</Link>";
	
	private static final String ATTR_CONDITION
		= "condition";

	private void writeBrokenLinkURLs( Writer out) throws IOException{
		//  <LinkErrors> <item/>* </LinkErrors>
		// <item> ::= <Link condition="name of condition"> URL </Link>
		if ( badURLs != null &&
			 badURLs.size() > 0){
			out.write( TAG_LINK_ERRORS_OPEN);
			for (BrokenLinkURL url : badURLs){
				out.write( TAG_LINK_OPEN);
				out.write( XMLUtil.getAttribute( ATTR_CONDITION, url.getTypeAsString()));
				out.write( ">");
				out.write( XMLUtil.toXML( url.toString(), false));
				out.write( TAG_LINK_CLOSE);
			}
			out.write( TAG_LINK_ERRORS_CLOSE);
		}
	}
	

	}
