package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceUtil;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.html.HTMLData;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLUtil;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SingleIterator;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.MenuElement;

import webtool.app.WebtoolConstants;
import webtool.data.MultiValue;
import webtool.data.StringCollectionValue;
import webtool.data.TestValue;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorProducer;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewOutputProvider;
import webtool.errview.ErrorViewUser;
import webtool.errview.MiscError;
import webtool.site.FileReference;
import webtool.site.NamedReference;
import webtool.site.SiteUtil;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.util.WebtoolCommonUtil;

/**
 * The SearchTool searches web items for a given search value, and if found as
 * specified, posts a message to the message view
 *
 * @see webtool.tool.WebTool
 * @see com.ellelia.tool.Tool
 */

public class SearchTool extends WebTool implements OutputProviderProvider, ErrorProducer, ErrorViewUser {
	/**
	 * readExternal accepts stream versions 1 through this value. Raise it whenever writeExternal
	 * changes what it writes, and add a matching case.
	 */
	private static final int VERSION = 7;

	private static final String STR_ANONYMOUS = WebtoolConstants.get("anonymous2");
	private static final String STR_MESSAGES = WebtoolConstants.get("messages");
	private static final String STR_SEARCH_TOOL = WebtoolConstants.get("search.tool");
	private static final String STR_REPORT_CATEGORY = WebtoolConstants.get("report.category.expected.content");
	private static final String NL_SEARCHTOOL = "SearchTool";
	private static final String NL_WEB_ITEM_REFERENCE = "WebItemReference";
	public static final String WEB_ITEM_REFERENCE = "WebItemReference";
	public static final String DEFAULT_ICON = "SearchTool";

	/**
	 * The searcher contains the bulk of the search information and logic.
	 */
	private TextSearcher searcher;

	// indicate it is security or not
	boolean isSecurity;
	private ErrorViewOutputProvider messageOutputs;
	private boolean showMessages = false;

	/**
	 * Constructs a multi-purpose <code>SearchTool</code> with empty attribute values.
	 */
	public SearchTool() {
        	// The default constructor makes a security-flagged tool. isSecurity is neither written
        	// nor read by this class's serialization, so a loaded tool keeps the value its
        	// constructor set.
        	this(true);
	}

    public SearchTool(boolean isSecurity){
		this(STR_SEARCH_TOOL, DEFAULT_ICON, isSecurity);
    }

	/**
	 * Constructs the <code>SearchTool</code>.
	 *
	 * @param name - tool name
	 * @param icon - icon resource name
     * @param isSecurity - security indicator
	 */
	public SearchTool(String name, String icon, boolean isSecurity) {

		super(name, icon);

		searcher = new TextSearcher();

		messageOutputs = new ErrorViewOutputProvider(STR_MESSAGES, this);
		setAnalysisType("dynamic_analysis");
        this.isSecurity = isSecurity;

	}

	public boolean isSuccessIndicator() {
		return true;
	}

