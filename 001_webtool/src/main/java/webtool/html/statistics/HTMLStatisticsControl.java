/*
 * Settings panel for HTMLStatistics that adds an ignore-case check box below the inherited
 * subpanels. The box starts from the tool's flag, apply writes it back, and it follows the panel's
 * enabled state.
 */
package webtool.html.statistics;

import com.ellelia.gui.HelpfulToolControl;

import javax.swing.JCheckBox;

import webtool.app.WebtoolConstants;

public class HTMLStatisticsControl extends HelpfulToolControl {
	private static final String STR_IGNORE_CASE = WebtoolConstants.get("ignore.case2");

	JCheckBox ignoreCase;

	public HTMLStatisticsControl(HTMLStatistics aTool) {
		super(aTool, "htmlstat.htm");
	}

	protected void addSubpanels() {
		super.addSubpanels();
		HTMLStatistics stats = (HTMLStatistics)getTool();
		ignoreCase = new JCheckBox(STR_IGNORE_CASE, stats.ignoreCase);
		ignoreCase.setMnemonic('i');
		// Uses the inherited layout constraints and moves down one row, so the box sits under the
		// inherited subpanels.
		c.gridy++;
		bag.setConstraints(ignoreCase, c);
		add(ignoreCase);
	}

	public void apply() {
		super.apply();
		HTMLStatistics stats = (HTMLStatistics)getTool();
		// Runs after super.apply, so the inherited settings are applied first.
		stats.ignoreCase = ignoreCase.isSelected();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		ignoreCase.setEnabled(enabled);
	}
}
