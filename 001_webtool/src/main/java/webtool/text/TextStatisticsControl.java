package webtool.text;

import com.ellelia.gui.ToolControl;

import javax.swing.JCheckBox;

import webtool.app.WebtoolConstants;

/**
 * This control displays the options supported for calculating
 * statistics on text documents.
 */
public class TextStatisticsControl extends ToolControl
{
	private static final String STR_TABLE_VIEW =
		WebtoolConstants.get("table.view");
	private static final String STR_COLLECT_MOST_FREQUENT =
		WebtoolConstants.get("collect.most.frequent.words");

	/**
	 * Option check boxes
	 */
	JCheckBox
		tableMode,
		collectWords;

	/**
	 * Constructs the control.
	 */
	public TextStatisticsControl(TextStatistics aTool)
	{
		super(aTool);
	}

	/**
	 * Adds the subpanels to this control. Overridden to add the check boxes.
	 */
	protected void addSubpanels()
	{
		super.addSubpanels();

		TextStatistics stats = (TextStatistics)getTool(); // checked elsewhere

		// Check boxes start from the tool's current settings; the tool itself changes only when
		// apply runs.
		tableMode = new JCheckBox(STR_TABLE_VIEW, stats.tableMode);
		tableMode.setMnemonic('t');
		// Each check box goes on its own row below the superclass panels.
		++c.gridy;
		bag.setConstraints(tableMode, c);
		add(tableMode);

		collectWords=new JCheckBox(STR_COLLECT_MOST_FREQUENT, stats.collectWords);
        collectWords.setMnemonic('c');
		++c.gridy;
		bag.setConstraints(collectWords, c);
		add(collectWords);
	}

	/**
	 * Saves the values edited in this control into the actual tool object.
	 */
	public void apply()
	{
		super.apply();

		TextStatistics stats = (TextStatistics)getTool(); // checked elsewhere

		stats.tableMode = tableMode.isSelected();
        stats.collectWords=collectWords.isSelected();
	}

	/**
	 * Whether the control's option should be enabled or disabled.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Relies on addSubpanels having created the check boxes.
		tableMode.setEnabled(enabled);
        collectWords.setEnabled(enabled);
	}
}
