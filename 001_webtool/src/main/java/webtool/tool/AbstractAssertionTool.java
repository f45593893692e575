/*
 * Checks one input against a list of assertions and reports each failure as an error in an
 * ErrorOutputBatchContext. doApply asks the subclass hook createAssertionNode to turn the input
 * into a node, then processAssertions runs every assertion on that node and combines the results.
 * The same assertion list drives the other features: finding the data sources the assertions read
 * or write, writing the auxiliary XML, search fields and linkable-ID lookup. Binary serialization
 * writes a version byte, the superclass data, the assertions and then the expected message, and
 * readExternal reads them back in that same order.
 */
package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.file.WriteContext;
import com.ellelia.reporting.Test;
import com.ellelia.scripting.UserMethod;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.LinkableItemContainer;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.Replaceable;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UniqueNameProvider;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import webtool.app.WebtoolConstants;
import webtool.assertion.Assertion;
import webtool.assertion.AssertionList;
import webtool.assertion.AssertionSummary;
import webtool.assertion.IAssertionNode;
import webtool.assertion.IAssertionTool;
import webtool.assertion.compound.CompoundAssertion;
import webtool.assertion.gui.AssertionConfigurationHelper;
import webtool.assertion.gui.AssertionManager;
import webtool.assertion.scripting.MethodAssertion;
import webtool.assertion.xml.IAssertionXPathConfigurationProvider;
import webtool.assertion.xml.gui.wizard.AssertionWizardContext;
import webtool.errview.ExceptionError;
import webtool.errview.MiscError;
import webtool.site.AuxString;

/**
 * An assertion tool handles validating that an input file matches an assertion.
 * It indicates whether the document matched and reports errors as appropriate.
 * 
 */
