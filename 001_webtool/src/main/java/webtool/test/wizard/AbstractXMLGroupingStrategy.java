package webtool.test.wizard;

import com.ellelia.net.traffic.IInvocation;
import com.ellelia.xml.convert.XmlConversionStrategy;

import java.util.ArrayList;
import java.util.List;

import webtool.diff.AbstractMessageExtractor;
import webtool.diff.XMLGroupMaker;

public abstract class AbstractXMLGroupingStrategy implements IMessageGroupingStrategy {

	/**
	 * Set through setRequestMessageFormat and setResponseMessageFormat. This class only stores
	 * them for subclasses.
	 */
	protected XmlConversionStrategy requestStrategy;
	protected XmlConversionStrategy responseStrategy;
	
	private boolean createResponders;
	
	private List<XMLGroupMaker<IInvocation>.Group> groups;
	
	
	/**
	 * Must run before getSimilarGroups or getEqualGroups, which read the groups stored here. Each
	 * call replaces the previous grouping.
	 */
	public void groupInvocations(List<IInvocation> invocations, boolean contiguousOnly){
		XMLGroupMaker<IInvocation> maker = new XMLGroupMaker<IInvocation>(
		        getMessageExtractor(), contiguousOnly, useOperationOrTypeNames());
		groups = maker.group(invocations);
	}
	
	
	/**
	 * Returns the groups not flagged isEquals. getEqualGroups returns the rest, so between them
	 * every group appears exactly once.
	 */
	public List<List<IInvocation>> getSimilarGroups() {
		List<List<IInvocation>> result = new ArrayList<List<IInvocation>>();
		for (XMLGroupMaker<IInvocation>.Group group : groups) {
		    if (group.isEquals()) {
		        continue;
		    }
			result.add(group.getMessages());
		}
		return result;
	}
	
	
	public List<List<IInvocation>> getEqualGroups() {
		List<List<IInvocation>> result = new ArrayList<List<IInvocation>>();
		for (XMLGroupMaker<IInvocation>.Group group : groups) {
		    if ( ! group.isEquals() ) {
		        continue;
		    }
			result.add(group.getMessages());
		}
		return result;
	}
	
	
	protected abstract AbstractMessageExtractor getMessageExtractor();

	
	public void setRequestMessageFormat(XmlConversionStrategy requestStrategy) {
		this.requestStrategy = requestStrategy;
	}

	
	public void setResponseMessageFormat(XmlConversionStrategy responseStrategy) {
	    this.responseStrategy = responseStrategy;
	}
	
	
	/**
	 * Determines whether or not the operation name or type name should be
	 * used when grouping requests. If two different operations accept the same
	 * parameters, they might be redundant.
	 * <p>
	 * This method should return <i>false</i> when two equivalent requests 
	 * to disparate services should be grouped together (such as when generating
	 * a stub). It should return <i>true</i> when generating a test suite.
	 * <p>
	 * The default behavior is to return <i>false</i>; if two (or more) requests 
	 * for given parameters are idempotent at a given service location (and are
	 * therefore equals), they should be considered redundant. However, 
	 * requests for given parameters at different service locations may be
	 * significantly different.
	 *
	 * @return <b>true</b> if the operation name or type should be used,
	 *         <b>false</b> otherwise.
	 */
	public boolean useOperationOrTypeNames() {
		return false;
	}
	
	
	public boolean getCreateResponders() {
		return createResponders;
	}

	
	/**
	 * Only stored here; this class never reads it except through getCreateResponders.
	 */
	public void setCreateResponders(boolean createResponders) {
		this.createResponders = createResponders;
	}
	
}
