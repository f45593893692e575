/*
 * Edits an external editor's command line through an ArgvControl that works on a separate Argv
 * obtained from the tool's argument template, not on the tool itself. The edited arguments reach
 * the tool only when apply runs. apply turns them into a new CommandLineTool, or null when the
 * command line is blank, and hands the result to the subclass through setEditor.
 */
package webtool.mime.gui;

import com.ellelia.gui.ArgvControl;
import com.ellelia.gui.ToolControl;
import com.ellelia.tool.CommandLineTool;
import com.ellelia.tool.Tool;
import com.ellelia.util.Argv;

import java.awt.GridBagConstraints;

//////////////////////////////////////////////////////////////////////

/**
 *
 *   Panel for editing an external editor.
 *
 */

public abstract class ExternalEditorControl extends ToolControl
{

	private Argv argv;
	private ArgvControl argvControl;

	//////////////////////////////////////////////////////////////////

	/**
	 *
	 *  Construct a new ExternalEditorControl
	 *
	 */

	public ExternalEditorControl(
		CommandLineTool editor,
		char exeMnemonic,
		char argsMnemonic)
	{
		super(editor, false);
		// A null editor gets an empty Argv, so argvControl and apply always work on a non-null
		// argv.
		if (editor == null) 
		{
			argv = new Argv();
		}
		else
		{
			argv = editor.getArgvTemplate().getCopy();
		}
		argvControl =  new ArgvControl(
			argv, null, exeMnemonic, argsMnemonic);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.weighty = 1;
		bag.setConstraints(argvControl, c);
		add(argvControl);
	}

	//////////////////////////////////////////////////////////////////

	/**
	 *
	 *  Set the tool being edited. 
	 *
	 */

	public void setTool(Tool t)
	{
		// The cast throws ClassCastException for any other Tool type, while null passes through to
		// the empty-Argv branch.
		CommandLineTool editor = (CommandLineTool)t;
		if (editor == null) 
		{
			argv = new Argv();
		}
		else
		{
			argv = editor.getArgvTemplate().getCopy();
		}
		argvControl.setArgv(argv);
	}

	//////////////////////////////////////////////////////////////////

	/**
	 *
	 *  Apply settings to the editor.
	 *
	 */

	public void apply()
	{
		CommandLineTool editor = null;
		// A command line that is empty or only whitespace, such as "  ", trims to length 0, so the
		// subclass receives null rather than a tool with no command.
		if (argv.asCommandLine().trim().length() > 0) {
			editor = new CommandLineTool(argv);
		}
		setEditor(editor);
	}

	/**
	 * Receives either a tool built from the current arguments or null when the command line was
	 * blank.
	 */
	public abstract void setEditor(CommandLineTool editor);

	//////////////////////////////////////////////////////////////////

	/**
	 *
	 *  Enable or disable the panel
	 *
	 */

	public void setEnabled(boolean state)
	{
		argvControl.setEnabled((state));
	}

}
