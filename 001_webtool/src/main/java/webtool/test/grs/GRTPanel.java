package webtool.test.grs;

/**
 * The panel that shows a tree of tests with their requirement (PR) settings, and is told when
 * the tree's selection or the settings change.
 */
public interface GRTPanel {

	/**
	 * Shows the settings of the node now selected.
	 */
	public void update();

	/**
	 * Clears the requirement settings of the selected tests.
	 */
	public void resetPRSettings();

	/**
	 * Takes a requirement just added (or changed) in the settings of the selected test.
	 *
	 * @param requirement the requirement property added or changed
	 */
	public void updateAddition(Object requirement);
}