public abstract class AbstractAssertionTool extends WebTool implements AssertionConfigurationHelper, Replaceable, NamedObjectProvider,
LinkableItemContainer, IAssertionXPathConfigurationProvider, IAssertionTool
{
	/**
	 * The ": " suffix lets a reason be appended directly, as in INVALID_INPUT + STR_NO_CONTENT.
	 */
	private static final String INVALID_INPUT = WebtoolConstants.get("invalid.input") + ": ";
	private static final String STR_ASSERTION_FAILED = WebtoolConstants.get("assertion.failed");
	private static final String STR_NO_CONTENT = WebtoolConstants.get("content.length.zero");

	/*----------------------------------
	 * Configuration
	 *----------------------------------*/
	private final AssertionList _assertions = new AssertionList(this);
	/**
	 * Set by the subclass in initExpectedMessage during construction and replaced by readExternal;
	 * writeAuxiliaryData and writeExternal dereference it without a null check.
	 */
	protected AbstractExpectedMessage _message;

	/*----------------------------------
	 * Internal
	 *----------------------------------*/
	private transient UniqueNameProvider _unp;

	/*----------------------------------
	 * Constant
	 *----------------------------------*/
	private static final String NL_MESSAGE = "message";
	/**
	 * Element names used by writeAuxiliaryData and writeAssertion for the XML they emit.
	 */
	private static final String NL_NAME = "name";
	private static final String NL_ELEMENT_NAME = "elementName";
	private static final String NL_DESCRIPTION = "description";
	private static final String NL_ASSERTION = "<Assertion>"; //$NON-NLS-1$
	private static final String NL_ASSERTION_END = "</Assertion>"; //$NON-NLS-1$

	/*----------------------------------
	 * Serialization
	 *----------------------------------*/
	private static final int VERSION = 1;

	/**
	 * init runs before a subclass constructor body, so a subclass's initExpectedMessage runs
	 * before that subclass's own field initializers have been applied.
	 */
	public AbstractAssertionTool(String name, String icon)
	{
		super(name, icon);
		init();
	}
	
	/**
	 * Gets the assertion summary list.
	 * @return Vector<AssertionSummary>
	 */
	public Vector<AssertionSummary> getAssertionSummaryList() {
		// A fresh Vector is built on each call, holding one summary per assertion in list order.
		Vector<AssertionSummary> list = new Vector<AssertionSummary>();
		for (Assertion item : _assertions) {
			list.add(item.getSummary());
		}
		return list;
	}
	
	private void init()
	{
		initExpectedMessage();
		_unp = new UniqueNameProvider(this);
	}
	
	/**
	 * Create a new wizard for this kind of tool.
	 * @param startingContext the initial context starting point
	 * @return wizard context
	 */
	public abstract AssertionWizardContext createWizardContext(AbstractExpectedMessage startingContext);
	
	protected abstract void initExpectedMessage();

	/**
	 * Create an assertion node.
	 * @param input the input
	 * @param bc the batch context
	 * @return the node
	 * @throws DetailedMessageException if the node cannot be created
	 * @throws InterruptedException from interruption
	 */
	protected abstract IAssertionNode createAssertionNode(ToolUsable input, ErrorOutputBatchContext bc)
		throws DetailedMessageException, InterruptedException;
	
	/**
	 * The exception's message is passed both as the message and as the detailed message.
	 */
	protected DetailedMessageException createDetailedMessageException(Exception e) {
		return createDetailedMessageException(e, e.getMessage());
	}
	
	protected DetailedMessageException createDetailedMessageException(Exception e, String msg) {
		// The exception's own message goes in the second slot and the caller's msg in the third.
		return new DetailedMessageException(e, e.getMessage(), msg);
	}
	
	/**
	 * Returns the actual assertions.
	 * @return list
	 */
	public AssertionList getAssertions()
	{
		return _assertions;
	}

	/**
	 * Create an assertion manager.
	 * @param assertion the assertion
	 * @param parentBranch the parent branch
	 * @return manager
	 */
	public AssertionManager createAssertionManager(Assertion assertion, Branch parentBranch)
	{
		// A CompoundAssertionManager is returned whatever kind of assertion is passed in.
		return new CompoundAssertionManager(this, assertion, parentBranch);
	}
	
	/**
	 * Add an assertion.
	 * @param assertion the assertion
	 */
	public void addAssertion(Assertion assertion)
	{
		_assertions.addAssertion(assertion);
	}
	
	/**
	 * Remove an assertion.
	 * @param assertion the assertion
	 */
	public void removeAssertion(Assertion assertion)
	{
		_assertions.removeAssertion(assertion);
	}
	
	/**
	 * Replace all assertions.
	 * @param newAssertions list
	 */
	public void overrideAssertions(AssertionList newAssertions)
	{
		_assertions.overrideAssertions(newAssertions);
	}
	
	/**
	 * Create a misc error with a linkable ID
	 * @param assertion the assertion
	 * @param name the name
	 * @param message the message
	 * @return error
	 */
	private MiscError createMiscErrorWithLinkableId(Assertion assertion, String name, String message)
	{
		MiscError error = new MiscError(null,0,name, message, message, null);
		error.putErrorData("LinkableId", new AuxString(assertion.getLinkableID()));
		return error;
	}
	
	/**
	 * Returns the expected message.
	 * @return expected message
	 */
	public AbstractExpectedMessage getExpectedMessage() {
		return _message;
	}
	
	@Override
	protected BatchContext createBatchContext(BatchUsable batch,
			boolean contained, int numberOfInputs, Context context, Test test,
			BatchContext parent) throws InterruptedException {
		// Every batch gets an ErrorOutputBatchContext bound to this tool, which is the type that
		// endBatch and doApply cast to.
		return new ErrorOutputBatchContext(
				contained, context, test, parent, null, this);
	}
	
	@Override
	public boolean endBatch(BatchContext batchContext, Context context,
			boolean success) throws InterruptedException {
		// The cast relies on the context having come from createBatchContext.
		return BatchContextUtil.endErrorOutputBatchContext((ErrorOutputBatchContext)batchContext, context, success);
	}

	/**
	 * Apply the assertions to the file.
	 * @param file the file to validate against
	 * @param batchContext the batch context
	 * @param cx the context
	 * @return <code>true</code> if validation was successful; otherwise <code>false</code>
	 * @throws InterruptedException from interruption
	 */
	protected boolean doApply(ToolUsable file, BatchContext batchContext, Context cx) throws InterruptedException
	{
		// The cast holds for contexts built by createBatchContext.
		ErrorOutputBatchContext bc = (ErrorOutputBatchContext)batchContext;
		
		boolean success = true;
		IAssertionNode node = null;
		
		try {

			node = createAssertionNode(file, bc);
			
			// A null node is treated as input with no content. One error is reported and false is
			// returned, and no assertion runs.
			if (node == null) {
				bc.report(new MiscError(
						null, -1, INVALID_INPUT + STR_NO_CONTENT, null, null), true);
				return false;
			}
				
			// With no assertions and a non-null node, success stays true and nothing is reported.
			if(_assertions.size() > 0){
				try {
					// If processAssertions throws, success stays false and the problem is
					// reported as an error.
					success = false;
					success = processAssertions(bc, cx, node);
				} 
				catch (DataSourceException dse)
				{
					// The data source's details go in the detail slot of the error, not in the
					// message.
					bc.report(new MiscError(
							null, -1, dse.getMessage(), null, dse.getDetails(), null), true);
				} catch (ParserConfigurationException pce) {
					bc.report(new MiscError(
							null, -1, INVALID_INPUT + pce.getMessage(), null, null), true);
				} catch (SAXException se) {
					bc.report(new MiscError(
							null, -1, INVALID_INPUT + se.getMessage(), null, null), true);
				} catch (IOException e) {
					// I/O failures are reported with the exception itself rather than only its
					// message.
					bc.report(new ExceptionError(null, e), true);
				}
			}

		} catch (DetailedMessageException e) {
			// This catches DetailedMessageException thrown either by createAssertionNode or by
			// processAssertions.
			success = false;
			bc.report(new MiscError(
					null, -1, e.getMessage(), e.getDetailedMessage(), null), true);
		}
		
		return success;
	}

	private boolean processAssertions(ErrorOutputBatchContext bc, Context cx, IAssertionNode doc) 
	throws InterruptedException, DataSourceException, IOException, ParserConfigurationException, SAXException, DetailedMessageException
	{
		boolean success = true;
		
		// Every assertion runs even after one fails, so all failures are reported. success is
		// ANDed, so results true, false, true give false.
		for(Assertion assertion : _assertions) {
			boolean passed = true;
			Vector<String> errors = new Vector<String>();
			passed = assertion.validate(doc, bc, errors);
			if (!passed) {
				//Add errors to the error summary.
				Iterator<String> errorList = errors.iterator();
				String assertionName = assertion.getName();
				// The assertion's name labels its errors, and the generic failure text is used
				// when the name is empty.
				String general = StringUtil.hasContent(assertionName) ? assertionName : STR_ASSERTION_FAILED;
				// One error is reported per message the assertion put in errors, and each carries
				// the assertion's linkable ID.
				while (errorList.hasNext())
					bc.report(createMiscErrorWithLinkableId(assertion, general, errorList.next()));
			}
			success &= passed;
		}
		
		return success;
	}
	
	/**
	 * Indicates this validator looks at the error output.
	 */
	public int hasErrorOutput()
	{
		// Returns the int 1 rather than a boolean.
		return 1;
	}
	
	/**
	 * Indicates that this validator doesn't produce any non-error
	 * output for scripting.
	 * @return <code>false</code>
	 */
	public boolean hasNonErrorOutput()
	{
		return false;
	}
	
	public boolean isSuccessIndicator()
	{
		// True when at least one assertion is a success indicator, and false for an empty list.
		boolean ret = false;
		Iterator<Assertion> it = _assertions.iterator();
		
		while(it.hasNext())
			ret |= it.next().isSuccessIndicator();
		
		return ret;
	}
	
	public List<String> getReplaceHistory()
	{
		return null;
	}
	
	public boolean isDataSource()
	{
		return false;
	}
	
	public List<SearchField> getSearchFields()
	{
		// Search fields from all assertions are concatenated in list order.
		List<SearchField> searchFields = new ArrayList<SearchField>();
		
		Iterator<Assertion> it = _assertions.iterator();
		
		while(it.hasNext())
		{
			Assertion assertion = it.next();
			searchFields.addAll(assertion.getSearchFields());
		}
		
		return searchFields;
	}
	
	public Iterator<Assertion> getNamedObjects()
	{
		return _assertions.iterator();
	}
	
	/**
	 * Gets a unique name using the provided name as a basis
	 * @param name the base name
	 * @return a unique name
	 */
	public String getUniqueName(String name)
	{
		// Uniqueness is checked through the UniqueNameProvider built in init over this tool's
		// named objects; the second argument is passed as null.
		return _unp.getUniqueName(name, null);
	}
	
	@Override
	public void addDataSources(TopBatchContext context) {
		Iterator<Assertion> assertionsItr = _assertions.iterator();
		// The tool's data source name is read once and reused for every assertion.
		String dataSourceName = getDataSourceName();
		boolean dataSourceNameNotNull = dataSourceName != null;

		while(assertionsItr.hasNext()){
			Assertion assertion = (Assertion)assertionsItr.next();
			//Add data sources for user methods, if any are present.
			if(assertion instanceof MethodAssertion){
				UserMethod method = ((MethodAssertion)assertion).getUserMethod();
				// Scripted data sources are added for method assertions and for method assertions
				// that are direct children of a compound assertion. Only that one level of nesting
				// is examined here.
				WebtoolUtil.addDataSourcesScripted(context, this, method);
			}
			else if(assertion instanceof CompoundAssertion){
				Iterator<Assertion> compoundAssertionsItr = ((CompoundAssertion)assertion).getAssertions().iterator();
				while(compoundAssertionsItr.hasNext()){
					Assertion compoundAssertion = (Assertion)compoundAssertionsItr.next();
					if(compoundAssertion instanceof MethodAssertion){
						UserMethod method = ((MethodAssertion)compoundAssertion).getUserMethod();
						WebtoolUtil.addDataSourcesScripted(context, this, method);
					}
				}
			}
			// The tool's own data source is added only when a name is set and the assertion refers
			// to one of its columns.
			if(dataSourceNameNotNull && isUsingDataSource(assertion)){
	    		DataSource ds = getDataSource(dataSourceName);
	    		if(ds != null)
	    			context.addDataSource(ds);
	        }
			// Each writable data source whose writable columns this assertion uses is also added,
			// and this is repeated for every assertion.
			Iterator<DataSource> writablesItr = getUsedWritableDataSources(assertion).iterator();
			while(writablesItr.hasNext()){
        		DataSource ds = (DataSource)writablesItr.next();
        		context.addDataSource(ds);	
        	}
		}
		// The superclass adds its own data sources after the assertion-driven ones.
		super.addDataSources(context);
    }
	
	public boolean usesWritableDataSource(String name)
	{
		boolean ret = false;
		
		// An unknown or non-writable data source gives false.
		DataSource ds = getDataSource(name);
		
		if(ds != null){
			
			if(ds.isWritable()){
				Iterator<Assertion> assertions = getAssertions().iterator();
				// The loop stops at the first assertion that uses one of the writable columns.
				while(!ret && assertions.hasNext()){
					
					Assertion assertion = (Assertion)assertions.next();
					ret |= assertion.isUsingDataSource(new TreeSet<String>(ds.getWritableColumnNames()));
				}
			}
		}
		return ret;
	}
	
	private Vector<DataSource> getUsedWritableDataSources(Assertion assertion)
	{
		Vector<DataSource> dataSources = new Vector<DataSource>();
		SortedSet<String> set = getWritableDataSourceNames();
		Iterator<String> it = set.iterator();
		
		while(it.hasNext()){
			
			String dsName = (String)it.next();
			DataSource ds = getDataSource(dsName);
			
			// The assertion is tested against the data source's writable columns, not against all
			// its columns.
			if (ds != null && isUsingDataSource(assertion, new TreeSet(ds.getWritableColumnNames())))
				dataSources.addElement(ds);
		}
		return dataSources;
	}
	
	protected boolean  isUsingDataSource(Set<String> columnNames)
	{
		boolean ret = false;
		Iterator<Assertion> assertionsItr = _assertions.iterator();
        while(assertionsItr.hasNext()){	
        	Assertion assertion = (Assertion)assertionsItr.next();
        	// The loop stops at the first assertion that uses any of the given columns. An empty
        	// list gives false.
        	if(isUsingDataSource(assertion, columnNames))
        	{
        		ret = true;
        		break;
        	}
        }
        return ret;
	}
	
	private boolean isUsingDataSource(Assertion assertion){
		// The column set comes from the tool's configured data source.
		Set<String> columnsSet = getDataSourceColumnsSet();
		return isUsingDataSource(assertion, columnsSet);
	}
	
	private boolean isUsingDataSource(Assertion assertion, Set<String> columns){
		
		boolean ret = false;

		// A null assertion counts as not using the data source.
		if(assertion !=null)
			ret = assertion.isUsingDataSource(columns);
		
        return ret;
	}
	
	public boolean canAcceptDataSource()
	{
		return true;
	}

	public void writeAuxiliaryData(Writer out, WriteContext context) 
		throws IOException
	{
		// The expected message content is written first, then one Assertion element per top-level
		// assertion.
		out.write(XMLUtil.createElement(NL_MESSAGE, 
				XMLUtil.toXML(_message.getContent(), true)));
		Iterator<Assertion> assertionsItr = _assertions.iterator();
		while(assertionsItr.hasNext()){
			Assertion assertion = (Assertion)assertionsItr.next();
			writeAssertion(out, assertion);
		}
	}
	
	private void writeAssertion(Writer out, Assertion assertion) throws IOException 
	{
		// Compound assertions recurse, so children are nested inside the parent element before its
		// closing tag. For a compound A with children B and C the output is
		// <Assertion>…A…<Assertion>…B…</Assertion><Assertion>…C…</Assertion></Assertion>.
		out.write(NL_ASSERTION);
		// Name, element name and description are always written, in that order, before any
		// children.
		out.write(XMLUtil.createElement(NL_NAME, 
			assertion.getName()));
		out.write(XMLUtil.createElement(NL_ELEMENT_NAME, 
			assertion.getElementName()));
		out.write(XMLUtil.createElement(NL_DESCRIPTION, 
			assertion.getDescription()));
		if(assertion instanceof CompoundAssertion){
			AssertionList assertions = ((CompoundAssertion)assertion).getAssertions();
			for(int i=0; i<assertions.size(); i++)
				writeAssertion(out, assertions.get(i));
		}
		out.write(NL_ASSERTION_END);
	}
	
	public boolean containsLinkableItem(String id)
	{
		boolean ret = false;
		
		// Only top-level assertions are compared, and the scan does not stop at a match.
		for(Assertion assertion: _assertions)
		{		
			if(id.equals(assertion.getLinkableID()))
				ret = true;
		}
		
		return ret;
	}
	
	public boolean equals(Object obj){
		
		if (obj == this)
			return true;
		
		if (!(obj instanceof AbstractAssertionTool))
			return false;
		
	    AbstractAssertionTool other = (AbstractAssertionTool) obj;
	    
	    // Two tools are equal only when the assertion lists, the expected messages and toolEquals
	    // all agree.
	    if (Util.equals(_assertions, other._assertions) && Util.equals(_message, other._message) && toolEquals(obj))
	    	return true; 
	    else {	    	
	    	return false;
	    }	    
	}
	
	/**
	* @return The hashCode of this item.
	*/
	@Override
	public int hashCode()
	{
		// The hash depends only on the name, so tools that differ only in their assertions hash
		// alike.
		return getName().hashCode();
	}

	/* ----------------------------------------------------------- 
	 * Serialization
	 * ----------------------------------------------------------- */	
	/**
	 * @param in The input.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		// Reads this class's data as well, not only the superclass's.
		readExternal(in, false);
	}
	
	protected void readExternal(SerializationInput in, boolean readSuperOnly) throws IOException, ClassNotFoundException {
		
		// When readSuperOnly is true, no version byte or assertion data is read; only the
		// superclass reads from the stream.
		if (readSuperOnly) {
			super.readExternal(in);
			return;
		}
		
		int version = in.readByteVersion();
		// Only version 1 is accepted, and the check runs before any superclass data is consumed.
		if ((version > 1) || (version < 1))
			throw new UnsupportedVersion(version);
		
		// The read order mirrors writeExternal: version byte, superclass data, assertion count,
		// assertions, then message.
		super.readExternal(in);
		
		switch (version)
		{
		case 1:
			// Assertions
			int size = in.readInt("assertionsSize");
			for (int i = 0; i < size; i++) 
			{
				Assertion assertion = Assertion.readFrom(in, this);
				// Each assertion read is appended through addAssertion in stream order.
				addAssertion(assertion);
		    }

			// Message container
			_message = AbstractExpectedMessage.readFrom(in, this);
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	/**
	 * @param out The output.
	 * @throws IOException 
	 */
	@Override
	protected void writeExternal(SerializationOutput out) throws IOException {
	
		// The version is written before the superclass data so that readExternal can reject an
		// unknown version first.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		
		// Assertions
		out.writeInt(_assertions.size(), "assertionsSize");
		Iterator<Assertion> it = _assertions.iterator();
		while (it.hasNext()) 
		{
			Assertion assertion = it.next();
			assertion.writeOn(out);
		}
		
		// Message
		_message.writeOn(out);
	}
}
