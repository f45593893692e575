/*
 * Builds the settings panel for a command-line tool: the constructor stacks rows for the argument
 * editor, a wait checkbox, an exit-value checkbox, a keep-output checkbox, an output-pattern field
 * and a pattern-keys field into the inherited grid-bag layout. The controls start from the tool's
 * current settings, and apply writes every control's value back into the tool. Two change
 * listeners keep the dependent controls in step: the exit-value and keep-output boxes are usable
 * only while the wait box is checked, and the pattern fields only while both wait and keep-output
 * are checked.
 */
package com.ellelia.gui;

import com.ellelia.regex.RegularExpression;
import com.ellelia.tool.CommandLineTool;
import com.ellelia.util.Argv;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This panel provides configuration options for
 * Tools that execute external command-line programs.
 */
public class CLToolControl extends ToolControl
{
	protected Argv argv;
	protected ArgvControl argvControl;
	TextFieldPanel patternField;
	TextFieldPanel patternKeysField;
	JCheckBox waitForExecutableBox;
	JCheckBox keepOutputCheckBox;
	JCheckBox exitValueMeansSuccessBox;
	private char executableMnemonic;
	private char argumentsMnemonic;

	public CLToolControl(CommandLineTool aTool)
	{
		this(aTool, 'E', 'A');
	}

	/**
	 * Create a new CLToolControl that displays the tool's options.
	 */
	public CLToolControl(CommandLineTool aTool, char executableMnemonic, char argumentsMnemonic)
	{
		super(aTool, false);
		// The mnemonics must be stored before addSubpanels runs, because addArgvControl passes
		// them to the ArgvControl it builds.
		this.executableMnemonic = executableMnemonic;
		this.argumentsMnemonic = argumentsMnemonic;
		addSubpanels();
	}

	protected void addSubpanels()
	{
		super.addSubpanels();
		addArgvControl();
		addWaitForExecutablePanel();
		addExitValuePanel();
		addKeepOutputPanel();
		addPatternPanel();
		addPatternKeysPanel();
		// These two calls must come after every add method above, since they read the checkboxes
		// and fields those methods create; called earlier they would find those fields still null.
		setDependentCheckboxesEnabled(true);
		setOutputFieldsEnabled(true);
	}

	protected void addArgvControl()
	{
		// The editor works on the object returned by getCopy, and apply later passes this same
		// object to setArgvTemplate after argvControl.setValues has run.
		argv = ((CommandLineTool) tool).getArgvTemplate().getCopy();
		argvControl = new ArgvControl(argv, null, executableMnemonic, argumentsMnemonic);
		// Each row bumps gridy before adding itself, so rows appear top to bottom in the order
		// addSubpanels calls the add methods.
		c.gridy++;
		bag.setConstraints(argvControl, c);
		add(argvControl);
	}

	protected void addWaitForExecutablePanel()
	{
		JPanel waitForExecutablePanel = new JPanel();
		waitForExecutablePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		waitForExecutableBox = new JCheckBox(GuiConstants.get("wait.for.executable"), ((CommandLineTool) tool).waitForExecutable());
		waitForExecutableBox.setMnemonic('w');
		// Toggling wait re-evaluates only the exit-value and keep-output boxes through
		// setDependentCheckboxesEnabled.
		waitForExecutableBox.addChangeListener(
			new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					setDependentCheckboxesEnabled(true);
				}
			}
		);
		waitForExecutablePanel.add(waitForExecutableBox);

		c.gridy++;
		bag.setConstraints(waitForExecutablePanel, c);
		add(waitForExecutablePanel);
	}

	protected void addExitValuePanel()
	{
		JPanel exitValuePanel = new JPanel();
		exitValuePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		exitValueMeansSuccessBox = new JCheckBox(GuiConstants.get("exit.value.indicates.success"), ((CommandLineTool) tool).exitValueMeansSuccess());
		exitValueMeansSuccessBox.setMnemonic('x');
		exitValuePanel.add(exitValueMeansSuccessBox);

		c.gridy++;
		bag.setConstraints(exitValuePanel, c);
		add(exitValuePanel);
	}

	protected void addKeepOutputPanel()
	{
		JPanel keepOutputPanel = new JPanel();
		keepOutputPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		keepOutputCheckBox = new JCheckBox(GuiConstants.get("keep.output"), ((CommandLineTool) tool).getKeepOutput());
		keepOutputCheckBox.setMnemonic('K');
		// Toggling keep-output re-evaluates whether the two pattern fields may be edited.
		keepOutputCheckBox.addChangeListener(
			new ChangeListener()
			{
				public void stateChanged(ChangeEvent event)
				{
					setOutputFieldsEnabled(true);
				}
			}
		);
		keepOutputPanel.add(keepOutputCheckBox);

		c.gridy++;
		bag.setConstraints(keepOutputPanel, c);
		add(keepOutputPanel);
	}

	protected void addPatternKeysPanel()
	{
		patternKeysField = new TextFieldPanel(
			GuiConstants.get("pattern.keys"),
			tool.getPatternKeys()
		);

		c.gridy++;
		bag.setConstraints(patternKeysField, c);
		add(patternKeysField);
	}

	protected void addPatternPanel()
	{
		String patternText;

		RegularExpression pattern = tool.getPattern();

		// A tool with no pattern shows an empty field rather than failing on null.
		if (pattern != null)
			patternText = pattern.toString();
		else
			patternText = "";

		patternField = new TextFieldPanel(
			GuiConstants.get("output.pattern"),
			patternText
		);

		c.gridy++;
		bag.setConstraints(patternField, c);
		add(patternField);
	}

	protected void setOutputFieldsEnabled(boolean enabled)
	{
		// The caller's flag is ANDed with both boxes, so with wait checked and keep-output
		// unchecked the fields end up disabled even when true is passed.
		enabled &= waitForExecutableBox.isSelected() && keepOutputCheckBox.isSelected();

		patternField.setEnabled(enabled);
		patternKeysField.setEnabled(enabled);
	}

	protected void setDependentCheckboxesEnabled(boolean enabled)
	{
		// Both dependent boxes follow the wait box: unchecking wait disables them whatever flag is
		// passed.
		enabled &= waitForExecutableBox.isSelected();
		exitValueMeansSuccessBox.setEnabled(enabled);
		keepOutputCheckBox.setEnabled(enabled);
	}

	/**
	 * Save any values currently displayed in the dialog window into
	 * the tool's state.
	 */
	public void apply()
	{
		super.apply();
		// setValues must run first so that argv holds the edited arguments before it is handed to
		// the tool.
		argvControl.setValues();
		((CommandLineTool) tool).setArgvTemplate(argv);
		((CommandLineTool) tool).setWaitForExecutable(waitForExecutableBox.isSelected());
		((CommandLineTool) tool).setExitValueMeansSuccess(exitValueMeansSuccessBox.isSelected());
		((CommandLineTool) tool).setKeepOutput(keepOutputCheckBox.isSelected());

		tool.setPatternKeys(patternKeysField.getText());
		tool.setPattern(patternField.getText(), true);
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		argvControl.setEnabled(enabled);
		waitForExecutableBox.setEnabled(enabled);
		// Passing the flag through lets the helpers AND it with the checkbox states, so disabling
		// the panel disables every control, while enabling restores only those the checkboxes
		// allow.
		setDependentCheckboxesEnabled(enabled);
		setOutputFieldsEnabled(enabled);
	}
}
