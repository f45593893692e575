package webtool.test;

import com.ellelia.app.ScriptEvent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

/**
 * The script command that runs a test: "runtest" with the arguments of the command line's
 * -runtest option (the .tst file, -report, -testName and the others).
 */
public class RunTestAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private final transient TestPlugIn plugIn;

	public RunTestAction(TestPlugIn plugIn) {
		this.plugIn = plugIn;
	}

	/**
	 * Runs the test given by the script event's arguments; other events carry no arguments and
	 * run nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e instanceof ScriptEvent) {
			plugIn.runTest(new ArrayList<String>(((ScriptEvent) e).getArgList()));
		}
	}
}
