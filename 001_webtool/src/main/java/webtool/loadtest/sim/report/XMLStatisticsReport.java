/*
 * Builds a DOM element that summarises load-test statistics from a SimulationOutput, with one
 * test-report element per test and per-test attributes for name, ID, run and failure counts and
 * success rate. Entry is buildStatReportNode, which merges all instances and profiles into one
 * ProfileOutput, maps each output to its SingleOutput samples, and writes the tests as either a
 * flat list or a nested tree that follows the output tree. Each test element then gets child
 * elements with min/max/avg timing and size figures and a fixed set of run-time percentiles. The
 * doc and output fields are shared by every method: elements are created from doc but only
 * attached by the callers.
 */
package webtool.loadtest.sim.report;

import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.CommonTestOutputContainer;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SimRunnableOutputContainer;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.util.FormatUtil;
import com.ellelia.simulator.output.view.treetable.OutputTreeTableNode;
import com.ellelia.simulator.output.view.treetable.OutputTreeTableNodeBuilder;
import com.ellelia.simulator.stats.StatsUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLStatisticsReport implements XMLReportConstants {

	public static enum XMLStatisticsReportLayout { FLAT, HIERARCHICAL, BOTH }
	
	/**
	 * Owner document used to create every element; the returned elements must be inserted into
	 * this same document.
	 */
	protected Document doc;
	protected SimulationOutput output;
	
	public XMLStatisticsReport(final Document doc, final SimulationOutput output) {
		this.doc = doc;
		this.output = output;
	}
	
	/**
	 * Layout 1 writes a flat list and 0 writes a tree; any other value returns the element with
	 * only its mode attribute and no test children.
	 */
	protected Element buildStatReportNode(final int layout) {
		Element statReportNode = doc.createElement(NL_NODE_STATISTICAL_REPORT);
		statReportNode.setAttribute(NL_ATTR_MODE, NL_ATTR_VERIFIED);
		// Merging over every instance and profile ID gives one combined output set, so each test
		// appears once rather than once per instance.
		ProfileOutput po = output.merge(output.getInstanceIDs(), output.getProfileIDs());		
		Map outputMap = XMLStatisticsReportUtil.getOutputMap(output, po);
		CommonTestOutputContainer oc = new CommonTestOutputContainer(po.getOutputs());
		switch(layout) {
			case 1: 
				statReportNode.setAttribute(NL_ATTR_LAYOUT, NL_ATTR_LAYOUT_FLAT);
				// Container outputs are skipped in the flat list only when the helper reports no
				// runnable output paths.
				final boolean excludeContainers = !output.getSimulationOutputHelper().hasRunnableOutputPaths();
				addOutputNodes(oc, outputMap, statReportNode, excludeContainers);
				break;
			case 0:				
				statReportNode.setAttribute(NL_ATTR_LAYOUT, NL_ATTR_LAYOUT_HIERARCHICAL);
				// The tree root always gets ID "1", so its descendants get IDs such as "1-1" and
				// "1-2-3".
				final String NL_ROOT_NODE_ID = "1";
				OutputTreeTableNodeBuilder nodeBuilder = new OutputTreeTableNodeBuilder(output);
				OutputTreeTableNode rootNode = nodeBuilder.getRootNode();
				addTreeOutputNodes(rootNode, outputMap, statReportNode, NL_ROOT_NODE_ID);
				break;
		}
		return statReportNode;
	}

	/**
	 * Each written test gets a 1-based ID in iteration order. The count advances only for tests
	 * actually appended, so IDs stay consecutive when containers are skipped.
	 */
	protected void addOutputNodes(final CommonTestOutputContainer oc, Map outputMap, Element statReportNode, boolean excludeContainers) {
		Collection outs = oc.getOutputs(1);
		int count = 1;
		for (Iterator i = outs.iterator(); i.hasNext();) {
			SimRunnableOutput sro = (SimRunnableOutput)i.next();			
			// Null when the output has no entry in the map; setPercentileAttribute then writes
			// placeholders for every percentile.
			SingleOutput[] so = (SingleOutput[])outputMap.get(sro);
			if(excludeContainers && (sro instanceof SimRunnableOutputContainer)) {
				continue;
			}
			statReportNode.appendChild(buildTestReportNode(sro.getAttributes(), so, String.valueOf(count), 1));
			count++;
		}
	}	

	/**
	 * Recursive depth-first walk: each node's element is appended to its parent's element, so the
	 * XML nesting mirrors the tree.
	 */
	protected void addTreeOutputNodes(final OutputTreeTableNode rootNode, Map outputMap, Element statReportNode, String nodeId) {									
		final CommonTestOutput cto = rootNode.getOutput();
		SingleOutput[] so = null;
		Map<String, String> attribs = null;
		// A tree node with no output, such as a grouping node, gets a synthetic row holding only
		// its name and placeholder statistics, and keeps a null sample array.
		if (cto == null) {
			attribs = new HashMap<String, String>();
			attribs.put("Test Name", rootNode.getName());

			attribs.put("Min. Exe. Time (ms)", NL_NONE);
			attribs.put("Max. Exe. Time (ms)", NL_NONE);
			attribs.put("Avg. Exe. Time (ms)", NL_NONE);
			attribs.put("Run Count", NL_NONE);
			attribs.put("Failure Count", NL_NONE);
			attribs.put("Standard Deviation", NL_NONE);
			attribs.put("Std. Deviation (ms)", NL_NONE);
		}
		else {
			attribs = cto.getAttributes();								
			so = getOutputHits(cto, outputMap, output.getSimulationOutputHelper().hasRunnableOutputPaths());
		}
		final Element newNode = buildTestReportNode(attribs, so, nodeId, 0);
		statReportNode.appendChild(newNode);
		int count = 1;
		// The double cast turns the raw Vector of children into a typed one for the enhanced for
		// loop.
		for (OutputTreeTableNode node : (Vector<OutputTreeTableNode>)(Vector)rootNode.getChildNodes()) {
			// Child IDs extend the parent ID with a 1-based position: children of "1-2" become
			// "1-2-1", "1-2-2" and so on.
			String curNodeId = (nodeId == null) ? String.valueOf(count) : new StringBuilder(nodeId).append("-").append(count++).toString();
			addTreeOutputNodes(node, outputMap, newNode, curNodeId);
		}		
	}
	
	/**
	 * Linear search of the output map for the entry matching cto, by path when usePath is set and
	 * otherwise by ID. The first match wins, and both sides must be non-null to match. With no
	 * match it returns an empty array, which yields placeholder percentiles.
	 */
	private SingleOutput[] getOutputHits(final CommonTestOutput cto, final Map outputMap, final boolean usePath) {
		SingleOutput[] hits = new SingleOutput[0];
		for (Iterator i = outputMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry)i.next();
			CommonTestOutput key = (CommonTestOutput)entry.getKey();
			SingleOutput[] value = (SingleOutput[])entry.getValue();
			if (usePath) {
				if (key.getPath() != null && cto.getPath() != null && key.getPath().equals(cto.getPath())) {
					hits = value;
					break;
				}
			}
			else {
				if (key.getID() != null && cto.getID() != null && key.getID().equals(cto.getID())) {
					hits = value;
					break;
				}					
		
			}
		}
		return hits;
	}	
	
	/**
	 * Row keys are display column names. A missing name, index or suite becomes NL_UNDEFINED, and
	 * index and suite are written only for the flat layout (layoutType 1).
	 */
	protected Element buildTestReportNode(final Map row, final SingleOutput[] so, final String nodeId, final int layoutType) {
		Element testReportNode = doc.createElement(NL_NODE_TEST_REPORT);
		
		Object testName = row.get("Test Name");
		if(testName == null) {
			testName = NL_UNDEFINED;
		}
		Object testIndex = row.get("Test Index");
		if(testIndex == null) {
			testIndex = NL_UNDEFINED;
		}
		Object testSuite = row.get("Test Suite");
		if(testSuite == null) {
			testSuite = NL_UNDEFINED;
		}		
		
		testReportNode.setAttribute(NL_ATTR_TEST_NAME, testName.toString());
		if(layoutType == 1 /*in flat layout*/) {
			testReportNode.setAttribute(NL_ATTR_TEST_INDEX, testIndex.toString());
			testReportNode.setAttribute(NL_ATTR_TEST_SUITE_NAME, testSuite.toString());
		}				
		
		testReportNode.setAttribute(NL_ATTR_TEST_ID, nodeId);
		// All three count attributes are set together only after both counts parse. If either
		// parse fails, all three fall back to NL_NONE, so no partial set is written.
		int runCount = -1, failureCount = -1;
		try {		
			runCount = Integer.parseInt(row.get("Run Count").toString());
			failureCount = Integer.parseInt(row.get("Failure Count").toString());
			// Example: 200 runs with 3 failures gives 98, because 98.5 is truncated.
			final int successRatePercent = calcSuccessRate(runCount, failureCount);
			testReportNode.setAttribute(NL_ATTR_RUN_COUNT, String.valueOf(runCount));
			testReportNode.setAttribute(NL_ATTR_FAILURE_COUNT, String.valueOf(failureCount));
			testReportNode.setAttribute(NL_ATTR_SUCCESS_RATE, String.valueOf(successRatePercent));		
		}
		catch(NumberFormatException e) {			
			testReportNode.setAttribute(NL_ATTR_RUN_COUNT, NL_NONE);
			testReportNode.setAttribute(NL_ATTR_FAILURE_COUNT, NL_NONE);
			testReportNode.setAttribute(NL_ATTR_SUCCESS_RATE, NL_NONE);
		}
		
		addChildNodes(testReportNode, row, so);
		return testReportNode;
	}

	/**
	 * Children are appended in a fixed order. The run-time and percentile elements are always
	 * present, and every other element is left out when its row lacks any of min, max or avg.
	 */
	protected void addChildNodes(Element testReportNode, Map row, SingleOutput[] so) {
		
		Element runTimeNode = getRunTimeNode(row);
		if(runTimeNode != null)
			testReportNode.appendChild(runTimeNode);
		Element percentileNode = getRunTimePercentileNode(so);
        if (percentileNode != null)
        	testReportNode.appendChild(percentileNode);
		
        Element requestSizeNode = getRequestSizeNode(row);
        if(requestSizeNode != null)
        	testReportNode.appendChild(requestSizeNode);
        
        Element responseSizeNode = getResponseSizeNode(row);
        if(responseSizeNode != null)
        	testReportNode.appendChild(responseSizeNode);
        
        Element totalSizeNode = getTotalSizeNode(row);
        if(totalSizeNode != null)
        	testReportNode.appendChild(totalSizeNode);
        
        Element serverPingTimeNode = getServerPingTimeNode(row);
        if(serverPingTimeNode != null)
        	testReportNode.appendChild(serverPingTimeNode);
        
        Element requestSendTimeNode = getRequestSendTimeNode(row);
        if(requestSendTimeNode != null)
        	testReportNode.appendChild(requestSendTimeNode);
        
        Element responseSendTimeNode = getResponseReceiveTimeNode(row);
        if(responseSendTimeNode != null)
        	testReportNode.appendChild(responseSendTimeNode);

        Element serverTimeNode = getServerTimeNode(row);
        if(serverTimeNode != null)
        	testReportNode.appendChild(serverTimeNode);
	}
	
    /**
     * Unlike the other timing nodes, this one is never null. When any of the three values is
     * absent or formats to null, it carries NL_NONE placeholders.
     */
    protected Element getRunTimeNode(final Map row) {    	
    	final String min = FormatUtil.formatLongValue(row.get("Min. Exe. Time (ms)"), 1L, null);
    	final String max = FormatUtil.formatLongValue(row.get("Max. Exe. Time (ms)"), 1L, null);
    	final String avg = FormatUtil.formatLongValue(row.get("Avg. Exe. Time (ms)"), 1L, null);
    	final Element node = doc.createElement(NL_NODE_TOTAL_RUN_TIME);
    	if(min != null && max != null && avg != null) {
    		setMinMaxAvg(node, min, max, avg);	
    	}
    	else { // values missing: the node is still written, with placeholders
    		setMinMaxAvg(node, NL_NONE, NL_NONE, NL_NONE);
    	}
    	return node;
    }
    
	protected Element getRunTimePercentileNode(final SingleOutput[] so) {	     
		final Element totalRunTimeNode = doc.createElement(NL_NODE_TOTAL_RUN_TIME_PERCENTILE);		
		// Fixed percentile levels, written in this order as attributes p99 down to p10.
		int[] pctl = {99, 98, 95, 90, 85, 80, 70, 60, 50, 25, 10};
		for (int i = 0; i < pctl.length; i++) {
			setPercentileAttribute(totalRunTimeNode, so, pctl[i]);
		}
        return totalRunTimeNode;
	}
    
    /**
     * The server, send, receive and ping time builders share one pattern: each value is formatted,
     * and the element is created only if all three format to non-null.
     */
    protected Element getServerTimeNode(final Map row) {
    	final String min = FormatUtil.formatLongValue(row.get("Min. Server Time (ms)"), 1L, null);
    	final String max = FormatUtil.formatLongValue(row.get("Max. Server Time (ms)"), 1L, null);
    	final String avg = FormatUtil.formatLongValue(row.get("Avg. Server Time (ms)"), 1L, null);
    	Element node = null;
    	if(min != null && max != null && avg != null) {
    		node = doc.createElement(NL_NODE_SERVER_TIME);
    		setMinMaxAvg(node, min, max, avg);
    	}
    	return node;    	
    }
    
    protected Element getRequestSendTimeNode(final Map row) {
    	final String min = FormatUtil.formatLongValue(row.get("Min. Send Time (ms)"), 1L, null);
    	final String max = FormatUtil.formatLongValue(row.get("Max. Send Time (ms)"), 1L, null);
    	final String avg = FormatUtil.formatLongValue(row.get("Avg. Send Time (ms)"), 1L, null);
    	Element node = null;
    	if(min != null && max != null && avg != null) {
    		node = doc.createElement(NL_NODE_REQUEST_SEND_TIME);
    		setMinMaxAvg(node, min, max, avg);
    	}
    	return node;
    }
    
    protected Element getResponseReceiveTimeNode(final Map row) {
    	final String min = FormatUtil.formatLongValue(row.get("Min. Receive Time (ms)"), 1L, null);
    	final String max = FormatUtil.formatLongValue(row.get("Max. Receive Time (ms)"), 1L, null);
    	final String avg = FormatUtil.formatLongValue(row.get("Avg. Receive Time (ms)"), 1L, null);
    	Element node = null;
    	if(min != null && max != null && avg != null) {    	
    		node = doc.createElement(NL_NODE_RESPONSE_RECEIVE_TIME);
    		setMinMaxAvg(node, min, max, avg);
    	}
    	return node;    	
    }
    
    /**
     * The size builders write the raw toString of each value without FormatUtil, and omit the
     * element when any of min, max or avg is missing.
     */
    protected Element getRequestSizeNode(final Map row) {
    	final Object min = row.get("Min. Request Size (bytes)");
    	final Object max = row.get("Max. Request Size (bytes)");
    	final Object avg = row.get("Avg. Request Size (bytes)");
    	Element node = null;
    	if(min != null && max != null && avg != null) { 
    		node = doc.createElement(NL_NODE_REQUEST_SIZE);
    		setMinMaxAvg(node, min.toString(), max.toString(), avg.toString());
    	}    	
    	return node;    	
    }
    
    protected Element getResponseSizeNode(final Map row) {
    	final Object min = row.get("Min. Response Size (bytes)");
    	final Object max = row.get("Max. Response Size (bytes)");
    	final Object avg = row.get("Avg. Response Size (bytes)");
    	Element node = null;
    	if(min != null && max != null && avg != null) {
    		node = doc.createElement(NL_NODE_RESPONSE_SIZE);
    		setMinMaxAvg(node, min.toString(), max.toString(), avg.toString());
    	}    	
    	return node;     	
    }
    
    protected Element getTotalSizeNode(final Map row) {
    	final Object min = row.get("Min. Total Size (bytes)");
    	final Object max = row.get("Max. Total Size (bytes)");
    	final Object avg = row.get("Avg. Total Size (bytes)");    	
    	Element node = null;
    	if(min != null && max != null && avg != null) {
    		node = doc.createElement(NL_NODE_TOTAL_SIZE);
    		setMinMaxAvg(node, min.toString(), max.toString(), avg.toString());
    	}    	
    	return node;     	
    }
    
    protected Element getServerPingTimeNode(final Map row) {
    	final String min = FormatUtil.formatLongValue(row.get("Min. Ping Time (ms)"), 1L, null);
    	final String max = FormatUtil.formatLongValue(row.get("Max. Ping Time (ms)"), 1L, null);
    	final String avg = FormatUtil.formatLongValue(row.get("Avg. Ping Time (ms)"), 1L, null);
    	Element node = null;
    	if(min != null && max != null && avg != null) {    	
    		node = doc.createElement(NL_NODE_SERVER_PING_TIME);
    		setMinMaxAvg(node, min, max, avg);
    	}
    	return node;    	
    }
    
    /**
     * Attribute name is "p" plus the level, for example "p95". The level is passed to StatsUtil as
     * a fraction, 95 becoming 0.95.
     */
    private void setPercentileAttribute(final Element node, final SingleOutput[] so, final int pct) {
   		final String NL_P = "p";   		
   		if (so != null && so.length > 0) {
   			final double p = StatsUtil.getPercentile(pct/100.0, so);
   			// The percentile is rounded up to a whole number before formatting, for example 123.2
   			// becomes "124".
   			String intPercentile = Integer.toString(new Double(Math.ceil(p)).intValue());
   			node.setAttribute(new StringBuilder(NL_P).append(Integer.toString(pct)).toString(), FormatUtil.formatLongValue(intPercentile, 1L, null));
   		} 
   		else {
   			node.setAttribute(new StringBuilder(NL_P).append(Integer.toString(pct)).toString(), NL_NONE);
   		}
    }
    
    /**
     * Writes the three shared min/max/avg attribute names used by every statistic element.
     */
    protected void setMinMaxAvg(final Element node, final String min, final String max, final String avg) {
		node.setAttribute(NL_MIN, min);
		node.setAttribute(NL_MAX, max);
		node.setAttribute(NL_AVG, avg);
    }	
	
	/**
	 * Float division, truncated toward zero. With zero runs and zero failures, 0/0 is NaN and the
	 * int cast gives 0.
	 */
	public int calcSuccessRate(final int runCount, final int failureCount) {
		float percent = ((float)(runCount - failureCount)/(float)runCount)*100;
		return (int)percent;
	}
	
}
