/*
 * Fills an expected XML message with initial content drawn from the tools around a branch.
 * setContents looks up a schema-aware tool for the branch and picks that tool's configured request
 * or response value or its latest recorded traffic, depending on the parent branch and on whether
 * the tool is a client. Without such a tool it falls back to a traffic generator's recorded
 * traffic. The returned flag is true only on the path through setExpectedResponse when the content
 * came from the configured value. The getLastInvocation overloads go from a tool to its first test
 * run, then that run's first control key's sequence, then the first invocation key's invocation.
 */
package webtool.xml;

import com.ellelia.data.ControlKey;
import com.ellelia.net.traffic.IInvocation;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.StringUtil;

import java.util.List;
import java.util.Vector;

import webtool.tool.SchemaAwareTool;
import webtool.tool.TrafficAwareTool;
import webtool.traffic.Invocation;
import webtool.traffic.InvocationKey;
import webtool.traffic.Message;
import webtool.traffic.Sequence;
import webtool.traffic.TestRun;
import webtool.traffic.TrafficGenerator;
import webtool.traffic.TrafficGeneratorTool;

public class ExpectedXMLUtil {
	public static boolean attemptSetContents(Message msg, Branch branch) {
		boolean ret = false;
		// A message that already has content is left untouched, and false is returned.
		if(!msg.hasContent()) {
			ret = setContents(msg, branch);
		}
		return ret;
	}
	public static boolean setContents(Message msg, Branch branch) {
		boolean ret = false;
		String initContents;		
		// Null when no schema-aware tool is found for the branch, which sends the lookup to
		// recorded traffic instead.
		SchemaAwareTool messagingTool = (SchemaAwareTool)BranchUtil.getBranch(branch, SchemaAwareTool.class);
		if(messagingTool != null) {
			Branch parent = branch.getParentBranch();			
			/* If the parent is a NamedXMLToolOutputProvider, determine whether we
			 * should get the request or response from the messagingTool.
			*/
			if(parent instanceof NamedXMLToolOutputProvider) {
				// The configured value is used directly here without checking traffic, and the
				// flag stays false.
				if(messagingTool.isClient())
					initContents = messagingTool.getRequestValue();
				else
					initContents = messagingTool.getResponseValue();
			}
			/* If the parent is a messaging Tool, determine whether we
			 * should get the request or response from the messagingTool.
			*/
			else if(parent instanceof SchemaAwareTool || branch instanceof SchemaAwareTool) {
				StringBuilder sb = new StringBuilder();
				// Also reached when the branch itself is the schema-aware tool; a non-empty
				// configured value makes the result true.
				ret = setExpectedResponse(sb, messagingTool);
				initContents = sb.toString();
			}
			else
				initContents = "";
		}
		else {
			initContents = attemptGetContentsViaTraffic(branch);
		}
		// The content is overwritten even when no source supplied anything.
		msg.setContent(initContents);
		return ret;
	}

	public static boolean setExpectedRequest(StringBuilder sb,
			SchemaAwareTool messagingTool) {
		boolean ret = false;
		String initContents = null;
		// Only traffic generator tools have recorded traffic; any other tool goes straight to its
		// configured value.
		Invocation lastTraffic = (messagingTool instanceof TrafficGeneratorTool)?
				getLastInvocation((TrafficGeneratorTool)messagingTool) : null;
		//get Request
		if(lastTraffic != null && lastTraffic.getRequest() != null &&
				lastTraffic.getRequest().hasContent()) {
			initContents = lastTraffic.getRequest().getStringContent(); 
		}
		else {
			initContents = messagingTool.getRequestValue();
			// true marks content taken from the tool's configured value rather than from traffic.
			if(StringUtil.hasContent(initContents))
				ret = true;
		}
		if(initContents != null) {
			sb.append(initContents);
		}
		return ret;
	}

	public static boolean setExpectedResponse(StringBuilder sb,
			SchemaAwareTool messagingTool) {
		boolean ret = false;
		String initContents = null;
		Invocation lastTraffic = (messagingTool instanceof TrafficGeneratorTool)?
				getLastInvocation((TrafficGeneratorTool)messagingTool) : null;
		// A client uses the response side and any other tool uses the request side. Example: a
		// non-client tool with no traffic and request value "<a/>" appends "<a/>" and returns
		// true.
		if(messagingTool.isClient()) {
			//get Response
			if(lastTraffic != null && lastTraffic.getResponse() != null &&
					lastTraffic.getResponse().hasContent()) {
				initContents = lastTraffic.getResponse().getStringContent(); 
			}
			else {
				initContents = messagingTool.getResponseValue();
				if(StringUtil.hasContent(initContents))
					ret = true;
			}
		}
		else {
			//get Request
			if(lastTraffic != null && lastTraffic.getRequest() != null &&
					lastTraffic.getRequest().hasContent()) {
				initContents = lastTraffic.getRequest().getStringContent(); 
			}
			else {
				initContents = messagingTool.getRequestValue();
				if(StringUtil.hasContent(initContents))
					ret = true;
			}
		}
		if(initContents != null) {
			sb.append(initContents);
		}
		return ret;
	}

