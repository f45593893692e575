package webtool.tool.gui;

import com.ellelia.app.App;
import com.ellelia.gui.HelpfulToolControl;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.tool.Cruncher;

/**	Implements the user interface for the Cruncher Tool.
**/
public class CruncherControl extends HelpfulToolControl
{
	private static final String STR_STRIP_COMMENTS =		WebtoolConstants.get("strip.comments");

	/**
	 * Holds the tool's strip-comments flag until apply writes it back.
	 */
	protected JCheckBox stripComments;

/**	Constructs an instance to be associated with the given Cruncher.
**/
	public CruncherControl(Cruncher aTool)
	{
		super(aTool, "crunch.htm");
	}
/**
 *	Add the sub panels.
**/
	protected void addSubpanels()
	{
		super.addSubpanels();
		// Added after the inherited panels, so it takes the next grid row.
		addStripCommentsPanel();
	}
/**
 *	Add the strip comments panel.
**/
    protected void addStripCommentsPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		// The initial state comes from the tool; edits stay in the checkbox until apply.
		stripComments = new JCheckBox(STR_STRIP_COMMENTS,
			((Cruncher)getTool()).getStripComments());
	    App.setHelp(panel, "crunch.htm");
		stripComments.setMnemonic('s');
		panel.add(stripComments);
		c.gridy++;
		bag.setConstraints(panel, c);
		add(panel);
	}

	/**
	 *	Apply the values.
	**/
	public void apply()
	{
		// The inherited values are applied first, then the strip-comments flag.
		super.apply();
		((Cruncher)getTool()).setStripComments(stripComments.isSelected());
	}

/** Toggle the panel's enabled state.
**/
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Requires addSubpanels to have run, since the checkbox is created there.
		stripComments.setEnabled(enabled);
	}
}
