/*
 * Builds a GUI configuration for a test tree node from the node's perspective node, using that
 * node's text as the title and its control as the component. A Swing control is used as is, or
 * wrapped in a LockableScroll when it asks to be embedded in a scroll pane. Any other non-null
 * control is logged and leaves the component null.
 */
package webtool.test;

import com.ellelia.gui.LockableScroll;
import com.ellelia.gui.ToolControl;
import com.ellelia.gui.ToolControlProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.awt.Component;

import javax.swing.JComponent;

import webtool.gui.Configuration;

public class TestTreeNodeConfiguration extends Configuration {

	public TestTreeNodeConfiguration(TestTreeNode node, Test test) {
		super(TestTreeUtil.getPerspectiveNode(node).toString(),
		      getJComponent(TestTreeUtil.getPerspectiveNode(node)), test);
	}

	private static JComponent getJComponent(TestTreeNode node) {
		Component component = null;
		Component c = node.getControl();

		if (c instanceof JComponent) {
			if (shouldEmbed(c)) {
				// the control asks to be embedded in a scroll pane
				component = new LockableScroll(c);
			} else {
				component = (JComponent) c;
			}
		} else if (c != null) {
			AppLogger.firewall(Util.debugString(c));
		}

		return (JComponent) component;
	}

	/**
	 * Check if the control should be embedded.
	 */
	private static boolean shouldEmbed(Component c) {
		// A ToolControl is asked directly, and a ToolControlProvider is asked through its control.
		// A provider that returns no control, or any other component, gives false.
		boolean ret = false;
		if (c instanceof ToolControl) {
			ret = ((ToolControl) c).embedInScrollPane();
		} else if (c instanceof ToolControlProvider) {
			ToolControl tc = ((ToolControlProvider) c).getToolControl();
			ret = tc != null && tc.embedInScrollPane();
		}

		return ret;
	}
}
