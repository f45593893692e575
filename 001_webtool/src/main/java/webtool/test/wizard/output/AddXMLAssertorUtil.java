/*
 * Finds the first XMLAssertionTool in a tool's output tree, or returns null if there is none. The
 * search is depth-first: it goes from a provider of providers to each provider, then to each
 * provider's outputs, and for any plain tool it compares the descriptor's class name with the
 * assertion tool's class name.
 */
package webtool.test.wizard.output;

import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;

import java.util.Iterator;

import webtool.xml.assertion.XMLAssertionTool;

public class AddXMLAssertorUtil {

  private static final String NL_XML_ASSERTION_TOOL_CLASS = "webtool.xml.assertion.XMLAssertionTool";

  /**
   * The order of the checks matters. An object that is an OutputProvider is matched only through
   * its outputs and never by its own descriptor. Only an object that is a Tool and not a provider
   * is compared by name.
   */
  public static XMLAssertionTool getXMLAssertionTool(Object tool) {
    XMLAssertionTool ret = null;

    if (tool instanceof OutputProviderProvider) {
      OutputProviderProvider opp = (OutputProviderProvider)tool;

      for (Iterator it = opp.getOutputProviders(); it.hasNext(); ) {
        ret = getXMLAssertionTool2((OutputProvider)it.next());

        if (ret != null) {
          break;
        }
      }
    }
    else if (tool instanceof OutputProvider) {
      ret = getXMLAssertionTool2((OutputProvider)tool);
    }
    else if (tool instanceof Tool) {
      Tool thisTool = (Tool)tool;
      ToolDescriptor td = thisTool.getDescriptor();
      Class describedClass = td.getDescribedClass();

      if (NL_XML_ASSERTION_TOOL_CLASS.equals(describedClass.getName())) {
        ret = (XMLAssertionTool)tool;
      }
    }

    return ret;
  }

  /**
   * Stops at the first output whose subtree yields a tool, so earlier outputs come first.
   */
  private static XMLAssertionTool getXMLAssertionTool2(OutputProvider op) {
    XMLAssertionTool ret = null;

	// search each output recursively and stop at the first match
	for (Iterator it = op.getOutputs(); it.hasNext();) {
		Object obj = it.next();
		ret = getXMLAssertionTool(obj);
		if (ret != null) {
			break;
		}
	}

	return ret;
  }
}