	/**
	 * Creates a new search tool context.
	 *
	 * @param batch			batch containing context
	 * @param isRecursive	true if this is a recursive batch
	 * @param defaultFlags	the default feature flags of the context
	 * @param context		the current running test context
	 * @param callTest		the test that calls to apply this tool
	 * @param parentContext	the parent context for the context to create
	 * @return a new context of the appropriate type
	 */
	protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive, int defaultFlags,
										Context context, Test callTest, BatchContext parentContext)
			throws InterruptedException {
		// doApply casts its batch context to SearchToolContext, so this type has to stay in step
		// with that cast.
		return new SearchToolContext(isRecursive, context, callTest, parentContext, this);
	}

	/**
	 * This method overrides its parent to enable messages reporting on failed tests
	 * @param b			batch context created within current scope
	 * @param context	scripting context in use
	 * @param result	the result of the tool
	 * @return true if the <i>commit</i> of the new context succeeded
	 */
	public boolean endBatch(BatchContext b, Context context, boolean result) throws InterruptedException {
		// For error-output contexts, finish() and endBatches() still run after a failed output
		// write, and a failure in either makes the result false.
		boolean success = ToolUtil.defaultEndBatch(b, context, result);

		if (b instanceof ErrorOutputBatchContext) {
			ErrorOutputBatchContext boc = (ErrorOutputBatchContext) b;

			success &= messageOutputs.writeToOutputs(boc, context, result);

			success &= boc.finish();
			if (!boc.endBatches(context, result)) success = false;
		}

		return success;
	}

	/**
	 * Obtains a control with which the behavior of this <code>Tool</code> instance can be
	 * modified according to the tool user's needs.
	 *
	 * @return the <code>UI</code> representation of a control created for this <code>Tool</code> instance
	 */
	public ToolControl getNewControl() {
		return new SearchToolControl(this);
	}

	/**
	 * Can we accept any DataSource types? Sure, why not?
	 *
	 * @return true
	 */
	public boolean canAcceptDataSource() {
		return true;
	}

	/**
	 * This overrides the parent method, returning false indicating that this tool
	 * doesn't produce any non-error values.
	 *
	 * @return <code>false</code>
	 */
	public boolean hasNonErrorOutput() {
		return false;
	}

	/**
	 * This overrides the parent method, returning an indicator of the kind of
	 * error output this tool produces.
	 *
	 * @return 2
	 */
	public int hasErrorOutput() {
		return 2;
	}

	/**
	 * Obtains a hash code for this tool.
	 *
	 * @return an integer hash code
	 */
	public int hashCode() {
		return getName().hashCode();
	}

	/**
	 * Looks for an indication of the search value (or one of the search values)
	 * in the response indicated in the passed <code>ToolUsable</code>., Posts
	 * an error if one is found.
	 *
	 * @param input - the <code>ToolUsable</code> upon which this <code>Tool</code> is performing its function
	 * @param batchContext - the <code>BatchContext</code> in which the scripting performed by this <code>Tool</code> is occurring
	 * @param context - the currently running script's <code>Context</code>
	 * @return <code>true</code> if this <code>Tool</code> performed its function successfully.
	 */
	protected boolean doApply(ToolUsable input, BatchContext batchContext, Context context) throws InterruptedException {
		SearchToolContext stContext = (SearchToolContext) batchContext;

		// The specific object is checked first. The input is treated as a DataProvider only when
		// the specific object matches none of the other types. An input that matches nothing
		// leaves response null and counts as success without any search.
		Object obj = input.getSpecific();
		WebItemReference ref = null;
		Reader reader = null;
		String response = null;

		try {
			if (obj instanceof WebItem) {
				WebItem item = (WebItem) obj;
				ref = item;

				reader = item.getReader(stContext);
			}
			else if (obj instanceof HTMLData) {
				ref = new NamedReference(STR_ANONYMOUS);
				// HTML data already holds the text, so no reader is opened.
				response = ((HTMLData) obj).getData();
			}
			else if (obj instanceof File) {
				File file = (File) obj;
				ref = FileReference.create(file, input, this);
				reader = WebtoolCommonUtil.createSmartReader(file);
			} else if (obj instanceof URL) {
				URL url = (URL) obj;
				ref = new URLReference(url);
				URLConnectionHandle urlHandle = SiteUtil.openConnection(url);
				// A connection problem is reported, but reading from the handle still goes ahead.
				reportConnectionProblem(urlHandle);
				reader = URLUtil.createReader(urlHandle);
			}
			else if (input instanceof DataProvider) {
				// The reference stored in the parent context takes precedence, so matches are
				// attributed to that item. One derived from the input is used only when none is
				// stored.
				ref = (WebItemReference) stContext.getParentContext().get(WEB_ITEM_REFERENCE);
				if (ref == null) ref = getWebItemReference(input);
				reader = ((DataProvider) input).getReader(batchContext);
			}

        	if (reader != null) {
                response = FileUtil.getContents(reader);
            }
		}
		catch (IOException e) {
			// A read failure is reported against the current reference at position 0 and fails
			// this apply.
			String msg = ExceptionUtil.getRootMessage(e);
			stContext.report(new MiscError(ref, 0, msg, null, null), true);
			return false;
		}

		if (response != null) {
			// The reference must be set before checkResponse so that any reported match names this
			// item.
			stContext.setReference(ref);
			return stContext.checkResponse(response);
		}

		return true;
	}

	/**
	 * Overrides <code>Tool.accepts()</code>.  Determines whether the parameter is
	 * acceptable for this tool.  For this tool, any non-null input is accepted.
	 *
	 * @param input - the ToolUsable object
	 * @return <code>true</code> if the input is not null
	 */
	public boolean accepts(ToolUsable input) {
		if (input != null) return true;
		return false;
	}

	/**
	 * Obtains whether this <code>SearchTool</code> and the passed <code>Object</code> are deemed equivalent.
	 *
	 * @param o - the <code>Object</code> to compare with this <code>SearchTool</code>
	 */
	public boolean equals(Object o) {
		if (!(o instanceof SearchTool)) return false;

		return toolEquals(o);
	}

	// Generic from TextSearcher

	public TextSearcher getSearcher() {
		return searcher;
	}

	public MultiValue getSearchTerms() {
		return searcher.getSearchTerms();
	}

	public void setSearchTerms(Collection<String> terms) {
		searcher.setSearchTerms(terms);
	}

	public void setSearchTerms(MultiValue terms) {
		searcher.setSearchTerms(terms);
	}

	/**
	 * The reader must read fields in the order the writer wrote them, so this byte version comes
	 * before the superclass data.
	 */
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		byte version = in.readByteVersion();
		if (version < 1 || version > VERSION) throw new UnsupportedVersion(version);

		super.readExternal(in);

		MultiValue searchTerms = null;

		MultiValue outputMessage = null;

		//only read before version 5
		boolean succeedWhenFound = false;

		// The cases fall through on purpose. Each newer version reads its own fields and then
		// continues into the fields of older versions. For version 5 and later, the version < 5
		// guards stop reads after the searcher and output settings.
		switch (version) {
			case 7:
			case 6:
			    //version 6 still stores a serializable type id before the searcher, which is skipped
			    if(version == 6) FileUtil.readUTF(in,"type");
			case 5:
				//only searcher fields are used in version 5 on
				searcher = TextSearcher.readFrom(in, this);

			case 4:
				showMessages = in.readBoolean("showMessages");
				messageOutputs = (ErrorViewOutputProvider) ToolOutputProvider.readFrom(in, this);

			case 3:
				// From version 5 on, these values live inside the searcher and are not stored
				// separately.
				if (version < 5) {
					searchTerms = MultiValue.readFrom(in, this);
					outputMessage = MultiValue.readFrom(in, this);
				}

			case 2:
				if (version < 5) succeedWhenFound = in.readBoolean("succeedWhenFound");

				break;
			case 1:
				break;
			default:
				throw new UnsupportedVersion(version);
		}

		// In versions 1 and 2, the term list and output message follow the switch fields. A
		// version 2 stream therefore stores succeedWhenFound before the terms.
		if (version < 3) {
			Vector<String> searchNames = new Vector<String>();

			int size = in.readInt("searchTermsSize");
			for (int i = 0; i < size; i++) {
				String eachTest = FileUtil.readUTF(in, "searchTerm");
				searchNames.add(eachTest);
			}
			searchTerms = new MultiValue(new StringCollectionValue(searchNames));
			String tempString = null;
			tempString = in.readString("outputMessage");
			outputMessage = new MultiValue(tempString);
		}

		// Pre-5 streams keep ignoreCase and regex at the end. They are moved into a new
		// TextSearcher here. outputMessage is non-null at this point because every pre-5 path sets
		// it.
		if (version < 5) {
			//read values saved directly in the SearchTool object before version 5
			boolean ignoreCase = in.readBoolean("ignoreCase");
			boolean regex = in.readBoolean("regex");

			//transfer values to the TextSearcher object
			searcher = new TextSearcher();
			searcher.setSearchTerms(searchTerms);
			// The old flag is the inverse of displayWhenFound: succeedWhenFound true means matches
			// are not displayed.
			searcher.setDisplayWhenFound(!succeedWhenFound);
			searcher.setIgnoreCase(ignoreCase);
			searcher.setRegex(regex);

			//create message association to use the given single output message for all search terms
			String defaultMessage = outputMessage.getFixedValue();
			searcher.setDefaultOutputMessage(defaultMessage);

			HashMap<String, Boolean> textAssociations = new HashMap<String, Boolean>();
			HashMap<String, String> messageAssociations = new HashMap<String, String>();

			//since old version works with static list of search terms, there is no parametrization issue
			TestValue constant = searchTerms.getFixedTestValue();
			// Only a fixed string-collection term list gets per-term messages. For example, terms
			// {"a","b"} with message m give the map {a→m, b→m}. Parameterized terms get no
			// entries.
			if (constant != null && constant instanceof StringCollectionValue) {
				Collection<String> set = ((StringCollectionValue) constant).getCollection();
				if (set != null) {
					for (Iterator<String> it = set.iterator(); it.hasNext();) {
						String key = (String) it.next();
						messageAssociations.put(key, defaultMessage);
						textAssociations.put(key, Boolean.FALSE);
					}
				}
			}
			searcher.setMessageAssociations(messageAssociations);
		}
	}

	/**
	 * This order must match the version 7 read path: version, superclass data, searcher,
	 * showMessages, then output providers. Version 7 writes no type string.
	 */
	protected void writeExternal(SerializationOutput out) throws IOException {

		out.writeByteVersion(VERSION);
		super.writeExternal(out);

		//write searcher which should contain all the info
		searcher.writeOn(out);
		out.writeBoolean(showMessages, "showMessages");
		messageOutputs.writeOn(out);
	}

	// Equivalent generic methods provided to searcher

	public boolean isIgnoreCase() {
		return searcher.isIgnoreCase();
	}

	public void setIgnoreCase(boolean ignoreCase) {
		searcher.setIgnoreCase(ignoreCase);
	}

	public void setOutputMessage(String defaultMsg) {
		searcher.setDefaultOutputMessage(defaultMsg);
	}

	public void setMessageAssociations(HashMap<String, String> searchTermsMapping) {
		searcher.setMessageAssociations(searchTermsMapping);
	}

	public boolean isRegex() {
		return searcher.isRegex();
	}

	public void setRegex(boolean bool) {
		searcher.setRegex(bool);
	}

	/* to maintain harmony with the control reference to this parameter*/
	public boolean getSucceedWhenFound() {
		// Inverted view of displayWhenFound, to match what the control expects.
		return !searcher.getDisplayWhenFound();
	}

	/* to maintain harmony with the control reference to this parameter*/
	public void setSucceedWhenFound(boolean bool) {
		searcher.setDisplayWhenFound(!bool);
	}

	public boolean getIsSecurity(){
		return isSecurity;
	}
	/**
	 * Adds this tool and all of its usable <code>DataSource</code>
	 * objects to the given <code>TopBatchContext</code>.
	 *
	 * @param aContext - the <code>TopBatchContext</code> to which this tool should provide <code>DataSource</code> access
	 *
	 * @see #canAcceptDataSource
	 */
	public void addDataSources(TopBatchContext aContext) {
		super.addDataSources(aContext);
		String dsName = getDataSourceName();
		// A data source is added only when this tool uses it and the name resolves to a non-null
		// source.
		if(DataSourceUtil.usesDataSource(dsName, this)) {
			DataSource ds = DataSourceUtil.resolveDataSource(dsName, this);
			if(ds != null) {
				aContext.addDataSource(ds);
			}
		}
	}

	/**
	 * Returns whether or not this tool or its search terms
	 * use the specified data source
	 *
	 * @param dsName the name of the data source.
	 * @return true if this tool uses the given data source or its search terms are parameterized.
	 */
	public boolean directlyUsesDataSource(String dsName) {
		// When the search terms are parameterized, this returns true for any data source name.
		if(super.directlyUsesDataSource(dsName) || searcher.isParameterized()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the <code>OutputProvider</code> for the text search message output
	 * in a singleton iterator.
	 *
	 * @return an <code>Iterator</code> representing all the selected output providers
	 */
	public Iterator<OutputProvider> getOutputProviders() {
		return new SingleIterator(messageOutputs);
	}

	/**
	 * @return messageOutputs
	 */
	public OutputProvider getMessageOutputs() {
		return messageOutputs;
	}

	public boolean getShowMessages() {
		return showMessages;
	}

	public void setShowMessages(boolean show) {
		showMessages = show;
	}

	public void addSpecificPopupMenuItems(MenuElement menu) {
		addSpecificPopupMenuItems(this, menu);
	}

	public String getToolCategory() {
		// Security tools always report the "Security" category. All others use the inherited
		// category.
		if(isSecurity){
			return "Security";
		}else{
			return super.getToolCategory();
		}
	}

	public String getReportType() { return STR_REPORT_CATEGORY; }

	// creates a result window using the error view type
	public ResultWindow createResultWindow(Console console) { return createErrorView(console); }

	public ErrorView createErrorView(Console console) {
		ErrorOutputFactory errorOutputFactory = (ErrorOutputFactory)AppFeatureProvider.getAppFeature(ErrorOutputFactory.class);
		return errorOutputFactory.createErrorView(name);
	}
}
