package webtool.loadtest.sim.qos.view;

import java.awt.Dimension;

import javax.swing.JComboBox;

import webtool.loadtest.sim.qos.OperatorConstants;

/**
 * A specialized JComboBox that contains the relational operators used in QOS.
 */
public class OperatorBox extends JComboBox implements OperatorConstants {

	public OperatorBox() {
		super();
		init();
	}

	/**
	 * The item order fixes the selection index of each operator.
	 */
	private void init() {
		addItem("<");
		addItem("<=");
		addItem("==");
		addItem("!=");
		addItem(">=");
		addItem(">");
	}

	/**
	 * Minimum equals preferred so layouts never shrink the box below its preferred size.
	 */
	public Dimension getMinimumSize() {
		return this.getPreferredSize();
	}
}
