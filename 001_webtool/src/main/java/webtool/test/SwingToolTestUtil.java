/*
 * Looks among a test node's children for a DiffTool whose output source name matches the
 * provider's name, and returns that child's control.
 */
package webtool.test;

import com.ellelia.gui.OutputMutableTreeNode;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.util.Util;

import java.util.Enumeration;

import webtool.diff.DiffTool;
import webtool.diff.DiffToolControl;

public class SwingToolTestUtil {
	static DiffToolControl findExistingDiffToolControl(TestTreeNode node, OutputProvider p)
	throws InterruptedException {
		String outputName = null;
		if (p instanceof NamedOutputProvider) {
			outputName = ((NamedOutputProvider)p).getOutputProviderName();
		}
		DiffToolControl ret = null;
		Enumeration nodes = node.children();
		while (nodes.hasMoreElements()) {
			OutputMutableTreeNode n = (OutputMutableTreeNode)nodes.nextElement();
			Object userObject = n.getUserObject();
			
			// A provider that is not a NamedOutputProvider leaves outputName null. Matching
			// children with a null control are skipped, so null comes back only when no match has
			// a control.
			if (userObject instanceof DiffTool && Util.equals(n.getOutputSourceName(), outputName)) {
				ret = (DiffToolControl)n.getControl();
				if (ret != null) {
					return ret;
				}
			}
		}
		return ret;
	}
}