	public static void setExpectedHeaders(StringBuilder sb,
			SchemaAwareTool messagingTool) {
		String initHeaders = null;
		Invocation lastTraffic = (messagingTool instanceof TrafficGeneratorTool)?
				getLastInvocation((TrafficGeneratorTool)messagingTool) : null;
			// Picks the same side as setExpectedResponse but for headers. Traffic is used when
			// that side's message has content; otherwise the configured header value is used if
			// the tool is traffic-aware. If neither applies, nothing is appended.
			if(messagingTool.isClient()) {
				//get Response
				if(lastTraffic != null && lastTraffic.getResponse() != null &&
						lastTraffic.getResponse().hasContent()) {
					initHeaders = lastTraffic.getResponse().getHeader(); 
				}
				else if(messagingTool instanceof TrafficAwareTool) {
					initHeaders = ((TrafficAwareTool)messagingTool).getResponseHeaderValue();
				}
			}
			else {
				//get Request
				if(lastTraffic != null && lastTraffic.getRequest() != null &&
						lastTraffic.getRequest().hasContent()) {
					initHeaders = lastTraffic.getRequest().getHeader(); 
				}
				else if(messagingTool instanceof TrafficAwareTool) {
					initHeaders = ((TrafficAwareTool)messagingTool).getRequestHeaderValue();
				}
			}
		if(initHeaders != null) {
				sb.append(initHeaders);
		}
	}
	private static String attemptGetContentsViaTraffic(Branch branch) {
		String initContents = "";
		TrafficGeneratorTool trafficGenerator = (TrafficGeneratorTool)BranchUtil.getBranch(branch, TrafficGeneratorTool.class);
		if(trafficGenerator != null) {
			Invocation lastTraffic = getLastInvocation(trafficGenerator);
			if(lastTraffic != null) {
				Branch parent = branch.getParentBranch();
				// Under a named output provider, a client prefers the request and falls back to
				// the response, while any other tool takes only the response. Elsewhere this is
				// reversed: a client prefers the response and falls back to the request, and any
				// other tool takes only the request.
				if(parent instanceof NamedXMLToolOutputProvider) {
					if(trafficGenerator.isClient() && lastTraffic.getRequest() != null && lastTraffic.getRequest().hasContent()) {
						initContents = lastTraffic.getRequest().getStringContent();
					}
					else if(lastTraffic.getResponse() != null && lastTraffic.getResponse().hasContent()) {
						initContents = lastTraffic.getResponse().getStringContent();
					}
				}
				else if(trafficGenerator.isClient() && lastTraffic.getResponse() != null && lastTraffic.getResponse().hasContent())
					initContents = lastTraffic.getResponse().getStringContent();
				else if(lastTraffic.getRequest() != null && lastTraffic.getRequest().hasContent())
					initContents = lastTraffic.getRequest().getStringContent();
			}
		}
		// Still the empty string when no generator, invocation or non-empty message was found.
		return initContents;
	}
	public static IInvocation getMostRecentInvocation(TrafficGenerator generator) {
		IInvocation ret = null;
		List<IInvocation> invocations = generator.getInvocations();
		if(invocations != null && invocations.size() > 0) {
			// Takes the element at index 0; null when the list is null or empty.
			ret = invocations.get(0);
		}
		return ret;
	}
	public static Invocation getLastInvocation(TrafficGeneratorTool tool) {
		Vector<TestRun> testRuns = tool.getTrafficTestRuns();
		if(testRuns != null && testRuns.size() > 0){
			// Follows the first element of the test run vector.
			return getLastInvocation(testRuns.firstElement());
		}
		return null;
	}
	private static Invocation getLastInvocation(TestRun lastTestRun) {
		ControlKey[] keys = lastTestRun.getControlKeys();
		if(keys != null && keys.length > 0){
			// Only the first control key is followed; if it is null the result is null even when
			// later keys exist.
			ControlKey key = keys[0];
			if(key != null) {
				return getLastInvocation(lastTestRun.getSequence(key));
			}
		}
		return null;
	}
	private static Invocation getLastInvocation(Sequence sequence) {
		InvocationKey[] keys = sequence.getInvocationKeys();
		if(keys != null && keys.length > 0) {
			// Likewise only the first invocation key is used.
			InvocationKey key = keys[0];
			if(key != null) {
				return sequence.getInvocation(key);
			}
		}
		return null;
	}
}
