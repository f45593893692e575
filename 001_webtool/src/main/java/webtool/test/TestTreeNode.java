package webtool.test;

import com.ellelia.gui.OutputMutableTreeNode;
import com.ellelia.gui.TreePanel;

import java.awt.Component;

/**
 * A node of a test suite's tree. Its user object is a test, a tool, an output provider or one
 * of the options that the tree shows.
 */
public class TestTreeNode extends OutputMutableTreeNode {

	public TestTreeNode(Object userObject, TreePanel panel, String identifier) {
		super(userObject, panel, identifier);
	}

	public TestTreeNode(Object userObject, TreePanel panel, Component control, String identifier) {
		super(userObject, panel, control, identifier);
	}
}
