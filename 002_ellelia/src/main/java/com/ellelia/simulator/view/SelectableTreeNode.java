package com.ellelia.simulator.view;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This is the abstract helper class used to identify nodes with
 * selection capabilities. This abstract class derives from
 * DefaultMutableTreeNode and gives the node an associated label.
 * Derived classes implement isSelected() to report whether the
 * node is selected.
 */
public abstract class SelectableTreeNode extends DefaultMutableTreeNode {
	protected JLabel label;

	public SelectableTreeNode(Object o) {
		super(o);
		// The text is taken from o.toString() once, so o must be non-null. Later changes to the
		// user object do not update the label.
		label = new JLabel(o.toString()) {
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				// This doubles the preferred width, e.g. 60 to 120 pixels, leaving room beyond the
				// text.
				d.width *= 2;
				return d;
			}
		};

	}

	public JLabel getLabel() {
		return label;
	}

	public abstract boolean isSelected();
}
