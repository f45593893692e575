/*
 * Builds a DOM subtree that reports verified, unverified and total run and failure figures for
 * each test of a simulation output. buildStatReportNode is the entry point: it fills the shared
 * reports field with report pairs and then lays them out either as a tree that mirrors the output
 * tree or as a flat list. The other methods read that field, so they must only run after
 * buildStatReportNode has filled it. Each test element gets its detail children from
 * buildUnverifiedTestReportNode.
 */
package webtool.loadtest.sim.report;

import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.view.treetable.OutputTreeTableNode;
import com.ellelia.simulator.output.view.treetable.OutputTreeTableNodeBuilder;
import com.ellelia.simulator.stats.ConfidenceLevel;
import com.ellelia.util.SortableVector;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import webtool.report.loadtest.ReportPair;

public class XMLStatisticsUnverifiedReport implements XMLReportConstants {
	
	
	protected Document doc;
	protected SimulationOutput output;
	/**
	 * Report pairs from the most recent buildStatReportNode call; null until that method has run.
	 */
	protected SortableVector<ReportPair> reports;
	
	public XMLStatisticsUnverifiedReport( Document doc, SimulationOutput output  ) {
		this.doc = doc;
		this.output = output;
	}
	
	
	
	/**
	 * Layout 0 gives a hierarchical tree and 1 gives a flat list; any other value returns the bare
	 * StatisticalReport element with no layout attribute and no children.
	 */
	protected Element buildStatReportNode( int layout  ) {
		ProfileOutput po = output.merge(output.getInstanceIDs(),output.getProfileIDs());
		Map outputMap = XMLStatisticsReportUtil.getOutputMap(output,po);
		Element unverifiedReportNode = doc.createElement("StatisticalReport");
		unverifiedReportNode.setAttribute("mode","unverified");
		UnverifiedReportHelper helper = new UnverifiedReportHelper(output);
		// The pairs are built at the 95 percent level, but both layout paths later reset each pair
		// to the default level before writing it.
		reports = helper.getReportPairs(ConfidenceLevel.get95PercentLevel());
		switch ( layout ) {
		case 0:
			unverifiedReportNode.setAttribute("layout","hierarchical");
			OutputTreeTableNodeBuilder nodeBuilder = new OutputTreeTableNodeBuilder(output);
			OutputTreeTableNode rootNode = nodeBuilder.getRootNode();
			// Ids are dash-joined child positions under this root: its children are "1-1", "1-2",
			// and the second child's first child is "1-2-1".
			String NL_ROOT_NODE_ID = "1";
			
			addTreeOutputNodes( rootNode,outputMap,unverifiedReportNode,NL_ROOT_NODE_ID);	

			break;
		case 1:
			unverifiedReportNode.setAttribute("layout","flat");
			addOutputNodes(unverifiedReportNode, outputMap);
			break;
		}
		
		return unverifiedReportNode;
	}
	
	
	
	/**
	 * Writes one TestReport element per report pair, in the order of reports. These elements carry
	 * no id attribute, unlike the ones in the hierarchical layout.
	 */
	protected void addOutputNodes( Element statReportNode, Map outputMap ) {
		ConfidenceLevel confidenceLevel = ConfidenceLevel.getDefaultLevel();
		for ( Iterator iterator = reports.iterator(); iterator.hasNext(); ) {
			ReportPair p = (ReportPair) iterator.next();
			p.setConfidenceLevel(confidenceLevel);
			Element testReport = doc.createElement("TestReport");
			testReport.setAttribute("test-name",p.getName());
			buildUnverifiedTestReportNode(p, testReport);
			statReportNode.appendChild(testReport);
		}
	}
	
	
	
	/**
	 * Recursively mirrors the output tree under statReportNode. Every tree node gets a TestReport
	 * element, but only nodes whose output path matches a report pair get detail children. Each
	 * child's element is appended under its parent's element, so the XML nesting follows the tree.
	 */
	protected void addTreeOutputNodes( OutputTreeTableNode rootNode, Map outputMap, Element statReportNode, String nodeId ) {
		Element newNode = buildTestReportNode(rootNode, nodeId);
		ReportPair rp = getReportPair(rootNode); 
		if ( rp != null ) {
			rp.setConfidenceLevel(ConfidenceLevel.getDefaultLevel());
            buildUnverifiedTestReportNode(rp, newNode);
		}
		statReportNode.appendChild(newNode);
		int count = 1;
		for ( OutputTreeTableNode node : (Vector<OutputTreeTableNode>) (Vector) rootNode.getChildNodes() ) {
			String curNodeId = nodeId == null ? String.valueOf(count) : nodeId + "-" + count++;
			addTreeOutputNodes(node, outputMap, newNode, curNodeId);
		}
	}
	
	
	
	/**
	 * Finds the pair by a linear search for an equal path, and the first match wins. It returns
	 * null when the node has no output, the output has no path, or no pair matches.
	 */
	protected ReportPair getReportPair( OutputTreeTableNode node ) {
		ReportPair rp = null;
		CommonTestOutput out = node.getOutput();
		if ( out != null && out.getPath() != null ) {
			Path path = out.getPath();
			for ( ReportPair curRp : reports ) {
				if ( curRp.getPath().equals(path) ) {
					rp = curRp;
					break;
				}
			}
		}
		return rp;
	}
	
	
	
	protected Element buildTestReportNode( OutputTreeTableNode node, String curNodeId ) {
		Element testReport = doc.createElement("TestReport");
		testReport.setAttribute("id", curNodeId);
		testReport.setAttribute("test-name",node.getName());
		return testReport;
	}
	
	
	/**
	 * Appends three children: VerifiedMode with exact counts, and UnverifiedMode and Total with a
	 * failure interval. When a pair returns no interval, both failure-interval and
	 * confidence-level are written as "unavailable" instead of a number.
	 */
	protected void buildUnverifiedTestReportNode( ReportPair p, Element testReport ) {
		Element verifiedMode = doc.createElement("VerifiedMode");
		verifiedMode.setAttribute("run-count",String.valueOf(p.getVerifiedRunCount()));
		verifiedMode.setAttribute("failure-count",String.valueOf(p.getVerifiedFailureCount()));
		testReport.appendChild(verifiedMode);
		Element unverifiedMode = doc.createElement("UnverifiedMode");
		unverifiedMode.setAttribute("run-count",p.getUnverifiedRunCountString());
		long interval[] = p.getUnverifiedFailureInterval();
		if ( interval != null ) {
			unverifiedMode.setAttribute("failure-interval",p.getUnverifiedFailureIntervalString());
			unverifiedMode.setAttribute("confidence-level",String.valueOf(p.getConfidence().getPercent()));
		} else {
			unverifiedMode.setAttribute("failure-interval","unavailable");
			unverifiedMode.setAttribute("confidence-level","unavailable");
		}
		testReport.appendChild(unverifiedMode);
		Element totalMode = doc.createElement("Total");
		totalMode.setAttribute("run-count",String.valueOf(p.getTotalRunCount()));
		interval = p.getTotalFailureInterval();
		if ( interval != null ) {
			totalMode.setAttribute("failure-interval",p.getTotalFailureIntervalString());
			totalMode.setAttribute("confidence-level",String.valueOf(p.getConfidence().getPercent()));
		} else {
			totalMode.setAttribute("failure-interval","unavailable");
			totalMode.setAttribute("confidence-level","unavailable");
		}
		testReport.appendChild(totalMode);
	}
}
